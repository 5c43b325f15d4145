package Prilavel.com.HablolMatin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Holds an image converted into Y, Cb and Cr planes, plus the per-component sampling, table
 * indexes and 8x8 block counts used for encoding.
 */
public final class JpegEncoder {

    private Image image;
    public int width;
    public int height;
    public int[] hBlocks, vBlocks;
    public int blockSize;
    public int componentCount;
    public int[] componentIds;
    public int[] hSampling;
    public int[] vSampling;
    public int[] quantIndex;
    public int[] dcTableIndex;
    public int[] acTableIndex;
    private boolean[] hPadded;
    private boolean[] vPadded;
    public int quality;
    String copyright;
    public Object[] components;
    private int[] paddedWidth;
    private int[] paddedHeight;
    private int maxHSampling, maxVSampling;

    /**
     * All components use 1x1 sampling, so the three planes share the luma size. Component 0 uses
     * table set 0 and the two chroma components share set 1.
     */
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
        initComponents();
    }

    /**
     * Reads every pixel once, derives the padded size and block count for each component, then
     * fills the three planes.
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
            // Rounds up to a multiple of 8. For example, width 100 becomes 104, giving 13 blocks;
            // an exact multiple is kept unchanged.
            int paddedWidthC = (width % 8 != 0) ? (int) Math.ceil((double) (width) / 8.0) * 8 : width;
            paddedWidth[c] = paddedWidthC / maxHSampling * hSampling[c];
            // Flags the component when rounding changed its size, meaning the extra columns hold
            // no image data.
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
        // Planes are sized from component 0's padded size. Cells beyond width and height stay 0.
        float[][] yData = new float[paddedHeight[0]][paddedWidth[0]];
        float[][] cbData = new float[paddedHeight[0]][paddedWidth[0]];
        float[][] crData = new float[paddedHeight[0]][paddedWidth[0]];
        int offset = 0;
        for (int h = 0; h < height; h++) {
            for (int w = 0; w < width; w++) {
                // Pixels are packed ARGB ints; the alpha byte is dropped.
                int r = (pixels[offset] >> 16) & 0xff;

                int g = (pixels[offset] >> 8) & 0xff;

                int b = (pixels[offset]) & 0xff;

                // JFIF RGB to YCbCr. Cb and Cr are offset by 128 so they fall in the same 0 to 255
                // range as Y.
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
     * Builds an instance with no image; every field keeps its default.
     */
    public JpegEncoder() {
    }

    /**
     * Record layout: a short count, then for each entry two bytes, a short-prefixed name and a
     * short-prefixed table.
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
                stream.writeShort(AppConfig.styleNamesA[i].length());
                stream.write(AppConfig.styleNamesA[i].getBytes());
                stream.writeShort(AppConfig.cipherTableA[i].length);
                stream.write(AppConfig.cipherTableA[i]);
            }
        } catch (Exception e) {
        }
        // Overwrites the first listed record, so the store must already hold at least one record.
        RecordStoreHelper.setRecord(recordStore, baos.toByteArray(), RecordStoreHelper.listRecordIds(recordStore)[0]);
        RecordStoreHelper.closeStore(recordStore);
    }

    /**
     * Same layout as saveInfo, but pageSize entries from the second set of arrays go to their own
     * store.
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
                dataOutputStream.writeShort(AppConfig.styleNamesC[i].length());
                dataOutputStream.write(AppConfig.styleNamesC[i].getBytes());
                dataOutputStream.writeShort(AppConfig.cipherTableC[i].length);
                dataOutputStream.write(AppConfig.cipherTableC[i]);
            }
        } catch (Exception e) {
        }
        RecordStoreHelper.setRecord(recordStore, baos.toByteArray(), RecordStoreHelper.listRecordIds(recordStore)[0]);
        RecordStoreHelper.closeStore(recordStore);
    }
}
