/*
 * Builds a framed, scrollable text page off screen in AppConfig.logoImage and shows it full
 * screen. The first paint runs startGame through RenderTask2. drawBorder paints the frame and sets
 * the margins, computeLayout sizes the text area from those margins, initBoard loads the text and
 * sizes the scroll bar, and redraw paints everything. After that, paint only copies the image,
 * while keys and pointer gestures step the board by lines, open a random entry, or leave. A
 * swapped screen size reruns the same steps and keeps the current position.
 */
package Prilavel.com.HablolMatin;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that draws a framed text board into AppConfig.logoImage and copies that image
 * out in paint. While ready is true the canvas shows loading and (re)builds itself. startGame sets
 * ready to false, and only then do keys and the copied image take effect.
 */
public final class GameCanvas2 extends Canvas {
    private HablolMatin game;
    /**
     * Stays true until startGame finishes. The random-entry key sets it back to true, which blocks
     * keys here and makes the next paint rebuild the page.
     */
    private boolean ready = true;
    /**
     * Set when paint starts a build while ready is true, so the next paint hands off to
     * settingsScreen instead of building again; startGame and sizeChanged clear it.
     */
    private boolean drawn = false;
    private int boardHeight;
    private int boardWidth;
    private PageRenderer board;
    private int offsetX;
    private int offsetY;
    /**
     * These three are written only by drawBorder, as a side effect of loading the frame images;
     * computeLayout and initBoard read them, so drawBorder must run before both.
     */
    private int topBarHeight;
    private int sideMargin;
    private int bottomMargin;


    /**
     * Reads AppConfig.mainApp, so it and its listScreen must be set before this canvas is created;
     * board keeps the listScreen object read here.
     */
    public GameCanvas2() {
        setFullScreenMode(true);
        game = AppConfig.mainApp;
        board = AppConfig.mainApp.listScreen;
    }

    protected final void sizeChanged(int newW, int newH) {
        // Relayout only when the screen dimensions have been swapped
        if (game.getCurrentDisplayable() == this && newW == AppConfig.screenHeight && newH == AppConfig.screenWidth && !ready) {
            game.gameCanvas.resizeTo(newW, newH, this, 1);
            game.settingsScreen.advance();
            drawn = false;
            drawBorder();
            // getStartPosition runs with hasUpdate raised, and hasUpdate is left false afterwards
            // whatever it held before.
            AppConfig.hasUpdate = true;
            int startPosition = board.getStartPosition();
            AppConfig.hasUpdate = !AppConfig.hasUpdate;
            // drawBorder above has reset the margins for the new size, so computeLayout must
            // follow it; initBoard rewinds the board to position 0, which is why the start
            // position was read first and is restored below.
            computeLayout();
            initBoard();
            game.listScreen.moveToPosition(startPosition);
            game.optionsScreen.scrollTo(board.startLine);
            redraw();
            repaint();
        }
    }

    public final void paint(Graphics g) {
        if (!ready) {
            g.drawImage(AppConfig.logoImage, 0, 0, 0);
        } else if (drawn) {
            game.settingsScreen.paint(g);
        } else {
            drawn = true;
            // settingsScreen is reset with this canvas before the build; startGame advances it
            // twice as its steps go on.
            game.settingsScreen.reset(this, 2);
            Runnable task = new RenderTask2(this);
            // Calling run() executes startGame right here on the painting thread, so the build
            // finishes before paint returns; startGame then clears ready and asks for another
            // repaint, which takes the first branch.
            new Thread(task).run();
        }
    }

