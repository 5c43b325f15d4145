/*
 * Lays out a byte-encoded text as scrollable rows, with optional picture blocks placed between
 * them, and keeps a window of visibleLines rows starting at startLine. loadConfig reads per-page
 * metrics, and loadPage picks one page's images, metadata and glyph widths. layoutPage, reached
 * through reset or refresh, fills lineIndex with the start offset of every row and then measures
 * each window row into lineRanges. nextLine and previousLine slide the window by one row, shifting
 * the cached pairs and measuring only the newly exposed row; seekToLine and the scroll methods
 * repeat those steps. layoutPage reads metaData and the page metrics, so a page should be loaded
 * with goToPage before reset or refresh; the static page index and colours are shared by every
 * instance.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageRenderer {

    /**
     * Shared by all instances; loadConfig clamps it to pageCount - 1 and nextPage wraps it around
     * modulo pageCount.
     */
    public static byte pageIndex = 1;
    public static int highlightColor = 0xe3e486;
    /**
     * Becomes true once the window's last row is the text's last row; nextLine then refuses to
     * move.
     */
    protected boolean atEnd = false;
    /**
     * Pixel height of one row; loadPage and layoutPage set it to a per-page metric plus 2.
     */
    protected int rowHeight = 14;
    protected int startLine;
    protected int lineCount;
    /**
     * Per-page value that layoutPage uses as the row height when the layout flag is positive, and
     * that paintHighlight uses to place its rectangle; loadConfig replaces these defaults.
     */
    protected short[] lineOffsets = {28, 35, 40, 47};
    protected short[] rowHeights = {16, 21, 24, 26};
    /**
     * Per-page amount that adjustX subtracts in one case; it is filled only by loadConfig.
     */
    private short[] adjustments;
    /**
     * The current page's slice of the width table; adjustX reads both charPos and charPos + 256
     * from it.
     */
    private byte[] glyphWidths;
    private short[] metaData;
    protected int visibleLines;
    private Image pageImage;
    private Image headerImage;
    private Image footerImage;
    private byte[] textBytes;
    /**
     * Byte offset where each row starts; the extra last entry holds textBytes.length, so row k
     * spans lineIndex[k] to lineIndex[k + 1] - 1.
     */
    private int[] lineIndex;
    private int viewWidth = 0;
    private int cursorPos = 0;
    private Graphics graphics = null;
    /**
     * Flat (y, x) pairs, of which the first rangeCount pairs are in use.
     */
    private int[] ranges = null;
    /**
     * Two measured ints per window row; the last row's pair is zeroed once the window reaches the
     * end.
     */
    private int[][] lineRanges;
    /**
     * Cleared during layout and set again only when buildLineCache allocates lineRanges; the
     * scrolling methods skip the cache while it is false.
     */
    private boolean rangesValid = true;
    private int rangeCount;
    private boolean altRow = false;
    private byte pageCount = 4;
    /**
     * Triples per picture block: the start row (written by layoutPage), the width, and a third
     * slot that holds the pixel height from setLineInfo until sumLineCounts overwrites it with a
     * row count.
     */
    private int[] lineBlocks;
    private Image[] blockImages;
    private int lineBlockCount;
    private int lineBase;
    private boolean hasLineBlocks;
    private int[] blockHeights;
    // Tint colours applied to the font images in loadPage().
    public static int tintColor = 0;
    public static int defaultTint = 0xff0000;

    /**
     * initState empties the range and block tables before loadConfig reads the metrics; no images
     * exist until a page is loaded.
     */
    public PageRenderer() {
        this.initState();
        this.loadConfig();
    }

    public final void setPageImage(Image image) {
        this.pageImage = image;
    }

    public final void setHeaderImage(Image image) {
        this.headerImage = image;
    }

    public final Image getPageImage() {
        return this.pageImage;
    }

    public final Image getHeaderImage() {
        return this.headerImage;
    }

    public final void setFooterImage(Image image) {
        this.footerImage = image;
    }

    public final Image getFooterImage() {
        return footerImage;
    }

    public final byte[] getTextBytes() {
        return this.textBytes;
    }

    /**
     * Reads one count byte, then three unsigned bytes per page (offset, row height, adjustment);
     * four pages means twelve data bytes. Any exception is swallowed and leaves the fields as they
     * were at the point of failure.
     */
    public final void loadConfig() {
        try {
            InputStream fis;
            String path = "/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth.set";
            fis = this.getClass().getResourceAsStream(path);
            byte[] header = new byte[1];
            fis.read(header);
            this.pageCount = header[0];
            byte[] data = new byte[fis.available()];
            fis.read(data);
            fis.close();
            this.lineOffsets = new short[this.pageCount];
            this.rowHeights = new short[this.pageCount];
            this.adjustments = new short[this.pageCount];

            for (int i = 0; i < this.pageCount; ++i) {
                this.lineOffsets[i] = ByteCodec.toUnsigned(data[i * 3]);
                this.rowHeights[i] = ByteCodec.toUnsigned(data[i * 3 + 1]);
                this.adjustments[i] = ByteCodec.toUnsigned(data[i * 3 + 2]);
            }

            // Keeps pageIndex inside the table: with pageCount 3 and pageIndex 3, it becomes 2.
            if (PageRenderer.pageIndex + 1 > this.pageCount) {
                PageRenderer.pageIndex = (byte) (this.pageCount - 1);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Sets the static index first, because the row height and every resource name below depend on
     * it. Exceptions are swallowed.
     */
    private void loadPage(byte page) {
        try {
            PageRenderer.pageIndex = page;
            this.rowHeight = this.rowHeights[PageRenderer.pageIndex] + 2;
            // Cleared first so that pageImage stays null if the load throws; goToPage tests for
            // that null.
            this.pageImage = null;
            this.pageImage = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth_f.nf" + (PageRenderer.pageIndex + 1));
            this.headerImage = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth_en.nf" + (PageRenderer.pageIndex + 1));
            this.footerImage = AppConfig.mainApp.painter.loadImage("/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth_e.nf" + (PageRenderer.pageIndex + 1));

            // Page and header images are tinted only when tintColor is nonzero, and the footer
            // only when defaultTint differs from 0xff0000.
            if (tintColor != 0) {
                pageImage = AppConfig.mainApp.painter.tint(pageImage, tintColor);
                headerImage = AppConfig.mainApp.painter.tint(headerImage, tintColor);
            }
            if (0xff0000 != defaultTint) {
                footerImage = AppConfig.mainApp.painter.tint(footerImage, defaultTint);
            }
            // Each resource holds one equally sized section per page; skip to the current one.
            InputStream fis = this.getClass().getResourceAsStream("/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth.info");
            DataInputStream dis = new DataInputStream(fis);
            // Section length in shorts is total bytes / (pageCount * 2): 800 bytes over 4 pages
            // gives 100 shorts, and page 2 skips 400 bytes.
            this.metaData = new short[dis.available() / (this.pageCount << 1)];
            dis.skip(PageRenderer.pageIndex * (this.metaData.length << 1));

            for (int i = 0; i < this.metaData.length; ++i) {
                this.metaData[i] = dis.readShort();
            }

            fis.close();
            fis = this.getClass().getResourceAsStream("/mth.fo/mth.nf/nf" + (AppConfig.orientation + 1) + "/mth.erab");
            // Same slicing for bytes: 2048 bytes over 4 pages gives 512 per page, and page 1 skips
            // 512 bytes.
            this.glyphWidths = new byte[fis.available() / this.pageCount];
            fis.skip(PageRenderer.pageIndex * this.glyphWidths.length);
            fis.read(this.glyphWidths);
            fis.close();
        } catch (Exception e2) {
        }
    }

    public final void setTextBytes(byte[] data) {
        this.textBytes = data;
    }

    /**
     * Rounds each block's pixel height up to whole rows and stores the result in the block's third
     * slot, returning the total. With height 40 and rowHeight 18, that is 40 / 18 = 2 with a
     * remainder, so 3 rows.
     */
    private int sumLineCounts() {
        int result = 0;
        int row = 0;

        for (int i = 0; i < this.lineBlockCount; ++i) {
            int height = this.blockHeights[i];
            this.lineBlocks[i * 3 + 2] = height % this.rowHeight == 0 ? height / this.rowHeight : height / this.rowHeight + 1;
            result += this.lineBlocks[i * 3 + 2];
        }

        return result;
    }

    /**
     * Asks loaderScreen for the text row count and a flag. The flag picks rowHeight, and rowHeight
     * must be set before sumLineCounts because the picture row counts depend on it. It then
     * rebuilds lineIndex and the window.
     */
    private void layoutPage(int length) {
        int[] rows = new int[]{0, 0};

        int offset;
        this.rangesValid = false;
        this.lineRanges = null;

        int[] newTextAndFlag = AppConfig.mainApp.loaderScreen.layoutLines(
                this.viewWidth, length, this.textBytes, this.metaData);
        this.lineCount = newTextAndFlag[0];
        int flag = newTextAndFlag[1];

        if (flag > 0) {
            this.rowHeight = this.lineOffsets[pageIndex] + 2;
            this.altRow = true;
        } else {
            this.rowHeight = this.rowHeights[pageIndex] + 2;
            this.altRow = false;
        }

        int rowIdx = 0;
        int blockIdx2 = 0;

        int blockIdx;
        for (blockIdx = 1; blockIdx <= this.lineBlockCount; ++blockIdx) {
            // Block images are numbered from lineBase + 1 in the order of the blocks.
            this.blockImages[blockIdx - 1] = AppConfig.mainApp.painter.loadImage("/mth.da/mth.pt/mth" + (this.lineBase + blockIdx) + ".pt");
        }

        // Picture rows are added on top of the text rows so that lineIndex has room for both.
        this.lineCount += this.sumLineCounts();
        this.lineIndex = new int[this.lineCount + 1];
        this.lineIndex[0] = 0;
        this.lineIndex[this.lineCount] = this.textBytes.length;
        // Entry 0 is already the text start, so the row counter begins at 1.
        ++rowIdx;

        // -32 and -10 end a line; -15 marks an embedded picture block spanning several rows.
        for (blockIdx = 0; blockIdx < this.textBytes.length; ++blockIdx) {
            switch (this.textBytes[blockIdx]) {
                case -32:
                case -10:
                    // The next row starts just past the terminator byte; control then reaches the
                    // default case's break.
                    this.lineIndex[rowIdx] = blockIdx + 1;
                    ++rowIdx;
                default:
                    break;
                case -15:
                    // Markers consume lineBlocks triples in order. Each row of the block points at
                    // the marker byte, so the picture's rows carry no text of their own.
                    if (this.hasLineBlocks) {
                        int blockRows = this.lineBlocks[blockIdx2 * 3 + 2];
                        this.lineBlocks[blockIdx2 * 3] = rowIdx;
                        ++blockIdx2;

                        for (offset = 0; offset < blockRows; ++offset) {
                            this.lineIndex[rowIdx] = blockIdx;
                            ++rowIdx;
                        }
                    }
            }
        }

        // The window holds as many whole rows as fit in cursorPos pixels: 300 / 18 gives 16.
        offset = this.cursorPos / this.rowHeight;
        if (offset != -1) {
            this.visibleLines = offset;
        } else {
            this.visibleLines = 0;
        }

        // Rebuilds the window from the top of the text.
        this.buildLineCache();
    }

    /**
     * Puts the window at the first row and measures each of its rows. Empty text leaves an empty
     * window that is already at the end, and the window is cut down to lineCount when the text is
     * shorter.
     */
    private void buildLineCache() {
        this.atEnd = false;

        if (this.textBytes.length == 0) {
            this.startLine = 0;
            this.visibleLines = 0;
            this.atEnd = true;
        } else {
            this.startLine = 0;
            if (this.visibleLines > this.lineCount) {
                this.visibleLines = this.lineCount;
            }

            if (this.visibleLines != 0) {
                // Allocated only for a nonempty window; otherwise lineRanges stays null from
                // layoutPage and the scrolling methods skip the cache.
                this.lineRanges = new int[this.visibleLines][2];
                this.rangesValid = true;

                // Row i - 1 is measured over the inclusive byte span lineIndex[i - 1] to
                // lineIndex[i] - 1.
                for (int i = 1; i <= this.visibleLines; ++i) {
                    int[] rangeWidthOffset = AppConfig.mainApp.loaderScreen.measureLine(
                            this.viewWidth, this.textBytes, this.metaData,
                            this.lineIndex[i - 1], this.lineIndex[i] - 1);
                    this.lineRanges[i - 1][0] = rangeWidthOffset[0];
                    this.lineRanges[i - 1][1] = rangeWidthOffset[1];
                }

                // When the whole text fits in the window, the last row's pair is zeroed, as
                // nextLine does on reaching the end.
                if (this.visibleLines == this.lineCount) {
                    this.atEnd = true;
                    this.lineRanges[this.visibleLines - 1][0] = 0;
                    this.lineRanges[this.visibleLines - 1][1] = 0;
                }
            }
        }
    }

    /**
     * Text is drawn by loaderScreen. Then, for each visible row, the blocks are scanned from last
     * to first, and the first block covering the row has one row-high slice drawn from its image.
     */
    public final void draw() {
        int y;
        int x;

        AppConfig.mainApp.loaderScreen.drawLines(
                this, textBytes, metaData,
                lineRanges, rangesValid, startLine, lineIndex,
                visibleLines, viewWidth,
                pageImage, headerImage, footerImage, graphics);

        if (this.hasLineBlocks) {
            int drawLine;
            // The drawing origin depends on screen mode: full screen starts at the top, and
            // otherwise it is pushed right by fontFamily and down by the header height.
            if (AppConfig.fullScreen) {
                x = ScrollBarView.itemWidth + 2;
                y = 0;
            } else {
                x = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
                y = ScreenRenderer2.headerHeight;
            }

            for (drawLine = this.startLine; drawLine < this.startLine + this.visibleLines; ++drawLine) {
                int linePos = drawLine + 1;

                for (int blockIdx = this.lineBlockCount - 1; blockIdx >= 0; --blockIdx) {
                    int rangeStart = this.lineBlocks[blockIdx * 3];
                    int rangeHeight = this.lineBlocks[blockIdx * 3 + 2];
                    // A row belongs to a block when linePos lies in [start, start + rowCount).
                    if (linePos >= rangeStart && linePos < rangeStart + rangeHeight) {
                        int maxW = this.lineBlocks[blockIdx * 3 + 1];
                        int imageH = this.blockImages[blockIdx].getHeight();
                        int imgY = (drawLine - this.startLine) * this.rowHeight + y;
                        int imgX;
                        int sizeX;

                        // A view wider than the image shows the whole image centred; otherwise the
                        // middle is cropped. With maxW 200 and viewWidth 176, the crop starts at
                        // imgX 12 with sizeX 176.
                        if (this.viewWidth > maxW) {
                            imgX = 0;
                            sizeX = maxW;
                        } else {
                            imgX = (maxW - this.viewWidth) / 2;
                            sizeX = this.viewWidth;
                        }

                        int drawX = (this.viewWidth - sizeX) / 2 + x;
                        int sizeY = this.rowHeight;
                        int srcY = (linePos - rangeStart) * sizeY;
                        // The last slice is clipped to the image: with an image height of 40 and
                        // rowHeight 18, the third row has srcY 36 and so draws only 4 pixels.
                        if (srcY + sizeY > imageH) {
                            sizeY = imageH - srcY;
                        }

                        this.graphics.drawRegion(this.blockImages[blockIdx], imgX, srcY, sizeX, sizeY, 0, drawX, imgY, 0);
                        break;
                    }
                }
            }
        }
    }

    public final short[] getRowData() {
        return AppConfig.mainApp.loaderScreen.computeOffsets(
        	    this,
        	    this.textBytes,
        	    this.metaData,
        	    this.lineRanges,
        	    this.rangesValid,
        	    this.startLine,
        	    this.lineIndex,
        	    this.visibleLines,
        	    this.viewWidth
        	);

    }

    /**
     * Lays the text out again from the top and only then calls reorderText when notifications are
     * off; refresh does the same steps.
     */
    public final void reset() {
        this.atEnd = false;
        this.layoutPage(this.textBytes.length);
        
        if (!AppConfig.notifyEnabled) {
        	AudioPlayer.reorderText(textBytes);
            
        }
        
    }

    public final void refresh() {
        this.atEnd = false;
        this.layoutPage(this.textBytes.length);
        
        if (!AppConfig.notifyEnabled) {
        	AudioPlayer.reorderText(textBytes);
        }
        
    }

    /**
     * Only codes 233 to 240 with a known charPos move. Codes 236 and 238 shift by the width at
     * charPos + 256 plus 3, and the others by the width minus 3; code 233 with width 9 gives x +
     * 6. When the next byte is -16 and the code is not 240, the page adjustment is also
     * subtracted, which needs textPos + 1 to be a valid index.
     */
    public final int adjustX(int charCode, int x, int charPos, int textPos) {
        int result = x;
        if (charCode >= 233 && charCode <= 240 && charPos != -1) {
            if (charCode != 236 && charCode != 238) {
                result = x + (this.glyphWidths[charPos] - 3);
                if (charCode != 240 && textPos != -1 && this.textBytes[textPos + 1] == -16) {
                    result -= this.adjustments[pageIndex];
                }
            } else {
                result = x + (this.glyphWidths[charPos + 256] + 3);
            }
        }

        return result;
    }

    /**
     * Makes visibleLines - 1 copies. Moving forward copies slot k into k - 1, so the last slot is
     * free; moving backward copies from visibleLines - 2 down to 0 into the next slot, so slot 0
     * is free.
     */
    private void shiftLines(boolean direction) {
        int step = direction ? 1 : -1;
        int index;
        if (direction) {
            index = 1;
        } else {
            index = this.visibleLines - 2;
        }

        for (int n = 1; n < this.visibleLines; ++n) {
            this.lineRanges[index - step][0] = this.lineRanges[index][0];
            this.lineRanges[index - step][1] = this.lineRanges[index][1];
            index += step;
        }

    }

    /**
     * Returns false without changes at the end. Otherwise it shifts the cache and measures only
     * the newly exposed bottom row.
     */
    public final boolean nextLine() {
        if (!this.atEnd) {
            ++this.startLine;
            int[] test;
            if (this.lineRanges != null && this.rangesValid) {
                this.shiftLines(true);
                test = AppConfig.mainApp.loaderScreen.measureLine(this.viewWidth, this.textBytes, this.metaData, this.lineIndex[this.startLine + this.visibleLines - 1], this.lineIndex[this.startLine + this.visibleLines] - 1);
                this.lineRanges[this.visibleLines - 1][0] = test[0];
                this.lineRanges[this.visibleLines - 1][1] = test[1];
            }

            // With lineCount 20 and visibleLines 8, the window reaches the end at startLine 12.
            if (this.startLine + this.visibleLines == this.lineCount) {
                this.atEnd = true;
                if (this.rangesValid) {
                    this.lineRanges[this.visibleLines - 1][0] = 0;
                    this.lineRanges[this.visibleLines - 1][1] = 0;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Measures only the new top row and clears atEnd, because moving up always leaves a row below
     * the window.
     */
    public final boolean previousLine() {
        if (this.startLine != 0) {
            --this.startLine;
            if (this.lineRanges != null && this.rangesValid) {
                this.shiftLines(false);
                int[] lineBounds = AppConfig.mainApp.loaderScreen.measureLine(this.viewWidth, this.textBytes, this.metaData, this.lineIndex[this.startLine], this.lineIndex[this.startLine + 1] - 1);
                this.lineRanges[0][0] = lineBounds[0];
                this.lineRanges[0][1] = lineBounds[1];
            }

            this.atEnd = false;
            return true;
        } else {
            return false;
        }
    }

    public final boolean scrollForward() {
        return this.seekToLine(this.startLine + this.visibleLines);
    }

    public final boolean scrollBackward() {
        return this.seekToLine(this.startLine - this.visibleLines);
    }

    public final void initState() {
        this.rangeCount = 0;
        this.lineBlockCount = 0;
        this.ranges = new int[this.rangeCount];
        this.lineBlocks = new int[this.lineBlockCount];
        this.blockImages = new Image[this.lineBlockCount];
        this.hasLineBlocks = this.lineBlockCount > 0;
    }

    public final void setWidth(int width) {
        this.viewWidth = width;
    }

    public final void setOffset(int offset) {
        this.cursorPos = offset;
    }

    public final int getStartPosition() {
        return this.lineIndex[this.startLine];
    }

    public final int getEndPosition() {
        return this.lineIndex[this.startLine + this.visibleLines];
    }

    /**
     * Steps one row at a time and stops early when a step fails. It returns true when at least one
     * step succeeded in either direction; a target equal to startLine returns false.
     */
    public final boolean seekToLine(int targetLine) {
        boolean movedForward = false;
        int line;
        if (targetLine - this.startLine > 0) {
            for (line = this.startLine; line < targetLine && this.nextLine(); movedForward = true) {
                ++line;
            }
        } else {
            for (line = this.startLine; line > targetLine && this.previousLine(); movedForward = true) {
                --line;
            }
        }

        return movedForward;
    }

    /**
     * When the page image fails to load and pageIndex is above 0, later pages are tried; nextPage
     * wraps the index, so the loop also ends at page 0.
     */
    public final void goToPage(byte page) {
        for (this.loadPage(page); this.pageImage == null && PageRenderer.pageIndex > 0; this.nextPage()) {
        }

    }

    public final void nextPage() {
        // Wraps the index: with pageCount 4, page 3 is followed by page 0.
        this.loadPage((byte) ((byte) (PageRenderer.pageIndex + 1) % this.pageCount));
    }

    public static void recordPosition(int y, int x) {
    	AppConfig.mainApp.loaderScreen.setOrigin(y, x);
    }

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Keeps one pair per y. An existing pair takes the new x unless its stored x is larger, so it
     * ends with the larger x. A full array grows by 10 ints, which is five pairs; the first call
     * grows it from an empty array.
     */
    public final void addRange(int y, int x) {
        int capacity = this.ranges.length / 2;
        int i;
        int[] grown;
        if (this.rangeCount >= capacity) {
            grown = new int[this.ranges.length + 10];
            System.arraycopy(this.ranges, 0, grown, 0, this.ranges.length);
            this.ranges = null;
            this.ranges = grown;
        }

        for (i = 0; i < this.rangeCount; ++i) {
            if (this.ranges[i << 1] == y) {
                if (this.ranges[(i << 1) + 1] > x) {
                    return;
                }

                this.ranges[i << 1] = y;
                this.ranges[(i << 1) + 1] = x;
                return;
            }
        }

        this.ranges[this.rangeCount << 1] = y;
        this.ranges[(this.rangeCount << 1) + 1] = x;
        ++this.rangeCount;
    }

    /**
     * The array is kept and later written by layoutPage. Heights are copied out because
     * sumLineCounts overwrites the third slots with row counts.
     */
    public final void setLineInfo(int[] blocks, int base) {
        this.lineBlocks = null;
        this.lineBlocks = blocks;
        this.lineBlockCount = this.lineBlocks.length / 3;
        this.lineBase = base;
        this.hasLineBlocks = this.lineBlockCount > 0;
        this.blockImages = new Image[this.lineBlockCount];
        this.blockHeights = new int[this.lineBlockCount];
        for (int i = 0; i < this.lineBlockCount; ++i) {
            this.blockHeights[i] = blocks[i * 3 + 2];
        }
    }

    public final int getFirstRangeStart() {
        // Stays at Integer.MAX_VALUE when no ranges are stored.
        int min = 2147483647;

        for (short i = 0; i < this.rangeCount; ++i) {
            if (this.ranges[i << 1] < min) {
                min = this.ranges[i << 1];
            }
        }

        return min;
    }

    /**
     * Fills one row-high rectangle in highlightColor when position lies inside any stored [y, x]
     * pair, ends included; it stops at the first match. In notify mode the rectangle extends left
     * of x instead of right.
     */
    public final void paintHighlight(int position, int width, Graphics g, int x, int y) {
        int top = y;
        int left = x;
        Graphics canvas = g;
        int rectWidth = width;
        int pos = position;
        int rectY;
        if (this.altRow) {
            rectY = top;
        } else {
            // Otherwise the rectangle starts a row above the line offset: y + lineOffsets[page] -
            // rowHeight.
            rectY = top + this.lineOffsets[PageRenderer.pageIndex] - this.rowHeight;
        }

        for (int i = 0; i < this.rangeCount; ++i) {
            if (pos >= this.ranges[i << 1] && pos <= this.ranges[(i << 1) + 1]) {
                canvas.setColor(highlightColor);
                if (AppConfig.notifyEnabled) {
                    canvas.fillRect(left - rectWidth, rectY, rectWidth, this.rowHeight);
                } else {
                    canvas.fillRect(left, rectY, rectWidth, this.rowHeight);
                }

                return;
            }
        }

    }

    /**
     * Entry 0 is one before the window's start offset. Later entries are the positions of row
     * terminators found by scanning forward, until min(visibleLines, lineCount) entries are
     * filled.
     */
    public final int[] getLineStarts() {
        int count = this.visibleLines > this.lineCount ? this.lineCount : this.visibleLines;

        int[] starts = new int[count];
        int pos = this.getStartPosition();
        starts[0] = pos - 1;
        int n = 1;

        while (n < count) {
            if (this.textBytes[pos] == -32 || this.textBytes[pos] == -10) {
                starts[n] = pos;
                ++n;
            }

            ++pos;
        }

        return starts;
    }

    public final boolean isAltRow() {
        return this.altRow;
    }

    /**
     * Backs up until the window starts at or before targetPos. It then advances until the start
     * equals targetPos or passes it, in which case it steps back one row, so the window starts on
     * the row containing targetPos; it also stops at the end of the text.
     */
    public final void moveToPosition(int targetPos) {
        int currentPos = this.getStartPosition();

        while (targetPos < currentPos) {
            this.previousLine();
            currentPos = this.getStartPosition();
        }

        while (true) {
            currentPos = this.getStartPosition();
            if (targetPos == currentPos) {
                return;
            }
            if (targetPos < currentPos) {
                break;
            }
            if (!this.nextLine()) {
                return;
            }
        }

        this.previousLine();
    }

    /**
     * Hands the text bytes to loaderScreen.restoreMarkers.
     */
    public final void clearCache() {
    	AppConfig.mainApp.loaderScreen.restoreMarkers(this.textBytes);
    }
}
