/*
 * Shows a horizontally scrolling carousel of eleven menu icons and opens the screen tied to the
 * selected icon. init creates the shared screen objects on the main app and then calls loadImages.
 * loadImages picks the big or small artwork set, sets the row layout and has drawMenu paint the
 * static backdrop once into AppConfig.logoImage. paint copies that buffer, draws the icons around
 * centerIndex shifted by scrollX, and draws the title for selectedIndex. Keys, taps and swipes
 * either select or schedule scroll tasks on the shared Timer, and the package-level static
 * accessors at the end expose the scroll and index state to other classes.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

    /**
     * Set to 10 in the constructor and read elsewhere only through getFrameDelay.
     */
    private long frameDelay;
    /**
     * Created in init; keyPressed schedules scroll tasks on it, so init must run before any arrow
     * key, tap-scroll or swipe.
     */
    private Timer timer;

    /**
     * The itemCount icons copied from itemImages starting at startIndex; paint indexes this array
     * outward from centerIndex.
     */
    private Image[] visibleItems;
    /**
     * All eleven icons, loaded from mth.i1 to mth.i11 in the chosen size folder.
     */
    private Image[] itemImages;

    /**
     * Source x offset passed to drawRegion for each icon: the centre slot reads from 3 * itemSize
     * into its image and every other slot reads from 0.
     */
    private int[] itemOffsets;

    /**
     * Top of the icon row, derived from the screen height in both loadImages and resizeTo.
     */
    private short menuY;
    /**
     * Pixel shift added to every icon's x in paint; changed only through the static accessors
     * below.
     */
    private short scrollX;
    /**
     * With itemCount 11, loadImages sets centerIndex 5, startIndex 0 and selectedIndex 5, and sets
     * itemGap to a third of itemSize.
     */
    private byte itemCount, centerIndex, startIndex, selectedIndex, itemGap, itemSize;

    /**
     * Drawn centred in the space above the icon row.
     */
    private Image logoImage;
    private Image backgroundImage;
    private Image trayImage;

    /**
     * Tiled down the left and right screen edges by drawBackground; half its width is stored in
     * AppConfig.fontFamily.
     */
    private Image handleImage;
    /**
     * Frame behind the centre icon; its width becomes itemWidth.
     */
    private Image bannerImage;
    /**
     * Repeated on both sides of the banner; its width becomes itemSpacing, so tiles step by their
     * own width.
     */
    private Image tileImage;
    /**
     * Drawn as two halves on either side of the title area.
     */
    private Image arrowImage;
    /**
     * Drawn as two halves at the outer ends of the tile row.
     */
    private Image scrollArrowImage;

    /**
     * Label for the current selection, loaded from mth.t(selectedIndex + 1).
     */
    private Image titleImage;
    private short itemWidth;
    private short itemSpacing;

    /**
     * Left x of the banner, set in paint and read by handleTap, so a tap before the first paint
     * compares against 0.
     */
    private int menuStartX;

    /**
     * Pointer-down position; handleTap overwrites these with the absolute distance the pointer
     * moved.
     */
    private int pressX;
    private int pressY;
    private HablolMatin game;
    public static int frameCounter;
    /**
     * Colour passed to setColor to fill the screen before the background is tiled in
     * drawBackground.
     */
    public static int backgroundColor = 14083323;
    /**
     * Banner plus tiles counted by drawMenu; at 10 or more, paint clips the icons to that width
     * and handleTap ignores taps outside it.
     */
    private int visibleCount;

    /**
     * Created on the first choice of item 5 and reused on later choices.
     */
    private GameCanvas optionsScreen;
    /**
     * Tiled full-screen image from cnPath; stays null until loadBackground runs.
     */
    public Image background;
    /**
     * True while resizeTo runs, so paint hands drawing to settingsScreen instead of using the
     * half-built layout.
     */
    private boolean redrawing;
    /**
     * Set by the arrow keys; while true selectMenuItem does nothing, and only clearScrolling sets
     * it back to false.
     */
    private boolean scrolling;

    /**
     * itemSize starts at 52 only as a default until loadImages replaces it with the real icon
     * height. AppConfig.mainApp must be set before construction because game is taken from it.
     */
    public MenuCanvas() {
        this.scrolling = false;
        this.itemSize = 52;
        this.redrawing = false;
        this.frameDelay = 10L;
        this.pressX = 0;
        this.pressY = 0;
        this.setFullScreenMode(true);
        this.game = AppConfig.mainApp;
    }

    public final void init() {
        // Must exist before loadImages, which ends by calling commandHandler.loadImages.
        this.game.commandHandler = new ScreenRenderer2();
        this.loadImages();
        this.timer = new Timer();
        this.game.splashScreen = new MessageBox();
        this.game.optionsScreen = new ScrollBarView();
        this.game.noteScreen = new ScrollPanel();
        this.game.menuScreen = new TextLayout();
        this.game.listScreen = new PageRenderer();
        // settingsScreen is not created here, so it must already be set on game before init.
        this.game.settingsScreen.advance();
        // Moves the new list and menu screens to the page indexes stored in their static fields.
        this.game.listScreen.goToPage(PageRenderer.pageIndex);
        this.game.menuScreen.setPageIndex(TextLayout.currentIndex);
        this.game.alertScreen = new SoftKeyBar();
        this.game.exitScreen = new ExitScreen();
        this.game.searchScreen = new NumberTextDrawer();
        this.game.errorScreen = new KeyHandler();
        this.game.pageScreen = new ListPanel(this.game);
        this.game.fontScreen = new ContentStore();
        this.game.historyScreen = new MainCanvas();
        this.game.infoScreen = new PageReader2();
        this.game.bookmarkScreen = new Font2();
        this.game.soundScreen = new ChapterSession();
        // These objects exist only when gestures are enabled; aboutScreen must be assigned before
        // updateScrollMetrics, which reads it.
        if (GestureDetector.active) {
            this.game.aboutScreen = new GestureDetector();
            this.game.helpScreen = new ImageOverlay();
            AppConfig.backgroundImage = createGridImage();
            this.updateScrollMetrics();
        }

        ByteCodec.reset();
        (new BacklightKeeper()).start();
        this.game.formScreen = new TextPager();
        this.game.tipScreen = new ByteSearcher();
        this.game.colorScreen = new PageController();
    }

    private void loadImages() {
        try {
            this.game.settingsScreen.advance();
            
            // Allocates the full-screen off-screen buffer that drawMenu paints into and paint
            // later copies.
            AppConfig.logoImage = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);
            
            this.backgroundImage = this.game.painter.loadImage("/mth.mm/mth.bgt");
            
            // fontSize 2 selects the mth.b folder; any other value selects mth.s. Every
            // size-dependent image below follows the same rule.
            this.bannerImage = AppConfig.fontSize != 2
                    ? this.game.painter.loadImage("/mth.mm/mth.s/mth.sb")
                    : this.game.painter.loadImage("/mth.mm/mth.b/mth.sb");
                    
            this.itemWidth = (short) this.bannerImage.getWidth();
            
            this.tileImage = AppConfig.fontSize != 2
                    ? this.game.painter.loadImage("/mth.mm/mth.s/mth.ss")
                    : this.game.painter.loadImage("/mth.mm/mth.b/mth.ss");
                    
            this.arrowImage = AppConfig.fontSize != 2
                    ? this.game.painter.loadImage("/mth.mm/mth.s/mth.ta")
                    : this.game.painter.loadImage("/mth.mm/mth.b/mth.ta");
                    
            this.scrollArrowImage = AppConfig.fontSize != 2
                    ? this.game.painter.loadImage("/mth.mm/mth.s/mth.fl")
                    : this.game.painter.loadImage("/mth.mm/mth.b/mth.fl");
                    
            this.logoImage = AppConfig.fontSize != 2
                    ? this.game.painter.loadImage("/mth.mm/mth.s/mth.tz")
                    : this.game.painter.loadImage("/mth.mm/mth.b/mth.tz");
                    
            this.itemSpacing = (short) this.tileImage.getWidth();
            
            this.game.settingsScreen.advance();

            try {
                // Initialize menu components
                this.itemCount = (byte) 11;
                // 11 / 2 = 5, so slot 5 is the centre slot.
                this.centerIndex = (byte) (this.itemCount / 2);
                // (11 - 11) / 2 = 0, so selectedIndex becomes 5 and the menu opens on the sixth
                // icon with title mth.t6.
                this.startIndex = (byte) ((11 - this.itemCount) / 2);
                this.selectedIndex = (byte) (this.centerIndex + this.startIndex);

                this.visibleItems = new Image[this.itemCount];
                this.itemImages = new Image[11];

                String path = AppConfig.fontSize != 2 ? "/mth.mm/mth.s/" : "/mth.mm/mth.b/";
                
                // Load menu item images
                for (int i = 0; i < 11; i++) {
                    this.itemImages[i] = this.game.painter.loadImage(path + "mth.i" + (i + 1));
                }

                // The real icon height replaces the default 52; for a 48 px icon, itemGap becomes
                // 16.
                this.itemSize = (byte) this.itemImages[0].getHeight();
                this.itemGap = (byte) (this.itemSize / 3);

                // Set visible items
                for (int i = this.startIndex; i < this.startIndex + this.itemCount; i++) {
                    // With startIndex 0, visibleItems[k] is itemImages[k] for every k.
                    this.visibleItems[i - this.startIndex] = this.itemImages[i];
                }

                // Initialize item offsets
                this.itemOffsets = new int[11];
                for (int i = 0; i < this.itemCount; i++) {
                    if (i == this.centerIndex) {
                        // For a 48 px icon the centre slot reads its region from x = 144.
                        this.itemOffsets[i] = 3 * this.itemSize;
                    } else {
                        this.itemOffsets[i] = 0;
                    }
                }

                // Calculate menu Y position
                int screenHeight = AppConfig.screenHeight;
                // On screens shorter than screenSizes[2] the row sits two icon heights plus 7 px
                // above the bottom, otherwise three icon heights; for example 320 high with 48 px
                // icons gives 320 - 144 = 176.
                if (screenHeight < AppConfig.screenSizes[2]) {
                    this.menuY = (short) (screenHeight - (this.itemSize << 1) - 7);
                } else {
                    this.menuY = (short) (screenHeight - this.itemSize * 3);
                }
            } catch (Exception e) {
                // load failures are ignored; the menu keeps what was loaded
            }

            this.game.settingsScreen.advance();
            // Runs only after every image and menuY are set, because drawMenu reads all of them.
            this.drawMenu();
            this.game.settingsScreen.advance();
        } catch (Exception e) {
            // load failures are ignored; the menu keeps what was loaded
        }

        // Load remaining images after the try block
        this.loadBackground();
        this.loadTrayImage();
        this.loadTitleImage();
        // Relies on init having created commandHandler before calling loadImages.
        this.game.commandHandler.loadImages();
    }

    /**
     * Must run again whenever selectedIndex changes (reloadTitleImage does this), or paint keeps
     * showing the old title.
     */
    private void loadTitleImage() {
        System.out.println(" Menu Index :" + this.selectedIndex);
        
        this.titleImage = (AppConfig.fontSize != 2
                ? this.game.painter.loadImage("/mth.mm/mth.s/mth.t" + (this.selectedIndex + 1))
                : this.game.painter.loadImage("/mth.mm/mth.b/mth.t" + (this.selectedIndex + 1)));
    }

    /**
     * Copies the screen size and the header, footer and item widths into the gesture detector,
     * replacing any negative value with 0.
     */
    private void updateScrollMetrics() {
        // Updates the gesture detector's screen metrics
        if (!GestureDetector.active) {
            return;
        }

        GestureDetector gestureDetector = this.game.aboutScreen;
        
        int screenWidthMetric = AppConfig.screenWidth;
        int screenHeightMetric = AppConfig.screenHeight;
        
        // Set total screen size
        gestureDetector.screenSize = (screenWidthMetric > 0) ? screenWidthMetric : 0;
        gestureDetector.totalSize = (screenHeightMetric > 0) ? screenHeightMetric : 0;

        // Set gesture zones
        int itemWidthMetric = ScrollBarView.itemWidth;
        gestureDetector.edgeLimit = (itemWidthMetric > 0) ? itemWidthMetric : 0;
        
        int headerHeightMetric = ScreenRenderer2.headerHeight;
        gestureDetector.zoneLeft = (headerHeightMetric > 0) ? headerHeightMetric : 0;
        
        int footerHeightMetric = ScreenRenderer2.footerHeight;
        gestureDetector.zoneRight = (footerHeightMetric > 0) ? footerHeightMetric : 0;
        
        // Set center and corner sizes
        int cornerMetric = screenWidthMetric / 3;
        int centerMetric = screenWidthMetric / 3;
        gestureDetector.cornerSize = (cornerMetric > 0) ? cornerMetric : 0;
        gestureDetector.centerSize = (centerMetric > 0) ? centerMetric : 0;

        // Calculate swipe threshold
        if (screenHeightMetric > 0) {
            // Swipe threshold is 15% of the height between header and footer; for example 320 high
            // with 30 px header and footer gives 260 * 15 / 100 = 39. When the height is not
            // positive, the previous threshold is kept.
            gestureDetector.swipeThreshold = (screenHeightMetric - gestureDetector.zoneRight - gestureDetector.zoneLeft) * 15 / 100;
        }
    }

    /**
     * Returns null until loadBackground has run.
     */
    public final Image getBackground() {
        return this.background;
    }

    /**
     * Builds a new jagged array on every call, so a caller can change the result without affecting
     * later calls.
     */
    public static byte[][] getStringTable() {
        return new byte[][] {
            new byte[] { 0, 19, 95, 1, 5, 55, 113 }, new byte[] { 0, 19, 37, 99, 13, 28 },
            new byte[] { 115, 0, 108, -33, 87, 22, 13, 0, 23 }, new byte[] { 0, 19, 25, 66, 1, 115 },
            new byte[] { 0, 19, 22, 1, 117, 11, 28 }, new byte[] { 0, 19, 1, 24, 88, 1, 20 },
            new byte[] { 0, 19, 1, 87, 13, 0, 93 }, new byte[] { 0, 19, 1, 24, 95, 1, 108 },
            new byte[] { 0, 19, 6, 27, 2, 113 }, new byte[] { 32, 27, 24, 14 }, new byte[] { 29, 27, 10 },
            new byte[] { 32, 27, 15, 94 }, new byte[] { 0, 19, 13, 87, 11 }, new byte[] { 0, 2, 13, 0, 29, 33, 111 },
            new byte[] { 0, 19, 55, 47, 13 }, new byte[] { 0, 19, 25, 55, 109 }, new byte[] { 0, 19, 1, 15, 13, 0, 115 },
            new byte[] { 0, 19, 103, 114, 94 }, new byte[] { 21, 13, 32, 111 }, new byte[] { 80, 113 },
            new byte[] { 0, 19, 1, 24, 37, 33, 1, 115 }, new byte[] { 0, 19, 55, 46 },
            new byte[] { 0, 19, 22, 27, 21, 25, 27, 23 }, new byte[] { 0, 19, 25, 27, 12 },
            new byte[] { 0, 19, 95, 13, 98, 1, 23 }, new byte[] { 0, 19, 69, 88, 13, 0, 115 },
            new byte[] { 0, 19, 25, 22, 109 }, new byte[] { 0, 19, 99, 73, 71 },
            new byte[] { 0, 19, 88, 25, 103, 37, 27, 4 }, new byte[] { 0, 19, 13, 26, 20 },
            new byte[] { 19, 99, 22, 1, 23 }, new byte[] { 0, 19, 66, 47, 11, 28 },
            new byte[] { 0, 19, 1, 54, 62, 0, 35 }, new byte[] { 15, 37, 1 },
            new byte[] { 18, 1, 80, 13 }, new byte[] { 32, 14 }, new byte[] { 0, 19, 73, 1, 18, 1, 4 },
            new byte[] { 70 }, new byte[] { 0, 19, 62, 21, 13 }, new byte[] { 91, 1, 18, 13 },
            new byte[] { 18, 73, 110, 41 }, new byte[] { 0, 19, 69, 27, 12, 30 },
            new byte[] { 0, 19, 62, 9, 13, 93 }, new byte[] { 0, 19, 11, 9, 1, 23 },
            new byte[] { 0, 19, 47, 1, 44, 33, 113 }, new byte[] { 0, 19, 1, 54, 99, 1, 93 },
            new byte[] { 21, 55, 22, 11 }, new byte[] { 0, 19, 95, 6, 53 },
            new byte[] { 0, 19, 55, 47, 13, 0, 4 }, new byte[] { 96 }, new byte[] { 0, 19, 60, 0, 12, 32, 1, 4 },
            new byte[] { 0, 19, 81, 27, 12 }, new byte[] { 0, 19, 25, 47, 111 }, new byte[] { 0, 19, 99, 22, 13 },
            new byte[] { 0, 19, 13, 54, 22, 112 }, new byte[] { 0, 19, 27, 0, 98, 88, 113 },
            new byte[] { 0, 19, 55, 11, 32, 11 }, new byte[] { 0, 19, 22, 47, 1, 10, 19, 113 },
            new byte[] { 0, 19, 55, 69, 13 }, new byte[] { 0, 19, 22, 22, 6, 55, 25, 113 },
            new byte[] { 0, 19, 73, 94 }, new byte[] { 0, 19, 47, 22, 88, 113 },
            new byte[] { 0, 19, 22, 25, 1, 18, 99, 27, 23 }, new byte[] { 0, 19, 6, 92, 1, 2, 112 },
            new byte[] { 0, 19, 81, 110, 1, 96 }, new byte[] { 0, 19, 6, 55, 13, 32, 111 },
            new byte[] { 0, 19, 22, 110, 101 }, new byte[] { 0, 19, 99, 110, 111 },
            new byte[] { 0, 19, 55, 1, 98, 113 }, new byte[] { 0, 19, 22, 88, 1, 12, 7 },
            new byte[] { 24, 27, 52 }, new byte[] { 0, 19, 47, 112 }, new byte[] { 0, 19, 22, 62, 21, 109 },
            new byte[] { 0, 19, 22, 11, 44, 13 }, new byte[] { 0, 19, 99, 33, 1, 21, 113 },
            new byte[] { 0, 19, 1, 24, 66, 1, 23 }, new byte[] { 0, 19, 22, 13, 15, 110, 1, 4 },
            new byte[] { 0, 19, 25, 37, 1 }, new byte[] { 0, 19, 25, 1, 61, 87, 1, 4 },
            new byte[] { 87, 37, 14 }, new byte[] { 0, 19, 6, 103, 27, 32, 13 },
            new byte[] { 0, 19, 1, 24, 95, 81, 1, 12 }, new byte[] { 0, 19, 22, 81, 95, 95, 33, 112 },
            new byte[] { 0, 19, 1, 24, 69, 99, 1, 96 }, new byte[] { 0, 19, 37, 13, 26, 7 },
            new byte[] { 0, 19, 81, 1, 12, 96 }, new byte[] { 0, 19, 1, 87, 110, 31 },
            new byte[] { 0, 19, 92, 1, 68, 33, 113 }, new byte[] { 0, 19, 95, 47, 13 },
            new byte[] { 0, 19, 37, 110, 11 }, new byte[] { 0, 19, 69, 22, 14 }, new byte[] { 0, 19, 110, 33, 109 },
            new byte[] { 0, 19, 77, 55, 31 }, new byte[] { 0, 19, 69, 13, 52 }, new byte[] { 0, 19, 6, 33, 112 },
            new byte[] { 0, 19, 88, 110, 97 }, new byte[] { 0, 19, 99, 11, 12 },
            new byte[] { 0, 19, 37, 33, 25, 113 }, new byte[] { 0, 19, 62, 19, 62, 19, 113 },
            new byte[] { 0, 19, 88, 1, 10, 32, 1, 4 }, new byte[] { 0, 19, 99, 1, 12, 87, 113 },
            new byte[] { 0, 19, 6, 103, 1, 44, 13 }, new byte[] { 0, 19, 88, 73, 13 },
            new byte[] { 0, 19, 114, 22, 62, 28 }, new byte[] { 0, 19, 95, 33, 109 },
            new byte[] { 98, 13, 32, 16 }, new byte[] { 0, 19, 22, 1, 87, 27, 23 },
            new byte[] { 0, 19, 103, 27, 44, 13 }, new byte[] { 0, 19, 103, 1, 18, 13, 26, 23 },
            new byte[] { 0, 19, 25, 73, 13 }, new byte[] { 0, 19, 22, 66, 11 },
            new byte[] { 0, 19, 1, 9, 110, 1, 70 }, new byte[] { 0, 19, 95, 110, 97 },
            new byte[] { 0, 19, 25, 1, 65 }
        };
    }

    /**
     * Paints the static part of the menu into AppConfig.logoImage; paint draws the icons and title
     * over this buffer each frame.
     */
    public final void drawMenu() {
        ByteCodec painter = AppConfig.mainApp.painter;
        Graphics logoGraphics = AppConfig.logoImage.getGraphics();
        ByteCodec painter2 = this.game.painter;
        ByteCodec.drawTiled(logoGraphics, this.backgroundImage, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);

        // Centres the logo vertically above menuY, clamped to 0 when the logo is taller than that
        // space; for example menuY 176 and logo 100 give 38.
        int logoYPos = (this.menuY - this.logoImage.getHeight()) / 2;
        if (logoYPos < 0) {
            logoYPos = 0;
        }
        logoGraphics.drawImage(this.logoImage, (AppConfig.screenWidth - this.logoImage.getWidth()) / 2, logoYPos, Graphics.TOP | Graphics.LEFT);

        int bannerXPos = (AppConfig.screenWidth - this.bannerImage.getWidth()) / 2;
        // For example menuY 176 and itemSize 48 put the banner top at 176 + 24 + 5 = 205.
        int bannerYPos = this.menuY + this.itemSize / 2 + 5;
        logoGraphics.drawImage(this.bannerImage, bannerXPos, bannerYPos, Graphics.TOP | Graphics.LEFT);

        int nextTilePos;
        int prevTilePos;

        this.tileImage.getWidth();
        // Starts at 1 to count the banner; each tile drawn below adds one.
        this.visibleCount = 1;

        // Outermost tiles drawn on each side of the banner
        int leftTileX = 0;
        int rightTileX = 0;

        int offset = 0;
        // Places up to four tiles rightward from the banner's right edge while a tile's left edge
        // is at or before the screen width. With screen 240, banner x 90, width 60 and spacing 40,
        // tiles go at 150, 190 and 230, then 270 stops the loop.
        while (offset < 4 && (nextTilePos = bannerXPos + this.itemWidth + offset * this.itemSpacing) <= AppConfig.screenWidth) {
            logoGraphics.drawImage(this.tileImage, nextTilePos, bannerYPos, Graphics.TOP | Graphics.LEFT);
            rightTileX = nextTilePos;
            ++this.visibleCount;
            ++offset;
        }

        offset = 0;
        // Places up to four tiles leftward while a tile's right edge is past 0. In the same
        // example tiles go at 50, 10 and -30, then -70 stops the loop, so leftTileX is -30 and
        // visibleCount is 7.
        while (offset < 4 && (prevTilePos = bannerXPos - (offset + 1) * this.itemSpacing) + this.itemSpacing > 0) {
            logoGraphics.drawImage(this.tileImage, prevTilePos, bannerYPos, Graphics.TOP | Graphics.LEFT);
            ++this.visibleCount;
            leftTileX = prevTilePos;
            ++offset;
        }
        
        int arrowYPos = bannerYPos + this.bannerImage.getHeight() + 10;
        // The width of title 4 sets the gap between the arrow halves for every selection; the
        // image is loaded on each call.
        int titleImageWidth = (AppConfig.fontSize != 2
                ? AppConfig.mainApp.painter.loadImage("/mth.mm/mth.s/mth.t4")
                : AppConfig.mainApp.painter.loadImage("/mth.mm/mth.b/mth.t4")).getWidth();
        // Centres the title gap plus one arrow width. Both calls below use half the arrow width as
        // the region width, placing one half before the gap and one after it.
        int leftArrowXPos = (AppConfig.screenWidth - titleImageWidth - this.arrowImage.getWidth()) / 2;
        ByteCodec painter3 = AppConfig.mainApp.painter;
        ByteCodec.drawRegion(logoGraphics, this.arrowImage, leftArrowXPos, arrowYPos, leftArrowXPos, arrowYPos,
                this.arrowImage.getWidth() / 2, this.arrowImage.getHeight());
        ByteCodec painter4 = AppConfig.mainApp.painter;
        ByteCodec.drawRegion(logoGraphics, this.arrowImage, leftArrowXPos + titleImageWidth, arrowYPos,
                leftArrowXPos + titleImageWidth + this.arrowImage.getWidth() / 2, arrowYPos, this.arrowImage.getWidth() / 2,
                this.arrowImage.getHeight());
        
        // The scroll arrows sit just below the tile row.
        int scrollIconY = this.menuY + this.itemSize / 2 + 5 + this.tileImage.getHeight();
        int rightIconEdge = rightTileX + this.itemSpacing;
        // In the example above 230 + 40 = 270 is clamped to 240, so the right arrow piece ends at
        // the screen edge.
        if (rightIconEdge > AppConfig.screenWidth) {
            rightIconEdge = AppConfig.screenWidth;
        }

        // -30 becomes 0, so the left arrow piece starts at the screen edge.
        if (leftTileX < 0) {
            leftTileX = 0;
        }

        ByteCodec.drawRegion(logoGraphics, this.scrollArrowImage, rightIconEdge - this.scrollArrowImage.getWidth(),
                scrollIconY, rightIconEdge - this.scrollArrowImage.getWidth() / 2, scrollIconY, this.scrollArrowImage.getWidth() / 2,
                this.scrollArrowImage.getHeight());
        ByteCodec.drawRegion(logoGraphics, this.scrollArrowImage, leftTileX, scrollIconY, leftTileX, scrollIconY,
                this.scrollArrowImage.getWidth() / 2, this.scrollArrowImage.getHeight());
    }

    /**
     * When bool is true, width and height are swapped and only the fill and tiled background are
     * drawn. When false, handle strips are also drawn down both edges.
     */
    public final void drawBackground(Graphics g, boolean bool) {
        boolean bool1 = !bool;
        int[] clipParams = !bool1
                ? new int[] { AppConfig.screenHeight, AppConfig.screenWidth }
                : new int[] { AppConfig.screenWidth, AppConfig.screenHeight };

        int screenWidth = clipParams[0];
        int screenHeight = clipParams[1];

        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);

        ByteCodec painter = this.game.painter;
        ByteCodec.drawTiled(g, background, screenWidth, screenHeight, 0, 0);

        if (bool1) {
            ByteCodec paintUtil = this.game.painter;
            // The left strip is fontFamily wide, which is half the handle image, so only the
            // image's left half shows.
            ByteCodec.drawTiled(g, this.handleImage, AppConfig.fontFamily, screenHeight, 0, 0);

            // The right strip is tiled at twice fontFamily wide, starting 2 * fontFamily from the
            // right, and clipped to the last fontFamily pixels. For a 20 px handle only the right
            // 10 px half shows, at width - 10.
            g.clipRect(screenWidth - AppConfig.fontFamily, 0, AppConfig.fontFamily, screenHeight);

            ByteCodec painter3 = this.game.painter;
            ByteCodec.drawTiled(g, this.handleImage, AppConfig.fontFamily << 1, screenHeight, screenWidth - (AppConfig.fontFamily << 1), 0);

            // Restores the full-screen clip so later drawing is not confined to the right strip.
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    private void loadBackground() {

        this.background = this.game.painter.loadImage(new StringBuffer().append(AppConfig.cnPath).append("mth.bgt").toString());

        if (AppConfig.fontSize != 2) {

            this.handleImage = this.game.painter.loadImage(new StringBuffer().append(AppConfig.cnPath).append("mth.s/mth.h").toString());

        } else {

            this.handleImage = this.game.painter.loadImage(new StringBuffer().append(AppConfig.cnPath).append("mth.b/mth.h").toString());

        }

        // drawBackground uses this half width as the edge-strip width.
        AppConfig.fontFamily = (byte) (this.handleImage.getWidth() / 2);

    }

    /**
     * Draws nothing of the menu while redrawing is true; settingsScreen paints instead.
     */
    public final void paint(Graphics g) {
        if (this.redrawing) {
            this.game.settingsScreen.paint(g);
        } else {
            g.drawImage(AppConfig.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // Draws an itemSize square from the centre icon, centred on screen and shifted by
            // scrollX; width 240 and size 48 put it at 96 + scrollX.
            g.drawRegion(this.visibleItems[this.centerIndex], this.itemOffsets[this.centerIndex], 0, this.itemSize,
                    this.itemSize, 0, (AppConfig.screenWidth - this.itemSize) / 2 + this.scrollX, this.menuY,
                    Graphics.TOP | Graphics.LEFT);

            // For example (240 - 60) / 2 = 90.
            this.menuStartX = (AppConfig.screenWidth - this.itemWidth) / 2;
            if (this.visibleCount >= 10) {
                // For example visibleCount 10, width 60 and spacing 40 give a clip 60 + 9 * 40 =
                // 420 px wide, centred on screen.
                int boundingWidth = this.itemWidth + (this.visibleCount - 1) * this.itemSpacing;
                g.clipRect((AppConfig.screenWidth - boundingWidth) / 2, 0, boundingWidth, AppConfig.screenHeight);
            }

            // Draws the neighbours at distance i on both sides in one pass; the bounds checks keep
            // indexes within 0..10.
            for (int i = 1; i <= this.centerIndex; i++) {
                if (this.centerIndex + i < 11) {
                    // Each right-hand icon is centred in the i-th tile: with menuStartX 90, width
                    // 60, spacing 56 and size 48, i = 1 gives 90 + 60 + 0 + 4 = 154 before
                    // scrollX.
                    g.drawRegion(this.visibleItems[this.centerIndex + i], this.itemOffsets[this.centerIndex + i],
                            0, this.itemSize, this.itemSize, 0, this.menuStartX + this.itemWidth + (i - 1)
                                    * this.itemSpacing + (this.itemSpacing - this.itemSize) / 2 + this.scrollX,
                            this.menuY, 0);
                }
                if (this.centerIndex - i >= 0) {
                    // With the same numbers the left neighbour at i = 1 lands at 90 - 56 + 4 = 38
                    // before scrollX.
                    g.drawRegion(this.visibleItems[this.centerIndex - i], this.itemOffsets[this.centerIndex - i],
                            0, this.itemSize, this.itemSize, 0, this.menuStartX - i * this.itemSpacing + (this.itemSpacing - this.itemSize) / 2 + this.scrollX,
                            this.menuY, 0);
                }
            }

            ByteCodec painter = this.game.painter;
            // Removes the row clip so the title is not cut off.
            ByteCodec.resetClip(g);

            // The title sits half an icon plus the banner height plus 15 px below menuY.
            g.drawImage(this.titleImage, (AppConfig.screenWidth - this.titleImage.getWidth()) / 2,
                    this.menuY + this.itemSize / 2 + this.bannerImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Opens the screen for selectedIndex: 0 quits, 3 reopens the lesson type stored in
     * LessonCanvas.lastScreenType, and 4, 7 and 10 open lesson types 1, 0 and 2. Any value outside
     * 0..10 does nothing.
     */
    private void selectMenuItem() {
        if (this.scrolling) {
            return;
        }

        switch (this.selectedIndex) {
            case 0: {
                this.game.quit();
            }
            break;
            case 1: {
                this.loadReaderCanvas();
            }
            break;
            case 2: {
                this.loadQuranCanvas();
            }
            break;
            case 3: {
                this.loadLessonCanvas(LessonCanvas.lastScreenType);
            }
            break;
            case 4: {
                this.loadLessonCanvas((byte) 1);
            }
            break;
            case 5: {
                if (this.optionsScreen == null) {
                    this.optionsScreen = new GameCanvas();
                }
                // The reused screen is reset on each entry by marking it first-time and clearing
                // its text.
                this.optionsScreen.firstTime = true;
                this.optionsScreen.textLayout.setText((byte[]) null);
                this.game.setCanvas(this.optionsScreen);
            }
            break;
            case 6: {
                // A new puzzle screen is built on each choice, with this canvas as its previous
                // screen.
                PuzzleCanvas puzzleScreen = new PuzzleCanvas(this.game);
                puzzleScreen.started = true;
                puzzleScreen.useNumbering = false;
                puzzleScreen.currentPage = 1;
                puzzleScreen.pageCount = 3;
                puzzleScreen.firstPage = 1;
                puzzleScreen.previousCanvas = this;
                puzzleScreen.currentIndex = 1;
                puzzleScreen.savedMove = 0;
                this.game.setCanvas(puzzleScreen);
            }
            break;
            case 7: {
                this.loadLessonCanvas((byte) 0);
            }
            break;
            case 8: {
                this.loadGameCanvas2();
            }
            break;
            case 9: {
                this.loadMainCanvas3();
            }
            break;
            case 10: {
                this.loadLessonCanvas((byte) 2);
            }
        }
    }

    private void loadReaderCanvas() {
        // Passes this canvas so the new screen can refer back to the menu.
        DownloadScreen readerScreen = new DownloadScreen(AppConfig.mainApp, this, (byte) 6);
        readerScreen.configure(1, 1, "/mth.da/mth.he/2", false);
        AppConfig.mainApp.setCanvas(readerScreen);
    }

    private void loadQuranCanvas() {
        QuranCanvas quranRecitationScreen = new QuranCanvas(this);
        AppConfig.mainApp.setCanvas(quranRecitationScreen);
    }

    private void loadLessonCanvas(byte type) {
        LessonCanvas screen = new LessonCanvas(this, type);
        this.game.setCanvas(screen);
    }

    private void loadGameCanvas2() {
        GameCanvas2 gameScreen = new GameCanvas2();
        this.game.setCanvas(gameScreen);
    }

    private void loadMainCanvas3() {
        MainCanvas3 mainScreen = new MainCanvas3(this);
        this.game.setCanvas(mainScreen);
    }

    /**
     * -5 selects; -4 and -3 set scrolling and schedule a right or left scroll task 100 ms later
     * with distance itemWidth - 10, for example 50 for a 60 px banner. Other codes are ignored.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5: {
                this.selectMenuItem();
                break;
            }
            case -4: {
                this.scrolling = true;
                this.timer.schedule(new RightScrollTask(this, (short) (this.itemWidth - 10)), 100L);
            }
            break;
            case -3: {
                this.scrolling = true;
                this.timer.schedule(new LeftScrollTask(this, (short) (this.itemWidth - 10)), 100L);
                break;
            }
        }
    }

    protected final void keyReleased(int key) {
    }

    /**
     * Holding an arrow key schedules another scroll task on each repeat.
     */
    protected final void keyRepeated(int key) {
        this.keyPressed(key);
    }

    /**
     * Gesture code 0x16 acts as key -3 and 0x18 as key -4; any other result does nothing.
     */
    protected final void pointerDragged(int x, int y) {
        this.game.aboutScreen.updateEndPoint(x, y);
        switch (this.game.aboutScreen.detectGesture()) {
            case 0x16: {
                this.keyPressed(-3);
                break;
            }
            case 0x18: {
                this.keyPressed(-4);
                break;
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Saved so handleTap can measure how far the pointer moved.
        this.pressX = x;
        this.pressY = y;
        this.game.aboutScreen.setStartPoint(x, y);
        System.out.println(" pointerPressed :" + x + " : " + y);
    }

    protected final void pointerReleased(int x, int y) {
        this.game.aboutScreen.setEndPoint(x, y);
        System.out.println(" pointerReleased :" + x + " : " + y);
        this.handleTap(x, y);
    }

    /**
     * Counts as a tap only when the pointer moved no more than half an icon on each axis, for
     * example 24 px for a 48 px icon.
     */
    private void handleTap(int x, int y) {
        this.pressX -= x;
        this.pressY -= y;
        this.pressX = this.pressX < 0 ? -this.pressX : this.pressX;
        this.pressY = this.pressY < 0 ? -this.pressY : this.pressY;

        if (this.pressX <= this.itemSize / 2 && this.pressY <= this.itemSize / 2) {
            // Uses the same bounding width as paint's clip, so taps outside the drawn row are
            // ignored.
            if (this.visibleCount >= 10) {
                int boundingWidth = this.itemWidth + (this.visibleCount - 1) * this.itemSpacing;
                int leftEdge = (AppConfig.screenWidth - boundingWidth) / 2;
                if (x < leftEdge || x > leftEdge + boundingWidth) {
                    return;
                }
            }

            // Strict bounds, so a tap exactly on the row's or banner's edge does nothing.
            if (y > this.menuY && y < this.menuY + this.itemSize) {
                if (x > this.menuStartX && x < this.menuStartX + this.itemWidth) {
                    this.selectMenuItem();
                } else if (x < this.menuStartX) {
                    // Converts distance to a number of left scrolls; menuStartX 90, x 10 and
                    // spacing 56 give 80 / 56 + 1 = 2.
                    int scrollSteps = (this.menuStartX - x) / this.itemSpacing + 1;

                    for (int i = 0; i < scrollSteps; ++i) {
                        this.keyPressed(-3);
                    }
                    return;
                } else if (x > this.menuStartX + this.itemWidth) {
                    // Same conversion to the right of the banner; each step schedules its own
                    // scroll task.
                    int scrollSteps = (x - this.menuStartX - this.itemWidth) / this.itemSpacing + 1;

                    for (int i = 0; i < scrollSteps; ++i) {
                        this.keyPressed(-4);
                    }
                }
            }
        }
    }

    private void loadTrayImage() {
        this.trayImage = this.game.painter.loadImage(new StringBuffer().append(AppConfig.opPath).append("mth.tr").toString());
    }

    public final Image getTrayImage() {
        return this.trayImage;
    }

    /**
     * Builds a small ruled tile, 24x13 or 36x17 depending on fontSize, filled with one line colour
     * and then the background colour from (1, 1), leaving a one-pixel line on the top and left.
     */
    private static Image createGridImage() {
        int tileWidth = AppConfig.fontSize != 2 ? 24 : 36;
        int tileHeight = AppConfig.fontSize != 2 ? 13 : 17;

        Image tileImage = Image.createImage(tileWidth, tileHeight);
        
        ByteCodec painter = AppConfig.mainApp.painter;
        
        Graphics g = tileImage.getGraphics();
        g.setColor(ImageOverlay.lineColor);
        g.fillRect(0, 0, tileWidth, tileHeight);

        g.setColor(ImageOverlay.backgroundColor);
        g.fillRect(1, 1, tileWidth - 1, tileHeight - 1);

        g.setColor(ImageOverlay.lineColor);

        int x = 0;
        int y = 0;
        // For the 24x13 tile, stepX is 4 and stepY is 3.
        int stepX = tileWidth / 6;
        int stepY = tileHeight / 4;

        // Horizontal rules at y 0, 3, 6 and 9, with the third stopping at 5 * stepX = 20, plus a
        // full bottom rule at y 12.
        for (int i = 0; i <= 4; ++i) {
            switch (i) {
                case 2:
                    g.drawLine(0, y, 5 * stepX, y);
                    break;
                case 4:
                    g.drawLine(0, tileHeight - 1, tileWidth, tileHeight - 1);
                    break;
                default:
                    g.drawLine(0, y, tileWidth, y);
            }
            y += stepY;
        }

        // Vertical rules every 4 px: x 8 and 12 stop at y 9, x 20 skips y 6 to 9, and the last
        // rule moves to x 23 so it stays inside the 24 px tile.
        for (int i = 0; i <= 6; ++i) {
            switch (i) {
                case 2: 
                case 3: {
                    g.drawLine(x, 0, x, 0 + (stepY << 2) - stepY);
                }
                break;
                case 5: {
                    g.drawLine(x, 0, x, 2 * stepY);
                    g.drawLine(x, 0 + 3 * stepY, x, 0 + 4 * stepY);
                }
                break;
                case 6: {
                    g.drawLine(x - 1, 0, x - 1, 0 + (stepY << 2));
                }
                break;
                default: {
                    g.drawLine(x, 0, x, 0 + (stepY << 2));
                }
            }
            x += stepX;
        }
        return tileImage;
    }

    /**
     * Acts only when this canvas is showing and the new size is exactly the old size with width
     * and height swapped; any other size change is ignored.
     */
    protected final void sizeChanged(int newWidth, int newHeight) {
        if (this.game.getCurrentDisplayable() != this || newWidth != AppConfig.screenHeight
                || newHeight != AppConfig.screenWidth) {
            return;
        }
        this.resizeTo(newWidth, newHeight, this, 0);
        this.drawMenu();
        this.repaint();
    }

    /**
     * Stores the new size and keeps redrawing true until the end so paint shows settingsScreen
     * instead of a half-built layout.
     */
    public final void resizeTo(int width, int height, Canvas displayable, int offset) {
        AppConfig.screenHeight = height;
        AppConfig.screenWidth = width;
        this.redrawing = true;

        this.game.settingsScreen.reset(displayable, offset + 6);
        this.game.settingsScreen.advance();

        byte prevFontSet = FontTextRenderer.currentFontSet;
        byte prevFontSize = AppConfig.fontSize;

        ByteCodec painter = this.game.painter;
        // ByteCodec.init can change the current font set and AppConfig.fontSize; both are saved
        // first so the changes can be detected.
        ByteCodec.init();

        if (prevFontSet != FontTextRenderer.currentFontSet) {
            this.game.textScreen.selectFontSet(FontTextRenderer.currentFontSet);
        }

        // Drops the old buffer reference before allocating the new one, so both need not be held
        // at once.
        AppConfig.logoImage = null;
        AppConfig.logoImage = Image.createImage(AppConfig.screenWidth, AppConfig.screenHeight);

        // A fontSize change means a different image folder, so everything is reloaded; otherwise
        // only the command handler's images are refreshed.
        if (prevFontSize != AppConfig.fontSize) {
            this.loadImages();
        } else {
            this.game.commandHandler.loadImages();
        }

        // Repeats the loadImages rule because loadImages is skipped when fontSize is unchanged.
        int heightThreshold = AppConfig.screenHeight;
        if (heightThreshold < AppConfig.screenSizes[2]) {
            this.menuY = (short) (heightThreshold - (this.itemSize << 1) - 7);
        } else {
            this.menuY = (short) (heightThreshold - this.itemSize * 3);
        }
        
        System.out.println(new StringBuffer(" y menu :").append(this.menuY).toString());

        if (GestureDetector.active) {
            this.updateScrollMetrics();
        }

        this.redrawing = false;
    }

    /**
     * Reloads the path-dependent images of the menu and the shared screens after InfoLoader has
     * run, then rebuilds the grid tile.
     */
    public final void restart() {
        new InfoLoader().a();
        this.loadBackground();
        AppConfig.backgroundImage = createGridImage();

        this.game.commandHandler.loadImages();
        this.game.optionsScreen.loadImages();
        this.game.noteScreen.loadImages();

        ListPanel pageScreen = this.game.pageScreen;
        pageScreen.loadImages();
        pageScreen.loadButtonImage();
        pageScreen.loadBltImage();
        pageScreen.loadBltOnImage();

        this.game.splashScreen.loadImages();
        this.game.exitScreen.loadImages();

        // Loaded from cnPath like the background, so it follows the same path setting.
        Image settingsImage = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.od");
        AppConfig.mainApp.settingsScreen.setImage(settingsImage);

        this.loadTrayImage();
    }

    static short getScrollX(MenuCanvas c) {
        return c.scrollX;
    }

    static void resetScrollX(MenuCanvas c) {
        c.scrollX = 0;
    }

    /**
     * Compound assignment narrows the result back to short.
     */
    static void increaseScrollX(MenuCanvas c, int n) {
        c.scrollX += n;
    }

    static void decreaseScrollX(MenuCanvas c, int n) {
        c.scrollX -= n;
    }

    static byte getItemGap(MenuCanvas c) {
        return c.itemGap;
    }

    static void setItemGap(MenuCanvas c, byte n) {
        c.itemGap = n;
    }

    static byte getItemSize(MenuCanvas c) {
        return c.itemSize;
    }

    static byte getSelectedIndex(MenuCanvas c) {
        return c.selectedIndex;
    }

    /**
     * selectMenuItem acts only on 0..10 and loadTitleImage loads mth.t(index + 1), so any caller
     * must keep the index in that range.
     */
    static void setSelectedIndex(MenuCanvas c, byte n) {
        c.selectedIndex = n;
    }

    static void incrementSelectedIndex(MenuCanvas c) {
        c.selectedIndex++;
    }

    static void decrementSelectedIndex(MenuCanvas c) {
        c.selectedIndex--;
    }

    static byte getOffsetIndex(MenuCanvas c) {
        return c.startIndex;
    }

    static void setOffsetIndex(MenuCanvas c, byte n) {
        c.startIndex = n;
    }

    static void incrementOffsetIndex(MenuCanvas c) {
        c.startIndex++;
    }

    static void decrementOffsetIndex(MenuCanvas c) {
        c.startIndex--;
    }

    static byte getItemCount(MenuCanvas c) {
        return c.itemCount;
    }

    static byte getCenterIndex(MenuCanvas c) {
        return c.centerIndex;
    }

    static Image[] getVisibleItems(MenuCanvas c) {
        return c.visibleItems;
    }

    static Image[] getItemImages(MenuCanvas c) {
        return c.itemImages;
    }

    static int[] getItemOffsets(MenuCanvas c) {
        return c.itemOffsets;
    }

    /**
     * Only place that clears scrolling, so selection stays blocked until it is called.
     */
    static void clearScrolling(MenuCanvas c) {
        c.scrolling = false;
    }

    /**
     * Call after changing selectedIndex so paint shows the matching title.
     */
    static void reloadTitleImage(MenuCanvas c) {
        c.loadTitleImage();
    }

    /**
     * Returns the timer keyPressed schedules scroll tasks on, or null before init.
     */
    static Timer getTimer(MenuCanvas c) {
        return c.timer;
    }

    static long getFrameDelay(MenuCanvas c) {
        return c.frameDelay;
    }

}
