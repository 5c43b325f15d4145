/*
 * Loads a page of text, shows it, and reacts to keys, touches and size changes. The first paint
 * resets settingsScreen and calls loadContent through ContentLoadTask. loadContent either reads
 * the page at once or starts CacheLoadTask, which calls back through the static accessors at the
 * end of the class. Every change of page, line or layout ends in renderPage, which draws into the
 * shared AppConfig.logoImage; paint copies that image and adds any open menu or overlay. The
 * loading, rendering, menuOpen and overlayOpen flags decide what paint draws and which keys are
 * handled.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that shows one text page at a time, with page arrows and a two-entry menu.
 * The first paint starts the load. AppConfig.hasUpdate switches between the alternate layout and
 * the normal one.
 */
public final class DownloadScreen extends Canvas
{
    private HablolMatin app;
    private MessageBox overlay;
    /**
     * True until the page text is loaded. While it is set, paint drives the load and keyPressed
     * ignores every key.
     */
    private boolean loading;
    /**
     * True while the two-entry menu is shown; keys then move or pick within the menu instead of
     * navigating the text.
     */
    private boolean menuOpen;
    /**
     * Set once the load has started, so later paints during loading draw settingsScreen instead of
     * starting a second load.
     */
    private boolean rendering;
    /**
     * True while the message box is up; only the keys that close it are handled.
     */
    private boolean overlayOpen;
    /**
     * Screen to go back to. It is cast to Canvas or MenuCanvas when leaving, and its class picks
     * the start page in initState.
     */
    private Object returnScreen;
    /**
     * Chooses the header message and how leaving is handled; type 22 also takes its text from
     * savedData instead of a reader.
     */
    private byte screenType;
    /**
     * Both sizes are set by computeLayout. relayout passes contentHeight to the text layout as its
     * width and contentWidth as its offset.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * This is the same object as app.listScreen, so calls made through either name act on one
     * renderer.
     */
    private PageRenderer textLayout;
    /**
     * Page numbers. configure makes firstPage 1, and prevPage and nextPage keep currentPage
     * between firstPage and pageCount.
     */
    int pageCount;
    int firstPage;
    int currentPage;
    private String pagePath;
    /**
     * In-memory page text for screen type 22; reloadPage copies it before handing it to the
     * layout.
     */
    byte[] savedData;
    /**
     * Top-left corner of the text in the page image, set by computeLayout.
     */
    private int textX;
    private int textY;
    boolean useCache;
    /**
     * Identifies the overlay being shown. showOverlay sets 1, the only state keyPressed reacts to.
     */
    private byte overlayState;
    
    {
        loading = true;
        menuOpen = false;
        rendering = false;
        overlayOpen = false;
        useCache = false;
        overlayState = 0x0;
    }
    
    public DownloadScreen(final HablolMatin prilavel, final Object returnScreen, final byte screenType) {
        this.setFullScreenMode(true);
        this.app = prilavel;
        this.returnScreen = returnScreen;
        this.textLayout = this.app.listScreen;
        this.screenType = screenType;
        this.overlay = this.app.splashScreen;
    }
    
    /**
     * Acts only while this screen is current and loaded, and only when the new width equals
     * AppConfig.screenHeight and the new height equals screenWidth. Because hasUpdate is set to
     * true just before toggleOrientation flips it, this path always ends in the normal layout with
     * the menu closed.
     */
    protected final void sizeChanged(final int n, final int n2) {
        if (this.app.getCurrentDisplayable() == this) {
            if (n == AppConfig.screenHeight && n2 == AppConfig.screenWidth && !this.loading) {
                this.app.gameCanvas.resizeTo(n, n2, this, 1);
                this.menuOpen = false;
                this.app.settingsScreen.advance();
                this.rendering = false;
                AppConfig.hasUpdate = true;
                this.toggleOrientation();
            }
        }
    }
    
