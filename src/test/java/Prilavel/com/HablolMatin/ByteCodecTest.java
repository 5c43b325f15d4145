/*
 * Checks ByteCodec, Font2 and JpegEncoder tables and helpers on the emulated device that
 * Phone.device sets up once for the class. It covers verse counts per surah, the juz and hizb
 * start tables, numbers turned into digit glyphs, tinting an image while keeping its alpha, and
 * JPEG output read back through ImageIO.
 */
package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ByteCodecTest
{
    @BeforeClass
    public static void device()
    {
        Phone.device();
    }

    @Test
    public void verseCountsAreTheMushafs()
    {
        int total = 0;
        // The counts for surahs 1 to 114 must add up to 6236.
        for (int s = 1; s <= 114; s++) total += ByteCodec.countFor(s);
        assertEquals(6236, total);
        assertEquals(7, ByteCodec.countFor(1));
        assertEquals(286, ByteCodec.countFor(2));
        assertEquals(6, ByteCodec.countFor(114));
    }

    @Test
    public void juzHizbAndPageStarts()
    {
        Font2 f = new Font2();
        assertEquals(60, f.valuesA.length);
        assertArrayEquals(new int[] {2, 142}, new int[] {f.valuesA[2], f.valuesA[3]});
        assertArrayEquals(new int[] {78, 1}, new int[] {f.valuesA[58], f.valuesA[59]});
        // four hizb entries to a juz: entry 4k+1 is juz k+1
        for (int k = 0; k < 30; k++)
        {
            // Juz k takes two ints at 2k in valuesA. valuesB takes two ints per hizb entry, with
            // four entries to a juz, so juz k's pair is at 8k. For k = 1 both hold 2 and 142.
            assertEquals(f.valuesA[2 * k], f.valuesB[8 * k]);
            assertEquals(f.valuesA[2 * k + 1], f.valuesB[8 * k + 1]);
        }
        assertEquals(2, Font2.getPositionsA()[1]);
        assertEquals(112, Font2.getPositionsA()[603]);
    }

    @Test
    public void numbersBecomeDigitGlyphs()
    {
        // Digits 1, 2 and 3 become -74, -73 and -72, so digit d is -75 + d. Passing true reverses
        // the order of the glyphs.
        assertArrayEquals(new byte[] {-74, -73, -72}, ByteCodec.encodeNumber(123, false));
        assertArrayEquals(new byte[] {-72, -73, -74}, ByteCodec.encodeNumber(123, true));
    }

    @Test
    public void tintKeepsTransparency()
    {
        // The three pixels are fully transparent, opaque black and half transparent. The tint
        // replaces only the RGB, so the opaque pixel becomes 0xFF123456 and each alpha stays as it
        // was.
        int[] px = {0x00000000, 0xFF000000, 0x80000000};
        Image img = Image.createRGBImage(px, 3, 1, true);
        int[] out = new int[3];
        ByteCodec.tint(img, 0x123456).getRGB(out, 0, 3, 0, 0, 3, 1);
        assertEquals(0, out[0] >>> 24);
        assertEquals(0xFF123456, out[1]);
        assertEquals(0x80, out[2] >>> 24);
    }

    @Test
    public void jpegDecodesToTheImageSize() throws Exception
    {
        // Neither 37 nor 21 is a multiple of JPEG's 8-pixel block, so the edge blocks must not
        // change the size that is decoded.
        int[] px = new int[37 * 21];
        for (int i = 0; i < px.length; i++) px[i] = 0xFF000000 | (i * 2654435) & 0xFFFFFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The constructor writes the encoded image into out as it runs.
        new JpegEncoder(Image.createRGBImage(px, 37, 21, false), out);
        java.awt.image.BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(37, read.getWidth());
        assertEquals(21, read.getHeight());
    }
}
