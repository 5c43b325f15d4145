package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Selected text saved as a UTF-16LE .txt file on the memory card (TafsirFileSaver). */
public class TextFileTest
{
    private static MenuCanvas menu;

    @BeforeClass
    public static void phone() throws Exception
    {
        MemoryCard.insert();
        menu = Phone.registered();
    }

    @Test
    public void glyphAndUnicodeSelectionsAreSavedAsTextFiles() throws Exception
    {
        MemoryCard.glyphReader(menu, 3, 1);
        byte[] page = AppConfig.mainApp.fontScreen.getBlockBytes((short) 1); // the page it shows
        save(1, -3, -3, -3, -3, -3, -3);
        MemoryCard.glyphReader(menu, 3, 1);
        save(2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3);
        MemoryCard.unicodeReader(menu, 3, 2);
        save(3, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4);
        List<File> txt = MemoryCard.files(".txt");
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) names[i] = txt.get(i).getParentFile().getName() + "/" + txt.get(i).getName().replaceAll("_\\d{8}-\\d{6}", "_<stamp>");
        // the card's root e/, the folder "others" the saver makes, the MIDlet's name, the list entry and surah
        assertEquals(Arrays.asList("HablolMatin/Tarjomeh_Ayati_Sureh2_<stamp>.txt", "HablolMatin/Tarjomeh_Foladvand_Sureh1_<stamp>.txt",
                "HablolMatin/Tarjomeh_Foladvand_Sureh1_<stamp>.txt"), Arrays.asList(names));
        assertEquals(new File(MemoryCard.root, "e/others/HablolMatin"), txt.get(0).getParentFile());
        assertEquals("(1) Ayati, sample te", text(txt.get(0)));
        assertEquals(decoded(page, 6), text(txt.get(1)));
        assertEquals(decoded(page, 14), text(txt.get(2)));
        assertTrue(text(txt.get(2)).contains(" (\u06f1) "));
    }

    /** Selects, saves with the left soft key, waits for the nth file and closes the result message. */
    private static void save(int n, int... moves) throws Exception
    {
        MemoryCard.select(moves);
        assertEquals(n, MemoryCard.waitFor(n, ".txt").size());
        Phone.pause(300);
        Phone.key(-6); // closes the result message: back to the opener
        Phone.waitFor(MenuCanvas.class);
        Phone.pause(1000); // the file name has a one-second stamp
    }

    /** A file's text: FF FE, then UTF-16LE. */
    private static String text(File f) throws Exception
    {
        byte[] b = Files.readAllBytes(f.toPath());
        assertEquals(0xFF, b[0] & 0xFF);
        assertEquals(0xFE, b[1] & 0xFF);
        return new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE);
    }

    /** The first n glyphs of the page and the break the reader appends, as the app decodes them. */
    private static String decoded(byte[] page, int n)
    {
        byte[] b = new byte[n + 1];
        System.arraycopy(page, 0, b, 0, n);
        b[n] = -32;
        return new PersianTextDecoder().decodeText(b, true);
    }
}
