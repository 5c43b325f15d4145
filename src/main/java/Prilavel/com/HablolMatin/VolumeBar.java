/*
 * Holds a static volume level and draws it as ten rising bars inside a rounded panel below the
 * header. adjustVolume moves the level in steps of 10 according to the key code. drawVolumeBar
 * first draws all ten bars empty, then fills one bar for every 10 of volume.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;

public final class VolumeBar
{

    /**
     * Starts at 90; changed only through adjustVolume it stays a multiple of 10 between 0 and 100.
     */
    public static byte volume = 90;

    public static void drawVolumeBar(Graphics gControl)
    {
        int thickness = 31;
        // Splits the screen width minus a 20-pixel margin into 31 units: 240 pixels give 7-pixel
        // units, a panel 217 wide and a left edge at 11.
        int cellSize = (AppConfig.screenWidth - 20) / thickness;

        int d = thickness * cellSize;
        int axis = (AppConfig.screenWidth - d) / 2;

        gControl.setColor(MessageBox.backColor);
        // The panel top works out to headerHeight + 2*cellSize + 2, and the outline drawn next is
        // inset 2 pixels on every side.
        gControl.fillRoundRect(axis, 4 + (
                                   ScreenRenderer2.headerHeight + cellSize * 2 + 8) - 10, d, 4 + (
                                   ScreenRenderer2.headerHeight + cellSize * 2 + 8) + 45, 15, 15);

        gControl.setColor(ProgressBar.progressColor);
        gControl.drawRoundRect(axis + 2, 4 + (
                                   ScreenRenderer2.headerHeight + cellSize * 2 + 8) - 10 + 2, d - 4, 4 + (
                                   ScreenRenderer2.headerHeight + cellSize * 2 + 8) + 45 - 4, 15, 15);

        // empty bars first, then the filled ones on top
        gControl.setColor(ProgressBar.backColor);
        for (int i = 0; i < 10; i++)
        {
            // Bar i starts 3i units right of the first, is 2 units wide and 5i pixels taller with
            // its top 5i pixels higher, so all bottoms line up.
            gControl.fillRoundRect(axis + cellSize + i * cellSize * 3, 4 + (
                                       ScreenRenderer2.headerHeight + cellSize * 2 + 8) + 50 - i * 5, cellSize * 2, cellSize * 2 + i * 5, 6, 6);
        }
        gControl.setColor(ProgressBar.progressColor);
        // volume/10 bars are filled; 90 fills nine of the ten.
        for (int i = 0; i < volume / 10; i++)
        {
            gControl.fillRoundRect(axis + cellSize + i * cellSize * 3, 4 + (
                                       ScreenRenderer2.headerHeight + cellSize * 2 + 8) + 50 - i * 5, cellSize * 2, cellSize * 2 + i * 5, 6, 6);
        }
    }

    /**
     * Code -4 raises and -3 lowers the level. True is returned only when it changed, so raising at
     * 100, lowering at 0 or any other code gives false.
     */
    public static boolean adjustVolume(int i)
    {
        if (i == -4)
        {
            if (volume < 100)
            {
                volume += 10;
                return true;
            }
        } else if (i == -3)
        {
            if (volume > 0)
            {
                volume -= 10;
                return true;
            }
        }
        return false;
    }
}
