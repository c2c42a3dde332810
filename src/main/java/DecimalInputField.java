/*
 * Numeric entry field whose text holds digits and at most one '.' point. handleKeyPress maps
 * digits, '#' and '*' onto text edits, and each change notifies the parent with ACTION_CHANGED and
 * repaints. The editing flag, set on gaining focus, makes the first key replace the old value.
 * loadFrom fills the text from a FixedDecimal rounded to fit maxLength, and toDecimal parses it
 * back. paintText right-aligns the text, shows the point as decimalSeparator, and shows a
 * placeholder once the text exceeds maxLength.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DecimalInputField extends BaseWidget {

    public static final int ACTION_CHANGED = 101;

    protected int textY = 1;
    protected String text;
    /**
     * Static, so every field shares these, and setDecimalPlaces changes the rounding for all of
     * them.
     */
    private static String displayText;
    protected static int clearKey = -8;
    private static int decimalPlaces = 2;

    private static final String PLACEHOLDER = "#########";

    public boolean editing = true;
    public static char decimalSeparator = '.';

    private int maxLength;
    private FixedDecimal buffer = new FixedDecimal();

    public DecimalInputField(int x, int y, int width, int height, int maxLength) {
        setBounds(x, y, width, height);
        this.text = "";
        // Lengths below 3 are raised to 3.
        this.maxLength = (maxLength >= 3) ? maxLength : 3;
    }

    public void loadFrom(FixedDecimal value) {
        buffer.copyFrom(value);
        buffer.roundTo(decimalPlaces);

        this.text = buffer.toString();

        // Example: maxLength 5 and "1234.57" give dotIndex 4, so 5 - 4 - 1 = 0 places are kept.
        // When the point sits at or past maxLength, digitsAfter is negative and the long text is
        // kept, so it paints as the placeholder.
        if (text.length() > maxLength) {
            int dotIndex = text.indexOf('.');
            if (dotIndex >= 0) {
                int digitsAfter = maxLength - dotIndex - 1;
                if (digitsAfter >= 0) {
                    buffer.roundTo(digitsAfter);
                    this.text = buffer.toString();
                }
            }
        }
    }

    public void clear() {
        this.text = "";
    }

    public void setDecimalPlaces(int decimalPlaces) {
        DecimalInputField.decimalPlaces = decimalPlaces;
    }

    public void appendDigit(int digit) {
        text = text + digit;
    }

    public void deleteLast() {
        // Throws on empty text; handleKeyPress calls it only when text is non-empty.
        text = text.substring(0, text.length() - 1);
    }

    public boolean canAppend(int digit) {
        // The digit is not checked; only the room for one more character counts.
        int length = text.length();
        if (length + 1 > maxLength) {
            return false;
        }
        return true;
    }

    protected void paint(Graphics g) {
        int oldGrayScale = g.getGrayScale();
        int width = getWidth();
        int height = getHeight();

        boolean focused = isFocused();
        if (focused) {
            // Focused: filled with the current gray, text drawn in its inverse, and the old gray
            // restored afterwards.
            int color = 255 - oldGrayScale;
            g.fillRect(0, 0, width, height);
            g.setGrayScale(color);
        }
        if (!focused) {
            // Unfocused: filled with borderColor, outlined in the old gray, then text drawn in
            // backgroundColor.
            g.setGrayScale(borderColor);
            g.fillRect(0, 0, width, height);
            g.setGrayScale(oldGrayScale);
            g.drawRect(0, 0, width - 1, height - 1);
            g.setColor(backgroundColor);
        }
        paintText(g);

        if (focused) {
            g.setGrayScale(oldGrayScale);
        }
    }

    protected void paintText(Graphics g) {
        int w = getWidth();
        if (text.length() > maxLength) {
            g.drawString(PLACEHOLDER, w - 2, textY, Graphics.TOP | Graphics.RIGHT);
        } else if (text.indexOf('.') >= 0) {
            displayText = text.replace('.', decimalSeparator);
            g.drawString(displayText, w - 2, textY, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(text, w - 2, textY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public FixedDecimal toDecimal() {
        // Parses the text bytes in the platform's default encoding.
        return FixedDecimal.parse(text == null ? null : text.getBytes());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    protected void enter(FocusContainer container, int dir, BaseWidget sourceWidget) {
        // Gaining focus arms the field so the first key typed replaces the old value instead
        // of adding to it.
        editing = dir == FocusContainer.FOCUS_GAINED;
        super.enter(container, dir, sourceWidget);
    }

    int findDecimalPoint() {
        return text.indexOf('.');
    }

    void appendDecimalPoint() {
        if (text.equals("")) {
            text = "0";
        }
        text = text + '.';
    }

    protected boolean handleKeyPress(int code, int gameAction) {
        boolean consumed = false;
        boolean textChanged = false;
        if (code == clearKey) {
            consumed = true;
            if (text.length() > 0) {
                deleteLast();
                repaint();
                // After a delete, later digits append instead of replacing the text.
                editing = false;
                textChanged = true;
            }
        } else {
            int i = -100;

            switch (code) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Digits become 0..9, '#' and '*' become -2 (the point), and anything else is
                    // -100, meaning not handled.
                    i = code - '0';
                    break;
                case '#':
                case '*':
                    i = -2;
                    break;
                default:
                    i = -100;
                    break;
            }
            if (i == -100) {
                consumed = false;
                textChanged = false;
            } else {
                consumed = true;
                if (editing) {
                    editing = false;
                    text = "";
                    textChanged = true;
                }
                if (i == -2) {
                    int k = findDecimalPoint();
                    // A second point is ignored, so the text never holds more than one, and so is
                    // one that the length leaves no room for.
                    if (k < 0 && canAppend(0)) {
                        appendDecimalPoint();
                        textChanged = true;
                    }
                } else if (canAppend(i)) {

                    // A leading 0 turns straight into "0.", so a typed 0 never starts an integer
                    // part.
                    if (i == 0 && text.equals("")) {
                        text = "0";
                        text = text + '.';
                    } else {
                        appendDigit(i);
                    }
                    textChanged = true;
                }
            }
        }

        if (!consumed) {
            // Fire, when this field does not use the key, passes code 3 to the parent.
            if (gameAction == Canvas.FIRE) {
                notifyParent(3);
            }
        }

        if (textChanged) {
            notifyParent(ACTION_CHANGED);
            repaint();
        }

        return consumed;
    }

    protected boolean handleKeyRepeat(int keyCode, int gameAction) {
        boolean consumed = true;
        if (keyCode == clearKey) {
            // Holding the clear key empties the whole text. Every repeated key, clear or not, is
            // reported as consumed.
            String oldText = text;
            clear();
            if (!oldText.equals(text)) {
                notifyParent(ACTION_CHANGED);
                repaint();
            }
        }
        return consumed;
    }
}
