/*
 * Shows per-day rows for the selected time zone, filling each row from a RecordCache entry whose
 * start weekday and values are mapped onto today's weekday in that zone. The cache reports its
 * state through the ViewModeListener callbacks, which set viewMode and viewState and then refresh
 * or repaint; startFetch runs an HttpDownloadTask on the cache and stopFetch cancels it. Keys page
 * through the rows, step to the previous or next zone, or jump by letter; refreshDayView rebuilds
 * the row children and footer, and paintContent draws messages, logo and progress over them. When
 * the option limit is reached, the constructor builds no widgets and paintContent draws a fixed
 * block of strings instead.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WeatherScreen extends BaseScreen implements ViewModeListener, CommandListener {
   /**
    * viewState values: no data, loading, rows shown; paintContent picks its message from
    * viewState, while viewMode remembers the last load callback.
    */
   private static final int VIEW_NO_DATA = 1;
   private static final int VIEW_LOADING = 2;
   private static final int VIEW_ROWS = 3;
   private Command cmdRefresh;
   private Command cmdNext;
   private Command cmdBack;
   private Command cmdInfo;
   private Command cmdOpen;
   /**
    * Index into the zone list, also stored in selection slot 6 of AppContext.
    */
   private int currentIndex = 1;
   private int viewState;
   private int viewMode = VIEW_LOADING;
   private int screenWidth;
   private int screenHeight;
   private int logoX;
   private int logoY;
   /**
    * False only after DOWN paged to more rows; UP or a zone change from DOWN hides the image drawn
    * at a fixed position in paintContent.
    */
   boolean logoHidden = true;
   /**
    * Set by stopFetch and cleared by startFetch; while a task is set it makes paintContent show
    * string 64 instead of the download status.
    */
   private boolean fetchCancelled;
   private RecordCache weatherSource = new RecordCache();
   /**
    * Row widgets reused on every refresh; refreshDayView indexes them by row up to rowsPerPage, so
    * that value has to stay within these five cells.
    */
   private StatusLine[] dayCells = new StatusLine[5];
   private LabelItem headerWidget;
   private LabelItem statusBar;
   private IconTextItem bodyWidget;
   private int bodyWidth;
   private int bodyHeight;
   /**
    * textLines holds the text being drawn, iconLines the download status, and statusLines builds
    * the status-bar text and is also passed to drawLines and drawProgress.
    */
   private CharBuffer textLines = new CharBuffer(40);
   private CharBuffer iconLines = new CharBuffer(40);
   private CharBuffer statusLines = new CharBuffer(40);
   private Image logoImage;
   /**
    * Replaced by the selected zone's rule on each refresh.
    */
   private CustomTimeZone timeZone = new CustomTimeZone(0, "WTR");
   private Date scratchDate = new Date();
   private Calendar calendar = Calendar.getInstance();
   /**
    * Letter state passed to keyToChar and cleared by resetKeys whenever UP or DOWN changes zone.
    */
   private int[] keyBuffer = new int[2];
   public boolean offline = false;
   /**
    * pageOffset moves in steps of rowsPerPage; daysRemaining counts values from the current page's
    * first index to the end.
    */
   private int rowsPerPage;
   private int pageOffset = 0;
   private int daysRemaining = 0;

   /**
    * At the option limit only the menu command is removed and no child widget, logo or day cell is
    * created. Otherwise loadRect fills area in turn for the header, status bar and body, dims
    * supplies rows per page and the logo position, and the stored zone is shown.
    */
   public WeatherScreen(MainCanvas canvas) {
      super(canvas);
      Rect area = new Rect();
      AppContext app = AppContext.instance;
      this.pageIndex = 1;
      if (WorldMate.options.enabled && WorldMate.options.isAtLimit()) {
         this.canvas.removeMenuCommand();
      } else {
         this.logoImage = AppContext.loadImage("weatherLogo");
         AppContext.instance.releaseResources();
         this.rowsPerPage = app.dims[125];
         this.headerWidget = new LabelItem();
         app.loadRect(area, 129);
         this.headerWidget.setBounds(area.x, area.y, area.width, area.height);
         this.headerWidget.setText(app.getString(133));
         this.addChild(this.headerWidget, false);
         this.logoX = app.dims[144];
         this.logoY = app.dims[145];
         this.statusBar = new LabelItem();
         app.loadRect(area, 134);
         this.statusBar.setBounds(area.x, area.y, area.width, area.height);
         // refreshDayView turns this on only for the last page.
         this.statusBar.setFocusable(false);
         this.statusBar.setText(app.getString(138));
         this.addChild(this.statusBar, false);
         this.bodyWidget = new IconTextItem();
         app.loadRect(area, 139);
         this.bodyWidget.setBounds(area.x, area.y, area.width, area.height);
         this.bodyWidth = area.width;
         this.bodyHeight = area.height;
         this.bodyWidget.setImage(app.getImage(), 2);
         this.bodyWidget.setImageAlignment(Graphics.BASELINE | Graphics.RIGHT);
         this.bodyWidget.setText(app.getString(143));
         this.addChild(this.bodyWidget, false);

         // Cells are created once and reused for every page and zone.
         for (int i = 0; i < this.dayCells.length; i++) {
            this.dayCells[i] = new StatusLine(true);
         }

         this.currentIndex = AppContext.instance.getSelection(6);
         this.switchTo(this.currentIndex, 0);
      }
   }

   /**
    * The body is focusable only while rows are shown; then its text is string 52 when more days
    * remain than fit on a page and 53 otherwise, and its layout is redone for the new text.
    */
   protected void updateFooter() {
      if (this.viewState != VIEW_ROWS) {
         this.bodyWidget.setFocusable(false);
      } else {
         if (this.rowsPerPage < this.daysRemaining) {
            this.bodyWidget.setText(AppContext.getString(52));
         } else {
            this.bodyWidget.setText(AppContext.getString(53));
         }

         this.bodyWidget.updateLayout();
         this.bodyWidget.setFocusable(true);
      }
   }

   /**
    * Stops the cache's work before the shared AppContext is shut down.
    */
   protected void dispose() {
      this.weatherSource.stop();
      AppContext.instance.shutdown();
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
   }

   /**
    * Five label slots are made and four filled; the commands built here are told apart by identity
    * in commandAction, and cmdBack and cmdInfo share string 36.
    */
   protected void loadLabels() {
      this.labels = new String[5];
      this.labels[0] = AppContext.getString(51);
      this.labels[1] = AppContext.getString(29);
      this.labels[2] = AppContext.getString(17);
      this.labels[3] = AppContext.getString(124);
      this.cmdRefresh = new Command(AppContext.getString(59), Command.OK, 0);
      this.cmdNext = new Command(AppContext.getString(60), Command.CANCEL, 0);
      this.cmdBack = new Command(AppContext.getString(36), Command.BACK, 0);
      this.cmdOpen = new Command(AppContext.getString(33), Command.BACK, 0);
      this.cmdInfo = new Command(AppContext.getString(36), Command.BACK, 0);
   }

   /**
    * 0 starts a download unless the option limit is reached, and offline records which case
    * applied for paintContent; 1 opens a panel menu on the current zone, 2 the options menu, 3
    * shows error string 127. Only 2 and 3 return true, since startFetch returns false.
    */
   public boolean handleCommand(int command) {
      boolean handled = false;
      switch(command) {
      case 0:
         if (WorldMate.options.enabled && WorldMate.options.isAtLimit()) {
            this.offline = false;
         } else {
            this.offline = true;
            handled = this.startFetch();
         }
         break;
      case 1:
         ListWidget panel = MainCanvas.createPanel(this);
         this.showMenu(panel, 0, this.currentIndex, 47);
         break;
      case 2:
         OptionsMenu menu = new OptionsMenu(this.canvas);
         menu.show(MainCanvas.menuList);
         handled = true;
         break;
      case 3:
         WorldMate.instance.showError(AppContext.getString(127));
         handled = true;
      }

      return handled;
   }

   public boolean onEvent(Object source, long time, int flags) {
      return true;
   }

   /**
    * Nothing happens while a task is set, so a second request during a download is ignored; in
    * this class only stopFetch clears activeTask. Always returns false.
    */
   public synchronized boolean startFetch() {
      if (this.activeTask == null) {
         this.fetchCancelled = false;
         // Commands are routed only to this screen while downloading, which lets commandAction
         // react to the cancel command.
         this.canvas.showCancelCommand(this);
         this.activeTask = new HttpDownloadTask(this.weatherSource, this);
         String url = AppContext.getUrl();
         this.activeTask.setUrl(url);
         if (WorldMate.options.enabled) {
            WorldMate.options.finish();
         }

         this.activeTask.start();
      }

      return false;
   }

   /**
    * Flags the cancel for paintContent, interrupts the task and drops it so startFetch can run
    * again; the repaint covers this screen's own bounds.
    */
   private synchronized void stopFetch() {
      if (this.activeTask != null) {
         this.fetchCancelled = true;
         this.activeTask.interrupt();
         this.activeTask = null;
         System.gc();
         this.repaintChild(this);
      }

   }

   /**
    * Refresh marks the cache stale, frees resources, shows this canvas and starts a download;
    * cancel stops the task, then removes the cancel command before restoring the normal ones.
    * cmdOpen, cmdBack and cmdNext show the canvas, cmdInfo the menu list.
    */
   public void commandAction(Command command, Displayable displayable) {
      if (command == this.cmdRefresh) {
         AppContext.cacheFresh = false;
         AppContext.instance.releaseResources();
         WorldMate.showScreen(this.canvas);
         this.startFetch();
      } else if (command == MainCanvas.cancelCommand) {
         this.stopFetch();
         this.canvas.removeCancelCommand();
         this.canvas.restoreCommands();
      } else if (command == this.cmdOpen) {
         WorldMate.showScreen(this.canvas);
      } else if (command == this.cmdBack || command == this.cmdNext) {
         WorldMate.showScreen(this.canvas);
      } else if (command == this.cmdInfo) {
         WorldMate.showScreen(this.canvas.menuList);
      }

   }

   /**
    * On gaining focus the stored zone is redrawn, the drawable width and height are taken as
    * bounds minus one, and this screen becomes the cache's listener; losing focus detaches it, so
    * load callbacks only arrive while focused. Help is shown only while AppContext.setupShown is
    * false, which this then sets.
    */
   public boolean requestFocus(FocusContainer container, boolean focused) {
      super.requestFocus(container, focused);
      if (focused) {
         this.currentIndex = AppContext.instance.getSelection(6);
         this.switchTo(this.currentIndex, 0);
         this.screenWidth = this.bounds.width - 1;
         this.screenHeight = this.bounds.height - 1;
         this.weatherSource.setListener(this);
         if ((AppContext.instance.needsSetup || AppContext.instance.isSetupNeeded()) && !AppContext.setupShown) {
            AppContext.setupShown = true;
            this.showHelp();
         }
      } else {
         this.weatherSource.clearListener();
      }

      return true;
   }

   /**
    * Reached from handleKeyRepeat when nothing visible has focus, so held keys page and change
    * zones like single presses.
    */
   public boolean handleChildKey(int keyCode, int action) {
      return this.handleUnhandledKey(keyCode, action);
   }

   /**
    * While a download task is set every key is left unhandled. UP and DOWN from keys other than
    * '2' and '8' page or change zone; those two digits and all other actions go on to the letter
    * lookup.
    */
   public boolean handleUnhandledKey(int keyCode, int action) {
      if (this.activeTask != null) {
         return false;
      } else {
         boolean handled = true;
         switch(action) {
         case Canvas.UP:
            if (keyCode != '2') {
               // Paging up clamps at 0: pageOffset 3 and rowsPerPage 4 give -1, stored as 0. At
               // offset 0, UP moves to the previous zone instead.
               if (this.pageOffset > 0) {
                  this.pageOffset -= this.rowsPerPage;
                  if (this.pageOffset < 0) {
                     this.pageOffset = 0;
                  }

                  this.refreshDayView();
               } else {
                  AppContext.resetKeys(this.keyBuffer);
                  this.switchTo(this.currentIndex - 1, 0);
               }

               this.logoHidden = true;
               return true;
            }
         default:
            break;
         case Canvas.DOWN:
            if (keyCode != '8') {
               // More days remain than a page holds, so step one page on; otherwise wrap to the
               // next zone's first page.
               if (this.rowsPerPage < this.daysRemaining) {
                  this.pageOffset += this.rowsPerPage;
                  this.refreshDayView();
                  this.logoHidden = false;
               } else {
                  this.pageOffset = 0;
                  AppContext.resetKeys(this.keyBuffer);
                  this.switchTo(this.currentIndex + 1, 0);
                  this.logoHidden = true;
               }

               return true;
            }
         }

         // jump to the first zone whose name starts with one of the key's letters
         char letter = AppContext.keyToChar(keyCode, this.keyBuffer);
         if (letter != 0) {
            int found = -1;
            char[] chars = new char[1];
            SortedVector zones = AppContext.instance.getZoneList();

            // Up to three letters are tried, each failed try calling keyToChar again with the same
            // key and buffer. The key counts as handled even when no zone is found or the list is
            // null.
            for(int attempt = 1; attempt < 4; ++attempt) {
               if (zones != null) {
                  chars[0] = letter;
                  found = zones.findSorted(new String(chars), TimeZoneRule.NULL_INSTANCE);
               }

               if (found >= 0) {
                  this.switchTo(found, 0);
                  return handled;
               }

               letter = AppContext.keyToChar(keyCode, this.keyBuffer);
            }

            return handled;
         } else {
            // Keys with no letter go to the superclass handler.
            handled = super.handleUnhandledKey(keyCode, action);
            return handled;
         }
      }
   }

   /**
    * Any negative index selects the last zone and any index at or past the end the first: with ten
    * zones, -1 becomes 9 and 10 becomes 0. The header becomes the zone name, a space and string
    * 67.
    */
   protected void switchTo(int index, int option) {
      AppContext.instance.setSelection(6, index);
      SortedVector zones = AppContext.instance.getZoneList();
      if (index < 0) {
         index = zones.size() - 1;
      }

      if (index >= zones.size()) {
         index = 0;
      }

      this.currentIndex = index;

      // Any exception while reading the zone or building the header leaves the header unchanged
      // and sets the title to "- -".
      try {
         TimeZoneRule zone = (TimeZoneRule)zones.elementAt(this.currentIndex);
         StringBuffer buffer = new StringBuffer(zone.name.length() + 13);
         buffer.append(new String(zone.name));
         buffer.append(' ');
         buffer.append(AppContext.getString(67));
         this.headerWidget.setText(buffer.toString());
         this.refreshDayView();
      } catch (Exception e) {
         this.setTitle("- -");
      }

   }

   public synchronized void refreshDayView() {
      int[] values = null;
      short[] codes = null;
      boolean lastPage = false;
      AppContext app = AppContext.instance;
      SortedVector zones = app.getZoneList();

      try {
         TimeZoneRule zone = (TimeZoneRule)zones.elementAt(this.currentIndex);
         this.timeZone = zone.applyTo(this.timeZone);
         long now = System.currentTimeMillis();
         // Local time in the zone from its raw offset only.
         long localNow = now + this.timeZone.getRawOffset();
         // milliseconds since local midnight
         int millisOfDay = (int)(localNow - localNow / 86400000L * 86400000L);
         // Division truncates toward zero, so a time before 1970 leaves a negative remainder:
         // localNow -3,600,000 gives -3,600,000, moved to 82,800,000 (23:00).
         if (millisOfDay < 0) {
            millisOfDay = (int)(millisOfDay + 86400000L);
         }

         // The fetch time is shown as day and month in the home zone; with no timestamp (0 or
         // less) string 117 is shown instead.
         this.calendar.setTimeZone(CustomTimeZone.getHome());
         long timestamp = this.weatherSource.getTimestamp();
         this.statusLines.setText(AppContext.getString(57));
         this.statusLines.appendString(": ");
         if (timestamp > 0L) {
            this.scratchDate.setTime(timestamp);
            this.calendar.setTime(this.scratchDate);
            app.appendDate(this.statusLines, this.calendar.get(Calendar.DATE), this.calendar.get(Calendar.MONTH), -1, false);
         } else {
            this.statusLines.appendString(AppContext.getString(117));
         }

         this.statusBar.setTextFrom(this.statusLines);
         this.scratchDate.setTime(now);
         this.calendar.setTime(this.scratchDate);
         // Zone offset for today's home-zone date at the local time of day, with era argument 1;
         // added to now, the home calendar then gives the weekday, 0 for Sunday to 6 for Saturday.
         int offset = this.timeZone.getOffset(1, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DATE), this.calendar.get(Calendar.DAY_OF_WEEK), millisOfDay);
         this.scratchDate.setTime(now + offset);
         this.calendar.setTime(this.scratchDate);
         int weekday = this.calendar.get(Calendar.DAY_OF_WEEK) - 1;
         RecordTable entry = this.weatherSource.getEntry(this.currentIndex);
         boolean stale;
         // An entry counts only when valid with both arrays present; the age checks below use the
         // cache timestamp, not the entry.
         if (entry != null && entry.isValid()) {
            values = entry.getValues();
            codes = entry.getCodes();
            stale = values == null || codes == null;
            if (!stale) {
               // data older than six days or more than two days ahead is treated as stale
               if (now >= timestamp) {
                  stale = now - timestamp > 518400000L;
               } else {
                  stale = timestamp - now > 172800000L;
               }
            }
         } else {
            stale = true;
         }

         // All rows leave the children first, so rows from an earlier page or zone are never left
         // on screen.
         for(int i = 0; i < this.dayCells.length; ++i) {
            this.removeChild(this.dayCells[i], false);
         }

         if (stale) {
            // Stale data shows the loading message while a load is under way and the no-data
            // message otherwise, including after a successful load.
            this.viewState = this.viewMode == VIEW_LOADING ? VIEW_LOADING : VIEW_NO_DATA;
         } else {
            int state = VIEW_NO_DATA;
            int firstDay = entry.getKind();
            // Only kinds 1..7 are used as the first weekday of the data; any other value leaves
            // state at VIEW_NO_DATA and shows no rows.
            if (firstDay >= 1 && firstDay <= 7) {
               --firstDay;
               // Maps today onto the data: kind 2 marks index 0 as weekday 1 after the decrement,
               // so on weekday 3 with pageOffset 0 the first row reads index (3 + 7 - 1 + 0) % 7 =
               // 2, and 7 values leave daysRemaining 5.
               int dataIndex = (weekday + 7 - firstDay + this.pageOffset) % 7;
               int dayOfWeek = (weekday + this.pageOffset) % 7;
               this.daysRemaining = values.length - dataIndex;
               if (values != null && dataIndex >= 0) {
                  int top = app.dims[126];
                  int step = app.dims[128];
                  int rowHeight = app.dims[127];
                  // rowTop starts below the header content and grows by step for each filled row,
                  // while rowHeight * row grows for every row; a cell's y is the sum of both.
                  int rowTop = top + this.getContentHeight();

                  for(int row = 0; row < this.rowsPerPage; ++row) {
                     // A row is filled only while both arrays still have data at this index and
                     // the value passes isParsed; skipped entries still advance dataIndex.
                     if (dataIndex < values.length && dataIndex < codes.length && RecordTable.isParsed(values[dataIndex])) {
                        this.dayCells[row].setBounds(0, rowHeight * row + rowTop, this.bounds.width, rowHeight);
                        this.dayCells[row].setPadding(0);
                        this.dayCells[row].setData(values[dataIndex], codes[dataIndex], dayOfWeek + 1);
                        this.addChild(this.dayCells[row], false);
                        // (d + 8) % 7 equals (d + 1) % 7, so Saturday 6 wraps to Sunday 0; setData
                        // always gets 1 to 7.
                        dayOfWeek = (dayOfWeek + 8) % 7;
                        state = VIEW_ROWS;
                        rowTop += step;
                     }

                     ++dataIndex;
                  }
               }
            }

            this.viewState = state;
            // Fewer than a full page of days are left from this page on, so this is the last page.
            if (this.daysRemaining < this.rowsPerPage) {
               lastPage = true;
            }
         }

         // The status bar is focusable only on the last page, and updateFooter then sets the body
         // for the new viewState.
         this.statusBar.setFocusable(lastPage);
         this.updateFooter();
      } catch (Exception e) {
         // The footer update is skipped at the option limit, when the constructor builds no
         // widgets; otherwise it still runs after a failure.
         if (!WorldMate.options.enabled || !WorldMate.options.isAtLimit()) {
            this.statusBar.setFocusable(lastPage);
            this.updateFooter();
         }
      }

      this.canvas.repaint();
   }

   /**
    * paintContent shows the progress box, with string 66 while no task is set.
    */
   public void showLoading() {
      this.viewMode = VIEW_LOADING;
      this.viewState = VIEW_LOADING;
      this.repaintChild(this);
   }

   /**
    * The rows are rebuilt, and viewState becomes rows or no data depending on what the entry
    * holds.
    */
   public void showLoaded() {
      this.viewMode = VIEW_ROWS;
      this.refreshDayView();
   }

   /**
    * Also makes later refreshes of stale data keep showing the no-data message.
    */
   public void showLoadFailed() {
      this.viewMode = VIEW_NO_DATA;
      this.viewState = VIEW_NO_DATA;
      this.repaintChild(this);
   }

   /**
    * At the option limit without offline set, only strings 153 to 159 are drawn, top-left from (4,
    * 40) in a small bold font one lineHeight apart; 158 and 159 take a line only when non-empty,
    * and 157 goes one line below 156 without moving lineY.
    */
   protected synchronized void paintContent(Graphics g, Rect area) {
      int anchor = Graphics.TOP | Graphics.LEFT;
      int lineHeight = this.font.getHeight();
      int contentTop = this.getContentHeight();
      super.paintContent(g, area);
      g.setColor(0);
      if (WorldMate.options.enabled && WorldMate.options.isAtLimit() && !this.offline) {
         Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
         int left = 4;
         int startY = 40;
         int width = this.screenWidth;
         int lineY = startY;
         String text = AppContext.getString(153).replace(AppContext.placeholderChar, AppContext.replacementChar);
         this.textLines.setText(text);
         AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         text = AppContext.getString(154).replace(AppContext.placeholderChar, AppContext.replacementChar);
         this.textLines.setText(text);
         lineY += lineHeight;
         AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         text = AppContext.getString(155).replace(AppContext.placeholderChar, AppContext.replacementChar);
         this.textLines.setText(text);
         lineY += lineHeight;
         AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         text = AppContext.getString(158).replace(AppContext.placeholderChar, AppContext.replacementChar);
         this.textLines.setText(text);
         if (text.length() != 0) {
            this.textLines.setText(text);
            lineY += lineHeight;
            AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         }

         text = AppContext.getString(159).replace(AppContext.placeholderChar, AppContext.replacementChar);
         if (text.length() != 0) {
            this.textLines.setText(text);
            lineY += lineHeight;
            AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         }

         text = AppContext.getString(156).replace(AppContext.placeholderChar, AppContext.replacementChar);
         this.textLines.setText(text);
         lineY += lineHeight;
         AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY, anchor);
         this.textLines.setText(AppContext.getString(157));
         AppContext.drawLines(g, this.statusLines, this.textLines, smallFont, width, left, lineY + lineHeight, anchor);
      } else {
         int textWidth;
         int textAnchor;
         if (this.viewState == VIEW_NO_DATA) {
            // When three lines do not fit below the content, the width is screenWidth as taken at
            // the last focus gain; otherwise the current bounds width minus one.
            if (contentTop + lineHeight * 3 > this.screenHeight) {
               textWidth = this.screenWidth;
               textAnchor = Graphics.TOP | Graphics.LEFT;
            } else {
               textWidth = this.bounds.width - 1;
               textAnchor = Graphics.TOP | Graphics.LEFT;
            }

            int textX = AppContext.instance.dims[206];
            int textY = AppContext.instance.dims[207];
            this.textLines.setText(AppContext.getString(61));
            AppContext.drawLines(g, this.statusLines, this.textLines, this.font, textWidth, textX, textY, textAnchor);
            this.textLines.setText(AppContext.getString(62));
            textY += lineHeight;
            AppContext.drawLines(g, this.statusLines, this.textLines, this.font, textWidth, textX, textY, textAnchor);
            this.textLines.setText(AppContext.getString(63));
            textY += lineHeight;
            AppContext.drawLines(g, this.statusLines, this.textLines, this.font, textWidth, textX, textY, textAnchor);
         } else {
            // With rows or loading shown, AppContext draws its logo at the dims position instead
            // of the message.
            AppContext.instance.drawLogo(g, this.logoX, this.logoY);
         }

         if (this.logoImage != null && !this.logoHidden) {
            // Drawn with its bottom-right corner at the fixed point (175, 179).
            g.drawImage(this.logoImage, 175, 179, Graphics.BOTTOM | Graphics.RIGHT);
         }

         // The progress box is centred and 14 pixels narrower than the screen. A running task
         // shows statusText with progress out of maxProgress, or string 64 without status once
         // cancelled; loading with no task shows string 66 at 0 of 0.
         if (this.viewState == VIEW_LOADING || this.activeTask != null) {
            if (this.activeTask != null) {
               if (this.fetchCancelled) {
                  this.iconLines.clear();
                  this.textLines.setText(AppContext.getString(64));
               } else {
                  this.iconLines.setText(this.statusText);
                  this.textLines.setText(AppContext.getString(65));
               }

               AppContext.drawProgress(g, this.bounds.width >> 1, this.bounds.height >> 1, this.bounds.width - 14, this.font, this.textLines, this.iconLines, this.statusLines, this.progress, this.maxProgress);
            } else {
               this.textLines.setText(AppContext.getString(66));
               AppContext.drawProgress(g, this.bounds.width >> 1, this.bounds.height >> 1, this.bounds.width - 14, this.font, this.textLines, null, this.statusLines, 0, 0);
            }
         }
      }

   }

   /**
    * Returns the upper 32 bits as an int, with negative results clamped to 0: 0x0000000500000007
    * gives 5, and an upper half with its top bit set gives 0.
    */
   public static int highWord(long value) {
      int word = (int)(value >> 32 & ~0L);
      return word < 0 ? 0 : word;
   }

   /**
    * Returns the lower 32 bits the same way: 0x0000000500000007 gives 7, and a lower half of
    * 0xFFFFFFFF, read as -1, gives 0.
    */
   public static int lowWord(long value) {
      int word = (int)(value & ~0L);
      return word < 0 ? 0 : word;
   }
}
