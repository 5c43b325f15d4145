package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ReadingCanvas extends Canvas {
    private ListPanel menu;
    private TextLayout verseView;
    private Panel toolbar;
    private Canvas parent;
    private KeyHandler selector;
    private ScrollPanel settings;
    private final byte mode;
    private byte[] pageData;
    private int pageIndex;
    private int pageCount = 1;
    private int surah;
    private int areaWidth;
    private int areaHeight;
    private int textX;
    private int textY;
    private boolean loading = true;
    private boolean menuVisible = false;
    private boolean resizing = false;
    private boolean selectionMode = false;
    private boolean overlayActive = false;
    private byte overlayType;
    private byte[] menuItems;

    public ReadingCanvas(Canvas parent, byte mode) {
        setFullScreenMode(true);
        this.mode = mode;
        this.parent = parent;
        verseView = MainMidlet.instance.textLayout;
        menu = MainMidlet.instance.listPanel;
        selector = MainMidlet.instance.keyHandler;
        settings = MainMidlet.instance.scrollPanel;
    }

    protected final void sizeChanged(int width, int height) {
        if (MainMidlet.instance.currentScreen() == this && width == MainMidlet.screenHeight && height == MainMidlet.screenWidth && !loading) {
            if (menuVisible) {
                menuVisible = false;
                menu.cancelScroll();
            }
            resizing = true;
            MainMidlet.instance.panel.resize(width, height, this, 2);
            ((MainCanvas) parent).refresh();
            MainMidlet.instance.loadingOverlay.hide();
            MainMidlet.hasUpdate = true;
            toggleOrientation();
            resizing = false;
            repaint();
        }
    }

    private void syncPosition() {
        ScrollBarView scrollBar = MainMidlet.instance.scrollBar;
        int colorLight = ScrollBarView.colorLight;
        ScrollBarView.init();
        ScrollBarView scrollBar2 = MainMidlet.instance.scrollBar;
        ScrollBarView.release();
        MainMidlet.instance.scrollBar.setViewSize(ScrollBarView.itemWidth, areaWidth);
        MainMidlet.instance.scrollBar.setItems(verseView.lineCount, verseView.linesPerPage, verseView.lineHeight);
        MainMidlet.instance.scrollBar.scrollTo(verseView.lineIndex);
    }

    private void reloadScreen() {
        loading = true;
        resetText();
        MainCanvas3 menuScreen = new MainCanvas3(this);
        MainMidlet.instance.setScreen(menuScreen);
    }

    private void toggleOrientation() {
        int lineStart = verseView.getCurrentLineStart();
        MainMidlet.hasUpdate = !MainMidlet.hasUpdate;
        computeLayout();
        verseView.replaceBreakMarkers();
        layoutText();
        verseView.seekToChar(lineStart);
        MainMidlet.instance.scrollBar.scrollTo(verseView.lineIndex - 1);
        render();
        repaint();
    }

    private void computeLayout() {
        if (MainMidlet.hasUpdate) {
            areaHeight = MainMidlet.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            areaWidth = MainMidlet.screenWidth - toolbar.getHeight();
        } else {
            areaHeight = MainMidlet.screenWidth - (MainMidlet.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            areaWidth = MainMidlet.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight - toolbar.getHeight();
        }
        if (MainMidlet.hasUpdate) {
            textY = 0;
            textX = ScrollBarView.itemWidth + 2;
        } else {
            textY = ScreenRenderer2.headerHeight;
            textX = MainMidlet.fontFamily + ScrollBarView.itemWidth + 2;
        }
    }

    private void drawPageImage() {
        ImageUtil imageUtil = MainMidlet.instance.imageUtil;
        Graphics graphics = MainMidlet.logoImage.getGraphics();
        if (MainMidlet.hasUpdate) {
            ImageUtil imageUtil2 = MainMidlet.instance.imageUtil;
            graphics.drawImage(ImageUtil.rotate(toolbar.getBuffer()), 0, (MainMidlet.screenHeight - ScreenRenderer2.footerHeight - toolbar.getWidth()) / 2, 0);
        } else {
            graphics.drawImage(toolbar.getBuffer(), (MainMidlet.screenWidth - toolbar.getWidth()) / 2, MainMidlet.screenHeight - ScreenRenderer2.footerHeight - toolbar.getHeight(), 0);
        }
    }

    public final void render() {
        if (MainMidlet.hasUpdate) {
            MainMidlet.logoImage = null;
            MainMidlet.logoImage = Image.createImage(MainMidlet.screenHeight, MainMidlet.screenWidth);
        }
        ImageUtil imageUtil = MainMidlet.instance.imageUtil;
        Graphics pageGraphics = MainMidlet.logoImage.getGraphics();
        MainMidlet.instance.panel.drawBackground(pageGraphics, MainMidlet.hasUpdate);
        MainMidlet.instance.scrollBar.draw(pageGraphics);
        verseView.setGraphics(pageGraphics);
        verseView.setOffset(textX, textY);
        verseView.drawLines();
        if (MainMidlet.hasUpdate) {
            ImageUtil imageUtil2 = MainMidlet.instance.imageUtil;
            MainMidlet.logoImage = ImageUtil.rotate(MainMidlet.logoImage);
            ImageUtil imageUtil3 = MainMidlet.instance.imageUtil;
            pageGraphics = MainMidlet.logoImage.getGraphics();
        }
        if (!MainMidlet.hasUpdate) {
            MainMidlet.instance.screenRenderer.drawLabel(pageGraphics, surah, pageIndex);
        }
        int consumedWidth = menuVisible ? MainMidlet.instance.screenRenderer.drawSegments(pageGraphics, (byte) 5, (byte) 0, (byte) 3) : overlayActive ? MainMidlet.instance.screenRenderer.drawSegments(pageGraphics, (byte) 1, (byte) 0, (byte) 2) : MainMidlet.instance.screenRenderer.drawSegments(pageGraphics, (byte) 4, (byte) 0, (byte) 3);
        if (1 != pageCount) {
            String total = new StringBuffer().append(pageCount - 1 + 1).append("/").append(pageCount - 1 + 1).toString();
            String current;
            if (consumedWidth + MainMidlet.instance.textRenderer.width(total) + MainMidlet.instance.screenRenderer.getArrowWidth() > MainMidlet.screenWidth) {
                current = new StringBuffer().append(pageIndex - 1 + 1).toString();
            } else {
                current = new StringBuffer().append(pageIndex - 1 + 1).append("/").append(pageCount - 1 + 1).toString();
            }
            int arrowSpace = MainMidlet.instance.textRenderer.width(current) + 4;
            if (pageIndex == 1) {
                MainMidlet.instance.screenRenderer.drawArrows(pageGraphics, false, true, arrowSpace);
            } else if (pageIndex == pageCount) {
                MainMidlet.instance.screenRenderer.drawArrows(pageGraphics, true, false, arrowSpace);
            } else {
                MainMidlet.instance.screenRenderer.drawArrows(pageGraphics, true, true, arrowSpace);
            }
            int labelX = (MainMidlet.screenWidth - MainMidlet.instance.textRenderer.width(current)) / 2;
            int labelY = MainMidlet.screenHeight - (ScreenRenderer2.footerHeight - MainMidlet.instance.textRenderer.height()) / 2 - MainMidlet.instance.textRenderer.height();
            if (MainMidlet.cacheEnabled) {
                MainMidlet.instance.textRenderer.draw(pageGraphics, current, labelX, labelY, (byte) 0);
            } else {
                MainMidlet.instance.textRenderer.draw(pageGraphics, current, labelX, labelY, (byte) 2);
            }
        }
        drawPageImage();
    }

    private void scrollUp() {
        if (verseView.lineIndex != 0) {
            verseView.previousLine();
            MainMidlet.instance.scrollBar.scrollBackward();
            render();
            repaint();
        }
    }

    public final void scrollDown() {
        if (!verseView.isLast) {
            verseView.nextLine();
            MainMidlet.instance.scrollBar.scrollForward();
            render();
            repaint();
        }
    }

    private void showMenu() {
        if (!menuVisible && !toolbar.isPlaying()) {
            menuVisible = true;
            byte[][] entries;
            menuItems = new byte[(entries = new byte[][]{}).length];
            int itemIndex = -1;
            if (!(0 == pageIndex || 0 >= MainMidlet.maxLines)) {
                itemIndex++;
                menuItems[0] = (byte) 0;
            }
            if (!(0 == pageIndex || 0 >= MainMidlet.pageSize)) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 1;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 2;
            itemIndex++;
            menuItems[itemIndex] = (byte) 3;
            if (!(0 == pageIndex || 0 != mode)) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 4;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 5;
            if (0 == mode) {
                itemIndex++;
                menuItems[itemIndex] = (byte) 6;
            }
            itemIndex++;
            menuItems[itemIndex] = (byte) 7;
            byte[][] menuEntries = new byte[itemIndex + 1][];
            for (int i = 0; i < itemIndex + 1; i++) {
                menuEntries[i] = entries[menuItems[i]];
            }
            ListPanel listPanel = MainMidlet.instance.listPanel;
            Image logoImage = MainMidlet.logoImage;
            listPanel.configure(menuEntries.length);
            MainMidlet.instance.listPanel.setEntries(menuEntries, this);
            MainMidlet.instance.listPanel.resetWindow();
            repaint();
        }
    }

    private void layoutText() {
        verseView.setWidth(areaHeight);
        verseView.setHeight(areaWidth);
        verseView.resetLayout();
        if (MainMidlet.hasUpdate) {
            syncPosition();
            MainMidlet.instance.scrollBar.setOrigin(0, 0);
        } else {
            syncPosition();
            MainMidlet.instance.scrollBar.setOrigin(MainMidlet.fontFamily, ScreenRenderer2.headerHeight);
        }
    }

    private void resetText() {
        verseView.getCurrentLineStart();
        verseView.clearHighlights();
    }

    public final void paint(Graphics graphics) {
        if (!loading) {
            graphics.drawImage(MainMidlet.logoImage, 0, 0, 0);
            if (menu.isScrolling()) {
                menu.paintOverlay(graphics);
            }
            if (menuVisible && MainMidlet.instance.listPanel.paused) {
                MainMidlet.instance.listPanel.paint(graphics);
            }
            if (overlayActive) {
                MainMidlet.instance.messageBox.paint(graphics);
            }
        } else if (resizing) {
            MainMidlet.instance.loadingOverlay.draw(graphics);
        } else {
            resizing = true;
            MainMidlet.instance.loadingOverlay.show(this, 3);
            ScreenStarter starter = new ScreenStarter(this);
            new Thread(starter).run();
        }
    }

    private void updatePageCount() {
        ImageUtil imageUtil = MainMidlet.instance.imageUtil;
        pageCount = ImageUtil.pageCountOf(surah);
        if (pageIndex == 0 && (surah == 1 || surah == 9)) {
            pageIndex++;
        }
        toolbar.showPage(surah, pageIndex, pageCount);
    }

    private void loadPage() {
        verseView.clearHighlights();
        computeLayout();
        pageData = MainMidlet.instance.pageReader.readPage(surah, pageIndex);
        // drop the leading marker byte
        if (pageData[0] == ((byte) -86)) {
            byte[] bs = new byte[pageData.length - 1];
            System.arraycopy(pageData, 1, bs, 0, bs.length);
            pageData = null;
            pageData = bs;
        }
        verseView.setTextData(pageData);
        layoutText();
        render();
    }

    public final boolean previousPage() {
        if (pageIndex > 1) {
            pageIndex--;
            loadPage();
            return true;
        } else if (MainMidlet.lastAction != 1 || surah <= 1) {
            return false;
        } else {
            pageIndex = 0;
            surah--;
            updatePageCount();
            loadPage();
            return true;
        }
    }

    public final boolean nextPage() {
        if (pageIndex < pageCount) {
            pageIndex++;
            loadPage();
            return true;
        } else if (MainMidlet.lastAction == 1 && surah < 114) {
            pageIndex = 0;
            surah++;
            updatePageCount();
            loadPage();
            return true;
        } else if (MainMidlet.lastAction != 2) {
            return false;
        } else {
            pageIndex = 0;
            updatePageCount();
            loadPage();
            return true;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (!loading && !MainMidlet.instance.listPanel.paused) {
            if (menuVisible) {
                int key = keyCode;
                ReadingCanvas reader = this;
                switch (key) {
                    case -22:
                    case -11:
                    case -7:
                        menuVisible = false;
                        menu.cancelScroll();
                        render();
                        repaint();
                        return;
                    case -21:
                    case -6:
                    case -5:
                        int selectedIndex = menu.selectedIndex;
                        menu.cancelScroll();
                        menu.resetWindow();
                        menuVisible = false;
                        switch (menuItems[selectedIndex]) {
                            case (byte) 0:
                                if (MainMidlet.maxLines > 1) {
                                    selectionMode = true;
                                    int surah = ReadingCanvas.this.surah;
                                    int pageIndex = ReadingCanvas.this.pageIndex;
                                    selector.open((byte) 0, surah, pageIndex, ReadingCanvas.this);
                                    ReadingCanvas.this.render();
                                    ImageUtil imageUtil = MainMidlet.instance.imageUtil;
                                    Graphics graphics = MainMidlet.logoImage.getGraphics();
                                    ImageUtil imageUtil2 = MainMidlet.instance.imageUtil;
                                    ImageUtil.fillRect(graphics, MainMidlet.instance.panel.getFillColor(), MainMidlet.screenWidth, MainMidlet.screenHeight, 0, 0);
                                    showSelection();
                                    repaint();
                                    return;
                                }
                                openSelectedPage();
                                return;
                            case (byte) 1:
                                render();
                                showOverlay((byte) 3, MainMidlet.dataBlobA);
                                return;
                            case (byte) 2:
                                reflowText();
                                return;
                            case (byte) 3:
                                toggleOrientation();
                                return;
                            case (byte) 4:
                                openSearch();
                                return;
                            case (byte) 5:
                                reloadScreen();
                                return;
                            case (byte) 6:
                                reader = this;
                                loading = true;
                                reader.resetText();
                                MainMidlet.notifyEnabled = true;
                                ReaderCanvas4 readerCanvas4 = new ReaderCanvas4(MainMidlet.instance, reader, (byte) 19);
                                boolean useCache;
                                String path;
                                if (MainMidlet.stepCount == 1) {
                                    useCache = true;
                                    path = new StringBuffer("HablolMatin_Data/Tartil/").append(MainMidlet.styleNamesB[MainMidlet.sortOrder]).append("").toString();
                                } else {
                                    useCache = false;
                                    path = new StringBuffer("/mth.da/Tartil/").append(MainMidlet.styleNamesB[MainMidlet.sortOrder]).append("").toString();
                                }
                                readerCanvas4.configure(1, 1, path, useCache);
                                MainMidlet.instance.setScreen(readerCanvas4);
                                return;
                            case (byte) 7:
                                reader = this;
                                loading = true;
                                reader.resetText();
                                MainMidlet.notifyEnabled = true;
                                ReaderCanvas4 readerCanvas42 = new ReaderCanvas4(MainMidlet.instance, reader, (byte) 5);
                                readerCanvas42.initState();
                                MainMidlet.instance.setScreen(readerCanvas42);
                                break;
                            default:
                                break;
                        }
                        return;
                    case -2:
                        menu.moveDown();
                        redrawMenu();
                        repaint();
                        return;
                    case -1:
                        menu.moveUp();
                        redrawMenu();
                        repaint();
                        break;
                    default:
                        break;
                }
            } else if (overlayActive) {
                int key = keyCode;
                switch (overlayType) {
                    case (byte) 1:
                    case (byte) 2:
                        switch (key) {
                            case -21:
                            case -6:
                            case -5:
                                hideOverlay();
                                toolbar.handleKey(-5);
                                drawPageImage();
                                return;
                            default:
                                return;
                        }
                    case 3:
                        hideOverlay();
                        repaint();
                        return;
                    default:
                        return;
                }
            } else if (selectionMode) {
                int key = keyCode;
                switch (key) {
                    case -7:
                        selectionMode = false;
                        settings.cancelTask();
                        render();
                        repaint();
                        return;
                    case -6:
                    case -5:
                        settings.cancelTask();
                        switch (selector.mode) {
                            case (byte) 0:
                                openSelectedPage();
                                return;
                            case (byte) 1:
                                settings.cancelTask();
                                if (selectionMode) {
                                    MainMidlet.altMenuState = (byte) MainMidlet.instance.scrollPanel.getSelectedItem();
                                } else {
                                    MainMidlet.altMenuState = (byte) 0;
                                }
                                selectionMode = false;
                                loading = true;
                                resetText();
                                int surah = ReadingCanvas.this.surah;
                                int pageIndex = ReadingCanvas.this.pageIndex;
                                MainMidlet.keepScreenOn = false;
                                MainMidlet.instance.pageScreen.openIndexed(surah, pageIndex, pageIndex, pageIndex, this);
                                MainMidlet.instance.setScreen(MainMidlet.instance.pageScreen);
                                return;
                            default:
                                return;
                        }
                    case -2:
                    case -1:
                        selector.handleKey(key);
                        return;
                    default:
                        return;
                }
            } else if (keyCode < 35 || keyCode > 57) {
                if (!toolbar.handleKey(keyCode)) {
                    switch (keyCode) {
                        case -1:
                            if (!MainMidlet.hasUpdate) {
                                scrollUp();
                                return;
                            }
                            return;
                        case -2:
                            if (!MainMidlet.hasUpdate) {
                                scrollDown();
                                return;
                            }
                            return;
                        case -3:
                            if (MainMidlet.hasUpdate) {
                                scrollDown();
                                return;
                            }
                            return;
                        case -4:
                            if (MainMidlet.hasUpdate) {
                                scrollUp();
                                return;
                            }
                            return;
                        case -22:
                        case -7:
                            if (!toolbar.isPlaying()) {
                                menu.cancelScroll();
                                verseView.clearHighlights();
                                PageReader2 pageReader = MainMidlet.instance.pageReader;
                                pageReader.closeStream();
                                pageReader.offsets = null;
                                verseView.setCanvas(false, null);
                                if (parent instanceof MainCanvas) {
                                    ((MainCanvas) parent).openAt(surah, 114, 1, pageIndex);
                                }
                                MainMidlet.instance.setScreen(parent);
                                return;
                            }
                            return;
                        case -21:
                        case -6:
                        case -5:
                            showMenu();
                            return;
                        default:
                            return;
                    }
                }
            } else {
                int key = keyCode;
                if (!toolbar.isPlaying()) {
                    menuVisible = false;
                    switch (key) {
                        case 35:
                            toggleOrientation();
                            return;
                        case 42:
                            reflowText();
                            return;
                        case 48:
                            reloadScreen();
                            return;
                        case 52:
                            openSearch();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    private void hideOverlay() {
        overlayActive = false;
        overlayType = (byte) 0;
    }

    private void reflowText() {
        int lineStart = verseView.getCurrentLineStart();
        verseView.advancePage();
        verseView.replaceBreakMarkers();
        layoutText();
        verseView.seekToChar(lineStart);
        MainMidlet.instance.scrollBar.scrollTo(verseView.lineIndex);
        render();
        repaint();
    }

    private void openSearch() {
        loading = true;
        resetText();
        ReaderCanvas readerCanvas = new ReaderCanvas();
        readerCanvas.openSearch(this, surah, pageIndex, 0, MainMidlet.sortOrder, MainMidlet.styleNamesB[MainMidlet.sortOrder], MainMidlet.cipherTableB[MainMidlet.sortOrder], (byte) 1);
        MainMidlet.instance.setScreen(readerCanvas);
    }

    private void redrawMenu() {
        ImageUtil imageUtil = MainMidlet.instance.imageUtil;
        Graphics graphics = MainMidlet.logoImage.getGraphics();
        menu.paint(graphics);
    }

    private void showOverlay(byte overlayType, byte[] data) {
        overlayActive = true;
        this.overlayType = overlayType;
        switch (overlayType) {
            case (byte) 1:
            case (byte) 2:
            case 3:
                MainMidlet.instance.messageBox.show(this, data, (byte) 1, (byte) 1);
                return;
            default:
                return;
        }
    }

    public final void showNotes() {
        showOverlay((byte) 1,
                new byte[]{});
    }

    public final void showBookmarks() {
        showOverlay((byte) 2,
                new byte[]{});
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerDragged(int x, int y) {
        MainMidlet.instance.pointer.drag(x, y);
        switch (MainMidlet.instance.pointer.getGesture()) {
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

    protected final void pointerPressed(int x, int y) {
        MainMidlet.instance.pointer.press(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        if (!MainMidlet.instance.pointer.consumed) {
            MainMidlet.instance.pointer.release(x, y);
            switch (MainMidlet.instance.pointer.getGesture()) {
                case 10:
                    if (!MainMidlet.hasUpdate) {
                        return;
                    }
                    break;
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
            if (selectionMode) {
                int selectedItem = settings.getSelectedItem();
                int hit;
                if ((hit = settings.itemAt(x, y)) != -1) {
                    if (hit == selectedItem) {
                        keyPressed(-5);
                        return;
                    } else {
                        showSelection();
                        repaint();
                        return;
                    }
                }
                return;
            } else if (menuVisible) {
                int selectedIndex = menu.selectedIndex;
                int hitIndex;
                if ((hitIndex = menu.handleTouch(x, y)) != -1) {
                    if (hitIndex == selectedIndex) {
                        keyPressed(-5);
                        return;
                    } else {
                        redrawMenu();
                        repaint();
                        return;
                    }
                }
                return;
            } else if (!overlayActive) {
                toolbar.handlePointer(x, y);
            }
        }
    }

    private void showSelection() {
        selectionMode = true;
        menuVisible = false;
        ImageUtil imageUtil = MainMidlet.instance.imageUtil;
        Graphics graphics = MainMidlet.logoImage.getGraphics();
        selector.paintMenu(graphics);
    }

    private void openSelectedPage() {
        if (selectionMode) {
            MainMidlet.menuState = (byte) MainMidlet.instance.scrollPanel.getSelectedItem();
        } else {
            MainMidlet.menuState = (byte) 0;
        }
        selectionMode = false;
        settings.cancelTask();
        loading = true;
        int surah = ReadingCanvas.this.surah;
        int pageIndex = ReadingCanvas.this.pageIndex;
        int startSurah = ReadingCanvas.this.surah;
        int endSurah = ReadingCanvas.this.surah;
        MainMidlet.keepScreenOn = true;
        if (MainMidlet.keyA[MainMidlet.menuState] == 0) {
            resetText();
            MainMidlet.instance.pageScreen.openIndexed(surah, pageIndex, startSurah, endSurah, this);
            MainMidlet.instance.setScreen(MainMidlet.instance.pageScreen);
            return;
        }
        resetText();
        MainMidlet.instance.altPageScreen.openIndexed(surah, pageIndex, startSurah, endSurah, this);
        MainMidlet.instance.setScreen(MainMidlet.instance.altPageScreen);
    }

    public final void setPosition(int surah, int pageIndex) {
        this.surah = surah;
        this.pageIndex = pageIndex;
    }

    public final int getPageIndex() {
        return pageIndex;
    }

    public final int getSurah() {
        return surah;
    }

    static void initialize(ReadingCanvas reader) {
        MainMidlet.instance.loadingOverlay.hide();
        reader.toolbar = new Panel(reader, (byte) 8, reader.mode);
        reader.updatePageCount();
        PageReader2 pageReader = MainMidlet.instance.pageReader;
        pageReader.currentIndex = 0;
        pageReader.currentPage = 0;
        reader.verseView.setCanvas(true, reader);
        reader.loadPage();
        reader.loading = false;
        reader.resizing = false;
        reader.repaint();
    }
}
