/*
 * Lays out and draws text stored as one byte per glyph and read unsigned. Codes 223, 224 and 246
 * mark word boundaries, hard breaks and soft wraps, codes 233 to 240 draw from an icon image, and
 * codes above 240 have no width. The short[] widths table holds each glyph's left x in its font
 * image, so a width is the difference of two neighbouring entries. layoutLines wraps text in place
 * and counts lines, and measureLine gives a line's spare width for justification. drawLines and
 * computeOffsets walk the lines left to right or right to left: drawLines draws glyphs and
 * highlights, and computeOffsets returns the x after each byte.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
    /**
     * Going by their use, posX is the y of the first row and posY the x at which each row starts;
     * setOrigin fills both and layoutLines sets posX back to 0.
     */
    private int posX = 0;
    private int posY = 0;
    /**
     * The current pen position, kept by setClip; it is not a Graphics clip.
     */
    private int clipX;
    private int clipY;
    /**
     * The previous glyph and its byte index, passed to PageRenderer.adjustX; they are not reset
     * between drawLines calls.
     */
    private int lastCode = -1;
    private int lastIndex = -1;
    private Object owner;
    private int baseHeight;

    /**
     * A negative byte is read as its unsigned value first. A width is table[code + 1] -
     * table[code], so table[65] = 300 and table[66] = 308 give 8.
     */
    public static int charWidth(int code, short[] table) {
        if (code < 0) {
            code += 256;
        }
        int width = 0;
        switch (code) {
            case 224:   // line break
            case 241:   // control char 241
            case 242:   // control char 242
            case 243:   // control char 243
            case 246:   // wrap marker
                width = 0;
                break;
            default:
                if (code > 240) {
                    break;
                }
                // Code 232 is measured up to table[242], not table[233].
                if (code == 232) {
                    width = table[242] - table[code];
                    break;
                }
                width = table[code + 1] - table[code];
                break;
        }
        return width;
    }

    /**
     * Returns {number of word boundaries, spare pixels} for data[start..end] inclusive, the pair
     * drawLines divides to widen the gaps.
     */
    public static int[] measureLine(int width, byte[] data, short[] widths, int start, int end) {
        int wordCount = 0;
        int totalWidth = 0;
        int[] result = new int[2];
        boolean isParagraph = false;
        // The sum starts with the width of one word boundary.
        totalWidth += charWidth(-33, widths);
        int i;
        for (i = start; i <= end; i++) {
            switch (data[i]) {
                case -33:
                    wordCount++;
                    break;
                // A hard break stops the count with zero words and zero spare, so drawLines'
                // zero-word check leaves that row unjustified.
                case -32:
                    totalWidth = width;
                    wordCount = 0;
                    isParagraph = true;
                    break;
                default:
                    break;
            }
            if (isParagraph) {
                break;
            }
            // Only codes up to 232 add width; as signed bytes, those are the ones at 0 or above
            // and those below -23.
            if (data[i] >= 0 || data[i] < -23) {
                totalWidth += charWidth(data[i], widths);
            }
        }
        result[0] = wordCount;
        result[1] = width - totalWidth;
        return result;
    }

    public final int[] layoutLines(int maxWidth, int length, byte[] textData, short[] widths) {
        int[] result = new int[2];
        int remainingWidth = maxWidth;
        int lineBreaks = 0;
        // p is the width of the word being built, remainingWidth the room left on the line, and
        // lastWordEnd the index of the latest boundary, where a wrap would go.
        int p = 0;
        int lastWordEnd = -1;
        int contentHeight = 0;
        posX = 0;
        for (int i = 0; i < length; i++) {
            int code = ByteCodec.toUnsigned(textData[i]);
            switch (code) {
                case 224:   // line break
                case 246:   // wrap marker
                    lineBreaks++;
                    // If the word before the break does not fit, the previous boundary becomes a
                    // soft wrap (-10), which counts one more line.
                    if (remainingWidth - p < 0 && lastWordEnd >= 0) {
                        lineBreaks++;
                        textData[lastWordEnd] = -10;
                    }
                    // Both kinds are rewritten in place as the hard break byte.
                    textData[i] = -32;
                    lastWordEnd = -1;
                    p = 0;
                    remainingWidth = maxWidth;
                    break;
                case 223:       // word boundary
                    p += charWidth(code, widths);
                    // With maxWidth 100 and 30 left, a word plus boundary of 40 does not fit: the
                    // previous boundary becomes a wrap, and the new line starts with 100-40 = 60
                    // left.
                    if (remainingWidth - p < 0 && lastWordEnd >= 0) {
                        textData[lastWordEnd] = -10;
                        lineBreaks++;
                        lastWordEnd = i;
                        remainingWidth = maxWidth - p;
                        p = 0;
                    } else {
                    	remainingWidth -= p;
                        lastWordEnd = i;
                        p = 0;
                    }
                    break;
                case 241:   // control char
                case 242:   // control char
                case 243:   // control char
                    // A break right after one of these codes becomes 244, which has zero width and
                    // is not taken as a break by this class.
                    if (i + 1 < textData.length && textData[i + 1] == -32) {
                        textData[i + 1] = -12;
                    }
                    break;
                default:
                    if (code < 233 || code > 240) {
                        if (code >= 171 && code <= 180) {
                            // Codes 171 to 180 are shifted up by 10 in the data, but the width
                            // added below is still that of the unshifted code.
                            textData[i] = (byte) (textData[i] + 10);
                        }
                        p += charWidth(code, widths);
                    } else {
                        // Icon codes add no width; they are counted into result[1] instead.
                        contentHeight++;
                    }
                    break;
            }
        }
        // The last word can still overflow after the loop, so it gets the same wrap check.
        if (remainingWidth - p < 0 && lastWordEnd >= 0) {
            textData[lastWordEnd] = -10;
            lineBreaks++;
        }
        // A non-empty text has one more line than it has breaks, so one hard break gives 2 lines;
        // an empty text gives 0.
        if (length > 0) {
            lineBreaks++;
        } else {
            lineBreaks = 0;
        }
        result[0] = lineBreaks;
        result[1] = contentHeight;
        return result;
    }

    public final void drawLines(Object target, byte[] textData, short[] widths, int[][] wordCounts, boolean useDiff,
                                int startLine, int[] lineOffsets, int totalLines, int surahOffset,
                                Image fontImage, Image fontImage2, Image iconImage, Graphics g) {
        owner = target;
        // r selects right to left: for a PageRenderer when notifyEnabled is set, and for other
        // targets when autoScroll or fullScreen is set.
        boolean r = false;
        if (target instanceof PageRenderer) {
            if (AppConfig.notifyEnabled) {
                r = true;
            }
        } else if (AppConfig.autoScroll || AppConfig.fullScreen) {
            r = true;
        }
        int lineHeight = target instanceof PageRenderer ?
                ((PageRenderer) target).rowHeight :
                ((FontTextRenderer) target).lineHeight;
        baseHeight = target instanceof PageRenderer ?
                (int) ((PageRenderer) target).lineOffsets[PageRenderer.pageIndex] :
                (int) ((FontTextRenderer) target).widthValues[FontTextRenderer.currentFontSet];
        int rowIdx = -1;
        int extraWidth = 0;
        int remainder = 0;
        // Starts one line above posX, because each row adds lineHeight before it draws.
        int yPos = posX - lineHeight;
        for (int i = 0; i < totalLines; i++) {
            rowIdx++;
            extraWidth = 0;
            remainder = 0;
            // The spare pixels are shared over the gaps: 10 spare with 4 gaps adds 2 to each gap
            // and 1 more to the first two.
            if (useDiff && wordCounts != null && rowIdx < totalLines && wordCounts[rowIdx][0] != 0) {
                extraWidth = wordCounts[rowIdx][1] / wordCounts[rowIdx][0];
                remainder = wordCounts[rowIdx][1] % wordCounts[rowIdx][0];
            }
            yPos += lineHeight;
            // Right-to-left rows start surahOffset to the right of posY and move left.
            int xPos = r ? posY + surahOffset : posY;
            setClip(xPos, yPos);
            // lineOffsets needs startLine + totalLines + 1 entries; each row covers the bytes from
            // its offset up to, but not including, the next one.
            for (int j = lineOffsets[i + startLine]; j < lineOffsets[i + startLine + 1]; j++) {
                int code = ByteCodec.toUnsigned(textData[j]);
                switch (code) {
                    case 223: {   // word boundary
                        int initialX = xPos;
                        int charW = charWidth(code, widths);
                        if (r) {
                            xPos = (xPos - charW) - extraWidth;
                            if (remainder > 0) {
                                xPos--;
                                remainder--;
                            }
                            // The highlight covers the whole widened gap, passed as a positive
                            // width in either direction.
                            drawCursor(j, initialX - xPos, g);
                        } else {
                            xPos = (xPos + charW) + extraWidth;
                            if (remainder > 0) {
                                xPos++;
                                remainder--;
                            }
                            drawCursor(j, xPos - initialX, g);
                        }
                        setClip(xPos, yPos);
                        continue;
                    }
                    case 224:   // line break
                    case 241:   // control char
                    case 242:   // control char
                    case 243:   // control char
                    case 246:   // wrap marker
                        continue;
                    default:
                        if (code < 233 || code > 240) {
                            if (code < 233) {
                                int charW = charWidth(code, widths);
                                // The highlight is painted before the glyph, so it lies
                                // underneath; right to left, the pen moves left first so that the
                                // glyph's left edge sits at the new x.
                                drawCursor(j, charW, g);
                                if (r) {
                                    xPos -= charW;
                                    setClip(xPos, yPos);
                                    if (code < 233 - 114) {
                                        drawGlyph(fontImage, code, g, widths);
                                    } else {
                                        drawGlyph(fontImage2, code, g, widths);
                                    }
                                } else {
                                    if (code < 233 - 114) {
                                        drawGlyph(fontImage, code, g, widths);
                                    } else {
                                        drawGlyph(fontImage2, code, g, widths);
                                    }
                                    xPos += charW;
                                    setClip(xPos, yPos);
                                }
                                lastCode = code;
                                lastIndex = j;
                                continue;
                            }
                        } else {
                            // Icons are drawn at the pen position without moving it.
                            setClip(xPos, yPos);
                            drawGlyph(iconImage, code, g, widths);
                            continue;
                        }
                        break;
                }
            }
        }
    }

    public final short[] computeOffsets(Object target, byte[] data, short[] widths, int[][] metrics,
                                        boolean useDiff, int startLine, int[] lineOffsets, int totalLines,
                                        int surahOffset) {
        // Direction here follows notifyEnabled for a PageRenderer and autoScroll alone for other
        // targets.
        boolean direction = false;
        int lineFlags = 0;
        int remainder = 0;
        int extraWidth = 0;
        if (target instanceof PageRenderer) {
            if (AppConfig.notifyEnabled) {
                direction = true;
            }
        } else if (AppConfig.autoScroll) {
            direction = true;
        }
        int maxLines = target instanceof PageRenderer ?
                ((PageRenderer) target).visibleLines :
                ((FontTextRenderer) target).maxLines;
        int firstOffset = lineOffsets[startLine];
        int lastOffset = lineOffsets[startLine + totalLines] - 1;
        // result[0] is the starting x and result[k + 1] the x after byte firstOffset + k, one more
        // entry than there are bytes. For example, left to right from posY 4, a glyph 8 wide and
        // then a boundary 4 wide with 2 extra give {4, 12, 18}.
        short[] result = new short[(lastOffset - firstOffset) + 2];
        if (metrics != null && metrics[0][0] != 0 && useDiff) {
            extraWidth = metrics[0][1] / metrics[0][0];
            remainder = metrics[0][1] % metrics[0][0];
        }
        int xPos = direction ? posY + surahOffset : posY;
        result[firstOffset - firstOffset] = (short) xPos;
        for (int i = firstOffset; i <= lastOffset; i++) {
            int code = ByteCodec.toUnsigned(data[i]);
            switch (code) {
                case 223:   // word boundary
                    int charW = charWidth(code, widths);
                    if (direction) {
                        xPos = (xPos - charW) - extraWidth;
                        if (remainder > 0) {
                            xPos--;
                            remainder--;
                        }
                    } else {
                        xPos = (xPos + charW) + extraWidth;
                        if (remainder > 0) {
                            xPos++;
                            remainder--;
                        }
                    }
                    break;
                case 224:   // line break
                case 246:   // wrap marker
                    lineFlags++;
                    extraWidth = 0;
                    remainder = 0;
                    // Each break moves on to the next row's padding in metrics, counted from the
                    // first shown line and limited to maxLines rows.
                    if (useDiff && metrics != null && lineFlags < maxLines && metrics[lineFlags][0] != 0) {
                        extraWidth = metrics[lineFlags][1] / metrics[lineFlags][0];
                        remainder = metrics[lineFlags][1] % metrics[lineFlags][0];
                    }
                    xPos = direction ? posY + surahOffset : posY;
                    break;
                case 241:   // control char
                case 242:   // control char
                case 243:   // control char
                    break;
                default:
                    if (code >= 233 && code <= 240) {
                        break;
                    }
                    charW = charWidth(code, widths);
                    if (direction) {
                        xPos -= charW;
                    } else {
                        xPos += charW;
                    }
                    break;
            }
            result[(i - firstOffset) + 1] = (short) xPos;
        }
        return result;
    }

    /**
     * The first argument becomes the horizontal start posY and the second the vertical start posX;
     * call it after layoutLines, which sets posX to 0.
     */
    public final void setOrigin(int originY, int originX) {
        posX = originX;
        posY = originY;
    }

    private void setClip(int x, int y) {
        clipX = x;
        clipY = y;
    }

    /**
     * Copies one glyph cell, charW wide and baseHeight tall, with no transform and top-left
     * anchoring; a PageRenderer may move it up or down through adjustX. Codes 119 to 232 come from
     * the second font image, whose x is rebased by widths[119]: with widths[119] = 900 and
     * widths[130] = 990, code 130 is read from x 90.
     */
    private void drawGlyph(Image img, int code, Graphics g, short[] widths) {
        int charW = charWidth(code, widths);
        int adjustedX = clipY;
        if (owner instanceof PageRenderer) {
            adjustedX = ((PageRenderer) owner).adjustX(code, clipY, lastCode, lastIndex);
        }
        int cornerX = code < 233 && code >= 233 - 114 ? widths[code] - widths[233 - 114] : widths[code];
        g.drawRegion(img, cornerX, 0, charW, baseHeight, 0, clipX, adjustedX, 0);
    }

    /**
     * Only a PageRenderer gets highlights; callers pass a byte index and a width, whatever the
     * parameter names suggest.
     */
    private void drawCursor(int startX, int endX, Graphics g) {
        if (owner instanceof PageRenderer) {
            ((PageRenderer) owner).paintHighlight(startX, endX, g, clipX, clipY);
        }
    }

    /**
     * Draws Quran glyph bytes through the TextLayout engine (menuScreen) into a new white image of
     * screen width, as tall as the laid-out lines need. The layout rewrites the bytes in place and
     * keeps them, so its owner must lay out its own text again before drawing. Returns null when
     * there is nothing to draw.
     */
    public static Image toImage(byte[] data) {
        TextLayout layout = AppConfig.mainApp.menuScreen;
        layout.clearHighlights();
        layout.setTextData(data);
        layout.setWidth(AppConfig.screenWidth - 8);
        // A height of 0 lays out every line without a visible window; the window is then set to
        // all lines, so each gets its justification padding.
        layout.setHeight(0);
        layout.layoutText();
        if (layout.lineCount == 0) {
            return null;
        }
        layout.setLinesPerPage(layout.lineCount);
        layout.computeVisibleBreaks();
        // A glyph cell is fontSizes tall, which may be more than the line height.
        Image image = Image.createImage(AppConfig.screenWidth,
                (layout.lineCount - 1) * layout.lineHeight + Math.max(layout.lineHeight, layout.fontSizes[TextLayout.currentIndex]) + 8);
        layout.setGraphics(image.getGraphics());
        layout.setOffset(4, 4);
        layout.drawLines();
        return image;
    }

    /**
     * Turns every soft wrap (-10) that layoutLines wrote back into a word boundary (-33); the hard
     * breaks it wrote as -32 stay.
     */
    public static void restoreMarkers(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == -10) {
                data[i] = -33;
            }
        }
    }
}
