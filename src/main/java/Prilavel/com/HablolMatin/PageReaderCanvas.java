/*
 * Full-screen reader that lays out one page of byte-encoded text, draws it into a shared
 * off-screen image and moves a blinking caret over it so a range can be selected and acted on.
 * relayout sizes the text area for the current orientation, loads the page, lays it out and
 * redraws the cached image; paint then copies that image and draws the caret on top. Caret state
 * is an absolute line (currentLine), a visible window (windowStart, linesPerPage, lineInPage) and
 * a byte offset (lineIndex); keys, drags and taps route into the same line and character steppers.
 * A Timer task flips the caret each second and is cancelled before input and rescheduled after it.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageReaderCanvas extends Canvas
{
  Canvas displayCanvas;
  /**
   * Shared text layout taken from the app in the constructor. It holds the page text, its own
   * current line and the highlight ranges.
   */
  private TextLayout layout = (TextLayout)null;
  private MessageBox overlay;
  private int textWidth;
  private int textHeight;
  private int textX;
  private int textY;
  /**
   * When set, paint starts a relayout instead of drawing and keyPressed ignores keys; relayout
   * clears it.
   */
  boolean loading;
  /**
   * While set, paint shows only the settingsScreen progress view; relayout clears it at the end.
   */
  private boolean layoutPending;
  /**
   * Raw page text; lineIndex, selectStart and selectEnd are offsets into it. reset and
   * clearSelectionState set it to null, and keyReleased then no longer restarts the blink.
   */
  private byte[] pageBytes;
  /**
   * X position of each byte, indexed by the byte offset minus layout.getCurrentLineStart().
   */
  private short[] charPositions;
  /**
   * Start offset of each visible row, indexed by lineInPage.
   */
  private int[] pageStarts;
  private Timer blinkTimer;
  private CaretBlinkTask blinkTask = null;
  private boolean needsRedraw;
  /**
   * Visible phase of the caret. CaretBlinkTask flips it each second, while moves, drags and key
   * repeats force it on so the caret shows at once.
   */
  private boolean dragged;
  private int cursorX;
  private int cursorY;
  /**
   * True between the first and second select press, while the highlight follows the caret.
   */
  private boolean selecting;
  /**
   * Caret position as a byte offset into pageBytes.
   */
  private int lineIndex;
  /**
   * Remembered caret column: line moves and paging place the caret at the offset matching this x,
   * so moving up and down keeps the column. It is -1 after reset.
   */
  private int targetX;
  /**
   * Selection anchor and end offsets, where -1 means unset; selectEnd stays -1 until the selection
   * is finished.
   */
  private int selectStart;
  private int selectEnd;
  int pageNumber;
  private boolean hasTags;
  /**
   * Chooses what runSelectionAction does with a finished selection and which status segment
   * drawStatusIcon draws.
   */
  byte actionType;
  private boolean menuOpen = false;
  /**
   * Together with menuOpen, the value 1 lets keyPressed close the overlay; openOverlay sets it.
   */
  private byte menuState;
  /**
   * Image rendered from the selection; DataLoadTask saves it when it is set.
   */
  private Image pageImage;
  /**
   * Number of laid-out lines, copied from layout.lineCount in relayout.
   */
  private int pageCount;
  /**
   * windowStart is the first visible line, lineInPage the caret row inside the window and
   * currentLine the absolute caret line. The steppers keep currentLine equal to windowStart +
   * lineInPage.
   */
  private int windowStart;
  private int linesPerPage;
  private int lineInPage;
  int currentLine;

  /**
   * Reuses the app's shared overlay and text layout rather than creating its own; the blink timer
   * lives as long as the canvas.
   */
  public PageReaderCanvas()
  {
    setFullScreenMode(true);
    overlay = AppConfig.mainApp.splashScreen;
    layout = AppConfig.mainApp.menuScreen;
    blinkTimer = new Timer();
  }

  /**
   * Reacts only when this canvas is showing, the new size is the stored screen size with width and
   * height swapped, and no load is running. reset clears layoutPending, so it is set again before
   * relayout to keep paint on the progress screen while the page is laid out at the new size.
   */
  protected final void sizeChanged(int paramInt1, int paramInt2)
  {
    if ((AppConfig.mainApp.getCurrentDisplayable() == this) && (paramInt1 == AppConfig.screenHeight) && (paramInt2 == AppConfig.screenWidth) && (!loading))
    {
      cancelBlink();
      layoutPending = true;
      AppConfig.mainApp.gameCanvas.resizeTo(paramInt1, paramInt2, this, 3);
      reset();
      layoutPending = true;
      relayout();
    }
  }

  /**
   * Rereads page pageNumber from the file and gives the same bytes to the layout, so pageBytes
   * offsets match the layout's.
   */
  private int loadPage()
  {
    pageBytes = AppConfig.mainApp.infoScreen.readFile(pageNumber);
    layout.setTextData(pageBytes);
    return pageBytes.length;
  }

  /**
   * Returns the canvas to its unloaded state: window, caret and selection are cleared (offsets -1)
   * and the text area covers the full screen. relayout must run before the caret can be drawn
   * again.
   */
  final void reset()
  {
    pageCount = 0;
    windowStart = 0;
    linesPerPage = 0;
    lineInPage = 0;
    currentLine = 0;
    needsRedraw = false;
    dragged = false;
    cursorX = 0;
    cursorY = 0;
    lineIndex = 0;
    targetX = -1;
    selecting = false;
    selectStart = -1;
    selectEnd = -1;
    textWidth = AppConfig.screenWidth;
    textHeight = AppConfig.screenHeight;
    textX = 0;
    textY = 0;
    layoutPending = false;
    pageBytes = ((byte[])null);
    charPositions = ((short[])null);
    pageStarts = ((int[])null);
  }

  /**
   * Sets up the scroll bar as a column itemWidth wide and as tall as the text, sized for the
   * layout's line count and page, then scrolled to the layout's current line.
   */
  private void configureRenderer()
  {
    ScrollBarView localScrollBarView1 = AppConfig.mainApp.optionsScreen;
    localScrollBarView1.init();
    ScrollBarView localScrollBarView2 = AppConfig.mainApp.optionsScreen;
    localScrollBarView2.release();
    AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, textHeight);
    AppConfig.mainApp.optionsScreen.setItems(layout.lineCount, layout.linesPerPage, layout.lineHeight);
    AppConfig.mainApp.optionsScreen.scrollTo(layout.lineIndex);
  }

  /**
   * Full rebuild after a load or rotation: it sizes the text area, lays out the page, restores the
   * caret to currentLine, draws the page image and restarts the blink. It must run after
   * pageNumber is set and before paint draws the page.
   */
  private void relayout()
  {
    AppConfig.mainApp.settingsScreen.advance();
    if (AppConfig.hasUpdate)
    {
      // Rotated mode lays text out on a screenHeight-by-screenWidth canvas that redrawPage later
      // rotates, so width and height trade places. Example: a 240-wide, 320-tall screen with
      // footer 20 and scroll bar 6 gives text 320-20-6-4 = 290 wide and 240 high.
      textWidth = (AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4);
      textHeight = AppConfig.screenWidth;
    }
    else
    {
      // Portrait mode keeps a fontFamily margin on both sides (the shift doubles it) plus the
      // scroll bar and 4 pixels, and takes the header and footer out of the height.
      textWidth = (AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4);
      textHeight = (AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight);
    }
    if (AppConfig.hasUpdate)
    {
      textY = 0;
      // Text starts 2 pixels right of the scroll bar column.
      textX = (ScrollBarView.itemWidth + 2);
    }
    else
    {
      textY = ScreenRenderer2.headerHeight;
      textX = (AppConfig.fontFamily + ScrollBarView.itemWidth + 2);
    }
    layout.clearHighlights();
    layout.setWidth(textWidth);
    layout.setHeight(textHeight);
    loadPage();
    layout.layoutText();
    layout.clearHighlights();
    hasTags = layout.getHasTags();
    linesPerPage = layout.linesPerPage;
    pageCount = layout.lineCount;
    // linesPerPage is capped at the line count so that pageCount - linesPerPage in seekToLine is
    // never negative.
    if (pageCount < linesPerPage)
      linesPerPage = pageCount;
    // Restores the caret to the line it was on before the relayout, which is 0 after reset.
    seekToLine(currentLine);
    // The caret starts at the right edge of the text area until the tables below give its real x.
    cursorX = (textX + textWidth);
    cursorY = (textY + lineInPage * layout.lineHeight);
    if (AppConfig.hasUpdate)
    {
      configureRenderer();
      AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
    }
    else
    {
      configureRenderer();
      AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
    }
    // The tables are dropped and fetched again once the layout and offset are final; targetX is
    // then taken from the x of the caret byte.
    pageStarts = null;
    charPositions = null;
    refreshLineTables();
    targetX = ((int)charPositions[(lineIndex - layout.getCurrentLineStart())]);
    AppConfig.mainApp.settingsScreen.advance();
    redrawPage();
    layoutPending = false;
    loading = false;
    scheduleBlink();
    repaint();
  }

  /**
   * Called after the layout's current line or offset changes, so the position and row-start tables
   * match the visible window.
   */
  private void refreshLineTables()
  {
    layout.setOffset(textX, textY);
    charPositions = layout.getCharPositions();
    pageStarts = layout.getLineStartIndices();
  }

  private void seekToLine(int paramInt)
  {
    // The line is clamped to the range 0..pageCount - 1.
    if (paramInt >= pageCount)
      paramInt = (pageCount > 0 ? pageCount - 1 : 0);
    else if (paramInt < 0)
      paramInt = 0;
    currentLine = paramInt;
    windowStart = (currentLine > pageCount - linesPerPage ? pageCount - linesPerPage : currentLine);
    lineInPage = (currentLine - windowStart);
    // The layout moves one line per call, so it is stepped until its line matches, stopping early
    // if it refuses a step.
    if (layout.lineIndex < currentLine)
      for (int line = layout.lineIndex; line < currentLine; line++)
      {
        if (!layout.nextLine())
          break;
      }
    else if (layout.lineIndex > currentLine)
      for (int line = layout.lineIndex; line > currentLine; line--)
      {
        if (!layout.previousLine())
          break;
      }
    // Keeps the scroll bar and caret offset in step with wherever the layout ended up.
    AppConfig.mainApp.optionsScreen.scrollTo(layout.lineIndex);
    lineIndex = layout.getCurrentLineStart();
  }

  /**
   * Draws the cached page image, then the caret and the overlay on top; the page text itself is
   * redrawn only in redrawPage.
   */
  public final void paint(Graphics paramGraphics)
  {
    if (layoutPending)
    {
      AppConfig.mainApp.settingsScreen.paint(paramGraphics);
      return;
    }
    // A pending load is started from paint. layoutPending is set first so later paints show only
    // the progress screen until relayout clears it.
    if (loading)
    {
      layoutPending = true;
      AppConfig.mainApp.settingsScreen.reset(this, 3);
      PageLayoutTask layoutTask = new PageLayoutTask(this);
      new Thread(layoutTask).run();
      return;
    }
    paramGraphics.drawImage(AppConfig.logoImage, 0, 0, 0);
    // The caret is drawn only on a paint that follows a blink tick, move or drag setting
    // needsRedraw, and only in its visible phase.
    if (needsRedraw)
    {
      int i;
      // Without tags the caret is shifted by the current font size minus the line height; for
      // example, font 14 in an 18-pixel line raises it by 4.
      if (hasTags)
        i = cursorY;
      else
        i = cursorY + layout.fontSizes[TextLayout.currentIndex] - layout.lineHeight;
      if (dragged)
      {
        paramGraphics.setStrokeStyle(0);
        paramGraphics.setColor(PageRenderer.highlightColor);
        if (!AppConfig.hasUpdate)
        {
          paramGraphics.drawLine(cursorX, i, cursorX, i + layout.lineHeight);
          paramGraphics.fillRect(cursorX - 3, i, 3, 3);
        }
        else
        {
          // In rotated mode the caret becomes a horizontal bar: textHeight minus the text y gives
          // the screen x, and the text x becomes the screen y, matching the rotated page image.
          paramGraphics.drawLine(textHeight - i - layout.lineHeight, cursorX, textHeight - i, cursorX);
          paramGraphics.fillRect(textHeight - i - 3, cursorX - 3, 3, 3);
        }
      }
      // Cleared so that a plain repaint shows the page without the caret until the next tick.
      needsRedraw = false;
    }
    if (menuOpen)
      overlay.paint(paramGraphics);
  }

  /**
   * Draws a status segment into the page image: one form while selecting, another while no
   * selection is finished, and otherwise one chosen by actionType (1→12, 2→10, 3→11, 4 or 5→15,
   * others 0).
   */
  private void drawStatusIcon()
  {
    ByteCodec localByteCodec = AppConfig.mainApp.painter;
    Graphics localGraphics = AppConfig.logoImage.getGraphics();
    if (selecting)
    {
      AppConfig.mainApp.commandHandler.drawSegments(localGraphics, (byte) 0,(byte) 5,(byte) 2);
      return;
    }
    if (selectEnd == -1)
    {
      AppConfig.mainApp.commandHandler.drawSegments(localGraphics, (byte) 0,(byte) 5,(byte) 3);
    }
    else
    {
      int i = 0;
      switch (actionType)
      {
      case 1:
        i = 12;
        break;
      case 2:
        i = 10;
        break;
      case 3:
        i = 11;
        break;
      case 4:
      case 5:
        i = 15;
      }
      AppConfig.mainApp.commandHandler.drawSegments(localGraphics, (byte)i, (byte)5, (byte)3);
    }
  }

  /**
   * Repaints the whole page image: background, scroll bar and text lines, then the status segment.
   * In rotated mode it draws into a fresh image with swapped sides and rotates it, so graphics are
   * taken again from the rotated image before the status is added.
   */
  private void redrawPage()
  {
    if (AppConfig.hasUpdate)
    {
      AppConfig.logoImage = null;
      AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
    }
    ByteCodec localByteCodec = AppConfig.mainApp.painter;
    Graphics localGraphics = AppConfig.logoImage.getGraphics();
    AppConfig.mainApp.gameCanvas.drawBackground(localGraphics, AppConfig.hasUpdate);
    AppConfig.mainApp.optionsScreen.draw(localGraphics);
    layout.setGraphics(localGraphics);
    layout.setOffset(textX, textY);
    layout.drawLines();
    if (AppConfig.hasUpdate)
    {
      localByteCodec = AppConfig.mainApp.painter;
      AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
      localByteCodec = AppConfig.mainApp.painter;
      localGraphics = AppConfig.logoImage.getGraphics();
    }
    if (!AppConfig.hasUpdate)
    {
      AppConfig.mainApp.commandHandler.drawMessageById(localGraphics, 10);
      localByteCodec = AppConfig.mainApp.painter;
      AppConfig.logoImage.getGraphics();
    }
    drawStatusIcon();
  }

  /**
   * Moves the caret down one row. Inside the window only lineInPage grows and false is returned.
   * On the last visible row the window scrolls by one and true is returned, telling the caller to
   * step the layout and refresh the tables. At the last line nothing changes.
   */
  private boolean advanceLine()
  {
    boolean bool = false;
    if (lineInPage + 1 >= linesPerPage)
    {
      if (currentLine + 1 < pageCount)
      {
        currentLine += 1;
        windowStart += 1;
        bool = true;
      }
    }
    else
    {
      currentLine += 1;
      lineInPage += 1;
    }
    return bool;
  }

  private boolean retreatLine()
  {
    boolean bool = false;
    if (currentLine == windowStart)
    {
      if (currentLine != 0)
      {
        currentLine -= 1;
        windowStart -= 1;
        bool = true;
      }
    }
    else
    {
      currentLine -= 1;
      lineInPage -= 1;
    }
    return bool;
  }

  /**
   * Computes the caret's screen point from its byte offset and row. Only horizontal moves and taps
   * pass true, so vertical moves keep the remembered column.
   */
  private void updateCursor(boolean paramBoolean)
  {
    cursorX = charPositions[(lineIndex - layout.getCurrentLineStart())];
    cursorY = (textY + lineInPage * layout.lineHeight);
    if (paramBoolean)
      targetX = cursorX;
  }

  /**
   * Finds the offset on the caret's row for x position paramInt. It scans from one past the row
   * start to the next row's start and returns the first offset whose x is at or left of paramInt,
   * or the next row's start if none is. For the last visible row the next start comes from the
   * layout instead of pageStarts.
   */
  private int lineAtOffset(int paramInt)
  {
    int i = layout.getCurrentLineStart();
    int j = pageStarts[lineInPage] + 1;
    int k = lineInPage < pageStarts.length - 1 ? pageStarts[(lineInPage + 1)] : layout.getNextLineStart();
    for (int m = j; m < k; m++)
       if (charPositions[(m - i)] <= paramInt)
         {
        k = m;
        break;
      }
    return k;
  }

  /**
   * Moves the caret one line down (true) or up, refusing at the last or first line. After the row
   * step the offset is recomputed from targetX so the caret keeps its column. Returns true only
   * when the window scrolled.
   */
  private boolean moveLine(boolean paramBoolean)
  {
    boolean bool = false;
    if (((paramBoolean) || (currentLine <= 0)) && ((!paramBoolean) || (currentLine >= pageCount - 1)))
      return bool;
    if (paramBoolean)
      bool = advanceLine();
    else
      bool = retreatLine();
    if (bool)
    {
      if (paramBoolean)
        moveForward();
      else
        moveBackward();
      refreshLineTables();
    }
    lineIndex = lineAtOffset(targetX);
    return bool;
  }

  /**
   * Moves the caret one character forward (true) or back. A -16 or -86 byte just before the caret
   * marks a row boundary, so stepping across one also steps the row and scrolls the window when
   * needed. Returns true only when the window scrolled.
   */
  private boolean moveItem(boolean paramBoolean)
  {
    boolean bool = false;
    int i = 0;
    int j;
    if (paramBoolean)
      j = 1;
    else
      j = -1;
    // At either end of the text no step is taken.
    if (((paramBoolean) || (lineIndex <= 0)) && ((!paramBoolean) || (lineIndex >= pageBytes.length)))
        i = 0;
    else if ((lineIndex >= 0) && (lineIndex < pageBytes.length) && (!paramBoolean) && ((pageBytes[(lineIndex - 1)] == -16) || (pageBytes[(lineIndex - 1)] == -86)))
         {
      lineIndex += j;
      i = 1;
    }
    else
      // step over bytes in the -91..-40 range so the caret does not stop on them
      while (true)
      {
        lineIndex += j;
        if ((lineIndex <= 0) || (lineIndex >= pageBytes.length))
           break;
        int k = pageBytes[lineIndex];
        if ((k < -91) || (k > -40))
           break;
      }
    // Moving forward, landing just after a boundary byte means the caret is now on the next row.
    if ((paramBoolean) && (lineIndex < pageBytes.length) && ((pageBytes[(lineIndex - 1)] == -16) || (pageBytes[(lineIndex - 1)] == -86)))
      i = 1;
    if (i != 0)
    {
      if (paramBoolean)
        bool = advanceLine();
      else
        bool = retreatLine();
      if (bool)
      {
        if (paramBoolean)
          moveForward();
        else
          moveBackward();
        refreshLineTables();
      }
    }
    return bool;
  }

  private void moveForward()
  {
    layout.nextLine();
    AppConfig.mainApp.optionsScreen.scrollForward();
  }

  private void moveBackward()
  {
    layout.previousLine();
    AppConfig.mainApp.optionsScreen.scrollBackward();
  }

  /**
   * While selecting, this re-highlights from the anchor up to but not including the caret: anchor
   * 10 with caret 15 highlights 10..14, and caret 6 highlights 6..9. The page image is redrawn
   * only when the highlight or window changed; the caret is then forced visible.
   */
  private void refreshAfterMove(boolean paramBoolean)
  {
    if (selecting)
    {
      layout.clearHighlights();
      if (lineIndex > selectStart)
        layout.addHighlight(selectStart, lineIndex - 1);
      else if (lineIndex < selectStart)
        layout.addHighlight(lineIndex, selectStart - 1);
    }
    if ((selecting) || (paramBoolean))
      redrawPage();
    needsRedraw = true;
    dragged = true;
  }

  /**
   * Stops the blink and drops the page buffers. With pageBytes null, keyReleased no longer
   * restarts the blink.
   */
  private void clearSelectionState()
  {
    cancelBlink();
    pageBytes = ((byte[])null);
    charPositions = ((short[])null);
    pageStarts = ((int[])null);
  }

  /**
   * While the overlay is open only state 1 reacts, and only to -21, -6 or -5, by closing it and
   * returning to displayCanvas; other keys are swallowed. Otherwise the blink stops, digit keys
   * page, and the remaining codes back out, act on, mark or move the caret.
   */
  protected final void keyPressed(int paramInt)
  {
    if (loading)
      return;
    if (menuOpen)
    {
      if (menuState == 1)
        switch (paramInt)
        {
        default:
          break;
        case -21:
        case -6:
        case -5:
          menuOpen = false;
          menuState = 0;
          AppConfig.mainApp.setCanvas(displayCanvas);
        }
      return;
    }
    cancelBlink();
    if ((paramInt >= 35) && (paramInt <= 57))
    {
      // key 1 scrolls one screen back, key 3 one screen forward
      boolean scrolled = false;
      int savedIndex = lineIndex;
      switch (paramInt)
      {
      case 49:
        if (windowStart > 0)
        {
          seekToLine(windowStart - linesPerPage);
          scrolled = true;
        }
        break;
      case 51:
        if (linesPerPage + windowStart < pageCount)
        {
          scrolled = true;
          seekToLine(linesPerPage + windowStart);
        }
        break;
      }
      if (scrolled)
      {
        lineIndex = savedIndex;
        refreshLineTables();
        // After the seek the caret is placed by targetX on its new row, and the page image is
        // redrawn because the window moved.
        lineIndex = lineAtOffset(targetX);
        updateCursor(false);
        refreshAfterMove(true);
        repaint();
      }
      scheduleBlink();
    }
    switch (paramInt)
    {
    case -11:
    case -7:
    case -22:
      // A finished selection has selecting false, so this key then leaves the viewer instead of
      // clearing the selection.
      if (!selecting)
      {
        layout.clearHighlights();
        clearSelectionState();
        AppConfig.mainApp.setCanvas(displayCanvas);
      }
      else
      {
        selectStart = -1;
        selectEnd = -1;
        selecting = false;
        layout.clearHighlights();
        redrawPage();
        repaint();
      }
      break;
    case -6:
    case -21:
      runSelectionAction();
      break;
    case -5:
      markSelection();
      break;
    case -4:
    case -3:
    case -2:
    case -1:
      moveCursor(paramInt);
    }
  }

  /**
   * Acts on a finished selection only, ordering the bounds first because the end may lie before
   * the anchor. Unless actionType is 4, the page is reread and bytes from selectStart up to but
   * not including selectEnd are copied; for example, 10 and 15 give 5 bytes.
   */
  private void runSelectionAction()
  {
    byte[] selected = null;
    if (selectEnd != -1)
    {
      layout.clearHighlights();
      if (selectStart > selectEnd)
      {
        int start = selectStart;
        selectStart = selectEnd;
        selectEnd = start;
      }
      if (actionType != 4)
      {
        byte[] suffix = new byte[0];
        int length = selectEnd - selectStart;
        loadPage();
        selected = new byte[length + suffix.length];
        System.arraycopy(pageBytes, selectStart, selected, 0, length);
      }
      // For action 3 the caret state is dropped and the selection is rendered to pageImage.
      // DataLoadTask then saves it on a new thread and reports the result through the overlay.
      if (actionType == 3)
        clearSelectionState();
      switch (actionType)
      {
      case 1:
        return;
      case 2:
        return;
      case 3:
        pageImage = TextRenderer.toImage(selected);
        new Thread(new DataLoadTask(this)).start();
        break;
      default:
        break;
      }
    }
  }

  /**
   * The first press anchors the selection at the caret and the second finishes it; presses are
   * ignored once a selection is finished. A caret on a -16 or -86 byte counts as the byte before
   * it.
   */
  private void markSelection()
  {
    if (selectEnd == -1)
    {
      if (!selecting)
      {
        selectStart = lineIndex;
        if ((lineIndex > 0) && (lineIndex < pageBytes.length) && ((pageBytes[lineIndex] == -16) || (pageBytes[lineIndex] == -86)))
          selectStart -= 1;
        selectEnd = -1;
        layout.clearHighlights();
        layout.addHighlight(selectStart, selectEnd);
        selecting = true;
      }
      else
      {
        int end = lineIndex;
        if ((lineIndex > 0) && (lineIndex < pageBytes.length) && ((pageBytes[lineIndex] == -16) || (pageBytes[lineIndex] == -86)))
          end--;
        // A second press at the anchor is ignored, so a finished selection is never empty.
        if (end != selectStart)
        {
          selectEnd = end;
          selecting = false;
          drawStatusIcon();
        }
      }
      repaint();
    }
  }

  /**
   * Maps codes -1 to -4 to character or line moves, with a different mapping in rotated mode. Only
   * character moves update targetX, and the page image is redrawn only if the window scrolled or a
   * selection is open.
   */
  private void moveCursor(int paramInt)
  {
    boolean moved = false;
    boolean alongLine = false;
    if (AppConfig.hasUpdate)
    {
      switch (paramInt)
      {
      case -4:
        moved = moveLine(false);
        break;
      case -3:
        moved = moveLine(true);
        break;
      case -2:
        alongLine = true;
        moved = moveItem(false);
        break;
      case -1:
        alongLine = true;
        moved = moveItem(true);
        break;
      default:
        break;
      }
    }
    else
    {
      switch (paramInt)
      {
      case -4:
        alongLine = true;
        moved = moveItem(false);
        break;
      case -3:
        alongLine = true;
        moved = moveItem(true);
        break;
      case -2:
        moved = moveLine(true);
        break;
      case -1:
        moved = moveLine(false);
        break;
      default:
        break;
      }
    }
    updateCursor(alongLine);
    refreshAfterMove(moved);
    repaint();
  }

  /**
   * Treats a held key as a repeated press and forces the caret visible.
   */
  protected final void keyRepeated(int paramInt)
  {
    dragged = true;
    needsRedraw = true;
    keyPressed(paramInt);
  }

  /**
   * Restarts the blink after input, but only while a page is loaded.
   */
  protected final void keyReleased(int paramInt)
  {
    if (pageBytes != null)
      scheduleBlink();
  }

  /**
   * Stops the blink and records where a gesture begins.
   */
  protected final void pointerPressed(int paramInt1, int paramInt2)
  {
    cancelBlink();
    AppConfig.mainApp.aboutScreen.setStartPoint(paramInt1, paramInt2);
  }

  /**
   * If a swipe was already handled while dragging, only the blink is restarted. Otherwise codes
   * 31, 32 and 33 act as keys -6, -5 and -7, and a tap (20, or 10 in rotated mode) moves the caret
   * to the touched point.
   */
  protected final void pointerReleased(int paramInt1, int paramInt2)
  {
    if (AppConfig.mainApp.aboutScreen.swiped)
    {
      keyReleased(-5);
      return;
    }
    AppConfig.mainApp.aboutScreen.setEndPoint(paramInt1, paramInt2);
    boolean tapped = false;
    switch (AppConfig.mainApp.aboutScreen.detectGesture())
    {
    case 10:
      tapped = AppConfig.hasUpdate;
      break;
    case 20:
      tapped = true;
      break;
    case 31:
      keyPressed(-6);
      break;
    case 32:
      keyPressed(-5);
      break;
    case 33:
      keyPressed(-7);
      break;
    default:
      break;
    }
    if (tapped && !menuOpen)
    {
      int i = paramInt1;
      int j = paramInt2;
      int k;
      // Converts the touch point to a text row. In portrait, row = (y - textY) / lineHeight; for
      // example, y 70, textY 20 and lineHeight 16 give row 3. In rotated mode the screen x,
      // measured back from textHeight, gives the row and the screen y becomes the column.
      if (AppConfig.hasUpdate)
      {
        k = j;
        j = (textHeight - i - textY) / layout.lineHeight;
        i = k;
      }
      else
      {
        j = (j - textY) / layout.lineHeight;
      }
      // Rows outside the window or text are ignored. Because the target row is inside the window,
      // walking there row by row never scrolls.
      if ((j >= 0) && (j < pageCount) && (j < linesPerPage))
      {
        while (lineInPage != j)
        {
          if (j > lineInPage)
            advanceLine();
          else
            retreatLine();
        }
        // The column is clamped to the text area before the offset is chosen.
        if (i < textX)
          targetX = textX;
        else if (i > textX + textWidth)
          targetX = (textX + textWidth);
        else
          targetX = i;
        lineIndex = lineAtOffset(targetX);
        refreshAfterMove(false);
        updateCursor(true);
        scheduleBlink();
        repaint();
      }
      else
      {
        scheduleBlink();
        repaint();
      }
    }
    // Each release that is not a swipe ends by restarting the blink, if a page is loaded.
    keyReleased(-5);
  }

  /**
   * Turns drag directions into caret moves: codes 21 to 24 act as keys -2, -4, -1 and -3.
   */
  protected final void pointerDragged(int paramInt1, int paramInt2)
  {
    dragged = true;
    needsRedraw = true;
    AppConfig.mainApp.aboutScreen.updateEndPoint(paramInt1, paramInt2);
    switch (AppConfig.mainApp.aboutScreen.detectGesture())
    {
    case 21:
      keyPressed(-2);
      break;
    case 22:
      keyPressed(-4);
      break;
    case 23:
      keyPressed(-1);
      break;
    case 24:
      keyPressed(-3);
    }
  }

  private void cancelBlink()
  {
    if (blinkTask != null)
    {
      blinkTask.cancel();
      blinkTask = null;
    }
  }

  /**
   * Cancelling first keeps at most one blink task running. The caret toggles after 1 s and then
   * every second.
   */
  private void scheduleBlink()
  {
    cancelBlink();
    if (blinkTask == null)
    {
      blinkTask = new CaretBlinkTask(this);
      blinkTimer.schedule(blinkTask, 1000L, 1000L);
    }
  }

  static void triggerRelayout(PageReaderCanvas paramPageReaderCanvas)
  {
    paramPageReaderCanvas.relayout();
  }

  static Image getPageImage(PageReaderCanvas paramPageReaderCanvas)
  {
    return paramPageReaderCanvas.pageImage;
  }

  static String emptyText()
  {
    return null;
  }

  static int getPageNumber(PageReaderCanvas paramPageReaderCanvas)
  {
    return paramPageReaderCanvas.pageNumber;
  }

  static String emptyTitle()
  {
    return null;
  }

  /**
   * Stops the blink and shows a message in the overlay; menuState 1 lets the next -21, -6 or -5
   * key close it.
   */
  static void openOverlay(PageReaderCanvas paramPageReaderCanvas, byte[] paramArrayOfByte)
  {
    paramPageReaderCanvas.cancelBlink();
    paramPageReaderCanvas.menuOpen = true;
    paramPageReaderCanvas.menuState = 1;
    paramPageReaderCanvas.overlay.show(paramPageReaderCanvas, paramArrayOfByte, (byte) 2, (byte) 1);
  }

  /**
   * Used by CaretBlinkTask to flip the caret phase; it returns the value set.
   */
  static boolean setDragged(PageReaderCanvas paramPageReaderCanvas, boolean paramBoolean)
  {
    paramPageReaderCanvas.dragged = paramBoolean;
    return paramBoolean;
  }

  static boolean isDragged(PageReaderCanvas paramPageReaderCanvas)
  {
    return paramPageReaderCanvas.dragged;
  }

  /**
   * Makes the next paint draw or omit the caret according to its phase.
   */
  static boolean markHighlightDirty(PageReaderCanvas paramPageReaderCanvas)
  {
    paramPageReaderCanvas.needsRedraw = true;
    return true;
  }
}
