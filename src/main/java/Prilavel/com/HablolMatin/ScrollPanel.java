/*
 * Draws a vertically scrolling list inside a rounded frame on a Canvas, with one line of text per
 * row and a selected row whose too-wide text scrolls sideways through a ScrollTask on a shared
 * Timer. An attach method sets the geometry and the mode, and buildBuffer renders the highlight
 * bar for that geometry. setByteItems or setIntItems then supplies the rows and recomputes the
 * counts. paintContent draws the visible window starting at topItem and starts the scroll task for
 * the selected row; paintScrollingRow then redraws only that row on each tick. moveNext,
 * movePrevious, scrollToItem and itemAt keep selectedItem, topItem and rowInPage consistent and
 * wrap at either end.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel {
   /**
    * Highlight bar for the selected row, contentWidth wide and one rowHeight tall, built by
    * buildBuffer; its width also places the check column.
    */
   private Image buffer = null;
   /**
    * Two-state sprite stacked vertically: a cell shows its top half normally, and the current cell
    * shows its bottom half by clipping to half height and drawing the image shifted up by that
    * half.
    */
   private Image cellImage = null;
   private FontTextRenderer textRenderer;
   private ScrollBarView indicator;
   private ScrollTask scrollTask;
   private Timer timer;
   private Canvas canvas;
   /**
    * -1 means unset, and paintContent then draws no frame; buildBuffer also paints the bar's edge
    * bands with this color.
    */
   private int fillColor = -1;
   private int strokeColor = -1;
   /**
    * Top-left of the row area, inset 4 px inside the frame that paintContent and getBounds
    * compute.
    */
   private short originX;
   private short originY;
   private short viewWidth;
   /**
    * Height of the row area only; the band of cellHeight + 8 below it (for grid page markers) is
    * excluded.
    */
   private short viewHeight;
   private short borderWidth;
   private short contentWidth;
   private short rowHeight;
   /**
    * Horizontal space reserved left of the rows in list or grid mode; contentWidth and the row x
    * position both account for it.
    */
   private byte cellWidth = ScrollBarView.itemWidth;
   private byte cellHeight = 0;
   private int itemCount = 0;
   private int topItem = 0;
   /**
    * Number of visible rows, computed from viewHeight / rowHeight and capped at itemCount by
    * recalcCounts.
    */
   private int pageRows = 0;
   /**
    * Always meant to equal selectedItem - topItem; updateRowInPage restores this after direct
    * setters.
    */
   private int rowInPage = 0;
   private int selectedItem = 0;
   /**
    * Stash written by saveState: savedPosition holds the task's offset, savedOffset its max.
    */
   private int savedPosition = 0;
   private int savedOffset = 0;
   private int extraHeight = 0;
   /**
    * In grid mode, how many row markers fit down the view; also used as the number of items per
    * page.
    */
   private byte columnsPerPage = 0;
   private byte pageCount = 0;
   /**
    * Sum of all header part lengths, added to every line built from an int item.
    */
   private short totalLength = 0;
   /**
    * At most one of byteItems and intItems is non-null after a setter; recalcCounts prefers
    * byteItems when it is non-empty.
    */
   private byte[][] byteItems = null;
   private int[][] intItems = null;
   private byte[][] headerParts = null;
   private boolean autoScroll = true;
   private boolean listMode = false;
   private boolean gridMode = false;
   private byte[] savedData = null;
   public static int colorBack = 11061609;
   public static int colorFront = 12772486;
   public static int colorAccent = 10343799;
   private boolean showCheckmarks = true;
   /**
    * Gap on each side of the check column; contentWidth loses twice this when check marks are
    * shown.
    */
   private byte checkMargin = 10;
   /**
    * One flag per byte item, indexed like byteItems.
    */
   private boolean[] checked;
   private Image checkOn;
   private Image osdImage;
   /**
    * Tile that fills the highlight bar; its height becomes rowHeight.
    */
   private Image octImage;

   /**
    * Shares the main app's text renderer and indicator view and loads images at once, so AppConfig
    * paths and fontSize must already be set.
    */
   public ScrollPanel() {
      this.textRenderer = AppConfig.mainApp.textScreen;
      this.indicator = AppConfig.mainApp.optionsScreen;
      this.timer = new Timer();
      this.loadImages();
   }

   /**
    * Picks the large image set when fontSize is 2 and the small set otherwise; borderWidth is half
    * the border image width, for example 10 for a 20 px image.
    */
   public final void loadImages() {
      this.cellImage = AppConfig.fontSize == 2?AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.blt"):AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.blt");
      this.osdImage = AppConfig.fontSize == 2?AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.osd"):AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.osd");
      this.borderWidth = (short)(this.osdImage.getWidth() / 2);
      this.octImage = AppConfig.fontSize == 2?AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.oct"):AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.oct");
   }

   /**
    * Enabling resets the cell size to the indicator width with no marker height and clears grid
    * mode; disabling only clears the flag.
    */
   private void setListMode(boolean enabled) {
      this.listMode = enabled;
      if (enabled) {
         this.cellWidth = ScrollBarView.itemWidth;
         this.cellHeight = 0;
         this.gridMode = false;
      }

   }

   /**
    * Cell size is the sprite width plus 4 and half its height plus 4, since the sprite holds two
    * states; a 16x32 sprite gives 20x20.
    */
   private void setGridMode(boolean enabled) {
      this.gridMode = enabled;
      if (enabled) {
         this.cellWidth = (byte)(this.cellImage.getWidth() + 4);
         this.cellHeight = (byte)(this.cellImage.getHeight() / 2 + 4);
         this.listMode = false;
      }

   }

   public final void setFillColor(int color) {
      this.fillColor = color;
   }

   public final void setStrokeColor(int color) {
      this.strokeColor = color;
   }

   /**
    * List layout: the mode must be set before buildBuffer because contentWidth subtracts
    * cellWidth. resetState drops any items, so a set*Items call must follow. cellHeight is 0 here,
    * so viewHeight is height - 8. pageRows is provisional, and recalcCounts recomputes it from
    * viewHeight.
    */
   public final void attach(Canvas canvas, short y, short width, short height) {
      this.showCheckmarks = false;
      this.extraHeight = 0;
      this.canvas = canvas;
      this.setListMode(true);
      this.setGridMode(false);
      this.originX = 4;
      this.originY = (short)(y + 4);
      this.viewWidth = (short)(width - 8);
      this.viewHeight = (short)(height - (this.cellHeight + 8));
      this.buildBuffer();
      this.resetState();
      ScrollBarView.init();
      ScrollBarView.release();
      this.indicator.setOrigin(this.originX, this.originY);
      this.indicator.setViewSize(this.cellWidth, this.viewHeight);
      this.pageRows = (short)(height / this.rowHeight);
   }

   /**
    * Same as attachSimple, but the caller supplies the width and whether check marks are drawn.
    */
   public final void attachWithShortWidth(Canvas canvas, int rows, short width, boolean showCheckmarks) {
      this.showCheckmarks = showCheckmarks;
      this.extraHeight = 0;
      this.canvas = canvas;
      this.viewWidth = width;
      // Screen height minus header, footer and a 10 px gap.
      int availableHeight = AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + 10);
      this.layout(availableHeight, rows);
   }

   /**
    * Width is the screen minus twice fontFamily when fontSize is 0, otherwise seven ninths of it;
    * a 240 px screen gives 186.
    */
   public final void attachWithIntWidth(Canvas canvas, int rows, int availableHeight, boolean showCheckmarks) {
      this.showCheckmarks = showCheckmarks;
      this.extraHeight = 0;
      this.canvas = canvas;
      this.viewWidth = (short)(AppConfig.fontSize == 0?AppConfig.screenWidth - (AppConfig.fontFamily << 1):AppConfig.screenWidth * 7 / 9);
      this.layout(availableHeight, rows);
   }

   public final void attachSimple(Canvas canvas, int rows) {
      this.showCheckmarks = false;
      this.extraHeight = 0;
      this.canvas = canvas;
      this.viewWidth = (short)(AppConfig.fontSize == 0?AppConfig.screenWidth - (AppConfig.fontFamily << 1):AppConfig.screenWidth * 7 / 9);
      int availableHeight = AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + 10);
      this.layout(availableHeight, rows);
   }

   public final void setExtraHeight(int height) {
      if(height > 0) {
         this.extraHeight = height;
      }

   }

   /**
    * Grid layout centred on screen: the height shrinks to fit the requested rows when they fit,
    * otherwise the whole available height is used. For example, rowHeight 20, cellHeight 20, rows
    * 4 and available 200 give margin 28 and height 4*25+28=128. originY is then 36+header+9,
    * viewHeight 100 and pageRows 5.
    */
   private void layout(int availableHeight, int rows) {
      this.originX = (short)((AppConfig.screenWidth - this.viewWidth) / 2);
      this.originX = (short)(this.originX + 4);
      this.viewWidth = (short)(this.viewWidth - 8);
      this.setListMode(false);
      // Grid mode must be on before buildBuffer so that contentWidth leaves room for the row
      // markers.
      this.setGridMode(true);
      short margin = (short)(this.cellHeight + 8);
      this.buildBuffer();
      int rowPitch = this.rowHeight + 5;
      int height = availableHeight;
      if(rows * rowPitch + margin <= availableHeight) {
         height = rows * rowPitch + margin;
      }

      this.viewHeight = (short)height;
      this.originY = (short)((short)((availableHeight - this.viewHeight) / 2) + ScreenRenderer2.headerHeight + 5);
      this.originY = (short)(this.originY + 4);
      this.viewHeight = (short)(this.viewHeight - margin);
      this.resetState();
      this.pageRows = this.viewHeight / this.rowHeight;
   }

   /**
    * Lines built from int items copy parts 0 and 1, so at least two parts are needed before int
    * items are painted.
    */
   public final void setHeaderParts(byte[][] parts) {
      this.headerParts = parts;
      this.totalLength = 0;

      for(int index = 0; index < this.headerParts.length; ++index) {
         this.totalLength = (short)(this.totalLength + this.headerParts[index].length);
      }

   }

   /**
    * Replaces the rows and stops any scrolling, but keeps selectedItem and topItem, which callers
    * must keep within the new count.
    */
   public final void setIntItems(int[][] items) {
      this.intItems = items;
      this.byteItems = null;
      this.cancelTask();
      this.recalcCounts();
      this.updateIndicator();
   }

   public final void setChecked(boolean[] flags) {
      this.checked = flags;
   }

   public final void setByteItems(byte[][] items) {
      this.byteItems = items;
      this.intItems = null;
      // A fresh all-false flag array replaces any earlier one, including one given to setChecked.
      if(this.showCheckmarks) {
         this.checked = new boolean[items.length];

         for(int index = 0; index < items.length; ++index) {
            this.checked[index] = false;
         }
      }

      this.cancelTask();
      this.recalcCounts();
      this.updateIndicator();
   }

   public final boolean isScrolling() {
      return this.scrollTask != null;
   }

   /**
    * Called on each ScrollTask tick: it redraws the bar and the selected row's text shifted by the
    * task's offset. The row is clipped between the border caps so the text slides beneath them. It
    * does nothing when no task runs.
    */
   public final void paintScrollingRow(Graphics g) {
      if(this.scrollTask == null) {
         return;
      }

      // Centres the bar in the row; for example, rowHeight 20 with a 16 px bar gives an offset of
      // 2.
      int rowY = this.originY + (this.rowInPage * this.rowHeight + (this.rowHeight - this.buffer.getHeight()) / 2);
      int left = this.originX + 4;
      int rowX = !this.listMode && !this.gridMode?left:left + this.cellWidth;
      if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
         g.clipRect(rowX + this.borderWidth, this.originY, this.contentWidth - (this.borderWidth << 1), this.viewHeight);
         g.drawImage(this.buffer, rowX, rowY + (this.rowHeight - this.buffer.getHeight()) / 2, 0);
      } else {
         g.clipRect(rowX + this.borderWidth, this.originY, this.contentWidth - (this.borderWidth << 1), this.viewHeight);
         g.drawImage(this.buffer, rowX, rowY, 0);
      }

      this.textRenderer.setGraphics(g);
      // Text width available between the two border caps.
      this.textRenderer.setStartIndex(this.contentWidth - 2 * this.borderWidth);
      byte[] text = ScrollTask.getDataOf(this.scrollTask);
      this.textRenderer.setText(text);
      if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
         FontTextRenderer.setDisplayParams(rowX + this.borderWidth + ScrollTask.getOffsetOf(this.scrollTask), rowY + (this.rowHeight - this.textRenderer.lineHeight) / 2);
      } else {
         FontTextRenderer.setDisplayParams(rowX + this.borderWidth + ScrollTask.getOffsetOf(this.scrollTask), rowY + (this.rowHeight - this.textRenderer.lineHeight) / 2);
      }

      this.textRenderer.draw();
      // Restores the full-screen clip for later painting.
      g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
   }

   /**
    * Returns false and draws nothing when there are no items. Otherwise it draws the frame, the
    * bar, the visible rows, any check marks, and then either the indicator (list mode) or the row
    * and page markers (grid mode).
    */
   public final boolean paintContent(Graphics g) {
      int byteCount = this.byteItems != null?this.byteItems.length:0;
      int intCount = this.intItems != null?this.intItems.length:0;
      if(byteCount == 0 && intCount == 0) {
         return false;
      } else {
         if(this.fillColor != -1) {
            int frameX = this.originX - 4;
            int frameY = this.originY - 4;
            int frameWidth = this.viewWidth + 8;
            int frameHeight = this.viewHeight + this.cellHeight + 8 + this.extraHeight;
            // Caps the frame to the space between header and footer, less 10 px, when the rows
            // plus extraHeight would overflow it.
            if(frameHeight > AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight)) {
               frameHeight = AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + 10);
            }

            g.setColor(this.fillColor);
            g.fillRoundRect(frameX, frameY, frameWidth, frameHeight, 10, 10);
            if(this.strokeColor != -1) {
               g.setColor(this.strokeColor);
               g.setStrokeStyle(0);
               g.drawRoundRect(frameX + 2, frameY + 2, frameWidth - 5, frameHeight - 5, 8, 8);
            }
         }

         int rowX = this.originX + 4;
         if(this.listMode || this.gridMode) {
            rowX += this.cellWidth;
         }

         // The bar is drawn before the text so the text appears on top.
         g.drawImage(this.buffer, rowX, this.originY + (this.rowInPage * this.rowHeight + (this.rowHeight - this.buffer.getHeight()) / 2), 0);
         this.textRenderer.setGraphics(g);
         this.textRenderer.setStartIndex(this.contentWidth - 2 * this.borderWidth);
         this.textRenderer.setMaxLines(1);
         // Every full repaint stops any scrolling, and the loop restarts it from offset 0 if the
         // selected row is still too wide.
         this.cancelTask();
         g.clipRect(rowX + this.borderWidth, this.originY, this.contentWidth - (this.borderWidth << 1), this.viewHeight);

         // Relies on topItem + pageRows not exceeding the item count, or the item arrays are
         // indexed out of range.
         for(int index = this.topItem; index < this.topItem + this.pageRows; ++index) {
            byte[] text;
            if(this.byteItems != null) {
               if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
                  // reorderText is applied to the text below in this mode, so it gets a copy
                  // rather than the stored row.
                  text = new byte[this.byteItems[index].length];
                  System.arraycopy(this.byteItems[index], 0, text, 0, this.byteItems[index].length);
               } else {
                  text = this.byteItems[index];
               }
            } else {
               // header part 0, table name, header part 1, then the number
               int[] entry = this.intItems[index];
               // entry[0] is a 1-based index into the string table; entry[1] is the number
               // appended at the end.
               byte[] name = AppConfig.mainApp.gameCanvas.getStringTable()[entry[0] - 1];
               // Sized as the decimal digit count of the number plus the name plus all header
               // parts; for example 42, a 5-byte name and parts of 3 and 2 give 12 bytes.
               byte[] line = new byte[Integer.toString(entry[1]).length() + name.length + this.totalLength];
               int firstLength = this.headerParts[0].length;
               System.arraycopy(this.headerParts[0], 0, line, 0, firstLength);
               System.arraycopy(name, 0, line, firstLength, name.length);
               int position = firstLength + name.length;
               int secondLength = this.headerParts[1].length;
               System.arraycopy(this.headerParts[1], 0, line, position, secondLength);
               byte[] digits = ByteCodec.encodeNumber(entry[1], AppConfig.autoScroll);
               System.arraycopy(digits, 0, line, position + secondLength, digits.length);
               text = line;
            }

            short textWidth = ByteCodec.measureWidth(text, 0, text.length);
            if(index == this.selectedItem) {
               if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
                  AudioPlayer.reorderText(text);
               }

               this.textRenderer.setText(text);
               // Scrolls only when auto-scroll is on and the text is wider than the space between
               // the caps. The task waits 1 s, then ticks every 100 ms, and its max is the text
               // width.
               if(this.autoScroll && textWidth > this.contentWidth - (this.borderWidth << 1)) {
                  this.ensureTask();
                  ScrollTask.setDataOf(this.scrollTask, text);
                  ScrollTask.setOffsetOf(this.scrollTask, 0);
                  ScrollTask.setMaxOf(this.scrollTask, textWidth);
                  // ensureTask always supplies a new task, since a TimerTask can be scheduled only
                  // once.
                  this.timer.schedule(this.scrollTask, 1000L, 100L);
               }
            } else {
               if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
                  AudioPlayer.reorderText(text);
               }

               this.textRenderer.setText(text);
            }

            FontTextRenderer.setDisplayParams(this.borderWidth + rowX, this.originY + (index - this.topItem) * this.rowHeight + (this.rowHeight - this.textRenderer.lineHeight) / 2);
            this.textRenderer.draw();
            if(this.showCheckmarks) {
               ByteCodec.resetClip(g);
               // The check column sits just right of the bar; its sprite has two halves, and the
               // checked state shows the bottom half by shifting it up.
               int checkX = rowX + this.buffer.getWidth() + this.checkMargin / 2;
               int checkY = this.originY + (index - this.topItem) * this.rowHeight + (this.rowHeight - this.checkOn.getHeight() / 2) / 2;
               g.clipRect(checkX, checkY, this.checkOn.getWidth(), this.checkOn.getHeight() / 2);
               if(this.checked[index]) {
                  g.drawImage(this.checkOn, checkX, checkY - this.checkOn.getHeight() / 2, 0);
               } else {
                  g.drawImage(this.checkOn, checkX, checkY, 0);
               }

               ByteCodec.resetClip(g);
               // Puts the row clip back for the next row's text.
               g.clipRect(rowX + this.borderWidth, this.originY, this.contentWidth - (this.borderWidth << 1), this.viewHeight);
            }
         }

         g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
         if(this.listMode) {
            this.indicator.draw(g);
         } else if(this.gridMode) {
            byte currentPage = 0;
            byte currentRow = 0;
            byte rowsOnPage = 0;
            // Works out the page and the row within the page from the selection. For example, with
            // 4 per page and 7 items, selectedItem 5 gives position 2, page 0+1=1, row 1 and 3
            // rows on that page. selectedItem 3 gives position 0, so page 0 and row 3.
            if(this.columnsPerPage > 0) {
               byte position = (byte)((this.selectedItem + 1) % this.columnsPerPage);
               currentPage = (byte)((this.selectedItem + 1) / this.columnsPerPage - 1);
               if(position != 0) {
                  ++currentPage;
               } else {
                  position = this.columnsPerPage;
               }

               currentRow = (byte)(position - 1);
               rowsOnPage = (byte)(this.itemCount - currentPage * this.columnsPerPage);
               if(rowsOnPage > this.columnsPerPage) {
                  rowsOnPage = this.columnsPerPage;
               }
            }

            // Page markers are centred in a row below the view; row markers are centred vertically
            // down the left edge.
            int pagesX = this.originX + (this.viewWidth - this.pageCount * this.cellWidth) / 2;
            int rowsY = this.originY + (this.viewHeight - rowsOnPage * this.cellHeight) / 2;

            int cell;
            for(cell = 0; cell < rowsOnPage; ++cell) {
               g.clipRect(this.originX, rowsY + this.cellHeight * cell, this.cellImage.getWidth(), this.cellImage.getHeight() / 2);
               if(cell == currentRow) {
                  g.drawImage(this.cellImage, this.originX, rowsY + this.cellHeight * cell - this.cellImage.getHeight() / 2, 0);
               } else {
                  g.drawImage(this.cellImage, this.originX, rowsY + this.cellHeight * cell, 0);
               }

               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            }

            // Page markers are drawn only when no extra height has been set.
            for(cell = 0; cell < this.pageCount && this.extraHeight == 0; ++cell) {
               g.clipRect(pagesX + this.cellWidth * cell, this.originY + this.viewHeight, this.cellImage.getWidth(), this.cellImage.getHeight() / 2);
               if(cell == currentPage) {
                  g.drawImage(this.cellImage, pagesX + this.cellWidth * cell, this.originY + this.viewHeight - this.cellImage.getHeight() / 2, 0);
               } else {
                  g.drawImage(this.cellImage, pagesX + this.cellWidth * cell, this.originY + this.viewHeight, 0);
               }

               g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            }
         }

         return true;
      }
   }

   /**
    * Always returns true. On the last visible row it shifts the window down by one if more items
    * follow; otherwise it wraps to the first item and resyncs the indicator.
    */
   public final boolean moveNext() {
      this.cancelTask();
      if(this.rowInPage + 1 >= this.pageRows) {
         if(this.selectedItem + 1 < this.itemCount) {
            ++this.selectedItem;
            ++this.topItem;
            this.indicator.scrollForward();
         } else {
            this.resetPosition();
            this.updateIndicator();
         }
      } else {
         ++this.selectedItem;
         ++this.rowInPage;
      }

      return true;
   }

   /**
    * Radio-style choice: it clears every flag, then checks only the selection. It needs checked to
    * cover byteItems, so check marks must have been on at setByteItems, or setChecked called.
    */
   public final boolean selectCurrent() {
      for(int index = 0; index < this.byteItems.length; ++index) {
         this.checked[index] = false;
      }

      this.checked[this.selectedItem] = true;
      return true;
   }

   /**
    * Returns the first checked index, or 0 when none is checked, which looks the same as item 0
    * being checked.
    */
   public final short getCheckedIndex() {
      short result = 0;

      for(int index = 0; index < this.checked.length; ++index) {
         if(this.checked[index]) {
            result = (short)index;
            break;
         }
      }

      return result;
   }

   /**
    * At the top visible row it shifts the window up by one, or wraps to the last item when already
    * on item 0.
    */
   public final boolean movePrevious() {
      this.cancelTask();
      if(this.selectedItem == this.topItem) {
         if(this.selectedItem != 0) {
            --this.selectedItem;
            --this.topItem;
            this.indicator.scrollBackward();
         } else {
            this.moveToEnd();
            this.updateIndicator();
         }
      } else {
         --this.selectedItem;
         --this.rowInPage;
      }

      return true;
   }

   /**
    * Puts the item at the top when possible, otherwise clamps so the last page is full. For
    * example, 10 items, 4 rows and item 8 give topItem 6 and rowInPage 2.
    */
   public final void scrollToItem(int item) {
      this.selectedItem = item;
      this.topItem = item > this.itemCount - this.pageRows?this.itemCount - this.pageRows:item;
      this.updateRowInPage();
      if(this.listMode) {
         this.indicator.scrollTo(this.selectedItem);
      }

   }

   /**
    * Frame rectangle as x, y, width, height; unlike paintContent it leaves out extraHeight and the
    * screen cap.
    */
   public final short[] getBounds() {
      short[] bounds = new short[]{(short)(this.originX - 4), (short)(this.originY - 4), (short)(this.viewWidth + 8), (short)(this.viewHeight + this.cellHeight + 8)};
      return bounds;
   }

   public final int getSelectedItem() {
      return this.selectedItem;
   }

   public final void setSelectedItem(int item) {
      this.selectedItem = item;
   }

   public final byte[] getItem(int index) {
      return this.byteItems[index];
   }

   public final int getTopItem() {
      return this.topItem;
   }

   public final int getBottom() {
      return this.originY + this.viewHeight + this.extraHeight;
   }

   public final void setTopItem(int item) {
      this.topItem = item;
   }

   public final void setAutoScroll(boolean enabled) {
      this.autoScroll = enabled;
   }

   public final int getItemCount() {
      return this.itemCount;
   }

   /**
    * Call this after setSelectedItem or setTopItem so that painting and moves use a matching row.
    */
   public final void updateRowInPage() {
      this.rowInPage = this.selectedItem - this.topItem;
   }

   public final void resetPosition() {
      this.rowInPage = 0;
      this.topItem = 0;
      this.selectedItem = 0;
   }

   /**
    * For example, 10 items and 4 rows give selectedItem 9, topItem 6 and rowInPage 3.
    */
   public final void moveToEnd() {
      this.rowInPage = this.pageRows - 1;
      this.selectedItem = this.itemCount - 1;
      this.topItem = this.selectedItem - this.rowInPage;
      this.updateRowInPage();
   }

   public final int getPageRows() {
      return this.pageRows;
   }

   private void resetState() {
      this.itemCount = 0;
      this.topItem = 0;
      this.pageRows = 0;
      this.rowInPage = 0;
      this.selectedItem = 0;
      this.byteItems = null;
      this.intItems = null;
   }

   /**
    * Needs viewWidth and the mode set first. contentWidth is viewWidth - 8, minus cellWidth in
    * list or grid mode, minus twice checkMargin with check marks; for example 200 - 8 - 20 - 20 =
    * 152. The bar is tiled, its edge bands are filled, and then they are capped with the border
    * image halves.
    */
   private void buildBuffer() {
      if(this.showCheckmarks) {
         this.checkOn = AppConfig.fontSize == 2?AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/mth.rd"):AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/mth.rd");
      }

      int height = this.octImage.getHeight();
      this.contentWidth = (short)(this.viewWidth - 8);
      if(this.listMode || this.gridMode) {
         this.contentWidth -= this.cellWidth;
      }

      if(this.showCheckmarks) {
         this.contentWidth -= this.checkMargin << 1;
      }

      this.rowHeight = (short)height;
      this.buffer = Image.createImage(this.contentWidth, height);
      Graphics bufferGraphics = this.buffer.getGraphics();
      ByteCodec.drawTiled(bufferGraphics, this.octImage, this.contentWidth, height, 0, 0);
      bufferGraphics.setColor(this.fillColor);
      bufferGraphics.fillRect(0, 0, this.borderWidth, height);
      bufferGraphics.fillRect(this.contentWidth - this.borderWidth, 0, this.borderWidth, height);
      // left half of the border image on the left edge, right half on the right edge
      bufferGraphics.clipRect(0, 0, this.borderWidth, this.osdImage.getHeight());
      bufferGraphics.drawImage(this.osdImage, 0, 0, 0);
      bufferGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
      bufferGraphics.clipRect(this.contentWidth - this.borderWidth, 0, this.borderWidth, this.osdImage.getHeight());
      // Shifted left by one borderWidth so that the image's right half lands in the right edge
      // band.
      bufferGraphics.drawImage(this.osdImage, this.contentWidth - this.borderWidth - this.borderWidth, 0, 0);
      bufferGraphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
   }

   /**
    * Grid mode draws its own markers, so only list mode feeds the indicator.
    */
   private void updateIndicator() {
      if(!this.gridMode) {
         this.indicator.setItems(this.itemCount, this.pageRows, this.rowHeight);
         this.indicator.scrollTo(this.selectedItem);
      }

   }

   public final Image getCellImage() {
      return this.cellImage;
   }

   /**
    * Byte items win when non-empty. In grid mode pageCount rounds up: viewHeight 100, cellHeight
    * 20 and 12 items give 5 per page and 3 pages. A zero count yields 0 pages without dividing.
    */
   private void recalcCounts() {
      this.pageRows = this.viewHeight / this.rowHeight;
      int byteCount = this.byteItems != null?this.byteItems.length:0;
      int intCount = this.intItems != null?this.intItems.length:0;
      this.itemCount = byteCount > 0?byteCount:intCount;
      if(this.itemCount < this.pageRows) {
         this.pageRows = this.itemCount;
      }

      if(this.gridMode) {
         this.columnsPerPage = (byte)(this.viewHeight / this.cellHeight);
         if(this.itemCount < this.columnsPerPage) {
            this.columnsPerPage = (byte)this.itemCount;
         }

         this.pageCount = this.columnsPerPage == 0?0:(byte)(this.itemCount / this.columnsPerPage);
         if(this.columnsPerPage != 0 && this.itemCount % this.columnsPerPage != 0) {
            ++this.pageCount;
         }
      }

   }

   public final void cancelTask() {
      if(this.scrollTask != null) {
         this.scrollTask.cancel();
         this.scrollTask = null;
      }

   }

   /**
    * Stashes the running task's text, offset and max, then stops it; it does nothing when no task
    * runs.
    */
   public final void saveState() {
      if(this.scrollTask != null) {
         this.savedData = this.scrollTask.getData();
         this.savedOffset = this.scrollTask.getMax();
         this.savedPosition = this.scrollTask.getOffset();
         this.cancelTask();
      }

   }

   /**
    * Resumes the stashed scroll after 10 ms and clears the stash, so a second call does nothing
    * until saveState runs again.
    */
   public final void restoreState() {
      if(this.savedData != null) {
         this.ensureTask();
         ScrollTask.setDataOf(this.scrollTask, this.savedData);
         ScrollTask.setOffsetOf(this.scrollTask, this.savedPosition);
         ScrollTask.setMaxOf(this.scrollTask, this.savedOffset);
         this.savedData = null;
         this.savedPosition = 0;
         this.savedOffset = 0;
         this.timer.schedule(this.scrollTask, 10L, 100L);
      }

   }

   /**
    * Hit test that also selects the row under the point. It returns -1 outside the view or below
    * the last item; the bottom edge counts as inside but maps to row pageRows and so gives -1.
    */
   public final int itemAt(int x, int y) {
      if(x >= this.originX && x <= this.originX + this.viewWidth && y >= this.originY && y <= this.originY + this.viewHeight) {
         int row = (y - this.originY) / this.rowHeight;
         if(row + this.topItem < this.itemCount && row < this.pageRows) {
            this.selectedItem = row + this.topItem;
            this.rowInPage = row;
            return this.selectedItem;
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Always cancels first, so every call yields a new task.
    */
   private void ensureTask() {
      this.cancelTask();
      if(this.scrollTask == null) {
         this.scrollTask = new ScrollTask(this);
      }

   }

   static boolean isSupported() {
      return true;
   }

   /**
    * Lets ScrollTask reach the panel's canvas to request repaints.
    */
   static Canvas getCanvas(ScrollPanel panel) {
      return panel.canvas;
   }
}
