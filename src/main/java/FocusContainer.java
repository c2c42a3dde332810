/*
 * Holds child widgets plus a separate focus cycle, routes key presses and repeats to a popup, the
 * focused child or its own hook methods, and paints children, content and popup in that order.
 * Painting uses the children Vector, while UP/DOWN focus moves use focusOrder, so a widget must
 * also be passed to addFocusable to take part in focus moves. Every focus change goes through
 * setFocusedChild, which notifies the old and new widget through enter. handleChildKey,
 * handlePopupKey, isPopupKey and paintContent are hooks whose base versions do nothing or return
 * false.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FocusContainer extends BaseWidget {
   /**
    * Event codes passed as the second argument of enter by setFocusedChild.
    */
   public static final int FOCUS_GAINED = 1;
   public static final int FOCUS_LOST = 2;
   /**
    * Widgets drawn by paint and told about focus by requestFocus, in insertion order; addChild
    * keeps each widget in it once.
    */
   protected Vector children = new Vector(2, 1);
   /**
    * Cycle walked by focusNextFrom and focusPreviousFrom; index order decides which widget UP and
    * DOWN reach next, wrapping at both ends.
    */
   private Vector focusOrder = new Vector(2, 1);
   private BaseWidget focusedChild;
   /**
    * While set, it gets key events before the focused child and is drawn above everything else.
    */
   private BaseWidget popup;
   /**
    * Reused by every paint call to hold the incoming clip, which is restored after each child and
    * again at the end.
    */
   private Rect clipArea = new Rect();
   protected MainCanvas canvas;

   public FocusContainer(MainCanvas canvas) {
      this.canvas = canvas;
   }

   /**
    * True only for a non-null widget that is the current focus, so null is never reported as
    * focused even when nothing has focus.
    */
   public boolean isFocused(BaseWidget widget) {
      return widget != null && widget == this.getFocusedChild();
   }

   /**
    * The old child is told it lost focus before the new one is told it gained focus, and each is
    * passed the other.
    */
   public synchronized void setFocusedChild(BaseWidget widget) {
      BaseWidget previous = this.getFocusedChild();
      // previous was just read from getFocusedChild, so this test only filters out null; when
      // widget is already focused it receives FOCUS_LOST and then FOCUS_GAINED with itself as the
      // other argument.
      if (this.isFocused(previous)) {
         previous.enter(this, FOCUS_LOST, widget);
      }

      if (widget != null) {
         widget.enter(this, FOCUS_GAINED, previous);
      }

      // The field is written after both notifications, so inside enter getFocusedChild still
      // returns the old widget.
      this.focusedChild = widget;
   }

   public final BaseWidget getFocusedChild() {
      return this.focusedChild;
   }

   public final BaseWidget getPopup() {
      return this.popup;
   }

   /**
    * With notify, the old popup is told it lost focus and the new one that it gained it; without
    * notify only the field and the new popup's container change. A null widget clears the popup,
    * after notifying the old one if asked.
    */
   public synchronized void setPopup(BaseWidget widget, boolean notify) {
      if (notify && this.popup != null) {
         this.popup.requestFocus(this, false);
      }

      if (widget != null) {
         widget.setContainer(this);
         this.popup = widget;
         if (notify) {
            this.popup.requestFocus(this, true);
         }
      } else {
         this.popup = null;
      }

   }

   /**
    * Appends to the end of the focus cycle; a null widget or one already present is ignored, so
    * each widget appears once.
    */
   public synchronized void addFocusable(BaseWidget widget) {
      if (widget != null && !this.focusOrder.contains(widget)) {
         this.focusOrder.addElement(widget);
      }

   }

   /**
    * Focus moves back before the widget leaves the cycle, so it never stays on a removed widget;
    * when it was the only one, nothing keeps focus.
    */
   public synchronized void removeFocusable(BaseWidget widget) {
      if (widget != null) {
         // With focus on the widget, focusPreviousFrom moves it back one step; in a one-widget
         // cycle that step lands on the widget itself, which the check after the removal then
         // clears.
         if (widget != null && widget == this.getFocusedChild()) {
            this.focusPreviousFrom(widget);
         }

         this.focusOrder.removeElement(widget);
         if (widget == this.getFocusedChild()) {
            this.setFocusedChild(null);
         }
      }
   }

   /**
    * Steps focus forward: an empty cycle clears focus, a null or unknown widget gets the first
    * widget, otherwise the index wraps. Example: three widgets and index 2 give (2 + 1) % 3 = 0,
    * the first widget.
    */
   private synchronized void focusNextFrom(BaseWidget widget) {
      int size = this.focusOrder.size();
      if (size <= 0) {
         this.setFocusedChild(null);
      } else if (widget != null) {
         int index = this.focusOrder.indexOf(widget);
         if (index < 0) {
            this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(0));
         } else {
            int next = (index + 1) % size;
            this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(next));
         }
      } else {
         this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(0));
      }

   }

   /**
    * Steps focus back, wrapping from the first widget to the last; e.g. four widgets and index 0
    * give element 3. An empty cycle clears focus and null focuses the first widget; a widget not
    * in the cycle gives index -1, which matches neither branch, so focus stays where it is.
    */
   private synchronized void focusPreviousFrom(BaseWidget widget) {
      int size = this.focusOrder.size();
      if (size <= 0) {
         this.setFocusedChild(null);
      } else if (widget != null) {
         int index = this.focusOrder.indexOf(widget);
         if (index == 0) {
            this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(size - 1));
         } else if (index > 0) {
            this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(index - 1));
         }
      } else {
         this.setFocusedChild((BaseWidget)this.focusOrder.elementAt(0));
      }

   }

   /**
    * The container is set even when the widget is already a child, but it is added to children
    * only once; joining the focus cycle needs addFocusable.
    */
   public synchronized void addChild(BaseWidget widget) {
      if (widget != null) {
         widget.setContainer(this);
         if (!this.children.contains(widget)) {
            this.children.addElement(widget);
         }
      }

   }

   /**
    * Detaches a widget from painting and from this container. Only with moveFocus and the widget
    * focused does focus step forward and the widget leave the focus cycle; otherwise it stays in
    * focusOrder.
    */
   public synchronized void removeChild(BaseWidget widget, boolean moveFocus) {
      if (widget != null) {
         this.children.removeElement(widget);
         widget.setContainer((FocusContainer)null);
         if (moveFocus && widget == this.getFocusedChild()) {
            this.focusNextFrom(widget);
            this.removeFocusable(widget);
         }
      }

   }

   /**
    * Repeats go to the first match: a popup key to handlePopupKey, then the popup, then
    * handleChildKey when nothing is focused or a hidden focused widget gets a direction key,
    * otherwise the focused widget. Only the two hook calls set the result; a repeat passed to a
    * widget reports false and, unlike handleKeyPress, never reaches handleUnhandledKey.
    */
   public boolean handleKeyRepeat(int keyCode, int action) {
      boolean handled = false;
      BaseWidget popupWidget = this.getPopup();
      BaseWidget focused = this.getFocusedChild();
      if (this.isPopupKey(keyCode, action)) {
         handled = this.handlePopupKey(keyCode, action);
      } else if (popupWidget != null) {
         popupWidget.handleKeyRepeat(keyCode, action);
      } else if (focused == null) {
         handled = this.handleChildKey(keyCode, action);
      } else if (!focused.isVisible() && this.isNavigationKey(keyCode, action)) {
         handled = this.handleChildKey(keyCode, action);
      } else {
         focused.handleKeyRepeat(keyCode, action);
      }

      return handled;
   }

   /**
    * Same order as handleKeyRepeat, but a press the popup or focused widget returns false for, or
    * any press with nothing focused, falls through to handleUnhandledKey; a hidden focused widget
    * never sees direction keys, so those move focus instead.
    */
   public boolean handleKeyPress(int keyCode, int action) {
      boolean handled = false;
      int noFocus = 0;
      BaseWidget popupWidget = this.getPopup();
      BaseWidget focused = this.getFocusedChild();
      if (this.isPopupKey(keyCode, action)) {
         handled = this.handlePopupKey(keyCode, action);
      } else if (popupWidget != null) {
         handled = popupWidget.handleKeyPress(keyCode, action);
      } else if (focused == null) {
         noFocus = 1;
      } else if (focused.isVisible() || !this.isNavigationKey(keyCode, action)) {
         handled = focused.handleKeyPress(keyCode, action);
      }

      if (!handled || noFocus != 0) {
         handled = this.handleUnhandledKey(keyCode, action);
      }

      return handled;
   }

   /**
    * UP steps focus back and DOWN forward; with nothing focused either one focuses the first
    * widget. LEFT, RIGHT and other actions return false.
    */
   protected boolean handleUnhandledKey(int keyCode, int action) {
      boolean handled = false;
      // Digit keys 0-9 and the # and * keys never move focus here.
      if (keyCode >= '0' && keyCode <= '9') {
         return handled;
      } else if (keyCode != '#' && keyCode != '*') {
         if (action == Canvas.UP) {
            this.focusPreviousFrom(this.getFocusedChild());
            handled = true;
         } else if (action == Canvas.DOWN) {
            this.focusNextFrom(this.getFocusedChild());
            handled = true;
         }

         return handled;
      } else {
         return handled;
      }
   }

   /**
    * Hook for repeated keys that arrive while no visible widget has focus.
    */
   protected boolean handleChildKey(int keyCode, int action) {
      return false;
   }

   protected boolean handlePopupKey(int keyCode, int action) {
      return false;
   }

   /**
    * Keys for which this returns true bypass both the popup and the focused widget; the base class
    * claims none.
    */
   public boolean isPopupKey(int keyCode, int action) {
      return false;
   }

   /**
    * A game action UP, DOWN, LEFT or RIGHT counts only when its key code is not a digit, '#' or
    * '*', so a number key that the device maps to a direction is not treated as navigation.
    */
   public boolean isNavigationKey(int keyCode, int action) {
      if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
         if (keyCode >= '0' && keyCode <= '9' || keyCode == '#' || keyCode == '*') {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Converts container-relative coordinates to canvas ones by adding this container's origin;
    * e.g. bounds.x 10 and x 5 repaint from canvas x 15.
    */
   protected void repaintRegion(int x, int y, int width, int height) {
      this.canvas.repaint(this.bounds.x + x, this.bounds.y + y, width, height);
   }

   /**
    * The child's bounds are read as offsets from this container's origin.
    */
   protected void repaintChild(BaseWidget widget) {
      Rect area = widget.getBounds();
      this.canvas.repaint(this.bounds.x + area.x, this.bounds.y + area.y, area.width, area.height);
   }

   /**
    * Enables the container and passes the same request to every child while holding the children
    * lock; only a top-level gain (null container, focused true) repaints the whole canvas. Always
    * returns true.
    */
   public boolean requestFocus(FocusContainer container, boolean focused) {
      this.setEnabled(true);
      synchronized(this.children) {
         int size = this.children.size();

         for(int i = 0; i < size; ++i) {
            BaseWidget child = (BaseWidget)this.children.elementAt(i);
            child.requestFocus(container, focused);
         }
      }

      if (container == null && focused) {
         this.canvas.repaint();
      }

      return true;
   }

   /**
    * When the container is selected nothing is drawn behind the children.
    */
   protected void paintBackground(Graphics g, Rect area) {
      if (!this.isSelected()) {
         g.setColor(this.containerColor);
         g.fillRect(area.x, area.y, area.width, area.height);
      }

   }

   protected void paintContent(Graphics g, Rect area) {
   }

   public void paint(Graphics g) {
      int size = this.children.size();
      // The incoming translation and clip are saved so every child and the popup start from the
      // same state and the caller gets it back at the end.
      int translateX = g.getTranslateX();
      int translateY = g.getTranslateY();
      this.clipArea.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
      this.paintBackground(g, this.clipArea);
      // While the option limit is reached, children are not painted on these screens, and only the
      // menu command is removed.
      if (WorldMate.options.enabled && WorldMate.options.isAtLimit() && (this instanceof WeatherScreen && !((WeatherScreen)this).offline || this instanceof ConversionScreen && !((ConversionScreen)this).busy)) {
         this.canvas.removeMenuCommand();
      } else {
         synchronized(this.children) {
            // Size is read again under the lock because children may have changed since the
            // unlocked read above.
            size = this.children.size();
            for(int i = 0; i < size; ++i) {
               BaseWidget child = (BaseWidget)this.children.elementAt(i);
               Rect childArea = child.getBounds();
               // The test is on the child's FLAG_FOCUSABLE bit, not on membership in focusOrder.
               if (childArea.intersects(this.clipArea) && (child.flags & FLAG_FOCUSABLE) != 0) {
                  g.setColor(0);
                  g.setStrokeStyle(0);
                  // The clip is reset to the saved area and limited to the container's size, then
                  // shifted so the child's top-left is (0, 0) and cut to its size. translate is
                  // relative, so the new origin is bounds.x + childArea.x: e.g. translateX 5,
                  // bounds.x 10, childArea.x 3 give 5 + (10 + 3 - 5) = 13.
                  g.setClip(this.clipArea.x, this.clipArea.y, this.clipArea.width, this.clipArea.height);
                  g.clipRect(this.clipArea.x, this.clipArea.y, this.bounds.width, this.bounds.height);
                  g.translate(this.bounds.x + childArea.x - translateX, this.bounds.y + childArea.y - translateY);
                  g.clipRect(0, 0, childArea.width, childArea.height);
                  child.paint(g);
                  // Undoes whatever translation the child left, returning to translateX and
                  // translateY.
                  g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
               }
            }
         }
      }

      // paintContent draws after the children, so its output lies on top of them, and the popup is
      // drawn last above both.
      g.setClip(this.clipArea.x, this.clipArea.y, this.clipArea.width, this.clipArea.height);
      g.clipRect(this.clipArea.x, this.clipArea.y, this.bounds.width, this.bounds.height);
      this.paintContent(g, this.clipArea);
      BaseWidget popupWidget;
      if ((popupWidget = this.popup) != null) {
         Rect popupArea = popupWidget.getBounds();
         if (popupArea.intersects(this.clipArea)) {
            g.setColor(0);
            g.setStrokeStyle(0);
            g.setClip(this.clipArea.x, this.clipArea.y, this.clipArea.width, this.clipArea.height);
            g.clipRect(this.clipArea.x, this.clipArea.y, this.bounds.width, this.bounds.height);
            g.translate(this.bounds.x + popupArea.x - translateX, this.bounds.y + popupArea.y - translateY);
            g.clipRect(0, 0, popupArea.width, popupArea.height);
            popupWidget.paint(g);
            g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
         }
      }

      // Leaves the caller with the clip it passed in.
      g.setClip(this.clipArea.x, this.clipArea.y, this.clipArea.width, this.clipArea.height);
   }
}
