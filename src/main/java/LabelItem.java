/*
 * Draws a single text label, optionally framed, on a canvas widget. Its text is held in a reusable
 * CharBuffer and drawn through AppContext.drawText with the alignment, margins and character table
 * set on it. The fire key is forwarded to the parent as notification 3.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LabelItem extends BaseWidget {
    protected CharBuffer textBuffer;
    /**
     * Scratch buffer passed to drawText together with textBuffer; both start with capacity 40.
     */
    protected CharBuffer lineBuffer;
    protected boolean bordered = false;
    protected int marginX;
    protected int marginY;
    protected int alignment = Graphics.TOP | Graphics.LEFT;
    protected char[] chars;

    public LabelItem() {
        textBuffer = new CharBuffer(40);
        lineBuffer = new CharBuffer(40);
        chars = AppContext.instance.loadChars(0);
        setMargins(0, 0);
    }

    public final void setChars(char[] chars) {
        this.chars = chars;
    }

    public void setMargins(int marginx, int marginy) {
        this.marginX = marginx;
        this.marginY = marginy;
    }

    public void setText(String text) {
        textBuffer.clear();
        textBuffer.appendString(text);
    }

    public void setTextFrom(CharBuffer src) {
        textBuffer.clear();
        textBuffer.appendChars(src.chars, src.getPosition());
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setAlignment(int value) {
        this.alignment = value;
    }

    protected void paint(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        int a = this.alignment;
        // The background is filled only when the label is not selected: highlight color when
        // focused, border color otherwise.
        if (!this.isSelected()) {
            if (this.isFocused()) {
                g.setColor(highlightColor);
            } else {
                g.setColor(borderColor);
            }
            g.fillRect(0, 0, w, h);
        }
        if (bordered) {
            g.setColor(textColor);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        // HCENTER anchors the text at the middle of the width, so a width of 120 gives x 60;
        // otherwise the left margin is used.
        int tx = (a & Graphics.HCENTER) == Graphics.HCENTER ? w >> 1 : this.marginX;
        int ty;
        // Vertical centering is done here by hand: for a height of 30 and a 12 pixel font, ty is
        // 9. The VCENTER bit is then swapped for TOP for the draw call.
        if ((a & Graphics.VCENTER) == Graphics.VCENTER) {
            ty = (h - g.getFont().getHeight()) >> 1;
            a = (a & (~Graphics.VCENTER)) | Graphics.TOP;
        } else {
            ty = marginY;
        }
        g.setColor(backgroundColor);
        // Text width is limited to the bounds minus both horizontal margins.
        AppContext.drawText(g, lineBuffer, textBuffer, font, bounds.width - (marginX << 1), tx, ty, a, chars);

    }

    public void measureWidth() {
        int width = marginX << 1;
        int len = this.textBuffer.getPosition();
        if (len > 0) {
            width += font.charsWidth(this.textBuffer.chars, 0, len);
        }
    }
    
    /**
     * Only FIRE is consumed; other keys return false so the caller can handle them.
     */
    protected boolean handleKeyPress(int code, int gameAction) {
        boolean handled = false;
        if(gameAction == Canvas.FIRE) {
            notifyParent(3);
            handled = true;
        }
        return handled;
    }
}
