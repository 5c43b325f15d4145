package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Selected text sent by SMS (SmsCanvas, SmsPartSender, SmsSender) to the SMS stand-in's outbox. */
public class SmsTest
{
    private static final String NUMBER = "09121234567";
    private static final int PAGE_DOWN = '3'; // key 3: one screen of lines on
    private static MenuCanvas menu;
    private static File outbox;

    @BeforeClass
    public static void phone() throws Exception
    {
        // The temp file is deleted at once, so the outbox exists only after a first message, and
        // sent() then reads it as an empty list.
        outbox = File.createTempFile("sms", ".txt");
        outbox.delete();
        outbox.deleteOnExit();
        System.setProperty("sms.outbox", outbox.getPath());
        menu = Phone.registered();
    }

    @Test
    public void twoGlyphTextSelectionsAreSentAsTheirText() throws Exception
    {
        int before = sent().size();
        MemoryCard.glyphReader(menu, 2, 1);
        byte[] page = AppConfig.mainApp.fontScreen.getBlockBytes((short) 1); // the page it shows
        send(repeat(-3, 6));
        MemoryCard.glyphReader(menu, 2, 1);
        send(repeat(-3, 14));
        List<String> sent = sent().subList(before, sent().size());
        assertEquals(2, sent.size());
        // The expected line is built from the page bytes read before the first send, so it matches
        // the glyphs the selection covered.
        assertEquals(NUMBER + "\t" + decoded(page, 6), sent.get(0));
        assertEquals(NUMBER + "\t" + decoded(page, 14), sent.get(1));
        assertTrue("verse number in Persian digits: " + sent.get(1), sent.get(1).contains(" (\u06f1) "));
    }

    @Test
    public void aLongUnicodeSelectionGoesOutIn420CharParts() throws Exception
    {
        int before = sent().size();
        MemoryCard.unicodeReader(menu, 2, 2);
        send(PAGE_DOWN, PAGE_DOWN, PAGE_DOWN);
        List<String> parts = sent().subList(before, sent().size());
        assertTrue("parts: " + parts.size(), parts.size() >= 2);
        for (int i = 0; i < parts.size(); i++)
        {
            // Strips the number and its tab: NUMBER has 11 characters, so the text starts at index
            // 12.
            String text = parts.get(i).substring(NUMBER.length() + 1);
            assertTrue(parts.get(i), parts.get(i).startsWith(NUMBER + "\t"));
            // Only the last part may be shorter than 420 characters; every earlier part must be
            // exactly 420.
            if (i < parts.size() - 1) assertEquals(420, text.length());
        }
        assertTrue(parts.get(0), parts.get(0).contains("sample text of surah 2, verse 1"));
    }

    @Test
    public void anEmptyNumberMeetsTheCodesErrorAndNothingIsSent() throws Exception
    {
        int before = sent().size();
        MemoryCard.glyphReader(menu, 2, 1);
        MemoryCard.select(-3, -3, -3);
        SmsCanvas sms = (SmsCanvas) Phone.waitFor(SmsCanvas.class);
        Phone.pause(1000);
        Phone.key(-6);
        assertEquals("the empty-number dialog (state 2)", 2, state(sms));
        Phone.key(-6); // closes it
        assertEquals(0, state(sms));
        Phone.key(-7);
        Phone.waitFor(MenuCanvas.class);
        assertEquals(before, sent().size());
    }

    /** Selects with the moves (LEFT = one glyph on in RTL text), types the number, sends and confirms. */
    private static void send(int... moves) throws Exception
    {
        MemoryCard.select(moves);
        Phone.waitFor(SmsCanvas.class);
        Phone.pause(1000);
        MemoryCard.type(NUMBER);
        // Counted after typing the number, so the loop below waits for this send's own line.
        int before = sent().size();
        Phone.key(-6); // send: the part count to confirm
        Phone.key(-6); // confirm
        long end = System.currentTimeMillis() + 5000;
        while (sent().size() == before && System.currentTimeMillis() < end) Phone.pause(100);
        Phone.pause(500);
        Phone.key(-7);
        Phone.waitFor(MenuCanvas.class);
    }

    private static int[] repeat(int key, int n)
    {
        int[] keys = new int[n];
        Arrays.fill(keys, key);
        return keys;
    }

    /** The first n glyphs of the page and the break the reader appends, as the SMS stand-in records text. */
    private static String decoded(byte[] page, int n)
    {
        // For n = 6 this makes 7 bytes: six glyphs, then the break byte -32.
        byte[] b = new byte[n + 1];
        System.arraycopy(page, 0, b, 0, n);
        b[n] = -32;
        // The carriage returns are dropped and the newlines turned into spaces, because
        // readAllLines splits the outbox at line ends.
        return new PersianTextDecoder().decodeText(b, true).replace("\r", "").replace('\n', ' ');
    }

    private static int state(SmsCanvas sms) throws Exception
    {
        Field f = SmsCanvas.class.getDeclaredField("state");
        f.setAccessible(true);
        // state is a private byte field, so it is read through reflection with getByte.
        return f.getByte(sms);
    }

    private static List<String> sent() throws Exception
    {
        return outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }
}
