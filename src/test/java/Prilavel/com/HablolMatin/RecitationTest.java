package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.AmrPlayer;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

/**
 * Recitation from the Quran reader (ReadingCanvas), the glyph translation reader (PageCanvas) and the
 * Unicode one (ReaderCanvas2), with the audio bar (PagerController) and the verse audio of tools/res/audio.py, from
 * the jar (AppConfig.stepCount 0, as /mth.set's second byte 0 selects) or the memory card (stepCount 1).
 */
public class RecitationTest
{
    static final int FIRE = -5, MENU = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @BeforeClass
    public static void start() throws Exception
    {
        insertCard();
        Phone.registered();
    }

    /** The sample card of tools/card (with tools/res/audio.py's Tartil folder) as the phone's card root e/. */
    static void insertCard() throws IOException
    {
        Path root = Files.createTempDirectory("card");
        Path from = new File("tools/card").toPath();
        try (Stream<Path> files = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path to = root.resolve("e").resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Map<String, String> config = new HashMap<String, String>();
        config.put("fsRoot", root.toString());
        new FileSystem().registerImplementation(config);
    }

    @Before
    public void mainMenu()
    {
        AppConfig.lastAction = 1;
        AppConfig.stepCount = 0;
        ZoomControl.zoomLevel = 2;
        VolumeBar.volume = 90;
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
        Phone.waitFor(MenuCanvas.class);
        Phone.pause(500);
    }

    /** Leaves a recitation view as a user does (stopped, then back), so the next test starts clean. */
    @After
    public void back() throws Exception
    {
        Displayable d = Phone.current();
        if (d instanceof ReadingCanvas || d instanceof PageCanvas || d instanceof ReaderCanvas2)
        {
            if (bar(d).isPlaying()) tab(d, 1, FIRE);
            Phone.key(BACK);
            Phone.pause(1000);
        }
    }

    // ---- the jobs ----

    @Test
    public void quranReaderRecitesVerseByVerseIntoTheNextSurahAndStopsAfterTheLast() throws Exception
    {
        ReadingCanvas r = recitation(113);
        tab(r, 1, FIRE);
        List<String> heard = record(r, 40000, 0);
        // lastAction 1: on from 113 into 114; 114 has no next surah, so the bar stops after 114:6.
        // Each verse plays ZoomControl.zoomLevel (2) times, each time its own chunk of the jar's 113.MTH / 114.MTH.
        List<String> expected = new ArrayList<String>();
        for (int v = 0; v <= 5; v++) expected.add("113:" + v + " x2");
        for (int v = 0; v <= 6; v++) expected.add("114:" + v + " x2");
        assertEquals(expected, heard);
        assertFalse(bar(r).isPlaying());
        assertEquals(Player.CLOSED, AmrPlayer.last.getState());
        assertEquals("114:6", r.getSurah() + ":" + r.getPageIndex());
    }

    @Test
    public void cardAudioWithRepeatOffStartsTheSurahAgainWhenLastActionIs2() throws Exception
    {
        AppConfig.stepCount = 1;
        AppConfig.lastAction = 2;
        ReadingCanvas r = recitation(114);
        tab(r, 4, FIRE);                                   // repeat off: each verse once
        tab(r, 1, FIRE);                                   // play
        List<String> heard = record(r, 15000, 9);          // 114:0..6, then 114:0 and 114:1 again
        tab(r, 1, FIRE);                                   // stop
        assertEquals(Arrays.asList("114:0 x1", "114:1 x1", "114:2 x1", "114:3 x1", "114:4 x1", "114:5 x1", "114:6 x1",
                "114:0 x1", "114:1 x1"), heard);
        Phone.pause(1500);
        assertFalse(bar(r).isPlaying());
        assertEquals(Player.PREFETCHED, AmrPlayer.last.getState());
        assertEquals("114:2", r.getSurah() + ":" + r.getPageIndex());      // stopped during the next verse
    }

    @Test
    public void nextAndPreviousVerseTabsPlayThatVerse() throws Exception
    {
        ZoomControl.zoomLevel = 10;                        // each verse 10 times: time to press the tabs
        ReadingCanvas r = recitation(114);
        tab(r, 1, FIRE);
        playing(r, "114:0");
        tab(r, 3, FIRE);                                   // next verse
        AmrPlayer next = playing(r, "114:1");
        tab(r, 3, FIRE);
        playing(r, "114:2");
        tab(r, 2, FIRE);                                   // previous verse
        AmrPlayer previous = playing(r, "114:1");
        assertNotSame(next, previous);
        assertTrue(bar(r).isPlaying());
    }

    @Test
    public void volumeModeSetsTheDevicesVolumeAndKeepsItForTheNextPlay() throws Exception
    {
        ZoomControl.zoomLevel = 10;
        ReadingCanvas r = recitation(114);
        tab(r, 1, FIRE);
        playing(r, "114:0");
        assertEquals(90, deviceVolume());
        tab(r, 5, FIRE);                                   // volume mode
        Phone.key(RIGHT);
        assertEquals(100, VolumeBar.volume);
        assertEquals(100, deviceVolume());
        Phone.key(LEFT);
        Phone.key(LEFT);
        Phone.key(LEFT);
        assertEquals(70, VolumeBar.volume);
        assertEquals(70, deviceVolume());
        AmrPlayer now = AmrPlayer.last;
        long end = System.currentTimeMillis() + 3000;
        while (AmrPlayer.last == now && System.currentTimeMillis() < end) Phone.pause(10);
        assertNotSame(now, AmrPlayer.last);                // the verse's next play, a new player
        assertEquals(70, deviceVolume());
        Phone.key(FIRE);                                   // volume mode off: the arrows move between tabs again
        Phone.key(LEFT);
        assertEquals(70, VolumeBar.volume);
        assertEquals(4, ((Byte) Phone.field(bar(r), "selectedTab")).intValue());
    }

    @Test
    public void glyphTranslationReaderRecitesItsVersesAndStopsAtTheSurahsEndWhenLastActionIs3() throws Exception
    {
        AppConfig.lastAction = 3;
        ZoomControl.zoomLevel = 1;
        PageCanvas p = (PageCanvas) fromTranslation(114, 0, ChapterSession.class, "menuItems");
        int first = p.currentPage;
        assertEquals("114:" + first, at(p));
        recitesOnceToTheEndOf114(p, first);
        assertEquals("114:6", at(p));
    }

    @Test
    public void unicodeTranslationReaderRecitesFromTheCard() throws Exception
    {
        AppConfig.stepCount = 1;
        ZoomControl.zoomLevel = 1;
        ReaderCanvas2 r = (ReaderCanvas2) fromTranslation(114, 1, PageController.class, "menuCodes");
        int first = Integer.parseInt(at(r).substring(4));
        assertEquals("114:" + first, at(r));
        recitesOnceToTheEndOf114(r, first);
    }

    @Test
    public void theVerseTextScrollsInStepWithItsAudio() throws Exception
    {
        ZoomControl.zoomLevel = 1;
        ReadingCanvas r = recitation(112);
        tab(r, 3, FIRE);                                   // stopped: next verse, 112:1, shown without playing
        TextLayout text = AppConfig.mainApp.menuScreen;
        assertEquals("112:1", at(r));
        int lines = text.lineCount, page = text.linesPerPage;
        assertTrue(lines + " lines, " + page + " a page", lines > page);
        tab(r, 1, FIRE);
        AmrPlayer a = playing(r, "112:1");
        long start = System.currentTimeMillis();
        // duration / lines whole seconds a line (17 s / 16 lines = 1 s), the first step after a page of lines
        int perLine = (int) (a.getDuration() / 1000000L) / lines;
        assertEquals(1, perLine);
        pauseUntil(start, page * 1000 - 700);
        assertEquals(0, text.lineIndex);
        pauseUntil(start, (page + 2) * 1000 + 500);        // three steps: at page, page + 1 and page + 2 seconds
        assertEquals(3, text.lineIndex);
        pauseUntil(start, (lines + 1) * 1000 - 300);
        assertEquals(lines - page, text.lineIndex);       // the last page: the steps have stopped
        assertTrue(text.isLast);
        assertEquals("112:1", at(r));
        playing(r, "112:2");                               // the audio's end moves on to the next verse
        assertEquals(0, text.lineIndex);
    }

    static void pauseUntil(long start, long ms)
    {
        long wait = start + ms - System.currentTimeMillis();
        if (wait > 0) Phone.pause((int) wait);
    }

    @Test
    public void recitationMenuOpensTheRecitersNotes() throws Exception
    {
        ReadingCanvas r = recitation(114);
        Phone.key(MENU);                                   // 8 labels, as many entries as this verse offers
        Phone.pause(1000);
        byte[] items = (byte[]) Phone.field(r, "menuItems");
        int i = 0;
        while (items[i] != 6) i++;
        for (int k = 0; k < i; k++) Phone.key(DOWN);
        Phone.key(FIRE);                                   // the reciter's notes: DownloadScreen 19 on <reciter>/com
        DownloadScreen notes = (DownloadScreen) Phone.waitFor(DownloadScreen.class);
        Phone.pause(1500);
        assertEquals("/mth.da/Tartil/Menshavi/com", Phone.field(notes, "pagePath"));
        byte[] shown = AppConfig.mainApp.listScreen.getTextBytes();
        int end = 0;
        while (shown[end] != -32) end++;
        assertEquals('R' - 65 + 119, shown[end - 1] & 0xFF);   // the first line, stored reversed: "Reciter: ..."
        Phone.key(BACK);
        assertSame(r, Phone.waitFor(ReadingCanvas.class));
    }

    @Test
    public void unicodeReadersRecitationMenuOpensRecitationBookmarks() throws Exception
    {
        ReaderCanvas2 r = (ReaderCanvas2) fromTranslation(114, 1, PageController.class, "menuCodes");
        Phone.key(MENU);
        Phone.pause(1000);                                 // the menu slides in; keys wait for it
        for (int k = 0; k < 3; k++) Phone.key(DOWN);
        Phone.key(FIRE);                                   // entry 4: bookmarks (ContentsScreen), recitation's category
        ContentsScreen marks = (ContentsScreen) Phone.waitFor(ContentsScreen.class);
        Phone.pause(1000);
        assertEquals(Boolean.TRUE, Phone.field(marks, "searchMode"));
        assertEquals(114, ((Integer) Phone.field(marks, "startSurah")).intValue());
        Phone.key(BACK);
        assertSame(r, Phone.waitFor(ReaderCanvas2.class));
    }

    // ---- error paths ----

    @Test
    public void surahWithoutAudioOnTheCardGetsTheCodesNotFoundMessage() throws Exception
    {
        AppConfig.stepCount = 1;
        AmrPlayer before = AmrPlayer.last;
        ReadingCanvas r = recitation(78);
        tab(r, 1, FIRE);
        Phone.pause(1500);
        // VerseReader finds no 78.MTH -> null -> PagerController.onResume -> ReadingCanvas.showNotes (overlay 1)
        assertSame(before, AmrPlayer.last);
        assertEquals(Boolean.TRUE, Phone.field(r, "overlayActive"));
        assertEquals(Byte.valueOf((byte) 1), Phone.field(r, "overlayType"));
        Phone.key(FIRE);                                   // closes the message; the bar's play turns off
        assertEquals(Boolean.FALSE, Phone.field(r, "overlayActive"));
        assertFalse(bar(r).isPlaying());
    }

    @Test
    public void surahWithoutAudioInTheJarIsRefusedByTheDeviceAndGetsTheErrorMessage() throws Exception
    {
        AmrPlayer before = AmrPlayer.last;
        ReadingCanvas r = recitation(78);
        tab(r, 1, FIRE);
        Phone.pause(1500);
        // VerseDataReader finds no 78.MTH and hands an empty chunk; the device refuses it (MediaException) ->
        // AudioPlayer.notifyError -> PagerController.onPause -> ReadingCanvas.showBookmarks (overlay 2)
        assertSame(before, AmrPlayer.last);
        assertEquals(Boolean.TRUE, Phone.field(r, "overlayActive"));
        assertEquals(Byte.valueOf((byte) 2), Phone.field(r, "overlayType"));
        Phone.key(FIRE);
        assertEquals(Boolean.FALSE, Phone.field(r, "overlayActive"));
        assertFalse(bar(r).isPlaying());
    }

    @Test
    public void surahBefore78ShowsTheFreeEditionMessageInsteadOfRecitation() throws Exception
    {
        MainCanvas q = quranReader(77);
        Phone.pause(1000);
        Phone.key(MENU);
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(1000);
        assertSame(q, Phone.current());
        byte[] shown = (byte[]) Phone.field(AppConfig.mainApp.splashScreen, "messageBytes");
        byte[] tail = new byte[AppConfig.dataBlobB.length];
        System.arraycopy(shown, shown.length - tail.length, tail, 0, tail.length);
        assertArrayEquals(AppConfig.dataBlobB, tail);
        Phone.key(FIRE);
        Phone.key(BACK);
    }

    // ---- how a user gets there ----

    /** The surah list (main menu's centre item), surah s, its action "Quran text". */
    static MainCanvas quranReader(int surah) throws Exception
    {
        surahList(surah);
        Phone.key(FIRE);
        return (MainCanvas) Phone.waitFor(MainCanvas.class);
    }

    static void surahList(int surah) throws Exception
    {
        Phone.key(FIRE);
        GameCanvas list = (GameCanvas) Phone.waitFor(GameCanvas.class);
        Phone.pause(800);
        int at = ((Byte) Phone.field(list, "level")).intValue();
        int key = (surah - at + 114) % 114 <= 57 ? DOWN : UP;   // the list wraps round
        while (at != surah)
        {
            Phone.key(key);
            at = ((Byte) Phone.field(list, "level")).intValue();
        }
        Phone.key(FIRE);
        Phone.pause(500);
    }

    /** The Quran reader's menu, entry 2 (recitation; entry 1 is translation). */
    static ReadingCanvas recitation(int surah) throws Exception
    {
        quranReader(surah);
        Phone.pause(1000);
        Phone.key(MENU);
        Phone.key(DOWN);
        Phone.key(FIRE);
        ReadingCanvas r = (ReadingCanvas) Phone.waitFor(ReadingCanvas.class);
        Phone.pause(1000);
        return r;
    }

    /** The surah list's "translation" action, the chooser's entry, then the reader's menu entry 21 (recitation). */
    static Canvas fromTranslation(int surah, int entry, Class<? extends Canvas> reader, String codes) throws Exception
    {
        surahList(surah);
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(500);
        Phone.pick(entry);
        Canvas t = (Canvas) Phone.waitFor(reader);
        Phone.pause(1500);
        Phone.key(MENU);
        byte[] menu = (byte[]) Phone.field(t, codes);
        int i = 0;
        while (menu[i] != 21) i++;
        for (int k = 0; k < i; k++) Phone.key(DOWN);
        Phone.key(FIRE);
        Canvas c = (Canvas) Phone.waitFor(reader == ChapterSession.class ? PageCanvas.class : ReaderCanvas2.class);
        Phone.pause(1500);
        return c;
    }

    /** Moves the bar's selection to tab n with the arrow keys, then presses key. */
    static void tab(Displayable d, int n, int key) throws Exception
    {
        PagerController bar = bar(d);
        while (((Byte) Phone.field(bar, "selectedTab")).intValue() != n) Phone.key(RIGHT);
        Phone.key(key);
    }

    static PagerController bar(Displayable d) throws Exception
    {
        return (PagerController) Phone.field(d, d instanceof ReadingCanvas ? "toolbar" : d instanceof PageCanvas ? "overlay" : "pageView");
    }

    // ---- what the device was asked to play ----

    /** "surah:verse" that the view shows. */
    static String at(Displayable d) throws Exception
    {
        if (d instanceof ReadingCanvas) return ((ReadingCanvas) d).getSurah() + ":" + ((ReadingCanvas) d).getPageIndex();
        if (d instanceof PageCanvas) return ((PageCanvas) d).chapter + ":" + ((PageCanvas) d).currentPage;
        return Phone.field(d, "chapter") + ":" + Phone.field(d, "pageNumber");
    }

    /**
     * Notes each verse as the device starts playing it, "s:v xN" for N plays in a row of that verse's own chunk
     * (-100 marks a chunk of another length), until the bar stops, max verses are noted, or the time is up.
     */
    /** Play on reader d: each verse of surah 114 from verse first on is heard once, then the bar stops. */
    static void recitesOnceToTheEndOf114(Displayable d, int first) throws Exception
    {
        tab(d, 1, FIRE);
        List<String> heard = record(d, 15000, 0);
        List<String> expected = new ArrayList<String>();
        for (int v = first; v <= 6; v++) expected.add("114:" + v + " x1");
        assertEquals(expected, heard);
        assertFalse(bar(d).isPlaying());
    }

    static List<String> record(Displayable d, long timeout, int max) throws Exception
    {
        List<String> heard = new ArrayList<String>();
        long end = System.currentTimeMillis() + timeout;
        AmrPlayer seen = null;
        String verse = null;
        int count = 0;
        while (System.currentTimeMillis() < end && (verse == null || bar(d).isPlaying()))
        {
            AmrPlayer a = AmrPlayer.last;
            if (a != seen && a != null && a.getState() == Player.STARTED)
            {
                seen = a;
                String now = at(d);
                boolean own = a.getFrameCount() == frames(now);
                if (now.equals(verse)) count += own ? 1 : -100;
                else
                {
                    if (verse != null) heard.add(verse + " x" + count);
                    if (heard.size() + 1 > max && max > 0) return heard;
                    verse = now;
                    count = own ? 1 : -100;
                }
            }
            Phone.pause(10);
        }
        if (verse != null) heard.add(verse + " x" + count);
        return heard;
    }

    /** Waits until the device plays this verse's own chunk. */
    static AmrPlayer playing(Displayable d, String verse) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end)
        {
            AmrPlayer a = AmrPlayer.last;
            if (at(d).equals(verse) && a != null && a.getState() == Player.STARTED && a.getFrameCount() == frames(verse))
                return a;
            Phone.pause(10);
        }
        throw new AssertionError("not playing " + verse + ", at " + at(d));
    }

    /** The level of the device's VolumeControl (of the player now playing; a closed one is passed over). */
    static int deviceVolume()
    {
        for (int i = 0; i < 100; i++)
        {
            try
            {
                return ((VolumeControl) AmrPlayer.last.getControl("VolumeControl")).getLevel();
            }
            catch (IllegalStateException closed)
            {
                Phone.pause(10);
            }
        }
        throw new AssertionError("no player");
    }

    static int frames(String verse)
    {
        int colon = verse.indexOf(':');
        return frames(Integer.parseInt(verse.substring(0, colon)), Integer.parseInt(verse.substring(colon + 1)));
    }

    /** Frames in the sample verse v of surah s (tools/res/audio.py: 20 + 5 * ((s + v) % 4), 20 ms each; 112:1 850). */
    static int frames(int s, int v)
    {
        return s == 112 && v == 1 ? 850 : 20 + 5 * ((s + v) % 4);
    }
}
