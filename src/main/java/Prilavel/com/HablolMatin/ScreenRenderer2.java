/*
 * Draws the header and footer bars of the screens. loadImages picks the large or small image set
 * by AppConfig.fontSize, composes a header image and a footer image at screen width, and records
 * their heights in the static headerHeight and footerHeight. The header methods paint the bar with
 * one centred line of encoded text framed by the selector halves; drawSegments paints the footer
 * with up to three labels, and the width it returns can feed drawArrows. loadImages must run
 * before any draw method, since they all use the images it builds. All text goes through the
 * shared textScreen renderer, and each method sets its line limit and graphics before use.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenRenderer2 {
    /**
     * Stays 20 until loadImages sets it to the header image height; being static it is one value
     * for every instance, and the vertical centring in the header methods reads it.
     */
    public static int headerHeight        = 20;
    /**
     * Replaced by the footer background height in loadImages; drawSegments and drawArrows use it
     * to place the footer at the bottom of the screen.
     */
    public static int footerHeight        = 20;
    /**
     * Composed once by loadImages and copied to the top of the screen by each header method.
     */
    private Image topBar                  = null;
    /**
     * Composed once by loadImages and drawn at screenHeight - footerHeight by drawSegments.
     */
    private Image bottomBar               = null;
    /**
     * drawArrows shows either half of this image through a clip.
     */
    private Image arrowImage;
    /**
     * drawTextFrame draws its two halves on either side of the header text.
     */
    private Image selectorImage           = null;
    /**
     * Columns of the corner image shown at each footer edge; also the inset of the two side labels
     * in drawSegments.
     */
    private int cornerWidth;

    public final void loadImages() {
        // fontSize 2 selects the images under mth.b/ and any other value those under mth.s/; the
        // same choice repeats for every size-specific image below.
        if (AppConfig.fontSize == 2) {
            this.selectorImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.b/mth.arh").toString());
        } else {
            this.selectorImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.s/mth.arh").toString());
        }

        Image headerImage;
        if (AppConfig.fontSize == 2) {
            headerImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.b/mth.hs").toString());
        } else {
            headerImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.s/mth.hs").toString());
        }
        // The bar height follows the loaded image, so a taller image set gives a taller bar and
        // shifts the text centring in the header methods.
        headerHeight = headerImage.getHeight();

        // The header is composed once into an off-screen image of screen width, starting from the
        // tiled canvas background.
        this.topBar = Image.createImage(AppConfig.screenWidth, headerHeight);
        Graphics g = this.topBar.getGraphics();
        Image background = AppConfig.mainApp.gameCanvas.getBackground();
        AppConfig.mainApp.painter.drawTiled(g, background, AppConfig.screenWidth, background.getHeight(), 0, 0);

        // The header image is split into halves: its left half goes at x 0 and its right half at
        // the right edge, with trim tiled between. clipRect intersects the current clip, so the
        // clip is reset to the full screen after each piece or the next piece would be clipped
        // away.
        int halfWidth = headerImage.getWidth() / 2;
        int offsetX = 0;
        g.clipRect(offsetX, 0, halfWidth, headerHeight);
        g.drawImage(headerImage, offsetX, 0, 0);
        offsetX += halfWidth;
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        Image trimImage;
        if (AppConfig.fontSize == 2) {
            trimImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.b/mth.ht").toString());
        } else {
            trimImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.s/mth.ht").toString());
        }
        int trimHeight = trimImage.getHeight();
        // The middle band runs from halfWidth to screenWidth - halfWidth; a 20-pixel header image
        // on a 240-pixel screen gets trim over x 10..229.
        g.clipRect(offsetX, 0, AppConfig.screenWidth - 2 * halfWidth, headerHeight);
        AppConfig.mainApp.painter.drawTiled(g, trimImage, AppConfig.screenWidth, trimHeight, 0, 0);
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        // Drawing the whole image at screenWidth - 2 * halfWidth and clipping to the last
        // halfWidth columns shows only its right half; with the numbers above the image starts at
        // 220 and only its pixels 10..19 land in 230..239.
        g.clipRect(AppConfig.screenWidth - halfWidth, 0, halfWidth, headerHeight);
        g.drawImage(headerImage, AppConfig.screenWidth - 2 * halfWidth, 0, 0);
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        Image footerBg;
        if (AppConfig.fontSize == 2) {
            footerBg = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.b/mth.ft").toString());
        } else {
            footerBg = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.s/mth.ft").toString());
        }
        int footerBgHeight = footerBg.getHeight();
        footerHeight = footerBgHeight;
        this.bottomBar = Image.createImage(AppConfig.screenWidth, footerHeight);
        Graphics fg = this.bottomBar.getGraphics();
        AppConfig.mainApp.painter.drawTiled(fg, footerBg, AppConfig.screenWidth, footerBgHeight, 0, 0);

        // The arrow image is loaded from the shared path, not from a size-specific directory.
        this.arrowImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.ar").toString());

        Image cornerImage;
        if (AppConfig.fontSize == 2) {
            cornerImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.b/mth.fs").toString());
        } else {
            cornerImage = AppConfig.mainApp.painter.loadImage(new StringBuffer().append(AppConfig.fhPath).append("mth.s/mth.fs").toString());
        }
        // Half the corner image width, halved as the header is; for fontSize 0 any half wider than
        // 5 is cut to 2 columns.
        this.cornerWidth = cornerImage.getWidth() / 2;
        if (AppConfig.fontSize == 0 && this.cornerWidth > 5) {
            this.cornerWidth = 2;
        }
        int cornerHeight = cornerImage.getHeight();
        // Corners are placed like the header halves: cornerWidth columns at the left edge, and the
        // image drawn at screenWidth - 2 * cornerWidth clipped to the last cornerWidth columns.
        fg.clipRect(0, 0, this.cornerWidth, cornerHeight);
        fg.drawImage(cornerImage, 0, 0, 0);
        fg.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        fg.clipRect(AppConfig.screenWidth - this.cornerWidth, 0, this.cornerWidth, cornerHeight);
        fg.drawImage(cornerImage, AppConfig.screenWidth - (this.cornerWidth << 1), 0, 0);
        fg.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    /**
     * Valid only after loadImages; before that arrowImage is null and getWidth throws
     * NullPointerException.
     */
    public final int getArrowWidth() {
        return this.arrowImage.getWidth();
    }

    /**
     * Redraws the header bar and, unless msgId is -1, writes entry msgId of the table below
     * centred in it; the table holds 29 entries, so ids 0 to 28 are valid and any other throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void drawMessageById(Graphics g, int msgId) {
        g.drawImage(this.topBar, 0, 0, 0);
        FontTextRenderer tr = AppConfig.mainApp.textScreen;
        tr.setMaxLines(1);
        tr.setGraphics(g);

        // Each entry is a byte-encoded string in the form painter.measureWidth and the text
        // renderer take; the table is built anew on each call.
        byte[][] messages = new byte[][] {
                new byte[] {18, 114, 13, 15, 41},
                new byte[] {24, 22, 1, 32, 16, -33, 21, 6, 112},
                new byte[] {8, 66, 6, 47, 27},
                new byte[] {2, 13, 26, 2, 113},
                new byte[] {12, 0, 29, 25, 22, 1},
                new byte[] {10, 12, 2, 1, 12, 28, -33, 21, 1},
                new byte[] {10, 12, 2, 1, 12, 28},
                new byte[] {0, 32, 22, 33, 109},
                new byte[] {0, 12, 15, 1, 108, -33, 3, 33, 1, 20, -33, 102, 27, 5, 1, 28},
                new byte[] {5, 25, 17, 33, 22, 1, 4},
                new byte[] {0, 24, 6, 58, 1, 35, -33, 21, 6, 112},
                new byte[] {32, 1, 10, 34, 26, 12, 30, -33, -57, 29, 1, -58},
                new byte[] {10, 12, 2, 1, 12, 28, -33, 24, 13, 20, -33, 0, 18, 62, 0, 12},
                new byte[] {18, 88, 1, 19, 66, 1, 61, 30},
                new byte[] {0, 24, 6, 58, 1, 35, -33, 98, 110, 111},
                new byte[] {0, 12, 15, 1, 108, -33, 24, 13, 20, -33, 0, 18, 62, 0, 12},
                new byte[] {0, 24, 99, 77, 1},
                new byte[] {18, 114, 13, 15, 41, -33, 21, 25, 6, 58, 36},
                new byte[] {21, 11, 32, 13, 32, 41, -33, 2, 13, 8, 66, 6, 113, -33, 24, 22, 27, 10, 23, -33, 21, 6, 112},
                new byte[] {21, 11, 32, 13, 32, 41, -33, 32, 1, 10, 10, 0, 68, 41, 29, 1},
                new byte[] {0, 21, 103, 1, 24, 1, 4},
                new byte[] {32, 1, 10, 10, 0, 68, 41},
                new byte[] {34, 9, 13, 32, 112, -33, 21, 69, 1, 29, 11, 28},
                new byte[] {5, 27, 76, 33, 55, 1, 4},
                new byte[] {0, 9, 37, 1, 12},
                new byte[] {24, 22, 1, 32, 16, -33, 0, 87, 6, 37, 1, 12},
                new byte[] {21, 88, 13, 18, 31, -33, 54, 37, 109, -33, 0, 19, 22, 6, 33, 112},
                new byte[] {21, 88, 13, 18, 31, -33, 2, 1, 35, -33, 0, 19, 25, 88, 37, 111},
                new byte[] {24, 55, 27, 28, -33, 9, 13, 32, 11}
        };

        if (msgId != -1) {
            short textWidth = AppConfig.mainApp.painter.measureWidth(messages[msgId], 0, messages[msgId].length);
            // Centres the text: screen width 240 and text width 100 give x 70; headerHeight 20 and
            // lineHeight 14 give y 3.
            int centerX = (AppConfig.screenWidth - textWidth) / 2;
            int centerY = (headerHeight - tr.lineHeight) / 2;
            tr.setStartIndex(textWidth);
            tr.setText(messages[msgId]);
            tr.layoutText();
            tr.setDisplayParams(centerX, centerY);
            // The renderer is switched to AppConfig.cacheEnabled for this draw and, when that was
            // false, switched back with true afterwards, so either way the last selectLanguage
            // call passes true.
            tr.selectLanguage(AppConfig.cacheEnabled);
            tr.draw();
            if (!AppConfig.cacheEnabled) {
                tr.selectLanguage(!AppConfig.cacheEnabled);
            }
            drawTextFrame(g, textWidth);
        }
    }

    /**
     * Draws the header with the string for bookmarkListIndex, then a fixed encoded prefix, then
     * the number targetIndex; bookmarkListIndex is 1-based into getStringTable(), so 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void drawLabel(Graphics g, int bookmarkListIndex, int unusedOffset) {
        g.drawImage(this.topBar, 0, 0, 0);
        FontTextRenderer tr = AppConfig.mainApp.textScreen;
        byte[] prefix = new byte[] {-52, 8, 62, 115, -33};

        // Find the first pair in the table that lies after the given position
        int adjustedOffset = unusedOffset > 0 ? unusedOffset : unusedOffset + 1;
        // A non-positive offset is first raised by one, so 0 compares as 1. The loop compares
        // index first and offset second, and stops at the first greater pair in table order.
        // targetIndex stays at the last juz (pairs / 2) when no pair compares greater.
        int targetIndex = AppConfig.mainApp.bookmarkScreen.valuesA.length / 2;
        // Example with valuesA {1,1, 2,142, 2,253}, bookmarkListIndex 2 and offset 150: pair 0
        // fails on index, pair 1 fails as 150 is not below 142, pair 2 passes as 150 < 253, so
        // targetIndex is 2; with offset 300 no pair passes and it stays 3.
        for (int i = 0; i < AppConfig.mainApp.bookmarkScreen.valuesA.length / 2; i++) {
            if (bookmarkListIndex < AppConfig.mainApp.bookmarkScreen.valuesA[i << 1] || (bookmarkListIndex == AppConfig.mainApp.bookmarkScreen.valuesA[i << 1] && adjustedOffset < AppConfig.mainApp.bookmarkScreen.valuesA[(i << 1) + 1])) {
                targetIndex = i;
                break;
            }
        }
        // The encoded number from painter.encodeNumber goes last in the label.
        byte[] suffix = AppConfig.mainApp.painter.encodeNumber(targetIndex, true);

        byte[] label = AppConfig.mainApp.gameCanvas.getStringTable()[bookmarkListIndex - 1];
        // Label, prefix and number are joined in that order into one buffer so they are measured
        // and drawn as a single line.
        byte[] fullText = new byte[label.length + prefix.length + suffix.length];
        System.arraycopy(label, 0, fullText, 0, label.length);
        System.arraycopy(prefix, 0, fullText, label.length, prefix.length);
        System.arraycopy(suffix, 0, fullText, label.length + prefix.length, suffix.length);

        tr.setMaxLines(1);
        tr.setGraphics(g);
        short textWidth = AppConfig.mainApp.painter.measureWidth(fullText, 0, fullText.length);
        int centerY = (headerHeight - tr.lineHeight) / 2;
        int startX = (AppConfig.screenWidth - textWidth) / 2;
        tr.setText(fullText);
        tr.setStartIndex(textWidth);
        tr.layoutText();
        tr.setDisplayParams(startX, centerY);
        // Same selectLanguage switch and restore as in drawMessageById.
        tr.selectLanguage(AppConfig.cacheEnabled);
        tr.draw();
        if (!AppConfig.cacheEnabled) {
            tr.selectLanguage(!AppConfig.cacheEnabled);
        }
        drawTextFrame(g, textWidth);
    }

    /**
     * Same header drawing as drawMessageById, for caller-supplied encoded text; a null text throws
     * NullPointerException at text.length.
     */
    public final void drawText(Graphics g, byte[] text) {
        g.drawImage(this.topBar, 0, 0, 0);
        FontTextRenderer tr = AppConfig.mainApp.textScreen;
        tr.setMaxLines(1);
        tr.setGraphics(g);
        short textWidth = AppConfig.mainApp.painter.measureWidth(text, 0, text.length);
        int centerX = (AppConfig.screenWidth - textWidth) / 2;
        int centerY = (headerHeight - tr.lineHeight) / 2;
        tr.setStartIndex(textWidth);
        tr.setText(text);
        tr.layoutText();
        tr.setDisplayParams(centerX, centerY);
        tr.selectLanguage(AppConfig.cacheEnabled);
        tr.draw();
        if (!AppConfig.cacheEnabled) {
            tr.selectLanguage(!AppConfig.cacheEnabled);
        }
        drawTextFrame(g, textWidth);
    }

    /**
     * Brackets the header text with the two halves of the selector image over a span 10 pixels
     * wider than the text. Example: screen 240, text width 100 and a selector 16 wide give width
     * 110, left 57 and halfImg 8; the text spans 70..170, and left + halfImg = 65 and left +
     * halfImg + width = 175 lie 5 pixels outside it on each side.
     */
    private void drawTextFrame(Graphics g, int textWidth) {
        int y = (headerHeight - this.selectorImage.getHeight()) / 2;
        int width = textWidth + 10;
        int left = (AppConfig.screenWidth - (width + this.selectorImage.getWidth())) / 2;
        int halfImg = this.selectorImage.getWidth() / 2;
        int imgHeight = this.selectorImage.getHeight();
        AppConfig.mainApp.painter.drawRegion(g, this.selectorImage, left, y, left, y, halfImg, imgHeight);
        AppConfig.mainApp.painter.drawRegion(g, this.selectorImage, left + width, y, left + halfImg + width, y, halfImg, imgHeight);
    }

    /**
     * Draws the footer bar and up to three labels from the table below, where index 0, the empty
     * entry, means draw nothing; returns the summed width of the labels drawn, which drawArrows
     * takes as totalTextWidth.
     */
    public final int drawSegments(Graphics g, byte rightIndex, byte centerIndex, byte leftIndex) {
        int totalWidth = 0;
        short textWidth;
        g.drawImage(this.bottomBar, 0, AppConfig.screenHeight - footerHeight, 0);
        // 19 entries, so indices 1 to 18 draw text and any other nonzero or negative index throws
        // ArrayIndexOutOfBoundsException.
        byte[][] items = new byte[][] {
                new byte[0], new byte[] {5, 1, 32, 33, 11}, new byte[] {0, 24, 73, 13, 0, 93},
                new byte[] {2, 1, 61, 106, 69, 41}, new byte[] {106, 62, 32, 25, 113, -33, 29, 1},
                new byte[] {0, 24, 6, 58, 1, 35}, new byte[] {2, 13, 26}, new byte[] {5, 27, 98, 94},
                new byte[] {2, 110, 113}, new byte[] {9, 33, 13}, new byte[] {0, 12, 15, 1, 108},
                new byte[] {59, 9, 33, 13, 28}, new byte[] {0, 32, 22, 33, 109}, new byte[] {9, 13, 26, 7},
                new byte[] {8, 66, 6, 47, 27}, new byte[] {44, 37, 41}, new byte[] {54, 60, 93},
                new byte[] {0, 15, 6, 58, 1, 12, 28}, new byte[] {2, 13, 26, 61, 12, 15, 1, 24, 31}
        };

        FontTextRenderer tr = AppConfig.mainApp.textScreen;
        tr.setMaxLines(1);
        tr.setGraphics(g);

        // Vertical text position in the footer: screen height 320, footer 20 and line height 14
        // give y 303.
        int centerY = AppConfig.screenHeight - (footerHeight / 2) - (tr.lineHeight / 2);
        // One selectLanguage switch covers all three labels and is undone after the last, as in
        // the header methods.
        tr.selectLanguage(AppConfig.cacheEnabled);

        // rightIndex's text starts cornerWidth pixels from the left edge.
        if (rightIndex != 0) {
            textWidth = AppConfig.mainApp.painter.measureWidth(items[rightIndex], 0, items[rightIndex].length);
            totalWidth += textWidth;
            tr.setStartIndex(textWidth);
            tr.setText(items[rightIndex]);
            tr.layoutText();
            tr.setDisplayParams(this.cornerWidth, centerY);
            tr.draw();
        }
        if (centerIndex != 0) {
            textWidth = AppConfig.mainApp.painter.measureWidth(items[centerIndex], 0, items[centerIndex].length);
            totalWidth += textWidth;
            tr.setStartIndex(textWidth);
            tr.setText(items[centerIndex]);
            tr.layoutText();
            // centreIndex's text is centred across the full screen width.
            tr.setDisplayParams((AppConfig.screenWidth - textWidth) / 2, centerY);
            tr.draw();
        }
        if (leftIndex != 0) {
            textWidth = AppConfig.mainApp.painter.measureWidth(items[leftIndex], 0, items[leftIndex].length);
            totalWidth += textWidth;
            tr.setStartIndex(textWidth);
            tr.setText(items[leftIndex]);
            tr.layoutText();
            // leftIndex's text ends cornerWidth pixels before the right edge.
            tr.setDisplayParams((AppConfig.screenWidth - textWidth) - this.cornerWidth, centerY);
            tr.draw();
        }
        if (!AppConfig.cacheEnabled) {
            tr.selectLanguage(!AppConfig.cacheEnabled);
        }
        return totalWidth;
    }

    /**
     * Draws the arrow image's left half, right half or both around a gap of totalTextWidth, with
     * the pair centred across the screen and vertically in the footer.
     */
    public final void drawArrows(Graphics g, boolean drawLeft, boolean drawRight, int totalTextWidth) {
        int y = (AppConfig.screenHeight - footerHeight) + ((footerHeight - this.arrowImage.getHeight()) / 2);
        // Example: screen 240, totalTextWidth 60 and an arrow 16 wide give x 82; the left half
        // covers 82..89 and the right half, drawn at 142 and clipped from 150, covers 150..157,
        // leaving 60 pixels between them around the screen centre.
        int x = (AppConfig.screenWidth - totalTextWidth - this.arrowImage.getWidth()) / 2;
        if (drawRight) {
            // The clip starts half an arrow past the drawing position, so only the image's right
            // half appears; the clip is reset afterwards because clipRect only narrows it.
            g.clipRect(x + totalTextWidth + (this.arrowImage.getWidth() / 2), y, this.arrowImage.getWidth(), this.arrowImage.getHeight());
            g.drawImage(this.arrowImage, x + totalTextWidth, y, 0);
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        }
        if (drawLeft) {
            g.clipRect(x, y, this.arrowImage.getWidth() / 2, this.arrowImage.getHeight());
            g.drawImage(this.arrowImage, x, y, 0);
            g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
        }
    }
}
