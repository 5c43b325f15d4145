/*
 * Runs the translation readers against an emulated memory card, which is a temporary folder
 * registered as the file-system root with e/ as the card. The tests run in name order and share
 * state. Test a finds no data, then b copies tools/card's data into e/, and c and d rely on that
 * copy being there. Test d runs update from the settings screen and checks the lists it leaves in
 * AppConfig and in the HablinfoT record store. Before each test the surah list (GameCanvas) is
 * brought up.
 */
package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.file.FileSystem;

/**
 * The translations on the memory card (a /mth.set of 1, 1): the phone's card is a temporary folder with
 * the root e/ (as run.sh's --impl on the phone's home), first without, then with tools/card's HablolMatin_Data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardTest
{
    /** The code's "not found" message (ChapterSession.showBackDialog, PageController.showIntro). */
    static final byte[] NOT_FOUND = {21, 55, 6, 27, 30, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33,
        24, 69, 11, -51};
    /**
     * The temporary folder is kept for the whole class, so files copied in one test are still
     * there for the tests after it.
     */
    static File card;

    @BeforeClass
    public static void start() throws Exception
    {
        card = Files.createTempDirectory("card").toFile();
        new File(card, "e").mkdirs();
        Map<String, String> config = new HashMap<String, String>();
        config.put("fsRoot", card.getPath());
        // With fsRoot set to the folder, its subfolder e/ is the root the app sees when it looks
        // for the card.
        new FileSystem().registerImplementation(config);
        Phone.registered();
        // What startApp does with a /mth.set whose stepMode is 1, before the menu builds fontScreen.
        AppConfig.stepMode = 1;
        AppConfig.mainApp.fontScreen = new ContentStore();
    }

    @Before
    public void surahList()
    {
        // From the menu, select opens the surah list. Otherwise the last test is expected to have
        // left that list showing already.
        if (Phone.current() instanceof MenuCanvas) Phone.key(-5);
        Phone.waitFor(GameCanvas.class);
        Phone.pause(800);
    }

    static void insertCard() throws IOException
    {
        Path from = Paths.get("tools", "card");
        // Each path is made relative to tools/card, so the data lands under e/HablolMatin_Data.
        // Files.walk visits a directory before its entries, so every folder exists before its
        // files are copied.
        try (Stream<Path> all = Files.walk(from.resolve("HablolMatin_Data")))
        {
            for (Path p : (Iterable<Path>) all::iterator)
            {
                Path to = new File(card, "e").toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
    }

    static void assertNotFoundShownThenBack() throws Exception
    {
        // Polls the current screen's dialogOpen field for up to 10 s (100 tries of 100 ms). The
        // message only has to contain NOT_FOUND somewhere, not start with it.
        for (int i = 0; i < 100 && !(Boolean) Phone.field(Phone.current(), "dialogOpen"); i++) Phone.pause(100);
        byte[] shown = (byte[]) Phone.field(AppConfig.mainApp.splashScreen, "messageBytes");
        assertTrue(TranslationTest.indexOf(shown, NOT_FOUND) >= 0);
        Phone.key(-5);                                   // the message returns to the surah list
        Phone.waitFor(GameCanvas.class);
    }

    @Test
    public void a_absentCardMeetsTheNotFoundMessage() throws Exception
    {
        // With no data on the card, dataDir stays empty both before and after the reader tries to
        // open.
        assertEquals("", AppConfig.dataDir);
        TranslationTest.openTranslation(2, 1);           // Ayati: the Unicode reader
        assertTrue(Phone.current() instanceof PageController);
        assertNotFoundShownThenBack();
        assertEquals("", AppConfig.dataDir);
    }

    @Test
    public void b_cardReaderShowsItsSurahAndMeetsAMissingOneWithTheMessage() throws Exception
    {
        insertCard();
        ChapterSession s = (ChapterSession) TranslationTest.openTranslation(9, 0);
        // Once the data is on the card, opening a reader sets dataDir to the card folder e/.
        assertEquals("e/", AppConfig.dataDir);
        byte[] text = ChapterSession.getReadState(s).getTextBytes();
        // The text starts with the Foladvand header and goes on to the label of verse 129, the
        // last verse of surah 9.
        assertEquals(0, TranslationTest.indexOf(text, TranslationTest.FOLADVAND));
        assertTrue(TranslationTest.indexOf(text, TranslationTest.verseLabel(129)) > 0);
        Phone.key(-7);
        Phone.waitFor(GameCanvas.class);
        Phone.pause(800);
        TranslationTest.openTranslation(10, 0);          // data4.dat (surahs 10-77) is not on the card
        assertNotFoundShownThenBack();
    }

    @Test
    public void c_pagingForwardOntoASurahTheCardLacksMeetsTheMessageInBothReaders() throws Exception
    {
        TranslationTest.openTranslation(9, 0);           // Foladvand; right: surah 10, not on the card
        // Key -4 is right, which moves to the next surah.
        Phone.key(-4);
        assertNotFoundShownThenBack();
        Phone.pause(800);
        TranslationTest.openTranslation(2, 1);           // Ayati; right: surah 3, not on the card
        Phone.key(-4);
        assertNotFoundShownThenBack();
    }

    @Test
    public void d_updateScansTheCardAndStoresTheLists() throws Exception
    {
        TranslationTest.openTranslation(1, 0);
        Phone.key(48);                                   // '0': settings
        Phone.waitFor(MainCanvas3.class);
        Phone.pause(1000);
        // Seven down presses from the first row reach the eighth row, which is update. The pause
        // after select gives the scan time to finish.
        for (int i = 0; i < 7; i++) Phone.key(-2);       // rows 9, 1, 3, 2, 4, 5, 6, 8: the last one, "update"
        Phone.key(-5);
        Phone.pause(3000);
        assertEquals(3, AppConfig.maxLines);
        assertArrayEquals(new String[] {"Ayati", "Foladvand", "Makarem"}, AppConfig.styleNamesA);
        assertArrayEquals(new byte[] {1, 0, 0}, AppConfig.keyA);
        assertArrayEquals(new String[] {"Nemoneh"}, AppConfig.styleNamesC);
        RecordStore store = RecordStore.openRecordStore("HablinfoT", false);
        // Reads the first record that enumerateRecords returns, which holds the stored translation
        // list.
        byte[] saved = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
        store.closeRecordStore();
        assertEquals(3, saved[1]);                       // the stored list: short count 3, then the entries
        assertEquals("Ayati", new String(saved, 6, 5));
    }
}
