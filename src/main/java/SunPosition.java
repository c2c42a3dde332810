import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the day/night map above a converter panel for one zone of the zone list; up, down, fire
 * and letter keys choose the zone.
 */
public class SunPosition extends BaseScreen implements CommandListener {
  private DayNightMap statusBar;
  /**
   * Static, so the chosen zone carries over to the next instance of this screen.
   */
  private static int currentIndex = 1;
  private Command backCommand;
  private int labelX;
  private int labelY;
  private ConverterPanel view;
  /**
   * Key decoding state for decodeKey; it is cleared after every navigation key so a letter
   * sequence never mixes with arrow input.
   */
  private int[] keyBuffer = new int[2];
  private static final int MODE_NONE = 0;
  private static final int MODE_PLAY = 1;
  private static final int MODE_PAUSE = 2;
  private static final int MODE_STOP = 3;

  public SunPosition(MainCanvas canvas1) {
    super(canvas1);
    pageIndex = 2;
    AppContext ctx = AppContext.instance;
    statusBar = new DayNightMap();

    backCommand = new Command(AppContext.getString(36),
                              Command.BACK, 0);
    // values[86] and values[87] place the map; paintContent draws the separator line from the same
    // origin.
    labelX = ctx.values[86];
    labelY = ctx.values[87];
  	statusBar.setOffsetX(labelX);
    statusBar.setOffsetY(labelY);
    statusBar.reset();

    Image sky = ctx.loadImage(ctx.values[92]);
    ConverterPanel panel = new ConverterPanel(canvas1, sky, false, 3, true);
    panel.setPosition(ctx.values[88],
                      ctx.values[89]);
    panel.setSize(ctx.values[90],
                  ctx.values[91]);
    panel.updateLayout();
    addChild(panel);
    view = panel;

    // Start with no pending letter key state.
    AppContext.resetKeys(keyBuffer);
    canvas.showMenuCommand();
  }

  public void commandAction(Command c, Displayable d) {
    if (c == backCommand) {
      WorldMate.showScreen(canvas.menuList);
    }
  }

  /**
   * The map's thread is stopped and its listener detached before the reference is dropped;
   * synchronized with paintContent, which checks for null, so painting after dispose skips the map.
   */
  protected synchronized void dispose() {
    AppContext.instance.releaseResources();
    if (statusBar != null) {
      statusBar.stopThread();
      statusBar.detachListener();
      statusBar = null;
    }
  }

  protected void loadLabels() {
    labels = new String[3];
    labels[0] = AppContext.getString(29);
    labels[1] = AppContext.getString(17);
    labels[2] = AppContext.getString(124);
  }

  public boolean handleCommand(int cmd) {
    boolean mark = false;
    OptionsMenu opt;

    switch (cmd) {
    case 1:
      opt = new OptionsMenu(canvas);
      opt.show(canvas.menuList);
      mark = true;
      break;
    case 2:
      WorldMate.instance.showError(AppContext.getString(126));
      mark = true;
      break;
    case 0:
      ListWidget list = MainCanvas.createPanel(this);
      showMenu(list, 0, currentIndex, 47);
      break;
    }
    return mark;
  }

  /**
   * Synchronized because dispose can clear statusBar while painting runs.
   */
  protected synchronized void paintContent(Graphics g, Rect clip) {
    if (statusBar != null) {
      statusBar.paint(g);
      statusBar.drawCity(g, currentIndex);
      g.setColor(160);
      // The separator sits just under the map, e.g. labelY 20 and map height 60 give a line at y
      // 80 from labelX to labelX+width-1.
      int baseY = labelY + statusBar.getHeight();
      g.drawLine(labelX, baseY, labelX + statusBar.getWidth()-1, baseY);
    }
    if (AppContext.instance.zoneSet) {
      labels[2] = null;
    }
    super.paintContent(g, clip);
  }

  public boolean requestFocus(FocusContainer parent, boolean force) {
    super.requestFocus(parent, force); // take focus

    // force means focus is gained: the map is reset and reattached and the saved zone index
    // restored; otherwise the map is paused and the screen popped.
    if (force) {
      statusBar.reset();
      statusBar.attachListener(this);
      WorldMate.getGameScreen().setClockListener(this);
      currentIndex = AppContext.instance.loadIntSetting(5);
      switchTo(currentIndex, 0);
      // helpShown makes the help appear at most once per run.
      if ((AppContext.instance.updatePending || AppContext.instance.hasData())
          && !AppContext.helpShown) {
        AppContext.helpShown = true;
        showHelp();
      }
    } else {
      statusBar.pause();
      WorldMate.getGameScreen().clearClockListener(this);
    }
    return true;
  }

  public void repaintScreen() {
    canvas.repaint();
  }

  public void repaintView() {
    canvas.repaint();
  }

  // called by client to indicate which key was pressed
  public boolean handleChildKey(int keyCode, int gameAction) {
    return handleUnhandledKey(keyCode, gameAction);
  }

  public boolean handleUnhandledKey(int keyCode, int keyType) {
    boolean mark = true;
    boolean flag = false;
    int index;

    // Only key codes of zero or below count as navigation, so digit keys that map to a game action
    // fall through to the letter lookup.
    if (keyType == Canvas.FIRE && keyCode <= 0) {
      index = AppContext.instance.loadIntSetting(5);
      switchTo(index, 0);
      flag = true;
    } else if (keyType == Canvas.UP && keyCode <= 0) {
      switchTo(currentIndex-1, 0);
      flag = true;
    } else if (keyType == Canvas.DOWN && keyCode <= 0) {
      switchTo(currentIndex+1, 0);
      flag = true;
    } else {
      // A key can decode to several letters; up to three are tried and the first one that finds a
      // zone in the sorted list selects it.
      char c = AppContext.decodeKey(keyCode, keyBuffer);
      if (c != '\0') {
        index = -1;
        char[] cc = new char[1];
        SortedVector vector = AppContext.instance.getZoneList();
        int i = 1;
        while (i < 4) {
          if (vector != null) {
            cc[0] = c;
            index = vector.findSorted(new String(cc), TimeZoneRule.NULL_INSTANCE);
          }
          if (index >= 0) {
            switchTo(index, 0);
            break;
          }
          c = AppContext.decodeKey(keyCode, keyBuffer);
          i++;
        }
      } else {
        mark = super.handleUnhandledKey(keyCode, keyType);
      }
    }
    if (flag) {
      AppContext.resetKeys(keyBuffer);
    }
    return mark;
  }

  /**
   * The setting is stored before wrapping, so it may hold -1 or the list size. Wrapping: -1
   * becomes the last zone, size becomes 0.
   */
  protected void switchTo(int index, int old) {
    AppContext.instance.setIntSetting(5, index);
    SortedVector zones = AppContext.instance.getZoneList();
    if (index < 0) index = zones.size() - 1;
    if (index >= zones.size()) index = 0;
    currentIndex = index;
    // An empty list makes elementAt throw; the exception is swallowed and the view keeps its old
    // record.
    try {
      TimeZoneRule rule = (TimeZoneRule) zones.elementAt(currentIndex);
  	  view.setRecord(currentIndex, rule, System.currentTimeMillis());
      repaintScreen();
    } catch (Exception e) {
    }
  }

  /**
   * The map sees every event first; the panel's answer decides the result.
   */
  public boolean onEvent(Object source, long time, int flags) {
  	if (statusBar != null) {
  		statusBar.requestUpdate(source, time, flags);
  	}
    return view.handleInput(source, time, flags);
  }
}
