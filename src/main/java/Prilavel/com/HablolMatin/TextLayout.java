/*
 * Lays out a byte-coded text buffer into lines and pages and draws it right to left with glyph
 * strips cut from images. loadLevelConfig reads a per-size metrics table. loadPage loads one
 * size's strip images, advance offsets and vertical offsets, and setMode loads a second set that
 * setAltMode swaps in. layoutLines rewrites break bytes in textData in place, builds lineStarts
 * and calls computeVisibleBreaks, which fills lineBreakInfo for the visible window. nextLine,
 * previousLine and seekToChar keep that window current, while drawLines and getCharPositions walk
 * the same bytes from startX + width leftward. Width, height, a loaded size and setTextData must
 * all be in place before layoutText.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout
{
    private Image normalImage;
    private Image altImage;
    private Image normalOverlay;
    private Image altOverlay;
    /**
     * Strip x offsets indexed by unsigned byte value; a code's cell width is the difference
     * between neighbouring entries, as computed in opcodeWidth.
     */
    private short[] normalAdvances;
    private short[] altAdvances;
    /**
     * Vertical offsets that drawGlyph indexes by lastCode and by lastCode + 256 to place overlay
     * glyphs.
     */
    private byte[] normalWidths;
    private byte[] altWidths;
    private byte variant;
    private boolean canvasMode;
    private Canvas canvas;
    /**
     * Per-size values used as glyph region height (baseline) and as line height when the text
     * contains bytes 165..214.
     */
    protected short fontSizes[];
    /**
     * Per-size line height, plus 2, used when the text has no bytes in 165..214.
     */
    private short baseHeights[];
    /**
     * Per-variant height of the alternate set, used for both lineHeight and baseline in alt mode.
     */
    private short[] pageHeights;
    protected int lineHeight;
    private short extraWidths[];
    private Image currentImage;
    private Image currentOverlay;
    private short glyphAdvances[];
    private byte charWidths[];
    /**
     * Shared with the caller and modified in place: layoutLines writes break markers into it.
     */
    private byte textData[];
    protected int lineIndex;
    /**
     * lineStarts[k] is the index of the first byte of line k, and lineStarts[lineCount] equals
     * textData.length, so line k spans lineStarts[k] up to lineStarts[k + 1] - 1.
     */
    private int lineStarts[];
    protected int lineCount;
    private int width;
    private int height;
    private Graphics graphics;
    /**
     * Inclusive start and end byte indices stored as pairs at 2i and 2i + 1; only the first
     * highlightCount pairs are live.
     */
    private int highlightRanges[];
    /**
     * One row per visible line: [0] is the byte index after which fill cells are drawn, and [1] is
     * how many code-171 cells to draw; a row of 0 at [0] means no fill.
     */
    private int lineBreakInfo[][];
    private boolean breaksValid;
    private int highlightCount;
    private boolean hasTags;
    /**
     * Static, so every instance shares the selected size index; loadLevelConfig clamps it to the
     * entries read.
     */
    public static byte currentIndex = 0;
    private byte pageCount;
    private int baseline;
    private int startY;
    private int startX;
    private int originX;
    private int originY;
    /**
     * Last code of 157 or less drawn by drawLines, or -1 before any; drawGlyph places overlay
     * glyphs relative to it.
     */
    private int lastCode;
    protected boolean isLast;
    protected int linesPerPage;
    /**
     * 0 disables tinting; any other value is applied to images when loadPage runs.
     */
    public static int tintColor = 0;
    /**
     * Overlay pixels of 0xff0000 are replaced with this colour in loadPage when it differs.
     */
    public static int replaceColor = 0xff0000;

    /**
     * Sets four built-in size entries, then lets loadLevelConfig replace them. If the resource
     * read fails before the arrays are replaced, the defaults and the pageCount of 4 remain.
     */
    public TextLayout()
    {
        canvasMode = false;
        pageCount = 4;
        startY = 0;
        startX = 0;
        lastCode = -1;
        isLast = false;
        currentImage = null;
        currentOverlay = null;
        width = 0;
        height = 0;
        graphics = null;
        highlightRanges = null;
        breaksValid = true;
        hasTags = false;
        clearHighlights();
        fontSizes = (new short[] {
            28, 35, 40, 47
        });
        baseHeights = (new short[] {
            16, 21, 24, 26
        });
        lineHeight = 14;
        loadLevelConfig();
    }

    public final void setNormalImage(Image image)
    {
        normalImage = image;
        currentImage = normalImage;
    }

    public final Image getNormalImage()
    {
        return normalImage;
    }

    public final void setNormalOverlay(Image image)
    {
        normalOverlay = image;
        currentOverlay = normalOverlay;
    }

    public final Image getNormalOverlay()
    {
        return normalOverlay;
    }

    public final byte[] getTextData()
    {
        return textData;
    }

    /**
     * Leaves a zero-length array; addHighlight grows it by 10 ints on the first add.
     */
    public final void clearHighlights()
    {
        highlightCount = 0;
        highlightRanges = new int[highlightCount];
    }

    /**
     * Reads a count byte, then three unsigned bytes per entry: font size, base height and extra
     * width. For example, a count of 3 is followed by 9 bytes. Any exception is swallowed, leaving
     * the fields as they were at the point of failure.
     */
    public final void loadLevelConfig()
    {
        String configPath = "/mth.fo/mth.qf/qf" + (AppConfig.alignment + 1) + "/mth.set";
        try
        {
            InputStream is = getClass().getResourceAsStream(configPath);
            byte buf1[] = new byte[1];
            is.read(buf1);
            pageCount = buf1[0];
            byte buf2[] = new byte[is.available()];
            is.read(buf2);
            is.close();
            fontSizes = new short[pageCount];
            baseHeights = new short[pageCount];
            extraWidths = new short[pageCount];
            for(int i = 0; i < pageCount; i++)
            {
                fontSizes[i] = AppConfig.mainApp.painter.toUnsigned(buf2[i * 3]);
                baseHeights[i] = AppConfig.mainApp.painter.toUnsigned(buf2[i * 3 + 1]);
                extraWidths[i] = AppConfig.mainApp.painter.toUnsigned(buf2[i * 3 + 2]);
            }

            // Keeps the shared size index inside the new table, for example index 5 becomes 2 when
            // only 3 entries exist.
            if(currentIndex + 1 > pageCount)
                currentIndex = (byte)(pageCount - 1);
        }
        catch(Exception e) { }
    }

    /**
     * Loads the alternate glyph set for variant v from a fixed directory. Only the first byte of
     * each triple in its settings file is used here. Exceptions are swallowed, so a failed load
     * leaves the alt fields partly set.
     */
    public final void setMode(byte v)
    {
        String base = "/mth.fo/mth.qf/qf3";
        try
        {
            variant = v;
            String configPath = base + "/mth.set";
            InputStream is = getClass().getResourceAsStream(configPath);
            byte buf1[] = new byte[1];
            is.read(buf1);
            byte count = buf1[0];
            byte buf2[] = new byte[is.available()];
            is.read(buf2);
            is.close();
            pageHeights = new short[count];
            for(int i = 0; i < count; i++)
                pageHeights[i] = AppConfig.mainApp.painter.toUnsigned(buf2[i * 3]);

            altOverlay = null;
            altImage = null;
            altImage = AppConfig.mainApp.painter.loadImage(base + "/mth.qf" + (variant + 1));
            altOverlay = AppConfig.mainApp.painter.loadImage(base + "/mth_e.qf" + (variant + 1));
            is = getClass().getResourceAsStream(base + "/mth.info");
            DataInputStream dis = new DataInputStream(is);
            // mth.info holds count equal blocks of shorts. With 4 entries and 2048 bytes, each
            // block has 256 shorts, and variant 2 skips 1024 bytes to reach its block.
            altAdvances = new short[dis.available() / (count << 1)];
            dis.skip(variant * (altAdvances.length << 1));
            for(int i = 0; i < altAdvances.length; i++)
                altAdvances[i] = dis.readShort();

            is.close();
            is = getClass().getResourceAsStream(base + "/mth.erab");
            // mth.erab is likewise split into count equal byte blocks, and the block for variant
            // is read.
            altWidths = new byte[is.available() / count];
            is.skip(variant * altWidths.length);
            is.read(altWidths);
            is.close();
        }
        catch(Exception e) { }
    }

    /**
     * Loads images and tables for one size index and makes them current. Exceptions are swallowed,
     * so a missing image leaves normalImage null; setPageIndex checks for that.
     */
    private void loadPage(byte pageIndex)
    {
        try
        {
            currentIndex = pageIndex;
            lineHeight = baseHeights[currentIndex] + 2;
            baseline = fontSizes[currentIndex];
            normalOverlay = null;
            normalImage = null;
            normalImage = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.qf/qf" + (AppConfig.alignment + 1) + "/mth.qf" + (currentIndex + 1));
            normalOverlay = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.qf/qf" + (AppConfig.alignment + 1) + "/mth_e.qf" + (currentIndex + 1));
            // The overlay colour replacement runs before tinting. When tinting is on, black
            // overlay pixels are then also replaced by the tint colour.
            if(16711680 != replaceColor)
                normalOverlay = AppConfig.mainApp.painter.replaceColor(normalOverlay, 16711680, replaceColor);

            if(tintColor != 0)
            {
                normalImage = AppConfig.mainApp.painter.tint(normalImage, tintColor);
                normalOverlay = AppConfig.mainApp.painter.replaceColor(normalOverlay, 0, tintColor);
            }

            currentImage = normalImage;
            currentOverlay = normalOverlay;
            InputStream is = getClass().getResourceAsStream("/mth.fo/mth.qf/qf" + (AppConfig.alignment + 1) + "/mth.info");
            DataInputStream dis = new DataInputStream(is);
            // Same block layout as in setMode, but divided by pageCount and selected by
            // currentIndex.
            normalAdvances = new short[dis.available() / (pageCount << 1)];
            dis.skip(currentIndex * (normalAdvances.length << 1));
            for(int i = 0; i < normalAdvances.length; i++)
                normalAdvances[i] = dis.readShort();

            is.close();
            is = getClass().getResourceAsStream("/mth.fo/mth.qf/qf" + (AppConfig.alignment + 1) + "/mth.erab");
            normalWidths = new byte[is.available() / pageCount];
            is.skip(currentIndex * normalWidths.length);
            is.read(normalWidths);
            is.close();
            // Switches drawing back to the normal tables; the alt tables are kept for setAltMode.
            glyphAdvances = normalAdvances;
            charWidths = normalWidths;
        }
        catch(Exception e) { }
    }

    public final void setTextData(byte data[])
    {
        textData = data;
    }

    private void invalidateBreaks()
    {
        breaksValid = false;
        lineBreakInfo = null;
    }

    // Wrapped line ends are marked with -16, hard line ends with -86
    private void layoutLines(int totalLength)
    {
        // Greedy wrap in one pass. pendingWidth is the width of the word so far, remaining is the
        // space left on the line, and breakAt is the last separator byte 146 seen. A separator
        // whose word does not fit turns the previous separator into a -16 wrap marker.
        invalidateBreaks();
        int remaining = width;
        int lineNum = 0;
        int pendingWidth = 0;
        int breakAt = -1;
        int kashidaCount = 0;
        startY = 0;
        for(int pos = 0; pos < totalLength; pos++)
        {
            byte raw = textData[pos];
            int value = AppConfig.mainApp.painter.toUnsigned(raw);
            switch(value)
            {
            // Bytes 170 and 240 both end a line and are rewritten as -86. Before resetting, a
            // trailing word that overflows turns the last separator into a wrap, which adds one
            // more line.
            case 170: // '\252'
            case 240:
                lineNum++;
                if(remaining - pendingWidth < 0 && breakAt >= 0)
                {
                    lineNum++;
                    textData[breakAt] = -16;
                }
                textData[pos] = -86;
                breakAt = -1;
                pendingWidth = 0;
                remaining = width;
                break;

            default:
                // Bytes 165..214 add no width but switch the line height used below.
                if(value >= 165 && value <= 214)
                {
                    kashidaCount++;
                    break;
                }
                pendingWidth += opcodeWidth(value, glyphAdvances);
                break;

            case 146: // '\222'
                // Example: with width 100, a 60-wide word plus a 5-wide separator leaves 35. The
                // next 50-wide word plus separator needs 55, so the first separator becomes -16
                // and the new line starts with 100 - 55 = 45 left.
                int wordWidth = pendingWidth + opcodeWidth(value, glyphAdvances);
                if(remaining - wordWidth < 0 && breakAt >= 0)
                {
                    textData[breakAt] = -16;
                    lineNum++;
                    remaining = width - wordWidth;
                    breakAt = pos;
                    pendingWidth = 0;
                    break;
                }
                remaining -= wordWidth;
                breakAt = pos;
                pendingWidth = 0;
                break;
            }
        }

        // Handles the word after the last separator, which no separator or line end closed.
        if(remaining - pendingWidth < 0 && breakAt >= 0)
        {
            textData[breakAt] = -16;
            lineNum++;
            remaining = width;
        }
        // Every marker written or kept above was counted in lineNum, so lineCount is markers plus
        // one and matches the fill loop below.
        if(totalLength > 0)
            lineCount = lineNum + 1;
        else
            lineCount = 0;
        if(kashidaCount > 0)
        {
            lineHeight = fontSizes[currentIndex] + 2;
            hasTags = true;
        } else
        {
            lineHeight = baseHeights[currentIndex] + 2;
            hasTags = false;
        }
        // Reads the markers back in order. The entry after each -86 or -16 byte starts the next
        // line, and the final entry closes the last line.
        lineStarts = new int[lineCount + 1];
        lineStarts[0] = 0;
        lineStarts[lineCount] = textData.length;
        lineNum = 1;
        for(int pos = 0; pos < textData.length; pos++)
            switch(textData[pos])
            {
            case -86: // '\252'
            case -16:
                lineStarts[lineNum++] = pos + 1;
                break;
            }

        // For example, a height of 200 and a lineHeight of 22 give 9 lines per page.
        setLinesPerPage(height / lineHeight);
        computeVisibleBreaks();
    }

    /**
     * Resets the window to the first line and computes fill data for each visible line. When the
     * whole text fits, for example 5 lines with room for 9, linesPerPage drops to 5, isLast is set
     * and the final line gets no fill.
     */
    public final void computeVisibleBreaks()
    {
        isLast = false;
        if(textData.length == 0)
        {
            lineIndex = 0;
            linesPerPage = 0;
            isLast = true;
            return;
        }
        lineIndex = 0;
        if(linesPerPage > lineCount)
            linesPerPage = lineCount;
        if(linesPerPage == 0)
            return;
        lineBreakInfo = new int[linesPerPage][2];
        breaksValid = true;
        for(int line = 1; line <= linesPerPage; line++)
        {
            // The range includes the line's closing marker, so findBreakPoint sees a -86 and
            // returns no fill for hard-ended lines.
            int result[] = findBreakPoint(width, textData, glyphAdvances, lineStarts[line - 1], lineStarts[line] - 1);
            lineBreakInfo[line - 1][0] = result[0];
            lineBreakInfo[line - 1][1] = result[1];
        }

        if(linesPerPage == lineCount)
        {
            isLast = true;
            lineBreakInfo[linesPerPage - 1][0] = 0;
            lineBreakInfo[linesPerPage - 1][1] = 0;
        }
    }

    /**
     * Cell width is the gap between this code's strip offset and the next one. For example,
     * offsets 40 and 52 give 12. Code 157 measures to offset 218 instead. Codes 170 and 240, and
     * any code above 216, give 0.
     */
    private static int opcodeWidth(int opcode, short advances[])
    {
        if(opcode < 0)
            opcode += 256;
        int width = 0;
        switch(opcode)
        {
        default:
            if(opcode <= 216)
                if(opcode == 157)
                    width = advances[218] - advances[opcode];
                else
                    width = advances[opcode + 1] - advances[opcode];
            break;

        case 170: // '\252'
        case 240:
            width = 0;
            break;
        }
        return width;
    }

    /**
     * Returns {fill index, fill count} for one line. The fill index is the last byte matching
     * shortCodes, and the count is the unused width divided by the width of code 171. For example,
     * with maxWidth 100, a total of 88 and a 171-width of 4, the count is 3. A 170 byte anywhere
     * gives {0, 0}, and index 0 doubles as "no fill point".
     */
    private static int[] findBreakPoint(int maxWidth, byte bytes[], short advances[], int startIdx, int endIdx)
    {
        int breakPos = 0;
        int totalWidth = 0;
        int result[] = {
            0, 0
        };
        boolean forceBreak = false;
        for(int i = startIdx; i <= endIdx; i++)
        {
            int opcode = AppConfig.mainApp.painter.toUnsigned(bytes[i]);
            switch(opcode)
            {
            default:
            {
                byte shortCodes[] = {
                    10, 11, 16, 17, 20, 21, 24, 26, 28, 30, 
                    32, 34, 36, 38, 40, 42, 44, 46, 51, 53, 
                    55, 57, 59, 61, 63, 65, 67, 68, 71, 73, 
                    75, 77, 79, 81, 84, 85, 88, 89, 91, 93, 
                    95, 97, 99, 101, 103, 105, 117, 118, 119, 120, 
                    121
                };
                boolean isShort = false;
                for(int k = 0; k < shortCodes.length; k++)
                    if(bytes[i] == shortCodes[k])
                    {
                        isShort = true;
                        break;
                    }

                if(isShort)
                    breakPos = i;
                // Only codes 157 and below count toward the width; overlay codes and the -16
                // marker (240) add nothing.
                if(opcode <= 157)
                    totalWidth += opcodeWidth(bytes[i], advances);
                break;
            }
            case 170: // '\252'
                breakPos = 0;
                totalWidth = maxWidth;
                forceBreak = true;
                break;
            }
            if(forceBreak)
                break;
        }

        // If the byte after the fill point is 165 or above, the fill moves one place later so it
        // follows that byte.
        if(breakPos + 1 < bytes.length)
        {
            int next = AppConfig.mainApp.painter.toUnsigned(bytes[breakPos + 1]);
            if(next >= 165)
                breakPos++;
        }
        result[0] = breakPos;
        result[1] = (maxWidth - totalWidth) / opcodeWidth(171, advances);
        return result;
    }

    /**
     * Returns x positions for the visible window: entry 0 is the right edge, and entry k + 1 is x
     * after byte startPos + k. It steps x exactly as drawLines does, fill cells included, so
     * callers can map a byte index to its screen x.
     */
    public final short[] getCharPositions()
    {
        int startPos = lineStarts[lineIndex];
        int endPos = lineStarts[lineIndex + linesPerPage] - 1;
        short result[] = new short[(endPos - startPos) + 2];
        int breakAt = 0;
        int kashidaCount = 0;
        int spaceWidth = opcodeWidth(171, glyphAdvances);
        int lineNum = 0;
        if(lineBreakInfo != null && lineBreakInfo[0][0] != 0 && breaksValid)
        {
            breakAt = lineBreakInfo[0][0];
            kashidaCount = lineBreakInfo[0][1];
        }
        int xPos = startX + width;
        result[0] = (short)xPos;
        for(int i = startPos; i <= endPos; i++)
        {
            byte raw = textData[i];
            int opcode = AppConfig.mainApp.painter.toUnsigned(raw);
            switch(opcode)
            {
            default:
                // Bytes 165..216 do not advance; this matches drawLines, which draws 165..214 in
                // place.
                if(opcode < 165 || opcode > 216)
                    xPos -= opcodeWidth(opcode, glyphAdvances);
                if(i == breakAt)
                {
                    xPos -= kashidaCount * spaceWidth;
                    kashidaCount = 0;
                }
                break;

            // A line end resets x to the right edge and loads the fill data of the next visible
            // line.
            case 170: // '\252'
            case 240:
                lineNum++;
                kashidaCount = 0;
                breakAt = 0;
                if(breaksValid && lineBreakInfo != null && lineNum < linesPerPage && lineBreakInfo[lineNum][0] != 0)
                {
                    breakAt = lineBreakInfo[lineNum][0];
                    kashidaCount = lineBreakInfo[lineNum][1];
                }
                xPos = startX + width;
                break;

            case 146: // '\222'
                xPos -= opcodeWidth(opcode, glyphAdvances);
                break;
            }
            result[(i - startPos) + 1] = (short)xPos;
        }

        return result;
    }

    /**
     * Draws each visible line from its right edge, advancing lineHeight per line. Highlights are
     * filled before glyphs so glyphs draw over them. lineNum always equals i, so row i of
     * lineBreakInfo belongs to window line i.
     */
    public final void drawLines()
    {
        int spaceWidth = opcodeWidth(171, glyphAdvances);
        int lineNum = -1;
        int yPos = startY - lineHeight;
        for(int i = 0; i < linesPerPage; i++)
        {
            lineNum++;
            int kashidaCount = 0;
            int breakAt = 0;
            if(breaksValid && lineBreakInfo != null && lineNum < linesPerPage && lineBreakInfo[lineNum][0] != 0)
            {
                breakAt = lineBreakInfo[lineNum][0];
                kashidaCount = lineBreakInfo[lineNum][1];
            }
            yPos += lineHeight;
            int xPos = startX + width;
            setOrigin(xPos, yPos);
            for(int j = lineStarts[i + lineIndex]; j < lineStarts[i + lineIndex + 1]; j++)
            {
                byte raw = textData[j];
                int opcode = AppConfig.mainApp.painter.toUnsigned(raw);
                switch(opcode)
                {
                case 146: // '\222'
                    // This local width hides the field of the same name for the rest of the
                    // switch; startX + width above still uses the field.
                    int width = opcodeWidth(opcode, glyphAdvances);
                    xPos -= width;
                    drawHighlight(j, width, graphics);
                    setOrigin(xPos, yPos);
                    break;

                case 170: // '\252'
                case 240:
                    break;

                default:
                    width = opcodeWidth(opcode, glyphAdvances);
                    // Codes 165..214 come from the overlay and are drawn at the current x without
                    // advancing; drawGlyph offsets them relative to lastCode.
                    if(opcode >= 165 && opcode <= 214)
                    {
                        setOrigin(xPos, yPos);
                        drawGlyph(currentOverlay, opcode, graphics, width, j);
                    } else
                    if(opcode <= 157)
                    {
                        drawHighlight(j, width, graphics);
                        xPos -= width;
                        setOrigin(xPos, yPos);
                        drawGlyph(currentImage, opcode, graphics, width, j);
                        lastCode = opcode;
                    }
                    // After the fill byte, kashidaCount overlay cells of code 171 are drawn
                    // leftward, and the highlight is extended over them.
                    if(j == breakAt)
                    {
                        drawHighlight(j, spaceWidth * kashidaCount, graphics);
                        for(int k = 1; k <= kashidaCount; k++)
                        {
                            xPos -= spaceWidth;
                            setOrigin(xPos, yPos);
                            drawGlyph(currentOverlay, 171, graphics, spaceWidth, j);
                        }
                        kashidaCount = 0;
                    }
                    break;
               }
            }
        }
    }

    /**
     * Setting highlightCount to -1 makes the highlight loops run zero times until the count is
     * reset.
     */
    public final void layoutText()
    {
        isLast = false;
        highlightCount = -1;
        layoutLines(textData.length);
    }

    /**
     * Treats the whole buffer as a single line without scanning or writing markers. Methods that
     * read lineStarts[lineIndex + linesPerPage] then need linesPerPage of 1.
     */
    public final void resetAsSingleLine()
    {
        isLast = false;
        highlightCount = -1;
        lineIndex = 0;
        lineStarts = new int[2];
        lineStarts[0] = 0;
        lineStarts[1] = textData.length;
    }

    /**
     * Same as layoutText, but keeps the current highlights.
     */
    public final void relayout()
    {
        isLast = false;
        layoutLines(textData.length);
    }

    private void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    /**
     * Copies one cell of width cellWidth and height baseline from the strip at
     * glyphAdvances[opcode] to the origin. With anchor 0, drawRegion treats the origin as top
     * left. Overlay codes 165..214 other than 171 that follow a drawn code are shifted against
     * lastCode's width and charWidths entries, depending on the neighbouring bytes.
     */
    private void drawGlyph(Image image, int opcode, Graphics graphics, int cellWidth, int pos)
    {
        int rect[] = {
            originX, originY
        };
        if(opcode >= 165 && opcode <= 214 && lastCode != -1 && opcode != 171)
        {
            int prevWidth = opcodeWidth(lastCode, glyphAdvances);
            short prevByte = pos - 1 < 0 ? 0 : AppConfig.mainApp.painter.toUnsigned(textData[pos - 1]);
            short nextByte = pos + 1 >= textData.length ? 0 : AppConfig.mainApp.painter.toUnsigned(textData[pos + 1]);
            if(prevByte >= 165)
            {
                rect[0]++;
                if(opcode == 166)
                    rect[1] += 4;
                else
                if(opcode == 169)
                {
                    // Centres under the previous glyph: with prevWidth 20 and cellWidth 8, x moves
                    // by 6.
                    rect[0] += (prevWidth - cellWidth) / 2;
                    rect[1] += 8;
                } else
                if(opcode != 168)
                    rect[1] += charWidths[lastCode] - 4;
            } else
            if(nextByte >= 165 && nextByte <= 214)
            {
                rect[0] += (prevWidth - cellWidth) / 2;
                boolean specialBefore = opcode == 179 || opcode == 181 || opcode == 174 || opcode == 166;
                if(specialBefore)
                    rect[1] += charWidths[lastCode + 256] + 4;
                else
                if(opcode == 168 || opcode > 183 && opcode < 206)
                    ;
                else
                    rect[1] += charWidths[lastCode] - 4;
            } else
            if(opcode == 168 || opcode == 169 || opcode == 167 || opcode == 165)
            {
                rect[0] += (prevWidth - cellWidth) / 2;
                if(opcode == 168 || opcode == 169)
                {
                    if(opcode == 169)
                        rect[1] += charWidths[lastCode];
                } else
                {
                    rect[1] += charWidths[lastCode] - 4;
                }
            } else
            if(opcode == 166)
            {
                if(prevWidth > cellWidth)
                    rect[0] += (prevWidth - cellWidth) / 2;
                rect[1] -= charWidths[lastCode + 256];
            } else
            {
                if(prevWidth > cellWidth)
                    rect[0] += (prevWidth - cellWidth) / 3;
                if(opcode == 179 || opcode == 181 || opcode == 174)
                    rect[1] += charWidths[lastCode + 256] + 4;
                else
                if(opcode <= 183 || opcode >= 206)
                    rect[1] += charWidths[lastCode] - 4;
            }
        } else
        if(opcode >= 150 && opcode <= 155)
            rect[1] += charWidths[lastCode] - 4;
        graphics.drawRegion(image, glyphAdvances[opcode], 0, cellWidth, baseline, 0, rect[0], rect[1], 0);
        // Code 143 is also covered by overlay glyph 215 with a centred number label
        if((byte)opcode == -113)
        {
            // Code 215 is above 214 and outside 150..155, so the recursive call draws it at the
            // plain origin. It uses the field graphics, not the parameter.
            int labelWidth = opcodeWidth(215, glyphAdvances);
            drawGlyph(currentOverlay, 215, this.graphics, labelWidth, pos);
            int surahNum;
            int pageNum;
            // canvasMode, set by setCanvas, chooses whether the number comes from the
            // ReadingCanvas or from the application screens.
            if(canvasMode)
            {
                surahNum = ((ReadingCanvas)canvas).getSurah();
                pageNum = ((ReadingCanvas)canvas).getPageIndex();
            } else
            {
                surahNum = AppConfig.mainApp.historyScreen.getCurrentPage();
                pageNum = AppConfig.mainApp.infoScreen.findPageIndex(pos, surahNum);
            }
            String text = "" + pageNum;
            // Centres the label in the cell: with a cellWidth of 30 and text 12 wide, it is drawn
            // 9 pixels in.
            int xPos = originX + (cellWidth - AppConfig.mainApp.searchScreen.measureText(text)) / 2;
            int yPos = originY + (baseline - AppConfig.mainApp.searchScreen.getGlyphHeight());
            AppConfig.mainApp.searchScreen.drawText(this.graphics, text, xPos, yPos, (byte)1);
        }
    }

    /**
     * Moves lineBreakInfo rows by one, leaving a stale row for the caller to recompute. Forward
     * with 3 rows copies row 1 to 0 and row 2 to 1. Backward copies row 1 to 2 and then row 0 to
     * 1.
     */
    private void shiftBreaks(boolean forward)
    {
        int direction = forward ? 1 : -1;
        int index = forward ? 1 : linesPerPage - 2;
        for(int i = 1; i < linesPerPage; i++)
        {
            lineBreakInfo[index - direction][0] = lineBreakInfo[index][0];
            lineBreakInfo[index - direction][1] = lineBreakInfo[index][1];
            index += direction;
        }
    }

    /**
     * Scrolls down one line and computes fill data only for the newly visible bottom line. Returns
     * false when the window already shows the last line.
     */
    public final boolean nextLine()
    {
        if(!isLast)
        {
            lineIndex++;
            if(lineBreakInfo != null && breaksValid)
            {
                shiftBreaks(true);
                int result[] = findBreakPoint(width, textData, glyphAdvances, lineStarts[(lineIndex + linesPerPage) - 1], lineStarts[lineIndex + linesPerPage] - 1);
                lineBreakInfo[linesPerPage - 1][0] = result[0];
                lineBreakInfo[linesPerPage - 1][1] = result[1];
            }
            // When the window reaches the final line, that line's row is cleared so the end of the
            // text gets no fill.
            if(lineIndex + linesPerPage == lineCount)
            {
                isLast = true;
                if(breaksValid)
                {
                    lineBreakInfo[linesPerPage - 1][0] = 0;
                    lineBreakInfo[linesPerPage - 1][1] = 0;
                }
            }
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Scrolls up one line, recomputing only the new top row; the last-line flag is cleared because
     * lines now lie below the window.
     */
    public final boolean previousLine()
    {
        if(lineIndex != 0)
        {
            lineIndex--;
            if(lineBreakInfo != null && breaksValid)
            {
                shiftBreaks(false);
                int result[] = findBreakPoint(width, textData, glyphAdvances, lineStarts[lineIndex], lineStarts[lineIndex + 1] - 1);
                lineBreakInfo[0][0] = result[0];
                lineBreakInfo[0][1] = result[1];
            }
            isLast = false;
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean nextPage()
    {
        return moveToLine(lineIndex + linesPerPage);
    }

    public final boolean previousPage()
    {
        return moveToLine(lineIndex - linesPerPage);
    }

    public final boolean moveToLine(int targetLine)
    {
        boolean moved = false;
        int delta;
        if(Math.abs(delta = targetLine - lineIndex) > linesPerPage)
        {
            seekToChar(lineStarts[targetLine]);
            moved = true;
        } else
        if(delta > 0)
        {
            for(int i = lineIndex; i < targetLine && nextLine(); i++)
                moved = true;

        } else
        {
            for(int i = lineIndex; i > targetLine && previousLine(); i--)
                moved = true;

        }
        return moved;
    }

    public final void setLinesPerPage(int count)
    {
        // -1 means no lines. Counts above 127 wrap through the byte cast, for example 200 becomes
        // -56.
        if(count != -1)
            linesPerPage = (byte)count;
        else
            linesPerPage = 0;
    }

    public final void setWidth(int w)
    {
        width = w;
    }

    public final void setHeight(int h)
    {
        height = h;
    }

    public final void setOffset(int x, int y)
    {
        startX = x;
        startY = y;
    }

    /**
     * If the requested size fails to load, it tries the following indices until one loads or the
     * index wraps to 0. With 4 sizes and a failed 2, it tries 3 and then 0, and stops at 0 even if
     * that also fails.
     */
    public final void setPageIndex(byte pageIndex)
    {
        loadPage(pageIndex);
        for(; normalImage == null && currentIndex > 0; advancePage());
    }

    /**
     * Cycles to the next size and restores the normal glyph set, including its lineHeight and
     * baseline.
     */
    public final void advancePage()
    {
        loadPage((byte)((byte)(currentIndex + 1) % pageCount));
        setAltMode(false);
    }

    public final void setGraphics(Graphics g)
    {
        graphics = g;
    }

    /**
     * Adds an inclusive byte range, growing storage by 5 pairs when full. A range with an existing
     * start keeps the larger end: with (5, 9) stored, adding (5, 12) stores (5, 12), and adding
     * (5, 7) changes nothing.
     */
    public final void addHighlight(int start, int end)
    {
        if(highlightCount >= highlightRanges.length / 2)
        {
            int expanded[] = new int[highlightRanges.length + 10];
            System.arraycopy(highlightRanges, 0, expanded, 0, highlightRanges.length);
            highlightRanges = null;
            highlightRanges = expanded;
        }
        for(int i = 0; i < highlightCount; i++)
            if(highlightRanges[i << 1] == start)
            {
                if(highlightRanges[(i << 1) + 1] > end)
                    return;
                highlightRanges[i << 1] = start;
                highlightRanges[(i << 1) + 1] = end;
                return;
            }

        highlightRanges[highlightCount << 1] = start;
        highlightRanges[(highlightCount << 1) + 1] = end;
        highlightCount++;
    }

    /**
     * Returns the smallest highlighted start, or Integer.MAX_VALUE when there are none.
     */
    public final int getFirstHighlight()
    {
        int minStart = 0x7fffffff;
        for(short i = 0; i < highlightCount; i++)
            if(highlightRanges[i << 1] < minStart)
                minStart = highlightRanges[i << 1];

        return minStart;
    }

    private void drawHighlight(int charIndex, int width, Graphics g)
    {
        // Reassigns originY. Without bytes 165..214 the fill moves down by fontSizes - lineHeight,
        // and drawLines calls setOrigin before each glyph.
        originY = hasTags ? originY : originY + fontSizes[currentIndex] - lineHeight;
        for(int i = 0; i < highlightCount; i++)
            if(charIndex >= highlightRanges[i << 1] && charIndex <= highlightRanges[(i << 1) + 1])
            {
                g.setColor(PageRenderer.highlightColor);
                // At every call in drawLines the origin is the right edge of the area being
                // filled, so this branch covers the cell itself and the other branch fills to its
                // right.
                if(AppConfig.notifyEnabled)
                    g.fillRect(originX - width, originY, width, lineHeight);
                else
                    g.fillRect(originX, originY, width, lineHeight);
                break;
            }

    }

    /**
     * Returns, for each visible line, the byte index just before it, which is the previous line's
     * marker. For example, lines starting at 0, 12 and 30 give -1, 11 and 29. Non-marker bytes are
     * skipped by repeating i.
     */
    public final int[] getLineStartIndices()
    {
        int displayLines = linesPerPage > lineCount ? lineCount : linesPerPage;
        int indices[] = new int[displayLines];
        int startChar = getCurrentLineStart();
        indices[0] = startChar - 1;
        for(int i = 1; i < displayLines; i++)
        {
            if(textData[startChar] == -16 || textData[startChar] == -86)
                indices[i] = startChar;
            else
                i--;
            startChar++;
        }

        return indices;
    }

    public final boolean getHasTags()
    {
        return hasTags;
    }

    public final int getCurrentLineStart()
    {
        return lineStarts[lineIndex];
    }

    public final int getNextLineStart()
    {
        return lineStarts[lineIndex + linesPerPage];
    }

    /**
     * Moves the window so the line containing charPos comes first, but never further than
     * lineCount - linesPerPage. It then recomputes every fill row if fill data is active and marks
     * the end as nextLine does.
     */
    public final void seekToChar(int charPos)
    {
        int currentStart = getCurrentLineStart();
        if(charPos < currentStart)
        {
            // Searching back from the current line, the first line whose start is at or before
            // charPos is the one containing it.
            for(int i = lineIndex - 1; i >= 0; i--)
                if(charPos >= lineStarts[i])
                {
                    lineIndex = i;
                    break;
                }

        } else
        if(charPos > currentStart)
        {
            for(; lineIndex < (lineCount - linesPerPage) && charPos >= lineStarts[lineIndex + 1]; lineIndex++);
        }
        if(lineBreakInfo != null && breaksValid)
        {
            lineBreakInfo = null;
            lineBreakInfo = new int[linesPerPage][2];
            breaksValid = true;
            for(int i = 1; i <= linesPerPage; i++)
            {
                int result[] = findBreakPoint(width, textData, glyphAdvances, lineStarts[lineIndex + i - 1], lineStarts[lineIndex + i] - 1);
                lineBreakInfo[i - 1][0] = result[0];
                lineBreakInfo[i - 1][1] = result[1];
            }

        }
        if(lineIndex + linesPerPage == lineCount)
        {
            isLast = true;
            if(breaksValid)
            {
                lineBreakInfo[linesPerPage - 1][0] = 0;
                lineBreakInfo[linesPerPage - 1][1] = 0;
            }
        } else
        {
            isLast = false;
        }
    }

    /**
     * Enabling swaps in the alt set loaded by setMode and drops fill data, because widths change.
     * Disabling restores the normal tables and sets lineHeight from fontSizes, whether or not the
     * text has bytes 165..214.
     */
    public final void setAltMode(boolean enable)
    {
        if(enable)
        {
            currentImage = altImage;
            currentOverlay = altOverlay;
            glyphAdvances = altAdvances;
            charWidths = altWidths;
            lineHeight = pageHeights[variant];
            baseline = pageHeights[variant];
            invalidateBreaks();
        } else
        {
            currentImage = normalImage;
            currentOverlay = normalOverlay;
            glyphAdvances = normalAdvances;
            charWidths = normalWidths;
            lineHeight = fontSizes[currentIndex] + 2;
            baseline = fontSizes[currentIndex];
        }
    }

    /**
     * Releases the alt set; setMode must run again before setAltMode(true).
     */
    public final void clear()
    {
        altImage = null;
        altOverlay = null;
        altAdvances = null;
        altWidths = null;
        pageHeights = null;
    }

    public final void setCanvas(boolean flag, Canvas canvas)
    {
        canvasMode = flag;
        this.canvas = canvas;
    }

    /**
     * Turns every -16 wrap marker back into -110, which is unsigned 146, the separator byte.
     * Layout only ever writes -16 at separator positions, and it rewrites input 240 bytes as -86,
     * so a later layout re-wraps from the original separators.
     */
    public final void replaceBreakMarkers()
    {
        for(int i = 0; i < textData.length; i++)
            if(textData[i] == -16)
                textData[i] = -110;

    }

}
