/*
 * Encodes a MIDP Image as a baseline JPEG byte stream and, separately, saves AppConfig tables into
 * record stores. The one-argument constructor reads the pixels and converts them into three
 * full-size YCbCr float planes. The two-argument constructor then calls writeJpeg, which builds
 * the zigzag order, quality-scaled quantisation tables and canonical Huffman codes, writes the
 * header markers, and encodes every 8x8 block through DCT, quantisation and Huffman coding.
 * writeValue and writeBits share the out stream and the bitBuffer/bitCount state, so they only
 * work after writeJpeg has assigned out. The two static save methods use no encoder state.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class JpegEncoder {

    private Image image;
    public int width;
    public int height;
    /**
     * Blocks across and down per component: each padded dimension divided by 8, rounded up.
     * writeJpeg loops over component 0's counts.
     */
    public int[] hBlocks, vBlocks;
    public int blockSize;
    public int componentCount;
    public int[] componentIds;
    /**
     * All sampling factors are 1, so chroma keeps full resolution and every MCU holds one block
     * per component.
     */
    public int[] hSampling;
    public int[] vSampling;
    /**
     * Luma (component 0) uses quantisation and Huffman tables 0; both chroma components share
     * tables 1.
     */
    public int[] quantIndex;
    public int[] dcTableIndex;
    public int[] acTableIndex;
    private boolean[] hPadded;
    private boolean[] vPadded;
    /**
     * Scales the quantisation tables in writeJpeg; values below 50 are divided into 5000, so
     * quality has to be at least 1.
     */
    public int quality;
    String copyright;
    /**
     * Y, Cb and Cr planes as float[][] indexed [y][x], filled by initComponents and cast back by
     * writeJpeg.
     */
    public Object[] components;
    private int[] paddedWidth;
    private int[] paddedHeight;
    private int maxHSampling, maxVSampling;

    public JpegEncoder(Image image) {
        blockSize = 8;
        componentCount = 3;
        componentIds = new int[]{1, 2, 3};
        hSampling = new int[]{1, 1, 1};
        vSampling = new int[]{1, 1, 1};
        quantIndex = new int[]{0, 1, 1};
        dcTableIndex = new int[]{0, 1, 1};
        acTableIndex = new int[]{0, 1, 1};
        hPadded = new boolean[]{false, false, false};
        vPadded = new boolean[]{false, false, false};
        quality = 63;
        components = new Object[componentCount];
        paddedWidth = new int[componentCount];
        paddedHeight = new int[componentCount];
        hBlocks = new int[componentCount];
        vBlocks = new int[componentCount];
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
        copyright = "JPEG Encoder Copyright 1998, John Q. Sample and SampleWorks.  ";
        // initComponents needs every array above allocated and width/height set, since it writes
        // padded sizes and block counts into them.
        initComponents();
    }

    /**
     * Runs the colour setup above, then writes the whole image to out as a baseline JFIF file:
     * SOI, APP0, two quantisation tables, SOF0, four Huffman tables, one interleaved scan, EOI.
     */
    public JpegEncoder(Image image, OutputStream out) throws IOException {
        this(image);
        writeJpeg(out);
    }

    // Standard quantisation tables (JPEG Annex K.1) in natural order, scaled by quality.
    private static final int[] LUMA_Q = {
        16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};
    private static final int[] CHROMA_Q = {
        17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};
    // Standard Huffman tables (Annex K.3): code counts per length 1..16 for luma DC, luma AC,
    // chroma DC and chroma AC. DC symbols are 0..11. An AC symbol list is its irregular head
    // below followed by every other run/size symbol (size 1..10) in ascending order.
    private static final int[][] HUFF_BITS = {
        {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0},
        {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d},
        {0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0},
        {0, 2, 1, 2, 4, 4, 3, 4, 7, 5, 4, 4, 0, 1, 2, 0x77}};
    /**
     * Index 0 is the luma head (39 symbols), index 1 the chroma head (43); writeJpeg appends the
     * remaining symbols to reach 162 per table.
     */
    private static final int[][] AC_HEADS = {
        {0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61,
         0x07, 0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52,
         0xd1, 0xf0, 0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a},
        {0x00, 0x01, 0x02, 0x03, 0x11, 0x04, 0x05, 0x21, 0x31, 0x06, 0x12, 0x41, 0x51, 0x07, 0x61,
         0x71, 0x13, 0x22, 0x32, 0x81, 0x08, 0x14, 0x42, 0x91, 0xa1, 0xb1, 0xc1, 0x09, 0x23, 0x33,
         0x52, 0xf0, 0x15, 0x62, 0x72, 0xd1, 0x0a, 0x16, 0x24, 0x34, 0xe1, 0x25, 0xf1}};
    /**
     * Assigned by writeJpeg; writeShort, writeBits and writeValue all write through it.
     */
    private OutputStream out;
    /**
     * Only the low bitCount bits of bitBuffer are still unsent, and bitCount stays below 8 between
     * calls.
     */
    private int bitBuffer, bitCount;
    /**
     * Code and code length per [table][symbol], tables numbered as in writeJpeg; symbols absent
     * from a table keep length 0.
     */
    private int[][] huffCode, huffSize;

    /**
     * The tables must be built before anything is written, because the DQT and DHT sections copy
     * them, and all table and frame sections must precede the scan data.
     */
    private void writeJpeg(OutputStream os) throws IOException {
        out = os;
        // zigzag[k] is the natural (row * 8 + column) index of the k-th coefficient sent.
        int[] zigzag = new int[64];
        // Walks the 15 anti-diagonals s = row + column, alternating direction: s = 1 yields
        // indices 1 then 8, s = 2 yields 16, 9, 2.
        for (int s = 0, k = 0; s < 15; s++) {
            for (int i = 0; i < 8; i++) {
                int row = (s & 1) == 0 ? Math.min(s, 7) - i : Math.max(0, s - 7) + i;
                if (row >= 0 && row <= s && row < 8 && s - row < 8) {
                    zigzag[k++] = row * 8 + s - row;
                }
            }
        }
        // With the default quality 63, scale is 200 - 126 = 74, so luma entry 16 becomes (16 * 74
        // + 50) / 100 = 12.
        int scale = quality < 50 ? 5000 / quality : 200 - quality * 2;
        int[][] qt = new int[2][64];
        for (int i = 0; i < 64; i++) {
            // Clamping to 1..255 keeps each entry in one byte for the 8-bit DQT and avoids
            // dividing by zero when quantising.
            qt[0][i] = Math.min(255, Math.max(1, (LUMA_Q[i] * scale + 50) / 100));
            qt[1][i] = Math.min(255, Math.max(1, (CHROMA_Q[i] * scale + 50) / 100));
        }
        // Tables 0..3 are luma DC, luma AC, chroma DC, chroma AC; codes are assigned by length.
        int[][] symbols = new int[4][];
        huffCode = new int[4][256];
        huffSize = new int[4][256];
        for (int t = 0; t < 4; t++) {
            int n = 0;
            // Even tables are DC with symbols 0..11; odd tables are AC with 162 run/size symbols.
            symbols[t] = new int[(t & 1) == 0 ? 12 : 162];
            if ((t & 1) == 0) {
                for (; n < 12; n++) {
                    symbols[t][n] = n;
                }
            } else {
                int[] head = AC_HEADS[t >> 1];
                for (; n < head.length; n++) {
                    symbols[t][n] = head[n];
                }
                for (int sym = 1; sym < 256; sym++) {
                    // Sizes 0 and 11..15 are skipped; the only size-0 symbols used, 0x00 and 0xF0,
                    // already sit in both heads.
                    boolean listed = (sym & 15) == 0 || (sym & 15) > 10;
                    for (int i = 0; i < head.length && !listed; i++) {
                        listed = head[i] == sym;
                    }
                    if (!listed) {
                        symbols[t][n++] = sym;
                    }
                }
            }
            // Canonical assignment: codes of one length are consecutive and the counter doubles
            // per length. For luma DC no length-1 code exists, symbol 0 gets 00, and symbols 1..5
            // get 010 to 110.
            for (int len = 1, code = 0, k = 0; len <= 16; len++, code <<= 1) {
                for (int i = 0; i < HUFF_BITS[t][len - 1]; i++, code++, k++) {
                    huffCode[t][symbols[t][k]] = code;
                    huffSize[t][symbols[t][k]] = len;
                }
            }
        }

        // SOI, then APP0 whose length 16 counts itself plus the 14 JFIF bytes: version 1.1, no
        // density units, 1:1 aspect, no thumbnail.
        writeShort(0xFFD8);
        writeShort(0xFFE0);
        writeShort(16);
        out.write(new byte[]{'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0});
        writeShort(0xFFDB);
        // Length 132: two length bytes plus, for each of the two tables, one precision/id byte and
        // 64 values.
        writeShort(2 + 2 * 65);
        for (int t = 0; t < 2; t++) {
            out.write(t);
            for (int k = 0; k < 64; k++) {
                // DQT values are stored in zigzag order, so natural-order entries are looked up
                // through zigzag.
                out.write(qt[t][zigzag[k]]);
            }
        }
        // SOF0 baseline frame: 8-bit precision, height before width, then id, sampling byte and
        // quantisation table per component.
        writeShort(0xFFC0);
        writeShort(8 + 3 * componentCount);
        out.write(8);
        writeShort(height);
        writeShort(width);
        out.write(componentCount);
        for (int c = 0; c < componentCount; c++) {
            out.write(componentIds[c]);
            out.write(hSampling[c] << 4 | vSampling[c]);
            out.write(quantIndex[c]);
        }
        writeShort(0xFFC4);
        // Length 418 = 2 + 4 * (1 class byte + 16 counts) + 12 symbols per DC table + 162 per AC
        // table.
        writeShort(2 + 4 * 17 + 2 * 12 + 2 * 162);
        for (int t = 0; t < 4; t++) {
            // Class in the high nibble, id in the low: t = 0..3 produces 0x00, 0x10, 0x01, 0x11.
            out.write((t & 1) << 4 | t >> 1);
            for (int i = 0; i < 16; i++) {
                out.write(HUFF_BITS[t][i]);
            }
            for (int i = 0; i < symbols[t].length; i++) {
                out.write(symbols[t][i]);
            }
        }
        writeShort(0xFFDA);
        writeShort(6 + 2 * componentCount);
        out.write(componentCount);
        for (int c = 0; c < componentCount; c++) {
            out.write(componentIds[c]);
            out.write(dcTableIndex[c] << 4 | acTableIndex[c]);
        }
        // Spectral selection 0..63 and successive approximation 0, as a baseline scan requires.
        out.write(0);
        out.write(63);
        out.write(0);

        // cos[u][x] = C(u)/2 * cos((2x+1)u*pi/16), so the 2-D DCT is cos * block * cos^T.
        double[][] cos = new double[8][8];
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                cos[u][x] = (u == 0 ? Math.sqrt(0.5) : 1.0) / 2 * Math.cos((2 * x + 1) * u * Math.PI / 16);
            }
        }
        double[] block = new double[64];
        double[] rows = new double[64];
        // DC prediction starts at 0 for each component and carries across blocks in raster order.
        int[] predictor = new int[componentCount];
        // With 1x1 sampling an MCU is one 8x8 block of each component. Blocks past the image
        // edge repeat the last row and column.
        for (int by = 0; by < vBlocks[0]; by++) {
            for (int bx = 0; bx < hBlocks[0]; bx++) {
                for (int c = 0; c < componentCount; c++) {
                    float[][] plane = (float[][]) components[c];
                    for (int i = 0; i < 64; i++) {
                        // The level shift by 128 centres samples on zero. The clamps stop reads at
                        // the last filled row and column, since the padded area of each plane is
                        // never written.
                        block[i] = plane[Math.min(by * 8 + i / 8, height - 1)][Math.min(bx * 8 + i % 8, width - 1)] - 128;
                    }
                    // First pass transforms each row: rows[r * 8 + u] sums cos[u][x] over the
                    // eight samples of row r.
                    for (int i = 0; i < 64; i++) {
                        double sum = 0;
                        for (int x = 0; x < 8; x++) {
                            sum += cos[i % 8][x] * block[i / 8 * 8 + x];
                        }
                        rows[i] = sum;
                    }
                    int[] q = qt[quantIndex[c]];
                    int[] coef = new int[64];
                    // Second pass transforms columns, leaving coef[v * 8 + u] in natural order;
                    // floor(x + 0.5) rounds halves upward, so -2.5 becomes -2 and 2.5 becomes 3.
                    for (int i = 0; i < 64; i++) {
                        double sum = 0;
                        for (int y = 0; y < 8; y++) {
                            sum += cos[i / 8][y] * rows[y * 8 + i % 8];
                        }
                        coef[i] = (int) Math.floor(sum / q[i] + 0.5);
                    }
                    // Maps a component's table index to writeJpeg's numbering: index 1 gives DC
                    // table 2 and AC table 3.
                    int dc = dcTableIndex[c] * 2;
                    int ac = acTableIndex[c] * 2 + 1;
                    // Only the difference from the previous DC of the same component is coded.
                    writeValue(dc, 0, coef[0] - predictor[c]);
                    predictor[c] = coef[0];
                    int run = 0;
                    for (int k = 1; k < 64; k++) {
                        int v = coef[zigzag[k]];
                        if (v == 0) {
                            run++;
                            continue;
                        }
                        // Each full 16 zeros before a nonzero coefficient becomes one ZRL (0xF0);
                        // a run of 20 emits one ZRL, then run 4 with the value.
                        for (; run > 15; run -= 16) {
                            writeBits(huffCode[ac][0xF0], huffSize[ac][0xF0]);
                        }
                        writeValue(ac, run, v);
                        run = 0;
                    }
                    // EOB closes a block whose last coefficients are zero; when coefficient 63 is
                    // nonzero, no EOB is written.
                    if (run > 0) {
                        writeBits(huffCode[ac][0], huffSize[ac][0]);
                    }
                }
            }
        }
        // Seven 1-bits fill the last partial byte; whatever does not complete a byte is dropped.
        writeBits(0x7F, 7);
        writeShort(0xFFD9);
    }

    /**
     * Big-endian; OutputStream.write keeps only the low 8 bits of each argument.
     */
    private void writeShort(int v) throws IOException {
        out.write(v >> 8);
        out.write(v);
    }

    /** Writes the code for (run, size of v), then v in size bits, negatives as v - 1. */
    private void writeValue(int table, int run, int v) throws IOException {
        // size is the bit length of |v|. v = -3 gives size 2 and sends the low bits of -4, which
        // are 00, while v = 3 sends 11. v = 0 gives size 0 and no extra bits.
        int size = 0;
        for (int a = v < 0 ? -v : v; a > 0; a >>= 1) {
            size++;
        }
        writeBits(huffCode[table][run << 4 | size], huffSize[table][run << 4 | size]);
        writeBits(v < 0 ? v - 1 : v, size);
    }

    /** Appends the low n bits of value, most significant first; a 0xFF byte is followed by 0. */
    private void writeBits(int value, int n) throws IOException {
        // Older bits shift out of the top and are ignored, since extraction masks to 8 bits; at
        // most 7 pending bits plus 16 new ones fit in an int.
        bitBuffer = bitBuffer << n | value & ((1 << n) - 1);
        bitCount += n;
        while (bitCount >= 8) {
            bitCount -= 8;
            int b = bitBuffer >> bitCount & 0xFF;
            out.write(b);
            // Byte stuffing: a 0x00 after each 0xFF data byte keeps it from being read as a
            // marker.
            if (b == 0xFF) {
                out.write(0);
            }
        }
    }

    /**
     * Reads all pixels once into a row-major array, sizes the padded planes and block counts per
     * component, then converts each pixel to YCbCr.
     */
    private void initComponents() {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        maxHSampling = 1;
        maxVSampling = 1;
        for (int c = 0; c < componentCount; c++) {
            maxHSampling = Math.max(maxHSampling, hSampling[c]);
            maxVSampling = Math.max(maxVSampling, vSampling[c]);
        }

        for (int c = 0; c < componentCount; c++) {
            // Rounds the dimension up to a multiple of 8: width 50 gives 56 and hBlocks 7; width
            // 64 stays 64.
            int paddedWidthC = (width % 8 != 0) ? (int) Math.ceil((double) (width) / 8.0) * 8 : width;
            paddedWidth[c] = paddedWidthC / maxHSampling * hSampling[c];
            // A component is marked padded when the rounded size differs from the image size.
            if (paddedWidth[c] != width / maxHSampling * hSampling[c]) {
                hPadded[c] = true;
            }
            hBlocks[c] = (int) Math.ceil((double) (paddedWidth[c]) / 8.0);

            int paddedHeightC = (height % 8 != 0) ? (int) Math.ceil((double) (height) / 8.0) * 8 : height;
            paddedHeight[c] = paddedHeightC / maxVSampling * vSampling[c];
            if (paddedHeight[c] != height / maxVSampling * vSampling[c]) {
                vPadded[c] = true;
            }
            vBlocks[c] = (int) Math.ceil((double) (paddedHeight[c]) / 8.0);

        }
        // All three planes use component 0's padded size, which matches the others while every
        // sampling factor is 1; rows and columns past the image stay 0.
        float[][] yData = new float[paddedHeight[0]][paddedWidth[0]];
        float[][] cbData = new float[paddedHeight[0]][paddedWidth[0]];
        float[][] crData = new float[paddedHeight[0]][paddedWidth[0]];
        int offset = 0;
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                // Pixels are 0xAARRGGBB; alpha is ignored.
                int r = (pixels[offset] >> 16) & 0xff;

                int g = (pixels[offset] >> 8) & 0xff;

                int b = (pixels[offset]) & 0xff;

                // Full-range JFIF conversion: white (255, 255, 255) gives Y 255 with Cb and Cr at
                // 128, because each chroma row of coefficients sums to zero.
                yData[h][w] = (float) (0.299 * (float) r + 0.587 * (float) g + 0.114 * (float) b);

                cbData[h][w] = 128.0F + (float) (-0.16874 * (float) r - 0.33126 * (float) g + 0.5 * (float) b);

                crData[h][w] = 128.0F + (float) (0.5 * (float) r - 0.41869 * (float) g - 0.08131 * (float) b);

                offset++;
            }
        }
        components[0] = yData;
        components[1] = cbData;
        components[2] = crData;
    }

    /**
     * Leaves every field at its default; it creates no planes and writes nothing.
     */
    public JpegEncoder() {
    }

    /**
     * Serialises AppConfig.maxLines entries as a short count, then per entry two bytes, a
     * short-prefixed name in the platform default encoding and a short-prefixed cipherTableA row.
     */
    static void saveInfo() {
        RecordStore recordStore = RecordStoreHelper.openStore("HablinfoT");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baos);
        try {
            stream.writeShort(AppConfig.maxLines);

            for (int i = 0; i < AppConfig.maxLines; i++) {
                stream.writeByte(AppConfig.keyA[i]);
                stream.writeByte(AppConfig.keyC[i]);
                byte[] nameBytes = AppConfig.styleNamesA[i].getBytes();
                stream.writeShort(nameBytes.length);
                stream.write(nameBytes);
                stream.writeShort(AppConfig.cipherTableA[i].length);
                stream.write(AppConfig.cipherTableA[i]);
            }
        } catch (Exception e) {
        }
        // Overwrites the record whose id comes first in listRecordIds, so the store needs at least
        // one record. An exception while serialising ends the loop, and the bytes written up to
        // then are stored.
        RecordStoreHelper.setRecord(recordStore, baos.toByteArray(), RecordStoreHelper.listRecordIds(recordStore)[0]);
        RecordStoreHelper.closeStore(recordStore);
    }

    /**
     * Same layout as saveInfo, using AppConfig.pageSize entries of keyB, keyD, styleNamesC and
     * cipherTableC, stored in HablinfoTF.
     */
    static void saveInfoF() {
        RecordStore recordStore = RecordStoreHelper.openStore("HablinfoTF");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(baos);
        try {
            dataOutputStream.writeShort(AppConfig.pageSize);

            for (int i = 0; i < AppConfig.pageSize; i++) {
                dataOutputStream.writeByte(AppConfig.keyB[i]);
                dataOutputStream.writeByte(AppConfig.keyD[i]);
                byte[] nameBytes = AppConfig.styleNamesC[i].getBytes();
                dataOutputStream.writeShort(nameBytes.length);
                dataOutputStream.write(nameBytes);
                dataOutputStream.writeShort(AppConfig.cipherTableC[i].length);
                dataOutputStream.write(AppConfig.cipherTableC[i]);
            }
        } catch (Exception e) {
        }
        RecordStoreHelper.setRecord(recordStore, baos.toByteArray(), RecordStoreHelper.listRecordIds(recordStore)[0]);
        RecordStoreHelper.closeStore(recordStore);
    }
}
