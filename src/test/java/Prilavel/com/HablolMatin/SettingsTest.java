package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.DeviceControl;

/**
 * Each settings entry (main menu item 9), changed from the main menu, shows its effect and comes back
 * from the settings record after a restart of the MIDlet. Before each restart the value is overwritten in memory,
 * so only the record the app saved on leaving settings can bring it back.
 */
public class SettingsTest
{
    static MenuCanvas menu;

    @BeforeClass
    public static void registeredPhone() throws Exception
    {
        Phone.firstRun();
        // The first start finds the backlight control (FlashlightThread); the successful registration SMS then
        // saves the settings (SmsPartSender), so a registered phone's record has lightOn.
        for (int i = 0; i < 50 && !VolumePanel.lightOn; i++) Phone.pause(100);
        HablolMatin.resetData();
        Registered.register();
        restart();
    }

    /** Each test starts on the main menu, even after another one failed on some screen. */
    @Before
    public void onTheMainMenu()
    {
        leaveTo(MenuCanvas.class);
        menu = (MenuCanvas) Phone.current();
    }

    @Test
    public void audioVolumeRepeatAndPlaybackMode()
    {
        int[][] values = {{80, 3, 3}, {60, 5, 2}};
        for (int[] v : values)
        {
            openSettings();
            row(0);
            Phone.key(-5);                                            // volume
            keys(-3, (VolumeBar.volume - v[0]) / 10);
            Phone.key(-7);
            Phone.key(-2);
            Phone.key(-5);                                            // verse repeat
            keys(-4, v[1] - ZoomControl.zoomLevel);
            Phone.key(-7);                                            // back on the verse repeat row
            Phone.key(-2);
            Phone.key(-5);                                            // playback mode, opens at the current one
            assertEquals(AppConfig.lastAction - 1, AppConfig.mainApp.noteScreen.getSelectedItem());
            move(v[2] - AppConfig.lastAction);
            Phone.key(-5);
            leaveSettings();
            VolumeBar.volume = 0;
            ZoomControl.zoomLevel = 1;
            AppConfig.lastAction = 1;
            restart();
            assertEquals(v[0], VolumeBar.volume);
            assertEquals(v[1], ZoomControl.zoomLevel);
            assertEquals(v[2], AppConfig.lastAction);
        }
    }

    @Test
    public void autoScrollSpeed()
    {
        for (int v : new int[] {20, 15})
        {
            openSettings();
            row(1);
            keys(-4, (v - Timing.sleepTime) / 5);
            keys(-3, (Timing.sleepTime - v) / 5);
            leaveSettings();
            Timing.sleepTime = 50;
            restart();
            assertEquals(v, Timing.sleepTime);
        }
    }

    @Test
    public void persianFontSet()
    {
        // row heights - 2 of the three sizes of set 1 (nf1) and set 2 (nf2), tools/res/persianfont.py
        int[][] rows = {{14, 18, 22}, {15, 19, 23}};
        for (int v : new int[] {1, 0})
        {
            openSettings();
            row(2);
            Phone.key(-5);
            move(v - AppConfig.orientation);
            assertEquals(v, AppConfig.orientation);
            Phone.key(-5);                                            // fire keeps the choice
            leaveSettings();
            AppConfig.orientation = (byte) (1 - v);
            restart();
            assertEquals(v, AppConfig.orientation);
            assertEquals(rows[v][PageRenderer.pageIndex] + 2, AppConfig.mainApp.listScreen.rowHeight);
        }
    }

    @Test
    public void persianTextColour()
    {
        for (int[] at : new int[][] {{25, 5}, {45, 25}})
        {
            pickColour(2, 1, at);
            int c = paletteColour(at);
            assertEquals(c, PageRenderer.tintColor);
            leaveSettings();
            PageRenderer.tintColor = 0;
            AppConfig.searchCount = AppConfig.bookmarkCount = 0;
            restart();
            assertEquals(c, PageRenderer.tintColor);
            assertEquals(at[0], AppConfig.searchCount);
            assertEquals(at[1], AppConfig.bookmarkCount);
            assertEquals(c, ink(AppConfig.mainApp.listScreen.getPageImage()));
        }
    }

    @Test
    public void persianMarksColour()
    {
        for (int[] at : new int[][] {{65, 5}, {85, 25}})
        {
            pickColour(2, 2, at);
            int c = paletteColour(at);
            leaveSettings();
            PageRenderer.defaultTint = 0xFF0000;
            restart();
            assertEquals(c, PageRenderer.defaultTint);
            assertEquals(at[0], AppConfig.historyCount);
            assertEquals(at[1], AppConfig.noteCount);
            assertEquals(c, ink(AppConfig.mainApp.listScreen.getFooterImage()));
        }
    }

