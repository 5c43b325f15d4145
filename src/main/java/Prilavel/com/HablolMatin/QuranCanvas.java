/*
 * Full-screen canvas that shows stored news pages, one record per page, and lets the user page,
 * scroll, rotate, delete and fetch new pages. ResetBuffer first draws each visible change into the
 * shared off-screen image AppConfig.logoImage, and paint then copies that image to the screen with
 * any menu overlay on top. Until the first paint has run finishLoading, the Quran flag makes keys
 * do nothing and paint shows loading progress. keyPressed dispatches by state in a fixed order:
 * number keys, outstanding request, no pages, open command menu, then normal paging and scrolling.
 * Pointer gestures are turned into the same key codes, and a fetch starts a RequestThread whose
 * reply SubCodeFun stores in pageStore before the page list is reloaded.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuranCanvas extends Canvas {
    /**
     * Values for searchState. While a request is pending, only RESULTS and ERROR let a key dismiss
     * the message, so LOADING ignores every key.
     */
    private final static byte SEARCH_STATE_LOADING =
        1;
    private final static byte SEARCH_STATE_RESULTS =
        2;
    private final static byte SEARCH_STATE_ERROR =
        3;
    /**
     * The texts are byte arrays passed to splashScreen.show. ResetBuffer picks noFileFoundShortTxt
     * when AppConfig.fontSize is 0 and noFileFoundTxt otherwise.
     */
    private final static byte[] helpText =
        { 2, 13, 98, 13, 0, 12, 30, -33, 0, 12, 5, 37,
          1, 78, -33, 21, 33, 66, 13, -33, 24, 22, 31,
          -33, 2, 1, 68, 11, -51 };
    private final static byte[] noFileFoundTxt =
        {2,13,0,30,-33,21,69,1,29,11,28,-33,8,11,32,11,-33,5,13,32,112,-33,
        0,9,37,1,12,-33,24,13,20,-33,0,18,62,0,12,-33,98,13,34,24,31,-33,
        54,37,109,-33,0,19,22,6,33,112,-33,10,102,22,113,-33,2,13,26,61,
        12,15,1,24,31,-33,12,0,-33,0,24,6,58,1,35,-33,24,22,1,32,33,11,-33,-51};
    private final static byte[] noFileFoundShortTxt =
        { 2, 13, 0, 30, -33, 21, 69, 1, 29, 11, 28,
          -33, 0, 9, 37, 1, 12, -33, 24, 13, 20, -33, 0,
          18, 62, 0, 12, -33, 54, 37, 109, -33, 0, 19,
          22, 6, 33, 112, -33, 10, 102, 22, 113, -33, 2,
          13, 26, 61, 12, 15, 1, 24, 31, -33, 12, 0, -33,
          0, 24, 6, 58, 1, 35, -33, 24, 22, 1, 32, 33, 11, -51 };
    private final static byte[] sendRequestTxt =
        { 19, 81, 95, 1, -33, 21, 25, 6, 17, 13, -33, 2,
          22, 1, 24, 33, 11, -51 };
    
    private HablolMatin HablolMatin;
    private MessageBox splashScreen;
    /**
     * True until finishLoading has laid out the first page. While it is set, keys are ignored and
     * paint shows loading progress instead of the buffer.
     */
    private boolean Quran = true;
    /**
     * True while the command menu built in keyPressed is open. It changes paint, key dispatch and
     * the footer segments drawn by ResetBuffer.
     */
    private boolean MainCanvas3 = false;
    /**
     * Set by the first loading paint, so later paints draw progress instead of starting the load
     * again. finishLoading clears it.
     */
    private boolean copied = false;
    private boolean NoFileFound = false;
    /**
     * True from the start of a fetch until a key dismisses the reply message or a successful reply
     * is stored. All other key handling is skipped in the meantime.
     */
    private boolean waitListGot = false;
    private byte searchState = SEARCH_STATE_RESULTS;
    private Object MenuCanvas;
    private int screenHeight, screenWidth;
    private PageRenderer listScreen;
    /**
     * pageNo is a 1-based index into pageNos, bounded by startPageNo and pageLen. dx and dy are
     * the text origin given to PageRenderer.recordPosition.
     */
    private int pageLen, startPageNo, pageNo, dx, dy;
    private int[] pageNos;
    private NewsStore pageStore;
    
    /**
     * Reads shared screens from AppConfig.mainApp, so the main app must be set up first. MM is
     * kept as the canvas to return to on exit.
     */
    public QuranCanvas(Object MM) {
    	setFullScreenMode(true);
    	HablolMatin = AppConfig.mainApp;
    	MenuCanvas = MM;
    	listScreen = AppConfig.mainApp.listScreen;
    	splashScreen = AppConfig.mainApp.splashScreen;
    	pageStore = new NewsStore();
    	reloadPages();
    }
    
    /**
     * Rebuilds pageNos from the record store and resets the view to the first page. It sets
     * NoFileFound when the store holds no records.
     */
    private void reloadPages( )
    {
        NewsStore _NewsStore = pageStore;
        int[] jx = RecordStoreHelper.listRecordIds(_NewsStore.recordStore);
        int[] pageNos = null;
        if (jx == null  ||  jx.length == 0 ) {
            pageNos = jx;
        } else {
            // Record ids, newest first
            pageNos = jx;
            boolean sorted = false;
            int len = pageNos.length;
            // Bubble sort into descending id order, reordering the array returned by listRecordIds
            // in place. For ids 3, 7, 5 the first pass gives 7, 5, 3, and a second pass with no
            // swaps ends the loop.
            while( sorted == false ) {
                sorted = true;
                for( int k = 0; k != len - 1; k++ )
                    if( pageNos[k] < pageNos[k + 1] ) {
                        int t = pageNos[k];
                        pageNos[k] = pageNos[k + 1];
                        pageNos[k + 1] = t;
                        sorted = false;
                    }
            }
        }
        this.pageNos = pageNos;
        // An empty store still gets pageLen 1 and pageNo 1. Paging keys therefore stay within
        // bounds, and ResetBuffer shows no page counter.
        if( this.pageNos == null  ||  this.pageNos.length == 0 ) {
            pageNo = 1;
            startPageNo = 1;
            pageLen = 1;
            NoFileFound = true;
        } else {
            startPageNo = 1;
            pageLen = pageNos.length;
            pageNo =  1;
            NoFileFound = false;
        }
    }
    
    protected final void sizeChanged(int w, int h) {
    	// Acts only after loading, only while this canvas is shown, and only when the new size is
    	// the configured size with width and height swapped.
    	if(HablolMatin.getCurrentDisplayable()==this && w==AppConfig.screenHeight && h==AppConfig.screenWidth && !Quran ){
	    	HablolMatin.gameCanvas.resizeTo(w, h, this, 1);
			MainCanvas3 = false;
			HablolMatin.settingsScreen.advance();
			copied = false;
			// hasUpdate is forced true so that the toggle in setOrientation leaves it false, which
			// gives the normal, unrotated layout whatever the previous mode was.
			AppConfig.hasUpdate = true;
			setOrientation( );
    	}
    }

    public final void paint(Graphics g) {
        if( Quran ) {
            // The first loading paint resets the progress screen and starts the layout. Paints
            // that arrive while copied is set only draw progress.
            if( !copied ) {
        		copied = true;
                HablolMatin.settingsScreen.reset(this, 4 );
        		PaintTask paintTask = new PaintTask(this);
        		// run() is called directly, not start(), so finishLoading executes on the painting
        		// thread and completes before paint returns.
        		new Thread(paintTask).run();
            } else {
            	HablolMatin.settingsScreen.paint( g );
            }
            return;
        }
        // Everything else is already composed in the off-screen buffer by ResetBuffer or
        // drawOverlay.
        g.drawImage(AppConfig.logoImage, 0, 0, 0);
        // While the menu is scrolling, only its overlay is painted over the buffer.
        if( AppConfig.mainApp.pageScreen.isScrolling() ) {
        	AppConfig.mainApp.pageScreen.paintOverlay( g );
        	return;
        }
        if( MainCanvas3  &&  AppConfig.mainApp.pageScreen.paused ) {
        	AppConfig.mainApp.pageScreen.paint( g );
        }
    }

    /**
     * Dispatches by state in priority order. Each later stage runs only if no earlier stage
     * returned.
     */
    protected final void keyPressed(final int code) {
        if( Quran ) {
            return;
        }

        // KEY_POUND to KEY_NUM9 covers the positive codes 35 to 57, so the negative codes used
        // below never enter this switch. Nothing returns after it, so a digit pressed while the
        // menu is open can also reach the menu branch below and close it.
        if( !waitListGot  &&  (code >= KEY_POUND)  &&  (code <= KEY_NUM9) ) {
            switch( code )
            {
                case KEY_POUND:
                    MainCanvas3 = false;
                    setOrientation( );
                    break;
                case KEY_STAR:
                    MainCanvas3 = false;
                    PageLanguage( );
                    break;
                case KEY_NUM1:
                    // Scrolls the text back and moves optionsScreen to the line before the new
                    // start line, using 0 when startLine is 1 or less.
                    if(HablolMatin.listScreen.scrollBackward() == true) {
                        if(listScreen.startLine <= 1) {
                        	HablolMatin.optionsScreen.scrollTo(0);
                            ResetBuffer();
                            repaint();
                        } else {
                        	HablolMatin.optionsScreen.scrollTo(listScreen.startLine - 1);
                            ResetBuffer();
                            repaint();
                        }
                    }
                    break;
                case KEY_NUM3:
                    // Forward scrolling also keeps optionsScreen one line before
                    // listScreen.startLine, as the backward case does.
                    if(HablolMatin.listScreen.scrollForward() == true) {
                    	HablolMatin.optionsScreen.scrollTo(listScreen.startLine - 1);
                        ResetBuffer();
                        repaint();
                    }
                    break;
            }
        }

        // While waiting, every key is consumed. In the loading state none of them act; after a
        // reply, three codes clear the wait, set NoFileFound again if the store is empty, and
        // redraw.
        if( waitListGot ) {
            switch( searchState ) {
                case SEARCH_STATE_RESULTS:
                case SEARCH_STATE_ERROR:
                    switch( code ) {
                        case -21:
                        case -6:
                        case -5:
                            waitListGot = false;
                            if( pageNos == null  ||  pageNos.length == 0 ) {
                                NoFileFound = true;
                            }
                            ResetBuffer();
                            repaint();
                            break;
                    }
                    break;
            }
            return;
        }

        // With no pages there are only two actions: fetch new content, or clear the store and
        // switch to gameCanvas.
        if( NoFileFound ) {
            switch( code )
            {
                case -5:
                case -6:
                case -21:
                    GetNewContentFun( );
                    break;
                case -22:
                case -7:
                    pageStore.clearRecords();
                    HablolMatin.setCanvas(HablolMatin.gameCanvas);
                    break;
            }
            return;
        }

        // With the menu open, two codes move the selection and redraw only the overlay, the select
        // codes run the chosen entry, and any other key closes the menu.
        if( MainCanvas3 ) {
            if( code == -1 ) {
            	AppConfig.mainApp.pageScreen.moveUp();
                drawOverlay( );
                repaint();
            } else {
                if( code == -2 ) {
                	AppConfig.mainApp.pageScreen.moveDown();
                    drawOverlay( );
                    repaint();
                } else {
                    if( (code == -5)  ||  (code == -6)  ||  (code == -21) ) {
                        int k = AppConfig.mainApp.pageScreen.selectedIndex;
                        AppConfig.mainApp.pageScreen.cancelScroll();
                        MainCanvas3 = false;
                        // These indices match the order of the four entries built in cmdTxt below,
                        // so adding or reordering entries means changing both places.
                        switch( k ) {
                            case 0: GetNewContentFun( ); break;
                            case 1: DeleteContent( ); break;
                            case 2: PageLanguage( ); 	break;
                            case 3: setOrientation( ); break;
                        }
                    } else {
                    	AppConfig.mainApp.pageScreen.cancelScroll();
                        MainCanvas3 = false;
                        ResetBuffer();
                        repaint();
                    }
                }
            }
            return;
        }

        switch( code ) {
            // Leaves the canvas: it stops any menu scroll, deletes all stored pages and shows the
            // canvas passed to the constructor.
            case -22:
            case -7:
                if( MainCanvas3 == false ) {
                	AppConfig.mainApp.pageScreen.cancelScroll();
                    pageStore.clearRecords();
                    HablolMatin.setCanvas((MenuCanvas) MenuCanvas);
                } else {
                    MainCanvas3 = false;
                    ResetBuffer();
                    repaint();
                }
                break;
            case -21:
            case -6:
            case -5:
                if( MainCanvas3 == false ) {
                    MainCanvas3 = true;
                    // Four menu entries; their positions are the indices handled in the selection
                    // switch above.
                    byte[][] cmdTxt =
                        { { 10, 12, 32, 1, 18, 41, -33, 9, 37, 13 },
                          { 54, 60, 93, -33, 9, 37, 13 },
                          { 5, 92, 33, 33, 13, -33, 18, 27, 24, 41,
                            -33, -57, -56, -58 },
                          { 50, 13, 9, 16, -33, 21, 6, 112, -33,
                            -57, -63, -58 }	};
                    AppConfig.mainApp.pageScreen.configure( cmdTxt.length );
                    AppConfig.mainApp.pageScreen.setEntries( cmdTxt, this );
                    AppConfig.mainApp.pageScreen.resetWindow( );
                    repaint();
                }
                break;
            case -4:
                // Directional codes depend on the layout. When hasUpdate is set this code scrolls
                // back a line, otherwise it goes to the next page. The -3, -2 and -1 cases below
                // swap between line and page actions in the same way.
                if( AppConfig.hasUpdate ) ScrollBackwardFun( ); else DownFun( );
                break;
            case -3:
                ScrollForwardFun( );
                break;
            case -2:
                UpMoveFun( );
                break;
            case -1:
                if( AppConfig.hasUpdate ) UpFun( ); else ScrollBackwardFun( );
                break;
        }
    }

    /**
     * Handles a fetch reply. With code 200 and a leading -1 byte, the next four bytes give an id.
     * A valid id is stored in AppConfig.navCount and the rest of the data is split into records,
     * while an id of -1 shows the rest as a message. Any other reply shows helpText. data is read
     * only when code is 200, and it then needs at least five bytes.
     */
    public final void SubCodeFun(int code, final byte[] data) {
        // Reply: 0xFF marker, 4-byte id, then records separated by 0xFF
        if( (code == 200)  &&  (data[0] == -1) ) {
            byte[] ScrollBarView = new byte[4];
            byte[] data2 = new byte[data.length - ScrollBarView.length - 1];
            System.arraycopy(data, 1, ScrollBarView, 0, ScrollBarView.length);
            System.arraycopy(data, 5, data2, 0, data2.length);
            if( ByteCodec.toInt( ScrollBarView ) != -1 ) {
                AppConfig.navCount = ByteCodec.toInt( ScrollBarView );
                int d = 0, k;
                // Each -1 byte ends a record, and d marks the start of the next one. For data2 =
                // {4, 9, -1, 7} this saves {4, 9}, and the remaining {7} is saved after the loop.
                for( k = 0; k < data2.length; k++ )
                    if( data2[k] == -1 ) {
                        byte[] data3 = new byte[k - d];
                        System.arraycopy(data2, d, data3, 0, data3.length);
                        d = k + 1;
                        pageStore.save(data3);
                    }
                byte[] CurrentList = new byte[data2.length - d];
                System.arraycopy(data2, d, CurrentList, 0, CurrentList.length);
                pageStore.save(CurrentList);
                // After the records are saved, the list is reloaded so the view restarts at the
                // newest record, and that page is then laid out and drawn.
                HablolMatin.resetData();
                waitListGot = false;
                reloadPages();
                ScreenFun();
                ResetBuffer();
            } else {
                // An id of -1 leaves waitListGot set, so the message stays up until a dismiss key
                // clears it.
                searchState = SEARCH_STATE_ERROR;
                NoFileFound = false;
                splashScreen.show(this, data2, (byte)2, (byte)1);
                splashScreen.paint( AppConfig.logoImage.getGraphics( ) );
            }
            repaint();
        } else {
            // waitListGot is left unchanged; with searchState at RESULTS, a dismiss key then ends
            // the wait.
            ResetBuffer();
            searchState = SEARCH_STATE_RESULTS;
            NoFileFound = false;
            splashScreen.show(this, helpText, (byte)1, (byte)1);
            splashScreen.paint( AppConfig.logoImage.getGraphics( ) );
            repaint();
        }
    }

    /**
     * Enters the wait state, so keys only dismiss until a reply arrives, then starts the request
     * on its own thread with this canvas as connector.
     */
    private void GetNewContentFun( ) {
        MultipartUploader MultiSender = new MultipartUploader();
        MultiSender.context = this;
        // Sends AppConfig.navCount, as set by the last successful reply, as the id parameter.
        final String[] apiName = new String[] { "id", Integer.toString( AppConfig.navCount ) };
        MultiSender.state = 3;
        String url = "http://quran-news.example/HablolMatin/news_quran.php?";
        
        NoFileFound = false;
        waitListGot = true;
        searchState = SEARCH_STATE_LOADING;
        // The buffer is redrawn with NoFileFound already cleared, so the request message is
        // painted over the current page instead of the no-pages text.
        ResetBuffer();
        splashScreen.show(this, sendRequestTxt, (byte)2, (byte)0);
        splashScreen.paint( AppConfig.logoImage.getGraphics( ) );
        // The request runs on its own thread, so keys keep arriving and waitListGot holds them
        // back until the reply.
        new RequestThread(MultiSender, apiName, url ).start();
    }

    /**
     * Rebuilds optionsScreen from the current layout. Its view is sized from
     * ScrollBarView.itemWidth and screenHeight, its items come from listScreen's line count,
     * visible lines and row height, and it is positioned at startLine. It must follow
     * listScreen.reset so these counts are current.
     */
    private void ResumeFun()
    {
    	AppConfig.mainApp.optionsScreen.init();AppConfig.mainApp.optionsScreen.release();
        AppConfig.mainApp.optionsScreen.setViewSize(ScrollBarView.itemWidth, screenHeight);
        AppConfig.mainApp.optionsScreen.setItems( listScreen.lineCount, listScreen.visibleLines, listScreen.rowHeight );
        AppConfig.mainApp.optionsScreen.scrollTo( listScreen.startLine );
    }

    /**
     * Loads the record for pageNo into listScreen at the current screenWidth and screenHeight and
     * moves back to its top, so setDims must have run first. With no records, a single placeholder
     * byte is laid out instead.
     */
    private void ScreenFun() {
        listScreen.setWidth(screenWidth);
        listScreen.setOffset(screenHeight);
        byte data[] = (pageNos == null  ||  pageNos.length == 0)
                  ? new byte[] { (byte)(-33) }
                  : RecordStoreHelper.getRecord(pageStore.recordStore, pageNos[pageNo - 1]);
        listScreen.setTextBytes(data);
        listScreen.reset( );
        HablolMatin.listScreen.moveToPosition(0);
        HablolMatin.optionsScreen.scrollTo(listScreen.startLine);
        // optionsScreen sits at 0,0 in the rotated layout; otherwise it goes below the header,
        // inset by fontFamily.
        if( AppConfig.hasUpdate ) {
        	ResumeFun();
            AppConfig.mainApp.optionsScreen.setOrigin(0, 0);
        } else {
        	ResumeFun();
            AppConfig.mainApp.optionsScreen.setOrigin(AppConfig.fontFamily, ScreenRenderer2.headerHeight);
        }
    }

    /**
     * Advances listScreen with nextPage, then restores the position saved beforehand, because
     * ScreenFun moves it back to 0.
     */
    private void PageLanguage() {
        int n = listScreen.getStartPosition();
        listScreen.nextPage();
        ScreenFun();
        HablolMatin.listScreen.moveToPosition(n);
        HablolMatin.optionsScreen.scrollTo(listScreen.startLine);
        ResetBuffer();
        repaint();
    }

    /**
     * Toggles between the rotated and the normal layout. The dimensions are recomputed before
     * ScreenFun lays out the text, and the saved position is restored after it.
     */
    private void setOrientation() {
    	int oldStart = listScreen.getStartPosition();
        AppConfig.hasUpdate = AppConfig.hasUpdate == true ? false : true;
        setDims();
        ScreenFun();
        HablolMatin.listScreen.moveToPosition(oldStart);
        HablolMatin.optionsScreen.scrollTo(listScreen.startLine);
        ResetBuffer();
        repaint();
    }
    
    private void setDims( ) {
    	int offY = 0;
        if( AppConfig.hasUpdate ) {
            // In the rotated layout the width comes from screenHeight, less the footer, the scroll
            // bar width and a 4-pixel margin. For example, 320 - 20 - 6 - 4 = 290 with a 20-pixel
            // footer and a 6-pixel bar.
            screenWidth = AppConfig.screenHeight - ScreenRenderer2.footerHeight
                    - ScrollBarView.itemWidth - 4;
            screenHeight = AppConfig.screenWidth;
        } else {
            // In the normal layout fontFamily is doubled, one margin for each side. For example,
            // 240 - 8 - 6 - 4 = 222 with fontFamily 4 and a 6-pixel bar.
            screenWidth = AppConfig.screenWidth
                    - ( AppConfig.fontFamily << 1 )
                    - ScrollBarView.itemWidth - 4;
            screenHeight = AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight;
        }
        if( !listScreen.isAltRow() ) {
            // Half the gap between the line offset and the row height at PageRenderer.pageIndex.
            // dy is reduced by this amount in the normal layout only.
            offY = (listScreen.lineOffsets[PageRenderer.pageIndex] - listScreen.rowHeights[PageRenderer.pageIndex]) / 2;
        }
        if( AppConfig.hasUpdate ) {
            dy = 0;
            dx = ScrollBarView.itemWidth + 2;
        } else {
            dy = ScreenRenderer2.headerHeight;
            dy -= offY;
            dx = AppConfig.fontFamily + ScrollBarView.itemWidth + 2;
        }
    }

    /**
     * Recomposes the whole screen into AppConfig.logoImage: background, options screen and text,
     * then the no-pages message, the footer segments and the page counter. In the rotated layout,
     * a new image with swapped dimensions is drawn and rotated by ByteCodec.rotate before the
     * footer items, so those items are drawn on the rotated result.
     */
    private void ResetBuffer( ) {
        if( AppConfig.hasUpdate ) {
        	AppConfig.logoImage = null;
        	AppConfig.logoImage = Image.createImage( AppConfig.screenHeight, AppConfig.screenWidth );
        }
        Graphics g = AppConfig.logoImage.getGraphics( );
        HablolMatin.gameCanvas.drawBackground( g, AppConfig.hasUpdate );
        HablolMatin.optionsScreen.draw( g );
        listScreen.setGraphics( g );
        // Sets the text origin computed by setDims before listScreen draws.
        PageRenderer.recordPosition(dx, dy);
        this.listScreen.draw();
        if( AppConfig.hasUpdate ) {
            // Rotate the buffer for landscape mode
            AppConfig.logoImage = ByteCodec.rotate(AppConfig.logoImage);
            g = AppConfig.logoImage.getGraphics( );
        }
        if( !AppConfig.hasUpdate ) {
            HablolMatin.commandHandler.drawMessageById( g, 24 );
        }
        if( NoFileFound ) {
            NoFileFound = true;
            if( AppConfig.fontSize == 0 ) {
            	splashScreen.show(this, noFileFoundShortTxt, (byte)2, (byte)0);
            } else {
            	splashScreen.show(this, noFileFoundTxt, (byte)2, (byte)0);
            }
            splashScreen.paint(g);
        }
        // k, the value returned by drawSegments, is used below as the footer space already taken.
        // The first argument is chosen for the no-pages, menu-open or normal state.
        int k = NoFileFound == true
            ? HablolMatin.commandHandler.drawSegments(g, (byte)18, (byte)0, (byte)3)
            : MainCanvas3  ?  HablolMatin.commandHandler.drawSegments(g, (byte)5,
                (byte)0, (byte)3)
                      : HablolMatin.commandHandler.drawSegments(g, (byte)4,
                          (byte)0, (byte)3);
        // The counter only appears when there is more than one page, because reloadPages sets
        // startPageNo to 1.
        if (startPageNo != pageLen) {
            // Measures the widest label, total/total, to test whether the full form fits beside
            // the segments and arrows. With 12 pages on page 3 it tests "12/12"; if that fits it
            // shows "3/12" and sets k to its width plus 4, otherwise it shows just "3".
            String s = new StringBuffer().append(pageLen - startPageNo + 1)
                            .append("/")
                            .append(pageLen - startPageNo + 1)
                            .toString();
            if ((k + HablolMatin.searchScreen.measureText(s) +
                    HablolMatin.commandHandler.getArrowWidth()) > AppConfig.screenWidth) {
                s = new StringBuffer().append(pageNo - startPageNo + 1).toString();
                k = HablolMatin.searchScreen.measureText(s);
            } else {
                s = new StringBuffer().append(pageNo - startPageNo + 1)
                         .append("/")
                         .append(pageLen - startPageNo + 1)
                         .toString();
                k = HablolMatin.searchScreen.measureText(s) + 4;
            }
            // Arrows show only the available directions: there is no back arrow on the first page
            // and no forward arrow on the last.
            if (pageNo == startPageNo) {
                HablolMatin.commandHandler.drawArrows(g, false, true, k);
            } else {
                if (pageNo == pageLen) {
                    HablolMatin.commandHandler.drawArrows(g, true, false, k);
                } else {
                    HablolMatin.commandHandler.drawArrows(g, true, true, k);
                }
            }
            int x = (AppConfig.screenWidth -
                     HablolMatin.searchScreen.measureText(s)) / 2;
            // Centres the text vertically in the footer. With screenHeight 320, a 20-pixel footer
            // and glyph height 12, y = 320 - 4 - 12 = 304.
            int y = AppConfig.screenHeight -
                    ((ScreenRenderer2.footerHeight -
                      HablolMatin.searchScreen.getGlyphHeight()) / 2) -
                    HablolMatin.searchScreen.getGlyphHeight();
            if (AppConfig.cacheEnabled == true) {
                HablolMatin.searchScreen.drawText(g, s, x, y, (byte)0);
            } else {
                HablolMatin.searchScreen.drawText(g, s, x, y, (byte)2);
            }
        }
    }

    /**
     * Paints only the menu over the existing buffer, so moving the selection does not recompose
     * the page.
     */
    private static void drawOverlay( ) {
        Graphics g = AppConfig.logoImage.getGraphics( );
        AppConfig.mainApp.pageScreen.paint( g );
    }

    /**
     * Goes to the previous page. It does nothing on the first page; otherwise it lays out and
     * draws the new record.
     */
    private void UpFun( ) {
        if( pageNo > startPageNo ) {
            pageNo--;
            ScreenFun();
            ResetBuffer( );
            repaint();
        }
    }

    /**
     * Goes to the next page and does nothing once pageNo reaches pageLen.
     */
    private void DownFun( ) {
        if( pageNo < pageLen ) {
            pageNo++;
            ScreenFun();
            ResetBuffer( );
            repaint();
        }
    }

    /**
     * Moves the text and optionsScreen back one line together, so the two stay in step.
     */
    private void ScrollBackwardFun( ) {
    	listScreen.previousLine();
    	HablolMatin.optionsScreen.scrollBackward();
        ResetBuffer( );
        repaint();
    }

    private void ScrollUpFun() {
    	listScreen.nextLine();
    	HablolMatin.optionsScreen.scrollForward();
        ResetBuffer( );
        repaint();
    }

    /**
     * Depends on the layout: next page when rotated, next line otherwise. ScrollForwardFun below
     * swaps between line and page in the same way.
     */
    private void UpMoveFun( ) {
    	if( AppConfig.hasUpdate ) DownFun( );
        else ScrollUpFun( );
    }

    private void ScrollForwardFun( ) {
    	if( AppConfig.hasUpdate ) ScrollUpFun( );
        else UpFun( );
    }

    /**
     * Deletes the current page's record, then shows the page before it, because reloadPages resets
     * pageNo to 1. On page 3 of 5 the result is page 2 of 4, and deleting page 1 stays on page 1.
     * It reads pageNos[pageNo - 1], so a page must exist.
     */
    private void DeleteContent()
    {
        int n = pageNo;
        int key = pageNos[pageNo - 1];
        NewsStore modx = pageStore;
        RecordStoreHelper.deleteRecord(modx.recordStore, key);
        reloadPages( );
        if( n > 1 ) {
            pageNo = n - 1;
        }
        ScreenFun();
        ResetBuffer();
        repaint();
    }

    /**
     * Held keys repeat the press action, so holding a paging key keeps turning pages.
     */
    protected final void keyRepeated(int n) {
        keyPressed(n);
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        HablolMatin.aboutScreen.setStartPoint(pointerX, pointerY);
    }

    protected final void pointerReleased(int pointerX, int pointerY) {
        // Returns early when aboutScreen reports a swipe.
        if( AppConfig.mainApp.aboutScreen.swiped ) return;
        HablolMatin.aboutScreen.setEndPoint(pointerX, pointerY);
        byte val = HablolMatin.aboutScreen.detectGesture();
        int q = 0;
        switch( val ) {
            // Value 20 is handled by touch position. The other values are mapped to key codes, so
            // those taps reuse keyPressed.
            case 20:
                if( MainCanvas3 ) {
                	int k = AppConfig.mainApp.pageScreen.selectedIndex;
                    // handleTouch returns the touched entry or -1. Touching the selected entry
                    // runs it like the select key; touching another entry only redraws the menu.
                    int touched = AppConfig.mainApp.pageScreen.handleTouch(pointerX, pointerY);
                    if( touched != -1 ) {
                        if( touched == k ) {
                            keyPressed(-5);
                        } else {
                            drawOverlay( );
                            repaint();
                        }
                    }
                    break;
                }
                // The touch distance becomes a step count. In the normal layout, with headerHeight
                // 20 and rowHeight 16, a tap at y 100 gives (100 - 20) / 16 = 5 calls to
                // UpMoveFun, each of which recomposes the buffer. In the rotated layout the
                // distance from the right edge is used instead.
                int y = pointerY;
                int x = pointerX;
                if( AppConfig.hasUpdate ) {
                	q = (AppConfig.screenWidth - x) / listScreen.rowHeight;
                            for( int k = 0; k < q; k++ ) ScrollForwardFun( );
                } else {
                    if( y < AppConfig.screenHeight - ScreenRenderer2.footerHeight ) {
                    	q = (y - ScreenRenderer2.headerHeight) / listScreen.rowHeight;
                            for( int k = 0; k < q; k++ ) UpMoveFun( );
                    }
                }
                return;

            case 31:	keyPressed(-6); break;
            case 32:	keyPressed(-5); break;
            case 33:	keyPressed(-7); break;

        }
    }

    /**
     * Each drag event extends the gesture. When aboutScreen detects one of four directions, the
     * drag is replayed as the matching key code.
     */
    protected final void pointerDragged(int pointerX, int pointerY) {
        HablolMatin.aboutScreen.updateEndPoint(pointerX, pointerY);
        switch( HablolMatin.aboutScreen.detectGesture() ) {
            case 21:	keyPressed(-2); break;
            case 22:	keyPressed(-4); break;
            case 23:	keyPressed(-1); break;
            case 24:	keyPressed(-3); break;
        }
    }
    
    /**
     * Completes the first layout. Dimensions are set before ScreenFun, which uses them, and the
     * buffer is drawn after it, with a progress step before and after ScreenFun. Quran is cleared
     * last, which turns on keys and normal painting.
     */
    static void finishLoading(final QuranCanvas t) {
    	QuranCanvas QuranCanvas = t;
    	
    	QuranCanvas.HablolMatin.settingsScreen.advance();
    	QuranCanvas.setDims();
    	QuranCanvas.ScreenFun();
    	QuranCanvas.HablolMatin.settingsScreen.advance();
    	QuranCanvas.ResetBuffer();
        QuranCanvas.copied = false;
        QuranCanvas.Quran = false;
        QuranCanvas.repaint();
    }
}
