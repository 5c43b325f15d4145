/*
 * Draws a zoom box with a ten-step slider and two text lines, and keeps the current zoom level in
 * a static field. adjustZoom changes the level in response to an action code, and drawZoomBox
 * paints it. The text goes through the shared textScreen and painter of AppConfig.mainApp.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ZoomControl {
    /**
     * adjustZoom keeps this between 1 and 10.
     */
    public static byte zoomLevel = 2;

    public static void drawZoomBox(Graphics g) {
        // Draw zoom control box background
        int boxWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 2);
        g.setColor(ScrollPanel.colorFront);
        g.fillRoundRect(
                (AppConfig.screenWidth - boxWidth) / 2,
                (AppConfig.screenHeight - 90) / 2,
                boxWidth,
                90,
                15,
                15);

        // Draw inner border
        g.setColor(ScrollPanel.colorBack);
        g.drawRoundRect(
                (AppConfig.screenWidth - boxWidth) / 2 + 2,
                (AppConfig.screenHeight - 90) / 2 + 2,
                boxWidth - 4,
                86,
                15,
                15);

        // Draw zoom slider
        Image sliderImg = AppConfig.mainApp.noteScreen.getCellImage();
        int sliderWidth = sliderImg.getWidth();
        // The cell image holds two frames stacked vertically, so one frame is half its height.
        int sliderHeight = sliderImg.getHeight() / 2;
        int imgWidth = sliderImg.getWidth();

        int usableWidth = AppConfig.screenWidth - 40 - 2 * imgWidth;
        // Ten positions, levels 1 to 10, give nine gaps. With screenWidth 240 and a 20 px image:
        // usable width 160, step 17, track 173 px starting at x 33, and level 2 sits at x 50.
        int step = usableWidth / 9;
        int totalWidth = imgWidth + step * 9;

        int sliderX = (AppConfig.screenWidth - totalWidth) / 2;
        int sliderY = (AppConfig.screenHeight - 90) / 2 + 45;

        g.setColor(ScrollPanel.colorBack);
        g.fillRect(sliderX, sliderY, totalWidth, 2);

        // The clip shows a window one frame high, and the image is drawn a full frame higher, so
        // the lower frame appears in it.
        g.clipRect(
                sliderX + step * (zoomLevel - 1),
                sliderY - sliderHeight + sliderHeight / 2 + 1,
                sliderWidth,
                sliderHeight);

        g.drawImage(
                sliderImg,
                sliderX + step * (zoomLevel - 1),
                sliderY - 2 * sliderHeight + sliderHeight / 2 + 1,
                0);
        // The full-screen clip is restored before the text is drawn.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        byte[] titleText = new byte[]{
                0x05, 0x58, 0x0B, 0x00, (byte) 0x0A, (byte) 0xDF, 0x0A, 0x12,
                0x58, 0x01, 0x04, (byte) 0xDF, 0x05, 0x67, 0x0D, 0x00,
                (byte) 0x0C, (byte) 0xDF, (byte) 0x22, 0x20, 0x01, 0x04
        };

        byte[] levelPrefix = new byte[]{(byte) 0xC7, (byte) 0xDF};

        byte[] levelDigits = AppConfig.mainApp.painter.encodeNumber(zoomLevel, true);
        byte[] levelSuffix = new byte[]{(byte) 0xDF, 0x02, 0x01, 0x0C, (byte) 0xDF, 0x05, 0x67, 0x0D, 0x00, 0x0C, (byte) 0xDF, (byte) 0xC6};

        // The level line is built as prefix, then the level's digits from encodeNumber, then
        // suffix.
        byte[] levelText = new byte[levelPrefix.length + levelDigits.length + levelSuffix.length];
        System.arraycopy(levelPrefix, 0, levelText, 0, levelPrefix.length);
        System.arraycopy(levelDigits, 0, levelText, levelPrefix.length, levelDigits.length);
        System.arraycopy(levelSuffix, 0, levelText, levelPrefix.length + levelDigits.length, levelSuffix.length);

        short textWidth = AppConfig.mainApp.painter.measureWidth(titleText, 0, titleText.length);
        // Each line is centred horizontally from its measured width.
        int textX = (AppConfig.screenWidth - textWidth) / 2;

        AppConfig.mainApp.textScreen.setGraphics(g);
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setStartIndex(textWidth);
        AppConfig.mainApp.textScreen.setText(titleText);
        AppConfig.mainApp.textScreen.layoutText();
        // The title sits one line height above the box; the level line below sits one line height
        // above the track.
        AppConfig.mainApp.textScreen.setDisplayParams(textX, (AppConfig.screenHeight - 90) / 2 - AppConfig.mainApp.textScreen.lineHeight);
        AppConfig.mainApp.textScreen.draw();

        short levelWidth = AppConfig.mainApp.painter.measureWidth(levelText, 0, levelText.length);
        textX = (AppConfig.screenWidth - levelWidth) / 2;
        AppConfig.mainApp.textScreen.setStartIndex(levelWidth);
        AppConfig.mainApp.textScreen.setText(levelText);
        AppConfig.mainApp.textScreen.layoutText();
        AppConfig.mainApp.textScreen.setDisplayParams(textX, sliderY - AppConfig.mainApp.textScreen.lineHeight);
        AppConfig.mainApp.textScreen.draw();
    }

    /**
     * Action -4 raises the level and -3 lowers it, each only within 1 to 10. Returns true only
     * when the level changed.
     */
    public static boolean adjustZoom(int action) {
        boolean redraw = false;

        if (action == -4) {
            if (zoomLevel < 10) {
                ++zoomLevel;
                redraw = true;
            }
        } else if (action == -3 && zoomLevel > 1) {
            --zoomLevel;
            redraw = true;
        }

        return redraw;
    }
}
