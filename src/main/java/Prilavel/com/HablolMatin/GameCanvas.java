/*
 * Presents a searchable grid of numbered entries on a full-screen canvas, with an action picker
 * for the chosen entry and a jump-to-number dialog. Board drawing goes into the shared off-screen
 * AppConfig.logoImage through drawBoard, drawOverlay, drawStatic, showMenu and showHint, and paint
 * copies that image to the screen before layering live overlays on top. loadLevel rebuilds the
 * grid from the string table, filtered by the text in textLayout, and fills numbers so that the
 * 1-based grid position level maps back to an entry number. Key, pointer and gesture input all
 * funnel into keyPressed, which checks pickerOpen, then menuActive, then hintMode. Leaving for
 * another screen sets firstTime, so the next paint starts the loading sequence again, and init
 * then restores the initial state.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    /**
     * When true, the next paint shows the progress screen and starts a LoaderTask instead of
     * drawing the board. init clears it, and each action that switches to another screen sets it
     * again.
     */
    boolean firstTime = true;
    /**
     * While true, paint draws only the settings screen's progress. It is set by paint before
     * loading and by sizeChanged during relayout.
     */
    private boolean loading = false;
    /**
     * Set by loadLevel when a non-empty search text matched no entry. drawBoard then shows a
     * message instead of the grid, and the select keys do not open the picker.
     */
    private boolean noData = false;
    /**
     * Set by picker action 2. drawBoard then adds the help message box, and the next select key
     * clears it.
     */
    private boolean showingHelp = false;
    
    // Game state fields
    private boolean menuOpen = false;
    private ImageOverlay boardRenderer;
    private ByteSearcher byteSearcher;
    private MessageBox messageBox;
    private ScrollPanel labels;
    private NumberEditor editor;
    ExitScreen textLayout;
    /**
     * 1-based position of the selected grid cell, so numbers[level - 1] gives the entry it stands
     * for. It is kept as a byte, and the full grid has 114 cells.
     */
    private byte level = 1;
    private int panelWidth;
    /**
     * True while the action list for the selected entry replaces the grid. keyPressed then routes
     * every key to that list.
     */
    private boolean pickerOpen = false;
    /**
     * True while keyHandler owns input; keyPressed sends keys to handleMenuCommand.
     */
    private boolean hintMode = false;
    private KeyHandler keyHandler;

    /**
     * Action code for each picker row, built by buildMenu. Selecting row i runs case menuItems[i]
     * in keyPressed.
     */
    private byte[] menuItems;
    /**
     * True while the jump-to-number dialog is shown. Keys go to handleCommand, and paint draws the
     * number editor.
     */
    private boolean menuActive = false;

    /**
     * Top-left corner of the gesture icon drawn inside the editor box, computed only when
     * GestureDetector.active.
     */
    private short imageX;
    private short imageY;
    /**
     * Size of the editor box, reused by pointerPressed to test whether a tap falls inside it.
     */
    private int textWidth;
    private int boxHeight;
    
    /**
     * Maps grid position to entry number. With no filter it holds 1 to 114; with a filter it holds
     * the 1-based indexes of matching entries in table order; it is null when nothing matched.
     */
    private byte[] numbers;
    
    /**
     * Only the number editor is created here; the other panels are taken from AppConfig.mainApp.
     * The editor is given this canvas before reset runs.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        labels = AppConfig.mainApp.noteScreen;
        boardRenderer = AppConfig.mainApp.helpScreen;
        messageBox = AppConfig.mainApp.splashScreen;
        byteSearcher = AppConfig.mainApp.tipScreen;
        textLayout = AppConfig.mainApp.exitScreen;
        editor = new NumberEditor();
        editor.canvas = this;
        editor.reset();
    }
    
    /**
     * Redraws the whole board into the off-screen logoImage in this order: background and command
     * segments, then either the grid with the selected entry's number centred in the footer or the
     * no-match message, then the optional help box, the message strip and last the search text
     * overlay. Nothing reaches the screen until repaint.
     */
    private void drawBoard() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, false);
        AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 4, (byte) 0, (byte) 3);
        if (numbers != null) {
            AppConfig.mainApp.pageScreen.paint(g);
            // The footer shows the entry number, not the grid position: after a filter leaves
            // entries 3 and 7, level 2 shows "7".
            String s = Integer.toString(numbers[level - 1]);
            // Arrow spacing is the label width plus 4 pixels, so the arrows sit just clear of the
            // centred number.
            int x = AppConfig.mainApp.searchScreen.measureText(s) + 4;
            AppConfig.mainApp.commandHandler.drawArrows(g, true, true, x);
            int textX = (AppConfig.screenWidth - AppConfig.mainApp.searchScreen.measureText(s)) / 2;
            // Centres one glyph line vertically inside the footer band at the bottom of the
            // screen. For a 30-pixel footer and 12-pixel glyphs on a 320-pixel screen, y is 320 -
            // 9 - 12 = 299.
            int textY = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2 - AppConfig.mainApp.searchScreen.getGlyphHeight();
            // cacheEnabled selects drawing style 0; otherwise style 2 is used.
            if (AppConfig.cacheEnabled) {
                AppConfig.mainApp.searchScreen.drawText(g, s, textX, textY, (byte) 0);
            } else {
                AppConfig.mainApp.searchScreen.drawText(g, s, textX, textY, (byte) 2);
            }
        } else if (noData) {
            messageBox.setWidth(AppConfig.screenWidth - 6 * AppConfig.fontFamily);
            byte[] bytesA = {15, 27, 12, 28, -33, 0, 30, -33, 2, 1, -33, 0, 32, 112, -33, 24, 1, 20, -33, -33, 21, 27, 8, 27, 10, -33, 24, 33, 66, 41, -51};
            messageBox.show(this, bytesA , (byte) 1, (byte) 2);
            messageBox.paint(g);
        }
        // The help box is drawn after the grid or message, so it sits on top of them.
        if (showingHelp) {
            messageBox.setWidth(AppConfig.screenWidth - 6 * AppConfig.fontFamily);
            messageBox.show(this, AppConfig.dataBlobA, (byte) 2, (byte) 1);
            messageBox.paint(g);
        }
        AppConfig.mainApp.commandHandler.drawMessageById(g, -1);
        drawOverlay();
    }
    
    /**
     * Repaints only the search text strip into logoImage. It is used after cursor moves, which do
     * not change the filter.
     */
    private void drawOverlay() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        textLayout.paint(g);
    }

    /**
     * Redraws only the list panel, which is enough when the picker selection moves.
     */
    private static void drawStatic() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.pageScreen.paint(g);
    }
    
    /**
     * Rebuilds grid state without drawing. It configures the list panel for grid display, loads
     * its cursor and button images once (guarded by copyData), then fills numbers with either
     * every entry or only the entries that contain the current search text. Callers follow it with
     * drawBoard.
     */
    private void loadLevel() {
        ListPanel menu = AppConfig.mainApp.pageScreen;

        menu.paused = false;
        menu.rowSpacing = 0;
        menu.gridMode = true;
        menu.visible = true;
        
        Image bg = AppConfig.logoImage;
        if (!menu.copyData) {
            menu.loadCursorImage();
            menu.loadButtonImage();
            menu.copyData = true;
        }
        
        menu.itemBackground = menu.buttonImage;
        menu.dotImage = menu.cursorImage;
        // Dot spacing and step are half the cursor image's width and height.
        menu.dotSpacing = menu.cursorImage.getWidth() / 2;
        menu.dotStep = menu.cursorImage.getHeight() / 2;
        
        numbers = null;
        noData = false;

        byte[] d = textLayout.getTextBytes();
        if (d == null || d.length <= 0) {
            // An empty search shows the whole table and reselects level. numbers becomes 1 to 114,
            // so grid position and entry number coincide.
            menu.setGridEntries(AppConfig.mainApp.gameCanvas.getStringTable(), this);
            AppConfig.mainApp.pageScreen.setSelection(level);
            numbers = new byte[114];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = (byte)(i + 1);
            }
        } else {
            // Keep only the entries that contain the search text
            int count = 0;
            byte[][] entries = AppConfig.mainApp.gameCanvas.getStringTable();
            boolean[] flags = new boolean[entries.length];
            // The search bytes are copied, so the searcher gets its own pattern array.
            byte[] buf = new byte[d.length];
            System.arraycopy(d, 0, buf, 0, buf.length);
            byteSearcher.setPattern(buf);
            // Next free slot in order. It advances once per match, so order lists the matching
            // entry numbers (1-based) in table order. For example, if entries 2 and 5 (0-based)
            // match, order starts {3, 6} and count is 2.
            byte pos = 0;
            byte[] order = new byte[114];
            for (int i = 0; i < entries.length; i++) {
                byteSearcher.setText(entries[i], entries[i].length);
                byteSearcher.reset();
                // find()[0] is -1 when the pattern does not occur in the entry.
                if (byteSearcher.find()[0] != -1) {
                    flags[i] = true;
                    order[pos] = (byte)(i + 1);
                    pos++;
                    count++;
                } else {
                    flags[i] = false;
                }
            }
            // A second pass copies the matching rows into an array exactly count long. It keeps
            // table order, so filtered[k] lines up with numbers[k].
            byte[][] filtered = new byte[count][];
            int idx = 0;
            for (int i = 0; i < entries.length; i++) {
                if (flags[i]) {
                    filtered[idx] = entries[i];
                    idx++;
                }
            }
            // With matches, the grid shows only those entries. With none, numbers stays null and
            // noData makes drawBoard show the message instead.
            if (count > 0) {
                noData = false;
                numbers = new byte[count];
                System.arraycopy(order, 0, numbers, 0, count);
                menu.setGridEntries(filtered, this);
                menu.setSelection(level);
            } else {
                noData = true;
            }
        }
        // fullScreen is set to follow autoScroll after every rebuild.
        AppConfig.fullScreen = AppConfig.autoScroll;
    }
    
    /**
     * Draws in layers. While loading it shows progress; the first call after firstTime starts
     * loading instead; otherwise it draws the off-screen board, then whichever overlay is active.
     * A scrolling list panel, a scrolling dialog row or a paused picker returns early, so later
     * layers are not drawn over it.
     */
    public final void paint(Graphics g) {
        if (loading) {
            AppConfig.mainApp.settingsScreen.paint(g);
            return;
        }
        if (firstTime) {
            loading = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            LoaderTask task = new LoaderTask(this);
            new Thread(task).run();
            return;
        }
        
        // The board image prepared by drawBoard and the other draw helpers forms the base layer.
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (AppConfig.mainApp.pageScreen.isScrolling()) {
            AppConfig.mainApp.pageScreen.paintOverlay(g);
            return;
        }
        if (menuActive) {
            editor.paint(g);
            if (GestureDetector.active) {
                g.drawImage(AppConfig.backgroundImage, imageX, imageY, 0);
                if (menuOpen) {
                    boardRenderer.paint(g);
                }
            }
            if (labels.isScrolling()) {
                labels.paintScrollingRow(g);
                return;
            }
        }
        if (pickerOpen && AppConfig.mainApp.pageScreen.paused) {
            AppConfig.mainApp.pageScreen.paint(g);
            return;
        }
        // A pending-repaint flag on the alert screen redraws the text cursor once, and the flag is
        // then cleared.
        if (AppConfig.mainApp.alertScreen.isRepaintPending()) {
            textLayout.paintCursor(g);
            AppConfig.mainApp.alertScreen.setRepaintPending(false);
        }
        
        if (AppConfig.mainApp.alertScreen.isKeyHeld()) {
            AppConfig.mainApp.alertScreen.paint(g);
        }
        
        if (menuOpen) {
            AppConfig.mainApp.helpScreen.paint(g);
        }
    }
    
    /**
     * Handles keys for the jump-to-number dialog. -7 cancels back to the grid and -6 accepts the
     * typed number. -5, -1 and -2 select or move between the mode options. Any other key edits the
     * number, which is then clamped to the limit of the checked mode.
     */
    private void handleCommand(int cmd) {
        switch (cmd) {
            case -7:
                menuActive = false;
                menuOpen = false;
                labels.cancelTask();
                editor.stopCursor();
                loadLevel();
                drawBoard();
                repaint();
                break;
            case -6:
                menuActive = false;
                labels.cancelTask();
                editor.stopCursor();
                // The checked option sets how the number is read: 0 is a direct entry number,
                // while 1 to 3 look up an entry and an offset in Font2 tables.
                int mode = labels.getCheckedIndex();
                int input = 0;
                // Empty text reads as 0, which falls through to simply closing the dialog.
                if (editor.texts[0].length() > 0) {
                    input = Integer.parseInt(editor.texts[0]);
                }
                if (input > 0) {
                    // Map the entered number to a start index and offset for the selected mode
                    int[] coords = new int[] { 1, 1 };
                    int index = 0;
                    switch (mode) {
                        case 0:
                            index = input;
                            break;
                        case 1:
                            if (input > 30) input = 30;
                            Font2 fontData = AppConfig.mainApp.bookmarkScreen;
                            // These tables store pairs, so number n reads slots 2(n-1) and
                            // 2(n-1)+1. Input 3 reads valuesA[4] as the entry and valuesA[5] as
                            // the offset.
                            coords[0] = fontData.valuesA[(input - 1) << 1];
                            coords[1] = fontData.valuesA[(((input - 1) << 1) + 1)];
                            index = coords[0];
                            break;
                        case 2:
                            if (input > 120) input = 120;
                            Font2 fd2 = AppConfig.mainApp.bookmarkScreen;
                            coords[0] = fd2.valuesB[(input - 1) << 1];
                            coords[1] = fd2.valuesB[(((input - 1) << 1) + 1)];
                            index = coords[0];
                            break;
                        case 3:
                            // Mode 3 reads two parallel arrays at index n-1 instead of pairs.
                            if (input > 604) input = 604;
                            Font2 fd3 = AppConfig.mainApp.bookmarkScreen;
                            coords = new int[] { 1, 1 };
                            coords[0] = Font2.getPositionsA()[input - 1];
                            coords[1] = Font2.getPositionsB()[input - 1];
                            index = coords[0];
                            break;
                    }
                    // firstTime is set before leaving, so coming back here reloads the canvas.
                    // level becomes the target entry.
                    firstTime = true;
                    loading = false;
                    this.level = (byte) index;
                    textLayout.clearText();
                    // Opens the history screen at the resolved entry, out of 114, with coords[1]
                    // as the offset and this canvas to return to.
                    AppConfig.mainApp.historyScreen.openWithIndexes(index, 114, 1, coords[1], this);
                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
                } else {
                    loadLevel();
                    AppConfig.mainApp.pageScreen.setSelection(level);
                    drawBoard();
                    repaint();
                }
                break;
            case -5:
                labels.selectCurrent();
                showMenu();
                repaint();
                break;
            case -2:
                labels.moveNext();
                showMenu();
                repaint();
                break;
            case -1:
                labels.movePrevious();
                showMenu();
                repaint();
                break;
            default:
                editor.onKey(cmd);
                // Clamping runs after every edit, so a value typed past the mode's limit is held
                // at getMaxLevel.
                editor.clampValue(getMaxLevel());
                repaint();
                break;
        }
    }
    
    /**
     * Handles keys while keyHandler's menu is shown. -7 leaves hint mode and redraws the grid. -6
     * and -5 mark this canvas for reload and then pass the key on. -1 and -2 are only forwarded,
     * and other keys are ignored.
     */
    private void handleMenuCommand(int cmd) {
        switch (cmd) {
            case -7:
                hintMode = false;
                labels.cancelTask();
                loadLevel();
                drawBoard();
                repaint();
                break;
            case -6:
            case -5:
                firstTime = true;
                loading =  false;
                keyHandler.handleKey(cmd);
                break;
            case -2:
            case -1:
                keyHandler.handleKey(cmd);
                break;
        }
    }
    
    /**
     * Enters hint mode by redrawing the board, tiling the tray image over the whole off-screen
     * image, and letting keyHandler paint its menu on top.
     */
    private void showHint() {
        hintMode = true;
        pickerOpen = false;
        loadLevel();
        drawBoard();
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        ByteCodec imageUtil2 = AppConfig.mainApp.painter;
        ByteCodec.drawTiled(g, AppConfig.mainApp.gameCanvas.getTrayImage(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        KeyHandler h = keyHandler;
        h.paintMenu(g);
    }
    
    /**
     * Central key dispatcher, also reached from the pointer and gesture handlers with synthetic
     * codes. Nothing happens while the list panel is paused. Otherwise the picker, the jump
     * dialog, hint mode and the grid are tried in that order.
     */
    protected final void keyPressed(int keyCode) {
        if (AppConfig.mainApp.pageScreen.paused) return;
        if (pickerOpen) {
            switch (keyCode) {
                case -7:
                    handleBack();
                    return;
                case -5:
                case -6:
                    // The picker row is read before cancelScroll and resetWindow run, then mapped
                    // through menuItems to an action code.
                    int selection = AppConfig.mainApp.pageScreen.selectedIndex;
                    AppConfig.mainApp.pageScreen.cancelScroll();
                    AppConfig.mainApp.pageScreen.resetWindow();
                    pickerOpen = false;
                    switch (menuItems[selection]) {
                        case 0:
                            firstTime = true;
                            loading =  false;
                            AppConfig.mainApp.historyScreen.open(numbers[level - 1], this);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
                            break;
                        case 1:
                            // When maxLines is above 1, the key handler opens in hint mode here.
                            // Otherwise the entry opens on one of two screens, chosen by keyA at
                            // menuState.
                            if (AppConfig.maxLines > 1) {
                                hintMode = true;
                                keyHandler.open((byte)0, numbers[level - 1], 1, this);
                                showHint();
                                repaint();
                            } else {
                                firstTime = true; loading = false;
                                if (AppConfig.keyA[AppConfig.menuState] == 0) {
                                    AppConfig.keepScreenOn = true;
                                    AppConfig.mainApp.soundScreen.openPageWithCanvas(numbers[level - 1], 1, 114, 1, this);
                                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                                } else {
                                    AppConfig.mainApp.colorScreen.openPageAt(numbers[level - 1], 1, 114, 1, this);
                                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
                                }
                            }
                            break;
                        case 2:
                            pickerOpen = false;
                            showingHelp = true;
                            AppConfig.mainApp.pageScreen.cancelScroll();
                            loadLevel();
                            drawBoard();
                            repaint();
                            break;
                        case 3:
                            menuActive = true;
                            labels.setFillColor(ScrollPanel.colorFront);
                            labels.setStrokeColor(ScrollPanel.colorBack);
                            // Four option labels for the dialog. Only the first is checked, so
                            // mode 0 is active when the dialog opens.
                            byte[][] items = {{15, 27, 12, 28}, {8, 62, 115}, {54, 62, 35}, {72, 95, 55, 113, -33, 87, 45, 22, 1, 23, -33, 80, 113}};
                            // A non-zero fontSize sizes the option panel by screen width less
                            // margins. Otherwise it is sized by the height left between header,
                            // footer and one glyph line.
                            if (AppConfig.fontSize != 0) {
                                labels.attachWithShortWidth(this, items.length, (short) (AppConfig.screenWidth - (2 * AppConfig.fontFamily) - 10), true);
                            } else {
                                labels.attachWithIntWidth(this, items.length, (AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight) - AppConfig.mainApp.searchScreen.getGlyphHeight(), true);
                            }
                            labels.setByteItems(items);
                            boolean[] flags = { true, false, false, false };
                            labels.setChecked(flags);
                            labels.scrollToItem(0);
                            labels.setExtraHeight(AppConfig.mainApp.searchScreen.getGlyphHeight());
                            int maxLevel = getMaxLevel();
                            // The editor box is sized for the digits of the mode limit plus two.
                            // Limit 114 has 3 digits, so "88888" is measured and 10 pixels of
                            // padding added.
                            int len = Integer.toString(maxLevel).length();
                            String eights = "";
                            for (int i = 0; i < len + 2; i++) {
                                eights = new StringBuffer().append(eights).append("8").toString();
                            }
                            boxHeight = AppConfig.mainApp.searchScreen.getGlyphHeight() + 10;
                            textWidth = AppConfig.mainApp.searchScreen.measureText(eights) + 10;
                            // With gestures active, the box widens by the icon width so the icon
                            // fits inside.
                            if (GestureDetector.active) {
                                textWidth += AppConfig.backgroundImage.getWidth();
                            }
                            // The box sits 5 pixels above the bottom of the option panel and is
                            // centred horizontally.
                            short boxY = (short) (labels.getBottom() - boxHeight - 5);
                            int boxX = (AppConfig.screenWidth - textWidth) / 2;
                            editor.setRect(boxX, boxY, textWidth, boxHeight, len);
                            editor.setAllTexts("");
                            if (GestureDetector.active) {
                                // Places the icon against the right edge of the box, one pixel in,
                                // and centres it vertically.
                                imageX = (short) (((short) (AppConfig.screenWidth - textWidth) / 2) + textWidth - AppConfig.backgroundImage.getWidth() - 1);
                                imageY = (short) (boxY + (boxHeight - AppConfig.backgroundImage.getHeight()) / 2);
                            }
                            showMenu();
                            editor.startCursor();
                            repaint();
                            break;
                        case 4:
                            firstTime = true;
                            loading =  false;
                            DownloadScreen reader = new DownloadScreen(AppConfig.mainApp, this, (byte) 18);
                            // The entry number and the total of 114 are passed to the reader
                            // together with a resource path.
                            reader.configure(numbers[level - 1], 114, "/mth.da/mth.tz/1", false);
                            AppConfig.mainApp.setCanvas(reader);
                            break;
                        case 5:
                            firstTime = true; loading = false;
                            DownloadScreen reader2 = new DownloadScreen(AppConfig.mainApp, this, (byte) 5);
                            reader2.initState();
                            AppConfig.mainApp.setCanvas(reader2);
                            break;
                    }
                    return;
                case -2:
                    AppConfig.mainApp.pageScreen.moveDown();
                    drawStatic();
                    repaint();
                    return;
                case -1:
                    AppConfig.mainApp.pageScreen.moveUp();
                    drawStatic();
                    repaint();
                    return;
                default:
                    return;
            }
        } else {
            // Outside the picker, the dialog takes all keys first, then hint mode, then the grid
            // keys below.
            if (menuActive) {
                handleCommand(keyCode);
                return;
            }
            if (hintMode) {
                handleMenuCommand(keyCode);
                return;
            }
            switch (keyCode) {
                case -8:
                // 42 is the character code of '*' and is handled like -8: it deletes a character
                // from the search text, returns to the first cell and refilters.
                case 42:
                    resetState();
                    drawOverlay();
                    repaint();
                    break;
                case -7:
                    textLayout.clearText();
                    handleBack();
                    break;
                case -6:
                case -5:
                    // The select keys first dismiss the help box. Otherwise they open the picker
                    // for the selected cell, except when the filter matched nothing.
                    if (showingHelp) {
                        noData = false;
                        showingHelp = false;
                        AppConfig.mainApp.splashScreen.resetWidth();
                        AppConfig.mainApp.pageScreen.cancelScroll();
                        loadLevel();
                        drawBoard();
                        repaint();
                    } else if (!noData) {
                        pickerOpen = true;
                        menuOpen = false;
                        AppConfig.mainApp.alertScreen.stopBlink();
                        level = (byte) AppConfig.mainApp.pageScreen.getSelection();
                        buildMenu();
                        repaint();
                    }
                    break;
                case -4:
                    // Cursor moves redraw only the text strip, because the filter is unchanged.
                    textLayout.moveCursorBack();
                    drawOverlay();
                    break;
                case -3:
                    textLayout.moveCursorForward();
                    drawOverlay();
                    break;
                case -2:
                    AppConfig.mainApp.pageScreen.moveDown();
                    // level is read back from the panel after the move, so it matches whichever
                    // cell the panel selected.
                    level = (byte) AppConfig.mainApp.pageScreen.getSelection();
                    AppConfig.mainApp.pageScreen.setSelection(level);
                    drawBoard();
                    repaint();
                    break;
                case -1:
                    AppConfig.mainApp.pageScreen.moveUp();
                    level = (byte) AppConfig.mainApp.pageScreen.getSelection();
                    AppConfig.mainApp.pageScreen.setSelection(level);
                    drawBoard();
                    repaint();
                    break;
                default:
                    // Remaining keys go to the alert screen.
                    AppConfig.mainApp.alertScreen.onKeyPress(keyCode);
                    break;
            }
        }
    }
    
    /**
     * Back closes the picker if it is open and restores the grid. Otherwise it stops the cursor
     * blink and hands the display to AppConfig.mainApp.gameCanvas.
     */
    private void handleBack() {
        if (pickerOpen) {
            pickerOpen = false;
            AppConfig.mainApp.pageScreen.cancelScroll();
            loadLevel();
            drawBoard();
            repaint();
            return;
        }
        AppConfig.mainApp.alertScreen.stopBlink();
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
    }
    
    /**
     * Draws the jump dialog in order: the board, the tray image tiled over the whole screen as a
     * backdrop, the option panel, then the command segments. It calls loadLevel, so grid state is
     * rebuilt each time the dialog is redrawn.
     */
    private void showMenu() {
        loadLevel();
        drawBoard();
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        ByteCodec imageUtil2 = AppConfig.mainApp.painter;
        ByteCodec.drawTiled(g, AppConfig.mainApp.gameCanvas.getTrayImage(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        labels.paintContent(g);
        AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 3);
    }
    
    /**
     * Returns the highest number the editor accepts for the checked mode. An index outside 0 to 3
     * gives 0.
     */
    private int getMaxLevel() {
        short idx = labels.getCheckedIndex();
        int result = 0;
        switch (idx) {
            case 0:
                result = 114;
                break;
            case 1:
                result = 30;
                break;
            case 2:
                result = 120;
                break;
            case 3:
                result = 620;
                break;
        }
        return result;
    }
    
    protected final void keyReleased(int keyCode) {
    }
    
    /**
     * Only the -1 and -2 movement keys auto-repeat, and each repeat acts like a fresh press.
     */
    protected final void keyRepeated(int keyCode) {
        switch (keyCode) {
            case -2:
            case -1:
                keyPressed(keyCode);
                break;
        }
    }

    /**
     * Builds the picker rows. Row 0 is always action 0, followed by action 1 when maxLines is
     * positive and action 2 when pageSize is positive, then actions 3, 4 and 5. With maxLines
     * positive and pageSize 0, count is 5 and menuItems is {0, 1, 3, 4, 5}. With both 0 it is {0,
     * 3, 4, 5}, and with both positive it is {0, 1, 2, 3, 4, 5}.
     */
    private void buildMenu() {
        // This label table is indexed by action code, not by row.
        byte[][] labels = { { 24, 22, 1, 32, 16, -33, 21, 6, 112, -33, 98, 13, 34, 23 }, { 5, 13, 8, 22, 113 }, { 5, 95, 66, 33, 13, -33, -57, 91, 33, 13, 18, 88, 1, 108, -58 }, { 2, 13, 26, -33, 2, 113 }, { 5, 27, 76, 33, 55, 1, 4 }, { 12, 0, 29, 25, 22, 1 } };
        byte count = 4;
        if (AppConfig.maxLines > 0) {
            count = 5;
        }
        if (AppConfig.pageSize > 0) {
            count++;
        }
        menuItems = new byte[count];
        menuItems[0] = 0;
        int index = 0;
        if (AppConfig.maxLines > 0 && AppConfig.pageSize == 0) {
            index++;
            menuItems[1] = 1;
        }
        if (AppConfig.pageSize > 0 && AppConfig.maxLines == 0) {
            index++;
            menuItems[1] = 2;
        }
        if (AppConfig.pageSize > 0 && AppConfig.maxLines > 0) {
            index++;
            menuItems[index] = 1;
            index++;
            menuItems[index] = 2;
        }
        index++;
        menuItems[index] = 3;
        index++;
        menuItems[index] = 4;
        index++;
        menuItems[index] = 5;
        byte[][] buttonLabels = new byte[count][];
        // Each visible row takes the label of its action code.
        for (int i = 0; i < count; i++) {
            buttonLabels[i] = labels[menuItems[i]];
        }
        ListPanel menu = AppConfig.mainApp.pageScreen;
        Image bgImage = AppConfig.logoImage;
        menu.configure(buttonLabels.length);
        AppConfig.mainApp.pageScreen.setEntries(buttonLabels, this);
        AppConfig.mainApp.pageScreen.resetWindow();
    }
    
    /**
     * Deletes a character from the search text, returns to the first cell, and rebuilds and
     * redraws the board. Callers do the repaint.
     */
    private void resetState() {
        level = 1;
        textLayout.deleteChar();
        loadLevel();
        drawBoard();
    }

    /**
     * Inserts the keypad character for idx into the search text. Only when insertChar reports a
     * change are the selection and filter reset and the board redrawn.
     */
    public final void handlePointerHit(int idx, boolean add) {
        if (textLayout.insertChar(idx, add)) {
            level = 1;
            loadLevel();
            drawBoard();
            repaint();
        }
    }
    
    /**
     * Records the touch start for gesture detection, then toggles the keypad. It does so over the
     * editor box while the dialog is open, or over the search text strip otherwise. Taps elsewhere
     * do nothing more here and skip the repaint.
     */
    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
        
        int boxX = editor.getRectX();
        int boxY = editor.getRectY();
        
        // The bounds are exclusive on every edge, so a tap exactly on the box border misses.
        if (menuActive && x > boxX && y > boxY && x < boxX + textWidth && y < boxY + boxHeight) {
            menuOpen = !menuOpen;
            boardRenderer.open((byte)1, this);
            boardRenderer.setOffsetX(1);
            boardRenderer.setOffsetY(1);
        } else if (!menuActive && textLayout.contains(x, y)) {
            labels.cancelTask();
            menuOpen = !menuOpen;
            AppConfig.mainApp.helpScreen.open((byte)3, this);
            // Without autoScroll, the keypad's mode is reset each time it opens.
            if (!AppConfig.autoScroll) {
                AppConfig.mainApp.helpScreen.resetMode();
            }
        } else {
            return;
        }
        repaint();
    }
    
    /**
     * Handles the end of a touch. An open keypad is hit-tested first, where 300 means no key was
     * hit. Otherwise the gesture decides whether the release counts as a tap, and a tap on the
     * already selected item acts like the -5 select key.
     */
    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
        int v;
        if (menuOpen && (v = AppConfig.mainApp.helpScreen.hitTest(x, y)) != 300) {
            if (menuActive) {
                // In the dialog, keypad code 314 becomes -8, which resets the search; other codes
                // are sent as key presses.
                if (v == 314) {
                    keyPressed(-8);
                    return;
                }
                keyPressed(v);
                return;
            }
            // Codes 301 and 302, and -32, 310 and 312 below, are consumed with no effect.
            if (v != 301 && v != 302) {
                switch (v) {
	                case -32:
	                case 310:
	                case 312:
	                    return;

	                case 311:
	                    textLayout.moveCursorBack();
	                    drawOverlay();
	                    return;
	                case 313:
	                    textLayout.moveCursorForward();
	                    drawOverlay();
	                    return;
	                case 314:
	                    resetState();
	                    drawOverlay();
	                    repaint();
	                    return;
	                default:
	                    handlePointerHit(v, true);
	                    break;
                }
            }
            return;
        }
        int start, idx;
        byte gesture = AppConfig.mainApp.aboutScreen.detectGesture();
        // Gesture 10 counts as a tap only when hasUpdate is set, and 20 always does. Codes 31 to
        // 33 map straight to the -6, -5 and -7 keys.
        switch (gesture) {
            case 10:
                if (AppConfig.hasUpdate) {
                    break;
                }
                return;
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
        if (hintMode) {
            start = labels.getSelectedItem();
            idx = labels.itemAt(x, y);
            if (idx != -1) {
                if (idx == start) {
                    keyPressed(-5);
                    return;
                }
                showHint();
                repaint();
            }
        } else if (menuActive) {
            start = labels.getSelectedItem();
            idx = labels.itemAt(x, y);
            if (idx != -1) {
                if (idx == start) {
                    keyPressed(-5);
                    return;
                }
                showMenu();
                repaint();
            }
        } else if (pickerOpen) {
            start = AppConfig.mainApp.pageScreen.selectedIndex;
            idx = AppConfig.mainApp.pageScreen.handleTouch(x, y);
            if (idx != -1) {
                if (idx == start) {
                    keyPressed(-5);
                } else {
                    drawStatic();
                    repaint();
                }
            }
        } else {
        	// level takes the touched cell before the comparison. A tap on a new cell selects it
        	// and redraws; a second tap on the same cell opens the picker.
        	start = level;
        	idx = AppConfig.mainApp.pageScreen.handleTouch(x, y);
        	if (idx != -1) {
        		level = (byte) idx;
        		if (idx == start) {
        			keyPressed(-5);
        		} else {
        			drawBoard();
        			repaint();
        		}
        	}
        }
    }
    
    /**
     * Drags update the gesture end point. Swipe codes 21 to 24 become the -2, -4, -1 and -3
     * movement keys.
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
     * Completes loading. It clears every mode flag, takes the key handler, and centres the text
     * strip in a panel 18 font units narrower than the screen, then rebuilds and draws the board.
     * paint resets the progress screen with a count of 3, and the three advance calls here step
     * it. loading and firstTime are cleared last, so the next paint shows the board.
     */
    static void init(GameCanvas canvas) {
        canvas.keyHandler = AppConfig.mainApp.errorScreen;
        canvas.showingHelp = false;
        canvas.noData = false;
        canvas.hintMode = false;
        canvas.pickerOpen = false;
        canvas.menuActive = false;
        canvas.menuOpen = false;
        canvas.panelWidth = AppConfig.screenWidth - 18 * AppConfig.fontFamily;
        int x = (AppConfig.screenWidth - canvas.panelWidth) / 2;
        AppConfig.mainApp.alertScreen.attach(canvas, (byte) 15, (byte) 2);
        canvas.textLayout.init(canvas, x, 0, canvas.panelWidth, false, AppConfig.autoScroll);
        canvas.textLayout.setText(canvas.textLayout.getTextBytes());
        canvas.textLayout.setMode((byte) 2);
        AppConfig.mainApp.settingsScreen.advance();
        canvas.loadLevel();
        AppConfig.mainApp.settingsScreen.advance();
        canvas.drawBoard();
        AppConfig.mainApp.settingsScreen.advance();
        AppConfig.mainApp.alertScreen.startBlink();
        canvas.loading = false;
        canvas.firstTime = false;
        canvas.repaint();
    }
    
    protected final void sizeChanged(int w, int h) {
        // Relayout runs only when this canvas is on display, the new size swaps the stored width
        // and height, and the first load has finished.
        if (AppConfig.mainApp.getCurrentDisplayable() == this && w == AppConfig.screenHeight && h == AppConfig.screenWidth && !firstTime) {
            AppConfig.mainApp.gameCanvas.resizeTo(w, h, this, 2);
            // loading keeps paint on the progress screen while the layout is rebuilt. The picker
            // and keypad are closed before the grid is reloaded.
            loading = true;
            int width = AppConfig.screenWidth - 18 * AppConfig.fontFamily;
            int x = (AppConfig.screenWidth - width) / 2;
            textLayout.setMode((byte) 2);
            textLayout.setBounds(x, 0, width);
            textLayout.reset();
            drawOverlay();
            AppConfig.mainApp.settingsScreen.advance();
            pickerOpen = false;
            menuOpen = false;
            loadLevel();
            drawBoard();
            AppConfig.mainApp.settingsScreen.advance();
            loading = false;
            repaint();
        }
    }
}
