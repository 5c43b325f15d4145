/*
 * Full-screen canvas that lists the merged index ranges for a set of codes as pages and lets the
 * user open one or go back. The first paint while loading starts LoadTask4, which runs loadContent
 * on the painting thread. loadContent remaps the codes, merges their ranges with RangeMerger,
 * fills the list and draws the pager into the shared off-screen image that paint then copies to
 * the screen. Opening a page hands control to the history screen and sets pending, so the next
 * load only restores the list and selection instead of merging again. The loading, resizing and
 * menuOpen flags decide what paint draws and which input is accepted.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PageSelection extends Canvas {
    /**
     * Assigned in loadContent from the app's note screen, so it is null until the first load;
     * setupList and drawPager both depend on it.
     */
    private ScrollPanel listView;
    private MessageBox panel;
    /**
     * goBack switches back to whatever canvas this holds.
     */
    Canvas canvas;
    /**
     * Starts true so the first paint triggers the load; while true, key input is ignored.
     */
    private boolean loading = true;
    /**
     * While true, paint draws only the settings screen's progress view.
     */
    private boolean resizing = false;
    private boolean menuOpen = false;
    byte[][] rawEntries = null;
    /**
     * Index numbers whose ranges are merged; loadContent rewrites them in place.
     */
    short[] codes;
    /**
     * Copied into RangeMerger.intersectMode: true keeps only pairs common to every code's table,
     * false unites the tables.
     */
    boolean ordered;
    /**
     * Pairs returned by RangeMerger; each pair is one list item, so its length is the page count.
     */
    int[][] ranges = null;
    /**
     * Set when a page is opened so the next load restores the list rather than merging again.
     */
    private boolean pending = false;
    /**
     * Zero-based list position kept across a trip to the history screen.
     */
    int selectedIndex;
    PageDecoder textIndex;

    public PageSelection() {
        setFullScreenMode(true);
        this.panel = AppConfig.mainApp.splashScreen;
    }

    /**
     * Reacts only when this canvas is showing, no load is running, and the new width and height
     * equal the configured height and width swapped; it then rebuilds the list and pager while the
     * progress view is shown.
     */
    protected final void sizeChanged(int w, int h) {
        if (AppConfig.mainApp.getCurrentDisplayable() == this && w == AppConfig.screenHeight && h == AppConfig.screenWidth && !this.loading) {
            AppConfig.mainApp.gameCanvas.resizeTo(w, h, this, 2);
            this.resizing = true;
            AppConfig.mainApp.settingsScreen.advance();
            setupList();
            drawPager();
            AppConfig.mainApp.settingsScreen.advance();
            this.resizing = false;
            repaint();
        }
    }

    /**
     * Shows progress, starts the load, or copies the off-screen image and then draws the scrolling
     * row and the message panel on top, in that order.
     */
    protected final void paint(Graphics g) {
        if (this.resizing) {
            AppConfig.mainApp.settingsScreen.paint(g);
            return;
        }
        if (this.loading) {
            // resizing is set first so any repaint during the load draws the progress view instead
            // of starting a second load.
            this.resizing = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            Runnable task = new LoadTask4(this);
            // run() is called directly rather than start(), so loadContent finishes inside this
            // paint call on the current thread.
            new Thread(task).run();
            return;
        }
                        
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (this.listView.isScrolling()) {
            this.listView.paintScrollingRow(g);
        }
        if (this.menuOpen) {
            this.panel.paint(g);
        }
    }

    /**
     * Reattaches the list, gives it the merged pairs as items and scrolls back to selectedIndex;
     * ranges must already be non-null.
     */
    private void refreshList() {
        setupList();
        this.listView.setIntItems(this.ranges);
        this.listView.scrollToItem(this.selectedIndex);
    }

    /**
     * While the no-results panel is up, only -21, -6 and -5 act, closing it and leaving the
     * screen; otherwise -22 and -7 leave, -21, -6 and -5 open the selected page, and -2 and -1
     * move the list and redraw the pager.
     */
    protected final void keyPressed(int keyCode) {
        if (this.loading) {
            return;
        }
        if (this.menuOpen) {
            switch (keyCode) {
                case -21:
                case -6:
                case -5:
                    this.menuOpen = false;
                    this.panel.resetWidth();
                    goBack();
                    return;
                default:
                    return;
            }
        }
        switch (keyCode) {
            case -22:
            case -7:
                goBack();
                return;
            case -21:
            case -6:
            case -5:
                openSelected();
                return;
            case -2:
                this.listView.moveNext();
                drawPager();
                return;
            case -1:
                this.listView.movePrevious();
                drawPager();
                return;
        }
    }

    /**
     * Only the two list-moving codes repeat, so holding them keeps scrolling while other held keys
     * do nothing.
     */
    protected final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -2:
            case -1:
                keyPressed(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * Only records the start point; the gesture is judged later on drag and release.
     */
    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
    }

    /**
     * Nothing happens if the gesture helper's swiped flag is already set.
     */
    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
        // Gesture 20 acts on a row hit: tapping the selected row opens it, and any other row only
        // redraws the pager; gestures 31 to 33 are forwarded as key codes -6, -5 and -7.
        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
            case 20:
                if (this.menuOpen) {
                    return;
                }
                int selected = this.listView.getSelectedItem();
                int hit = this.listView.itemAt(x, y);
                if (hit != -1) {
                    if (hit == selected) {
                        openSelected();
                        return;
                    } else {
                        drawPager();
                        return;
                    }
                }
                return;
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
    }

    /**
     * Gestures 21 to 24 are replayed as key codes -2, -4, -1 and -3; keyPressed has no case for -4
     * or -3, so those two do nothing.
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

    /**
     * Redraws the list and footer into the off-screen image and then requests a repaint; when
     * paintContent returns false, only the list bounds get the background colour, because the fill
     * is clipped to that region before the clip is reset to the whole image.
     */
    private void drawPager() {
        Graphics g = AppConfig.logoImage.getGraphics();
        if (!this.listView.paintContent(g)) {
            short[] region = this.listView.getBounds();
            g.clipRect(region[0], region[1], region[2], region[3]);
            g.setColor(ListScreen.backgroundColor);
            g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            g.setClip(0, 0, AppConfig.logoImage.getWidth(), AppConfig.logoImage.getHeight());
        }
        drawHint();
        Graphics g1 = AppConfig.logoImage.getGraphics();
        // drawSegments returns the x position the page text must stay clear of, used in the fit
        // test below.
        int startX = AppConfig.mainApp.commandHandler.drawSegments(g1, (byte) 5, (byte) 0, (byte) 3);
        Graphics g2 = AppConfig.logoImage.getGraphics();
        int maxPage = this.ranges.length;
        // One-based, e.g. selected item 2 shows as page 3.
        int currentPage = this.listView.getSelectedItem() + 1;
        // Page indicator; only the current page is shown when "n/n" does not fit
        if (1 != maxPage) {
            String pageNum = "";
            String full = new StringBuffer().append(maxPage).append("/").append(maxPage).toString();
            // The test measures the widest form, maxPage/maxPage, so the choice does not change
            // from page to page; e.g. with 12 pages "12/12" is measured and, if it does not fit,
            // page 3 shows as "3".
            if (startX + AppConfig.mainApp.searchScreen.measureText(full) + AppConfig.mainApp.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
                pageNum = new StringBuffer().append(currentPage).toString();
            } else {
                pageNum = new StringBuffer().append(currentPage).append("/").append(maxPage).toString();
            }
            int margin = AppConfig.mainApp.searchScreen.measureText(pageNum) + 4;
            // Arrows show only the directions still available: no back arrow on the first page and
            // no forward arrow on the last.
            if (currentPage == 1) {
                AppConfig.mainApp.commandHandler.drawArrows(g2, false, true, margin);
            } else if (currentPage == maxPage) {
                AppConfig.mainApp.commandHandler.drawArrows(g2, true, false, margin);
            } else {
                AppConfig.mainApp.commandHandler.drawArrows(g2, true, true, margin);
            }
            // Centres the text horizontally and inside the footer vertically, e.g. screen height
            // 320, footer 30 and glyph height 14 give ty = 320 - 8 - 14 = 298.
            int tx = (AppConfig.screenWidth - AppConfig.mainApp.searchScreen.measureText(pageNum)) / 2;
            int ty = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2 - AppConfig.mainApp.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled) {
                AppConfig.mainApp.searchScreen.drawText(g2, pageNum, tx, ty, (byte) 0);
            } else {
                AppConfig.mainApp.searchScreen.drawText(g2, pageNum, tx, ty, (byte) 2);
            }
        }
        repaint();
    }

    /**
     * Draws a fixed label through the command handler into the off-screen image; the no-results
     * path also uses it.
     */
    private static void drawHint() {
        byte[] labelBytes = {32, 1, 18, 6, 113, -33, 29, 1};
        Graphics g2 = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.commandHandler.drawText(g2, labelBytes);
    }

    /**
     * The list fills the area between header and footer, e.g. height 320 with header 40 and footer
     * 30 gives a 250-pixel list starting at y = 40.
     */
    private void setupList() {
        short w = (short) AppConfig.screenWidth;
        short targetH = (short) (AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight));
        this.listView.setFillColor(ScrollPanel.colorAccent);
        this.listView.setStrokeColor(ScrollPanel.colorBack);
        this.listView.attach(this, (short) ScreenRenderer2.headerHeight, w, targetH);
    }

    /**
     * Cancels the list's task, then switches to the canvas held in canvas.
     */
    private void goBack() {
        this.listView.cancelTask();
        AppConfig.mainApp.setCanvas(this.canvas);
    }

    /**
     * Setting loading and pending makes the next paint after returning run loadContent's restore
     * branch; the history screen receives the one-based page number and the page count.
     */
    private void openSelected() {
        this.listView.cancelTask();
        this.loading = true;
        this.pending = true;
        this.selectedIndex = this.listView.getSelectedItem();
        int pageNumber = this.selectedIndex + 1;
        int totalPages = this.listView.getItemCount();
        AppConfig.mainApp.historyScreen.openList(pageNumber, totalPages, this);
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
    }

    /**
     * Runs while resizing is set, with settingsScreen.advance calls around the work; on the first
     * load it builds ranges, and with pending set it only rebuilds the list for the kept ranges
     * and selection.
     */
    static void loadContent(PageSelection pCanvas) {
        AppConfig.mainApp.settingsScreen.advance();
        if (!pCanvas.pending) {
            pCanvas.listView = AppConfig.mainApp.noteScreen;
            PageSelection selfRef = pCanvas;
            RangeMerger rangeMerger = new RangeMerger();
            rangeMerger.intersectMode = selfRef.ordered;
            // Swap the code blocks 14190-14429 and 14430-14528
            for (int i = 0; i < selfRef.codes.length; i++) {
                // E.g. 14190 becomes 14289 and 14429 becomes 14528, while 14430 becomes 14190 and
                // 14528 becomes 14288; the change is made in place, so running it twice on the
                // same array would undo it.
                if (selfRef.codes[i] >= 14190 && selfRef.codes[i] < 14430) {
                    selfRef.codes[i] = (short) (selfRef.codes[i] + 99);
                } else if (selfRef.codes[i] >= 14430 && selfRef.codes[i] < 14529) {
                    selfRef.codes[i] = (short) (selfRef.codes[i] - 240);
                }
            }
            // merge returns null on any failure or when an intersection becomes empty, and both
            // cases are handled below as no results.
            selfRef.ranges = rangeMerger.merge(selfRef.codes);
            // No results: loading ends and the message panel opens with menuOpen set, so the next
            // select key leaves the screen.
            if (pCanvas.ranges == null || pCanvas.ranges.length == 0) {
                pCanvas.resizing = false;
                pCanvas.loading = false;
                byte[] messageBytes = {29, 33, 49, -33, 21, 27, 12, 10, 30, -33, 32, 1, 18, 41, -33, 24, 107, 13, 10, 32, 11, -51};
                Graphics g = AppConfig.logoImage.getGraphics();
                AppConfig.mainApp.gameCanvas.drawBackground(g, false);
                drawHint();
                pCanvas.menuOpen = true;
                pCanvas.panel.show(pCanvas, messageBytes, (byte) 1, (byte) 1);
                return;
            }
            // A fresh result always starts on the first page.
            pCanvas.selectedIndex = 0;
            pCanvas.refreshList();
        } else {
            pCanvas.pending = false;
            pCanvas.refreshList();
            pCanvas.listView.scrollToItem(pCanvas.selectedIndex);
        }
        AppConfig.mainApp.settingsScreen.advance();
        // Header pieces are passed to the list as fixed byte strings.
        byte[][] labelText = {new byte[]{15, 27, 12, 28, -33, -48, -33}, new byte[]{-33, -52, -33, 34, 32, 113, -33, -48, -33}};
        pCanvas.listView.setHeaderParts(labelText);
        pCanvas.drawPager();
        // Flags are cleared only after drawPager, so this repaint shows the finished image rather
        // than the progress view.
        pCanvas.resizing = false;
        pCanvas.loading = false;
        pCanvas.repaint();
    }
}
