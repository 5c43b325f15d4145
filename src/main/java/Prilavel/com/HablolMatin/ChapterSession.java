/*
 * Shows one page of text for reading and handles all navigation, menus and dialogs over it. Every
 * drawing step writes into the shared offscreen image AppConfig.logoImage, and paint only copies
 * that image and lays live overlays on top. Key, touch and timer input all end in keyPressed,
 * which checks states in a fixed order: loading, then open menu (inMenu), then open dialog
 * (dialogOpen), then jump selector (inJump), then plain reading keys. The page range
 * minIndex..maxIndex and currentIndex choose which page is shown; updateCurrentIndex turns
 * currentIndex into pageNumber and surahIndex, and loadCurrentPage fetches the bytes, lays them
 * out through readState and redraws. A session is primed with setPageContext (through openPage,
 * openPageAt or openPageWithCanvas), which sets loading so the next paint starts the load task;
 * the static helpers at the end let other classes in the package drive that load and read private
 * state.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChapterSession extends Canvas {

    /**
     * Owning application object; most collaborators, such as painter, fontScreen and
     * optionsScreen, are reached through it rather than held here.
     */
    private HablolMatin app;
    private ScrollPanel navigator;
    private MessageBox textPainter;
    private NumberEditor numberInput;
    /**
     * Shared text layout holding the loaded bytes, startLine, lineCount and row height; each move
     * changes it first, and refreshScreen then draws it into the offscreen image.
     */
    private PageRenderer readState;
    /**
     * Soft keypad overlay used with the go-to dialog; resumeReader assigns it only when
     * GestureDetector.active is true.
     */
    private ImageOverlay softKeys;
    /**
     * Pending periodic auto-scroll task, or null when none is scheduled; cancelScroll cancels it
     * and clears the field so it is never scheduled twice.
     */
    private ScreenTimerTask refreshTask;
    private Timer timer;
    /**
     * Screen to return to on back; while inSearch it must be a ListScreen, because
     * updateCurrentIndex casts it to read result rows.
     */
    private Canvas previousCanvas;
    /**
     * True while a page is being loaded or after leaving for another screen; keyPressed ignores
     * keys while it is set, and paint starts the load task when it sees it.
     */
    private boolean loading;
    private boolean inMenu;
    /**
     * While true, paint draws only the progress display from settingsScreen instead of the page.
     */
    private boolean resizing;
    private boolean softKeysVisible;
    /**
     * Position of AppConfig.backgroundImage drawn beside the go-to number box when
     * GestureDetector.active; computed in showDialog.
     */
    private short imageX;
    private short imageY;
    private boolean dialogOpen;
    /**
     * 1 is the go-to number dialog, 2 a message whose dismissal returns to previousCanvas, 3 a
     * message whose dismissal returns to reading; 0 when closed.
     */
    private byte dialogType;
    /**
     * Size of the number box; pointerPressed reuses these values to hit-test taps on the box.
     */
    private int dialogHeight;
    private int dialogWidth;
    /**
     * Passed to readState.setOffset and as the scrollbar view size; set by computeLayout for the
     * current orientation.
     */
    private int contentWidth;
    /**
     * Text width given to readState.setWidth; set by computeLayout.
     */
    private int listWidth;
    /**
     * Text position readState is moved to after the next reload; set to 0 on every page change so
     * a new page opens at its top.
     */
    private int verseOffset;
    /**
     * Inclusive range of indexes reachable with the paging keys, and the one shown; when minIndex
     * equals maxIndex no page counter is drawn and range-only menu entries are left out.
     */
    private int maxIndex;
    private int minIndex;
    private int currentIndex;
    /**
     * With keepScreenOn set, the page whose block bytes are loaded; otherwise the second
     * coordinate passed with surahIndex to getVerseBytes.
     */
    private int pageNumber;
    /**
     * When true, reloadVerses highlights every match of textChunks, and page coordinates come from
     * the ListScreen in previousCanvas.
     */
    boolean inSearch;
    /**
     * Search terms as byte patterns; each one is run over the page text in reloadVerses.
     */
    byte[][] textChunks;
    /**
     * Action codes of the menu now on screen, in display order; keyPressed maps
     * pageScreen.selectedIndex through it, and each code also indexes a label row of getMenuCodes.
     */
    private byte[] menuItems;
    /**
     * autoScroll remembers whether auto-scroll should resume after a menu closes; autoScrolling
     * says whether the timer task is meant to be running now.
     */
    private boolean autoScroll;
    private boolean autoScrolling;
    /**
     * Chooses what the go-to dialog asks for: a verse number bounded by painter.countFor when
     * true, a line number bounded by readState.lineCount when false.
     */
    private boolean byVerse;
    /**
     * Origin at which readState draws the text; set by computeLayout.
     */
    private int drawX;
    private int drawY;
    /**
     * Verse number to jump to on the next reload; reloadVerses turns it into verseOffset
     * (keepScreenOn only) and clears it outside search.
     */
    private int pendingIndex;
    private int surahIndex;
    /**
     * Index used to reopen at when the range holds one page or the session came from a search.
     */
    private int lastPageIndex;
    /**
     * True when the options menu starts with action 0.
     */
    private boolean isDefaultMenu;
    /**
     * Selector screen used in jump mode; it paints into the offscreen image and its mode decides
     * what confirming does.
     */
    private KeyHandler animator;
    /**
     * While true, arrow and select keys and taps go to the selector rather than to reading.
     */
    private boolean inJump;

    /**
     * Takes its collaborators from AppConfig.mainApp, so that object and its screens must exist
     * first; only numberInput is created here and bound to this canvas. loading starts true so the
     * first paint begins a load.
     */
    public ChapterSession() {
        autoScroll = false;
        inMenu = false;
        loading = true;
        softKeysVisible = false;
        dialogOpen = false;
        autoScrolling = false;
        resizing = false;
        isDefaultMenu = false;
        byVerse = true;
        inJump = false;

        // Full-screen mode lets the layout use the whole display as given by AppConfig.screenWidth
        // and screenHeight.
        setFullScreenMode(true);
        // One timer per session; every auto-scroll task is scheduled on it.
        timer = new Timer();

        app = AppConfig.mainApp;
        readState = AppConfig.mainApp.listScreen;
        navigator = AppConfig.mainApp.noteScreen;

        numberInput = new NumberEditor();
        animator = app.errorScreen;

        numberInput.canvas = this;
        numberInput.reset();

        textPainter = app.splashScreen;
    }

    /**
     * Reacts only to a rotation: this canvas must be current, the new size must equal the stored
     * size with width and height swapped, and no load may be running. Example: stored 240 wide by
     * 320 high, an event of 320 by 240 passes, while 240 by 320 is ignored.
     */
    protected final void sizeChanged(int newW, int newH) {
        if (app.getCurrentDisplayable() != this) return;
        if (newW != AppConfig.screenHeight || newH != AppConfig.screenWidth) return;
        if (loading) return;

        // An open menu is closed because its panel geometry belongs to the old size.
        if (inMenu) {
            inMenu = false;
            AppConfig.mainApp.pageScreen.cancelScroll();
        }
        // Set so any paint during the rebuild shows only the progress display.
        resizing = true;

        app.gameCanvas.resizeTo(newW, newH, this, 2);
        app.settingsScreen.advance();
        AppConfig.hasUpdate = true;

        // Rebuilds layout and text for the new size while keeping the reading position.
        toggleLayout();

        // The go-to dialog is rebuilt because its box size and place depend on the screen size;
        // other dialog types are left as they are.
        if (dialogOpen) {
            switch (dialogType) {
                case 1: openTranslation(); break;
            }
        }

        app.settingsScreen.advance();
        resizing = false;
        repaint();
    }

    /**
     * Copies the prepared offscreen image to the screen and adds only the parts that change
     * without a rebuild: menu overlay, scrolling row, message box and the number editor.
     */
    public final void paint(Graphics g) {
        if (resizing) {
            app.settingsScreen.paint(g);
            return;
        }
        // First paint after loading was set: switch to the progress display, reset it for this
        // canvas and run the load task.
        if (loading) {
            resizing = true;
            app.settingsScreen.reset(this, 3);
            new Thread(new ScreenLoadTask(this)).run();
            return;
        }

        g.drawImage(AppConfig.logoImage, 0, 0, 0);

        // While the menu panel animates, only its overlay is painted over the page and nothing
        // else.
        if (AppConfig.mainApp.pageScreen.isScrolling()) {
            AppConfig.mainApp.pageScreen.paintOverlay(g);
            return;
        }
        if (inMenu && AppConfig.mainApp.pageScreen.paused) {
            AppConfig.mainApp.pageScreen.paint(g);
            return;
        }

        if (navigator.isScrolling()) {
            navigator.paintScrollingRow(g);
        }

        // The message box is painted live only for type 3; type 2 was drawn into the offscreen
        // image by showDialog, and type 1 paints its number editor instead.
        if (dialogOpen) {
            if (dialogType != 1 && dialogType != 2) {
                textPainter.paint(g);
            }
            if (dialogType == 1) {
                numberInput.paint(g);
                // With touch gestures active, the keypad image and, once a tap on the box turned
                // it on, the soft keypad overlay are drawn beside the number box.
                if (GestureDetector.active) {
                    g.drawImage(AppConfig.backgroundImage, imageX, imageY, 0);
                    if (softKeysVisible) {
                        softKeys.paint(g);
                    }
                }
            }
        }
    }

    /**
     * Restores the message box width that the go-to dialog set to 160, then marks no dialog open.
     */
    private void closeDialog() {
        textPainter.resetWidth();
        dialogOpen = false;
        dialogType = 0;
    }

    /**
     * Opens one of the three dialog types over the page; type 3 redraws the page, type 2 draws the
     * message straight into the offscreen image, and type 1 sizes and places the number editor.
     */
    private void showDialog(byte type, byte[] data) {
        dialogOpen = true;
        dialogType = type;

        int digitCount;
        switch (type) {
            case 3:
                textPainter.show(this, data, (byte) 2, (byte) 1);
                refreshScreen();
                break;

            case 2:
                textPainter.show(this, data, (byte) 1, (byte) 1);
                textPainter.paint(AppConfig.logoImage.getGraphics());
                break;

            case 1:
                if (AppConfig.keepScreenOn) {
                    // digitCount is the number of digits in the largest allowed entry: the verse
                    // count of the current page or surah when byVerse, else the line count.
                    // Example: a limit of 286 gives 3 digits.
                    digitCount = byVerse
                        ? Integer.toString(app.painter.countFor(pageNumber)).length()
                        : Integer.toString(readState.lineCount).length();
                } else {
                    digitCount = byVerse
                        ? Integer.toString(app.painter.countFor(surahIndex)).length()
                        : Integer.toString(readState.lineCount).length();
                }

                // widest possible input, used to size the number box
                String placeholder = "";
                for (int i = 0; i < digitCount + 2; i++) {
                    placeholder += "8";
                }

                // The box gets 10 pixels of padding on each axis; with 3 digits the placeholder is
                // "88888", two characters wider than any entry.
                dialogHeight = app.searchScreen.getGlyphHeight() + 10;
                dialogWidth = app.searchScreen.measureText(placeholder) + 10;

                if (GestureDetector.active) {
                    dialogWidth += AppConfig.backgroundImage.getWidth();
                }

                // The keypad image sits just right of the screen centre and below the message by
                // dialogHeight plus 10.
                imageX = (short)(AppConfig.screenWidth / 2 + 5);
                imageY = (short)(dialogHeight + AppConfig.screenHeight / 2 + 10);

                textPainter.setWidth(160);
                textPainter.setOffset(dialogHeight);
                textPainter.show(this, data, (byte) 0, (byte) 3);

                // The box is centred horizontally and starts 5 pixels above imageY; the editor
                // receives digitCount with the rectangle.
                numberInput.setRect((AppConfig.screenWidth - dialogWidth) / 2,
                        imageY - 5, dialogWidth, dialogHeight, digitCount);
                numberInput.startCursor();
                break;
        }
    }

    /**
     * Resumes auto-scroll only if showOptionsMenu remembered it as on; the old task is cancelled
     * first so a fresh interval starts.
     */
    private void resumeAutoScroll() {
        if (autoScroll) {
            autoScrolling = true;
            cancelScroll();
            startScroll();
        }
    }

    /**
     * Flips auto-scroll; autoScroll is then copied from autoScrolling so both flags agree before
     * the page and soft keys are redrawn.
     */
    private void toggleAutoScroll() {
        autoScroll = !autoScroll;
        if (autoScroll) {
            autoScrolling = true;
            startScroll();
        } else {
            autoScrolling = false;
            cancelScroll();
        }
        autoScroll = autoScrolling;
        refreshScreen();
        repaint();
    }

    /**
     * Marks loading so keys are ignored now and so paint reloads the page when this canvas is
     * shown again; prepareNavigation saves the position that reload returns to.
     */
    private void openOptions() {
        loading = true;
        prepareNavigation();
        MainCanvas3 nextScreen = new MainCanvas3(this);
        app.setCanvas(nextScreen);
    }

    /**
     * Builds the go-to prompt from a fixed encoded prefix followed by the encoded upper limit,
     * verse count when byVerse and line count otherwise, and opens it as dialog type 1.
     */
    private void openTranslation() {
        byte[] data;
        if (byVerse) {
            byte[] prefix = {
                2, 13, 26, -33, 2, 113, -33, 34, 32, 113, -33, -51, -51, -51, -32, 5, 88, 11, 0, 10, -33, 102,
                109, -33, -48, -33
            };
            short pageVal;
            if (AppConfig.keepScreenOn) {
                pageVal = app.painter.countFor(pageNumber);
            } else {
                pageVal = app.painter.countFor(surahIndex);
            }
            byte[] rest = app.painter.encodeNumber(pageVal, true);
            data = new byte[prefix.length + rest.length];
            System.arraycopy(prefix, 0, data, 0, prefix.length);
            System.arraycopy(rest, 0, data, prefix.length, rest.length);
        } else {
            byte[] prefix = {
                2, 13, 26, -33, 2, 113, -33, 9, 79, -33, -51, -51, -51, -32, 5, 88, 11, 0, 10, -33, 102, 109,
                -48, -33
            };
            byte[] rest = app.painter.encodeNumber(readState.lineCount, true);
            data = new byte[prefix.length + rest.length];
            System.arraycopy(prefix, 0, data, 0, prefix.length);
            System.arraycopy(rest, 0, data, prefix.length, rest.length);
        }
        showDialog((byte) 1, data);
    }

    /**
     * openSearch, openCopy and openShare differ only in the mode byte 2, 1 or 3; with keepScreenOn
     * the reader gets the page, otherwise surahIndex and pageNumber, each with the current start
     * line.
     */
    private void openSearch() {
        loading = true;
        prepareNavigation();
        ReaderCanvas6 reader = new ReaderCanvas6();
        if (AppConfig.keepScreenOn) {
            reader.openPage(this, (byte) 2, pageNumber, readState.startLine);
        } else {
            reader.openPageAt(this, (byte) 2, surahIndex, pageNumber, readState.startLine);
        }
        app.setCanvas(reader);
    }

    /**
     * Redraws the page, then tiles the background over the whole offscreen image so the selector
     * drawn next by drawGridView sits on a plain background.
     */
    private void renderPage() {
        refreshScreen();
        AppConfig.mainApp.painter.drawTiled(AppConfig.logoImage.getGraphics(),
                AppConfig.mainApp.gameCanvas.getBackground(),
                AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
    }

    /**
     * Enters jump mode and leaves the menu, then lets the selector paint itself into the offscreen
     * image.
     */
    private void drawGridView() {
        inJump = true;
        inMenu = false;
        Graphics g = AppConfig.logoImage.getGraphics();
        animator.paintMenu(g);
    }

    private void openCopy() {
        loading = true;
        prepareNavigation();
        ReaderCanvas6 reader = new ReaderCanvas6();
        if (AppConfig.keepScreenOn) {
            reader.openPage(this, (byte) 1, pageNumber, readState.startLine);
        } else {
            reader.openPageAt(this, (byte) 1, surahIndex, pageNumber, readState.startLine);
        }
        app.setCanvas(reader);
    }

    private void openShare() {
        loading = true;
        prepareNavigation();
        ReaderCanvas6 reader = new ReaderCanvas6();
        if (AppConfig.keepScreenOn) {
            reader.openPage(this, (byte) 3, pageNumber, readState.startLine);
        } else {
            reader.openPageAt(this, (byte) 3, surahIndex, pageNumber, readState.startLine);
        }
        app.setCanvas(reader);
    }

    /**
     * Passes the style name and table chosen by menuState for page content or by itemState
     * otherwise, with mode 2 or 3 to match.
     */
    private void openVerseMenu() {
        loading = true;
        prepareNavigation();
        ContentsScreen reader = new ContentsScreen();
        if (AppConfig.keepScreenOn) {
            reader.openSearch(this, pageNumber, findPageForVerse(),
                readState.getStartPosition(), AppConfig.menuState,
                AppConfig.styleNamesA[AppConfig.menuState],
                AppConfig.cipherTableA[AppConfig.menuState], (byte) 2);
        } else {
            reader.openSearch(this, surahIndex, pageNumber,
                readState.getStartPosition(), AppConfig.itemState,
                AppConfig.styleNamesC[AppConfig.itemState],
                AppConfig.cipherTableC[AppConfig.itemState], (byte) 3);
        }
        AppConfig.mainApp.setCanvas(reader);
    }

    /**
     * Clips to the menu panel so moving the selection repaints only that panel into the offscreen
     * image; resetClip restores the full area for later drawing.
     */
    private static void redrawMenuRegion() {
        Graphics g = AppConfig.logoImage.getGraphics();
        g.clipRect(AppConfig.mainApp.pageScreen.listX,
            AppConfig.mainApp.pageScreen.panelTop,
            AppConfig.mainApp.pageScreen.handleWidth,
            AppConfig.mainApp.pageScreen.itemPanelImage.getHeight());
        AppConfig.mainApp.pageScreen.paint(g);
        AppConfig.mainApp.painter.resetClip(g);
    }

    /**
     * Returns whether readState accepted the line; only on success does the scrollbar follow, but
     * the page is redrawn either way.
     */
    private boolean trySeek(int line) {
        if (readState.seekToLine(line)) {
            app.optionsScreen.scrollTo(line);
            refreshScreen();
            return true;
        }
        refreshScreen();
        return false;
    }

    /**
     * Handles the keypad keys: 35 is '#', 42 is '*' and 48 to 57 are '0' to '9' in MIDP Canvas key
     * codes. Any open menu is closed first, and only keys 49 and 51 fall through to the final
     * redraw.
     */
    private void handleCommand(int key) {
        inMenu = false;
        AppConfig.mainApp.pageScreen.cancelScroll();

        switch (key) {
            case 35:
                toggleLayout();
                return;
            case 42:
                reloadText();
                return;
            case 48:
                openOptions();
                return;
            case 49:
                // After a backward scroll the scrollbar goes to startLine minus 1, held at 0; for
                // example startLine 1 or 0 both give 0.
                if (readState.scrollBackward()) {
                    if (readState.startLine > 1) {
                        app.optionsScreen.scrollTo(readState.startLine - 1);
                    } else {
                        app.optionsScreen.scrollTo(0);
                    }
                    break;
                }
                return;
            case 50:
                toggleAutoScroll();
                return;
            case 51:
                if (readState.scrollForward()) {
                    app.optionsScreen.scrollTo(readState.startLine - 1);
                    break;
                }
                return;
            case 52:
                openVerseMenu();
                return;
            case 53:
                return;
            // Key 6 shows the two-entry choice between go-to by verse and go-to by line, but not
            // during a search.
            case 54:
                if (inSearch) {
                    return;
                }
                inMenu = true;
                showConfirmMenu();
                repaint();
                return;
            case 55:
                openSearch();
                return;
            case 56:
                openShare();
                return;
            case 57:
                openCopy();
                return;
            default:
                return;
        }
        refreshScreen();
        repaint();
    }

    /**
     * Routes keys by dialog type; keys not listed under a type leave the dialog open.
     */
    private void handleDialogKey(int key) {
        switch (dialogType) {
            case 3:
                switch (key) {
                    case -5:
                    case -6:
                    case -21:
                        closeDialog();
                        // The soft key bar is redrawn into the offscreen image because closing the
                        // dialog changes its segments.
                        drawSoftKeyBar(AppConfig.logoImage.getGraphics());
                        repaint();
                        break;
                }
                return;

            case 1:
                switch (key) {
                    // Cancel clears the typed text so the next opening starts empty.
                    case -22:
                    case -7:
                        numberInput.stopCursor();
                        numberInput.setText("", numberInput.activeIndex);
                        closeDialog();
                        refreshScreen();
                        repaint();
                        break;

                    // The text is read and cleared before the check, so confirming an empty entry
                    // leaves the dialog open with nothing typed.
                    case -21:
                    case -5:
                    case -6: {
                        String val = numberInput.texts[numberInput.activeIndex];
                        numberInput.setText("", numberInput.activeIndex);
                        if (val.length() > 0) {
                            numberInput.stopCursor();
                            closeDialog();

                            if (byVerse) {
                                if (AppConfig.keepScreenOn) {
                                    pendingIndex = Integer.parseInt(val);
                                    verseOffset = app.fontScreen.getIndexValue(pendingIndex);
                                    readState.moveToPosition(verseOffset);
                                    app.optionsScreen.scrollTo(readState.startLine);
                                    refreshScreen();
                                } else {
                                    currentIndex = Integer.parseInt(val);
                                    if (currentIndex <= pageNumber) {
                                        loadInBackground();
                                    } else {
                                        loadCurrentPage();
                                    }
                                }
                            } else {
                                trySeek(Integer.parseInt(val) - 1);
                            }
                            repaint();
                        }
                        break;
                    }

                    // Other keys go to the editor, and its value is then held within the same
                    // limit used to size the box.
                    default:
                        numberInput.onKey(key);
                        int limit;
                        if (AppConfig.keepScreenOn) {
                            limit = byVerse
                                ? app.painter.countFor(pageNumber)
                                : readState.lineCount;
                        } else {
                            limit = byVerse
                                ? app.painter.countFor(surahIndex)
                                : readState.lineCount;
                        }
                        numberInput.clampValue(limit);
                        repaint();
                        break;
                }
                return;

            case 2:
                switch (key) {
                    case -5:
                    case -6:
                    case -21:
                        closeDialog();
                        AppConfig.mainApp.setCanvas(previousCanvas);
                        break;
                }
                return;
        }
    }

    /**
     * Rebuilds the scrollbar from readState's line count, visible lines and row height and scrolls
     * it to startLine, so it must run after the text is laid out.
     */
    private void updatePaintState() {
        AppConfig.mainApp.optionsScreen.init();
        AppConfig.mainApp.optionsScreen.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, contentWidth);
        AppConfig.mainApp.optionsScreen.setItems(readState.lineCount, readState.visibleLines, readState.rowHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(readState.startLine);
    }

    /**
     * prepareCaches and releaseCaches differ only in enabling or disabling the index;
     * loadCurrentPage calls the first before reading page blocks and the second before reading
     * verses.
     */
    public final void prepareCaches() {
        app.fontScreen.updatePath();
        app.fontScreen.enableIndex();
        app.fontScreen.setSingleBlock();
    }

    public final void releaseCaches() {
        app.fontScreen.updatePath();
        app.fontScreen.disableIndex();
        app.fontScreen.setSingleBlock();
    }

    /**
     * Saves the start position as a text offset so the same text stays in view after nextPage and
     * the cache clear change the layout.
     */
    private void reloadText() {
        int savedPos = readState.getStartPosition();
        readState.nextPage();
        readState.clearCache();
        reloadVerses();
        readState.moveToPosition(savedPos);
        app.optionsScreen.scrollTo(readState.startLine);
        refreshScreen();
        repaint();
    }

    /**
     * Applies the widths from computeLayout before the text is laid out, then sets the start
     * position: the first search match during a search, else the saved or pending verse.
     */
    private void reloadVerses() {
        readState.setWidth(listWidth);
        readState.setOffset(contentWidth);

        if (inSearch) {
            byte[] text = readState.getTextBytes();
            int from;
            int to;

            // With keepScreenOn the search is limited to the pending verse: from its index value
            // to the next verse's, or to the text end for the last verse. Example: verse 3 of 7
            // spans index(3) to index(4), and verse 7 runs to text.length.
            if (AppConfig.keepScreenOn) {
                from = app.fontScreen.getIndexValue(pendingIndex);
                if (pendingIndex < app.painter.countFor(pageNumber)) {
                    to = app.fontScreen.getIndexValue(pendingIndex + 1);
                } else {
                    to = text.length;
                }
            } else {
                from = 0;
                to = text.length;
            }

            app.tipScreen.setText(text, text.length);
            app.tipScreen.setRange(from, to);

            // mark every match of each search term
            for (int i = 0; i < textChunks.length; i++) {
                app.tipScreen.setPattern(textChunks[i]);
                app.tipScreen.reset();
                int[] result;
                // find returns a start and end pair; a start of -1 ends the loop, and each pair
                // becomes one highlight range in readState.
                while ((result = app.tipScreen.find())[0] != -1) {
                    readState.addRange(result[0], result[1]);
                }
            }

            // Once all ranges are added, readState is refreshed and the view opens at the first
            // highlight.
            readState.refresh();
            verseOffset = readState.getFirstRangeStart();
            readState.moveToPosition(verseOffset);
        } else {
            // A pending verse is turned into an offset once and then cleared, so later reloads
            // keep verseOffset.
            readState.reset();
            if (pendingIndex != 0 && AppConfig.keepScreenOn) {
                verseOffset = app.fontScreen.getIndexValue(pendingIndex);
            }
            pendingIndex = 0;
            readState.moveToPosition(verseOffset);
        }

        // Both branches reset the scrollbar; only the origin differs, 0,0 in the rotated layout
        // and the side margin and header height otherwise.
        if (AppConfig.hasUpdate) {
            updatePaintState();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
            updatePaintState();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }
    }

    /**
     * Called before leaving for another screen: stores the current start position so the reload on
     * return opens there, and clears pendingIndex so it cannot override that position.
     */
    private void prepareNavigation() {
        pendingIndex = 0;
        verseOffset = readState.getStartPosition();
        readState.initState();
    }

    /**
     * Flips AppConfig.hasUpdate, which selects the rotated layout, and rebuilds everything from
     * the saved text offset so the same text stays at the top.
     */
    private void toggleLayout() {
        int savedPos = readState.getStartPosition();
        AppConfig.hasUpdate = !AppConfig.hasUpdate;
        computeLayout();
        readState.clearCache();
        reloadVerses();
        readState.moveToPosition(savedPos);
        app.optionsScreen.scrollTo(readState.startLine - 1);
        refreshScreen();
        repaint();
    }

    /**
     * In the rotated layout the offscreen image is screenHeight wide, so the text width comes from
     * screenHeight. Example: 240 by 320 screen, footer 20, scrollbar 6: rotated gives listWidth
     * 320-20-6-4 = 290 and contentWidth 240; otherwise, with fontFamily 4, listWidth 240-8-6-4 =
     * 222.
     */
    private void computeLayout() {
        if (AppConfig.hasUpdate) {
            listWidth = AppConfig.screenHeight - ScreenRenderer2.footerHeight
                    - ScrollBarView.itemWidth - 4;
            contentWidth = AppConfig.screenWidth;
        } else {
            listWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 1)
                    - ScrollBarView.itemWidth - 4;
            contentWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight
                    - ScreenRenderer2.footerHeight;
        }

        // Text starts 2 pixels after the scrollbar; the upright layout adds the side margin and
        // starts below the header.
        if (AppConfig.hasUpdate) {
            drawX = 2 + ScrollBarView.itemWidth;
            drawY = 0;
        } else {
            drawX = 2 + ScrollBarView.itemWidth + AppConfig.fontFamily;
            drawY = ScreenRenderer2.headerHeight;
        }
    }

    /**
     * Drawn only in the upright layout; the label is 1 while a type 2 dialog is open, otherwise
     * the verse at the start position with keepScreenOn, or pageNumber.
     */
    private void drawStatusBar(Graphics g) {
        if (!AppConfig.hasUpdate) {
            int label = (dialogOpen && dialogType == 2)
                    ? 1
                    : (AppConfig.keepScreenOn ? findPageForVerse() : pageNumber);
            int pageRef = AppConfig.keepScreenOn ? pageNumber : surahIndex;
            AppConfig.mainApp.commandHandler.drawLabel(g, pageRef, label);
        }
    }

    /**
     * Picks the soft key segment set for menu, dialog or reading and returns the x value that
     * refreshScreen uses to decide whether the page counter fits.
     */
    private int drawSoftKeyBar(Graphics g) {
        if (inMenu) {
            return app.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 3);
        }
        if (dialogOpen) {
            return app.commandHandler.drawSegments(g, (byte) 1, (byte) 0, (byte) 2);
        }
        return app.commandHandler.drawSegments(g, (byte) 4, (byte) 0, (byte) 3);
    }

    /**
     * Rebuilds the whole offscreen image in order: background, scrollbar, text, the optional
     * rotation step, then status bar, soft keys and the page counter drawn onto the final image.
     */
    private void refreshScreen() {
        if (AppConfig.hasUpdate) {
            // The rotated layout starts from a fresh image with width and height swapped, which
            // painter.rotate then turns into the final image.
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }

        Graphics g = AppConfig.logoImage.getGraphics();
        app.gameCanvas.drawBackground(g, AppConfig.hasUpdate);
        app.optionsScreen.draw(g);

        readState.setGraphics(g);
        readState.recordPosition(drawX, drawY);
        readState.draw();

        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = app.painter.rotate(AppConfig.logoImage);
            g = AppConfig.logoImage.getGraphics();
        }

        drawStatusBar(g);
        int commandBarX = drawSoftKeyBar(g);

        // A range of one page has no counter and no arrows.
        if (minIndex == maxIndex) return;

        // "total/total" is the widest the counter can be, since the current number never has more
        // digits than the total; it is measured to decide which form to use.
        String label = (maxIndex - minIndex + 1) + "/" + (maxIndex - minIndex + 1);

        // drop the total when the full counter does not fit beside the command bar
        if (commandBarX + app.searchScreen.measureText(label)
                + app.commandHandler.getArrowWidth() > AppConfig.screenWidth) {
            // Example: range 1 to 114 at index 5 shows "5/114", or just "5" when the wide form
            // would run past the screen edge.
            label = Integer.toString(currentIndex - minIndex + 1);
        } else {
            label = (currentIndex - minIndex + 1) + "/" + (maxIndex - minIndex + 1);
        }

        // The arrows are placed relative to the counter text width plus 4 pixels.
        int arrowOffset = app.searchScreen.measureText(label) + 4;

        // The first flag is false at minIndex and the second is false at maxIndex, since no move
        // is possible past either end.
        if (currentIndex == minIndex) {
            app.commandHandler.drawArrows(g, false, true, arrowOffset);
        } else if (currentIndex == maxIndex) {
            app.commandHandler.drawArrows(g, true, false, arrowOffset);
        } else {
            app.commandHandler.drawArrows(g, true, true, arrowOffset);
        }

        // The counter is centred horizontally and centred vertically within the footer band.
        int textX = (AppConfig.screenWidth - app.searchScreen.measureText(label)) / 2;
        int textY = AppConfig.screenHeight
                - (ScreenRenderer2.footerHeight - app.searchScreen.getGlyphHeight()) / 2
                - app.searchScreen.getGlyphHeight();

        // AppConfig.cacheEnabled selects text style 0 or 2 for the counter.
        if (AppConfig.cacheEnabled) {
            app.searchScreen.drawText(g, label, textX, textY, (byte) 0);
        } else {
            app.searchScreen.drawText(g, label, textX, textY, (byte) 2);
        }
    }

    /**
     * Moves one index down within the range and opens that page at its top; with
     * fontScreen.useFast the page is loaded on another thread.
     */
    private boolean pageBackward() {
        boolean moved = false;
        if (currentIndex > minIndex) {
            currentIndex--;
            verseOffset = 0;
            // A verse typed in the go-to dialog belongs to the page it was typed on.
            pendingIndex = 0;
            moved = true;
            if (app.fontScreen.useFast) {
                loadInBackground();
            } else {
                loadCurrentPage();
            }
        }
        // Restarting the task gives the new page a full interval before the next automatic step.
        if (autoScrolling) {
            refreshTask.cancel();
            refreshTask = null;
            startScroll();
        }
        return moved;
    }

    /**
     * Unlike pageBackward, this restarts the timer only after a real move.
     */
    public final boolean pageForward() {
        boolean moved = false;
        if (currentIndex < maxIndex) {
            currentIndex++;
            verseOffset = 0;
            pendingIndex = 0;
            moved = true;
            if (app.fontScreen.useFast) {
                loadInBackground();
            } else {
                loadCurrentPage();
            }
        }
        if (moved && autoScrolling) {
            cancelScroll();
            startScroll();
        }
        return moved;
    }

    /**
     * Outside search the index is the page itself; in search it is a result row of the ListScreen
     * whose start and end give the two page coordinates, and the verse or page end is kept in
     * lastPageIndex.
     */
    private void updateCurrentIndex() {
        if (inSearch) {
            if (AppConfig.keepScreenOn) {
                pageNumber = ((ListScreen) previousCanvas).getRowStart(currentIndex);
                pendingIndex = ((ListScreen) previousCanvas).getRowEnd(currentIndex);
                lastPageIndex = pendingIndex;
                return;
            }
            surahIndex = ((ListScreen) previousCanvas).getRowStart(currentIndex);
            pageNumber = ((ListScreen) previousCanvas).getRowEnd(currentIndex);
            lastPageIndex = pageNumber;
            return;
        }
        pageNumber = currentIndex;
    }

    /**
     * Order matters: the index must be turned into coordinates and the layout computed before the
     * text is fetched, set and laid out, and only then is the offscreen image redrawn.
     */
    private void loadCurrentPage() {
        readState.initState();
        updateCurrentIndex();
        computeLayout();

        // A one-byte fallback text, also used below when the fetch returns null or nothing, so
        // readState never receives an empty array.
        byte[] text = new byte[1];
        text[0] = (byte) 0xdf;

        if (AppConfig.keepScreenOn) {
            prepareCaches();
            text = app.fontScreen.getBlockBytes((short) pageNumber);
        } else {
            releaseCaches();
            text = app.fontScreen.getVerseBytes((short) surahIndex, (short) pageNumber);
        }

        if (text == null || text.length == 0) {
            text = new byte[1];
            text[0] = (byte) 0xdf;
        }

        // A single trailing 0xe0 byte is dropped; for example 10 bytes ending in 0xe0 become 9.
        if (text[text.length - 1] == (byte) 0xe0) {
            byte[] trimmed = new byte[text.length - 1];
            System.arraycopy(text, 0, trimmed, 0, trimmed.length);
            text = trimmed;
        }

        readState.setTextBytes(text);
        reloadVerses();
        // The progress display is advanced only while the initial load is running.
        if (loading) {
            app.settingsScreen.advance();
        }
        refreshScreen();
        repaint();
    }

    /**
     * Returns at once; the check task runs on its own thread.
     */
    private void loadInBackground() {
        new Thread(new ScreenCheckTask(this)).start();
    }

    /**
     * At the first line it tries to jump to line lineCount instead, and repaints only if readState
     * accepts it.
     */
    private void stepBack() {
        if (readState.startLine != 0) {
            readState.previousLine();
            app.optionsScreen.scrollBackward();
            refreshScreen();
            repaint();
        } else {
            if (trySeek(readState.lineCount)) {
                repaint();
            }
        }
    }

    public final void stepForward() {
        if (!readState.atEnd) {
            readState.nextLine();
            app.optionsScreen.scrollForward();
            refreshScreen();
            repaint();
        } else {
            if (trySeek(0)) {
                repaint();
            }
        }
    }

    /**
     * The four arrow handlers swap roles by layout: rotated, up and down change pages and left and
     * right scroll lines; upright, up and down scroll and left and right change pages.
     */
    private void handleUpKey() {
        if (AppConfig.hasUpdate) {
            pageBackward();
        } else {
            stepBack();
        }
    }

    private void handleDownKey() {
        if (AppConfig.hasUpdate) {
            pageForward();
        } else {
            stepForward();
        }
    }

    private void handleRightKey() {
        if (AppConfig.hasUpdate) {
            stepBack();
        } else {
            pageForward();
        }
    }

    private void handleLeftKey() {
        if (AppConfig.hasUpdate) {
            stepForward();
        } else {
            pageBackward();
        }
    }

    /**
     * Remembers and stops auto-scroll, then builds the options menu from 6 fixed entries plus
     * optional ones. Example: previous screen is a MainCanvas, keepScreenOn, maxLines 2, pageSize
     * 1 gives 8 entries: 10, 11, 3, 4, 5, 6, 15, 7.
     */
    private void showOptionsMenu() {
        if (inMenu) return;

        autoScroll = autoScrolling;
        cancelScroll();
        autoScrolling = false;
        inMenu = true;
        isDefaultMenu = false;

        // The optional entries 0 and 21 or 22 are offered only when the session was not opened
        // from a MainCanvas or ReadingCanvas.
        boolean fromOtherScreen = !(previousCanvas instanceof MainCanvas)
                && !(previousCanvas instanceof ReadingCanvas);

        if (fromOtherScreen && AppConfig.keepScreenOn
                && AppConfig.keyC[AppConfig.menuState] == AppConfig.stepLevel) {
            isDefaultMenu = true;
        }

        // count must match the entries added below one for one, since menuItems is filled by
        // position and every slot is read for labels.
        byte count = (byte)(isDefaultMenu ? 7 : 6);
        if (fromOtherScreen && AppConfig.charSpacing > 0 && AppConfig.keepScreenOn) count++;
        if (!AppConfig.keepScreenOn && AppConfig.maxLines > 0
                || AppConfig.keepScreenOn && AppConfig.maxLines > 1) count++;
        if (AppConfig.keepScreenOn && AppConfig.pageSize > 0
                || !AppConfig.keepScreenOn && AppConfig.pageSize > 1) count++;

        menuItems = new byte[count];
        byte pos = 0;

        if (isDefaultMenu) menuItems[pos++] = 0;

        if (fromOtherScreen && AppConfig.charSpacing > 0 && AppConfig.keepScreenOn) {
            // Both codes lead to the same handler in keyPressed; the code chosen only changes the
            // label shown.
            menuItems[pos++] = (pageNumber < 78) ? (byte)22 : (byte)21;
        }

        if (!AppConfig.keepScreenOn && AppConfig.maxLines > 0
                || AppConfig.keepScreenOn && AppConfig.maxLines > 1) {
            menuItems[pos++] = 10;
        }

        if (AppConfig.keepScreenOn && AppConfig.pageSize > 0
                || !AppConfig.keepScreenOn && AppConfig.pageSize > 1) {
            menuItems[pos++] = 11;
        }

        menuItems[pos++] = 3;
        menuItems[pos++] = 4;
        menuItems[pos++] = 5;
        menuItems[pos++] = 6;
        menuItems[pos++] = 15;
        menuItems[pos++] = 7;

        // Labels are looked up by action code, so each value in menuItems must be a row of
        // getMenuCodes, 0 to 22.
        byte[][] labels = new byte[count][];
        byte[][] codes = getMenuCodes();
        for (int i = 0; i < count; i++) {
            labels[i] = codes[menuItems[i]];
        }

        AppConfig.mainApp.pageScreen.configure(labels.length);
        AppConfig.mainApp.pageScreen.setEntries(labels, this);
        AppConfig.mainApp.pageScreen.resetWindow();
        repaint();
    }

    /**
     * Saves the reading place into countsB for page content or countsC otherwise, together with
     * the current style, stops auto-scroll, and hands the place back to a MainCanvas or
     * PageController when the range has more than one page.
     */
    private void returnToPreviousScreen() {
        if (inMenu){
            return;
        }
        navigator.cancelTask();

        int resultPage;
        int firstIndex;
        if (AppConfig.keepScreenOn) {
            resultPage = pageNumber;
            firstIndex = findPageForVerse();
            AppConfig.countsB[0] = pageNumber;
            AppConfig.countsB[1] = firstIndex;
            AppConfig.countsB[2] = readState.getStartPosition();
            AppConfig.countsB[3] = AppConfig.menuState;
            AppConfig.defaultStyle = AppConfig.styleNamesA[AppConfig.menuState];
        } else {
            resultPage = surahIndex;
            firstIndex = pageNumber;
            AppConfig.countsC[0] = surahIndex;
            AppConfig.countsC[1] = pageNumber;
            AppConfig.countsC[2] = readState.getStartPosition();
            AppConfig.countsC[3] = AppConfig.itemState;
            AppConfig.defaultFallback = AppConfig.styleNamesC[AppConfig.itemState];
        }

        readState.initState();
        cancelScroll();

        if (previousCanvas instanceof MainCanvas) {
            if (minIndex != maxIndex) {
                ((MainCanvas)previousCanvas).openAt(resultPage, maxIndex, minIndex, firstIndex);
            }
        } else if (previousCanvas instanceof PageController) {
            // Returning to a PageController always switches back to page content.
            AppConfig.keepScreenOn = true;
            if (minIndex != maxIndex) {
                ((PageController)previousCanvas).reopenPage(resultPage, firstIndex, maxIndex, minIndex);
            }
        }
        app.setCanvas(previousCanvas);
    }

    /**
     * Opens the page view in a chosen style: from the selector's pick when in jump mode, else
     * style 0. A multi-page range is passed through; otherwise the range shrinks to the current
     * page, or to the single surah, and page content with surahIndex uses the full 1 to 114 range.
     */
    private void openChapterView() {
        if (inJump) {
            AppConfig.menuState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
        } else {
            AppConfig.menuState = 0;
        }
        inJump = false;
        navigator.cancelTask();
        loading = true;

        int firstIdx;
        int mainPage;
        int secondIdx;
        int thirdIdx;

        if (AppConfig.keepScreenOn) {
            if (minIndex != maxIndex && !inSearch) {
                mainPage = pageNumber;
                firstIdx = findPageForVerse();
                secondIdx = maxIndex;
                thirdIdx = minIndex;
            } else {
                mainPage = pageNumber;
                firstIdx = lastPageIndex;
                secondIdx = thirdIdx = pageNumber;
            }
        } else {
            if (minIndex != maxIndex && !inSearch) {
                mainPage = surahIndex;
                firstIdx = pageNumber;
                secondIdx = 114;
                thirdIdx = 1;
            } else {
                mainPage = surahIndex;
                firstIdx = pageNumber;
                secondIdx = thirdIdx = surahIndex;
            }
        }

        // From here on the session shows page content whichever source it came from.
        AppConfig.keepScreenOn = true;

        // Style entries with keyA 0 are shown by this session itself: openPage sets loading, and
        // the repaint starts the reload.
        if (AppConfig.keyA[AppConfig.menuState] == 0) {
            openPage(mainPage, firstIdx, secondIdx, thirdIdx);
            repaint();
        } else {
            prepareNavigation();
            AppConfig.mainApp.colorScreen.openPageAt(mainPage, firstIdx, secondIdx, thirdIdx, previousCanvas);
            AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
        }
    }

    /**
     * For pageNumber below 78 only a fixed message is shown; otherwise the detail view opens at
     * the current chapter and the verse at the start position.
     */
    private void openDetailView() {
        if (pageNumber < 78) {
            showDialog((byte) 3, AppConfig.dataBlobB);
            repaint();
        } else {
            if (inJump) {
                AppConfig.sortOrder = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
            } else {
                AppConfig.sortOrder = 0;
            }
            inJump = false;
            loading = true;
            prepareNavigation();

            short firstPage = findPageForVerse();
            PageCanvas detailView = new PageCanvas(this);
            detailView.chapter = pageNumber;
            detailView.currentPage = firstPage;
            app.setCanvas(detailView);
        }
    }

    /**
     * Safe to call when nothing is scheduled; leaves refreshTask null.
     */
    private void cancelScroll() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * The first run and every later one are sleepTime times 100 milliseconds apart; for example
     * sleepTime 30 gives one step every 3000 ms.
     */
    private void startScroll() {
        refreshTask = new ScreenTimerTask(this, (byte) 0);
        timer.schedule(refreshTask, Timing.sleepTime * 100, Timing.sleepTime * 100);
    }

    /**
     * Entries 16 and 17 open the go-to dialog by verse or by line.
     */
    private void showConfirmMenu() {
        menuItems = new byte[2];
        menuItems[0] = 16;
        menuItems[1] = 17;
        byte[][] labels = new byte[2][];
        byte[][] codes = getMenuCodes();
        for (int i = 0; i < 2; i++) {
            labels[i] = codes[menuItems[i]];
        }
        AppConfig.mainApp.pageScreen.configure(labels.length);
        AppConfig.mainApp.pageScreen.setEntries(labels, this);
        AppConfig.mainApp.pageScreen.resetWindow();
    }

    /**
     * Input order: nothing while loading or while the menu panel is paused, then menu keys, dialog
     * keys, jump keys, keypad commands and finally arrow and soft keys.
     */
    protected final void keyPressed(int key) {
        if (loading || AppConfig.mainApp.pageScreen.paused) return;

        if (inMenu) {
            switch (key) {
                // Closing the menu without a choice resumes auto-scroll if it was running before
                // the menu opened.
                case -7: case -11: case -22:
                    inMenu = false;
                    AppConfig.mainApp.pageScreen.cancelScroll();
                    resumeAutoScroll();
                    refreshScreen();
                    repaint();
                    break;

                // The selected row is turned into an action code through menuItems; each case
                // either opens a submenu, a dialog or another screen, or acts on the page.
                case -5: case -6: case -21: {
                    int selected = AppConfig.mainApp.pageScreen.selectedIndex;
                    AppConfig.mainApp.pageScreen.cancelScroll();
                    inMenu = false;
                    switch (menuItems[selected]) {
                        case 0:
                            showDialog((byte) 3, AppConfig.dataBlobA);
                            repaint();
                            break;
                        case 1:
                            reloadText();
                            resumeAutoScroll();
                            break;
                        case 2:
                            toggleLayout();
                            resumeAutoScroll();
                            break;
                        // Submenu: entry 8 and the auto-scroll toggle appear only outside search
                        // with a multi-page range, 9 only when opened from another screen, and 1,
                        // 2, 12 always. Example: outside search, multi-page, from a MainCanvas
                        // gives 8, 1, 2, 12, then 13 or 14.
                        case 3: {
                            inMenu = true;
                            refreshScreen();
                            byte itemCount = 3;
                            if (!inSearch && minIndex != maxIndex) itemCount = 5;
                            if (!(previousCanvas instanceof MainCanvas)
                                    && !(previousCanvas instanceof ReadingCanvas)) {
                                itemCount++;
                            }
                            menuItems = new byte[itemCount];
                            int mp = 0;
                            if (!inSearch && minIndex != maxIndex) menuItems[mp++] = 8;
                            if (!(previousCanvas instanceof MainCanvas)
                                    && !(previousCanvas instanceof ReadingCanvas)) {
                                menuItems[mp++] = 9;
                            }
                            menuItems[mp++] = 1;
                            menuItems[mp++] = 2;
                            menuItems[mp] = 12;
                            if (!inSearch && minIndex != maxIndex) {
                                mp++;
                                // Code 14 is the label while auto-scroll is on and 13 while it is
                                // off; both run the same toggle.
                                if (autoScroll) {
                                    menuItems[mp] = 14;
                                } else {
                                    menuItems[mp] = 13;
                                }
                            }

                            byte[][] tmpLabels = new byte[itemCount][];
                            byte[][] codes = getMenuCodes();
                            for (int i = 0; i < itemCount; i++) {
                                tmpLabels[i] = codes[menuItems[i]];
                            }
                            AppConfig.mainApp.pageScreen.configure(tmpLabels.length);
                            AppConfig.mainApp.pageScreen.setEntries(tmpLabels, this);
                            AppConfig.mainApp.pageScreen.resetWindow();
                            repaint();
                            break;
                        }
                        case 4:
                            inMenu = true;
                            refreshScreen();
                            showConfirmMenu();
                            repaint();
                            break;
                        // Submenu of search, share and copy as codes 18, 20 and 19.
                        case 5: {
                            inMenu = true;
                            refreshScreen();
                            menuItems = new byte[3];
                            menuItems[0] = 18;
                            menuItems[1] = 20;
                            menuItems[2] = 19;
                            byte[][] tmpLabels2 = new byte[3][];
                            byte[][] codes2 = getMenuCodes();
                            for (int i = 0; i < 3; i++) {
                                tmpLabels2[i] = codes2[menuItems[i]];
                            }
                            AppConfig.mainApp.pageScreen.configure(tmpLabels2.length);
                            AppConfig.mainApp.pageScreen.setEntries(tmpLabels2, this);
                            AppConfig.mainApp.pageScreen.resetWindow();
                            repaint();
                            break;
                        }
                        case 6: openOptions(); break;
                        // Leaves for a download screen in mode 5; loading stays set so returning
                        // reloads the page.
                        case 7: {
                            loading = true;
                            prepareNavigation();
                            AppConfig.notifyEnabled = true;
                            DownloadScreen notifyView = new DownloadScreen(AppConfig.mainApp, this, (byte) 5);
                            notifyView.initState();
                            AppConfig.mainApp.setCanvas(notifyView);
                            return;
                        }
                        // Opens the list of the current page or surah; during a search nothing
                        // happens beyond a repaint.
                        case 8:
                            if (!inSearch) {
                                prepareNavigation();
                                ListScreen listView = new ListScreen();
                                if (AppConfig.keepScreenOn) {
                                    listView.open(this, (short) pageNumber, pageNumber);
                                } else {
                                    listView.open(this, (short) surahIndex, surahIndex);
                                }
                                app.setCanvas(listView);
                                return;
                            }
                            repaint();
                            break;
                        // Opens the history screen with the same page range rules as
                        // openChapterView, keeping the current place as its start.
                        case 9: {
                            loading = true;
                            prepareNavigation();
                            int startB, lastB, secondB, thirdB;
                            if (AppConfig.keepScreenOn) {
                                if (minIndex != maxIndex && !inSearch) {
                                    startB = pageNumber;
                                    secondB = findPageForVerse();
                                    lastB = maxIndex;
                                    thirdB = minIndex;
                                } else {
                                    startB = pageNumber;
                                    secondB = lastPageIndex;
                                    lastB = startB;
                                    thirdB = startB;
                                }
                            } else {
                                if (minIndex != maxIndex && !inSearch) {
                                    startB = surahIndex;
                                    secondB = pageNumber;
                                    lastB = 114;
                                    thirdB = 1;
                                } else {
                                    startB = surahIndex;
                                    secondB = pageNumber;
                                    lastB = thirdB = surahIndex;
                                }
                            }
                            AppConfig.mainApp.historyScreen.openWithIndexes(startB, lastB, thirdB, secondB, this);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
                            return;
                        }
                        // With more than one style available a selector is shown in jump mode;
                        // otherwise the chapter view opens directly in style 0.
                        case 10:
                            if (AppConfig.maxLines > 1) {
                                inJump = true;
                                int row, col;
                                if (AppConfig.keepScreenOn) {
                                    row = pageNumber;
                                    col = findPageForVerse();
                                } else {
                                    row = surahIndex;
                                    col = pageNumber;
                                }
                                animator.open((byte) 0, row, col, this);
                                renderPage();
                                drawGridView();
                            } else {
                                openChapterView();
                                return;
                            }
                            repaint();
                            break;
                        case 11:
                            showDialog((byte) 3, AppConfig.dataBlobA);
                            repaint();
                            break;
                        case 12: openVerseMenu(); break;
                        case 13: case 14:
                            toggleAutoScroll();
                            break;
                        // The folder path depends on stepMode, which also sets whether the target
                        // is saveable, and on the content source and its current style name.
                        case 15: {
                            loading = true;
                            prepareNavigation();
                            AppConfig.notifyEnabled = true;
                            DownloadScreen modeView = new DownloadScreen(AppConfig.mainApp, this, (byte) 19);
                            boolean isSaveable;
                            String modeDir;
                            if (AppConfig.stepMode == 1) {
                                isSaveable = true;
                                if (AppConfig.keepScreenOn) {
                                    modeDir = new StringBuffer("HablolMatin_Data/Tarjomeh/")
                                        .append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
                                } else {
                                    modeDir = new StringBuffer("HablolMatin_Data/Tafsir/")
                                        .append(AppConfig.styleNamesC[AppConfig.itemState]).append("/com").toString();
                                }
                            } else {
                                isSaveable = false;
                                if (AppConfig.keepScreenOn) {
                                    modeDir = new StringBuffer("/mth.da/Tarjomeh/")
                                        .append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
                                } else {
                                    modeDir = new StringBuffer("/mth.da/Tafsir/")
                                        .append(AppConfig.styleNamesC[AppConfig.itemState]).append("/com").toString();
                                }
                            }
                            modeView.configure(1, 1, modeDir, isSaveable);
                            AppConfig.mainApp.setCanvas(modeView);
                            return;
                        }
                        case 16:
                            byVerse = true;
                            openTranslation();
                            break;
                        case 17:
                            byVerse = false;
                            openTranslation();
                            break;
                        case 18: openSearch(); break;
                        case 19: openCopy(); break;
                        case 20: openShare(); break;
                        // With more than one sort choice a selector in mode 2 is shown first;
                        // otherwise the detail view opens directly.
                        case 21: case 22:
                            if (AppConfig.charSpacing > 1) {
                                inJump = true;
                                short newPage = findPageForVerse();
                                animator.open((byte) 2, pageNumber, newPage, this);
                                renderPage();
                                drawGridView();
                            } else {
                                openDetailView();
                                return;
                            }
                            repaint();
                            break;
                    }
                    return;
                }
                // Moving the selection redraws only the menu panel in the offscreen image.
                case -1:
                    AppConfig.mainApp.pageScreen.moveUp();
                    redrawMenuRegion();
                    repaint();
                    return;
                case -2:
                    AppConfig.mainApp.pageScreen.moveDown();
                    redrawMenuRegion();
                    repaint();
                    return;
            }
            return;
        }

        if (dialogOpen) {
            handleDialogKey(key);
            return;
        }

        // In jump mode up and down go to the selector; select acts on the selector's mode: 0 opens
        // the page view, 1 switches to the other content source, 2 the detail view. Key -7 leaves
        // jump mode.
        if (inJump) {
            switch (key) {
                case -1: case -2:
                    animator.handleKey(key);
                    return;

                case -5: case -6: {
                    navigator.cancelTask();
                    switch (animator.mode) {
                        case 0: openChapterView(); return;
                        case 1:
                            navigator.cancelTask();
                            if (inJump) {
                                AppConfig.itemState = (byte) AppConfig.mainApp.noteScreen.getSelectedItem();
                            } else {
                                AppConfig.itemState = 0;
                            }
                            inJump = false;
                            loading = true;
                            int firstC, lastC, secondC, thirdC;
                            // A multi-page range becomes verses 1 to the verse count of the
                            // current page; otherwise the range is the single stored index.
                            if (AppConfig.keepScreenOn) {
                                if (minIndex != maxIndex && !inSearch) {
                                    firstC = pageNumber;
                                    secondC = findPageForVerse();
                                    lastC = AppConfig.mainApp.painter.countFor(firstC);
                                    thirdC = 1;
                                } else {
                                    firstC = pageNumber;
                                    secondC = lastPageIndex;
                                    lastC = lastPageIndex;
                                    thirdC = lastPageIndex;
                                }
                            } else {
                                if (minIndex != maxIndex && !inSearch) {
                                    firstC = surahIndex;
                                    secondC = pageNumber;
                                    lastC = AppConfig.mainApp.painter.countFor(firstC);
                                    thirdC = 1;
                                } else {
                                    firstC = surahIndex;
                                    secondC = pageNumber;
                                    lastC = pageNumber;
                                    thirdC = pageNumber;
                                }
                            }
                            // Switches the session to the second content source before reopening
                            // it here through openPage.
                            AppConfig.keepScreenOn = false;
                            openPage(firstC, secondC, lastC, thirdC);
                            repaint();
                            return;
                        case 2: openDetailView(); return;
                        default: return;
                    }
                }
                case -7:
                    inJump = false;
                    navigator.cancelTask();
                    refreshScreen();
                    repaint();
                    return;
            }
            return;
        }

        // Keypad keys run their command; the switch below then matches nothing for them, since it
        // lists only negative codes.
        if (key >= 35 && key <= 57) {
            handleCommand(key);
        }

        switch (key) {
            case -1: handleUpKey(); return;
            case -2: handleDownKey(); return;
            case -3: handleLeftKey(); return;
            case -4: handleRightKey(); return;
            case -5: case -6: case -21:
                showOptionsMenu();
                return;
            case -22: case -7:
                returnToPreviousScreen();
                return;
        }
    }

    /**
     * A held key repeats its action, so holding an arrow keeps scrolling or paging.
     */
    protected final void keyRepeated(int key) {
        keyPressed(key);
    }

    /**
     * Primes the session for a load: clears search, sets the go-to dialog to lines, stores the
     * range with lastIdx as maximum and secondIdx as minimum, and picks the start index by content
     * source. Example: openPage(p, f, 114, 1) gives the range 1 to 114.
     */
    final void setPageContext(int mainPage, int firstIdx, int lastIdx, int secondIdx, Canvas previous) {
        loading = true;
        inSearch = false;
        byVerse = false;

        surahIndex = mainPage;
        pendingIndex = firstIdx;
        lastPageIndex = firstIdx;
        minIndex = secondIdx;
        maxIndex = lastIdx;

        // With page content the first argument is the index; with the other source the second one
        // is.
        if (AppConfig.keepScreenOn) {
            currentIndex = mainPage;
        } else {
            currentIndex = firstIdx;
        }

        previousCanvas = previous;
        verseOffset = 0;
    }

    public final void openPageWithCanvas(int mainPage, int firstIdx, int lastIdx, int secondIdx, Canvas previous) {
        setPageContext(mainPage, firstIdx, lastIdx, secondIdx, previous);
    }

    public final void openPage(int mainPage, int firstIdx, int lastIdx, int secondIdx) {
        setPageContext(mainPage, firstIdx, lastIdx, secondIdx, previousCanvas);
    }

    /**
     * minIndex is fixed at 1; verseIdx becomes the start offset, though with keepScreenOn and a
     * non-zero firstIdx reloadVerses replaces it by the position of verse firstIdx.
     */
    public final void openPageAt(int mainPage, int firstIdx, int verseIdx, int lastIdx, Canvas previous) {
        setPageContext(mainPage, firstIdx, lastIdx, 1, previous);
        pendingIndex = firstIdx;
        verseOffset = verseIdx;
    }

    /**
     * Records the gesture start; a tap strictly inside the go-to number box toggles the soft
     * keypad overlay.
     */
    protected final void pointerPressed(int x, int y) {
        app.aboutScreen.setStartPoint(x, y);

        int boxX = numberInput.getRectX();
        int boxY = numberInput.getRectY();

        // dialogType 1 is the only state in which the number box is on screen.
        if (dialogType == 1 && x > boxX && y > boxY
                && x < boxX + dialogWidth && y < boxY + dialogHeight) {
            softKeysVisible = !softKeysVisible;
            softKeys.open((byte) 1, this);
            softKeys.setOffsetX(1);
            softKeys.setOffsetY(1);
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) return;

        app.aboutScreen.setEndPoint(x, y);

        // gesture 10 counts as a tap only in landscape, gesture 20 always
        boolean tapped = false;
        switch (app.aboutScreen.detectGesture()) {
            case 10:
                tapped = AppConfig.hasUpdate;
                break;
            case 20:
                tapped = true;
                break;
            // Gestures 31 to 33 act as the key codes -6, -5 and -7.
            case 31:
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
        }

        // A tap on the item already selected confirms it like key -5; a tap on another item
        // redraws so the new selection shows; taps off any item do nothing.
        if (tapped) {
            if (inJump) {
                int selected = navigator.getSelectedItem();
                int touched = navigator.itemAt(x, y);
                if (touched != -1) {
                    if (touched == selected) {
                        keyPressed(-5);
                    } else {
                        drawGridView();
                        repaint();
                    }
                }
            } else if (inMenu) {
                int selected = AppConfig.mainApp.pageScreen.selectedIndex;
                int touched = AppConfig.mainApp.pageScreen.handleTouch(x, y);
                if (touched != -1) {
                    if (touched == selected) {
                        keyPressed(-5);
                    } else {
                        redrawMenuRegion();
                        repaint();
                    }
                }
            } else if (!dialogOpen) {
                // Reading taps jump to the touched row: rotated rows count from the right edge,
                // upright rows from below the header, and taps in the footer are ignored. Example:
                // upright, header 20, rowHeight 16, y 85 moves 4 rows down.
                if (AppConfig.hasUpdate) {
                    int diffX = (AppConfig.screenWidth - x) / readState.rowHeight;
                    if (trySeek(readState.startLine + diffX)) {
                        repaint();
                    }
                } else if (y < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
                    int diffY = (y - ScreenRenderer2.headerHeight) / readState.rowHeight;
                    if (trySeek(readState.startLine + diffY)) {
                        repaint();
                    }
                }
            }
        }

        // Keypad overlay taps: actions 300 to 302 are ignored, 314 becomes key -8, and any other
        // action is sent as its own key code.
        if (softKeysVisible) {
            int action = softKeys.hitTest(x, y);
            if (action == 300 || action == 301 || action == 302) return;
            if (action == 314) {
                keyPressed(-8);
            } else {
                keyPressed(action);
            }
        }
    }

    /**
     * Directional drag gestures 21 to 24 act as arrow keys -2, -4, -1 and -3 while the finger
     * moves.
     */
    protected final void pointerDragged(int x, int y) {
        app.aboutScreen.updateEndPoint(x, y);
        switch (app.aboutScreen.detectGesture()) {
            case 21: keyPressed(-2); break;
            case 22: keyPressed(-4); break;
            case 23: keyPressed(-1); break;
            case 24: keyPressed(-3); break;
        }
    }

    /**
     * Linear search for the first verse, 1 to the page's verse count, whose index value is at or
     * beyond the start position; 1 if none. Example: index values 0, 120, 300 with start 150 give
     * verse 3.
     */
    private short findPageForVerse() {
        short lastPage = app.painter.countFor(pageNumber);
        int startPos = readState.getStartPosition();
        for (short p = 1; p <= lastPage; p++) {
            if (startPos <= app.fontScreen.getIndexValue((int) p)) {
                return p;
            }
        }
        return 1;
    }

    /**
     * Continues a load for another class: sets up the soft keypad overlay when gestures are
     * active, then loads now and clears both progress flags, or hands off to the background check
     * task with fontScreen.useFast.
     */
    static void resumeReader(ChapterSession screen) {
        screen.app.settingsScreen.advance();
        screen.softKeysVisible = false;
        if (GestureDetector.active) {
            screen.softKeys = screen.app.helpScreen;
            screen.softKeys.open((byte) 1, screen);
            screen.softKeys.setOffsetX(0);
            screen.softKeys.setOffsetY(0);
        }
        if (!screen.app.fontScreen.useFast) {
            screen.loadCurrentPage();
            screen.resizing = false;
            screen.loading = false;
            screen.repaint();
        } else {
            screen.loadInBackground();
        }
    }

    /**
     * The static helpers below give other classes in the package access to private state and steps
     * of a session.
     */
    static void syncCurrentPage(ChapterSession screen) {
        screen.updateCurrentIndex();
    }

    static int getPageIndex(ChapterSession screen) {
        return screen.pageNumber;
    }

    static HablolMatin getApp(ChapterSession screen) {
        return screen.app;
    }

    static int getSurahIndex(ChapterSession screen) {
        return screen.surahIndex;
    }

    // redraws the page background and opens a dialog that returns to the previous screen
    static void showBackDialog(ChapterSession screen) {
        // Fixed encoded message text passed to the type 2 dialog.
        byte[] message = {
            21, 55, 6, 27, 30, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51
        };
        // The rotated layout again needs a fresh image with swapped dimensions before the
        // background is drawn.
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }
        Graphics g = AppConfig.logoImage.getGraphics();
        screen.app.gameCanvas.drawBackground(g, AppConfig.hasUpdate);
        // The dialog draws itself into the same offscreen image, and the status bar is drawn over
        // it afterward.
        screen.showDialog((byte) 2, message);
        screen.drawStatusBar(g);
    }

    /**
     * Clears the flag; the return value is always false.
     */
    static boolean clearResizing(ChapterSession screen) {
        screen.resizing = false;
        return false;
    }

    static boolean clearLoading(ChapterSession screen) {
        screen.loading = false;
        return false;
    }

    static void reloadPage(ChapterSession screen) {
        screen.loadCurrentPage();
    }

    static PageRenderer getReadState(ChapterSession screen) {
        return screen.readState;
    }

    /**
     * Builds a new label table on each call; a row's position is its action code in menuItems, so
     * the 23 rows cover codes 0 to 22.
     */
    private static byte[][] getMenuCodes() {
        return new byte[][] {
            // 0-4
            { 5, 13, 8, 22, 113, -33, 106, 27, 32, 1, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58 },
            { 5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58 },
            { 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 },
            { 0, 21, 103, 1, 24, 1, 4 },
            { 2, 13, 26, -33, 2, 113, -33, -57, -69, -58 },
            // 5-9
            { 0, 12, 15, 1, 108 },
            { 5, 25, 17, 33, 22, 1, 4, -33, -57, -75, -58 },
            { 12, 0, 29, 25, 22, 1 },
            { 8, 66, 6, 47, 27 },
            { 24, 22, 1, 32, 16, -33, 21, 6, 112, -33, 98, 13, 34, 23 },
            // 10-13
            { 24, 22, 1, 32, 16, -33, 5, 13, 8, 22, 113 },
            { 24, 22, 1, 32, 16, -33, 5, 95, 66, 33, 13, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58 },
            { 32, 1, 10, 34, 26, 12, 30, -33, -57, -71, -58 },
            { 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -33, -57, -73, -58 },
            // 14-16
            { 91, 33, 13, -33, 18, 88, 1, 108, -33, 102, 13, 10, 23, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12, -57, -73, -58 },
            { 5, 27, 76, 33, 55, 1, 4 },
            { 2, 13, 26, -33, 2, 113, -33, 34, 32, 113 },
            // 17-20
            { 2, 13, 26, -33, 2, 113, -33, 9, 79 },
            { 3, 33, 1, 21, 101, -33, 68, 27, 10, -33, -57, -68, -58 },
            { 0, 32, 22, 33, 109, -33, 68, 27, 10, -33, -57, -66, -58 },
            { 59, 9, 33, 13, 28, -33, 68, 27, 10, -33, -57, -67, -58 },
            // 21-22
            { 72, 27, 4, -33, 98, 13, 34, 23 },
            { 72, 27, 4, -33, 98, 13, 34, 23, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58 }
        };
    }
}
