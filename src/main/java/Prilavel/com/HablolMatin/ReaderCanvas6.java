/*
 * Pages through text held as bytes. openPage or openPageAt stores the position and sets
 * loadPending, and the next paint runs loadPage through RenderTask, which lays the page out inline
 * or on a LoadTask2 thread depending on fontScreen.useFast. computeLayout fills the renderer and
 * the scroll state, and renderPage draws the whole page once into AppConfig.logoImage; paint
 * copies that image and draws only the caret over it. Key and pointer handlers move the caret
 * through currentLine, scrollBase and scrollOffset, stepping the renderer when the window scrolls.
 * A one-second timer task is cancelled by most input and rescheduled after it.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one page of text as bytes with a movable cursor and a two-ended selection, and hands the
 * selected bytes to another screen according to actionType. When AppConfig.hasUpdate is set, the page is
 * drawn unrotated into AppConfig.logoImage and then turned, so screen axes are swapped.
 */
public final class ReaderCanvas6 extends Canvas {
    /**
     * Screen shown again when the reader is left or a selection is handed on.
     */
    private Canvas parentCanvas;
    private PageRenderer textLayout = null;
    private MessageBox overlayView;

    /**
     * Horizontal extent of the text area in unrotated page coordinates; it goes to setWidth and
     * bounds caret x to contentX..contentX + viewHeight.
     */
    private int viewHeight;
    /**
     * Vertical extent of the text area; in rotated mode paint and pointerReleased mirror y against
     * it.
     */
    private int viewWidth;
    /**
     * Top-left of the text inside the page image, passed to the renderer through recordPosition
     * before its tables are read or it draws.
     */
    private int contentX;
    private int contentY;
    /**
     * Set by both open methods; while true, keys are ignored and paint starts the load instead of
     * drawing.
     */
    private boolean loadPending;

    /**
     * While true, paint shows settingsScreen's progress view instead of the page.
     */
    private boolean rendering;
    private byte[] textBytes;
    /**
     * Caret x coordinate for each byte, indexed by charIndex minus the renderer's start position.
     */
    private short[] lineWidths;
    /**
     * Byte index where each visible row begins, indexed by scrollOffset.
     */
    private int[] lineStarts;

    private Timer timer;
    /**
     * At most one task is held; cancelRefresh drops it before a new one is scheduled.
     */
    private CursorBlinkTask2 refreshTask = null;
    /**
     * paint draws the caret only when needsRedraw and scrolling are both set.
     */
    private boolean needsRedraw;
    private boolean scrolling;

    private int cursorX;
    private int lineTop;
    private int charIndex;
    /**
     * Remembered caret column: row moves and taps land on the byte nearest this x, so the column
     * survives vertical movement; -1 until layout.
     */
    private int targetX;

    /**
     * True between the first and second select press; selStart and selEnd hold -1 while unset.
     */
    private boolean selectionMode;
    private int selStart;
    private int selEnd;

    private int pageIndex;
    private boolean rtl;
    /**
     * Set by both open methods; it puts the starting caret at the right edge, flips
     * findNextBreak's comparison and picks which key moves forward.
     */
    private boolean reverseOrder;
    /**
     * Chooses where a finished selection goes; types 1, 2 and 3 are handed on in keyPressed.
     */
    private byte actionType;
    private boolean menuOpen = false;
    private byte menuState;
    private String selectedText;
    private int totalLines;
    /**
     * setCurrentLine, moveNext and movePrevious keep currentLine equal to scrollBase +
     * scrollOffset, with scrollOffset below visibleLines.
     */
    private int scrollBase;
    private int visibleLines;
    private int scrollOffset;
    private int currentLine;
    private int chapter;

    /**
     * Borrows shared screens from AppConfig.mainApp: splashScreen draws the menu overlay and
     * listScreen does the text layout.
     */
    public ReaderCanvas6() {
        setFullScreenMode(true);
        overlayView = AppConfig.mainApp.splashScreen;
        textLayout = AppConfig.mainApp.listScreen;
        timer = new Timer();
    }

    protected final void sizeChanged(int width, int height) {
        if (AppConfig.mainApp.getCurrentDisplayable() != this) {
            return;
        }

        // Acts only on the swapped pair, width screenHeight and height screenWidth, and only while
        // this canvas is shown and no load waits.
        if (width != AppConfig.screenHeight || height != AppConfig.screenWidth) {
            return;
        }

        if (loadPending) {
            return;
        }

        cancelRefresh();
        rendering = true;
        AppConfig.mainApp.gameCanvas.resizeTo(width, height, this, 3);

        // resetState clears rendering and zeroes currentLine, so rendering is set again to keep
        // paint on the progress view, and the reload opens at the first line.
        resetState();
        rendering = true;
        loadPage();
    }

