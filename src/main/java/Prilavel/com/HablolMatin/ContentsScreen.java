package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContentsScreen extends Canvas {
    private Labels toolbar;
    private boolean starting = true;
    private boolean rendering = false;
    private Canvas previousCanvas;
    private short selectedIndex = 0;
    private short selectedItem = 0;
    private BookmarkStore database;
    private MessageBox messageBox;
    private boolean dataEntryMode = false;
    private boolean dataSaveMode = false;
    private boolean showingMessage = false;
    private boolean showingResult = false;
    private boolean showingError = false;
    private VirtualKeypad commandBar;
    private int listWidth;
    private int listX;
    private int listY;
    private boolean menuOpen = false;
    private PopupMenu popupMenu;
    private boolean playing = false;
    private byte[] selectedRecord;
    private byte mode = 0;
    private TextEditor textInput;
    private byte category = 0;
    int startSurah;
    int startVerse;
    int endVerse;
    private int rangeEnd;
    String searchText;
    byte[] searchKey;
    boolean searchMode = false;
    private BookmarkList currentResults;

    /**
     * The widgets come from MainMidlet and are shared with other screens, so the text input is
     * cleared on construction.
     */
    public ContentsScreen() {
        // Enable fullscreen mode
        setFullScreenMode(true);
        this.toolbar = MainMidlet.instance.labels;
        this.popupMenu = MainMidlet.instance.imageOverlay;
        this.commandBar = MainMidlet.instance.softKeys;
        this.messageBox = MainMidlet.instance.inputBox;
        this.textInput = MainMidlet.instance.textLayout;
        this.textInput.clear();
        this.mode = 0;
    }

    /**
     * Each category pairs a lookup store and a data store, both suffixed with lastQuery. Quran
     * entries keep 2 values each and the others keep 3. Any other category leaves the stores
     * unnamed and unloaded.
     */
    public final void openDatabase(Canvas previousCanvas, byte category) {
        this.database = new BookmarkStore();
        this.category = category;
        switch (category) {
            case 0:
                this.database.lookupStoreName = new StringBuffer("GTQuranDB").append(MainMidlet.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNQuranDB").append(MainMidlet.lastQuery).toString();
                this.database.valuesPerItem = 2;
                this.database.load();
                break;
            case 1:
                this.database.lookupStoreName = new StringBuffer("GTTartilDB").append(MainMidlet.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTartilDB").append(MainMidlet.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
            case 2:
                this.database.lookupStoreName = new StringBuffer("GTTarjomehDB").append(MainMidlet.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTarjomehDB").append(MainMidlet.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
            case 3:
                this.database.lookupStoreName = new StringBuffer("GTTafsirDB").append(MainMidlet.lastQuery).toString();
                this.database.dataStoreName = new StringBuffer("PNTafsirDB").append(MainMidlet.lastQuery).toString();
                this.database.valuesPerItem = 3;
                this.database.load();
                break;
        }
        this.previousCanvas = previousCanvas;
        // Forces the loading pass on the next paint.
        this.starting = true;
        this.rendering = false;
        this.searchMode = false;
    }

    /**
     * openDatabase clears searchMode, so the range and searchMode are set after it.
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

    /**
     * -1 marks that no verse range is set.
     */
    final void clearRange() {
        this.startVerse = -1;
        this.endVerse = -1;
    }

    private void resetEditing() {
        this.commandBar.reset();
        this.commandBar.clear();
        this.dataEntryMode = false;
        this.dataSaveMode = false;
        this.menuOpen = false;
        this.textInput.clear();
    }

    private void showWaitMessage() {
        this.toolbar.pause();
        this.messageBox.setWidth(MainMidlet.screenWidth - 4 * MainMidlet.fontFamily);
        this.showingMessage = true;
        byte[] bytes = {34, 32, 1, -33, 2, 13, 0, 30, -33, 54, 60, 93, -33, 21, 81, 22, 118, 112, -33, 29, 66, 6, 33, 11, -43};
        messageBox.show(this, bytes, (byte) 2, (byte) 3);
    }

    /**
     * Centres the text field. With a 240-pixel screen and fontFamily 8, it is 192 wide at x 24.
     * With a 320-pixel height and unit 20, top is 125, the field sits at 165 and the keypad row at
     * 185.
     */
    private void layoutInput() {
        byte[] bytes = {87, 25, 27, 0, 23, -33, 106, 13, 26, 28, -33, 8, 11, 32, 11, -33, -48};
        this.commandBar.attach(this, (byte) 14, (byte) 2);
        this.messageBox.setWidth(MainMidlet.screenWidth - 2 * MainMidlet.fontFamily);
        this.messageBox.setOffset(MainMidlet.instance.metrics.unit);
        int panelHeight = 3 * MainMidlet.instance.metrics.unit;
        messageBox.show(this, bytes, (byte) 2, (byte) 3);
        this.listWidth = MainMidlet.screenWidth - 6 * MainMidlet.fontFamily;
        int unitSize = MainMidlet.instance.metrics.unit;
        this.listX = (MainMidlet.screenWidth - this.listWidth) / 2;
        int top = (MainMidlet.screenHeight - panelHeight) / 2 - 5;
        this.listY = top + 2 * MainMidlet.instance.metrics.unit;
        this.textInput.setMode((byte) 7);
        this.textInput.init(this, this.listX, this.listY, this.listWidth, false, MainMidlet.touchScreen);
        this.textInput.clear();
        this.commandBar.setCellY((short)(top + 3 * MainMidlet.instance.metrics.unit));
        this.commandBar.refresh();
    }

    public final void paint(Graphics graphics) {
        // The first paint after opening runs the load task once and shows the loading screen.
        // rendering makes later paints only redraw the loading screen until resume clears
        // starting.
        if (starting) {
            Graphics g = graphics;
            ContentsScreen self = this;
            if (self.rendering) {
                MainMidlet.instance.loadingScreen.paint(g);
                return;
            }
            self.rendering = true;
            MainMidlet.instance.loadingScreen.start(self, 3);
            SaveRunnable saveTask = new SaveRunnable(self);
            // run() is called directly, not start(), so the task executes on the calling thread
            // and this paint does not return until it finishes.
            new Thread(saveTask).run();
            return;
        }
        graphics.drawImage(MainMidlet.logoImage, 0, 0, 0);
        if (!this.showingMessage && !this.showingResult && !this.showingError) {
            if (!this.dataEntryMode && !this.dataSaveMode) {
                if (MainMidlet.instance.menuController.isScrolling()) {
                    MainMidlet.instance.menuController.paintOverlay(graphics);
                    return;
                }
                if (this.playing && MainMidlet.instance.menuController.paused) {
                    MainMidlet.instance.menuController.paint(graphics);
                    return;
                }
                if (this.toolbar.isReady()) {
                    this.toolbar.paint(graphics);
                    return;
                }
                return;
            }
            this.messageBox.paint(graphics);
            this.textInput.paint(graphics);
            // The cursor is drawn only on paints where the keypad asked for a redraw, and the
            // request is consumed here.
            if (this.commandBar.needsRedraw()) {
                this.textInput.paintCursor(graphics);
                this.commandBar.setNeedsRedraw(false);
            }
            if (this.commandBar.isVisible()) {
                this.commandBar.paint(graphics);
            }
            if (this.menuOpen) {
                this.popupMenu.paint(graphics);
            }
            return;
        }
        // Message boxes always show the soft keys.
        MainMidlet.showSoftKeys = true;
        this.messageBox.paint(graphics);
    }

    protected final void keyPressed(int keyCode) {
        if (MainMidlet.instance.menuController.paused) {
            return;
        }
        if (this.starting) {
            return;
        }
        // Modal states are checked in a fixed priority: error, result, confirmation, text editing,
        // search, the open menu, then the plain list. Only the first state that is set gets the
        // key.
        if (this.showingError) {
            int code = keyCode;
            ContentsScreen self = this;
            switch (code) {
                case -6:
                case -5:
                case -21:
                    self.showingError = false;
                    self.refreshList();
                    self.redrawBuffer();
                    self.repaint();
                    break;
            }
            return;
        }
        if (this.showingResult) {
            int code2 = keyCode;
            ContentsScreen self = this;
            switch (code2) {
                case -6:
                case -5:
                case -21:
                    // A confirmed result message leaves the screen for the canvas that opened it.
                    self.showingMessage = false;
                    MainMidlet.instance.setScreen(self.previousCanvas);
                    break;
            }
            return;
        }
        if (this.showingMessage) {
            int code = keyCode;
            ContentsScreen self = this;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    self.showingMessage = false;
                    self.refreshList();
                    self.redrawBuffer();
                    break;
                case -6:
                case -5:
                case -21:
                    self.showingMessage = false;
                    // -6, -5 and -21 confirm throughout this screen, and -7, -11 and -22 go back.
                    // Confirming here deletes a folder in mode 0 or a single result in mode 1.
                    if (self.mode == 0) {
                        ContentsScreen other = self;
                        BookmarkStore database = self.database;
                        // Row 0 of the folder list is the header row, so the record at row n is at
                        // position n - 1 in the store.
                        int index = other.selectedIndex - 1;
                        BookmarkStore database2 = database;
                        database.removeEntry(index);
                        BookmarkStore database3 = database2;
                        if (database2.matchIndexes != null) {
                            for (int group = 0; group < database3.matchIndexes.length; group++) {
                                // Each removal shifts the later entries down by one, so the stored
                                // position is reduced by the number already removed. This assumes
                                // matchIndexes is ascending: for {2, 5, 7} the removals land at 2,
                                // 4 and 5.
                                int shift = database3.matchIndexes[group] - group;
                                ByteCodec codec = MainMidlet.instance.codec;
                                database3.keys = ByteCodec.removeAt(database3.keys, shift);
                                ByteCodec codec2 = MainMidlet.instance.codec;
                                database3.groups = ByteCodec.removeAt(database3.groups, shift);
                                // values is flat, with valuesPerItem slots per entry, so removing
                                // at the same offset valuesPerItem times drops the whole stride.
                                // With 3 per entry and shift 4, slots 12 to 14 go.
                                for (int p = 0; p < database3.valuesPerItem; p++) {
                                    ByteCodec codec3 = MainMidlet.instance.codec;
                                    database3.values = ByteCodec.removeAt(database3.values, shift * database3.valuesPerItem);
                                }
                                database3.texts = BookmarkStore.removeBytes(database3.texts, shift);
                                database3.blobs = BookmarkStore.removeBytes(database3.blobs, shift);
                            }
                        }
                        // The entry arrays are saved before the lookup record is deleted.
                        database3.save(false);
                        RecordStoreUtil storage = database2.storage;
                        RecordStoreUtil.countRecords(database2.lookupStore);
                        RecordStoreUtil storage2 = database2.storage;
                        // Record ids are not contiguous, so the record is found by its position in
                        // the id list, not by index + 1.
                        int recordId = RecordStoreUtil.listRecordIds(database2.lookupStore)[index];
                        RecordStoreUtil storage3 = database2.storage;
                        RecordStoreUtil.deleteRecord(database2.lookupStore, recordId);
                        RecordStoreUtil storage4 = database2.storage;
                        RecordStoreUtil.listRecordIds(database2.lookupStore);
                        other.refreshList();
                        // Moves the selection to the row above the deleted one, falling back to
                        // the first row.
                        if (other.selectedIndex > 0) {
                            other.toolbar.select((short)(other.selectedIndex - 1));
                        } else {
                            other.toolbar.selectFirst();
                        }
                        other.redrawBuffer();
                        other.repaint();
                    } else if (self.mode == 1) {
                        ContentsScreen other = self;
                        // Result rows have no header row, so the list selection is used directly.
                        // The folder is then reloaded from the row still held in selectedIndex.
                        int selected = self.toolbar.getSelectedIndex();
                        other.database.removeResult(selected);
                        other.currentResults = other.database.loadResults(other.selectedIndex - 1);
                        other.refreshList();
                        if (selected > 0) {
                            other.toolbar.select((short)(selected - 1));
                        } else {
                            other.toolbar.selectFirst();
                        }
                        other.redrawBuffer();
                        other.repaint();
                    }
                    break;
            }
            self.repaint();
            return;
        }
        if (this.dataEntryMode || this.dataSaveMode) {
            int code = keyCode;
            ContentsScreen self = this;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    self.goBack();
                    return;
                case -6:
                case -5:
                case -21:
                    if (self.dataEntryMode) {
                        ContentsScreen other = self;
                        byte[] bytes;
                        // Empty input is ignored and the editor stays open. A new record is
                        // appended, so the last row is selected afterwards.
                        if ((bytes = self.textInput.getText()) != null && bytes.length > 0) {
                            BookmarkStore database;
                            RecordStoreUtil storage = (database = other.database).storage;
                            RecordStoreUtil.addRecord(database.lookupStore, bytes);
                            RecordStoreUtil storage2 = database.storage;
                            RecordStoreUtil.listRecordIds(database.lookupStore);
                            other.resetEditing();
                            other.refreshList();
                            other.toolbar.selectLast();
                            other.redrawBuffer();
                            other.repaint();
                        }
                    }
                    if (self.dataSaveMode) {
                        ContentsScreen other = self;
                        byte[] bytes;
                        if ((bytes = self.textInput.getText()) != null && bytes.length > 0) {
                            BookmarkStore database = other.database;
                            int index = other.selectedIndex - 1;
                            byte[] bytes1 = bytes;
                            BookmarkStore database2 = database;
                            RecordStoreUtil storage = database.storage;
                            // selectedIndex still refers to the row picked from the menu, and
                            // minus one gives the record's position.
                            int recordId = RecordStoreUtil.listRecordIds(database2.lookupStore)[index];
                            RecordStoreUtil storage2 = database2.storage;
                            RecordStoreUtil.setRecord(database2.lookupStore, bytes1, recordId);
                            other.resetEditing();
                            other.refreshList();
                            other.toolbar.select(other.selectedIndex);
                            other.redrawBuffer();
                            other.repaint();
                        }
                        // Editing an existing record returns here, so it never reaches the
                        // dataEntryMode branch a second time.
                        return;
                    }
                    break;
                case -4:
                    if (self.textInput.moveRight()) {
                        self.repaint();
                        return;
                    }
                    break;
                case -3:
                    if (self.textInput.moveLeft()) {
                        self.repaint();
                        return;
                    }
                    break;
                case -8:
                    self.clearInput();
                    self.repaint();
                    return;
                default:
                    // Any other key goes to the on-screen keypad, which feeds the text editor.
                    self.commandBar.handleKey(code);
                    break;
            }
            return;
        }
        // In search mode, confirming stores the passage in the highlighted folder rather than
        // opening the folder.
        if (this.searchMode) {
            int code = keyCode;
            ContentsScreen self = this;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    self.goBack();
                    break;
                case -6:
                case -5:
                case -21:
                    self.handleSelect();
                    return;
                case -1:
                    self.scrollUp();
                    return;
                case -2:
                    self.scrollDown();
                    return;
            }
            return;
        }
        if (this.playing) {
            int code = keyCode;
            ContentsScreen self = this;
            switch (code) {
                case -7:
                case -11:
                case -22:
                    self.goBack();
                    break;
                case -6:
                case -5:
                case -21:
                    ContentsScreen other = self;
                    // Row 0 has a single-entry menu whose entry is the same as the third entry of
                    // a record's menu. Like that entry, it leads to the download screen.
                    if (self.selectedIndex == 0) {
                        other.playing = false;
                        other.starting = true;
                        DownloadScreen downloadScreen;
                        (downloadScreen = new DownloadScreen(MainMidlet.instance, other, (byte) 5)).initState();
                        MainMidlet.instance.setScreen(downloadScreen);
                        return;
                    }
                    // The menu index is read before cancelScroll and before playing is cleared,
                    // because both reset the menu state.
                    int menuIndex = MainMidlet.instance.menuController.selectedIndex;
                    MainMidlet.instance.menuController.cancelScroll();
                    other.playing = false;
                    switch (menuIndex) {
                        // This only asks for confirmation. The deletion itself happens when the
                        // message is confirmed.
                        case 0:
                            other.playing = false;
                            other.refreshList();
                            other.redrawBuffer();
                            other.showWaitMessage();
                            return;
                        case 1:
                            // Reopens the editor prefilled with the chosen record's text, so
                            // confirming overwrites that record in place.
                            other.refreshList();
                            other.toolbar.select(other.selectedIndex);
                            other.redrawBuffer();
                            other.dataSaveMode = true;
                            other.layoutInput();
                            other.toolbar.pause();
                            other.textInput.setText(other.selectedRecord);
                            other.repaint();
                            return;
                        case 2:
                            other.starting = true;
                            MainMidlet.downloadRequested = true;
                            DownloadScreen downloadScreen2;
                            (downloadScreen2 = new DownloadScreen(MainMidlet.instance, other, (byte) 5)).initState();
                            MainMidlet.instance.setScreen(downloadScreen2);
                            return;
                        default:
                            return;
                    }
                case -2:
                    self.scrollDown();
                    return;
                case -1:
                    self.scrollUp();
                    return;
            }
            return;
        }
        switch (keyCode) {
            case -11:
            case -7:
            case -22:
                this.goBack();
                return;
            case -6:
            case -21:
                ContentsScreen self = this;
                if (self.mode == 0) {
                    // The row and its text are captured now. Deletion, editing and the menu choice
                    // all act on this snapshot, not on the live selection.
                    self.selectedIndex = (short) self.toolbar.getSelectedIndex();
                    self.selectedRecord = self.toolbar.getItem(self.selectedIndex);
                    self.toolbar.pause();
                    ContentsScreen other = self;
                    if (self.selectedIndex == 0) {
                        byte[][] entries = {{12, 0, 29, 25, 22, 1}};
                        MenuController menu = MainMidlet.instance.menuController;
                        Image logo = MainMidlet.logoImage;
                        menu.configure(entries.length);
                        MainMidlet.instance.menuController.setEntries(entries, other);
                    } else {
                        byte[][] entries = {{54, 60, 93}, {26, 32, 13, 0, 32, 16}, {12, 0, 29, 25, 22, 1}};
                        MenuController menu = MainMidlet.instance.menuController;
                        Image logo = MainMidlet.logoImage;
                        menu.configure(entries.length);
                        MainMidlet.instance.menuController.setEntries(entries, other);
                    }
                    MainMidlet.instance.menuController.resetWindow();
                    self.playing = true;
                    self.repaint();
                    return;
                }
                // In result mode this key asks to remove the highlighted result.
                if (self.mode == 1) {
                    self.showWaitMessage();
                    self.repaint();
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
     * The keypad is refreshed on release so its pressed state clears.
     */
    protected final void keyReleased(int keyCode) {
        if (this.dataEntryMode || this.dataSaveMode) {
            this.commandBar.refresh();
        }
    }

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
        this.toolbar.pause();
        if (this.mode == 0) {
            ContentsScreen self = this;
            // Only the Quran category closes its stores when leaving this screen.
            if (self.category == 0) {
                BookmarkStore database;
                RecordStoreUtil storage = (database = self.database).storage;
                RecordStoreUtil.closeStore(database.dataStore);
                RecordStoreUtil storage2 = database.storage;
                RecordStoreUtil.closeStore(database.lookupStore);
            }
            MainMidlet.instance.setScreen(self.previousCanvas);
            return;
        }
        // Leaving result mode returns to the folder list at the folder that was open.
        if (this.mode == 1) {
            this.mode = 0;
            this.refreshList();
            this.toolbar.select(this.selectedIndex);
            this.redrawBuffer();
            this.repaint();
        }
    }

    private void handleSelect() {
        if (mode == 1) {
            toolbar.pause();
            switch (category) {
                case 0:
                    // starting is set before leaving, so coming back to this screen goes through
                    // the loading path and rebuilds the list.
                    starting = true;
                    selectedItem = (short) toolbar.getSelectedIndex();
                    MainMidlet.instance.detailScreen.show(currentResults.surahs[selectedItem], currentResults.positions[selectedItem], this);
                    MainMidlet.instance.setScreen(MainMidlet.instance.detailScreen);
                    return;
                case 1: {
                    selectedItem = (short) toolbar.getSelectedIndex();
                    ByteCodec codec = MainMidlet.instance.codec;
                    int index;
                    // A result whose source id is not in the current reciter list shows an error
                    // instead of opening.
                    if ((index = ByteCodec.indexOf(currentResults.sourceIds[selectedItem], MainMidlet.reciterIds)) != -1) {
                        starting = true;
                        MainMidlet.reciterIndex = (byte) index;
                        IndexScreen indexScreen;
                        (indexScreen = new IndexScreen(this, (byte) 0)).setPosition(currentResults.surahs[selectedItem], currentResults.verses[selectedItem]);
                        MainMidlet.instance.setScreen(indexScreen);
                        return;
                    }
                    showingError = true;
                    ContentsScreen self = this;
                    toolbar.pause();
                    self.messageBox.setWidth(MainMidlet.screenWidth - 4 * MainMidlet.fontFamily);
                    byte[] bytes = {72, 27, 4, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    self.messageBox.show(self, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
                case 2: {
                    selectedItem = (short) toolbar.getSelectedIndex();
                    ByteCodec codec = MainMidlet.instance.codec;
                    int index;
                    if ((index = ByteCodec.indexOf(currentResults.sourceIds[selectedItem], MainMidlet.translationIds)) != -1) {
                        MainMidlet.translationIndex = (byte) index;
                        starting = true;
                        MainMidlet.keepScreenOn = true;
                        // The translation flag decides which screen opens the passage.
                        if (MainMidlet.translationFlags[MainMidlet.translationIndex] != 0) {
                            MainMidlet.instance.bookmarkScreen.open(currentResults.surahs[selectedItem], currentResults.verses[selectedItem], currentResults.positions[selectedItem], this);
                            MainMidlet.instance.setScreen(MainMidlet.instance.bookmarkScreen);
                            return;
                        }
                        MainMidlet.instance.playerScreen.open(currentResults.surahs[selectedItem], currentResults.verses[selectedItem], currentResults.positions[selectedItem], 114, this);
                        MainMidlet.instance.setScreen(MainMidlet.instance.playerScreen);
                        return;
                    }
                    showingError = true;
                    ContentsScreen self = this;
                    toolbar.pause();
                    self.messageBox.setWidth(MainMidlet.screenWidth - 4 * MainMidlet.fontFamily);
                    byte[] bytes = {5, 13, 8, 22, 113, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 10, 12, -33, 19, 33, 66, 41, -33, 5, 13, 8, 22, 113, -33, 29, 1, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    self.messageBox.show(self, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
                case 3: {
                    selectedItem = (short) toolbar.getSelectedIndex();
                    ByteCodec codec = MainMidlet.instance.codec;
                    int index;
                    if ((index = ByteCodec.indexOf(currentResults.sourceIds[selectedItem], MainMidlet.tafsirIds)) != -1) {
                        ByteCodec codec2 = MainMidlet.instance.codec;
                        // Tafsir passes an index encoded from the surah in place of the fixed
                        // value used for translations.
                        short code = ByteCodec.encodeIndex(currentResults.surahs[selectedItem]);
                        starting = true;
                        MainMidlet.tafsirIndex = (byte) index;
                        MainMidlet.keepScreenOn = false;
                        MainMidlet.instance.playerScreen.open(currentResults.surahs[selectedItem], currentResults.verses[selectedItem], currentResults.positions[selectedItem], code, this);
                        MainMidlet.instance.setScreen(MainMidlet.instance.playerScreen);
                        return;
                    }
                    showingError = true;
                    ContentsScreen self = this;
                    toolbar.pause();
                    self.messageBox.setWidth(MainMidlet.screenWidth - 4 * MainMidlet.fontFamily);
                    byte[] bytes = {5, 95, 66, 33, 13, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 10, 12, -33, 19, 33, 66, 41, -33, 5, 95, 66, 33, 13, -33, 29, 1, -33, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
                    self.messageBox.show(self, bytes, (byte) 2, (byte) 1);
                    repaint();
                    return;
                }
            }
            return;
        }
        toolbar.pause();
        short s = (short) toolbar.getSelectedIndex();
        selectedIndex = s;
        // Row 0 starts the entry of a new folder name.
        if (s == 0) {
            dataEntryMode = true;
            layoutInput();
            repaint();
            return;
        }
        if (!searchMode) {
            // A folder with no results leaves the screen in folder mode, with nothing shown.
            currentResults = database.loadResults(s - 1);
            if (currentResults != null && currentResults.surahs != null && currentResults.surahs.length > 0) {
                mode = 1;
                refreshList();
                redrawBuffer();
                repaint();
                return;
            }
        } else {
            boolean added;
            // Only the non-Quran categories carry rangeEnd into the stored entry.
            if (category == 0) {
                added = database.addEntry(startSurah, startVerse, endVerse, searchText, searchKey, s - 1);
            } else {
                added = database.addEntryWithExtra(startSurah, startVerse, endVerse, rangeEnd, searchText, searchKey, s - 1);
            }
            ContentsScreen self = this;
            this.messageBox.setWidth(MainMidlet.screenWidth - 4 * MainMidlet.fontFamily);
            self.showingResult = true;
            // The outcome message is shown through showingResult, so the next confirm leaves this
            // screen.
            if (added) {
                byte[] bytes = {44, 37, 41, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 0, 24, 47, 1, 20, -33, 68, 11, -51};
                self.messageBox.show(self, bytes, (byte) 2, (byte) 1);
                return;
            }
            byte[] bytes = {44, 37, 41, -33, 0, 24, 47, 1, 20, -33, 24, 69, 11, -51};
            self.messageBox.show(self, bytes, (byte) 1, (byte) 1);
        }
    }

    /**
     * The list is drawn into logoImage, which paint then blits. getGraphics needs that image to be
     * mutable.
     */
    private void redrawBuffer() {
        ByteCodec codec = MainMidlet.instance.codec;
        Graphics graphics;
        Graphics g = graphics = MainMidlet.logoImage.getGraphics();
        MainMenu mainMenu;
        (mainMenu = MainMidlet.instance.mainMenu).drawBackground(graphics, false);
        MainMidlet.instance.layout.drawMessageById(g, 11);
        if (mode == 0) {
            if (searchMode) {
                MainMidlet.instance.layout.drawSegments(g, (byte) 5, (byte) 0, (byte) 2);
            } else {
                MainMidlet.instance.layout.drawSegments(g, (byte) 4, (byte) 5, (byte) 3);
            }
        } else if (mode == 1) {
            MainMidlet.instance.layout.drawSegments(g, (byte) 16, (byte) 5, (byte) 3);
        }
        paintBackground();
    }

    private static void paintAudioPanel() {
        ByteCodec codec = MainMidlet.instance.codec;
        Graphics graphics;
        Graphics g = graphics = MainMidlet.logoImage.getGraphics();
        MenuController menu = MainMidlet.instance.menuController;
        menu.paint(g);
    }

    private void paintBackground() {
        ByteCodec codec = MainMidlet.instance.codec;
        Graphics graphics;
        Graphics g = graphics = MainMidlet.logoImage.getGraphics();
        // When drawItems reports nothing drawn, the whole screen is filled with the list
        // background colour.
        if (!this.toolbar.drawItems(g)) {
            g.setColor(ListScreen.backgroundColor);
            g.fillRect(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
        }
    }

    /**
     * While the record menu is open, up and down move within the menu, not the list.
     */
    private void scrollUp() {
        if (playing) {
            MainMidlet.instance.menuController.selectPrevious();
            paintAudioPanel();
            repaint();
            return;
        }
        toolbar.selectPrevious();
        redrawBuffer();
        repaint();
    }

    private void scrollDown() {
        if (playing) {
            MainMidlet.instance.menuController.selectNext();
            paintAudioPanel();
            repaint();
            return;
        }
        toolbar.selectNext();
        redrawBuffer();
        repaint();
    }

    /**
     * Held keys repeat the full key action, confirm keys included.
     */
    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        MainMidlet.instance.touchTracker.press(x, y);
        // A tap inside the text field toggles the pop-up keypad.
        if ((dataEntryMode || dataSaveMode) && textInput.contains(x, y)) {
            menuOpen = !menuOpen;
            if (menuOpen) {
                popupMenu.open((byte) 3, this);
            }
            repaint();
        }
    }

    protected final void pointerReleased(int x, int y) {
        int hit;
        MainMidlet.instance.touchTracker.release(x, y);
        // 300 is no hit, and 301, 302, -32, 310 and 312 are swallowed. 311 and 313 move the
        // cursor, 314 deletes, and anything else is typed.
        if (menuOpen && (hit = popupMenu.itemAt(x, y)) != 300) {
            // 301 and 302 are ignored
            if (hit != 301 && hit != 302) {
                switch (hit) {
                    case -32:
                    case 310:
                    case 312:
                        return;
                    case 311:
                        if (textInput.moveRight()) {
                            repaint();
                            return;
                        }
                        break;
                    case 313:
                        if (textInput.moveLeft()) {
                            repaint();
                            return;
                        }
                        break;
                    case 314:
                        clearInput();
                        return;
                    default:
                        sendKey(hit, true);
                        repaint();
                        break;
                }
            }
            return;
        }
        // Gesture 20 is a tap. A tap on the row already selected confirms it, and a tap on another
        // row only repaints. 31, 32 and 33 map to the confirm, select and back keys.
        switch (MainMidlet.instance.touchTracker.gesture()) {
            case 20:
                if (playing) {
                    MenuController menu = MainMidlet.instance.menuController;
                    int prevIdx = menu.selectedIndex;
                    int sel;
                    if ((sel = MainMidlet.instance.menuController.itemAt(x, y)) != -1) {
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
                int prevIdx2 = toolbar.getSelectedIndex();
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

    protected final void pointerDragged(int x, int y) {
        MainMidlet.instance.touchTracker.drag(x, y);
        // Drag gestures map to the key codes this screen uses for down, right, up and left.
        switch (MainMidlet.instance.touchTracker.gesture()) {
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
     * A result mode with no loaded results falls back to the folder list. Soft keys always show
     * for folders, but only on touch screens for results.
     */
    private void refreshList() {
        if (mode == 1 && currentResults == null) {
            mode = 0;
        }
        if (mode == 0) {
            MainMidlet.showSoftKeys = true;
        } else if (mode == 1) {
            MainMidlet.showSoftKeys = MainMidlet.touchScreen;
        }
        this.toolbar.setFillColor(Labels.colorAccent);
        this.toolbar.setStrokeColor(Labels.colorBack);
        short width = (short) MainMidlet.screenWidth;
        // The list fills the space between the header and the footer bands.
        short height = (short) (MainMidlet.screenHeight - (Layout.headerHeight + Layout.footerHeight));

        this.toolbar.attach(this, (short) Layout.headerHeight, width, height);
        if (mode == 0) {
            BookmarkStore database = this.database;
            byte[] header = {5, 88, 13, 32, 94, -33, 106, 13, 26, 28, -33, 8, 11, 32, 11, -33, -51, -51, -51};
            BookmarkStore database2 = database;
            byte[][] rows = new byte[1][];
            rows[0] = new byte[0];
            RecordStoreUtil countStore = database2.storage;
            byte[][] rows2;
            // With no records, or an empty id list, the list holds only the header row.
            if (RecordStoreUtil.countRecords(database2.lookupStore) == 0) {
                (rows2 = new byte[1][])[0] = header;
            } else {
                RecordStoreUtil listIds = database2.storage;
                int[] ids = RecordStoreUtil.listRecordIds(database2.lookupStore);
                if (ids.length == 0) {
                    (rows2 = new byte[1][])[0] = header;
                } else {
                    // Allocate rows array once with correct size
                    rows2 = new byte[ids.length + 1][];
                    (rows2)[0] = header;
                    int i = 1;
                    while (i <= ids.length) {
                        RecordStoreUtil getRec = database2.storage;
                        rows2[i] = RecordStoreUtil.getRecord(database2.lookupStore, ids[i - 1]);
                        i++;
                    }
                }
            }
            this.toolbar.setItems(rows2);
            this.toolbar.select(this.selectedIndex);
        } else {
            // One row is built per result. Surah numbers are 1-based, hence the -1 when picking
            // the name.
            byte[][] rows2 = new byte[this.currentResults.surahs.length][];
            byte[] translationPrefix = {5, 13, 8, 22, 113, -33};
            byte[] tafsirPrefix = {5, 95, 66, 33, 13, -33};
            byte[] verseSeparator = {-33, -52, -33, 34, 32, 113, -33};
            if (category == 0) {
                byte[] quranPrefix = {15, 27, 12, 28, -33};
                int i = 0;
                while (i < rows2.length) {
                    MainMenu mainMenu;
                    byte[] surahName = (mainMenu = MainMidlet.instance.mainMenu).surahNames()[currentResults.surahs[i] - 1];
                    ByteCodec codec = MainMidlet.instance.codec;
                    byte[] verseBytes = ByteCodec.toBytes(Integer.toString(currentResults.verses[i]));
                    // The row is prefix, surah name, separator, verse digits. With a 5-byte
                    // prefix, a 7-byte separator, an 8-byte name and verse 12, the row is 22
                    // bytes.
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
                byte[] sourcePrefix = {-52, -33, 15, 27, 12, 28, -33};
                int i = 0;
                while (i < rows2.length) {
                    MainMenu mainMenu;
                    byte[] surahName = (mainMenu = MainMidlet.instance.mainMenu).surahNames()[currentResults.surahs[i] - 1];
                    ByteCodec codec2 = MainMidlet.instance.codec;
                    byte[] verseBytes = ByteCodec.toBytes(Integer.toString(currentResults.verses[i]));
                    byte[] textBytes = currentResults.titles[i];
                    byte[] prefix = new byte[0];
                    if (category == 2) {
                        prefix = translationPrefix;
                    } else if (category == 3) {
                        prefix = tafsirPrefix;
                    }
                    // The row is category prefix, title, source prefix, surah name, separator,
                    // verse digits. For a translation with a 10-byte title, an 8-byte name and
                    // verse 255, it is 6+10+7+8+7+3 = 41 bytes. Category 1 gets no prefix.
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
            this.toolbar.setItems(rows2);
            // Results are reselected by selectedItem, which keeps its value from the last time a
            // result was opened.
            this.toolbar.select(this.selectedItem);
        }
        this.toolbar.update();
    }

    private void clearInput() {
        this.textInput.deleteChar();
    }

    public final void sendKey(int keyCode, boolean repeat) {
        this.textInput.insertKey(keyCode, repeat);
    }

    /**
     * Only a swap of the stored width and height while this screen is showing and loaded is
     * handled. Any open dialog, editor or menu is dropped, and the list selection is kept.
     */
    protected final void sizeChanged(int width, int height) {
        if (MainMidlet.instance.currentScreen() == this && width == MainMidlet.screenHeight && height == MainMidlet.screenWidth && !this.starting) {
            int prevSelected = toolbar.getSelectedIndex();
            this.rendering = true;
            MainMenu mainMenu = MainMidlet.instance.mainMenu;
            mainMenu.resizeTo(width, height, this, 2);
            MainMidlet.instance.loadingScreen.clear();
            this.refreshList();
            this.redrawBuffer();
            ContentsScreen self = this;
            self.textInput.setBounds(self.listX, self.listY, self.listWidth);
            self.textInput.relayout();
            MainMidlet.instance.loadingScreen.clear();
            self.rendering = false;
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
            this.toolbar.select(prevSelected);
            this.repaint();
        }
    }

    /**
     * Ends the loading phase. It rebuilds the list and the offscreen image before clearing
     * starting, so the first normal paint has something to blit.
     */
    static void resume(ContentsScreen screen) {
        MainMidlet.instance.loadingScreen.clear();
        screen.refreshList();
        MainMidlet.instance.loadingScreen.clear();
        screen.redrawBuffer();
        screen.rendering = false;
        screen.starting = false;
        screen.repaint();
    }
}
