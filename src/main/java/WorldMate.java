import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * WorldMate
 * Main MIDlet: shows the splash screen, loads the data and manages the screens
 *
 */
public class WorldMate extends MIDlet implements Runnable, CommandListener {

    /**
     * Path to logo for display during load 
     */
    private static String splashPath = "/images/splashLogo.png";
    
    /**
     * Path to icon for alternate logo 
     */
    private static String iconPath = "/images/icon.png";
    
    /**
     * Flag for first time launch
     */
     public static boolean firstLaunch = true;

    public static Counter options;
    
    /**
     * Continue command for use in the splash screen
     */
    private Command continueCommand;

    /**
     * Error command for use in error display
     */
    private Command errorCommand;

    private Command backCommand;
    
    /**
     * OK command for use in language select
     */
    private Command okCommand;
    
    /** 
     * List with language names in local language;
     * for use if first install 
     */
    List languageList = null;

    /**
     * Reference to this instance  
     */
    protected static WorldMate instance;
    
    /**
     * Member holding the canvas used for the current section
     */
    protected MainCanvas gameScreen;

    /**
     * Set once loading has finished
     */
    private boolean loaded = false;
    
    /**
     * Field for a custom loading splash screen 
     */
    private LoadingCanvas splashCanvas;
    
    /**
     * Screen to be displayed when returning from a pop-up
     */
    private Displayable returnScreen = null;

    public static MainCanvas getGameScreen() {
        return instance.gameScreen;
    }

    /** Constructor
     */
    public WorldMate() {
        // The static accessors getGameScreen, quit, showAbout, showAlert, showScreen and
        // restoreScreen all go through this field, so none of them may run before the MIDlet has
        // been constructed.
        instance = this;
        // Trial counter: weather and currency lock after three downloads in a run.
        options = new Counter(3);
    }

    /**
     * Starts the application
     * @throws MIDletStateChangeException if the application cannot start
     */
    protected void startApp() throws MIDletStateChangeException {
        // The language list is shown before any loading starts, so the locale chosen there decides
        // which string file run() reads.
        if (AppContext.instance.languageSelectNeeded) {
            showLanguageSelect();
        } else {
            startLoading();
        }
    }

    /**
     * Start loading by creating splash screen and forking run
     */
    public void startLoading() {
        // A second startApp after loading has finished must not start another load thread, so it
        // just shows the last screen again.
        if (isLoaded()== false) {
            splashCanvas = new LoadingCanvas(this);
            Display.getDisplay(instance).setCurrent(splashCanvas);
            
             // Loading runs on its own thread so that the splash canvas can repaint its progress
             // bar while the work goes on.
             new Thread(this).start();
        } else {
            restoreScreen();
        }

    }

    /**
     * Offers the user a first-launch choice of language
     */
    public void showLanguageSelect() {
        // display language list for user to select
        String[] strings = new String[LanguageConfig.INSTANCE.getLanguageCount()];

        // These five entries fill the array by fixed index, so getLanguageCount() must return at
        // least 5 or these assignments throw. Any extra slots stay null.
        strings[0] = "English";
        strings[1] = "Deutsch";
        strings[2] = "Español";
        strings[3] = "Français ";
        strings[4] = "Italiano ";

        languageList = new List("Language", List.IMPLICIT,strings,null);
        languageList.setSelectedIndex(0,true);
        // Using a BACK-type command as the select command means picking an entry in the implicit
        // list fires commandAction with okCommand.
        okCommand = new Command("OK", Command.BACK, 0); 
        languageList.setSelectCommand(okCommand);
        languageList.setCommandListener(this);

        showScreen(languageList);
    }

    /** draws a block of lines separated by \n */
    public static final int drawMultilineString(Graphics g, String text, int x, int y, int delta, int anchor) {
        int i, j;

        // Each pass draws the text before the next newline and moves y down by delta. For "ab\ncd"
        // with y=0 and delta=10, "ab" is drawn at 0 and "cd" at 10, and 20 is returned.
        for (j = 0; ((i = text.indexOf('\n', j)) >= 0); j = i + 1) {
            g.drawString(text.substring(j, i), x, y, anchor);
            y += delta;
        }

        // need this to print last line
        if (j < text.length()) {

            g.drawString(text.substring(j), x, y, anchor);
            y += delta;
        }

        return y;
    }

