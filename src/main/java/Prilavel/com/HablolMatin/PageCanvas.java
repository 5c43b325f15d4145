package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageCanvas extends Canvas
{
	private Canvas parentCanvas;
	int currentPage;
	private PagerController overlay;
	private PageRenderer pager;
	private ListPanel navigator;
	int chapter;
	private int lastPage = 1;
	private int firstPage = 1;
	private int textY;
	private int textWidth;
	private int contentX;
	private int contentY;
	private boolean loading = true;
	private boolean menuOpen = false;
	private boolean suppressPaint = false; // set true to render loading screen only
	private byte[] pageData;
	private boolean popupShown = false;
	private byte popupType;
	private byte[] optionOrder;

	public PageCanvas(Canvas parentCanvas)
	{
		setFullScreenMode(true);
		this.parentCanvas = parentCanvas;
		pager = AppConfig.mainApp.listScreen;
		navigator = AppConfig.mainApp.pageScreen;
	}

	protected final void sizeChanged(int newWidth, int newHeight)
	{
		boolean resize = true;
		if (AppConfig.mainApp.getCurrentDisplayable() == this)
		{
			if (!(newWidth == AppConfig.screenHeight && newHeight == AppConfig.screenWidth))
			{
				resize = false;
			}
			if (resize && !loading)
			{
				if (menuOpen)
				{
					menuOpen = false;
					navigator.cancelScroll();
				}
				suppressPaint = true;
				AppConfig.mainApp.gameCanvas.resizeTo(newWidth, newHeight, this, 2);
				AppConfig.mainApp.settingsScreen.advance();
				AppConfig.hasUpdate = true;
				refreshPage();
				suppressPaint = false;
				repaint();
			}
		}
	}
	private void applyLayout()
	{
		// reset the scrollbar before measuring
		ScrollBarView.init();
		ScrollBarView.release();
		// pass the scrollbar width and the text extent
		AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, textY);
		// set total lines, visible lines, and row height
		AppConfig.mainApp.optionsScreen.setItems(pager.lineCount, pager.visibleLines, pager.rowHeight);
		// move the scrollbar view to the first visible line
		AppConfig.mainApp.optionsScreen.scrollTo(pager.startLine);
	}
	private void openTranslation()
	{
		loading = true;
		resetPageModel();
		AppConfig.notifyEnabled = true;
		DownloadScreen selector = new DownloadScreen(AppConfig.mainApp, this, (byte) 19);
		boolean fileMode = AppConfig.stepMode == 1; // if true we use regular files
		String basePath;
		if (fileMode)
		{
			basePath = new StringBuffer("HablolMatin_Data/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
		}
		else
		{
			// else it is read from the bundled data
			basePath = new StringBuffer("/mth.da/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/com").toString();
		}
		selector.configure(1, 1, basePath, fileMode);
		// and finally we show it
		AppConfig.mainApp.setCanvas(selector);
	}

	private void refreshPage()
	{
		// preserve the first visible line offset
		int startLine = pager.getStartPosition();
		// toggle the layout orientation flag
		AppConfig.hasUpdate = !AppConfig.hasUpdate;
		// dimension the pagination area for the new orientation
		computeLayout();
		// restart line state under the new dimensions
		pager.clearCache();
		// align styling with the freshly sized canvas
		resetView();
		// rewrite startLine so pagination resumes at the
		// content offset captured before the geometry change
		pager.moveToPosition(startLine);
		// keep the scrollbar viewport on the visible span
		AppConfig.mainApp.optionsScreen.scrollTo(pager.startLine - 1);
		// lay out the page under the new measure
		renderPage();
		// trigger a frame refresh to display the result
		repaint();
	}
	private void computeLayout()
	{
		if (AppConfig.hasUpdate)
		{
			// width minus footer minus margins
			textWidth = AppConfig.screenHeight - ScreenRenderer2.footerHeight - ScrollBarView.itemWidth - 4;
			textY = AppConfig.screenWidth - overlay.getHeight();
		}
		else
		{
			// width minus two margins minus margins
			textWidth = AppConfig.screenWidth - (AppConfig.fontFamily << 1) - ScrollBarView.itemWidth - 4;
			textY = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight - overlay.getHeight();
		}

		// set coordinates for drawing text
		if (AppConfig.hasUpdate)
		{
			contentY = 0;
			// shifted right
			contentX = ScrollBarView.itemWidth + 2;
		}
		else
		{
			contentY = ScreenRenderer2.headerHeight;
			contentX = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
		}
	}
	private void drawPageImage()
	{
		// get the drawing context for the lines
		Graphics lines = AppConfig.logoImage.getGraphics();
		// rotate the overlay when the page is rotated
		if (AppConfig.hasUpdate)
		{
			lines.drawImage(AppConfig.mainApp.painter.rotate(overlay.getBuffer()), 0, (AppConfig.screenHeight - ScreenRenderer2.footerHeight - overlay.getWidth()) / 2, 0);
		}
		else
		{
			lines.drawImage(overlay.getBuffer(), (AppConfig.screenWidth - overlay.getWidth()) / 2, AppConfig.screenHeight - ScreenRenderer2.footerHeight - overlay.getHeight(), 0);
		}
	}

	public final void renderPage()
	{
		// recreate the buffer when the page is rotated
		if (AppConfig.hasUpdate)
		{
			AppConfig.logoImage = null;
			AppConfig.logoImage = Image.createImage(AppConfig.screenHeight, AppConfig.screenWidth);
		}
		// get the drawing context for the lines
		Graphics lines = AppConfig.logoImage.getGraphics();
		// draw the background
		AppConfig.mainApp.gameCanvas.drawBackground(lines, AppConfig.hasUpdate);
		// draw the scrollbar
		AppConfig.mainApp.optionsScreen.draw(lines);
		// set graphics object for line drawing
		pager.setGraphics(lines);
		// set coordinates for drawing text
		pager.recordPosition(contentX, contentY);
		// draw line texts
		pager.draw();
		// rotate the rendered buffer when the page is rotated
		if (AppConfig.hasUpdate)
		{
			AppConfig.logoImage = AppConfig.mainApp.painter.rotate(AppConfig.logoImage);
			lines = AppConfig.logoImage.getGraphics();
		}
		Graphics bottom = lines;
		if (!AppConfig.hasUpdate)
		{
			// draw the top label with current chapter info
			AppConfig.mainApp.commandHandler.drawLabel(bottom, chapter, currentPage);
		}
		// draw the toolbar button labels corresponding to the active mode
		int barH;
		if (menuOpen)
		{
			// initialize the menu toolbar at the bottom and capture
			// consumed width to position text elements
			barH = AppConfig.mainApp.commandHandler.drawSegments(bottom, (byte) 5, (byte) 0, (byte) 3);
		}
		else
		{
			if (popupShown)
			{
				barH = AppConfig.mainApp.commandHandler.drawSegments(bottom, (byte) 1, (byte) 0, (byte) 2);
			}
			else
			{
				// initialize and draw the main toolbar
				barH = AppConfig.mainApp.commandHandler.drawSegments(bottom, (byte) 4, (byte) 0, (byte) 3);
			}
		}
		if (firstPage != lastPage)
		{
			// widest form of the page label, used to check the available space
			String pageInfo = new StringBuffer().append(lastPage - firstPage + 1).append("/").append(lastPage - firstPage + 1).toString();
			String pageInfo22;
			if ((AppConfig.mainApp.searchScreen.measureText(pageInfo) + barH + AppConfig.mainApp.commandHandler.getArrowWidth()) > AppConfig.screenWidth)
			{
				pageInfo22 = new StringBuffer().append(currentPage - firstPage + 1).toString();
			}
			else
			{
				pageInfo22 = new StringBuffer().append(currentPage - firstPage + 1).append("/").append(lastPage - firstPage + 1).toString();
			}
			int pageInfoW = AppConfig.mainApp.searchScreen.measureText(pageInfo22) + 4;
			if (currentPage == firstPage)
			{
				AppConfig.mainApp.commandHandler.drawArrows(bottom, false, true, pageInfoW);
			}
			else if (currentPage == lastPage)
			{
				AppConfig.mainApp.commandHandler.drawArrows(bottom, true, false, pageInfoW);
			}
			else
			{
				AppConfig.mainApp.commandHandler.drawArrows(bottom, true, true, pageInfoW);
			}
			int pageInfoX = (AppConfig.screenWidth - AppConfig.mainApp.searchScreen.measureText(pageInfo22)) / 2;
			int pageInfoY = AppConfig.screenHeight - (ScreenRenderer2.footerHeight - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2 - AppConfig.mainApp.searchScreen.getGlyphHeight();
			if (AppConfig.cacheEnabled)
			{
				AppConfig.mainApp.searchScreen.drawText(bottom, pageInfo22, pageInfoX, pageInfoY, (byte) 0);
			}
			else
			{
				AppConfig.mainApp.searchScreen.drawText(bottom, pageInfo22, pageInfoX, pageInfoY, (byte) 2);
			}
		}
		// draw page content to screen
		drawPageImage();
	}
	private void scrollBack()
	{
		if (pager.startLine != 0)
		{
			// step backward one logical line in the paginator
			pager.previousLine();
			// scroll the header viewport backward
			AppConfig.mainApp.optionsScreen.scrollBackward();
			// re-render the page at the new scroll offset
			renderPage();
			// blit the rendered frame to the screen
			repaint();
		}
	}

	public final void scrollForward()
	{
		if (!pager.atEnd)
		{
			// advance one logical line in the paginator
			pager.nextLine();
			// scroll the header viewport forward
			AppConfig.mainApp.optionsScreen.scrollForward();
			// re-render the page at the new scroll offset
			renderPage();
			// blit the rendered frame to the screen
			repaint();
		}
	}
	private void resetView()
	{
		// set the image width for drawing.
		pager.setWidth(textWidth);
		// set the coordinate where lines are stacked
		pager.setOffset(textY);
		// clear previous state before re-configuring
		pager.reset();
		// check for rotated layout
		if (AppConfig.hasUpdate)
		{
			// pre-load the total lines in page
			applyLayout();
			// no header offset when rotated
			AppConfig.mainApp.optionsScreen.setViewSize(0, 0);
		}
		else
		{
			// pre-load the total lines in page
			applyLayout();
			// set header offset
			AppConfig.mainApp.optionsScreen.setViewSize(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
		}
	}
	private void resetPageModel()
	{
		// query current line position (result unused)
		pager.getStartPosition();
		// reset the paginator state
		pager.initState();
	}

	private void updatePageRange()
	{
		// store the last page of the chapter
		lastPage = AppConfig.mainApp.painter.countFor(chapter);
		if (currentPage == 0 && (chapter == 1 || chapter == 9))
		{
			// advance past page zero for chapters 1 and 9
			currentPage++;
		}
		// show current page for chapter
		overlay.showPage(chapter, currentPage, lastPage);
	}
	private void startLoadThread()
	{
		new Thread(new LoadTask(this)).start();
	}
	private void loadPageData()
	{
		pager.initState();
		computeLayout();
		// read a whole page binary data
		pageData = AppConfig.mainApp.fontScreen.getVerseBytes((short) chapter, (short) currentPage);
		// drop a trailing or leading -32 marker byte
		if (pageData[pageData.length - 1] == -32)
		{
			byte[] tmp = new byte[pageData.length - 1];
			System.arraycopy(pageData, 0, tmp, 0, tmp.length);
			pageData = null;
			pageData = tmp;
		}
		if (pageData[0] == -32)
		{
			byte[] tmp = new byte[pageData.length - 1];
			System.arraycopy(pageData, 1, tmp, 0, tmp.length);
			pageData = null;
			pageData = tmp;
		}

		pager.setTextBytes(pageData);
		resetView();
		renderPage();
	}
	public final boolean previousPage()
	{
		if (currentPage > firstPage)
		{
			// simply go the previous page
			currentPage--;
			// check for threaded parsing
			if (AppConfig.mainApp.fontScreen.useFast)
			{
				// load the page on a background thread
				startLoadThread();
			}
			else
			{
				loadPageData();
			}
			return true;
		}
		else
		{
			// check for chapter change to previous chapter
			if (AppConfig.lastAction == 1)
			{
				if (chapter > 1)
				{
					// start from the first page
					currentPage = 1;
					// move to the previous chapter
					chapter--;
					// update the first and last pages
					updatePageRange();
					// read current page data
					loadPageData();
					return true;
				}
			}
		}
		return false;
	}
	public final boolean nextPage()
	{
		if (currentPage < lastPage)
		{
			// simply go to next page
			currentPage++;
			// read current page data
			loadPageData();
			return true;
		}
		else
		{
			// check for chapter change to next chapter
			if (AppConfig.lastAction == 1)
			{
				if (chapter < 114)
				{
					// reset page index to the first page
					currentPage = 1;
					// increment chapter if it doesnt exceed the total
					chapter++;
					// update the first and last pages
					updatePageRange();
					// read current page data
					loadPageData();
					return true;
				}
			}
			else
			{
				// check for reloop from the last page to first one
				if (AppConfig.lastAction == 2)
				{
					// reset the current page to the first page
					currentPage = 0;
					// and update the last and first pages
					updatePageRange();
					// read current page data
					loadPageData();
					return true;
				}
			}
		}
		return false;
	}

	protected final void keyPressed(int keyCode)
	{
		if (!loading && !AppConfig.mainApp.pageScreen.paused)
		{
			// check for mode of the panel
			if (menuOpen)
			{
				switch (keyCode)
				{
					case -22:
					case -11:
					case -7:
						{
							// return to the main screen
							menuOpen = false;
							navigator.cancelScroll();
							renderPage();
							repaint();
						}
						break;
					case -21:
					case -6:
					case -5:
						{
							// store selected index
							int selectedItem = navigator.selectedIndex;
							// reset scroll values for drawing new entries
							navigator.cancelScroll();
							// reset the top item in listing panel
							navigator.resetWindow();
							// disable showing menu
							menuOpen = false;
							// depending on selected index
							switch (optionOrder[selectedItem])
							{
								case 0:
									{
										// enable loading flag
										loading = true;
										// reset page model
										resetPageModel();
										// pass the current chapter and page
										AppConfig.mainApp.soundScreen.setPageContext(chapter, chapter, chapter, currentPage, this);
										// show the canvas
										AppConfig.mainApp.setCanvas(AppConfig.mainApp.soundScreen);
									}
									break;
								case 1:
									{
										// redraw the page from its current line
										redrawFromStart();
									}
									break;
								case 2:
									{
										// rotate the page
										refreshPage();
									}
									break;
								case 3:
									{
										// do open translation source page
										openTranslation();
									}
									break;
								case 4:
									{
										// enable loading flag
										loading = true;
										// reset page model
										resetPageModel();
										// enable notifiers
										AppConfig.notifyEnabled = true;
										// create the next canvas
										DownloadScreen indexCanvas = new DownloadScreen(AppConfig.mainApp, this, (byte) 5);
										// reset the context
										indexCanvas.initState();
										// show the panel
										AppConfig.mainApp.setCanvas(indexCanvas);
									}
									break;
							}
						}
						break;
					case -2:
						{
							// select the next item in list
							navigator.moveDown();
							drawPopupOverlay();
							repaint();
						}
						break;
					case -1:
						{
							// select previous list item
							navigator.moveUp();
							drawPopupOverlay();
							repaint();
						}
						break;
				}
			}
			else
			{
				// check for active popup menu
				if (popupShown)
				{
					// determine type of the popup
					switch (popupType)
					{
						case 1:
						case 2:
							{
								// check for key event
								switch (keyCode)
								{
									case -21:
									case -6:
									case -5:
										{
											// close the popup
											popupShown = false;
											// revert the popup type back to zero
											popupType = 0;
											// reset related states
											overlay.handleKey(-5);
											drawPageImage();
										}
										break;
								}
							}
							break;
					}
				}
				else
				{
					// select item through number and symbol keys
					if (keyCode >= KEY_POUND && keyCode <= KEY_NUM9)
					{
						// ignore while the overlay is busy
						if (!overlay.isPlaying())
						{
							// disable showing menu(if any)
							menuOpen = false;
							// determine chosen selection
							switch (keyCode)
							{
								case KEY_NUM0:
									{
										// do open translation source page
										openTranslation();
									}
									break;
								case KEY_NUM4:
									{
										// enable loading flag
										loading = true;
										// reset page model
										resetPageModel();
										// open the reader screen
										ContentsScreen readerCanvas = new ContentsScreen();
										// set up as the recitation twin does (ReadingCanvas.openSearch)
										readerCanvas.openSearch(this, chapter, currentPage, 0, AppConfig.sortOrder, AppConfig.styleNamesB[AppConfig.sortOrder], AppConfig.cipherTableB[AppConfig.sortOrder], (byte) 1);
										AppConfig.mainApp.setCanvas(readerCanvas);
									}
									break;
								case KEY_STAR:
									{
										// redraw the page from its current line
										redrawFromStart();
									}
									break;
								case KEY_POUND:
									{
										// rotate the page
										refreshPage();
									}
									break;
							}
						}
					}

					// check for key events that control the overlay subs
					if (overlay.handleKey(keyCode))
					{
						return;
					}

					// check if the event is in one of the shortcut regions
					switch (keyCode)
					{
						case -22:
						case -7:
							{
								// only happens when the overlay isnt
								// taking keyboard input from the user
								if (!overlay.isPlaying())
								{
									// return to the parent screen at the current page
									((ChapterSession) parentCanvas).openPage(chapter, currentPage, 114, 1);
									// show the page
									AppConfig.mainApp.setCanvas(parentCanvas);
								}
							}
							break;
						case -21:
						case -6:
						case -5:
							{
								// only happens when the overlay is idle
								if (!overlay.isPlaying())
								{
									// open the option menu
									menuOpen = true;
									// create an array for choices with order
									// store the corresponding order for showing menu items
									optionOrder = new byte[5];
									optionOrder[0] = 0;
									optionOrder[1] = 1;
									optionOrder[2] = 2;
									optionOrder[3] = 3;
									optionOrder[4] = 4;
									// create our menu items
									byte[][] menuItems = new byte[5][];
									byte[][] menuTexts = {
											// labels 0-4 as ChapterSession's menu rows 10, 1, 2, 15, 7
											{ 24, 22, 1, 32, 16, -33, 5, 13, 8, 22, 113 },
											{ 5, 92, 33, 33, 13, -33, 0, 24, 11, 0, 61, 28, -33, 98, 110, 111, -33, -57, -56, -58 },
											{ 50, 13, 9, 16, -33, 21, 6, 112, -33, -57, -63, -58 },
											{ 5, 27, 76, 33, 55, 1, 4 },
											{ 12, 0, 29, 25, 22, 1 }
									};

									for (int index = 0; index < 5; index++)
									{
										menuItems[index] = menuTexts[optionOrder[index]];
									}
									// initialize the navigation panel
									ListPanel navPanel = navigator;
									navPanel.configure(menuItems.length);
									navigator.setEntries(menuItems, this);
									navigator.resetWindow();
									// trigger a frame refresh to display the result
									repaint();
								}
							}
							break;
						case -4:
							{
								// only in the rotated layout
								if (AppConfig.hasUpdate)
								{
									// step backward one logical page in the paginator
									scrollBack();
								}
							}
							break;
						case -3:
							{
								// only in the rotated layout
								if (AppConfig.hasUpdate)
								{
									// advance logical page in the paginator
									scrollForward();
								}
							}
							break;
						case -2:
							{
								// only in the normal layout
								if (!AppConfig.hasUpdate)
								{
									// advance logical page in the paginator
									scrollForward();
								}
							}
							break;
						case -1:
							{
								// only in the normal layout
								if (!AppConfig.hasUpdate)
								{
									// step backward one logical page in the paginator
									scrollBack();
								}
							}
							break;
					}
				}
			}
		}
	}

	private void redrawFromStart()
	{
		// store current line position
		int startLine = pager.getStartPosition();
		// configure the paginator for the next layout
		pager.nextPage();
		// also reset line cache
		pager.clearCache();
		// apply the layout to the paginator
		resetView();
		// rewrite startLine because ResetView() is resetting that
		pager.moveToPosition(startLine);
		// set the view for header
		AppConfig.mainApp.optionsScreen.scrollTo(pager.startLine);
		// layout the page content
		renderPage();
		// trigger a frame refresh to display the result
		repaint();
	}

	private void drawPopupOverlay()
	{
		// get the drawing context for the lines
		Graphics lines = AppConfig.logoImage.getGraphics();
		// draw items inside the navigator
		navigator.paint(lines);
	}

	private void openPopup(byte popupType, byte[] menuItemsIndex)
	{
		// flag that we have an active popup
		// and show it above everything else
		popupShown = true;
		// set the type of the popup for rendering and key handling
		this.popupType = popupType;
		// draw widgets according to popup type
		switch (popupType)
		{
			case 1:
			case 2:
				{
					AppConfig.mainApp.splashScreen.show(this, menuItemsIndex, (byte) 1, (byte) 1);
				}
				break;
		}
	}

	public final void openSearchPopup()
	{
		openPopup((byte) 1, new byte[]
					  {
					  });
	}

	public final void openIndexPopup()
	{
		openPopup((byte) 2, new byte[]
					  {
					  });
	}

	protected final void keyRepeated(int keyCode)
	{
		keyPressed(keyCode);
	}

	protected final void pointerDragged(int x, int y)
	{
		// update the end pointer coordinates of gesture
		AppConfig.mainApp.aboutScreen.updateEndPoint(x, y);

		switch (AppConfig.mainApp.aboutScreen.detectGesture())
		{
			case 21: // vertical swipe downward
				{
					keyPressed(-2);
				}
				break;
			case 22: // horizontal swipe rightward
				{
					keyPressed(-4);
				}
				break;
			case 23: // vertical swipe upward
				{
					keyPressed(-1);
				}
				break;
			case 24: // horizontal swipe leftward
				{
					keyPressed(-3);
				}
				break;
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		// initialize the start pointer coordinates of gesture
		AppConfig.mainApp.aboutScreen.setStartPoint(x, y);
	}

	protected final void pointerReleased(int x, int y)
	{
		// ignore if the pointer was swiped to one side
		if (!AppConfig.mainApp.aboutScreen.swiped)
		{
			// initialize the end pointer coordinates of gesture
			AppConfig.mainApp.aboutScreen.setEndPoint(x, y);
			// we use the end gesture value here
			switch (AppConfig.mainApp.aboutScreen.detectGesture())
			{
				case 10: // tap in the top zone
					{
						// only handled in the rotated layout
						if (!AppConfig.hasUpdate)
						{
							return;
						}
					}
					break;
				case 20: // tap in the content zone
					break;
				case 31: // left part of the bottom zone
					{
						// simulate the left soft key
						keyPressed(-6);
						return;
					}
				case 32: // middle part of the bottom zone
					{
						// simulate the select key
						keyPressed(-5);
						return;
					}
				case 33: // right part of the bottom zone
					{
						// simulate the right soft key
						keyPressed(-7);
						return;
					}
				default:
					{
						return;
					}
			}
			// check for active menu first
			if (menuOpen)
			{
				// save selected index for later use
				int selectedItem = navigator.selectedIndex;
				// check if a selection is made
				int mskIndex = -1; // return value
				if ((mskIndex = navigator.handleTouch(x, y)) != -1)
				{
					if (mskIndex == selectedItem)
					{
						// simulate the select key
						keyPressed(-5);
					}
					else
					{
						// redraw the navigator
						drawPopupOverlay();
						repaint();
					}
				}
			}
			else
			{
				// check if popup is still on screen
				if (!popupShown)
				{
					// delegate the event to the page overlay
					if (overlay.handlePointer(x, y))
					{
						// first draw page contents
						drawPageImage();
					}
				}
			}
		}
	}

	static void initialize(PageCanvas canvas)
	{
		// hide the loading screen
		AppConfig.mainApp.settingsScreen.advance();
		// create the overlay
		canvas.overlay = new PagerController(canvas, (byte) 0x14, (byte) 0);
		// update the first and last pages
		canvas.updatePageRange();
		// load synchronously unless background loading is enabled
		if (!AppConfig.mainApp.fontScreen.useFast)
		{
			// read current page data
			canvas.loadPageData();
			// allow paintings
			canvas.suppressPaint = false;
			// clear the loading flag
			canvas.loading = false;
			// perform a repaint to display text
			canvas.repaint();
		}
		else
		{
			// read current page data
			canvas.startLoadThread();
		}
	}

	static int getChapter(PageCanvas canvas)
	{
		return canvas.chapter;
	}

	static boolean clearSuppressPaint(PageCanvas canvas)
	{
		canvas.suppressPaint = false;
		return false;
	}

	static boolean clearLoading(PageCanvas canvas)
	{
		canvas.loading = false;
		return false;
	}

	static void reloadPage(PageCanvas canvas)
	{
		canvas.loadPageData();
	}

	public static void prepareData()
	{
		// reset the page store
		AppConfig.mainApp.fontScreen.updatePath();
		// and now prepare page
		AppConfig.mainApp.fontScreen.enableIndex();
		// finish the preparation
		AppConfig.mainApp.fontScreen.setSingleBlock();
	}
	public final void paint(Graphics g)
	{
		if (suppressPaint)
		{
			// show only a loading screen
			AppConfig.mainApp.settingsScreen.paint(g);
		}
		else
		{
			// check if page is to be loaded
			if (loading)
			{
				// enbale suppress flag
				suppressPaint = true;
				// show the loading screen
				AppConfig.mainApp.settingsScreen.reset(this, 3);
				// create a runnable to set up objects
				CanvasStarter thread = new CanvasStarter(this);
				// run the initializer on the current thread
				new Thread(thread).run();
			}
			else
			{
				// draw the background image
				g.drawImage(AppConfig.logoImage, 0, 0, 0);
				if (navigator.isScrolling())
				{
					navigator.paintOverlay(g);
				}
				// check the navigator is paused
				if (menuOpen && AppConfig.mainApp.pageScreen.paused)
				{
					// do draw the list if active
					AppConfig.mainApp.pageScreen.paint(g);
				}
				else
				{
					// check if a message box is shown
					if (popupShown)
					{
						// draw a message box on top of others
						AppConfig.mainApp.splashScreen.paint(g);
					}
				}
			}
		}
	}
}
