/*
 * Shows one page of a surah on a full-screen canvas and handles paging, scrolling, a pop-up menu,
 * a selection list and overlays. render builds the whole page off screen in AppConfig.logoImage
 * (background, scroll bar, text lines, footer segments, page indicator and toolbar), and paint
 * only copies that image and draws any menu or overlay above it. Loading runs on a worker thread:
 * the first paint while loading starts ScreenStarter, whose call to initialize builds the toolbar,
 * loads the page and clears the loading flag. Pointer gestures are turned into key codes and sent
 * through keyPressed, where the menu, overlay and selection states are checked in that order. When
 * AppConfig.hasUpdate is set, the page is drawn with width and height swapped and then rotated.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReadingCanvas extends Canvas {
    private ListPanel menu;
    private TextLayout verseView;
    private PagerController toolbar;
    private Canvas parent;
    private KeyHandler selector;
    private ScrollPanel settings;
    /**
     * Set once in the constructor and passed to the toolbar; when it is 0, showMenu offers menu
     * ids 6 and 4 (the latter only on a nonzero page).
     */
    private final byte mode;
    /**
     * Bytes of the current page as handed to verseView, after loadPage strips any leading marker
     * byte.
     */
    private byte[] pageData;
    private int pageIndex;
    /**
     * Starts at 1 so render draws no page indicator until updatePageCount has run.
     */
    private int pageCount = 1;
    private int surah;
    private int areaWidth;
    private int areaHeight;
    private int textX;
    private int textY;
    /**
     * True from construction until initialize finishes, and set again before handing the display
     * to another screen; while true, keys are ignored and paint shows a progress screen instead of
     * the page.
     */
    private boolean loading = true;
    private boolean menuVisible = false;
    /**
     * Keeps paint from starting a second loader thread, and makes it draw the settingsScreen
     * progress view while a load or resize is under way.
     */
    private boolean resizing = false;
    /**
     * True while the selector's list is shown over the page; keys then go to the selection branch
     * of keyPressed.
     */
    private boolean selectionMode = false;
    private boolean overlayActive = false;
    /**
     * Which overlay is open: types 1 and 2 close only on a select key, type 3 closes on any key.
     */
    private byte overlayType;
    /**
     * Maps each row of the shown menu to a fixed menu id 0 to 7; keyPressed reads
     * menuItems[selectedIndex] to decide the action.
     */
    private byte[] menuItems;

    /**
     * Takes the shared screen objects from AppConfig.mainApp, so any state other screens left in
     * them carries over here; the toolbar is built later, in initialize.
     */
    public ReadingCanvas(Canvas parent, byte mode) {
        setFullScreenMode(true);
        this.mode = mode;
        this.parent = parent;
        verseView = AppConfig.mainApp.menuScreen;
        menu = AppConfig.mainApp.pageScreen;
        selector = AppConfig.mainApp.errorScreen;
        settings = AppConfig.mainApp.noteScreen;
    }

    protected final void sizeChanged(int width, int height) {
        // Reacts only when this canvas is on display, the new size equals the stored screen size
        // with width and height swapped, and no load is running.
        if (AppConfig.mainApp.getCurrentDisplayable() == this && width == AppConfig.screenHeight && height == AppConfig.screenWidth && !loading) {
            if (menuVisible) {
                menuVisible = false;
                menu.cancelScroll();
            }
            resizing = true;
            AppConfig.mainApp.gameCanvas.resizeTo(width, height, this, 2);
            ((MainCanvas) parent).prepare();
            AppConfig.mainApp.settingsScreen.advance();
            // hasUpdate is forced to true here and toggleOrientation then flips it, so after a
            // rotation event the canvas always ends in the unrotated layout.
            AppConfig.hasUpdate = true;
            toggleOrientation();
            resizing = false;
            repaint();
        }
    }

    /**
     * Points the shared scroll bar at the current text layout: view size, total lines, lines per
     * page and line height, then the current line.
     */
    private void syncPosition() {
        ScrollBarView scrollBar = AppConfig.mainApp.optionsScreen;
        int colorLight = ScrollBarView.colorLight;
        ScrollBarView.init();
        ScrollBarView scrollBar2 = AppConfig.mainApp.optionsScreen;
        ScrollBarView.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, areaWidth);
        AppConfig.mainApp.optionsScreen.setItems(verseView.lineCount, verseView.linesPerPage, verseView.lineHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(verseView.lineIndex);
    }

    /**
     * Marks the canvas as loading so paint and keys stay idle while MainCanvas3 is on display.
     */
    private void reloadScreen() {
        loading = true;
        resetText();
        MainCanvas3 menuScreen = new MainCanvas3(this);
        AppConfig.mainApp.setCanvas(menuScreen);
    }

    /**
     * Keeps the same text at the top across the change by saving the character offset of the
     * current line, relaying the text and seeking back to it.
     */
    private void toggleOrientation() {
        int lineStart = verseView.getCurrentLineStart();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        computeLayout();
        verseView.replaceBreakMarkers();
        layoutText();
        verseView.seekToChar(lineStart);
        // The scroll bar is placed one line before lineIndex here, whereas reflowText uses
        // lineIndex itself.
        AppConfig.mainApp.optionsScreen.scrollTo(verseView.lineIndex - 1);
        render();
        repaint();
    }

    /**
     * Derives the text area and its origin from the screen size for the current orientation.
     * Unrotated example with screenWidth 240, fontFamily 4 and itemWidth 6: areaHeight = 240 - 8 -
     * 6 - 4 = 222 and textX = 4 + 6 + 2 = 12, so fontFamily serves as a margin on each side and
     * the scroll bar sits left of the text.
     */
    private void computeLayout() {
        if (AppConfig.hasUpdate) {
            areaHeight = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            areaWidth = AppConfig.screenWidth - toolbar.getHeight();
        } else {
            // fontFamily << 1 is twice fontFamily, one margin on each side.
            areaHeight = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            areaWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight - toolbar.getHeight();
        }
        if (AppConfig.hasUpdate) {
            textY = 0;
            textX = ScrollBarView.itemWidth + 2;
        } else {
            textY = ScreenRenderer2.headerHeight;
            textX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
        }
    }

    /**
     * Copies the toolbar's buffer onto the page image: rotated and centred vertically above the
     * footer in rotated mode, otherwise centred horizontally just above the footer.
     */
    private void drawPageImage() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics graphics = AppConfig.logoImage.getGraphics();
        if (AppConfig.hasUpdate) {
            ByteCodec imageUtil2 = AppConfig.mainApp.painter;
            graphics.drawImage(ByteCodec.rotate(toolbar.getBuffer()), 0, (AppConfig.screenHeight - ScreenRenderer2.footerHeight - toolbar.getWidth()) / 2, 0);
        } else {
            graphics.drawImage(toolbar.getBuffer(), (AppConfig.screenWidth - toolbar.getWidth()) / 2, AppConfig.screenHeight - ScreenRenderer2.footerHeight - toolbar.getHeight(), 0);
        }
    }

    /**
     * Must run after computeLayout and layoutText, since it draws the text at textX, textY and
     * uses the scroll bar state set by syncPosition; paint shows the result only after a repaint.
     */
    public final void render() {
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            // In rotated mode a fresh image with swapped dimensions is made each time, because the
            // rotation below replaces AppConfig.logoImage with a new image.
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics pageGraphics = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(pageGraphics, AppConfig.hasUpdate);
        AppConfig.mainApp.optionsScreen.draw(pageGraphics);
        verseView.setGraphics(pageGraphics);
        verseView.setOffset(textX, textY);
        verseView.drawLines();
        if (AppConfig.hasUpdate) {
            ByteCodec imageUtil2 = AppConfig.mainApp.painter;
            // Graphics are fetched again after rotation so the footer is drawn on the rotated
            // image in screen coordinates.
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            ByteCodec imageUtil3 = AppConfig.mainApp.painter;
            pageGraphics = AppConfig.logoImage.getGraphics();
        }
        if (!AppConfig.hasUpdate) {
            AppConfig.mainApp.commandHandler.drawLabel(pageGraphics, surah, pageIndex);
        }
        // Picks one of three soft-key footer layouts: menu open, overlay open or plain reading;
        // the returned width is used to decide whether the full page indicator fits.
        int consumedWidth = menuVisible ? AppConfig.mainApp.commandHandler.drawSegments(pageGraphics, (byte) 5, (byte) 0, (byte) 3) : overlayActive ? AppConfig.mainApp.commandHandler.drawSegments(pageGraphics, (byte) 1, (byte) 0, (byte) 2) : AppConfig.mainApp.commandHandler.drawSegments(pageGraphics, (byte) 4, (byte) 0, (byte) 3);
        // The indicator is drawn only for surahs with more than one page.
        if (1 != pageCount) {
            String total = new StringBuffer().append(pageCount - 1 + 1).append("/").append(pageCount - 1 + 1).toString();
            String current;
            // The fit test measures pageCount/pageCount as the widest possible text; if it would
            // overflow the screen beside the footer segments and arrows, only the page number is
            // shown. Example: pageIndex 2 of 3 gives "2/3" when it fits, otherwise "2".
            if (consumedWidth + AppConfig.mainApp.searchScreen.measureText(total) + AppConfig.mainApp.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                current = new StringBuffer().append(pageIndex - 1 + 1).toString();
            } else {
                current = new StringBuffer().append(pageIndex - 1 + 1).append("/").append(pageCount - 1 + 1).toString();
            }
            int arrowSpace = AppConfig.mainApp.searchScreen.measureText(current) + 4;
            // On page 1 only the forward arrow is enabled, on the last page only the backward
            // arrow, otherwise both; page 0 falls into the last case.
            if (pageIndex == 1) {
                AppConfig.mainApp.commandHandler.drawArrows(pageGraphics, false, true, arrowSpace);
            } else if (pageIndex == pageCount) {
                AppConfig.mainApp.commandHandler.drawArrows(pageGraphics, true, false, arrowSpace);
            } else {
                AppConfig.mainApp.commandHandler.drawArrows(pageGraphics, true, true, arrowSpace);
            }
            int labelX = (AppConfig.screenWidth - AppConfig.mainApp.searchScreen.measureText(current)) / 2;
            // Centres the label vertically inside the footer band at the bottom of the screen.
            int labelY = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2 - AppConfig.mainApp.searchScreen.getGlyphHeight();
            // The last drawText argument picks a text style depending on AppConfig.cacheEnabled.
            if (AppConfig.cacheEnabled) {
                AppConfig.mainApp.searchScreen.drawText(pageGraphics, current, labelX, labelY, (byte) 0);
            } else {
                AppConfig.mainApp.searchScreen.drawText(pageGraphics, current, labelX, labelY, (byte) 2);
            }
        }
        drawPageImage();
    }

    /**
     * Does nothing on the first line; otherwise moves text and scroll bar back one line together
     * and redraws.
     */
    private void scrollUp() {
        if (verseView.lineIndex != 0) {
            verseView.previousLine();
            AppConfig.mainApp.optionsScreen.scrollBackward();
            render();
            repaint();
        }
    }

    /**
     * Stops at the last line, as reported by verseView.isLast.
     */
    public final void scrollDown() {
        if (!verseView.isLast) {
            verseView.nextLine();
            AppConfig.mainApp.optionsScreen.scrollForward();
            render();
            repaint();
        }
    }

    /**
     * Builds the menu from the eight label rows below, keeping only the ids allowed for the
     * current page and mode; it will not open while the toolbar reports playing.
     */
    private void showMenu() {
        if (!menuVisible && !toolbar.isPlaying()) {
            menuVisible = true;
            byte[][] entries;
            menuItems = new byte[(entries = new byte[][]{
                    // labels 0-7 as ChapterSession's menu rows 10, 11, 1, 2, 12, 6, 15, 7
                    { 24, 22, 1, 32, 16, -33, 5, 13, 8, 22, 113 },
                    { 24, 22, 1, 32, 16, -33, 5, 95, 66, 33, 13, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58 },
                    { 5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58 },
                    { 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 },
                    { 32, 1, 10, 34, 26, 12, 30, -33, -57, -71, -58 },
                    { 5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58 },
                    { 5, 27, 76, 33, 55, 1, 4 },
                    { 12, 0, 29, 25, 22, 1 }
            }).length];
            // itemIndex is the index of the last row filled, so it starts at -1 and ends at the
            // row count minus one. Example: mode 1, pageIndex 2, maxLines 0 and pageSize 5 give
            // ids 1, 2, 3, 5 and 7, filling five of the eight slots.
            int itemIndex = -1;
            if (!(0 == pageIndex || 0 >= AppConfig.maxLines)) {
                itemIndex++;
                // Slot 0 can be written directly because this is always the first row added.
                menuItems[0] = (byte) 0;
            }
            if (!(0 == pageIndex || 0 >= AppConfig.pageSize)) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 1;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 2;
            itemIndex++;
            menuItems[itemIndex] = (byte) 3;
            if (!(0 == pageIndex || 0 != mode)) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 4;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 5;
            if (0 == mode) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 6;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 7;
            // Only the filled slots are copied; the rest of menuItems stays unused.
            byte[][] menuEntries = new byte[itemIndex + 1][];
            for (int i = 0; i < itemIndex + 1; i++) {
                menuEntries[i] = entries[menuItems[i]];
            }
            ListPanel listPanel = AppConfig.mainApp.pageScreen;
            Image logoImage = AppConfig.logoImage;
            listPanel.configure(menuEntries.length);
            AppConfig.mainApp.pageScreen.setEntries(menuEntries, this);
            AppConfig.mainApp.pageScreen.resetWindow();
            repaint();
        }
    }

    /**
     * The text width is taken from areaHeight and the text height from areaWidth; the scroll bar
     * origin then matches the text origin chosen in computeLayout.
     */
    private void layoutText() {
        verseView.setWidth(areaHeight);
        verseView.setHeight(areaWidth);
        verseView.layoutText();
        if (AppConfig.hasUpdate) {
            syncPosition();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
            syncPosition();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }
    }

    /**
     * Called before the display is handed to another screen; clears any highlights in the text
     * view.
     */
    private void resetText() {
        verseView.getCurrentLineStart();
        verseView.clearHighlights();
    }

    /**
     * While loading, the first paint starts initialize on a new thread and later paints show the
     * progress screen until it ends.
     */
    public final void paint(Graphics graphics) {
        if (!loading) {
            graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
            // The menu overlay and the splash screen are drawn over the copied page image, so they
            // never alter the page image themselves.
            if (menu.isScrolling()) {
                menu.paintOverlay(graphics);
            }
            if (menuVisible && AppConfig.mainApp.pageScreen.paused) {
                AppConfig.mainApp.pageScreen.paint(graphics);
            }
            if (overlayActive) {
                AppConfig.mainApp.splashScreen.paint(graphics);
            }
        } else if (resizing) {
            AppConfig.mainApp.settingsScreen.paint(graphics);
        } else {
            resizing = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            ScreenStarter starter = new ScreenStarter(this);
            new Thread(starter).start();
        }
    }

    /**
     * Must run after the toolbar exists, since it passes the new count to it. For surahs 1 and 9 a
     * page index of 0 is moved to 1; other surahs may start at page 0.
     */
    private void updatePageCount() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        pageCount = ByteCodec.countFor(surah);
        if (pageIndex == 0 && (surah == 1 || surah == 9)) {
            pageIndex++;
        }
        toolbar.showPage(surah, pageIndex, pageCount);
    }

    /**
     * Precondition: readPage returns at least one byte, because the first byte is read before any
     * length check.
     */
    private void loadPage() {
        verseView.clearHighlights();
        computeLayout();
        pageData = AppConfig.mainApp.infoScreen.readPage(surah, pageIndex);
        // drop the leading marker byte
        if (pageData[0] == ((byte) -86)) {
            byte[] bs = new byte[pageData.length - 1];
            System.arraycopy(pageData, 1, bs, 0, bs.length);
            pageData = null;
            pageData = bs;
        }
        // The text must be set before layoutText, and layoutText before render, or the page would
        // be drawn from the old layout.
        verseView.setTextData(pageData);
        layoutText();
        render();
    }

    /**
     * Returns true when a page was loaded. Inside a surah it steps back but stops at page 1; only
     * when AppConfig.lastAction is 1 and the surah is above 1 does it move to page 0 of the
     * previous surah.
     */
    public final boolean previousPage() {
        if (pageIndex > 1) {
            pageIndex--;
            loadPage();
            return true;
        } else if (AppConfig.lastAction != 1 || surah <= 1) {
            return false;
        } else {
            pageIndex = 0;
            surah--;
            updatePageCount();
            loadPage();
            return true;
        }
    }

    /**
     * Returns true when a page was loaded. After the last page it moves to page 0 of the next
     * surah when lastAction is 1 and the surah is below 114, or back to page 0 of the same surah
     * when lastAction is 2.
     */
    public final boolean nextPage() {
        if (pageIndex < pageCount) {
            pageIndex++;
            loadPage();
            return true;
        } else if (AppConfig.lastAction == 1 && surah < 114) {
            pageIndex = 0;
            surah++;
            updatePageCount();
            loadPage();
            return true;
        } else if (AppConfig.lastAction != 2) {
            return false;
        } else {
            pageIndex = 0;
            updatePageCount();
            loadPage();
            return true;
        }
    }

    /**
     * Keys are ignored while loading or while the shared list panel is paused. Cases below are
     * checked in order: open menu, open overlay, selection list, keys outside the MIDP range '#'
     * (35) to '9' (57), and finally '#', '*' and digit keys.
     */
    protected final void keyPressed(int keyCode) {
        if (!loading && !AppConfig.mainApp.pageScreen.paused) {
            if (menuVisible) {
                int key = keyCode;
                ReadingCanvas reader = this;
                switch (key) {
                    case -22:
                    case -11:
                    case -7:
                        menuVisible = false;
                        menu.cancelScroll();
                        render();
                        repaint();
                        return;
                    case -21:
                    case -6:
                    case -5:
                        int selectedIndex = menu.selectedIndex;
                        menu.cancelScroll();
                        menu.resetWindow();
                        menuVisible = false;
                        // The chosen row is mapped back to its fixed menu id, so the actions stay
                        // the same whichever rows showMenu left out.
                        switch (menuItems[selectedIndex]) {
                            case (byte) 0:
                                // With more than one choice the selector list is drawn over a
                                // tiled background and must be confirmed; otherwise the page opens
                                // at once.
                                if (AppConfig.maxLines > 1) {
                                    selectionMode = true;
                                    int surah = ReadingCanvas.this.surah;
                                    int pageIndex = ReadingCanvas.this.pageIndex;
                                    selector.open((byte) 0, surah, pageIndex, ReadingCanvas.this);
                                    ReadingCanvas.this.render();
                                    ByteCodec imageUtil = AppConfig.mainApp.painter;
                                    Graphics graphics = AppConfig.logoImage.getGraphics();
                                    ByteCodec imageUtil2 = AppConfig.mainApp.painter;
                                    ByteCodec.drawTiled(graphics, AppConfig.mainApp.gameCanvas.getBackground(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
                                    showSelection();
                                    repaint();
                                    return;
                                }
                                openSelectedPage();
                                return;
                            case (byte) 1:
                                render();
                                // Renders first so the overlay is shown over a current page image.
                                showOverlay((byte) 3, AppConfig.dataBlobA);
                                return;
                            case (byte) 2:
                                reflowText();
                                return;
                            case (byte) 3:
                                toggleOrientation();
                                return;
                            case (byte) 4:
                                openSearch();
                                return;
                            case (byte) 5:
                                reloadScreen();
                                return;
                            case (byte) 6:
                                reader = this;
                                loading = true;
                                reader.resetText();
                                // Every branch that leaves for another screen sets loading first,
                                // so this canvas ignores input and paint until it is shown and
                                // loaded again.
                                AppConfig.notifyEnabled = true;
                                DownloadScreen readerCanvas4 = new DownloadScreen(AppConfig.mainApp, reader, (byte) 19);
                                boolean useCache;
                                String path;
                                // The data path and the cache flag passed to the download screen
                                // both depend on whether AppConfig.stepCount is 1; the folder
                                // under Tartil comes from the style name chosen by
                                // AppConfig.sortOrder.
                                if (AppConfig.stepCount == 1) {
                                    useCache = true;
                                    path = new StringBuffer("HablolMatin_Data/Tartil/").append(AppConfig.styleNamesB[AppConfig.sortOrder]).append("/com").toString();
                                } else {
                                    useCache = false;
                                    path = new StringBuffer("/mth.da/Tartil/").append(AppConfig.styleNamesB[AppConfig.sortOrder]).append("/com").toString();
                                }
                                readerCanvas4.configure(1, 1, path, useCache);
                                AppConfig.mainApp.setCanvas(readerCanvas4);
                                return;
                            case (byte) 7:
                                reader = this;
                                loading = true;
                                reader.resetText();
                                AppConfig.notifyEnabled = true;
                                DownloadScreen readerCanvas42 = new DownloadScreen(AppConfig.mainApp, reader, (byte) 5);
                                readerCanvas42.initState();
                                AppConfig.mainApp.setCanvas(readerCanvas42);
                                break;
                            default:
                                break;
                        }
                        return;
                    case -2:
                        menu.moveDown();
                        redrawMenu();
                        repaint();
                        return;
                    case -1:
                        menu.moveUp();
                        redrawMenu();
                        repaint();
                        break;
                    default:
                        break;
                }
            } else if (overlayActive) {
                int key = keyCode;
                switch (overlayType) {
                    // Overlay types 1 and 2 close only on a select key; that key is then also
                    // given to the toolbar and the toolbar is redrawn onto the page image.
                    case (byte) 1:
                    case (byte) 2:
                        switch (key) {
                            case -21:
                            case -6:
                            case -5:
                                hideOverlay();
                                toolbar.handleKey(-5);
                                drawPageImage();
                                return;
                            default:
                                return;
                        }
                    // Overlay type 3 closes on any key.
                    case 3:
                        hideOverlay();
                        repaint();
                        return;
                    default:
                        return;
                }
            } else if (selectionMode) {
                int key = keyCode;
                switch (key) {
                    case -7:
                        selectionMode = false;
                        settings.cancelTask();
                        render();
                        repaint();
                        return;
                    case -6:
                    case -5:
                        settings.cancelTask();
                        // selector.mode chooses between opening the page through openSelectedPage
                        // and starting the sound screen with the selected note item.
                        switch (selector.mode) {
                            case (byte) 0:
                                openSelectedPage();
                                return;
                            case (byte) 1:
                                settings.cancelTask();
                                if (selectionMode) {
                                    AppConfig.itemState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
                                } else {
                                    AppConfig.itemState = (byte) 0;
                                }
                                selectionMode = false;
                                loading = true;
                                resetText();
                                int surah = ReadingCanvas.this.surah;
                                int pageIndex = ReadingCanvas.this.pageIndex;
                                // Unlike openSelectedPage, this path clears keepScreenOn before
                                // leaving.
                                AppConfig.keepScreenOn = false;
                                AppConfig.mainApp.soundScreen.openPageWithCanvas(surah, pageIndex, pageIndex, pageIndex, this);
                                AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case -1:
                        selector.handleKey(key);
                        return;
                    default:
                        return;
                }
            } else if (keyCode < 35 || keyCode > 57) {
                // The toolbar gets first refusal of every key; the page handles a key only when
                // handleKey returns false.
                if (!toolbar.handleKey(keyCode)) {
                    switch (keyCode) {
                        case -1:
                            // In rotated mode the keys that scroll are -3 and -4 instead of -1 and
                            // -2, so scrolling follows the rotated text.
                            if (!AppConfig.hasUpdate) {
                                scrollUp();
                                return;
                            }
                            return;
                        case -2:
                            if (!AppConfig.hasUpdate) {
                                scrollDown();
                                return;
                            }
                            return;
                        case -3:
                            if (AppConfig.hasUpdate) {
                                scrollDown();
                                return;
                            }
                            return;
                        case -4:
                            if (AppConfig.hasUpdate) {
                                scrollUp();
                                return;
                            }
                            return;
                        case -22:
                        case -7:
                            // Going back is blocked while the toolbar reports playing. Before
                            // leaving, the page stream is closed, its offsets dropped and the text
                            // view detached, and a MainCanvas parent is told which surah and page
                            // to show.
                            if (!toolbar.isPlaying()) {
                                menu.cancelScroll();
                                verseView.clearHighlights();
                                PageReader2 pageReader = AppConfig.mainApp.infoScreen;
                                pageReader.closeStream();
                                pageReader.offsets = null;
                                verseView.setCanvas(false, null);
                                if (parent instanceof MainCanvas) {
                                    ((MainCanvas) parent).openAt(surah, 114, 1, pageIndex);
                                }
                                AppConfig.mainApp.setCanvas(parent);
                                return;
                            }
                            return;
                        case -21:
                        case -6:
                        case -5:
                            showMenu();
                            return;
                        default:
                            return;
                    }
                }
            } else {
                int key = keyCode;
                // These shortcuts do nothing while the toolbar reports playing: '#' switches
                // orientation, '*' reflows the text, '0' reloads the screen and '4' opens search,
                // matching menu ids 3, 2, 5 and 4.
                if (!toolbar.isPlaying()) {
                    menuVisible = false;
                    switch (key) {
                        case 35:
                            toggleOrientation();
                            return;
                        case 42:
                            reflowText();
                            return;
                        case 48:
                            reloadScreen();
                            return;
                        case 52:
                            openSearch();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    private void hideOverlay() {
        overlayActive = false;
        overlayType = (byte) 0;
    }

    /**
     * Same steps as toggleOrientation, but calls advancePage on the text view instead of flipping
     * the orientation, and keeps the scroll bar at lineIndex.
     */
    private void reflowText() {
        int lineStart = verseView.getCurrentLineStart();
        verseView.advancePage();
        verseView.replaceBreakMarkers();
        layoutText();
        verseView.seekToChar(lineStart);
        AppConfig.mainApp.optionsScreen.scrollTo(verseView.lineIndex);
        render();
        repaint();
    }

    /**
     * Hands the current surah and page, plus the style name and table picked by
     * AppConfig.sortOrder, to a new ContentsScreen.
     */
    private void openSearch() {
        loading = true;
        resetText();
        ContentsScreen readerCanvas = new ContentsScreen();
        readerCanvas.openSearch(this, surah, pageIndex, 0, AppConfig.sortOrder, AppConfig.styleNamesB[AppConfig.sortOrder], AppConfig.cipherTableB[AppConfig.sortOrder], (byte) 1);
        AppConfig.mainApp.setCanvas(readerCanvas);
    }

    /**
     * Paints the menu onto the page image so the next paint shows the new selection.
     */
    private void redrawMenu() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics graphics = AppConfig.logoImage.getGraphics();
        menu.paint(graphics);
    }

    /**
     * Records the overlay type before showing it, since keyPressed reads it to decide how the
     * overlay closes; types other than 1 to 3 set the flags but show nothing.
     */
    private void showOverlay(byte overlayType, byte[] data) {
        overlayActive = true;
        this.overlayType = overlayType;
        switch (overlayType) {
            case (byte) 1:
            case (byte) 2:
            case 3:
                AppConfig.mainApp.splashScreen.show(this, data, (byte) 1, (byte) 1);
                return;
            default:
                return;
        }
    }

    /**
     * Opens overlay type 1 with an empty data array.
     */
    public final void showNotes() {
        showOverlay((byte) 1,
                new byte[]{});
    }

    /**
     * Opens overlay type 2 with an empty data array.
     */
    public final void showBookmarks() {
        showOverlay((byte) 2,
                new byte[]{});
    }

    /**
     * Held keys repeat the pressed action, so holding a scroll key keeps scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Swipe gestures 21 to 24 are replayed as key codes so they follow the same paths as keys,
     * including the toolbar's first refusal and the orientation check.
     */
    protected final void pointerDragged(int x, int y) {
        AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);
        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
            case 21:
                keyPressed(-2);
                return;
            case 22:
                keyPressed(-4);
                return;
            case 23:
                keyPressed(-1);
                return;
            case 24:
                keyPressed(-3);
                return;
            default:
                return;
        }
    }

    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
    }

    /**
     * Runs only when no swipe was recognised while dragging. Gestures 31 to 33 act as soft or
     * select keys; gesture 20, and gesture 10 in rotated mode only, count as a tap at the release
     * point; any other gesture is ignored.
     */
    protected final void pointerReleased(int x, int y) {
        if (!AppConfig.mainApp.aboutScreen.swiped) {
            AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
            switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
                case 10:
                    if (!AppConfig.hasUpdate) {
                        return;
                    }
                    break;
                case 20:
                    break;
                case 31:
                    keyPressed(-6);
                    return;
                case 32:
                    keyPressed(-5);
                    return;
                case 33:
                    keyPressed(-7);
                    return;
                default:
                    return;
            }
            if (selectionMode) {
                int selectedItem = settings.getSelectedItem();
                int hit;
                // A tap on the row that was already selected confirms it like the select key; a
                // tap on another row only redraws the list.
                if ((hit = settings.itemAt(x, y)) != -1) {
                    if (hit == selectedItem) {
                        keyPressed(-5);
                        return;
                    } else {
                        showSelection();
                        repaint();
                        return;
                    }
                }
                return;
            } else if (menuVisible) {
                int selectedIndex = menu.selectedIndex;
                int hitIndex;
                if ((hitIndex = menu.handleTouch(x, y)) != -1) {
                    if (hitIndex == selectedIndex) {
                        keyPressed(-5);
                        return;
                    } else {
                        redrawMenu();
                        repaint();
                        return;
                    }
                }
                return;
            } else if (!overlayActive) {
                // Taps pass to the toolbar only when no menu, selection or overlay is open.
                toolbar.handlePointer(x, y);
            }
        }
    }

    /**
     * Hides the menu and paints the selector's list onto the page image.
     */
    private void showSelection() {
        selectionMode = true;
        menuVisible = false;
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics graphics = AppConfig.logoImage.getGraphics();
        selector.paintMenu(graphics);
    }

    /**
     * Uses the note screen's selected item as AppConfig.menuState only in selection mode, else 0;
     * AppConfig.keyA at that index then decides whether the sound screen or the color screen
     * opens. The current surah is passed as both start and end.
     */
    private void openSelectedPage() {
        if (selectionMode) {
            AppConfig.menuState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
        } else {
            AppConfig.menuState = (byte) 0;
        }
        selectionMode = false;
        settings.cancelTask();
        loading = true;
        int surah = ReadingCanvas.this.surah;
        int pageIndex = ReadingCanvas.this.pageIndex;
        int startSurah = ReadingCanvas.this.surah;
        int endSurah = ReadingCanvas.this.surah;
        AppConfig.keepScreenOn = true;
        if (AppConfig.keyA[AppConfig.menuState] == 0) {
            resetText();
            AppConfig.mainApp.soundScreen.openPageWithCanvas(surah, pageIndex, startSurah, endSurah, this);
            AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
            return;
        }
        resetText();
        AppConfig.mainApp.colorScreen.openPageAt(surah, pageIndex, startSurah, endSurah, this);
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
    }

    /**
     * initialize reads these values, so they must be set before the canvas first paints.
     */
    public final void setPosition(int surah, int pageIndex) {
        this.surah = surah;
        this.pageIndex = pageIndex;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final int getSurah() {
        return surah;
    }

    /**
     * Runs on the thread started from paint. The toolbar must be built before updatePageCount and
     * loadPage, since both use it; the page reader's position is reset before the page is read,
     * and loading is cleared last so input stays blocked until the page is ready.
     */
    static void initialize(ReadingCanvas reader) {
        AppConfig.mainApp.settingsScreen.advance();
        reader.toolbar = new PagerController(reader, (byte) 8, reader.mode);
        reader.updatePageCount();
        PageReader2 pageReader = AppConfig.mainApp.infoScreen;
        pageReader.currentIndex = 0;
        pageReader.currentPage = 0;
        reader.verseView.setCanvas(true, reader);
        reader.loadPage();
        reader.loading = false;
        reader.resizing = false;
        reader.repaint();
    }
}
