/*
 * Runs a currency conversion screen with one labelled decimal entry field per configured row,
 * result lines that show what one unit of the first row's currency is worth in the others, a
 * last-updated date line and an optional update button. When the user types in one field,
 * refreshOthers converts that amount into every other field and updateResults rewrites the rate
 * lines. Both run again when a row's currency is switched and after a download completes, through
 * updateDate. startTask, stopTask, the show* callbacks and paintContent share the download state
 * in activeTask, cancelled and displayMode. Gaining focus restores the saved row and text, and
 * losing focus stores them again. At the trial limit the constructor builds no widgets, and
 * several handlers then skip their work.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 所有币种换算界面
 *
 */
public class ConversionScreen extends BaseScreen implements ViewModeListener, CommandListener {

    /**
     * Values for displayMode, set by showLoadFailed, showLoading and showLoaded; paintContent
     * tests only for MODE_PENDING.
     */
    private static final int MODE_IDLE = 1;
	private static final int MODE_PENDING = 2;
	private static final int MODE_DONE = 3;
	/**
	 * Row count read from the layout table when the class loads. updateResults and unloadLabels
	 * always read entries[0] and entries[1], so it must be at least 2. A third row's name and rate
	 * are used only when it equals SLOT_COUNT.
	 */
	private static final int itemCount = AppContext.instance.dims[208];
	private DecimalInputField[] entryFields = null;
    private int selectedIndex = 0;
    private static final int MAX_SLOTS = 9;
    /**
     * Number of result lines, and the row count at which the third currency, the options and help
     * labels and all of handleCommand are enabled.
     */
    private static final int SLOT_COUNT = 3;
    private LabelItem[] labelFields = new LabelItem[itemCount];
    private LabelItem firstLine;
    private LabelItem secondLine;
    private LabelItem thirdLine;
    private LabelItem dateLine = new LabelItem();
    private ColoredImageBox updateButton = new ColoredImageBox();
    private AppContext resources = null;
    /**
     * Indexed by row, parallel to labelFields and entryFields; each element holds the currency
     * chosen for that row.
     */
    private CurrencyRecord[] entries = new CurrencyRecord[itemCount];
    CurrencyStore currencyStore = new CurrencyStore();
    /**
     * Scratch values: bufferA receives the quotients in updateResults and both serve as work
     * values for the multiply in refreshOthers.
     */
    FixedDecimal bufferA = new FixedDecimal();
    FixedDecimal bufferB = new FixedDecimal();
    /**
     * Starts at 0, which equals none of the MODE_ constants until a download callback sets it.
     */
    private int displayMode;
    /**
     * Set by stopTask and cleared by startTask; paintContent uses it to draw the cancel text in
     * place of the status text.
     */
    private boolean cancelled;
    /**
     * Set when a currency picker opens from a command; handleKeyPress clears it on the next key -5
     * and lets that key through.
     */
    private boolean awaitingInput;
    private Command refreshCommand;
    private Command backCommand;
    private Command okCommand;
    private Command cancelCommand;
    private Command closeCommand;
    /**
     * Reused on every call: dateText builds the date line, textBuffer and selectionBuffer hold the
     * strings paintContent draws, and paintBuffer is the work buffer passed to drawText and
     * drawProgress.
     */
    private CharBuffer dateText = new CharBuffer(40);
    private CharBuffer textBuffer = new CharBuffer(40);
    private CharBuffer selectionBuffer = new CharBuffer(40);
    private CharBuffer paintBuffer = new CharBuffer(40);
    private Image currentImage;
    /**
     * Set true when the user asks for a download and false when the trial limit blocks one;
     * paintContent shows the trial notice only while it is false.
     */
    public boolean busy = false;

    /**
     * Indices into labels, filled by loadLabels and unloadLabels, and the ids handleCommand
     * switches on.
     */
    private static final int CMD_UPDATE = 0;
    private static final int CMD_PICK_FIRST = 1;
    private static final int CMD_PICK_SECOND = 2;
    private static final int CMD_PICK_THIRD = 3;
    private static final int CMD_OPTIONS = 4;
    private static final int CMD_HELP = 5;