    public static void prepareDataSource() {
        AppConfig.mainApp.fontScreen.updatePath();
    }

    /**
     * Used for chapter-based reads: besides the plain path update it disables the index and
     * switches to a single block.
     */
    public static void prepareDataSourceFull() {
        AppConfig.mainApp.fontScreen.updatePath();
        AppConfig.mainApp.fontScreen.disableIndex();
        AppConfig.mainApp.fontScreen.setSingleBlock();
    }

    /**
     * Only records where to open; layout happens on the next paint because loadPending is set, and
     * line is clamped later by setCurrentLine.
     */
    public final void openPage(Canvas canvas, byte action, int pageIndex, int line) {
        parentCanvas = canvas;
        actionType = action;
        this.pageIndex = pageIndex;
        resetState();
        currentLine = line;
        loadPending = true;
        reverseOrder = true;
    }

    /**
     * Like openPage plus a chapter, which selects the verse source when AppConfig.keepScreenOn is
     * off.
     */
    public final void openPageAt(Canvas canvas, byte action, int chapter, int pageIndex, int line) {
        parentCanvas = canvas;
        actionType = action;
        this.chapter = chapter;
        this.pageIndex = pageIndex;
        resetState();
        currentLine = line;
        loadPending = true;
        reverseOrder = true;
    }

    /**
     * Returns all positions to the top and drops the byte and row tables; view sizes fall back to
     * the full screen with width and height swapped. pageIndex, chapter, actionType and
     * reverseOrder are kept.
     */
    private void resetState() {
        totalLines = 0;
        scrollBase = 0;
        visibleLines = 0;
        scrollOffset = 0;
        currentLine = 0;
        needsRedraw = false;
        scrolling = false;
        cursorX = 0;
        lineTop = 0;
        charIndex = 0;
        targetX = -1;
        selectionMode = false;
        selStart = -1;
        selEnd = -1;
        viewHeight = AppConfig.screenWidth;
        viewWidth = AppConfig.screenHeight;
        contentX = 0;
        contentY = 0;
        rendering = false;
        textBytes = null;
        lineWidths = null;
        lineStarts = null;
    }

