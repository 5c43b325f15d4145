package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Bookmarks ("reminders", ContentsScreen with RecordStoreIndex over the RecordStores GT<cat>DB / PN<cat>DB):
 * added from the Quran reader (MainCanvas, key 4) into a group made on the spot, then browsed: open in the reader,
 * delete, rename and delete a group, kept across a new opening; an empty name and a source no longer installed meet
 * the code's own checks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookmarkTest
{
    static final int FIRE = -5, MENU = -6, BACK = -7, DOWN = -2, LEFT = -3, RIGHT = -4;
    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception
    {
        menu = Phone.registered();
        for (String cat : new String[] {"Quran", "Tarjomeh"})
            for (String kind : new String[] {"GT", "PN"})
                try { RecordStore.deleteRecordStore(kind + cat + "DB" + AppConfig.lastQuery); } catch (Exception e) { }
    }


    static void waitLoaded(ContentsScreen c) throws Exception
    {
        for (int i = 0; i < 50 && (Boolean) Phone.field(c, "starting"); i++) Phone.pause(100);
        Phone.pause(300);
    }

    /** The Quran reader at surah s, opened from the surah list (main menu item 5, picker row 0). */
    static MainCanvas quranReader(int s) throws Exception
    {
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        Phone.menuItem(menu, 5);
        Phone.waitFor(GameCanvas.class);
        Phone.pause(1500);
        for (int i = 1; i < s; i++) Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(800);
        Phone.key(FIRE);
        MainCanvas reader = (MainCanvas) Phone.waitFor(MainCanvas.class);
        Phone.pause(1500);
        assertEquals(s, Phone.field(reader, "currentPage"));
        return reader;
    }

    /** The reader's "reminders" key: ContentsScreen in its add mode over the Quran bookmarks. */
    static ContentsScreen reminders() throws Exception
    {
        Phone.key('4');
        ContentsScreen c = (ContentsScreen) Phone.waitFor(ContentsScreen.class);
        waitLoaded(c);
        assertTrue(c.searchMode);
        return c;
    }

    /** Browsing the bookmarks of category cat: main menu item 10 (LessonCanvas type 2), its row cat + 1. */
    static ContentsScreen browse(int cat) throws Exception
    {
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        Phone.menuItem(menu, 10);
        Phone.waitFor(LessonCanvas.class);
        Phone.pause(500);
        for (int i = 0; i <= cat; i++) Phone.key(DOWN);
        Phone.key(FIRE);
        ContentsScreen c = (ContentsScreen) Phone.waitFor(ContentsScreen.class);
        waitLoaded(c);
        assertFalse(c.searchMode);
        return c;
    }

    static void type(String keys)
    {
        for (int i = 0; i < keys.length(); i++)
        {
            Phone.key(keys.charAt(i));
            Phone.pause(1300);                               // the multi-tap key is taken after a pause
        }
    }

    static byte[][] rows(ContentsScreen c) throws Exception
    {
        return (byte[][]) Phone.field(AppConfig.mainApp.noteScreen, "byteItems");
    }

    static RecordStoreIndex db(ContentsScreen c) throws Exception
    {
        return (RecordStoreIndex) Phone.field(c, "database");
    }

    @Test
    public void a_addsTheReadersPlaceToAGroupMadeOnTheSpot() throws Exception
    {
        for (int s : new int[] {1, 2})
        {
            quranReader(s);
            ContentsScreen c = reminders();
            if (s == 1)
            {
                Phone.key(FIRE);                             // row 0: a new group
                Phone.pause(500);
                assertTrue((Boolean) Phone.field(c, "dataEntryMode"));
                Phone.key(FIRE);                             // an empty name: the field stays open
                assertTrue((Boolean) Phone.field(c, "dataEntryMode"));
                type("2");
                Phone.key(FIRE);
                Phone.pause(500);
                assertFalse((Boolean) Phone.field(c, "dataEntryMode"));
                assertEquals(1, RecordStoreHelper.countRecords(db(c).lookupStore));
            }
            else
            {
                Phone.key(DOWN);                             // the group made before
            }
            Phone.key(FIRE);                                 // add here
            Phone.pause(500);
            assertTrue((Boolean) Phone.field(c, "showingResult"));
            Phone.key(FIRE);
            Phone.waitFor(MainCanvas.class);
        }
        ContentsScreen c = browse(0);
        assertArrayEquals(new int[] {1, 2}, db(c).keys);
    }

    @Test
    public void b_opensABookmarkInItsReaderDeletesOneRenamesAndDeletesTheGroup() throws Exception
    {
        ContentsScreen c = browse(0);
        assertEquals(2, rows(c).length);                     // the "new group" row and the group
        Phone.key(DOWN);
        Phone.key(FIRE);                                     // open the group: its two bookmarks
        Phone.pause(500);
        assertEquals(2, rows(c).length);
        Phone.key(DOWN);
        Phone.key(FIRE);                                     // open surah 2's bookmark in the Quran reader
        MainCanvas reader = (MainCanvas) Phone.waitFor(MainCanvas.class);
        Phone.pause(1500);
        assertEquals(2, Phone.field(reader, "currentPage"));
        Phone.key(BACK);                                     // back to the bookmarks
        assertSame(c, Phone.waitFor(ContentsScreen.class));
        waitLoaded(c);

        Phone.key(MENU);                                     // delete the highlighted bookmark, confirmed
        Phone.pause(300);
        Phone.key(FIRE);
        Phone.pause(500);
        assertEquals(1, db(c).keys.length);
        assertEquals(1, rows(c).length);

        Phone.key(BACK);                                     // the groups; rename the group
        Phone.pause(300);
        byte[] name = rows(c)[1];
        Phone.key(MENU);
        Phone.pause(800);
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(500);
        type("3");
        Phone.key(FIRE);
        Phone.pause(500);
        byte[] renamed = rows(c)[1];
        assertEquals(name.length + 1, renamed.length);
        Phone.key(BACK);
        Phone.waitFor(LessonCanvas.class);

        c = browse(0);                                // kept: a new opening reads them back
        assertArrayEquals(renamed, rows(c)[1]);
        assertEquals(1, db(c).keys.length);

        Phone.key(DOWN);
        Phone.key(MENU);                                     // delete the group with its bookmark
        Phone.pause(800);
        Phone.key(FIRE);
        Phone.pause(300);
        Phone.key(FIRE);
        Phone.pause(500);
        assertEquals(1, rows(c).length);
        assertEquals(0, db(c).keys.length);
        assertEquals(0, RecordStoreHelper.countRecords(db(c).lookupStore));
    }

    @Test
    public void c_aBookmarkOfASourceNoLongerInstalledShowsTheCodesMessage() throws Exception
    {
        // a translation reader stored this place (112:1) in a new group while its source "Gone" was installed
        ContentsScreen add = new ContentsScreen();
        add.openSearch(menu, 112, 1, 0, 0, "Gone", ByteCodec.toBytes("Gone"), (byte) 2);
        AppConfig.mainApp.setCanvas(add);
        Phone.waitFor(ContentsScreen.class);
        waitLoaded(add);
        Phone.key(FIRE);
        Phone.pause(500);
        type("4");
        Phone.key(FIRE);
        Phone.pause(500);
        Phone.key(FIRE);
        Phone.pause(500);
        Phone.key(FIRE);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));

        ContentsScreen c = browse(2);
        Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(500);
        Phone.key(FIRE);                                     // open it
        Phone.pause(500);
        assertTrue((Boolean) Phone.field(c, "showingError"));
        assertSame(c, Phone.current());
        byte[] shown = (byte[]) Phone.field(AppConfig.mainApp.splashScreen, "messageBytes");
        byte[] notInstalled = {5, 13, 8, 22, 113, -33, 21, 27, 12, 10, -33, 24, 17, 13};
        assertTrue(Arrays.toString(shown), Arrays.equals(notInstalled,
                Arrays.copyOfRange(shown, shown.length - 41, shown.length - 41 + notInstalled.length)));
        Phone.key(FIRE);                                     // dismissed: the list again
        assertFalse((Boolean) Phone.field(c, "showingError"));
    }
}