	public ConversionScreen(MainCanvas canvas) {
        super(canvas);
        pageIndex = 3;

        entryFields = new DecimalInputField[itemCount];
		resources = AppContext.instance;
        awaitingInput = false;
		
        // At the trial limit only the menu command is removed and the image loaded, so entryFields
        // and entries hold nulls. Later methods test the same condition before using them.
        if (AppContext.trial && WorldMate.options.isAtLimit()) {
            canvas.removeMenuCommand();
        }
        else {
		    SortedVector currencies = currencyStore.getCurrencies();
            final int[] dims = resources.dims;

            // Static, so it applies to every DecimalInputField instance.
            DecimalInputField.clearKey = dims[211];
            int entryIndex = 0;
            
            final Font toolbarFont = resources.getFont(152);
            for (int i = 0; i < itemCount; i++) {
                // The saved currency index for this row; a negative value or one past the end of
                // the store falls back to currency 0.
                int slot = resources.getSlotIndex(i);
            	final int recordIndex = entryIndex++;

            	// Each row uses four consecutive table values (x, y, width, height). Row 1 reads
            	// label values 157–160 and field values 170–173.
            	int j = recordIndex << 2;
            	if (slot < 0 || slot >= currencies.size()) {
                    slot = 0;
                }
            	CurrencyRecord entry =
            		(CurrencyRecord) currencies.elementAt(slot);
            	entries[i] = entry;
            	labelFields[i] = new LabelItem();
            	int labelX = dims[153 + j];
            	int labelY = dims[154 + j];
            	int labelWidth = dims[155 + j] + 2;
            	int labelHeight = dims[156 + j];
            	labelFields[i].setBounds(labelX, labelY, labelWidth, labelHeight);
            	labelFields[i].setAlignment(
            			Graphics.HCENTER | Graphics.VCENTER);
                int labelColor = dims[150];
            	labelFields[i].setColor(labelColor, 0);
                int labelSecondColor = dims[151];
            	labelFields[i].setColor(labelSecondColor, 1);
            	addChild(labelFields[i]);
                
            	labelFields[i].setText(entry.getName() + ':');
            	labelFields[i].setFont(toolbarFont);
                int fieldX = dims[166 + j];
                int fieldY = dims[167 + j];
                int fieldWidth = dims[168 + j];
                int fieldHeight = dims[169 + j];
                entryFields[i] = new DecimalInputField(fieldX, fieldY, fieldWidth, fieldHeight, 9);
                int fieldColor = dims[146];
                entryFields[i].setColor(fieldColor, 0);
                int textColor = dims[147];
                entryFields[i].setColor(textColor, 1);
                int selectedTextColor = dims[148];
                entryFields[i].setColor(selectedTextColor, 2);
                int selectedColor = dims[149];
                entryFields[i].setColor(selectedColor, 3);
                entryFields[i].setDecimalPlaces(3);
            	addChild(entryFields[i]);        	
                // Registered in row order. onChildEvent later identifies each field by reference
                // against entryFields.
                addFocusable(entryFields[i]);
                
                entryFields[i].setParent(this);
            }
            
            final Font resultFont = resources.getFont(178);
            LabelItem[] resultLines = new LabelItem[SLOT_COUNT];
            
            for (int i = 0; i < resultLines.length; i++) {
                int j = i << 2;
                int lineX = dims[179 + j];
                int lineY = dims[180 + j];
                int lineWidth = dims[181 + j] + 2;
                int lineHeight = dims[182 + j] + 2;
            	resultLines[i] = new LabelItem();
            	resultLines[i].setBounds(lineX, lineY, lineWidth, lineHeight);
            	resultLines[i].setFont(resultFont);
            	addChild(resultLines[i]);
            }
            
        	firstLine = resultLines[0];
        	secondLine = resultLines[1];
        	thirdLine = resultLines[2];

        	final Font labelFont = resources.getFont(191);
        	
        	int dateX = dims[192] - 4;
        	int dateY = dims[193];
        	int dateWidth = dims[194] + 20;
        	int dateLineHeight = dims[195] + 3;
            dateLine.setBounds(dateX, dateY, dateWidth, dateLineHeight);
        	
            dateLine.setFont(labelFont);
            addChild(dateLine);

            // The popup button is built only when a popup image exists. Later checks on
            // updateButton.isFocused() then apply to a button that was never added.
            if (resources.getPopupImage() != null) {
                int backgroundColor = dims[146];
            	updateButton.setColor(backgroundColor, 0);
                int selectedColor = dims[201];
            	updateButton.setColor(selectedColor, 2);
                int borderColor = dims[202];
            	updateButton.setBorderColor(borderColor);
                int colorHighlight = dims[200];
            	updateButton.setColor(colorHighlight, 3);
                int colorDefaultText = dims[199];
            	updateButton.setBackground(colorDefaultText);
            	updateButton.setSelected(false);
            	updateButton.setText(AppContext.getString(105));
            	updateButton.setFont(resources.getFont(198));
            	updateButton.setAlignment(Graphics.VCENTER | Graphics.LEFT);
            	updateButton.setImageAlignment(Graphics.VCENTER | Graphics.LEFT);
            	updateButton.setMargins(3, 0);
            	updateButton.setBordered(true);
            	updateButton.setImages(resources.getPopupImage(), resources.getPopupSelectedImage(),
                		2);
            	// The button is sized to its text and image, then centred horizontally on
            	// dims[196]: a width of 60 at 120 gives x = 90.
            	Rect rect = updateButton.computeSize();
                int centerX = dims[196];
                int top = dims[197];
            	updateButton.setBounds(centerX - (rect.width >> 1), top,
            		rect.width, rect.height);
            	addChild(updateButton, true);
                updateButton.setParent(this);
            }
        }

        // Loaded in every case, including the trial limit; paintBackground draws it when it is
        // non-null.
        currentImage = AppContext.loadImage("curr");
	}
	
