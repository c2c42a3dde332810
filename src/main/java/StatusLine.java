/*
 * Widget showing either a status string or, after setData, a detail view. The detail view holds an
 * icon, a first line with an optional weekday, two labels joined by " : " and a " C" or " F" unit,
 * and a second line with the icon's label. The text is built in fixed CharBuffers and drawn
 * through AppContext.drawText. setStatus switches between the two views, and setData loads the
 * detail values and turns the detail view on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusLine extends BaseWidget {

    private static final int DEFAULT_PADDING = 1;
    private static final int ICON_GAP = 3;

    private final CharBuffer valueText = new CharBuffer(40);
    private final CharBuffer lineBuffer = new CharBuffer(40);
    private final CharBuffer drawBuffer = new CharBuffer(40);
    private final CharBuffer statusBuffer = new CharBuffer(20);
    private CharBuffer spareBuffer;

    private int firstField;
    private int secondField;
    protected int imageWidth;
    private int valueIndex;
    private Image icon;
    private boolean showDetails;
    private boolean alignRight;
    private int rightPadding;

    public StatusLine(boolean alignRight) {
        this.alignRight = alignRight;
        // Starts in status view with a null status.
        setStatus(false, null);
    }

    public void setStatus(boolean recordInfo, String status) {
        this.showDetails = recordInfo;
        statusBuffer.setText(status);
    }

    public void setData(int fragmentInfo, int iconId, int index) {
        AppContext context = AppContext.instance;
        int iconIndex = context.getIconIndex(iconId);
        icon = context.getIcon(iconIndex);
        String textId = context.getLabel(iconIndex);

        valueText.setText(textId);
        // fragmentInfo packs both label ids, which RecordTable splits.
        firstField = RecordTable.firstField(fragmentInfo);
        secondField = RecordTable.secondField(fragmentInfo);
        if (icon == null) {
            // With no icon the width is 0, so the text offsets below leave no room for one.
            imageWidth = 0;
        } else {
            imageWidth = icon.getWidth();
        }
        valueIndex = index;
        setStatus(true, null);
    }

    protected void setPadding(int pad) {
        rightPadding = pad;
    }

    protected void paint(Graphics g) {
        int y = 1;
        AppContext context = AppContext.instance;

        g.setColor(0);
        if (showDetails) {
            int imagePos = DEFAULT_PADDING;
            if (icon != null) {
                // With alignRight the icon sits at the left edge and the text to its right;
                // otherwise the icon sits at the right edge.
                if (!alignRight) {
                    imagePos = bounds.width - imageWidth - DEFAULT_PADDING;
                }
                g.drawImage(icon, imagePos, DEFAULT_PADDING,
                        Graphics.TOP | Graphics.LEFT);
            }
            lineBuffer.clear();
            // A negative index leaves out the weekday.
            if (valueIndex >= 0) {
                context.appendWeekday(lineBuffer, valueIndex, false);
                lineBuffer.appendChar(' ');
            }
            context.appendLabel(firstField, lineBuffer);
            lineBuffer.appendString(" : ");
            context.appendLabel(secondField, lineBuffer);
            int labelX;
            int valueX;
            if (alignRight) {
                // Example: width 100, imageWidth 16, rightPadding 0: alignRight gives labelX
                // 1+16+3 = 20 and valueX 100-20-1-0 = 79; otherwise labelX 1 and valueX 100-20 =
                // 80.
                labelX = DEFAULT_PADDING + imageWidth + ICON_GAP;
                valueX = bounds.width - labelX - DEFAULT_PADDING - rightPadding;
            } else {
                labelX = DEFAULT_PADDING;
                valueX = bounds.width - (DEFAULT_PADDING + imageWidth + ICON_GAP);
            }

            if (AppContext.instance.isMetric()) {
                lineBuffer.appendString(" C");
            } else {
                lineBuffer.appendString(" F");
            }

            AppContext.drawText(g, drawBuffer, lineBuffer, font, 0x00,
                    labelX, y, Graphics.TOP | Graphics.LEFT);

            // The second line starts one pixel less than a font height below the first.
            y += font.getHeight() - 1;
            AppContext.drawText(g, drawBuffer, valueText, font, valueX, labelX, y,
                    Graphics.TOP | Graphics.LEFT);
        } else {
            AppContext.drawText(g, drawBuffer, statusBuffer, font, bounds.width - 1,
                    1, 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
