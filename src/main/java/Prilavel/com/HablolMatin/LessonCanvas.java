package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Search menu opened from the main menu (items 3, 4, 7 and 10). Types 0 and 1 list the translation
 * and tafsir sources through the shared KeyHandler picker in its confirmed mode, so a pick opens
 * SearchForm or ListScreen over surahs 1 to 114. Type 2 lists the Quran word-index search
 * (BoardCanvas) and the four bookmark stores (ContentsScreen). Every search returns here, and Back
 * returns to the main menu.
 */
public final class LessonCanvas extends Canvas {
    /**
     * The type last opened; main-menu item 3 reopens it.
     */
    public static byte lastScreenType = 0;

    private byte type;
    /**
     * True until the next paint rebuilds the list. It is set again before a search opens, because
     * the search screens reuse the shared noteScreen list.
     */
    private boolean loading = true;
    private KeyHandler picker;
    private ScrollPanel list;

    public LessonCanvas(Canvas menu, byte type) {
        setFullScreenMode(true);
        this.type = type;
        lastScreenType = type;
        picker = AppConfig.mainApp.errorScreen;
        list = AppConfig.mainApp.noteScreen;
    }

    protected final void paint(Graphics g) {
        if (loading) {
            loading = false;
            buildMenu();
            drawScreen();
        }
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        if (list.isScrolling()) {
            list.paintScrollingRow(g);
        }
    }

    private void buildMenu() {
        if (type == 2) {
            list.setFillColor(ScrollPanel.colorFront);
            list.setStrokeColor(ScrollPanel.colorBack);
            // The word search, then the bookmarks of the Quran, recitation, translation and tafsir
            // (ContentsScreen categories 0 to 3).
            list.attachSimple(this, 5);
            list.setByteItems(new byte[][] {{8, 66, 6, 47, 27},
                    {32, 1, 10, 34, 26, 12, 30, -33, 18, 88, 1, 108},
                    {32, 1, 10, 34, 26, 12, 30, -33, 5, 27, 76, 33, 55},
                    {32, 1, 10, 34, 26, 12, 30, -33, 5, 13, 8, 22, 113},
                    {32, 1, 10, 34, 26, 12, 30, -33, 5, 95, 66, 33, 13}});
            list.resetPosition();
        } else {
            // Theme 0 lists the translations and theme 1 the tafsirs. open clears confirmed, so
            // the search range is set after it.
            picker.open(type, 1, 1, this);
            picker.confirmed = true;
            picker.rowIndex = 1;
            picker.colIndex = 114;
        }
    }

    /**
     * Background, the search title (message id 2), then the list and the footer.
     */
    private void drawScreen() {
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, false);
        AppConfig.mainApp.commandHandler.drawMessageById(g, 2);
        KeyHandler.paintMenu(g);
    }

    protected final void keyPressed(int keyCode) {
        if (loading) {
            return;
        }
        switch (keyCode) {
            case -2:
                list.moveNext();
                KeyHandler.paintMenu(AppConfig.logoImage.getGraphics());
                repaint();
                break;
            case -1:
                list.movePrevious();
                KeyHandler.paintMenu(AppConfig.logoImage.getGraphics());
                repaint();
                break;
            case -21:
            case -6:
            case -5:
                if (list.getItemCount() == 0) {
                    return;
                }
                loading = true;
                if (type == 2 && list.getSelectedItem() > 0) {
                    list.cancelTask();
                    ContentsScreen bookmarks = new ContentsScreen();
                    bookmarks.openDatabase(this, (byte) (list.getSelectedItem() - 1));
                    AppConfig.mainApp.setCanvas(bookmarks);
                } else if (type == 2) {
                    list.cancelTask();
                    BoardCanvas board = new BoardCanvas();
                    board.previousCanvas = this;
                    AppConfig.mainApp.alertScreen.attach(board, (byte) 17, (byte) 2);
                    AppConfig.mainApp.setCanvas(board);
                } else {
                    picker.handleKey(-5);
                }
                break;
            case -22:
            case -11:
            case -7:
                list.cancelTask();
                AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
                break;
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
            case 20:
                int selected = list.getSelectedItem();
                int row = list.itemAt(x, y);
                // Tapping the selected row acts as select.
                if (row == selected) {
                    keyPressed(-5);
                } else if (row != -1) {
                    KeyHandler.paintMenu(AppConfig.logoImage.getGraphics());
                    repaint();
                }
                break;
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
    }

    protected final void pointerDragged(int x, int y) {
        AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);
        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
            case 21:
                keyPressed(-2);
                break;
            case 23:
                keyPressed(-1);
                break;
        }
    }
}