	/**
	 * Writes "1 First" and "= rate Other" lines. Each rate is the other row's currency value
	 * divided by the first row's value: values 4 and 10 give 2.5. The thirdLine text changes only
	 * when there are three rows.
	 */
	private void updateResults() {
        String thirdName = "";
        StringBuffer buffer = new StringBuffer();

        buffer.append(entries[0].getName());
        String firstName = buffer.toString();
    	buffer.delete(0, buffer.length());
        buffer.append(entries[1].getName());
    	String secondName = buffer.toString();
    	buffer.delete(0, buffer.length());
    	if (itemCount == SLOT_COUNT) {
    	    buffer.append(entries[2].getName());
    	    thirdName = buffer.toString();
    	}

    	entries[1].getData().divide(entries[0].getData(), bufferA);
        bufferA.roundTo(3);
    	// The '.' from toString is swapped for the locale separator, which requestFocus also gives
    	// DecimalInputField, so rates and typed amounts look alike.
    	String rate = bufferA.toString().replace('.',
        	resources.getDecimalSeparator());
    	String line = "1 " + firstName;
    	firstLine.setText(line);
    	
    	line = "  = " + rate + " " + secondName;
    	secondLine.setText(line);
    	if (itemCount == SLOT_COUNT) {
            entries[2].getData().divide(entries[0].getData(), bufferA);
            bufferA.roundTo(3);
            rate = bufferA.toString().replace('.',
                resources.getDecimalSeparator());
            line = "  = " + rate + " " + thirdName;
        	thirdLine.setText(line);
    	}
	}
	
	/**
	 * Sets the data in all other entry fields based on the current entry.
	 */
	private void refreshOthers(boolean refresh) {
        int selected = getSelectedIndex();

        DecimalInputField entryField = entryFields[selected];
        String text = entryField.getText();
        // An empty entry clears every other field instead of converting. Repainting happens only
        // when refresh is true, which onChildEvent passes for text changes; switchTo and
        // updateDate pass false.
        if (text.length() == 0) {
            for (int i = 0; i < itemCount; i++) {
            	if (i != selected) {
                    entryFields[i].clear();
                    if (refresh) {
                        entryFields[i].repaint();
                    }
            	}
            }
            return;
        }

    	FixedDecimal sourceRate = entries[selected].getData();
        FixedDecimal div2 = new FixedDecimal();
        FixedDecimal reference = new FixedDecimal();
        for (int i = 0; i < itemCount; i++) {
        	if (i == selected) {
        		continue;
        	}
        	final DecimalInputField field = entryFields[i];
        	// Fetched again for each row, because the multiply and divide calls below are given
        	// source itself as their target.
        	FixedDecimal source = entryField.toDecimal();
        	// The typed amount is multiplied by the target row's value and then divided by the
        	// selected row's value. Typing 10 in a row valued 2 sets a row valued 5 to 10 × 5 / 2
        	// = 25.
        	source.multiply(entries[i].getData(), source,
        			bufferA, bufferB);
            // A product that compares equal to ZERO is stored as ZERO, and the division is
            // skipped.
            if (source.isDifferenceZero(FixedDecimal.ZERO, div2, reference)) {
                source.copyFrom(FixedDecimal.ZERO);
            } else {
            	source.divide(sourceRate, source);
            }
            field.loadFrom(source);
            if (refresh) {
                field.repaint();
            }
        }
	}
	
