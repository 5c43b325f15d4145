/*
 * Reads numbered byte entries from resource files under a base folder chosen by the constructor's
 * argument. The constructor loads the Coding table, which for each list gives running upper bounds
 * that split its entries across part files. readChunk maps a list and a zero-based entry to a part
 * file and a position in it, then reads the entry using the offset header at the start of that
 * file. The stream and position fields carry over between readChunk calls, so calls for increasing
 * entries of one part reuse the open stream instead of reopening the file.
 */
package Prilavel.com.HablolMatin;

import java.io.IOException;
import java.io.InputStream;

public final class VerseDataReader {
    private String basePath;
    private short[][] codingTable;
    private InputStream stream;
    /**
     * Part number of the open file; 0 means the file name has no part suffix.
     */
    int subIndex;
    private int loadedList;
    /**
     * Header of the open file: entry k lies between offsets[k - 1] and offsets[k]; null when the
     * file was missing.
     */
    private int[] offsets;
    /**
     * Bytes consumed from the open stream, starting just after the header.
     */
    private int readPos;
    /**
     * Position within its part of the last entry read.
     */
    int loadedSection;
    /**
     * Entry count used when a list's table is empty.
     */
    int defaultSize;


    public VerseDataReader(final byte b) {
        this.codingTable = null;
        switch (b) {
            case 0: {
                this.basePath = "/mth.da/Tartil/" + AppConfig.styleNamesB[AppConfig.sortOrder] + "/";
                break;
            }
            case 1: {
                this.basePath = "/mth.da/Tarjomeh/" + AppConfig.styleNamesA[AppConfig.menuState] + "/guya/";
                break;
            }
        }
        this.codingTable = this.loadCodingTable();
    }
    
    /**
     * n is the 1-based list and n2 the 0-based entry; the loop finds the first bound at or above
     * n2 + 1, giving the part number, the position within the part and the part's entry count.
     * Example: bounds 10, 25, 40 and n2 12 give part 2, position 13 - 10 = 3 and count 15, so file
     * n_2.MTH is read between offsets[2] and offsets[3]. With an empty table the part is 0, the
     * position n2 + 1 and the count defaultSize.
     */
    public final byte[] readChunk(final int n, final int n2) {
        short n3 = 0;
        byte[] zeroBytes = new byte[0];
        final int n4 = n2 + 1;
        final short[] array = { 0, 1, 0 };
        final short[] array2 = this.codingTable[n - 1];
        short n6;
        for (n6 = 0; n6 < array2.length; ++n6) {
            if (n4 <= array2[n6]) {
                array[0] = (short)(n6 + 1);
                break;
            }
            n3 = array2[n6];
        }
        array[1] = (short)(n4 - n3);
        if (array2.length > 0) {
            if (n6 == 0) {
                array[2] = array2[n6];
            }
            else {
                array[2] = (short)(array2[n6] - array2[n6 - 1]);
            }
        }
        else {
            array[2] = (short)this.defaultSize;
        }
        final short[] array3 = array;
        final short n8;
        final short n7 = (short)(n8 = array3[0]);
        final int n10;
        final int n9 =  n10 = array3[1];
        final short n11 = array3[2];
        // A position of 0 or less returns null.
        if (n10 <= 0 || n8 == -1) {
            return null;
        }
        Label_0335: {
            // The open stream is reused only for the same list, the same part and a later entry,
            // because it can skip forward but not back.
            if (n8 == this.subIndex && n == this.loadedList && this.stream != null) {
                if (n9 > this.loadedSection) {
                    break Label_0335;
                }
            }
            if (this.stream != null) {
                try {
                    this.stream.close();
                }
                catch (IOException ex) {}
            }
            this.subIndex = n7;
            this.loadedList = n;
            String s;
            if (this.subIndex == 0) {
                s = this.basePath + n + ".MTH";
            }
            else {
                s = this.basePath + n + '_' + this.subIndex + ".MTH";
            }
            try {
                this.stream = this.getClass().getResourceAsStream(s);
                if (this.stream == null) {
                    this.offsets = null;
                }
                else {
                    // The header holds count + 1 four-byte values, each turned into an int by
                    // painter.toInt.
                    this.offsets = new int[n11 + 1];
                    final byte[] array4 = new byte[4];
                    final byte[] array5 = new byte[this.offsets.length << 2];
                    this.stream.read(array5);
                    for (int i = 0; i < this.offsets.length; ++i) {
                        array4[0] = array5[i << 2];
                        array4[1] = array5[(i << 2) + 1];
                        array4[2] = array5[(i << 2) + 2];
                        array4[3] = array5[(i << 2) + 3];
                        this.offsets[i] = AppConfig.mainApp.painter.toInt(array4);
                    }
                    this.readPos = this.offsets.length << 2;
                }
            }
            catch (Exception ex2) {}
        }
        this.loadedSection = n9;
        try {
            // Skips from readPos to the entry's start; a missing file leaves offsets null, which
            // makes this return an empty array rather than null.
            final int n12 = this.offsets[n9 - 1];
            final int n13 = this.offsets[n9] - n12;
            this.stream.skip(n12 - this.readPos);
            zeroBytes = new byte[n13];
            this.stream.read(zeroBytes);
            this.readPos = n12 + n13;
            return zeroBytes;
        }
        catch (Exception ex3) {
            return zeroBytes;
        }
    }
    
    /**
     * Reads the whole Coding resource as 2-byte values through decodeShort, where -1 closes the
     * current list and the values before it become that list's bounds. Lists fill the 114 slots in
     * order; slots never closed stay null and values after the last -1 are dropped. A missing
     * resource returns every slot null.
     */
    private short[][] loadCodingTable() {
        final short[] array = new short[100];
        final short[][] array2 = new short[114][];
        this.stream = this.getClass().getResourceAsStream(this.basePath + "Coding");
        if (this.stream == null) {
            return array2;
        }
        try {
            final byte[] array3 = new byte[this.stream.available()];
            this.stream.read(array3);
            this.stream.close();
            this.stream = null;
            final int length = array3.length / 2;
            int n = 0;
            short n2 = 0;
            for (int i = 0; i < length; ++i) {
                final short decodeShort = AppConfig.mainApp.painter.decodeShort(array3[i << 1], array3[(i << 1) + 1]);
                if (decodeShort == -1) {
                    array2[n2] = new short[n];
                    for (int j = 0; j < n; ++j) {
                        array2[n2][j] = array[j];
                    }
                    ++n2;
                    n = 0;
                }
                else {
                    array[n] = decodeShort;
                    ++n;
                }
            }
            return array2;
        }
        catch (IOException ex) {
            return array2;
        }
    }
}
