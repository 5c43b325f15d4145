/*
 * Tests of mailing selected reader text: a local mail relay listens on a free port and receives
 * the app's HTTP traffic through the JVM proxy properties, and sent() reads its outbox file as one
 * line per delivered mail. Each test counts the outbox lines first, drives reader, selection and
 * form with simulated keys, then compares only the new lines with "from TAB to TAB text".
 * On-screen results are read from the message box's bytes by reflection and matched by their tail.
 */
package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mailrelay.MailRelay;

/**
 * Selected text sent by e-mail (MainCanvas2, ConnectThread) to the app's own service URLs, which reach the
 * mail relay stand-in as an HTTP proxy (http.proxyHost/http.proxyPort, as run.sh sets them).
 */
public class MailTest
{
    private static MenuCanvas menu;
    private static File outbox;
    private static HttpServer relay;

    @BeforeClass
    public static void phone() throws Exception
    {
        // The temp file is deleted straight away so that it exists only once a mail arrives;
        // sent() treats a missing outbox as nothing sent.
        outbox = File.createTempFile("mail", ".txt");
        outbox.delete();
        outbox.deleteOnExit();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the proxy property.
        relay = MailRelay.start(0, outbox);
        // Set before Phone.registered starts the app, so its HTTP connections already go through
        // the relay.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(relay.getAddress().getPort()));
        menu = Phone.registered();
    }

    @AfterClass
    public static void stop()
    {
        relay.stop(0);
    }

    @Test
    public void twoGlyphTextSelectionsAreMailedAsTheirText() throws Exception
    {
        // The outbox is shared by every test in the class, so only lines added after this count
        // are compared.
        int before = sent().size();
        ReaderCanvas6 reader = MemoryCard.glyphReader(menu, 1, 1);
        // Read before mailing, so the expected text comes from the same page bytes the reader
        // shows.
        byte[] page = AppConfig.mainApp.fontScreen.getBlockBytes((short) 1); // the page it shows
        mail(4, "a@b.ir", "c@d.ir");
        // enter() ends on the main menu, so the reader must be opened again before the second
        // selection.
        MemoryCard.glyphReader(menu, 1, 1);
        mail(14, "a@b.ir", "c@d.ir");
        List<String> sent = sent().subList(before, sent().size());
        assertEquals(Arrays.asList("a@b.ir\tc@d.ir\t" + decoded(page, 4),
                "a@b.ir\tc@d.ir\t" + decoded(page, 14)), sent);
        // After the second send the message box still holds the text for reply kind 2, sent.
        assertShows(message(2), shown());
    }

    @Test
    public void aUnicodeSelectionIsMailedAsUtf8Text() throws Exception
    {
        int before = sent().size();
        MemoryCard.unicodeReader(menu, 1, 1);
        // Twenty right moves select twenty characters, which is exactly the length of "(1) Ayati,
        // sample te".
        MemoryCard.select(-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4);
        enter("a@b.ir", "c@d.ir");
        List<String> sent = sent().subList(before, sent().size());
        assertEquals(Collections.singletonList("a@b.ir\tc@d.ir\t(1) Ayati, sample te"), sent);
    }

    @Test
    public void emptyAndAtLessFieldsMeetTheCodesChecksAndAnUndeliverableAddressIsRefused() throws Exception
    {
        int before = sent().size();
        MemoryCard.glyphReader(menu, 1, 1);
        MemoryCard.select(-3, -3, -3);
        MainCanvas2 form = (MainCanvas2) Phone.waitFor(MainCanvas2.class);
        Phone.pause(1000);
        // Left soft key with both fields still empty.
        Phone.key(-6);
        assertShows(field(form, "msgEmptyFields"), shown());
        Phone.key(-6);
        // The first field gets "a.b", which has no '@'; -2 then moves down to the second field.
        MemoryCard.type("a.b");
        Phone.key(-2);
        MemoryCard.type("c@d.ir");
        Phone.key(-6);
        assertShows(field(form, "msgNoAtFirst"), shown());
        Phone.key(-6);
        // Up to the first field, where the typed '@' is appended to "a.b".
        Phone.key(-1);
        MemoryCard.type("@"); // "a.b@"
        Phone.key(-2);
        delete(6);
        MemoryCard.type("c.d");
        Phone.key(-6);
        assertShows(field(form, "msgNoAtSecond"), shown());
        Phone.key(-6);
        // Removes ".d", leaving "c".
        delete(2);
        MemoryCard.type("@d"); // "c@d": no '.' after '@', which the relay cannot deliver
        Phone.key(-6);
        // The relay refuses this address, so ConnectThread reports kind 3 and the outbox gets no
        // new line.
        assertShows(message(3), result(form));
        assertEquals(before, sent().size());
        Phone.key(-6);
        Phone.key(-7);
        Phone.waitFor(MenuCanvas.class);
    }

