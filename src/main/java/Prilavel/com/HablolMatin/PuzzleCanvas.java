/*
 * Shows paged text one page at a time on a full-screen MIDP canvas, with pop-up menus, a numeric
 * jump box and timed automatic page turns. Pages are turned by keys, pointer gestures or a
 * repeating timer. Nothing is drawn straight to the screen: renderScreen and drawMenu compose
 * everything into the shared off-screen image AppConfig.logoImage, and paint copies that image
 * out. Every page change goes through goToPage, which restores saved line info, recomputes the
 * layout and loads the page bytes before redrawing, so those steps must keep their order. Much of
 * the state lives in the midlet's shared screens and static AppConfig fields, so this canvas must
 * keep them in step.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pages run from firstPage to pageCount. The user sees them renumbered from 1; for example, with
 * firstPage 3 and pageCount 7, currentPage 5 is shown as 3 of 5.
 */
public final class PuzzleCanvas extends Canvas {

    private HablolMatin midlet;
    private ScrollPanel menu;
    private MessageBox inputBox;
    private NumberEditor numberEditor;
    private PageRenderer board;
    private ImageOverlay overlay;
    /**
     * Stays true until startGame clears it. While true, paint starts loading instead of drawing,
     * and keyPressed and sizeChanged do nothing. returnToMenu sets it again, so the canvas reloads
     * the next time it is shown.
     */
    boolean started = true;
    /**
     * When true, keys go to the pop-up menu. menuItems then maps the selected row to an action
     * code.
     */
    private boolean menuActive = false;
    /**
     * While true, paint draws only the settings screen in place of the page image. It is set
     * during the first load and during re-layout in sizeChanged.
     */
    private boolean rendering = false;
    /**
     * The canvas that key -7 or -22 returns to when no menu is open.
     */
    Canvas previousCanvas;
    /**
     * Toggled by a press inside the number box. It makes paint draw the overlay and
     * pointerReleased turn overlay hits into key presses.
     */
    private boolean overlayVisible = false;
    /**
     * Set only in showNumberInput, and only when GestureDetector.active. It puts the badge inside
     * the right edge of the number box, centred vertically.
     */
    private int badgeX;
    private int badgeY;
    /**
     * Mode 2 is the numeric jump box. closeInput resets both fields, setting the mode back to 0.
     */
    private boolean inputActive = false;
    private byte inputMode;
    /**
     * Set by showNumberInput. pointerPressed uses these sizes to test whether a press falls inside
     * the number box.
     */
    private int boxHeight;
    private int boxWidth;
    /**
     * Page height and width, set by computeLayout. loadCurrentPage passes boardX to board.setWidth
     * and boardY to board.setOffset. boardY is also the height of the side scroll view.
     */
    private int boardY;
    private int boardX;
    /**
     * Board start position saved by returnToMenu. loadCurrentPage moves the list back to it, so
     * reading resumes at the same place.
     */
    int savedMove;
    int pageCount;
    int firstPage;
    int currentPage;
    /**
     * Copied from currentPage in goToPage. It is the index that resolves to a resource file entry
     * and also the key for SaveState.
     */
    int currentIndex;
    /**
     * Action codes for the rows of the open menu. getMenuItems indexes its labels by the same
     * codes, and keyPressed dispatches on them.
     */
    private byte[] menuItems;
    private PageTimerTask autoPlayTask;
    private boolean autoPlay = false;
    /**
     * The flag that page turns and menu closing check to decide whether to reschedule the timer.
     * autoPlay is copied from it.
     */
    private boolean autoPlayPending = false;
    /**
     * One Timer serves the whole life of the canvas. Only the individual tasks are cancelled.
     */
    private Timer timer;
    /**
     * True makes the number box pick a page. False makes it pick a line of the current page.
     */
    boolean useNumbering = true;

    /**
     * Origin passed to PageRenderer.recordPosition before the board is drawn. computeLayout sets
     * it.
     */
    private int menuX;
    private int menuY;
    /**
     * Its offsets table holds the entry count of each resource file. loadCurrentPage uses it to
     * turn currentIndex into a file and entry.
     */
    private ResourceReader2 pageIndex;

    /**
     * Takes the board, menu and message box from the midlet's shared screens. Only the
     * NumberEditor and ResourceReader2 belong to this canvas. overlay stays unset until startGame
     * assigns the help screen.
     */
    public PuzzleCanvas(HablolMatin m) {
        setFullScreenMode(true);
        timer = new Timer();
        this.midlet = m;
        board = midlet.listScreen;
        menu = midlet.noteScreen;
        numberEditor = new NumberEditor();
        numberEditor.canvas = this;
        numberEditor.reset();
        inputBox = midlet.splashScreen;
        pageIndex = new ResourceReader2();
    }

    /**
     * Reacts only when this canvas is shown, loading is over, and the new size is the stored
     * AppConfig size with width and height swapped. It closes any open menu. It then rebuilds the
     * layout while paint shows the settings screen.
     */
    protected final void sizeChanged(int w, int h) {
        if (midlet.getCurrentDisplayable() != this || w != AppConfig.screenHeight || h != AppConfig.screenWidth || started) {
            return;
        }
        if (menuActive) {
            menuActive = false;
            menu.cancelTask();
        }
        rendering = true;
        midlet.gameCanvas.resizeTo(w, h, this, 2);
        // hasUpdate is forced to true and toggleLayout flips it straight away. So the layout is
        // always rebuilt with hasUpdate false, whichever layout was active before.
        AppConfig.hasUpdate = true;
        toggleLayout();
        // An open number box is rebuilt, so its size and position are worked out again from the
        // new screen size.
        if (inputActive) {
            switch (inputMode) {
                case 2:
                    showNumberInput();
                    break;
            }
        }
        midlet.settingsScreen.advance();
        rendering = false;
        repaint();
    }

