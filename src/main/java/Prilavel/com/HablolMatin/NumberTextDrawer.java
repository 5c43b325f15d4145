package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * NumberTextDrawer
 */
public final class NumberTextDrawer {

    /* widths of font */
    private static final byte[] widths = new byte[]{7, 12};

    /* heights of font */
    private static final byte[] heights = new byte[]{11, 17};

    /** glyphWidth is the width of each glyph */
    private byte glyphWidth = 7;

    /** glyphHeight is the height of each glyph */
    private byte glyphHeight = 11;
    /**
     * Maps a row number to its character. ':' is drawn from column 20 and '/' from column 21.
     */
    private static final byte[][] digitMap = {{0, ':'}, {1, '/'}};

    /** digitMapLength is the length of digitMap */
    private int digitMapLength = 0;

    /** the image of the font */
    private Image glyphImage = null;

    /** constructor of NumberTextDrawer */
    public NumberTextDrawer() {

        this.glyphImage = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.nuf/mth.nf" + (FontTextRenderer.currentFontSet + 1));
        this.glyphWidth = widths[FontTextRenderer.currentFontSet];
        this.glyphHeight = heights[FontTextRenderer.currentFontSet];
        this.digitMapLength = digitMap.length;
    }

    /** draws a string at the given point */
    public final void drawText(Graphics canvas, String text, int xOffset, int yOffset, byte anchor) {

        int textLength = text.length();
        int index = 0;
        for (int i = 0; i < textLength; i++) {

            char character = text.charAt(i);
            int digit = Character.digit(character, 10);
            index = -1;
            // looks up character in digitMap
            for (int j = 0; j < this.digitMapLength; j++) {
                if (character == (char) digitMap[j][1]) {
                    index = j;
                    break;
                }
            }
            int stringPos = 0;
            if (index == -1) {
                // Digits come from columns 10 to 19. Any other character outside digitMap gives
                // digit -1 and draws column 9. For example, '3' with width 7 starts at x = 91.
                stringPos = (digit + 10) * this.glyphWidth;
            } else {
                stringPos = (index + 20) * this.glyphWidth;
            }

            // The anchor selects the glyph row, and characters advance by a fixed glyph width.
            canvas.drawRegion(this.glyphImage, stringPos, anchor * this.glyphHeight, this.glyphWidth, this.glyphHeight, 0, xOffset + (i * this.glyphWidth), yOffset, 0);
        }
    }

    public final int measureText(String text) {
        int textlen = text.length();

        // Every character has the same width. For example, 5 characters at width 12 gives 60.
        return this.glyphWidth * textlen;
    }

    public final byte getGlyphHeight() {
        return this.glyphHeight;
    }
}
