package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The surah list (main menu item 5) with its filter and action picker, the Quran reader
 * (MainCanvas) and istikhara (main menu item 8), driven by keys and taps from the main menu behind the
 * registration gate, on the sample text of tools/res/quran.py.
 */
public class QuranTest
{
    static MenuCanvas menu;
    static TextLayout text;

    @BeforeClass
    public static void start() throws Exception
    {
        menu = Phone.registered();
        text = AppConfig.mainApp.menuScreen;
    }

    /** Every test starts on the main menu, where GameCanvas.handleBack and MainCanvas3 return. */
    @Before
    public void mainMenu()
    {
        if (Phone.current() != menu)
        {
            AppConfig.mainApp.setCanvas(menu);
            Phone.waitFor(MenuCanvas.class);
            settle();
        }
    }

    // ---- the jobs --------------------------------------------------------------------------------

    @Test
    public void surahListFiltersByKeypadAndTouchKeyboardAndOpensTheChosenSurah() throws Exception
    {
        GameCanvas list = surahList();
        Phone.key('9');                              // multi-tap: the letter commits after 1 s
        Phone.pause(1300);
        Phone.key(-2);                               // the second of the names holding it
        assertEquals(35, quranText(list).getCurrentPage());
        Phone.key(-7);                               // back to the list, the filter kept

        Phone.waitFor(GameCanvas.class);
        settle();
        Phone.key(42);                               // '*' deletes the letter
        tap(AppConfig.screenWidth / 2, 10);          // the search field opens the touch keyboard
        tapKey(78);                                  // the same letter, touched
        assertArrayEquals(new byte[] {78}, list.textLayout.getTextBytes());
        assertEquals(20, quranText(list).getCurrentPage());   // the first name holding it
        Phone.key(-7);

        Phone.waitFor(GameCanvas.class);
        settle();
        Phone.key(42);
        Phone.key('9');                              // two letters no name holds
        Phone.pause(1300);
        Phone.key('9');
        Phone.pause(1300);
        Phone.key(-5);                               // fire is ignored, the message stays
        assertTrue(endsWith(shown(), NO_MATCH));
        Phone.key(-5);
        assertSame(list, Phone.current());
    }

    @Test
    public void pickerActions() throws Exception
    {
        GameCanvas list = surahList();
        pick(2);                                     // tafsir: the free edition's message
        assertTrue(endsWith(shown(), AppConfig.dataBlobA));
        Phone.key(-5);

        pick(1);                                     // translation: the chooser, then its reader
        Phone.key(-5);
        Phone.waitFor(ChapterSession.class);
        back(GameCanvas.class);

        pick(4);                                     // notes of this surah
        assertEquals("/mth.da/mth.tz/1", DownloadScreen.getPagePath((DownloadScreen) Phone.waitFor(DownloadScreen.class)));
        back(GameCanvas.class);

        pick(5);                                     // help
        assertEquals("/mth.da/mth.he/1", DownloadScreen.getPagePath((DownloadScreen) Phone.waitFor(DownloadScreen.class)));
        back(GameCanvas.class);

        goTo(list, 1, "30");                         // juz 30 starts at 78:1
        assertShows(78, 1);
        Phone.key(-7);
        goTo(Phone.waitFor(GameCanvas.class), 3, "604");   // page 604 starts at 112:1
        assertShows(112, 1);
    }

    @Test
    public void quranReaderKeys() throws Exception
    {
        MainCanvas reader = surah(2);
        int perPage = text.linesPerPage;
        Phone.key(-2);
        assertEquals(1, text.lineIndex);             // a line down
        Phone.key('3');
        assertEquals(1 + perPage, text.lineIndex);   // a page down
        Phone.key('1');
        assertEquals(1, text.lineIndex);
        byte size = TextLayout.currentIndex;
        Phone.key(42);                               // '*' next font size
        assertEquals((size + 1) % 4, TextLayout.currentIndex);
        Phone.key(35);                               // '#' turns the page
        assertTrue(AppConfig.hasUpdate);
        Phone.key(35);
        assertFalse(AppConfig.hasUpdate);
        int line = text.lineIndex;
        Phone.key('2');                              // auto-scroll: a line every sleepTime / 10 s
        Phone.pause(Timing.sleepTime * 100 * 2 + 500);
        Phone.key('2');
        assertTrue(text.lineIndex >= line + 2);
        line = text.lineIndex;
        Phone.pause(Timing.sleepTime * 100 + 500);
        assertEquals(line, text.lineIndex);          // stopped
        Phone.key(-4);                               // next surah, from its start
        assertEquals(3, reader.getCurrentPage());
        assertEquals(0, text.getCurrentLineStart());
        Phone.key(-3);
        assertEquals(2, reader.getCurrentPage());

        goToVerse(reader, "100");
        assertShows(2, 100);
        goToLine(reader, "20");
        assertEquals(19, text.lineIndex);
        int start = text.getCurrentLineStart();
        Phone.key(-7);                               // back to the caller, the place kept
        Phone.waitFor(GameCanvas.class);
        assertArrayEquals(new int[] {2, AppConfig.mainApp.infoScreen.findPageIndex(start, 2), start, 0}, AppConfig.countsA);
    }