    /**
     * Works in three states: while rendering it shows the settings screen, while started it begins
     * loading through PageRunnable, and otherwise it copies the composed image.
     */
    public final void paint(Graphics g) {
        if (rendering) {
            midlet.settingsScreen.paint(g);
            return;
        }
        if (started) {
            PuzzleCanvas canvas = this;
            rendering = true;
            canvas.midlet.settingsScreen.reset(canvas, 3);
            PageRunnable loader = new PageRunnable(canvas);
            new Thread(loader).run();
            return;
        }
        // Page, menu and status bar are already composed into logoImage, so a repaint only copies
        // the image and adds the transient layers on top.
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (menu.isScrolling()) {
            menu.paintScrollingRow(g);
        }
        // The message box is drawn for every input mode except 2. Mode 2 draws the number editor,
        // plus the badge and overlay when gestures are active.
        if (inputActive) {
            if (inputMode != 2) {
                inputBox.paint(g);
            }
            if (inputMode == 2) {
                numberEditor.paint(g);
                if (GestureDetector.active) {
                    g.drawImage(AppConfig.backgroundImage, badgeX, badgeY, 0);
                    if (overlayVisible) {
                        overlay.paint(g);
                    }
                }
            }
        }
    }

    /**
     * Restores the box width that showNumberInput set to 160 and clears the input flags. It does
     * not redraw, so callers follow it with renderScreen or repaint.
     */
    private void closeInput() {
        inputBox.resetWidth();
        inputActive = false;
        inputMode = 0;
    }

    /**
     * Used when a menu closes. It reschedules the task, so a full interval counts from that moment
     * rather than carrying on from the old schedule.
     */
    private void restartTimerIfRunning() {
        if (autoPlay) {
            autoPlayPending = true;
            stopTimer();
            startTimer();
        }
    }

    /**
     * Flips automatic turning: starting sets the pending flag and schedules a task, stopping
     * clears it and cancels the task. Copying autoPlayPending back into autoPlay leaves both flags
     * equal, then the status bar is redrawn.
     */
    private void toggleAutoPlay() {
        autoPlay = !autoPlay;
        if (autoPlay) {
            autoPlayPending = true;
            startTimer();
        } else {
            autoPlayPending = false;
            stopTimer();
        }
        autoPlay = autoPlayPending;
        renderScreen();
        repaint();
    }

    /**
     * Saves the reading position in savedMove before resetting the board, so the next
     * loadCurrentPage can restore it. It then shows a new MainCanvas3.
     */
    private void returnToMenu() {
        started = true;
        PuzzleCanvas canvas = this;
        savedMove = canvas.board.getStartPosition();
        canvas.board.initState();
        MainCanvas3 mainCanvas = new MainCanvas3(this);
        midlet.setCanvas(mainCanvas);
    }

