/*
 * Lays out and paints a selectable text list on an MIDP canvas in one of two modes chosen by
 * gridMode. In list mode, configure prebuilds the off-screen row and frame images and resets the
 * selection, then setEntries works out how many rows and indicator dots fit. In grid mode,
 * setGridEntries does the same sizing for a centred column of items. paint reads the selection
 * fields that moveUp, moveDown, setSelection and handleTouch change: a 0-based selectedIndex
 * inside a row window for list mode, or a 1-based visibleSelection plus scrollOffset for grid
 * mode. When the selected list text is wider than its row, paintList schedules a ScrollTask2 on a
 * shared Timer and paintOverlay draws the shifted text.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every piece of layout state lives in fields and is recomputed by configure, setEntries or
 * setGridEntries, so those must run before paint or the move methods read the values.
 */
public final class ListPanel {
   /**
    * Left edge of the list area: configure centres the panel and adds 4, and setGridEntries
    * centres the item background.
    */
   int listX;
   /**
    * Vertical gap between grid rows; configure sets 2 for fontSize 0 and 4 otherwise.
    */
   int rowSpacing;
   /**
    * Number of dots in the vertical indicator beside the list, set by setEntries to listHeight /
    * cellHeight and capped at the item count. Zero skips the page arithmetic in paintList.
    */
   private byte itemsPerColumn = 0;
   private int panelWidth;
   private byte[][] entries;
   private FontTextRenderer textView;
   /**
    * Grid mode: rows shown at once, kept odd by setGridEntries and capped at itemCount. configure
    * also sets it to listHeight / rowHeight.
    */
   private int visibleRows = 5;
   private Image arrowUpDownImage;
   private int backgroundColor = 0x00FFFFDF;
   /**
    * Non-null only while a horizontal text scroll is scheduled; paintOverlay and isScrolling test
    * it.
    */
   private ScrollTask2 scrollTask;
   private Timer scrollTimer;
   private HablolMatin owner;
   int dotSpacing = 3;
   private int dotsY;
   private int itemHeight = 25;
   private int rowHeight;
   Image cursorImage;
   Image itemPanelImage;
   int dotStep = 7;
   private Image rowBuffer;
   private Image selectedRowBuffer;
   Image handleImage;
   /**
    * Grid mode item count, taken from the array given to setGridEntries.
    */
   private int itemCount = 9;
   /**
    * Grid mode: number of items scrolled above the first visible row.
    */
   private int scrollOffset = 0;
   /**
    * Grid mode: 1-based slot of the selection among the visible rows. getSelection adds
    * scrollOffset to get the 1-based item number.
    */
   private int visibleSelection = 1;
   private int handleOffset;
   int panelTop;
   private int listTop;
   private int totalItems = 0;
   private int itemsPerRow;
   /**
    * List mode row window: windowStart is the first entry shown, windowCount is the number of rows
    * shown, and windowOffset is the selected row's place within the window. The move and touch
    * methods keep selectedIndex equal to windowStart + windowOffset.
    */
   private int windowStart = 0;
   private int windowCount = 0;
   private int windowOffset = 0;

   /**
    * Number of page dots drawn under the list: totalItems divided by itemsPerColumn, rounded up.
    */
   private byte columnPages = 0;
   private int itemWidth;
   public Canvas canvas;
   private Image cornerImage;
   private int cellWidth;

   int handleWidth;
   private Image arrowLeftRightImage;
   /**
    * Set by configure; while true, paint draws the frame only and no rows.
    */
   boolean paused = false;
   private int cellHeight;
   private int listHeight;
   /**
    * Lets the tiled tray background be painted once, on the first unpaused paint after configure.
    */
   private boolean firstDraw = true;
   private Image backgroundImage;
   private int contentWidth;
   int rightLimit;
   /**
    * List mode: 0-based index of the selected entry.
    */
   int selectedIndex = 0;
   private int visibleCount;
   Image buttonImage;
   int scrollY;
   /**
    * Half the width of an end-cap image; it is the width of the rounded end drawn at each side of
    * a row.
    */
   private int cornerSize;
   private Image osdoImage;
   private Image octoImage;
   private Image osdfImage;
   private Image octfImage;
   boolean visible = false;
   private int rowWidth;
   boolean copyData = false;
   boolean gridMode = false;
   /**
    * Grid mode: number of dot pages, itemCount divided by itemsPerRow rounded up.
    */
   private int pageCount;

   private int currentPage = 0;
   private Image dotImageSelected;
   private int rowColor = 13553358;
   Image dotImage;
   private boolean autoScroll = true;
   /**
    * Set by both entry setters. The next paint clears it, and in list mode it starts a
    * ScrollThread instead of drawing.
    */
   private boolean needsRedraw = true;
   Image itemBackground;
   private int gridOffsetY;

   /**
    * Loads every image straight away, so the owner's painter and textScreen must already exist.
    * The single Timer is reused by every scroll task this panel schedules.
    */
   public ListPanel(HablolMatin owner) {
      this.owner = owner;
      this.textView = this.owner.textScreen;
      this.scrollTimer = new Timer();
      this.loadImages();
   }

