/*
 * Holds what every widget shares: bounds, font, colours, an enabled switch and a bit set of
 * visibility, focus and selection flags. Subclasses supply paint and override the key, action and
 * focus hooks. Repaint requests go up to the FocusContainer in parent, in parent coordinates.
 * Focus changes made through enter are reported to the owner widget through onChildEvent.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * BaseWidget - Base class for widgets
 */
public abstract class BaseWidget {

    /**
     * Distinct bit values, so any combination fits in flags and setFlag and getFlag can set, clear
     * and test each one alone.
     */
    static final int FLAG_VISIBLE    = 1;
    static final int FLAG_FOCUSABLE  = 2;
    static final int FLAG_FOCUSED    = 4;
    static final int FLAG_SELECTED   = 8;

    public static final int ALIGN_LEFT   = 1;
    public static final int ALIGN_CENTER = 2;
    public static final int ALIGN_RIGHT  = 3;

    /**
     * MainCanvas's locale-reload request, both as a mode for switchMode and as the key code that
     * keyPressed treats specially.
     */
    public static final int RELOAD_LOCALE = 100;

    // Side identifiers
    public static final int SIDE_TOP    = 0;
    public static final int SIDE_LEFT   = 1;
    public static final int SIDE_RIGHT  = 2;
    public static final int SIDE_BOTTOM = 3;

    protected int borderColor      = 0xFFFFFF;
    protected int backgroundColor   = 0x000000;
    protected int textColor         = 0x000000;
    protected int highlightColor    = 0x000000;
    /**
     * Bit set of the FLAG_ constants; enabled is kept in its own boolean, not here.
     */
    int flags;
    protected boolean enabled;
    protected Font font;
    protected FocusContainer parent;
    protected Rect bounds = new Rect();
    protected int containerColor;
    protected BaseWidget owner;

    /**
     * Widgets start focusable, selected and enabled, with the shared default font.
     * setBackground(0xFFFFFF) goes through setColor with which 1, so it sets borderColor.
     * Visibility stays off until setVisible(true) is called.
     */
    public BaseWidget() {
        this.font = AppContext.instance.defaultFont;
        this.flags = 0;
        setFocusable(true);
        setBackground(0xFFFFFF);
        setSelected(true);
        setEnabled(true);
    }

    /**
     * Sets one of the colours; bits above the low 24 on the border colour also select the widget.
     */
    public void setColor(int color, int which) {
        // Any bit in the top byte counts, but only which 1 uses it. For example, 0x01FF0000 with
        // which 1 stores borderColor 0xFF0000 and sets the selected flag, which this method never
        // clears. A which outside 0..3 changes nothing.
        boolean hasAlpha = (color & 0xFF000000) != 0;
        color &= 0xFFFFFF;

        switch (which) {
            case 0: backgroundColor = color; break;
            case 1:
                if (hasAlpha) setSelected(true);
                borderColor = color;
                break;
            case 2: textColor = color; break;
            case 3: highlightColor = color; break;
        }
    }

    synchronized void setContainer(FocusContainer container) {
        parent = container;
    }

    private final void setFlag(int flag, boolean value) {
        if (value) {
            flags |= flag;
        } else {
            flags &= ~flag;
        }
    }

    /**
     * Returns the masked bit rather than a boolean, so callers compare it with zero.
     */
    private final int getFlag(int flag) {
        return flags & flag;
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    public final synchronized void setVisible(boolean visible) {
        setFlag(FLAG_VISIBLE, visible);
    }

    public final boolean isVisible() {
        return getFlag(FLAG_VISIBLE) != 0;
    }

    public void setFocusable(boolean focusable) {
        setFlag(FLAG_FOCUSABLE, focusable);
    }

    public boolean isFocusable() {
        return getFlag(FLAG_FOCUSABLE) != 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFocused(boolean focused) {
        setFlag(FLAG_FOCUSED, focused);
    }

    public boolean isFocused() {
        return getFlag(FLAG_FOCUSED) != 0;
    }

    public void setBackground(int color) {
        setColor(color, 1);
    }

    public void setSelected(boolean selected) {
        setFlag(FLAG_SELECTED, selected);
    }

    public boolean isSelected() {
        return getFlag(FLAG_SELECTED) != 0;
    }

    public final Font getFont() {
        return font;
    }

    public final void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    /**
     * Returns the live Rect, so a caller that changes it moves or resizes the widget directly.
     */
    public final Rect getBounds() {
        return bounds;
    }

    public void setBounds(int x, int y, int width, int height) {
        bounds.set(x, y, width, height);
    }

    /**
     * Writes bounds directly instead of calling setBounds, so a subclass override of setBounds,
     * and any relayout it does, does not run.
     */
    public void setPosition(int x, int y) {
        bounds.x = x;
        bounds.y = y;
    }

    public void setSize(int width, int height) {
        bounds.width = width;
        bounds.height = height;
    }

    protected abstract void paint(Graphics g);

    /**
     * Only FOCUS_GAINED counts as gaining focus; any other dir clears the focused flag and tells
     * the owner FOCUS_LOST. Either way the widget is re-enabled and repainted.
     */
    protected void enter(FocusContainer container, int dir, BaseWidget from) {
        boolean focused = dir == FocusContainer.FOCUS_GAINED;
        setFocused(focused);
        notifyParent(focused ? FocusContainer.FOCUS_GAINED : FocusContainer.FOCUS_LOST);
        setEnabled(true);
        repaint();
    }

    public void repaint() {
        if (parent != null) {
            parent.repaintChild(this);
        }
    }

    /**
     * Offsets are relative to the widget, and adding bounds.x and bounds.y gives parent
     * coordinates: bounds.x 10 and dx 3 give 13. With no container, nothing is repainted.
     */
    protected void repaintRegion(int dx, int dy, int width, int height) {
        if (parent != null) {
            parent.repaintRegion(bounds.x + dx, bounds.y + dy, width, height);
        }
    }

    /**
     * These defaults return false, meaning the input was not handled.
     */
    protected boolean handleKeyRepeat(int keyCode, int gameAction) {
        return false;
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        return false;
    }

    protected boolean handleAction(int action, int param) {
        return false;
    }

    public boolean requestFocus(FocusContainer container, boolean focus) {
        return false;
    }

    public boolean onChildEvent(BaseWidget child, int eventType) {
        return false;
    }

    protected void setParent(BaseWidget widget) {
        owner = widget;
    }

    protected void notifyParent(int eventType) {
        if (owner != null) {
            owner.onChildEvent(this, eventType);
        }
    }
}
