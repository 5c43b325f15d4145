package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Quran text selected in PageReaderCanvas (action 3) is saved as a JPEG image on the memory card. */
public class ImageTest
{
    @Test
    public void twoSelectionsBecomeTwoJpegFilesOnTheCard() throws Exception
    {
        MemoryCard.insert();
        MenuCanvas menu = Phone.registered();
        int open = MemoryCard.openConnections();
        BufferedImage first = save(menu, 1, 3);
        BufferedImage second = save(menu, 2, 12);
        assertEquals("file connections left open", open, MemoryCard.openConnections());
        assertEquals(AppConfig.screenWidth, first.getWidth());
        int a = dark(first), b = dark(second);
        assertTrue("glyphs drawn: " + a + " < " + b, a > 0 && a < b);
    }

    /** Opens surah 1 as MainCanvas.openPageList does, selects `glyphs` glyphs and saves them: the nth image. */
    private static BufferedImage save(MenuCanvas menu, int n, int glyphs) throws Exception
    {
        PageReaderCanvas reader = new PageReaderCanvas();
        reader.displayCanvas = menu;
        reader.actionType = 3;
        reader.pageNumber = 1;
        reader.reset();
        reader.currentLine = 0;
        reader.loading = true;
        AppConfig.mainApp.setCanvas(reader);
        Phone.waitFor(PageReaderCanvas.class);
        while (reader.loading) Phone.pause(100);
        int[] moves = new int[glyphs];
        java.util.Arrays.fill(moves, -3);
        MemoryCard.select(moves);
        List<File> jpgs = MemoryCard.waitFor(n, ".jpg");
        assertEquals(n, jpgs.size());
        File f = jpgs.get(n - 1);
        assertTrue(f.getPath(), f.getPath().endsWith("e/others/HablolMatin/" + f.getName()) && f.getName().startsWith("Quran_Sure1_"));
        Phone.pause(300);
        BufferedImage image = ImageIO.read(f);
        assertNotNull("a JPEG that opens", image);
        Phone.key(-5); // closes the result message: back to the opener
        Phone.waitFor(MenuCanvas.class);
        Phone.pause(1000); // the file name has a one-second stamp
        return image;
    }

    /** Pixels darker than mid-grey: the glyphs on the white image. */
    private static int dark(BufferedImage image)
    {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFF) < 128) n++;
        return n;
    }
}
