/*
 * Displays one item's text a page at a time and routes keys, soft keys and touch gestures to
 * paging, line scrolling, pop-up menus, a number-entry dialog and other screens. A page change
 * updates currentPage. loadCurrentPage then derives currentItem, loads its text into the shared
 * TextPager, lays it out with updateSelection and rebuilds the off-screen image with renderBuffer.
 * Methods that leave for another screen first set busy and record the page start, so the next
 * paint reloads the page at the same place. keyPressed checks the menu, then the dialog, then
 * select mode, before plain reading keys, and the touch handlers feed key codes into it.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reading canvas for one page range. A page is rendered into the shared AppConfig.logoImage buffer,
 * and paint() only copies that buffer to the screen. When AppConfig.hasUpdate is true the page is
 * drawn into a buffer with width and height swapped, then rotated.
 */
public final class PageController extends Canvas {
    private HablolMatin game;
    private ScrollPanel pageView;
    private MessageBox textBox;
    private ImageOverlay touchMenu;
    private PageTimerTask2 refreshTask;
    private Timer timer;
    private TextPager pageState;
    private Canvas returnCanvas;
    private NumberEditor inputBox;
    /**
     * Menu code for each row of the pop-up menu now shown. The selected row index is looked up
     * here, and the code picks both the label from getMenuTexts and the action in keyPressed.
     */
    private byte[] menuCodes;
    /**
     * Top-left corner of the touch icon drawn inside the number-entry box; set in openDialog only
     * when GestureDetector.active.
     */
    private short iconX;
    private short iconY;
    private int startIndex;
    /**
     * Number given at open time, or a row end in search mode. It is kept so select-mode actions
     * and the index view can reuse it after searchPos has been cleared.
     */
    private int savedPos;
    /**
     * Point where page text starts in the buffer. computeLayout sets it, together with
     * contentHeight and contentWidth.
     */
    private int drawX;
    private int drawY;
    private int contentHeight;
    private int contentWidth;
    /**
     * Character offset the pager seeks to after layout. resetPosition stores the page start here
     * so that a later reload returns to the same text.
     */
    private int pageOffset;
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Inclusive bounds for currentPage. When they are equal, the footer page label and arrows are
     * not drawn and several menu entries are left out.
     */
    private int maxPage;
    private int minPage;
    private int currentItem;
    private int currentPage;
    /**
     * Number passed to fontScreen.getIndexValue to find a start offset; zero means no target.
     * Outside search mode, updateSelection clears it once used.
     */
    private int searchPos;
    private KeyHandler animator;
    boolean searchMode;
    String searchQuery;
    /**
     * While true, keyPressed ignores input and paint starts a page load instead of drawing. It is
     * true at construction, so the first paint loads the page.
     */
    private boolean busy = true;
    private boolean menuOpen = false;
    /**
     * While true, paint only draws the settingsScreen progress display.
     */
    private boolean repainting = false;
    /**
     * autoFlipping is the on/off choice for timed flipping, and autoFlipPending says whether the
     * timer is running now. This lets showMainMenu stop the timer while still remembering the
     * choice.
     */
    private boolean autoFlipping = false;
    private boolean autoFlipPending = false;
    private boolean numberMode = true;
    private boolean softMenuVisible = false;
    /**
     * 1 for the number-entry dialog, 2 for the message dialog opened by showIntro, 0 when closed.
     */
    private byte dialogType;
    private boolean dialogOpen = false;
    private boolean selectMode = false;

    /**
     * Called when control comes back to this canvas. It advances progress, hides the touch soft
     * menu and, on touch devices, reopens the help overlay at offset 0. The page then loads either
     * on this thread, clearing both flags so paint shows it, or through loadInBackground when
     * fontScreen.useFast is set.
     */
    static void onReturn(PageController controller) {
        controller.game.settingsScreen.advance();
        controller.softMenuVisible = false;
        if (GestureDetector.active) {
            controller.touchMenu = controller.game.helpScreen;
            controller.touchMenu.open((byte) 1, controller);
            controller.touchMenu.setOffsetX(0);
            controller.touchMenu.setOffsetY(0);
        }

        if (!controller.game.fontScreen.useFast) {
            controller.loadCurrentPage();
            controller.repainting = false;
            controller.busy = false;
            controller.repaint();
        } else {
            controller.loadInBackground();
        }
    }

    static void syncPosition(PageController controller) {
        controller.syncCurrent();
    }

    static int getCurrentItem(PageController controller) {
        return controller.currentItem;
    }

    static HablolMatin getGame(PageController controller) {
        return controller.game;
    }

    static int getStartIndex(PageController controller) {
        return controller.startIndex;
    }

    /**
     * In rotated mode the buffer is first reallocated with swapped dimensions. openDialog must run
     * before drawHeader: once dialogType is 2, the header shows the number 1, and the message has
     * already been painted into AppConfig.logoImage.
     */
    static void showIntro(PageController controller) {
        byte[] message = new byte[]{
                21, 55, 6, 27, 30, -33,
                21, 27, 12, 10, -33, 24,
                17, 13, -33, 32, 1, 18,
                41, -33, 24, 69, 11, -51
        };
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }

