package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws a two-item selection list with its heading and body text onto the shared screen image.
public final class ScreenPainter {
    Labels layoutSettings;
    private Canvas canvas;
    private Image buffer;
    byte pageMode;

    public ScreenPainter(Canvas canvas) {
        this.canvas = canvas;
        this.layoutSettings = AppState.mainApp.labels;
        this.initialize();
    }

    /**
     * Buffer height is one board row plus one text line, for example 20 + 18 = 38 pixels.
     */
    public final void initialize() {
        this.pageMode = AppState.orientation;
        int bufferHeight = AppState.mainApp.board.rowHeight + AppState.mainApp.textRenderer.lineHeight;
        this.buffer = Image.createImage(AppState.screenWidth, bufferHeight);
        this.layoutSettings.setFillColor(Labels.colorFront);
        this.layoutSettings.setStrokeColor(Labels.colorBack);
        byte[][] items = new byte[][]{{21, 33, 6, 13, 0}, {2, 11, 12}};
        // The list gets whatever height remains after the header, footer and buffer, minus a
        // 10-pixel margin.
        int listHeight = AppState.screenHeight - (Layout.headerHeight + Layout.footerHeight + this.buffer.getHeight()) - 10;
        this.layoutSettings.attachWithIntWidth(this.canvas, items.length, listHeight, false);
        this.layoutSettings.setByteItems(items);
        // The current orientation is preselected; refresh writes the chosen item back into it.
        this.layoutSettings.scrollToItem(AppState.orientation);
        this.drawScreen();
    }

    private void drawScreen() {
        Graphics screenGraphics = AppState.logoImage.getGraphics();
        AppState.mainApp.header.draw(screenGraphics, false);
        AppState.mainApp.layout.drawMessageById(screenGraphics, 9);
        AppState.mainApp.layout.drawSegments(screenGraphics, (byte) 5, (byte) 0, (byte) 3);
        this.layoutSettings.paintContent(screenGraphics);
        Graphics bufferGraphics;
        (bufferGraphics = this.buffer.getGraphics()).drawImage(AppState.logoImage, 0, -(AppState.screenHeight - Layout.footerHeight - this.buffer.getHeight()), 0);
        byte[] heading = {24, 22, 27, 24, 113, -33, -48};
        AppState.mainApp.textRenderer.setStartIndex(AppState.screenWidth - 2 * AppState.fontFamily);
        AppState.mainApp.textRenderer.setMaxLines(1);
        AppState.mainApp.textRenderer.setText(heading);
        AppState.mainApp.textRenderer.layoutText();
        AppState.mainApp.textRenderer.setGraphics(bufferGraphics);
        TextRenderer.setDisplayParams(0, 0);
        AppState.mainApp.textRenderer.draw();
        byte[] body = new byte[]{2, 113, -33, 24, 1, 20, -33, 9, 11, 0, 26, 24, 11, -33, 2, 58, 69, 25, 11, 28, -33, 26, -33, 21, 114, 13, 2, 1, 23};
        AppState.mainApp.board.setWidth(AppState.screenWidth - 2 * AppState.fontFamily);
        AppState.mainApp.board.setOffset(this.buffer.getHeight());
        AppState.mainApp.board.setTextBytes(body);
        AppState.mainApp.board.reset();
        AppState.mainApp.board.setGraphics(bufferGraphics);
        Board.adjustX(0, AppState.mainApp.textRenderer.lineHeight - 10);
        AppState.mainApp.board.draw();
        AppState.logoImage.getGraphics().drawImage(this.buffer, 0, AppState.screenHeight - Layout.footerHeight - this.buffer.getHeight(), 0);
    }

    public final void refresh() {
        AppState.orientation = (byte) this.layoutSettings.getSelectedItem();
        // Reloads the board configuration for the new orientation before its text is set and the
        // screen is redrawn.
        AppState.mainApp.board.loadConfig();
        AppState.mainApp.board.setTextBytes(Board.pageIndex);
        this.drawScreen();
    }
}