    /**
     * Builds the prompt as a fixed byte prefix followed by ByteCodec.encodeNumber of the largest
     * value allowed. It then sizes and centres the box, repaints the page underneath and starts
     * the cursor.
     */
    private void showNumberInput() {
        byte[] b;
        if (useNumbering) {
            // The page mode and line mode prompts differ only in this prefix. The largest value is
            // appended after it.
            byte[] s = new byte[]{0x02, 0x0D, 0x1A, (byte) 0xDF, 0x02, 0x71, (byte) 0xDF, 0x48,
                    0x5F, 0x37, 0x71,
                    (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xE0, 0x05, 0x58, 0x0B, 0x00, 0x0A,
                    (byte) 0xDF, 0x66, 0x6D, (byte) 0xD0, (byte) 0xDF};
            ByteCodec codec = midlet.painter;
            // Largest page number the user can enter. For example, with firstPage 3 and pageCount
            // 7 it is 5.
            byte[] m = ByteCodec.encodeNumber(pageCount - firstPage + 1, true);
            b = new byte[s.length + m.length];
            System.arraycopy(s, 0, b, 0, s.length);
            System.arraycopy(m, 0, b, s.length, m.length);
        } else {
            byte[] s = new byte[]{0x02, 0x0D, 0x1A, (byte) 0xDF, 0x02, 0x71, (byte) 0xDF, 0x09,
                    0x4F, (byte) 0xDF,
                    (byte) 0xCD, (byte) 0xCD, (byte) 0xCD, (byte) 0xE0, 0x05, 0x58, 0x0B, 0x00, 0x0A,
                    (byte) 0xDF, 0x66, 0x6D, (byte) 0xD0, (byte) 0xDF};
            ByteCodec codec = midlet.painter;
            byte[] m = ByteCodec.encodeNumber(board.lineCount, true);
            b = new byte[s.length + m.length];
            System.arraycopy(s, 0, b, 0, s.length);
            System.arraycopy(m, 0, b, s.length, m.length);
        }
        byte[] message = b;
        PuzzleCanvas canvas = this;
        inputActive = true;
        canvas.inputMode = 2;
        int x;
        if (canvas.useNumbering) {
            // x is the digit count of the largest value. It is passed to setRect as the editor's
            // length limit and also sizes the box.
            x = Integer.toString(canvas.pageCount - canvas.firstPage + 1).length();
        } else {
            x = Integer.toString(canvas.board.lineCount).length();
        }
        String sample = "";
        // The box is as wide as x+2 eights plus a 10-pixel margin. For example, with 120 lines x
        // is 3, so the width is measureText("88888") + 10.
        for (int i2 = 0; i2 < x + 2; i2++) {
            sample = new StringBuffer().append(sample).append("8").toString();
        }
        canvas.boxHeight = canvas.midlet.searchScreen.getGlyphHeight() + 10;
        canvas.boxWidth = canvas.midlet.searchScreen.measureText(sample) + 10;
        if (GestureDetector.active) {
            canvas.boxWidth += AppConfig.backgroundImage.getWidth();
        }
        // Top of the box: half the screen height plus one box height plus 10 pixels, which puts it
        // below the centre.
        int saturation = AppConfig.screenHeight / 2 + canvas.boxHeight + 10;
        // closeInput's resetWidth undoes this width.
        canvas.inputBox.setWidth(160);
        canvas.inputBox.setOffset(canvas.boxHeight);
        canvas.inputBox.show(canvas, message, (byte) 0, (byte) 3);
        canvas.numberEditor.setRect((AppConfig.screenWidth - canvas.boxWidth) / 2, saturation, canvas.boxWidth, canvas.boxHeight, x);
        if (GestureDetector.active) {
            canvas.badgeX = ((AppConfig.screenWidth - canvas.boxWidth) / 2 + canvas.boxWidth) - AppConfig.backgroundImage.getWidth() - 1;
            canvas.badgeY = saturation + ((canvas.boxHeight - AppConfig.backgroundImage.getHeight()) / 2);
        }
        // The page is redrawn before the box is painted into logoImage, so the box sits on a fresh
        // page image.
        canvas.renderScreen();
        MessageBox splash = canvas.inputBox;
        ByteCodec codec = AppConfig.mainApp.painter;
        splash.paint(AppConfig.logoImage.getGraphics());
        canvas.numberEditor.startCursor();
    }

    /**
     * Repaints only the menu rows into the off-screen image. It is used when the selection changes
     * and the status bar is unchanged.
     */
    private void redrawMenu() {
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        menu.paintContent(g);
    }

    /**
     * Draws the menu and then the status bar. With menuActive set, drawStatusBar picks segment set
     * 5.
     */
    private void drawMenu() {
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        redrawMenu();
        drawStatusBar(g);
    }

    /**
     * Asks the board to move to zero-based line id. The side scroll view is synced only when that
     * succeeds. The page is redrawn either way, and the result tells callers whether anything
     * moved.
     */
    private boolean moveToItem(int id) {
        if (board.seekToLine(id)) {
            midlet.optionsScreen.scrollTo(id);
            renderScreen();
            return true;
        }
        renderScreen();
        return false;
    }

    /**
     * Sizes the side scroll view to the board's height and its line counts, then scrolls it to the
     * board's first visible line. The board's text must already be loaded.
     */
    private void applyMenuStyle() {
        ScrollBarView headerComp = AppConfig.mainApp.optionsScreen;
        int backColor = ScrollBarView.colorLight;
        ScrollBarView.init();
        ScrollBarView header = AppConfig.mainApp.optionsScreen;
        ScrollBarView.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, boardY);
        AppConfig.mainApp.optionsScreen.setItems(board.lineCount, board.visibleLines, board.rowHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(board.startLine);
    }

    /**
     * Records the board position, calls board.nextPage, then reloads the saved line info and page
     * bytes. Moving the list back to the recorded position keeps the reader at the same point
     * after the reload.
     */
    private void advanceTurn() {
        int pos = board.getStartPosition();
        board.nextPage();
        restoreState();
        loadCurrentPage();
        midlet.listScreen.moveToPosition(pos);
        midlet.optionsScreen.scrollTo(board.startLine);
        renderScreen();
        repaint();
    }

    /**
     * Turns currentIndex into a resource file number and an entry within that file. It reads the
     * entry, loads it into the board and syncs the side scroll view.
     */
    private void loadCurrentPage() {
        board.setWidth(boardX);
        board.setOffset(boardY);
        PuzzleCanvas canvas = this;
        ResourceReader2 reader = this.pageIndex;
        int index = canvas.currentIndex;
        // A one-byte page used when the index does not resolve to a positive entry.
        byte[] fallback = {-33};
        // Find the resource file that holds the page and the page's position inside it.
        int offset = 0;
        // The running offset subtracts the earlier files' counts. For example, offsets {10, 8} and
        // index 14 give file 2, entry 4. An index past the total leaves file 1 with an entry
        // beyond the first file's count.
        int[] location = {1, 1};
        for (int i = 0; i < reader.offsets.length; i++) {
            if (index <= reader.offsets[i] + offset) {
                location[0] = i + 1;
                break;
            }
            offset += reader.offsets[i];
        }
        location[1] = index - offset;
        int fileNumber = location[0];
        int entry;
        byte[] pageData;
        // Only a positive entry is read. Index 0 resolves to entry 0 and gets the fallback page.
        if ((entry = location[1]) > 0 && fileNumber != -1) {
            reader.cursor = fileNumber;
            String path = new StringBuffer("/mth.da/1/").append(reader.cursor).toString();
            // The palette flag of this entry sets notifyEnabled, which computeLayout then uses to
            // pick menuX.
            AppConfig.notifyEnabled = reader.palette[entry - 1] == 1;
            pageData = reader.readSegment(entry, path);
        } else {
            pageData = fallback;
        }
        canvas.board.setTextBytes(pageData);
        board.reset();
        // Moving back to savedMove after board.reset keeps the position that returnToMenu stored.
        midlet.listScreen.moveToPosition(savedMove);
        midlet.optionsScreen.scrollTo(board.startLine);
        // In the hasUpdate layout the scroll view starts at the image origin. Otherwise it is
        // placed after the left margin and below the header.
        if (AppConfig.hasUpdate) {
            this.applyMenuStyle();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
            return;
        }
        this.applyMenuStyle();
        AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
    }

    /**
     * Switches between the two layouts and keeps the board at the same start position. The scroll
     * view is synced to one line before startLine.
     */
    private void toggleLayout() {
        int pos = board.getStartPosition();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        computeLayout();
        loadCurrentPage();
        midlet.listScreen.moveToPosition(pos);
        midlet.optionsScreen.scrollTo(board.startLine - 1);
        renderScreen();
        repaint();
    }

    /**
     * In the hasUpdate layout the page is composed in swapped dimensions, because renderScreen
     * rotates the image afterwards.
     */
    private void computeLayout() {
        if (AppConfig.hasUpdate) {
            boardX = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            boardY = AppConfig.screenWidth;
        } else {
            // Normal layout: the screen width minus two fontFamily margins, the scroll bar and 4
            // pixels. For example, 240 wide with fontFamily 4 and itemWidth 6 gives 222. The
            // height is what is left between header and footer.
            boardX = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            boardY = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }
        boardY = boardY;
        // When notifyEnabled is set, the scroll bar's width is left out of the x offset.
        if (AppConfig.hasUpdate) {
            menuY = 0;
            if (AppConfig.notifyEnabled) {
                menuX = 2;
            } else {
                menuX = ScrollBarView.itemWidth + 2;
            }
        } else {
            menuY = ScreenRenderer2.headerHeight;
            if (AppConfig.notifyEnabled) {
                menuX = AppConfig.fontFamily + 2;
            } else {
                menuX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
            }
        }
    }

    /**
     * Picks the soft-key segments for the current state: menu open, input open, or plain reading.
     * It returns their width so renderScreen can decide how much of the page counter fits.
     */
    private int drawStatusBar(Graphics g) {
        int statusWidth;
        if (menuActive) {
            statusWidth = midlet.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 3);
        } else {
            if (inputActive) {
                statusWidth = midlet.commandHandler.drawSegments(g, (byte) 1, (byte) 0, (byte) 2);
            } else {
                statusWidth = midlet.commandHandler.drawSegments(g, (byte) 4, (byte) 0, (byte) 3);
            }
        }
        return statusWidth;
    }

