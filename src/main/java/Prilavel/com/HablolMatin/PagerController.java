/*
 * Runs a five-tab control bar for audio playback over a paged text view: tab 1 starts or stops
 * playing, tabs 2 and 3 step to the previous or next page, tab 4 toggles repeat and shows the
 * repeat count, and tab 5 switches the arrow keys to volume control. The bar is drawn into the
 * off-screen image returned by getBuffer, and each state change redraws it with drawPanel and then
 * asks the owning canvas to rebuild and repaint. viewType chooses which of three canvas classes
 * and which layout object (TextLayout for 8, TextPager for 21, PageRenderer for 20) is driven. As
 * a PlayerListener it replays the current item while repeatCount is above 1 and otherwise moves to
 * the next page, and scheduleAdvance starts an AutoAdvanceTask whose ticks arrive on the Timer
 * thread and scroll the view. showPage must set menuId and itemIndex before playback starts,
 * because applyPage passes them to the AudioPlayer.
 */
package Prilavel.com.HablolMatin;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PagerController implements PlayerListener {
   
    
    /**
     * Created once in the constructor with this controller and mode; applyPage sets its source,
     * and page changes release it.
     */
    private AudioPlayer callback;
    /**
     * Layout consulted only when viewType is 20: atEnd stops timed scrolling, and lineCount and
     * visibleLines set the tick spacing.
     */
    private PageRenderer mediaSettings;
    /**
     * Layout consulted only when viewType is 8: isLast stops timed scrolling, and lineCount and
     * linesPerPage set the tick spacing.
     */
    private TextLayout trackSettings;
    /**
     * Layout consulted only when viewType is 21: lastPage stops timed scrolling, and lineCount and
     * linesPerPage set the tick spacing.
     */
    private TextPager rateSettings;
    /**
     * One Timer per controller, reused by every scheduleAdvance call; its tasks run on the Timer's
     * own background thread.
     */
    private Timer       timer;
    private Canvas      canvas;
    /**
     * Pending scroll task, or null when none is scheduled; a new one is made for each schedule.
     */
    private AutoAdvanceTask   advanceTask;
    /**
     * Off-screen image of the bar, width by bar thickness; drawPanel repaints all of it and the
     * canvas draws it through getBuffer.
     */
    private Image       buffer;
    private Image       backgroundImage;
    /**
     * Set by showPage and passed with itemIndex to the audio source in applyPage.
     */
    private int menuId;
    /**
     * Moves by one when a page change keeps the same menu, so the next applyPage plays the
     * neighbouring item.
     */
    private int itemIndex;
    /**
     * When true, page changes reset repeatCount to ZoomControl.zoomLevel; when false, to 1.
     */
    private boolean autoPlay;
    
    /**
     * Plays left for the current item, shown as the number in tab 4; playerUpdate replays and
     * decrements it while it is above 1.
     */
    private int repeatCount;
    
    /**
     * Highlighted tab, kept in 1..5 by moveForward and moveBackward, which wrap around at both
     * ends.
     */
    private byte selectedTab =1;
    /**
     * Length of one tab along the bar: width / 5, which the constructor makes even.
     */
    private int tabWidth;
    private int tabHeight;
    /**
     * Side of each icon's square, recomputed in drawPanel as half of the smaller of tabWidth and
     * tabHeight.
     */
    private int buttonSize;
    
    /**
     * Bar length covering all five tabs; handlePointer uses it to centre the hit area on screen.
     */
    private int width;
    
    private boolean playing = false;
    /**
     * Toggled by activating tab 5; while true and tab 5 is selected, forward and back change the
     * volume by 10 instead of moving between tabs.
     */
    private boolean optionFlag = false;
    
    private final byte viewType;
    /**
     * With mode 1, menus 1 and 9 use an audio index one less than itemIndex, in both applyPage and
     * showPage.
     */
    private final byte mode;
    
    public static int activeColor = 0x950000;       // active button color
    public static int inactiveColor = 0xE89300;     // inactive button color
    public static int highlightColor = 0xFCFF00;    // selected tab fill color
    public static int borderColor = 0xE13A00;       // border color


  //constructor
    public PagerController(Canvas canvas, byte viewType, byte mode) {
        // Takes the three layouts from AppConfig.mainApp, starts repeatCount at
        // ZoomControl.zoomLevel with autoPlay on, then sizes the bar and draws it once so
        // getBuffer has content before the first showPage.
        this.canvas = canvas;
        this.viewType = viewType;
        this.mode = mode;

        this.mediaSettings = AppConfig.mainApp.listScreen;
        this.trackSettings = AppConfig.mainApp.menuScreen;
        this.rateSettings = AppConfig.mainApp.formScreen;
        this.repeatCount = ZoomControl.zoomLevel;
        this.autoPlay = true;
        this.mediaSettings = AppConfig.mainApp.listScreen;
        this.timer = new Timer();
        this.callback = new AudioPlayer(this, mode);

        // The overlay image is picked by AppConfig.fontSize: one path for 2, another for every
        // other value.
        if (AppConfig.fontSize != 2) {
            this.backgroundImage = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.s/mth.plti");
        } else {
            this.backgroundImage = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.b/mth.plti");
        }

        // Bar length is the smaller screen side rounded down to a multiple of 5, then cut by 5
        // more if that leaves an odd tab width, so tabWidth is always even. Example: 176 by 208
        // gives 176, then 175, and 175 / 5 = 35 is odd, so the length becomes 170 and tabWidth 34.
        int n3 = AppConfig.screenWidth < AppConfig.screenHeight ? AppConfig.screenWidth : AppConfig.screenHeight;
        if (n3 % 5 != 0) {
            n3 -= n3 % 5;
        }
        if (n3 / 5 % 2 != 0) {
            n3 = (n3 / 5 - 1) * 5;
        }
        // Bar thickness is the footer height forced even, e.g. 25 becomes 24.
        int barHeight = ScreenRenderer2.footerHeight;
        if (barHeight % 2 != 0) {
            --barHeight;
        }
        this.tabWidth = n3 / 5;
        this.tabHeight = barHeight;
        this.width = n3;
        this.buffer = Image.createImage(n3, barHeight);
        this.drawPanel();
    }
    
    /**
     * Restarts the current item from its start: any pending scroll is cancelled, Timing sleep is
     * set to 0, the active layout is rewound to position 0, and the audio source is set; callers
     * set playing and redraw themselves.
     */
    private void applyPage() {
        this.cancelAdvance();
        Timing.adjustSleepTime(0);
        switch (this.viewType) {
            case 8: {
                AppConfig.mainApp.menuScreen.seekToChar(0);
                break;
            }
            case 21: {
                AppConfig.mainApp.formScreen.seekTo(0);
                break;
            }
            case 20: {
                AppConfig.mainApp.listScreen.moveToPosition(0);
                break;
            }
        }
        // Same one-less index as the reset in showPage: mode 1 with menuId 9 and itemIndex 5 plays
        // source (9, 4).
        if (this.mode == 1 && (this.menuId == 1 || this.menuId == 9)) {
            this.callback.setSource(this.menuId, this.itemIndex - 1);
            return;
        }
        this.callback.setSource(this.menuId, this.itemIndex);
    }
    
    public final void playerUpdate(final Player player, final String s, final Object o) {
        // Only the endOfMedia event is handled; every other event is ignored.
        if (s.compareTo("endOfMedia") == 0) {
            // Replays the same item while more than one play is left. Example: with zoomLevel 3
            // the item plays three times, repeatCount going 3, 2, 1, and the third end falls
            // through to advanceOrStop.
            if (this.autoPlay && this.repeatCount > 1) {
                --this.repeatCount;
                // The player is stopped and the scroll task cancelled before applyPage sets the
                // source again.
                if (this.playing) {
                    this.callback.stop();
                    this.cancelAdvance();
                }
                this.playing = true;
                this.drawPanel();
                this.applyPage();
                this.requestRepaint();
                return;
            }
            this.advanceOrStop();
        }
    }
    
    /**
     * Starts timed scrolling for the current audio: seconds per line is durationSeconds /
     * lineCount in integer division, or 4 when that is 0; the first tick waits a full page of
     * lines, then ticks repeat once per line. Example: 120 s over 30 lines is 4 s per line, and
     * with 10 lines a page the first tick comes at 40000 ms and then every 4000 ms. Nothing is
     * scheduled when the layout is already on its last page.
     */
    public final synchronized void scheduleAdvance() {
        final int durationSeconds = this.callback.durationSeconds;
        switch (this.viewType) {
            case 8: {
                final int n = durationSeconds / this.trackSettings.lineCount;
                if (!this.trackSettings.isLast) {
                    final int n2 = (n > 0) ? n : 4;
                    this.prepareAdvance();
                    this.timer.schedule(this.advanceTask, n2 * this.trackSettings.linesPerPage * 1000, n2 * 1000);
                    return;
                }
                break;
            }
            case 21: {
                final int n3 = durationSeconds / this.rateSettings.lineCount;
                if (!this.rateSettings.lastPage) {
                    final int n4 = (n3 > 0) ? n3 : 4;
                    this.prepareAdvance();
                    this.timer.schedule(this.advanceTask, n4 * this.rateSettings.linesPerPage * 1000, n4 * 1000);
                    return;
                }
                break;
            }
            case 20: {
                final int n5 = durationSeconds / this.mediaSettings.lineCount;
                if (!this.mediaSettings.atEnd) {
                    final int n6 = (n5 > 0) ? n5 : 4;
                    this.prepareAdvance();
                    this.timer.schedule(this.advanceTask, n6 * this.mediaSettings.visibleLines * 1000, n6 * 1000);
                }
                break;
            }
        }
    }
    
    /**
     * Leaves a new, unscheduled task each time, since cancelAdvance nulls the field and
     * java.util.Timer throws IllegalStateException when a cancelled or already scheduled task is
     * scheduled again.
     */
    private void prepareAdvance() {
        this.cancelAdvance();
        if (this.advanceTask == null) {
            this.advanceTask = new AutoAdvanceTask(this);
        }
    }
    
    /**
     * Cancels the pending task if there is one and forgets it, and works when nothing is
     * scheduled. It shares the lock with scheduleAdvance and stopAdvanceAtEnd, the latter reached
     * from the Timer thread.
     */
    private synchronized void cancelAdvance() {
        if (this.advanceTask != null) {
            this.advanceTask.cancel();
        }
        this.advanceTask = null;
    }
    
 
    /**
     * With tab 5 selected and optionFlag on, raises VolumeBar.volume by 10 while it is below 100
     * and sends it to the player, leaving the tab as it is; otherwise selects the next tab,
     * wrapping from 5 to 1.
     */
    private void moveForward() {
        if (this.selectedTab == 5 && this.optionFlag) {
            if (VolumeBar.volume < 100) {
                VolumeBar.volume += 10;
                this.callback.setVolume(VolumeBar.volume);
            }
            return;
        }
        if (this.selectedTab < 5) {
            ++this.selectedTab;
            return;
        }
        this.selectedTab = 1;
    }
    
    /**
     * Mirror of moveForward: lowers the volume by 10 while it is at least 10, or selects the
     * previous tab, wrapping from 1 to 5.
     */
    private void moveBackward() {
        if (this.selectedTab == 5 && this.optionFlag) {
            if (VolumeBar.volume >= 10) {
                VolumeBar.volume -= 10;
                this.callback.setVolume(VolumeBar.volume);
            }
            return;
        }
        if (this.selectedTab > 1) {
            --this.selectedTab;
            return;
        }
        this.selectedTab = 5;
    }
    
    /**
     * Asks the canvas for the next page, then either starts the new item or stops. menuId and
     * itemIndex are saved first, and itemIndex is incremented only when nextPage left both
     * unchanged, so values set during that call are kept. With no next page, playing is cleared
     * and the player released, which is how playback ends at the last page.
     */
    private void advanceOrStop() {
        boolean advanced = false;
        final int menuId = this.menuId;
        final int itemIndex = this.itemIndex;
        this.cancelAdvance();
        switch (this.viewType) {
            case 8: {
                advanced = ((ReadingCanvas)this.canvas).nextPage();
                break;
            }
            case 21: {
                advanced = ((ReaderCanvas2)this.canvas).nextPage();
                break;
            }
            case 20: {
                advanced = ((PageCanvas)this.canvas).nextPage();
                break;
            }
        }
        if (advanced) {
            if (menuId == this.menuId && this.itemIndex == itemIndex) {
                ++this.itemIndex;
            }
            if (this.autoPlay) {
                this.repeatCount = ZoomControl.zoomLevel;
            }
            else {
                this.repeatCount = 1;
            }
        }
        // Still playing after a move: the old audio is released and applyPage starts the new item.
        if (advanced && this.playing) {
            this.callback.release();
            this.playing = true;
            this.applyPage();
            this.drawPanel();
            this.requestRepaint();
            return;
        }
        this.playing = false;
        this.callback.release();
        this.drawPanel();
        this.requestRepaint();
    }
    
    /**
     * Redraws the whole bar into buffer: both backgrounds are tiled first, then the highlight of
     * selectedTab, then each tab's icon at k * tabWidth plus (tabWidth - buttonSize) / 2 so it is
     * centred in tab k + 1; the selected tab's icon uses activeColor.
     */
    private void drawPanel() {
        int tabWidth = this.tabWidth;
        int tabHeight = this.tabHeight;
        // The local swap makes tabWidth the smaller side, so buttonSize is half of the smaller
        // one: 34 by 24 gives 12.
        if (tabWidth >= tabHeight) {
            tabWidth = this.tabHeight;
            tabHeight = this.tabWidth;
        }
        Graphics graphics = this.buffer.getGraphics();
        AppConfig.mainApp.painter.drawTiled(graphics, AppConfig.mainApp.gameCanvas.getBackground(), this.buffer.getWidth(), this.buffer.getHeight(), 0, 0);
        AppConfig.mainApp.painter.drawTiled(graphics, this.backgroundImage, this.buffer.getWidth(), this.buffer.getHeight(), 0, 0);
        graphics.setColor(highlightColor);
        // The highlight is inset 3 px on every side of the selected tab.
        graphics.fillRoundRect(0 + (this.selectedTab - 1) * this.tabWidth + 3, 3, this.tabWidth - 6, this.tabHeight - 6, 5, 5);
        graphics.setColor(borderColor);
        graphics.drawRoundRect(0 + (this.selectedTab - 1) * this.tabWidth + 3, 3, this.tabWidth - 6, this.tabHeight - 6, 5, 5);
        this.buttonSize =  tabWidth / 2;
        if (this.selectedTab == 1) {
            graphics.setColor(activeColor);
        }
        else {
            graphics.setColor(inactiveColor);
        }
        // Tab 1 shows a triangle while stopped and a filled square while playing.
        if (!this.playing) {
            graphics.fillTriangle((this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2, (this.tabWidth - this.buttonSize) / 2 + this.buttonSize, this.tabHeight / 2, (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize);
        }
        else {
            graphics.fillRect((this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2, this.buttonSize, this.buttonSize);
        }
        if (this.selectedTab == 2) {
            graphics.setColor(activeColor);
        }
        else {
            graphics.setColor(inactiveColor);
        }
        // Tab 2: left-pointing triangle with a 2 px bar just left of it.
        graphics.fillTriangle(this.tabWidth + (this.tabWidth - this.buttonSize) / 2, this.tabHeight / 2, this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + this.buttonSize, (this.tabHeight - this.buttonSize) / 2, this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + this.buttonSize, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize);
        graphics.fillRect(this.tabWidth + (this.tabWidth - this.buttonSize) / 2 - 2, (this.tabHeight - this.buttonSize) / 2, 2, this.buttonSize);
        if (this.selectedTab == 3) {
            graphics.setColor(activeColor);
        }
        else {
            graphics.setColor(inactiveColor);
        }
        // Tab 3 mirrors tab 2: right-pointing triangle with a 2 px bar just right of it.
        graphics.fillTriangle(2 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2, 2 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize, 2 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + this.buttonSize, this.tabHeight / 2);
        graphics.fillRect(2 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + this.buttonSize + 2, (this.tabHeight - this.buttonSize) / 2, 2, this.buttonSize);
        if (this.selectedTab == 4) {
            graphics.setColor(activeColor);
        }
        else {
            graphics.setColor(inactiveColor);
        }
        // Tab 4: top, right and bottom edges of the icon square plus a left-pointing arrowhead at
        // the lower-left corner, with repeatCount written inside.
        graphics.fillRect(3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2, this.buttonSize, 2);
        graphics.fillRect(3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + this.buttonSize - 2, (this.tabHeight - this.buttonSize) / 2, 2, this.buttonSize);
        graphics.fillRect(3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize, this.buttonSize, 2);
        graphics.fillTriangle(3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2 - 6, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize, 3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize - 6, 3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2 + this.buttonSize + 6);
        final int stringWidth = AppConfig.mainApp.searchScreen.measureText(Integer.toString(this.repeatCount));
        // The count is clipped to the icon square and centred in it by text width and glyph
        // height; resetClip follows so later drawing is not clipped.
        graphics.clipRect(3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2, (this.tabHeight - this.buttonSize) / 2, this.buttonSize, this.buttonSize);
        final int n2 = (this.tabHeight - this.buttonSize) / 2 + (this.buttonSize - AppConfig.mainApp.searchScreen.getGlyphHeight()) / 2;
        AppConfig.mainApp.searchScreen.drawText(graphics, Integer.toString(this.repeatCount), 3 * this.tabWidth + (this.tabWidth - this.buttonSize) / 2 + (this.buttonSize - stringWidth) / 2, n2 + 1, (byte)0);
        AppConfig.mainApp.painter.resetClip(graphics);
        // volume bars in the fifth tab
        final int n3 = 4 * this.tabWidth;
        final int tabWidth2 = this.tabWidth;
        final int tabHeight2 = this.tabHeight;
        // Volume bars use the unit n4 = tabWidth / 31: ten bars 2 units wide with 1-unit gaps,
        // plus 1 leading unit, fill 31 units, centred in tab 5 by n5. Example: tabWidth 34 gives
        // n4 1 and n5 = 136 + 1 = 137.
        final int n4 = tabWidth2 / 31;
        final int n5 = n3 + (tabWidth2 - 31 * n4) / 2;
        final int n6 = (tabHeight2 - (2 * n4 + 10 + 10)) / 2;
        final Graphics graphics2 = graphics;
        final int n7 = n6 - 2;
        final int n8 = n4;
        graphics2.setColor(inactiveColor);
        // Bar i is 2 * n4 + 2i tall and all share a bottom edge, so each rises 2 px above the
        // last. All ten are drawn inactive, then the first volume / 10 are overdrawn active, so
        // volume 70 lights seven.
        for (int i = 0; i < 10; ++i) {
            graphics2.fillRect(n8 + 3 * (i * n8) + n5, n7 + (2 * n8 + 20) - (i << 1), 2 * n8, 2 * n8 + (i << 1));
        }
        graphics2.setColor(activeColor);
        for (int j = 0; j < VolumeBar.volume / 10; ++j) {
            graphics2.fillRect(n8 + 3 * (j * n8) + n5, n7 + (2 * n8 + 20) - (j << 1), 2 * n8, 2 * n8 + (j << 1));
        }
    }
    
    /**
     * Has the canvas rebuild its content for viewType before repaint(); an unknown viewType only
     * repaints.
     */
    private void requestRepaint() {
        switch (this.viewType) {
            case 8: {
                ((ReadingCanvas)this.canvas).render();
                break;
            }
            case 21: {
                ((ReaderCanvas2)this.canvas).render();
                break;
            }
            case 20: {
                ((PageCanvas)this.canvas).renderPage();
                break;
            }
        }
        this.canvas.repaint();
    }
    
    public final Image getBuffer() {
        return this.buffer;
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final int getHeight() {
        return this.tabHeight;
    }
    
    /**
     * Returns false for touches outside the bar. When AppConfig.hasUpdate is false the bar lies
     * horizontally, centred above the bottom bar. When it is true the bar stands vertically at the
     * left edge, centred in the height above the bottom bar. The tab is the offset along the bar /
     * tabWidth + 1. Touching the selected tab again activates it as key -5 does; touching another
     * tab only selects it.
     */
    public final boolean handlePointer(final int n, final int n2) {
        byte b = -1;
        if (!AppConfig.hasUpdate && n > (AppConfig.screenWidth - this.width) / 2 && n < (AppConfig.screenWidth - this.width) / 2 + this.width && n2 > AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.tabHeight && n2 < AppConfig.screenHeight - ScreenRenderer2.footerHeight) {
            // Example: screen width 176 and bar width 170 put the bar between x 3 and 173, and a
            // touch at x 80 gives 77 / 34 + 1 = tab 3.
            b = (byte)((n - (AppConfig.screenWidth - this.width) / 2) / this.tabWidth + 1);
        }
        else if (AppConfig.hasUpdate && n > 0 && n <= this.tabHeight && n2 > (AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.width) / 2 && n2 < (AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.width) / 2 + this.width) {
            // Vertical case: the same formula along y, with the bar centred in the height above
            // the footer and touches taken for x from 1 to tabHeight.
            b = (byte)((n2 - (AppConfig.screenHeight - ScreenRenderer2.footerHeight - this.width) / 2) / this.tabWidth + 1);
        }
        if (b == -1) {
            return false;
        }
        // A second touch on the selected tab runs handleKey(-5), so for tab 1 it toggles playback.
        if (b == this.selectedTab) {
            this.handleKey(-5);
            return true;
        }
        this.selectedTab = b;
        this.drawPanel();
        this.requestRepaint();
        return true;
    }
    
    /**
     * Sets the item to play without starting it: menuId and itemIndex are stored for applyPage,
     * the player is reset to n (n - 1 in mode 1 for menus 1 and 9), and the bar is redrawn but not
     * repainted; returns the bar thickness.
     */
    public final int showPage(final int menuId, final int itemIndex, final int n) {
        this.menuId = menuId;
        this.itemIndex = itemIndex;
        if (this.mode == 1 && (menuId == 1 || menuId == 9)) {
            this.callback.reset(n - 1);
        }
        else {
            this.callback.reset(n);
        }
        this.drawPanel();
        return this.tabHeight;
    }
    
    /**
     * Returns true when the key was used. Key -5 activates the selected tab. -3/-4 move between
     * tabs on the horizontal bar, and -1/-2 do so when AppConfig.hasUpdate is true.
     */
    public final boolean handleKey(final int n) {
        boolean b = false;
        switch (n) {
            case -5: {
                b = true;
                // Every branch returns, so key -5 never runs into the next case; a selectedTab
                // outside 1..5 returns true with no action.
                switch (this.selectedTab) {
                    default: {
                        return b;
                    }
                    case 1: {
                        // Starting plays the current item from its beginning through applyPage;
                        // stopping stops the player and cancels timed scrolling.
                        this.playing = !this.playing;
                        if (this.playing) {
                            this.drawPanel();
                            this.applyPage();
                            this.requestRepaint();
                            return b;
                        }
                        this.callback.stop();
                        this.drawPanel();
                        this.cancelAdvance();
                        this.requestRepaint();
                        return b;
                    }
                    case 2: {
                        // Mirror of advanceOrStop for the previous page, except that itemIndex is
                        // decremented whenever menuId is unchanged, without comparing itemIndex.
                        final int menuId = this.menuId;
                        this.cancelAdvance();
                        boolean previousPage = false;
                        switch (this.viewType) {
                            case 8: {
                                previousPage = ((ReadingCanvas)this.canvas).previousPage();
                                break;
                            }
                            case 21: {
                                previousPage = ((ReaderCanvas2)this.canvas).prevPage();
                                break;
                            }
                            case 20: {
                                previousPage = ((PageCanvas)this.canvas).previousPage();
                                break;
                            }
                        }
                        if (previousPage) {
                            if (menuId == this.menuId) {
                                --this.itemIndex;
                            }
                            if (this.autoPlay) {
                                this.repeatCount = ZoomControl.zoomLevel;
                            }
                            else {
                                this.repeatCount = 1;
                            }
                        }
                        if (previousPage && this.playing) {
                            this.callback.release();
                            this.playing = true;
                            this.applyPage();
                            this.drawPanel();
                            this.requestRepaint();
                            return b;
                        }
                        this.playing = false;
                        this.callback.release();
                        this.drawPanel();
                        this.requestRepaint();
                        return b;
                    }
                    case 3: {
                        this.advanceOrStop();
                        return b;
                    }
                    case 4: {
                        this.autoPlay = !this.autoPlay;
                        if (!this.autoPlay) {
                            this.repeatCount = 1;
                        }
                        else {
                            this.repeatCount = ZoomControl.zoomLevel;
                        }
                        this.drawPanel();
                        this.requestRepaint();
                        return b;
                    }
                    case 5: {
                        this.optionFlag = !this.optionFlag;
                        this.drawPanel();
                        this.requestRepaint();
                        return b;
                    }
                }
            }
            // These keys are consumed while playing, returning true so the caller does not act on
            // them; otherwise they end with false.
            case -6:
            case -7:
            case -11:
            case -21:
            case -22: {
                if (this.playing) {
                    return true;
                }
                break;
            }
            // Arrow keys move along the bar only in its current orientation: -3 and -4 when
            // horizontal, -1 and -2 when AppConfig.hasUpdate makes it vertical; the other pair
            // returns false.
            case -3: {
                if (!AppConfig.hasUpdate) {
                    this.moveBackward();
                    this.drawPanel();
                    b = true;
                    this.requestRepaint();
                    break;
                }
                break;
            }
            case -1: {
                if (AppConfig.hasUpdate) {
                    this.moveBackward();
                    this.drawPanel();
                    b = true;
                    this.requestRepaint();
                    break;
                }
                break;
            }
            case -4: {
                if (!AppConfig.hasUpdate) {
                    this.moveForward();
                    this.drawPanel();
                    b = true;
                    this.requestRepaint();
                    break;
                }
                break;
            }
            case -2: {
                if (AppConfig.hasUpdate) {
                    this.moveForward();
                    this.drawPanel();
                    b = true;
                    this.requestRepaint();
                    break;
                }
                break;
            }
        }
        return b;
    }
    
    public final boolean isPlaying() {
        return this.playing;
    }
    
    /**
     * Does not touch playback: each viewType calls a different method on its canvas class, and
     * other values do nothing.
     */
    public final void onResume() {
        switch (this.viewType) {
            case 8: {
                ((ReadingCanvas)this.canvas).showNotes();
                break;
            }
            case 20: {
                ((PageCanvas)this.canvas).openSearchPopup();
                break;
            }
            case 21: {
                ((ReaderCanvas2)this.canvas).showSaveDialog();
                break;
            }
        }
    }
    
    /**
     * Same dispatch as onResume, with a second set of canvas methods.
     */
    public final void onPause() {
        switch (this.viewType) {
            case 8: {
                ((ReadingCanvas)this.canvas).showBookmarks();
                break;
            }
            case 20: {
                ((PageCanvas)this.canvas).openIndexPopup();
                break;
            }
            case 21: {
                ((ReaderCanvas2)this.canvas).showLoadDialog();
                break;
            }
        }
    }

    /**
     * Runs on the Timer thread for each AutoAdvanceTask tick: scrolls the canvas one step while
     * its layout is not at the end, and once it is, stops further ticks.
     */
    public static void onTimerTick(final PagerController pagerController) {
        switch (pagerController.viewType) {
            case 8: {
                if (!pagerController.trackSettings.isLast) {
                    ((ReadingCanvas)pagerController.canvas).scrollDown();
                    return;
                }
                pagerController.stopAdvanceAtEnd();
                return;
            }
            case 21: {
                if (!pagerController.rateSettings.lastPage) {
                    ((ReaderCanvas2)pagerController.canvas).scrollDown();
                    return;
                }
                pagerController.stopAdvanceAtEnd();
                return;
            }
            case 20: {
                if (!pagerController.mediaSettings.atEnd) {
                    ((PageCanvas)pagerController.canvas).scrollForward();
                    return;
                }
                pagerController.stopAdvanceAtEnd();
                return;
            }
        }
    }

    /**
     * Rechecks the end flag under the lock and cancels the task without clearing advanceTask;
     * cancelAdvance or prepareAdvance replaces it later, and cancelling an already cancelled
     * TimerTask has no further effect.
     */
    private synchronized void stopAdvanceAtEnd() {
        final boolean atEnd = this.viewType == 8 ? this.trackSettings.isLast
                : (this.viewType == 21 ? this.rateSettings.lastPage : this.mediaSettings.atEnd);
        if (atEnd && this.advanceTask != null) {
            this.advanceTask.cancel();
        }
    }
}
