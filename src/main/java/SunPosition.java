/*
 * Screen showing a day/night map with the selected zone's city and a converter panel, both placed
 * from dims entries in the constructor. Forced focus resets the map, attaches it and the clock
 * listener, and restores the saved selection; losing focus pauses the map and detaches the clock
 * listener. Up/down step through the zone list, fire reloads the saved selection, and other keys
 * become characters that jump to a matching zone. Clock events go to the map and panel, and
 * dispose stops the map thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SunPosition extends BaseScreen implements CommandListener {
  private DayNightMap map;
  /**
   * Static, so the selection survives when the screen is recreated.
   */
  private static int currentIndex = 1;
  private Command backCommand;
  private int mapX;
  private int mapY;
  private ConverterPanel view;
  /**
   * State passed to keyToChar between presses; cleared after navigation keys.
   */
  private int[] keyBuffer = new int[2];

  public SunPosition(MainCanvas canvas) {
    super(canvas);
    // Selects which page icon drawSoftKeys shows.
    pageIndex = 2;
    AppContext ctx = AppContext.instance;
    map = new DayNightMap();

    backCommand = new Command(AppContext.getString(36),
                              Command.BACK, 0);
    // Kept in fields because paintContent also uses them to place the separator line.
    mapX = ctx.dims[86];
    mapY = ctx.dims[87];
  	map.setOffsetX(mapX);
    map.setOffsetY(mapY);
    map.reset();

    Image sky = ctx.loadImage(ctx.dims[92]);
    ConverterPanel panel = new ConverterPanel(canvas, sky, false, TimestampItem.STYLE_MEDIUM, true);
    panel.setPosition(ctx.dims[88],
                      ctx.dims[89]);
    panel.setSize(ctx.dims[90],
                  ctx.dims[91]);
    panel.updateLayout();
    addChild(panel);
    view = panel;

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
    if (map != null) {
      map.stopThread();
      map.detachListener();
      map = null;
    }
  }

  protected void loadLabels() {
    // Label order is menu order; the third label is nulled in paintContent once a zone is set, so
    // unloadLabels leaves it out.
    labels = new String[3];
    labels[0] = AppContext.getString(29);
    labels[1] = AppContext.getString(17);
    labels[2] = AppContext.getString(124);
  }

  public boolean handleCommand(int cmd) {
    boolean mark = false;
    OptionsMenu opt;

    // Commands 1 and 2 return true; command 0 opens the zone popup with the current index
    // preselected and returns false.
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
   * Synchronized because dispose can clear map while painting runs.
   */
  protected synchronized void paintContent(Graphics g, Rect clip) {
    if (map != null) {
      map.paint(g);
      map.drawCity(g, currentIndex);
      g.setColor(160);
      // The separator sits just under the map, e.g. mapY 20 and map height 60 give a line at y
      // 80 from mapX to mapX+width-1.
      int baseY = mapY + map.getHeight();
      g.drawLine(mapX, baseY, mapX + map.getWidth()-1, baseY);
    }
    if (AppContext.instance.zoneSet) {
      labels[2] = null;
    }
    super.paintContent(g, clip);
  }

  public boolean requestFocus(FocusContainer parent, boolean force) {
    super.requestFocus(parent, force); // take focus

    if (force) {
      map.reset();
      map.attachListener(this);
      WorldMate.getGameScreen().setClockListener(this);
      // The saved selection is read back and switchTo stores it again after showing it.
      currentIndex = AppContext.instance.getSelection(5);
      switchTo(currentIndex, 0);
      // helpShown is static, so help is shown at most once while it stays set.
      if ((AppContext.instance.updatePending || AppContext.instance.hasData())
          && !AppContext.helpShown) {
        AppContext.helpShown = true;
        showHelp();
      }
    } else {
      map.pause();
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

    // Only key codes of zero or less count as navigation, so digit keys mapped to game actions
    // fall to the character search. UP at index 0 asks for -1, which switchTo wraps to the last
    // zone.
    if (keyType == Canvas.FIRE && keyCode <= 0) {
      index = AppContext.instance.getSelection(5);
      switchTo(index, 0);
      flag = true;
    } else if (keyType == Canvas.UP && keyCode <= 0) {
      switchTo(currentIndex-1, 0);
      flag = true;
    } else if (keyType == Canvas.DOWN && keyCode <= 0) {
      switchTo(currentIndex+1, 0);
      flag = true;
    } else {
      // Up to three characters from the same key are tried, each searched as a one-character
      // string in the sorted zone list; the first hit switches. A key that gives no character goes
      // to the superclass.
      char c = AppContext.keyToChar(keyCode, keyBuffer);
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
          c = AppContext.keyToChar(keyCode, keyBuffer);
          i++;
        }
      } else {
        mark = super.handleUnhandledKey(keyCode, keyType);
      }
    }
    // Only navigation keys clear the key state, so character input keeps it between presses.
    if (flag) {
      AppContext.resetKeys(keyBuffer);
    }
    return mark;
  }

  protected void switchTo(int index, int old) {
    AppContext.instance.setSelection(5, index);
    SortedVector zones = AppContext.instance.getZoneList();
    // Out-of-range indexes wrap: -1 becomes the last zone, size becomes 0.
    if (index < 0) index = zones.size() - 1;
    if (index >= zones.size()) index = 0;
    currentIndex = index;
    // Any exception from the lookup or setRecord is ignored, leaving the view as it was and
    // skipping the repaint.
    try {
      TimeZoneRule rule = (TimeZoneRule) zones.elementAt(currentIndex);
  	  view.setRecord(currentIndex, rule, System.currentTimeMillis());
      repaintScreen();
    } catch (Exception e) {
    }
  }

  public boolean onEvent(Object source, long time, int flags) {
  	// The map gets updates only until dispose clears it; the panel's answer is returned.
  	if (map != null) {
  		map.requestUpdate(source, time, flags);
  	}
    return view.handleInput(source, time, flags);
  }
}
