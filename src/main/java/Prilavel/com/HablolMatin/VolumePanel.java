/*
 * Draws a volume dialog and holds the shared volume and light flags. paint draws a rounded panel
 * 90 pixels tall centred on screen, a track bar with a knob placed by volume, a title above the
 * panel and a level caption. adjustVolume changes volume in steps of 10 within 0..100 and reports
 * whether it changed.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VolumePanel {


    /**
     * Written by FlashlightThread: false during its light call, true once that call succeeds.
     */
    public static boolean lightOn = false;
    /**
     * Kept in 0..100 in steps of 10 by adjustVolume; paint divides it by 10 to pick one of eleven
     * knob positions.
     */
    public static byte volume = 0;

    public static void paint(Graphics g) {
        // The panel leaves fontFamily * 4 pixels of total side margin.
        int iWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 2);

        g.setColor(ScrollPanel.colorFront);
        g.fillRoundRect((AppConfig.screenWidth - iWidth) / 2, (AppConfig.screenHeight - 90) / 2, iWidth, 90, 15, 15);
        g.setColor(ScrollPanel.colorBack);
        g.drawRoundRect((AppConfig.screenWidth - iWidth) / 2 + 2, (AppConfig.screenHeight - 90) / 2 + 2, iWidth - 4, 86, 15, 15);

        Image img = AppConfig.mainApp.noteScreen.getCellImage();
        int imgWidth = img.getWidth();
        int halfHeight = img.getHeight() / 2;

        int y = 45;
        // Ten equal gaps span the bar. With screen width 240 and a 20-pixel knob, space = 160 / 10
        // = 16 and barWidth = 180, so volume 50 puts the knob at 30 + 80 = 110.
        int space = (AppConfig.screenWidth - 40 - (imgWidth << 1)) / 10;
        int barWidth = 10 * space + imgWidth;

        g.setColor(ScrollPanel.colorBack);
        g.fillRect((AppConfig.screenWidth - barWidth) / 2, (AppConfig.screenHeight - 90) / 2 + y, barWidth, 2);
        // The clip exposes halfHeight rows starting halfHeight below the image top, so only the
        // lower half of the cell image shows.
        g.clipRect((AppConfig.screenWidth - barWidth) / 2 + (space * (volume / 10)), (AppConfig.screenHeight - 90) / 2 + y - halfHeight + halfHeight / 2 + 1, imgWidth, halfHeight);
        g.drawImage(img, (AppConfig.screenWidth - barWidth) / 2 + (space * (volume / 10)), (AppConfig.screenHeight - 90) / 2 + y - halfHeight * 2 + halfHeight / 2 + 1, 0);
        // Restoring the full-screen clip keeps the text drawn below from being cut to the knob
        // area.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        byte[] titleText = new byte[]{21, 33, 62, 0, 23, -33, 12, 26, 68, 25, 1, 32, 31, -33, 72, 95, 55, 113};
        byte[] prefixText = new byte[]{-57, -33};
        byte[] suffixText = new byte[]{-33, 10, 12, 72, 11, -33, -58, -33};
        byte[] volumeLevelText;

        // Zero uses its own fixed caption instead of a formatted number.
        if (volume == 0)
            volumeLevelText = new byte[]{-57, -33, 91, 33, 13, 18, 88, 1, 108, -33, -58};
        else {
            // Other levels join the prefix bytes, the encoded number and the suffix bytes.
            byte[] numberText = AppConfig.mainApp.painter.encodeNumber((volume * 100) / 100, true);
            volumeLevelText = new byte[prefixText.length + numberText.length + suffixText.length];
            System.arraycopy(prefixText, 0, volumeLevelText, 0, prefixText.length);
            System.arraycopy(numberText, 0, volumeLevelText, prefixText.length, numberText.length);
            System.arraycopy(suffixText, 0, volumeLevelText, prefixText.length + numberText.length, suffixText.length);
        }

        short titleWidth = AppConfig.mainApp.painter.measureWidth(titleText, 0, titleText.length);
        int titleX = (AppConfig.screenWidth - titleWidth) / 2;
        AppConfig.mainApp.textScreen.setGraphics(g);
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setStartIndex(titleWidth);
        AppConfig.mainApp.textScreen.setText(titleText);
        AppConfig.mainApp.textScreen.layoutText();
        // The title sits one line height above the panel's top edge.
        AppConfig.mainApp.textScreen.setDisplayParams(titleX, (AppConfig.screenHeight - 90) / 2 - AppConfig.mainApp.textScreen.lineHeight);
        AppConfig.mainApp.textScreen.draw();

        short textWidth = AppConfig.mainApp.painter.measureWidth(volumeLevelText, 0, volumeLevelText.length);
        int textX = (AppConfig.screenWidth - textWidth) / 2;
        AppConfig.mainApp.textScreen.setStartIndex(textWidth);
        AppConfig.mainApp.textScreen.setText(volumeLevelText);
        AppConfig.mainApp.textScreen.layoutText();
        // The level caption ends at the bar's height inside the panel.
        int textY = ((AppConfig.screenHeight - 90) / 2 + y) - AppConfig.mainApp.textScreen.lineHeight;
        AppConfig.mainApp.textScreen.setDisplayParams(textX, textY);
        AppConfig.mainApp.textScreen.draw();
    }

    /**
     * Key code -4 raises and -3 lowers by 10; presses at the limits and other keys leave volume
     * unchanged and return false.
     */
    public static boolean adjustVolume(int keyCode) {
        boolean volumeChanged = false;
        if (keyCode == -4) {
            if (volume < 100) {
                volume += 10;
                volumeChanged = true;
            }
        } else if (keyCode == -3) {
            if (volume > 0) {
                volume -= 10;
                volumeChanged = true;
            }
        }
        return volumeChanged;
    }
}