    @Test
    public void quranReaderOptionsMenu() throws Exception
    {
        MainCanvas reader = surah(2);
        // Opened from the surah list with 2 translations, a reciter, a spoken translation and a tafsir:
        // translation, recitation, spoken translation, tafsir, more, go to, pages, settings, help.
        option(1);                                   // recitation before surah 78: its message
        assertTrue(endsWith(shown(), AppConfig.dataBlobB));
        Phone.key(-5);
        option(2);                                   // spoken translation: the free edition's message
        assertTrue(endsWith(shown(), AppConfig.dataBlobA));
        Phone.key(-5);
        option(3);                                   // tafsir: the same message
        assertTrue(endsWith(shown(), AppConfig.dataBlobA));
        Phone.key(-5);
        option(4);                                   // more: search, auto-scroll, guide, font, turn
        settle();
        Phone.key(-2);
        Phone.key(-2);
        Phone.key(-5);
        assertEquals("/mth.da/mth.qu/mth.qv", DownloadScreen.getPagePath((DownloadScreen) Phone.waitFor(DownloadScreen.class)));
        back(MainCanvas.class);
        option(7);                                   // settings
        Phone.waitFor(MainCanvas3.class);
        back(MainCanvas.class);
        option(8);                                   // help
        assertEquals("/mth.da/mth.he/1", DownloadScreen.getPagePath((DownloadScreen) Phone.waitFor(DownloadScreen.class)));
        back(MainCanvas.class);
        option(0);                                   // translation: the chooser, then its reader
        Phone.key(-5);
        Phone.waitFor(ChapterSession.class);
        back(MainCanvas.class);

        back(GameCanvas.class);                      // the reader, then the list
        Phone.key(-7);
        Phone.waitFor(MenuCanvas.class);
        goTo(surahList(), 0, "78");                  // surah 78 through the picker's go-to
        option(1);                                   // recitation from surah 78 on: its reader
        Phone.waitFor(ReadingCanvas.class);
    }

    @Test
    public void istikharaOpensARandomVerse() throws Exception
    {
        for (int run = 0; run < 2; run++)
        {
            Phone.menuItem(menu, 8);
            Phone.waitFor(GameCanvas2.class);
            settle();
            Phone.key(-5);
            MainCanvas reader = (MainCanvas) Phone.waitFor(MainCanvas.class);
            settle();
            int surah = reader.getCurrentPage();
            assertTrue(surah >= 1 && surah <= 114);
            int verse = AppConfig.mainApp.infoScreen.findPageIndex(text.getCurrentLineStart(), surah);
            assertTrue(verse <= ByteCodec.countFor(surah));
            Phone.key(-7);                           // back to istikhara, then to the menu
            Phone.waitFor(GameCanvas2.class);
            settle();
            Phone.key(-7);
            Phone.waitFor(MenuCanvas.class);
        }
    }

    // ---- the checks the jobs rest on -------------------------------------------------------------

    @Test
    public void goToInputIsClampedAndEmptyInputStaysPut() throws Exception
    {
        GameCanvas list = surahList();
        goTo(list, 1, "99");                         // juz 99 is clamped to 30 as it is typed
        MainCanvas reader = (MainCanvas) Phone.waitFor(MainCanvas.class);
        assertShows(78, 1);

        goToVerse(reader, "99");                     // surah 78 has 40 verses
        assertShows(78, 40);
        Phone.key('6');                              // empty: the box stays open
        settle();
        Phone.key(-5);
        Phone.pause(500);
        int start = text.getCurrentLineStart();
        Phone.key(-5);
        Phone.key('5');
        Phone.key(-5);
        assertShows(78, 5);
        assertNotEquals(start, text.getCurrentLineStart());

        Phone.key(-7);
        list = (GameCanvas) Phone.waitFor(GameCanvas.class);
        settle();
        pick(3);
        Phone.key(-6);                               // empty go-to: back to the list
        Phone.pause(500);
        assertSame(list, Phone.current());
    }

    // ---- steps -----------------------------------------------------------------------------------