    /**
     * While loading, the first call sets rendering and starts the load. run is invoked directly,
     * so loadContent executes inside this paint call.
     */
    public final void paint(final Graphics graphics) {
        if (this.loading) {
            if (this.rendering) {
                this.app.settingsScreen.paint(graphics);
                return;
            }
            this.rendering = true;
            this.app.settingsScreen.reset(this, 4);
            new Thread(new ContentLoadTask(this)).run();
        }
        else {
            // Once the page is loaded, the prebuilt page image is copied first and the scrolling
            // menu, open menu or overlay is drawn over it.
            graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
            if (AppConfig.mainApp.pageScreen.isScrolling()) {
                AppConfig.mainApp.pageScreen.paintOverlay(graphics);
            }
            else {
                // The open menu is drawn only when its view is paused; otherwise only an open
                // overlay is added.
                if (this.menuOpen && AppConfig.mainApp.pageScreen.paused) {
                    AppConfig.mainApp.pageScreen.paint(graphics);
                    return;
                }
                if (this.overlayOpen) {
                    this.overlay.paint(graphics);
                }
            }
        }
    }
    
    /**
     * Recomputes the geometry, fetches the text for currentPage, then rebuilds the layout and the
     * page image. Type 22 copies savedData so the layout gets its own array. Other types read from
     * the fast reader when useCache is set, and otherwise read segment currentPage of pagePath
     * from the ContentStore.
     */
    private void reloadPage() {
        this.computeLayout();
        byte[] textBytes;
        if (this.screenType == 22) {
            textBytes = new byte[this.savedData.length];
            System.arraycopy(this.savedData, 0, textBytes, 0, textBytes.length);
        }
        else {
            textBytes = this.useCache ? this.app.fontScreen.fastReader.readEntry(this.currentPage) : this.app.fontScreen.readSegment(this.currentPage, this.pagePath);
        }
        this.textLayout.setTextBytes(textBytes);
        this.relayout();
        this.renderPage();
    }
    
