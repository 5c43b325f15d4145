/*
 * Finds successive occurrences of a byte pattern inside a byte range of a text. Bytes are compared
 * after folding through mapChar, so bytes that map to the same value count as equal, and text
 * bytes from -23 to -13 are stepped over without starting or breaking a match. setText and
 * setRange set the range, setPattern sets the pattern, and reset moves the search cursor to the
 * range start. Each find returns the first and last text index of the next match and moves the
 * cursor past it, so reset must come before the first find.
 */
package Prilavel.com.HablolMatin;

public final class ByteSearcher {

     private byte[] haystack = null, pattern = null;
    private int patternLength;
    /**
     * Lookup for bytes 0 to 118, indexed directly by the byte value; mapChar only indexes it
     * inside that range.
     */
    private final byte[] charMap = {
        0, 0, 35, 38, 4, 4, 4, 7,
        7, 56, 10, 10, 12, 12, 65, 65,
        67, 82, 93, 108, 20, 20, 20, 23,
        23, 23, 26, 26, 28, 28, 30, 30,
        30, 30, 34, 35, 35, 35, 38, 38,
        38, 4, 42, 42, 42, 42, 7, 7,
        48, 48, 48, 48, 52, 52, 52, 52,
        56, 56, 56, 59, 59, 61, 61, 63,
        63, 65, 65, 67, 67, 67, 70, 70,
        70, 70, 74, 74, 74, 74, 78, 78,
        78, 78, 82, 82, 82, 85, 85, 85,
        85, 89, 89, 89, 89, 93, 93, 93,
        96, 96, 96, 96, 100, 100, 100, 100,
        104, 104, 104, 104, 108, 108, 108, 20,
        23, 28, 28, 115, 116, 116, 116
    };
    /**
     * Lookup for bytes -31 to -24, indexed by c + 31, so -31 lands on index 0 and -24 on index 7.
     */
    private final byte[] altCharMap = {
        -31, -31,
        -29, -29,
        -27, -27,
        -25, -25
    };
    private int sIndex, eIndex;
    private int mIndex = -1;
    private int startIndex = 0;

    /**
     * Bytes 0..118 go through charMap and -31..-24 through altCharMap. Bytes -85..-76 are raised
     * by 10, so -85 becomes -75, and other values above -112 pass through unchanged. The rest
     * (-128..-112 and 119..127) are raised by 26 inside the byte cast.
     */
    private byte mapChar(byte c) {
        if (c >= 0 && c < 119) {
            return charMap[c];
        }
        if (c >= -31 && c <= -24) {
            return altCharMap[c + 31];
        }
        if (c < 119 && c > -112) {
            if (c >= -85 && c <= -76) {
                return (byte) (c + 10);
            }
            return c;
        }
        return (byte) (c + 26);
    }

    public final int[] find() {
      

        int tPos, pPos;
        // The search starts from the cursor left by reset or by the last match, not from sIndex,
        // and tEnd is exclusive.
        int tStart = startIndex, tEnd = eIndex;       
        byte[] t = haystack, p = pattern;
        boolean match;
        mIndex = -1;
        final int[] emptyIndexs = {
            mIndex,
            mIndex};
        // Trivial checks
        if (t == null || p == null || t.length == 0 || p.length == 0) {
            return emptyIndexs;
        }
        // We check the end of range
        for (int start = tStart; start < tEnd - patternLength + 1; start++) {
            match = true;
            // A match never begins on a mark that the search ignores
            if ((int) t[start] >= 0xFFFFFFE9 && (int) t[start] <= 0xFFFFFFF3) {
                continue;
            }
            // We compare corresponding characters
            // S^i and P^j in the text and pattern
            for (tPos = start, pPos = 0;
                    tPos < tEnd && pPos < p.length;
                    tPos++, pPos++) {

                // Marks are skipped in the text only, so a match can span more text bytes than the
                // pattern has. If the marks run up to tEnd, tPos is stepped back to the last index
                // in range.
                while ((tPos < tEnd) && ((int) t[tPos] >= 0xFFFFFFE9 && (int) t[tPos] <= 0xFFFFFFF3)) { //--- skip marks that the search ignores
                    tPos++;
                    if (tPos >= tEnd) {
                        tPos--;
                        break;
                    }
                }
                if (mapChar(t[tPos]) != mapChar(p[pPos])) {
                    match = false;
                    break;
                }
            }

            if (match) {

                // We have also compared the whole P
                if (pPos == p.length) {
                    // tPos ends one past the last compared byte, so tPos - 1 is the match end: a
                    // 3-byte pattern found at 5 with no marks gives {5, 7}. The cursor advances by
                    // patternLength only.
                    startIndex = start + patternLength;
                    mIndex = start;
                    final int[] out = {
                        mIndex,
                        tPos - 1
                    };
                    return out;
                }
            }
        }
        mIndex = -1;
        final int[] out = {
            mIndex,
            mIndex
        };
        return out;
    }

    /**
     * p must not be null, since its length is read at once.
     */
    public final void setPattern(byte[] p) {
        pattern = p;
        patternLength = pattern.length;
    }

    /**
     * The search cursor is left where it was, so reset has to follow before searching the new
     * text.
     */
    public final void setText(byte[] s, int end) {
        haystack = null;
        haystack = s;
        setRange(0, end);
    }

    public final void setRange(int sIndex, int eIndex) {
            this.sIndex = sIndex;
            this.eIndex = eIndex;
    }

    public final void reset() {
        startIndex = sIndex;
        mIndex = -1;
    }
}
