/*
 * Decodes a byte array into a String by mapping each unsigned byte through a table of shorts read
 * from a resource, and can then reorder the result for right-to-left display. fixBidiText first
 * swaps each bracket for its mirror, except for punctuation set between two ASCII letters or
 * digits. It then reverses each run of printable ASCII that begins with a letter or digit, leaving
 * trailing punctuation and spaces in place.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * PersianTextDecoder decodes the charset
 */
public final class PersianTextDecoder {

	/** checks if a character is punctuation */
    private static boolean isPunctuation(int c) {

        // The 32 printable ASCII punctuation characters, matched by linear scan.
        byte[] isPunctuation = {'!', '"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',', '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\', ']', '^', '_', '`', '{', '|', '}', '~'};

        for (byte index = 0; index < isPunctuation.length; index++) {
            if (isPunctuation[index] == c) {
                return true;
            }
        }
        return false;
    }

    /** checks if a character is a Latin letter or a digit */
    private static boolean isLetter(int c) {

        // Only ASCII digits and letters count; any other alphabet returns false.
        byte[] isletters = {'0','1','2','3','4','5','6','7','8','9',
				'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
				'P','Q','R','S','T','U','V','W','X','Y','Z',
				'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o',
				'p','q','r','s','t','u','v','w','x','y','z'};

        for (byte index = 0; index < isletters.length; index++) {
            if (isletters[index] == c) {
                return true;
            }
        }
        return false;
    }

    /** mirrors brackets and reverses runs of Latin text
     * so that they display correctly 
     * on the canvas
     * */
    public static String fixBidiText(String s) {
        // The bracket test reads from original, so characters already swapped in fixed do not
        // change the checks on their neighbours.
        char[] original = s.toCharArray();
        char[] fixed = s.toCharArray();
        int j = s.length();

        for (int i = 0; i < j; i++) {

            boolean noChange = true;
            // Only interior positions can be exempt, so a bracket at either end is always
            // mirrored. In "a(b" the bracket stays, while in "x (y" it becomes ')'.
            if ((i < (j - 1)) && (i > 0)) {
                if (isPunctuation(original[i]) && isLetter(original[i - 1]) && isLetter(original[i + 1])) {
                    noChange = false;
                }
            }

            if (noChange) {
                switch (original[i]) {
                    case '(':
                        fixed[i] = ')';
                        break;
                    case ')':
                        fixed[i] = '(';
                        break;
                    case '<':
                        fixed[i] = '>';
                        break;
                    case '>':
                        fixed[i] = '<';
                        break;
                    case '[':
                        fixed[i] = ']';
                        break;
                    case ']':
                        fixed[i] = '[';
                        break;
                    case '{':
                        fixed[i] = '}';
                        break;
                    case '}':
                        fixed[i] = '{';
                }
            }
        }

        for (int i = 0; i < j; i++) {

            // A run starts only on an ASCII letter or digit.
            if (isLetter(fixed[i])) {

                int z = i;
                // a space ends the run until a Latin letter has been seen
                boolean space = true;
                for (; i < j; i++) {
                    // The run continues over printable ASCII from 32 to 126. Until a Latin letter
                    // has been seen, a space ends it, so "12 34" gives two runs, while "ab cd" is
                    // one run.
                    if ((fixed[i] >= 32) && (fixed[i] <= 126)) {
                        if ((fixed[i] != ' ') || (space != true)) {

                            byte[] isCharPunctuation = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O',
									'P','Q','R','S','T','U','V','W','X','Y','Z',
									'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o',
									'p','q','r','s','t','u','v','w','x','y','z'};

                            boolean isCharPunc = false;
                            for (byte index = 0; index < isCharPunctuation.length; index++) {
                                if (isCharPunctuation[index] == fixed[i]) {
                                    isCharPunc = true;
                                    break;
                                }
                            }
                            if (isCharPunc) {
                                space = false;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                int end;
                // Trailing punctuation and spaces are excluded from the swap: for "abc. ", end
                // stops at 'c'. The scan cannot pass z, because the run starts on a letter or
                // digit.
                for (end = i - 1; isPunctuation(fixed[end]) || (fixed[end] == ' '); end--);

                // Reverses the span in place, turning "abc" into "cba".
                for (; z <= end; z++, end--) {
                    char temp = fixed[z];
                    fixed[z] = fixed[end];
                    fixed[end] = temp;
                }

                // Steps back because the outer loop increments i, so the character that ended the
                // run is examined again.
                i--;
            }
        }
        return new String(fixed);
    }

    /** decodes the byte array into a string using the mth.uni table */
    public final String decodeText(byte[] bytArray, boolean isOriginal) {

        // The table is reread on every call, one big-endian short per two bytes. A failure is
        // swallowed and leaves the table null.
        short[] uniChBuff = null;

        try {
            InputStream inStrm = this.getClass().getResourceAsStream("/mth.fo/mth.nf/mth.uni");
            DataInputStream dis = new DataInputStream(inStrm);
            uniChBuff = new short[dis.available() / 2];
            for (int i = 0;i < uniChBuff.length;i++) {
                uniChBuff[i] = dis.readShort();
            }

            System.out.println(" faunicode : "+uniChBuff.length);
            inStrm.close();
        } catch (Exception ex) {
        }


        short empty = 0;
        int bLength = bytArray.length;
        String str = "";
        for (int i = 0; i < bLength; i++) {

            empty = ByteCodec.toUnsigned(bytArray[i]);
            // Unsigned values above 240 produce nothing, 224 maps through the table and then adds
            // a newline, and every other value maps directly.
            if (empty > 240) {
            } else if (empty == 224) {
                str += (char) uniChBuff[empty];
                str += '\n';
            } else {
                str += (char) uniChBuff[empty];
            }

        }
        // The bidi reordering runs only when isOriginal is true.
        if (isOriginal == true) {
            str = fixBidiText(str);
        }
        return str;
    }
}