    @Test
    public void quranFontStyle()
    {
        for (int v : new int[] {1, 0})
        {
            openSettings();
            row(3);
            Phone.key(-5);
            move(v - AppConfig.alignment);
            // the preview and the reader draw with the chosen style's glyphs at once (NAMEMAP slip 13)
            assertEquals(quranGlyphsWidth(v), AppConfig.mainApp.menuScreen.getNormalImage().getWidth());
            Phone.key(-5);
            leaveSettings();
            AppConfig.alignment = (byte) (1 - v);
            restart();
            assertEquals(v, AppConfig.alignment);
            assertEquals(quranGlyphsWidth(v), AppConfig.mainApp.menuScreen.getNormalImage().getWidth());
        }
    }

    @Test
    public void quranTextColour()
    {
        for (int[] at : new int[][] {{105, 5}, {125, 25}})
        {
            pickColour(3, 1, at);
            int c = paletteColour(at);
            leaveSettings();
            TextLayout.tintColor = 0;
            restart();
            assertEquals(c, TextLayout.tintColor);
            assertEquals(at[0], AppConfig.favoriteCount);
            assertEquals(at[1], AppConfig.clickCount);
            assertEquals(c, ink(AppConfig.mainApp.menuScreen.getNormalImage()));
        }
    }

    @Test
    public void quranMarksColour()
    {
        for (int[] at : new int[][] {{145, 5}, {165, 25}})
        {
            pickColour(3, 2, at);
            int c = paletteColour(at);
            leaveSettings();
            TextLayout.replaceColor = 0xFF0000;
            restart();
            assertEquals(c, TextLayout.replaceColor);
            assertEquals(at[0], AppConfig.viewCount);
            assertEquals(at[1], AppConfig.saveCount);
            assertEquals(c, ink(AppConfig.mainApp.menuScreen.getNormalOverlay()));
        }
    }

    @Test
    public void keypadLayout() throws Exception
    {
        // key 2 gives glyph 7 in layout 1 (SoftKeyBar table B) and 35 in layout 0 (table A)
        int[][] values = {{1, 7}, {0, 35}};
        for (int[] v : values)
        {
            openSettings();
            row(4);
            move(v[0] - SoftKeyBar.tableType);
            Phone.key(-5);
            assertEquals(v[0], SoftKeyBar.tableType);
            leaveSettings();
            SoftKeyBar.tableType = (byte) (1 - v[0]);
            restart();
            assertEquals(v[0], SoftKeyBar.tableType);
            // the surah chooser's search field (main menu item 5, where the menu opens) types with it
            Phone.key(-5);
            GameCanvas chooser = (GameCanvas) Phone.waitFor(GameCanvas.class);
            Phone.pause(500);
            Phone.key('2');
            // the keypad commits the letter 1 s after the last press
            for (int t = 0; t < 40 && (chooser.textLayout.getTextBytes() == null || chooser.textLayout.getTextBytes().length == 0); t++) Phone.pause(50);
            assertEquals(v[1], chooser.textLayout.getTextBytes()[0]);
            leaveTo(MenuCanvas.class);
        }
    }

    @Test
    public void backlightLevel()
    {
        for (int v : new int[] {30, 60})
        {
            openSettings();
            row(5);
            keys(-4, (v - VolumePanel.volume) / 10);
            keys(-3, (VolumePanel.volume - v) / 10);
            leaveSettings();
            VolumePanel.volume = 0;
            restart();
            assertEquals(v, VolumePanel.volume);
            // BacklightKeeper applies it to the device every 4 s
            for (int i = 0; i < 50 && DeviceControl.level != v; i++) Phone.pause(100);
            assertEquals(v, DeviceControl.level);
        }
    }

    @Test
    public void theme() throws Exception
    {
        for (int v : new int[] {2, 3})
        {
            openSettings();
            row(6);
            move(v - AppConfig.dataVersion);
            Phone.key(-5);
            // the paths follow at once and the shared widgets take the theme's colours
            assertEquals("/mth.th/" + v + "/mth.cn/", AppConfig.cnPath);
            assertEquals(themeListColour(v), ScrollPanel.colorFront);
            leaveSettings();
            AppConfig.dataVersion = 1;
            restart();
            assertEquals(v, AppConfig.dataVersion);
            assertEquals("/mth.th/" + v + "/", AppConfig.dataRoot);
            assertEquals(themeListColour(v), ScrollPanel.colorFront);
        }
        openSettings();
        row(6);
        move(1 - AppConfig.dataVersion);
        Phone.key(-5);
        leaveSettings();
    }

    @Test
    public void valuesPastTheirRangeStayAtTheBound()
    {
        openSettings();
        row(1);
        keys(-3, (Timing.sleepTime - 10) / 5 + 1);
        assertEquals(10, Timing.sleepTime);
        keys(-4, 18 + 1);
        assertEquals(100, Timing.sleepTime);
        Phone.key(-7);
        row(5);
        keys(-3, VolumePanel.volume / 10 + 1);
        assertEquals(0, VolumePanel.volume);
        leaveSettings();
    }

