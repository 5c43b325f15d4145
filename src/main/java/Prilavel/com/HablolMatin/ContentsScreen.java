/*
 * Shows a two-level list backed by record stores. Level 0 (mode 0) lists the groups saved in a
 * lookup store, with a fixed header row at position 0 for adding a group. Level 1 (mode 1) lists
 * the entries filed under the chosen group. openDatabase or openSearch picks the stores by
 * category and arms a startup phase; the first paint then runs a SaveRunnable, and resume builds
 * the list and clears that phase. Key and pointer events pass through a chain of modal flags
 * (error, result, confirmation, text editing, search, popup menu) before they reach plain list
 * navigation. All drawing goes into AppConfig.logoImage as a back buffer, which paint copies to
 * the screen before drawing any overlay.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContentsScreen extends Canvas {
    /**
     * Scrolling list that shows either the group rows (mode 0) or the entry rows (mode 1); its
     * selection drives every action below.
     */
    private ScrollPanel toolbar;
    /**
     * True from openDatabase until resume runs. While it is set, keyPressed ignores every key and
     * paint only drives the startup work.
     */
    private boolean starting = true;
    /**
     * Set once the startup work has been launched, so later paints during startup only redraw
     * settingsScreen instead of launching the work again.
     */
    private boolean rendering = false;
    private Canvas previousCanvas;
    /**
     * Row selected in mode 0. Row 0 is the header, so group g in the lookup store sits at row g +
     * 1, and the code converts back with selectedIndex - 1.
     */
    private short selectedIndex = 0;
    /**
     * Row selected in mode 1; it indexes the arrays of currentResults.
     */
    private short selectedItem = 0;
    private RecordStoreIndex database;
    private MessageBox messageBox;
    /**
     * dataEntryMode edits the name of a new group and dataSaveMode renames the selected group;
     * while either is set, keys go to the text input.
     */
    private boolean dataEntryMode = false;
    private boolean dataSaveMode = false;
    /**
     * showingMessage is a delete confirmation. showingResult follows a search add and leads back
     * to previousCanvas. showingError reports an entry whose text was not found in its name table.
     */
    private boolean showingMessage = false;
    private boolean showingResult = false;
    private boolean showingError = false;
    private SoftKeyBar commandBar;
    private int listWidth;
    private int listX;
    private int listY;
    /**
     * Whether the on-screen key overlay is shown over the text input; tapping the input toggles
     * it.
     */
    private boolean menuOpen = false;
    private ImageOverlay popupMenu;
    /**
     * Set while the popup action menu held by pageScreen is open over the list; keys then move and
     * confirm that menu instead of the list.
     */
    private boolean playing = false;
    /**
     * Raw bytes of the row selected when the popup was opened; used to prefill the rename field.
     */
    private byte[] selectedRecord;
    /**
     * 0 lists groups, 1 lists the entries of the group at selectedIndex.
     */
    private byte mode = 0;
    private ExitScreen textInput;
    /**
     * Ranges over 0 to 3; it chooses the store names and valuesPerItem in openDatabase and the
     * viewer that handleSelect opens.
     */
    private byte category = 0;
    /**
     * Search parameters that are filed into a group when searchMode is on; startVerse and endVerse
     * are -1 after clearRange.
     */
    int startSurah;
    int startVerse;
    int endVerse;
    private int rangeEnd;
    String searchText;
    byte[] searchKey;
    boolean searchMode = false;
    /**
     * Entries of the open group, loaded by getEntriesForGroup; its parallel arrays are indexed by
     * the mode-1 row number.
     */
    private DataTable currentResults;

    public ContentsScreen() {
        // Enable fullscreen mode
        setFullScreenMode(true);
        // The list, popup, command bar, message box and text input are the instances held on
        // AppConfig.mainApp, so they are the same objects other code reaches through mainApp. The
        // input is cleared so no earlier text shows.
        this.toolbar = AppConfig.mainApp.noteScreen;
        this.popupMenu = AppConfig.mainApp.helpScreen;
        this.commandBar = AppConfig.mainApp.alertScreen;
        this.messageBox = AppConfig.mainApp.splashScreen;
        this.textInput = AppConfig.mainApp.exitScreen;
        this.textInput.clearText();
        this.mode = 0;
    }

    /**
     * Binds a fresh RecordStoreIndex to the pair of stores for the category and loads it. Each
     * store name is a fixed prefix followed by AppConfig.lastQuery. Category 0 keeps two values
     * per item and categories 1 to 3 keep three; any other category leaves the names unset and
     * skips load. The method also re-arms the startup phase and turns search mode off, so the next
     * paint rebuilds the screen.
     */
    public final void openDatabase(Canvas previousCanvas, byte category) {
        this.database = new RecordStoreIndex();
        this.category = category;
        switch (category) {
            case 0:
                this.database.lookupStoreName = new StringBuffer("GTQuranDB").append(AppConfig.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNQuranDB").append(AppConfig.lastQuery).toString();
                this.database.valuesPerItem = 2;
                this.database.load();
                break;
            case 1:
                this.database.lookupStoreName = new StringBuffer("GTTartilDB").append(AppConfig.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTartilDB").append(AppConfig.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
            case 2:
                this.database.lookupStoreName = new StringBuffer("GTTarjomehDB").append(AppConfig.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTarjomehDB").append(AppConfig.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
            case 3:
                this.database.lookupStoreName = new StringBuffer("GTTafsirDB").append(AppConfig.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTafsirDB").append(AppConfig.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
        }
        this.previousCanvas = previousCanvas;
        this.starting = true;
        this.rendering = false;
        this.searchMode = false;
    }

    /**
     * Opens the category's stores, then records what a later group selection should file.
     * searchMode must be set after openDatabase, because openDatabase clears it. When a group row
     * is picked, handleSelect passes these values to addEntry (category 0, without rangeEnd) or to
     * addEntryWithExtra.
     */
    public final void openSearch(Canvas canvas, int startSurah, int startVerse, int endVerse, int rangeEnd, String searchText, byte[] searchKey, byte category) {
        this.openDatabase(canvas, category);
        this.clearRange();
        this.startSurah = startSurah;
        this.searchText = searchText;
        this.searchKey = searchKey;
        this.startVerse = startVerse;
        this.endVerse = endVerse;
        this.rangeEnd = rangeEnd;
        this.searchMode = true;
    }

    final void clearRange() {
        this.startVerse = -1;
        this.endVerse = -1;
    }

    /**
     * Leaves text editing. It stops the command bar's blink and idle timers, drops both editing
     * flags and the key overlay, and empties the input so the next edit starts blank.
     */
    private void resetEditing() {
        this.commandBar.stopBlink();
        this.commandBar.stopIdle();
        this.dataEntryMode = false;
        this.dataSaveMode = false;
        this.menuOpen = false;
        this.textInput.clearText();
    }

    /**
     * Opens the delete confirmation. Setting showingMessage routes the next key to the
     * confirm/cancel branch of keyPressed, which deletes the selected group in mode 0 or the
     * selected entry in mode 1. The list's pending task is cancelled first, and the box is four
     * fontFamily units narrower than the screen.
     */
    private void showWaitMessage() {
        this.toolbar.cancelTask();
        this.messageBox.setWidth(AppConfig.screenWidth - 4 * AppConfig.fontFamily);
        this.showingMessage = true;
        byte[] bytes = {34, 32, 1, -33, 2, 13, 0, 30, -33, 54, 60, 93, -33, 21, 81, 22, 118, 112, -33, 29, 66, 6, 33, 11, -43};
        messageBox.show(this, bytes, (byte) 2, (byte) 3);
    }

    /**
     * Lays out the editing panel, which is three input line heights tall and centred vertically,
     * then raised by 5 pixels. Example with screenWidth 240, fontFamily 5, screenHeight 320 and a
     * 20 pixel line: listWidth is 210, listX is 15, the panel top is 125, the input sits at y 165
     * and the command bar at y 185. Callers set dataEntryMode or dataSaveMode around this call.
     */
    private void layoutInput() {
        byte[] bytes = {87, 25, 27, 0, 23, -33, 106, 13, 26, 28, -33, 8, 11, 32, 11, -33, -48};
        this.commandBar.attach(this, (byte) 14, (byte) 2);
        this.messageBox.setWidth(AppConfig.screenWidth - 2 * AppConfig.fontFamily);
        this.messageBox.setOffset(this.textInput.getLineHeight());
        int panelHeight = 3 * this.textInput.getLineHeight();
        messageBox.show(this, bytes, (byte) 2, (byte) 3);
        this.listWidth = AppConfig.screenWidth - 6 * AppConfig.fontFamily;
        int unitSize = this.textInput.getLineHeight();
        this.listX = (AppConfig.screenWidth - this.listWidth) / 2;
        int top = (AppConfig.screenHeight - panelHeight) / 2 - 5;
        this.listY = top + 2 * this.textInput.getLineHeight();
        this.textInput.setMode((byte) 7);
        this.textInput.init(this, this.listX, this.listY, this.listWidth, false, AppConfig.autoScroll);
        this.textInput.clearText();
        this.commandBar.setCellY((short)(top + 3 * this.textInput.getLineHeight()));
        this.commandBar.startBlink();
    }

    /**
     * During startup, the first call marks rendering, resets settingsScreen and runs a
     * SaveRunnable; later startup calls only paint settingsScreen. After startup the back buffer
     * is drawn first. Then comes the first overlay that applies: the message box, the editing
     * panel, the scrolling popup, the paused popup, or the list's scrolling row.
     */
    public final void paint(Graphics graphics) {
        if (starting) {
            Graphics g = graphics;
            if (this.rendering) {
                AppConfig.mainApp.settingsScreen.paint(g);
                return;
            }
            this.rendering = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            SaveRunnable saveTask = new SaveRunnable(this);
            // run is called directly on the Thread object, so the task executes on the painting
            // thread before paint returns.
            new Thread(saveTask).run();
            return;
        }
        // logoImage serves as the back buffer; redrawBuffer and its helpers draw into it through
        // getGraphics.
        graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (!this.showingMessage && !this.showingResult && !this.showingError) {
            if (!this.dataEntryMode && !this.dataSaveMode) {
                if (AppConfig.mainApp.pageScreen.isScrolling()) {
                    AppConfig.mainApp.pageScreen.paintOverlay(graphics);
                    return;
                }
                if (this.playing && AppConfig.mainApp.pageScreen.paused) {
                    AppConfig.mainApp.pageScreen.paint(graphics);
                    return;
                }
                if (this.toolbar.isScrolling()) {
                    this.toolbar.paintScrollingRow(graphics);
                    return;
                }
                return;
            }
            this.messageBox.paint(graphics);
            this.textInput.paint(graphics);
            // The cursor is drawn only when the command bar has flagged a pending repaint, and the
            // flag is cleared here so each flag draws the cursor once.
            if (this.commandBar.isRepaintPending()) {
                this.textInput.paintCursor(graphics);
                this.commandBar.setRepaintPending(false);
            }
            if (this.commandBar.isKeyHeld()) {
                this.commandBar.paint(graphics);
            }
            if (this.menuOpen) {
                this.popupMenu.paint(graphics);
            }
            return;
        }
        // Any open message box forces full-screen mode on and is drawn alone over the buffer.
        AppConfig.fullScreen = true;
        this.messageBox.paint(graphics);
    }

    /**
     * Dispatches to the first state that applies, in this order: paused popup and startup swallow
     * every key, then the error box, search result box, delete confirmation, text editing, search
     * mode, popup menu, and finally the plain list. Because the checks run in this order, an
     * earlier state wins when more than one flag is set. Within each state the -6/-5/-21 group
     * confirms and the -7/-11/-22 group backs out.
     */
    protected final void keyPressed(int keyCode) {
        if (AppConfig.mainApp.pageScreen.paused) {
            return;
        }
        if (this.starting) {
            return;
        }
        // Any confirm key dismisses the error and rebuilds the list and buffer; other keys are
        // ignored.
        if (this.showingError) {
            int code = keyCode;
            switch (code) {
                case -6:
                case -5:
                case -21:
                    this.showingError = false;
                    this.refreshList();
                    this.redrawBuffer();
                    this.repaint();
                    break;
            }
            return;
        }
        // After a search add, any confirm key leaves for previousCanvas whether or not the add
        // succeeded.
        if (this.showingResult) {
            int code2 = keyCode;
            switch (code2) {
                case -6:
                case -5:
                case -21:
                    this.showingMessage = false;
                    AppConfig.mainApp.setCanvas(this.previousCanvas);
                    break;
            }
            return;
        }
        if (this.showingMessage) {
            int code = keyCode;
            switch (code) {
                // Cancel closes the confirmation without deleting anything.
                case -7:
                case -11:
                case -22:
                    this.showingMessage = false;
                    this.refreshList();
                    this.redrawBuffer();
                    break;
                case -6:
                case -5:
                case -21:
                    this.showingMessage = false;
                    // Deleting a group: index is the group's position in the lookup store, one
                    // below its list row because of the header row.
                    if (this.mode == 0) {
                        ContentsScreen other = this;
                        RecordStoreIndex database = this.database;
                        int index = other.selectedIndex - 1;
                        RecordStoreIndex database2 = database;
                        database.getKeysForGroup(index);
                        RecordStoreIndex database3 = database2;
                        // getKeysForGroup is called first, and each position in matchIndexes is
                        // then dropped from the parallel arrays. Subtracting group accounts for
                        // the earlier removals in this loop, each of which shifts later positions
                        // down by one. For example, matches {2, 5, 7} are removed at 2, 4 and 5.
                        // This holds only if matchIndexes is ascending.
                        if (database2.matchIndexes != null) {
                            for (int group = 0; group < database3.matchIndexes.length; group++) {
                                int shift = database3.matchIndexes[group] - group;
                                ByteCodec codec = AppConfig.mainApp.painter;
                                database3.keys = ByteCodec.removeInt(database3.keys, shift);
                                ByteCodec codec2 = AppConfig.mainApp.painter;
                                database3.groups = ByteCodec.removeInt(database3.groups, shift);
                                // values holds valuesPerItem slots per entry, so entry shift
                                // starts at shift * valuesPerItem. Removing at that same position
                                // valuesPerItem times drops the whole block; with shift 4 and
                                // valuesPerItem 3 the slots 12, 13 and 14 go.
                                for (int p = 0; p < database3.valuesPerItem; p++) {
                                    ByteCodec codec3 = AppConfig.mainApp.painter;
                                    database3.values = ByteCodec.removeInt(database3.values, shift * database3.valuesPerItem);
                                }
                                database3.texts = RecordStoreIndex.removeString(database3.texts, shift);
                                database3.blobs = RecordStoreIndex.removeBytes(database3.blobs, shift);
                            }
                        }
                        // The trimmed arrays are saved before the group's own lookup record is
                        // deleted.
                        database3.save(false);
                        RecordStoreHelper storage = database2.storage;
                        RecordStoreHelper.countRecords(database2.lookupStore);
                        RecordStoreHelper storage2 = database2.storage;
                        // The record id is looked up by position because record ids need not match
                        // positions after deletions; refreshList builds its rows in the same
                        // listRecordIds order.
                        int recordId = RecordStoreHelper.listRecordIds(database2.lookupStore)[index];
                        RecordStoreHelper storage3 = database2.storage;
                        RecordStoreHelper.deleteRecord(database2.lookupStore, recordId);
                        RecordStoreHelper storage4 = database2.storage;
                        RecordStoreHelper.listRecordIds(database2.lookupStore);
                        other.refreshList();
                        // Selects the row above the deleted one.
                        if (other.selectedIndex > 0) {
                            other.toolbar.scrollToItem((short)(other.selectedIndex - 1));
                        } else {
                            other.toolbar.resetPosition();
                        }
                        other.redrawBuffer();
                        other.repaint();
                    } else if (this.mode == 1) {
                        ContentsScreen other = this;
                        int selected = this.toolbar.getSelectedItem();
                        other.database.removeEntry(selected);
                        other.currentResults = other.database.getEntriesForGroup(other.selectedIndex - 1);
                        other.refreshList();
                        if (selected > 0) {
                            other.toolbar.scrollToItem((short)(selected - 1));
                        } else {
                            other.toolbar.resetPosition();
                        }
                        other.redrawBuffer();
                        other.repaint();
                    }
                    break;
            }
            this.repaint();
            return;
        }
        if (this.dataEntryMode || this.dataSaveMode) {
            int code = keyCode;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    this.goBack();
                    return;
                case -6:
                case -5:
                case -21:
                    // A new group is appended as a new lookup record only when the input holds at
                    // least one byte; an empty input leaves editing open.
                    if (this.dataEntryMode) {
                        ContentsScreen other = this;
                        byte[] bytes;
                        if ((bytes = this.textInput.getTextBytes()) != null && bytes.length > 0) {
                            RecordStoreIndex database;
                            RecordStoreHelper storage = (database = other.database).storage;
                            RecordStoreHelper.addRecord(database.lookupStore, bytes);
                            RecordStoreHelper storage2 = database.storage;
                            RecordStoreHelper.listRecordIds(database.lookupStore);
                            other.resetEditing();
                            other.refreshList();
                            // The list is rebuilt and its last row selected.
                            other.toolbar.moveToEnd();
                            other.redrawBuffer();
                            other.repaint();
                        }
                    }
                    // Rename overwrites the selected group's lookup record in place with
                    // setRecord, keeping its record id and its list position.
                    if (this.dataSaveMode) {
                        ContentsScreen other = this;
                        byte[] bytes;
                        if ((bytes = this.textInput.getTextBytes()) != null && bytes.length > 0) {
                            RecordStoreIndex database = other.database;
                            int index = other.selectedIndex - 1;
                            byte[] bytes1 = bytes;
                            RecordStoreIndex database2 = database;
                            RecordStoreHelper storage = database.storage;
                            int recordId = RecordStoreHelper.listRecordIds(database2.lookupStore)[index];
                            RecordStoreHelper storage2 = database2.storage;
                            RecordStoreHelper.setRecord(database2.lookupStore, bytes1, recordId);
                            other.resetEditing();
                            other.refreshList();
                            other.toolbar.scrollToItem(other.selectedIndex);
                            other.redrawBuffer();
                            other.repaint();
                        }
                        return;
                    }
                    break;
                // These keys edit the text: two of them move the cursor, -8 deletes a character,
                // and any other code goes to the command bar.
                case -4:
                    if (this.textInput.moveCursorBack()) {
                        this.repaint();
                        return;
                    }
                    break;
                case -3:
                    if (this.textInput.moveCursorForward()) {
                        this.repaint();
                        return;
                    }
                    break;
                case -8:
                    this.clearInput();
                    this.repaint();
                    return;
                default:
                    this.commandBar.onKeyPress(code);
                    break;
            }
            return;
        }
        // In search mode the list can only move, back out, or file the search into the selected
        // group through handleSelect.
        if (this.searchMode) {
            int code = keyCode;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    this.goBack();
                    break;
                case -6:
                case -5:
                case -21:
                    this.handleSelect();
                    return;
                case -1:
                    this.scrollUp();
                    return;
                case -2:
                    this.scrollDown();
                    return;
            }
            return;
        }
        // While the popup menu is open, confirm acts on the menu. On the header row the menu has a
        // single entry, which opens DownloadScreen in mode 5.
        if (this.playing) {
            int code = keyCode;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    this.goBack();
                    break;
                case -6:
                case -5:
                case -21:
                    ContentsScreen other = this;
                    if (this.selectedIndex == 0) {
                        other.playing = false;
                        other.starting = true;
                        DownloadScreen downloadScreen;
                        (downloadScreen = new DownloadScreen(AppConfig.mainApp, other, (byte) 5)).initState();
                        AppConfig.mainApp.setCanvas(downloadScreen);
                        return;
                    }
                    // For a group row the menu has three entries: 0 asks to confirm deleting the
                    // group, 1 opens the rename editor prefilled with the group's bytes, and 2
                    // opens DownloadScreen in mode 5. starting is set before leaving, so the next
                    // paint of this screen rebuilds it.
                    int menuIndex = AppConfig.mainApp.pageScreen.selectedIndex;
                    AppConfig.mainApp.pageScreen.cancelScroll();
                    other.playing = false;
                    switch (menuIndex) {
                        case 0:
                            other.playing = false;
                            other.refreshList();
                            other.redrawBuffer();
                            other.showWaitMessage();
                            return;
                        case 1:
                            other.refreshList();
                            other.toolbar.scrollToItem(other.selectedIndex);
                            other.redrawBuffer();
                            other.dataSaveMode = true;
                            other.layoutInput();
                            other.toolbar.cancelTask();
                            other.textInput.setText(other.selectedRecord);
                            other.repaint();
                            return;
                        case 2:
                            other.starting = true;
                            DownloadScreen downloadScreen2;
                            (downloadScreen2 = new DownloadScreen(AppConfig.mainApp, other, (byte) 5)).initState();
                            AppConfig.mainApp.setCanvas(downloadScreen2);
                            return;
                        default:
                            return;
                    }
                case -2:
                    this.scrollDown();
                    return;
                case -1:
                    this.scrollUp();
                    return;
            }
            return;
        }
        // Plain list: in mode 0 the -6/-21 keys open the popup menu for the selected row, and in
        // mode 1 they ask to delete the selected entry. The -5 key opens the row through
        // handleSelect.
        switch (keyCode) {
            case -11:
            case -7:
            case -22:
                this.goBack();
                return;
            case -6:
            case -21:
                if (this.mode == 0) {
                    this.selectedIndex = (short) this.toolbar.getSelectedItem();
                    this.selectedRecord = this.toolbar.getItem(this.selectedIndex);
                    this.toolbar.cancelTask();
                    ContentsScreen other = this;
                    if (this.selectedIndex == 0) {
                        // The header row gets one menu entry and group rows get three; configure
                        // sizes the menu before the entries are set.
                        byte[][] entries = {{12, 0, 29, 25, 22, 1}};
                        ListPanel menu = AppConfig.mainApp.pageScreen;
                        Image logo = AppConfig.logoImage;
                        menu.configure(entries.length);
                        AppConfig.mainApp.pageScreen.setEntries(entries, other);
                    } else {
                        byte[][] entries = {{54, 60, 93}, {26, 32, 13, 0, 32, 16}, {12, 0, 29, 25, 22, 1}};
                        ListPanel menu = AppConfig.mainApp.pageScreen;
                        Image logo = AppConfig.logoImage;
                        menu.configure(entries.length);
                        AppConfig.mainApp.pageScreen.setEntries(entries, other);
                    }
                    AppConfig.mainApp.pageScreen.resetWindow();
                    this.playing = true;
                    this.repaint();
                    return;
                }
                if (this.mode == 1) {
                    this.showWaitMessage();
                    this.repaint();
                    return;
                }
                return;
            case -5:
                this.handleSelect();
                return;
            case -2:
                this.scrollDown();
                return;
            case -1:
                this.scrollUp();
        }
    }

    /**
     * Releasing any key while editing restarts the command bar's blink.
     */
    protected final void keyReleased(int keyCode) {
        if (this.dataEntryMode || this.dataSaveMode) {
            this.commandBar.startBlink();
        }
    }

    /**
     * Backs out one level. It closes the popup menu first, otherwise leaves editing. Failing
     * those, mode 1 returns to the group list with the group reselected, and mode 0 leaves for
     * previousCanvas. Only category 0 closes its two stores on the way out.
     */
    private void goBack() {
        if (this.playing) {
            this.playing = false;
            this.refreshList();
            this.redrawBuffer();
            this.repaint();
            return;
        }
        if (this.dataEntryMode || this.dataSaveMode) {
            this.resetEditing();
            this.repaint();
            return;
        }
        this.toolbar.cancelTask();
        if (this.mode == 0) {
            if (this.category == 0) {
                RecordStoreIndex database;
                RecordStoreHelper storage = (database = this.database).storage;
                RecordStoreHelper.closeStore(database.dataStore);
                RecordStoreHelper storage2 = database.storage;
                RecordStoreHelper.closeStore(database.lookupStore);
            }
            AppConfig.mainApp.setCanvas(this.previousCanvas);
            return;
        }
        if (this.mode == 1) {
            this.mode = 0;
            this.refreshList();
            this.toolbar.scrollToItem(this.selectedIndex);
            this.redrawBuffer();
            this.repaint();
        }
    }

    /**
     * In mode 1, opens the selected entry in the viewer for its category and sets starting so this
     * screen rebuilds when shown again. Categories 1 to 3 first look the entry's text up in a
     * category-specific name table; a miss (-1) shows an error box instead, and a hit is stored in
     * AppConfig before the viewer opens. In mode 0, the header row starts adding a group, and a
     * group row either opens its entries or, in search mode, files the pending search into that
     * group.
     */
    private void handleSelect() {
        if (mode == 1) {
            toolbar.cancelTask();
            switch (category) {
                case 0:
                    starting = true;
                    selectedItem = (short) toolbar.getSelectedItem();
                    AppConfig.mainApp.historyScreen.openWith(currentResults.indices[selectedItem], currentResults.lengths[selectedItem], this);
                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.historyScreen);
                    return;
                case 1: {
                    selectedItem = (short) toolbar.getSelectedItem();
                    ByteCodec codec = AppConfig.mainApp.painter;
                    int index;
                    if ((index = ByteCodec.indexOf(currentResults.texts[selectedItem], AppConfig.styleNamesB)) != -1) {
                        starting = true;
                        AppConfig.sortOrder = (byte) index;
                        ReadingCanvas indexScreen;
                        (indexScreen = new ReadingCanvas(this, (byte) 0)).setPosition(currentResults.indices[selectedItem], currentResults.values[selectedItem]);
                        AppConfig.mainApp.setCanvas(indexScreen);
                        return;
                    }
                    showingError = true;
                    toolbar.cancelTask();
                    this.messageBox.setWidth(AppConfig.screenWidth - 4 * AppConfig.fontFamily);
                    byte[] bytes = {72, 27, 4, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    this.messageBox.show(this, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
                case 2: {
                    selectedItem = (short) toolbar.getSelectedItem();
                    ByteCodec codec = AppConfig.mainApp.painter;
                    int index;
                    if ((index = ByteCodec.indexOf(currentResults.texts[selectedItem], AppConfig.styleNamesA)) != -1) {
                        AppConfig.menuState = (byte) index;
                        starting = true;
                        AppConfig.keepScreenOn = true;
                        // A non-zero keyA flag at the found position sends the entry to
                        // colorScreen; otherwise it goes to soundScreen with a fixed count of 114.
                        if (AppConfig.keyA[AppConfig.menuState] != 0) {
                            AppConfig.mainApp.colorScreen.openSearchAt(currentResults.indices[selectedItem], currentResults.values[selectedItem], currentResults.lengths[selectedItem], this);
                            AppConfig.mainApp.setCanvas(AppConfig.mainApp.colorScreen);
                            return;
                        }
                        AppConfig.mainApp.soundScreen.openPageAt(currentResults.indices[selectedItem], currentResults.values[selectedItem], currentResults.lengths[selectedItem], 114, this);
                        AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                        return;
                    }
                    showingError = true;
                    toolbar.cancelTask();
                    this.messageBox.setWidth(AppConfig.screenWidth - 4 * AppConfig.fontFamily);
                    byte[] bytes = {5, 13, 8, 22, 113, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 10, 12, -33, 19, 33, 66, 41, -33, 5, 13, 8, 22, 113, -33, 29, 1, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    this.messageBox.show(this, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
                case 3: {
                    selectedItem = (short) toolbar.getSelectedItem();
                    ByteCodec codec = AppConfig.mainApp.painter;
                    int index;
                    if ((index = ByteCodec.indexOf(currentResults.texts[selectedItem], AppConfig.styleNamesC)) != -1) {
                        ByteCodec codec2 = AppConfig.mainApp.painter;
                        // The count passed to soundScreen comes from the entry's index through
                        // countFor.
                        short code = ByteCodec.countFor(currentResults.indices[selectedItem]);
                        starting = true;
                        AppConfig.itemState = (byte) index;
                        AppConfig.keepScreenOn = false;
                        AppConfig.mainApp.soundScreen.openPageAt(currentResults.indices[selectedItem], currentResults.values[selectedItem], currentResults.lengths[selectedItem], code, this);
                        AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
                        return;
                    }
                    showingError = true;
                    toolbar.cancelTask();
                    this.messageBox.setWidth(AppConfig.screenWidth - 4 * AppConfig.fontFamily);
                    byte[] bytes = {5, 95, 66, 33, 13, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 10, 12, -33, 19, 33, 66, 41, -33, 5, 95, 66, 33, 13, -33, 29, 1, -33, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    this.messageBox.show(this, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
            }
            return;
        }
        toolbar.cancelTask();
        short s = (short) toolbar.getSelectedItem();
        selectedIndex = s;
        // Row 0 is the header row, so selecting it opens the editor for a new group.
        if (s == 0) {
            dataEntryMode = true;
            layoutInput();
            repaint();
            return;
        }
        if (!searchMode) {
            // A group with no entries leaves the screen in mode 0, with the empty result kept in
            // currentResults.
            currentResults = database.getEntriesForGroup(s - 1);
            if (currentResults != null && currentResults.indices != null && currentResults.indices.length > 0) {
                mode = 1;
                refreshList();
                redrawBuffer();
                repaint();
                return;
            }
        } else {
            boolean added;
            // s - 1 converts the list row to the group position. Category 0 entries are stored
            // without rangeEnd, while the other categories pass it as an extra value. Either way
            // the result box is shown, and the next confirm key leaves the screen.
            if (category == 0) {
                added = database.addEntry(startSurah, startVerse, endVerse, searchText, searchKey, s - 1);
            } else {
                added = database.addEntryWithExtra(startSurah, startVerse, endVerse, rangeEnd, searchText, searchKey, s - 1);
            }
            this.messageBox.setWidth(AppConfig.screenWidth - 4 * AppConfig.fontFamily);
            this.showingResult = true;
            if (added) {
                byte[] bytes = {44, 37, 41, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 0, 24, 47, 1, 20, -33, 68, 11, -51};
                this.messageBox.show(this, bytes, (byte) 2, (byte) 1);
                return;
            }
            byte[] bytes = {44, 37, 41, -33, 0, 24, 47, 1, 20, -33, 24, 69, 11, -51};
            this.messageBox.show(this, bytes, (byte) 1, (byte) 1);
        }
    }

    /**
     * Repaints the whole back buffer: background, message 11, a drawSegments call whose arguments
     * depend on mode and search mode, and finally the list. Callers run it after changing list
     * content or selection so that paint copies a current buffer.
     */
    private void redrawBuffer() {
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics graphics;
        Graphics g = graphics = AppConfig.logoImage.getGraphics();
        MenuCanvas mainMenu;
        (mainMenu = AppConfig.mainApp.gameCanvas).drawBackground(graphics, false);
        AppConfig.mainApp.commandHandler.drawMessageById(g, 11);
        if (mode == 0) {
            if (searchMode) {
                AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 2);
            } else {
                AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 4, (byte) 5, (byte) 3);
            }
        } else if (mode == 1) {
            AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 16, (byte) 5, (byte) 3);
        }
        paintBackground();
    }

    /**
     * Draws the popup menu into the back buffer on top of what is already there; it is used after
     * the menu's selection moves.
     */
    private static void paintAudioPanel() {
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics graphics;
        Graphics g = graphics = AppConfig.logoImage.getGraphics();
        ListPanel menu = AppConfig.mainApp.pageScreen;
        menu.paint(g);
    }

    /**
     * Draws the list into the back buffer; when paintContent returns false, the whole buffer is
     * filled with the list background colour.
     */
    private void paintBackground() {
        ByteCodec codec = AppConfig.mainApp.painter;
        Graphics graphics;
        Graphics g = graphics = AppConfig.logoImage.getGraphics();
        if (!this.toolbar.paintContent(g)) {
            g.setColor(ListScreen.backgroundColor);
            g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        }
    }

    /**
     * While the popup is open, moving changes the menu's selection and only the menu is redrawn;
     * otherwise the list moves and the full buffer is rebuilt.
     */
    private void scrollUp() {
        if (playing) {
            AppConfig.mainApp.pageScreen.moveUp();
            paintAudioPanel();
            repaint();
            return;
        }
        toolbar.movePrevious();
        redrawBuffer();
        repaint();
    }

    private void scrollDown() {
        if (playing) {
            AppConfig.mainApp.pageScreen.moveDown();
            paintAudioPanel();
            repaint();
            return;
        }
        toolbar.moveNext();
        redrawBuffer();
        repaint();
    }

    /**
     * Held keys repeat the press handling, so scrolling and character input keep going while a key
     * is held.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Every press starts a gesture on the aboutScreen tracker. During editing, a tap inside the
     * input toggles the key overlay and opens it with argument 3.
     */
    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
        if ((dataEntryMode || dataSaveMode) && textInput.contains(x, y)) {
            menuOpen = !menuOpen;
            if (menuOpen) {
                popupMenu.open((byte) 3, this);
            }
            repaint();
        }
    }

    /**
     * With the overlay open, a release is first hit-tested against it, and 300 lets the release
     * fall through to gesture handling. Codes 311, 313 and 314 move the cursor back, move it
     * forward or delete. A few codes are ignored, and any other code is inserted as a character.
     */
    protected final void pointerReleased(int x, int y) {
        int hit;
        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
        if (menuOpen && (hit = popupMenu.hitTest(x, y)) != 300) {
            // 301 and 302 are ignored
            if (hit != 301 && hit != 302) {
                switch (hit) {
                    case -32:
                    case 310:
                    case 312:
                        return;
                    case 311:
                        if (textInput.moveCursorBack()) {
                            repaint();
                            return;
                        }
                        break;
                    case 313:
                        if (textInput.moveCursorForward()) {
                            repaint();
                            return;
                        }
                        break;
                    case 314:
                        clearInput();
                        repaint();
                        return;
                    default:
                        sendKey(hit, true);
                        repaint();
                        break;
                }
            }
            return;
        }
        // For gesture 20 the touched row of the popup or list is selected; touching the row that
        // was already selected acts like the -5 key. Gestures 31, 32 and 33 replay the -6, -5 and
        // -7 keys.
        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
            case 20:
                if (playing) {
                    ListPanel menu = AppConfig.mainApp.pageScreen;
                    int prevIdx = menu.selectedIndex;
                    int sel;
                    if ((sel = AppConfig.mainApp.pageScreen.handleTouch(x, y)) != -1) {
                        if (sel == prevIdx) {
                            keyPressed(-5);
                            return;
                        }
                        paintAudioPanel();
                        repaint();
                        return;
                    }
                    return;
                }
                int prevIdx2 = toolbar.getSelectedItem();
                int sel2;
                if ((sel2 = toolbar.itemAt(x, y)) != -1) {
                    if (sel2 == prevIdx2) {
                        keyPressed(-5);
                        return;
                    }
                    paintBackground();
                    repaint();
                    return;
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
        }
    }

    /**
     * Drags are mapped to key codes -2, -4, -1 and -3, which scroll the list or move the cursor
     * just as in keyPressed.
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
        }
    }

    /**
     * Rebuilds the list rows from storage or from currentResults and restores the selection; mode
     * 1 without results falls back to mode 0.
     */
    private void refreshList() {
        if (mode == 1 && currentResults == null) {
            mode = 0;
        }
        if (mode == 0) {
            AppConfig.fullScreen = true;
        } else if (mode == 1) {
            AppConfig.fullScreen = AppConfig.autoScroll;
        }
        this.toolbar.setFillColor(ScrollPanel.colorAccent);
        this.toolbar.setStrokeColor(ScrollPanel.colorBack);
        short width = (short) AppConfig.screenWidth;
        // The list sits between the shared header and footer; with a 320 pixel screen and a 20
        // pixel header and footer, it is 280 pixels tall.
        short height = (short) (AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight));

        this.toolbar.attach(this, (short) ScreenRenderer2.headerHeight, width, height);
        // Mode 0: row 0 is the fixed header, followed by one row per lookup record in
        // listRecordIds order; with no records only the header is shown.
        if (mode == 0) {
            RecordStoreIndex database = this.database;
            byte[] header = {5, 88, 13, 32, 94, -33, 106, 13, 26, 28, -33, 8, 11, 32, 11, -33, -51, -51, -51};
            RecordStoreIndex database2 = database;
            byte[][] rows = new byte[1][];
            rows[0] = new byte[0];
            RecordStoreHelper countStore = database2.storage;
            byte[][] rows2;
            if (RecordStoreHelper.countRecords(database2.lookupStore) == 0) {
                (rows2 = new byte[1][])[0] = header;
            } else {
                RecordStoreHelper listIds = database2.storage;
                int[] ids = RecordStoreHelper.listRecordIds(database2.lookupStore);
                if (ids.length == 0) {
                    (rows2 = new byte[1][])[0] = header;
                } else {
                    // Allocate rows array once with correct size
                    rows2 = new byte[ids.length + 1][];
                    (rows2)[0] = header;
                    int i = 1;
                    while (i <= ids.length) {
                        RecordStoreHelper getRec = database2.storage;
                        rows2[i] = RecordStoreHelper.getRecord(database2.lookupStore, ids[i - 1]);
                        i++;
                    }
                }
            }
            this.toolbar.setByteItems(rows2);
            this.toolbar.scrollToItem(this.selectedIndex);
        } else {
            // Mode 1: each row is assembled byte by byte from fixed prefixes, the decimal digits
            // of values[i], and the name at indices[i] - 1 in gameCanvas's string table, which
            // treats indices as 1-based.
            byte[][] rows2 = new byte[this.currentResults.indices.length][];
            byte[] translationPrefix = {5, 13, 8, 22, 113, -33};
            byte[] tafsirPrefix = {5, 95, 66, 33, 13, -33};
            byte[] verseSeparator = {-33, -52, -33, 34, 32, 113, -33};
            if (category == 0) {
                // Category 0 row layout is prefix, name, separator, digits. With a 6-byte name and
                // value 12 the row is 5 + 6 + 7 + 2 = 20 bytes, with the name at 5, the separator
                // at 11 and the digits at 18.
                byte[] quranPrefix = {15, 27, 12, 28, -33};
                int i = 0;
                while (i < rows2.length) {
                    MenuCanvas mainMenu;
                    byte[] surahName = (mainMenu = AppConfig.mainApp.gameCanvas).getStringTable()[currentResults.indices[i] - 1];
                    ByteCodec codec = AppConfig.mainApp.painter;
                    byte[] verseBytes = ByteCodec.toBytes(Integer.toString(currentResults.values[i]));
                    int total = quranPrefix.length + verseSeparator.length + surahName.length + verseBytes.length;
                    rows2[i] = new byte[total];
                    System.arraycopy(quranPrefix, 0, rows2[i], 0, quranPrefix.length);
                    int pos = 0 + quranPrefix.length;
                    System.arraycopy(surahName, 0, rows2[i], pos, surahName.length);
                    pos += surahName.length;
                    System.arraycopy(verseSeparator, 0, rows2[i], pos, verseSeparator.length);
                    System.arraycopy(verseBytes, 0, rows2[i], pos + verseSeparator.length, verseBytes.length);
                    i++;
                }
            } else {
                // The other categories put the entry's own text first, after a category prefix
                // that is empty for category 1, then sourcePrefix, name, separator and digits.
                // With a 6-byte prefix, 10 bytes of text, a 6-byte name and value 12, the row is 6
                // + 10 + 7 + 6 + 7 + 2 = 38 bytes.
                byte[] sourcePrefix = {-52, -33, 15, 27, 12, 28, -33};
                int i = 0;
                while (i < rows2.length) {
                    MenuCanvas mainMenu;
                    byte[] surahName = (mainMenu = AppConfig.mainApp.gameCanvas).getStringTable()[currentResults.indices[i] - 1];
                    ByteCodec codec2 = AppConfig.mainApp.painter;
                    byte[] verseBytes = ByteCodec.toBytes(Integer.toString(currentResults.values[i]));
                    byte[] textBytes = currentResults.byteRows[i];
                    byte[] prefix = new byte[0];
                    if (category == 2) {
                        prefix = translationPrefix;
                    } else if (category == 3) {
                        prefix = tafsirPrefix;
                    }
                    int total = prefix.length + textBytes.length + sourcePrefix.length + verseSeparator.length + surahName.length + verseBytes.length;
                    rows2[i] = new byte[total];
                    System.arraycopy(prefix, 0, rows2[i], 0, prefix.length);
                    int pos = 0 + prefix.length;
                    System.arraycopy(textBytes, 0, rows2[i], pos, textBytes.length);
                    pos += textBytes.length;
                    System.arraycopy(sourcePrefix, 0, rows2[i], pos, sourcePrefix.length);
                    pos += sourcePrefix.length;
                    System.arraycopy(surahName, 0, rows2[i], pos, surahName.length);
                    pos += surahName.length;
                    System.arraycopy(verseSeparator, 0, rows2[i], pos, verseSeparator.length);
                    System.arraycopy(verseBytes, 0, rows2[i], pos + verseSeparator.length, verseBytes.length);
                    i++;
                }
            }
            this.toolbar.setByteItems(rows2);
            this.toolbar.scrollToItem(this.selectedItem);
        }
        this.toolbar.updateRowInPage();
    }

    private void clearInput() {
        this.textInput.deleteChar();
    }

    /**
     * Inserts the character for keyCode at the cursor; pointerReleased calls it with repeat true
     * for each overlay key.
     */
    public final void sendKey(int keyCode, boolean repeat) {
        this.textInput.insertChar(keyCode, repeat);
    }

    /**
     * Acts only on a rotation of the visible, fully started screen, detected as the new width and
     * height equalling the stored height and width swapped. It lays out again through gameCanvas
     * and rebuilds the list, buffer and input bounds, advancing settingsScreen twice along the
     * way. Then it drops any message, popup and editing state and reselects the row that was
     * selected before.
     */
    protected final void sizeChanged(int width, int height) {
        if (AppConfig.mainApp.getCurrentDisplayable() == this && width == AppConfig.screenHeight && height == AppConfig.screenWidth && !this.starting) {
            int prevSelected = toolbar.getSelectedItem();
            this.rendering = true;
            MenuCanvas mainMenu = AppConfig.mainApp.gameCanvas;
            mainMenu.resizeTo(width, height, this, 2);
            AppConfig.mainApp.settingsScreen.advance();
            this.refreshList();
            this.redrawBuffer();
            this.textInput.setBounds(this.listX, this.listY, this.listWidth);
            this.textInput.reset();
            AppConfig.mainApp.settingsScreen.advance();
            this.rendering = false;
            if (this.showingMessage) {
                this.showingMessage = false;
            }
            if (this.dataEntryMode || this.dataSaveMode) {
                this.resetEditing();
            }
            this.showingMessage = false;
            this.playing = false;
            this.dataSaveMode = false;
            this.dataEntryMode = false;
            this.toolbar.scrollToItem(prevSelected);
            this.repaint();
        }
    }

    /**
     * Finishes the startup phase armed by openDatabase. It builds the list and the back buffer,
     * advancing settingsScreen around the list build, then clears rendering and starting so paint
     * and keyPressed take their normal paths.
     */
    static void resume(ContentsScreen screen) {
        AppConfig.mainApp.settingsScreen.advance();
        screen.refreshList();
        AppConfig.mainApp.settingsScreen.advance();
        screen.redrawBuffer();
        screen.rendering = false;
        screen.starting = false;
        screen.repaint();
    }
}
