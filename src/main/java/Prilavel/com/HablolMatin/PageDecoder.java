/*
 * Reads a packed resource into byte entries and marks where a pattern occurs inside content bytes.
 * loadPages parses the resource's header into the offsets array and splits the remaining body into
 * entries, which it also keeps in the entries field. markMatches is static and does not use that
 * state. It compares content and pattern through mapChar and normalizeChar, skipping codes of 165
 * and above, and reports each accepted match span to the menu screen through addHighlight.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

public final class PageDecoder 
     {
    /**
     * Holds the 33 header shorts read by loadPages; the constructor sizes it to match that fixed
     * count.
     */
    short[] offsets;

    ByteSearcher reader;

    byte[] indexMap = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 32, 32, 25, 25, 25, 25, 24, 24, 24, 24, 29, 29, 29, 29, 28, 28, 28, 28, 26, 26, 26, 26, 8, 8, 8, 8, 7, 7, 7, 7, 33, 33, 33, 33, 33, 33, 33, 6, 6, 6, 6, 27, 27, 27, 27, 1, 5, 1, 5, 23, 23, 23, 23, 22, 22, 22, 22, 9, 9, 9, 9, 11, 11, 11, 11, 10, 10, 10, 10, 20, 20, 20, 20, 21, 21, 21, 21, 17, 17, 17, 17, 16, 16, 16, 16, 19, 19, 19, 19, 18, 18, 18, 18, 3, 3, 2, 2, 4, 4, 4, 4, 4, 4, 1, 4, 4, 33, 30, 15, 15, 14, 14, 1, 13, 13, 12, 12, 31, 31, 30, 30};
    
    short[] charTable = {171, 172, 173, 174, 175, 176, 177, 178, 179, 180, 29, 114, 28, 227, 113, 228, 98, 99, 96, 97, 18, 95, 93, 94, 24, 23, 25, 112, 21, 20, 22, 111, 102, 100, 103, 101, 44, 42, 45, 43, 5, 4, 6, 41, 32, 30, 33, 30, 31, 30, 30, 2, 35, 37, 36, 19, 108, 110, 109, 117, 223, 118, 116, 91, 89, 92, 90, 87, 88, 85, 86, 8, 7, 47, 46, 9, 56, 58, 57, 54, 52, 55, 53, 78, 80, 81, 79, 82, 84, 83, 83, 68, 67, 69, 16, 15, 65, 66, 14, 76, 74, 77, 75, 72, 70, 73, 71, 231, 232, 229, 230, 0, 1, 0, 1, 0, 1, 115, 1, 1, 33, 26, 61, 62, 12, 13, 115, 59, 60, 10, 11, 225, 226, 26, 27, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 30, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 0, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223, 223};
    
    /**
     * Set by loadPages to the array it returns; a load that fails partway can leave it holding a
     * partially filled array.
     */
    byte[][] entries = null;

    public PageDecoder() {
        this.offsets = new short[33];
        this.reader = AppConfig.mainApp.tipScreen;
    }

    /**
     * The layout read here is a 4-byte entry count, 33 two-byte offsets, then the body; returns
     * null if the resource is absent or any read or split step throws.
     */
    public final byte[][] loadPages() {
        DataInputStream raw;
        InputStream in = null;
        byte[] dataBytes = null;
        try {
            in = getClass().getResourceAsStream("/mth.da/mth.qu/Items");
            if (in == null) {
                return null;
            }
            raw = new DataInputStream(in);
            // available() is taken before any read and treated as the whole stream size, so the
            // body length below is right only if the stream reports its full length at once.
            int totalBytes = raw.available();
            int count = raw.readInt();
            for (int v = 0; v < 33; v++) {
                this.offsets[v] = (short) raw.readShort();
            }
            // The body is what remains after the 4-byte count and the 66 header bytes; e.g. a
            // 1000-byte stream leaves 930 body bytes.
            dataBytes = new byte[totalBytes - 66 - 4];
            raw.readFully(dataBytes, 0, dataBytes.length);
            this.entries = (byte[][]) null;
            // Sized from the stored count, so more pieces than count throws and yields null, while
            // fewer pieces leave trailing null slots.
            this.entries = new byte[count][];
            int total = 0;
            // Entries are separated by the byte -86
            for (int i = 0; i < dataBytes.length; i = i + 1) {
                int start = i;
                while (i < dataBytes.length && dataBytes[i] != -86) {
                    i = i + 1;
                }
                // The separator byte itself is passed over by the outer loop's increment; two
                // separators in a row give an empty entry, and a trailing separator adds no extra
                // entry.
                byte[] piece = new byte[i - start];
                System.arraycopy(dataBytes, start, piece, 0, piece.length);
                this.entries[total] = piece;
                total++;
            }
            in.close();
            return this.entries;
        } catch (Exception e) {
            try {
                in.close();
            } catch (Exception ee) {
            }
            return null;
        }
    }

    /**
     * Every code comparison in markMatches goes through this painter mapping, applied to content
     * and pattern bytes alike.
     */
    static short mapChar(byte b) {
        return AppConfig.mainApp.painter.toUnsigned(b);
    }

    /**
     * Folds byte values for equality checks only: -109 compares as 49, 113 and 115 as 111, 114 and
     * 116 as 112, and 120 as 46; any other byte compares as itself.
     */
    private static byte normalizeChar(byte b) {
        if (b == (byte) -109) {
            return (byte) 49;
        }
        if (b == 113 || b == 115) {
            return (byte) 111;
        }
        if (b == 114 || b == 116) {
            return (byte) 112;
        }
        if (b == 120) {
            return (byte) 46;
        }
        return b;
    }

    /**
     * Tries a match at each position from start to end - 1 whose code is below 165; codes of 165
     * or more are ignored in the pattern and jumped over in the content, so they never break a
     * match, and a match may run past end, bounded only by content.length.
     */
    public static void markMatches(byte[] content, byte[] pattern, int start, int end, boolean exactOnly) {
        int i = start;
        int plen = pattern.length;
        i--;
        while (i < end - 1) {
            i++;
            if (mapChar(content[i]) < 165) {
                int j = 0;
                int k = i;
                boolean m = false;
                while (j < plen) {
                    if (mapChar(pattern[j]) >= 165) {
                        j++;
                        continue;
                    }
                    // Content codes of 165 or more between matched bytes are skipped, e.g. pattern
                    // AB matches content A x B when x maps to 165 or more.
                    while (k < content.length && mapChar(content[k]) >= 165) {
                        k++;
                    }
                    // Running off the end of the content or meeting a differing normalized byte
                    // marks this start position as failed.
                    if (k >= content.length || normalizeChar(content[k]) != normalizeChar(pattern[j])) {
                        m = true;
                        break;
                    }
                    j++;
                    k++;
                }
                if (!m) {
                    // After a full match, k walks past trailing codes of 165 or more so posStart
                    // is the next real code, or 0 at the end of the content.
                    short posStart = k < content.length ? mapChar(content[k]) : 0;
                    while (posStart >= 165) {
                        k++;
                        posStart = k < content.length ? mapChar(content[k]) : 0;
                    }
                    // In exact mode the following code must lie in 146 to 164, so a match that
                    // ends the content (posStart 0) is rejected.
                    if (exactOnly && (posStart < 146 || posStart >= 165)) {
                        continue;
                    }
                    // Collect the codes preceding the match back to the word boundary
                    String str1 = "";
                    // The scan stops at start or at a -110 or -86 byte and joins the decimal codes
                    // nearest-first, e.g. a single preceding code 146 gives "146".
                    for (int p = i - 1; p >= start && content[p] != -110 && content[p] != -86; p--) {
                        if (mapChar(content[p]) < 165) {
                            str1 = new StringBuffer().append(str1).append(String.valueOf(mapChar(content[p]))).toString();
                        }
                    }
                    // Only an empty prefix or a joined string equal to one of these four values
                    // lets the match be highlighted.
                    boolean allowedPrefix = str1.compareTo("133") == 0 || str1.compareTo("109") == 0 || str1.compareTo("") == 0 || str1.compareTo("146") == 0 || str1.compareTo("170") == 0;
                    // Both branches add the same span, so the highlight depends on allowedPrefix
                    // alone; the span ends at k - 1 and so includes any trailing skipped codes.
                    if (allowedPrefix && !exactOnly) {
                        AppConfig.mainApp.menuScreen.addHighlight(i, k - 1);
                    }
                    else if (allowedPrefix) {
                        AppConfig.mainApp.menuScreen.addHighlight(i, k - 1);
                    }
                }
            }
        }
    }
}