    @Test
    public void touchSelectsOpensAndLeaves()
    {
        assertTrue(GestureDetector.active);
        openSettings();
        // row 1 (auto-scroll) of the list: tap once to select, again to open
        int y = rowY(1);
        tap(120, y);
        assertEquals(1, AppConfig.mainApp.noteScreen.getSelectedItem());
        tap(120, y);
        int before = Timing.sleepTime;
        Phone.key(before < 100 ? -4 : -3);
        assertTrue(before != Timing.sleepTime);
        // the right soft key zone goes back
        tap(AppConfig.screenWidth - 5, AppConfig.screenHeight - 5);
        tap(AppConfig.screenWidth - 5, AppConfig.screenHeight - 5);
        assertTrue(Phone.current() instanceof MenuCanvas);
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    /** Starts the MIDlet again and passes the intro screens with a key, as a user does. */
    static void restart()
    {
        Displayable old = Phone.current();
        AppConfig.mainApp.startApp();
        long end = System.currentTimeMillis() + 20000;
        while (!(Phone.current() instanceof MenuCanvas) || Phone.current() == old)
        {
            assertTrue("no main menu after the restart", System.currentTimeMillis() < end);
            if (Phone.current() instanceof TransitionCanvas) Phone.key(-5);
            Phone.pause(100);
        }
        menu = (MenuCanvas) Phone.current();
    }

    /** Main menu item 9. */
    static void openSettings()
    {
        Phone.menuItem(menu, 9);
        Phone.waitFor(MainCanvas3.class);
        Phone.pause(400);
    }

    /** Opens row r of the settings list: audio, auto-scroll, Persian font, Quran font, keypad, backlight, theme. */
    static void row(int r)
    {
        move(r);
        Phone.key(-5);
    }

    static void keys(int code, int times)
    {
        for (int i = 0; i < times; i++) Phone.key(code);
    }

    static void move(int rows)
    {
        for (int i = 0; i < rows; i++) Phone.key(-2);
        for (int i = 0; i < -rows; i++) Phone.key(-1);
    }

    /** Back, which saves the settings when it leaves them. */
    static void leaveSettings()
    {
        leaveTo(MenuCanvas.class);
    }

    static void leaveTo(Class<?> type)
    {
        for (int i = 0; i < 6 && !type.isInstance(Phone.current()); i++) Phone.key(-7);
        assertTrue(type.isInstance(Phone.current()));
    }

    /** Row `font` (2 Persian, 3 Quran), then option 1 (text colour) or 2 (marks colour); taps the palette at `at`. */
    static void pickColour(int font, int option, int[] at)
    {
        openSettings();
        row(font);
        move(option);
        Phone.key(-5);
        tap(paletteX() + at[0], paletteY() + at[1]);
        Phone.key(-5);
    }

    static Image palette()
    {
        return ByteCodec.loadImage(AppConfig.fontSize == 2 ? "/mth.fo/mth.cbb" : "/mth.fo/mth.cbs");
    }

    static int paletteX()
    {
        return (AppConfig.screenWidth - palette().getWidth()) / 2;
    }

    static int paletteY()
    {
        return ScreenRenderer2.headerHeight + palette().getHeight() / 2;
    }

    static int paletteColour(int[] at)
    {
        int[] p = new int[1];
        palette().getRGB(p, 0, 1, at[0], at[1], 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /** The colour of the first opaque pixel of a glyph strip. */
    static int ink(Image strip)
    {
        int[] p = new int[strip.getWidth() * strip.getHeight()];
        strip.getRGB(p, 0, strip.getWidth(), 0, 0, strip.getWidth(), strip.getHeight());
        for (int i = 0; i < p.length; i++)
            if ((p[i] >>> 24) != 0) return p[i] & 0xFFFFFF;
        throw new AssertionError("no ink");
    }

    static int quranGlyphsWidth(int style)
    {
        return ByteCodec.loadImage("/mth.fo/mth.qf/qf" + (style + 1) + "/mth.qf" + (TextLayout.currentIndex + 1)).getWidth();
    }

    /** ScrollPanel.colorFront of a theme: the 14th int of its mth.sc, after the boolean (InfoLoader.a). */
    static int themeListColour(int theme) throws Exception
    {
        DataInputStream in = new DataInputStream(HablolMatin.class.getResourceAsStream("/mth.th/" + theme + "/mth.sc"));
        in.skip(1 + 13 * 4);
        int c = in.readInt();
        in.close();
        return c;
    }

    /** The y of the middle of settings row r, as ScrollPanel lays the list out. */
    static int rowY(int r)
    {
        ScrollPanel list = AppConfig.mainApp.noteScreen;
        for (int y = 0; y < AppConfig.screenHeight; y++)
            if (list.itemAt(AppConfig.screenWidth / 2, y) == r)
            {
                int y2 = y;
                while (list.itemAt(AppConfig.screenWidth / 2, y2 + 1) == r) y2++;
                return (y + y2) / 2;
            }
        throw new AssertionError("no row " + r);
    }

    static void tap(int x, int y)
    {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.pointerPressed(x, y);
        d.pointerReleased(x, y);
        Phone.pause(200);
    }
}
