/*
 * Abstract base for screens kept in a focus container on the canvas. It lays out a content
 * rectangle and an inset inner rectangle from its bounds, draws the soft key icons, and turns
 * left/right keys into soft-key events for the canvas. Subclasses supply labels, switchTo,
 * handleCommand and onEvent. showMenu opens a popup list that onResult closes, passing the
 * selection to switchTo on the left soft key. As a status view it keeps status text and progress,
 * and while activeTask is set every key is reported as taken by the popup key handlers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen
  extends FocusContainer
  implements StatusView
{
	public static final int SOFT_KEY_LEFT = 1;
	public static final int SOFT_KEY_RIGHT = 2;

	protected String[] labels;
	protected static final int DEFAULT_SPACING  	= 10;
	protected int scrollOffset;
	protected int textColor2 = 132;
	protected int backColor = 0xFFFFFF;

	protected Rect contentRect;
	protected Rect innerRect;
	protected CharBuffer titleField;
	protected CharBuffer subtitleField;
	protected Font font2;

	protected int pageIndex;
	private Vector history;
  private ListWidget menuDialog;
  private int returnIndex;

  protected HttpDownloadTask activeTask;

  protected String statusText = "";
  protected int progress = 0;
  protected int maxProgress = 100;
  private byte progressTick = 0;

	public int getContentHeight() {
		return contentRect.height;
	}

	public void setContentHeight(int height) {
		// The floor of 10 applies only when minRowsEnforced is set; the inner height stays two
		// less, so a height of 10 gives an inner height of 8.
		if ((height < 10) && AppContext.instance.minRowsEnforced) {
			height = 10;
		}
		contentRect.height = height;
		innerRect.height = height - 2;
	}

	public void setTextColor(int color) {
		// Masking keeps only the low 24 bits, so 0xFF123456 becomes 0x123456.
		textColor2 = color & 0xFFFFFF;
	}

	public void setBackColor(int color) {
		backColor = color & 0xFFFFFF;
	}

	public void setTitle(String text) {
		titleField.setText(text);
	}

	/**
	 * rebuilds the canvas menu from the labels
	 */
	public void unloadLabels() {
    // The menu is rebuilt from scratch and filled in label order; null entries are skipped, so a
    // subclass hides an item by nulling its label.
    canvas.buildMenuList();
    if (labels != null) {
      synchronized (labels) {
        for (int i = 0; i < labels.length; i++) {
          if (labels[i] != null) {
	          canvas.addMenuItem(labels[i]);
          }
        }
      }
    }
	}

	protected void updateLayout() {
		// The content rectangle follows the bounds' position and width but keeps the height from
		// setContentHeight; the inner rectangle is inset 3 and 2 pixels and leaves 1 pixel on the
		// right, so a width of 100 gives an inner width of 96.
		contentRect.width = bounds.width;
		contentRect.x = bounds.x;
		contentRect.y = bounds.y;

		innerRect.x = 3;
		innerRect.y = 2;
		innerRect.width = contentRect.width - innerRect.x - 1;
	}

	public void setBounds(int pX, int pY, int w, int h) {
		super.setBounds(pX, pY, w, h);
		// Layout is redone on every bounds change so the content rectangle always matches the
		// bounds.
		updateLayout();
	}

	/**
	 * Handle standard keys
	 */
	protected boolean handleUnhandledKey(int keyCode, int gameAction) {
    boolean result = false;
    int softKey = 0;

		// Digit, '#' and '*' keys that the device reports as LEFT or RIGHT game actions are not
		// turned into soft keys and fall through to the later checks.
		if (gameAction == Canvas.RIGHT) {
      if (  (keyCode < '0' || keyCode > '9')
            && keyCode != '#' && keyCode != '*') {
         /* if one is no number key */
				 softKey = SOFT_KEY_RIGHT;
			}
		} else if (gameAction == Canvas.LEFT) {
			if ((keyCode < '0' || keyCode > '9')
          && keyCode != '#' && keyCode != '*') {
         /* if one is no number key */
				softKey = SOFT_KEY_LEFT;
			}
		}
		// Keys passed to the superclass are reported as not handled, whatever the superclass
		// returns.
		if ( softKey !=0 ) {
			canvas.handleEvent(this, softKey, 0);
			result = true;
		} else if (keyCode == RELOAD_LOCALE) {
			canvas.switchMode(RELOAD_LOCALE);
			result = true;
		} else {
			super.handleUnhandledKey(keyCode, gameAction);
			result = false;
		}
		return result;
	}
	
	protected void drawSoftKeys(Graphics g) {
		AppContext ctx = AppContext.instance;
    Image left = ctx.getLeftIcon();
    Image right = ctx.getPageIcon(pageIndex);
		if (left != null) {
      g.drawImage(left, bounds.x, bounds.y, Graphics.LEFT | Graphics.TOP);
		}
		if (right != null) {
      // The icon's right edge sits one icon width further left for each page after this one: with
      // 3 pages, page 0 and a 16-pixel icon, it ends 32 pixels left of the right bound.
      g.drawImage(right, bounds.x+bounds.width-
                  (ctx.getPageCount()-pageIndex-1)*right.getWidth(), bounds.y, Graphics.RIGHT | Graphics.TOP);
		}
	}

  protected void paintContent(Graphics g, Rect clip) {
    // Soft keys are redrawn only when the clip strictly overlaps the content rectangle.
    if (clip.overlapsStrictly(contentRect)) {
  		drawSoftKeys(g);
    }
  }

  protected void paintBackground(Graphics g, Rect clip) {
    Image back = AppContext.getBackgroundImage();
    if (back != null) {
      // The background image starts right below the content rectangle; without one the superclass
      // paints the background.
      g.drawImage(back, 0, contentRect.y + contentRect.height, 0);
    } else {
      super.paintBackground(g, clip);
    }
  }

  protected abstract void loadLabels();

	public abstract boolean onEvent(Object source, long time, int flags);

	protected void dispose() {
	}

	/**
	 * The rectangles must exist before setContentHeight runs. loadLabels runs last, before any
	 * subclass field initializers, so overrides can only set inherited fields such as labels.
	 */
	public BaseScreen(MainCanvas canvas) {
		super(canvas);
    children = new Vector(2, 1);
		history = new Vector(2, 1);

    this.canvas = canvas;
		font2 = font;

    titleField = new CharBuffer(40);
		subtitleField = new CharBuffer(40);
    contentRect = new Rect();
		innerRect = new Rect();
		setContentHeight(AppContext.instance.rowsPerPage);
		loadLabels();
	}

	protected abstract void switchTo(int aIndex, int context);

	protected void showMenu(ListWidget menu, int context, int selectIndex, int headerSel) {
		menuDialog = menu;
		menuDialog.setTitle(AppContext.getString(headerSel));
		// With bounds 128 wide, 128-40 is 88, below 110, so the width becomes 112; with 300 wide,
		// 260 is capped at 210. The height is the bounds height minus 2, capped at 210.
		int w = bounds.width - 4*DEFAULT_SPACING;
		if (w < 110) {
			w = bounds.width - 16;
		} else if (w > 210) {
      w = 210;
    }
		int h = bounds.height - 2;
    if (h < 80) {
      h = bounds.height-2;
    } else if (h > 210) {
      h = 210;
    }
		menuDialog.setBounds(0, 0, w, h);
		menuDialog.centerOn(bounds.width >> 1, bounds.height >> 1);
		// Kept so onResult can pass it to switchTo as the context.
		returnIndex = context;
        menuDialog.scrollTo(selectIndex);
		canvas.configureCommands(null, true, true);
		setPopup(menuDialog, true);
	}

  public abstract boolean handleCommand(int cmd);

  /**
   * Handles the soft keys: the left one takes the menu selection,
   * the right one returns to the previous screen.
   */
	public boolean onResult(Object result, int type, int x) {
		boolean keepFocus = false;
		// Anything other than a soft key returns false and leaves the popup open.
		if (type == SOFT_KEY_LEFT || type == SOFT_KEY_RIGHT) {
			keepFocus = true;
		} else {
			return false;
		}
		
		// The popup is closed first. The left key with an open menu applies the selection; any
		// other case returns to a menu list, and menu commands are restored either way.
		setPopup((BaseWidget)null, true);
		if (type == SOFT_KEY_LEFT && menuDialog!=null) {
      switchTo(menuDialog.getSelectedIndex(), returnIndex);
			menuDialog = null;
			repaintChild(this);
		} else
		if (this instanceof MainMenuScreen && type== SOFT_KEY_RIGHT) {
		  WorldMate.showScreen(((MainMenuScreen)this).menuList);
		} else {
		  WorldMate.showScreen(canvas.menuList);
		}
    canvas.showMenuCommands();
		return keepFocus;
	}

	/**
	 * The widget is added once even if added again; focusable also makes it focusable.
	 */
	public synchronized void addChild(BaseWidget widget, boolean focusable) {
		if (null != widget) {
			widget.setContainer(this);
			// A repeated add resets the container but does not duplicate the child.
			if (!children.contains(widget)) {
				children.addElement(widget);
			}
			if (focusable) {
				addFocusable(widget);
			}
		}
	}

	public boolean isFocused(BaseWidget aWidget) {
    return (aWidget != null) && (aWidget == getFocusedChild());
  }

	public boolean isPopupKey(int keyCode, int gameAction) {
    return activeTask != null;
	}

	/** keys are taken while a status task is active */
	protected boolean handlePopupKey(int keyCode, int gameAction)
	{
    return activeTask != null;
	}

	public void setStatus(String text) {
    statusText = text;
    // Resets progress to 0 of 100 and flushes the repaint at once.
    progress = 0;
    maxProgress = 100;
    progressTick = 0;
    repaintChild(this);
    canvas.serviceRepaints();
	}

  public void showProgress(String txt, int progress, int max) {
    statusText = txt;
    this.progress = progress;
    this.maxProgress = max;
    // Repaints only on every fourth call or once progress reaches the maximum: ticks 1 to 3 are
    // skipped and tick 4 repaints and resets.
    progressTick++;
    if ((progressTick & 3) == 0 || this.progress >= max) {
      progressTick = 0;
      repaintChild(this);
    }
  }

	public void clearStatus() {
    // Pending repaints are flushed before the task is dropped and the menu commands come back.
    canvas.serviceRepaints();
    activeTask = null;
    canvas.showMenuCommands();
    repaintChild(this);
	}

	protected void showHelp() {
    // The logo form is shown only on first launch, while no zone is set and the splash has not
    // been shown.
    if (WorldMate.firstLaunch && !AppContext.instance.zoneSet
      && !AppContext.instance.splashShown) {
      LogoForm form = new LogoForm();
      form.refreshStatus();
      WorldMate.showScreen(form);
    }
	}
}