    protected final void keyPressed(final int n) {
        // No input is taken until the first load finishes.
        if (this.loading) {
            return;
        }
        // With the overlay up, only state 1 reacts: codes -21, -6 and -5 close the overlay and
        // return to returnScreen, and all other keys are ignored.
        if (this.overlayOpen) {
            switch (this.overlayState) {
                case 1: {
                    switch (n) {
                        case -21:
                        case -6:
                        case -5: {
                            this.overlayOpen = false;
                            this.app.setCanvas((Canvas)this.returnScreen);
                        }
                    }
                }
                default: {}
            }
        }
        else {
            // Within Canvas key codes 35 to 57, only pound (35), star (42), 1 (49) and 3 (51) act.
            // The code then still reaches the menu or navigation handling below, where these
            // values match no case.
            if (n >= 35 && n <= 57) {
                switch (n) {
                    case 51: {
                        // If the layout moved, optionsScreen is synced to one line before the
                        // layout's start line.
                        if (this.app.listScreen.scrollForward()) {
                            this.app.optionsScreen.scrollTo(this.textLayout.startLine - 1);
                            this.renderPage();
                            this.repaint();
                            break;
                        }
                        break;
                    }
                    case 49: {
                        // The optionsScreen index is clamped to 0 when the start line is 1 or
                        // less, so it never goes negative.
                        if (this.app.listScreen.scrollBackward()) {
                            if (this.textLayout.startLine > 1) {
                                this.app.optionsScreen.scrollTo(this.textLayout.startLine - 1);
                                this.renderPage();
                                this.repaint();
                                break;
                            }
                            this.app.optionsScreen.scrollTo(0);
                            this.renderPage();
                            this.repaint();
                            break;
                        }
                        break;
                    }
                    // Pound switches the layout and star rebuilds the page at the current
                    // position; both close the menu first.
                    case 35: {
                        this.menuOpen = false;
                        this.toggleOrientation();
                        break;
                    }
                    case 42: {
                        this.menuOpen = false;
                        this.refreshPage();
                        break;
                    }
                }
            }
            // With the menu open, codes -1 and -2 move the selection and redraw the menu into the
            // page image. The three select codes pick the selected entry, and any other key closes
            // the menu and redraws the page.
            if (this.menuOpen) {
                if (n == -1) {
                    AppConfig.mainApp.pageScreen.moveUp();
                    refreshView();
                    this.repaint();
                    return;
                }
                if (n == -2) {
                    AppConfig.mainApp.pageScreen.moveDown();
                    refreshView();
                    this.repaint();
                    return;
                }
                if (n != -5 && n != -6 && n != -21) {
                    AppConfig.mainApp.pageScreen.cancelScroll();
                    this.menuOpen = false;
                    this.renderPage();
                    this.repaint();
                    return;
                }
                // Entry 0 rebuilds the page the way star does, and entry 1 switches the layout the
                // way pound does.
                final int selectedIndex = AppConfig.mainApp.pageScreen.selectedIndex;
                AppConfig.mainApp.pageScreen.cancelScroll();
                this.menuOpen = false;
                switch (selectedIndex) {
                    case 0: {
                        this.refreshPage();
                        break;
                    }
                    case 1: {
                        this.toggleOrientation();
                        break;
                    }
                    default: {}
                }
            }
            else {
                switch (n) {
                    case -7:
                    case -22: {
                        if (!this.menuOpen) {
                            AppConfig.mainApp.pageScreen.cancelScroll();
                            // Types 5, 18, 19 and 22 return to returnScreen as a Canvas and type 6
                            // returns as a MenuCanvas. Any other type stays on this screen.
                            switch (this.screenType) {
                                case 5:
                                case 18:
                                case 19:
                                case 22: {
                                    this.app.setCanvas((Canvas)this.returnScreen);
                                    break;
                                }
                                case 6: {
                                    this.app.setCanvas((MenuCanvas)this.returnScreen);
                                    break;
                                }
                            }
                            break;
                        }
                        this.menuOpen = false;
                        this.renderPage();
                        this.repaint();
                        break;
                    }
                    // In the alternate layout, -1 and -2 turn the page back and forward, while -3
                    // and -4 scroll a line down and up. In the normal layout, -1 and -2 scroll a
                    // line up and down, while -3 and -4 turn the page back and forward.
                    case -1: {
                        if (AppConfig.hasUpdate) {
                            this.prevPage();
                            break;
                        }
                        this.scrollLineUp();
                        break;
                    }
                    case -2: {
                        this.advance();
                        break;
                    }
                    case -3: {
                        this.retreat();
                        break;
                    }
                    case -4: {
                        if (AppConfig.hasUpdate) {
                            this.scrollLineUp();
                            break;
                        }
                        this.nextPage();
                        break;
                    }
                    case -6:
                    case -5:
                    case -21: {
                        // Opens the menu with two byte-encoded labels. configure sizes it to the
                        // array length, setEntries gives it the labels and this screen, and
                        // resetWindow positions it before the repaint.
                        if (!this.menuOpen) {
                            this.menuOpen = true;
                            final byte[][] array;
                            final byte[][] entries = array = new byte[][] { { 5, 92, 33, 33, 13, -33, 18, 27, 24, 41, -33, -57, -56, -58 }, { 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 } };
                            AppConfig.mainApp.pageScreen.configure(array.length);
                            AppConfig.mainApp.pageScreen.setEntries(entries, this);
                            AppConfig.mainApp.pageScreen.resetWindow();
                            this.repaint();
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Reinitialises ScrollBarView, then gives optionsScreen the view size and the layout's line
     * count, visible lines and row height, and scrolls it to the start line.
     */
    private void restoreLayout() {
        final int colorLight = ScrollBarView.colorLight;
        ScrollBarView.init();
        ScrollBarView.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, this.contentWidth);
        AppConfig.mainApp.optionsScreen.setItems(this.textLayout.lineCount, this.textLayout.visibleLines, this.textLayout.rowHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(this.textLayout.startLine);
    }
    
    /**
     * Keeps the reading position across a rebuild. The start position is saved first, because
     * relayout resets the layout to position 0; the list is moved back afterwards, before
     * optionsScreen and the image are refreshed.
     */
    private void refreshPage() {
        final int startPosition = this.textLayout.getStartPosition();
        this.textLayout.nextPage();
        this.textLayout.clearCache();
        this.relayout();
        this.app.listScreen.moveToPosition(startPosition);
        this.app.optionsScreen.scrollTo(this.textLayout.startLine);
        this.renderPage();
        this.repaint();
    }
    
    /**
     * Feeds the current geometry to the text layout and restarts it at position 0. optionsScreen
     * sits at the origin in the alternate layout, and below the header, indented by fontFamily, in
     * the normal layout.
     */
    private void relayout() {
        this.textLayout.setWidth(this.contentHeight);
        this.textLayout.setOffset(this.contentWidth);
        this.textLayout.reset();
        this.app.listScreen.moveToPosition(0);
        this.app.optionsScreen.scrollTo(this.textLayout.startLine);
        if (AppConfig.hasUpdate) {
            this.restoreLayout();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        }
        else {
            this.restoreLayout();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }
    }
    
    /**
     * Flips AppConfig.hasUpdate, which every layout branch reads, then recomputes the geometry and
     * rebuilds at the saved start position so reading resumes at the same text.
     */
    private void toggleOrientation() {
        final int startPosition = this.textLayout.getStartPosition();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        this.computeLayout();
        this.textLayout.clearCache();
        this.relayout();
        this.app.listScreen.moveToPosition(startPosition);
        this.app.optionsScreen.scrollTo(this.textLayout.startLine);
        this.renderPage();
        this.repaint();
    }
    
    /**
     * The alternate layout measures its text area from screenHeight by screenWidth, because
     * renderPage draws that image unrotated and rotates it afterwards. The normal layout subtracts
     * its margins from screenWidth and subtracts the header and footer from screenHeight. Example,
     * normal layout: screenWidth 240, fontFamily 4 and itemWidth 6 give 240 - 8 - 6 - 4 = 222.
     */
    private void computeLayout() {
        int n = 0;
        if (AppConfig.hasUpdate) {
            this.contentHeight = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            this.contentWidth = AppConfig.screenWidth;
        }
        else {
            this.contentHeight = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            this.contentWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }
        // Unless the layout reports an alt row, n is half the gap between lineOffsets and
        // rowHeights at PageRenderer.pageIndex. Only the normal layout raises textY by n.
        if (!this.textLayout.isAltRow()) {
            n = (this.textLayout.lineOffsets[PageRenderer.pageIndex] - this.textLayout.rowHeights[PageRenderer.pageIndex]) / 2;
        }
        // Text starts two pixels right of itemWidth. In the normal layout it also starts past the
        // fontFamily margin and below the header.
        if (AppConfig.hasUpdate) {
            this.textY = 0;
            this.textX = ScrollBarView.itemWidth + 2;
        }
        else {
            this.textY = ScreenRenderer2.headerHeight;
            this.textY -= n;
            this.textX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
        }
    }
    
    /**
     * Draws the title chosen by screenType, in the normal layout only. Types 18 and 19 share one
     * message, and unlisted types draw none.
     */
    private void drawHeader(final Graphics graphics) {
        if (!AppConfig.hasUpdate) {
            switch (this.screenType) {
                case 18:
                case 19: {
                    this.app.commandHandler.drawMessageById(graphics, 23);
                    break;
                }
                case 22: {
                    this.app.commandHandler.drawMessageById(graphics, 25);
                    break;
                }
                case 6: {
                    this.app.commandHandler.drawMessageById(graphics, 5);
                    break;
                }
                case 5: {
                    this.app.commandHandler.drawMessageById(graphics, 4);
                    break;
                }
            }
        }
    }
    
    /**
     * Redraws the whole page into AppConfig.logoImage for paint to copy. In the normal layout the
     * existing image is reused, so it must already exist.
     */
    private void renderPage() {
        // The alternate layout draws on a fresh height-by-width image and rotates it afterwards,
        // so the header, labels and counter below are drawn on the rotated image.
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        Graphics graphics = AppConfig.logoImage.getGraphics();
        this.app.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
        this.app.optionsScreen.draw(graphics);
        this.textLayout.setGraphics(graphics);
        this.textLayout.recordPosition(this.textX, this.textY);
        this.textLayout.draw();
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = this.app.painter.rotate(AppConfig.logoImage);
            graphics = AppConfig.logoImage.getGraphics();
        }
        this.drawHeader(graphics);
        int measureText;
        // The soft-key labels differ while the menu is open, and their returned width decides how
        // much of the page counter fits.
        if (this.menuOpen) {
            measureText = this.app.commandHandler.drawSegments(graphics, (byte)5, (byte)0, (byte)3);
        }
        else {
            measureText = this.app.commandHandler.drawSegments(graphics, (byte)4, (byte)0, (byte)3);
        }
        // The counter and arrows are drawn only when firstPage and pageCount differ.
        if (this.firstPage != this.pageCount) {
            final String str = new StringBuffer().append(this.pageCount - this.firstPage + 1).append("/").append(this.pageCount - this.firstPage + 1).toString();
            String str2;
            int n;
            // If the labels, the counter string and the arrows would exceed screenWidth, only the
            // current number is shown; otherwise it shows current/total plus 4 pixels. Example:
            // firstPage 1, currentPage 3 and pageCount 13 give "3/13".
            if (measureText + this.app.searchScreen.measureText(str) + this.app.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                str2 = new StringBuffer().append(this.currentPage - this.firstPage + 1).toString();
                n = this.app.searchScreen.measureText(str2);
            }
            else {
                str2 = new StringBuffer().append(this.currentPage - this.firstPage + 1).append("/").append(this.pageCount - this.firstPage + 1).toString();
                n = this.app.searchScreen.measureText(str2) + 4;
            }
            // The back arrow is hidden on the first page and the forward arrow on the last page.
            if (this.currentPage == this.firstPage) {
                this.app.commandHandler.drawArrows(graphics, false, true, n);
            }
            else if (this.currentPage == this.pageCount) {
                this.app.commandHandler.drawArrows(graphics, true, false, n);
            }
            else {
                this.app.commandHandler.drawArrows(graphics, true, true, n);
            }
            // The counter is centred horizontally and vertically within the footer band at the
            // bottom of the screen.
            final int n2 = (AppConfig.screenWidth - this.app.searchScreen.measureText(str2)) / 2;
            final int n3 = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - this.app.searchScreen.getGlyphHeight()) / 2 - this.app.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled) {
                this.app.searchScreen.drawText(graphics, str2, n2, n3, (byte)0);
            }
            else {
                this.app.searchScreen.drawText(graphics, str2, n2, n3, (byte)2);
            }
        }
    }
    
    /**
     * Draws the menu straight into the page image, so paint shows a new selection without the page
     * being rebuilt.
     */
    private static void refreshView() {
        AppConfig.mainApp.pageScreen.paint(AppConfig.logoImage.getGraphics());
    }
    
    /**
     * Does nothing on the first page; otherwise it reloads the previous page's text.
     */
    private void prevPage() {
        if (this.currentPage > this.firstPage) {
            --this.currentPage;
            this.reloadPage();
            this.repaint();
        }
    }
    
    /**
     * Does nothing once currentPage reaches pageCount.
     */
    private void nextPage() {
        if (this.currentPage < this.pageCount) {
            ++this.currentPage;
            this.reloadPage();
            this.repaint();
        }
    }
    
    /**
     * Moves the text and optionsScreen back one line together so they stay in step, then rebuilds
     * the image.
     */
    private void scrollLineUp() {
        this.textLayout.previousLine();
        this.app.optionsScreen.scrollBackward();
        this.renderPage();
        this.repaint();
    }
    
    private void scrollLineDown() {
        this.textLayout.nextLine();
        this.app.optionsScreen.scrollForward();
        this.renderPage();
        this.repaint();
    }
    
    /**
     * Used by key -2 and by taps in the normal layout: it turns to the next page in the alternate
     * layout and scrolls a line down in the normal one.
     */
    private void advance() {
        if (AppConfig.hasUpdate) {
            this.nextPage();
        }
        else {
            this.scrollLineDown();
        }
    }
    
    /**
     * Used by key -3 and by taps in the alternate layout: it scrolls a line down in the alternate
     * layout and turns to the previous page in the normal one.
     */
    private void retreat() {
        if (AppConfig.hasUpdate) {
            this.scrollLineDown();
        }
        else {
            this.prevPage();
        }
    }
    
    /**
     * A held key repeats the press action, so holding it keeps scrolling or turning pages.
     */
    protected final void keyRepeated(final int n) {
        this.keyPressed(n);
    }
    
    /**
     * Records where the touch began, for gesture detection on drag and release.
     */
    protected final void pointerPressed(final int n, final int n2) {
        this.app.aboutScreen.setStartPoint(n, n2);
    }
    
    /**
     * Does nothing when aboutScreen reports a swipe. Otherwise gestures 33, 32 and 31 act as codes
     * -7, -5 and -6, and gesture 20 is a tap.
     */
    protected final void pointerReleased(final int n, final int n2) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        this.app.aboutScreen.setEndPoint(n, n2);
        final byte detectGesture = this.app.aboutScreen.detectGesture();
        int hitIndex = 0;
        // A tap with the menu open breaks out of this block to the menu hit test below; every
        // other case returns here.
        Label_0134: {
            switch (detectGesture) {
                case 33: {
                    this.keyPressed(-7);
                    break;
                }
                case 32: {
                    this.keyPressed(-5);
                    break;
                }
                case 31: {
                    this.keyPressed(-6);
                    break;
                }
                case 20: {
                    if (this.menuOpen) {
                        break Label_0134;
                    }
                    final int n3 = n2;
                    final int n4 = n;
                    // A tap with the menu closed repeats a move once per row between the tap and
                    // an edge. Example, normal layout: headerHeight 20, rowHeight 16 and a tap at
                    // y 100 give (100 - 20) / 16 = 5 advances. Taps in the footer do nothing.
                    if (AppConfig.hasUpdate) {
                        for (int n5 = (AppConfig.screenWidth - n4) / this.textLayout.rowHeight, i = 0; i < n5; ++i) {
                            this.retreat();
                        }
                    }
                    else if (n3 < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
                        for (int n6 = (n3 - ScreenRenderer2.headerHeight) / this.textLayout.rowHeight, j = 0; j < n6; ++j) {
                            this.advance();
                        }
                    }
                    break;
                }
            }
            return;
        }
        // -1 means the tap missed the menu. Tapping the selected entry acts as select; tapping
        // another entry moves the selection and redraws the menu.
        final int selectedIndex = AppConfig.mainApp.pageScreen.selectedIndex;
        if ((hitIndex = AppConfig.mainApp.pageScreen.handleTouch(n, n2)) == -1) {
            return;
        }
        if (hitIndex == selectedIndex) {
            this.keyPressed(-5);
        }
        else {
            refreshView();
            this.repaint();
        }
    }
    
    /**
     * Drags act as key presses while they happen: gestures 21, 22, 23 and 24 act as codes -2, -4,
     * -1 and -3.
     */
    protected final void pointerDragged(final int n, final int n2) {
        this.app.aboutScreen.updateEndPoint(n, n2);
        switch (this.app.aboutScreen.detectGesture()) {
            case 21: {
                this.keyPressed(-2);
                break;
            }
            case 22: {
                this.keyPressed(-4);
                break;
            }
            case 23: {
                this.keyPressed(-1);
                break;
            }
            case 24: {
                this.keyPressed(-3);
                break;
            }
        }
    }
    
    /**
     * Sets the page source and range before the screen is shown. firstPage is reset to 1, which
     * setData then overrides.
     */
    public final void configure(final int currentPage, final int pageCount, final String pagePath, final boolean useCache) {
        this.useCache = useCache;
        this.currentPage = currentPage;
        this.pageCount = pageCount;
        this.firstPage = 1;
        this.pagePath = pagePath;
    }
    
    /**
     * Like configure, for a page held in memory: screen type 22 reads savedData instead of a file.
     */
    public final void setData(final boolean useCache, final int currentPage, final int firstPage, final int pageCount, final byte[] savedData) {
        this.configure(currentPage, pageCount, null, useCache);
        this.firstPage = firstPage;
        this.savedData = savedData;
    }
    
    /**
     * Resets to a fixed path with pages 1 to 13 and screen type 5, then picks the start page from
     * the class of returnScreen. Classes not listed keep page 1.
     */
    public final void initState() {
        this.useCache = false;
        this.pagePath = "/mth.da/mth.he/1";
        this.firstPage = (this.currentPage = 1);
        this.pageCount = 13;
        this.screenType = 5;
        if (this.returnScreen instanceof GameCanvas) {
            this.currentPage = 2;
        }
        else if (this.returnScreen instanceof MenuCanvas) {
            this.currentPage = 1;
        }
        else if (this.returnScreen instanceof LessonCanvas) {
            this.currentPage = 1;
        }
        else if (this.returnScreen instanceof MainCanvas) {
            this.currentPage = 3;
        }
        else if (this.returnScreen instanceof ChapterSession || this.returnScreen instanceof PageController) {
            this.currentPage = 6;
        }
        else if (this.returnScreen instanceof ReadingCanvas) {
            this.currentPage = 4;
        }
        else if (this.returnScreen instanceof PageCanvas || this.returnScreen instanceof ReaderCanvas2) {
            this.currentPage = 5;
        }
        else if (this.returnScreen instanceof ListScreen || this.returnScreen instanceof BoardCanvas) {
            this.currentPage = 7;
        }
        else if (this.returnScreen instanceof ContentsScreen) {
            this.currentPage = 8;
        }
    }
    
    /**
     * settingsScreen is advanced before the read. Without the cache, the page is read on the
     * calling thread and the flags are cleared here. With the cache, CacheLoadTask runs on a new
     * thread and clears the flags itself.
     */
    static void loadContent(final DownloadScreen downloadScreen) {
        downloadScreen.app.settingsScreen.advance();
        if (!downloadScreen.useCache) {
            downloadScreen.reloadPage();
            downloadScreen.app.settingsScreen.advance();
            downloadScreen.rendering = false;
            downloadScreen.loading = false;
            downloadScreen.repaint();
        }
        else {
            new Thread(new CacheLoadTask(downloadScreen)).start();
        }
    }
    
    /**
     * These static accessors let CacheLoadTask read the private fields of the screen.
     */
    static String getPagePath(final DownloadScreen downloadScreen) {
        return downloadScreen.pagePath;
    }
    
    static boolean getUseCache(final DownloadScreen downloadScreen) {
        return downloadScreen.useCache;
    }
    
    static HablolMatin getMidlet(final DownloadScreen downloadScreen) {
        return downloadScreen.app;
    }
    
    /**
     * Sets overlayState 1 so keyPressed can close the box and leave. It then draws the background,
     * the message box with its encoded text, and the header into the page image.
     */
    static void showOverlay(final DownloadScreen downloadScreen) {
        final byte[] array2 = { 21, 55, 6, 27, 30, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51 };
        downloadScreen.overlayOpen = true;
        downloadScreen.overlayState = 1;
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        final Graphics extractGraphics = AppConfig.logoImage.getGraphics();
        downloadScreen.app.gameCanvas.drawBackground(extractGraphics, AppConfig.hasUpdate);
        downloadScreen.overlay.show(downloadScreen, array2, (byte)1, (byte)1);
        downloadScreen.overlay.paint(AppConfig.logoImage.getGraphics());
        downloadScreen.drawHeader(extractGraphics);
    }
    
    /**
     * Both helpers clear a flag and return false, the value just assigned.
     */
    static boolean clearRendering(final DownloadScreen downloadScreen) {
        return downloadScreen.rendering = false;
    }
    
    static boolean clearLoading(final DownloadScreen downloadScreen) {
        return downloadScreen.loading = false;
    }
    
    /**
     * Called by CacheLoadTask once the offsets have loaded.
     */
    static void reloadContent(final DownloadScreen downloadScreen) {
        downloadScreen.reloadPage();
    }
}
