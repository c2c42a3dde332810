/*
 * Draws a framed list panel with an optional title bar, whose rows come from a SortedVector, with
 * the selected row inverted and a proportional scrollbar when there are more items than rows.
 * layout turns the font height, title and bounds into the viewport and a count of visible rows,
 * and setBounds and setTitle rerun it. Arrow keys move the selection and a digit 2–9 jumps to an
 * item matched for a character from AppContext.keyToChar. '*' or '0' return to the top, and FIRE
 * reports the selected index to the owning screen through onResult.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * ListWidget - List widget with a title and scrollbar
 */
public class ListWidget extends BaseWidget implements Runnable {

    /**
     * Both come from setItems. While either is null, digit, '*' and '0' keys are consumed without
     * effect, and a null items list draws no rows.
     */
    private SortedVector items;
    private ObjectComparator matcher;

    /**
     * topIndex is the first item drawn and selectedIndex the highlighted one; the movement methods
     * shift topIndex just enough to keep the selection among the visible rows.
     */
    protected int topIndex = 0;
    protected int selectedIndex = 0;
    protected int rowHeight = 6;
    protected CharBuffer textCache = new CharBuffer(40);
    protected CharBuffer rowText = new CharBuffer(40);
    protected CharBuffer titleText = new CharBuffer(40);
    protected BaseScreen screen;

    private int visibleRows = 0;
    private int padding;
    private int viewHeight = 0;
    private int titleHeight;
    private int borderColor3;
    private int fillColor;
    private boolean dirty = true;
    private boolean running = false;
    protected Rect viewport = new Rect();
    /**
     * Key state passed to keyToChar on each digit press; resetKeys is applied to it at
     * construction, on arrow keys, and on other non-digit keys once items and matcher are set.
     */
    private int[] keyBuffer = new int[2];

    /**
     * setBackground goes through setColor with which 1, so this sets the inherited borderColor.
     * borderColor3 and fillColor are the title bar's outline and fill.
     */
    public ListWidget(BaseScreen owner) {
        screen = owner;
        borderColor3 = 0xFFFFFF;
        fillColor = 0x84;
        setBackground(0xD6D3CE);
        AppContext.resetKeys(keyBuffer);
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        layout();
    }

    /**
     * Example: font height 11 gives rowHeight 12, and a title gives titleHeight 15. A height of
     * 100 then gives viewport.height 79, viewHeight 78, rows 75 and 6 visible rows. The overflow
     * of 3 is cut from viewHeight, bounds.height (97) and viewport.height (76). A second run finds
     * no overflow, so each change trims the height only once.
     */
    protected void layout() {
        rowHeight = font.getHeight() + 1;
        titleHeight = titleText.getPosition() > 0 ? rowHeight + 3 : 0;
        padding = 1;
        viewport.width = bounds.width - 6;
        viewport.height = bounds.height - (titleHeight + 6);
        viewport.x = 3;
        viewport.y = 3 + titleHeight;

        // Checked before the division below, so visibleRows cannot divide by zero; titleHeight
        // above has already used the unchecked value.
        if (rowHeight <= 0) {
            rowHeight = 6;
        }
        viewHeight = viewport.height - padding;
        int rows = viewHeight - 3;
        visibleRows = rows / rowHeight;
        int overflow = rows - (visibleRows * rowHeight);
        viewHeight -= overflow;
        bounds.height -= overflow;
        viewport.height -= overflow;
    }

    public void setTitle(String title) {
        titleText.setText(title);
        layout();
    }

