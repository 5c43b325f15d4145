/*
 * Full-screen canvas that shows one page of text for a chapter and page number, drawing each frame
 * into the shared off-screen image AppConfig.logoImage, which paint then copies to the screen. The
 * first paint while loading is set starts ReaderInitTask, which builds the PagerController, counts
 * pages and loads the text either directly or through PageLoadTask when fontScreen.useFast is set.
 * Key, repeat and pointer events all end up in keyPressed, which dispatches by mode: menu open,
 * dialog shown (the landscape flag) or normal reading. AppConfig.hasUpdate selects a rotated
 * layout built on swapped screen dimensions, which changes computeLayout, render, drawBanner and
 * which arrow keys scroll.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReaderCanvas2 extends Canvas {
   /**
    * Popup menu taken from the shared mainApp.pageScreen, so its scroll and window state outlive
    * this canvas.
    */
   private ListPanel menu;
   private TextPager reader;
   /**
    * Created only in initReader, so it is null until the first initialisation has run.
    */
   private PagerController pageView;
   private Canvas parentCanvas;
   /**
    * Passed unchanged to the PagerController constructor.
    */
   private final byte mode;
   /**
    * Current page text after one leading and one trailing tab character have been stripped.
    */
   private char[] pageText;
   private int pageNumber;
   /**
    * pageCount comes from ByteCodec.countFor; nothing here changes minPage from 1, and it is both
    * the lower bound for prevPage and the base of the shown page ratio.
    */
   private int pageCount = 1;
   private int minPage = 1;
   private int chapter;
   /**
    * Height of the text area, set by computeLayout and passed to reader.setHeight and the scroll
    * bar view size.
    */
   private int yOffset;
   private int textWidth;
   private int textX;
   private int textY;
   /**
    * Starts true so the first paint runs initialisation; while set, keyPressed ignores all input.
    */
   private boolean loading = true;
   private boolean menuOpen = false;
   /**
    * While true, paint shows the settingsScreen progress view instead of the page.
    */
   private boolean painting = false;
   /**
    * Set by showDialog; it makes paint draw splashScreen and routes keys to the dialog branch of
    * keyPressed.
    */
   private boolean landscape = false;
   private byte dialogType;
   /**
    * Maps each menu row index to an action code from 1 to 6, used when the selected row is
    * activated.
    */
   private byte[] menuActions;


   /**
    * Takes the text pager and menu from shared mainApp screens instead of creating them; pageView
    * stays null until initReader.
    */
   public ReaderCanvas2(Canvas parent, byte mode) {
      this.setFullScreenMode(true);
      this.mode = mode;
      this.parentCanvas = parent;
      this.reader = AppConfig.mainApp.formScreen;
      this.menu = AppConfig.mainApp.pageScreen;
   }

   protected final void sizeChanged(int width, int height) {
      // Only reacts when the new size is the stored screen size with width and height swapped
      if (AppConfig.mainApp.getCurrentDisplayable() == this && width == AppConfig.screenHeight && height == AppConfig.screenWidth && !this.loading) {
         if (this.menuOpen) {
            this.menuOpen = false;
            this.menu.cancelScroll();
         }
         // The painting flag makes any paint during the rebuild show the progress view; it is
         // cleared just before the final repaint.
         this.painting = true;
         this.painting = true;
         AppConfig.mainApp.gameCanvas.resizeTo(width, height, this, 2);
         AppConfig.mainApp.settingsScreen.advance();
         AppConfig.hasUpdate = true;
         this.toggleLayout();
         this.painting = false;
         this.repaint();
      }
   }

    private void applyReaderState() {
        ScrollBarView scrollBar = AppConfig.mainApp.optionsScreen;
        scrollBar = AppConfig.mainApp.optionsScreen;
        int offset = ScrollBarView.colorLight;
        scrollBar = AppConfig.mainApp.optionsScreen;
        ScrollBarView.init();
        scrollBar = AppConfig.mainApp.optionsScreen;
        scrollBar = AppConfig.mainApp.optionsScreen;
        ScrollBarView.release();
        // The scroll bar gets its own item width and the text area height, then the reader's line
        // count, lines per page and line height, and finally the current page index, so it matches
        // the freshly reflowed text.
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, this.yOffset);
        AppConfig.mainApp.optionsScreen.setItems(this.reader.lineCount, this.reader.linesPerPage, this.reader.lineHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(this.reader.pageIndex);
    }

   /**
    * Setting loading means the next paint of this canvas, after MainCanvas3 hands control back,
    * runs initialisation again.
    */
   private void openIndex() {
      this.loading = true;
      this.resetReader();
      MainCanvas3 bookmarkCanvas = new MainCanvas3(this);
      AppConfig.mainApp.setCanvas(bookmarkCanvas);
   }

   /**
    * The reader's page start is saved before hasUpdate is flipped and the text is reflowed, then
    * restored with seekTo, so the same text stays at the top after the switch.
    */
   private void toggleLayout() {
      int savedPos = this.reader.getPageStart();
      AppConfig.hasUpdate = !AppConfig.hasUpdate;
      this.computeLayout();
      this.reader.joinLines();
      this.updateCursor();
      this.reader.seekTo(savedPos);
      AppConfig.mainApp.optionsScreen.scrollTo(this.reader.pageIndex - 1);
      this.render();
      this.repaint();
   }

   /**
    * Example, normal layout with screenWidth 240, fontFamily 4 and itemWidth 6: textWidth = 240 -
    * 8 - 6 - 4 = 222 and textX = 4 + 6 + 2 = 12. In the rotated layout the width is taken from
    * screenHeight minus the footer, and text starts at y 0.
    */
   private void computeLayout() {
      if (AppConfig.hasUpdate) {
         this.textWidth = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
         this.yOffset = AppConfig.screenWidth - this.pageView.getHeight();
      } else {
         this.textWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
         this.yOffset = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight - this.pageView.getHeight();
      }

      if (AppConfig.hasUpdate) {
         this.textY = 0;
         this.textX = ScrollBarView.itemWidth + 2;
      } else {
         this.textY = ScreenRenderer2.headerHeight;
         this.textX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
      }

   }

   /**
    * Draws the pager buffer into logoImage only, so a repaint is still needed before it reaches
    * the screen.
    */
   private void drawBanner() {
       ByteCodec imageUtil = AppConfig.mainApp.painter;
       Graphics graphics = AppConfig.logoImage.getGraphics();
       if (AppConfig.hasUpdate) {
           // Rotate the PagerController buffer
           imageUtil = AppConfig.mainApp.painter;
           Image rotated = ByteCodec.rotate(pageView.getBuffer());
           // Draw centered vertically: y = (screenHeight - footer - width) / 2
           graphics.drawImage(rotated, 0,
                   (AppConfig.screenHeight - ScreenRenderer2.footerHeight - pageView.getWidth()) / 2, 0);
       } else {
           // Draw PagerController at bottom center
           graphics.drawImage(pageView.getBuffer(),
                   (AppConfig.screenWidth - pageView.getWidth()) / 2,
                   AppConfig.screenHeight - ScreenRenderer2.footerHeight - pageView.getHeight(),
                   0);
       }
   }

    /**
     * Each call rebuilds the whole frame in logoImage: background, scroll bar, text, then the
     * footer segments, page ratio and banner on top.
     */
    public final void render() {
        ByteCodec imageUtil;
        Graphics g;
        int reservedWidth;

        // In rotated mode the image is recreated with swapped dimensions, so the text is drawn in
        // the rotated coordinate space before the image is turned.
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }

        imageUtil = AppConfig.mainApp.painter;
        g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, AppConfig.hasUpdate);
        AppConfig.mainApp.optionsScreen.draw(g);

        this.reader.setGraphics(g);
        this.reader.setOffset(this.textX, this.textY);
        this.reader.draw();

        if (AppConfig.hasUpdate) {
            imageUtil = AppConfig.mainApp.painter;
            // The Graphics is fetched again from the rotated image so that the footer, ratio and
            // banner below land on the new image, not the replaced one.
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            imageUtil = AppConfig.mainApp.painter;
            g = AppConfig.logoImage.getGraphics();
        }

        if (!AppConfig.hasUpdate) {
            AppConfig.mainApp.commandHandler.drawLabel(g, this.chapter, this.pageNumber);
        }

        // drawSegments returns the width used, which goes into the width check for the page ratio
        // below.
        if (this.menuOpen) {
            reservedWidth = AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 3);
        } else if (this.landscape) {
            reservedWidth = AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 1, (byte) 0, (byte) 2);
        } else {
            reservedWidth = AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 4, (byte) 0, (byte) 3);
        }

        // The ratio is drawn only when the chapter has more than one page.
        if (this.minPage != this.pageCount) {
            String maxRatio = String.valueOf(this.pageCount - this.minPage + 1)
                    + "/"
                    + (this.pageCount - this.minPage + 1);
            String currentRatio;

            // The fit test uses the widest possible label, pageCount/pageCount; example: with
            // pageCount 12, "12/12" is measured, and if it does not fit, page 3 shows "3",
            // otherwise "3/12".
            if ((AppConfig.mainApp.searchScreen.measureText(maxRatio) + reservedWidth)
                    + AppConfig.mainApp.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                currentRatio = String.valueOf(this.pageNumber - this.minPage + 1);
            } else {
                currentRatio = String.valueOf(this.pageNumber - this.minPage + 1)
                        + "/"
                        + (this.pageCount - this.minPage + 1);
            }

            int labelWidth = AppConfig.mainApp.searchScreen.measureText(currentRatio) + 4;

            // The first flag is false on the first page and the second is false on the last page;
            // every other page passes true for both.
            if (this.pageNumber == this.minPage) {
                AppConfig.mainApp.commandHandler.drawArrows(g, false, true, labelWidth);
            } else if (this.pageNumber == this.pageCount) {
                AppConfig.mainApp.commandHandler.drawArrows(g, true, false, labelWidth);
            } else {
                AppConfig.mainApp.commandHandler.drawArrows(g, true, true, labelWidth);
            }

            int startX = (AppConfig.screenWidth - AppConfig.mainApp.searchScreen.measureText(currentRatio)) / 2;
            // Vertically centres the glyphs inside the footer band at the bottom of the screen.
            int startY = AppConfig.screenHeight
                    - (ScreenRenderer2.footerHeight - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2
                    - AppConfig.mainApp.searchScreen.getGlyphHeight();

            if (AppConfig.cacheEnabled) {
                AppConfig.mainApp.searchScreen.drawText(g, currentRatio, startX, startY, (byte) 0);
            } else {
                AppConfig.mainApp.searchScreen.drawText(g, currentRatio, startX, startY, (byte) 2);
            }
        }

        drawBanner();
    }

   /**
    * Moves one line and steps the scroll bar by the same amount; nothing happens at pageIndex 0.
    */
   private void scrollUp() {
      if(this.reader.pageIndex != 0) {
         this.reader.prevLine();
         AppConfig.mainApp.optionsScreen.scrollBackward();
         this.render();
         this.repaint();
      }

   }

   /**
    * Stops once the reader reports lastPage, so repeated presses at the end do nothing.
    */
   public final void scrollDown() {
      if(!this.reader.lastPage) {
         this.reader.nextLine();
         AppConfig.mainApp.optionsScreen.scrollForward();
         this.render();
         this.repaint();
      }

   }

   public static void refreshData() {
      AppConfig.mainApp.fontScreen.updatePath();
   }

    /**
     * Pushes the computed text size into the reader and reflows it before the scroll bar reads the
     * new line counts.
     */
    private void updateCursor() {
        this.reader.setWidth(this.textWidth);
        this.reader.setHeight(this.yOffset);
        this.reader.reflowAll();

        if (AppConfig.hasUpdate) {
            this.applyReaderState();
            // The scroll bar origin matches the text offsets: (0, 0) in rotated mode, otherwise to
            // the left of textX at headerHeight.
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
            this.applyReaderState();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }
    }

   /**
    * Clears highlights before control passes to another screen.
    */
   private void resetReader() {
      this.reader.getPageStart();
      this.reader.clearHighlights();
   }

   public final void paint(Graphics graphics) {
      if(this.painting) {
         AppConfig.mainApp.settingsScreen.paint(graphics);
      } else if(this.loading) {
          ReaderCanvas2 canvas = this;
          // painting is set before the thread starts, so later paints during initialisation take
          // the first branch and do not start a second ReaderInitTask.
          canvas.painting = true;
          AppConfig.mainApp.settingsScreen.reset(canvas, 3);
          ReaderInitTask task = new ReaderInitTask(canvas);
          new Thread(task).start();
      } else {
         // The finished frame already sits in logoImage; only the menu scroll overlay, the menu
         // and the dialog are painted over it.
         graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
         if(this.menu.isScrolling()) {
            this.menu.paintOverlay(graphics);
         }

         // the menu's first paints start its slide-in, which ends the pause that holds the keys (as the twins do)
         if(this.menuOpen && AppConfig.mainApp.pageScreen.paused) {
            AppConfig.mainApp.pageScreen.paint(graphics);
         }

         if(this.landscape) {
            AppConfig.mainApp.splashScreen.paint(graphics);
         }

      }
   }

   private void updatePageCount() {
      ByteCodec imageUtil = AppConfig.mainApp.painter;
      // A page number of 0 is raised to 1 only for chapters 1 and 9; other chapters keep page 0,
      // which nextPage sets when lastAction is 2.
      this.pageCount = ByteCodec.countFor(this.chapter);
      if(this.pageNumber == 0 && (this.chapter == 1 || this.chapter == 9)) {
         ++this.pageNumber;
      }

      this.pageView.showPage(this.chapter, this.pageNumber, this.pageCount);
   }

   private void startLoading() {
      PageLoadTask task = new PageLoadTask(this);
      (new Thread(task)).start();
   }

   /**
    * Fetches the page text, strips edge tabs, hands it to the reader, reflows and renders; the
    * call order matters because updateCursor reflows the text that setText installed.
    */
   private void loadPageText() {
      this.reader.clearHighlights();
      this.computeLayout();
      ReaderCanvas2 canvas = this;
      AppConfig.mainApp.fontScreen.updatePath();
      AppConfig.mainApp.fontScreen.enableIndex();
      AppConfig.mainApp.fontScreen.setSingleBlock();
      this.pageText = AppConfig.mainApp.fontScreen.getVerse((short)this.chapter, (short)this.pageNumber).toCharArray();
      char[] text;
      // Expects a non-empty string from getVerse. Example: "\tabc\t" (length 5) loses the trailing
      // tab to become "\tabc", then the leading one to become "abc".
      if(this.pageText[this.pageText.length - 1] == 9) {
         text = new char[this.pageText.length - 1];
         System.arraycopy(this.pageText, 0, text, 0, text.length);
         this.pageText = null;
         this.pageText = text;
      }

      if(this.pageText[0] == 9) {
         text = new char[this.pageText.length - 1];
         System.arraycopy(this.pageText, 1, text, 0, text.length);
         this.pageText = null;
         this.pageText = text;
      }

      TextPager pager = this.reader;
      char[] textBuffer = this.pageText;
      char[] formattedText = this.pageText;
      pager.setText(textBuffer);
      formattedText = this.pageText;
      this.updateCursor();
      this.render();
   }

   /**
    * Returns true when the page or chapter changed. Within a chapter, fontScreen.useFast loads on
    * a PageLoadTask thread; crossing to the previous chapter always loads synchronously and lands
    * on page 1, not on the last page.
    */
   public final boolean prevPage() {
      if(this.pageNumber > this.minPage) {
         --this.pageNumber;
         if(AppConfig.mainApp.fontScreen.useFast) {
            this.startLoading();
         } else {
            this.loadPageText();
         }

         return true;
      } else if(AppConfig.lastAction == 1 && this.chapter > 1) {
         this.pageNumber = 1;
         --this.chapter;
         this.updatePageCount();
         this.loadPageText();
         return true;
      } else {
         return false;
      }
   }

   /**
    * At the last page, lastAction 1 moves to page 1 of the next chapter while chapter is below
    * 114, and lastAction 2 restarts the same chapter at page 0, which updatePageCount raises to 1
    * for chapters 1 and 9.
    */
   public final boolean nextPage() {
      if(this.pageNumber < this.pageCount) {
         ++this.pageNumber;
         this.loadPageText();
         return true;
      } else if(AppConfig.lastAction == 1 && this.chapter < 114) {
         this.pageNumber = 1;
         ++this.chapter;
         this.updatePageCount();
         this.loadPageText();
         return true;
      } else if(AppConfig.lastAction == 2) {
         this.pageNumber = 0;
         this.updatePageCount();
         this.loadPageText();
         return true;
      } else {
         return false;
      }
   }

   protected final void keyPressed(int keyCode) {
      // Input is ignored while loading and while the menu's paused flag holds the keys.
      if(!this.loading && !AppConfig.mainApp.pageScreen.paused) {
         ReaderCanvas2 canvas;
         if(this.menuOpen) {
            // --- Menu navigation mode ---
            canvas = this;
            switch(keyCode) {
            case -22:
            case -11:
            case -7:
               canvas.menuOpen = false;
               canvas.menu.cancelScroll();
               canvas.render();
               canvas.repaint();
               return;
            case -21:
            case -6:
            case -5:
               // The selection is read before cancelScroll and resetWindow change the menu state.
               int selectedIdx = canvas.menu.selectedIndex;
               canvas.menu.cancelScroll();
               canvas.menu.resetWindow();
               canvas.menuOpen = false;

               switch(canvas.menuActions[selectedIdx]) {
               case 1:
                  canvas.reloadCurrent();
                  return;
               case 2:
                  canvas.toggleLayout();
                  return;
               case 3:
                  canvas.openIndex();
                  return;
               case 4:
                  canvas.openHelp();
                  return;
               case 5:
                  return;
               case 6:
                  ReaderCanvas2 canvas2 = canvas;
                  // Like openIndex, setting loading makes this canvas initialise again when
                  // DownloadScreen shows it once more.
                  canvas.loading = true;
                  canvas2.resetReader();
                  AppConfig.notifyEnabled = true;
                  DownloadScreen downloader = new DownloadScreen(AppConfig.mainApp, canvas2, (byte)5);
                  downloader.initState();
                  AppConfig.mainApp.setCanvas(downloader);
                  return;
               default:
                  return;
               }
            case -2:
               canvas.menu.moveDown();
               // drawMenu draws into logoImage, so the menu becomes part of the frame that paint
               // copies.
               canvas.drawMenu();
               canvas.repaint();
               return;
            case -1:
               canvas.menu.moveUp();
               canvas.drawMenu();
               canvas.repaint();
               return;
            default:
               return;
            }
         } else if(this.landscape) {
            // --- Dialog mode ---
            canvas = this;
            // Only dialog types 1 and 2 react, and only to the activate keys, which close the
            // dialog and pass -5 on to the pager.
            switch(this.dialogType) {
            case 1:
            case 2:
               switch(keyCode) {
               case -21:
               case -6:
               case -5:
                  ReaderCanvas2 canvas2 = canvas;
                  canvas.landscape = false;
                  canvas2.dialogType = 0;
                  canvas.pageView.handleKey(-5);
                  canvas.drawBanner();
                  return;
               default:
                  return;
               }
            default:
               return;
            }
         } else {
            // --- Normal mode ---
            if(keyCode >= 35 && keyCode <= 57) {
               canvas = this;
               if(!this.pageView.isPlaying()) {
                  this.menuOpen = false;
                  // Dispatch digit shortcuts
                  switch(keyCode) {
                  case 35: // '#'
                     this.toggleLayout();
                     break;
                  case 42: // '*'
                     this.reloadCurrent();
                     break;
                  case 48: // '0'
                     this.openIndex();
                     break;
                  case 52: // '4'
                     this.openHelp();
                     break;
                  }
               }
            }

            // Let the pager handle the key first
            if(this.pageView.handleKey(keyCode)) {
               return;
            }

            switch(keyCode) {
            case -22:
            case -7:
               canvas = this;
               if(!this.pageView.isPlaying()) {
                  ((PageController)canvas.parentCanvas).reopenPage(canvas.chapter, canvas.pageNumber, 114, 1);
                  AppConfig.mainApp.setCanvas(canvas.parentCanvas);
               }
               break;
            case -21:
            case -6:
            case -5:
               canvas = this;
               if(!this.pageView.isPlaying()) {
                  canvas.menuOpen = true;
                  canvas.menuActions = new byte[6];
                  canvas.menuActions[0] = 1;
                  canvas.menuActions[1] = 2;
                  canvas.menuActions[2] = 3;
                  canvas.menuActions[3] = 4;
                  canvas.menuActions[4] = 5;
                  canvas.menuActions[5] = 6;
                  byte[][] ITEMS = new byte[6][];
                  byte[][] MENUS = new byte[][]{
                        // actions 1-6 as ChapterSession's menu rows 1, 2, 6, 12, 15, 7 (action 5 does nothing; its row is
                        // the one both twins show before help)
                        null,
                        { 5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58 },
                        { 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 },
                        { 5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58 },
                        { 32, 1, 10, 34, 26, 12, 30, -33, -57, -71, -58 },
                        { 5, 27, 76, 33, 55, 1, 4 },
                        { 12, 0, 29, 25, 22, 1 }
                  };

                  // Rows are looked up by action code, which starts at 1, so the null row of MENUS
                  // is never used.
                  for(int idx = 0; idx < 6; ++idx) {
                     ITEMS[idx] = MENUS[canvas.menuActions[idx]];
                  }

                  ListPanel menuPanel = canvas.menu;
                  Image iconStrip = AppConfig.logoImage;
                  menuPanel.configure(ITEMS.length);
                  canvas.menu.setEntries(ITEMS, canvas);
                  canvas.menu.resetWindow();
                  canvas.repaint();
               }
               break;
            case -4:
               canvas = this;
               // In the rotated layout the scroll keys are -4 and -3; in the normal layout they
               // are -1 and -2.
               if(AppConfig.hasUpdate) {
                  canvas.scrollUp();
               }
               break;
            case -3:
               canvas = this;
               if(AppConfig.hasUpdate) {
                  canvas.scrollDown();
               }
               break;
            case -2:
               canvas = this;
               if(!AppConfig.hasUpdate) {
                  canvas.scrollDown();
               }
               break;
            case -1:
               canvas = this;
               if(!AppConfig.hasUpdate) {
                  canvas.scrollUp();
               }
            }
         }
      }
   }

   /**
    * Same save, reflow and seekTo sequence as toggleLayout, but it cycles the font size instead of
    * the layout, so the reading position survives the size change.
    */
   private void reloadCurrent() {
      int savedPos;
      savedPos = this.reader.getPageStart();
      this.reader.cycleFontSize();
      this.reader.joinLines();
      this.updateCursor();
      this.reader.seekTo(savedPos);
      AppConfig.mainApp.optionsScreen.scrollTo(this.reader.pageIndex);
      this.render();
      this.repaint();
   }

   private void openHelp() {
      this.loading = true;
      this.resetReader();
      ContentsScreen helpCanvas = new ContentsScreen();
      // set up as the recitation twin does (ReadingCanvas.openSearch)
      helpCanvas.openSearch(this, this.chapter, this.pageNumber, 0, AppConfig.sortOrder, AppConfig.styleNamesB[AppConfig.sortOrder], AppConfig.cipherTableB[AppConfig.sortOrder], (byte) 1);
      AppConfig.mainApp.setCanvas(helpCanvas);
   }

   /**
    * Paints the menu into the off-screen frame; callers repaint afterwards.
    */
   private void drawMenu() {
      ByteCodec imageUtil = AppConfig.mainApp.painter;
      Graphics graphics = AppConfig.logoImage.getGraphics();
      this.menu.paint(graphics);
   }

   /**
    * Sets the dialog flags for any type, but only types 1 and 2 show the splash screen with this
    * canvas.
    */
   private void showDialog(byte type, byte[] items) {
      this.landscape = true;
      this.dialogType = type;
      switch(type) {
      case 1:
      case 2:
         AppConfig.mainApp.splashScreen.show(this, items, (byte)1, (byte)1);
      default:
      }
   }

   public final void showSaveDialog() {
      showDialog((byte)1, new byte[]{});
   }

   public final void showLoadDialog() {
      showDialog((byte)2, new byte[]{});
   }

   /**
    * Held keys repeat the full keyPressed handling, so scrolling continues while a key is held.
    */
   protected final void keyRepeated(int keyCode) {
      keyPressed(keyCode);
   }

   /**
    * Each drag update that yields gesture 21 to 24 fires the matching key code, so one long drag
    * can scroll several times.
    */
   protected final void pointerDragged(int x, int y) {
      AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);
      switch(AppConfig.mainApp.aboutScreen.detectGesture()) {
      case 21:
         keyPressed(-2);
         break;
      case 22:
         keyPressed(-4);
         break;
      case 23:
         keyPressed(-1);
         break;
      case 24:
         keyPressed(-3);
      }

   }

   /**
    * Records where the touch started; pointerDragged and pointerReleased measure gestures from
    * this point.
    */
   protected final void pointerPressed(int x, int y) {
      AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
   }

   protected final void pointerReleased(int x, int y) {
      // A touch already turned into keys while dragging is not handled again on release.
      if(!AppConfig.mainApp.aboutScreen.swiped) {
         AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
         switch(AppConfig.mainApp.aboutScreen.detectGesture()) {
         case 10:
            // Gesture 10 goes on to the menu and pager hit tests only in the rotated layout;
            // gesture 20 always does.
            if(!AppConfig.hasUpdate) {
               return;
            }
            break;
         case 20:
            break;
         case 31:
            this.keyPressed(-6);
            return;
         case 32:
            this.keyPressed(-5);
            return;
         case 33:
            this.keyPressed(-7);
            return;
         default:
            return;
         }

         if(this.menuOpen) {
            int selectedIdx = this.menu.selectedIndex;
            // A result of -1 is skipped, which leaves the menu unchanged.
            int hitIdx = this.menu.handleTouch(x, y);
            if(hitIdx != -1) {
               // Tapping the selected entry activates it, any other entry just moves the selection
               if(hitIdx == selectedIdx) {
                  this.keyPressed(-5);
                  return;
               }
               this.drawMenu();
               this.repaint();
            }
            return;
         }

         // Pager touches are ignored while a dialog is shown; a hit redraws only the banner.
         if(!this.landscape && this.pageView.handlePointer(x, y)) {
            this.drawBanner();
         }
      }
   }

   /**
    * Only stores the values; they take effect when initReader runs on the next paint while loading
    * is set.
    */
   public final void setPosition(int chapter, int page) {
      this.chapter = chapter;
      this.pageNumber = page;
   }

   /**
    * Runs on the ReaderInitTask thread. The synchronous path clears the flags and repaints here;
    * the fast path leaves that to PageLoadTask.
    */
   static void initReader(ReaderCanvas2 canvas) {
      AppConfig.mainApp.settingsScreen.advance();
      canvas.pageView = new PagerController(canvas, (byte)21, canvas.mode);
      canvas.updatePageCount();
      if(!AppConfig.mainApp.fontScreen.useFast) {
         canvas.loadPageText();
         canvas.painting = false;
         canvas.loading = false;
         canvas.repaint();
      } else {
         canvas.startLoading();
      }

   }

   /**
    * Static accessors give the task classes access to private state; the two clear methods always
    * return false.
    */
   static int getChapter(ReaderCanvas2 canvas) {
      return canvas.chapter;
   }

   static boolean clearPainting(ReaderCanvas2 canvas) {
      canvas.painting = false;
      return false;
   }

   static boolean clearLoading(ReaderCanvas2 canvas) {
      canvas.loading = false;
      return false;
   }

   static void reloadText(ReaderCanvas2 canvas) {
      canvas.loadPageText();
   }
}