    /**
     * Composes the whole screen off-screen. Background, scroll view and page are drawn first; in
     * the hasUpdate layout the image is then rotated, so the header, status bar and counter are
     * drawn in screen orientation.
     */
    private void renderScreen() {
        if (AppConfig.hasUpdate) {
            // A fresh image with swapped dimensions is allocated for every redraw in this layout,
            // because the rotated image replaced the previous one.
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics graphics = AppConfig.logoImage.getGraphics();
        midlet.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
        midlet.optionsScreen.draw(graphics);
        this.board.setGraphics(graphics);

        PageRenderer sourcePanel = this.board;
        PageRenderer.recordPosition(menuX, menuY);
        this.board.draw();
        if (AppConfig.hasUpdate) {
            ByteCodec codec2 = midlet.painter;
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            ByteCodec codec3 = AppConfig.mainApp.painter;
            graphics = AppConfig.logoImage.getGraphics();
        }
        Graphics g = graphics;
        PuzzleCanvas canvas = this;
        // The header message id depends on the page index: 26, 27 and 28 for indexes 1 to 3, and 1
        // for any other index.
        if (!AppConfig.hasUpdate) {
            int strLen = 1;
            switch (canvas.currentIndex) {
                case 1:
                    strLen = 26;
                    break;
                case 2:
                    strLen = 27;
                    break;
                case 3:
                    strLen = 28;
                    break;
            }
            canvas.midlet.commandHandler.drawMessageById(g, strLen);
        }
        int fixWidth = drawStatusBar(graphics);
        Graphics paint1 = graphics;
        PuzzleCanvas view = this;
        // The counter and arrows appear only when there is more than one page.
        if (view.firstPage != view.pageCount) {
            // num2 is the widest form, total over total. If the status bar plus num2 plus the
            // arrows would not fit, only the current number is shown. For example, with 12 pages
            // num2 is "12/12" and page 3 shows as "3" or "3/12".
            String num2 = new StringBuffer().append(view.pageCount - view.firstPage + 1).append("/").append(view.pageCount - view.firstPage + 1).toString();
            String num1;
            if ((fixWidth + view.midlet.searchScreen.measureText(num2) + view.midlet.commandHandler.getArrowWidth()) > AppConfig.screenWidth) {
                num1 = new StringBuffer().append(view.currentPage - view.firstPage + 1).toString();
            } else {
                num1 = new StringBuffer().append(view.currentPage - view.firstPage + 1).append("/").append(view.pageCount - view.firstPage + 1).toString();
            }
            int k = view.midlet.searchScreen.measureText(num1) + 4;
            // The back arrow is hidden on the first page and the forward arrow on the last.
            if (view.currentPage == view.firstPage) {
                view.midlet.commandHandler.drawArrows(paint1, false, true, k);
            } else if (view.currentPage == view.pageCount) {
                view.midlet.commandHandler.drawArrows(paint1, true, false, k);
            } else {
                view.midlet.commandHandler.drawArrows(paint1, true, true, k);
            }
            int _x = (AppConfig.screenWidth - view.midlet.searchScreen.measureText(num1)) / 2;
            // Centres the counter's glyph height inside the footer band at the bottom of the
            // screen.
            int _y = (AppConfig.screenHeight - (ScreenRenderer2.footerHeight - view.midlet.searchScreen.getGlyphHeight()) / 2) - view.midlet.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled) {
                view.midlet.searchScreen.drawText(paint1, num1, _x, _y, (byte) 0);
            } else {
                view.midlet.searchScreen.drawText(paint1, num1, _x, _y, (byte) 2);
            }
        }
    }

