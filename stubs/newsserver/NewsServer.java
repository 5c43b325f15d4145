package newsserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the news server http://quran-news.example/HablolMatin/news_quran.php, which can't be
 * had. The app's URL stays as it is: its JVM is started with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=18081, so MicroEmulator's HTTP connection (java.net.HttpURLConnection) sends the
 * request here.
 *
 * The items live in a data file (default stubs/newsserver/news.txt), one per line: "id text", with
 * '|' for a line break; '#' lines are comments; the line with id -1 is the message sent when no
 * item is newer than the one the phone holds. A POST (multipart/form-data, field id = the id of the
 * last item held) gets 200 and the reply layout QuranCanvas.SubCodeFun reads: 0xFF, int id of the
 * newest item, then the newer items (oldest first, so the newest gets the highest record id and
 * shows first) in the app's glyph codes, separated by 0xFF; or 0xFF, int -1, the message.
 *
 * The JVM has one HTTP proxy, so the phone reaches every stand-in service through this one port: a request for any
 * other address (e.g. the mail service of stubs/mailrelay) is passed on unchanged to the stand-in listening on
 * forwardPort, when one is given.
 *
 * Usage: java -cp HablolMatin-stubs.jar newsserver.NewsServer [port [datafile [forwardPort]]]
 */
public final class NewsServer implements HttpHandler
{
    /** ByteCodec.toBytes's table: digits, Latin letters and the keyboard symbols as glyph codes. */
    private static final String SYMBOLS = " |.,?!@'-_():;&/%*#+<=>\"${}[]";
    private static final byte[] SYMBOL_CODES = {
        -33, -32, -51, -53, -42, -65, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61, -56,
        -63, -55, -46, -45, -44, -64, -62, -36, -35, -40, -38};

    private final String dataFile;

    private NewsServer(String dataFile)
    {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        String file = args.length > 1 ? args[1] : "stubs/newsserver/news.txt";
        HttpServer server = start(port, file);
        if (args.length > 2) server.createContext("/", new Forward(Integer.parseInt(args[2])));
        System.out.println("news server on 127.0.0.1:" + port + ", items from " + file
                + (args.length > 2 ? ", other requests to 127.0.0.1:" + args[2] : ""));
    }

    /** Serves the items of this data file on 127.0.0.1:port (0 = any free port) until stopped. */
    public static HttpServer start(int port, String file) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/HablolMatin/news_quran.php", new NewsServer(file));
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException
    {
        byte[] reply;
        int code = 200;
        if (!"POST".equals(ex.getRequestMethod()))
        {
            code = 405;
            reply = new byte[0];
        }
        else
        {
            int last = parseId(readAll(ex.getRequestBody()));
            reply = answer(last);
            System.out.println("id=" + last + " -> " + reply.length + " bytes");
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** The value of the form field "id"; a missing or bad value counts as 0 (nothing held). */
    static int parseId(byte[] body)
    {
        String s = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int k = s.indexOf("name=\"id\"");
        if (k < 0) return 0;
        int start = s.indexOf("\r\n\r\n", k);
        if (start < 0) return 0;
        start += 4;
        int end = s.indexOf("\r\n", start);
        try
        {
            return Integer.parseInt(s.substring(start, end < 0 ? s.length() : end).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** The reply for a phone that holds the items up to id last. */
    byte[] answer(int last) throws IOException
    {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        int newest = last;
        String message = "No news";
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
        for (String line; (line = in.readLine()) != null; )
        {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            int id = Integer.parseInt(sp < 0 ? line : line.substring(0, sp));
            String text = sp < 0 ? "" : line.substring(sp + 1).trim();
            if (id == -1)
            {
                message = text;
            }
            else if (id > last)
            {
                if (items.size() > 0) items.write(0xFF);
                items.write(glyphs(text));
                if (id > newest) newest = id;
            }
        }
        in.close();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(reply);
        d.writeByte(0xFF);
        if (items.size() == 0)
        {
            d.writeInt(-1);
            d.write(glyphs(message));
        }
        else
        {
            d.writeInt(newest);
            items.writeTo(d);
        }
        return reply.toByteArray();
    }

    /** Plain text in the app's glyph codes, as ByteCodec.toBytes does it ('|' = line break). */
    static byte[] glyphs(String s)
    {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++)
        {
            char c = s.charAt(i);
            int k = SYMBOLS.indexOf(c);
            b[i] = (byte) (c >= '0' && c <= '9' ? -85 + c - '0'
                    : c >= 'A' && c <= 'Z' ? 119 + c - 'A'
                    : c >= 'a' && c <= 'z' ? -111 + c - 'a'
                    : k >= 0 ? SYMBOL_CODES[k] : -33);
        }
        return b;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    /** Passes a request for another address on, as a proxy does, to the stand-in on 127.0.0.1:port. */
    static final class Forward implements HttpHandler
    {
        private final int port;

        Forward(int port)
        {
            this.port = port;
        }

        public void handle(HttpExchange ex) throws IOException
        {
            URI uri = ex.getRequestURI();
            URL url = uri.isAbsolute() ? uri.toURL() : new URL("http://127.0.0.1" + uri);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            c.setRequestMethod(ex.getRequestMethod());
            for (String h : new String[] {"Content-Type", "User-Agent"})
                if (ex.getRequestHeaders().getFirst(h) != null) c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0)
            {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int code;
            byte[] reply;
            try
            {
                code = c.getResponseCode();
                InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
                reply = in == null ? new byte[0] : readAll(in);
            }
            catch (IOException e)
            {
                code = 502;
                reply = new byte[0];
            }
            ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        }
    }
}
