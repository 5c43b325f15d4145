/*
 * Draws a progress screen: a centred one-line caption, then a filled arc that sweeps clockwise
 * from 12 o'clock behind a centred image. Each advance call grows the sweep by 360 / steps degrees
 * and repaints synchronously, so with 8 steps eight calls complete the circle. setImage must run
 * before paint, because paint sizes the arc and places the caption from the image.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinnerView {
    public static int arcColor = 0xff;
    public static int margin = 34;
    private Canvas canvas;
    private int steps = 8;
    private Image image;
    private int centerX, centerY;
    private int diameter, imageWidth;
    private short angle = 0;
    private short offset = 10;
    private FontTextRenderer textPainter;

    public SpinnerView(Canvas canvas) {
        this.canvas = canvas;
        centerX = AppConfig.screenWidth / 2;
        centerY = AppConfig.screenHeight / 2;
        textPainter = AppConfig.mainApp.textScreen;
    }

    public final void reset(Canvas canvas, int steps) {
        this.canvas = canvas;
        this.steps = steps;
        centerX = AppConfig.screenWidth / 2;
        centerY = AppConfig.screenHeight / 2;
        angle = 0;
    }

    public final void setImage(Image image) {
        this.image = image;

        imageWidth = image.getWidth();
        // Arc diameter is the image width plus offset minus margin: width 100 gives 100 + 10 - 34
        // = 76.
        diameter = imageWidth + offset - margin;
    }

    public final void paint(Graphics g) {
        g.setColor(MenuCanvas.backgroundColor);
        g.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        byte[] bArr = {10, 12, -33, 54, 1, 108, -33, 2, 1, 12, 106, 60, 0, 12, 30, -33, -51, -51, -51};
        short i = AppConfig.mainApp.painter.measureWidth(bArr, 0, bArr.length);
        int x = (AppConfig.screenWidth - i) / 2;
        int y = 0;
        if (AppConfig.fontSize == 0) y = 10;
        else {
            int imageHeight = image.getHeight();
            // Caption y is 10 for fontSize 0; otherwise it is derived from the image top and the
            // line height.
            y = (AppConfig.screenHeight - (centerY - imageHeight / 2) - textPainter.lineHeight) / 2 - 50;
        }
        textPainter.setGraphics(g);
        textPainter.setMaxLines(1);
        textPainter.setStartIndex(i);
        textPainter.setText(bArr);
        textPainter.layoutText();
        textPainter.setDisplayParams(x, y);
        // Either way, the renderer ends with selectLanguage(true): it stays true when cacheEnabled
        // is set and is switched to true otherwise.
        textPainter.selectLanguage(AppConfig.cacheEnabled);
        textPainter.draw();
        if (!AppConfig.cacheEnabled)
            textPainter.selectLanguage(!AppConfig.cacheEnabled);
        g.setColor(arcColor);
        // Start angle 90 with a negative extent sweeps clockwise from the top.
        g.fillArc(centerX - diameter / 2, centerY - diameter / 2, diameter, diameter, 90, -angle);
        g.drawImage(image, centerX - image.getWidth() / 2, centerY - image.getHeight() / 2, 0);
    }

    /**
     * Updates the shared AppConfig screen size as well as this view's centre.
     */
    public final void setScreenSize(int newWidth, int newHeight) {
        AppConfig.screenHeight = newHeight;
        AppConfig.screenWidth = newWidth;
        centerX = AppConfig.screenWidth / 2;
        centerY = AppConfig.screenHeight / 2;
    }

    public final void advance() {
        angle += 360 / steps;
        canvas.repaint();
        // serviceRepaints blocks until the paint finishes, so each step is shown before the caller
        // continues.
        canvas.serviceRepaints();
    }
}