    /**
     * Switches the currency at the specified entry slot.
     * @param recordIndex the index number in the record store
     * @param slot the entry slot (0, 1, or 2)
     */
    protected void switchTo(final int recordIndex, final int slot) {
        // The choice is stored before the lookup. If elementAt throws, the method returns and
        // leaves the row's currency, label and fields unchanged.
        resources.setSlot(slot, recordIndex);
    	SortedVector currencies = currencyStore.getCurrencies();
        CurrencyRecord entry;
        
        try {
            entry = (CurrencyRecord) currencies.elementAt(recordIndex);
        }
        catch (final Exception exception) {
            return;
        }
    	entries[slot] = entry;
        labelFields[slot].setText(entry.getName() + ":");
        // Conversions always start from the selected row's text, so if the switched row is the
        // selected one, its own amount stays and the other rows are recomputed with the new value.
        refreshOthers(false);
        updateResults();
    }
    
    protected void dispose() {
    	currencyStore.stopWorker();
    	currencyStore.touch();
    }
    
    /**
     * Builds six label slots. The three picker labels are filled later by unloadLabels, and the
     * options and help labels only with three rows, leaving nulls otherwise. The Command types
     * decide which MIDP soft key each command goes to.
     */
    protected void loadLabels() {
        labels = new String[6];
        labels[CMD_UPDATE] = AppContext.getString(97);
        if (itemCount == SLOT_COUNT) {
        	labels[CMD_OPTIONS] = AppContext.getString(17);
        	labels[CMD_HELP] = AppContext.getString(124);
        }
        refreshCommand = new Command(AppContext.getString(59),
        		Command.OK, 0);
        backCommand = new Command(AppContext.getString(60),
        		Command.CANCEL, 0);
        okCommand = new Command("OK", Command.BACK, 0);
        cancelCommand = new Command(
        		AppContext.getString(36),
        		Command.BACK, 0);
        closeCommand = new Command(AppContext.getString(34),
        		Command.BACK, 0);
    }
    
    /**
     * Fills the picker labels with the prefix and the current currency names, so after switchTo
     * they show the new names. They are filled before super.unloadLabels() runs.
     */
    public void unloadLabels() {
        if (!AppContext.trial || !WorldMate.options.isAtLimit()) {
    	    final String text = AppContext.getString(98);
    	    labels[CMD_PICK_FIRST] = text + ' ' + entries[0].getName();
    	    labels[CMD_PICK_SECOND] = text + ' ' + entries[1].getName();
    	    if (itemCount == SLOT_COUNT) {
        	    labels[CMD_PICK_THIRD] = text + ' ' + entries[2].getName();
    	    }
        }
        super.unloadLabels();
    }

    public boolean handleCommand(final int commandId) {
        boolean handled = false;
    	
    	// With any row count other than SLOT_COUNT, no command is acted on and false is returned.
    	if (itemCount != SLOT_COUNT) {
    	    return false;
    	}
        switch (commandId) {
            case CMD_UPDATE:
                // At the trial limit the download is not started and busy is cleared.
                if (AppContext.trial && WorldMate.options.isAtLimit()) {
                    busy = false;
                    break;
                }
                busy = true;
                // The command counts as handled only through the value startTask returns.
                handled = startTask();
                break;

            case CMD_PICK_FIRST:
            {
            	int slot = resources.getSlotIndex(0);
            	// Each picker case marks awaitingInput so the next key -5 reaches the base
            	// handler. It opens the list with the row number and that row's saved currency
            	// index.
            	awaitingInput = true;
                showMenu(createDialog(this), 0,
                		slot, 102);
                break;
            }
            case CMD_PICK_SECOND:
            {
            	int slot = resources.getSlotIndex(1);
            	awaitingInput = true;
                showMenu(createDialog(this), 1,
                		slot, 102);
                break;
            }
            case CMD_PICK_THIRD:
            {
            	int slot = resources.getSlotIndex(2);
            	awaitingInput = true;
                showMenu(createDialog(this), 2,
                		slot, 102);
                break;
            }
            case CMD_OPTIONS:
            	final OptionsMenu menu = new OptionsMenu(canvas);
            	menu.show(MainCanvas.menuList);
            	handled = true;
            	break;

            case CMD_HELP:
                final String text = AppContext.getString(128).
                	replace(AppContext.placeholderChar, AppContext.replacementChar);
            	WorldMate.instance.showError(text);
            	handled = true;
            	break;

    	default:
        }
        return handled;
    }
        
