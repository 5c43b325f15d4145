/*
 * Sends a multipart/form-data POST built from name/value pairs plus one empty text file part, and
 * returns the response body. The request is written in one pass with a precomputed Content-Length,
 * and the response is read whole. The outcome is left in status: the HTTP code when it is not 200,
 * 200 on success, or failureStatus (503) when an exception occurs. Streams and the connection are
 * closed in nested finally blocks, so each close runs even if an earlier one throws.
 */
package Prilavel.com.HablolMatin;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MultipartUploader
        extends Object {

    /**
     * Outcome of the last postMultipart call; the returned array is null unless the response code
     * was 200.
     */
    int status = 0;
    Object context;
    byte state = 0;
    HttpConnection httpConnection = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    private int failureStatus = 503, closeErrorStatus = 401;

    /**
     * arrStr alternates field names and values; an odd trailing element is ignored because the
     * pair count is length / 2.
     */
    final byte[] postMultipart(String[] arrStr, String urlMultipart) {
        String boundary = "--V2#~";

        String type = "text/plain";
        String filename = "noname.txt";
        String name = "upload_field";

        StringBuffer header = new StringBuffer();
        header.append("--").append(boundary).append("\r\n");

        // arrStr holds name/value pairs
        int n2 = arrStr.length / 2;
        int i = 0;
        while (i < n2) {
            String string4 = arrStr[i << 1];
            String string5 = arrStr[(i << 1) + 1];
            header.append("Content-Disposition: form-data; name=\"").append(string4).append("\"\r\n\r\n").append(string5).append("\r\n--").append(boundary).append("\r\n");
            ++i;
        }
        // The final part is a file field with no content: its headers are followed directly by the
        // closing boundary in footer.
        header.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"").append(filename).append("\"\r\nContent-Type: ").append(type).append("\r\n\r\n");
        String body = header.toString();
        String footer = "\r\n--" + boundary + "--\r\n";

        byte[] bArr = null;
        try {
            // Content-Length counts the encoded bytes, so it matches the bytes written.
            int headerSize = body.getBytes().length;
            int footerSize = footer.getBytes().length;
            // Mode 3 is Connector.READ_WRITE, needed to send the body and read the reply.
            httpConnection = (HttpConnection) Connector.open(urlMultipart, 3);
            httpConnection.setRequestMethod("POST");
            // The boundary here is spelled out literally and has to stay identical to the boundary
            // variable used in the body.
            httpConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=--V2#~");
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(headerSize + footerSize));

            System.out.println(new StringBuffer("Content-Length: ").append(headerSize + footerSize).toString());
            outputStream = httpConnection.openDataOutputStream();

            outputStream.write(body.getBytes());
            outputStream.write(footer.getBytes());


            // getResponseCode completes the request and waits for the reply, so the whole body
            // must be written before it.
            int rc = httpConnection.getResponseCode();
            if (rc != 200) {
                status = rc;
            } else {
                inputStream = httpConnection.openDataInputStream();

                // With a known length, the body is read into a buffer of exactly that size, each
                // read asking for the bytes still missing.
                int contentLength = (int) httpConnection.getLength();
                if (contentLength > 0) {
                    int k = 0;
                    int bytesRead = 0;
                    bArr = new byte[contentLength];
                    // Each read asks for the remaining bytes; the loop stops once the buffer is
                    // full or read returns -1.
                    while (bytesRead != contentLength && k != -1) {
                        k = inputStream.read(bArr, bytesRead, contentLength - bytesRead);
                        bytesRead += k;
                    }
                } else {
                    // With an unknown length, bytes are read singly until end of stream, each
                    // widened to a char, and then passed to encodeChars to form the result.
                    int characterStream = 0;
                    StringBuffer sb = new StringBuffer();
                    while ((characterStream = inputStream.read()) != -1) {
                        sb.append((char) characterStream);
                    }
                    char[] chars = new char[sb.length()];
                    sb.getChars(0, sb.length(), chars, 0);
                    bArr = AppConfig.mainApp.painter.encodeChars(chars);
                }
                status = 200;
            }
        } catch (Exception e2) {
            status = failureStatus;
        } finally {
            try {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } finally {
                        if (httpConnection != null) {
                            httpConnection.close();
                        }
                    }
                }
            } catch (Exception e) {
                // A close failure sets closeErrorStatus (401) only when no status was recorded, so
                // it never replaces the request result.
                if (status == 0) {
                    status = closeErrorStatus;
                }
            }
        }
        return (bArr);
    }
}
