/*
 * A full-screen board that lists pages with a check box per row under a one-line text entry, and
 * scrolls the list to the first page whose decoded text matches what is typed. The first paint
 * starts CanvasLoadTask, which runs initialize to build the decoder, PageList and page data, or
 * keep them when reloadNeeded is set, and then calls refreshBoard to lay out the list and restore
 * its scroll position and checks. Key, pointer and drag events all end up in keyPressed. There
 * they either move through the list and edit the text, or, in submenu mode, run a chosen action:
 * hand the checked pages to a PageSelection, open a DownloadScreen, clear the checks or go back.
 * List, header and menu are drawn into the shared AppConfig.logoImage buffer, which paint copies
 * to the screen before adding overlays, and the loading and resizing flags gate both painting and
 * input.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCanvas extends Canvas {
    /**
     * Text entry line; its bytes are the search pattern for decodePage, and its line height sets
     * where the list starts.
     */
    private ExitScreen textField;
    private ImageOverlay boardRenderer;
    private PageList pageList;
    private PageDecoder decoder;
    /**
     * Last text read from textField; it is kept across a reload so that initialize can put it back
     * into the entry.
     */
    private byte[] textBytes;
    /**
     * One flag per page in pageData; after the submenu opens it is the same array as
     * pageList.checked, so refreshBoard can give the checks back to a rebuilt list.
     */
    private boolean[] checkedPages;
    /**
     * Raw entries returned by decoder.loadPages, indexed by page number; openSelectedPages copies
     * the checked rows out of it.
     */
    private byte[][] pageData = null;
    SoftKeyBar keyMapper;
    /**
     * Displayable that exitMode switches to when leaving the board outside submenu mode.
     */
    Canvas previousCanvas;
    private ListPanel menu;
    /**
     * Action code for each shown submenu row, indexed by menu.selectedIndex; codes 0 to 4 also
     * pick the row's label from the entries table in keyPressed.
     */
    private byte[] menuActions;
    /**
     * Stays true until initialize finishes; while it is set, paint starts the load and keyPressed
     * and sizeChanged ignore events.
     */
    boolean loading = true;
    /**
     * While true, paint draws only the settingsScreen progress display.
     */
    boolean resizing = false;
    boolean menuOpen = false;
    /**
     * Scroll position saved before the list is torn down, and restored by refreshBoard.
     */
    int pageIndex;
    /**
     * Once set, the next initialize keeps the existing decoder, pageList and pageData instead of
     * building new ones.
     */
    boolean reloadNeeded = false;
    /**
     * True while the action menu replaces list navigation.
     */
    private boolean inSubmenu = false;

    /**
     * Takes shared screen helpers from the main app; no list or page state exists until initialize
     * runs.
     */
    public BoardCanvas() {
        this.setFullScreenMode(true);
        this.boardRenderer = AppConfig.mainApp.helpScreen;
        this.keyMapper = AppConfig.mainApp.alertScreen;
        this.textField = AppConfig.mainApp.exitScreen;
        this.menu = AppConfig.mainApp.pageScreen;
    }

    protected final void sizeChanged(int _w, int _h) {
        // only react when the screen was rotated while this canvas is shown
        if (AppConfig.mainApp.getCurrentDisplayable() == this && _w == AppConfig.screenHeight && _h == AppConfig.screenWidth && !this.loading) {
            AppConfig.mainApp.gameCanvas.resizeTo(_w, _h, this, 2);
            // Makes paint show the progress display while the layout is rebuilt below.
            this.resizing = true;
            AppConfig.mainApp.settingsScreen.advance();
            // layoutBoard zeroes all scroll counters and drops the page rows, so setPages has to
            // follow it.
            this.layoutBoard();
            this.pageList.setPages(this.pageData);
            AppConfig.fullScreen = AppConfig.autoScroll;

            int var3 = AppConfig.screenWidth - 0 * AppConfig.fontFamily;
            this.textField.setMode((byte)4);
            this.textField.setBounds(0, 0, var3);
            this.textField.reset();
            this.redrawHeader();
            this.menuOpen = false;
            this.keyMapper.startBlink();
            this.resizing = false;
            this.repaint();
        }

    }

    /**
     * Three states: while resizing only progress is drawn; the first paint while loading starts
     * the load; otherwise the buffer is drawn and overlays are added on top.
     */
    protected final void paint(Graphics _g) {
        if (this.resizing) {
            AppConfig.mainApp.settingsScreen.paint(_g);
        } else if (this.loading) {
            // Setting resizing first means any later paint shows progress instead of entering the
            // load branch again.
            this.resizing = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            (new Thread(new CanvasLoadTask(this))).run();
        } else {
            // The buffer already holds the list, header and menu bar, so the overlays below only
            // need to be layered on top of it.
            _g.drawImage(AppConfig.logoImage, 0, 0, 0);
            this.textField.paint(_g);
            if (AppConfig.mainApp.pageScreen.isScrolling()) {
                AppConfig.mainApp.pageScreen.paintOverlay(_g);
            }

            if (this.inSubmenu && AppConfig.mainApp.pageScreen.paused) {
                AppConfig.mainApp.pageScreen.paint(_g);
            }

            // The cursor is drawn once for each pending request, and the flag is then cleared.
            if (this.keyMapper.isRepaintPending()) {
                this.textField.paintCursor(_g);
                this.keyMapper.setRepaintPending(false);
            }

            if (this.keyMapper.isKeyHeld()) {
                this.keyMapper.paint(_g);
            }

            if (this.menuOpen) {
                AppConfig.mainApp.helpScreen.paint(_g);
            }

        }
    }

    /**
     * Collects the indices of the checked pages in ascending order, copies their raw entries, and
     * passes both with the decoder to a new PageSelection, which is then shown; replace becomes
     * its ordered flag. For example, checks {false,true,false,true} give selected {1,3} and
     * selectedData {pageData[1], pageData[3]}. loading and reloadNeeded are set so that coming
     * back reloads without rebuilding the data.
     */
    private void openSelectedPages(boolean replace) {
        this.loading = true;
        this.reloadNeeded = true;
        PageList list = this.pageList;
        int checkedCount = 0;

        // The first pass only counts, so the index array can be sized exactly.
        for(int i = 0; i < list.checked.length; ++i) {
            checkedCount = list.checked[i] ? checkedCount + 1 : checkedCount;
        }

        short[] selected = new short[checkedCount];
        int count = 0;

        for(int i = 0; i < list.checked.length; ++i) {
            if (list.checked[i]) {
                selected[count] = (short)i;
                ++count;
            }
        }

        byte[][] selectedData = new byte[selected.length][];

        for(int i = 0; i < selectedData.length; ++i) {
            selectedData[i] = this.pageData[selected[i]];
        }

        PageSelection selection = new PageSelection();
        selection.canvas = this;
        selection.textIndex = this.decoder;
        selection.codes = selected;
        selection.rawEntries = selectedData;
        selection.ordered = replace;
        AppConfig.mainApp.menuScreen.setAltMode(false);
        AppConfig.mainApp.setCanvas(selection);
    }

    protected final void keyPressed(int code) {
        // All input is ignored until loading ends and while the menu is paused.
        if (!this.loading && !this.menu.paused) {
            // In submenu mode, -22, -11 and -7 close the menu through exitMode, -21, -6 and -5 run
            // the selected row's action, and -2 and -1 move the selection.
            if (this.inSubmenu) {
                switch(code) {
                case -22:
                case -11:
                case -7:
                    this.exitMode();
                    return;
                case -21:
                case -6:
                case -5:
                    this.menu.cancelScroll();
                    this.inSubmenu = false;
                    int selectedIndex = this.menu.selectedIndex;
                    // Actions 0 and 2 open the selection in replace mode and 1 without it; 3
                    // clears every check; 4 saves the position and opens a DownloadScreen.
                    switch(this.menuActions[selectedIndex]) {
                    case 0:
                    case 2:
                        this.openSelectedPages(true);
                        return;
                    case 1:
                        this.openSelectedPages(false);
                        return;
                    case 3:
                        for(int i = 0; i < this.checkedPages.length; ++i) {
                            this.checkedPages[i] = false;
                        }

                        // inSubmenu is set again so that exitMode takes its submenu branch and
                        // rebuilds the board instead of leaving the canvas.
                        this.inSubmenu = true;
                        this.exitMode();
                        return;
                    case 4:
                        // The position is saved, and reloadNeeded and loading are set, so that on
                        // return initialize keeps the loaded data and refreshBoard scrolls back to
                        // this row.
                        this.pageIndex = this.pageList.scrollPosition;
                        this.reloadNeeded = true;
                        this.loading = true;
                        DownloadScreen reader;
                        (reader = new DownloadScreen(AppConfig.mainApp, this, (byte)5)).initState();
                        AppConfig.mainApp.setCanvas(reader);
                        return;
                    default:
                        return;
                    }
                case -2:
                    this.menu.moveDown();
                    this.drawMenuBar();
                    this.repaint();
                    return;
                case -1:
                    this.menu.moveUp();
                    this.drawMenuBar();
                    this.repaint();
                    return;
                default:
                    return;
                }
            } else {
                switch(code) {
                case -22:
                case -11:
                case -7:
                    this.exitMode();
                    return;
                case -21:
                case -6:
                    // The menu opens only when no key is being held by keyMapper.
                    if (!this.inSubmenu && !this.keyMapper.isKeyHeld()) {
                        this.inSubmenu = true;
                        this.menuOpen = false;
                        this.keyMapper.stopBlink();
                        this.checkedPages = null;
                        // From here on the board shares the list's own check array, so checks made
                        // so far survive refreshBoard.
                        this.checkedPages = this.pageList.checked;
                        this.pageIndex = this.pageList.firstVisible;
                        // Menu labels in action-code order 0 to 4; only the rows picked through
                        // menuActions are shown.
                        byte[][] entries = {{8, 66, 6, 47, 27}, {8, 66, 6, 47, 27, -33, -57, 32, 1, -58},
                                {8, 66, 6, 47, 27, -33, -57, 26, -58},
                                {54, 60, 93, -33, 0, 24, 6, 58, 1, 2, 114, 1}, {12, 0, 29, 25, 22, 1}};
                        this.menuActions = null;
                        this.menuActions = new byte[entries.length];
                        int count;
                        // Rows depend on how many pages are checked: none shows only action 4, one
                        // shows 0, 3 and 4, and more than one shows 2, 1, 3 and 4. For example,
                        // three checked pages show entries[2], entries[1], entries[3] and
                        // entries[4].
                        if (this.pageList.countChecked() == 0) {
                            this.menuActions[0] = 4;
                            count = 1;
                        } else if (this.pageList.countChecked() == 1) {
                            this.menuActions[0] = 0;
                            this.menuActions[1] = 3;
                            this.menuActions[2] = 4;
                            count = 3;
                        } else {
                            this.menuActions[0] = 2;
                            this.menuActions[1] = 1;
                            this.menuActions[2] = 3;
                            this.menuActions[3] = 4;
                            count = 4;
                        }

                        byte[][] shownEntries = new byte[count][];

                        for(int i = 0; i < count; ++i) {
                            shownEntries[i] = entries[this.menuActions[i]];
                        }

                        AppConfig.mainApp.pageScreen.configure(shownEntries.length);
                        AppConfig.mainApp.pageScreen.setEntries(shownEntries, this);
                        AppConfig.mainApp.pageScreen.resetWindow();
                        this.drawBoard();
                        Graphics graphics = AppConfig.logoImage.getGraphics();
                        if (!this.inSubmenu) {
                            AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)4, (byte)5, (byte)3);
                        } else {
                            AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)5, (byte)0, (byte)2);
                        }

                        this.repaint();
                    }

                    return;
                // -8 and 42 delete one character and search again.
                case -8:
                case 42:
                    this.refreshIfReady();
                    this.repaint();
                    return;
                // Flips the check of the highlighted row.
                case -5:
                    PageList toggled = this.pageList;
                    toggled.checked[toggled.scrollPosition] = !toggled.checked[toggled.scrollPosition];
                    this.redrawHeader();
                    return;
                case -4:
                    if (this.textField.moveCursorBack()) {
                        this.repaint();
                    }

                    return;
                case -3:
                    if (this.textField.moveCursorForward()) {
                        this.repaint();
                    }

                    return;
                // At the last visible row the window scrolls one page forward, or wraps back to
                // the top after the last page; otherwise the highlight moves within the window.
                // For example, with pageCount 10, visibleCount 5, offsetInPage 4 and
                // scrollPosition 9, 10 is not below 10, so the list resets to the top.
                case -2:
                    PageList down = this.pageList;
                    if (down.offsetInPage + 1 >= down.visibleCount) {
                        if (down.scrollPosition + 1 < down.pageCount) {
                            ++down.scrollPosition;
                            ++down.firstVisible;
                            down.scrollBar.scrollForward();
                        } else {
                            down.reset();
                            down.updateScroll();
                        }
                    } else {
                        ++down.scrollPosition;
                        ++down.offsetInPage;
                    }

                    this.drawBoard();
                    this.repaint();
                    return;
                // At the top row of the window it scrolls back one page, or from page 0 wraps to
                // the last page. For example, pageCount 10 and visibleCount 4 give scrollPosition
                // 9, offsetInPage 3 and firstVisible 6.
                case -1:
                    PageList up = this.pageList;
                    if (up.scrollPosition == up.firstVisible) {
                        if (up.scrollPosition != 0) {
                            --up.scrollPosition;
                            --up.firstVisible;
                            up.scrollBar.scrollBackward();
                        } else {
                            up.offsetInPage = up.visibleCount - 1;
                            up.scrollPosition = up.pageCount - 1;
                            up.firstVisible = up.scrollPosition - up.offsetInPage;
                            up.updateOffset();
                            up.updateScroll();
                        }
                    } else {
                        --up.scrollPosition;
                        --up.offsetInPage;
                    }

                    this.drawBoard();
                    this.repaint();
                    return;
                default:
                    // Any other key goes to keyMapper.
                    this.keyMapper.onKeyPress(code);
                }

            }
        }
    }

    /**
     * Order matters: layoutBoard clears the pages and zeroes the counters, so the pages, saved
     * position and checks must be applied after it.
     */
    private void refreshBoard() {
        this.layoutBoard();
        this.pageList.setPages(this.pageData);
        this.pageList.setScrollPosition(this.pageIndex);
        this.pageList.setChecked(this.checkedPages);
    }

    /**
     * Marks the cursor for repaint and stops blinking; only delete and the four arrow codes
     * repeat, by re-entering keyPressed.
     */
    protected final void keyRepeated(int code) {
        this.keyMapper.setRepaintPending(true);
        this.keyMapper.setRepaintPending(true);
        this.keyMapper.stopBlink();
        switch(code) {
        case -8:
        case -4:
        case -3:
        case -2:
        case -1:
            this.keyPressed(code);
        default:
        }
    }

    /**
     * Blinking resumes when delete or up/down is released outside the submenu.
     */
    protected final void keyReleased(int code) {
        if (!this.inSubmenu) {
            switch(code) {
            case -8:
            case -2:
            case -1:
                this.keyMapper.startBlink();
            default:
            }
        }
    }

    /**
     * Records where a touch starts for gesture detection; a touch on the text field toggles
     * menuOpen, which makes paint draw the key panel opened here.
     */
    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
        if (this.textField.contains(x, y)) {
            this.menuOpen = !this.menuOpen;
            this.boardRenderer.open((byte)2, this);
            this.repaint();
        }

    }

    protected final void pointerReleased(int x, int y) {
        // Handles the release only when no swipe was recorded.
        if (!AppConfig.mainApp.aboutScreen.swiped) {
            AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
            int hit;
            // While the panel is open, hit value 300 falls through to gesture handling. 301, 302,
            // 310, 312 and -32 do nothing, 311 and 313 move the cursor, and 314 deletes. Any other
            // value is typed as a character through dispatchKey.
            if (this.menuOpen && (hit = this.boardRenderer.hitTest(x, y)) != 300) {
                if (hit != 301 && hit != 302) {
                    switch(hit) {
                    case -32:
                    case 310:
                    case 312:
                        return;
                    case 311:
                        if (this.textField.moveCursorBack()) {
                            this.repaint();
                        }

                        return;
                    case 313:
                        if (this.textField.moveCursorForward()) {
                            this.repaint();
                        }

                        return;
                    case 314:
                        this.keyMapper.stopBlink();
                        this.refreshIfReady();
                        this.repaint();
                        return;
                    default:
                        this.keyMapper.stopBlink();
                        this.dispatchKey(hit, true);
                        this.repaint();
                    }
                }
            } else {
                // Gesture 20 selects the touched row of the menu or list. Touching the row that
                // was already selected acts like -5. Gestures 31, 32 and 33 replay -6, -5 and -7.
                switch(AppConfig.mainApp.aboutScreen.detectGesture()) {
                case 20:
                    if (this.inSubmenu) {
                        int previousIndex = this.menu.selectedIndex;
                        int touchedIndex;
                        if ((touchedIndex = this.menu.handleTouch(x, y)) != -1) {
                            if (touchedIndex == previousIndex) {
                                this.keyPressed(-5);
                                return;
                            }

                            this.drawMenuBar();
                            this.repaint();
                        }

                        return;
                    }

                    int previousPosition = this.pageList.scrollPosition;
                    PageList list = this.pageList;
                    int touchedPosition;
                    // hit test against the visible rows of the page list
                    if (x >= list.left && x <= list.left + list.boxWidth && y >= list.top && y <= list.top + list.boxHeight) {
                        int row;
                        // The row is the y distance from the list top divided by rowHeight. For
                        // example, top 30, rowHeight 20 and y 75 give row 2, which with
                        // firstVisible 6 selects page 8 if that page exists and the row is
                        // visible.
                        if ((row = (y - list.top) / list.rowHeight) + list.firstVisible < list.pageCount && row < list.visibleCount) {
                            list.scrollPosition = row + list.firstVisible;
                            list.offsetInPage = row;
                            touchedPosition = list.scrollPosition;
                        } else {
                            touchedPosition = -1;
                        }
                    } else {
                        touchedPosition = -1;
                    }

                    if (touchedPosition != -1) {
                        if (touchedPosition == previousPosition) {
                            this.keyPressed(-5);
                            return;
                        }

                        this.drawBoard();
                        this.repaint();
                    }
                    break;
                case 31:
                    this.keyPressed(-6);
                    break;
                case 32:
                    this.keyPressed(-5);
                    break;
                case 33:
                    this.keyPressed(-7);
                    break;
                default:
                    break;
                }
            }

        }
    }

    /**
     * Drag gestures 21 to 24 replay as -2, -4, -1 and -3, so dragging scrolls and moves the cursor
     * with the same logic as the keys.
     */
    protected final void pointerDragged(int x, int y) {
        AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);
        switch(AppConfig.mainApp.aboutScreen.detectGesture()) {
        case 21:
            this.keyPressed(-2);
            break;
        case 22:
            this.keyPressed(-4);
            break;
        case 23:
            this.keyPressed(-1);
            break;
        case 24:
            this.keyPressed(-3);
            break;
        default:
            break;
        }

    }

    /**
     * Draws the list and the command bar segments into the buffer, schedules a repaint and
     * restarts the cursor blink.
     */
    private void redrawHeader() {
        this.drawBoard();
        Graphics graphics = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte)4, (byte)5, (byte)3);
        this.repaint();
        this.keyMapper.startBlink();
    }

    /**
     * Paints the menu into the buffer only; callers still need to repaint.
     */
    private void drawMenuBar() {
        Graphics graphics = AppConfig.logoImage.getGraphics();
        this.menu.paint(graphics);
    }

    private void drawBoard() {
        Graphics graphics = AppConfig.logoImage.getGraphics();
        // If the list reports nothing drawn, the whole buffer is filled with the list background
        // color.
        if (!this.pageList.draw(graphics)) {
            graphics.setColor(ListScreen.backgroundColor);
            graphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        }

    }

    private void layoutBoard() {
        short width = (short)AppConfig.screenWidth;
        // The list gets the screen height minus the header (line height plus 1) and the footer.
        short height = (short)(AppConfig.screenHeight - (this.textField.getLineHeight() + 1 + ScreenRenderer2.footerHeight));
        this.pageList.backgroundColor = ScrollPanel.colorFront;
        this.pageList.borderColor = ScrollPanel.colorBack;
        PageList list = this.pageList;
        short headerHeight = (short)(this.textField.getLineHeight() + 1);
        list.hasScrollBar = true;
        list.indent = ScrollBarView.itemWidth;
        list.left = 4;
        list.top = (short)(headerHeight + 4);
        // The box is inset 4 pixels on every side.
        list.boxWidth = (short)(width - 8);
        list.boxHeight = (short)(height - 8);
        // Images come from the big or small set depending on whether fontSize is 2.
        list.checkImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.b/mth.ch")
                : AppConfig.mainApp.painter.loadImage(AppConfig.opPath + "mth.s/mth.ch");
        if (AppConfig.fontSize == 2) {
            AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.blt");
        } else {
            AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.blt");
        }

        Image sideImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.osd")
                : AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.osd");
        // Half the side image's width becomes the edge padding at each end of a row.
        list.padding = (short)(sideImage.getWidth() / 2);
        Image rowImage = AppConfig.fontSize == 2 ? AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.oct")
                : AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.oct");
        int rowHeight = rowImage.getHeight();
        // Row width is the box minus 8, minus the scroll bar width, and minus both check gaps when
        // checks are shown. For example, width 240 and indent 10 give boxWidth 232 and totalWidth
        // 214.
        list.totalWidth = (short)(list.boxWidth - 8);
        list.totalWidth = list.hasScrollBar ? (short)(list.totalWidth - list.indent) : list.totalWidth;
        if (list.showChecks) {
            list.totalWidth -= 2 * list.checkGap;
        }

        list.rowHeight = (short)rowHeight;
        // pageIcon is a blank row: the row image tiled across it, with padding strips at both ends
        // filled with the background color.
        list.pageIcon = Image.createImage(list.totalWidth, rowHeight);
        Graphics graphics = list.pageIcon.getGraphics();
        ByteCodec.drawTiled(graphics, rowImage, list.totalWidth, rowHeight, 0, 0);
        graphics.setColor(list.backgroundColor);
        graphics.fillRect(0, 0, list.padding, rowHeight);
        graphics.fillRect(list.totalWidth - list.padding, 0, list.padding, rowHeight);
        // The clip keeps only the left half of the side image at the left edge. It is then drawn
        // 2×padding before the end so that its right half lands in the right strip. With padding 6
        // and totalWidth 214, it is drawn at x 202 and shows through 208 to 214.
        graphics.clipRect(0, 0, list.padding, sideImage.getHeight());
        graphics.drawImage(sideImage, 0, 0, 0);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        graphics.clipRect(list.totalWidth - list.padding, 0, list.padding, sideImage.getHeight());
        graphics.drawImage(sideImage, list.totalWidth - list.padding - list.padding, 0, 0);
        graphics.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        // The list is left empty with zeroed counters; callers must set pages and position
        // afterwards.
        list.pageCount = 0;
        list.firstVisible = 0;
        list.visibleCount = 0;
        list.offsetInPage = 0;
        list.scrollPosition = 0;
        list.pages = null;
        ScrollBarView.init();
        ScrollBarView.release();
        list.scrollBar.setOrigin(list.left, list.top);
        list.scrollBar.setViewSize(list.indent, list.boxHeight);
        // Visible rows come from the unpadded height, for example 260 / 24 = 10.
        list.visibleCount = (short)(height / list.rowHeight);
    }

    /**
     * Returns false only when the text is not empty and no page matches; on a match the list
     * scrolls to that page, and empty text resets it.
     */
    private boolean decodePage() {
        boolean result = true;
        this.textBytes = this.textField.getTextBytes();
        PageDecoder pageDecoder = this.decoder;
        byte[] text = this.textBytes;
        short matchedPage;
        if (text.length != 0 && text != null) {
            byte[] indexMap = pageDecoder.indexMap;
            byte firstByte = text[0];
            // Stays 111 when the first character is not found in charTable.
            short letterIndex = 111;
            short letter = PageDecoder.mapChar(firstByte);

            for(int i = 0; i < pageDecoder.charTable.length; ++i) {
                if (pageDecoder.charTable[i] == letter) {
                    letterIndex = (short)i;
                    break;
                }
            }

            // indexMap gives the group for the first letter. offsets holds 1-based start pages per
            // group, with 0 for an empty group, and the group ends at the next nonzero offset or
            // at entries.length + 1. For example, offsets {1,0,5} with group 1 search entries 0 to
            // 3.
            short group = (short)indexMap[letterIndex];
            short start = pageDecoder.offsets[group - 1];
            short end = (short)(pageDecoder.entries.length + 1);
            short next;

            // skip empty groups to find where this group ends
            for(next = (short)(group + 1); next <= pageDecoder.offsets.length && pageDecoder.offsets[next - 1] == 0; ++next) {
            }

            if (next <= pageDecoder.offsets.length) {
                end = pageDecoder.offsets[next - 1];
            }

            search: {
                if (start != 0) {
                    short page = (short)(start - 1);
                    short last = (short)(end - 1);
                    pageDecoder.reader.setPattern(text);

                    // page is a 0-based index into entries, which is why the 1-based start and end
                    // are each reduced by one.
                    for(; page < last; ++page) {
                        byte[] encoded = pageDecoder.entries[page];
                        // Four slots per byte cover the largest expansion below.
                        short[] codes = new short[encoded.length << 2];
                        int count = -1;

                        for(int j = 0; j < encoded.length; ++j) {
                            short code;
                            if ((code = PageDecoder.mapChar(encoded[j])) < 165) {
                                // Codes of 165 and above are dropped. 135 becomes 55,110; 136
                                // becomes 57,110,55,108; 137 becomes 55,108; 138 becomes
                                // 57,108,55,110; 139 becomes 55,110; 140 becomes 55,112; 156
                                // becomes 57,112,55,110; 157 becomes 57,110,157. Every other code
                                // is copied as is.
                                switch(code) {
                                case 135:
                                    break;
                                case 136:
                                    codes[++count] = 57;
                                    codes[++count] = 110;
                                    // falls through
                                case 137:
                                    codes[++count] = 55;
                                    codes[++count] = 108;
                                    continue;
                                case 138:
                                    codes[++count] = 57;
                                    codes[++count] = 108;
                                    // falls through
                                case 139:
                                    codes[++count] = 55;
                                    codes[++count] = 110;
                                    continue;
                                case 140:
                                    codes[++count] = 55;
                                    codes[++count] = 112;
                                    continue;
                                case 156:
                                    codes[++count] = 57;
                                    codes[++count] = 112;
                                    break;
                                case 157:
                                    codes[++count] = 57;
                                    codes[++count] = 110;
                                    // falls through
                                default:
                                    codes[++count] = code;
                                    continue;
                                }

                                // Reached only through the break in cases 135 and 156.
                                codes[++count] = 55;
                                codes[++count] = 110;
                            }
                        }

                        byte[] decoded = new byte[count + 1];

                        for(int j = 0; j < decoded.length; ++j) {
                            // Expanded codes are turned back into bytes through charTable so
                            // reader can match them against the typed text.
                            decoded[j] = (byte)pageDecoder.charTable[codes[j]];
                        }

                        pageDecoder.reader.setText(decoded, decoded.length);
                        pageDecoder.reader.reset();
                        // The first entry for which find returns 0 in its first slot is taken as
                        // the match.
                        if (pageDecoder.reader.find()[0] == 0) {
                            matchedPage = page;
                            break search;
                        }
                    }
                }

                matchedPage = -1;
            }
        } else {
            matchedPage = -1;
        }

        if (matchedPage == -1) {
            if (this.textBytes.length == 0) {
                this.pageList.reset();
            } else {
                result = false;
            }
        } else {
            this.pageList.setScrollPosition(matchedPage);
        }

        return result;
    }

    /**
     * In submenu mode, closes the menu and rebuilds the list with the saved position and checks.
     * Otherwise, releases all loaded data and the list, restores menuScreen and returns to
     * previousCanvas.
     */
    private void exitMode() {
        if (this.inSubmenu) {
            this.inSubmenu = false;
            this.menu.cancelScroll();
            this.refreshBoard();
            this.redrawHeader();
            this.keyMapper.startBlink();
            this.repaint();
        } else {
            this.pageData = null;
            this.menuActions = null;
            this.keyMapper.stopBlink();
            this.keyMapper.stopIdle();
            this.decoder = null;
            this.textBytes = null;
            this.checkedPages = null;
            this.pageList.setChecked(this.checkedPages);
            this.pageList = null;
            AppConfig.mainApp.menuScreen.clear();
            AppConfig.mainApp.menuScreen.setAltMode(false);
            AppConfig.mainApp.setCanvas(this.previousCanvas);
        }

    }

    private void refreshIfReady() {
        // The second && operand means the search runs only after a character was actually deleted,
        // and the list is redrawn only if the search succeeds.
        if (this.textField.deleteChar() && this.decodePage()) {
            this.drawBoard();
        }

    }

    /**
     * A typed key is used directly as a byte; any other key code is first translated by
     * keyMapper.getChar.
     */
    public final void dispatchKey(int key, boolean isTyped) {
        byte keyByte;
        if (isTyped) {
            keyByte = (byte)key;
        } else {
            keyByte = (byte)this.keyMapper.getChar(key);
        }

        short keyCode;
        boolean accepted;
        // Codes 225 to 232 are always accepted. Otherwise codes above 118 are rejected, as are 3,
        // 38 to 40, 48 to 51, 63, 64 and 104 to 107.
        if ((keyCode = ByteCodec.toUnsigned(keyByte)) < 225 || keyCode > 232) {
            if (keyCode > 118) {
                accepted = false;
            } else if (keyCode == 3 || keyCode == 38 || keyCode == 39 || keyCode == 40) {
                accepted = false;
            } else if (keyCode == 48 || keyCode == 49 || keyCode == 50 || keyCode == 51) {
                accepted = false;
            } else if (keyCode == 104 || keyCode == 105 || keyCode == 106 || keyCode == 107) {
                accepted = false;
            } else if (keyCode == 63 || keyCode == 64) {
                accepted = false;
            } else {
                accepted = true;
            }
        } else {
            accepted = true;
        }

        // The list is redrawn only when the character was inserted and the search found a page or
        // the text is empty.
        if (accepted && this.textField.insertChar(key, isTyped) && this.decodePage()) {
            this.drawBoard();
        }

    }

    /**
     * Run by CanvasLoadTask on the first paint, and again after returning from another screen.
     */
    static void initialize(BoardCanvas canvas) {
        canvas.menuOpen = false;
        AppConfig.mainApp.settingsScreen.advance();
        canvas.textField.setMode((byte)2);
        canvas.textField.init(canvas, 0, 0, AppConfig.screenWidth, true, true);
        // A first load builds the decoder, list and page data; a reload keeps them and only turns
        // the menu screen's alternate mode back on.
        if (!canvas.reloadNeeded) {
            canvas.decoder = new PageDecoder();
            int mode = AppConfig.fontSize == 2 ? 1 : 0;
            AppConfig.mainApp.menuScreen.setMode((byte)mode);
            AppConfig.mainApp.menuScreen.setAltMode(true);
            canvas.pageList = new PageList();
            AppConfig.mainApp.settingsScreen.advance();
            canvas.pageData = null;
            canvas.pageData = canvas.decoder.loadPages();
            // A fresh set of unchecked flags, one for each loaded page.
            canvas.checkedPages = new boolean[canvas.pageData.length];
        } else {
            AppConfig.mainApp.menuScreen.setAltMode(true);
        }

        // Puts back the text saved before leaving, then rebuilds and redraws the board.
        canvas.textField.setText(canvas.textBytes);
        canvas.keyMapper.resetCycle();
        canvas.refreshBoard();
        canvas.redrawHeader();
        canvas.keyMapper.startBlink();
        // The flags are cleared last, so paint and input switch to normal only after the state is
        // fully rebuilt.
        canvas.resizing = false;
        canvas.loading = false;
        canvas.repaint();
    }
}