    /**
     * Lists every currency in the store, using CurrencyRecord.INSTANCE for the items, and passes
     * the given listener to the widget.
     */
    public final ListWidget createDialog(BaseScreen listener) {    
        ListWidget dialogBox = new ListWidget(listener);
        dialogBox.setItems(currencyStore.getCurrencies(), CurrencyRecord.INSTANCE);
        return dialogBox;
    }
    
    /**
     * Starts a download only when none is running, so repeated requests do not start a second
     * task. The command listener is redirected to this screen first so cancel commands arrive here.
     */
    public synchronized boolean startTask() {
        boolean started = false;
        
        if (activeTask == null) {
            cancelled = false;
            canvas.showCancelCommand(this);
            activeTask = new HttpDownloadTask(currencyStore, this);
            String url = AppContext.getUrl();
            activeTask.setUrl(url);
            if (AppContext.trial) {
                WorldMate.options.finish();
            }
            activeTask.start();
        }
        return started;
    }

	public void commandAction(final Command cmd, Displayable d) {
		// The commands are compared by reference with those built in loadLabels.
		if (cmd == backCommand) {
			WorldMate.showScreen(canvas);
		}
		else if (cmd == okCommand || cmd == cancelCommand) {
			WorldMate.showScreen(MainCanvas.menuList);
		}
		else if (cmd == refreshCommand) {
			// Clears the dirty flag, releases resources and returns to the canvas before starting
			// the download.
			AppContext.dirty = false;
			resources.releaseResources();
			WorldMate.showScreen(canvas);
            startTask();
		}
		// Checked separately from the chain above, so a cancel command is handled even though it is
		// not one of this screen's own commands.
		if (cmd == MainCanvas.cancelCommand) {
			stopTask();
			canvas.removeCancelCommand();
			canvas.restoreCommands();
		}
	}
	
	public boolean onEvent(Object source, final long time, final int flags) {
		return false;
	}

	/**
	 * Sets cancelled before dropping the task, so paintContent shows the cancel text while
	 * activeTask is still non-null.
	 */
	private synchronized void stopTask() {
		if (activeTask != null) {
			cancelled = true;
			activeTask.interrupt();
			activeTask = null;
			System.gc();
			repaintChild(this);
		}
	}
	
	public boolean requestFocus(final FocusContainer parent, final boolean incoming) {
        super.requestFocus(parent, incoming);
        
        // On entry, the separator is set first, so typed text and the rate lines from updateDate
        // share it. The saved row is restored, out of range becoming 0, and its text is put back.
        // updateDate then recalculates everything. Help is shown at most once per run through the
        // static helpShown flag, and only when data is dirty or updates exist.
        if (incoming) {
            if (!AppContext.trial || !WorldMate.options.isAtLimit()) {
                int slot;
        	    DecimalInputField.decimalSeparator =
                    resources.getDecimalSeparator();
        	    setSelectedIndex(resources.getSavedIndex());
        	    slot = getSelectedIndex();
        	    entryFields[slot].setText(resources.getSavedText());
        	    setFocusedChild(entryFields[slot]);
        	    updateDate();
        	    currencyStore.attachListener(this);
                if (AppContext.instance.dirtyFlag ||
                    AppContext.instance.hasUpdates()) {
                	if (!AppContext.helpShown) {
                    	AppContext.helpShown = true;
                    	showHelp();
                	}
                }
            }
        }
        else {
            // On exit, the selected row and its text are stored for the next entry. The listener
            // is detached even at the trial limit.
            if (!AppContext.trial || !WorldMate.options.isAtLimit()) {
            	final int slot = getSelectedIndex();
            	DecimalInputField entryField = entryFields[slot];
            	resources.saveText(entryField.getText());
            	resources.saveIndex(slot);
            }
            currencyStore.detachListener();
        }

        return true;
    }