    /**
     * Moves back one page only if it is above firstPage. A running automatic turn is rescheduled
     * even when no page changed, so its interval restarts after any manual turn.
     */
    private boolean previousPage() {
        boolean moved = false;
        if (this.currentPage > this.firstPage) {
            this.currentPage--;
            moved = true;
            goToPage();
        }
        if (autoPlayPending) {
            autoPlayTask.cancel();
            autoPlayTask = null;
            startTimer();
        }
        return moved;
    }

    /**
     * Mirror of previousPage: moves forward one page if it is below pageCount, and reschedules
     * automatic turning in the same way.
     */
    private boolean nextPage() {
        boolean moved = false;
        if (this.currentPage < pageCount) {
            this.currentPage++;
            moved = true;
            goToPage();
        }
        if (autoPlayPending) {
            autoPlayTask.cancel();
            autoPlayTask = null;
            startTimer();
        }
        return moved;
    }

    /**
     * Loads currentPage. restoreState must run before loadCurrentPage so the board has its line
     * info. computeLayout runs again after the load, because the load can change notifyEnabled,
     * which drives menuX.
     */
    private void goToPage() {
        board.initState();
        this.currentIndex = this.currentPage;
        restoreState();
        computeLayout();
        loadCurrentPage();
        // The settings screen advances only during the first load, while started is still true.
        if (started) {
            midlet.settingsScreen.advance();
        }
        computeLayout();
        renderScreen();
        repaint();
    }

    private void undoMove() {
        if (board.startLine != 0) {
            board.previousLine();
            midlet.optionsScreen.scrollBackward();
            renderScreen();
            repaint();
        }
    }

    /**
     * Steps forward one line until the board reports atEnd, mirroring undoMove.
     */
    public final void redoMove() {
        if (!this.board.atEnd) {
            this.board.nextLine();
            midlet.optionsScreen.scrollForward();
            renderScreen();
            repaint();
        }
    }

