/*
 * Drives a list screen with a one-line text header, a scrolling result list, a popup action menu
 * and a reading overlay, all borrowed from the application object. open or setContent configures
 * it, and the first paint runs startScreen, which lays the parts out. After that, paint copies the
 * off-screen image AppConfig.logoImage and draws overlays on top. Key presses and touch gestures
 * end up in keyPressed, which acts in one of three states: reading overlay, selection menu or
 * plain list. commitSelection writes the saved state back into AppConfig and hands over to
 * colorScreen or soundScreen. Static helpers let the package's tasks read and write the private
 * state.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListScreen extends Canvas
{
    /**
     * Action menu shown while selectionMode is set; its selectedIndex is the row looked up in
     * actionCodes.
     */
    private ListPanel menuController;
    private ImageOverlay popupMenu;
    private int originY;
    private ProgressBar popupView;
    private boolean menuOpen;
    private ExitScreen textLayout;
    /**
     * While true, paint draws only settingsScreen; it is set during startup and orientation
     * changes.
     */
    private boolean drawing;
    private MessageBox readingEngine;
    /**
     * Set by setContent and cleared by open; it picks how the header is drawn, where the back key
     * goes and which screen commitSelection opens.
     */
    private boolean textMode;
    /**
     * Action type given to handleMode; it decides which keys close the reading overlay.
     */
    private byte mode;
    private HablolMatin mainApp;
    private boolean showPopup;

    private Canvas previousCanvas;
    /**
     * Assigned only in startScreen on a first start, so it is null until the first paint has
     * finished startup.
     */
    private ScrollPanel tableView;
    /**
     * Rows stored through setRows and handed to soundScreen as textChunks when a row is committed.
     */
    private byte[][] sourceRows;
    /**
     * One [start, end] pair per result row. Null or empty means no results: commitSelection does
     * nothing and the action menu leaves out entry 0.
     */
    private int rowBounds[][];
    /**
     * True from construction until startScreen ends, and set again before leaving for another
     * screen, so the next paint repeats startup; keyPressed ignores every key while it is set.
     */
    private boolean loading;
    private byte stateA;
    private byte stateB;

    private int originX;
    private SearchTask delayedTask;
    /**
     * Tells startScreen to restore the saved selection instead of building a new list.
     */
    private boolean returning;
    /**
     * True means savedIndex comes from and returns to AppConfig.menuState; false means
     * AppConfig.itemState.
     */
    private boolean horizontalFlag;
    private byte savedIndex;
    /**
     * Zero-based list index; saveSelection and getRowStart/getRowEnd overwrite it.
     */
    private int selectedIndex;
    private int pageIndex;
    private boolean inAudioMode;
    private byte[] inputBytes;
    /**
     * -1 until an action is picked; 3 makes splitRows keep the data whole.
     */
    private byte actionType;
    /**
     * Parallel to the menu rows now shown; each value is the row's index in the menuItems table
     * and serves as its action code.
     */
    private byte[] actionCodes;
    private boolean selectionMode;
    private String textTitle;
    /**
     * Must be a SearchForm in text mode, because the back key casts it.
     */
    private Object pendingData;
    private SoftKeyBar softKeys;
    private Timer timer;

    /**
     * Shared colours; of these, only backgroundColor is read here, to fill the list area.
     */
    public static int backgroundColor;
    public static int spacing;
    public static int markerColor;
    public static int fillColor;
    public static int accentColor;

    /**
     * Starts in the loading state and takes its components from the application object rather than
     * creating them.
     */
    public ListScreen() {
        loading = true;
        drawing = false;
        inAudioMode = false;
        menuOpen = false;
        showPopup = false;
        selectionMode = false;
        mode = 0;
        actionType = -1;
        sourceRows = null;
        stateB = 0;
        stateA = 0;
        rowBounds = null;
        returning = false;
        textTitle = null;
        textMode = false;
        setFullScreenMode(true);
        mainApp = AppConfig.mainApp;
        popupMenu = mainApp.helpScreen;
        softKeys = mainApp.alertScreen;
        readingEngine = mainApp.splashScreen;
        textLayout = mainApp.exitScreen;
        menuController = mainApp.pageScreen;
    }

    /**
     * Puts the screen in text mode. The title is drawn as the header, and the back key returns to
     * pendingData, which must then be a SearchForm. The state is always saved through menuState
     * in the horizontal variant.
     */
    public final void setContent(Object pendingData, String title, int x, int y)
    {
        this.pendingData = pendingData;
        originX = x;
        originY = y;
        textTitle = title;
        textMode = true;
        horizontalFlag = true;
        savedIndex = AppConfig.menuState;
    }

    /**
     * Opens the screen in list mode. Whether the state comes from menuState or itemState follows
     * AppConfig.keepScreenOn, and the soft-key mode follows AppConfig.autoScroll (2 if set, 0 if
     * not). loading is not reset here.
     */
    public final void open(Canvas previousCanvas, int x, int y) {
        this.previousCanvas = previousCanvas;
        originX = x;
        originY = y;
        textMode = false;
        if (AppConfig.keepScreenOn) {
            horizontalFlag = true;
            savedIndex = AppConfig.menuState;
        } else {
            horizontalFlag = false;
            savedIndex = AppConfig.itemState;
        }
        if (AppConfig.autoScroll)
            softKeys.attach(this, (byte) 3, (byte) 2);
        else
            softKeys.attach(this, (byte) 3, (byte) 0);
    }

    /**
     * Reacts only when this screen is showing, startup is over, and the new size is the configured
     * size with width and height swapped. For example, with screenWidth 240 and screenHeight 320,
     * the event w=320, h=240 triggers it.
     */
    @Override
    protected final void sizeChanged(int w, int h)
    {
        if (mainApp.getCurrentDisplayable() == this)
            if (w == AppConfig.screenHeight && h == AppConfig.screenWidth && !loading) {
                mainApp.gameCanvas.resizeTo(w, h, this, 2);
                // While the layout is rebuilt, paint shows only the progress view.
                drawing = true;
                ListScreen s = this;
                int l = AppConfig.screenWidth - 0 * AppConfig.fontFamily;
                s.textLayout.setMode((byte) 2);
                s.textLayout.setBounds( 0, 0, l);
                s.textLayout.reset();
                s.mainApp.settingsScreen.advance();
                s.layoutComponents();
                s.tableView.setIntItems(s.rowBounds);
                s.redrawAll();
                s.menuOpen = false;
                s.mainApp.settingsScreen.advance();
                s.drawing = false;
                s.softKeys.startBlink();
                s.clearBackground();
                s.repaint();
            }
    }

    /**
     * Takes a 1-based row number and stores it as the zero-based selectedIndex; for example idx 3
     * reads rowBounds[2][0]. idx 0 or a value above the row count throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getRowStart(int idx)
    {
        selectedIndex = idx - 1;
        return rowBounds[selectedIndex][0];
    }

    public final int getRowEnd(int idx)
    {
        selectedIndex = idx - 1;
        return rowBounds[selectedIndex][1];
    }

    /**
     * Leaves the reading overlay and resets its offset.
     */
    public final void reset()
    {
        inAudioMode = false;
        mode = 0;
        readingEngine.setOffset(0);
    }

    /**
     * Layers are drawn in a fixed order, so later overlays cover earlier ones and popupView lies
     * on top.
     */
    @Override
    protected final void paint(Graphics g)
    {
        if (drawing) {
            mainApp.settingsScreen.paint(g);
            return;
        }
        // Sets drawing first, so a repaint during startup shows only the progress view.
        if (loading) {
            ListScreen s = this;
            drawing = true;
            s.mainApp.settingsScreen.reset(s, 3);
            StartTask t = new StartTask(s);
            // run() executes startScreen on this painting thread before paint returns.
            new Thread(t).run();
            return;
        }
        // The off-screen image holds the list and footer drawn by redrawAll and clearBackground;
        // the overlays below are drawn straight onto the screen.
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (AppConfig.mainApp.pageScreen.isScrolling())
            AppConfig.mainApp.pageScreen.paintOverlay(g);
        if (tableView.isScrolling())
            tableView.paintScrollingRow(g);
        if (selectionMode && AppConfig.mainApp.pageScreen.visible)
            AppConfig.mainApp.pageScreen.paint(g);
        if (textMode) {
            textLayout.drawBorder(g);
            textLayout.drawEdges(g);
            textLayout.drawArrowLabel(g);
            g.setColor(0);
            int x = textLayout.getTextX();
            // Centres the title vertically in the header line; for example, line height 20 and
            // font height 14 give y = 3.
            int y = (textLayout.getLineHeight() - g.getFont().getHeight()) / 2;
            g.drawString(textTitle, x, y, 0);
        } else
            textLayout.paint(g);
        // The flag is set in keyRepeated; the cursor is drawn once and the flag is then cleared.
        if (softKeys.isRepaintPending()) {
            textLayout.paintCursor(g);
            softKeys.setRepaintPending(false);
        }
        if (softKeys.isKeyHeld())
            softKeys.paint(g);
        if (menuOpen)
            popupMenu.paint(g);
        if (inAudioMode) {
            AppConfig.fullScreen = true;
            readingEngine.paint(g);
        }
        if (showPopup && popupView != null)
            popupView.draw(g);
    }

    /**
     * Lays out the list again and reapplies the selection and top row saved by saveSelection, then
     * the row bounds.
     */
    private void restoreSelection()
    {
        layoutComponents();
        tableView.setSelectedItem(selectedIndex);
        tableView.setTopItem(pageIndex);
        tableView.updateRowInPage();
        tableView.setIntItems(rowBounds);
    }

    /**
     * Keys are handled in three exclusive states, checked in order: reading overlay, action menu,
     * plain list.
     */
    @Override
    protected final void keyPressed(int keyCode)
    {
        if (loading)
            return;
        if (inAudioMode) {
            switch (mode) {
                default:
                    return;
                // Mode 1 only hides the popup and keeps the overlay; modes 2 and 3 close it and
                // bring back the list state.
                case 1:
                    switch (keyCode) {
                    default:
                        break;
                    case -6:
                    case -21:
                        showPopup = false;
                        break;
                    }
                    return;
                case 2:
                case 3:
                    switch (keyCode) {
                    default:
                        break;
                    case -5:
                    case -6:
                    case -21:
                        reset();
                        tableView.restoreState();
                        softKeys.startBlink();
                        drawBackground();
                        repaint();
                        break;
                    }
                    break;
            }
            return;
        }
        // While the action menu is open, only cancel, confirm and up/down keys act; everything
        // else is swallowed.
        if (selectionMode) {
            switch (keyCode) {
                default:
                    break;

                case -11:
                case -7:
                case -22:
                    selectionMode = false;
                    menuController.cancelScroll();
                    restoreSelection();
                    redrawAll();
                    repaint();
                    break;

                case -5:
                case -6:
                case -21:
                    // Read before cancelScroll, so the row the user confirmed is the one
                    // dispatched.
                    int selected = menuController.selectedIndex;
                    menuController.cancelScroll();
                    selectionMode = false;
                    // Maps the menu row to its action. For example, a menu built from indices {0,
                    // 2, 9} maps row 1 to code 2, which sets actionType 1 and starts playback.
                    switch (actionCodes[selected]) {

                        case 6:
                            softKeys.setMode((byte) 2);
                            restoreSelection();
                            redrawAll();
                            repaint();
                            break;

                        case 7:
                            System.out.println(" English ");
                            softKeys.setMode((byte) 0);
                            restoreSelection();
                            redrawAll();
                            repaint();
                            break;

                        case 8:
                            softKeys.onKeyPress(keyCode);
                            restoreSelection();
                            redrawAll();
                            repaint();
                            break;

                        case 0:
                            commitSelection();
                            break;

                        case 9:
                            // Marked as returning and loading, so when DownloadScreen hands back
                            // control, the next paint restores the saved selection.
                            returning = true;
                            loading = true;
                            saveSelection();
                            softKeys.stopIdle();
                            tableView.cancelTask();
                            DownloadScreen downloadScreen = new DownloadScreen(AppConfig.mainApp, this, (byte) 5);
                            downloadScreen.initState();
                            AppConfig.mainApp.setCanvas(downloadScreen);
                            break;

                        case 2:
                        case 4:
                            actionType = 1;
                            startPlayback();
                            break;

                        case 3:
                            actionType = 3;
                            startPlayback();
                            break;

                        case 5:
                            actionType = 2;
                            startPlayback();
                            break;
                    }
                    break;

                case -2:
                    menuController.moveDown();
                    drawMenu();
                    repaint();
                    break;

                case -1:
                    menuController.moveUp();
                    drawMenu();
                    repaint();
                    break;
            }
            return;
        }
        switch (keyCode) {
            default:
                if (!textMode) {
                    softKeys.onKeyPress(keyCode);
                }
                break;

            // Builds and opens the action menu, unless a soft key is being held.
            case -21:
            case -6:
            case -5:
                if (selectionMode || softKeys.isKeyHeld())
                    return;
                selectionMode = true;
                menuOpen = false;
                softKeys.stopBlink();
                tableView.cancelTask();
                saveSelection();
                // Table of menu entries; an entry's index is the action code dispatched above, and
                // its bytes go to the menu unchanged.
                byte menuItems[][] = {
                        {0, 24, 6, 58, 1, 35},
                        {0, 76, 1, 18, 113, -33, 2, 113, -33, 18, 114, 13, 15, 41, -33, 21, 25, 6, 58, 36},
                        {8, 66, 6, 47, 27},
                        {8, 66, 6, 47, 27, -33, 10, 98, 33, 96},
                        {8, 66, 6, 47, 27, -33, -57, 26, -58},
                        {8, 66, 6, 47, 27, -33, -57, 32, 1, -58},
                        {72, 95, 55, 113, -33, 102, 110, 33, 11, -33, 18, 1, 12, 15, 31},
                        {72, 95, 55, 113, -33, 102, 110, 33, 11, -33, 0, 24, 107, 110, 33, 66, 31},
                        {72, 95, 55, 113, -33, 102, 110, 33, 11, -33, 87, 11, 10, 30},
                        {12, 0, 29, 25, 22, 1}
                };
                int count = 0;
                byte indices[] = new byte[menuItems.length];
                // Entry 0 (commit) is offered only when there are result rows.
                if (rowBounds != null && rowBounds.length > 0)
                    indices[count++] = 0;
                inputBytes = textLayout.getTextBytes();
                // Text-related entries need text: the title in text mode, otherwise the entered
                // bytes.
                if (textMode && textTitle.length() > 0 || !textMode && inputBytes != null && inputBytes.length > 0) {
                    // true when the input holds more than one run of non-separator bytes
                    boolean multiRow = false;
                    // Scans for a second run of non-separator bytes. With {-33, 5, 6, -33, -33,
                    // 7}, 5 sets sawStart, the next -33 sets sawMiddle and 7 sets multiRow; {5, 6,
                    // -33} stays false. In text mode no scan is made, so only entry 2 is added.
                    if (!textMode) {
                        boolean sawStart = false;
                        boolean sawMiddle = false;
                        byte allContent[] = inputBytes;
                        int total = allContent.length;
                        for (int x = 0; x < total; x++) {
                            byte v = allContent[x];
                            if (!sawStart && v != -33)
                                sawStart = true;
                            else
                            if (sawStart && v == -33)
                                sawMiddle = true;
                            else
                            if (sawMiddle && v != -33) {
                                multiRow = true;
                                break;
                            }
                        }

                    }
                    if (multiRow) {
                        indices[count++] = 3;
                        indices[count++] = 4;
                        indices[count++] = 5;
                    } else {
                        indices[count++] = 2;
                    }
                }
                // Entry 9 is always last; count is at most 5, since at most 1 + 3 + 1 rows are
                // added.
                indices[count++] = 9;
                byte result[][] = new byte[count][];
                actionCodes = new byte[count];
                for (int i = 0; i < count; i++) {
                    result[i] = menuItems[indices[i]];
                    actionCodes[i] = indices[i];
                }

                ListPanel menu = menuController;
                Image logo = AppConfig.logoImage;
                menu.configure(result.length);
                menuController.setEntries(result, this);
                menuController.resetWindow();
                repaint();
                return;

            // Deletes a character only in list mode; in text mode these keys do nothing.
            case 42:
            case -8:
                if (!textMode) {
                    advanceIfDone();
                    repaint();
                    return;
                }
                break;

            case -4:
                textLayout.moveCursorBack();
                return;

            case -3:
                textLayout.moveCursorForward();
                return;

            // Moves the list selection and repaints the list area in the off-screen image.
            case -2:
                tableView.moveNext();
                clearBackground();
                repaint();
                return;

            case -1:
                tableView.movePrevious();
                clearBackground();
                repaint();
                return;

            case -22:
            case -7:
                if (selectionMode)
                    return;
                textLayout.clearText();
                softKeys.stopBlink();
                cancelDelayed();
                softKeys.stopIdle();
                tableView.cancelTask();
                // The back key returns to the SearchForm passed to setContent, to a LessonCanvas
                // opener, or otherwise to the game canvas. Timers and tasks are stopped first.
                if (textMode)
                    mainApp.setForm((SearchForm) pendingData);
                else
                if (previousCanvas instanceof LessonCanvas)
                    mainApp.setCanvas(previousCanvas);
                else
                    mainApp.setCanvas(mainApp.gameCanvas);
                break;
        }
    }

    /**
     * Navigation and delete keys repeat through keyPressed; any other key only marks the cursor
     * for repaint and stops blinking.
     */
    @Override
    protected final void keyRepeated(int keyCode)
    {
        softKeys.setRepaintPending(true);
        softKeys.setRepaintPending(true);
        softKeys.stopBlink();
        switch (keyCode) {
        case -8:
        case -4:
        case -3:
        case -2:
        case -1:
            keyPressed(keyCode);
            break;
        }
    }

    /**
     * Blinking resumes on release, except while the popup or the action menu is showing.
     */
    @Override
    protected final void keyReleased(int keyCode)
    {
        if (showPopup || selectionMode)
            return;
        softKeys.startBlink();
    }

    /**
     * Records where the touch started, for gesture detection. In list mode, a touch inside the
     * header toggles the popup, whose hits are handled in pointerReleased.
     */
    @Override
    protected final void pointerPressed(int x, int y)
    {
        mainApp.aboutScreen.setStartPoint(x, y);
        if (textLayout.contains(x, y) && !textMode) {
            tableView.cancelTask();
            menuOpen = !menuOpen;
            popupMenu.open((byte) 2, this);
            repaint();
        }
    }

    @Override
    protected final void pointerReleased(int x, int y)
    {
        // A gesture already reported as a swipe ends here.
        if (AppConfig.mainApp.aboutScreen.swiped)
            return;
        mainApp.aboutScreen.setEndPoint(x, y);
        if (menuOpen) {
            int hit = popupMenu.hitTest(x, y);
            // A hit value of 300 falls through to gesture handling. 301, 302, 310, 312 and -32 are
            // consumed with no action, 311 and 313 move the cursor, 314 deletes, and any other
            // value is passed to handleKey as a character key.
            if (hit != 300) {
                if (hit == 301 || hit == 302)
                    return;
                switch (hit) {
                case -32:
                case 310:
                    return;

                case 311:
                    textLayout.moveCursorBack();
                    return;

                case 313:
                    textLayout.moveCursorForward();
                    return;

                case 312:
                    return;

                case 314:
                    advanceIfDone();
                    repaint();
                    return;

                default:
                    handleKey(hit, true);
                    return;
                }
            }
        }
        // Gestures become key codes, so touch input shares keyPressed's logic.
        switch (mainApp.aboutScreen.detectGesture()) {
        case 32:
            keyPressed(-5);
            break;

        case 31:
            keyPressed(-6);
            break;

        case 33:
            keyPressed(-7);
            break;

        // A tap on the row already selected confirms it, as fire does; a tap on another row only
        // redraws.
        case 20:
            if (inAudioMode)
                return;
            if (selectionMode) {
                int sel = menuController.selectedIndex;
                int row = menuController.handleTouch(x, y);
                if (row != -1) {
                    if (row == sel)
                        keyPressed(-5);
                    else {
                        drawMenu();
                        repaint();
                    }
                }
                return;
            }
            int selected = tableView.getSelectedItem();
            int touched = tableView.itemAt(x, y);
            if (touched != -1) {
                if (touched == selected) {
                    saveSelection();
                    commitSelection();
                } else {
                    clearBackground();
                    repaint();
                }
            }
            break;
        }
    }

    /**
     * Drag gestures are turned into the up, down and cursor keys each time detectGesture reports
     * one.
     */
    @Override
    protected final void pointerDragged(int x, int y)
    {
        mainApp.aboutScreen.updateEndPoint(x, y);
        switch (mainApp.aboutScreen.detectGesture()) {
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
     * Redraws the list area and then the footer into the off-screen image, then asks for a paint.
     */
    private void redrawAll()
    {
        clearBackground();
        drawBackground();
        repaint();
        softKeys.startBlink();
    }

    /**
     * Draws the footer segments into the off-screen image, using one style while the action menu
     * is open and another otherwise.
     */
    private void drawBackground()
    {
        ByteCodec painter = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        if (selectionMode)
        {
            ScreenRenderer2 renderer;
            renderer = mainApp.commandHandler;
            byte background = 5;
            int layer = 0;
            int style = 2;
            renderer.drawSegments(g, background, (byte)layer, (byte)style);
        } else {
            ScreenRenderer2 renderer;
            renderer = mainApp.commandHandler;
            byte background = 4;
            int layer = 0;
            int style = 3;
            renderer.drawSegments(g, background, (byte)layer, (byte)style);
        }
    }

    /**
     * Draws the action menu into the off-screen image, which paint then copies to the screen.
     */
    private void drawMenu()
    {
        ByteCodec painter = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        menuController.paint(g);
    }

    /**
     * If the list reports that it painted nothing, only its bounds (x, y, w, h) are filled with
     * backgroundColor; the clip is then widened to the whole image again.
     */
    private void clearBackground()
    {
        ByteCodec painter = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        if (!tableView.paintContent(g)) {
            short b[] = tableView.getBounds();
            g.clipRect(b[0], b[1], b[2], b[3]);
            g.setColor(backgroundColor);
            g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
            g.setClip(0, 0, AppConfig.logoImage.getWidth(), AppConfig.logoImage.getHeight());
        }
    }

    /**
     * Puts the list just below the header line, with a 1-pixel gap, and gives it the height left
     * over. For example, 320 − (20 + 1 + 30) = 269 pixels tall, starting at y = 21.
     */
    private void layoutComponents() {
        short w = (short) AppConfig.screenWidth;
        short h = (short) (AppConfig.screenHeight - (textLayout.getLineHeight() + 1 + ScreenRenderer2.footerHeight));
        tableView.setFillColor(ScrollPanel.colorAccent);
        tableView.setStrokeColor(ScrollPanel.colorBack);
        tableView.attach(this, (short) (textLayout.getLineHeight() + 1), w, h);
    }

    private void cancelDelayed()
    {
        if (delayedTask != null) {
            delayedTask.cancel();
            delayedTask = null;
        }
    }

    /**
     * Must run before anything rebuilds tableView, because restoreSelection reads these two
     * values.
     */
    private void saveSelection()
    {
        selectedIndex = tableView.getSelectedItem();
        pageIndex = tableView.getTopItem();
    }

    /**
     * Does nothing when there are no rows. Otherwise it stops timers and tasks, and sets returning
     * and loading so that coming back restores the selection. It also saves the mode flag and
     * savedIndex into AppConfig before handing over.
     */
    private void commitSelection() {
        if (rowBounds != null && rowBounds.length > 0) {
            softKeys.stopBlink();
            cancelDelayed();
            softKeys.stopIdle();
            tableView.cancelTask();
            returning = true;
            loading = true;
            // 1-based row number; selectedIndex 0 becomes 1.
            int first = selectedIndex + 1;
            int total = rowBounds.length;
            AppConfig.keepScreenOn = horizontalFlag;
            if (horizontalFlag)
                AppConfig.menuState = savedIndex;
            else
                AppConfig.itemState = savedIndex;
            if (textMode) {
            	PageController colorScreen = mainApp.colorScreen;
            	String title = textTitle;
            	ListScreen screen = this;
            	String text = title;
                PageController p = colorScreen;
                p.initPageRange(first, 1, total, 1, screen);
                p.searchMode = true;
                p.searchQuery = text;
	            mainApp.setCanvas(mainApp.colorScreen);
            } else {
            	ChapterSession soundScreen = mainApp.soundScreen;
            	byte[][] sourceRows = this.sourceRows;
            	ListScreen screen = this;
                byte rows[][] = sourceRows;
                ChapterSession session = soundScreen;
                // keepScreenOn was just set to horizontalFlag. When true the row goes first, as in
                // (first, 1, total, 1); otherwise it goes second, as in (1, first, total, 1).
                if (AppConfig.keepScreenOn)
                    session.openPageWithCanvas(first, 1, total, 1, screen);
                else
                    session.openPageWithCanvas(1, first, total, 1, screen);
                session.inSearch = true;
                session.textChunks = rows;
	            mainApp.setCanvas(mainApp.soundScreen);
            }
        }
    }

    /**
     * Redraws only when deleteChar reports that something was removed.
     */
    private void advanceIfDone() {
        if (textLayout.deleteChar())
            redrawAll();
        return;
    }

    /**
     * Entry point for characters coming from the popup; repaints only when insertChar accepts the
     * key.
     */
    public final void handleKey(int keyCode, boolean pressed) {
        if (textLayout.insertChar(keyCode, pressed)) {
            repaint();
        }
    }

    /**
     * Does nothing without text. It switches the font screen's index on or off to match
     * horizontalFlag, then starts StartupTask on a thread when useFast is set, or schedules a
     * delayed SearchTask otherwise.
     */
    private void startPlayback()
    {
        inputBytes = textLayout.getTextBytes();
        if (textMode && textTitle.length() > 0 || !textMode && inputBytes != null && inputBytes.length > 0) {
            if (horizontalFlag) {
                mainApp.fontScreen.updatePath();
                mainApp.fontScreen.enableIndex();
                mainApp.fontScreen.setSingleBlock();
            } else {
                mainApp.fontScreen.updatePath();
                mainApp.fontScreen.disableIndex();
                mainApp.fontScreen.setSingleBlock();
            }
            if (mainApp.fontScreen.useFast)
                new Thread(new StartupTask(this)).start();
            else
                scheduleDelayed();
        }
    }

    /**
     * Uses the Timer created in startScreen, so it needs a finished startup. showPopup makes paint
     * draw popupView once it is set. cancelDelayed runs first, so at most one SearchTask is
     * pending, and it fires after 10 ms.
     */
    private void scheduleDelayed()
    {
        layoutComponents();
        showPopup = true;
        ListScreen s = this;
        cancelDelayed();
        if (s.delayedTask == null) {
            s.delayedTask = new SearchTask(s);
            s.timer.schedule(s.delayedTask, 10L);
        }
    }

    /**
     * Runs on the first paint and after every return. A first start creates the Timer and takes
     * the list from noteScreen. A return restores and scrolls to the saved row. drawing and
     * loading are cleared last, so paint goes back to normal drawing only once layout is complete.
     */
    static void startScreen(ListScreen screen) {
        screen.mainApp.settingsScreen.advance();
        screen.menuOpen = false;
        int width = AppConfig.screenWidth;
        screen.textLayout.setMode((byte) 2);
        screen.textLayout.init(screen, 0, 0, width, true, AppConfig.autoScroll);
        screen.textLayout.setText(screen.inputBytes);
        if (!screen.returning) {
            screen.timer = new Timer();
            screen.tableView = screen.mainApp.noteScreen;
            screen.layoutComponents();
        } else {
            screen.returning = false;
            screen.restoreSelection();
            screen.tableView.scrollToItem(screen.selectedIndex);
        }
        screen.mainApp.settingsScreen.advance();
        // Header pieces handed to the list unchanged.
        byte headerParts[][] = {
                {15, 27, 12, 28, -33, -48, -33},
                {-33, -52, -33, 34, 32, 113, -33, -48, -33}
        };
        screen.tableView.setHeaderParts(headerParts);
        screen.redrawAll();
        screen.softKeys.startBlink();
        if (GestureDetector.active)
            screen.popupMenu.open((byte) 2, screen);
        screen.drawing = false;
        screen.loading = false;
        screen.repaint();
    }

    /**
     * The static helpers from here on give package classes, such as the startup and search tasks,
     * access to private state.
     */
    static ScrollPanel getCache(ListScreen screen)
    {
        return screen.tableView;
    }

    static boolean isTextMode(ListScreen screen)
    {
        return screen.textMode;
    }

    static ExitScreen getTextLayout(ListScreen screen)
    {
        return screen.textLayout;
    }

    static byte[][] setRows(ListScreen screen, byte rows[][])
    {
        return screen.sourceRows = rows;
    }

    // splits the data into runs separated by -33 bytes, unless the action keeps it whole
    static byte[][] splitRows(ListScreen screen, byte data[]) {
        byte[][] parts;
        if (screen.actionType == 3) {
            parts = new byte[1][];
            parts[0] = data;
        } else {
            // The first pass counts the runs so the result array can be sized; the second pass
            // copies each run.
            boolean wasMarker = true;
            int length = 0;
            int totalLen = data.length;
            for (int i = 0; i < totalLen; i++) {
                byte c = data[i];
                if (c == -33)
                    wasMarker = true;
                else if (wasMarker) {
                    length++;
                    wasMarker = false;
                }
            }

            parts = new byte[length][];
            int target = 0;
            int j = 0;
            while (j < totalLen) {
                if (data[j] == -33) {
                    j++;
                } else {
                    int k = j;
                    while (j < totalLen && data[j] != -33) {
                        j++;
                    }
                    byte[] split = new byte[j - k];
                    parts[target] = split;
                    System.arraycopy(data, k, split, 0, j - k);
                    target++;
                }
            }

        }
        return parts;
    }

    static byte[][] getRows(ListScreen screen)
    {
        return screen.sourceRows;
    }

    /**
     * Returns new arrays with each row's bytes in reverse order, for example {1, 2, 3} becomes {3,
     * 2, 1}; the input is not changed and empty rows stay empty.
     */
    static byte[][] reverseRows(byte rows[][]) {
        byte[][] src = rows;
        byte[][] result = new byte[rows.length][];
        for (int i = 0; i < src.length; i++) {
            result[i] = new byte[src[i].length];
            int i0 = 0;
            int i1 = src[i].length;
            while (i1 > 0) {
                result[i][i0] = src[i][i1 - 1];
                i1--;
                i0++;
            }

        }

        return result;
    }

    static HablolMatin getMainApp(ListScreen screen)
    {
        return screen.mainApp;
    }

    static void redrawFooter(ListScreen screen)
    {
        screen.drawBackground();
    }

    static int[][] setRowBounds(ListScreen screen, int rowBounds[][])
    {
        return screen.rowBounds = rowBounds;
    }

    static void clearTopBar(ListScreen screen)
    {
        screen.clearBackground();
    }

    /**
     * Shows the reading overlay. Type 1 also sets offset 20 and the default icon; types other than
     * 1–3 set inAudioMode without showing anything.
     */
    static void handleMode(ListScreen screen, byte actionType, byte audioData[]) {
        screen.inAudioMode = true;
        screen.mode = actionType;
        switch (actionType) {
        case 1:
            screen.readingEngine.setOffset(20);
            screen.readingEngine.setDefaultIcon();
            screen.readingEngine.show(screen, audioData, (byte) 2, (byte) 4);
            break;

        case 2:
            screen.readingEngine.show(screen, audioData, (byte) 2, (byte) 1);
            break;

        case 3:
            screen.readingEngine.show(screen, audioData, (byte) 1, (byte) 1);
            break;
        }
    }

    static ProgressBar setPopupView(ListScreen screen, ProgressBar popupView) {
        return screen.popupView = popupView;
    }

    static MessageBox getReadingEngine(ListScreen screen)
    {
        return screen.readingEngine;
    }

    static ProgressBar getPopupView(ListScreen screen)
    {
        return screen.popupView;
    }

    static int getOriginX(ListScreen screen)
    {
        return screen.originX;
    }

    static int getOriginY(ListScreen screen)
    {
        return screen.originY;
    }

    static byte markStateA(ListScreen screen)
    {
        return screen.stateA = 2;
    }

    static byte markStateB(ListScreen screen)
    {
        return screen.stateB = 2;
    }

    static byte getStateA(ListScreen screen)
    {
        return screen.stateA;
    }

    static boolean isShowPopup(ListScreen screen)
    {
        return screen.showPopup;
    }

    static byte getActionType(ListScreen screen)
    {
        return screen.actionType;
    }

    static String getTextTitle(ListScreen screen)
    {
        return screen.textTitle;
    }

    static int[][] getRowBounds(ListScreen screen)
    {
        return screen.rowBounds;
    }

    static byte getStateB(ListScreen screen)
    {
        return screen.stateB;
    }

    /**
     * Returns the value assigned, so the result is always false.
     */
    static boolean closeDialog(ListScreen screen)
    {
        return screen.showPopup = false;
    }

    static SoftKeyBar getSoftKeys(ListScreen screen)
    {
        return screen.softKeys;
    }

    static boolean isHorizontal(ListScreen screen)
    {
        return screen.horizontalFlag;
    }

    static void refreshCanvas(ListScreen screen) {
        screen.redrawAll();
    }

    static void showDialog(ListScreen screen) {
        screen.scheduleDelayed();
    }

}
