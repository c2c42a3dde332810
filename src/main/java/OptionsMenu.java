/*
 * Lets the user change five application settings (time format, date format, temperature unit,
 * separator and language) through two levels of LCDUI lists. show builds the main list, whose
 * selected row index is passed to openList as the mode. openList records that mode in currentMode
 * and shows the choices for that setting. commandAction then uses currentMode to decide which
 * AppContext or LanguageConfig value a confirmed choice updates. optionChanged links the steps:
 * any confirmed choice sets it, show clears it, and leaving the main list saves options only when
 * it is set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsMenu implements CommandListener{

    private final static int MODE_TIME_FORMAT = 0;
    private final static int MODE_DATE_FORMAT = 1;
    private final static int MODE_TEMPERATURE = 2;
    private final static int MODE_SEPARATOR = 3;
    private final static int MODE_LANGUAGE = 4;
    /**
     * Main-list entries, also used as option-list titles, so their order must match the MODE_
     * constants.
     */
    private String[] labels = null;

    private List mainList;
    private List optionList;

    private int currentMode;

    private boolean optionChanged;

    private final Command exitCommand, selectCommand, backCommand, cancelCommand;

    /**
     * previousScreen is shown when the main list is cancelled; parentScreen is shown right after a
     * language choice.
     */
    private Displayable previousScreen, parentScreen;

    public OptionsMenu(Displayable aParent){

        // A row's position in this range becomes the mode handed to openList, e.g. row 2 opens the
        // temperature choices.
        this.labels = AppContext.instance.getTextRange(106, 109, true);

        String okLabel = AppContext.getString(33);
        this.exitCommand = new Command( okLabel, Command.OK, 0 );
        this.selectCommand = new Command( okLabel, Command.OK, 0 );
        this.backCommand = new Command( AppContext.getString(36), Command.BACK, 1 );
        this.cancelCommand = new Command( AppContext.getString(36), Command.BACK, 1 );

        this.parentScreen = aParent;
    }

    public void show(Displayable aPrevious){

        this.previousScreen = aPrevious;
        // Cleared on each show, so a later cancel saves only changes made during this visit.
        this.optionChanged = false;

        this.mainList = new List( AppContext.getString(17), List.IMPLICIT, this.labels, null );
        this.mainList.addCommand( this.selectCommand );
        this.mainList.setSelectCommand( this.selectCommand );
        this.mainList.addCommand( this.cancelCommand );
        this.mainList.setCommandListener( this );

        WorldMate.showScreen( this.mainList );
    }

    /**
     * currentMode is set before the list is shown, because commandAction reads it to decide which
     * setting a confirmation writes.
     */
    private synchronized void openList(int aMode){

        String[] list = null;
        int index = 0;

        this.currentMode = aMode;

        switch ( aMode ){

            case MODE_TIME_FORMAT:

                list = AppContext.instance.getTextRange(18, 22, false);
                index = AppContext.instance.getTimeFormat();
                break;

            case MODE_DATE_FORMAT:

                list = AppContext.instance.getTextRange(23, 27, false);
                index = AppContext.instance.getDateFormat();
                break;

            case MODE_TEMPERATURE:
                list = AppContext.instance.getTextRange(49, 50, false);
                // Row 0 means metric and row 1 Fahrenheit, matching setFahrenheit(index == 1) in
                // commandAction.
                index = AppContext.instance.isMetric() ? 0 : 1;
                break;

            case MODE_SEPARATOR:
                list = AppContext.instance.getTextRange(99, 101, false);
                index = AppContext.instance.getSeparatorIndex();
                break;
            case MODE_LANGUAGE:

                // Five names are written, so getLanguageCount() must return at least 5 or this
                // throws ArrayIndexOutOfBoundsException.
                list = new String[LanguageConfig.INSTANCE.getLanguageCount()];
                list[0] = "English";
                list[1] = "Deutsch";
                list[2] = "Español";
                list[3] = "Français ";
                list[4] = "Italiano ";
                break;
        }

        this.optionList = new List(this.labels[this.currentMode], List.IMPLICIT, list, null );
        if (aMode == MODE_LANGUAGE){
            // In language mode index stays 0, so the preselected row comes from languageIndex
            // instead.
            this.optionList.setSelectedIndex( LanguageConfig.INSTANCE.languageIndex, true );
        } else {
            this.optionList.setSelectedIndex( index, true );
        }
        this.optionList.addCommand( this.selectCommand );
        this.optionList.setSelectCommand( this.selectCommand );
        this.optionList.addCommand( this.backCommand );
        this.optionList.setCommandListener( this );

        WorldMate.showScreen( this.optionList );
    }


    public void commandAction( Command aCommand, Displayable aDisplayable ){
        if ( this.optionList == aDisplayable ){

            if ( aCommand == this.selectCommand || aCommand == List.SELECT_COMMAND ){

                // Set on every confirmation, even when the chosen row equals the current value, so
                // a later cancel saves anyway.
                this.optionChanged = true;
                switch (this.currentMode) {
                    case MODE_TIME_FORMAT:
                        AppContext.instance.setTimeFormat(this.optionList.getSelectedIndex());
                        break;

                    case MODE_DATE_FORMAT:
                        AppContext.instance.setDateFormat(this.optionList.getSelectedIndex());
                        break;

                    case MODE_TEMPERATURE:
                        AppContext.instance.setFahrenheit(this.optionList.getSelectedIndex() == 1);
                        break;

                    case MODE_SEPARATOR:
                        AppContext.instance.setSeparatorIndex(this.optionList.getSelectedIndex());
                        break;
                    case MODE_LANGUAGE:
                        int newIndex = this.optionList.getSelectedIndex();
                        // Only a real language change sets the two flags and sends the
                        // locale-reload key code to the game screen.
                        if (LanguageConfig.INSTANCE.languageIndex != newIndex){
                            LanguageConfig.INSTANCE.languageIndex = newIndex;
                            LanguageConfig.INSTANCE.currenciesStale = true;
                            LanguageConfig.INSTANCE.enabledB = true;
                            WorldMate.getGameScreen().keyPressed( BaseWidget.RELOAD_LOCALE);
                        }

                        // Language mode returns here, skipping both the main list and the save
                        // that happens on cancel.
                        WorldMate.showScreen( this.parentScreen );
                        return;
                }
            }

            // Reached after a confirmation in the other modes or after Back; the row just edited
            // is reselected so the main list reopens on it.
            this.mainList.setSelectedIndex( this.currentMode, true );
            WorldMate.showScreen( this.mainList );

        } else if ( aCommand == List.SELECT_COMMAND || aCommand == this.selectCommand ){

            // The main list's selected index is used directly as the mode, e.g. row 4 opens the
            // language list.
            this.openList( this.mainList.getSelectedIndex() );
        } else {

            // Cancel on the main list saves all changes from this visit in one call before
            // returning.
            if ( this.optionChanged ){
                AppContext.instance.saveOptions();
            }

            WorldMate.showScreen( this.previousScreen );
        }
    }
}
