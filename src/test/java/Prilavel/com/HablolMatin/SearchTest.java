package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The three searches as the main menu opens them (item 7: translations, item 10: the Quran word index),
 * over the sample data: Foladvand (glyph text) and Ayati (Unicode) of tools/res/translations.py, whose expected
 * verses were counted from that maker's generator, and the word index of tools/res/search.py, checked against the
 * Quran text as the reader reads it.
 */
public class SearchTest
{
    static final byte[] W1 = {110, (byte) 128, (byte) 141}, W18 = {19, 45}, W21 = {33, 56}, W24 = {58, 83};   // Items words
    static final byte[] FILLER0 = {1, 12, 24}, FILLER1 = {21, 27, 12, 10}, FILLER3 = {32, 1, 18, 41};

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.registered();
    }

    @Before
    public void mainMenu()
    {
        AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
        Phone.waitFor(MenuCanvas.class);
        Phone.pause(500);
    }

    /** Main-menu item n (the carousel turns one step per key), selected; returns what it opens. */
    static Object open(int n)
    {
        Phone.menuItem((MenuCanvas) Phone.current(), n);
        Phone.pause(1000);
        return Phone.current();
    }

    /** Item 7 lists the translations; entry 0 is Foladvand (glyph text), 1 Ayati (Unicode). */
    static Object translation(int entry)
    {
        assertTrue(open(7) instanceof LessonCanvas);
        Phone.pick(entry);
        Phone.pause(1500);
        return Phone.current();
    }


    /** Waits until the screen has run its load step (its loading flag, cleared last). */
    static void loaded(Object screen) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while ((Boolean) Phone.field(screen, "loading") && System.currentTimeMillis() < end) Phone.pause(100);
        assertSame(screen, Phone.current());
    }

    /** The action menu's entry e (as the screen lists them), then waits for the scan to end. */
    static int[][] search(ListScreen screen, int e) throws Exception
    {
        loaded(screen);
        Phone.key(-5);
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; i < e; i++) Phone.key(-2);
        Phone.key(-5);
        while (ListScreen.isShowPopup(screen) && System.currentTimeMillis() < end) Phone.pause(100);
        Phone.pause(300);
        assertFalse(ListScreen.isShowPopup(screen));
        int[][] rows = ListScreen.getRowBounds(screen);
        return rows == null ? new int[0][] : rows;
    }

    static void type(ListScreen screen, byte[]... words)
    {
        for (int w = 0; w < words.length; w++)
        {
            if (w > 0) screen.handleKey(-33, true);
            for (byte b : words[w]) screen.handleKey(b, true);
        }
    }

    static void assertRows(int count, int[][] first, int[][] rows)
    {
        assertEquals(count, rows.length);
        for (int i = 0; i < first.length; i++) assertArrayEquals(first[i], rows[i]);
    }

    @Test
    public void glyphSearchFindsTheVersesAndOpensOneHighlightedInItsReader() throws Exception
    {
        ListScreen screen = (ListScreen) translation(0);
        type(screen, FILLER3);
        assertRows(4146, new int[][] {{1, 1}, {1, 2}, {1, 4}, {1, 5}, {1, 7}}, search(screen, 0));
        assertEquals((byte) 2, Phone.field(screen, "mode"));          // the count message
        Phone.key(-5);
        Phone.key(-2);
        Phone.key(-5);                                          // action menu, "open"
        Phone.key(-5);
        Phone.pause(2500);
        ChapterSession reader = AppConfig.mainApp.soundScreen;
        assertSame(reader, Phone.current());
        assertEquals(1, Phone.field(reader, "pageNumber"));
        assertEquals(2, Phone.field(reader, "pendingIndex"));
        PageRenderer text = (PageRenderer) Phone.field(reader, "readState");
        int at = text.getFirstRangeStart();
        assertArrayEquals(FILLER3, java.util.Arrays.copyOfRange(text.getTextBytes(), at, at + 4));
    }

    @Test
    public void glyphSearchOfTwoWordsAllAnyAndExact() throws Exception
    {
        ListScreen screen = (ListScreen) translation(0);
        type(screen, FILLER0, FILLER1);
        // two words: exact phrase, all words, any word (then help); after a search "open" leads the menu
        assertRows(3121, new int[][] {{1, 2}, {1, 4}, {1, 5}, {2, 3}}, search(screen, 0));
        Phone.key(-5);
        assertRows(3329, new int[][] {{1, 2}, {1, 4}, {1, 5}, {2, 3}}, search(screen, 2));
        Phone.key(-5);
        assertRows(4994, new int[][] {{1, 2}, {1, 3}, {1, 4}, {1, 5}}, search(screen, 3));
    }

    @Test
    public void glyphSearchWithoutAHitShowsTheMessageAndAnEmptyQueryOffersNoSearch() throws Exception
    {
        ListScreen screen = (ListScreen) translation(0);
        Phone.key(-5);
        assertArrayEquals(new byte[] {9}, (byte[]) Phone.field(screen, "actionCodes"));   // help only
        Phone.key(-7);
        type(screen, new byte[] {100, 100, 100});
        assertEquals(0, search(screen, 0).length);
        assertEquals((byte) 3, Phone.field(screen, "mode"));          // the "nothing found" message
    }

    @Test
    public void glyphSearchStopsWhenItsProgressMessageIsClosed() throws Exception
    {
        ListScreen screen = (ListScreen) translation(0);
        type(screen, FILLER3);
        loaded(screen);
        Phone.key(-5);
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(-5);                        // the scan takes a fraction of a second here
        keys.keyReleased(-5);
        long end = System.currentTimeMillis() + 5000;
        while ((Byte) Phone.field(screen, "mode") != 1 && System.currentTimeMillis() < end) Thread.yield();
        keys.keyPressed(-6);                        // the progress message's close key
        keys.keyReleased(-6);
        while ((Byte) Phone.field(screen, "mode") <= 1 && System.currentTimeMillis() < end) Phone.pause(20);
        int[][] rows = ListScreen.getRowBounds(screen);
        assertTrue(rows.length < 4146);
        assertFalse(ListScreen.isShowPopup(screen));
    }

    static ListScreen textSearch(SearchForm form, String query) throws Exception
    {
        ((TextField) Phone.field(form, "queryField")).setString(query);
        form.commandAction((Command) Phone.field(form, "searchCommand"), form);
        Phone.pause(1500);
        return (ListScreen) Phone.current();
    }

    @Test
    public void translationSearchFindsTheVersesAndOpensTheHitHighlighted() throws Exception
    {
        SearchForm form = (SearchForm) translation(1);
        ListScreen screen = textSearch(form, "Verse 7:");          // the search ignores case
        assertRows(103, new int[][] {{1, 7}, {2, 7}, {3, 7}}, search(screen, 0));
        Phone.key(-5);                                          // closes the count message
        Phone.key(-7);
        assertSame(form, Phone.current());
        screen = textSearch(form, "surah 78,");
        assertRows(40, new int[][] {{78, 1}, {78, 2}, {78, 3}}, search(screen, 0));
        Phone.key(-5);
        for (int i = 0; i < 3; i++) Phone.key(-2);
        Phone.key(-5);
        Phone.key(-5);
        Phone.pause(2500);
        PageController reader = AppConfig.mainApp.colorScreen;
        assertSame(reader, Phone.current());
        assertEquals(78, Phone.field(reader, "currentItem"));
        assertEquals(4, Phone.field(reader, "searchPos"));
        TextPager text = (TextPager) Phone.field(reader, "pageState");
        int at = text.getHighlightStart();
        assertEquals("surah 78,", new String(text.getText()).substring(at, at + 9));
        assertTrue(new String(text.getText()).substring(at).contains("verse 4:"));
    }

    @Test
    public void translationSearchKeepsTheFormForAnEmptyQueryAndReportsNoHit() throws Exception
    {
        SearchForm form = (SearchForm) translation(1);
        form.commandAction((Command) Phone.field(form, "searchCommand"), form);
        Phone.pause(500);
        assertSame(form, Phone.current());
        ListScreen screen = textSearch(form, "no such words");
        assertEquals(0, search(screen, 0).length);
        assertEquals((byte) 3, Phone.field(screen, "mode"));
    }

    /** Item 10: the word index, its list of Items words. */
    static BoardCanvas board() throws Exception
    {
        assertTrue(open(10) instanceof LessonCanvas);
        Phone.key(-5);
        BoardCanvas board = (BoardCanvas) Phone.waitFor(BoardCanvas.class);
        loaded(board);
        return board;
    }

    /** The verses of the Quran text, read as the reader reads it (PageReader2), holding all (or any) of the words. */
    static int[][] versesWith(boolean all, byte[]... words) throws Exception
    {
        PageReader2 text = new PageReader2();
        java.util.Vector<int[]> found = new java.util.Vector<int[]>();
        for (int s = 1; s <= 114; s++)
        {
            byte[] surah = text.readFile(s);
            for (int v = 1; v <= ByteCodec.countFor(s); v++)
            {
                int from = text.pageOffset(s, v);
                String verse = ((char) 146 + new String(surah, from, text.pageOffset(s, v + 1) - from, "ISO-8859-1"))
                        .replace((char) 0xAA, (char) 146);
                int hits = 0;
                for (byte[] w : words) if (verse.contains((char) 146 + new String(w, "ISO-8859-1") + (char) 146)) hits++;
                if (all ? hits == words.length : hits > 0) found.add(new int[] {s, v});
            }
        }
        return found.toArray(new int[0][]);
    }

    static PageSelection results(BoardCanvas board, int entry) throws Exception
    {
        Phone.key(-6);
        for (int i = 0; i < entry; i++) Phone.key(-2);
        Phone.key(-5);
        PageSelection results = (PageSelection) Phone.waitFor(PageSelection.class);
        loaded(results);
        return results;
    }

    @Test
    public void wordSearchJumpsByPrefixAndFindsVersesWithAllOrAnyCheckedWord() throws Exception
    {
        BoardCanvas board = board();
        PageList list = (PageList) Phone.field(board, "pageList");
        assertEquals(39, list.pageCount);
        board.dispatchKey(96, true);                // typed letters fold to the word's first ones
        board.dispatchKey(30, true);
        assertEquals(18, list.scrollPosition);
        assertArrayEquals(W18, list.pages[18]);
        Phone.key(-5);
        Phone.key(42);
        Phone.key(42);
        board.dispatchKey(108, true);
        board.dispatchKey(78, true);
        assertEquals(24, list.scrollPosition);
        assertArrayEquals(W24, list.pages[24]);
        Phone.key(-5);
        PageSelection and = results(board, 0);      // 2 checks: and, or, clear, help
        assertArrayEquals(versesWith(true, W18, W24), and.ranges);
        int[] first = and.ranges[0];
        Phone.key(-5);
        Phone.pause(2500);
        MainCanvas reader = AppConfig.mainApp.historyScreen;
        assertSame(reader, Phone.current());
        assertEquals(first[0], Phone.field(reader, "currentPage"));
        assertEquals(first[1], Phone.field(reader, "subIndex"));
        TextLayout text = AppConfig.mainApp.menuScreen;
        int at = text.getFirstHighlight();
        byte[] word = java.util.Arrays.copyOfRange(text.getTextData(), at, at + 2);
        assertTrue(java.util.Arrays.equals(W18, word) || java.util.Arrays.equals(W24, word));
        Phone.key(-7);
        loaded(Phone.waitFor(PageSelection.class));
        Phone.key(-7);
        loaded(board);
        int[][] or = results(board, 1).ranges;
        assertArrayEquals(versesWith(false, W18, W24), or);
        assertTrue(or.length > and.ranges.length && and.ranges.length > 0);
    }

    @Test
    public void wordSearchWithoutChecksOffersNoSearchAndDisjointWordsShowTheMessage() throws Exception
    {
        BoardCanvas board = board();
        Phone.key(-6);
        assertArrayEquals(new byte[] {4}, java.util.Arrays.copyOf((byte[]) Phone.field(board, "menuActions"), 1));
        Phone.key(-7);
        assertEquals(0, versesWith(true, W1, W21).length);     // no verse holds both
        PageList list = (PageList) Phone.field(board, "pageList");
        Phone.key(-2);
        assertArrayEquals(W1, list.pages[list.scrollPosition]);
        Phone.key(-5);
        board.dispatchKey(100, true);
        assertArrayEquals(W21, list.pages[list.scrollPosition]);
        Phone.key(-5);
        PageSelection none = results(board, 0);
        assertEquals(0, none.ranges == null ? 0 : none.ranges.length);
        assertTrue((Boolean) Phone.field(none, "menuOpen"));
        Phone.key(-5);
        assertSame(board, Phone.current());
    }
}
