/*
 * Shows a palette image centered under the header, lets a touch pick a pixel from it, and re-tints
 * images held by the menu screen or the list screen with that color. setPlacement must run first,
 * because it sets the palette position, the starting cursor and the color last applied. onTouch
 * moves the cursor and calls sampleColor. draw paints the palette, a label, a text block below it
 * and a ring at the cursor.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorPicker {
    /**
     * Top-left corner of the palette on screen, set by setPlacement. The cursor fields hold
     * absolute screen coordinates, so subtracting these gives the pixel offset inside the image.
     */
    int posX;
    int posY;

    Image image;
    int cursorX;
    int cursorY;
    int imageHeight;
    int color;
    /**
     * Together with useSecondary, this picks which images sampleColor changes and which text block
     * draw shows.
     */
    boolean selected = false;

    boolean useSecondary = false;
    /**
     * Color currently painted into the menu overlay, so replaceColor can find it and swap it. Only
     * the replaceColor paths update it.
     */
    int lastColor;

    public ColorPicker() {
        if (AppConfig.fontSize == 2) {
            this.image = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.cbb");
        } else {
            this.image = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.cbs");
        }
        this.imageHeight = this.image.getHeight();
    }

    // Reads the pixel under the cursor and re-tints the affected images with it.
    final void sampleColor() {
        // Reads a single 1x1 pixel at the cursor's offset inside the image. The offset must lie
        // within the image, and onTouch's bounds check keeps it there for touches.
        int[] rgbRow = new int[1];
        this.image.getRGB(rgbRow, 0, 1, this.cursorX - this.posX, this.cursorY - this.posY, 1, 1);
        // Drops the alpha byte, so 0xFF3366CC becomes 0x3366CC.
        this.color = rgbRow[0] & 0xFFFFFF;

        if (this.selected) {
            Image normalImage = this.useSecondary ? AppConfig.mainApp.listScreen.getPageImage() : AppConfig.mainApp.menuScreen.getNormalImage();

            if (this.useSecondary) {
                Image tintedImage = AppConfig.mainApp.painter.tint(normalImage, this.color);
                AppConfig.mainApp.listScreen.setPageImage(tintedImage);

                Image normalOverlay = AppConfig.mainApp.listScreen.getHeaderImage();
                Image tintedOverlay = AppConfig.mainApp.painter.tint(normalOverlay, this.color);
                AppConfig.mainApp.listScreen.setHeaderImage(tintedOverlay);
            } else {
                Image tintedImage = AppConfig.mainApp.painter.tint(normalImage, this.color);
                AppConfig.mainApp.menuScreen.setNormalImage(tintedImage);

                Image normalOverlay = AppConfig.mainApp.menuScreen.getNormalOverlay();
                // The overlay is recolored by swapping the previous color for the new one rather
                // than tinted. lastColor then advances so the next pick swaps this color.
                Image tintedOverlay = AppConfig.mainApp.painter.replaceColor(normalOverlay, this.lastColor, this.color);
                AppConfig.mainApp.menuScreen.setNormalOverlay(tintedOverlay);
                this.lastColor = this.color;
            }
        } else {
            Image normalImage = this.useSecondary ? AppConfig.mainApp.listScreen.getFooterImage() : AppConfig.mainApp.menuScreen.getNormalOverlay();

            if (this.useSecondary) {
                Image tintedImage = AppConfig.mainApp.painter.tint(normalImage, this.color);
                AppConfig.mainApp.listScreen.setFooterImage(tintedImage);
            } else {
                Image tintedImage = AppConfig.mainApp.painter.replaceColor(normalImage, this.lastColor, this.color);
                AppConfig.mainApp.menuScreen.setNormalOverlay(tintedImage);
                this.lastColor = this.color;
            }
        }
    }

    public final void draw(Graphics graphics) {
        graphics.drawImage(this.image, this.posX, this.posY, 0);
        byte[] labelBytes = {24, 22, 27, 24, 113, -33, -48};
        AppConfig.mainApp.textScreen.setStartIndex(AppConfig.screenWidth - AppConfig.fontFamily * 2);
        AppConfig.mainApp.textScreen.setMaxLines(1);
        AppConfig.mainApp.textScreen.setText(labelBytes);
        AppConfig.mainApp.textScreen.layoutText();
        AppConfig.mainApp.textScreen.setGraphics(graphics);
        // Places the label half an image height below the palette: with posY 80 and imageHeight
        // 100, 3*100/2 is 150, so textY is 230.
        int textY = (this.posY + 3 * this.imageHeight / 2);
        AppConfig.mainApp.textScreen.setDisplayParams(0, textY);
        AppConfig.mainApp.textScreen.draw();

        byte[] data;
        if (this.selected) {
            data = this.useSecondary ? new byte[]{2, 113, -33, 24, 1, 20, -33, 9, 11, 0, 26, 24, 11, -33, 21, 114, 13, 2, 1, 23} : new byte[]{51, -77, 97, -79, 31, -77, -110, 111, 55, 57, -73, 14, -77, -110, 113, 55, 125, -50, 79, -79, 30, -78, 118, 27, -77, -110, 113, 55, 125, -50, 79, -77, 46, 31, -77};
        } else {
            data = this.useSecondary ? new byte[]{2, -20, 66, -22, 111, -20, -33, 0, 19, 110, -16, -21, 113, -20, -33, 0, 19, 13, -16, -21, 54, -22, 22, -21, 112, -20, -33, 0, 19, 13, -16, -21, 54, -20, 33, 111} : new byte[]{51, -77, 97, -79, 31, -77, -110, 111, 55, 57, -73, 14, -77, -110, 113, 55, 125, -50, 79, -79, 30, -78, 118, 27, -77, -110, 113, 55, 125, -50, 79, -77, 46, 31, -77};
        }

        if (this.useSecondary) {
            AppConfig.mainApp.listScreen.setWidth(AppConfig.screenWidth - 2 * AppConfig.fontFamily);
            AppConfig.mainApp.listScreen.setOffset(AppConfig.screenHeight);
            AppConfig.mainApp.listScreen.setTextBytes(data);
            AppConfig.mainApp.listScreen.reset();
            AppConfig.mainApp.listScreen.setGraphics(graphics);
            // Uses the lineHeight that textScreen computed while laying out the label, so this
            // block has to be drawn after the label.
            int labelYOffset = this.posY + 3 * this.imageHeight / 2 + AppConfig.mainApp.textScreen.lineHeight - 10;
            AppConfig.mainApp.listScreen.recordPosition(0, labelYOffset);
            AppConfig.mainApp.listScreen.draw();
        } else {
            AppConfig.mainApp.menuScreen.setWidth(AppConfig.screenWidth - 2 * AppConfig.fontFamily);
            AppConfig.mainApp.menuScreen.setHeight(AppConfig.screenHeight);
            AppConfig.mainApp.menuScreen.setTextData(data);
            AppConfig.mainApp.menuScreen.layoutText();
            AppConfig.mainApp.menuScreen.setGraphics(graphics);
            int yOffset = this.posY + 3 * this.imageHeight / 2 + AppConfig.mainApp.textScreen.lineHeight - 10;
            AppConfig.mainApp.menuScreen.setOffset(0, yOffset);
            AppConfig.mainApp.menuScreen.drawLines();
        }

        graphics.setColor(0);
        // The ring is an 8-pixel circle whose bounding box starts at the cursor, so it sits below
        // and to the right of the sampled pixel.
        graphics.drawArc(this.cursorX, this.cursorY, 8, 8, 0, 360);
    }

    public final void setPlacement(boolean isSelected, boolean useSecondaryImage) {
        this.useSecondary = useSecondaryImage;
        this.selected = isSelected;
        // Centers the palette horizontally: a screen width of 240 and an image width of 200 give
        // posX 20.
        this.posX = (AppConfig.screenWidth - this.image.getWidth()) / 2;
        this.posY = ScreenRenderer2.headerHeight + this.imageHeight / 2;

        int baseX;
        int baseY;

        // Each of the four mode combinations takes its own starting cursor offset and starting
        // color from shared settings.
        if (useSecondaryImage) {
            this.lastColor = isSelected ? PageRenderer.tintColor : PageRenderer.defaultTint;
            baseX = isSelected ? AppConfig.searchCount : AppConfig.historyCount;
            baseY = isSelected ? AppConfig.bookmarkCount : AppConfig.noteCount;
        } else {
            this.lastColor = isSelected ? TextLayout.tintColor : TextLayout.replaceColor;
            baseX = isSelected ? AppConfig.favoriteCount : AppConfig.viewCount;
            baseY = isSelected ? AppConfig.clickCount : AppConfig.saveCount;
        }

        this.cursorX = this.posX + baseX;
        this.cursorY = this.posY + baseY;
    }

    public final boolean onTouch(int touchX, int touchY) {
        // Strict comparisons exclude the palette's edges. This keeps the offset passed to getRGB
        // between 1 and width-1 horizontally and between 1 and height-1 vertically.
        boolean withinBounds = this.posX < touchX && touchX < this.posX + this.image.getWidth() && touchY > this.posY && touchY < this.posY + this.imageHeight;
        if (withinBounds) {
            this.cursorX = touchX;
            this.cursorY = touchY;
            this.sampleColor();
            return true;
        }
        return false;
    }
}
