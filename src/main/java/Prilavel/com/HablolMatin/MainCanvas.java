/*
 * Shows one page of text on a full-screen MIDP canvas and handles navigation, menus and number
 * entry for it. The TextLayout in readerState draws each page into the shared off-screen image
 * AppConfig.logoImage through redraw(), and paint() copies that image to the screen and adds
 * overlays. Key and pointer events go through a fixed order of states: loading (or a paused menu
 * panel), the open options menu, a numeric entry or message dialog (inInput with mode 1 or 2), a
 * selector (choosing), and plain reading. A caller first configures the canvas with one of the
 * open methods; the first paint then runs an AnimatorRunnable, and resetCanvas loads the page and
 * clears the loading flags. AppConfig.hasUpdate acts as the landscape flag: the buffer is drawn
 * upright and rotated, and the arrow keys swap between line and page moves.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {

    /**
     * Static, so one value is shared by every instance; menu actions 3 and 4 flip it and redraw
     * the page.
     */
    private static boolean toggled = true;
    /**
     * Taken from AppConfig.mainApp in the constructor; most other screens used here come from it.
     */
    private HablolMatin app;
    /**
     * The app's noteScreen, which paints a scrolling row and, while choosing, reports the selected
     * selector item and hit-tests taps on it.
     */
    private ScrollPanel overlay;
    /**
     * The app's pageScreen, which shows the options menu; while its paused flag is set, keyPressed
     * ignores every key.
     */
    private ListPanel pagePanel;
    /**
     * Message box shared by both dialog modes; mode 1 sets its width to 160 and closeInput resets
     * it.
     */
    private MessageBox dialog;
    /**
     * Created per canvas rather than taken from the app; it holds the digits typed in entry mode.
     */
    private NumberEditor inputBox;
    /**
     * The app's menuScreen layout, which holds the current page's text, line position (lineIndex,
     * lineCount, isLast) and highlights.
     */
    private TextLayout readerState;
    /**
     * Assigned only in resetCanvas, and only when GestureDetector.active is set.
     */
    private ImageOverlay touchButtons;
    /**
     * Repeating auto-play task, or null when none is scheduled; cancelBlinkTask always leaves it
     * null.
     */
    private AnimatorTimerTask blinkTask;
    /**
     * One Timer for the life of the canvas; each call to scheduleBlinkTask adds a new task to it.
     */
    private Timer timer;
    /**
     * The canvas that opened this one; showCommandMenu returns to it, and in list mode it is cast
     * to PageSelection to read its ranges.
     */
    private Canvas currentCanvas;
    private ReadingCanvas choiceMenu;
    /**
     * The app's errorScreen; the mode it was opened with decides what a confirm key does while
     * choosing.
     */
    private KeyHandler selectorPanel;
    /**
     * Starts true and is set again whenever another screen is opened; while true, keys are ignored
     * and the next paint starts the loader instead of drawing the page.
     */
    private boolean loading = true;
    private boolean optionsOpen = false;
    /**
     * While true, paint hands the whole screen to settingsScreen; it is set during loading and
     * during a size change.
     */
    private boolean redrawing = false;
    private boolean buttonsVisible = false;
    /**
     * Top-left corner of the background image drawn inside the entry box; showDialog computes it
     * when touch input is active.
     */
    private short buttonX;
    private short buttonY;
    private boolean inInput = false;
    /**
     * 0 when no dialog is open, 1 for numeric entry, 2 for a message dialog.
     */
    private byte mode;
    /**
     * Size of the entry box, computed in showDialog; pointerPressed also uses it to hit-test taps
     * on the box.
     */
    private int boxHeight;
    private int boxWidth;
    /**
     * Filled by computeLayout; refreshPageContent passes listLength to setWidth and listWidth to
     * setHeight, and listWidth is also the scroll bar's view size.
     */
    private int listWidth;
    private int listLength;
    /**
     * Character offset in the page text that refreshPageContent seeks to after layout.
     */
    private int selectedIndex;
    /**
     * minIndex..maxIndex is the inclusive range that currentIndex moves through; when both are
     * equal there is only one page, so no arrows or counter are drawn and playback uses a
     * single-page range.
     */
    private int maxIndex;
    private int minIndex;
    private int currentIndex;
    /**
     * Page number passed to infoScreen; it equals currentIndex outside list mode, and in list mode
     * it is read from the selected PageSelection range.
     */
    private int currentPage;
    /**
     * Sub-position inside the page; outside list mode refreshPageContent turns it into
     * selectedIndex once and then sets it to 0.
     */
    private int subIndex;
    /**
     * Copy of the sub-position that outlives refreshPageContent; playback and the selector use it
     * when only one page is in range.
     */
    private int savedSubIndex;
    private boolean isList;
    /**
     * Maps each row of the menu panel to an action id handled in keyPressed; the same ids index
     * getMenuTexts for the row labels.
     */
    private byte[] menuItemIds;
    /**
     * autoPlayPending tracks whether the timer task should be running; autoPlay keeps that state
     * while the options menu has the timer stopped.
     */
    private boolean autoPlay = false;
    private boolean autoPlayPending = false;
    /**
     * When true, a typed number is a sub-position turned into an offset with pageOffset; when
     * false, it is a 1-based line number.
     */
    private boolean numericMode = true;
    /**
     * Pixel offset of the text in the buffer, set by computeLayout to leave room for the scroll
     * bar and, in portrait, the header.
     */
    private int textX;
    private int textY;
    private boolean choosing = false;

    /**
     * AppConfig.mainApp must already be set, because every shared screen is read from it here;
     * inputBox gets its canvas before reset() is called.
     */
    public MainCanvas() {
        this.setFullScreenMode(true);
        this.timer = new Timer();
        this.app = AppConfig.mainApp;
        this.readerState = this.app.menuScreen;
        this.overlay = this.app.noteScreen;
        this.pagePanel = this.app.pageScreen;
        this.inputBox = new NumberEditor();
        this.inputBox.canvas = this;
        this.inputBox.reset();
        this.dialog = this.app.splashScreen;
        this.selectorPanel = this.app.errorScreen;
    }

    /**
     * Acts only when this canvas is showing, loading has finished, and the new width and height
     * equal the old height and width, so the screen has turned.
     */
    protected final void sizeChanged(final int n, final int n2) {
        if (this.app.getCurrentDisplayable() == this && n == AppConfig.screenHeight && n2 == AppConfig.screenWidth && !this.loading) {
            // The mode is read before closeInput, which sets mode to 0, so an open numeric entry
            // can be reopened afterwards.
            final byte wasMode = this.inInput ? this.mode : 0;
            this.closeInput();
            // Makes paint show settingsScreen while the buffer is being rebuilt.
            this.redrawing = true;
            this.app.gameCanvas.resizeTo(n, n2, this, 2);
            // closeInput clears inInput and mode, so this branch reads the mode saved before
            // the call.
            if (wasMode != 0) {
                // Only numeric entry (mode 1) is reopened, sized for the new screen; a mode 2
                // message stays closed.
                switch (wasMode) {
                    case 1: {
                        this.beginEntry();
                        break;
                    }
                    default:
                        break;
                }
            }
            final Canvas currentCanvas = this.currentCanvas;
            this.app.settingsScreen.advance();
            // toggleLayout negates this flag, so setting it to true just before leaves it false,
            // and the page is rebuilt unrotated.
            AppConfig.hasUpdate = true;
            this.toggleLayout();
            this.redrawing = false;
            this.repaint();
        }
    }

    public final void prepare() {
        final Canvas currentCanvas = this.currentCanvas;
    }

    /**
     * Draws nothing of its own; it copies the prepared buffer and lays the menu panel, scroll row
     * and dialogs over it.
     */
    public final void paint(final Graphics graphics) {
        if (this.redrawing) {
            this.app.settingsScreen.paint(graphics);
            return;
        }
        if (this.loading) {
            // Set before the loader runs so any repaint during loading takes the settingsScreen
            // branch above.
            this.redrawing = true;
            this.app.settingsScreen.reset(this, 3);
            // run() is called directly, so the runnable executes on the painting thread before
            // paint returns.
            new Thread(new AnimatorRunnable(this)).run();
            return;
        }
        // The buffer holds the page as redraw last left it, already rotated in landscape.
        graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (AppConfig.mainApp.pageScreen.isScrolling()) {
            AppConfig.mainApp.pageScreen.paintOverlay(graphics);
        }
        if (this.overlay.isScrolling()) {
            this.overlay.paintScrollingRow(graphics);
        }
        // The menu panel is painted only when the options menu is open and the pageScreen is
        // paused.
        if (this.optionsOpen && AppConfig.mainApp.pageScreen.paused) {
            AppConfig.mainApp.pageScreen.paint(graphics);
        }
        if (this.inInput) {
            // A message dialog (mode 2) is drawn each frame; in entry mode the dialog was already
            // painted into the buffer by showDialog, so only the input box goes on top.
            if (this.mode != 1) {
                this.dialog.paint(graphics);
            }
            if (this.mode == 1) {
                this.inputBox.paint(graphics);
                if (GestureDetector.active) {
                    graphics.drawImage(AppConfig.backgroundImage, this.buttonX, this.buttonY, 0);
                    if (this.buttonsVisible) {
                        this.touchButtons.paint(graphics);
                    }
                }
            }
        }
    }

    /**
     * Undoes the dialog width that entry mode sets, and returns the key handling to plain reading.
     */
    private void closeInput() {
        this.dialog.resetWidth();
        this.inInput = false;
        this.mode = 0;
    }

    /**
     * Opens a dialog with the given prompt bytes; b selects numeric entry (1) or a plain message
     * (2), and any other value only sets the flags.
     */
    private void showDialog(final byte b, final byte[] array) {
        this.inInput = true;
        this.mode = b;
        switch (b) {
            case 1: {
                int ordinal;
                // The box must hold the number of digits in the largest allowed value, which is
                // the sub-position count for the page or the line count.
                if (this.numericMode) {
                    ordinal = Integer.toString(ByteCodec.countFor(this.currentPage)).length();
                }
                else {
                    ordinal = Integer.toString(this.readerState.lineCount).length();
                }
                final int n = ordinal;
                String str = "";
                // Measures n + 2 copies of the digit 8. For a maximum of 120, n is 3, so "88888"
                // is measured and 10 pixels of padding are added.
                for (int i = 0; i < n + 2; ++i) {
                    str = str + "8";
                }
                this.boxHeight = this.app.searchScreen.getGlyphHeight() + 10;
                this.boxWidth = this.app.searchScreen.measureText(str) + 10;
                // With touch input, the box is widened by the image drawn at its right end.
                if (GestureDetector.active) {
                    this.boxWidth += AppConfig.backgroundImage.getWidth();
                }
                // Places the box just below the middle of the screen. With screenHeight 320 and a
                // 16-pixel glyph, boxHeight is 26 and boxTop is 26 + 160 + 10 = 196.
                final short boxTop = (short)(this.boxHeight + AppConfig.screenHeight / 2 + 10);
                this.dialog.setWidth(160);
                this.dialog.setOffset(this.boxHeight);
                this.dialog.show(this, array, (byte)0, (byte)3);
                // Centres the box horizontally; n, the digit count, is passed as the last
                // argument.
                this.inputBox.setRect((AppConfig.screenWidth - this.boxWidth) / 2, boxTop, this.boxWidth, this.boxHeight, n);
                if (GestureDetector.active) {
                    // Puts the image flush with the right edge of the box, one pixel in, and
                    // centres it vertically in the box.
                    this.buttonX = (short)((short)(AppConfig.screenWidth - this.boxWidth) / 2 + this.boxWidth - AppConfig.backgroundImage.getWidth() - 1);
                    this.buttonY = (short)(boxTop + (this.boxHeight - AppConfig.backgroundImage.getHeight()) / 2);
                }
                // The page is redrawn first and the dialog is then painted into the buffer, so the
                // buffer holds both and paint only adds the input box.
                this.redraw();
                this.dialog.paint(AppConfig.logoImage.getGraphics());
                this.inputBox.startCursor();
                return;
            }
            case 2: {
                this.dialog.show(this, array, (byte)2, (byte)1);
                this.redraw();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing if auto play was off when the menu opened; otherwise it starts a fresh task, so
     * the first tick comes a full period after the menu closes.
     */
    private void resumeAutoPlay() {
        if (this.autoPlay) {
            this.autoPlayPending = true;
            this.cancelBlinkTask();
            this.scheduleBlinkTask();
        }
    }

    /**
     * Covers the freshly redrawn buffer with the gameCanvas background tiled over the whole
     * screen, so the selector is drawn on a plain backdrop.
     */
    private void renderPageToBuffer() {
        this.redraw();
        final Graphics graphics = AppConfig.logoImage.getGraphics();
        ByteCodec.drawTiled(graphics, AppConfig.mainApp.gameCanvas.getBackground(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
    }

    /**
     * Paints the KeyHandler menu into the buffer and moves key handling to the choosing branch.
     */
    private void showChooser() {
        this.choosing = true;
        this.optionsOpen = false;
        KeyHandler.paintMenu(AppConfig.logoImage.getGraphics());
    }

    /**
     * Maps the start offset of the current line back to a sub-position on currentPage; several
     * callers treat a result of 0 as 1.
     */
    private int computeSubIndex() {
        return this.app.infoScreen.findPageIndex(this.readerState.getCurrentLineStart(), this.currentPage);
    }

    /**
     * Flips auto play and starts or stops the timer task to match.
     */
    private void toggleAutoPlay() {
        this.autoPlay = !this.autoPlay;
        if (this.autoPlay) {
            this.autoPlayPending = true;
            this.scheduleBlinkTask();
        }
        else {
            this.autoPlayPending = false;
            this.cancelBlinkTask();
        }
        // Both flags end up equal to the new state: true with a task scheduled, or false with
        // none.
        this.autoPlay = this.autoPlayPending;
        this.redraw();
        this.repaint();
    }

    /**
     * Sets loading and saves the line offset before leaving, so the page can be restored when this
     * canvas is shown again.
     */
    private void showMainMenu() {
        this.loading = true;
        this.saveState();
        final MainCanvas3 menuCanvas = new MainCanvas3(this);
        this.app.setCanvas(menuCanvas);
    }

    private void beginEntry() {
        byte[] array;
        if (this.numericMode) {
            final byte[] prefix = new byte[]{2, 13, 26, -33, 2, 113, -33, 34, 32, 113, -51, -51, -51, -32, 5, 88, 11, 0, 10, -33, 102, 109, -48, -33};
            // The fixed prefix is followed by the encoded maximum, the same bound clampValue
            // enforces while typing.
            final byte[] encode = ByteCodec.encodeNumber(ByteCodec.countFor(this.currentPage), true);
            array = new byte[prefix.length + encode.length];
            System.arraycopy(prefix, 0, array, 0, prefix.length);
            System.arraycopy(encode, 0, array, prefix.length, encode.length);
        }
        else {
            final byte[] prefix = new byte[]{2, 13, 26, -33, 2, 113, -33, 9, 79, -33, -51, -51, -51, -32, 5, 88, 11, 0, 10, -33, 102, 109, -48, -33};
            final byte[] encode2 = ByteCodec.encodeNumber(this.readerState.lineCount, true);
            array = new byte[prefix.length + encode2.length];
            System.arraycopy(prefix, 0, array, 0, prefix.length);
            System.arraycopy(encode2, 0, array, prefix.length, encode2.length);
        }
        // Mode 1 opens the numeric entry box under this prompt.
        this.showDialog((byte)1, array);
    }

    /**
     * Hands the page and the current line to a PageReaderCanvas; lineIndex is read after
     * saveState, which only changes selectedIndex and the highlights.
     */
    private void openPageList() {
        this.loading = true;
        this.saveState();
        final PageReaderCanvas pageList = new PageReaderCanvas();
        final int lineIndex = this.readerState.lineIndex;
        pageList.displayCanvas = this;
        pageList.actionType = 3;
        pageList.pageNumber = this.currentPage;
        pageList.reset();
        // currentLine and loading are assigned after reset(), so the values set here replace
        // whatever reset left.
        pageList.currentLine = lineIndex;
        pageList.loading = true;
        this.app.setCanvas(pageList);
    }

    /**
     * Opens a ContentsScreen on the current page, starting at the current sub-position (at least
     * 1), with the current line's character offset stored in endVerse.
     */
    private void openSearchForm() {
        this.loading = true;
        this.saveState();
        int verse;
        if ((verse = this.computeSubIndex()) == 0) {
            ++verse;
        }
        final ContentsScreen readerCanvas = new ContentsScreen();
        final int lineStart = this.readerState.getCurrentLineStart();
        readerCanvas.openDatabase(this, (byte)0);
        readerCanvas.clearRange();
        readerCanvas.startSurah = this.currentPage;
        readerCanvas.startVerse = verse;
        readerCanvas.endVerse = lineStart;
        readerCanvas.searchText = " ";
        readerCanvas.searchKey = new byte[0];
        readerCanvas.searchMode = true;
        AppConfig.mainApp.setCanvas(readerCanvas);
    }

    /**
     * Repaints only the menu panel into the buffer, which is enough when the selection moves.
     */
    private void drawPanel() {
        final Graphics graphics = AppConfig.logoImage.getGraphics();
        this.pagePanel.paint(graphics);
    }

    /**
     * Repaints the panel and the top bar over the current buffer without redrawing the page.
     */
    private void redrawAll() {
        final Graphics graphics = AppConfig.logoImage.getGraphics();
        this.drawPanel();
        this.drawTopBar(graphics);
    }

    /**
     * Moves the layout to line n; the scroll bar follows only on success, but the buffer is
     * redrawn either way. Callers repaint only when it returns true.
     */
    private boolean selectItem(final int n) {
        if (this.readerState.moveToLine(n)) {
            this.app.optionsScreen.scrollTo(n);
            this.redraw();
            return true;
        }
        this.redraw();
        return false;
    }

    /**
     * n is a MIDP key code: 35 is '#', 42 is '*', and 48 to 57 are the digits '0' to '9'. Cases
     * that break go on to the shared redraw and repaint at the end; cases that return either
     * handle the screen themselves or leave it alone.
     */
    private void handleCommand(final int n) {
        this.optionsOpen = false;
        switch (n) {
            case 35: {
                this.toggleLayout();
                return;
            }
            case 42: {
                this.reloadPage();
                return;
            }
            case 48: {
                this.showMainMenu();
                return;
            }
            case 49: {
                // When the layout moves, the scroll bar goes to lineIndex - 1, but never below 0;
                // for example, lineIndex 1 gives 0 and lineIndex 5 gives 4.
                if (this.readerState.previousPage()) {
                    if (this.readerState.lineIndex > 1) {
                        this.app.optionsScreen.scrollTo(this.readerState.lineIndex - 1);
                        break;
                    }
                    this.app.optionsScreen.scrollTo(0);
                    break;
                }
                return;
            }
            case 50: {
                this.toggleAutoPlay();
                return;
            }
            case 51: {
                if (this.readerState.nextPage()) {
                    this.app.optionsScreen.scrollTo(this.readerState.lineIndex - 1);
                    break;
                }
                return;
            }
            case 52: {
                this.openSearchForm();
                return;
            }
            case 54: {
                // The choice between offset and line entry is offered only outside list mode.
                if (!this.isList) {
                    this.optionsOpen = true;
                    this.showPairMenu();
                    this.repaint();
                    return;
                }
                return;
            }
            case 56: {
                this.openPageList();
                return;
            }
            default: {
                return;
            }
        }
        // Reached only when digit 1 or 3 actually changed the page.
        this.redraw();
        this.repaint();
    }

    /**
     * Recreates ScrollBarView and then gives the optionsScreen scroll bar its view size, the line
     * counts and the current line.
     */
    private void updateStatusBar() {
        ScrollBarView.release();
        ScrollBarView.init();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, this.listWidth);
        AppConfig.mainApp.optionsScreen.setItems(this.readerState.lineCount, this.readerState.linesPerPage, this.readerState.lineHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(this.readerState.lineIndex);
    }

    public final int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * The start of the current line is read before the text is changed and re-laid out, then
     * sought again so the same text stays in view.
     */
    private void reloadPage() {
        final int lineStart = this.readerState.getCurrentLineStart();
        this.readerState.advancePage();
        this.refreshPageContent();
        this.readerState.seekToChar(lineStart);
        this.app.optionsScreen.scrollTo(this.readerState.lineIndex);
        this.redraw();
        this.repaint();
    }

    /**
     * Sizes the layout, loads the page text and picks the character offset to show; it ends by
     * rebuilding the scroll bar for the new layout.
     */
    private void refreshPageContent() {
        this.readerState.setWidth(this.listLength);
        this.readerState.setHeight(this.listWidth);
        final byte[] pageText = this.app.infoScreen.readFile(this.currentPage);
        this.readerState.setTextData(pageText);
        // In list mode, the pageOffset of subIndex is the fallback position if no match is
        // highlighted.
        if (this.isList) {
            this.selectedIndex = this.app.infoScreen.pageOffset(this.currentPage, this.subIndex);
            final PageSelection pageSelection = (PageSelection)this.currentCanvas;
            // menuScreen is the same TextLayout instance as readerState, set in the constructor.
            final byte[] menuLayoutBytes = AppConfig.mainApp.menuScreen.getTextData();
            // start and end are the offsets of the selected range's sub-position and of the next
            // one, so marks are limited to that span.
            final int start = AppConfig.mainApp.infoScreen.pageOffset(pageSelection.ranges[pageSelection.selectedIndex][0], pageSelection.ranges[pageSelection.selectedIndex][1]);
            final int end = AppConfig.mainApp.infoScreen.pageOffset(pageSelection.ranges[pageSelection.selectedIndex][0], pageSelection.ranges[pageSelection.selectedIndex][1] + 1);
            for (int i = 0; i < pageSelection.codes.length; ++i) {
                short code;
                // Entries with code 14190 or 165 are marked with false, and all others with true.
                if ((code = pageSelection.codes[i]) != 14190 && code != 165) {
                    PageDecoder.markMatches(menuLayoutBytes, pageSelection.rawEntries[i], start, end, true);
                }
                else {
                    PageDecoder.markMatches(menuLayoutBytes, pageSelection.rawEntries[i], start, end, false);
                }
            }
            this.readerState.relayout();
            int firstHighlight;
            // getFirstHighlight returns Integer.MAX_VALUE when nothing is marked; otherwise the
            // view opens at the first mark.
            if ((firstHighlight = this.readerState.getFirstHighlight()) != Integer.MAX_VALUE) {
                this.selectedIndex = firstHighlight;
            }
            this.readerState.seekToChar(this.selectedIndex);
        }
        else {
            this.readerState.clearHighlights();
            this.readerState.layoutText();
            // currentIndex equals currentPage outside list mode. subIndex is then set to 0, so
            // later refreshes keep the offset in selectedIndex instead of recomputing it.
            if (this.subIndex != 0) {
                this.selectedIndex = this.app.infoScreen.pageOffset(this.currentIndex, this.subIndex);
            }
            this.subIndex = 0;
            this.readerState.seekToChar(this.selectedIndex);
        }
        // Landscape puts the scroll bar at the buffer origin; portrait shifts it by the margin and
        // the header height, matching textX and textY in computeLayout.
        if (AppConfig.hasUpdate) {
            this.updateStatusBar();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
            return;
        }
        this.updateStatusBar();
        AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
    }

    /**
     * The line offset stored here is what refreshPageContent seeks to when the page is rebuilt.
     */
    private void saveState() {
        this.selectedIndex = this.readerState.getCurrentLineStart();
        this.readerState.clearHighlights();
    }

    /**
     * Switches between portrait and landscape layout and keeps the same character at the top of
     * the view.
     */
    private void toggleLayout() {
        final int lineStart = this.readerState.getCurrentLineStart();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        this.computeLayout();
        this.refreshPageContent();
        this.readerState.seekToChar(lineStart);
        this.app.optionsScreen.scrollTo(this.readerState.lineIndex - 1);
        this.redraw();
        this.repaint();
    }

    /**
     * In landscape the text is laid out before rotation, so its line length comes from
     * screenHeight. In portrait, with screenWidth 240, fontFamily 10 and an itemWidth of 6,
     * listLength is 240 - 20 - 6 - 4 = 210.
     */
    private void computeLayout() {
        if (AppConfig.hasUpdate) {
            this.listLength = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            this.listWidth = AppConfig.screenWidth;
        }
        else {
            this.listLength = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            this.listWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }
        // Text starts two pixels right of the scroll bar, and in portrait also below the header
        // and after the fontFamily margin.
        if (AppConfig.hasUpdate) {
            this.textY = 0;
            this.textX = ScrollBarView.itemWidth + 2;
            return;
        }
        this.textY = ScreenRenderer2.headerHeight;
        this.textX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
    }

    /**
     * Draws the soft-key segments for the current state, giving the open menu priority over a
     * dialog, and returns the value redraw adds to the counter width to see whether it fits.
     */
    private int drawTopBar(final Graphics graphics) {
        int drawSegments;
        if (this.optionsOpen) {
            drawSegments = this.app.commandHandler.drawSegments(graphics, (byte)5, (byte)0, (byte)3);
        }
        else if (this.inInput) {
            drawSegments = this.app.commandHandler.drawSegments(graphics, (byte)1, (byte)0, (byte)2);
        }
        else {
            drawSegments = this.app.commandHandler.drawSegments(graphics, (byte)4, (byte)0, (byte)3);
        }
        return drawSegments;
    }

    /**
     * Rebuilds the whole buffer: background, scroll bar and text lines, then in portrait the page
     * label, then the top bar and the page counter.
     */
    private void redraw() {
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            // The landscape buffer is created with width and height swapped, so rotating it gives
            // a screen-sized image.
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        Graphics graphics = AppConfig.logoImage.getGraphics();
        this.app.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
        this.app.optionsScreen.draw(graphics);
        this.readerState.setGraphics(graphics);
        this.readerState.setOffset(this.textX, this.textY);
        this.readerState.drawLines();
        if (AppConfig.hasUpdate) {
            // Landscape: the buffer is drawn upright and rotated afterwards
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            graphics = AppConfig.logoImage.getGraphics();
        }
        if (!AppConfig.hasUpdate) {
            // The page label appears only in portrait; it shows currentPage and the current
            // sub-position.
            AppConfig.mainApp.commandHandler.drawLabel(graphics, this.currentPage, this.computeSubIndex());
        }
        final int drawTopBar = this.drawTopBar(graphics);
        // A counter and arrows appear only when there is more than one page. s8 repeats the total
        // on both sides and is used only to measure the widest form.
        if (this.minIndex != this.maxIndex) {
            final String s8 = String.valueOf(this.maxIndex - this.minIndex + 1) + "/" + (this.maxIndex - this.minIndex + 1);
            String s9;
            // For min 1, max 114 and current 5, the text is "5/114", or just "5" when "114/114",
            // the top bar and the arrows together would be wider than the screen.
            if (drawTopBar + this.app.searchScreen.measureText(s8) + this.app.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                s9 = String.valueOf(this.currentIndex - this.minIndex + 1);
            }
            else {
                s9 = String.valueOf(this.currentIndex - this.minIndex + 1) + "/" + (this.maxIndex - this.minIndex + 1);
            }
            final int n33 = this.app.searchScreen.measureText(s9) + 4;
            // The arrow on the side with no more pages is left out at each end of the range.
            if (this.currentIndex == this.minIndex) {
                this.app.commandHandler.drawArrows(graphics, false, true, n33);
            }
            else if (this.currentIndex == this.maxIndex) {
                this.app.commandHandler.drawArrows(graphics, true, false, n33);
            }
            else {
                this.app.commandHandler.drawArrows(graphics, true, true, n33);
            }
            final int n34 = (AppConfig.screenWidth - this.app.searchScreen.measureText(s9)) / 2;
            // Centres the text vertically inside the footer at the bottom of the screen.
            final int n35 = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - this.app.searchScreen.getGlyphHeight()) / 2 - this.app.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled) {
                this.app.searchScreen.drawText(graphics, s9, n34, n35, (byte)0);
                return;
            }
            this.app.searchScreen.drawText(graphics, s9, n34, n35, (byte)2);
        }
    }

    /**
     * Moves back one page, with the new page opened at offset 0. The auto-play task is restarted
     * even when no move happened, while nextPage restarts it only after a move.
     */
    private boolean previousPage() {
        boolean moved = false;
        if (this.currentIndex > this.minIndex) {
            --this.currentIndex;
            this.selectedIndex = 0;
            moved = true;
            this.applyPageIndex();
        }
        if (this.autoPlayPending) {
            this.cancelBlinkTask();
            this.scheduleBlinkTask();
        }
        return moved;
    }

    /**
     * Moves forward one page, with the new page opened at offset 0; it returns false at maxIndex.
     */
    public final boolean nextPage() {
        boolean b = false;
        if (this.currentIndex < this.maxIndex) {
            ++this.currentIndex;
            this.selectedIndex = 0;
            b = true;
            this.applyPageIndex();
        }
        if (b && this.autoPlayPending) {
            this.cancelBlinkTask();
            this.scheduleBlinkTask();
        }
        return b;
    }

    /**
     * Turns currentIndex into currentPage (and, in list mode, subIndex), then rebuilds the layout
     * and the buffer.
     */
    private void applyPageIndex() {
        this.readerState.clearHighlights();
        if (this.isList) {
            final PageSelection pageSelection = (PageSelection)this.currentCanvas;
            // currentIndex is 1-based and ranges is 0-based: currentIndex 3 reads ranges[2], whose
            // [0] is the page and [1] the sub-position.
            pageSelection.selectedIndex = this.currentIndex - 1;
            this.currentPage = pageSelection.ranges[pageSelection.selectedIndex][0];
            pageSelection.selectedIndex = this.currentIndex - 1;
            this.subIndex = pageSelection.ranges[pageSelection.selectedIndex][1];
            this.savedSubIndex = this.subIndex;
        }
        else {
            this.currentPage = this.currentIndex;
        }
        this.computeLayout();
        this.refreshPageContent();
        // During loading, each page load also advances settingsScreen.
        if (this.loading) {
            this.app.settingsScreen.advance();
        }
        this.redraw();
        this.repaint();
    }

    /**
     * Steps up one line; at the first line it jumps to lineCount through selectItem instead.
     */
    private void navigateUp() {
        if (this.readerState.lineIndex != 0) {
            this.readerState.previousLine();
            this.app.optionsScreen.scrollBackward();
            this.redraw();
            this.repaint();
            return;
        }
        if (this.selectItem(this.readerState.lineCount)) {
            this.repaint();
        }
    }

    public final void navigateDown() {
        if (!this.readerState.isLast) {
            this.readerState.nextLine();
            this.app.optionsScreen.scrollForward();
            this.redraw();
            this.repaint();
            return;
        }
        if (this.selectItem(0)) {
            this.repaint();
        }
    }

    /**
     * Opens the options menu; a second call while the menu is open does nothing.
     */
    private void showMainMenuItems() {
        if (this.optionsOpen) {
            return;
        }
        // Stores whether auto play was running before stopping it, so resumeAutoPlay can restart
        // it when the menu closes.
        this.autoPlay = this.autoPlayPending;
        this.cancelBlinkTask();
        this.autoPlayPending = false;
        this.optionsOpen = true;
        final byte[][] menuTexts = getMenuTexts();
        this.menuItemIds = new byte[menuTexts.length];
        boolean fromReader;
        // Optional entries are offered only when the opener is none of these four canvas types.
        if (!(this.currentCanvas instanceof ChapterSession) && !(this.currentCanvas instanceof PageController) && !(this.currentCanvas instanceof PageCanvas) && !(this.currentCanvas instanceof ReaderCanvas2)) {
            fromReader = true;
        }
        else {
            fromReader = false;
        }
        int n3 = 0;
        // menuItemIds has one slot per text (20), more than the nine rows it can fill here. With
        // every condition met, the rows are 1, 19, 18, 2, 5, 12, 15, 16 and 17.
        if (AppConfig.maxLines > 0 && fromReader) {
            this.menuItemIds[0] = 1;
            ++n3;
        }
        if (AppConfig.charSpacing > 0 && fromReader && !this.isList) {
            if (this.currentPage < 78) {
                this.menuItemIds[n3] = 19;
            }
            else {
                this.menuItemIds[n3] = 0;
            }
            ++n3;
        }
        if (ByteCodec.getIndexes().length > 0 && fromReader && !this.isList) {
            this.menuItemIds[n3] = 18;
            ++n3;
        }
        if (AppConfig.pageSize > 0 && fromReader) {
            this.menuItemIds[n3] = 2;
            ++n3;
        }
        this.menuItemIds[n3] = 5;
        ++n3;
        this.menuItemIds[n3] = 12;
        ++n3;
        this.menuItemIds[n3] = 15;
        ++n3;
        this.menuItemIds[n3] = 16;
        ++n3;
        this.menuItemIds[n3] = 17;
        ++n3;
        // The menu labels are picked by id, so the row order follows menuItemIds.
        final byte[][] array = new byte[n3][];
        for (int i = 0; i < n3; ++i) {
            array[i] = menuTexts[this.menuItemIds[i]];
        }
        AppConfig.mainApp.pageScreen.configure(array.length);
        AppConfig.mainApp.pageScreen.setEntries(array, this);
        AppConfig.mainApp.pageScreen.resetWindow();
        this.repaint();
    }

    /**
     * Leaves for the opening canvas; the page, sub-position and line offset are written to
     * AppConfig.countsA first.
     */
    private void showCommandMenu() {
        if (this.optionsOpen) {
            return;
        }
        this.overlay.cancelTask();
        AppConfig.countsA[0] = this.currentPage;
        AppConfig.countsA[1] = this.computeSubIndex();
        AppConfig.countsA[2] = this.readerState.getCurrentLineStart();
        AppConfig.countsA[3] = 0;
        this.readerState.clearHighlights();
        this.cancelBlinkTask();
        if (this.currentCanvas instanceof ChapterSession) {
            // The opener is told to reopen the page only when more than one page was in range.
            if (this.minIndex != this.maxIndex) {
                ((ChapterSession)this.currentCanvas).openPage(this.currentPage, AppConfig.countsA[1], 114, 1);
            }
        }
        else if (this.currentCanvas instanceof PageController && this.minIndex != this.maxIndex) {
            ((PageController)this.currentCanvas).reopenPage(this.currentPage, AppConfig.countsA[1], 114, 1);
        }
        this.app.setCanvas(this.currentCanvas);
    }

    /**
     * Keys go to the first matching state: loading or a paused panel ignore them, then the options
     * menu, a dialog, the selector, and finally reading.
     */
    protected final void keyPressed(final int n) {
        if (this.loading || this.pagePanel.paused) {
            return;
        }
        if (this.optionsOpen) {
            switch (n) {
                // These three codes close the menu and restart auto play if it was running.
                case -22:
                case -11:
                case -7: {
                    this.optionsOpen = false;
                    this.pagePanel.cancelScroll();
                    this.redraw();
                    this.repaint();
                    this.resumeAutoPlay();
                    break;
                }
                // These three codes confirm, running the action whose id sits in menuItemIds at
                // the panel's selected row.
                case -21:
                case -6:
                case -5: {
                    final int selectedIndex = this.pagePanel.selectedIndex;
                    this.pagePanel.cancelScroll();
                    this.optionsOpen = false;
                    switch (this.menuItemIds[selectedIndex]) {
                        case 0:
                        case 19: {
                            // Below page 78 only a message is shown; otherwise a selector opens
                            // when charSpacing is over 1, and with exactly 1 the choice menu opens
                            // directly.
                            if (this.currentPage < 78) {
                                this.showDialog((byte)2, AppConfig.dataBlobB);
                                this.repaint();
                                return;
                            }
                            if (AppConfig.charSpacing > 1) {
                                this.choosing = true;
                                final int computeSubIndex = this.computeSubIndex();
                                // The selector is opened with mode 2, which the choosing branch
                                // later sends to openChoiceMenu.
                                this.selectorPanel.open((byte)2, this.currentPage, computeSubIndex, this);
                                this.renderPageToBuffer();
                                this.showChooser();
                                this.repaint();
                                return;
                            }
                            this.openChoiceMenu();
                            return;
                        }
                        case 1: {
                            if (AppConfig.maxLines > 1) {
                                this.choosing = true;
                                // Opened with mode 0, which the choosing branch later sends to
                                // openPlayback.
                                this.selectorPanel.open((byte)0, this.currentPage, this.computeSubIndex(), this);
                                this.renderPageToBuffer();
                                this.showChooser();
                                this.repaint();
                                return;
                            }
                            this.openPlayback();
                            return;
                        }
                        case 2: {
                            this.showDialog((byte)2, AppConfig.dataBlobA);
                            this.repaint();
                            return;
                        }
                        case 3:
                        case 4: {
                            toggled = !toggled;
                            this.redraw();
                            this.repaint();
                            return;
                        }
                        case 5: {
                            // Replaces the menu with a submenu: 6, then 7 or 8 (read from the
                            // saved autoPlay) when paging is possible outside list mode, then 9,
                            // 10 and 11. With auto play on and several pages, the rows are 6, 8,
                            // 9, 10, 11.
                            this.optionsOpen = true;
                            this.redraw();
                            final byte[][] menuTexts = getMenuTexts();
                            this.menuItemIds = new byte[menuTexts.length];
                            this.menuItemIds[0] = 6;
                            int n2 = 1;
                            if (!this.isList && this.minIndex != this.maxIndex) {
                                if (this.autoPlay) {
                                    this.menuItemIds[1] = 8;
                                }
                                else {
                                    this.menuItemIds[1] = 7;
                                }
                                n2 = 2;
                            }
                            this.menuItemIds[n2++] = 9;
                            this.menuItemIds[n2++] = 10;
                            this.menuItemIds[n2++] = 11;
                            final int n3 = n2;
                            final byte[][] array = new byte[n3][];
                            for (int i = 0; i < n3; ++i) {
                                array[i] = menuTexts[this.menuItemIds[i]];
                            }
                            AppConfig.mainApp.pageScreen.configure(array.length);
                            AppConfig.mainApp.pageScreen.setEntries(array, this);
                            AppConfig.mainApp.pageScreen.resetWindow();
                            this.redrawAll();
                            this.repaint();
                            return;
                        }
                        case 6: {
                            this.openSearchForm();
                            return;
                        }
                        case 7:
                        case 8: {
                            this.toggleAutoPlay();
                            return;
                        }
                        case 9: {
                            this.saveState();
                            this.loading = true;
                            final DownloadScreen readerCanvas4 = new DownloadScreen(this.app, this, (byte)18);
                            readerCanvas4.configure(1, 1, "/mth.da/mth.qu/mth.qv", false);
                            this.app.setCanvas(readerCanvas4);
                            return;
                        }
                        case 10: {
                            this.reloadPage();
                            this.resumeAutoPlay();
                            return;
                        }
                        case 11: {
                            this.toggleLayout();
                            this.resumeAutoPlay();
                            return;
                        }
                        case 12: {
                            // Shows the two-row menu whose actions 13 and 14 set numericMode
                            // before opening entry.
                            this.optionsOpen = true;
                            this.redraw();
                            this.showPairMenu();
                            this.redrawAll();
                            this.repaint();
                            return;
                        }
                        case 13: {
                            this.numericMode = true;
                            this.beginEntry();
                            return;
                        }
                        case 14: {
                            this.numericMode = false;
                            this.beginEntry();
                            return;
                        }
                        case 15: {
                            this.openPageList();
                            return;
                        }
                        case 16: {
                            this.showMainMenu();
                            return;
                        }
                        case 17: {
                            this.loading = true;
                            this.saveState();
                            AppConfig.notifyEnabled = true;
                            final DownloadScreen readerCanvas6 = new DownloadScreen(AppConfig.mainApp, this, (byte)5);
                            readerCanvas6.initState();
                            AppConfig.mainApp.setCanvas(readerCanvas6);
                            break;
                        }
                        case 18: {
                            this.showDialog((byte)2, AppConfig.dataBlobA);
                            this.repaint();
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                // Up and down only move the panel selection and repaint the panel.
                case -2: {
                    this.pagePanel.moveDown();
                    this.drawPanel();
                    this.repaint();
                    return;
                }
                case -1: {
                    this.pagePanel.moveUp();
                    this.drawPanel();
                    this.repaint();
                    return;
                }
                default:
                    break;
            }
            return;
        }
        if (this.inInput) {
            switch (this.mode) {
                case 1: {
                    switch (n) {
                        // Cancel throws away the typed text and closes the box.
                        case -22:
                        case -7: {
                            this.inputBox.stopCursor();
                            this.inputBox.setText("", this.inputBox.activeIndex);
                            this.closeInput();
                            this.redraw();
                            this.repaint();
                            return;
                        }
                        case -21:
                        case -6:
                        case -5: {
                            // The text is read before it is cleared. An empty entry leaves the box
                            // open, and typed values are kept within the maximum by clampValue.
                            final String s = this.inputBox.texts[this.inputBox.activeIndex];
                            this.inputBox.setText("", this.inputBox.activeIndex);
                            if (s.length() > 0) {
                                this.inputBox.stopCursor();
                                this.closeInput();
                                if (this.numericMode) {
                                    final int parseInt = Integer.parseInt(s);
                                    this.selectedIndex = this.app.infoScreen.pageOffset(this.currentPage, parseInt);
                                    this.readerState.seekToChar(this.selectedIndex);
                                    this.app.optionsScreen.scrollTo(this.readerState.lineIndex);
                                    this.redraw();
                                }
                                else {
                                    this.selectItem(Integer.parseInt(s) - 1);
                                }
                                this.repaint();
                                return;
                            }
                            break;
                        }
                        default: {
                            // Every other key is passed to the editor, and the result is clamped
                            // to the same maximum shown in the prompt.
                            this.inputBox.onKey(n);
                            int ordinal;
                            if (this.numericMode) {
                                ordinal = ByteCodec.countFor(this.currentPage);
                            }
                            else {
                                ordinal = this.readerState.lineCount;
                            }
                            this.inputBox.clampValue(ordinal);
                            this.repaint();
                            break;
                        }
                    }
                    return;
                }
                case 2: {
                    switch (n) {
                        case -21:
                        case -6:
                        case -5: {
                            this.closeInput();
                            // With inInput now false, the top bar is redrawn in its reading form
                            // straight into the buffer.
                            this.drawTopBar(AppConfig.logoImage.getGraphics());
                            this.repaint();
                            return;
                        }
                        default:
                            return;
                    }
                }
                default:
                    break;
            }
            return;
        }
        if (this.choosing) {
            switch (n) {
                case -22:
                case -11:
                case -7: {
                    this.choosing = false;
                    this.overlay.cancelTask();
                    this.redraw();
                    this.repaint();
                    break;
                }
                case -21:
                case -6:
                case -5: {
                    this.overlay.cancelTask();
                    // The action depends on the mode the selector was opened with.
                    switch (this.selectorPanel.mode) {
                        case 0: {
                            this.openPlayback();
                            return;
                        }
                        case 1: {
                            this.loading = true;
                            this.saveState();
                            if (this.choosing) {
                                AppConfig.itemState = (byte)AppConfig.mainApp.noteScreen.getSelectedItem();
                            }
                            else {
                                AppConfig.itemState = 0;
                            }
                            this.choosing = false;
                            int page;
                            int verse;
                            int rangeStart;
                            int rangeEnd;
                            // With only one page in range, playback covers just the saved
                            // sub-position; otherwise it covers sub-positions 1 to countFor(page).
                            if (this.minIndex == this.maxIndex) {
                                page = this.currentPage;
                                verse = this.savedSubIndex;
                                rangeStart = this.savedSubIndex;
                                rangeEnd = this.savedSubIndex;
                            }
                            else {
                                page = this.currentPage;
                                if ((verse = this.computeSubIndex()) == 0) {
                                    verse = 1;
                                }
                                rangeEnd = ByteCodec.countFor((short)page);
                                rangeStart = 1;
                            }
                            AppConfig.keepScreenOn = false;
                            // The arguments are page, starting sub-position, and then the range
                            // end before its start.
                            AppConfig.mainApp.soundScreen.openPageWithCanvas(page, verse, rangeEnd, rangeStart, this);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                            return;
                        }
                        case 2: {
                            this.openChoiceMenu();
                            return;
                        }
                        case 3: {
                            final int[] codeTable = ByteCodec.getIndexes();
                            this.loading = true;
                            if (this.choosing) {
                                // The selected item indexes the table from ByteCodec.getIndexes,
                                // and the stored value is cast to a byte.
                                AppConfig.menuState = (byte)codeTable[AppConfig.mainApp.noteScreen.getSelectedItem()];
                            }
                            else {
                                AppConfig.menuState = (byte)codeTable[0];
                            }
                            this.choosing = false;
                            this.saveState();
                            final int computeSubIndex = this.computeSubIndex();
                            final ReadingCanvas readingCanvas = new ReadingCanvas(this, (byte)1);
                            readingCanvas.setPosition(this.currentIndex, computeSubIndex);
                            this.app.setCanvas(readingCanvas);
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                }
                case -2:
                case -1: {
                    // Up and down move the selector's own selection.
                    this.selectorPanel.handleKey(n);
                    return;
                }
                default:
                    break;
            }
            return;
        }
        // Digit, '*' and '#' key codes act as shortcuts. None of them matches a case in the switch
        // below, so nothing else happens for them.
        if (n >= 35 && n <= 57) {
            this.handleCommand(n);
        }
        switch (n) {
            case -22:
            case -7: {
                this.showCommandMenu();
                break;
            }
            case -21:
            case -6:
            case -5: {
                this.showMainMenuItems();
                return;
            }
            // Because the landscape buffer is rotated, the side keys step through lines there and
            // through pages in portrait; the up and down keys below do the reverse.
            case -4: {
                if (AppConfig.hasUpdate) {
                    this.navigateUp();
                    return;
                }
                this.nextPage();
                return;
            }
            case -3: {
                if (AppConfig.hasUpdate) {
                    this.navigateDown();
                    return;
                }
                this.previousPage();
                return;
            }
            case -2: {
                if (AppConfig.hasUpdate) {
                    this.nextPage();
                    return;
                }
                this.navigateDown();
                return;
            }
            case -1: {
                if (AppConfig.hasUpdate) {
                    this.previousPage();
                    return;
                }
                this.navigateUp();
                return;
            }
            default:
                break;
        }
    }

    /**
     * Starts playback from the current position, choosing a sound or a colour screen by
     * AppConfig.keyA at menuState.
     */
    private void openPlayback() {
        this.loading = true;
        this.saveState();
        if (this.choosing) {
            AppConfig.menuState = (byte)AppConfig.mainApp.noteScreen.getSelectedItem();
        }
        else {
            AppConfig.menuState = 0;
        }
        this.choosing = false;
        int page;
        int verse;
        int rangeEnd;
        int rangeStart;
        // A single page limits the range to that page; otherwise the range is 1 to 114, starting
        // at the current sub-position (at least 1).
        if (this.minIndex == this.maxIndex) {
            page = this.currentPage;
            verse = this.savedSubIndex;
            rangeEnd = this.currentPage;
            rangeStart = this.currentPage;
        }
        else {
            page = this.currentPage;
            if ((verse = this.computeSubIndex()) == 0) {
                verse = 1;
            }
            rangeEnd = 114;
            rangeStart = 1;
        }
        // Keeps the screen on during this playback, unlike the selector's mode 1 path, which turns
        // it off.
        AppConfig.keepScreenOn = true;
        if (AppConfig.keyA[AppConfig.menuState] == 0) {
            AppConfig.mainApp.soundScreen.openPageWithCanvas(page, verse, rangeEnd, rangeStart, this);
            AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
            return;
        }
        AppConfig.mainApp.colorScreen.openPageAt(page, verse, rangeEnd, rangeStart, this);
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
    }

    /**
     * Opens a ReadingCanvas in mode 0 at the current page and sub-position. sortOrder comes from
     * the selector when one is open, and is 0 when the menu called this directly.
     */
    private void openChoiceMenu() {
        if (this.choosing) {
            AppConfig.sortOrder = (byte)AppConfig.mainApp.noteScreen.getSelectedItem();
        }
        else {
            AppConfig.sortOrder = 0;
        }
        this.choosing = false;
        this.loading = true;
        this.saveState();
        final int computeSubIndex = this.computeSubIndex();
        this.choiceMenu = new ReadingCanvas(this, (byte)0);
        this.choiceMenu.setPosition(this.currentPage, computeSubIndex);
        this.app.setCanvas(this.choiceMenu);
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    private void cancelBlinkTask() {
        if (this.blinkTask != null) {
            this.blinkTask.cancel();
            this.blinkTask = null;
        }
    }

    /**
     * Delay and period are both Timing.sleepTime * 100 ms, so a value of 30 fires every 3000 ms.
     * Every path except toggleAutoPlay cancels the old task first.
     */
    private void scheduleBlinkTask() {
        this.blinkTask = new AnimatorTimerTask(this, (byte)0);
        this.timer.schedule(this.blinkTask, Timing.sleepTime * 100, Timing.sleepTime * 100);
    }

    /**
     * A held key repeats the same action as separate presses.
     */
    protected final void keyRepeated(final int n) {
        this.keyPressed(n);
    }

    /**
     * Common setup for every open method: it marks the canvas as loading and clears list mode,
     * entry mode and the offsets. Callers that need subIndex or selectedIndex set them after this
     * call.
     */
    private void setupPaging(final int currentIndex, final int maxIndex, final int minIndex, final Canvas currentCanvas) {
        this.loading = true;
        this.isList = false;
        this.numericMode = false;
        this.currentIndex = currentIndex;
        this.maxIndex = maxIndex;
        this.minIndex = minIndex;
        this.currentCanvas = currentCanvas;
        this.currentPage = currentIndex;
        this.selectedIndex = 0;
        this.subIndex = 0;
    }

    private void showPairMenu() {
        final byte[][] menuTexts = getMenuTexts();
        this.menuItemIds = new byte[2];
        this.menuItemIds[0] = 13;
        this.menuItemIds[1] = 14;
        final byte[][] array = new byte[2][];
        for (int i = 0; i < 2; ++i) {
            array[i] = menuTexts[this.menuItemIds[i]];
        }
        AppConfig.mainApp.pageScreen.configure(array.length);
        AppConfig.mainApp.pageScreen.setEntries(array, this);
        AppConfig.mainApp.pageScreen.resetWindow();
    }

    private static byte[][] getMenuTexts() {
        return new byte[][]{{72, 27, 4, -33, 98, 13, 34, 23}, {5, 13, 8, 22, 113}, {5, 95, 66, 33, 13, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58}, {24, 22, 1, 32, 16, -33, 21, 6, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 5, 13, 8, 22, 113}, {24, 22, 1, 32, 16, -33, 21, 6, 112, -33, 2, 11, 26, 23, -33, 5, 13, 8, 22, 113}, {0, 21, 103, 1, 24, 1, 4}, {32, 1, 10, 34, 26, 12, 30, -33, -57, -71, -58}, {18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12}, {91, 33, 13, -33, 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12}, {12, 0, 29, 25, 22, 1, 30, -33, 87, 110, 1, 21, 1, 4}, {5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58}, {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58}, {2, 13, 26, -33, 2, 113, -51, -51, -51}, {2, 13, 26, -33, 2, 113, -33, 34, 32, 113}, {2, 13, 26, -33, 2, 113, -33, 9, 79}, {59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 21, 6, 112}, {5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58}, {12, 0, 29, 25, 22, 1}, {5, 13, 8, 22, 113, -33, 106, 27, 32, 1, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58}, {72, 27, 4, -33, 98, 13, 34, 23, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58}};
    }

    /**
     * Pages run from 1 to 114, starting at n.
     */
    public final void open(final int n, final Canvas canvas) {
        this.setupPaging(n, 114, 1, canvas);
    }

    /**
     * Ignored in list mode; otherwise it changes the page range and sub-position but keeps the
     * current opener.
     */
    public final void openAt(final int n, final int n2, final int n3, final int n4) {
        if (!this.isList) {
            this.savedSubIndex = n4;
            this.setupPaging(n, n2, n3, this.currentCanvas);
            this.subIndex = n4;
        }
    }

    /**
     * n2 is a character offset, set after setupPaging because that method zeroes selectedIndex.
     */
    public final void openWith(final int n, final int n2, final Canvas canvas) {
        this.setupPaging(n, 114, 1, canvas);
        this.selectedIndex = n2;
    }

    public final void openWithIndexes(final int n, final int maxIndex, final int n2, final int subIndex, final Canvas canvas) {
        this.savedSubIndex = subIndex;
        this.setupPaging(n, maxIndex, n2, canvas);
        this.subIndex = subIndex;
    }

    /**
     * currentIndex counts the opener's ranges from 1 to maxIndex, and refreshPageContent then
     * highlights matches on each page.
     */
    public final void openList(final int currentIndex, final int maxIndex, final Canvas canvas) {
        this.setupPaging(currentIndex, maxIndex, 1, canvas);
        this.isList = true;
    }

    /**
     * Records where a gesture starts; in entry mode, a tap strictly inside the box shows or hides
     * the touch buttons.
     */
    protected final void pointerPressed(final int n, final int n2) {
        this.app.aboutScreen.setStartPoint(n, n2);
        final int boxX = this.inputBox.getRectX();
        final int boxY = this.inputBox.getRectY();
        if (this.mode == 1 && n > boxX && n2 > boxY && n < boxX + this.boxWidth && n2 < boxY + this.boxHeight) {
            this.buttonsVisible = !this.buttonsVisible;
            this.touchButtons.open((byte)1, this);
            this.touchButtons.setOffsetX(1);
            this.touchButtons.setOffsetY(1);
            this.repaint();
        }
    }

    /**
     * Ends a gesture unless a drag has already acted on it. A tap result (20, or 10 in landscape
     * only) runs the tap handling below; 31, 32 and 33 act as key presses.
     */
    protected final void pointerReleased(final int n, final int n2) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        this.app.aboutScreen.setEndPoint(n, n2);
        tapHandling: {
            switch (this.app.aboutScreen.detectGesture()) {
                case 10:
                    if (AppConfig.hasUpdate) {
                        break;
                    }
                    break tapHandling;
                case 20:
                    break;
                case 31:
                    this.keyPressed(-6);
                    break tapHandling;
                case 32:
                    this.keyPressed(-5);
                    break tapHandling;
                case 33:
                    this.keyPressed(-7);
                    break tapHandling;
                default:
                    break tapHandling;
            }
            // Tapping the item that is already selected confirms it; tapping another one selects
            // it and redraws.
            if (this.choosing) {
                final int selectedItem = this.overlay.getSelectedItem();
                int hit;
                if ((hit = this.overlay.itemAt(n, n2)) != -1) {
                    if (hit == selectedItem) {
                        this.keyPressed(-5);
                    }
                    else {
                        this.showChooser();
                        this.repaint();
                    }
                }
            }
            else if (this.optionsOpen) {
                final int selectedIndex2 = this.pagePanel.selectedIndex;
                int hit;
                if ((hit = this.pagePanel.handleTouch(n, n2)) != -1) {
                    if (hit == selectedIndex2) {
                        this.keyPressed(-5);
                    }
                    else {
                        this.drawPanel();
                        this.repaint();
                    }
                }
            }
            else if (!this.inInput) {
                if (AppConfig.hasUpdate) {
                    // In landscape, lines are counted from the right edge: with screenWidth 320, a
                    // tap at x 250 and lineHeight 20, the view moves 3 lines on.
                    final int rows = (AppConfig.screenWidth - n) / this.readerState.lineHeight;
                    if (this.selectItem(this.readerState.lineIndex + rows)) {
                        this.repaint();
                    }
                }
                else if (n2 < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
                    final int rows = (n2 - ScreenRenderer2.headerHeight) / this.readerState.lineHeight;
                    if (this.selectItem(this.readerState.lineIndex + rows)) {
                        this.repaint();
                    }
                }
            }
        }
        int n7;
        // A hitTest result of 300, 301 or 302 does nothing; 314 is sent as key -8, and any other
        // value is sent as the key code itself.
        if (this.buttonsVisible && (n7 = this.touchButtons.hitTest(n, n2)) != 300) {
            if (n7 != 301 && n7 != 302) {
                if (n7 == 314) {
                    this.keyPressed(-8);
                    return;
                }
                this.keyPressed(n7);
            }
            return;
        }
    }

    /**
     * Each drag update that is recognised as a gesture code from 21 to 24 is turned into the
     * matching arrow key press.
     */
    protected final void pointerDragged(final int n, final int n2) {
        this.app.aboutScreen.updateEndPoint(n, n2);
        switch (this.app.aboutScreen.detectGesture()) {
            case 21: {
                this.keyPressed(-2);
                return;
            }
            case 22: {
                this.keyPressed(-4);
                return;
            }
            case 23: {
                this.keyPressed(-1);
                break;
            }
            case 24: {
                this.keyPressed(-3);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Finishes loading: the page is built while loading is still true, so settingsScreen advances,
     * and the touch buttons are attached. Clearing both flags last lets the next paint show the
     * buffer.
     */
    static void resetCanvas(final MainCanvas mainCanvas) {
        mainCanvas.app.settingsScreen.advance();
        mainCanvas.buttonsVisible = false;
        mainCanvas.applyPageIndex();
        if (GestureDetector.active) {
            mainCanvas.touchButtons = mainCanvas.app.helpScreen;
            mainCanvas.touchButtons.open((byte)1, mainCanvas);
            mainCanvas.touchButtons.setOffsetX(0);
            mainCanvas.touchButtons.setOffsetY(0);
        }
        mainCanvas.redrawing = false;
        mainCanvas.loading = false;
        mainCanvas.repaint();
    }

    /**
     * Static accessor that returns the canvas's text layout.
     */
    static TextLayout getReaderState(final MainCanvas mainCanvas) {
        return mainCanvas.readerState;
    }
}