   /**
    * Picks the "mth.s/" folder unless fontSize is 2, in which case it picks "mth.b/".
    * handleOffset, half the handle height, is later used by configure for rightLimit.
    */
   final void loadImages() {
      String dir = AppConfig.fontSize != 2 ? AppConfig.opPath + "mth.s/" : AppConfig.opPath + "mth.b/";
      System.out.println(" path : " + dir);
      this.backgroundImage = this.owner.painter.loadImage(AppConfig.opPath + "mth.bg");
      this.arrowUpDownImage = this.owner.painter.loadImage(dir + "mth.ud");
      this.arrowLeftRightImage = this.owner.painter.loadImage(dir + "mth.lr");
      dir = AppConfig.fontSize != 2 ? AppConfig.opPath + "mth.s/" : AppConfig.opPath + "mth.b/";
      this.handleImage = this.owner.painter.loadImage(dir + "mth.h");
      this.cornerImage = this.owner.painter.loadImage(dir + "mth.cr");
      this.handleOffset = this.handleImage.getHeight() / 2;
      this.handleWidth = this.handleImage.getWidth();
      // At construction gridMode is still false, so this loads dotImageSelected and sets
      // cellWidth, both of which configure relies on.
      this.loadCursorImage();
      this.osdoImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.osdo") : AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.osdo");
      this.cornerSize = (short)(this.osdoImage.getWidth() / 2);
      this.octoImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.octo") : AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.octo");
      this.osdfImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.osdf") : AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.osdf");
      this.cornerSize = (short)(this.osdfImage.getWidth() / 2);
      this.octfImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.octf") : AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.octf");
   }

   /**
    * Must run before setGridEntries, which divides by half the button image height.
    */
   final void loadButtonImage() {
      if (AppConfig.fontSize != 2) {
         this.buttonImage = this.owner.painter.loadImage(AppConfig.opPath + "mth.s/mth.bu");
      } else {
         this.buttonImage = this.owner.painter.loadImage(AppConfig.opPath + "mth.b/mth.bu");
      }

   }

   /**
    * Grid mode loads the cursor image; list mode loads the dot image and derives cellWidth from
    * it.
    */
   final void loadCursorImage() {
      if (this.gridMode) {
         this.loadBltImage();
      } else {
         this.loadBltOnImage();
      }

   }

   final void loadBltImage() {
      if (AppConfig.fontSize != 2) {
         this.cursorImage = this.owner.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.blt");
      } else {
         this.cursorImage = this.owner.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.blt");
      }

   }

   final void loadBltOnImage() {
      if (AppConfig.fontSize == 2) {
         this.dotImageSelected = this.owner.painter.loadImage(AppConfig.opPath + "mth.b/" + "mth.blto");
      } else {
         this.dotImageSelected = this.owner.painter.loadImage(AppConfig.opPath + "mth.s/" + "mth.blto");
      }

      // Dot width plus a 4-pixel gap. It is the horizontal step between page dots and the width
      // taken from each row for the dot column.
      this.cellWidth = (byte)(this.dotImageSelected.getWidth() + 4);
   }

   /**
    * Needs configure first, because it divides by rowHeight and cellHeight, which are zero until
    * configure sets them. A null array counts as empty, and the selection window is left as it
    * was.
    */
   public final void setEntries(byte[][] entries, Canvas canvas) {
      this.needsRedraw = true;
      this.entries = entries;
      // Rows that fit in the list area. For example, listHeight 125 and rowHeight 25 give 5, which
      // the next check lowers to the entry count if there are fewer entries.
      this.windowCount = this.listHeight / this.rowHeight;
      int count = this.entries != null ? this.entries.length : 0;
      if (count > 0) {
         this.totalItems = count;
      } else {
         this.totalItems = 0;
      }

      if (this.totalItems < this.windowCount) {
         this.windowCount = this.totalItems;
      }

      // Dots that fit beside the list. For example, 125 / 10 gives 12, and with 7 entries this is
      // capped at 7.
      this.itemsPerColumn = (byte)(this.listHeight / this.cellHeight);
      if (this.totalItems < this.itemsPerColumn) {
         this.itemsPerColumn = (byte)this.totalItems;
      }

      // Rounds up, so 7 entries with 3 dots per column give 7 / 3 = 2, plus 1 for the remainder,
      // which makes 3 pages. With no dots it stays 0, which also avoids dividing by zero.
      this.columnPages = this.itemsPerColumn == 0 ? 0 : (byte)(this.totalItems / this.itemsPerColumn);
      if (this.itemsPerColumn != 0 && this.totalItems % this.itemsPerColumn != 0) {
         ++this.columnPages;
      }

      this.canvas = canvas;
   }

   /**
    * Needs itemBackground, cursorImage, buttonImage and dotImage to be loaded first; dotImage is
    * set by configure. An empty array leaves itemCount 0, and the paging math then gives pageCount
    * 0.
    */
   public final void setGridEntries(byte[][] entries, Canvas canvas) {
      this.canvas = canvas;
      this.needsRedraw = true;
      this.itemCount = entries.length;
      // itemBackground holds two frames stacked vertically, so one item is half its height.
      this.itemWidth = this.itemBackground.getWidth();
      this.itemHeight = this.itemBackground.getHeight() / 2;
      int rows;
      // keep an odd number of visible rows so the selection can sit in the middle
      if ((rows = (AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight) - this.cursorImage.getHeight() / 2) / (this.buttonImage.getHeight() / 2 + this.rowSpacing)) % 2 != 0) {
         this.visibleRows = rows;
      } else {
         this.visibleRows = rows - 1;
      }

      // The middle slot of the odd row count. For example, 9 visible rows give 9 / 2 + 1 = 5.
      this.visibleCount = this.visibleRows / 2 + 1;
      this.rightLimit = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScreenRenderer2.headerHeight;
      this.contentWidth = AppConfig.screenWidth;
      this.scrollOffset = 0;
      this.visibleSelection = 1;
      this.entries = entries;
      // Caps the row count at the item count, so a short list shows each item once with no
      // scrolling.
      if (this.itemCount < this.visibleRows) {
         this.visibleRows = this.itemCount;
      }

      this.listX = (AppConfig.screenWidth - this.itemWidth) / 2;
      // Centres the rows vertically. For example, a 320-pixel screen with 9 rows of 25 + 4 pixels
      // gives (320 - 261) / 2 = 29.
      this.listTop = (AppConfig.screenHeight - this.visibleRows * (this.itemHeight + this.rowSpacing)) / 2;
      // Dots per page: the usable height less 20, divided by one dot frame. It is forced to at
      // least 1 and at most the item count.
      this.itemsPerRow = (this.rightLimit - 20) / (this.dotImage.getHeight() / 2);
      if (this.itemsPerRow == 0) {
         ++this.itemsPerRow;
      }

      if (this.itemCount > 0 && this.itemCount < this.itemsPerRow) {
         this.itemsPerRow = this.itemCount;
      }

      // Centres the column of page dots, dotStep pixels apart. For example, 30 dots on a 320-pixel
      // screen start at (320 - 210) / 2 = 55.
      this.gridOffsetY = (AppConfig.screenHeight - this.itemsPerRow * this.dotStep) / 2;
      // Rounds up. For example, 12 items with 5 per page give 2, plus 1 for the remainder, which
      // makes 3 pages.
      this.pageCount = this.itemCount / this.itemsPerRow;
      if (this.itemCount % this.itemsPerRow != 0) {
         ++this.pageCount;
      }

      // Puts the page-dot row half a dotStep below the last row. If a dot there would cross the
      // footer, it moves to one pixel below the rows instead.
      int dotsTop = this.listTop + this.visibleRows * (this.itemHeight + this.rowSpacing) + this.dotStep / 2;
      this.dotsY = dotsTop + this.dotImage.getHeight() / 2 > AppConfig.screenHeight - ScreenRenderer2.footerHeight ? this.listTop + this.visibleRows * (this.itemHeight + this.rowSpacing) + 1 : dotsTop;
      this.owner.textScreen.setStartIndex(this.itemWidth);
      this.owner.textScreen.setMaxLines(1);
   }

   /**
    * In list mode the first paint after new entries only starts a ScrollThread and returns. Later
    * paints draw the frame, stop there while paused, and otherwise draw rows and dots for the
    * active mode.
    */
   protected final void paint(Graphics g) {
      if (this.needsRedraw) {
         this.needsRedraw = false;
         if (!this.gridMode) {
            (new ScrollThread(this)).start();
            return;
         }
      }

      if (this.visible) {
         if (!this.gridMode) {
            // The tray is tiled over the whole screen only once. The firstDraw test inside repeats
            // the paused check, so the flag is cleared only on an unpaused draw.
            if (this.firstDraw && !this.paused) {
               AppConfig.mainApp.painter.drawTiled(g, AppConfig.mainApp.gameCanvas.getTrayImage(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
               if (!this.paused) {
                  this.firstDraw = false;
               }
            }

            // The frame image is drawn at 4 pixels left of and above the list, moved up by
            // scrollY. The clip is reset after each piece so the pieces do not cut into each
            // other.
            g.clipRect(this.listX - 4, this.panelTop - 4 - this.scrollY, this.itemPanelImage.getWidth(), this.itemPanelImage.getHeight());
            g.drawImage(this.itemPanelImage, this.listX - 4, this.panelTop - 4 - this.scrollY, 0);
            this.owner.painter.resetClip(g);
            // Top handle: only the upper half of handleImage shows, centred on the screen across
            // the frame's top edge.
            g.clipRect((AppConfig.screenWidth - this.handleImage.getWidth()) / 2, this.panelTop - 4 - this.handleImage.getHeight() / 2 + this.arrowUpDownImage.getHeight() / 2 - this.scrollY, this.handleImage.getWidth(), this.handleImage.getHeight() / 2);
            g.drawImage(this.handleImage, (AppConfig.screenWidth - this.handleImage.getWidth()) / 2, this.panelTop - 4 - this.handleImage.getHeight() / 2 + this.arrowUpDownImage.getHeight() / 2 - this.scrollY, 0);
            this.owner.painter.resetClip(g);
            // Bottom handle: the image is drawn half its height higher under the same half-height
            // clip, so its lower half shows at the frame's bottom edge.
            g.clipRect((AppConfig.screenWidth - this.handleImage.getWidth()) / 2, this.panelTop - 4 + this.itemPanelImage.getHeight() - this.arrowUpDownImage.getHeight() / 2 - this.scrollY, this.handleImage.getWidth(), this.handleImage.getHeight() / 2);
            g.drawImage(this.handleImage, (AppConfig.screenWidth - this.handleImage.getWidth()) / 2, this.panelTop - 4 + this.itemPanelImage.getHeight() - this.handleImage.getHeight() / 2 - this.arrowUpDownImage.getHeight() / 2 - this.scrollY, 0);
            this.owner.painter.resetClip(g);
            // cornerImage holds four quarter-size corners. Each drawRegion call copies one of them
            // onto the matching corner of the frame, overlapping the edge by half a corner.
            int cornerWidth = this.cornerImage.getWidth() / 2;
            int cornerHeight = this.cornerImage.getHeight() / 2;
            AppConfig.mainApp.painter.drawRegion(g, this.cornerImage, this.listX - 4 - cornerWidth / 2, this.panelTop - 4 - this.scrollY - cornerHeight / 2, this.listX - 4 - cornerWidth / 2, this.panelTop - 4 - this.scrollY - cornerHeight / 2, cornerWidth, cornerHeight);
            AppConfig.mainApp.painter.drawRegion(g, this.cornerImage, this.listX - 4 - cornerWidth / 2, this.panelTop - 4 - this.scrollY + this.itemPanelImage.getHeight() - 2 * cornerHeight + cornerHeight / 2, this.listX - 4 - cornerWidth / 2, this.panelTop - 4 - this.scrollY + this.itemPanelImage.getHeight() - cornerHeight / 2, cornerWidth, cornerHeight);
            AppConfig.mainApp.painter.drawRegion(g, this.cornerImage, this.listX - 4 + this.itemPanelImage.getWidth() - 2 * cornerWidth + cornerWidth / 2, this.panelTop - 4 - this.scrollY - cornerHeight / 2, this.listX - 4 + this.itemPanelImage.getWidth() - cornerWidth + cornerWidth / 2, this.panelTop - 4 - this.scrollY - cornerHeight / 2, cornerWidth, cornerHeight);
            AppConfig.mainApp.painter.drawRegion(g, this.cornerImage, this.listX - 4 + this.itemPanelImage.getWidth() - 2 * cornerWidth + cornerWidth / 2, this.panelTop - 4 - this.scrollY + this.itemPanelImage.getHeight() - 2 * cornerHeight + cornerHeight / 2, this.listX - 4 + this.itemPanelImage.getWidth() - cornerWidth / 2, this.panelTop - 4 - this.scrollY + this.itemPanelImage.getHeight() - cornerHeight / 2, cornerWidth, cornerHeight);
         }

         // A paused panel stops after the frame, so neither grid nor list rows are drawn.
         if (this.paused) {
            return;
         }
      }

      if (!this.paused && this.gridMode) {
         // Walks the visibleRows items starting at scrollOffset. A row's 1-based slot, index -
         // scrollOffset + 1, is compared with visibleSelection to pick the highlighted row.
         for (int index = this.scrollOffset; index < this.scrollOffset + this.visibleRows; ++index) {
            if (index - this.scrollOffset + 1 == this.visibleSelection) {
               // selected row shows the upper half of the item background
               g.clipRect(this.listX - (this.itemBackground.getWidth() - this.itemBackground.getWidth()) / 2, 0 + this.listTop + (this.visibleSelection - 1) * (this.itemHeight + this.rowSpacing), this.itemBackground.getWidth(), this.itemBackground.getHeight() / 2);
               g.drawImage(this.itemBackground, this.listX - (this.itemBackground.getWidth() - this.itemBackground.getWidth()) / 2, 0 + this.listTop + (this.visibleSelection - 1) * (this.itemHeight + this.rowSpacing), 0);
               this.owner.painter.resetClip(g);
               this.owner.textScreen.setStartIndex(this.itemWidth);
               this.owner.textScreen.setMaxLines(1);
               this.owner.textScreen.setGraphics(g);
               this.owner.textScreen.setText(this.entries[index]);
               short textWidth = this.owner.painter.measureWidth(this.entries[index], 0, this.entries[index].length);
               FontTextRenderer.setDisplayParams(this.listX - (this.itemWidth - textWidth) / 2, 0 + this.listTop + (this.visibleSelection - 1) * (this.itemHeight + this.rowSpacing));
               this.owner.textScreen.draw();
            } else {
               // Other rows draw the background moved up by half its height under a half-height
               // clip, so its lower frame shows.
               g.clipRect(this.listX, 0 + this.listTop + (index - this.scrollOffset) * (this.itemHeight + this.rowSpacing), this.itemBackground.getWidth(), this.itemBackground.getHeight() / 2);
               g.drawImage(this.itemBackground, this.listX, 0 + this.listTop + (index - this.scrollOffset) * (this.itemHeight + this.rowSpacing) - this.itemBackground.getHeight() / 2, 0);
               this.owner.painter.resetClip(g);
               this.owner.textScreen.setStartIndex(this.itemWidth);
               this.owner.textScreen.setMaxLines(1);
               this.owner.textScreen.setGraphics(g);
               this.owner.textScreen.setText(this.entries[index]);
               short textWidth = this.owner.painter.measureWidth(this.entries[index], 0, this.entries[index].length);
               FontTextRenderer.setDisplayParams(this.listX - (this.itemWidth - textWidth) / 2, 0 + this.listTop + (index - this.scrollOffset) * (this.itemHeight + this.rowSpacing));
               this.owner.textScreen.draw();
            }
         }

         // Only the last page may be short. For example, 12 items at 5 per page leave 12 % 5 = 2
         // dots on the third page.
         int dotCount = this.itemsPerRow;
         if (this.currentPage + 1 == this.pageCount & this.itemCount % this.itemsPerRow != 0) {
            dotCount = this.itemCount % this.itemsPerRow;
         }

         for (int i = 0; i < dotCount; ++i) {
            // Under a half-height clip, a highlighted dot is drawn shifted up so the second frame
            // of dotImage shows. This first case covers the last dot when the selection is item
            // itemsPerRow.
            if (this.visibleSelection + this.scrollOffset == this.itemsPerRow & i == this.itemsPerRow - 1) {
               g.clipRect(this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
               g.drawImage(this.dotImage, this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep - this.dotImage.getHeight() / 2, 0);
               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            } else if (i + 1 + this.currentPage * this.itemsPerRow == this.visibleSelection + this.scrollOffset) {
               g.clipRect(this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
               g.drawImage(this.dotImage, this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep - this.dotImage.getHeight() / 2, 0);
               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            } else {
               // Every other dot shows the first frame of dotImage.
               g.setColor(this.rowColor);
               g.clipRect(this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
               g.drawImage(this.dotImage, this.listX - 4 * this.dotSpacing, this.gridOffsetY + i * this.dotStep, 0);
               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            }
         }

         // The row of page dots is drawn only when there is more than one page.
         if (this.pageCount > 1) {
            this.paintGrid(g);
         }
      } else {
         // List mode, or any unpaused paint that is not grid mode, draws the rows and then the
         // command segments.
         this.paintList(g);
         this.owner.commandHandler.drawSegments(g, (byte)5, (byte)0, (byte)3);
      }

   }

   /**
    * Returns false, drawing nothing, when there are no entries. Otherwise it draws each windowed
    * row, starts a scroll for overflowing selected text, then draws the column dots and page dots.
    */
   private boolean paintList(Graphics g) {
      if ((this.entries != null ? this.entries.length : 0) == 0) {
         return false;
      }

      // Rows start to the right of the 4-pixel margin and the dot column. Text gets the row width
      // less the two end caps.
      int rowX = this.listX + 4 + this.cellWidth;
      int textWidth = this.rowWidth - 2 * this.cornerSize;
      // The row background at windowOffset is drawn here with rowBuffer. The loop draws
      // selectedRowBuffer behind every other row.
      g.drawImage(this.rowBuffer, rowX, this.panelTop + (this.windowOffset * this.rowHeight + (this.rowHeight - this.rowBuffer.getHeight()) / 2) + this.arrowUpDownImage.getHeight() / 2, 0);
      this.textView.setGraphics(g);
      this.textView.setStartIndex(textWidth);
      this.textView.setMaxLines(1);
      // Any running scroll is dropped on every repaint. If the selected text still overflows, a
      // fresh task is scheduled below, so its offset starts again.
      this.cancelScroll();
      if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
         g.clipRect(rowX + this.cornerSize, this.panelTop + this.arrowUpDownImage.getHeight() / 2, this.rowWidth - (this.cornerSize << 1), this.listHeight);
      } else {
         g.clipRect(rowX + this.cornerSize, this.panelTop + this.arrowUpDownImage.getHeight() / 2, this.rowWidth - (this.cornerSize << 1), this.listHeight);
      }

      for (int index = this.windowStart; index < this.windowStart + this.windowCount; ++index) {
         boolean fits = true;
         byte[] text = null;
         if (this.entries != null) {
            // When autoScroll and fullScreen are both off, the text is copied, so reorderText gets
            // its own array rather than the stored entry.
            if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
               text = new byte[this.entries[index].length];
               System.arraycopy(this.entries[index], 0, text, 0, this.entries[index].length);
            } else {
               text = this.entries[index];
            }
         }

         short measured;
         // Text wider than the space between the caps is marked as not fitting. It is then drawn
         // from the left edge instead of being shifted by half the spare width.
         if ((measured = AppConfig.mainApp.painter.measureWidth(text, 0, text.length)) > textWidth) {
            fits = false;
         }

         if (index == this.selectedIndex) {
            if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
               AudioPlayer.reorderText(text);
            }

            this.textView.setText(text);
            // text wider than the row scrolls horizontally
            if (this.autoScroll && !fits) {
               // cancelScroll has just cleared the field, so a new task is built. A
               // java.util.TimerTask cannot be scheduled again once cancelled. The task starts
               // after 1000 ms and repeats every 100 ms, limited to the measured text width.
               this.cancelScroll();
               if (this.scrollTask == null) {
                  this.scrollTask = new ScrollTask2(this);
               }

               ScrollTask2.setBuffer(this.scrollTask, text);
               ScrollTask2.resetOffset(this.scrollTask);
               ScrollTask2.setLimit(this.scrollTask, measured);
               this.scrollTimer.schedule(this.scrollTask, 1000L, 100L);
            }
         } else {
            // The clip is reset so the full row background can be drawn, then the text clip is set
            // again for the row's text.
            this.owner.painter.resetClip(g);
            g.drawImage(this.selectedRowBuffer, rowX, this.panelTop + this.arrowUpDownImage.getHeight() / 2 + (index - this.windowStart) * this.rowHeight + (this.rowHeight - this.rowBuffer.getHeight()) / 2, 0);
            if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
               g.clipRect(rowX + this.cornerSize, this.panelTop + this.arrowUpDownImage.getHeight() / 2, this.rowWidth - (this.cornerSize << 1), this.listHeight);
            } else {
               g.clipRect(rowX + this.cornerSize, this.panelTop + this.arrowUpDownImage.getHeight() / 2, this.rowWidth - (this.cornerSize << 1), this.listHeight);
            }

            if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
               AudioPlayer.reorderText(text);
            }

            this.textView.setText(text);
         }

         // Every row is centred vertically in its rowHeight. Fitting text is moved sideways by
         // half the spare width: added in the first branch and subtracted in the second.
         if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
            if (!fits) {
               FontTextRenderer.setDisplayParams(this.cornerSize + rowX, this.panelTop + this.arrowUpDownImage.getHeight() / 2 + (index - this.windowStart) * this.rowHeight + (this.rowHeight - this.textView.lineHeight) / 2);
            } else {
               FontTextRenderer.setDisplayParams(this.cornerSize + rowX + (textWidth - measured) / 2, this.panelTop + this.arrowUpDownImage.getHeight() / 2 + (index - this.windowStart) * this.rowHeight + (this.rowHeight - this.textView.lineHeight) / 2);
            }
         } else if (!fits) {
            FontTextRenderer.setDisplayParams(this.cornerSize + rowX, this.panelTop + this.arrowUpDownImage.getHeight() / 2 + (index - this.windowStart) * this.rowHeight + (this.rowHeight - this.textView.lineHeight) / 2);
         } else {
            FontTextRenderer.setDisplayParams(this.cornerSize + rowX - (textWidth - measured) / 2, this.panelTop + this.arrowUpDownImage.getHeight() / 2 + (index - this.windowStart) * this.rowHeight + (this.rowHeight - this.textView.lineHeight) / 2);
         }

         this.textView.draw();
      }

      this.owner.painter.resetClip(g);
      byte page = 0;
      byte selectedInColumn = 0;
      byte columnCount = 0;
      if (this.itemsPerColumn > 0) {
         // The selection's column and page come from its 1-based number. For example, with 4 dots
         // per column, selectedIndex 5 gives 6 % 4 = 2, page 6 / 4 - 1 + 1 = 1, and dot 1
         // highlighted. selectedIndex 3 gives remainder 0, page 0, and dot 3.
         byte position = (byte)((this.selectedIndex + 1) % this.itemsPerColumn);
         page = (byte)((this.selectedIndex + 1) / this.itemsPerColumn - 1);
         if (position != 0) {
            ++page;
         } else {
            position = this.itemsPerColumn;
         }

         selectedInColumn = (byte)(position - 1);
         // The last page may be short. For example, 7 entries on page 1 with 4 per column leave 3
         // dots.
         if ((columnCount = (byte)(this.totalItems - page * this.itemsPerColumn)) > this.itemsPerColumn) {
            columnCount = this.itemsPerColumn;
         }
      }

      // Centres the columnPages dots, spaced cellWidth apart, across the panel width.
      int pagesX = this.listX + (this.panelWidth - this.columnPages * this.cellWidth) / 2 + this.arrowLeftRightImage.getWidth() / 2;
      // Centres the column of dots for the current page vertically within the list height.
      int columnY = this.panelTop + (this.listHeight - columnCount * this.cellHeight) / 2;

      for (int i = 0; i < columnCount; ++i) {
         g.clipRect(this.listX + 2, columnY + this.cellHeight * i, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
         if (i == selectedInColumn) {
            g.drawImage(this.dotImage, this.listX + 2, columnY + this.cellHeight * i - this.dotImage.getHeight() / 2, 0);
         } else {
            g.drawImage(this.dotImage, this.listX + 2, columnY + this.cellHeight * i, 0);
         }

         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      }

      for (int i = 0; i < this.columnPages; ++i) {
         g.clipRect(pagesX + this.cellWidth * i, this.panelTop + this.listHeight + this.arrowUpDownImage.getHeight() / 2, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
         if (i == page) {
            g.drawImage(this.dotImage, pagesX + this.cellWidth * i, this.panelTop + this.listHeight - this.dotImage.getHeight() / 2 + this.arrowUpDownImage.getHeight() / 2, 0);
         } else {
            g.drawImage(this.dotImage, pagesX + this.cellWidth * i, this.panelTop + this.listHeight + this.arrowUpDownImage.getHeight() / 2, 0);
         }

         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      }

      return true;
   }

   /**
    * Redraws only the row at windowOffset, with the scroll task's text moved by its current
    * offset. The clip keeps the text between the row's end caps. It does nothing when no scroll is
    * active.
    */
   public final void paintOverlay(Graphics g) {
      if (this.scrollTask != null) {
         int rowY = this.panelTop + this.windowOffset * this.rowHeight + this.arrowUpDownImage.getHeight() / 2;
         int rowX = this.listX + 4 + this.cellWidth;
         g.clipRect(rowX + this.cornerSize, this.panelTop, this.rowWidth - (this.cornerSize << 1), this.listHeight);
         g.drawImage(this.rowBuffer, rowX, rowY + (this.rowHeight - this.rowBuffer.getHeight()) / 2, 0);
         this.textView.setGraphics(g);
         this.textView.setStartIndex(this.rowWidth - 2 * this.cornerSize);
         byte[] text = ScrollTask2.getBuffer(this.scrollTask);
         ScrollTask2.getBuffer(this.scrollTask);
         this.textView.setText(text);
         if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
            FontTextRenderer.setDisplayParams(rowX + this.cornerSize + ScrollTask2.getOffset(this.scrollTask), rowY + (this.rowHeight - this.textView.lineHeight) / 2);
         } else {
            FontTextRenderer.setDisplayParams(rowX + this.cornerSize + ScrollTask2.getOffset(this.scrollTask), rowY + (this.rowHeight - this.textView.lineHeight) / 2);
         }

         this.textView.draw();
         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      }
   }

   /**
    * Centres pageCount dots spaced 2 * dotSpacing apart. For example, 3 pages with dotSpacing 3
    * span 18 pixels starting at (contentWidth - 18) / 2, and the current page shows the second dot
    * frame.
    */
   private void paintGrid(Graphics g) {
      for (int page = 0; page < this.pageCount; ++page) {
         if (page == this.currentPage) {
            g.clipRect((this.contentWidth - (this.pageCount * this.dotSpacing << 1)) / 2 + (page * this.dotSpacing << 1), this.dotsY, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
            g.drawImage(this.dotImage, (this.contentWidth - (this.pageCount * this.dotSpacing << 1)) / 2 + (page * this.dotSpacing << 1), this.dotsY - this.dotImage.getHeight() / 2, 0);
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         } else {
            g.clipRect((this.contentWidth - (this.pageCount * this.dotSpacing << 1)) / 2 + (page * this.dotSpacing << 1), this.dotsY, this.dotImage.getWidth(), this.dotImage.getHeight() / 2);
            g.drawImage(this.dotImage, (this.contentWidth - (this.pageCount * this.dotSpacing << 1)) / 2 + (page * this.dotSpacing << 1), this.dotsY, 0);
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         }
      }

   }

   /**
    * Grid mode moves the cursor within the visible rows near the top of the list, near its tail,
    * or when every item fits. Otherwise it scrolls, and from the first item it wraps to the last.
    * List mode does the same with the row window. It always returns true.
    */
   public final boolean moveUp() {
      if (this.gridMode) {
         if (this.visibleSelection < this.visibleCount + 1 && this.visibleSelection > 1 && this.scrollOffset == 0 || this.visibleSelection + this.scrollOffset > this.itemCount - (this.visibleCount - 1) && this.itemCount > this.visibleCount || this.visibleSelection + this.scrollOffset > 1 && this.visibleRows == this.itemCount) {
            --this.visibleSelection;
         } else if (this.scrollOffset > 0) {
            --this.scrollOffset;
         } else {
            // The inner check always holds here, because visibleCount is at least 1, so the wrap
            // lands on the last item. For example, 10 items and 5 rows give scrollOffset 5 and
            // slot 5, which is item 10.
            this.visibleSelection = this.visibleCount;
            this.scrollOffset = this.itemCount - this.visibleCount;
            if (this.visibleSelection + this.scrollOffset > this.itemCount - this.visibleCount) {
               this.scrollOffset = this.itemCount - this.visibleRows;
               this.visibleSelection = this.itemCount - this.scrollOffset;
            }
         }

         this.owner.textScreen.setStartIndex(this.itemWidth);
         this.owner.textScreen.setMaxLines(1);
         this.updatePage();
      } else {
         // A move ends any horizontal scroll of the old selection.
         this.cancelScroll();
         if (this.selectedIndex == this.windowStart) {
            if (this.selectedIndex != 0) {
               --this.selectedIndex;
               --this.windowStart;
            } else {
               // Wrapping from entry 0 puts the last entry on the window's bottom row. For
               // example, 8 entries in 5 rows give selectedIndex 7, windowStart 3 and windowOffset
               // 4.
               this.windowOffset = this.windowCount - 1;
               this.selectedIndex = this.totalItems - 1;
               this.windowStart = this.selectedIndex - this.windowOffset;
               this.windowOffset = this.selectedIndex - this.windowStart;
            }
         } else {
            --this.selectedIndex;
            --this.windowOffset;
         }
      }

      return true;
   }

   /**
    * Grid mode moves the cursor down to the middle slot, through the tail, or through a list that
    * fits. Otherwise it scrolls, and past the last item it wraps to item 1. List mode shifts the
    * window at its bottom row and wraps to the top at the end. It always returns true.
    */
   public final boolean moveDown() {
      if (this.gridMode) {
         // Non-short-circuit | and & are used here; & binds tighter, so the last two tests combine
         // before the ors.
         if ((this.visibleSelection < this.visibleCount && this.itemCount > this.visibleCount) | (this.visibleSelection + this.scrollOffset >= this.itemCount - (this.visibleCount - 1) && this.visibleSelection + this.scrollOffset != this.itemCount) | this.itemCount == this.visibleRows & this.visibleSelection < this.itemCount) {
            ++this.visibleSelection;
         } else if (this.scrollOffset < this.itemCount - this.visibleRows) {
            ++this.scrollOffset;
         } else {
            this.scrollOffset = 0;
            this.visibleSelection = 1;
            this.updatePage();
         }

         this.owner.textScreen.setStartIndex(this.itemWidth);
         this.owner.textScreen.setMaxLines(1);
         this.updatePage();
      } else {
         this.cancelScroll();
         // On the window's bottom row the whole window shifts down one entry, unless the last
         // entry is already selected.
         if (this.windowOffset + 1 >= this.windowCount) {
            if (this.selectedIndex + 1 < this.totalItems) {
               ++this.selectedIndex;
               ++this.windowStart;
            } else {
               this.resetWindow();
            }
         } else {
            ++this.selectedIndex;
            ++this.windowOffset;
         }
      }

      return true;
   }

   /**
    * Page of the 1-based selection, rounded up, then made 0-based. For example, with 5 per page
    * item 7 gives 7 / 5 - 1 = 0, plus 1 for the remainder, which is page 1. Item 5 gives page 0.
    * itemsPerRow must be non-zero, so setGridEntries runs first.
    */
   private void updatePage() {
      this.currentPage = (this.visibleSelection + this.scrollOffset) / this.itemsPerRow - 1;
      if ((this.visibleSelection + this.scrollOffset) % this.itemsPerRow != 0) {
         ++this.currentPage;
      }

   }

   /**
    * Takes a 1-based item number. When the list scrolls and the item lies past the middle slot,
    * the item is centred, and near the end the window is clamped to the last rows. For example, 10
    * items, 5 rows and item 9 give scrollOffset 6, clamped to 5, and slot 4.
    */
   public final void setSelection(int index) {
      if (this.itemCount > this.visibleRows & index > this.visibleCount) {
         this.visibleSelection = this.visibleCount;
         this.scrollOffset = index - this.visibleCount;
         if (this.visibleSelection + this.scrollOffset > this.itemCount - this.visibleCount) {
            this.scrollOffset = this.itemCount - this.visibleRows;
            this.visibleSelection = index - this.scrollOffset;
         }
      } else {
         this.visibleSelection = index;
         this.scrollOffset = 0;
      }

      this.updatePage();
   }

   /**
    * Returns the 1-based grid item number, which is the value setSelection takes.
    */
   public final int getSelection() {
      return this.visibleSelection + this.scrollOffset;
   }

   /**
    * Switches to list mode and sizes the panel for the requested number of rows. It rebuilds the
    * two row images and the frame image, then clears the entries and the selection, so setEntries
    * must follow. It leaves the panel paused and visible.
    */
   public final void configure(int rows) {
      this.firstDraw = true;
      this.paused = true;
      this.rowSpacing = AppConfig.fontSize == 0 ? 2 : 4;
      this.gridMode = false;
      this.dotImage = this.dotImageSelected;
      this.visible = true;
      // The width follows fontSize 0, 1 or 2. Any other value keeps the previous panelWidth, and
      // the result is never narrower than the handle image.
      if (AppConfig.fontSize == 0) {
         this.panelWidth = (short)(AppConfig.screenWidth - (AppConfig.fontFamily << 1));
      } else if (AppConfig.fontSize == 1) {
         this.panelWidth = (short)(AppConfig.screenWidth * 7 / 9);
      } else if (AppConfig.fontSize == 2) {
         this.panelWidth = (short)(AppConfig.screenWidth * 3 / 5);
      }

      this.panelWidth = this.panelWidth > this.handleImage.getWidth() ? this.panelWidth : this.handleImage.getWidth();
      // Screen height left after the header, the footer and one handle height.
      int available = AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + this.handleImage.getHeight());
      this.listX = (short)((AppConfig.screenWidth - this.panelWidth) / 2);
      this.listX += 4;
      this.panelWidth -= 8;
      this.contentWidth = this.panelWidth;
      // Each row is one octo image tall, with width reduced by the 8-pixel inner margin and the
      // dot column.
      int height = this.octoImage.getHeight();
      this.rowWidth = (short)(this.panelWidth - 8);
      this.rowWidth -= this.cellWidth;
      this.rowHeight = (short)height;
      this.rowBuffer = Image.createImage(this.rowWidth, height);
      Graphics rowGraphics = this.rowBuffer.getGraphics();
      AppConfig.mainApp.painter.drawTiled(rowGraphics, this.backgroundImage, this.rowWidth, height, 0, 0);
      // The middle of the row is tiled with octo between the caps. Each cap is a clipped half of
      // osdo; the right cap is drawn one cap width further left, so the image's right half lands
      // in the last cornerSize pixels.
      AppConfig.mainApp.painter.drawTiled(rowGraphics, this.octoImage, this.rowWidth - 2 * this.cornerSize, height, this.cornerSize, 0);
      rowGraphics.clipRect(0, 0, this.cornerSize, this.osdoImage.getHeight());
      rowGraphics.drawImage(this.osdoImage, 0, 0, 0);
      rowGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      rowGraphics.clipRect(this.rowWidth - this.cornerSize, 0, this.cornerSize, this.osdoImage.getHeight());
      rowGraphics.drawImage(this.osdoImage, this.rowWidth - this.cornerSize - this.cornerSize, 0, 0);
      rowGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      this.cornerSize = (short)(this.osdfImage.getWidth() / 2);
      // The second row image is built the same way, from the osdf and octf images.
      this.selectedRowBuffer = Image.createImage(this.rowWidth, height);
      Graphics selectedGraphics = this.selectedRowBuffer.getGraphics();
      AppConfig.mainApp.painter.drawTiled(selectedGraphics, this.backgroundImage, this.rowWidth, height, 0, 0);
      AppConfig.mainApp.painter.drawTiled(selectedGraphics, this.octfImage, this.rowWidth - 2 * this.cornerSize, height, this.cornerSize, 0);
      selectedGraphics.clipRect(0, 0, this.cornerSize, this.osdfImage.getHeight());
      selectedGraphics.drawImage(this.osdfImage, 0, 0, 0);
      selectedGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      selectedGraphics.clipRect(this.rowWidth - this.cornerSize, 0, this.cornerSize, this.osdfImage.getHeight());
      selectedGraphics.drawImage(this.osdfImage, this.rowWidth - this.cornerSize - this.cornerSize, 0, 0);
      selectedGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      // One dot frame plus 4 pixels gives the row pitch of the dot column.
      this.cellHeight = (byte)(this.dotImage.getHeight() / 2 + 4);
      short padding = (short)(this.cellHeight + 8);
      int paddedRowHeight = this.rowHeight + 5;
      this.rowHeight = paddedRowHeight;
      // The rows plus padding, capped at the available height, then the padding is removed. For
      // example, 5 rows of 20 + 5 pixels with cellHeight 10 give 125 + 18 = 143. With 200
      // available this stays 143, and listHeight ends at 125.
      this.listHeight = (short)(rows * paddedRowHeight + padding > available ? available : rows * paddedRowHeight + padding);
      // Centres the list in the available height below the header, half a handle lower and half an
      // up-down arrow image higher, then adds the 4-pixel inset.
      this.panelTop = (short)((short)((available - this.listHeight) / 2) + ScreenRenderer2.headerHeight + this.handleImage.getHeight() / 2) - this.arrowUpDownImage.getHeight() / 2;
      this.panelTop += 4;
      this.listHeight -= padding;
      int panelImageWidth = this.contentWidth + 8;
      int panelImageHeight = this.listHeight + this.cellHeight + 8 + this.arrowUpDownImage.getHeight();
      // The frame covers the content width plus margins, and its height holds the list, a row of
      // page dots and the two arrow bands.
      this.itemPanelImage = Image.createImage(panelImageWidth, panelImageHeight);
      Graphics panelGraphics;
      (panelGraphics = this.itemPanelImage.getGraphics()).setColor(this.backgroundColor);
      panelGraphics.fillRect(0, 0, this.itemPanelImage.getWidth(), this.itemPanelImage.getHeight());
      this.owner.painter.drawTiled(panelGraphics, this.backgroundImage, panelImageWidth, panelImageHeight, 0, 0);
      // The left and right edges are tiled from the two halves of arrowLeftRightImage, and the top
      // and bottom edges from the two halves of arrowUpDownImage, each placed under a clip.
      this.owner.painter.drawTiled(panelGraphics, this.arrowLeftRightImage, this.arrowLeftRightImage.getWidth() / 2, panelImageHeight, 0, 0);
      panelGraphics.clipRect(panelImageWidth - this.arrowLeftRightImage.getWidth() / 2, 0, this.arrowLeftRightImage.getWidth() / 2, panelImageHeight);
      this.owner.painter.drawTiled(panelGraphics, this.arrowLeftRightImage, this.arrowLeftRightImage.getWidth(), panelImageHeight, panelImageWidth - this.arrowLeftRightImage.getWidth(), 0);
      this.owner.painter.resetClip(panelGraphics);
      panelGraphics.clipRect(0, 0, panelImageWidth, this.arrowUpDownImage.getHeight() / 2);
      this.owner.painter.drawTiled(panelGraphics, this.arrowUpDownImage, panelImageWidth, this.arrowUpDownImage.getHeight() / 2, 0, 0);
      this.owner.painter.resetClip(panelGraphics);
      panelGraphics.clipRect(0, panelImageHeight - this.arrowUpDownImage.getHeight() / 2, panelImageWidth, this.arrowUpDownImage.getHeight() / 2);
      this.owner.painter.drawTiled(panelGraphics, this.arrowUpDownImage, panelImageWidth, this.arrowUpDownImage.getHeight(), 0, panelImageHeight - this.arrowUpDownImage.getHeight());
      this.owner.painter.resetClip(panelGraphics);
      this.totalItems = 0;
      this.windowStart = 0;
      this.windowCount = 0;
      this.windowOffset = 0;
      this.selectedIndex = 0;
      this.entries = null;
      // Resets the list selection and entries, then sets visibleRows from the new list height.
      this.visibleRows = this.listHeight / this.rowHeight;
      this.rightLimit = this.listHeight + (this.handleOffset << 1) - this.arrowUpDownImage.getWidth() / 2;
   }

   /**
    * Stops the scroll timer task and drops it, so isScrolling reports false and paintOverlay does
    * nothing.
    */
   public final void cancelScroll() {
      if (this.scrollTask != null) {
         this.scrollTask.cancel();
         this.scrollTask = null;
      }

   }

   /**
    * Puts the list selection back on entry 0 with the window at the top.
    */
   public final void resetWindow() {
      this.windowOffset = 0;
      this.windowStart = 0;
      this.selectedIndex = 0;
   }

   public final boolean isScrolling() {
      boolean scrolling;

      scrolling = this.scrollTask != null;

      return scrolling;
   }

   /**
    * Turns a touch into a selection. Grid mode hit-tests the visible rows and returns the new
    * 1-based item number. List mode hit-tests the list area and returns the 0-based entry index. A
    * touch outside the rows or past the last item returns -1 and leaves the selection unchanged.
    */
   public final int handleTouch(int x, int y) {
      if (this.gridMode) {
         if (x >= this.listX && x <= this.listX + this.itemBackground.getWidth() && y > 0 + this.listTop && y <= 0 + this.listTop + this.visibleRows * (this.itemHeight + this.rowSpacing)) {
            // 1-based row under the touch. For example, listTop 29, a row pitch of 29 and y 100
            // give (100 - 29) / 29 + 1 = 3.
            int row = (y - (0 + this.listTop)) / (this.itemHeight + this.rowSpacing) + 1;
            if (row + this.scrollOffset <= this.itemCount && row <= this.visibleRows) {
               this.setSelection(row + this.scrollOffset);
               this.needsRedraw = false;
               return this.getSelection();
            }

            return -1;
         }

         return -1;
      } else if (x >= this.listX && x <= this.listX + this.panelWidth && y >= this.panelTop && y <= this.panelTop + this.listHeight) {
         // 0-based row under the touch. For example, panelTop 40, rowHeight 25 and y 90 give row
         // 2, which selects windowStart + 2.
         int row = (y - this.panelTop) / this.rowHeight;
         if (row + this.windowStart < this.totalItems && row < this.windowCount) {
            this.selectedIndex = row + this.windowStart;
            this.windowOffset = row;
            return this.selectedIndex;
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Runs a full paint into the graphics of AppConfig.logoImage instead of the screen.
    */
   static void repaintInto(ListPanel panel) {
      panel.paint(AppConfig.logoImage.getGraphics());
   }
}
