package mailrelay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import Prilavel.com.HablolMatin.PersianTextDecoder;

/**
 * Stand-in for the app's mail service (http://service.example/app/eml_text.php and eml_foreign.php), which
 * cannot be had. It listens on 127.0.0.1 and is reached as an HTTP proxy: the phone's JVM runs with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so MicroEmulator's http Connection (java.net.HttpURLConnection)
 * sends the request for the app's own URL here. It parses the multipart/form-data POST of MainCanvas2.postForm
 * (parts s = sender, t = recipient, upload_field = the payload file), appends the mail to the outbox file as one
 * line "sender TAB recipient TAB text", and answers as the service does: '#' sent, '*' refused. Rule: a recipient
 * with no '.' after its '@' cannot be delivered ('*', nothing written).
 * The payload of eml_text.php is the app's glyph codes, turned into text as the SMS path does it, by the app's
 * PersianTextDecoder (so the app jar, with /mth.fo/mth.nf/mth.uni, is on the class path); eml_foreign.php's is
 * UTF-8 text.
 */
public final class MailRelay implements HttpHandler
{
    private final File outbox;

    private MailRelay(File outbox)
    {
        this.outbox = outbox;
    }

    /** Starts the relay on 127.0.0.1:port (0 = any free port; see the returned server's address). */
    public static HttpServer start(int port, File outbox) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", new MailRelay(outbox));
        server.start();
        return server;
    }

    /** args: [port (default 18082)] [outbox file (default ./mail-outbox.txt)]. Runs until killed. */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        File outbox = new File(args.length > 1 ? args[1] : "mail-outbox.txt");
        start(port, outbox);
        System.out.println("mail relay on 127.0.0.1:" + port + ", outbox " + outbox.getAbsolutePath());
    }

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            boolean glyphs = path.endsWith("/eml_text.php");
            if (!"POST".equals(ex.getRequestMethod()) || !(glyphs || path.endsWith("/eml_foreign.php")))
            {
                reply(ex, 404, "");
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0)
            {
                reply(ex, 400, "");
                return;
            }
            Map<String, byte[]> parts = parse(readAll(ex.getRequestBody()), type.substring(b + 9).trim());
            String from = text(parts.get("s")), to = text(parts.get("t"));
            byte[] payload = parts.get("upload_field");
            int at = to.indexOf('@');
            if (at < 0 || to.indexOf('.', at) < 0)
            {
                reply(ex, 200, "*");
                return;
            }
            String body = payload == null ? "" : glyphs ? new PersianTextDecoder().decodeText(payload, true) : new String(payload, "UTF-8");
            append(from + "\t" + to + "\t" + body.replace("\r", "").replace('\n', ' '));
            reply(ex, 200, "#");
        }
        catch (RuntimeException e)
        {
            reply(ex, 500, "");
        }
    }

    /** The parts of a multipart/form-data body by name: the bytes between a part's blank line and the next delimiter. */
    static Map<String, byte[]> parse(byte[] body, String boundary) throws IOException
    {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
        int i = indexOf(body, delim, 0);
        while (i >= 0)
        {
            int start = i + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int next = indexOf(body, delim, start);
            if (next < 0)
                break;
            int head = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
            if (head > 0 && head < next)
            {
                String headers = new String(body, start, head - start, "ISO-8859-1");
                int n = headers.indexOf("name=\"");
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                if (n >= 0)
                {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    byte[] value = new byte[Math.max(0, end - head - 4)];
                    System.arraycopy(body, head + 4, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] p, int from)
    {
        outer:
        for (int i = from; i <= a.length - p.length; i++)
        {
            for (int j = 0; j < p.length; j++)
                if (a[i + j] != p[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) throws IOException
    {
        return b == null ? "" : new String(b, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private synchronized void append(String line) throws IOException
    {
        Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
        try
        {
            w.write(line + "\n");
        }
        finally
        {
            w.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException
    {
        byte[] b = body.getBytes("ISO-8859-1");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }
}