    /** The bytes of "no surah has this name", as GameCanvas.drawBoard shows them. */
    static final byte[] NO_MATCH = {15, 27, 12, 28, -33, 0, 30, -33, 2, 1, -33, 0, 32, 112, -33, 24, 1, 20, -33, -33,
            21, 27, 8, 27, 10, -33, 24, 33, 66, 41, -51};

    /** Lets the screen load and the open panel finish sliding in (ListPanel stays paused until then). */
    static void settle()
    {
        Phone.pause(400);
        for (int i = 0; i < 60 && AppConfig.mainApp.pageScreen.paused; i++) Phone.pause(50);
        Phone.pause(100);
    }

    /** The back key (right soft key) and the screen it returns to. */
    static Displayable back(Class<?> to)
    {
        Phone.key(-7);
        Displayable d = Phone.waitFor(to);
        settle();
        return d;
    }

    static GameCanvas surahList()
    {
        Phone.menuItem(menu, 5);
        GameCanvas list = (GameCanvas) Phone.waitFor(GameCanvas.class);
        settle();
        return list;
    }

    /** Fire on the selected name, then row 0 of the picker. */
    static MainCanvas quranText(GameCanvas list)
    {
        pick(0);
        MainCanvas reader = (MainCanvas) Phone.waitFor(MainCanvas.class);
        settle();
        return reader;
    }

    static MainCanvas surah(int n)
    {
        GameCanvas list = surahList();
        for (int i = 1; i < n; i++) Phone.key(-2);
        return quranText(list);
    }

    /** Opens the picker on the selected name and fires its row. */
    static void pick(int row)
    {
        Phone.key(-5);
        settle();
        for (int i = 0; i < row; i++) Phone.key(-2);
        Phone.key(-5);
        Phone.pause(500);
    }

    /** Picker row 3: mode 0 surah, 1 juz, 2 hizb, 3 page, the number typed, then the left soft key. */
    static void goTo(Displayable list, int mode, String number)
    {
        pick(3);
        for (int i = 0; i < mode; i++) Phone.key(-2);
        Phone.key(-5);
        for (int i = 0; i < number.length(); i++) Phone.key(number.charAt(i));
        Phone.key(-6);
        Phone.waitFor(MainCanvas.class);
        settle();
    }

    static void option(int row)
    {
        Phone.key(-5);
        settle();
        for (int i = 0; i < row; i++) Phone.key(-2);
        Phone.key(-5);
        Phone.pause(500);
    }

    /** Key 6, then verse (row 0) or line (row 1), the number and fire. */
    static void goToVerse(MainCanvas reader, String number)
    {
        goToRow(0, number);
    }

    static void goToLine(MainCanvas reader, String number)
    {
        goToRow(1, number);
    }

    static void goToRow(int row, String number)
    {
        Phone.key('6');
        settle();
        for (int i = 0; i < row; i++) Phone.key(-2);
        Phone.key(-5);
        for (int i = 0; i < number.length(); i++) Phone.key(number.charAt(i));
        Phone.key(-5);
        Phone.pause(300);
    }

    /** The reader shows surah s with the start of verse v on screen. */
    static void assertShows(int s, int v)
    {
        assertEquals(s, ((MainCanvas) Phone.current()).getCurrentPage());
        int at = AppConfig.mainApp.infoScreen.pageOffset(s, v);
        assertTrue("verse " + v + " at " + at + " not in [" + text.getCurrentLineStart() + ", " + text.getNextLineStart() + ")",
                at >= text.getCurrentLineStart() && at < text.getNextLineStart());
    }

    static void tap(int x, int y)
    {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.pointerPressed(x, y);
        d.pointerReleased(x, y);
        Phone.pause(300);
    }

    /** Taps the touch keyboard's key for this glyph, where the keyboard's own hit test finds it. */
    static void tapKey(int glyph)
    {
        for (int y = AppConfig.screenHeight - 1; y > 0; y -= 2)
            for (int x = 1; x < AppConfig.screenWidth; x += 2)
                if (AppConfig.mainApp.helpScreen.hitTest(x, y) == glyph)
                {
                    tap(x, y);
                    Phone.pause(500);
                    return;
                }
        throw new AssertionError("no key for glyph " + glyph);
    }

    /** The text of the message box (MessageBox keeps its icon's prefix before the caller's text). */
    static byte[] shown() throws Exception
    {
        Field f = MessageBox.class.getDeclaredField("messageBytes");
        f.setAccessible(true);
        return (byte[]) f.get(AppConfig.mainApp.splashScreen);
    }

    static boolean endsWith(byte[] a, byte[] tail)
    {
        if (a == null || a.length < tail.length) return false;
        for (int i = 0; i < tail.length; i++)
            if (a[a.length - tail.length + i] != tail[i]) return false;
        return true;
    }
}