    public boolean handleKeyPress(final int keyCode, final int action) {
        boolean handled = false;
        
        if (!AppContext.trial || !WorldMate.options.isAtLimit()) {
            // After a currency picker was opened, the next key -5 only clears the flag;
            // otherwise key -5 is consumed unless the popup button has focus
            if (awaitingInput && keyCode == -5) {
                awaitingInput = false;
            }
            else if (!updateButton.isFocused() && keyCode == -5) {
                return true;
            }
        }
        handled = super.handleKeyPress(keyCode, action);
        return handled;
    }

    public synchronized void updateDate() {
        // Recomputes all conversions and rate lines first, then builds "label: date". The date has
        // only day and month when the store has a positive timestamp, and a fallback string
        // otherwise. Any exception leaves dateText as far as it was built, and the date line is
        // still set and repainted.
        final long timestamp;
        refreshOthers(false);
        updateResults();
        try {
            timestamp = currencyStore.getLastUpdated();
            dateText.setText(AppContext.getString(57));
            dateText.appendString(": ");
            if (timestamp > 0L) {
                Date date = new Date();
                Calendar calendar;
                calendar = Calendar.getInstance();
                date.setTime(timestamp);
                calendar.setTime(date);
                final int day = calendar.get(Calendar.DATE);
                final int month = calendar.get(Calendar.MONTH);
                resources.appendDate(dateText, day, month, -1, false);
            }
            else {
                dateText.appendString(AppContext.getString(117));
            }
        }
        catch (Exception exception) {
        }
        dateLine.setTextFrom(dateText);
        repaintChild(this);
    }

    public void showLoading() {
        // Until a task is active, paintContent draws the waiting text with zero progress.
        displayMode = MODE_PENDING;
        repaintChild(this);
    }
    
    public void showLoaded() {
        // updateDate reconverts every row and repaints.
        displayMode = MODE_DONE;
        updateDate();
    }
    
    public void showLoadFailed() {
        displayMode = MODE_IDLE;
        repaintChild(this);
    }
    
    /**
     * Event 3 is activation, FOCUS_GAINED is focus, and ACTION_CHANGED is a text change.
     * Activation of the update button starts a download. For an entry field, each event is handled as follows: focus selects the row, a
     * text change converts, and activation opens the currency picker for that row.
     */
    public boolean onChildEvent(BaseWidget source, final int eventType) {
    	boolean handled = false;

        // At the trial limit, activation of the button is not marked handled. The loop below finds
        // no matching field, so false is returned.
        if (source == updateButton && eventType == 3) {
            if (AppContext.trial && WorldMate.options.isAtLimit()) {
                this.canvas.repaint();
                busy = false;
            }
            else {
                busy = true;
                startTask();
                handled = true;
            }
        }
        if (!handled &&
        	(eventType == 3 ||
            eventType == FOCUS_GAINED ||
            eventType == DecimalInputField.ACTION_CHANGED)) {
            // The loop stops at the first field that matches the source.
            for (int i = 0;
            	 !handled && i < entryFields.length;
            	 i++) {
                handled = (entryFields[i] == source);
                if (handled) {
                    if (eventType == FOCUS_GAINED) {
                    	setSelectedIndex(i);
                    }
                	else if (eventType == DecimalInputField.ACTION_CHANGED) {
                		refreshOthers(true);
                	}
                	else if (eventType == 3) {
                    	int slot;
                    	// Uses the selected row, which a FOCUS_GAINED event sets when the field
                    	// takes focus.
                    	final int recordIndex = getSelectedIndex();
                    	slot = resources.getSlotIndex(recordIndex);
                    	showMenu(createDialog(this), recordIndex,
                    			slot, 102);
                    	repaintChild(this);
                	}
                }
            }
        }
    	return handled;
    }
    
