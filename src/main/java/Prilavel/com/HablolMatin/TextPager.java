/*
 * Wraps a mutable char array to a pixel width and shows it as a scrolling window of whole lines,
 * drawn with full justification and optional highlighted character ranges. Callers set the
 * graphics, size, offset and font, pass the text with setText, then call reflow or reflowAll.
 * layoutText rewrites break characters in place (hard ends become '\t', soft wraps become '\n'),
 * fills lineStarts and measures each visible line's spacing into justifyData. draw and
 * getCharPositions read that shared state with the same space-widening rule, while nextLine,
 * prevLine and the paging methods move the window one line at a time and keep justifyData in step.
 * getPageStart, getPageEnd, getLineOffsets and seekTo map between lines and character indices.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    /**
     * The MIDP font size constants passed to Font.getFont (SIZE_SMALL, SIZE_MEDIUM, SIZE_LARGE),
     * indexed by fontIndex.
     */
    private final short[] fontSizes;
    /**
     * Static, so a font change made through any pager is seen by all of them, and cycleFontSize
     * steps on from it.
     */
    public static byte fontIndex = 1;
    /**
     * Number of lines in the visible window, set by layoutText from height / lineHeight and
     * clamped to lineCount.
     */
    protected int linesPerPage;
    /**
     * layoutText overwrites break characters but never changes the length, so character indices,
     * including highlight ranges, stay valid across reflows.
     */
    private char[] text;
    /**
     * Index into lineStarts of the top visible line, moved one line at a time by nextLine and
     * prevLine.
     */
    protected int pageIndex;
    protected int lineCount;
    /**
     * True when the window's bottom line is the last line of the text; nextLine refuses to move
     * while it is set.
     */
    protected boolean lastPage;
    /**
     * Font height plus two pixels of spacing; 14 until a font is applied.
     */
    protected int lineHeight;
    /**
     * Pixel coordinates where text will be rendered.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Current x,y location that the next character will be drawn at.
     */
    private int drawX;
    private int drawY;
    /**
     * Maximum width of the pager in pixels.
     */
    private int maxWidth;
    /**
     * Number of pixels in vertical size that the text will be drawn within.
     */
    private int height;
    /**
     * Graphics object where any drawing will be done.
     */
    private Graphics graphics;
    /**
     * Start and end indices of bulk highlighted regions.
     */
    private int[] highlightRanges;
    /**
     * The number of the highlighted regions in this pager.
     */
    private int highlightCount;

    /**
     * Per visible line: number of spaces and the pixels left over to spread across them.
     */
    private int[][] justifyData;
    /**
     * Becomes true only where layoutText allocates justifyData, so a true value implies the array
     * exists.
     */
    private boolean justifyEnabled;
    private Font font;
    /**
     * Index of the first character of each line; the last entry is the text length.
     */
    private int[] lineStarts;

    /**
     * The font stays null until setFontIndex or cycleFontSize runs, and charWidth uses it, so one
     * of them must be called before reflow, getCharPositions or draw.
     */
    public TextPager() {
        this.offsetX = 0;
        this.maxWidth = 0;
        this.height = 0;
        this.lineHeight = 14;
        this.lastPage = false;
        this.justifyEnabled = true;
        this.fontSizes = new short[]{8, 0, 16};
        this.highlightRanges = null;
        // Starts the highlight array at length zero; addHighlight grows it on first use.
        clearHighlights();
    }

    public final char[] getText() {
        return this.text;
    }

    public final void clearHighlights() {
        this.highlightCount = 0;
        this.highlightRanges = new int[this.highlightCount];
    }

    /**
     * Stores the index in the static fontIndex first, then loads the font; an index outside 0..2
     * throws inside the try, which is swallowed and leaves font and lineHeight as they were.
     */
    private void applyFontSize(byte fontSize) {
        try {
            fontIndex = fontSize;
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, 0, this.fontSizes[fontIndex]);
            this.lineHeight = this.font.getHeight() + 2;
        } catch (Exception ex) {
        }
    }

    public final void setText(char[] text) {
        this.text = text;
    }

    /**
     * Returns {spaces on the line, pixels left over} for the inclusive range lineStart..lineEnd,
     * which normally ends on the line's break character. The width starts at one space, so with
     * maxWidth 100, spaces of 3 px and letters of 6 px, "ab cd" plus a soft '\n' gives
     * 3+6+6+3+6+6+0 = 30, i.e. {1, 70}.
     */
    private int[] computeJustify(int maxWidth, char[] data, int lineStart, int lineEnd) {
        int spacesOnLine;
        int lineWidth;
        final int[] spacingData;
        spacingData = new int[]{0, 0};
        spacesOnLine = 0;
        lineWidth = charWidth(' ');
        for (int i = lineStart; i <= lineEnd; ++i) {
            if (data[i] == ' ') {
                ++spacesOnLine;
            } else if (data[i] == '\t') {
                // A hard line end is not justified
                spacesOnLine = 0;
                // Setting the width to maxWidth makes the leftover exactly zero.
                lineWidth = maxWidth;
                break;
            }
            lineWidth += charWidth(data[i]);
        }
        spacingData[0] = spacesOnLine;
        spacingData[1] = maxWidth - lineWidth;
        return spacingData;
    }

    /**
     * lineWidth holds the width of the current word since the last space, spaceLeft the room left
     * on the current line, and lastSpaceIndex the last space on that line, the only place a soft
     * wrap can go. A word wider than the line with no earlier space on it is never split.
     */
    private void layoutText(int endAt) {
        int breakIndex;
        int lineWidth;
        int lastSpaceIndex = -1;
        this.justifyEnabled = false;
        this.justifyData = null;
        breakIndex = 0;
        lineWidth = 0;
        int spaceLeft = this.maxWidth;
        // Hard line ends become '\t', soft wraps replace the last space with '\n'
        for (int j = 0; j < endAt; ++j) {
            // Any '\n' counts as a hard end here, so text that was already laid out needs
            // joinLines first, or its soft wraps turn into permanent '\t' ends.
            switch (this.text[j]) {
                case '\t':
                case '\n':
                    ++breakIndex;
                    spaceLeft -= lineWidth;
                    // Before ending the line, checks that its last word fit; if not, the last
                    // space becomes a soft wrap, adding a second break.
                    if (spaceLeft < 0 && lastSpaceIndex >= 0) {
                        ++breakIndex;
                        this.text[lastSpaceIndex] = '\n';
                    }
                    this.text[j] = '\t';
                    lastSpaceIndex = -1;
                    lineWidth = 0;
                    spaceLeft = this.maxWidth;
                    continue;

                case ' ':
                    lineWidth += charWidth(this.text[j]);
                    // The word plus this space is charged against the line; on overflow the word
                    // moves to a new line that starts with it already counted, and this space
                    // becomes the next wrap candidate.
                    spaceLeft -= lineWidth;
                    if (spaceLeft < 0 && lastSpaceIndex >= 0) {
                        this.text[lastSpaceIndex] = '\n';
                        ++breakIndex;
                        lastSpaceIndex = j;
                        spaceLeft = this.maxWidth - lineWidth;
                        lineWidth = 0;
                    } else {
                        lastSpaceIndex = j;
                        lineWidth = 0;
                    }
                    continue;
            }
            lineWidth += charWidth(this.text[j]);
        }
        int stringWidth = lineWidth;
        // The final word has no space after it, so its fit is checked here.
        if (spaceLeft - stringWidth < 0 && lastSpaceIndex >= 0) {
            this.text[lastSpaceIndex] = '\n';
            ++breakIndex;
            spaceLeft = this.maxWidth;
        }
        if (endAt > 0) {
            // Breaks plus one, e.g. two breaks give three lines; endAt 0 gives no lines.
            this.lineCount = breakIndex + 1;
        } else {
            this.lineCount = 0;
        }
        // One entry per line plus the text length as a sentinel, so line i spans lineStarts[i] to
        // lineStarts[i+1]-1, including its break character.
        this.lineStarts = new int[this.lineCount + 1];
        this.lineStarts[0] = 0;
        this.lineStarts[this.lineCount] = this.text.length;
        int lineNum = 1;
        for (int k = 0; k < this.text.length; ++k) {
            switch (this.text[k]) {
                case '\t':
                case '\n':
                    this.lineStarts[lineNum] = k + 1;
                    ++lineNum;
                    continue;
            }
        }
        // For example, height 100 and lineHeight 14 give 7 visible lines; the byte cast leaves
        // values up to 127 unchanged.
        int mText = this.height / this.lineHeight;
        if (mText != -1) {
            this.linesPerPage = (byte) mText;
        } else {
            this.linesPerPage = 0;
        }
        this.lastPage = false;
        // Empty text has no window, no justification and is already on the last page.
        if (this.text.length == 0) {
            this.pageIndex = 0;
            this.linesPerPage = 0;
            this.lastPage = true;
            return;
        }
        this.pageIndex = 0;
        if (this.linesPerPage > this.lineCount) {
            this.linesPerPage = this.lineCount;
        }
        if (this.linesPerPage != 0) {
            // Entries are indexed from the top of the window, not by absolute line number.
            this.justifyData = new int[this.linesPerPage][2];
            this.justifyEnabled = true;
            for (int chTemp = 1; chTemp <= this.linesPerPage; ++chTemp) {
                int[] tempi = this.computeJustify(this.maxWidth, this.text, this.lineStarts[chTemp - 1], this.lineStarts[chTemp] - 1);
                this.justifyData[chTemp - 1][0] = tempi[0];
                this.justifyData[chTemp - 1][1] = tempi[1];
            }
            // When the whole text fits, the final line is left ragged by zeroing its spacing.
            if (this.linesPerPage == this.lineCount) {
                this.lastPage = true;
                this.justifyData[this.linesPerPage - 1][0] = 0;
                this.justifyData[this.linesPerPage - 1][1] = 0;
            }
        }
    }

    /**
     * The soft-wrap character takes no width, so including it in a line's sum leaves the total
     * unchanged.
     */
    private int charWidth(char ch) {
        int nWidth;
        nWidth = 0;
        if (ch != '\n') {
            nWidth = this.font.charWidth(ch);
        }
        return nWidth;
    }

    /**
     * Entry 0 is the left edge of the first visible character and entry i+1 is the x after
     * character pageStart+i, so a character spans entries i to i+1. After a break character the
     * entry is offsetX, the start of the next line. The spacing rule matches draw, so positions
     * match the rendered text.
     */
    public final short[] getCharPositions() {
        int xCoord;
        int jIndex;
        short[] resultArray;
        int lineNum;
        int spaceWidth = 0;
        int spaceRemainder = 0;
        int startIndex = this.lineStarts[this.pageIndex];
        int endIndex = this.lineStarts[this.pageIndex + this.linesPerPage] - 1;
        lineNum = 0;
        resultArray = new short[endIndex - startIndex + 2];
        if (this.justifyData != null && this.justifyData[0][0] != 0 && this.justifyEnabled) {
            // Leftover pixels are split evenly over the spaces and the remainder goes one pixel
            // each to the first spaces: 70 px over 4 spaces gives 17 with 2 left, so the spaces
            // widen by 18, 18, 17, 17.
            spaceWidth = this.justifyData[0][1] / this.justifyData[0][0];
            spaceRemainder = this.justifyData[0][1] % this.justifyData[0][0];
        }
        jIndex = startIndex;
        xCoord = this.offsetX;
        resultArray[0] = (short) xCoord;
        while (jIndex <= endIndex) {
            switch (this.text[jIndex]) {
                case '\t':
                case '\n':
                    ++lineNum;
                    spaceRemainder = 0;
                    spaceWidth = 0;
                    // lineNum < linesPerPage skips the break that ends the bottom line, which has
                    // no entry after it.
                    if (this.justifyEnabled && this.justifyData != null && lineNum < this.linesPerPage && this.justifyData[lineNum][0] != 0) {
                        spaceWidth = this.justifyData[lineNum][1] / this.justifyData[lineNum][0];
                        spaceRemainder = this.justifyData[lineNum][1] % this.justifyData[lineNum][0];
                    }
                    xCoord = this.offsetX;
                    break;

                case ' ':
                    xCoord += this.charWidth(this.text[jIndex]) + spaceWidth;
                    if (spaceRemainder > 0) {
                        ++xCoord;
                        --spaceRemainder;
                    }
                    break;

                default:
                    xCoord += this.charWidth(this.text[jIndex]);
                    break;
            }
            resultArray[jIndex - startIndex + 1] = (short) xCoord;
            ++jIndex;
        }
        return resultArray;
    }

    /**
     * Lines are drawn top to bottom with each line's spaces widened by its justification, while
     * break characters draw nothing. The method needs setGraphics, a font and a prior reflow.
     */
    public final void draw() {
        int jIndex = -1;
        int yCoord = this.offsetY - this.lineHeight;
        this.graphics.setFont(this.font);
        this.graphics.setColor(PageRenderer.tintColor);
        for (int k = 0; k < this.linesPerPage; ++k) {
            jIndex++;
            int spaceRemainder = 0;
            int spaceWidth = 0;
            // jIndex always equals k, so this reads the window-relative spacing of the current
            // line.
            if (this.justifyEnabled && this.justifyData != null && jIndex < this.linesPerPage && this.justifyData[jIndex][0] != 0) {
                spaceWidth = this.justifyData[jIndex][1] / this.justifyData[jIndex][0];
                spaceRemainder = this.justifyData[jIndex][1] % this.justifyData[jIndex][0];
            }
            yCoord += this.lineHeight;
            int xCoord = this.offsetX;
            this.setDrawPosition(xCoord, yCoord);
            for (int m = this.lineStarts[k + this.pageIndex]; m < this.lineStarts[k + this.pageIndex + 1]; ++m) {
                switch (this.text[m]) {
                    case '\t':
                    case '\n':
                        break;

                    case ' ':
                        int xTemp1 = xCoord;
                        xCoord += this.charWidth(this.text[m]) + spaceWidth;
                        if (spaceRemainder > 0) {
                            ++xCoord;
                            --spaceRemainder;
                        }
                        // The highlight covers the whole widened space and is filled before the
                        // draw position moves, since drawHighlight uses drawX, drawY as its left
                        // edge.
                        this.drawHighlight(m, xCoord - xTemp1, this.graphics);
                        this.setDrawPosition(xCoord, yCoord);
                        continue;

                    default:
                        final int tmpWidth = this.charWidth(this.text[m]);
                        // The fill comes before the glyph so the character appears over the
                        // highlight; anchor 0 is treated as TOP|LEFT.
                        this.drawHighlight(m, tmpWidth, this.graphics);
                        this.graphics.drawChar(this.text[m], this.drawX, this.drawY, 0);
                        xCoord += tmpWidth;
                        this.setDrawPosition(xCoord, yCoord);
                        continue;
                }
            }
        }
    }

    /**
     * Both reflow methods call layoutText, which also resets the window to the first line; reflow
     * keeps highlights, this one drops them.
     */
    public final void reflowAll() {
        this.lastPage = false;
        // A zero count makes the highlight loops in draw and getHighlightStart run zero times.
        this.highlightCount = 0;
        this.layoutText(this.text.length);
    }

    public final void reflow() {
        this.lastPage = false;
        this.layoutText(this.text.length);
    }

    private void setDrawPosition(int xCoord, int yCoord) {
        this.drawX = xCoord;
        this.drawY = yCoord;
    }

    /**
     * Forward copies entries 1..n-1 into 0..n-2, freeing the bottom slot; backward copies n-2..0
     * into n-1..1, freeing the top. Each direction walks so every source is read before it is
     * overwritten; with n=3, forward does [1]→[0] then [2]→[1].
     */
    private void shiftJustify(boolean dirForward) {
        int loopStart;
        byte iArray;
        byte loopTo;
        loopStart = dirForward ? 1 : this.linesPerPage - 2;
        iArray = dirForward ? (byte) 1 : -1;
        loopTo = dirForward ? (byte) -1 : 1;
        for (int m = 1; m < this.linesPerPage; ++m) {
            this.justifyData[loopStart + loopTo][0] = this.justifyData[loopStart][0];
            this.justifyData[loopStart + loopTo][1] = this.justifyData[loopStart][1];
            loopStart += iArray;
        }
    }

    /**
     * Moves the window down one line and returns true, or returns false on the last page. Only the
     * newly exposed bottom line is measured; the other entries are shifted.
     */
    public final boolean nextLine() {
        boolean tempb = false;
        if (!this.lastPage) {
            this.pageIndex++;
            if (this.justifyData != null && this.justifyEnabled) {
                this.shiftJustify(true);
                final int[] tempJustify = this.computeJustify(this.maxWidth, this.text, this.lineStarts[this.pageIndex + this.linesPerPage - 1], this.lineStarts[this.pageIndex + this.linesPerPage] - 1);
                this.justifyData[this.linesPerPage - 1][0] = tempJustify[0];
                this.justifyData[this.linesPerPage - 1][1] = tempJustify[1];
            }
            // Reaching the final line leaves it ragged, as layoutText does.
            if (this.pageIndex + this.linesPerPage == this.lineCount) {
                this.lastPage = true;
                if (this.justifyEnabled) {
                    this.justifyData[this.linesPerPage - 1][0] = 0;
                    this.justifyData[this.linesPerPage - 1][1] = 0;
                }
            }
            tempb = true;
        }
        return tempb;
    }

    /**
     * Moves up one line and returns true, or returns false at the top. Only the new top line is
     * measured; the shift drops the bottom entry, including a final line's zeroed one, and the
     * line now at the bottom keeps its earlier spacing.
     */
    public final boolean prevLine() {
        boolean nReturn = false;
        if (this.pageIndex != 0) {
            this.pageIndex--;
            if (this.justifyData != null && this.justifyEnabled) {
                this.shiftJustify(false);
                final int[] tempJustify = this.computeJustify(this.maxWidth, this.text, this.lineStarts[this.pageIndex], this.lineStarts[this.pageIndex + 1] - 1);
                this.justifyData[0][0] = tempJustify[0];
                this.justifyData[0][1] = tempJustify[1];
            }
            nReturn = true;
            this.lastPage = false;
        }
        return nReturn;
    }

    /**
     * Stops early at the last page; returns true if the window moved at all.
     */
    public final boolean pageDown() {
        return this.scrollToLine(this.pageIndex + this.linesPerPage);
    }

    public final boolean pageUp() {
        return this.scrollToLine(this.pageIndex - this.linesPerPage);
    }

    public final boolean scrollToLine(int targetIndex) {
        boolean bReturn = false;
        if (targetIndex - this.pageIndex > 0) {
            int loopTo = this.pageIndex;
            for (int i = loopTo; i < targetIndex && this.nextLine(); ++i) {
                bReturn = true;
            }
        } else {
            int loopTo1 = this.pageIndex;
            for (int j = loopTo1; j > targetIndex && this.prevLine(); --j) {
                bReturn = true;
            }
        }
        return bReturn;
    }

    public final void setGraphics(Graphics g) {
        this.graphics = g;
    }

    public final void setWidth(int width) {
        this.maxWidth = width;
    }

    public final void setHeight(int value) {
        this.height = value;
    }

    /**
     * Breaks, linesPerPage and justification are computed with the font in use at layout time, so
     * a font change shows up in them only after a reflow.
     */
    public final void setFontIndex(int value) {
        this.applyFontSize((byte) value);
    }

    public final void cycleFontSize() {
        // Steps through 0, 1, 2 and back to 0.
        this.applyFontSize((byte) ((byte) (fontIndex + 1) % 3));
    }

    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Ranges are inclusive and stored as start/end pairs; when every pair slot is used, the array
     * grows by ten ints (five pairs). A range with the same start as an existing one widens it to
     * the new end unless the existing end is already larger; other ranges are appended even if
     * they overlap.
     */
    public final void addHighlight(int start, int end) {
        final int prevLength = this.highlightRanges.length / 2;
        if (this.highlightCount >= prevLength) {
            final int[] newArray = new int[this.highlightRanges.length + 10];
            System.arraycopy(highlightRanges, 0, newArray, 0, this.highlightRanges.length);
            this.highlightRanges = null;
            this.highlightRanges = newArray;
        }
        for (int i = 0; i < this.highlightCount; ++i) {
            if (this.highlightRanges[i << 1] == start) {
                if (this.highlightRanges[(i << 1) + 1] > end) {
                    return;
                }
                this.highlightRanges[i << 1] = start;
                this.highlightRanges[(i << 1) + 1] = end;
                return;
            }
        }
        this.highlightRanges[this.highlightCount << 1] = start;
        this.highlightRanges[(this.highlightCount << 1) + 1] = end;
        ++this.highlightCount;
    }

    /**
     * Smallest start among the ranges, or Integer.MAX_VALUE when there are none.
     */
    public final int getHighlightStart() {
        int start = Integer.MAX_VALUE;
        for (short j = 0; j < this.highlightCount; ++j) {
            if (this.highlightRanges[j << 1] < start) {
                start = this.highlightRanges[j << 1];
            }
        }
        return start;
    }

    /**
     * When index lies in a range, fills a lineHeight-tall box of width charXOffset at drawX, drawY
     * and restores PageRenderer.tintColor for the glyph; only the first matching range fills, so
     * overlaps are filled once.
     */
    private void drawHighlight(int index, int charXOffset, Graphics g) {
        for (int i = 0; i < this.highlightCount; ++i) {
            if (index >= this.highlightRanges[i << 1] && index <= this.highlightRanges[(i << 1) + 1]) {
                g.setColor(PageRenderer.highlightColor);
                g.fillRect(this.drawX, this.drawY, charXOffset, this.lineHeight);
                g.setColor(PageRenderer.tintColor);
                return;
            }
        }
    }

    /**
     * Each entry is the index just before a visible line starts: the previous line's break
     * character, or -1 for the very first line. A page starting at 20 with breaks at 35 and 50
     * gives {19, 35, 50} for three lines.
     */
    public final int[] getLineOffsets() {
        int moreLines;
        int firstLine;
        int nOffsetArrayPos;
        int offsets;
        int[] locations = new int[offsets = this.linesPerPage > this.lineCount ? this.lineCount : this.linesPerPage];
        if (offsets == 0) {
            return locations;
        }
        firstLine = this.getPageStart();
        locations[0] = firstLine - 1;
        nOffsetArrayPos = 1;
        moreLines = offsets;
        int k = firstLine;
        // The scan stops after linesPerPage-1 breaks, so it stays within the visible lines.
        while (nOffsetArrayPos < moreLines) {
            if (this.text[k] == '\n' || this.text[k] == '\t') {
                locations[nOffsetArrayPos++] = k;
            }
            ++k;
        }
        return locations;
    }

    /**
     * Brings the line holding character targetPos to the top, or as near as the last page allows:
     * it backs up while the page starts after the target, then steps forward until the page starts
     * at the target, passes it, or nextLine refuses.
     */
    public final void seekTo(int targetPos) {
        int currentPage;
        currentPage = this.getPageStart();
        while (targetPos < this.getPageStart()) {
            this.prevLine();
        }
        while (true) {
            currentPage = this.getPageStart();
            if (targetPos == currentPage) {
                return;
            }
            if (targetPos <= currentPage) {
                break;
            }
            if (!this.nextLine()) {
                return;
            }
        }
        // Went past the target: step back to the page that contains it
        this.prevLine();
    }

    /**
     * Soft wraps become spaces again while hard ends ('\t') stay, readying the text for another
     * layout.
     */
    public final void joinLines() {
        for (int i = 0; i < this.text.length; ++i) {
            if (this.text[i] == '\n') {
                this.text[i] = ' ';
            }
        }
    }

    public final int getPageStart() {
        return this.lineStarts[this.pageIndex];
    }

    /**
     * The next line's start, or the text length when the window ends at the last line.
     */
    public final int getPageEnd() {
        return this.lineStarts[this.pageIndex + this.linesPerPage];
    }
}