    /**
     * Loads strings and data in the background while the splash screen is shown
     */

    public void run() {
        // The canvas is copied to a local because the field is cleared at the end of this method.
        // A null means startLoading did not set up a splash, and then nothing is loaded.
        LoadingCanvas mySplashCanvas = splashCanvas;
        AppContext app = AppContext.instance;

        if (mySplashCanvas != null) {
            // load strings
            StringBuffer resourcePath = new StringBuffer("/locale");
            // For example, a suffix of "_de" gives the path "/locale_de.d".
            resourcePath.append(LanguageConfig.INSTANCE.getLanguageSuffix());
            resourcePath.append(".d");

            app.setLocale(resourcePath.toString());
            app.loadStrings();

            if (LogoForm.enabled) {
                initGame(mySplashCanvas, app) ;
                LogoForm logoForm = new LogoForm();
                if (AppContext.instance.showLogo && AppContext.instance.isLogoReady()) {
                    logoForm.refreshStatus();
                    showScreen(logoForm);
                }
            } else {
                if (app.needsLoading()) {
                    initGame(mySplashCanvas, app);
                } else {
                    mySplashCanvas.showFinished();
                }
            }
            // Loaded is set on every path, including the finished-only path, so a later startApp
            // restores the screen instead of loading again.
            setLoaded(true);
            mySplashCanvas = null;
            this.splashCanvas = null;
            // The splash canvas and its logo are released before the collection is requested, so
            // their memory can be reclaimed.
            System.gc();
        }
    }

    /**
     * Initializes the local data
     * @param mySplashCanvas the splash screen showing the progress
     * @param app the application context
     */
    private void initGame(LoadingCanvas mySplashCanvas, AppContext app) {
        int index = 0;
        
        // Gather resources
        mySplashCanvas.advance(AppContext.getString(42)
                .replace(AppContext.placeholderChar, AppContext.replacementChar));

        // A null message moves the bar one segment forward but keeps the text from the previous
        // step.
        mySplashCanvas.advance(null);

        
        mySplashCanvas.advance(AppContext.getString(43));
        mySplashCanvas.serviceRepaints();

        // The state list is read before the main canvas is built. Its entries are used later to
        // set the home zone.
        SortedVector stateList = AppContext.instance.getZoneList();
        mySplashCanvas.advance(AppContext.getString(44));
        mySplashCanvas.serviceRepaints();

        // Create gameScreen
        gameScreen = new MainCanvas(this);
        app.prepare();
        if (app.updatePending) {
            app.applyUpdate();
        }

        app.finishInit();
        mySplashCanvas.advance(AppContext.getString(45));
        mySplashCanvas.serviceRepaints();
        
        // The default index is only used when it falls inside the state list. Otherwise the home
        // zone keeps its earlier rules.
        index = app.findDefaultIndex(index);
        if (stateList != null && index >= 0 && index < stateList.size()) {
         CustomTimeZone.setHome(((TimeZoneRule)stateList.elementAt(index)).applyTo(null));
        }

        // The splashCanvas field is read here while run() still holds it, so it is not yet null.
        gameScreen.startup(splashCanvas);
        
        if (AppContext.instance.languageSelectNeeded) {
            mySplashCanvas.showContinue();
        } else {
            showScreen(gameScreen);
        }
    }


