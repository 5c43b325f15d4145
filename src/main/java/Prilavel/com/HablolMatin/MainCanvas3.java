/*
 * A full-screen settings canvas that runs a small state machine, with the current screen kept in
 * the byte field state. Each key, tap or drag goes to keyPressed, which first lets the active
 * sub-control (sleep, volume, zoom, color picker, or the two preview renderers) consume it, then
 * falls back to generic list navigation, selection and back handling. Every visible change is
 * drawn by drawScreen into the shared AppConfig.logoImage buffer and then copied to the display by
 * paint. The canvas starts in a loading phase that shows the settings screen's progress, and it
 * only answers input once resume has built the menu and cleared loading.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainCanvas3 extends Canvas {

	private ScrollPanel scrollPanel;
	private VolumePanel volumePanel;
	private Timing sleepDialog;
	private ZoomControl zoomControl;
	private VolumeBar volumeBar;
	private ColorPicker colorPicker;
	private ScreenPainter screenPainter;
	private ScreenRenderer screenRenderer;
	private MessageBox messageBox;

	private boolean loading = true; //In Load

	private boolean isPage = false;
	private Canvas parentCanvas;
    private byte[] menuItems;

	private byte state = 0;

	private byte selectedIndex = 0;
	private byte option = 0;
	private boolean waitingForMessage = false;
	private boolean confirming = false;

	/**
	 * Reuses the application's shared note-screen scroll panel and splash-screen message box, so
	 * their contents are overwritten each time this canvas builds a menu or shows a message.
	 */
	public MainCanvas3(Canvas parentCanvas) {
		setFullScreenMode(true);
		this.parentCanvas = parentCanvas;
		scrollPanel = AppConfig.mainApp.noteScreen;
		messageBox = AppConfig.mainApp.splashScreen;
	}

	/**
	 * While loading, the first paint starts the content runner and sets isPage, so later paints
	 * only draw the settings screen's progress. After loading, the prebuilt buffer is copied and,
	 * unless in state 1, a scrolling row is drawn over it.
	 */
	public final void paint(Graphics g) {
		if (loading) {
			if (isPage) {
				AppConfig.mainApp.settingsScreen.paint(g);
			} else {
				isPage = true;
				AppConfig.mainApp.settingsScreen.reset(this, 3);
				ContentRunner contentRunner = new ContentRunner(this);
				new Thread(contentRunner).run();
			}
		} else {
			g.drawImage(AppConfig.logoImage, 0, 0, 0);
			if (!scrollPanel.isScrolling() || state == 1) {
			}

			else
				scrollPanel.paintScrollingRow(g);
		}
	}

	/**
	 * Keys are ignored while loading. A message or confirmation box is modal: only the three
	 * select keys dismiss it and return to the main menu, and every other key is swallowed.
	 */
	protected final void keyPressed(int keyCode) {
		if (!loading) {
			if (waitingForMessage) {
				switch (keyCode) {
				case -6:
				case -5:
				case -21:
					waitingForMessage = false;

					state = 0;
					buildMenu();

					drawScreen();
					repaint();
					break;
				}
				return;
			}

			if (confirming) {
				switch (keyCode) {
				case -6:
				case -5:
				case -21:
					confirming = false;

					state = 0;
					buildMenu();

					drawScreen();
					repaint();
					break;
				}
				return;
			}

			// Each sub-control gets the key first. If it reports a change, the screen is redrawn
			// and the key stops here; otherwise the key falls through to the generic handling
			// below.
			switch (state) {
			case 1:// sleep
				if (sleepDialog.adjustSleepTime(keyCode)) {
					drawScreen();
					repaint();
					return;
				}
				break;
			case 5:// volume
				if (volumePanel.adjustVolume(keyCode)) {
					drawScreen();
					repaint();
					return;
				}
				break;
			case 10:
				if (volumeBar.adjustVolume(keyCode)) {
					drawScreen();
					repaint();
					return;
				}
				break;
			case 11:// zoom
				if (zoomControl.adjustZoom(keyCode)) {
					drawScreen();
					repaint();
					return;
				}
				break;
			case 15:
				boolean needRedraw = true;
				switch (keyCode) {
				case -1:
					screenPainter.layoutSettings.movePrevious();
					screenPainter.refresh();
					break;
				case -2:
					screenPainter.layoutSettings.moveNext();
					screenPainter.refresh();
					break;
				// Applies the previewed orientation only if it changed, then reloads the list
				// screen at its current page. Because needRedraw becomes false, the same key then
				// reaches goBack below, which moves from state 15 back to 3.
				case -22:
				case -11:
				case -7:
					screenPainter.layoutSettings.cancelTask();

					if (screenPainter.pageMode != AppConfig.orientation) {
						AppConfig.orientation = screenPainter.pageMode;

						AppConfig.mainApp.listScreen.loadConfig();
						AppConfig.mainApp.listScreen.goToPage(
								PageRenderer.pageIndex);
					}
					needRedraw = false;
					break;
				default:
					needRedraw = false;
					break;
				}
				if (needRedraw) {
					repaint();
					return;
				}
				break;
			case 17:
				needRedraw = true;
				switch (keyCode) {
				case -1:
					screenRenderer.renderer.movePrevious();
					screenRenderer.reload();
					break;
				case -2:
					screenRenderer.renderer.moveNext();
					screenRenderer.reload();
					break;
				case -22:
				case -11:
				case -7:
					screenRenderer.renderer.cancelTask();
					// Same pattern as the orientation preview: a changed alignment is applied and
					// the menu screen reloads its level config. The key then falls through to
					// goBack, which moves from 17 back to 2.
					if (screenRenderer.theme != AppConfig.alignment) {
						AppConfig.alignment = screenRenderer.theme;

						AppConfig.mainApp.menuScreen.loadLevelConfig();
						AppConfig.mainApp.menuScreen.setPageIndex(TextLayout.currentIndex);
					}
					needRedraw = false;
					break;
				default:
					needRedraw = false;
					break;
				}
				if (needRedraw) {
					repaint();
					return;
				}
				break;
			case 16:
			case 18:
				// move the color picker cursor inside the palette image
				needRedraw = true;
				switch (keyCode) {
				case -1:
					// The cursor is clamped to the palette. Example with posY 30 and imageHeight
					// 100: -1 stops at cursorY 30, and -2 stops at 129 because 129 + 1 >= 130.
					// Horizontally, -4 stops once cursorX reaches posX + width - 4.
					if (colorPicker.cursorY > colorPicker.posY) {
						--colorPicker.cursorY;
						colorPicker.sampleColor();
					} else {
						needRedraw = false;
					}
					break;
				case -4:
					if (colorPicker.cursorX >= colorPicker.posX + colorPicker.image
							.getWidth() - 4) {
						needRedraw = false;
					} else {
						++colorPicker.cursorX;
						colorPicker.sampleColor();
					}
					break;
				case -3:
					if (colorPicker.cursorX > colorPicker.posX) {
						--colorPicker.cursorX;
						colorPicker.sampleColor();
					} else {
						needRedraw = false;
					}
					break;
				case -2:
					if (colorPicker.cursorY + 1 >= colorPicker.posY + colorPicker.imageHeight) {
						needRedraw = false;
					} else {
						++colorPicker.cursorY;
						colorPicker.sampleColor();
					}
					break;
				default:
					needRedraw = false;
					break;
				}
				if (needRedraw) {
					drawScreen();
					repaint();
					return;
				}
				break;
			}

			int selectedItem;
			switch (keyCode) {
			case -21:
			case -6:
			case -5:
				// The sub-control states 1, 5, 10 and 11 have no select action, so these keys do
				// nothing there.
				if ((state == 10) || (state == 5) || (state == 1)
						|| (state == 11))
					return;
				scrollPanel.cancelTask();

				selectedItem = scrollPanel.getSelectedItem();
				if (state == 0) {
					// The row is remembered so buildMenu can scroll back to it. The action code
					// comes from menuItems, because the visible rows shift when optional entries
					// are present.
					selectedIndex = (byte) selectedItem;
					switch (menuItems[selectedIndex]) {
					case 2:
						option = 0;

						state = 2;
						break;
					case 3:
						option = 0;

						state = 3;
						break;
					case 4:
						state = 4;
						break;
					case 5:
						state = 5;
						volumePanel = new VolumePanel();
						drawScreen();
						repaint();
						return;
					case 6:
						state = 6;
						break;
					case 8:
						// Action 8 leaves state unchanged and hands the work to a background
						// thread, so the menu stays as it is.
						FileScanner scanner = new FileScanner(this);
						new Thread(new DataLoadTask2(scanner)).start();
						return;
					case 9:
						state = 9;
						option = 0;
						break;
					case 1:
						state = 1;
						sleepDialog = new Timing();
						drawScreen();
						repaint();
						return;
					default:
						return;
					}
				} else if (state == 2 || state == 3) {
					// option is reused as the highlighted row of the 2/3 and 9 submenus, so
					// buildMenu restores the same row when the user comes back.
					option = (byte) scrollPanel.getSelectedItem();
					switch (option) {
					case 0:
						if (state == 3) {
							state = 15;
							screenPainter = new ScreenPainter(this);
							repaint();
						} else {
							state = 17;
							screenRenderer = new ScreenRenderer(this);
							repaint();
						}
						return;
					case 1:
					case 2:
						colorPicker = new ColorPicker();
						// Row 1 picks the selected variant and row 2 the default one. The second
						// setPlacement argument tells whether the picker was entered from state 3
						// or 2.
						boolean useSecond = option == 1;
						if (state == 3) {
							state = 16;
							colorPicker.setPlacement(useSecond, true);
						} else {
							state = 18;
							colorPicker.setPlacement(useSecond, false);
						}
						drawScreen();
						repaint();
						return;
					default:
						return;
					}
				} else if (state == 9) {
					option = (byte) scrollPanel.getSelectedItem();
					switch (option) {
					case 0:
						state = 10;
						volumeBar = new VolumeBar();
						drawScreen();
						repaint();
						return;
					case 1:
						state = 11;
						zoomControl = new ZoomControl();
						drawScreen();
						repaint();
						return;
					case 2:
						state = 12;
						buildMenu();
						drawScreen();
						repaint();
						return;
					default:
						return;
					}
				} else if (state == 15 || state == 17) {
					if (state == 15) {
						state = 3;
					} else {
						state = 2;
					}
				} else if (state == 16 || state == 18) {
					// store the picked color and its cursor offset
					if (colorPicker.selected) {
						// Four slot pairs exist, one for each combination of useSecondary and
						// selected. Offsets are stored relative to posX/posY so sizeChanged can
						// restore the cursor after the palette is re-centered.
						if (colorPicker.useSecondary) {
							PageRenderer.tintColor = colorPicker.color;
							AppConfig.searchCount = colorPicker.cursorX
									- colorPicker.posX;
							AppConfig.bookmarkCount = colorPicker.cursorY
									- colorPicker.posY;
						} else {
							TextLayout.tintColor = colorPicker.color;
							AppConfig.favoriteCount = colorPicker.cursorX
									- colorPicker.posX;
							AppConfig.clickCount = colorPicker.cursorY
									- colorPicker.posY;
						}
					} else if (colorPicker.useSecondary) {
						PageRenderer.defaultTint = colorPicker.color;
						AppConfig.historyCount = colorPicker.cursorX
								- colorPicker.posX;
						AppConfig.noteCount = colorPicker.cursorY
								- colorPicker.posY;
					} else {
						TextLayout.replaceColor = colorPicker.color;
						AppConfig.viewCount = colorPicker.cursorX
								- colorPicker.posX;
						AppConfig.saveCount = colorPicker.cursorY
								- colorPicker.posY;
					}
					if (state == 16) {
						state = 3;
					} else {
						state = 2;
					}
				} else if (state == 12) {// choice
					// Row indices are 0-based, while lastAction is stored 1-based, so row 0
					// becomes 1. buildChoiceMenu subtracts the 1 again.
					AppConfig.lastAction = (byte) (selectedItem + 1);
					state = 9;
				} else if (state == 4) {
					// The state stays 4, so refreshView simply redraws the same list with the new
					// selection.
					SoftKeyBar.tableType = (byte) selectedItem;
				} else if (state == 6) {
					// The message is forced onto the display before the blocking reload runs, so
					// it stays visible while paths are reloaded and the game canvas restarts.
					showMessage();
					repaint();
					serviceRepaints();
					AppConfig.dataVersion = (byte) (selectedItem + 1);
					AppConfig.reloadPaths();
					AppConfig.mainApp.gameCanvas.restart();
					waitingForMessage = false;
				} else {
					state = 0;
				}
				refreshView();
				return;
			case -1:
				scrollPanel.movePrevious();
				drawScreen();
				repaint();
				return;
			case -2:
				scrollPanel.moveNext();
				drawScreen();
				repaint();
				return;
			case -22:
			case -11:
			case -7:
				goBack();
				return;
			}
		}
	}

	/**
	 * Leaving a color picker first resyncs the related list or menu screen page. From state 0 the
	 * canvas exits to its parent; otherwise every sub-control is dropped and the state moves one
	 * level up.
	 */
	private void goBack() {
		scrollPanel.cancelTask();
		if (state == 16) {
			AppConfig.mainApp.listScreen.goToPage(PageRenderer.pageIndex);
		} else if (state == 18) {
			AppConfig.mainApp.menuScreen.setPageIndex(TextLayout.currentIndex);
		}
		if (state == 0) {
			HablolMatin.resetData();
			AppConfig.mainApp.setCanvas(parentCanvas);
		} else {
			volumeBar = null;
			sleepDialog = null;
			zoomControl = null;
			volumePanel = null;
			screenPainter = null;
			screenRenderer = null;
			colorPicker = null;

			// 10, 11 and 12 return to the options list 9; 15 and 16 return to 3; 17 and 18 return
			// to 2; anything else returns to the main menu.
			switch (state) {
			case 10:
			case 11:
			case 12:
				state = 9;
				break;
			case 15:
			case 16:
				state = 3;
				break;
			case 17:
			case 18:
				state = 2;
				break;
			default:
				state = 0;
				break;
			}

			refreshView();
		}
	}

	/**
	 * The menu must be rebuilt before drawScreen, because the default branch of drawScreen paints
	 * the scroll panel's current items.
	 */
	private void refreshView() {
		buildMenu();
		drawScreen();
		repaint();
	}

	/**
	 * Only draws into the buffer and does not repaint. The caller in state 6 repaints and calls
	 * serviceRepaints itself.
	 */
	private void showMessage() {
		byte[] text;
		text = new byte[] {19, 81, 95, 1, -33, 21, 25, 6, 17, 13, -33, 2, 22, 1, 24, 33, 11, -51};
		scrollPanel.cancelTask();
		waitingForMessage = true;

		messageBox.show(this, text, (byte) 2, (byte) 0);

		Graphics g = AppConfig.logoImage.getGraphics();

		messageBox.paint(g);
	}

	/**
	 * Clears the buffer with the game canvas background and a header message, then draws the
	 * widget for the current state. The final drawSegments call varies only in its second argument
	 * for each case.
	 */
	private void drawScreen() {
		Graphics g = AppConfig.logoImage.getGraphics();

		AppConfig.mainApp.gameCanvas.drawBackground(g, false);
		AppConfig.mainApp.commandHandler.drawMessageById(g, 9);
		switch (state) {
		case 1:
			sleepDialog.drawSleepDialog(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 0,
					(byte) 0, (byte) 3);
			break;
		case 5:
			volumePanel.paint(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 0,
					(byte) 0, (byte) 3);
			break;
		case 10:
			volumeBar.drawVolumeBar(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 0,
					(byte) 0, (byte) 3);
			break;
		case 11:
			zoomControl.drawZoomBox(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 0,
					(byte) 0, (byte) 3);
			break;
		case 16:
		case 18:
			colorPicker.draw(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 1,
					(byte) 0, (byte) 3);
			break;
		default:
			scrollPanel.paintContent(g);
			AppConfig.mainApp.commandHandler.drawSegments(g,
					(byte) 5,
					(byte) 0, (byte) 3);
			break;
		}

	}

	/**
	 * Held keys repeat the press handling, so holding a key keeps moving a list or the picker
	 * cursor.
	 */
	protected final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * Records the gesture start point in every state. The color picker states also react
	 * immediately to the touch point.
	 */
	protected final void pointerPressed(int x, int y) {
		AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
		if (state == 16 || state == 18) {
			if (colorPicker.onTouch(x, y)) {
				drawScreen();
				repaint();
			}
		}
	}

	/**
	 * Does nothing once the gesture helper reports a swipe. Otherwise the release point decides
	 * between a tap (20) and the codes 31, 32 and 33, which replay the keys -6, -5 and -7.
	 */
	protected final void pointerReleased(int x, int y) {
		if (!(AppConfig.mainApp.aboutScreen.swiped)) {
			AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
			byte direction = AppConfig.mainApp.aboutScreen.detectGesture();
			int selectedItem, itemIndex;

			switch (direction) {
			// Tapping a different row redraws with the renderer the state uses: state 17 reloads
			// its renderer, state 15 refreshes its painter, and other states redraw the buffer.
			case 20:
				if (state == 16 || state == 18) {
					if (colorPicker.onTouch(x, y)) {
						drawScreen();
						repaint();
					}
				} else {
					selectedItem = scrollPanel.getSelectedItem();
					if ((itemIndex = scrollPanel.itemAt(x, y)) != -1) {
						// tapping the already selected item acts as fire
						if (itemIndex == selectedItem) {
							keyPressed(-5);
							return;
						}
						if (state == 17) {
							screenRenderer.reload();
						} else if (state == 15) {
							screenPainter.refresh();
						} else {
							drawScreen();
						}
						repaint();
					}
				}
				break;
			case 31:
				keyPressed(-6);
				return;
			case 32:
				keyPressed(-5);
				return;
			case 33:
				keyPressed(-7);
				return;
			}
		}
	}

	/**
	 * In the picker states a drag moves the cursor continuously. Elsewhere the drag direction is
	 * turned into a key: 21 to -2, 22 to -4, 23 to -1 and 24 to -3.
	 */
	protected final void pointerDragged(int x, int y) {
		AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);
		if (state == 16 || state == 18) {
			if (colorPicker.onTouch(x, y)) {
				drawScreen();
				repaint();
			}
			return;
		}

		switch (AppConfig.mainApp.aboutScreen.detectGesture()) {
		case 21:
			keyPressed(-2);
			return;
		case 22:
			keyPressed(-4);
			return;
		case 23:
			keyPressed(-1);
			return;
		case 24:
			keyPressed(-3);
			return;
		}
	}

	/**
	 * Only states 0, 9, 12, 4, 6, 2 and 3 set new items. Other states keep the panel as it was and
	 * just update its row-in-page.
	 */
	private void buildMenu() {
		scrollPanel.setFillColor(ScrollPanel.colorFront);
		scrollPanel.setStrokeColor(ScrollPanel.colorBack);
		if (state == 0) {
			byte[][] itemNames = new byte[][] {
					{15, 13, 87, 41, -33, 54, 13, 102, 41, -33, 9, 27, 10, 102, 1, 12},
					{21, 11, 32, 13, 32, 41, -33, 98, 110, 111, -33, 98, 13, 34, 24, 31},
					{21, 11, 32, 13, 32, 41, -33, 98, 110, 111, -33, 18, 1, 12, 15, 31},
					{50, 33, 11, 21, 1, 23, -33, 72, 95, 55, 113, -33, 102, 110, 33, 11},
					{5, 25, 17, 33, 111, -33, 24, 27, 12, -33, 72, 95, 55, 113, -33, 24, 22, 1, 32, 16},
					{3, 27, 15, 6, 113, -33, 106, 13, 0, 18, 33, 103, 31},
					{0, 87, 6, 37, 1, 12, -33, 24, 13, 20, -33, 0, 18, 62, 0, 12},
					{2, 13, 26, 61, 12, 15, 1, 24, 31},
					{21, 11, 32, 13, 32, 41, -33, 3, 58, 16, -33, 72, 27, 4},
			};
			//first determine item count
			byte numItems = 6;
			boolean hasBatch = false;
			// Optional entry 9 appears when any keyC entry equals stepLevel or charSpacing is
			// positive.
			for (int i = 0; i < AppConfig.keyC.length; ++i) {
				if (AppConfig.keyC[i] == AppConfig.stepLevel) {
					hasBatch = true;
					break;
				}
			}
			// Worked count: six base entries, plus entry 9 gives 7, plus entry 8 gives 8. With
			// both present the order is 9,1,3,2,4,5,6,8.
			if (AppConfig.charSpacing > 0 || hasBatch) {
				numItems = 7;
			}
			if (AppConfig.stepCount == 1 || AppConfig.stepMode == 1) {
				++numItems;
			}

			//build item names
			menuItems = new byte[numItems];
			int index = 0;
			if (AppConfig.charSpacing > 0 || hasBatch) {
				menuItems[index] = 9;
				++index;
			}
			menuItems[index] = 1;
			++index;
			menuItems[index] = 3;
			++index;
			menuItems[index] = 2;
			++index;
			menuItems[index] = 4;
			++index;
			menuItems[index] = 5;
			++index;
			menuItems[index] = 6;
			++index;
			if (AppConfig.stepCount == 1 || AppConfig.stepMode == 1) {
				menuItems[index] = 8;
			}
			byte[][] newItems = new byte[numItems][];
			for (int i = 0; i < numItems; ++i) {
				// Action codes are 1-based indices into itemNames, so code 9 picks the ninth name.
				newItems[i] = itemNames[menuItems[i] - 1];
			}
			scrollPanel.attachWithShortWidth(this, newItems.length,
					(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10),
					false);
			scrollPanel.setByteItems(newItems);
			// selectedIndex is a row index, not an action code, so the highlight returns to the
			// same row after any state change.
			scrollPanel.scrollToItem(selectedIndex);
		} else if (state == 9) {
			buildOptionsMenu();
		} else if (state == 12) {// choice
			buildChoiceMenu();
		} else if (state == 4) {
			byte[][] newItems = new byte[][] {
					{24, 27, 102, 33, 1},
					{15, 27, 24, 31, -33, 0, 12, 32, 103, 66, 27, 23},
			};

			scrollPanel.attachWithShortWidth(this, newItems.length,
					(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10),
					false);
			scrollPanel.setByteItems(newItems);
			scrollPanel.scrollToItem(SoftKeyBar.tableType);
		} else if (state == 6) {
			byte[][] newItems = new byte[][]{
					{15, 37, 62},
					{98, 114, 27, 28, -33, 0, 30},
					{34, 2, 31},
			};
			scrollPanel.attachWithShortWidth(this, newItems.length,
					(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10), false);
			scrollPanel.setByteItems(newItems);

			// dataVersion is 1-based, like the value written in state 6.
			scrollPanel.scrollToItem(AppConfig.dataVersion - 1);
		} else if (state == 3 || state == 2) {
			byte[][] newItems = new byte[][] {
					{5, 92, 33, 33, 13, -33, 24, 27, 85, -33, 98, 110, 111},
					{5, 92, 33, 33, 13, -33, 12, 24, 105, -33, 21, 6, 112},
					{5, 92, 33, 33, 13, -33, 12, 24, 105, -33, 0, 87, 13, 0, 35},
			};
			scrollPanel.attachWithShortWidth(this, newItems.length,
					(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10), false);
			scrollPanel.setByteItems(newItems);
			scrollPanel.scrollToItem(option);
		}
		scrollPanel.updateRowInPage();

	}

	private void buildOptionsMenu() {
		byte[][] newItems = new byte[][] {
				{21, 33, 62, 0, 23, -33, 72, 11, 0},
				{5, 103, 13, 0, 12, -33, 3, 58, 16, -33, 34, 32, 1, 4},
				{5, 25, 17, 33, 111, -33, 3, 58, 16, -33, 15, 27, 12, 28},
		};
		scrollPanel.attachWithShortWidth(this, newItems.length,
				(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10), false);
		scrollPanel.setByteItems(newItems);

		scrollPanel.scrollToItem(option);
	}

	private void buildChoiceMenu() {
		byte[][] newItems = new byte[][] {
				{3, 58, 16, -33, 3, 31, 10, 12, 3, 31, -33, 15, 27, 12, 28, 29, 1},
				{5, 103, 13, 0, 12, -33, 3, 58, 16, -33, 32, 101, -33, 15, 27, 12, 28},
				{18, 99, 79, -33, 3, 58, 16, -33, 32, 101, -33, 15, 27, 12, 28},
		};
		scrollPanel.attachWithShortWidth(this, newItems.length,
				(short) (AppConfig.screenWidth - 2 * AppConfig.fontFamily - 10), false);
		scrollPanel.setByteItems(newItems);

		scrollPanel.scrollToItem(AppConfig.lastAction - 1);
	}

	/**
	 * Acts only when this canvas is shown and the new width and height equal the stored height and
	 * width, that is, the stored dimensions swapped. States without special layout restart the
	 * loading phase.
	 */
	protected final void sizeChanged(int i, int j) {
		if (AppConfig.mainApp.getCurrentDisplayable() == this) {
			if (i == AppConfig.screenHeight && j == AppConfig.screenWidth
					&& !loading) {
				AppConfig.mainApp.gameCanvas.resizeTo(i, j, this, 2);
				switch (state) {
				case 15:
					screenPainter.initialize();
					break;
				case 16:
				case 18:
					// re-center the palette and restore the saved cursor offset
					int x, y;
					// Example: with a screen width of 240 and a 120-pixel palette, posX is 60. A
					// saved offset of 15 then places cursorX at 75.
					colorPicker.posX = (AppConfig.screenWidth - colorPicker.image
							.getWidth()) / 2;
					colorPicker.posY = ScreenRenderer2.headerHeight
							+ colorPicker.imageHeight / 2;

					if (colorPicker.useSecondary) {
						if (colorPicker.selected) {
							colorPicker.lastColor = PageRenderer.tintColor;
						} else {
							colorPicker.lastColor = PageRenderer.defaultTint;
						}
						x = colorPicker.selected ? AppConfig.searchCount
								: AppConfig.historyCount;
						y = colorPicker.selected ? AppConfig.bookmarkCount
								: AppConfig.noteCount;
					} else {
						if (colorPicker.selected) {
							colorPicker.lastColor = TextLayout.tintColor;
						} else {
							colorPicker.lastColor = TextLayout.replaceColor;
						}
						x = colorPicker.selected ? AppConfig.favoriteCount
								: AppConfig.viewCount;
						y = colorPicker.selected ? AppConfig.clickCount
								: AppConfig.saveCount;
					}
					colorPicker.cursorX = colorPicker.posX + x;
					colorPicker.cursorY = colorPicker.posY + y;
					drawScreen();
					break;
				case 17:
					screenRenderer.layout();
					break;
				default:
					// Resetting both flags makes the next paint start the content runner again,
					// which rebuilds the menu for the new size.
					loading = true;
					isPage = false;
					break;
				}
				repaint();
			}
		}
	}

	/**
	 * Shows a modal notice. Any select key then clears waitingForMessage and returns to the main
	 * menu.
	 */
	public final void showNotice() {
		byte[] text = {68, 1, 9, 113, -33, -111, -92, -111, 122, -37, -98, -103, -92, -111, -125, -100, -97, -100,
				-110, -111, 126, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};

		scrollPanel.cancelTask();
		waitingForMessage = true;

		messageBox.show(this, text,
				(byte) 1,
				(byte) 1);

		Graphics g = AppConfig.logoImage.getGraphics();
		messageBox.paint(g);
		repaint();
	}

	/**
	 * Writes the style entries only when stepCount is 1. The record buffer then replaces the
	 * store's first record, so nothing is appended.
	 */
	public final void saveData() {
		if (AppConfig.stepCount == 1) {
			RecordStore store = RecordStoreHelper
					.openStore("HablinfoS");
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);

			try {
				// entry count, then per entry: flag, level, name, table
				dataStream.writeShort(AppConfig.charSpacing);
				// Names are encoded with the platform default charset by String.getBytes, and each
				// byte array is prefixed by a short length.
				for (int i = 0; i < AppConfig.charSpacing; ++i) {
					dataStream.writeByte(0);

					dataStream.writeByte(AppConfig.stepLevel);
					byte[] nameBytes = AppConfig.styleNamesB[i].getBytes();
					dataStream.writeShort(nameBytes.length);
					dataStream.write(nameBytes);
					dataStream.writeShort(AppConfig.cipherTableB[i].length);
					dataStream.write(AppConfig.cipherTableB[i]);
				}
			} catch (Exception e) {
			}

			RecordStoreHelper.setRecord(store, byteStream.toByteArray(),
					RecordStoreHelper.listRecordIds(store)[0]);
			RecordStoreHelper.closeStore(store);

			JpegEncoder.saveInfo();
		}
		if (AppConfig.stepMode == 1) {
			JpegEncoder.saveInfo();
			JpegEncoder.saveInfoF();
		}
		// resetData runs after both save paths, before the completion message is shown.
		HablolMatin.resetData();

		byte[] text = {2, 13, 26, 61, 12, 15, 1, 24, 31, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33,
				0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -51};

		scrollPanel.cancelTask();
		waitingForMessage = true;

		messageBox.show(this, text,
				(byte) 2,
				(byte) 1);

		Graphics g2 = AppConfig.logoImage.getGraphics();
		messageBox.paint(g2);

		repaint();
	}

	/**
	 * A type-200 message whose first byte is -1 hands over to a download screen. Setting loading
	 * makes this canvas ignore input meanwhile. Any other message resets to the main menu and
	 * shows a confirmation box.
	 */
	public final void handleMessage(int messageType, byte[] data) {
		if (messageType == 200 && data[0] == -1) {
			loading = true;

			DownloadScreen reader = new DownloadScreen(AppConfig.mainApp,
					this, (byte) 22);
			// The leading marker byte is stripped. For example, a 5-byte array yields a 4-byte
			// content array that starts at data[1].
			byte[] content = new byte[data.length - 1];
			System.arraycopy(data, 1, content, 0, content.length);
			reader.setData(false, 1, 1, 1, content);
			AppConfig.mainApp.setCanvas(reader);
			return;
		}

		state = 0;
		buildMenu();
		drawScreen();

		byte[] text;
		text = new byte[] {2, 13, 98, 13, 0, 12, 30, -33, 0, 12, 5, 37, 1, 78, -33, 21, 33, 66, 13, -33, 24, 22, 31,
				-33, 2, 1, 68, 11, -51};
		scrollPanel.cancelTask();
		confirming = true;

		messageBox.show(this, text, (byte) 1,
				(byte) 1);

		Graphics g = AppConfig.logoImage.getGraphics();

		messageBox.paint(g);
		repaint();

	}
	/**
	 * Finishes the loading phase. settingsScreen.advance is called around the build steps, and
	 * loading is cleared only after the buffer is drawn, so paint never copies an empty buffer.
	 */
	static void resume(MainCanvas3 canvas) {
		AppConfig.mainApp.settingsScreen.advance();

		canvas.buildMenu(); //build up menuitem and scroll panel
		AppConfig.mainApp.settingsScreen.advance();

		canvas.drawScreen(); //draw the screen

		canvas.isPage = false;
		canvas.loading = false;
		canvas.repaint();
	}
}
