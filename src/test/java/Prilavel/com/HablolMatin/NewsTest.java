package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import newsserver.NewsServer;

/**
 * News (main menu item 2, QuranCanvas): fetches through MultipartUploader/RequestThread from the stand-in
 * news server of stubs/newsserver (started here on a free port; the JVM's http.proxyHost points the app's host at
 * this machine, http.proxyPort at this server), stores in RecordStore newsDb, pages, deletes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest
{
    static final int FIRE = -5, BACK = -7, DOWN = -2, RIGHT = -4;
    static MenuCanvas menu;
    static File data;
    static HttpServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        data = File.createTempFile("news", ".txt");
        data.deleteOnExit();
        server = NewsServer.start(0, data.getPath());
        if (System.getProperty("http.proxyHost") == null) System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        menu = Phone.registered();
    }

    @AfterClass
    public static void stop()
    {
        if (server != null) server.stop(0);
    }

    static void items(String... lines) throws IOException
    {
        FileWriter w = new FileWriter(data);
        for (String l : lines) w.write(l + "\n");
        w.close();
    }

    /** A phone holding no news (empty newsDb, navCount 0), with items 1 and 2 on the server: main menu item 2. */
    static QuranCanvas openNews() throws Exception
    {
        items("-1 Nothing newer.", "1 First item.", "2 Second item.");
        try { RecordStore.deleteRecordStore("newsDb"); } catch (Exception e) { }
        AppConfig.navCount = 0;
        AppConfig.mainApp.setCanvas(menu);
        Phone.waitFor(MenuCanvas.class);
        Phone.menuItem(menu, 2);
        QuranCanvas news = (QuranCanvas) Phone.waitFor(QuranCanvas.class);
        Phone.pause(800);
        return news;
    }

    /** Records in newsDb, read through the news screen's own open store (closing another handle closes it). */
    static int stored() throws Exception
    {
        NewsStore store = (NewsStore) Phone.field(Phone.current(), "pageStore");
        return store.recordStore.getNumRecords();
    }

    static void waitStored(int n) throws Exception
    {
        for (int i = 0; i < 100 && stored() != n; i++) Phone.pause(100);
        assertEquals(n, stored());
        Phone.pause(500);
    }

    static byte[] shown()
    {
        return AppConfig.mainApp.listScreen.getTextBytes();
    }

    /** Waits until the message box shows this text (after the title it puts before it). */
    static void assertMessage(byte[] text) throws Exception
    {
        Field f = MessageBox.class.getDeclaredField("messageBytes");
        f.setAccessible(true);
        byte[] m = null;
        for (int i = 0; i < 100; i++, Phone.pause(100))
        {
            m = (byte[]) f.get(AppConfig.mainApp.splashScreen);
            if (m != null && m.length >= text.length
                    && Arrays.equals(text, Arrays.copyOfRange(m, m.length - text.length, m.length))) return;
        }
        assertArrayEquals(text, m);
    }


    /** Menu entry k of the news screen: 0 get news, 1 delete, 2 font size, 3 rotate. */
    static void entry(int k)
    {
        Phone.key(FIRE);
        Phone.pause(700);
        for (int i = 0; i < k; i++) Phone.key(DOWN);
        Phone.key(FIRE);
        Phone.pause(700);
    }

    @Test
    public void a_fetchesOnlyNewerItemsStoresThemNewestFirstAndPagesThrough() throws Exception
    {
        openNews();
        Phone.key(FIRE);                                     // empty store: select fetches
        waitStored(2);
        assertEquals(2, AppConfig.navCount);
        assertArrayEquals(ByteCodec.toBytes("Second item."), shown());
        Phone.key(RIGHT);                                    // next page
        assertArrayEquals(ByteCodec.toBytes("First item."), shown());
        int font = PageRenderer.pageIndex;
        Phone.key('*');                                      // font size
        assertTrue(font != PageRenderer.pageIndex);
        Phone.key('#');                                      // rotation, and back
        assertTrue(AppConfig.hasUpdate);
        Phone.key('#');
        assertFalse(AppConfig.hasUpdate);
        assertArrayEquals(ByteCodec.toBytes("First item."), shown());

        items("-1 Nothing newer.", "1 First item.", "2 Second item.", "3 Third item.");
        entry(0);                                            // sends id=2: only item 3 comes
        waitStored(3);
        assertEquals(3, AppConfig.navCount);
        assertArrayEquals(ByteCodec.toBytes("Third item."), shown());

        entry(0);                                            // nothing newer: the server's message
        assertMessage(ByteCodec.toBytes("Nothing newer."));
        assertEquals(3, stored());
        Phone.key(FIRE);                                     // dismiss, then back to the menu
        Phone.key(BACK);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
    }

    @Test
    public void b_deleteShowsTheNextItemAndAStoppedServerShowsNoConnection() throws Exception
    {
        QuranCanvas news = openNews();
        Phone.key(FIRE);
        waitStored(2);
        entry(1);                                            // delete "Second item."
        assertEquals(1, stored());
        assertArrayEquals(ByteCodec.toBytes("First item."), shown());

        server.stop(0);                                      // the server down (the last test: it stays down)
        entry(0);
        assertMessage((byte[]) Phone.field(news, "helpText"));
        assertEquals(1, stored());
        Phone.key(FIRE);                                     // dismiss, then back to the menu
        Phone.key(BACK);
        assertSame(menu, Phone.waitFor(MenuCanvas.class));
    }
}