    protected final void keyPressed(int key) {
        if (!ready) {
            switch (key) {
                // Both codes leave for the main gameCanvas.
                case -22:
                case -7:
                    AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
                    break;
                case -21:
                case -6:
                case -5:
                    // Pick a random chapter (1-114) and a random entry in it
                    ready = true;
                    Random random = new Random();
                    // The remainder of a signed int can be negative, so abs keeps it in 0 to 113
                    // before adding 1: a draw of -230 gives -2, then 2, then chapter 3.
                    int randomInt = Math.abs(random.nextInt() % 114) + 1;
                    int randomInt2 = random.nextInt();
                    ByteCodec imageUtil = game.painter;
                    int imageCount = ByteCodec.countFor(randomInt);
                    // The second draw is reduced the same way into 1 to imageCount, the count
                    // countFor gives for that chapter; historyScreen opens at it and becomes the
                    // shown screen.
                    int imageIndex = Math.abs(randomInt2 % imageCount) + 1;
                    game.historyScreen.openWithIndexes(randomInt, 114, 1, imageIndex, this);
                    game.setCanvas(game.historyScreen);
                    break;
                // These two codes are accepted but do nothing.
                case -4:
                case -3:
                    break;
                // -2 steps one line forward and -1 one line back, each moving the scroll bar with
                // the board and repainting logoImage.
                case -2:
                    stepBoard();
                    break;
                case -1:
                    board.previousLine();
                    game.optionsScreen.scrollBackward();
                    redraw();
                    repaint();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns a new array on each call, so changes made in place to an earlier copy do not carry
     * over into the next initBoard.
     */
    private static byte[] getLayoutBytes() {
        return new byte[]{0, 2, 6, 11, 0, -33, 24, 33, 41, -33, 102, 25, 33, 11, -32, 2, 58, 27, 0, 24, 33, 11, -33, 15, 27, 12, 28, -33, 0, 9, 110, 1, 70, -33, 12, 0, -33, -82, -33, 21, 13, 5, 37, 113, -32, -82, -33, 72, 110, 27, 0, 4, -33, 2, 95, 13, 15, 6, 33, 11, -33, 2, 13, -33, 21, 55, 22, 11, -33, 26, -33, 34, -22, 108, -33, 21, 55, 22, 11, -32, 15, 40, 14, -33, 2, 58, 27, 0, 24, 33, 11, -33, 0, 32, 112, -33, 10, 87, 1, -33, 12, 0, -33, -48, -33, 0, -21, 19, 110, -16, 114, -23, 111, -16, -21, -33, 0, -20, 24, -16, 31, -33, 5, -21, 95, -21, -26, -16, -21, 19, -22, 41, -23, -33, 2, -20, 103, -20, 6, 1, 2, -20, 101, -21, -54, -33, 26, -21, -33, 5, -21, 27, -21, 102, -16, -21, 110, -22, 41, -23, -33, 87, -21, 110, -21, 33, -22, 101, -21, -54, -33, 18, -21, 1, -21, 12, -20, 24, 31, -33, 21, -20, 112, -22, -33, 102, -20, 6, 1, 2, -20, 101, -21, -33, 21, 1, -33, 29, -23, 27, -21, -33, 21, -21, 103, -22, 6, -23, 27, 20, -17, -33, 21, -20, 112, -22, -33, 15, -20, 13, -16, -20, 100, -21, -33, 0, 19, -22, 22, -21, 103, -22, 25, -23, 27, 23, -20, -33, 18, 31, -33, 91, -21, 33, -22, 37, -20, 101, -21, -51, -33, 9, 11, 0, 32, 1, -33, 2, 113, -33, 102, 6, 1, 35, -33, 5, 27, -33, 5, 95, -26, -16, 108, -33, 21, 31, -33, 61, 24, 111, -33, -57, 26, -33, 0, 15, 6, 58, 1, 12, 28, -33, 21, 31, -33, 102, 25, 111, -57, -33, 26, -33, 2, 13, -33, 5, 27, -33, 5, 27, 102, -16, 109, -33, 21, 31, -33, 102, 25, 111, -54, -33, 3, 14, -33, 5, 27, -33, 24, 33, 62, -33, 0, 61, -33, 102, 6, 1, 35, -33, 9, 27, 10, -54, -33, 34, 23, -33, 50, 113, -33, 10, 12, -33, 24, 114, 1, 23, -33, 91, 33, 36, -33, 5, 27, -33, 3, 25, 114, 1, 23, -33, 0, 15, 41, -54, -33, 2, 113, -33, 21, 112, -33, 24, 69, 1, 23, -33, 2, 11, 28, -51};
    }

    /**
     * Loads the fixed text into board at the size computeLayout found and rewinds it to position
     * 0. It then sizes the scroll bar to the board's line count, visible lines and row height, and
     * places it at (sideMargin, topBarHeight). Callers that keep the position must read it before
     * this call and restore it after.
     */
    private void initBoard() {
        board.setWidth(boardWidth);
        board.setOffset(boardHeight);
        board.setTextBytes(getLayoutBytes());
        board.reset();
        game.listScreen.moveToPosition(0);
        game.optionsScreen.scrollTo(board.startLine);
        ScrollBarView header = AppConfig.mainApp.optionsScreen;
        int color = ScrollBarView.colorLight;
        ScrollBarView.init();
        ScrollBarView header2 = AppConfig.mainApp.optionsScreen;
        ScrollBarView.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, boardHeight);
        AppConfig.mainApp.optionsScreen.setItems(board.lineCount, board.visibleLines, board.rowHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(board.startLine);
        AppConfig.mainApp.optionsScreen.setOrigin(sideMargin, topBarHeight);
    }

    /**
     * For example, a 240 by 320 screen with sideMargin 8, itemWidth 6, topBarHeight 30, footer 20
     * and bottomMargin 5 gives a board 240-16-6 = 218 wide and 320-30-20-10-2 = 258 tall.
     */
    private void computeLayout() {
        boardWidth = AppConfig.screenWidth - (sideMargin << 1) - ScrollBarView.itemWidth;
        boardHeight = (AppConfig.screenHeight - topBarHeight) - ScreenRenderer2.footerHeight - (2 * bottomMargin) - 2;
        offsetY = topBarHeight;
        offsetX = ScrollBarView.itemWidth + 2;
    }

    /**
     * Repaints the whole logoImage in layers. drawBorder first tiles the background over
     * everything, which wipes the earlier text; then come the scroll bar, the board text at
     * (offsetX, offsetY) and the commandHandler segments on top. Each call also reloads the frame
     * images and resets the margins.
     */
    private void redraw() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        drawBorder();
        game.optionsScreen.draw(g);
        board.setGraphics(g);
        PageRenderer pageRenderer = board;
        // The position goes through a static PageRenderer call, not the board instance, and is set
        // just before board.draw.
        PageRenderer.recordPosition(offsetX, offsetY);
        board.draw();
        game.commandHandler.drawSegments(g, (byte) 17, (byte) 0, (byte) 3);
    }

    /**
     * Paints the background and a frame of five images into logoImage and, as it goes, sets
     * bottomMargin, sideMargin and topBarHeight from the image sizes.
     */
    private void drawBorder() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();
        ByteCodec imageUtil2 = game.painter;
        // The background is tiled over the full screen first, so everything drawn before is
        // covered.
        ByteCodec.drawTiled(g, game.gameCanvas.getBackground(), AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
        String path;
        // fontSize 2 takes the frame images from the mth.b folder; any other value takes them from
        // mth.s.
        if (AppConfig.fontSize != 2) {
            path = AppConfig.esPath + "mth.s/";
        } else {
            path = AppConfig.esPath + "mth.b/";
        }
        Image lr = game.painter.loadImage(path + "mth.lr");
        Image ud = game.painter.loadImage(path + "mth.ud");
        Image h = game.painter.loadImage(path + "mth.h");
        Image es = game.painter.loadImage(path + "mth.es");
        Image cr = game.painter.loadImage(path + "mth.cr");
        int crHalfHeight = cr.getHeight() / 2;
        int lrHalfWidth = lr.getWidth() / 2;
        // bottomMargin is half the height of ud, and sideMargin is the width of lr rounded down to
        // even: an lr 9 wide gives lrHalf 4 and sideMargin 8.
        bottomMargin = (short) (ud.getHeight() / 2);
        short lrHalf = (short) (lr.getWidth() / 2);
        int borderWidth = AppConfig.screenWidth - (lrHalf << 1);
        sideMargin = lrHalf << 1;
        topBarHeight = h.getHeight();
        // es is placed so that its bottom-right corner meets the inner edge of the right side and
        // the line above the bottom strip.
        g.drawImage(es, AppConfig.screenWidth - (2 * lrHalf) - es.getWidth(), AppConfig.screenHeight - ScreenRenderer2.footerHeight - (2 * bottomMargin) - es.getHeight(), 0);
        int crHalfWidth = cr.getWidth() / 2;
        // topY is two thirds of the height of h, in whole pixels: an h 31 tall gives 10 << 1 = 20.
        int topY = ((h.getHeight() / 3) << 1);
        // rightX holds a height, not an x position: the screen height minus topY, the footer and
        // bottomMargin, e.g. 320-20-20-5 = 275.
        int rightX = AppConfig.screenHeight - topY - ScreenRenderer2.footerHeight - bottomMargin;
        ByteCodec imageUtil4 = AppConfig.mainApp.painter;
        // The top edge is tiled in two equal strips, one on each side of a gap as wide as h, which
        // h fills when it is drawn later.
        ByteCodec.drawTiled(g, ud, ((borderWidth - (2 * crHalfWidth)) - h.getWidth()) / 2, bottomMargin, lrHalfWidth + crHalfWidth, topY);
        ByteCodec imageUtil5 = AppConfig.mainApp.painter;
        ByteCodec.drawTiled(g, ud, ((borderWidth - (2 * crHalfWidth)) - h.getWidth()) / 2, bottomMargin, lrHalfWidth + crHalfWidth + h.getWidth() + ((borderWidth - (2 * crHalfWidth)) - h.getWidth()) / 2, topY);
        ByteCodec imageUtil6 = AppConfig.mainApp.painter;
        // The left edge is lr tiled lrHalf wide, between the top and bottom corners.
        ByteCodec.drawTiled(g, lr, lrHalf, rightX - (2 * crHalfHeight), lrHalfWidth, topY + crHalfHeight);
        // The right edge tiles lr twice as wide but clips to its right half, so the right side
        // shows the other half of the pattern from the left side.
        g.clipRect(lrHalfWidth + borderWidth - crHalfWidth, topY + crHalfHeight, lrHalf, rightX - (2 * crHalfHeight));
        ByteCodec imageUtil7 = AppConfig.mainApp.painter;
        ByteCodec.drawTiled(g, lr, lrHalf << 1, rightX - (2 * crHalfHeight), lrHalfWidth + borderWidth - crHalfWidth - lrHalf, topY + crHalfHeight);
        // clipRect only narrows the current clip, so the clip must go back to the full screen
        // before the next area is clipped.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        // Same trick for the bottom edge: ud is tiled twice bottomMargin tall, starting
        // bottomMargin higher, and clipped to its lower half.
        g.clipRect(lrHalfWidth + crHalfWidth, topY + rightX - crHalfHeight, borderWidth - 2 * crHalfWidth, bottomMargin);
        ByteCodec imageUtil8 = AppConfig.mainApp.painter;
        ByteCodec.drawTiled(g, ud, borderWidth, 2 * bottomMargin, lrHalfWidth + crHalfWidth, topY + rightX - crHalfHeight - bottomMargin);
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        // h is drawn centred at the very top, over the gap between the two top strips.
        g.drawImage(h, (AppConfig.screenWidth - h.getWidth()) / 2, 0, 0);
        ByteCodec imageUtil9 = AppConfig.mainApp.painter;
        // Four drawRegion calls put crHalfWidth by crHalfHeight parts of cr on the top-left,
        // bottom-left, top-right and bottom-right corners of the frame.
        ByteCodec.drawRegion(g, cr, lrHalfWidth, topY, lrHalfWidth, topY, crHalfWidth, crHalfHeight);
        ByteCodec imageUtil10 = AppConfig.mainApp.painter;
        ByteCodec.drawRegion(g, cr, lrHalfWidth, topY + rightX - (2 * crHalfHeight), lrHalfWidth, topY + rightX - crHalfHeight, crHalfWidth, crHalfHeight);
        ByteCodec imageUtil11 = AppConfig.mainApp.painter;
        ByteCodec.drawRegion(g, cr, (lrHalfWidth + borderWidth) - (2 * crHalfWidth), topY, lrHalfWidth + borderWidth - crHalfWidth, topY, crHalfWidth, crHalfHeight);
        ByteCodec imageUtil12 = AppConfig.mainApp.painter;
        ByteCodec.drawRegion(g, cr, (lrHalfWidth + borderWidth) - (2 * crHalfWidth), topY + rightX - (2 * crHalfHeight), lrHalfWidth + borderWidth - crHalfWidth, topY + rightX - crHalfHeight, crHalfWidth, crHalfHeight);
    }

    private void stepBoard() {
        board.nextLine();
        game.optionsScreen.scrollForward();
        redraw();
        repaint();
    }

    /**
     * A held key repeats its action, so holding -2 keeps stepping forward.
     */
    protected final void keyRepeated(int key) {
        keyPressed(key);
    }

    protected final void pointerPressed(int x, int y) {
        game.aboutScreen.setStartPoint(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        // Once aboutScreen has flagged a swipe, the release does nothing more.
        if (AppConfig.mainApp.aboutScreen.swiped) {
            return;
        }
        game.aboutScreen.setEndPoint(x, y);
        switch (game.aboutScreen.detectGesture()) {
            case 20:
                // Tap above the footer: advance as many lines as the tapped row
                if (y < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
                    // The tapped row is counted from the top bar: with topBarHeight 30 and
                    // rowHeight 20, a tap at y 95 gives 65/20 = 3 steps, each with its own redraw.
                    // A tap above the top bar gives a negative count and no step.
                    int tapLine = (y - topBarHeight) / board.rowHeight;
                    for (int i = 0; i < tapLine; i++) {
                        stepBoard();
                    }
                }
                break;
            case 31:
                // Gestures 31 and 32 both reach the random-entry case, and 33 leaves like the two
                // exit keys; keyPressed ignores all three while ready is true.
                keyPressed(-6);
                break;
            case 32:
                keyPressed(-5);
                break;
            case 33:
                keyPressed(-7);
                break;
            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {
        game.aboutScreen.updateEndPoint(x, y);
        // Detection runs again on every drag event. Gesture 21 maps to forward, 23 to back, and 22
        // and 24 to the codes that do nothing.
        switch (game.aboutScreen.detectGesture()) {
            case 21:
                keyPressed(-2);
                break;
            case 22:
                keyPressed(-4);
                break;
            case 23:
                keyPressed(-1);
                break;
            case 24:
                keyPressed(-3);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the whole build in order: frame, layout, board, then the first redraw into logoImage.
     * Only after that does it clear drawn and ready, so paint never copies a half-built image and
     * keys stay blocked until the build is done.
     */
    static void startGame(GameCanvas2 gameCanvas2) {
        GameCanvas2 gameCanvas = gameCanvas2;
        gameCanvas2.game.settingsScreen.advance();
        gameCanvas.drawBorder();
        gameCanvas.computeLayout();
        gameCanvas.initBoard();
        gameCanvas.game.settingsScreen.advance();
        gameCanvas.redraw();
        gameCanvas.drawn = false;
        gameCanvas.ready = false;
        gameCanvas.repaint();
    }
}
