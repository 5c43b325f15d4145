/*
 * Draws a scrolling, fixed-height list of byte-array text rows inside a rounded box. An icon marks
 * the current row, with optional two-state check images and an optional shared scroll bar.
 * setPages sets the rows and works out how many fit, setScrollPosition moves the current row and
 * the visible window, and draw paints that window. Text goes through the menu screen's TextLayout
 * and the bar is the options screen's ScrollBarView, both taken from AppConfig.mainApp. So the
 * geometry fields must be set before setPages, and the renderer's settings are overwritten on each
 * draw.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageList {
    Image pageIcon = null;
    /**
     * -1 means the colour is not drawn. No background disables both box and frame; no border drops
     * only the frame.
     */
    int backgroundColor = -1;
    int borderColor = -1;
    short left;
    short top;
    short boxWidth;
    short boxHeight;
    short padding;
    short totalWidth;
    short rowHeight;
    /**
     * Extra left shift for the icon and text when the scroll bar is shown.
     */
    byte indent = ScrollBarView.itemWidth;
    int pageCount = 0;
    /**
     * firstVisible is the index of the top row in the window, offsetInPage is the current row's
     * place within the window, and scrollPosition is the current row's absolute index.
     */
    int firstVisible = 0;
    int visibleCount = 0;
    int offsetInPage = 0;
    int scrollPosition = 0;
    byte[][] pages = null;
    boolean hasScrollBar = false;
    boolean showChecks = true;
    byte checkGap = 10;
    /**
     * One flag per row, the same length as pages when showChecks is true, and null otherwise.
     */
    boolean[] checked;
    ScrollBarView scrollBar;
    private TextLayout textRenderer;
    Image checkImage;

    public PageList() {
        this.textRenderer = AppConfig.mainApp.menuScreen;
        this.scrollBar = AppConfig.mainApp.optionsScreen;
    }

    public final void setChecked(boolean[] flags) {
        this.checked = null;
        this.checked = flags;
    }

    public final void setPages(byte[][] content) {
        this.pages = content;

        if (this.showChecks) {
            this.checked = null;
            this.checked = new boolean[content.length];
            for (int i = 0; i < content.length; i++) {
                this.checked[i] = false;
            }
        } else {
            this.checked = null;
        }

        // rowHeight must be non-zero. With boxHeight 100 and rowHeight 24 the window holds 4 rows;
        // with only 3 pages it shrinks to 3.
        this.visibleCount = this.boxHeight / this.rowHeight;
        int total = (this.pages != null) ? this.pages.length : 0;
        if (total <= 0)
            total = 0;
        this.pageCount = total;

        if (this.pageCount < this.visibleCount) {
            this.visibleCount = this.pageCount;
        }

        this.updateScroll();
    }

    public final boolean draw(Graphics g) {
        int total = (this.pages != null) ? this.pages.length : 0;

        if (total == 0)
            return false;

        // Draw background box with optional frame; -1 means no color
        if (this.backgroundColor != -1) {
            // The box extends 4 px beyond the content on every side. Its height is capped so it
            // fits between header and footer with 10 px to spare.
            final int boxLeft = this.left - 4;
            final int boxTop = this.top - 4;
            final int boxRight = this.boxWidth + 8;
            int boxBottom = this.boxHeight + 8;

            if (boxBottom > AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight)) {
                boxBottom = (AppConfig.screenHeight - (ScreenRenderer2.headerHeight + ScreenRenderer2.footerHeight + 10));
            }

            g.setColor(this.backgroundColor);
            g.fillRoundRect(boxLeft, boxTop, boxRight, boxBottom, 10, 10);

            if (this.borderColor != -1) {
                g.setColor(this.borderColor);
                g.setStrokeStyle(0);
                g.drawRoundRect(boxLeft + 2, boxTop + 2, boxRight - 5, boxBottom - 5, 8, 8);
            }
        }

        int baseX = this.left + 4;
        // The icon is centred vertically in the row at offsetInPage, which marks the current row.
        final int centerY = this.top + (this.offsetInPage * this.rowHeight
                + (this.rowHeight - this.pageIcon.getHeight()) / 2);

        if (this.hasScrollBar) {
            baseX += this.indent;
        }

        g.drawImage(this.pageIcon, baseX, centerY, 0);

        this.textRenderer.setGraphics(g);
        this.textRenderer.setWidth((this.totalWidth - 2 * this.padding));
        // One line per row; the renderer is shared, so its width and line count are set again on
        // every draw.
        this.textRenderer.setLinesPerPage(1);

        int end = this.firstVisible + this.visibleCount;
        if (end > this.pageCount) {
            end = this.pageCount;
        }

        final boolean oldAutoScroll2 = AppConfig.autoScroll;

        // Row text is clipped to the box interior, minus the padding on both sides.
        g.clipRect((baseX + this.padding), this.top, (this.totalWidth - (this.padding << 1)), this.boxHeight);

        for (int index = this.firstVisible; index < this.firstVisible + this.visibleCount; ++index) {
            byte[] content = null;

            if (this.pages != null) {
                // Without autoScroll the renderer gets a fresh copy of the row rather than the
                // stored array.
                if (!AppConfig.autoScroll) {
                    content = new byte[this.pages[index].length];
                    System.arraycopy(this.pages[index], 0, content, 0, this.pages[index].length);
                } else {
                    content = this.pages[index];
                }
            }

            final int offset = this.scrollPosition;

            this.textRenderer.setTextData(content);

            final boolean autoScroll = AppConfig.autoScroll;

            final int textX = this.padding + baseX;
            // Text is centred vertically in its row using the renderer's line height.
            final int textY = this.top + (index - this.firstVisible) * this.rowHeight
                    + (this.rowHeight - this.textRenderer.lineHeight) / 2;

            this.textRenderer.setOffset(textX, textY);
            this.textRenderer.resetAsSingleLine();
            this.textRenderer.drawLines();

            if (this.showChecks) {
                AppConfig.mainApp.painter.resetClip(g);
                // checkImage holds two frames stacked vertically, and the clip shows a window one
                // frame high. A checked row draws the image half its height higher, so the lower
                // frame shows; an unchecked row shows the upper frame.
                g.clipRect((baseX + this.pageIcon.getWidth()) + this.checkGap / 2,
                        this.top
                                + (index - this.firstVisible) * this.rowHeight
                                + (this.rowHeight - this.checkImage.getHeight() / 2) / 2,
                        this.checkImage.getWidth(),
                        this.checkImage.getHeight() / 2);

                if (this.checked[index]) {
                    g.drawImage(this.checkImage,
                            (baseX + this.pageIcon.getWidth()) + this.checkGap / 2,
                            this.top
                                    + (index - this.firstVisible) * this.rowHeight
                                    + (this.rowHeight - this.checkImage.getHeight() / 2) / 2
                                    - this.checkImage.getHeight() / 2,
                            0);
                } else {
                    g.drawImage(this.checkImage,
                            (baseX + this.pageIcon.getWidth()) + this.checkGap / 2,
                            this.top
                                    + (index - this.firstVisible) * this.rowHeight
                                    + (this.rowHeight - this.checkImage.getHeight() / 2) / 2,
                            0);
                }

                // The row clip is restored so the next row's text stays inside the box.
                AppConfig.mainApp.painter.resetClip(g);
                if (!AppConfig.autoScroll && !AppConfig.fullScreen) {
                    g.clipRect((baseX + this.padding), this.top, (this.totalWidth - (this.padding << 1)),
                            this.boxHeight);
                } else {
                    g.clipRect((baseX + this.padding), this.top, (this.totalWidth - (this.padding << 1)),
                            this.boxHeight);
                }
            }
        }

        // The full-screen clip is restored before the scroll bar and any later drawing.
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        if (this.hasScrollBar) {
            this.scrollBar.draw(g);
        }

        return true;
    }

    /**
     * Needs checked to be set, so it applies only when showChecks was true at setPages.
     */
    public final int countChecked() {
        int count = 0;
        for (int index = 0; index < this.checked.length; ++index) {
            count = this.checked[index] ? (count + 1) : count;
        }
        return count;
    }

    public final void setScrollPosition(int position) {
        this.scrollPosition = position;
        // firstVisible is clamped so the window never runs past the last row. With 10 rows, 4
        // visible and position 8, firstVisible becomes 6 and offsetInPage 2.
        this.firstVisible = position > this.pageCount - this.visibleCount
                ? (this.pageCount - this.visibleCount)
                : position;

        this.updateOffset();

        if (this.hasScrollBar) {
            this.scrollBar.scrollTo(this.scrollPosition);
        }
    }

    final void updateOffset() {
        this.offsetInPage = this.scrollPosition - this.firstVisible;
    }

    /**
     * Leaves the scroll bar where it was.
     */
    public final void reset() {
        this.offsetInPage = 0;
        this.firstVisible = 0;
        this.scrollPosition = 0;
    }

    final void updateScroll() {
        // Pushes the row count, window size and row height to the shared bar, then its position.
        this.scrollBar.setItems(this.pageCount, this.visibleCount, this.rowHeight);
        this.scrollBar.scrollTo(this.scrollPosition);
    }
}
