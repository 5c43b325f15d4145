package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bundled book (main menu item 6, PuzzleCanvas with ResourceReader2 and SaveState) over the sample of
 * tools/res/book.py: 3 pages in two files, a picture on pages 2 and 3.
 */
public class BookTest
{
    static final int FIRE = -5, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static MenuCanvas menu;

    @BeforeClass
    public static void start() throws Exception
    {
        menu = Phone.registered();
    }


    static PuzzleCanvas openBook() throws Exception
    {
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        Phone.menuItem(menu, 6);
        PuzzleCanvas book = (PuzzleCanvas) Phone.waitFor(PuzzleCanvas.class);
        for (int i = 0; i < 50 && book.started; i++) Phone.pause(100);
        return book;
    }

    static PageRenderer board()
    {
        return AppConfig.mainApp.listScreen;
    }

    /** The page shown begins with the sample's title line "Sample book, page n" (a space may be a wrap, -10). */
    static void assertPage(PuzzleCanvas book, int n)
    {
        assertEquals(n, book.currentPage);
        byte[] title = ByteCodec.toBytes("Sample book, page ");
        byte[] text = board().getTextBytes();
        for (int i = 0; i < title.length; i++) assertEquals("page " + n + " byte " + i, title[i], text[i] == -10 ? -33 : text[i]);
        assertEquals(-75 + n, text[title.length]);           // the layout draws the digit as a Persian one
    }

    /** Opens the go-to box (key 6: line = row 0, page = row 1), types the digits and confirms. */
    static void goTo(int row, String digits)
    {
        Phone.key('6');
        Phone.pause(500);
        for (int i = 0; i < row; i++) Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(500);
        for (int i = 0; i < digits.length(); i++) Phone.key(digits.charAt(i));
        Phone.key(FIRE);
        Phone.pause(800);
    }

    @Test
    public void pagesPicturesGoToPageAndLineFontRotationAndBack() throws Exception
    {
        PuzzleCanvas book = openBook();
        assertPage(book, 1);
        assertFalse((Boolean) Phone.field(board(), "hasLineBlocks"));

        Phone.key(RIGHT);                                    // next page: file 1, entry 2, with a picture
        Phone.pause(500);
        assertPage(book, 2);
        assertEquals(120, ((Image[]) Phone.field(board(), "blockImages"))[0].getWidth());

        goTo(1, "3");                                        // go to page 3: file 2
        assertPage(book, 3);
        assertEquals(160, ((Image[]) Phone.field(board(), "blockImages"))[0].getWidth());
        Phone.key(LEFT);
        Phone.pause(500);
        assertPage(book, 2);

        goTo(0, "12");                                       // go to line 12
        assertEquals(11, board().startLine);
        Phone.key(UP);                                       // one line back
        assertEquals(10, board().startLine);

        int font = PageRenderer.pageIndex;
        Phone.key('*');
        Phone.pause(500);
        assertTrue(font != PageRenderer.pageIndex);
        assertPage(book, 2);
        Phone.key('#');
        Phone.pause(500);
        assertTrue(AppConfig.hasUpdate);
        Phone.key('#');
        Phone.pause(500);
        assertFalse(AppConfig.hasUpdate);

        Phone.key(BACK);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
        assertEquals(2, AppConfig.baseCount);                // the page left, kept in the settings
    }

    @Test
    public void autoScrollMovesLineByLineUntilStopped() throws Exception
    {
        Timing.sleepTime = 3;                                // a line every 0.3 s
        openBook();
        Phone.key('2');
        Phone.pause(1600);
        int moved = board().startLine;
        assertTrue("moved " + moved, moved >= 3);
        Phone.key('2');                                      // stop
        Phone.pause(800);
        int stopped = board().startLine;
        Phone.pause(1000);
        assertEquals(stopped, board().startLine);
        Phone.key(BACK);
        Phone.waitFor(MenuCanvas.class);
    }

    @Test
    public void aPageNumberPastTheEndIsCutToTheLastPage() throws Exception
    {
        PuzzleCanvas book = openBook();
        goTo(1, "9");                                        // the box allows 1..3: 9 becomes 3
        assertPage(book, 3);
        Phone.key(BACK);
        Phone.waitFor(MenuCanvas.class);
    }
}
