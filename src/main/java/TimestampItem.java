/*
 * Shows a clock as a time line, an hour-suffix line and a date line ending in the weekday, laid
 * out in one of several table-driven styles. applyStyle reads position, size, four rectangles and
 * fonts from the shared dims table. setTimeFields and updateFields rebuild the texts from the
 * inherited clock state. updateFields also marks a full repaint as pending, which refresh
 * consumes; otherwise refresh repaints only the time region.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TimestampItem extends AbstractClock {
    public static final int STYLE_LARGE = 1;
    public static final int STYLE_SMALL = 2;
	public static final int STYLE_MEDIUM = 3;
	public static final int STYLE_DEFAULT = 0;

    /**
     * For this style updateFields leaves out the day and month, so only the weekday is shown.
     */
    public static final int STYLE_ALT = STYLE_LARGE;

    protected final CharBuffer timeText = new CharBuffer(20);
    protected final CharBuffer dateText = new CharBuffer(20);
    protected CharBuffer suffixText = new CharBuffer(3);
    protected final CharBuffer labelText = new CharBuffer(20);
    protected final Rect headerBounds = new Rect();
    protected final Rect dateBounds = new Rect();
    protected final Rect altBounds = new Rect();
    protected final Rect suffixBounds = new Rect();
    /**
     * True after construction and after each date update; refresh clears it after one full
     * repaint.
     */
    protected boolean pendingRefresh;
    protected int style;
    protected Font dateFont;
    protected Font altFont;
    
    public TimestampItem(final boolean full, final int type) {
        super(full);
        style = type;
        // Until applyStyle runs, the date uses the same font as the time.
        dateFont = font;
    	setPendingRefresh(true);
    }
        
    public final int getStyle() {
        return style;
    }

    public void applyStyle() {
        final int[] dims = AppContext.instance.dims;
        final AppContext resources = AppContext.instance;

        // STYLE_LARGE and STYLE_DEFAULT both take the default branch.
        switch (style) {
            case STYLE_SMALL:
                setPosition(dims[10], dims[11]);
                setSize(dims[12], dims[13]);
                resources.loadRect(headerBounds, 14);
                resources.loadRect(dateBounds, 27);
                resources.loadRect(altBounds, 23);
                font = resources.getFont(18);
                dateFont = resources.getFont(31);
                // The suffix font matches the time font here and in the medium style, but matches
                // the date font in the default style.
                altFont = font;
                resources.loadRect(suffixBounds, 19);
                break;
            	
        	case STYLE_MEDIUM:
                setPosition(dims[98], dims[99]);
                setSize(dims[100], dims[101]);
                resources.loadRect(headerBounds, 102);
                resources.loadRect(dateBounds, 115);
                resources.loadRect(altBounds, 111);
                font = resources.getFont(106);
                altFont = font;
                dateFont = resources.getFont(119);
                resources.loadRect(suffixBounds, 107);
        		break;
                
        default:
            setPosition(dims[59], dims[60]);
            setSize(dims[61], dims[62]);
            resources.loadRect(headerBounds, 63);
            resources.loadRect(dateBounds, 76);
            resources.loadRect(altBounds, 72);
            font = resources.getFont(67);
            dateFont = resources.getFont(80);
            altFont = dateFont;
            resources.loadRect(suffixBounds, 68);
            break;
        }
    }
    
    protected void setTimeFields(final int hours, final int minutes, final int seconds) {
        super.setTimeFields(hours, minutes, seconds);
        // The time and suffix texts are rebuilt only while the item is enabled.
        if (enabled) {
            timeText.clear();
            AppContext.instance.appendTime(timeText,
                    this.hours, this.minutes, this.seconds,
                    secondsEnabled, -1);
            suffixText.clear();
            AppContext.appendHours(suffixText, this.hours);
        }
    }
    
    protected synchronized void updateFields(final long data) {
        super.updateFields(data);
        
        dateText.clear();
        if (style != STYLE_ALT) {
            AppContext.instance.appendDate(dateText,
        	    calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), -1, false);
            dateText.appendChar(' ');
        }
        AppContext.instance.appendWeekday(dateText,
        	calendar.get(Calendar.DAY_OF_WEEK), false);
        
        setPendingRefresh(true);
    }

    protected void paint(final Graphics g) {
    	Rect subset;
        setEnabled(false);
        g.setColor(0);
        AppContext.drawText(g, labelText, timeText, font,
        		headerBounds.width, headerBounds.x, headerBounds.y,
                Graphics.LEFT | Graphics.TOP);
        subset = dateBounds;

        // When the suffix is turned off, the date moves from dateBounds to altBounds.
        if (suffixBounds != null) {
        	if (AppContext.instance.isSuffixEnabled()) {
        		AppContext.drawText(g, labelText, suffixText, altFont,
        				suffixBounds.width, suffixBounds.x, suffixBounds.y,
        				Graphics.LEFT | Graphics.TOP);
        	}
        	else {
        		subset = altBounds;
        	}
        }
		AppContext.drawText(g, labelText, dateText, dateFont,
				subset.width, subset.x, subset.y,
				Graphics.LEFT | Graphics.TOP);
    }

    private void setPendingRefresh(final boolean newState) {
        pendingRefresh = newState;
    }

    public void refresh() {
        // A full repaint follows a date change; other ticks redraw only the time region in
        // headerBounds.
        if (enabled) {
            if (pendingRefresh) {
                repaint();
                setPendingRefresh(false);
            }
            else {
                repaintRegion(headerBounds.x, headerBounds.y,
                		headerBounds.width, headerBounds.height);
            }
        }
    }
}