    /**
     * Marks whether loading has finished
     * @param loaded true once loading is complete
     */
    private synchronized void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }


    /**
     * The loaded flag is written by the load thread and read by the UI thread, so both accessors
     * synchronize on this MIDlet.
     */
    private synchronized boolean isLoaded() {
        return loaded;
    }

    /**
     * On pause the clock is stopped; showNotify starts it again.
     */
    protected void pauseApp() {
        if (gameScreen != null) {
            gameScreen.pauseClock();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (gameScreen != null) {
            gameScreen.stopClock();
        }
        
        // Shutdown runs even when loading never created the game screen.
        AppContext.instance.shutdown();
    }

    /**
     * Shuts down and exits the application
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /**
     * Constructs and shows an about box
     * @param currentScreen the currently visible Displayable
     */
    public static void showAbout(Displayable currentScreen) {
        // "1.5" is used when the descriptor has no MIDlet-Version attribute.
        String version = AppContext.getAttribute("MIDlet-Version","1.5");
        String title = AppContext.getString(38).replace(AppContext.placeholderChar, AppContext.replacementChar);
        String copyright = AppContext.getString(39).replace(AppContext.placeholderChar, AppContext.replacementChar);
        StringBuffer content = new StringBuffer(copyright.length()+5);

        int cut = copyright.indexOf("%Ver");
        // The marker "%Ver" is replaced with the version only when it appears after position 0. A
        // marker at the very start is left as it is.
        if (cut > 0) {
            content.append(copyright.substring(0, cut));
            content.append(version);
            // The 4 skips the length of "%Ver".
            content.append(copyright.substring(cut + 4));
        } else {
            content.append(copyright);
        }

        Alert about = new Alert(title, content.toString(),null, AlertType.INFO);

        about.setTimeout(Alert.FOREVER);
        WorldMate.showAlert(about, currentScreen);
    }

    /**
     * Displays an error message 
     * @param message a String containing the message to be displayed 
     */
    public void showError(String message) {
        Form errorOutput =  new Form(AppContext.getString(124));
        try {
            errorOutput.append(new StringItem("",message));
        } catch (Exception e) {};
        errorCommand = new Command(AppContext.getString(36), Command.BACK, 0); 
        errorOutput.addCommand(errorCommand);
        errorOutput.setCommandListener(this);
        WorldMate.showScreen(errorOutput);
    }
        
    /**
     * Shows an alert
     * @param alert the alert to be displayed 
     * @param previous the Displayable to be returned to after the alert
     */
    public static void showAlert(Alert alert, Displayable previous) {
        // The alert is shown only when there is a screen to come back to, and that screen becomes
        // the one restoreScreen shows.
        if (alert != null && previous != null) {
            instance.returnScreen = previous;
            Display.getDisplay(instance).setCurrent(alert, previous);
        }
    }
    
    /**
     * Shows a new Displayable
     * @param current the Displayable to be displayed 
     */
    public static void showScreen(Displayable current) {
        if (current != null) {
            instance.returnScreen = current;
            Display.getDisplay(instance).setCurrent(current);
        }
    }
    
    /**
     * Returns to the calling screen
     */
    public static void restoreScreen() {
        if (instance.returnScreen != null) {
            Display.getDisplay(instance).setCurrent(instance.returnScreen);
        }
    }

    /**
     * Handles returns from the language list and the error form
     * CommandListener Implementation
     * @param c the command
     * @param d the Displayable showing the command
     */
    public void commandAction(Command c, Displayable d) {
  	    // okCommand and errorCommand are null until their screens are built, so a command that
  	    // matches neither does nothing here.
  	    if (c == okCommand) {
            int selectedLanguage = languageList.getSelectedIndex();
            // The language flags are set only when the user picks a different language. Choosing
            // the current one leaves them unchanged.
            if (LanguageConfig.INSTANCE.languageIndex != selectedLanguage) {
                LanguageConfig.INSTANCE.languageIndex = selectedLanguage;
                LanguageConfig.INSTANCE.currenciesStale =true;
                LanguageConfig.INSTANCE.enabledB = true;
            }

            startLoading();
        } else if (c == errorCommand) {
            // This assumes loading has built gameScreen, because an error form shown before then
            // would fail here.
            MainCanvas gameScreen = this.gameScreen;
            WorldMate.showScreen(gameScreen.menuList);
        }
    }
    
    /** A Canvas for splash and loading display 
     * 
     *
     */
    public static class LoadingCanvas extends Canvas implements CommandListener {

        /**
         * Member holding the current loading message
         */
        private String message;

        /**
         * Member holding the number of filled progress segments
         */
        private int progress;
        
        /**
         * Member for canvas width
         */
        private int canvasWidth;
        
        
        /**
         * Member for current stage
         */
        private int stage;
        
        /**
         * Member for logo height
         */
        private int imageHeight;
        
        /**
         * Member for segment width
         */
        private int segmentWidth;
        
        /**
         * Member for spacing of segments
         */
        private int segmentGap;
        
        /**
         * Member for number of progress segments
         */
        private int segmentCount;
        
        /**
         * Member for canvas height
         */
        private int canvasHeight;
        
        /**
         * Image to be shown on splash screen
         */
        private Image logo;
        
        /**
         * Reference to parent midlet
         */
        private final WorldMate midlet;

        /** Constructor
         * @param product a WorldMate instance
         */
        protected LoadingCanvas(WorldMate product) {
            int barWidth = 0;
            midlet = product;

            // Progress starts at -1 so that the first advance() call shows zero filled segments.
            progress = -1;
            stage = 0;
            segmentCount = 6;

            canvasWidth = getWidth();
            canvasHeight = getHeight();
        
            segmentGap = 1;
            segmentWidth = 12;
        
            // At the default sizes the bar is 6 * (12 + 1) = 78 pixels wide.
            barWidth = segmentCount * (segmentWidth + segmentGap); 

            // The bar is shrunk to fit with 5 pixels of margin on each side. For example, a
            // 60-pixel canvas gives (60-10)/6 = 8, which becomes segments 7 wide with a 1-pixel
            // gap.
            if (barWidth > (canvasWidth - 10)) {
                segmentWidth = (canvasWidth - 10) / segmentCount;
                
                if (segmentGap < 0) {
                    segmentGap = 0;     
                }
                
                if (segmentWidth <= 0) {
                    segmentWidth = 1;
                    segmentGap = 0;
                } else if (segmentWidth <= segmentGap) {
                    segmentGap = 0;
                } else {
                    segmentWidth -= segmentGap;     
                }
            }

            // get logo
            try {
                // If the splash image cannot be loaded, the icon is tried instead. If neither
                // loads, the logo stays null and paint centres the text vertically.
                logo = Image.createImage(WorldMate.splashPath);
                if (logo == null) {
                    logo = Image.createImage(WorldMate.iconPath);
                }
                if (logo != null) {
                    imageHeight = logo.getHeight();
                }
            } catch (Exception harmless) {
                try {
                    logo = Image.createImage(WorldMate.iconPath);
                    if (logo != null) {
                        imageHeight = logo.getHeight();
                    }
                } catch (Exception e) {}
            }
        }
        
        /** Shows the continue option once loading has finished
         */
        void showContinue() {
            // Stage 0 draws the progress bar, stage 1 the continue text and stage 2 the final
            // message.
            stage = 1;
           
            // set command listener
            setCommandListener(this);

            // set command
            midlet.continueCommand = new Command(AppContext.getString(33), Command.OK, 0); 
            addCommand(midlet.continueCommand);        


            repaint();
        }
        
        /** Shows the final message with an exit command
         */
        void showFinished() {
            stage = 2;
        
            // set command listener
            setCommandListener(this);

            // set command
            addCommand(new Command(AppContext.getString(37), Command.EXIT,0));        

            repaint();
        }
        /**
         * Handles command actions
         * CommandListener  implementation
         * @param c the command selected
         * @param d the Displayable 
         */
        public void commandAction(Command c, Displayable d) {
            if (c.getCommandType() == Command.EXIT) {
                quit();
            } else {
                // The continue command is removed before switching screens, so it does not linger
                // if this canvas is shown again.
                removeCommand(midlet.continueCommand);
                midlet.gameScreen.showMenuCommands();
                WorldMate.showScreen(midlet.gameScreen);
            }
    
        }
        
        /** Handles a keypress 
         */
        protected void keyPressed(int code) {
            // Any key acts like Continue once Continue is offered; while loading, or on the final
            // message, the game screen is not ready and keys do nothing.
            if (stage == 1) {
                removeCommand(midlet.continueCommand);
                midlet.gameScreen.showMenuCommands();
                WorldMate.showScreen(midlet.gameScreen);
            }
        }
        
     
        /** Advances the loading indicator
         * @param newMessage the message to be displayed
         */
        public void advance(String newMessage) {
            // Progress is capped at segmentCount, so extra advance() calls never draw past the end
            // of the bar.
            if (progress < segmentCount) {
                progress++;
            }
            
            if (newMessage != null) {
                this.message = newMessage;
            }
            
            repaint();
        }

        /** Paints the loading and welcome screens
         * 
         */
        protected void paint(Graphics screen) {
            final int borderWidth = 2;
            final int logoPadding = 10;
            final int stringPadding = 3;
            final int barHeight = 10;
            
            Font activeFont;

            int fontHeight;     
            int progressWidth = progress * (segmentWidth + segmentGap);
            int barWidth = segmentCount * (segmentWidth + segmentGap);
            
            int yOffset = 0;
            int barTop = 0;
 
            // The bar is centred horizontally. Shifting right by one halves the spare width.
            int xBase = (canvasWidth - barWidth) >> 1;


            // First clear  screen
            screen.setColor(0xffffff);
            screen.fillRect(0, 0, canvasWidth, canvasHeight);
    
            // Set default font
            activeFont = AppContext.instance.defaultFont;
            
            // determine screen layout
            if (activeFont == null) {
                activeFont = Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, 
                    Font.SIZE_MEDIUM
                );
            }
            
            screen.setFont(activeFont);
            fontHeight = activeFont.getHeight();

            screen.setColor(0x000000);
            if (logo != null) {
                if (imageHeight < (canvasHeight >> 1)) {
                    // The shift binds more loosely than the minus, so this is ((canvasHeight -
                    // imageHeight) / 2) - imageHeight - 20, clamped to 0 below.
                    yOffset = (canvasHeight - imageHeight >> 1) - imageHeight - 2 * logoPadding;
                    if (yOffset < 0) {
                        yOffset = 0;
                    }
                }
                
                // Draw logo
                screen.drawImage(logo, canvasWidth >> 1, 2 * logoPadding, Graphics.TOP |Graphics.HCENTER);
                barTop = imageHeight + logoPadding;
                yOffset += barTop;
            } else {
                yOffset = (canvasHeight >> 1) - logoPadding;
            }
            
            if (stage == 0) {        
                if (message != null) {
                // Draw loading text
                    screen.drawString(message, canvasWidth >> 1, yOffset, Graphics.TOP | Graphics.HCENTER);
                }
                
                yOffset =  yOffset + (fontHeight + stringPadding);
                // Draw progress border
                screen.setColor(0x000000);
                screen.drawRect(xBase - borderWidth, yOffset - borderWidth, barWidth + borderWidth + 1, barHeight + borderWidth + 1);

                screen.setColor(0xaaaaaa);
                screen.drawLine(xBase - 1, yOffset - 1, xBase + barWidth - 1, yOffset - 1);
                screen.drawLine(xBase - 1, yOffset - 1, xBase - 1, yOffset + barHeight - 1);
                
                // Each filled segment moves one step of segmentWidth + segmentGap. At progress 0
                // nothing is filled.
                for (int i = 0; i < progressWidth; i += segmentWidth + segmentGap) {
                    
                    screen.setColor(0x0000a8);
                    screen.fillRect(xBase + i, yOffset, segmentWidth, barHeight);
                    if (segmentGap > 0) {
                        screen.setColor(0xffffff);
                        screen.fillRect(xBase + i + segmentWidth, yOffset, segmentGap, barHeight);
                    }
                }
            } else if (stage == 1) {
                WorldMate.drawMultilineString(screen, AppContext.getString(40),  canvasWidth >> 1, yOffset, activeFont.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                String finalMessage = new String(AppContext.getString(41));
                
                WorldMate.drawMultilineString(screen, finalMessage.replace(AppContext.placeholderChar, AppContext.replacementChar),  4, yOffset - 15, activeFont.getHeight() + 1, 0);
                // After the final message has been painted once, the logo form is no longer shown.
                AppContext.instance.showLogo = false;
            }
            

        }
             
    }
}
