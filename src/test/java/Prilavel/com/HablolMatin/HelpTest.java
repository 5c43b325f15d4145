package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The help and about viewer (DownloadScreen): the about page (type 6, main menu item 1), the help pages of
 * /mth.da/mth.he/1 (type 5, the page chosen by the calling screen) and the notes file missing on the card (type 19).
 */
public class HelpTest
{
    static final int FIRE = -5, BACK = -7, DOWN = -2, LEFT = -3, RIGHT = -4;
    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception
    {
        menu = Phone.registered();
    }


    static void item(int n)
    {
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        Phone.menuItem(menu, n);
    }

    static DownloadScreen viewer() throws Exception
    {
        DownloadScreen v = (DownloadScreen) Phone.waitFor(DownloadScreen.class);
        for (int i = 0; i < 50 && (Boolean) Phone.field(v, "loading"); i++) Phone.pause(100);
        Phone.pause(300);
        return v;
    }

    /** The shown text begins with this sample title (the layout may turn a space into a wrap, -10, and draws the
     *  digits as Persian ones). */
    static void assertTitle(String title)
    {
        byte[] want = ByteCodec.toBytes(title);
        byte[] text = Arrays.copyOf(AppConfig.mainApp.listScreen.getTextBytes(), want.length);
        for (int i = 0; i < text.length; i++)
        {
            if (text[i] == -10) text[i] = -33;
            if (text[i] >= -75 && text[i] <= -66) text[i] -= 10;
        }
        assertArrayEquals(title, want, text);
    }

    @Test
    public void aboutPageScrollsChangesFontRotatesAndGoesBack() throws Exception
    {
        item(1);
        viewer();
        assertTitle("About HablolMatin");
        PageRenderer board = AppConfig.mainApp.listScreen;
        Phone.key(DOWN);
        Phone.key(DOWN);
        assertEquals(2, board.startLine);
        int font = PageRenderer.pageIndex, place = board.getStartPosition();
        Phone.key('*');
        assertTrue(font != PageRenderer.pageIndex);
        assertTrue(board.startLine > 0);                     // the place is kept: still the same line start
        assertEquals(place, board.getStartPosition());
        Phone.key('#');
        assertTrue(AppConfig.hasUpdate);
        Phone.key('#');
        assertFalse(AppConfig.hasUpdate);
        Phone.key(BACK);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
    }

    @Test
    public void helpOpensAtTheCallersPageAndPagesWithinTheThirteen() throws Exception
    {
        item(5);                                             // the surah list: its help is page 2
        GameCanvas list = (GameCanvas) Phone.waitFor(GameCanvas.class);
        Phone.pause(1500);
        Phone.key(FIRE);                                     // the surah's action picker
        Phone.pause(1000);
        int rows = ((byte[]) Phone.field(list, "menuItems")).length;
        for (int i = 1; i < rows; i++) Phone.key(DOWN);      // its last row: help
        Phone.pause(500);
        Phone.key(FIRE);
        DownloadScreen help = viewer();
        assertEquals(2, help.currentPage);
        assertTitle("Help page 2: Options");
        Phone.key(RIGHT);
        assertEquals(3, help.currentPage);
        assertTitle("Help page 3: Quran reader");
        Phone.key(LEFT);
        Phone.key(LEFT);
        Phone.key(LEFT);                                     // stays on the first page
        assertEquals(1, help.currentPage);
        assertTitle("Help page 1: Main menu");
        Phone.key(BACK);
        assertSame(list, Phone.waitFor(GameCanvas.class));
    }

    @Test
    public void notesShowTheSourcesComFileOrTheCodesMessageWhenItIsMissing() throws Exception
    {
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        // as a translation reader opens its source's notes from the jar (stepMode 0)
        DownloadScreen jar = new DownloadScreen(AppConfig.mainApp, menu, (byte) 19);
        jar.configure(1, 1, "/mth.da/Tarjomeh/Foladvand/com", false);
        AppConfig.mainApp.setCanvas(jar);
        viewer();
        assertFalse((Boolean) Phone.field(jar, "overlayOpen"));
        assertTrue(AppConfig.mainApp.listScreen.lineCount > 1);
        Phone.key(BACK);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
        // as a reader opens the notes of a card source (stepMode 1) whose folder holds no com file
        DownloadScreen notes = new DownloadScreen(AppConfig.mainApp, menu, (byte) 19);
        notes.configure(1, 1, "HablolMatin_Data/Tarjomeh/Missing/com", true);
        AppConfig.mainApp.setCanvas(notes);
        viewer();
        Phone.pause(1000);
        assertTrue((Boolean) Phone.field(notes, "overlayOpen"));
        byte[] message = (byte[]) Phone.field(AppConfig.mainApp.splashScreen, "messageBytes");
        byte[] notFound = {21, 55, 6, 27, 30, -33, 21, 27, 12, 10, -33, 24, 17, 13, -33, 32, 1, 18, 41, -33, 24, 69, 11, -51};
        assertArrayEquals(notFound, Arrays.copyOfRange(message, message.length - notFound.length, message.length));
        Phone.key(FIRE);                                     // confirms and goes back to the caller
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
    }
}