    /**
     * Sizes the scroll bar to the renderer's row count, visible rows and row height, then moves it
     * to the renderer's first line.
     */
    private void prepareLayout() {
        ScrollBarView scrollBar = AppConfig.mainApp.optionsScreen;
        int colorLight = ScrollBarView.colorLight;
        ScrollBarView.init();

        scrollBar = AppConfig.mainApp.optionsScreen;
        ScrollBarView.release();

        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, viewWidth);
        AppConfig.mainApp.optionsScreen.setItems(textLayout.lineCount, textLayout.visibleLines, textLayout.rowHeight);
        AppConfig.mainApp.optionsScreen.scrollTo(textLayout.startLine);
    }

    /**
     * settingsScreen.advance steps the progress view. Without fontScreen.useFast the whole layout
     * runs here on the caller's thread; otherwise LoadTask2 seeks first and repeats these steps on
     * a new thread.
     */
    private void loadPage() {
        AppConfig.mainApp.settingsScreen.advance();
        if (!AppConfig.mainApp.fontScreen.useFast) {
            computeLayout();
            AppConfig.mainApp.settingsScreen.advance();
            rendering = false;
            loadPending = false;
            scheduleRefresh();
            repaint();
            return;
        }

        new Thread(new LoadTask2(this)).start();
    }

    private void computeLayout() {
        // Example unrotated: screenWidth 240, fontFamily 4 and itemWidth 6 give viewHeight 240 - 8
        // - 6 - 4 = 222 and contentX 4 + 6 + 2 = 12. Rotated mode reserves no header and uses the
        // full screenWidth vertically.
        if (AppConfig.hasUpdate) {
            viewHeight = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
            viewWidth = AppConfig.screenWidth;
        } else {
            viewHeight = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
            viewWidth = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }

        if (AppConfig.hasUpdate) {
            contentX = ScrollBarView.itemWidth + 2;
            contentY = 0;
        } else {
            contentX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
            contentY = ScreenRenderer2.headerHeight;
        }

        textLayout.initState();
        textLayout.setWidth(viewHeight);
        textLayout.setOffset(viewWidth);

        // Block bytes by pageIndex when AppConfig.keepScreenOn is set, else verse bytes by chapter
        // and pageIndex.
        if (AppConfig.keepScreenOn) {
            prepareDataSource();
            textBytes = AppConfig.mainApp.fontScreen.getBlockBytes((short)pageIndex);
        } else {
            prepareDataSourceFull();
            textBytes = AppConfig.mainApp.fontScreen.getVerseBytes((short)chapter, (short)pageIndex);
        }

        textLayout.setTextBytes(textBytes);
        textLayout.reset();

        if (AppConfig.hasUpdate) {
            contentX = ScrollBarView.itemWidth + 2;
            contentY = 0;
        } else {
            contentX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
            contentY = ScreenRenderer2.headerHeight;
        }

        textLayout.initState();
        rtl = textLayout.isAltRow();
        visibleLines = textLayout.visibleLines;
        totalLines = textLayout.lineCount;

        // Clamping keeps totalLines - visibleLines non-negative in setCurrentLine: with 3 lines
        // and 10 rows, visibleLines becomes 3 and scrollBase stays 0.
        if (totalLines < visibleLines) {
            visibleLines = totalLines;
        }

        setCurrentLine(currentLine);

        // The caret starts at the right edge of the row when reverseOrder is set, else at the left
        // edge.
        if (reverseOrder) {
            cursorX = contentX + viewHeight;
        } else {
            cursorX = contentX;
        }

        // Example: contentY 20, scrollOffset 5 and rowHeight 16 put the caret's row top at 20 + 80
        // = 100.
        lineTop = contentY + scrollOffset * textLayout.rowHeight;

        // In rotated mode the scroll bar sits at the image origin, since the image is turned
        // afterwards; otherwise it is offset by fontFamily and the header.
        if (AppConfig.hasUpdate) {
            prepareLayout();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
            prepareLayout();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }

        // The tables are rebuilt only after setCurrentLine moved the renderer, since they describe
        // its current window.
        lineStarts = null;
        lineWidths = null;
        updateLineData();
        // setCurrentLine left charIndex at the renderer's start position, so this reads entry 0
        // and seeds the remembered column with the caret's starting x.
        targetX = lineWidths[charIndex - textLayout.getStartPosition()];
        renderPage();
    }

    /**
     * Must follow every nextLine or previousLine on the renderer, because both tables come from
     * its current window.
     */
    private void updateLineData() {
        PageRenderer layout = textLayout;
        PageRenderer.recordPosition(contentX, contentY);

        lineWidths = textLayout.getRowData();
        lineStarts = textLayout.getLineStarts();
    }

    /**
     * currentLine is clamped to 0..totalLines - 1, with the upper bound included. Example: totalLines
     * 50, visibleLines 10 and line 45 give scrollBase 40 and scrollOffset 5. The renderer is then
     * stepped one line at a time and stops early if it refuses a step.
     */
    private void setCurrentLine(int currentLine) {
        if (currentLine >= totalLines) {
            this.currentLine = totalLines > 0 ? totalLines - 1 : 0;
        } else if (currentLine < 0) {
            this.currentLine = 0;
        } else {
            this.currentLine = currentLine;
        }

        scrollBase = this.currentLine > totalLines - visibleLines ? totalLines - visibleLines : this.currentLine;
        scrollOffset = this.currentLine - scrollBase;

        if (textLayout.startLine < this.currentLine) {
            for (int i = textLayout.startLine; i < this.currentLine; i++) {
                if (!textLayout.nextLine()) {
                    break;
                }
            }
        } else if (textLayout.startLine > this.currentLine) {
            for (int i = textLayout.startLine; i > this.currentLine; i--) {
                if (!textLayout.previousLine()) {
                    break;
                }
            }
        }

        AppConfig.mainApp.optionsScreen.scrollTo(textLayout.startLine);
        // The caret starts on the renderer's first byte.
        charIndex = textLayout.getStartPosition();
    }

    /**
     * Three states: progress view while rendering, start of the load while loadPending, otherwise
     * the cached page plus caret.
     */
    public final void paint(Graphics g) {
        if (rendering) {
            AppConfig.mainApp.settingsScreen.paint(g);
            return;
        }

        if (loadPending) {
            rendering = true;
            AppConfig.mainApp.settingsScreen.reset(this, 3);
            // run() rather than start() begins loadPage on the paint call's thread; with
            // fontScreen.useFast it hands the work to a LoadTask2 thread, else the layout
            // completes before paint returns.
            new Thread(new RenderTask(this)).run();
            return;
        }

        g.drawImage(AppConfig.logoImage, 0, 0, 0);

        if (!needsRedraw) {
            if (!menuOpen) return;
        } else {
            int y = rtl ? lineTop : lineTop + textLayout.lineOffsets[PageRenderer.pageIndex] - textLayout.rowHeight;

            if (scrolling) {
                g.setStrokeStyle(Graphics.SOLID);
                g.setColor(PageRenderer.highlightColor);

                // Rotated mode maps page point (x, y) to screen (viewWidth - y, x), so the caret
                // line runs across the screen.
                if (AppConfig.hasUpdate) {
                    if (reverseOrder) {
                        g.drawLine(viewWidth - y - textLayout.rowHeight, cursorX, viewWidth - y, cursorX);
                        g.fillRect(viewWidth - y - 3, cursorX - 3, 3, 3);
                    } else {
                        g.drawLine(viewWidth - y - textLayout.rowHeight, cursorX, viewWidth - y, cursorX);
                        g.fillRect(viewWidth - y - 3 + 1, cursorX + 1, 3, 3);
                    }
                } else {
                    // The 3 by 3 mark goes before the caret line when reverseOrder is set and
                    // after it otherwise.
                    if (reverseOrder) {
                        g.drawLine(cursorX, y, cursorX, y + textLayout.rowHeight);
                        g.fillRect(cursorX - 3, y, 3, 3);
                    } else {
                        g.drawLine(cursorX, y, cursorX, y + textLayout.rowHeight);
                        g.fillRect(cursorX + 1, y, 3, 3);
                    }
                }
            }

            // Cleared so later paints show the bare page until refreshView, requestRedraw, a key
            // repeat or a drag sets it again.
            needsRedraw = false;
        }

        // The overlay is drawn last so it covers the page and caret.
        if (menuOpen) {
            overlayView.paint(g);
        }
    }

    /**
     * Paints the soft-key segments straight onto AppConfig.logoImage. The three cases are a selection
     * under way, no selection end, and a finished selection, whose icon depends on actionType;
     * types 4 and 5 share one icon.
     */
    private void drawIcon() {
        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();

        if (selectionMode) {
            AppConfig.mainApp.commandHandler.drawSegments(g, (byte)0, (byte)5, (byte)2);
            return;
        }

        if (selEnd == -1) {
            AppConfig.mainApp.commandHandler.drawSegments(g, (byte)0, (byte)5, (byte)3);
            return;
        }

        int icon = 0;
        switch (actionType) {
            case 1: icon = 12; break;
            case 2: icon = 10; break;
            case 3: icon = 11; break;
            case 5:
            case 4: icon = 15; break;
            default: break;
        }

        // Action types without a case get icon 0.
        AppConfig.mainApp.commandHandler.drawSegments(g, (byte)icon, (byte)5, (byte)3);
    }

    /**
     * Rebuilds AppConfig.logoImage. In rotated mode a fresh screenHeight by screenWidth image is
     * drawn unrotated and turned by ByteCodec.rotate, so the graphics is fetched again from the
     * new image. drawIcon takes its own graphics, so the soft keys land on the final image.
     */
    private void renderPage() {
        if (AppConfig.hasUpdate) {
            AppConfig.logoImage = null;
            AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
        }

        ByteCodec imageUtil = AppConfig.mainApp.painter;
        Graphics g = AppConfig.logoImage.getGraphics();

        AppConfig.mainApp.gameCanvas.drawBackground(g, AppConfig.hasUpdate);
        AppConfig.mainApp.optionsScreen.draw(g);

        textLayout.setGraphics(g);
        PageRenderer layout = textLayout;
        PageRenderer.recordPosition(contentX, contentY);


        textLayout.draw();

        if (AppConfig.hasUpdate) {
            ByteCodec imageUtil2 = AppConfig.mainApp.painter;
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            ByteCodec imageUtil3 = AppConfig.mainApp.painter;
            g = AppConfig.logoImage.getGraphics();
        }

        // Message 10 is drawn only on the unrotated page.
        if (!AppConfig.hasUpdate) {
            AppConfig.mainApp.commandHandler.drawMessageById(g, 10);
            ByteCodec imageUtil4 = AppConfig.mainApp.painter;
            g = AppConfig.logoImage.getGraphics();
        }

        drawIcon();
    }

    /**
     * Returns true only when the window scrolled, which tells callers to step the renderer and
     * rebuild the tables; a move inside the window just raises scrollOffset. Example: 10 rows,
     * scrollOffset 9, currentLine 40 of 50 give currentLine 41 and scrollBase 32; on the last line
     * nothing changes.
     */
    private boolean moveNext() {
        boolean moved = false;
        if (scrollOffset + 1 >= visibleLines) {
            if (currentLine + 1 < totalLines) {
                currentLine++;
                scrollBase++;
                moved = true;
            }
        } else {
            currentLine++;
            scrollOffset++;
        }
        return moved;
    }

    private boolean movePrevious() {
        boolean moved = false;
        if (currentLine == scrollBase) {
            if (currentLine != 0) {
                currentLine--;
                scrollBase--;
                moved = true;
            }
        } else {
            currentLine--;
            scrollOffset--;
        }
        return moved;
    }

    /**
     * updateX is true for character moves and taps, making the new x the remembered column; row
     * moves pass false so targetX keeps the earlier column.
     */
    private void updateCursor(boolean updateX) {
        cursorX = lineWidths[charIndex - textLayout.getStartPosition()];
        lineTop = contentY + scrollOffset * textLayout.rowHeight;
        if (updateX) {
            targetX = cursorX;
        }
    }

    /**
     * direction is compared as an x coordinate. The scan starts one past the row's first byte and
     * returns the first byte whose x is at or below it when reverseOrder is set, or at or above it
     * otherwise; with no match it returns the row's end. Example: reverseOrder, direction 100, x
     * values 200, 180, 150, 120, 95 stop at the byte with 95.
     */
    private int findNextBreak(int direction) {
        int startPos = textLayout.getStartPosition();
        int result = lineStarts[scrollOffset] + 1;
        int endPos;

        // The last visible row has no following entry in lineStarts, so the renderer's end
        // position bounds it.
        if (scrollOffset < lineStarts.length - 1) {
            endPos = lineStarts[scrollOffset + 1];
        } else {
            endPos = textLayout.getEndPosition();
        }

        int limit = endPos;
        for (int i = result; i < limit; i++) {
            if ((reverseOrder && lineWidths[i - startPos] <= direction) ||
                (!reverseOrder && lineWidths[i - startPos] >= direction)) {
                return i;
            }
        }

        return limit;
    }

    /**
     * Moves one row and puts the caret at targetX on it. The renderer steps and the tables are
     * rebuilt only when the window scrolled, before findNextBreak reads them.
     */
    private boolean scrollPage(boolean forward) {
        boolean moved = false;
        if ((!forward && currentLine > 0) || (forward && currentLine < totalLines - 1)) {
            if (forward) {
                moved = moveNext();
            } else {
                moved = movePrevious();
            }
            if (moved) {
                if (forward) advanceCursor();
                else retreatCursor();

                updateLineData();
            }
            charIndex = findNextBreak(targetX);
        }

        return moved;
    }

    private boolean moveByChar(boolean direction) {
        boolean moved = false;
        boolean skipSpace = false;
        int step = direction ? 1 : -1;

        // Forward needs charIndex below the byte count and backward needs it above 0; otherwise
        // nothing moves.
        if ((direction || charIndex > 0) && (!direction || charIndex < textBytes.length)) {
            // Going back over a -32 or -10 byte just before the caret takes a single step and
            // changes row; every other case uses the skipping loop.
            if (charIndex < 0 || charIndex >= textBytes.length ||
                direction || textBytes[charIndex - 1] != -32 && textBytes[charIndex - 1] != -10) {

                // Step past bytes in the -23..-13 range so the cursor never rests on them
                do {
                    charIndex += step;
                } while (charIndex > 0 && charIndex < textBytes.length && (textBytes[charIndex] >= -23 && textBytes[charIndex] <= -13));

                // A forward step that crossed a -32 or -10 byte changes row as well.
                if (direction && charIndex < textBytes.length &&
                    (textBytes[charIndex - 1] == -32 || textBytes[charIndex - 1] == -10)) {
                    skipSpace = true;
                }
            } else {
                charIndex += step;
                skipSpace = true;
            }
        }

        // A row change steps the renderer and rebuilds the tables only if the window scrolled; a
        // move inside the window keeps them.
        if (skipSpace) {
            if (direction) {
                moved = moveNext();
            } else {
                moved = movePrevious();
            }

            if (moved) {
                if (direction) advanceCursor();
                else retreatCursor();
                updateLineData();
            }
        }

        return moved;
    }

    /**
     * Keeps the renderer's start line and the scroll bar in step with a scrolled window.
     */
    private void advanceCursor() {
        textLayout.nextLine();
        AppConfig.mainApp.optionsScreen.scrollForward();
    }

    private void retreatCursor() {
        textLayout.previousLine();
        AppConfig.mainApp.optionsScreen.scrollBackward();
    }

    /**
     * While selecting, the highlight runs from the anchor to the byte before the caret in either
     * order: anchor 10 with caret 15 marks 10..14, caret 6 marks 6..9. The image is redrawn only
     * for a selection or a scrolled window, and the flags make the next paint draw the caret.
     */
    private void refreshView(boolean redraw) {
        if (selectionMode) {
            textLayout.initState();
            if (charIndex > selStart) {
                textLayout.addRange(selStart, charIndex - 1);
            } else if (charIndex < selStart) {
                textLayout.addRange(charIndex, selStart - 1);
            }
        }

        if (selectionMode || redraw) {
            renderPage();
        }
        needsRedraw = true;
        scrolling = true;
    }

    /**
     * Stops the timer task and drops the byte and row tables; selStart and selEnd keep their
     * values.
     */
    private void clearSelection() {
        cancelRefresh();
        textBytes = null;
        lineWidths = null;
        lineStarts = null;

    }

    protected final void keyPressed(int keyCode) {
        if (loadPending) {
            return;
        }

        // With the menu open, only -5, -6 and -21 do anything, and only while menuState is 1: they
        // close it and return to parentCanvas.
        if (menuOpen) {
            if (menuState == 1) {
                switch (keyCode) {
                    case -5:
                    case -6:
                    case -21:
                        menuOpen = false;
                        menuState = 0;
                        AppConfig.mainApp.setCanvas(parentCanvas);
                        return;
                }

            }
            return;
        }

        cancelRefresh();

        // The range runs from Canvas.KEY_POUND (35) to KEY_NUM9 (57); only KEY_NUM1 (49) and
        // KEY_NUM3 (51) act, paging back and forward by visibleLines.
        if (keyCode >= 35 && keyCode <= 57) {
            boolean moved = false;
            int savedPos = charIndex;

            switch (keyCode) {
            case 49:
                if (scrollBase > 0) {
                    setCurrentLine(scrollBase - visibleLines);
                    moved = true;
                }
                break;
            case 51:
                if (visibleLines + scrollBase < totalLines) {
                    setCurrentLine(visibleLines + scrollBase);
                    moved = true;
                }
                break;
            }

            if (moved) {
                // The caret goes to the remembered column on the new current row, and
                // updateCursor(false) keeps that column.
                charIndex = savedPos;
                updateLineData();
                charIndex = findNextBreak(targetX);
                updateCursor(false);
                refreshView(true);
                repaint();
            }

            scheduleRefresh();
        }

        switch (keyCode) {
        case -5:
            // Selection takes two presses while none is finished: the first sets the anchor, the
            // second the end unless it equals the anchor.
            if (selEnd == -1) {
                if (!selectionMode) {
                    selStart = charIndex;
                    // A caret resting on a -32 or -10 byte past index 0 is taken one byte back,
                    // both for the anchor and for the end.
                    if (charIndex > 0 && charIndex < textBytes.length &&
                        (textBytes[charIndex] == -32 || textBytes[charIndex] == -10)) {
                        selStart--;
                    }
                    selEnd = -1;
                    textLayout.initState();
                    textLayout.addRange(selStart, selEnd);
                    selectionMode = true;
                } else {
                    int endPos = charIndex;
                    if (charIndex > 0 && charIndex < textBytes.length &&
                        (textBytes[charIndex] == -32 || textBytes[charIndex] == -10)) {
                        endPos--;
                    }

                    if (endPos != selStart) {
                        selEnd = endPos;
                        selectionMode = false;
                        drawIcon();
                    }
                }
                repaint();
            }
            break;
        case -11:
        case -7:
        case -22:
            // With no selection in progress this leaves the reader; mid-selection it only cancels
            // the selection and redraws.
            if (!selectionMode) {
                textLayout.initState();
                clearSelection();
                AppConfig.mainApp.setCanvas(parentCanvas);
                return;
            }
            selStart = -1;
            selEnd = -1;
            selectionMode = false;
            textLayout.initState();
            renderPage();
            repaint();
            break;
        case -21:
        case -6:
            if (selEnd != -1) {
                byte[] selectionData = null;

                textLayout.initState();
                // A selection made backward is swapped so the copy runs from low to high.
                if (selStart > selEnd) {
                    int temp = selStart;
                    selStart = selEnd;
                    selEnd = temp;
                }

                // Type 4 copies nothing. Others copy selStart up to selEnd - 1 and, except type 5,
                // add one -32 byte; suffix is empty and adds none. Example: selStart 10, selEnd 25
                // give 15 bytes plus the -32, 16 in all.
                if (actionType != 4) {
                    byte[] suffix = new byte[0];
                    int suffixLen = 0;
                    if (actionType != 5) {
                        suffix = new byte[0];
                        suffixLen = 1;
                    }

                    int dataLen = selEnd - selStart;
                    textLayout.clearCache();
                    // The copy reads the renderer's byte array, the one selStart and selEnd index
                    // into.
                    textBytes = textLayout.getTextBytes();
                    selectionData = new byte[dataLen + suffix.length + suffixLen];
                    System.arraycopy(textBytes, selStart, selectionData, 0, dataLen);
                    if (actionType != 5) {
                        selectionData[dataLen] = -32;
                        System.arraycopy(suffix, 0, selectionData, dataLen + 1, suffix.length);
                    }
                }

                clearSelection();
                // Type 1 hands the raw bytes to MainCanvas2, type 2 decodes them for SmsCanvas,
                // and type 3 stores the decoded text in selectedText and starts a ValidationTask
                // thread.
                switch (actionType) {
                case 1:
                    MainCanvas2 mainCanvas2 = new MainCanvas2();
                    mainCanvas2.show(selectionData, parentCanvas, (byte)1);
                    AppConfig.mainApp.setCanvas(mainCanvas2);
                    return;
                case 2:
                    String text = new PersianTextDecoder().decodeText(selectionData, reverseOrder);
                    SmsCanvas smsCanvas = new SmsCanvas();
                    smsCanvas.setup(text, parentCanvas, false);
                    AppConfig.mainApp.setCanvas(smsCanvas);
                    return;
                case 3:
                    selectedText = new PersianTextDecoder().decodeText(selectionData, reverseOrder);
                    new Thread(new ValidationTask(this)).start();
                }
            }
            break;
        case -4:
        case -3:
        case -2:
        case -1:
            boolean posChanged = false;
            boolean lineMoved = false;
            // Rotated mode swaps the roles: -4 and -3 move by row and -2 and -1 by character, the
            // reverse of unrotated mode; reverseOrder decides which character key moves forward.
            if (AppConfig.hasUpdate) {
                switch (keyCode) {
                case -4:
                    lineMoved = scrollPage(false);
                    break;
                case -3:
                    lineMoved = scrollPage(true);
                    break;
                case -2:
                    posChanged = true;
                    lineMoved = moveByChar(!reverseOrder);
                    break;
                case -1:
                    posChanged = true;
                    lineMoved = moveByChar(reverseOrder);
                    break;
                }
            } else {
                switch (keyCode) {
                case -4:
                    posChanged = true;
                    lineMoved = moveByChar(!reverseOrder);
                    break;
                case -3:
                    posChanged = true;
                    lineMoved = moveByChar(reverseOrder);
                    break;
                case -2:
                    lineMoved = scrollPage(true);
                    break;
                case -1:
                    lineMoved = scrollPage(false);
                    break;
                }
            }
            updateCursor(posChanged);
            refreshView(lineMoved);
            repaint();
            break;
        }
    }

    /**
     * Both caret flags are set first so the caret is drawn during auto-repeat.
     */
    protected final void keyRepeated(int keyCode) {
        scrolling = true;
        needsRedraw = true;
        keyPressed(keyCode);
    }

    /**
     * textBytes is null after clearSelection, so a release after leaving the reader starts no
     * timer.
     */
    protected final void keyReleased(int keyCode) {
        if (textBytes != null) {
            scheduleRefresh();
        }
    }

    protected final void pointerPressed(int x, int y) {
        cancelRefresh();
        AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
    }

    /**
     * A swipe only restarts the timer; otherwise the detected gesture picks the action and the
     * timer restarts at the end.
     */
    protected final void pointerReleased(int x, int y) {
        if (AppConfig.mainApp.aboutScreen.swiped) {
            keyReleased(-5);
            return;
        }

        AppConfig.mainApp.aboutScreen.setEndPoint(x, y);

        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
        // Gesture 10 falls through to the tap case only in rotated mode.
        case 10:
            if (!AppConfig.hasUpdate) break;
        case 20:
            if (!menuOpen) {
                int dy = y;
                int dx = x;
                int lineIndex;
                // In rotated mode the screen axes are swapped
                if (AppConfig.hasUpdate) {
                    dx = dy;
                    dy = x;
                    // Example: viewWidth 300, contentY 0, rowHeight 20 and x 250 give row (300 -
                    // 250) / 20 = 2.
                    lineIndex = (viewWidth - dy - contentY) / textLayout.rowHeight;
                } else {
                    // Example: contentY 20, rowHeight 16 and y 60 give row (60 - 20) / 16 = 2.
                    lineIndex = (y - contentY) / textLayout.rowHeight;
                }

                // lineIndex below visibleLines keeps every step inside the window, so moveNext and
                // movePrevious only change scrollOffset and the loop ends at lineIndex.
                if (lineIndex >= 0 && lineIndex < totalLines && lineIndex < visibleLines) {
                    while (scrollOffset != lineIndex) {
                        if (lineIndex > scrollOffset) {
                            moveNext();
                        } else {
                            movePrevious();
                        }
                    }

                    // The tap's x is clamped to the text area before it becomes targetX.
                    if (dx < contentX) {
                        dx = contentX;
                        targetX = dx;
                    } else if (dx > contentX + viewHeight) {
                        targetX = contentX + viewHeight;
                    } else {
                        targetX = dx;
                    }

                    charIndex = findNextBreak(targetX);
                    refreshView(false);
                    updateCursor(true);
                    scheduleRefresh();
                    repaint();
                    break;
                }

                // Taps outside the rows only restart the timer and repaint.
                scheduleRefresh();
                repaint();
            }
            break;
        // Gestures 31, 32 and 33 replay keys -6, -5 and -7.
        case 31:
            keyPressed(-6);
            break;
        case 32:
            keyPressed(-5);
            break;
        case 33:
            keyPressed(-7);
            break;
        }

        // Runs after every gesture, including taps that already scheduled; scheduleRefresh cancels
        // first, so one task remains.
        keyReleased(-5);
    }

    /**
     * Drag gestures 21 to 24 replay the four movement keys -2, -4, -1 and -3, with the caret flags
     * set so it shows while dragging.
     */
    protected final void pointerDragged(int x, int y) {
        scrolling = true;
        needsRedraw = true;
        AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);

        switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
        case 21:
            keyPressed(-2);
            return;
        case 22:
            keyPressed(-4);
            return;
        case 23:
            keyPressed(-1);
            break;
        case 24:
            keyPressed(-3);
            return;
        }
    }

    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    /**
     * The task first runs after 1000 ms and then every 1000 ms until cancelRefresh.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        if (refreshTask == null) {
            refreshTask = new CursorBlinkTask2(this);
            timer.schedule(refreshTask, 1000L, 1000L);
        }
    }

    /**
     * Static hooks give RenderTask and LoadTask2 access to private members; clearRendering and
     * clearLoadPending always return false, and setScrolling returns its argument.
     */
    static void startLoad(ReaderCanvas6 canvas) {
        canvas.loadPage();
    }

    static int getPageIndex(ReaderCanvas6 canvas) {
        return canvas.pageIndex;
    }

    static int getChapter(ReaderCanvas6 canvas) {
        return canvas.chapter;
    }

    static boolean clearRendering(ReaderCanvas6 canvas) {
        canvas.rendering = false;
        return false;
    }

    static boolean clearLoadPending(ReaderCanvas6 canvas) {
        canvas.loadPending = false;
        return false;
    }

    static void computeLayoutTask(ReaderCanvas6 canvas) {
        canvas.computeLayout();
    }

    static void scheduleRefreshTask(ReaderCanvas6 canvas) {
        canvas.scheduleRefresh();
    }

    static String getSelectedText(ReaderCanvas6 canvas) {
        return canvas.selectedText;
    }

    static String clearSelectedText(ReaderCanvas6 canvas) {
        canvas.selectedText = null;
        return null;
    }

    /**
     * Shows the overlay and sets menuState 1, so keyPressed lets -5, -6 or -21 close it and return
     * to parentCanvas.
     */
    static void openMenu(ReaderCanvas6 canvas, byte[] message) {
        canvas.cancelRefresh();
        canvas.menuOpen = true;
        canvas.menuState = 1;
        canvas.overlayView.show(canvas, message, (byte)2, (byte)1);
    }

    static boolean setScrolling(ReaderCanvas6 canvas, boolean value) {
        canvas.scrolling = value;
        return value;
    }

    static boolean isScrolling(ReaderCanvas6 canvas) {
        return canvas.scrolling;
    }

    /**
     * Sets needsRedraw, so the next paint draws the caret if scrolling is also set.
     */
    static boolean requestRedraw(ReaderCanvas6 canvas) {
        canvas.needsRedraw = true;
        return true;
    }
}
