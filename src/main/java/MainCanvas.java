import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * MainCanvas - Top-level application canvas
 */
public class MainCanvas extends Canvas
    implements CommandListener, Runnable {

    /**
     * Holds the MIDlet owner; only stored here, other code reaches the application through its
     * static methods.
     */
    private WorldMate mate;
    private ClockThread clock;

    // Screen modes (dispatched in run())
    private static final int MODE_CLOCKS = 0;
    private static final int MODE_WEATHER = 1;
    private static final int MODE_MAP = 2;
    private static final int MODE_CURRENCY = 3;
    private static final int MODE_COUNT = 4;

    /**
     * Index into the mode dispatch in run(); switchMode keeps it within MODE_CLOCKS..MODE_CURRENCY.
     */
    private int mode = MODE_CLOCKS;
    private volatile BaseScreen screen;
    /**
     * Set while a screen is loading in the background; switchMode ignores calls until run() clears
     * it.
     */
    private volatile boolean busy = false;

    // Commands
    private Command menuCommand;
    public Command selectCommand;
    public static Command exitCommand;
    public static Command backCommand;
    public static Command cancelCommand;

    // Screen list
    public static boolean menuOpen = false;
    public static List menuList = null;

    /**
     * Sampled once at construction, so later size changes of the canvas are not picked up.
     */
    public final int width = getWidth();
    public final int height = getHeight();

    public MainCanvas(WorldMate m) {
        mate = m;
        initCommands();
    }

    public void initCommands() {
        menuCommand = new Command(AppContext.getString(48), Command.SCREEN, 0);
        selectCommand = new Command(AppContext.getString(33), Command.OK, 0);
        backCommand = new Command(AppContext.getString(36), Command.BACK, 0);
        exitCommand = new Command(AppContext.getString(37), Command.BACK, 0);
        cancelCommand = new Command(AppContext.getString(34), Command.BACK, 1);
    }

    /**
     * The old Command objects are removed, from the canvas and the menu list, before initCommands
     * replaces them, because removeCommand matches by identity and could not find them afterwards.
     */
    public void resetCommands() {
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(menuCommand);
        removeCommand(selectCommand);
        removeCommand(cancelCommand);
        menuList.removeCommand(selectCommand);
        menuList.removeCommand(backCommand);
        initCommands();
        menuList.setSelectCommand(selectCommand);
        menuList.addCommand(backCommand);
        addCommand(exitCommand);
        addCommand(menuCommand);
        setCommandListener(this);
    }

    public void startup(WorldMate.LoadingCanvas loader) {
        // The saved mode may be out of range, so anything outside MODE_CLOCKS..MODE_CURRENCY falls
        // back to the clocks screen.
        mode = AppContext.instance.getMode();
        if (mode < MODE_CLOCKS || mode > MODE_CURRENCY) {
            mode = MODE_CLOCKS;
        }
        loader.advance(AppContext.getString(46));
        clock = new ClockThread();
        loader.advance(null);
        // Starts loading the screen asynchronously; commands are attached below while that thread
        // runs.
        switchMode(mode);
        addCommand(exitCommand);
        addCommand(menuCommand);
        setCommandListener(this);
        buildMenuList();
    }

    /**
     * Switches to the given mode; RELOAD_LOCALE reloads the locale and keeps the current mode.
     */
    protected synchronized void switchMode(int newMode) {
        // A second switch while a screen is still loading is dropped, not queued.
        if (busy) {
            return;
        }
        busy = true;

        // The locale-reload request leaves the current mode unchanged.
        if (newMode != BaseWidget.RELOAD_LOCALE) {
            // Wraps around: stepping back from MODE_CLOCKS lands on MODE_CURRENCY, and stepping
            // past MODE_CURRENCY (MODE_COUNT or more) lands on MODE_CLOCKS.
            if (newMode < MODE_CLOCKS) {
                newMode = MODE_CURRENCY;
            } else if (newMode >= MODE_COUNT) {
                newMode = MODE_CLOCKS;
            }
            mode = newMode;
        }

        // The old screen loses focus and is disposed before the reference is dropped, so the
        // collector below can reclaim it before the next screen is built.
        if (screen != null) {
            screen.requestFocus(null, false);
            screen.dispose();
        }
        screen = null;
        System.gc();

        // The locale file name is "/locale" + language suffix + ".d"; commands are rebuilt so
        // their labels use the new texts.
        if (newMode == BaseWidget.RELOAD_LOCALE) {
            StringBuffer sb = new StringBuffer("/locale");
            sb.append(LanguageConfig.INSTANCE.getLanguageSuffix());
            sb.append(".d");
            AppContext.instance.loadLocale(sb.toString());
            resetCommands();
        }

        // Load the screen in background
        new Thread(this).start();
    }

    /**
     * Loads the selected screen.
     */
    public void run() {
        // If building the screen runs out of memory, it collects garbage and tries once more; a
        // second failure propagates and busy stays true.
        try {
            switch (mode) {
                case MODE_WEATHER:
                    screen = new WeatherScreen(this);
                    break;
                case MODE_MAP:
                    screen = new SunPosition(this);
                    break;
                case MODE_CURRENCY:
                    screen = new ConversionScreen(this);
                    break;
                default:
                    screen = new MainMenuScreen(this);
                    break;
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            switch (mode) {
                case MODE_WEATHER:
                    screen = new WeatherScreen(this);
                    break;
                case MODE_MAP:
                    screen = new SunPosition(this);
                    break;
                case MODE_CURRENCY:
                    screen = new ConversionScreen(this);
                    break;
                default:
                    screen = new MainMenuScreen(this);
                    break;
            }
        }
        // The mode is saved only once a screen has been built successfully.
        AppContext.instance.setMode(mode);
        // start does nothing if the clock thread is already running.
        clock.start();
        screen.setBounds(0, 0, width, height);
        screen.requestFocus(null, true);
        // Cleared only after the new screen is sized and focused, so switchMode cannot replace it
        // halfway through.
        busy = false;
        setCommandListener(this);
    }

    public synchronized void removeCancelCommand() {
        removeCommand(cancelCommand);
    }

    public synchronized void restoreCommands() {
        setCommandListener(this);
        addCommand(exitCommand);
        addCommand(menuCommand);
    }

    public synchronized void removeMenuCommand() {
        removeCommand(menuCommand);
    }

    /**
     * A null listener leaves the current one in place; menu and exit are swapped for cancel either
     * way.
     */
    public synchronized void showCancelCommand(CommandListener listener) {
        if (listener != null) {
            setCommandListener(listener);
        }
        removeCommand(menuCommand);
        removeCommand(exitCommand);
        addCommand(cancelCommand);
    }

    public synchronized void showMenuCommand() {
        setCommandListener(this);
        addCommand(menuCommand);
    }

    public synchronized void showMenuCommands() {
        setCommandListener(this);
        removeCommand(selectCommand);
        addCommand(menuCommand);
        removeCommand(backCommand);
        addCommand(exitCommand);
    }

    /**
     * showAll is never read; back and select are added only when showPopupCommands is true.
     */
    public synchronized void configureCommands(
            CommandListener listener, boolean showPopupCommands, boolean showAll) {
        if (listener != null) {
            setCommandListener(listener);
        }
        removeCommand(menuCommand);
        if (showPopupCommands) {
            removeCommand(exitCommand);
            addCommand(backCommand);
            addCommand(selectCommand);
        }
    }

    /**
     * Stops the clock thread and blocks until it ends; showNotify starts it again.
     */
    public void pauseClock() {
        clock.stop(true);
    }

    /**
     * Signals the clock to stop without waiting, then drops the screen after removing its focus.
     */
    public void stopClock() {
        clock.stop(false);
        if (screen != null) {
            screen.requestFocus(null, false);
            screen = null;
        }
    }

    public void commandAction(Command cmd, Displayable d) {
        // Exit is handled even while no screen is loaded; every other command needs a screen.
        if (cmd == exitCommand) {
            WorldMate.quit();
        } else if (screen != null) {
            // Back shows the menu list instead of changing mode.
            if (cmd == menuCommand) {
                screen.unloadLabels();
                WorldMate.showScreen(menuList);
                return;
            }

            setCommandListener(this);

            if (d == menuList) {
                // A select on the list lets the screen act on the chosen index; if it does not
                // handle it, the canvas is shown again.
                if (cmd == selectCommand || cmd == List.SELECT_COMMAND) {
                    if (!screen.handleCommand(menuList.getSelectedIndex())) {
                        WorldMate.showScreen(this);
                    }
                } else {
                    WorldMate.showScreen(this);
                }
            } else {
                if (cmd == selectCommand) {
                    screen.onResult(this, BaseScreen.SOFT_KEY_LEFT, 0);
                } else if (cmd == backCommand) {
                    screen.onResult(this, BaseScreen.SOFT_KEY_RIGHT, 0);
                }
            }
        }
    }

    protected void showNotify() {
        if (screen != null) {
            screen.requestFocus(null, true);
        }
        // The clock may have stopped while hidden, so it is restarted every time the canvas is
        // shown.
        clock.start();
    }

    protected void hideNotify() {
        if (screen != null) {
            screen.requestFocus(null, false);
        }
    }

    protected void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        int gameAction = 0;
        // The locale-reload key code is passed to the screen with game action 0, without calling
        // getGameAction.
        if (keyCode != BaseWidget.RELOAD_LOCALE) {
            gameAction = getGameAction(keyCode);
        }
        if (screen != null) {
            screen.handleKeyPress(keyCode, gameAction);
        }
    }

    protected void keyRepeated(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (screen != null) {
            screen.handleKeyRepeat(keyCode, gameAction);
        }
    }

    /**
     * The left soft key goes to the previous mode and the right one to the next, with wrap-around
     * done in switchMode; events from any other source are ignored.
     */
    public boolean handleEvent(Object source, int eventCode, int value) {
        if (source == screen) {
            if (eventCode == BaseScreen.SOFT_KEY_LEFT || eventCode == BaseScreen.SOFT_KEY_RIGHT) {
                if (eventCode == BaseScreen.SOFT_KEY_LEFT) {
                    switchMode(mode - 1);
                } else {
                    switchMode(mode + 1);
                }
            }
        }
        return true;
    }

    public static final ListWidget createPanel(BaseScreen owner) {
        ListWidget panel = new ListWidget(owner);
        panel.setItems(
                AppContext.instance.getZoneList(),
                TimeZoneRule.NULL_INSTANCE);
        return panel;
    }

    /**
     * Build the menu List.
     */
    public void buildMenuList() {
        // Built once at startup and kept in a static field, so all commands for it arrive at this
        // canvas.
        menuList = new List(AppContext.getString(48), List.IMPLICIT);
        menuList.setSelectCommand(selectCommand);
        menuList.addCommand(backCommand);
        menuList.setCommandListener(this);
    }

    public void addMenuItem(String text) {
        menuList.append(text, null);
    }

    /**
     * The clock has a single listener, so setting a screen replaces the previous one.
     */
    public void setClockListener(BaseScreen screen) {
        clock.setListener(screen);
    }

    public void clearClockListener(BaseScreen screen) {
        // Cleared only if this screen is still the current listener, so an old screen cannot
        // remove a newer one.
        clock.clearListener(screen);
    }
}