    /**
     * Ignores keys while loading. Otherwise a key goes to the open menu, else to the open input
     * box, else to the reading shortcuts. Codes 35, 42 and 48 to 57 are the MIDP '#', '*' and
     * digit keys. The directional codes swap roles in the hasUpdate layout.
     */
    protected final void keyPressed(int keyCode) {
        if (started) {
            return;
        }
        if (menuActive) {
            PuzzleCanvas canvas = this;
            switch (keyCode) {
                // Closing the menu resumes automatic turning if it was on and redraws the page
                // without the menu.
                case -22:
                case -11:
                case -7:
                    canvas.menuActive = false;
                    canvas.menu.cancelTask();
                    canvas.restartTimerIfRunning();
                    canvas.renderScreen();
                    canvas.repaint();
                    break;
                case -2:
                    canvas.menu.moveNext();
                    canvas.redrawMenu();
                    canvas.repaint();
                    break;
                case -1:
                    canvas.menu.movePrevious();
                    canvas.redrawMenu();
                    canvas.repaint();
                    break;
                // The menu is closed before dispatch. Submenu actions reopen it with new rows, and
                // codes 6, 7, 8 and 11 only close it.
                case -6:
                case -5:
                case -21:
                    int selected = canvas.menu.getSelectedItem();
                    canvas.menu.cancelTask();
                    canvas.menu.resetPosition();
                    canvas.menuActive = false;
                    switch (canvas.menuItems[selected]) {
                        case 0:
                            canvas.advanceTurn();
                            canvas.restartTimerIfRunning();
                            break;
                        case 1:
                            canvas.toggleLayout();
                            canvas.restartTimerIfRunning();
                            break;
                        // Builds a submenu with codes 6, 7, 8 and then 9 or 10, chosen by whether
                        // automatic turning is on. Labels are looked up by code.
                        case 2: {
                            canvas.menuActive = true;
                            canvas.renderScreen();
                            PuzzleCanvas menuOwner = canvas;
                            menuOwner.menuItems = new byte[4];
                            menuOwner.menuItems[0] = 6;
                            menuOwner.menuItems[1] = 7;
                            menuOwner.menuItems[2] = 8;
                            if (menuOwner.autoPlay) {
                                menuOwner.menuItems[3] = 10;
                            } else {
                                menuOwner.menuItems[3] = 9;
                            }
                            byte[][] menuContent = new byte[4][];
                            byte[][] items = getMenuItems();
                            for (int i = 0; i < 4; i++) {
                                menuContent[i] = items[menuOwner.menuItems[i]];
                            }
                            menuOwner.menu.setFillColor(ScrollPanel.colorFront);
                            menuOwner.menu.setStrokeColor(ScrollPanel.colorBack);
                            menuOwner.menu.attachSimple(menuOwner, 4);
                            menuOwner.menu.setByteItems(menuContent);
                            canvas.drawMenu();
                            canvas.repaint();
                            break;
                        }
                        case 3:
                            canvas.menuActive = true;
                            canvas.renderScreen();
                            canvas.showSettingsMenu();
                            canvas.drawMenu();
                            canvas.repaint();
                            break;
                        // Builds a three-row submenu with codes 15, 17 and 16 in that order.
                        case 4: {
                            canvas.menuActive = true;
                            canvas.renderScreen();
                            PuzzleCanvas menuOwner = canvas;
                            menuOwner.menuItems = new byte[3];
                            menuOwner.menuItems[0] = 15;
                            menuOwner.menuItems[1] = 17;
                            menuOwner.menuItems[2] = 16;
                            byte[][] contentError = new byte[3][];
                            byte[][] itemsError = getMenuItems();
                            for (int i2 = 0; i2 < 3; i2++) {
                                contentError[i2] = itemsError[menuOwner.menuItems[i2]];
                            }
                            menuOwner.menu.setFillColor(ScrollPanel.colorFront);
                            menuOwner.menu.setStrokeColor(ScrollPanel.colorBack);
                            menuOwner.menu.attachSimple(menuOwner, 3);
                            menuOwner.menu.setByteItems(contentError);
                            canvas.drawMenu();
                            canvas.repaint();
                            break;
                        }
                        case 5:
                            canvas.returnToMenu();
                            break;
                        case 6:
                            break;
                        case 7:
                            break;
                        case 8:
                            break;
                        case 9:
                        case 10:
                            canvas.toggleAutoPlay();
                            break;
                        case 11:
                            break;
                        // Codes 12 and 13 open the box for a line number, and code 14 for a page
                        // number.
                        case 12:
                        case 13:
                            canvas.useNumbering = false;
                            canvas.showNumberInput();
                            return;
                        case 14:
                            canvas.useNumbering = true;
                            canvas.showNumberInput();
                            return;
                    }
            }
            return;
        }
        // Dispatches on inputMode. Mode 2 sends the key to the number editor, and modes 4 and 5
        // close the box on a selection key.
        if (inputActive) {
            PuzzleCanvas canvas = this;
            switch (inputMode) {
                case -21:
                case -6:
                case -5:
                    canvas.closeInput();
                    canvas.repaint();
                    return;
                case 2:
                    switch (keyCode) {
                        // Cancel clears the typed text, closes the box and redraws the page.
                        case -22:
                        case -7:
                            canvas.numberEditor.stopCursor();
                            canvas.numberEditor.setText("", canvas.numberEditor.activeIndex);
                            canvas.closeInput();
                            canvas.renderScreen();
                            canvas.repaint();
                            break;
                        case -6:
                        case -5:
                        // The text is read before the field is cleared. An empty entry leaves the
                        // box open. In page mode, entry n goes to page n + firstPage - 1; for
                        // example, firstPage 3 and entry 2 give page 4. In line mode, n selects
                        // zero-based line n - 1.
                        case -21: {
                            NumberEditor eCanvas = canvas.numberEditor;
                            int ei = canvas.numberEditor.activeIndex;
                            String s2 = eCanvas.texts[ei];
                            canvas.numberEditor.setText("", canvas.numberEditor.activeIndex);
                            if (s2.length() <= 0) {
                                break;
                            }
                            canvas.numberEditor.stopCursor();
                            canvas.closeInput();
                            if (canvas.useNumbering) {
                                canvas.currentPage = Integer.parseInt(s2) + canvas.firstPage - 1;
                                canvas.goToPage();
                            } else {
                                canvas.moveToItem(Integer.parseInt(s2) - 1);
                            }
                            canvas.repaint();
                            break;
                        }
                        // After each digit, field 0 is clamped: a value over the maximum becomes
                        // the maximum, and 0 clears the field. For example, with a maximum of 12,
                        // typing 15 leaves "12".
                        default: {
                            canvas.numberEditor.onKey(keyCode);
                            int activeI = canvas.numberEditor.activeIndex;
                            String s2 = canvas.numberEditor.texts[activeI];
                            if (s2.length() > 0) {
                                int numV = Integer.parseInt(s2);
                                switch (activeI) {
                                    case 0:
                                        int max = canvas.useNumbering ? canvas.pageCount - canvas.firstPage + 1 : canvas.board.lineCount;
                                        if (numV > max) {
                                            canvas.numberEditor.setText(Integer.toString(max), activeI);
                                        } else {
                                            if (numV == 0) {
                                                canvas.numberEditor.setText("", activeI);
                                            }
                                        }
                                        break;
                                }
                            }
                            canvas.repaint();
                            break;
                        }
                    }
                    break;
                case 4:
                case 5:
                    switch (keyCode) {
                        case -21:
                        case -6:
                        case -5:
                            canvas.closeInput();
                            canvas.repaint();
                            break;
                        default:
                            break;
                    }
                default:
            }
        } else {
            // Shortcuts: '#' switches layout, '*' runs advanceTurn, '0' returns to the menu, '1'
            // and '3' scroll the list, '2' toggles automatic turning and '6' opens the settings
            // menu.
            if (keyCode >= 35 && keyCode <= 57) {
                PuzzleCanvas canvas = this;
                canvas.menuActive = false;
                switch (keyCode) {
                    case 35:
                        canvas.toggleLayout();
                        break;
                    case 42:
                        canvas.advanceTurn();
                        break;
                    case 48:
                        canvas.returnToMenu();
                        break;
                    case 49:
                        if (canvas.midlet.listScreen.scrollBackward()) {
                            // The scroll view is synced to one line before startLine, but never
                            // below 0.
                            if (canvas.board.startLine > 1) {
                                canvas.midlet.optionsScreen.scrollTo(canvas.board.startLine - 1);
                                canvas.renderScreen();
                                canvas.repaint();
                            } else {
                                canvas.midlet.optionsScreen.scrollTo(0);
                                canvas.renderScreen();
                                canvas.repaint();
                            }
                        }
                        break;
                    case 50:
                        canvas.toggleAutoPlay();
                        break;
                    case 51:
                        if (canvas.midlet.listScreen.scrollForward()) {
                            canvas.midlet.optionsScreen.scrollTo(canvas.board.startLine - 1);
                            canvas.renderScreen();
                            canvas.repaint();
                        }
                        break;
                    case 54:
                        canvas.menuActive = true;
                        canvas.showSettingsMenu();
                        canvas.drawMenu();
                        canvas.repaint();
                        break;
                }
            }
            switch (keyCode) {
                case -22:
                case -7: {
                    PuzzleCanvas canvas = this;
                    if (!menuActive) {
                        canvas.menu.cancelTask();
                        // The current index is stored in AppConfig.baseCount before leaving, and the
                        // timer is stopped so no page turn fires after this canvas is gone.
                        AppConfig.baseCount = canvas.currentIndex;
                        canvas.board.initState();
                        canvas.stopTimer();
                        canvas.midlet.setCanvas(canvas.previousCanvas);
                        break;
                    }
                    break;
                }
                case -6:
                case -5:
                // Opens the main menu with codes 0 to 5 and 18. Automatic turning is saved into
                // autoPlay and stopped while the menu is open; restartTimerIfRunning resumes it
                // when the menu closes.
                case -21: {
                    PuzzleCanvas canvas = this;
                    if (!menuActive) {
                        canvas.autoPlay = canvas.autoPlayPending;
                        canvas.stopTimer();
                        canvas.autoPlayPending = false;
                        canvas.menuActive = true;
                        PuzzleCanvas menuOwner = canvas;
                        menuOwner.menuItems = new byte[7];
                        menuOwner.menuItems[0] = 0;
                        menuOwner.menuItems[1] = 1;
                        menuOwner.menuItems[2] = 2;
                        menuOwner.menuItems[3] = 3;
                        menuOwner.menuItems[4] = 4;
                        menuOwner.menuItems[5] = 5;
                        menuOwner.menuItems[6] = 18;
                        byte[][] menuContent = new byte[7][];
                        byte[][] items = getMenuItems();
                        for (int i = 0; i < 7; i++) {
                            menuContent[i] = items[menuOwner.menuItems[i]];
                        }
                        menuOwner.menu.setFillColor(ScrollPanel.colorFront);
                        menuOwner.menu.setStrokeColor(ScrollPanel.colorBack);
                        menuOwner.menu.attachSimple(menuOwner, 7);
                        menuOwner.menu.setByteItems(menuContent);
                        canvas.drawMenu();
                        canvas.repaint();
                    }
                    break;
                }
                // In the normal layout these two keys turn pages and the next two move by lines.
                // The hasUpdate layout swaps these roles to match the rotated image.
                case -4: {
                    PuzzleCanvas canvas = this;
                    if (AppConfig.hasUpdate) {
                        canvas.undoMove();
                    } else {
                        canvas.nextPage();
                    }
                    break;
                }
                case -3: {
                    PuzzleCanvas canvas = this;
                    if (AppConfig.hasUpdate) {
                        canvas.redoMove();
                    } else {
                        canvas.previousPage();
                    }
                    break;
                }
                case -2: {
                    PuzzleCanvas canvas = this;
                    if (AppConfig.hasUpdate) {
                        canvas.nextPage();
                    } else {
                        canvas.redoMove();
                    }
                    break;
                }
                case -1: {
                    PuzzleCanvas canvas = this;
                    if (AppConfig.hasUpdate) {
                        canvas.previousPage();
                    } else {
                        canvas.undoMove();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Does nothing when no task is scheduled.
     */
    private void stopTimer() {
        if (autoPlayTask != null) {
            autoPlayTask.cancel();
            autoPlayTask = null;
        }
    }

    /**
     * The first turn and every later one come sleepTime * 100 milliseconds apart. For example,
     * sleepTime 30 gives a turn every 3000 ms.
     */
    private void startTimer() {
        autoPlayTask = new PageTimerTask(this, (byte) 0);
        timer.schedule(autoPlayTask, Timing.sleepTime * 100, Timing.sleepTime * 100);
    }

    /**
     * A held key repeats its action, so holding a direction keeps turning pages or lines.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Fills the menu with codes 13 and 14. It neither sets menuActive nor draws; callers do both.
     */
    private void showSettingsMenu() {
        menuItems = new byte[2];
        menuItems[0] = 13;
        menuItems[1] = 14;
        byte[][] menuContent = new byte[2][];
        byte[][] items = getMenuItems();
        for (int i1 = 0; i1 < 2; i1++) {
            menuContent[i1] = items[menuItems[i1]];
        }
        menu.setFillColor(ScrollPanel.colorFront);
        menu.setStrokeColor(ScrollPanel.colorBack);
        menu.attachSimple(this, 2);
        menu.setByteItems(menuContent);
    }

    /**
     * Returns a new table of encoded label bytes, one row per action code. The row index is the
     * code stored in menuItems.
     */
    private static byte[][] getMenuItems() {
        return new byte[][]{{5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58},
                {50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58}, {0, 21, 103, 1, 24, 1, 4},
                {2, 13, 26, 2, 113, -33, -57, -69, -58}, {0, 12, 15, 1, 108},
                {5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58},
                {87, 110, 1, 21, 41, -33, 61, 10, 23, -33, -57, -71, -58},
                {32, 1, 10, 10, 0, 68, 41, -33, 2, 13, 10, 0, 12, 30, -33},
                {2, 13, 8, 66, 6, 113, -33, 24, 22, 27, 10, 23, -33, 21, 6, 112, -33, -57, -70, -58},
                {18, 88, 1, 108, -33, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -57, -73,
                        -58},
                {91, 33, 13, -33, 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1,
                        12, -57, -73, -58},
                {18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -33, 2, 1, -33,
                        72, 27, 4},
                {89, -33, 12, -33, 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1,
                        12, -33, 2, 1, -33, 72, 27, 4}, {2, 13, 26, -33, 2, 113, -33, 9, 79},
                {2, 13, 26, -33, 2, 113, -33, 72, 95, 55, 113}, {3, 33, 1, 21, 101, -57, -68, -58},
                {0, 32, 22, 33, 109, -33, -57, -66, -58}, {59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, -57, -67, -58},
                {12, 0, 29, 25, 22, 1}};
    }

    /**
     * Reads this page's SaveState record when its leading short is positive. Otherwise the board
     * gets an empty line array with a count of 1.
     */
    private void restoreState() {
        int[] arr;
        SaveState temp;
        int[] arr2 = new int[0];
        if ((temp = new SaveState()).readShortAt(currentIndex) > 0) {
            arr = temp.readIntArrayAt(currentIndex);
            board.setLineInfo(arr, temp.recordCount);
        } else {
            board.setLineInfo(arr2, 1);
        }
    }

    /**
     * Every press starts a gesture. In number mode, a press strictly inside the box toggles the
     * overlay and reopens it at offset 1,1.
     */
    protected final void pointerPressed(int x, int y) {
        midlet.aboutScreen.setStartPoint(x, y);
        int px = numberEditor.getRectX();
        int py = numberEditor.getRectY();
        if (inputMode == 2 && (x > px && y > py && x < px + boxWidth && y < py + boxHeight)) {
            overlayVisible = !overlayVisible;
            overlay.open((byte) 1, this);
            overlay.setOffsetX(1);
            overlay.setOffsetY(1);
            repaint();
        }
    }

    /**
     * Does nothing if the drag already handled a swipe. Otherwise it classifies the gesture,
     * handles taps on the menu or page, and then routes overlay hits.
     */
    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        midlet.aboutScreen.setEndPoint(x, y);
        tap:
        {
            switch (midlet.aboutScreen.detectGesture()) {
                // Gesture 10 counts as a tap only in the hasUpdate layout. Gesture 20 always
                // counts. Gestures 31, 32 and 33 become key presses.
                case 10:
                    if (AppConfig.hasUpdate) {
                        break;
                    }
                    break tap;
                case 20:
                    break;
                case 31:
                    keyPressed(-6);
                    break tap;
                case 32:
                    keyPressed(-5);
                    break tap;
                case 33:
                    keyPressed(-7);
                    break tap;
                default:
                    break tap;
            }
            if (menuActive) {
                int selected = menu.getSelectedItem();
                int key;
                if ((key = menu.itemAt(x, y)) != -1) {
                    // Tapping the selected row selects it. Tapping any other row only redraws the
                    // menu.
                    if (key == selected) {
                        keyPressed(-5);
                    } else {
                        redrawMenu();
                        repaint();
                    }
                }
            } else if (!inputActive) {
                PuzzleCanvas canvas = this;
                if (AppConfig.hasUpdate) {
                    if (x > 0) {
                        // In the rotated layout rows count leftward from the right edge, so the
                        // screen width minus x gives the offset.
                        int rows = (AppConfig.screenWidth - x) / canvas.board.rowHeight;
                        if (canvas.moveToItem(canvas.board.startLine + rows)) {
                            canvas.repaint();
                        }
                    }
                } else if (y < (AppConfig.screenHeight - ScreenRenderer2.footerHeight)) {
                    // Rows count down from the header. For example, with header 20 and rowHeight
                    // 16, y 70 gives row 3 past startLine.
                    int rows = (y - ScreenRenderer2.headerHeight) / canvas.board.rowHeight;
                    if (canvas.moveToItem(canvas.board.startLine + rows)) {
                        canvas.repaint();
                    }
                }
            }
        }
        int code;
        // Hit code 300 means no hit and 301 or 302 are ignored. 314 becomes key -8, and any other
        // code is sent as a key code.
        if (overlayVisible && (code = overlay.hitTest(x, y)) != 300) {
            if (code != 301 && code != 302) {
                PuzzleCanvas canvas = this;
                if (code == 314) {
                    canvas.keyPressed(-8);
                } else {
                    canvas.keyPressed(code);
                }
            }
            return;
        }
    }

    /**
     * Maps swipe codes to the directional keys, so swipes follow the same layout-dependent
     * remapping as keys.
     */
    protected final void pointerDragged(int x, int y) {
        midlet.aboutScreen.updateEndPoint(x, y);
        switch (midlet.aboutScreen.detectGesture()) {
            case 21:
                keyPressed(-2);
                break;
            case 23:
                keyPressed(-1);
                break;
            case 22:
                keyPressed(-4);
                break;
            case 24:
                keyPressed(-3);
                break;
        }
    }

    /**
     * Finishes the first load. goToPage runs while started is still true, so it advances the
     * settings screen. Then the help overlay is attached if gestures are active, and the rendering
     * and started flags are cleared.
     */
    static void startGame(PuzzleCanvas canvas) {
        PuzzleCanvas target = canvas;
        canvas.midlet.settingsScreen.advance();
        target.overlayVisible = false;
        target.goToPage();
        if (GestureDetector.active) {
            target.overlay = target.midlet.helpScreen;
            target.overlay.open((byte) 1, target);
            target.overlay.setOffsetX(0);
            target.overlay.setOffsetY(0);
        }
        target.rendering = false;
        target.started = false;
        target.repaint();
    }

    /**
     * Accessor for the board, for callers outside this class.
     */
    static PageRenderer getBoard(PuzzleCanvas canvas) {
        return canvas.board;
    }

    /**
     * Always returns null.
     */
    static PagerController nullPanel() {
        PagerController panel = null;
        return panel;
    }
}
