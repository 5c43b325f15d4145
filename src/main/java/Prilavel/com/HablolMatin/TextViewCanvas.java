/*
 * Full-screen viewer for one text, with a cursor that keys or touch gestures move and a two-press
 * range selection that is handed on according to kind. open() stores the return canvas and sets
 * loading; the next paint switches to the progress screen and runs LoadTask3, which lays the text
 * out either inline or on a ReflowTask thread. Layout fills text, lineStarts and pageStarts and
 * draws the page into the shared AppConfig.logoImage buffer, which paint copies to the screen
 * before drawing the cursor. A timer task toggles the cursor between key presses, and most
 * collaborators are screens reached through AppConfig.mainApp.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextViewCanvas extends Canvas {
	/**
	 * Canvas shown again when the view is left, and passed on as the return target to the canvases
	 * that receive a selection.
	 */
	private Canvas sourceCanvas;
	
	/**
	 * Pager shared from AppConfig.mainApp that wraps and draws the text; its pageIndex is kept
	 * equal to scrollPos.
	 */
	private TextPager layout = null;
	
	private MessageBox popupManager;
	
	/**
	 * Size of the text area in pixels, in layout orientation; when hasUpdate is set, width comes
	 * from the screen height.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Top-left pixel of the text area, added to row offsets to get cursorY.
	 */
	private int originX;
	private int originY;
	
	/**
	 * Set by open(); while true, paint starts loading and key presses are ignored.
	 */
	private boolean loading;
	/**
	 * While true, paint draws only the progress screen.
	 */
	private boolean rendering;
	
	/**
	 * Whole text as characters; charIndex and the selection bounds index into it.
	 */
	private char[] text;
	/**
	 * Pixel x of each character, indexed by character index minus the pager's getPageStart();
	 * cursorX and anchorIndex are read from it.
	 */
	private short[] lineStarts;
	/**
	 * Character index where each visible row starts, indexed by cursorRow; the row ends where the
	 * next entry begins or at getPageEnd().
	 */
	private int[] pageStarts;
	
	private Timer blinkTimer;
	private CursorBlinkTask3 blinkTask = null;
	
	/**
	 * Set to request a cursor draw; paint clears it after each frame.
	 */
	private boolean needsCursorDraw;
	private boolean cursorMoved;
	private int cursorX;
	private int cursorY;
	/**
	 * Cursor position as an index into text.
	 */
	private int charIndex;
	/**
	 * Pixel x the cursor tries to keep when it moves between rows; set by horizontal moves and
	 * taps, and -1 after reset.
	 */
	private int anchorIndex;
	/**
	 * True between the first and second select press, while the highlight follows the cursor.
	 */
	private boolean selectionMode;
	/**
	 * Selection bounds as text indexes, -1 when unset; a set selectionEnd means the selection is
	 * complete.
	 */
	private int selectionStart;
	private int selectionEnd;
	private int textId;
	/**
	 * Chooses the selection icon and what the confirm key does with the selected text.
	 */
	private byte kind;
	private boolean popupShown;
	/**
	 * 1 while the popup accepts the dismiss keys.
	 */
	private byte popupState;
	private String pendingText;
	private int lineCount;
	/**
	 * Absolute line index of the top visible row.
	 */
	private int firstVisibleLine;
	private int visibleLines;
	/**
	 * Cursor row within the page, always scrollPos minus firstVisibleLine.
	 */
	private int cursorRow;
	/**
	 * Absolute line index of the cursor.
	 */
	private int scrollPos;
	
	public TextViewCanvas() {
		this.popupShown = false;
		setFullScreenMode(true);
		this.popupManager = AppConfig.mainApp.splashScreen;
		this.layout = AppConfig.mainApp.formScreen;
		this.blinkTimer = new Timer();
	}
	
	/**
	 * Relayouts only when this canvas is on screen, not loading, and the new size has the
	 * configured width and height swapped, which is an orientation change; reset() sets scrollPos
	 * to 0, so the text restarts at its first line.
	 */
	protected final void sizeChanged(int widthw, int heightw) {
		if (AppConfig.mainApp.getCurrentDisplayable() == this && widthw == AppConfig.screenHeight && heightw == AppConfig.screenWidth && !loading) {
			cancelBlink();
			rendering = true;
			AppConfig.mainApp.gameCanvas.resizeTo(widthw, heightw, this, 3);
			reset();
			// reset() cleared rendering, so it is set again to keep paint on the progress screen
			// while startLoading runs.
			rendering = true;
			startLoading();
		}
	}
	
	public final void open(Canvas sourceCanvas, byte kind, int textId, int scrollPos) {
		this.sourceCanvas = sourceCanvas;
		this.kind = kind;
		this.textId = textId;
		// reset() zeroes scrollPos, so the requested position is assigned after it; layout later
		// clamps it in scrollTo.
		reset();
		this.scrollPos = scrollPos;
		this.loading = true;
	}
	
	/**
	 * Returns every cursor, scroll and selection field to its start value and drops the text
	 * arrays; rendering ends false, so callers that need the progress screen set it again.
	 */
	private void reset() {
		this.lineCount = 0;
		this.firstVisibleLine = 0;
		this.visibleLines = 0;
		this.cursorRow = 0;
		this.scrollPos = 0;
		this.needsCursorDraw = false;
		this.cursorMoved = false;
		this.cursorX = 0;
		this.cursorY = 0;
		this.charIndex = 0;
		this.anchorIndex = -1;
		this.selectionMode = false;
		this.selectionStart = -1;
		this.selectionEnd = -1;
		this.viewWidth = AppConfig.screenWidth;
		this.viewHeight = AppConfig.screenHeight;
		this.originX = 0;
		this.originY = 0;
		this.rendering = false;
		this.text = null;
		this.lineStarts = null;
		this.pageStarts = null;
	}
	
	/**
	 * Sizes the scroll bar from the pager's line count, lines per page and line height, then moves
	 * it to the pager's current line.
	 */
	private void updateRenderer() {
		ScrollBarView.init();
		ScrollBarView.release();
		AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, viewHeight);
		AppConfig.mainApp.optionsScreen.setItems(layout.lineCount, layout.linesPerPage, layout.lineHeight);
		AppConfig.mainApp.optionsScreen.scrollTo(layout.pageIndex);
	}
	
	/**
	 * Computes the text area, fetches the whole text, reflows it, positions the window at
	 * scrollPos and renders the first frame into the buffer; it needs the pager and screens from
	 * AppConfig.mainApp to be set up.
	 */
	private void layoutText() {
		if (AppConfig.hasUpdate) {
			// Example for the unrotated branch: screenWidth 240, fontFamily 4 and itemWidth 6 give
			// a width of 240 - 8 - 6 - 4 = 222 and an originX of 4 + 6 + 2 = 12.
			viewWidth = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
			viewHeight = AppConfig.screenWidth;
		} else {
			viewWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
			viewHeight = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
		}
		if (AppConfig.hasUpdate) {
			originX = ScrollBarView.itemWidth + 2;
			originY = 0;
		} else {
			originX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
			originY = ScreenRenderer2.headerHeight;
		}
		layout.clearHighlights();
		layout.setWidth(viewWidth);
		layout.setHeight(viewHeight);
		AppConfig.keepScreenOn = true;
		AppConfig.mainApp.fontScreen.setSingleBlock();
		AppConfig.mainApp.fontScreen.updatePath();
		// The text id is narrowed to short for getWholeText, so ids above 32767 wrap.
		this.text = AppConfig.mainApp.fontScreen.getWholeText((short) this.textId).toCharArray();
		this.layout.setText(this.text);
		this.layout.reflowAll();
		this.layout.clearHighlights();
		this.visibleLines = this.layout.linesPerPage;
		this.lineCount = this.layout.lineCount;
		// With fewer lines than a page, only existing lines count as visible, so cursorRow cannot
		// pass the last line; lineCount - visibleLines then stays at least 0 in scrollTo.
		if (this.lineCount < this.visibleLines) {
			this.visibleLines = this.lineCount;
		}
		// scrollTo must run before cursorY is computed, because it sets cursorRow and charIndex.
		this.scrollTo(this.scrollPos);
		this.cursorX = originX;
		this.cursorY = originY + cursorRow * layout.lineHeight;
		if (AppConfig.hasUpdate) {
			updateRenderer();
			AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
		} else {
			updateRenderer();
			AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
		}
		this.pageStarts = null;
		this.lineStarts = null;
		// lineStarts is read on the next line, so buildLines must run first; anchorIndex becomes
		// the x of the cursor character.
		this.buildLines();
		this.anchorIndex = this.lineStarts[this.charIndex - this.layout.getPageStart()];
		this.renderBuffer();
	}
	
	/**
	 * When fontScreen.useFast is false the layout runs here and the flags are cleared inline;
	 * otherwise a ReflowTask thread does the layout and clears the flags itself.
	 */
	private void startLoading() {
		AppConfig.mainApp.settingsScreen.advance();
		if (!AppConfig.mainApp.fontScreen.useFast) {
			this.layoutText();
			AppConfig.mainApp.settingsScreen.advance();
			rendering = false;
			this.loading = false;
			this.startBlink();
			this.repaint();
		} else {
			new Thread(new ReflowTask(this)).start();
		}
	}
	
	public static void flushText() {
		AppConfig.mainApp.fontScreen.setSingleBlock();
	}
	
	/**
	 * Positions the pager at the origin and copies its per-character x positions and per-row
	 * starts; it has to run again whenever the pager steps a line.
	 */
	private void buildLines() {
		this.layout.setOffset(this.originX, this.originY);
		this.lineStarts = this.layout.getCharPositions();
		this.pageStarts = this.layout.getLineOffsets();
	}
	
	/**
	 * Clamps to 0..lineCount - 1 and keeps the last page full. With 50 lines, 10 visible and scrollPos
	 * 45: firstVisibleLine 40, cursorRow 5. The pager is then stepped one line at a time until its
	 * pageIndex matches, or until it can move no further.
	 */
	private void scrollTo(int scrollPos) {
		if (scrollPos >= this.lineCount) {
			scrollPos = this.lineCount > 0 ? this.lineCount - 1 : 0;
		} else if (scrollPos < 0) {
			scrollPos = 0;
		}
		this.scrollPos = scrollPos;
		this.firstVisibleLine = ((this.scrollPos > this.lineCount - this.visibleLines) ? (this.lineCount - this.visibleLines) : this.scrollPos);
		this.cursorRow = this.scrollPos - this.firstVisibleLine;
		int n = this.layout.pageIndex;
		if (n < this.scrollPos) {
			while (n < this.scrollPos && this.layout.nextLine()) {
				++n;
			}
		} else if (n > this.scrollPos) {
			while (n > this.scrollPos && this.layout.prevLine()) {
				--n;
			}
		}
		// Keeps the scroll bar on the same line as the pager, then puts the cursor at the pager's
		// page start.
		AppConfig.mainApp.optionsScreen.scrollTo(this.layout.pageIndex);
		this.charIndex = this.layout.getPageStart();
	}
	
	/**
	 * Copies the prepared buffer and overlays only the cursor and the popup, so all text drawing
	 * happens earlier in renderBuffer.
	 */
	public final void paint(final Graphics graphics) {
		if (rendering) {
			AppConfig.mainApp.settingsScreen.paint(graphics);
			return;
		}
		if (this.loading) {
			rendering = true;
			AppConfig.mainApp.settingsScreen.reset(this, 3);
			// run() is called directly, so startLoading executes on the painting thread; with
			// useFast the heavy layout is handed to a ReflowTask thread.
			new Thread(new LoadTask3(this)).run();
			return;
		}
		graphics.drawImage(AppConfig.logoImage, 0, 0, 0);
		// The cursor is drawn only when a draw was requested and cursorMoved is true; since the
		// blink task flips cursorMoved each second, the cursor appears on every other tick.
		if (this.needsCursorDraw) {
			final Graphics graphics2 = graphics;
			final TextViewCanvas textCanvas = this;
			final int n = this.cursorY;
			if (textCanvas.cursorMoved) {
				graphics2.setStrokeStyle(0);
				graphics2.setColor(PageRenderer.highlightColor);
				if (!AppConfig.hasUpdate) {
					graphics2.drawLine(textCanvas.cursorX, n, textCanvas.cursorX, n + textCanvas.layout.lineHeight);
					graphics2.fillRect(textCanvas.cursorX + 1, n, 3, 3);
				} else {
					// In the rotated branch the cursor line runs horizontally: viewHeight 240,
					// cursorY 20 and lineHeight 16 draw it from x 204 to x 220 at y = cursorX.
					graphics2.drawLine(textCanvas.viewHeight - n - textCanvas.layout.lineHeight, textCanvas.cursorX, textCanvas.viewHeight - n, textCanvas.cursorX);
					graphics2.fillRect(textCanvas.viewHeight - n - 3 + 1, textCanvas.cursorX + 1, 3, 3);
				}
			}
			this.needsCursorDraw = false;
		}
		if (popupShown) {
			popupManager.paint(graphics);
		}
	}
	
	/**
	 * Draws the selection status icon into the buffer: the last argument is 2 while selecting and
	 * 3 otherwise, and the first stays 0 unless the selection is complete.
	 */
	private void drawSelectionIcon() {
		final Graphics graphics = AppConfig.logoImage.getGraphics();
		if (this.selectionMode) {
			AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte) 0, (byte) 5, (byte) 2);
			return;
		}
		if (this.selectionEnd == -1) {
			AppConfig.mainApp.commandHandler.drawSegments(graphics, (byte) 0, (byte) 5, (byte) 3);
			return;
		}
		// For a completed selection the first argument comes from kind: 1 gives 12, 3 gives 11, 2
		// gives 10, 4 and 5 give 15, and any other kind gives 0.
		byte b = 0;
		switch (this.kind) {
			case 1: {
				b = 12;
				break;
			}
			case 3: {
				b = 11;
				break;
			}
			case 2: {
				b = 10;
				break;
			}
			case 5:
			case 4: {
				b = 15;
				break;
			}
		}
		AppConfig.mainApp.commandHandler.drawSegments(graphics, b, (byte) 5, (byte) 3);
	}
	
	/**
	 * Rebuilds the whole frame into AppConfig.logoImage: background, scroll bar, then the text
	 * through the pager. In the rotated case the image is made with swapped sides and then
	 * rotated.
	 */
	private void renderBuffer() {
		if (AppConfig.hasUpdate) {
			AppConfig.logoImage = null;
			AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
		}
		Graphics graphics = AppConfig.logoImage.getGraphics();
		AppConfig.mainApp.gameCanvas.drawBackground(graphics, AppConfig.hasUpdate);
		AppConfig.mainApp.optionsScreen.draw(graphics);
		this.layout.setGraphics(graphics);
		this.layout.setOffset(this.originX, this.originY);
		this.layout.draw();
		if (AppConfig.hasUpdate) {
			// After rotation the buffer has screen orientation, so anything drawn later, such as
			// the selection icon, is not rotated again.
			AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
			graphics = AppConfig.logoImage.getGraphics();
		}
		if (!AppConfig.hasUpdate) {
			AppConfig.mainApp.commandHandler.drawMessageById(graphics, 10);
			AppConfig.logoImage.getGraphics();
		}
		this.drawSelectionIcon();
	}
	
	/**
	 * Moves the cursor one line down. Inside the page only cursorRow grows and false is returned;
	 * on the last row the window scrolls instead and true tells the caller to step the pager.
	 * Example: 10 visible lines, cursorRow 9, scrollPos 49 of 50 lines: nothing changes and false
	 * is returned.
	 */
	private boolean advanceLine() {
		boolean b = false;
		if (this.cursorRow + 1 >= this.visibleLines) {
			if (this.scrollPos + 1 < this.lineCount) {
				++this.scrollPos;
				++this.firstVisibleLine;
				b = true;
			}
		} else {
			++this.scrollPos;
			++this.cursorRow;
		}
		return b;
	}
	
	private boolean retreatLine() {
		boolean b = false;
		if (this.scrollPos == this.firstVisibleLine) {
			if (this.scrollPos != 0) {
				--this.scrollPos;
				--this.firstVisibleLine;
				b = true;
			}
		} else {
			--this.scrollPos;
			--this.cursorRow;
		}
		return b;
	}
	
	/**
	 * Places cursorX from lineStarts and cursorY from the row; horizontal moves pass true so the
	 * new x becomes the column kept by later vertical moves.
	 */
	private void updateCursor(final boolean b) {
		this.cursorX = this.lineStarts[this.charIndex - this.layout.getPageStart()];
		this.cursorY = this.originY + this.cursorRow * this.layout.lineHeight;
		if (b) {
			this.anchorIndex = this.cursorX;
		}
	}
	
	/**
	 * Finds the character on the cursor row nearest to pixel x n, searching from one past the row
	 * start for the first character whose x is at least n. Example: the row starts at 100 and the
	 * next at 110; if char 104 is the first at or right of n, 104 is returned. If none qualifies,
	 * the row end is returned.
	 */
	private int lineIndexFor(final int n) {
		final int n2 = this.layout.getPageStart();
		int n3 = this.pageStarts[this.cursorRow] + 1;
		int n4 = (this.cursorRow < this.pageStarts.length - 1) ? this.pageStarts[this.cursorRow + 1] : this.layout.getPageEnd();
		for (int n5 = n3; n5 < n4; ++n5) {
			if (this.lineStarts[n5 - n2] >= n) {
				n4 = n5;
				break;
			}
		}
		return n4;
	}
	
	/**
	 * Moves the cursor one line up or down unless it is already at the first or last line. When
	 * the window scrolled, the pager and scroll bar step and positions are rebuilt; the column is
	 * then recovered from anchorIndex.
	 */
	private boolean moveByLine(final boolean b) {
		boolean b2 = false;
		if ((!b && this.scrollPos > 0) || (b && this.scrollPos < this.lineCount - 1)) {
			if (b) {
				b2 = this.advanceLine();
			} else {
				b2 = this.retreatLine();
			}
			if (b2) {
				if (b) {
					this.advanceRenderer();
				} else {
					this.retreatRenderer();
				}
				this.buildLines();
			}
			this.charIndex = this.lineIndexFor(this.anchorIndex);
		}
		return b2;
	}
	
	/**
	 * Moves charIndex one step, letting it reach text.length going forward. Only crossing a
	 * newline or tab changes the row, and the return value is true only when that scrolled the
	 * window.
	 */
	private boolean moveByChar(final boolean b) {
		boolean b2 = false;
		boolean b3 = false;
		final int n = b ? 1 : -1;
		if ((!b && this.charIndex > 0) || (b && this.charIndex < this.text.length)) {
			// crossing a line or tab break also moves the cursor to the neighbouring line
			if (this.charIndex >= 0 && this.charIndex < this.text.length && !b
					&& (this.text[this.charIndex - 1] == '\n' || this.text[this.charIndex - 1] == '\t')) {
				this.charIndex += n;
				b3 = true;
			} else {
				this.charIndex += n;
				if (b && this.charIndex < this.text.length
						&& (this.text[this.charIndex - 1] == '\n' || this.text[this.charIndex - 1] == '\t')) {
					b3 = true;
				}
			}
		}
		// For row changes the pager, scroll bar and positions must follow, as in moveByLine, or
		// lineStarts would describe the wrong page.
		if (b3) {
			if (b) {
				b2 = this.advanceLine();
			} else {
				b2 = this.retreatLine();
			}
			if (b2) {
				if (b) {
					this.advanceRenderer();
				} else {
					this.retreatRenderer();
				}
				this.buildLines();
			}
		}
		return b2;
	}
	
	private void advanceRenderer() {
		this.layout.nextLine();
		AppConfig.mainApp.optionsScreen.scrollForward();
	}
	
	private void retreatRenderer() {
		this.layout.prevLine();
		AppConfig.mainApp.optionsScreen.scrollBackward();
	}
	
	/**
	 * While selecting, the highlight covers the range between selectionStart and the cursor,
	 * excluding the cursor: start 10 with the cursor at 15 highlights 10..14, and the cursor at 7
	 * highlights 7..9.
	 */
	private void refreshSelection(final boolean b) {
		if (this.selectionMode) {
			this.layout.clearHighlights();
			if (this.charIndex > this.selectionStart) {
				this.layout.addHighlight(this.selectionStart, this.charIndex - 1);
			} else if (this.charIndex < this.selectionStart) {
				this.layout.addHighlight(this.charIndex, this.selectionStart - 1);
			}
		}
		// The buffer is redrawn only when highlights may have changed or the window scrolled;
		// otherwise just the cursor overlay is requested.
		if (this.selectionMode || b) {
			this.renderBuffer();
		}
		this.needsCursorDraw = true;
		this.cursorMoved = true;
	}
	
	/**
	 * Stops the blink and drops the text arrays before the view is left.
	 */
	private void closeView() {
		this.cancelBlink();
		this.text = null;
		this.lineStarts = null;
		this.pageStarts = null;
	}
	
	/**
	 * Ignores input while loading; with a popup up, only the dismiss keys act and every other key
	 * is swallowed.
	 */
	protected final void keyPressed(final int n) {
		if (this.loading) {
			return;
		}
		if (this.popupShown) {
			if (this.popupState == 1) {
				switch (n) {
					case -6:
					case -5:
					case -21: {
						this.popupShown = false;
						this.popupState = 0;
						AppConfig.mainApp.setCanvas(this.sourceCanvas);
						return;
					}
				}
			}
			return;
		}
		// The blink stops on every press and restarts in keyReleased, so the cursor stays put
		// while a key is held.
		this.cancelBlink();
		// Keys 35 to 57 cover the keypad codes; number keys 1 and 3 page up and down by
		// visibleLines.
		if (n >= 35 && n <= 57) {
			boolean b = false;
			final int charIndex = this.charIndex;
			switch (n) {
				case Canvas.KEY_NUM1: {
					if (this.firstVisibleLine > 0) {
						b = true;
						this.scrollTo(this.firstVisibleLine - this.visibleLines);
						break;
					}
					break;
				}
				case Canvas.KEY_NUM3: {
					if (this.visibleLines + this.firstVisibleLine < this.lineCount) {
						b = true;
						this.scrollTo(this.visibleLines + this.firstVisibleLine);
						break;
					}
					break;
				}
			}
			if (b) {
				// After the jump, positions are rebuilt for the new page and the cursor takes the
				// remembered column on its new row.
				this.charIndex = charIndex;
				this.buildLines();
				this.charIndex = this.lineIndexFor(this.anchorIndex);
				this.updateCursor(false);
				this.refreshSelection(true);
				this.repaint();
			}
			this.startBlink();
		}
		switch (n) {
			case -21:
			// Confirm acts only on a completed selection; the bounds are first ordered so the
			// copied span runs from the lower index for selectionEnd - selectionStart characters,
			// leaving the end character out.
			case -6: {
				byte[] bytes = null;
				if (this.selectionEnd != -1) {
					this.layout.clearHighlights();
					if (this.selectionStart > this.selectionEnd) {
						final int selectionStart = this.selectionStart;
						this.selectionStart = this.selectionEnd;
						this.selectionEnd = selectionStart;
					}
					if (this.kind != 4) {
						// joinLines is called before the text is read again, so the copy comes
						// from the pager's current text.
						final int n2 = this.selectionEnd - this.selectionStart;
						this.layout.joinLines();
						this.text = this.layout.getText();
						bytes = new String(this.text, this.selectionStart, n2).getBytes();
					}
					// kind 2 opens an SMS canvas, 1 a MainCanvas2 with mode 2, and 3 saves the
					// text on a LookupTask thread; other kinds only close the view.
					this.closeView();
					switch (this.kind) {
						case 2: {
							SmsCanvas smsCanvas = new SmsCanvas();
							smsCanvas.setup(new String(bytes), this.sourceCanvas, false);
							AppConfig.mainApp.setCanvas(smsCanvas);
							return;
						}
						case 1: {
							MainCanvas2 mainCanvas = new MainCanvas2();
							mainCanvas.show(bytes, this.sourceCanvas, (byte) 2);
							AppConfig.mainApp.setCanvas(mainCanvas);
							return;
						}
						case 3: {
							this.pendingText = new String(bytes);
							new Thread(new LookupTask(this)).start();
							break;
						}
					}
				}
				return;
			}
			case -7:
			case -11:
			case -22: {
				// Back leaves the view unless a selection is in progress, in which case it cancels
				// the selection and redraws.
				if (!this.selectionMode) {
					this.layout.clearHighlights();
					this.closeView();
					AppConfig.mainApp.setCanvas(this.sourceCanvas);
					return;
				}
				this.selectionStart = -1;
				this.selectionEnd = -1;
				this.selectionMode = false;
				this.layout.clearHighlights();
				this.renderBuffer();
				this.repaint();
				return;
			}
			// Select is ignored once a selection is complete; the first press anchors the start at
			// the cursor, and the second press sets the end.
			case -5: {
				if (this.selectionEnd != -1) {
					return;
				}
				if (!this.selectionMode) {
					this.selectionStart = this.charIndex;
					// A cursor resting on a newline, and not at index 0, moves the bound back one
					// character so the newline itself is left out.
					if (this.charIndex > 0 && this.charIndex < this.text.length && this.text[this.charIndex] == '\n') {
						--this.selectionStart;
					}
					this.selectionEnd = -1;
					this.layout.clearHighlights();
					this.layout.addHighlight(this.selectionStart, this.selectionEnd);
					this.selectionMode = true;
				} else {
					int charIndex2 = this.charIndex;
					if (this.charIndex > 0 && this.charIndex < this.text.length && this.text[this.charIndex] == '\n') {
						--charIndex2;
					}
					// Pressing select again at the start position does nothing and selection mode
					// stays on.
					if (charIndex2 != this.selectionStart) {
						this.selectionEnd = charIndex2;
						this.selectionMode = false;
						this.drawSelectionIcon();
					}
				}
				this.repaint();
				return;
			}
			// Arrow codes -1 to -4 map to line or character moves, with the mapping swapped when
			// hasUpdate is set; only character moves update the remembered column.
			case -4:
			case -3:
			case -2:
			case -1: {
				boolean n4 = false;
				boolean b2 = false;
				if (AppConfig.hasUpdate) {
					switch (n) {
						case -4: {
							n4 = this.moveByLine(false);
							break;
						}
						case -3: {
							n4 = this.moveByLine(true);
							break;
						}
						case -2: {
							b2 = true;
							n4 = this.moveByChar(true);
							break;
						}
						case -1: {
							b2 = true;
							n4 = this.moveByChar(false);
							break;
						}
					}
				} else {
					switch (n) {
						case -2: {
							n4 = this.moveByLine(true);
							break;
						}
						case -1: {
							n4 = this.moveByLine(false);
							break;
						}
						case -4: {
							b2 = true;
							n4 = this.moveByChar(true);
							break;
						}
						case -3: {
							b2 = true;
							n4 = this.moveByChar(false);
							break;
						}
					}
				}
				// n4 tells refreshSelection whether the window scrolled, which forces the buffer
				// to be redrawn.
				this.updateCursor(b2);
				this.refreshSelection(n4);
				this.repaint();
				return;
			}
		}
	}
	
	/**
	 * A held key keeps the cursor visible by requesting a draw before each repeated move.
	 */
	protected final void keyRepeated(final int n) {
		this.cursorMoved = true;
		this.needsCursorDraw = true;
		this.keyPressed(n);
	}
	
	/**
	 * The blink restarts only once text is loaded, so releases during loading do not start it.
	 */
	protected final void keyReleased(final int n) {
		if (this.text != null) {
			this.startBlink();
		}
	}
	
	/**
	 * Records where a touch began so gestures can be measured on release or drag.
	 */
	protected final void pointerPressed(final int n, final int n2) {
		this.cancelBlink();
		AppConfig.mainApp.aboutScreen.setStartPoint(n, n2);
	}
	
	/**
	 * A swipe only restarts the blink. Taps and gestures 31, 32 and 33 act as the keys -6, -5 and
	 * -7; gesture 10 is treated as a tap only when hasUpdate is set, and gesture 20 always.
	 */
	protected final void pointerReleased(final int n, final int n2) {
		if (AppConfig.mainApp.aboutScreen.swiped) {
			this.keyReleased(-5);
			return;
		}
		AppConfig.mainApp.aboutScreen.setEndPoint(n, n2);
		final byte gesture = AppConfig.mainApp.aboutScreen.detectGesture();
	handleTap:
		{
			switch (gesture) {
				case 10: {
					if (AppConfig.hasUpdate) {
						break;
					}
					break handleTap;
				}
				case 20: {
					break;
				}
				case 31: {
					this.keyPressed(-6);
					break handleTap;
				}
				case 32: {
					this.keyPressed(-5);
					break handleTap;
				}
				case 33: {
					this.keyPressed(-7);
					break handleTap;
				}
				default: {
					break handleTap;
				}
			}
			// The tapped row is derived from y, or from the swapped x in the rotated case.
			// Example: y 70, originY 20 and lineHeight 16 give row 3; Java division truncates
			// toward zero, so a touch less than one line above originY also gives row 0.
			if (!this.popupShown) {
				final int y = n2;
				int x = n;
				int n3;
				if (AppConfig.hasUpdate) {
					// rotated view: the touch axes are swapped
					final int n5 = x;
					x = y;
					n3 = (this.viewHeight - n5 - this.originY) / this.layout.lineHeight;
				} else {
					n3 = (y - this.originY) / this.layout.lineHeight;
				}
				if (n3 >= 0 && n3 < this.lineCount && n3 < this.visibleLines) {
					// The target row is inside the page, so these steps never reach the scrolling
					// branches of advanceLine or retreatLine, and lineStarts stays valid.
					while (this.cursorRow != n3) {
						if (n3 > this.cursorRow) {
							this.advanceLine();
						} else {
							this.retreatLine();
						}
					}
					// The remembered column is clamped to the text area before the nearest
					// character on the row is looked up.
					if (x < this.originX) {
						this.anchorIndex = this.originX;
					} else if (x > this.originX + this.viewWidth) {
						this.anchorIndex = this.originX + this.viewWidth;
					} else {
						this.anchorIndex = x;
					}
					this.charIndex = this.lineIndexFor(this.anchorIndex);
					this.refreshSelection(false);
					this.updateCursor(true);
					this.startBlink();
					this.repaint();
				} else {
					this.startBlink();
					this.repaint();
				}
			}
		}
		// Every tap path ends here, which restarts the blink.
		this.keyReleased(-5);
	}
	
	/**
	 * Drag gestures 21 to 24 act as the arrow keys -2, -4, -1 and -3, and each one requests a
	 * cursor draw.
	 */
	protected final void pointerDragged(final int n, final int n2) {
		this.cursorMoved = true;
		this.needsCursorDraw = true;
		AppConfig.mainApp.aboutScreen.updateEndPoint(n, n2);
		final byte gesture = AppConfig.mainApp.aboutScreen.detectGesture();
		if (gesture == 21) {
			this.keyPressed(-2);
			return;
		}
		if (gesture == 22) {
			this.keyPressed(-4);
			return;
		}
		if (gesture == 23) {
			this.keyPressed(-1);
			return;
		}
		if (gesture == 24) {
			this.keyPressed(-3);
		}
	}
	
	private void cancelBlink() {
		if (this.blinkTask != null) {
			this.blinkTask.cancel();
			this.blinkTask = null;
		}
	}
	
	/**
	 * Cancelling first guarantees a single scheduled task; the cursor flips after one second and
	 * then every second.
	 */
	private void startBlink() {
		this.cancelBlink();
		if (this.blinkTask == null) {
			this.blinkTask = new CursorBlinkTask3(this);
			this.blinkTimer.schedule(this.blinkTask, 1000L, 1000L);
		}
	}
	
	/**
	 * Package-level accessors let the task classes reach this canvas's private state and methods.
	 */
	static void startLoadingFor(final TextViewCanvas textCanvas) {
		textCanvas.startLoading();
	}
	
	static int getTextId(final TextViewCanvas textCanvas) {
		return textCanvas.textId;
	}
	
	static boolean clearRenderingFlag(final TextViewCanvas textCanvas) {
		return textCanvas.rendering = false;
	}
	
	static boolean clearLoadingFlag(final TextViewCanvas textCanvas) {
		return textCanvas.loading = false;
	}
	
	static void layoutFor(final TextViewCanvas textCanvas) {
		textCanvas.layoutText();
	}
	
	static void startBlinkFor(final TextViewCanvas textCanvas) {
		textCanvas.startBlink();
	}
	
	static String getPendingText(final TextViewCanvas textCanvas) {
		return textCanvas.pendingText;
	}
	
	static String clearPendingText(final TextViewCanvas textCanvas) {
		return textCanvas.pendingText = null;
	}
	
	/**
	 * Stops the blink and sets popupState to 1, so keyPressed then waits for a dismiss key that
	 * returns to sourceCanvas.
	 */
	static void showPopup(final TextViewCanvas textCanvas, final byte[] array) {
		textCanvas.cancelBlink();
		textCanvas.popupShown = true;
		textCanvas.popupState = 1;
		textCanvas.popupManager.show(textCanvas, array, (byte) 2, (byte) 1);
	}
	
	/**
	 * Called by the blink task to flip cursor visibility; the assigned value is returned.
	 */
	static boolean setSelecting(final TextViewCanvas textCanvas, final boolean b) {
		return textCanvas.cursorMoved = b;
	}
	
	static boolean isCursorMoved(final TextViewCanvas textCanvas) {
		return textCanvas.cursorMoved;
	}
	
	static boolean markCursorDirty(final TextViewCanvas textCanvas) {
		return textCanvas.needsCursorDraw = true;
	}
}
