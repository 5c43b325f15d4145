/*
 * Builds a two-row choice list on the shared noteScreen panel with AppConfig.alignment selected,
 * and draws a strip above the footer holding a title and instruction text. The strip is made in a
 * private buffer that first takes a copy of the matching slice of AppConfig.logoImage, so the text
 * lands over what is already there, and the buffer is then drawn back in place. reload stores the
 * chosen row in AppConfig.alignment, reloads the menu screen's level config and redraws the strip.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer
{
    private Image buffer;
    byte theme;
    ScrollPanel renderer;
    private Canvas canvas;

    public ScreenRenderer(Canvas v){
        this.canvas = v;
        renderer = AppConfig.mainApp.noteScreen;
        layout();
    }

    public final void layout()
    {
        theme = AppConfig.alignment;
        // Strip height is the two text renderers' line heights minus 5, e.g. 20 + 18 - 5 = 33.
        int bh = AppConfig.mainApp.menuScreen.lineHeight + AppConfig.mainApp.textScreen.lineHeight - 5;
        buffer = Image.createImage(AppConfig.screenWidth, bh);
        renderer.setFillColor(ScrollPanel.colorFront);
        renderer.setStrokeColor(ScrollPanel.colorBack);
        byte[][] itemsData = {{0, 19, 99, 110, 111}, {61,12}};
        // The list gets the height left after header, footer and strip, e.g. 320 - (30 + 40 + 33)
        // = 217.
        int yOff = ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + buffer.getHeight();
        yOff = AppConfig.screenHeight - yOff;
        renderer.attachWithIntWidth(canvas, itemsData.length, yOff, false);
        renderer.setByteItems(itemsData);
        renderer.scrollToItem(AppConfig.alignment);
        drawHeader();
    }

    private void drawHeader()
    {
        Graphics g = AppConfig.logoImage.getGraphics();
        AppConfig.mainApp.gameCanvas.drawBackground(g, false);
        AppConfig.mainApp.commandHandler.drawMessageById(g, 9);
        AppConfig.mainApp.commandHandler.drawSegments(g, (byte) 5, (byte) 0, (byte) 3);
        renderer.paintContent(g);
        // the header strip is drawn over the part of the screen image it covers
        Graphics g2 = buffer.getGraphics();
        // The negative y shifts logoImage up so its slice starting at screenHeight - footerHeight
        // - buffer height lands at the buffer's top.
        g2.drawImage(AppConfig.logoImage, 0, - (AppConfig.screenHeight - ScreenRenderer2.footerHeight - buffer.getHeight()), 0);
        byte[] titleText = {24, 22, 27, 24, 113, -33, -48};

        // Text width leaves a margin of fontFamily pixels on each side, the shift by one doubling
        // it.
        AppConfig.mainApp.textScreen.setStartIndex(AppConfig.screenWidth - (AppConfig.fontFamily << 1));
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setText(titleText);
        AppConfig.mainApp.textScreen.layoutText();
        AppConfig.mainApp.textScreen.setGraphics(g2);
        AppConfig.mainApp.textScreen.setDisplayParams(0,0);
        AppConfig.mainApp.textScreen.draw();
        byte[] instr = new byte[]{51, -77, 97, -79, 31, -77, -110, 111, 55, 57, -73, 14, -77, -110, 113, 55, 125, -50, 79, -79, 30, -78, 118, 27, -77, -110, 113, 55, 125, -50, 79, -77, 46, 31, -77};
        AppConfig.mainApp.menuScreen.setWidth(AppConfig.screenWidth - (AppConfig.fontFamily << 1));
        AppConfig.mainApp.menuScreen.setHeight(buffer.getHeight());
        AppConfig.mainApp.menuScreen.setTextData(instr);
        AppConfig.mainApp.menuScreen.layoutText();
        AppConfig.mainApp.menuScreen.setGraphics(g2);
        AppConfig.mainApp.menuScreen.setOffset(0, AppConfig.mainApp.textScreen.lineHeight-10);
        AppConfig.mainApp.menuScreen.drawLines();
        // Drawing the buffer back at the same y it was sampled from overwrites only that strip.
        Graphics g3 = AppConfig.logoImage.getGraphics();
        g3.drawImage(buffer, 0, AppConfig.screenHeight - ScreenRenderer2.footerHeight - buffer.getHeight(), 0);
    }

    public final void reload()
    {
        // Saved before the redraw so the next layout reselects this row.
        AppConfig.alignment = (byte) renderer.getSelectedItem();

        AppConfig.mainApp.menuScreen.loadLevelConfig();
        AppConfig.mainApp.menuScreen.setPageIndex(TextLayout.currentIndex);
        drawHeader();
    }


}