    /**
     * Paints the trial notice or the status message (while downloading).
     */
    protected void paintContent(final Graphics g, final Rect clipRect) {
        int height;
        final int width = 0;

        // The line step comes from the screen font, although the notice lines are drawn in the
        // small system font.
        height = font.getHeight();
        super.paintContent(g, clipRect);
        
        // The notice draws up to seven strings from y = 40, one line step apart. Strings 158 and
        // 159 are skipped when empty, which moves the lines after them up. String 157 is drawn
        // without placeholder replacement.
        if (AppContext.trial && WorldMate.options.isAtLimit() && !busy) {
            int y = 40;

            final Font smallFont = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            
            String text = AppContext.getString(153).replace(
                AppContext.placeholderChar, AppContext.replacementChar);
            textBuffer.setText(text);
            AppContext.drawText(g, paintBuffer,
            	textBuffer, smallFont, width,
                4, y, Graphics.TOP | Graphics.LEFT);
            text = AppContext.getString(154).replace(
                    AppContext.placeholderChar, AppContext.replacementChar);
            textBuffer.setText(text);
            y += height;
            AppContext.drawText(g, paintBuffer,
            	textBuffer, smallFont, width,
                4, y, Graphics.TOP | Graphics.LEFT);
            text = AppContext.getString(155).replace(
                    AppContext.placeholderChar, AppContext.replacementChar);
            textBuffer.setText(text);
            y += height;
            AppContext.drawText(g, paintBuffer,
            	textBuffer, smallFont, width,
                4, y, Graphics.TOP | Graphics.LEFT);
            text = AppContext.getString(158).replace(
                    AppContext.placeholderChar, AppContext.replacementChar);
            textBuffer.setText(text);
            if (text.length() != 0) {
            	textBuffer.setText(text);
            	y += height;
            	AppContext.drawText(g, paintBuffer,
            		textBuffer, smallFont, width,
            		4, y, Graphics.TOP | Graphics.LEFT);
            }
        	text = AppContext.getString(159).replace(
                    AppContext.placeholderChar, AppContext.replacementChar);
            if (text.length() != 0) {
            	textBuffer.setText(text);
            	y += height;
            	AppContext.drawText(g, paintBuffer,
            		textBuffer, smallFont, width,
            		4, y, Graphics.TOP | Graphics.LEFT);
            }
            text = AppContext.getString(156).replace(
                    AppContext.placeholderChar, AppContext.replacementChar);
            textBuffer.setText(text);
            y += height;
            AppContext.drawText(g, paintBuffer,
            	textBuffer, smallFont, width,
                4, y, Graphics.TOP | Graphics.LEFT);
            text = AppContext.getString(157);
            textBuffer.setText(text);
            y += height;
            AppContext.drawText(g, paintBuffer,
            	textBuffer, smallFont, width,
                4, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (displayMode == MODE_PENDING || activeTask != null) {
            if (activeTask != null) {
                if (cancelled) {
                    selectionBuffer.clear();
                    textBuffer.setText(AppContext.getString(64));
                }
                else {
                    selectionBuffer.setText(statusText);
                    textBuffer.setText(AppContext.getString(103));
                }
                AppContext.drawProgress(g, bounds.width >> 1, bounds.height >> 1,
            	    bounds.width - 14, font, textBuffer,
            	    selectionBuffer, paintBuffer, progress, maxProgress);
            }
            else {
                textBuffer.setText(AppContext.getString(104));
                AppContext.drawProgress(g, bounds.width >> 1, bounds.height >> 1,
            	    bounds.width - 14, font, textBuffer,
            	    null, paintBuffer, 0, 0);
            }
        }
    }
    
    private void setSelectedIndex(final int itemIndex) {
        // Out-of-range values go to row 0, not to the nearest row: 5 with three rows gives 0.
        if (itemIndex < 0 || itemIndex >= entryFields.length) {
            selectedIndex = 0;
        }
        else {
            selectedIndex = itemIndex;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Paints the background and the currency image.
     */
    protected void paintBackground(final Graphics g, final Rect clipRect) {
        super.paintBackground(g, clipRect);
        if (currentImage != null) {
        	// The image offset from the layout table is shifted down by baseY.
        	int x = resources.dims[203];
        	int y = resources.dims[204];
            g.drawImage(currentImage, x,
            	resources.baseY + y, Graphics.LEFT | Graphics.TOP);
        }
    }
}