    protected void paintTitle(Graphics g) {
        AppContext.drawBackground(g, 0, 0, bounds.width, bounds.height);

        if (titleHeight > 0) {
            int titleWidth = bounds.width - 6;
            g.setColor(fillColor);
            g.fillRect(3, 3, titleWidth, titleHeight);
            g.setColor(borderColor3);
            g.drawRect(3, 3, titleWidth - 1, titleHeight - 1);
            AppContext.drawText(g, textCache, titleText, font,
                    titleWidth - 4, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Halves by shifting: width 100 centred on x 120 gives x 70.
     */
    public void centerOn(int x, int y) {
        int widthRemaining = bounds.width >> 1;
        int heightRemaining = bounds.height >> 1;
        setPosition(x - widthRemaining, y - heightRemaining);
    }

    protected void paint(Graphics g) {
        paintTitle(g);
        // Rows are drawn in viewport coordinates, and the clip keeps them from spilling over the
        // title or frame.
        g.translate(viewport.x, viewport.y);
        g.clipRect(0, 0, viewport.width, viewport.height);
        paintRows(g);
    }

    protected void paintRows(Graphics g) {
        int firstVisible = topIndex;
        int lastVisible = visibleRows + firstVisible;
        int curY = 1;
        int selectedRow = selectedIndex;
        int totalItems = items == null ? 0 : items.size();

        int innerInset = 1;
        int scrollbarWidth = 9;
        int rightMargin = 2;

        // The scrollbar sits at the right edge of the viewport
        int scrollbarX = viewport.width - scrollbarWidth;
        // The scrollbar appears only when items outnumber the visible rows, and the row area then
        // gives up 9 pixels of width.
        int scrollbarVisible = visibleRows >= totalItems ? 0 : 1;
        if (scrollbarVisible != 0) {
            rightMargin += scrollbarWidth;
        }
        int contentWidth = viewport.width - rightMargin;
        AppContext.drawFrame(g, 8684164, 16777215, 0, 0,
                contentWidth,
                viewport.height);

        g.setColor(0);
        curY += padding;
        g.setFont(font);

        if (lastVisible <= 0 || totalItems <= 0) {
            return;
        }

        if (lastVisible > totalItems) {
            lastVisible = totalItems;
        }

        int textWidth = contentWidth - (3 + innerInset);

        for (int i = firstVisible; i < lastVisible; i++) {
            Object item = items.getItem(i);
            rowText.setText(item.toString());

            // The selected row is inverted, with a black fill and white text; black is restored
            // afterwards so later rows draw normally.
            if (i == selectedRow) {
                g.setColor(0);
                g.fillRect(innerInset, curY,
                        textWidth + 1, rowHeight);
                g.setColor(0xFFFFFF);
            }

            AppContext.drawText(g, textCache, rowText, font,
                    textWidth, innerInset + 1, curY + 1, Graphics.TOP | Graphics.LEFT);
            curY += rowHeight;
            if (i == selectedRow) {
                g.setColor(0);
            }
        }

        if (scrollbarVisible != 0) {
            drawScrollbar(g, firstVisible, visibleRows, totalItems,
                    scrollbarX, padding,
                    scrollbarWidth, viewHeight);
        }
    }

    /**
     * Draws a vertical scrollbar whose thumb shows the visible share of the list.
     */
    public static final void drawScrollbar(Graphics g, int top, int visible,
                                           int total, int x, int y, int w, int h) {
        g.setColor(0xD6D3CE);
        g.fillRect(x, y, w, h);
        AppContext.drawFrame(g, 0x848284, 0xFFFFFF, x, y, w, h);
        g.setColor(0);

        if (visible >= total) {
            g.fillRect(x + 1, y + 1, w - 2, h - 2);
        } else {
            // Proportions are scaled by 1,000,000 to stay in integer arithmetic. For example,
            // visible 6, total 20 and h 75 give usableHeight 74 and a 22-pixel thumb, never less
            // than 3.
            int thumbHeight = visible * 1000000 / total;
            int usableHeight = h - 1;
            int thumbSize = thumbHeight * usableHeight / 1000000;
            if (thumbSize < 3) {
                thumbSize = 3;
            }

            int thumbY;
            int maxScroll;
            // At top 0 the thumb starts at 0, and at or past the last scroll position it sits at
            // the bottom. In between it is proportional but kept off both ends: top 7 of 20 gives
            // thumbY 25, while top 14 gives 74 − 22 − 1 = 51.
            if (top > 0) {
                maxScroll = total - visible;
                if (top < maxScroll) {
                    thumbY = top * 1000000 / total * usableHeight / 1000000;
                    if (thumbY <= 0) {
                        thumbY = 1;
                    } else if (thumbY + thumbSize >= usableHeight - 1) {
                        thumbY = usableHeight - thumbSize - 2;
                    }
                } else {
                    thumbY = usableHeight - thumbSize - 1;
                }
            } else {
                thumbY = 0;
            }

            g.fillRect(x + 1, thumbY + (y + 1), w - 2, thumbSize);
        }
    }

    protected boolean handleKeyRepeat(int keyCode, int gameAction) {
        return handleKeyPress(keyCode, gameAction);
    }

    protected boolean handleKeyPress(int keyCode, int gameAction) {
        dirty = false;

        // KEY_UP
        if (gameAction == Canvas.UP && keyCode <= 0) {
            AppContext.resetKeys(keyBuffer);
            moveUp(true);
            return true;
        }
        // KEY_DOWN
        if (gameAction == Canvas.DOWN && keyCode <= 0) {
            AppContext.resetKeys(keyBuffer);
            moveDown(true);
            return true;
        }

        if (items == null || matcher == null) {
            return true;
        }

        // Number keys 2-9 for search
        if (keyCode >= '2' && keyCode <= '9') {
            // Asks keyToChar for a character up to six times without resetting keyBuffer, and
            // stops at the first one findSorted locates. With no match the list stays put.
            char[] ch = new char[1];
            int tries = 5;
            int foundIndex;

            do {
                ch[0] = AppContext.keyToChar(keyCode, keyBuffer);
                foundIndex = items.findSorted(new String(ch), matcher);
                if (foundIndex >= 0) {
                    break;
                }
            } while (tries-- > 0);

            if (foundIndex >= 0) {
                scrollTo(foundIndex);
                repaintRegion(viewport.x, viewport.y,
                        viewport.width, viewport.height);
            }
            return true;
        }

        // Every key is reported as handled, but after this reset only '*', '0' and FIRE act.
        AppContext.resetKeys(keyBuffer);

        // * or 0 — scroll to top
        if (keyCode == '*' || keyCode == '0') {
            scrollTo(0);
            repaintRegion(viewport.x, viewport.y,
                    viewport.width, viewport.height);
        }
        // Fire — report the selection to the owner
        else if (gameAction == Canvas.FIRE && screen != null) {
            screen.onResult(this, BaseScreen.SOFT_KEY_LEFT, getSelectedIndex());
        }
        return true;
    }

    public void run() {
        dirty = true;
        running = false;
    }

    protected void moveUp(boolean redraw) {
        int newIndex = selectedIndex - 1;
        int oldTop = topIndex;

        if (selectedIndex > 0) {
            if (newIndex <= 0) {
                newIndex = 0;
            }
            selectedIndex = newIndex;
            if (oldTop > newIndex) {
                topIndex = newIndex;
            }
            if (redraw) {
                repaintRegion(viewport.x, viewport.y,
                        viewport.width, viewport.height);
            }
        }
    }

    protected void moveDown(boolean redraw) {
        // An empty list, or none set yet, gives lastIndex -1 and nothing changes.
        int lastIndex = (items == null ? 0 : items.size()) - 1;
        int newIndex = selectedIndex + 1;
        int oldSelected = selectedIndex;
        int oldTop = topIndex;

        // lastIndex becomes the target, selectedIndex + 1, unless the selection is already at the
        // last item. Example: 10 items, 6 rows, topIndex 0 and selectedIndex 5 give target 6, and
        // since 0 + 5 < 6, topIndex becomes 1.
        if (oldSelected < lastIndex) {
            if (newIndex < lastIndex) {
                lastIndex = newIndex;
            }
            if (oldTop + (visibleRows - 1) < lastIndex) {
                topIndex = lastIndex - (visibleRows - 1);
            }
            selectedIndex = lastIndex;
            if (redraw) {
                repaintRegion(viewport.x, viewport.y,
                        viewport.width, viewport.height);
            }
        }
    }

    /**
     * A negative index resets both indexes to 0, and an index past the end is clamped to the last
     * item. topIndex moves only if the target lies outside the window. A non-negative index needs
     * items set.
     */
    protected void scrollTo(int newIndex) {
        if (newIndex < 0) {
            topIndex = 0;
            selectedIndex = 0;
        } else {
            int oldTop = topIndex;
            int targetIndex;

            if (newIndex < items.size()) {
                targetIndex = newIndex;
            } else {
                targetIndex = items.size() - 1;
            }

            if (oldTop > targetIndex) {
                oldTop = targetIndex;
            } else if (oldTop + (visibleRows - 1) < targetIndex) {
                oldTop = targetIndex - (visibleRows - 1);
            }
            topIndex = oldTop;
            selectedIndex = targetIndex;
        }
    }

    /**
     * selectedIndex and topIndex are left unchanged.
     */
    public void setItems(SortedVector v, ObjectComparator c) {
        items = v;
        matcher = c;
    }

    public void resetScroll() {
        topIndex = 0;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
