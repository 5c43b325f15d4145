package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The translations from the jar's data, which the shipped /mth.set (0, 1) selects: both readers, the chooser, the translator's
 * notes and an entry the free edition locks. The memory card: CardTest.
 */
public class TranslationTest
{
    static final byte[] FOLADVAND = {18, 27, 19, 1, 10, 26, 24, 11};

    @BeforeClass
    public static void start() throws Exception
    {
        Phone.registered();
    }

    /** Every test starts at the surah list (the main menu's centre item) and goes back to it with the back key. */
    @Before
    public void surahList()
    {
        if (Phone.current() instanceof MenuCanvas) Phone.key(-5);
        Phone.waitFor(GameCanvas.class);
        Phone.pause(800);
    }

    /** Surah n of the list, its menu entry "translation", then the chooser's entry (0 Foladvand, 1 Ayati). */
    static Canvas openTranslation(int surah, int entry) throws Exception
    {
        // the list keeps its selection between visits
        for (int at = (Byte) Phone.field(Phone.current(), "level"); at != surah; at += at < surah ? 1 : -1)
            Phone.key(at < surah ? -2 : -1);
        Phone.key(-5);
        Phone.key(-2);
        Phone.key(-5);
        Phone.pause(500);
        Phone.pick(entry);
        Phone.pause(2500);
        return (Canvas) Phone.current();
    }

    static byte[] verseLabel(int v)
    {
        String d = Integer.toString(v);
        byte[] b = new byte[d.length() + 2];
        b[0] = -57;
        for (int i = 0; i < d.length(); i++) b[d.length() - i] = (byte) (-75 + d.charAt(i) - '0');
        b[b.length - 1] = -58;
        return b;
    }

    static int indexOf(byte[] text, byte[] part)
    {
        outer:
        for (int i = 0; i + part.length <= text.length; i++)
        {
            for (int j = 0; j < part.length; j++) if (text[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The pager's text with its soft wraps (spaces it turned into line ends) as spaces again. */
    static String shown(TextPager pager, int from, int length)
    {
        return new String(pager.getText(), from, length).replace('\n', ' ');
    }


    @Test
    public void glyphReaderShowsTheSurahMovesAndKeepsThePlaceOnBack() throws Exception
    {
        ChapterSession s = (ChapterSession) openTranslation(2, 0);
        PageRenderer page = ChapterSession.getReadState(s);
        byte[] text = page.getTextBytes();
        assertEquals(0, indexOf(text, FOLADVAND));
        assertTrue(indexOf(text, verseLabel(286)) > 0);
        assertEquals(0, page.startLine);
        Phone.key(-2);                                   // a line down
        assertEquals(1, page.startLine);
        Phone.key(-3);                                   // the surah before: 1
        Phone.pause(1000);
        text = page.getTextBytes();
        assertTrue(indexOf(text, verseLabel(7)) > 0);
        assertEquals(-1, indexOf(text, verseLabel(8)));
        Phone.key(-7);                                   // back: the place goes to the settings
        Phone.waitFor(GameCanvas.class);
        assertEquals(1, AppConfig.countsB[0]);
        assertEquals(0, AppConfig.countsB[3]);
        assertEquals("Foladvand", AppConfig.defaultStyle);
    }

    /** The reader's menu (from the surah list, Foladvand): codes 0, 22, 10, 11, 3, 4, 5, 6, 15, 7. */
    static void menuEntry(int row)
    {
        Phone.key(-5);
        for (int i = 0; i < row; i++) Phone.key(-2);
        Phone.key(-5);
        Phone.pause(1500);
    }

    @Test
    public void unicodeReaderGoesToAVerseAndAdvancesByItself() throws Exception
    {
        PageController p = (PageController) openTranslation(2, 1);
        TextPager pager = PageController.getPageState(p);
        assertEquals("(1) Ayati, sample text of surah 2, verse 1:", shown(pager, 0, 43));
        Phone.key(54);                                   // '6': go to a verse or a line
        Phone.key(-5);                                   // by verse
        Phone.key(50); Phone.key(48); Phone.key(48);     // 200
        Phone.key(-5);
        assertEquals("(200) Ayati", shown(pager, pager.getPageStart(), 11));
        int line = pager.pageIndex;
        Phone.key(50);                                   // '2': auto-advance, a line every sleepTime / 10 s
        Phone.pause(Timing.sleepTime * 250);
        Phone.key(50);
        assertTrue(pager.pageIndex >= line + 2);
        Phone.key(-3);                                   // the surah before
        Phone.pause(1000);
        assertEquals("(1) Ayati, sample text of surah 1, verse 1:", shown(pager, 0, 43));
        Phone.key(-7);
    }

    @Test
    public void chooserOpensTheChosenTranslationAndStoresIt() throws Exception
    {
        openTranslation(2, 0);
        menuEntry(2);                                    // code 10: the translation chooser
        Phone.pick(1);                                   // Ayati
        PageController p = (PageController) Phone.waitFor(PageController.class);
        Phone.pause(1500);
        assertEquals(1, AppConfig.menuState);
        assertEquals("(1) Ayati, sample text of surah 2,", shown(PageController.getPageState(p), 0, 34));
        Phone.key(-7);
        Phone.waitFor(GameCanvas.class);
        assertEquals(2, AppConfig.countsB[0]);
        assertEquals(1, AppConfig.countsB[3]);
        assertEquals("Ayati", AppConfig.defaultStyle);
    }

    @Test
    public void listsChooserOpensAtTheCurrentChoice() throws Exception
    {
        openTranslation(2, 1);                           // Ayati
        Phone.key(-7);
        Phone.waitFor(GameCanvas.class);
        Phone.key(-5);                                   // the list's "translation": the chooser
        Phone.key(-2);
        Phone.key(-5);
        Phone.pause(500);
        assertEquals(1, AppConfig.mainApp.noteScreen.getSelectedItem());
        Phone.pick(0);
        Phone.waitFor(ChapterSession.class);
        Phone.pause(1500);
        Phone.key(-7);
    }

    @Test
    public void translatorsNotesShowTheComFile() throws Exception
    {
        ChapterSession s = (ChapterSession) openTranslation(112, 0);
        menuEntry(8);                                    // code 15: notes
        Phone.waitFor(DownloadScreen.class);
        Phone.pause(1000);
        byte[] notes = AppConfig.mainApp.listScreen.getTextBytes();
        assertEquals(0, indexOf(notes, FOLADVAND));
        assertEquals(-33, notes[FOLADVAND.length]);
        assertEquals(-74, notes[FOLADVAND.length + 1]);  // note 1
        Phone.key(-7);
        assertSame(s, Phone.waitFor(ChapterSession.class));
        Phone.pause(1500);
        Phone.key(-7);
    }

    @Test
    public void lockedTafsirEntryShowsTheFreeEditionMessage() throws Exception
    {
        openTranslation(1, 0);
        menuEntry(3);                                    // code 11: tafsir
        byte[] shown = (byte[]) Phone.field(AppConfig.mainApp.splashScreen, "messageBytes");
        assertTrue(indexOf(shown, AppConfig.dataBlobA) >= 0);
        Phone.key(-5);                                   // closes the message
        Phone.key(-7);
    }
}
