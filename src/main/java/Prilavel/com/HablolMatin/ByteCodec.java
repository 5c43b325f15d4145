package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Shared helpers, reached as AppConfig.mainApp.painter or statically: image loading, tiling,
 * clipped drawing, recolouring and rotation; glyph encoding of numbers and strings (glyph codes
 * of the app's bitmap fonts); big-endian decoding; int-array editing; the verse count of each
 * surah; and the size class of the screen.
 */
public final class ByteCodec
{
    /**
     * Verses in each surah, 1..114 at index 0..113 (6236 in total).
     */
    private static final short[] verseCounts = {
        7, 286, 200, 176, 120, 165, 206, 75, 129, 109, 123, 111, 43, 52, 99, 128, 111, 110, 98,
        135, 112, 78, 118, 64, 77, 227, 93, 88, 69, 60, 34, 30, 73, 54, 45, 83, 182, 88,
        75, 85, 54, 53, 89, 59, 37, 35, 38, 29, 18, 45, 60, 49, 62, 55, 78, 96, 29,
        22, 24, 13, 14, 11, 11, 18, 12, 12, 30, 52, 52, 44, 28, 28, 20, 56, 40, 31,
        50, 40, 46, 42, 29, 19, 36, 25, 22, 17, 19, 26, 30, 20, 15, 21, 11, 8, 8,
        19, 5, 8, 8, 11, 11, 8, 3, 9, 5, 4, 7, 3, 6, 3, 5, 4, 5, 6
    };

    /**
     * Glyphs of the US keyboard symbols, as laid out by ImageOverlay's English layouts and
     * SoftKeyBar's table C: symbolChars.charAt(i) is drawn as symbolCodes[i].
     */
    private static final String symbolChars = " \n.,?!@'-_():;&/%*#+<=>\"${}[]";

    private static final byte[] symbolCodes = {
        -33, -32, -51, -53, -42, -65, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56,
        -63, -55, -46, -45, -44, -64, -62, -36, -35, -40, -38
    };

    public ByteCodec()
    {
    }

    /**
     * Loads a jar image. A missing or unreadable resource gives null: FontTextRenderer,
     * PageRenderer and TextLayout test for null to fall back to a smaller size set.
     */
    public static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Turns img 90 degrees clockwise into a new mutable image, so an H x W image gives W x H and
     * callers can draw on the result (logoImage.getGraphics()).
     */
    public static Image rotate(Image img)
    {
        int w = img.getWidth();
        int h = img.getHeight();
        Image result = Image.createImage(h, w);
        result.getGraphics().drawRegion(img, 0, 0, w, h, Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        return result;
    }

    /**
     * Repeats img over the rectangle (x, y, w, h), starting at (x, y). The rectangle narrows the
     * caller's clip, which is restored afterwards; callers clip first to show only part of a
     * tile (e.g. the right half of a side image, MessageBox).
     */
    public static void drawTiled(Graphics g, Image img, int w, int h, int x, int y)
    {
        if (img == null || w <= 0 || h <= 0)
        {
            return;
        }
        int iw = img.getWidth();
        int ih = img.getHeight();
        if (iw <= 0 || ih <= 0)
        {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, w, h);
        for (int ty = y; ty < y + h; ty += ih)
        {
            for (int tx = x; tx < x + w; tx += iw)
            {
                g.drawImage(img, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws img at (x, y) through the clip (cx, cy, cw, ch), which narrows the caller's clip;
     * the caller's clip is restored afterwards. Used to show one half or quarter of an image.
     */
    public static void drawRegion(Graphics g, Image img, int x, int y, int cx, int cy, int cw, int ch)
    {
        if (img == null)
        {
            return;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(cx, cy, cw, ch);
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public static void resetClip(Graphics g)
    {
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
    }

    /**
     * Returns a copy of img with every pixel in colour rgb, keeping each pixel's alpha: the black
     * glyphs of an alpha-masked font strip take the colour. Because the current colour does not
     * matter, an image tinted before can be tinted again (ColorPicker does).
     */
    public static Image tint(Image img, int rgb)
    {
        if (img == null)
        {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);
        rgb &= 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = (pixels[i] & 0xFF000000) | rgb;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * Returns a copy of img in which every pixel of colour oldRgb has colour newRgb; the alpha of
     * each pixel is kept.
     */
    public static Image replaceColor(Image img, int oldRgb, int newRgb)
    {
        if (img == null)
        {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);
        oldRgb &= 0xFFFFFF;
        newRgb &= 0xFFFFFF;
        for (int i = 0; i < pixels.length; i++)
        {
            if ((pixels[i] & 0xFFFFFF) == oldRgb)
            {
                pixels[i] = (pixels[i] & 0xFF000000) | newRgb;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static short toUnsigned(byte b)
    {
        return (short) (b & 0xFF);
    }

    /**
     * The first 4 bytes of b as a big-endian int.
     */
    public static int toInt(byte[] b)
    {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    /**
     * Two bytes as a big-endian short.
     */
    public static short decodeShort(byte b0, byte b1)
    {
        return (short) (((b0 & 0xFF) << 8) | (b1 & 0xFF));
    }

    /**
     * Verses in surah 1..114; 0 outside that range.
     */
    public static short countFor(int surah)
    {
        if (surah < 1 || surah > verseCounts.length)
        {
            return 0;
        }
        return verseCounts[surah - 1];
    }

    /**
     * n in Persian digit glyphs (-75..-66 for 0..9). unitsFirst gives the reversed order kept in
     * the app's stored right-to-left strings; false gives the natural order.
     */
    public static byte[] encodeNumber(int n, boolean unitsFirst)
    {
        String s = Integer.toString(n);
        int len = s.length();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            byte code = c >= '0' && c <= '9' ? (byte) (-75 + (c - '0')) : (byte) -52;
            result[unitsFirst ? len - 1 - i : i] = code;
        }
        return result;
    }

    /**
     * One glyph per char: digits as Latin digit glyphs (-85..-76), A-Z as 119..144, a-z as
     * -111..-86, the keyboard symbols as in symbolCodes; any other char gives a space (-33).
     */
    public static byte[] toBytes(String s)
    {
        int len = s.length();
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        {
            char c = s.charAt(i);
            int code;
            if (c >= '0' && c <= '9')
            {
                code = -85 + (c - '0');
            }
            else if (c >= 'A' && c <= 'Z')
            {
                code = 119 + (c - 'A');
            }
            else if (c >= 'a' && c <= 'z')
            {
                code = -111 + (c - 'a');
            }
            else
            {
                int k = symbolChars.indexOf(c);
                code = k >= 0 ? symbolCodes[k] : -33;
            }
            result[i] = (byte) code;
        }
        return result;
    }

    /**
     * Width in pixels of the glyphs b[s..e) (e exclusive) in the current UI font.
     */
    public static short measureWidth(byte[] b, int s, int e)
    {
        int width = 0;
        for (int i = s; i < e; i++)
        {
            width += AppConfig.mainApp.textScreen.getCharWidth(b[i] & 0xFF);
        }
        return (short) width;
    }

    /**
     * Sets the size class from the screen width: fontSize 0 up to screenSizes[0] (176) px, 1 up
     * to screenSizes[1] (240) px, else 2 (the big mth.b assets). The UI font set follows the
     * asset split: set 1 for class 2, else set 0. Runs again on every resize (rotation).
     */
    public static void init()
    {
        int width = AppConfig.screenWidth;
        if (width <= AppConfig.screenSizes[0])
        {
            AppConfig.fontSize = 0;
        }
        else if (width <= AppConfig.screenSizes[1])
        {
            AppConfig.fontSize = 1;
        }
        else
        {
            AppConfig.fontSize = 2;
        }
        FontTextRenderer.currentFontSet = (byte) (AppConfig.fontSize == 2 ? 1 : 0);
    }

    /**
     * Called once the menu has built every screen; frees the garbage left by loading.
     */
    public static void reset()
    {
        System.gc();
    }

    /**
     * A new array with value inserted into original at location * value.length (for one value,
     * at location); original may be null.
     */
    public static int[] insertInts(int[] original, int location, int[] value)
    {
        int len = original == null ? 0 : original.length;
        int vlen = value.length;
        int[] result = new int[len + vlen];
        int start = location * vlen;
        if (len > 0)
        {
            System.arraycopy(original, 0, result, 0, start);
            System.arraycopy(original, start, result, start + vlen, len - start);
        }
        System.arraycopy(value, 0, result, start, vlen);
        return result;
    }

    /**
     * A new array without the element at index.
     */
    public static int[] removeInt(int[] original, int index)
    {
        int len = original.length;
        if (len == 0)
        {
            return new int[0];
        }
        int[] result = new int[len - 1];
        System.arraycopy(original, 0, result, 0, index);
        System.arraycopy(original, index + 1, result, index, len - (index + 1));
        return result;
    }

    /**
     * Index of the first element of list equal to s, or -1.
     */
    public static int indexOf(String s, String[] list)
    {
        if (s == null || list == null)
        {
            return -1;
        }
        for (int i = 0; i < list.length; i++)
        {
            if (s.equals(list[i]))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each char as one byte (its low 8 bits), undoing a byte-per-char read.
     */
    public static byte[] encodeChars(char[] chars)
    {
        byte[] result = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
        {
            result[i] = (byte) chars[i];
        }
        return result;
    }

    /**
     * The indexes i with keyC[i] == stepLevel: the translations that pass the menu's entry test
     * (PageController's menu code 0). They index cipherTableA.
     */
    public static int[] getIndexes()
    {
        byte[] keys = AppConfig.keyC;
        if (keys == null)
        {
            return new int[0];
        }
        int count = 0;
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] == AppConfig.stepLevel)
            {
                count++;
            }
        }
        int[] result = new int[count];
        count = 0;
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i] == AppConfig.stepLevel)
            {
                result[count++] = i;
            }
        }
        return result;
    }
}
