/*
 * Builds a strip image one list row plus one text line tall and sets up a two-item list in
 * layoutSettings. It draws the whole screen into AppConfig.logoImage. drawScreen paints the
 * background, a message, segments and the list, copies the band above the footer into the strip,
 * and writes a one-line heading and body text on it. It then pastes the strip back in the same
 * place. refresh stores the chosen item and repeats this.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws a two-item selection list with its heading and body text onto the shared screen image.
public final class ScreenPainter {
    ScrollPanel layoutSettings;
    private Canvas canvas;
    private Image buffer;
    byte pageMode;

    public ScreenPainter(Canvas canvas) {
        this.canvas = canvas;
        this.layoutSettings = AppConfig.mainApp.noteScreen;
        this.initialize();
    }

    public final void initialize() {
        this.pageMode = AppConfig.orientation;
        int bufferHeight = AppConfig.mainApp.listScreen.rowHeight + AppConfig.mainApp.textScreen.lineHeight;
        this.buffer = Image.createImage(AppConfig.screenWidth, bufferHeight);
        this.layoutSettings.setFillColor(ScrollPanel.colorFront);
        this.layoutSettings.setStrokeColor(ScrollPanel.colorBack);
        byte[][] items = new byte[][]{{21, 33, 6, 13, 0}, {2, 11, 12}};
        // This is the height left for the list after the header, footer, strip and a 10-pixel
        // margin. For example, screenHeight 320, header 30, footer 30 and strip 60 leave 190.
        int listHeight = AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + this.buffer.getHeight()) - 10;
        this.layoutSettings.attachWithIntWidth(this.canvas, items.length, listHeight, false);
        this.layoutSettings.setByteItems(items);
        this.layoutSettings.scrollToItem(AppConfig.orientation);
        this.drawScreen();
    }

    private void drawScreen() {
        Graphics screenGraphics = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(screenGraphics, false);
        AppConfig.mainApp.commandHandler.drawMessageById(screenGraphics, 9);
        AppConfig.mainApp.commandHandler.drawSegments(screenGraphics, (byte) 5, (byte) 0, (byte) 3);
        this.layoutSettings.paintContent(screenGraphics);
        // Drawing logoImage at minus the strip's y position copies the band just above the footer
        // into the strip, so the text lands on the existing background. With the numbers above,
        // the band starts at y 230 and is drawn at -230.
        Graphics bufferGraphics;
        (bufferGraphics = this.buffer.getGraphics()).drawImage(AppConfig.logoImage, 0, -(AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.buffer.getHeight()), 0);
        byte[] heading = {24, 22, 27, 24, 113, -33, -48};
        AppConfig.mainApp.textScreen.setStartIndex(AppConfig.screenWidth - 2 * AppConfig.fontFamily);
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setText(heading);
        AppConfig.mainApp.textScreen.layoutText();
        AppConfig.mainApp.textScreen.setGraphics(bufferGraphics);
        FontTextRenderer.setDisplayParams(0, 0);
        AppConfig.mainApp.textScreen.draw();
        byte[] body = new byte[]{2, 113, -33, 24, 1, 20, -33, 9, 11, 0, 26, 24, 11, -33, 2, 58, 69, 25, 11, 28, -33, 26, -33, 21, 114, 13, 2, 1, 23};
        AppConfig.mainApp.listScreen.setWidth(AppConfig.screenWidth - 2 * AppConfig.fontFamily);
        AppConfig.mainApp.listScreen.setOffset(this.buffer.getHeight());
        AppConfig.mainApp.listScreen.setTextBytes(body);
        AppConfig.mainApp.listScreen.reset();
        AppConfig.mainApp.listScreen.setGraphics(bufferGraphics);
        PageRenderer.recordPosition(0, AppConfig.mainApp.textScreen.lineHeight - 10);
        AppConfig.mainApp.listScreen.draw();
        // The finished strip replaces the band it was copied from.
        AppConfig.logoImage.getGraphics().drawImage(this.buffer, 0, AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.buffer.getHeight(), 0);
    }

    /**
     * The selected item index becomes AppConfig.orientation. The list text then reloads its
     * settings and returns to PageRenderer.pageIndex before the redraw.
     */
    public final void refresh() {
        AppConfig.orientation = (byte) this.layoutSettings.getSelectedItem();
        AppConfig.mainApp.listScreen.loadConfig();
        AppConfig.mainApp.listScreen.goToPage(PageRenderer.pageIndex);
        this.drawScreen();
    }
}