        Graphics graphics = AppConfig.logoImage.getGraphics();
        controller.game.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
        controller.openDialog((byte) 2, message);
        controller.drawHeader(graphics);
    }

    /**
     * Clears repainting and always returns false; clearBusy below does the same for busy.
     */
    static boolean clearRepainting(PageController controller) {
        controller.repainting = false;
        return false;
    }

    static boolean clearBusy(PageController controller) {
        controller.busy = false;
        return false;
    }

    static void reloadCurrent(PageController controller) {
        controller.loadCurrentPage();
    }

    static TextPager getPageState(PageController controller) {
        return controller.pageState;
    }

    /**
     * Borrows the pager, the shared screens and the page view from the application object. Only
     * inputBox and the timer are created here, and inputBox is pointed back at this canvas before
     * it is reset.
     */
    public PageController() {
        this.setFullScreenMode(true);
        this.timer = new Timer();
        this.game = AppConfig.mainApp;
        this.pageState = AppConfig.mainApp.formScreen;
        // TextPager sets no font itself; without one its first layout fails.
        this.pageState.setFontIndex(TextPager.fontIndex);
        this.pageView = AppConfig.mainApp.noteScreen;
        this.inputBox = new NumberEditor();
        this.animator = this.game.errorScreen;
        this.inputBox.canvas = this;
        this.inputBox.reset();
        this.textBox = this.game.splashScreen;
    }

    protected final void sizeChanged(int width, int height) {
        // Acts only when this canvas is on screen, not busy, and the new size is the old one with
        // width and height swapped.
        if ((this.game.getCurrentDisplayable() == this) && (width == AppConfig.screenHeight) && (height == AppConfig.screenWidth) && (!this.busy)) {
            if (this.menuOpen) {
                this.menuOpen = false;
                AppConfig.mainApp.pageScreen.cancelScroll();
            }
            // The progress display is shown while the layout is rebuilt, and any open menu is
            // closed first.
            this.repainting = true;
            this.game.gameCanvas.resizeTo(width, height, this, 2);
            this.game.settingsScreen.advance();
            // Forcing the flag to true just before toggleOrientation means the toggle always
            // leaves it false, whatever it was before.
            AppConfig.hasUpdate = true;
            // A rotation flips AppConfig.hasUpdate and rebuilds the layout. A translation dialog is
            // then opened again so its box is re-measured for the new screen size.
            this.toggleOrientation();
            if (this.dialogOpen) {
                switch (this.dialogType) {
                    case 1:
                        this.showTranslation();
                        break;
                    default:
                        break;
                }
            }

            // The second advance and clearing repainting let the next paint show the rebuilt
            // buffer instead of the progress display.
            this.game.settingsScreen.advance();
            this.repainting = false;
            this.repaint();
        }

    }

    public final void paint(Graphics graphics) {
        // Three states in priority order: progress while repainting, a page load while busy, and
        // otherwise the prepared buffer with live overlays drawn over it.
        if (this.repainting) {
            this.game.settingsScreen.paint(graphics);
        } else if (this.busy) {
            this.repainting = true;
            this.game.settingsScreen.reset(this, 3);
            PageLoadTask2 loadTask = new PageLoadTask2(this);
            new Thread(loadTask).run();
        } else {
            graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
            // A scrolling pop-up menu, or an open paused menu, is drawn instead of everything
            // below.
            if (AppConfig.mainApp.pageScreen.isScrolling()) {
                AppConfig.mainApp.pageScreen.paintOverlay(graphics);
            } else if (this.menuOpen && AppConfig.mainApp.pageScreen.paused) {
                AppConfig.mainApp.pageScreen.paint(graphics);
            } else {
                if (this.pageView.isScrolling()) {
                    this.pageView.paintScrollingRow(graphics);
                }

                if (this.dialogOpen) {
                    // For the number and message dialogs, openDialog already painted the text box
                    // into the buffer, so only other types repaint it here each frame.
                    if (this.dialogType != 1 && this.dialogType != 2) {
                        this.textBox.paint(graphics);
                    }

                    // The input box is drawn every frame so its cursor and typed digits update
                    // without rebuilding the buffer.
                    if (this.dialogType == 1) {
                        this.inputBox.paint(graphics);
                        if (GestureDetector.active) {
                            graphics.drawImage(AppConfig.backgroundImage, this.iconX, this.iconY, 0);
                            if (this.softMenuVisible) {
                                this.touchMenu.paint(graphics);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Restores the text box width that a type 1 dialog set to 160 and marks no dialog as open;
     * callers rebuild the buffer afterwards.
     */
    private void closeDialog() {
        this.textBox.resetWidth();
        this.dialogOpen = false;
        this.dialogType = 0;
    }

    /**
     * Type 1 sizes and places the number-entry box for the largest value it may hold, then paints
     * the prompt into the buffer. Type 2 only shows the message and paints it into the buffer. Any
     * other type only sets the flags.
     */
    private void openDialog(byte type, byte[] message) {
        this.dialogOpen = true;
        this.dialogType = type;
        switch (type) {
            case 1: {
                int digits;
                // The digit count comes from the current item's count in number mode, and from the
                // pager's line count otherwise.
                if (this.numberMode) {
                    digits = Integer.toString(this.game.painter.countFor(this.currentItem)).length();
                } else {
                    digits = Integer.toString(this.pageState.lineCount).length();
                }

                // Widest possible entry, used to size the input box
                String sample = "";
                // Builds digits + 2 copies of "8". For example, a limit of 286 has 3 digits and
                // gives "88888", whose measured width plus 10 sets dialogWidth.
                for (int index = 0; index < digits + 2; index++) {
                    sample = new StringBuffer().append(sample).append("8").toString();
                }

                this.dialogHeight = this.game.searchScreen.getGlyphHeight() + 10;
                this.dialogWidth = this.game.searchScreen.measureText(sample) + 10;
                if (GestureDetector.active) {
                    this.dialogWidth += AppConfig.backgroundImage.getWidth();
                }

                // The box sits below the vertical centre by its own height plus 10. For example,
                // screenHeight 320 and dialogHeight 22 give top = 22 + 160 + 10 = 192.
                short top = (short) (this.dialogHeight + AppConfig.screenHeight / 2 + 10);
                this.textBox.setWidth(160);
                this.textBox.setOffset(this.dialogHeight);
                this.textBox.show(this, message, (byte) 0, (byte) 3);
                this.inputBox.setRect((AppConfig.screenWidth - this.dialogWidth) / 2, top, this.dialogWidth, this.dialogHeight, digits);
                if (GestureDetector.active) {
                    // The icon is right-aligned inside the box with a 1-pixel gap and centred
                    // vertically within it.
                    this.iconX = (short) ((short) (AppConfig.screenWidth - this.dialogWidth) / 2 + this.dialogWidth - AppConfig.backgroundImage.getWidth() - 1);
                    this.iconY = (short) (top + (this.dialogHeight - AppConfig.backgroundImage.getHeight()) / 2);
                }

                // renderBuffer must run before the prompt is painted into AppConfig.logoImage,
                // because it redraws the buffer and in rotated mode replaces the image.
                this.renderBuffer();
                this.textBox.paint(AppConfig.logoImage.getGraphics());
                this.inputBox.startCursor();
                return;
            }
            case 2:
                this.textBox.show(this, message, (byte) 1, (byte) 1);
                this.textBox.paint(AppConfig.logoImage.getGraphics());
                break;
            default:
                break;
        }

    }

    /**
     * Restarts the timer after a menu closes, but only if auto flipping was on when showMainMenu
     * stopped it.
     */
    private void resumeAutoFlip() {
        if (this.autoFlipping) {
            this.autoFlipPending = true;
            this.cancelTimer();
            this.startTimer();
        }

    }

    /**
     * Flips the choice and starts or cancels the timer to match, then rebuilds and repaints the
     * page.
     */
    private void toggleAutoFlip() {
        this.autoFlipping = !this.autoFlipping;
        if (this.autoFlipping) {
            this.autoFlipPending = true;
            this.startTimer();
        } else {
            this.autoFlipPending = false;
            this.cancelTimer();
        }

        this.autoFlipping = this.autoFlipPending;
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Leaves for MainCanvas3. Setting busy and calling resetPosition make the page reload at the
     * same spot when this canvas is shown again.
     */
    private void openMenu() {
        this.busy = true;
        this.resetPosition();
        MainCanvas3 menu = new MainCanvas3(this);
        this.game.setCanvas(menu);
    }

    private void showTranslation() {
        byte[] message;
        // The prompt is a fixed encoded prefix followed by painter.encodeNumber of the limit: the
        // item count in number mode, the line count otherwise. The two are copied into one array
        // in that order.
        if (this.numberMode) {
            byte[] prefix = new byte[]{
                    2, 13, 26, -33,
                    2, 113, -33, 34,
                    32, 113, -33, -51,
                    -51, -51, -32, 5,
                    88, 11, 0, 10,
                    -33, 102, 109, -33,
                    -48, -33
            };
            short count = this.game.painter.countFor(this.currentItem);
            byte[] number = this.game.painter.encodeNumber(count, true);
            message = new byte[prefix.length + number.length];
            System.arraycopy(prefix, 0, message, 0, prefix.length);
            System.arraycopy(number, 0, message, prefix.length, number.length);
        } else {
            byte[] prefix = new byte[]{
                    2, 13, 26, -33,
                    2, 113, -33, 9,
                    79, -33, -51, -51,
                    -51, -32, 5, 88,
                    11, 0, 10, -33,
                    102, 109, -48, -33
            };
            byte[] number = this.game.painter.encodeNumber(this.pageState.lineCount, true);
            message = new byte[prefix.length + number.length];
            System.arraycopy(prefix, 0, message, 0, prefix.length);
            System.arraycopy(number, 0, message, prefix.length, number.length);
        }

        this.openDialog((byte) 1, message);
    }

    /**
     * Opens a TextViewCanvas in mode 2 with the current item and page index. openSearchPrompt and
     * openGotoPrompt below differ only in using mode 1 and mode 3.
     */
    private void openNoteEditor() {
        this.busy = true;
        this.resetPosition();
        TextViewCanvas view = new TextViewCanvas();
        view.open(this, (byte) 2, this.currentItem, this.pageState.pageIndex);
        this.game.setCanvas(view);
    }

    /**
     * Rebuilds the page, then tiles the game background over the whole buffer so the text is
     * hidden under the select-mode display drawn by startScrollAnim.
     */
    private void drawPreview() {
        this.renderBuffer();
        Graphics graphics = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.painter.drawTiled(graphics, AppConfig.mainApp.gameCanvas.getBackground(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
    }

    /**
     * Enters select mode with the menu closed and paints the KeyHandler menu straight into the
     * buffer.
     */
    private void startScrollAnim() {
        this.selectMode = true;
        this.menuOpen = false;
        Graphics graphics = AppConfig.logoImage.getGraphics();
        KeyHandler.paintMenu(graphics);
    }

    private void openSearchPrompt() {
        this.busy = true;
        this.resetPosition();
        TextViewCanvas view = new TextViewCanvas();
        view.open(this, (byte) 1, this.currentItem, this.pageState.pageIndex);
        this.game.setCanvas(view);
    }

    private void openGotoPrompt() {
        this.busy = true;
        this.resetPosition();
        TextViewCanvas view = new TextViewCanvas();
        view.open(this, (byte) 3, this.currentItem, this.pageState.pageIndex);
        this.game.setCanvas(view);
    }

    /**
     * Opens ContentsScreen with the current item, the number from findPageIndex, the page start
     * offset and the style name and cipher table chosen by menuState.
     */
    private void openPageSelector() {
        this.busy = true;
        this.resetPosition();
        ContentsScreen contents = new ContentsScreen();
        contents.openSearch(this, this.currentItem, this.findPageIndex(), this.pageState.getPageStart(), AppConfig.menuState, AppConfig.styleNamesA[AppConfig.menuState], AppConfig.cipherTableA[AppConfig.menuState], (byte) 2);
        AppConfig.mainApp.setCanvas(contents);
    }

    /**
     * Redraws only the menu list area into the buffer, clipped to listX and panelTop with the
     * handle width and the panel image height. The clip is then reset so later drawing is not cut
     * off.
     */
    private static void drawClippedOverlay() {
        Graphics graphics = AppConfig.logoImage.getGraphics();
        graphics.clipRect(AppConfig.mainApp.pageScreen.listX, AppConfig.mainApp.pageScreen.panelTop, AppConfig.mainApp.pageScreen.handleWidth, AppConfig.mainApp.pageScreen.itemPanelImage.getHeight());
        AppConfig.mainApp.pageScreen.paint(graphics);
        AppConfig.mainApp.painter.resetClip(graphics);
    }

    /**
     * Scrolls the pager to the given line. The scroll bar follows only on success, but the buffer
     * is rebuilt either way; callers repaint only when it returns true.
     */
    private boolean selectItem(int index) {
        if (this.pageState.scrollToLine(index)) {
            this.game.optionsScreen.scrollTo(index);
            this.renderBuffer();
            return true;
        } else {
            this.renderBuffer();
            return false;
        }
    }

    /**
     * Maps keypad keys (Canvas codes 35 for '#', 42 for '*', 48 to 57 for '0' to '9') to actions
     * and closes any menu first. Only a successful page up or page down reaches the rebuild at the
     * end; every other case returns on its own.
     */
    private void handleCommand(int keyCode) {
        this.menuOpen = false;
        AppConfig.mainApp.pageScreen.cancelScroll();
        switch (keyCode) {
            case 35:
                this.toggleOrientation();
                return;
            case 42:
                this.advanceSearch();
                return;
            case 48:
                this.openMenu();
                return;
            case 49:
                if (this.pageState.pageUp()) {
                    // The scroll bar is set one below pageIndex, with a floor of 0. For example,
                    // pageIndex 3 gives 2, and pageIndex 1 or 0 gives 0.
                    if (this.pageState.pageIndex > 1) {
                        this.game.optionsScreen.scrollTo(this.pageState.pageIndex - 1);
                    } else {
                        this.game.optionsScreen.scrollTo(0);
                    }
                    break;
                } else {
                    return;
                }
            case 50:
                this.toggleAutoFlip();
                return;
            case 51:
                if (this.pageState.pageDown()) {
                    this.game.optionsScreen.scrollTo(this.pageState.pageIndex - 1);
                    break;
                } else {
                    return;
                }
            case 52:
                this.openPageSelector();
                return;
            // Key '5' does nothing.
            case 53:
                return;
            case 54:
                // The font-size menu is not offered in search mode.
                if (!this.searchMode) {
                    this.menuOpen = true;
                    this.showFontMenu();
                    this.repaint();
                }

                return;
            case 55:
                this.openNoteEditor();
                return;
            case 56:
                this.openGotoPrompt();
                return;
            case 57:
                this.openSearchPrompt();
                return;
            default:
                return;
        }

        this.renderBuffer();
        this.repaint();
    }

    /**
     * Sizes the scroll bar to the text area and to the pager's line count, lines per page and line
     * height, then moves it to the current page index.
     */
    private void updateStatus() {
        ScrollBarView.init();
        ScrollBarView.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, this.contentWidth);
        AppConfig.mainApp.optionsScreen.setItems(this.pageState.lineCount, this.pageState.linesPerPage, this.pageState.lineHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(this.pageState.pageIndex);
    }

    /**
     * savePageState and restorePageState both refresh the font screen path and set a single block.
     * They differ only in turning the index on or off, and loadCurrentPage picks one by
     * keepScreenOn.
     */
    public final void savePageState() {
        this.game.fontScreen.updatePath();
        this.game.fontScreen.enableIndex();
        this.game.fontScreen.setSingleBlock();
    }

    public final void restorePageState() {
        this.game.fontScreen.updatePath();
        this.game.fontScreen.disableIndex();
        this.game.fontScreen.setSingleBlock();
    }

    /**
     * Cycles the pager's font size and re-lays out the text. It then seeks back to the offset that
     * started the page before the change, so the same text stays in view.
     */
    private void advanceSearch() {
        int pageStart = this.pageState.getPageStart();
        this.pageState.cycleFontSize();
        this.pageState.joinLines();
        this.updateSelection();
        this.pageState.seekTo(pageStart);
        this.game.optionsScreen.scrollTo(this.pageState.pageIndex);
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Lays out the loaded text and positions the pager. The pager width takes contentHeight and
     * its height takes contentWidth, both set by computeLayout, so computeLayout must run first.
     */
    private void updateSelection() {
        this.pageState.setWidth(this.contentHeight);
        this.pageState.setHeight(this.contentWidth);

        if (this.searchMode) {
            String text = new String(this.pageState.getText());
            // The search range runs from the index value at searchPos to the next one. When
            // searchPos is not below the item's count, it runs to the end of the text instead.
            int rangeStart = this.game.fontScreen.getIndexValue(this.searchPos);
            int rangeEnd;
            if (this.searchPos < this.game.painter.countFor(this.currentItem)) {
                rangeEnd = this.game.fontScreen.getIndexValue(this.searchPos + 1);
            } else {
                rangeEnd = text.length();
            }

            // Highlight every match of the query inside the current verse
            StringSearcher searcher = new StringSearcher();
            searcher.setText(text, text.length());
            searcher.setRange(rangeStart, rangeEnd);
            searcher.setPattern(this.searchQuery);
            searcher.reset();

            int[] match;
            // find yields start and end pairs until a start of -1 signals no more matches; an
            // empty range adds no highlights.
            while ((match = searcher.find())[0] != -1) {
                this.pageState.addHighlight(match[0], match[1]);
            }

            this.pageState.reflow();
            // In search mode the page opens at the first highlight rather than at pageOffset.
            this.pageOffset = this.pageState.getHighlightStart();
            this.pageState.seekTo(this.pageOffset);
        } else {
            this.pageState.reflowAll();
            // Outside search mode, a pending target number replaces pageOffset only when
            // keepScreenOn is set. The target is then used up by setting searchPos to zero.
            if ((this.searchPos != 0) && (AppConfig.keepScreenOn)) {
                this.pageOffset = this.game.fontScreen.getIndexValue(this.searchPos);
            }

            this.searchPos = 0;
            this.pageState.seekTo(this.pageOffset);
        }

        this.game.optionsScreen.scrollTo(this.pageState.pageIndex);
        // The scroll bar origin is the buffer corner in rotated mode, and (fontFamily,
        // headerHeight) otherwise.
        if (AppConfig.hasUpdate) {
            this.updateStatus();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
            this.updateStatus();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }

    }

    /**
     * Records the current page start in pageOffset and clears searchPos, so a later
     * loadCurrentPage seeks straight back to this page. Highlights are dropped.
     */
    private void resetPosition() {
        this.searchPos = 0;
        this.pageOffset = this.pageState.getPageStart();
        this.pageState.clearHighlights();
    }

    private void toggleOrientation() {
        // The page start is read before the layout changes and sought again afterwards, so the
        // same text stays at the top of the page in the new orientation.
        int pageStart = this.pageState.getPageStart();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        this.computeLayout();
        this.pageState.joinLines();
        this.updateSelection();
        this.pageState.seekTo(pageStart);
        this.game.optionsScreen.scrollTo(this.pageState.pageIndex - 1);
        this.renderBuffer();
        this.repaint();
    }

    /**
     * Rotated: the text line length is screenHeight minus the footer, the scroll bar and 4.
     * Unrotated: it is screenWidth minus a fontFamily margin on each side, the scroll bar and 4.
     * For example, width 240, fontFamily 8 and a scroll bar of 6 give 240 - 16 - 6 - 4 = 214.
     */
    private void computeLayout() {
        if (AppConfig.hasUpdate) {
            this.contentHeight = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            this.contentWidth = AppConfig.screenWidth;
        } else {
            this.contentHeight = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            this.contentWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }

        if (AppConfig.hasUpdate) {
            this.drawY = 0;
            // Text starts 2 pixels right of the scroll bar, plus the fontFamily margin when not
            // rotated.
            this.drawX = ScrollBarView.itemWidth + 2;
        } else {
            this.drawY = ScreenRenderer2.headerHeight;
            this.drawX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
        }

    }

    /**
     * Draws the item label only in unrotated mode. The number shown is 1 while the message dialog
     * is open, and otherwise the one at the page start.
     */
    private void drawHeader(Graphics graphics) {
        if (!AppConfig.hasUpdate) {
            short verse;
            if (this.dialogOpen && this.dialogType == 2) {
                verse = 1;
            } else {
                verse = this.findPageIndex();
            }

            AppConfig.mainApp.commandHandler.drawLabel(graphics, this.currentItem, verse);
        }

    }

    /**
     * Background, scroll bar and text are drawn in layout orientation and rotated when needed.
     * Header, soft keys and page label are drawn afterwards on the final image, so they keep
     * screen orientation.
     */
    private void renderBuffer() {
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }

        Graphics graphics = AppConfig.logoImage.getGraphics();
        this.game.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
        this.game.optionsScreen.draw(graphics);
        this.pageState.setGraphics(graphics);
        this.pageState.setOffset(this.drawX, this.drawY);
        this.pageState.draw();
        if (AppConfig.hasUpdate) {
            // rotate's result replaces the buffer, so a graphics context for that image is fetched
            // before drawing anything else.
            AppConfig.logoImage = this.game.painter.rotate(AppConfig.logoImage);
            graphics = AppConfig.logoImage.getGraphics();
        }

        this.drawHeader(graphics);

        // Soft keys differ for menu open, dialog open and plain reading. The returned width
        // decides below whether the full page label fits.
        int softKeysWidth;
        if (this.menuOpen) {
            softKeysWidth = this.game.commandHandler.drawSegments(graphics, (byte) 5, (byte) 0, (byte) 3);
        } else if (this.dialogOpen) {
            softKeysWidth = this.game.commandHandler.drawSegments(graphics, (byte) 1, (byte) 0, (byte) 2);
        } else {
            softKeysWidth = this.game.commandHandler.drawSegments(graphics, (byte) 4, (byte) 0, (byte) 3);
        }

        // Example: minPage 1, maxPage 114 and currentPage 5 give "5/114". The label is cut to "5"
        // when the soft keys, the widest label "114/114" and an arrow would not fit in
        // screenWidth.
        if (this.minPage != this.maxPage) {
            String widest = new StringBuffer().append(this.maxPage - this.minPage + 1).append("/").append(this.maxPage - this.minPage + 1).toString();
            String label;
            if (softKeysWidth + this.game.searchScreen.measureText(widest) + this.game.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                label = new StringBuffer().append(this.currentPage - this.minPage + 1).toString();
            } else {
                label = new StringBuffer().append(this.currentPage - this.minPage + 1).append("/").append(this.maxPage - this.minPage + 1).toString();
            }

            int labelWidth = this.game.searchScreen.measureText(label) + 4;
            // The first arrow flag is false on the first page, and the second is false on the last
            // page.
            if (this.currentPage == this.minPage) {
                this.game.commandHandler.drawArrows(graphics, false, true, labelWidth);
            } else if (this.currentPage == this.maxPage) {
                this.game.commandHandler.drawArrows(graphics, true, false, labelWidth);
            } else {
                this.game.commandHandler.drawArrows(graphics, true, true, labelWidth);
            }

            int labelX = (AppConfig.screenWidth - this.game.searchScreen.measureText(label)) / 2;
            // Centres the label vertically in the footer. For example, screenHeight 320,
            // footerHeight 20 and glyph height 12 give labelY = 320 - 4 - 12 = 304.
            int labelY = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - this.game.searchScreen.getGlyphHeight()) / 2 - this.game.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled) {
                this.game.searchScreen.drawText(graphics, label, labelX, labelY, (byte) 0);
            } else {
                this.game.searchScreen.drawText(graphics, label, labelX, labelY, (byte) 2);
            }
        }

    }

    /**
     * Moves one page back, no lower than minPage. It clears pageOffset so the new page opens at
     * its start, and clears searchPos. When the timer is running it is restarted, even if no move
     * happened.
     */
    private boolean prevPage() {
        boolean moved = false;
        if (this.currentPage > this.minPage) {
            --this.currentPage;
            this.pageOffset = 0;
            // A verse typed in the go-to dialog belongs to the page it was typed on.
            this.searchPos = 0;
            moved = true;
            // Paging loads in the background when loadAsync is set.
            if (this.game.fontScreen.useFast) {
                this.loadInBackground();
            } else {
                this.loadCurrentPage();
            }
        }

        if (this.autoFlipPending) {
            this.refreshTask.cancel();
            this.refreshTask = null;
            this.startTimer();
        }

        return moved;
    }

    /**
     * Works like prevPage but is bounded by maxPage, and restarts a running timer only after an
     * actual move. Returns whether the page changed.
     */
    public final boolean nextPage() {
        boolean moved = false;
        if (this.currentPage < this.maxPage) {
            ++this.currentPage;
            this.pageOffset = 0;
            this.searchPos = 0;
            moved = true;
            if (this.game.fontScreen.useFast) {
                this.loadInBackground();
            } else {
                this.loadCurrentPage();
            }
        }

        if (moved && this.autoFlipPending) {
            this.cancelTimer();
            this.startTimer();
        }

        return moved;
    }

    /**
     * In search mode the return canvas must be a ListScreen. currentPage is a row whose start
     * gives the item and whose end gives the target number, which is also kept in savedPos.
     * Otherwise the page number is the item itself.
     */
    private void syncCurrent() {
        if (this.searchMode) {
            this.currentItem = ((ListScreen) this.returnCanvas).getRowStart(this.currentPage);
            this.searchPos = ((ListScreen) this.returnCanvas).getRowEnd(this.currentPage);
            this.savedPos = this.searchPos;
        } else {
            this.currentItem = this.currentPage;
        }

    }

    /**
     * syncCurrent must come first because currentItem selects the text. computeLayout must come
     * before updateSelection because it sets the area the layout uses. Progress is advanced only
     * during a busy load.
     */
    private void loadCurrentPage() {
        this.pageState.clearHighlights();
        this.syncCurrent();
        this.computeLayout();
        if (AppConfig.keepScreenOn) {
            this.savePageState();
        } else {
            this.restorePageState();
        }
        char[] text = this.game.fontScreen.getWholeText((short) this.currentItem).toCharArray();
        this.pageState.setText(text);
        this.updateSelection();
        if (this.busy) {
            this.game.settingsScreen.advance();
        }

        this.renderBuffer();
        this.repaint();
    }

    /**
     * Runs the load through a PageCheckTask on a new thread, so the caller returns at once.
     */
    private void loadInBackground() {
        new Thread(new PageCheckTask(this)).start();
    }

    /**
     * Scrolls back one line. At page index 0 it wraps to the end by selecting lineCount, and
     * repaints only if the pager accepted that.
     */
    private void confirmSelection() {
        if (this.pageState.pageIndex != 0) {
            this.pageState.prevLine();
            this.game.optionsScreen.scrollBackward();
            this.renderBuffer();
            this.repaint();
        } else {
            if (this.selectItem(this.pageState.lineCount)) {
                this.repaint();
            }
        }

    }

    public final void selectNext() {
        if (!this.pageState.lastPage) {
            this.pageState.nextLine();
            this.game.optionsScreen.scrollForward();
            this.renderBuffer();
            this.repaint();
        } else {
            if (this.selectItem(0)) {
                this.repaint();
            }
        }

    }

    /**
     * The direction handlers swap roles with orientation. Rotated: left and up change page, down
     * and right scroll lines. Unrotated: left and up scroll lines, down and right change page.
     */
    private void handleKeyLeft() {
        if (AppConfig.hasUpdate) {
            this.prevPage();
        } else {
            this.confirmSelection();
        }

    }

    private void handleKeyUp() {
        if (AppConfig.hasUpdate) {
            this.nextPage();
        } else {
            this.selectNext();
        }

    }

    private void handleKeyDown() {
        if (AppConfig.hasUpdate) {
            this.confirmSelection();
        } else {
            this.nextPage();
        }

    }

    private void handleKeyRight() {
        if (AppConfig.hasUpdate) {
            this.selectNext();
        } else {
            this.prevPage();
        }

    }

    /**
     * Builds the main pop-up menu when it is not already open and stops the timer. autoFlipping
     * keeps whether the timer was running, so resumeAutoFlip can restart it. Optional entries come
     * first, then the fixed codes 3, 4, 5, 6, 15 and 7. menuCodes has room for every label, but
     * only the first last + 1 slots are filled.
     */
    private void showMainMenu() {
        if (!this.menuOpen) {
            this.autoFlipping = this.autoFlipPending;
            this.cancelTimer();
            this.autoFlipPending = false;
            this.menuOpen = true;
            byte[][] texts = getMenuTexts();
            this.menuCodes = new byte[texts.length];
            boolean showExtras;
            // Extra entries appear only when the return canvas is neither a MainCanvas nor a
            // ReadingCanvas.
            if (!(this.returnCanvas instanceof MainCanvas) && !(this.returnCanvas instanceof ReadingCanvas)) {
                showExtras = true;
            } else {
                showExtras = false;
            }

            int last = -1;
            if (showExtras && (AppConfig.keyC[AppConfig.menuState] == AppConfig.stepLevel)) {
                ++last;
                this.menuCodes[0] = 0;
            }

            if (showExtras && (AppConfig.charSpacing > 0) && (AppConfig.keepScreenOn)) {
                ++last;
                this.menuCodes[last] = 21;
            }

            // Both halves of this test reduce to maxLines > 1, and the next test reduces to
            // pageSize > 1.
            if (((!AppConfig.keepScreenOn) && (AppConfig.maxLines > 1)) || ((AppConfig.keepScreenOn) && (AppConfig.maxLines > 1))) {
                ++last;
                this.menuCodes[last] = 10;
            }

            if (((AppConfig.keepScreenOn) && (AppConfig.pageSize > 1)) || ((!AppConfig.keepScreenOn) && (AppConfig.pageSize > 1))) {
                ++last;
                this.menuCodes[last] = 11;
            }

            ++last;
            this.menuCodes[last] = 3;
            ++last;
            this.menuCodes[last] = 4;
            ++last;
            this.menuCodes[last] = 5;
            ++last;
            this.menuCodes[last] = 6;
            ++last;
            this.menuCodes[last] = 15;
            ++last;
            this.menuCodes[last] = 7;
            byte[][] entries = new byte[last + 1][];
            for (int index = 0; index < last + 1; ++index) {
                entries[index] = texts[this.menuCodes[index]];
            }

            AppConfig.mainApp.pageScreen.configure(entries.length);
            AppConfig.mainApp.pageScreen.setEntries(entries, this);
            AppConfig.mainApp.pageScreen.resetWindow();
            this.repaint();
        }

    }

    /**
     * Back action: stores the item, the number at the page start, the page start offset and
     * menuState in countsB, then stops the timer and the page view task. A MainCanvas or
     * ChapterSession return canvas is told the position only when the range has more than one
     * page.
     */
    private void openSelectedPage() {
        if (!this.menuOpen) {
            this.pageView.cancelTask();
            int item = this.currentItem;
            short verse = this.findPageIndex();
            AppConfig.countsB[0] = this.currentItem;
            AppConfig.countsB[1] = verse;
            AppConfig.countsB[2] = this.pageState.getPageStart();
            AppConfig.countsB[3] = AppConfig.menuState;
            AppConfig.defaultStyle = AppConfig.styleNamesA[AppConfig.menuState];
            this.pageState.clearHighlights();
            this.cancelTimer();
            if ((this.returnCanvas instanceof MainCanvas)) {
                if (this.minPage != this.maxPage) {
                    ((MainCanvas) this.returnCanvas).openAt(item, this.maxPage, this.minPage, verse);
                }
            } else if (((this.returnCanvas instanceof ChapterSession)) && (this.minPage != this.maxPage)) {
                ((ChapterSession) this.returnCanvas).openPage(item, verse, this.maxPage, this.minPage);
            }

            this.game.setCanvas(this.returnCanvas);
        }

    }

    /**
     * The chosen list row becomes itemState in select mode, else 0. A multi-page reading range
     * passes the current number, the item's count and a first value of 1. Search mode or a single
     * page passes savedPos for all three. keepScreenOn is cleared before switching to soundScreen.
     */
    private void openIndexView() {
        this.busy = true;
        this.resetPosition();
        if (this.selectMode) {
            AppConfig.itemState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
        } else {
            AppConfig.itemState = 0;
        }

        this.selectMode = false;
        int item;
        int verse;
        int verseCount;
        int firstVerse;
        if (this.minPage != this.maxPage && !this.searchMode) {
            item = this.currentItem;
            verse = this.findPageIndex();
            verseCount = this.game.painter.countFor((short) item);
            firstVerse = 1;
        } else {
            item = this.currentItem;
            verse = this.savedPos;
            verseCount = this.savedPos;
            firstVerse = this.savedPos;
        }

        AppConfig.keepScreenOn = false;
        AppConfig.mainApp.soundScreen.openPageWithCanvas(item, verse, verseCount, firstVerse, this.returnCanvas);
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
    }

    /**
     * Like openIndexView, but stores the selection in sortOrder and opens a ReaderCanvas2 in mode
     * 0 at the current item and number.
     */
    private void openInfoView() {
        if (this.selectMode) {
            AppConfig.sortOrder = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
        } else {
            AppConfig.sortOrder = 0;
        }

        this.selectMode = false;
        this.busy = true;
        this.resetPosition();
        short verse = this.findPageIndex();
        ReaderCanvas2 notes = new ReaderCanvas2(this, (byte) 0);
        notes.setPosition(this.currentItem, verse);
        this.game.setCanvas(notes);
    }

    /**
     * Keys in select mode: -7 leaves it and redraws the page, -5 and -6 act on the selection by
     * animator.mode, and -1 and -2 are passed to the animator.
     */
    private void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case -7:
                this.selectMode = false;
                this.pageView.cancelTask();
                this.renderBuffer();
                this.repaint();
                break;
            case -6:
            case -5:
                AppConfig.mainApp.noteScreen.cancelTask();
                switch (this.animator.mode) {
                    // Mode 0 stores the chosen row in menuState and sets keepScreenOn. It opens
                    // soundScreen when keyA for that state is 0, and otherwise reopens colorScreen
                    // in place. Search mode or a single page narrows the range to the current
                    // item.
                    case 0: {
                        this.busy = true;
                        this.resetPosition();
                        if (this.selectMode) {
                            AppConfig.menuState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
                        } else {
                            AppConfig.menuState = 0;
                        }

                        this.selectMode = false;
                        int item;
                        int verse;
                        int last;
                        int first;
                        if ((this.minPage != this.maxPage) && (!this.searchMode)) {
                            item = this.currentItem;
                            verse = this.findPageIndex();
                            last = this.maxPage;
                            first = this.minPage;
                        } else {
                            item = this.currentItem;
                            verse = this.savedPos;
                            last = item;
                            first = item;
                        }

                        AppConfig.keepScreenOn = true;
                        if (AppConfig.keyA[AppConfig.menuState] == 0) {
                            AppConfig.mainApp.soundScreen.openPageWithCanvas(item, verse, last, first, this.returnCanvas);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                            return;
                        }

                        AppConfig.mainApp.colorScreen.reopenPage(item, verse, last, first);
                        this.repaint();
                        return;
                    }
                    case 1:
                        this.openIndexView();
                        return;
                    case 2:
                        this.openInfoView();
                        break;
                    default:
                        break;
                }
                return;
            case -2:
            case -1:
                this.animator.handleKey(keyCode);
                return;
            default:
                break;
        }

    }

    private void cancelTimer() {
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }

    }

    /**
     * Delay and period are both sleepTime × 100 ms; for example, sleepTime 30 fires every 3000 ms.
     * Callers cancel any earlier task first, or both would stay scheduled.
     */
    private void startTimer() {
        this.refreshTask = new PageTimerTask2(this, (byte) 0);
        this.timer.schedule(this.refreshTask, Timing.sleepTime * 100, Timing.sleepTime * 100);
    }

    protected final void keyRepeated(int keyCode) {
        // Held keys repeat the press, so holding a direction keeps scrolling or paging.
        this.keyPressed(keyCode);
    }

    /**
     * Sets up a range before the canvas is shown. busy makes the next paint load currentPage =
     * startPage. The given number becomes both the pending target and savedPos, and search and
     * number modes are switched off.
     */
    final void initPageRange(int startPage, int verse, int lastPage, int firstPage, Canvas returnTo) {
        this.busy = true;
        this.searchMode = false;
        this.numberMode = false;
        this.startIndex = startPage;
        this.searchPos = verse;
        this.savedPos = verse;
        this.minPage = firstPage;
        this.maxPage = lastPage;
        this.currentPage = startPage;
        this.returnCanvas = returnTo;
        this.pageOffset = 0;
    }

    private void showFontMenu() {
        this.menuCodes = new byte[2];
        this.menuCodes[0] = 16;
        this.menuCodes[1] = 17;
        byte[][] entries = new byte[2][];
        byte[][] texts = getMenuTexts();
        for (int index = 0; index < 2; ++index) {
            entries[index] = texts[this.menuCodes[index]];
        }

        AppConfig.mainApp.pageScreen.configure(entries.length);
        AppConfig.mainApp.pageScreen.setEntries(entries, this);
        AppConfig.mainApp.pageScreen.resetWindow();
    }

    // Encoded menu labels, indexed by menu code
    private static byte[][] getMenuTexts() {
        // Builds a new array of 22 labels on each call, so every menu code from 0 to 21 has one.
        return new byte[][]{
                {5, 13, 8, 22, 113, -33, 106, 27, 32, 1},
                {5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58},
                {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58},
                {0, 21, 103, 1, 24, 1, 4},
                {2, 13, 26, -33, 2, 113, -33, -57, -69, -58},
                {0, 12, 15, 1, 108},
                {5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58},
                {12, 0, 29, 25, 22, 1},
                {8, 66, 6, 47, 27},
                {24, 22, 1, 32, 16, -33, 21, 6, 112, -33, 98, 13, 34, 23},
                {24, 22, 1, 32, 16, -33, 5, 13, 8, 22, 113},
                {24, 22, 1, 32, 16, -33, 5, 95, 66, 33, 13},
                {32, 1, 10, 34, 26, 12, 30, -33, -57, -71, -58},
                {18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -33, -57, -73, -58},
                {91, 33, 13, -33, 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -57, -73, -58},
                {5, 27, 76, 33, 55, 1, 4},
                {2, 13, 26, -33, 2, 113, -33, 34, 32, 113},
                {2, 13, 26, -33, 2, 113, -33, 9, 79},
                {3, 33, 1, 21, 101, -33, 68, 27, 10, -33, -57, -68, -58},
                {0, 32, 22, 33, 109, -33, 68, 27, 10, -33, -57, -66, -58},
                {59, 9, 33, 13, 28, -33, 68, 27, 10, -33, -57, -67, -58},
                {72, 27, 4, -33, 98, 13, 34, 23}
        };
    }

    public final void openPageAt(int startPage, int verse, int lastPage, int firstPage, Canvas returnTo) {
        this.initPageRange(startPage, verse, lastPage, firstPage, returnTo);
    }

    public final void reopenPage(int startPage, int verse, int lastPage, int firstPage) {
        this.initPageRange(startPage, verse, lastPage, firstPage, this.returnCanvas);
    }

    public final void openSearchAt(int startPage, int verse, int offset, Canvas returnTo) {
        // Uses the fixed range 1 to 114 and sets an explicit character offset; searchMode is not
        // changed here.
        this.initPageRange(startPage, verse, 114, 1, returnTo);
        this.searchPos = verse;
        this.pageOffset = offset;
    }

    protected final void pointerPressed(int x, int y) {
        // Records where the gesture starts. A tap strictly inside the number-entry box toggles the
        // touch soft menu.
        this.game.aboutScreen.setStartPoint(x, y);
        int rectX = this.inputBox.getRectX();
        int rectY = this.inputBox.getRectY();
        if ((this.dialogType == 1) && (x > rectX) && (y > rectY) && (x < rectX + this.dialogWidth) && (y < rectY + this.dialogHeight)) {
            this.softMenuVisible = !this.softMenuVisible;
            this.touchMenu.open((byte) 1, this);
            this.touchMenu.setOffsetX(1);
            this.touchMenu.setOffsetY(1);
            this.repaint();
        }

    }

    protected final void pointerReleased(int x, int y) {
        // Ignored after a swipe. Gesture 10 counts as a tap only in rotated mode and gesture 20
        // always does; gestures 31, 32 and 33 become key codes -6, -5 and -7.
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        this.game.aboutScreen.setEndPoint(x, y);
        handleTap:
        {
            switch (this.game.aboutScreen.detectGesture()) {
                case 10:
                    if (AppConfig.hasUpdate) {
                        break;
                    }
                    break handleTap;
                case 20:
                    break;
                case 31:
                    this.keyPressed(-6);
                    break handleTap;
                case 32:
                    this.keyPressed(-5);
                    break handleTap;
                case 33:
                    this.keyPressed(-7);
                    break handleTap;
                default:
                    break handleTap;
            }

            // Tapping the selected row again confirms it, while tapping another row only redraws.
            if (this.selectMode) {
                int selected = this.pageView.getSelectedItem();
                int touched = this.pageView.itemAt(x, y);
                if (touched != -1) {
                    if (touched == selected) {
                        this.keyPressed(-5);
                    } else {
                        this.startScrollAnim();
                        this.repaint();
                    }
                }
            } else if (this.menuOpen) {
                int selected = AppConfig.mainApp.pageScreen.selectedIndex;
                int touched = AppConfig.mainApp.pageScreen.handleTouch(x, y);
                if (touched != -1) {
                    if (touched == selected) {
                        this.keyPressed(-5);
                    } else {
                        drawClippedOverlay();
                        this.repaint();
                    }
                }
            } else if (!this.dialogOpen) {
                if (AppConfig.hasUpdate) {
                    // Rotated lines are counted from the right edge. For example, screenWidth 240,
                    // x 200 and lineHeight 20 select the line two past pageIndex.
                    int line = (AppConfig.screenWidth - x) / this.pageState.lineHeight;
                    if (this.selectItem(this.pageState.pageIndex + line)) {
                        this.repaint();
                    }
                } else if (y < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
                    int line = (y - ScreenRenderer2.headerHeight) / this.pageState.lineHeight;
                    if (this.selectItem(this.pageState.pageIndex + line)) {
                        this.repaint();
                    }
                }
            }
        }

        int action;
        // Runs after the gesture block on every release. 300 means the soft menu was not hit, 301
        // and 302 are ignored, 314 becomes key code -8, and any other result is sent as a key
        // code.
        if (this.softMenuVisible && (action = this.touchMenu.hitTest(x, y)) != 300) {
            if (action != 301 && action != 302) {
                if (action == 314) {
                    this.keyPressed(-8);
                    return;
                }
                this.keyPressed(action);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        this.game.aboutScreen.updateEndPoint(x, y);
        // Drag gestures 21, 22, 23 and 24 become key codes -2, -4, -1 and -3.
        switch (this.game.aboutScreen.detectGesture()) {
            case 21:
                this.keyPressed(-2);
                return;
            case 22:
                this.keyPressed(-4);
                return;
            case 23:
                this.keyPressed(-1);
                break;
            case 24:
                this.keyPressed(-3);
                return;
            default:
                break;
        }

    }

    /**
     * Returns the first number from 1 to the item's count whose index offset is at or after the
     * page start, or 1 if none is. For example, offsets 0, 120 and 300 with a page start of 150
     * give 3.
     */
    private short findPageIndex() {
        short verse = 1;
        short count = this.game.painter.countFor(this.currentItem);
        int pageStart = this.pageState.getPageStart();
        for (short candidate = 1; candidate <= count; candidate++) {
            if (pageStart <= this.game.fontScreen.getIndexValue((int) candidate)) {
                verse = candidate;
                break;
            }
        }
        return verse;
    }

    protected final void keyPressed(int keyCode) {
        // Input is dropped while loading or while the menu screen is paused. After that, an open
        // menu, an open dialog and select mode each take every key, in that order; only plain
        // reading reaches the command and direction keys.
        if (!this.busy) {
            if (!AppConfig.mainApp.pageScreen.paused) {
                if (this.menuOpen) {
                    switch (keyCode) {
                        // Codes -7, -11 and -22 close the menu and restart auto flipping if it was
                        // on.
                        case -22:
                        case -11:
                        case -7:
                            this.menuOpen = false;
                            AppConfig.mainApp.pageScreen.cancelScroll();
                            this.resumeAutoFlip();
                            this.renderBuffer();
                            this.repaint();
                            break;
                        case -21:
                        case -6:
                        case -5: {
                            int selected = AppConfig.mainApp.pageScreen.selectedIndex;
                            AppConfig.mainApp.pageScreen.cancelScroll();
                            // menuOpen is cleared before dispatch. Submenu entries set it again
                            // before rebuilding, so the menu soft keys are drawn.
                            this.menuOpen = false;
                            switch (this.menuCodes[selected]) {
                                case 0: {
                                    this.busy = true;
                                    this.resetPosition();
                                    short verse = this.findPageIndex();
                                    ReaderCanvas2 notes = new ReaderCanvas2(this, (byte) 1);
                                    notes.setPosition(this.currentItem, verse);
                                    this.game.setCanvas(notes);
                                    return;
                                }
                                case 1:
                                    this.advanceSearch();
                                    this.resumeAutoFlip();
                                    return;
                                case 2:
                                    this.toggleOrientation();
                                    this.resumeAutoFlip();
                                    return;
                                case 3: {
                                    this.menuOpen = true;
                                    this.renderBuffer();
                                    // Three fixed entries (1, 2, 12), plus two for a multi-page
                                    // reading range (8 and the auto-flip toggle), plus one when
                                    // extras are shown (9): from 3 to 6 entries.
                                    byte count = 3;
                                    if (!this.searchMode && this.minPage != this.maxPage) {
                                        count = 5;
                                    }

                                    if (!(this.returnCanvas instanceof MainCanvas) && !(this.returnCanvas instanceof ReadingCanvas)) {
                                        count++;
                                    }

                                    this.menuCodes = new byte[count];
                                    int last = 0;
                                    if (!this.searchMode && this.minPage != this.maxPage) {
                                        this.menuCodes[0] = 8;
                                        ++last;
                                    }

                                    if (!(this.returnCanvas instanceof MainCanvas) && !(this.returnCanvas instanceof ReadingCanvas)) {
                                        this.menuCodes[last] = 9;
                                        ++last;
                                    }

                                    this.menuCodes[last] = 1;
                                    ++last;
                                    this.menuCodes[last] = 2;
                                    ++last;
                                    this.menuCodes[last] = 12;
                                    if (!this.searchMode && this.minPage != this.maxPage) {
                                        ++last;
                                        // The toggle entry follows the current state: code 14 when
                                        // on, 13 when off.
                                        if (this.autoFlipping) {
                                            this.menuCodes[last] = 14;
                                        } else {
                                            this.menuCodes[last] = 13;
                                        }
                                    }

                                    byte[][] entries = new byte[count][];
                                    byte[][] texts = getMenuTexts();
                                    for (int index = 0; index < count; ++index) {
                                        entries[index] = texts[this.menuCodes[index]];
                                    }

                                    AppConfig.mainApp.pageScreen.configure(entries.length);
                                    AppConfig.mainApp.pageScreen.setEntries(entries, this);
                                    AppConfig.mainApp.pageScreen.resetWindow();
                                    this.repaint();
                                    return;
                                }
                                case 4:
                                    this.menuOpen = true;
                                    this.renderBuffer();
                                    this.showFontMenu();
                                    this.repaint();
                                    return;
                                case 5: {
                                    this.menuOpen = true;
                                    this.renderBuffer();
                                    this.menuCodes = new byte[3];
                                    this.menuCodes[0] = 18;
                                    this.menuCodes[1] = 20;
                                    this.menuCodes[2] = 19;
                                    byte[][] entries = new byte[3][];
                                    byte[][] texts = getMenuTexts();
                                    for (int index = 0; index < 3; ++index) {
                                        entries[index] = texts[this.menuCodes[index]];
                                    }

                                    AppConfig.mainApp.pageScreen.configure(entries.length);
                                    AppConfig.mainApp.pageScreen.setEntries(entries, this);
                                    AppConfig.mainApp.pageScreen.resetWindow();
                                    this.repaint();
                                    return;
                                }
                                case 6:
                                    this.openMenu();
                                    return;
                                case 7: {
                                    this.busy = true;
                                    this.resetPosition();
                                    AppConfig.notifyEnabled = true;
                                    DownloadScreen download = new DownloadScreen(AppConfig.mainApp, this, (byte) 5);
                                    download.initState();
                                    AppConfig.mainApp.setCanvas(download);
                                    return;
                                }
                                case 8: {
                                    this.busy = true;
                                    this.resetPosition();
                                    SearchForm notice = new SearchForm(this, this.currentItem, this.currentItem);
                                    this.game.setForm(notice);
                                    break;
                                }
                                case 9: {
                                    this.busy = true;
                                    this.resetPosition();
                                    int item;
                                    int verse;
                                    int first;
                                    int last;
                                    if ((this.minPage != this.maxPage) && (!this.searchMode)) {
                                        item = this.currentItem;
                                        verse = this.findPageIndex();
                                        first = this.minPage;
                                        last = this.maxPage;
                                    } else {
                                        item = this.currentItem;
                                        verse = this.savedPos;
                                        first = item;
                                        last = item;
                                    }

                                    AppConfig.mainApp.historyScreen.openWithIndexes(item, last, first, verse, this);
                                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
                                    return;
                                }
                                case 10:
                                    this.selectMode = true;
                                    this.animator.open((byte) 0, (short) this.currentItem, 1, this);
                                    this.drawPreview();
                                    this.startScrollAnim();
                                    this.repaint();
                                    return;
                                case 11:
                                    // With pageSize 1 or less there is nothing to choose, so the
                                    // index view opens at once.
                                    if (AppConfig.pageSize > 1) {
                                        this.selectMode = true;
                                        this.animator.open((byte) 1, (short) this.startIndex, (short) this.currentItem, this);
                                        this.drawPreview();
                                        this.startScrollAnim();
                                        this.repaint();
                                        return;
                                    }

                                    this.openIndexView();
                                    return;
                                case 12:
                                    this.openPageSelector();
                                    return;
                                case 13:
                                case 14:
                                    this.toggleAutoFlip();
                                    return;
                                case 15: {
                                    this.busy = true;
                                    this.resetPosition();
                                    AppConfig.notifyEnabled = true;
                                    DownloadScreen download = new DownloadScreen(AppConfig.mainApp, this, (byte) 19);
                                    new StringBuffer("/mth.da/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com");
                                    boolean external;
                                    String path;
                                    // stepMode 1 selects the external path form; any other value
                                    // selects the built-in one.
                                    if (AppConfig.stepMode == 1) {
                                        external = true;
                                        path = new StringBuffer("HablolMatin_Data/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
                                    } else {
                                        external = false;
                                        path = new StringBuffer("/mth.da/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
                                    }

                                    download.configure(1, 1, path, external);
                                    AppConfig.mainApp.setCanvas(download);
                                    return;
                                }
                                case 16:
                                    this.numberMode = true;
                                    this.showTranslation();
                                    return;
                                case 17:
                                    this.numberMode = false;
                                    this.showTranslation();
                                    return;
                                case 18:
                                    this.openNoteEditor();
                                    return;
                                case 19:
                                    this.openSearchPrompt();
                                    return;
                                case 20:
                                    this.openGotoPrompt();
                                    return;
                                case 21:
                                    // With charSpacing of 1 or less the info view opens directly
                                    // instead of a selection.
                                    if (AppConfig.charSpacing > 1) {
                                        this.selectMode = true;
                                        this.animator.open((byte) 2, (short) this.currentItem, this.findPageIndex(), this);
                                        this.drawPreview();
                                        this.startScrollAnim();
                                        this.repaint();
                                        return;
                                    }

                                    this.openInfoView();
                                    return;
                                default:
                                    break;
                            }
                            return;
                        }
                        case -2:
                            AppConfig.mainApp.pageScreen.moveDown();
                            drawClippedOverlay();
                            this.repaint();
                            return;
                        case -1:
                            AppConfig.mainApp.pageScreen.moveUp();
                            drawClippedOverlay();
                            this.repaint();
                            return;
                        default:
                            break;
                    }
                    return;
                }

                if (this.dialogOpen) {
                    switch (this.dialogType) {
                        case 1:
                            switch (keyCode) {
                                case -22:
                                case -7:
                                    this.inputBox.stopCursor();
                                    this.inputBox.setText("", this.inputBox.activeIndex);
                                    this.closeDialog();
                                    this.renderBuffer();
                                    this.repaint();
                                    return;
                                case -21:
                                case -6:
                                case -5: {
                                    // The field is cleared in both cases, but an empty entry
                                    // leaves the dialog open.
                                    String entered = this.inputBox.texts[this.inputBox.activeIndex];
                                    this.inputBox.setText("", this.inputBox.activeIndex);
                                    if (entered.length() > 0) {
                                        this.inputBox.stopCursor();
                                        this.closeDialog();
                                        if (this.numberMode) {
                                            this.searchPos = Integer.parseInt(entered);
                                            this.pageOffset = this.game.fontScreen.getIndexValue(this.searchPos);
                                            this.pageState.seekTo(this.pageOffset);
                                            this.game.optionsScreen.scrollTo(this.pageState.pageIndex);
                                            this.renderBuffer();
                                        } else {
                                            this.selectItem(Integer.parseInt(entered) - 1);
                                        }

                                        this.repaint();
                                        return;
                                    }
                                    break;
                                }
                                default: {
                                    this.inputBox.onKey(keyCode);
                                    int limit;
                                    if (this.numberMode) {
                                        limit = this.game.painter.countFor(this.currentItem);
                                    } else {
                                        limit = this.pageState.lineCount;
                                    }

                                    // After each keystroke the value is passed to clampValue with
                                    // the current limit.
                                    this.inputBox.clampValue(limit);
                                    this.repaint();
                                    break;
                                }
                            }
                            return;
                        case 2:
                            switch (keyCode) {
                                case -21:
                                case -6:
                                case -5:
                                    this.closeDialog();
                                    // Confirming the message dialog returns to the return canvas.
                                    AppConfig.mainApp.setCanvas(this.returnCanvas);
                                    return;
                                default:
                                    return;
                            }
                        default:
                            break;
                    }
                    return;
                }

                if (this.selectMode) {
                    this.handleDialogKey(keyCode);
                    return;
                }

                // Keypad codes go to handleCommand and then reach the switch below, which ignores
                // them.
                if (keyCode >= 35 && keyCode <= 57) {
                    this.handleCommand(keyCode);
                }

                switch (keyCode) {
                    case -22:
                    case -7:
                        this.openSelectedPage();
                        break;
                    case -21:
                    case -6:
                    case -5:
                        this.showMainMenu();
                        return;
                    case -4:
                        this.handleKeyDown();
                        return;
                    case -3:
                        this.handleKeyRight();
                        return;
                    case -2:
                        this.handleKeyUp();
                        return;
                    case -1:
                        this.handleKeyLeft();
                        return;
                    default:
                        break;
                }
            }
        }

    }
}