    private static void delete(int n)
    {
        for (int i = 0; i < n; i++) Phone.key('*');
    }

    private static void assertShows(byte[] text, byte[] shown)
    {
        // Math.max keeps the start at 0 when the box shows fewer bytes than text, so the assertion
        // then fails on length.
        byte[] tail = Arrays.copyOfRange(shown, Math.max(0, shown.length - text.length), shown.length);
        assertArrayEquals(text, tail);
    }

    /** Selects n glyphs, fills both fields and sends; waits for the result message and leaves to the menu. */
    private static void mail(int n, String from, String to) throws Exception
    {
        int[] moves = new int[n];
        Arrays.fill(moves, -3);
        MemoryCard.select(moves);
        enter(from, to);
    }

    private static void enter(String from, String to) throws Exception
    {
        MainCanvas2 form = (MainCanvas2) Phone.waitFor(MainCanvas2.class);
        Phone.pause(1000);
        MemoryCard.type(from);
        Phone.key(-2);
        MemoryCard.type(to);
        Phone.key(-6);
        result(form);
        Phone.key(-6); // closes the result message
        // The right soft key leaves the form for the main menu.
        Phone.key(-7);
        Phone.waitFor(MenuCanvas.class);
    }

    /** Waits for ConnectThread's result message and returns it. */
    private static byte[] result(MainCanvas2 form) throws Exception
    {
        // Bounded at ten seconds; the loop may end without a message, which the assertion below
        // reports.
        long end = System.currentTimeMillis() + 10000;
        Field alert = MainCanvas2.class.getDeclaredField("showingAlert");
        alert.setAccessible(true);
        while (!alert.getBoolean(form) && System.currentTimeMillis() < end) Phone.pause(100);
        assertTrue("a result message", alert.getBoolean(form));
        return shown();
    }

    /** buildRequestBody's result message for a reply kind: 2 sent ('#'), 3 refused ('*'). */
    private static byte[] message(int kind) throws Exception
    {
        MainCanvas2 c = new MainCanvas2();
        // Built on a fresh form, so the expected bytes follow whatever text buildRequestBody
        // produces for that kind.
        MainCanvas2.setRequestKind(c, (byte) kind);
        return MainCanvas2.buildRequestBody(c);
    }

    /** What the message box shows: its icon's glyphs, then the text it was given. */
    private static byte[] shown() throws Exception
    {
        Field f = MessageBox.class.getDeclaredField("messageBytes");
        f.setAccessible(true);
        return (byte[]) f.get(AppConfig.mainApp.splashScreen);
    }

    private static byte[] field(MainCanvas2 form, String name) throws Exception
    {
        Field f = MainCanvas2.class.getDeclaredField(name);
        f.setAccessible(true);
        return (byte[]) f.get(form);
    }

    /** The first n glyphs of the page and the break the reader appends, as the relay records text. */
    private static String decoded(byte[] page, int n)
    {
        // One extra byte holds the break; with n = 4, page bytes 0 to 3 are copied and b[4] is
        // -32.
        byte[] b = new byte[n + 1];
        System.arraycopy(page, 0, b, 0, n);
        b[n] = -32;
        // Line breaks become spaces, since the relay's outbox is read back one mail per line.
        return new PersianTextDecoder().decodeText(b, true).replace("\r", "").replace('\n', ' ');
    }

    private static List<String> sent() throws Exception
    {
        return outbox.exists() ? Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }
}
