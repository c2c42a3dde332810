/*
 * Builds the home screen of time zone panels: a home panel and two destination panels, or five
 * panels in all when ITEM_COUNT is 5, each placed from layout values in AppContext. switchTo
 * stores a selection and feeds its rule to a panel. For the home panel, it also shares the home
 * zone with the other panels through one ItemModel. While the screen has focus it is the clock
 * listener, and onEvent forwards each clock event to every built panel. A menu command opens a
 * list of panel labels, and the chosen index selects which panel to change.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenuScreen extends BaseScreen implements CommandListener {
    /**
     * Indexed by panel; slot 0 is the home panel.
     */
    private ConverterPanel[] items;
    /**
     * Shared by every non-home panel; switchTo sets its alternative zone from the home rule.
     */
    private final ItemModel homeModel = new ItemModel();
    /**
     * One menu label per panel. Slot 0 is a fixed string, and the rest start empty and are filled
     * with rule names by switchTo.
     */
    private String[] panelLabels;
    private Command exitCommand;
    public List menuList;
    /**
     * Read once from the layout table at class load; the constructor builds the fourth and fifth
     * panels only when it is 5.
     */
    private static final int ITEM_COUNT = AppContext.instance.dims[205];

    private static final int INDEX_FIRST = 0;
    private static final int INDEX_SECOND = 1;
    private static final int INDEX_THIRD = 2;
    private static final int INDEX_FOURTH = 3;

    public MainMenuScreen(MainCanvas canvas) {
        super(canvas);
        this.pageIndex = 0;
        int[] layouts = AppContext.instance.dims;
        ConverterPanel item0;
        this.items = new ConverterPanel[ITEM_COUNT];
        Image home = AppContext.instance.loadImage(layouts[4]);
        Image dest = AppContext.instance.loadImage(layouts[53]);

        // Only the home panel uses the home image, the small timestamp style and true flags, and
        // only it starts active.
        item0 = new ConverterPanel(canvas, home, true, TimestampItem.STYLE_SMALL, true);
        item0.setPosition(layouts[0], layouts[1]);
        item0.setSize(layouts[2], layouts[3]);
        item0.updateLayout();
        item0.setActive(true);
        this.addChild(item0);
        this.items[MainMenuScreen.INDEX_FIRST] = item0;

        ConverterPanel item1 = new ConverterPanel(canvas, dest, false, TimestampItem.STYLE_LARGE, false);
        item1.setPosition(layouts[37], layouts[38]);
        item1.setSize(layouts[39], layouts[40]);
        item1.updateLayout();
        item1.setActive(false);
        this.addChild(item1);
        this.items[MainMenuScreen.INDEX_SECOND] = item1;

        ConverterPanel item2 = new ConverterPanel(canvas, dest, false, TimestampItem.STYLE_LARGE, false);
        item2.setPosition(layouts[45], layouts[46]);
        item2.setSize(layouts[47], layouts[48]);
        item2.updateLayout();
        item2.setActive(false);
        this.addChild(item2);
        this.items[MainMenuScreen.INDEX_THIRD] = item2;

        if (ITEM_COUNT == 5) {

            ConverterPanel item3 = new ConverterPanel(canvas, dest, false, TimestampItem.STYLE_LARGE, false);
            item3.setPosition(layouts[41], layouts[42]);
            item3.setSize(layouts[43], layouts[44]);
            item3.updateLayout();
            item3.setActive(false);
            this.addChild(item3);
            this.items[MainMenuScreen.INDEX_FOURTH] = item3;

            ConverterPanel item4 = new ConverterPanel(canvas, dest, false, TimestampItem.STYLE_LARGE, false);
            item4.setPosition(layouts[49], layouts[50]);
            item4.setSize(layouts[51], layouts[52]);
            item4.updateLayout();
            item4.setActive(false);
            this.addChild(item4);
            this.items[4] = item4;
        }
        // Saved selections are restored only when a zone list is loaded. Home comes first, so the
        // home zone is set on all other panels before their own rules are applied.
        if (AppContext.instance.getZoneList() != null) {
            switchTo(AppContext.instance.getSelection(MainMenuScreen.INDEX_FIRST), MainMenuScreen.INDEX_FIRST);
            switchTo(AppContext.instance.getSelection(MainMenuScreen.INDEX_SECOND), MainMenuScreen.INDEX_SECOND);
            switchTo(AppContext.instance.getSelection(MainMenuScreen.INDEX_THIRD), MainMenuScreen.INDEX_THIRD);
            if (ITEM_COUNT == 5) {
                switchTo(AppContext.instance.getSelection(MainMenuScreen.INDEX_FOURTH), MainMenuScreen.INDEX_FOURTH);
                switchTo(AppContext.instance.getSelection(4), 4);
            }
        }
        this.exitCommand = new Command(AppContext.getString(36), Command.BACK, 0);
        canvas.showMenuCommand();
    }

    protected void dispose() {
        AppContext.instance.releaseResources();
    }

    /**
     * Three labels for the base screen's menu and one label per panel.
     */
    protected void loadLabels() {
        labels = new String[3];
        labels[0] = AppContext.getString(30);
        labels[1] = AppContext.getString(17);
        labels[2] = AppContext.getString(124);
        this.panelLabels = new String[MainMenuScreen.ITEM_COUNT];
        panelLabels[0] = AppContext.getString(32);
        for (int i = 1; i < panelLabels.length; ++i) {
            panelLabels[i] = "";
        }
    }

    public boolean handleCommand(int type) {
        boolean handled = false;
        switch (type) {

            // Builds a fresh implicit list on each call, so rule names set by switchTo since the
            // last call are shown.
            case 0:
                handled = true;
                this.menuList = new List(AppContext.getString(47), Choice.IMPLICIT);
                this.menuList.setSelectCommand(canvas.selectCommand);
                this.menuList.addCommand(canvas.backCommand);
                this.menuList.setCommandListener(this);
                // The list mirrors panelLabels, so a list index is also a panel index.
                for (int i = 0; i < panelLabels.length; i++) {
                    this.menuList.append(panelLabels[i], null);
                }
                WorldMate.showScreen(this.menuList);
                break;
            case 1:
                OptionsMenu options = new OptionsMenu(canvas);
                options.show(canvas.menuList);
                handled = true;
                break;
            case 2:
                WorldMate.instance.showError(AppContext.getString(125));
                handled = true;
                break;
        }
        return handled;
    }

    public void commandAction(Command c, Displayable d) {
        if (d instanceof List) {
            // The selected index is both a panel index and the key for that panel's saved zone;
            // both go to showMenu with a new panel widget before the canvas is shown again. Any
            // other command returns to the canvas menu list.
            if (c == canvas.selectCommand || c == List.SELECT_COMMAND) {

                int index = ((List) d).getSelectedIndex();
                ListWidget panel = MainCanvas.createPanel(this);
                int zone = AppContext.instance.getSelection(index);
                showMenu(panel, index, zone, 47);
                WorldMate.showScreen(canvas);
            } else {
                WorldMate.showScreen(canvas.menuList);
            }
        } else {
            WorldMate.showScreen(canvas.menuList);
        }
    }

    public boolean requestFocus(FocusContainer source, boolean focus) {
        super.requestFocus(source, focus);
        if (focus) {
            // Registers for clock events while focused; the else branch removes the registration
            // when focus is lost.
            WorldMate.getGameScreen().setClockListener(this);
            // On gaining focus, every panel gets a tick and a time jump with the current time,
            // followed by a single repaint.
            if (AppContext.instance.getZoneList() != null) {
                long time = System.currentTimeMillis();
                for (int i = 0; i < this.items.length; ++i) {
                    this.items[i].handleInput(null, time, ClockThread.FLAG_TICK | ClockThread.FLAG_JUMP);
                }
                canvas.repaint();
            }
            // The flag is set before showHelp, so the next focus gain does not show help again.
            if ((AppContext.instance.autoHelp || AppContext.instance.hasUpdates()) && !AppContext.helpShownOnce) {
                AppContext.helpShownOnce = true;
                showHelp();
            }
        } else {
            WorldMate.getGameScreen().clearClockListener(this);
        }
        return true;
    }

    public void switchTo(int id, int index) {
        SortedVector rules = AppContext.instance.getZoneList();
        long timestamp = System.currentTimeMillis();
        // A missing zone list, or an out-of-range rule id or panel index, returns without change;
        // with three panels, index 3 returns here before anything is stored.
        if (rules == null || id < 0 || id >= rules.size() || index < 0 || index >= MainMenuScreen.ITEM_COUNT) {
            return;
        }
        TimeZoneRule rule = (TimeZoneRule) rules.elementAt(id);
        // The selection is saved before the panel changes, so getSelection(index) returns this id
        // afterwards.
        AppContext.instance.setSelection(index, id);
        items[index].setRecord(id, rule, timestamp);

        if (rule != null) {
            // For the home panel, the rule becomes a zone that is set as the global home and
            // pushed through homeModel to every other panel. For any other panel, only its menu
            // label takes the rule name.
            if (index == MainMenuScreen.INDEX_FIRST) {
                CustomTimeZone altZone = rule.applyTo(null);
                homeModel.setAltZone(altZone);
                CustomTimeZone.setHome(altZone);
                for (int i = 1; i < items.length; i++) {
                    items[i].setData(homeModel, timestamp);
                }
            } else {
                this.panelLabels[index] = new String(rule.name);
            }
        }
    }

    public boolean onEvent(Object source, long time, int flags) {
        // Slots the constructor left unfilled are skipped; the event is always reported as
        // handled.
        for (int i = 0; i < MainMenuScreen.ITEM_COUNT; ++i) {
            if (this.items[i] != null) {
                this.items[i].handleInput(source, time, flags);
            }
        }
        return true;
    }

    protected void paintContent(Graphics g, Rect clip) {
        super.paintContent(g, clip);
        int[] array = AppContext.instance.lines;
        g.setColor(0x8a);
        // The line table is read in groups of four values (x1, y1, x2, y2), one line per group, so
        // a table of 8 values draws 2 lines.
        for (int i = 0; i < array.length; i += 4) {
            g.drawLine(array[i], array[i + 1], array[i + 2], array[i + 3]);
        }
        if (AppContext.instance.showExtra) {
            // When showExtra is set, the third menu label is cleared after painting.
            labels[2] = null;
        }
    }
}
