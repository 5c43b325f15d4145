/*
 * Reads paged byte data from the resource file chosen by an index. Each file starts with an int
 * count and that many int offsets, followed by the data. loadOffsets reads this header and leaves
 * the stream at the start of the data. readPage reads one page forward only and reopens the file
 * when the index changes or a page is not after the last one read. findPageIndex and pageOffset
 * map between data offsets and page numbers, using the same shift as readPage for index 1 and 9.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

public final class PageReader2 {
    private InputStream stream = null;
    /**
     * 0 means no file is open for paging, which forces the next readPage to reopen one.
     */
    int currentIndex = 0;
    int currentPage;
    int[] offsets;
    /**
     * Bytes consumed past the header, used to skip forward to the start of a page.
     */
    private int streamPos = 0;

    /**
     * A missing resource sets offsets to null; other failures are swallowed and keep whatever had
     * been read.
     */
    private void loadOffsets(String path) {
        closeStream();
        try {
            stream = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(stream);
            if (stream == null) {
                offsets = null;
                return;
            }
            int count = dis.readInt();
            offsets = new int[count];
            for (int i = 0; i < count; i++) {
                offsets[i] = dis.readInt();
            }
            streamPos = 0;
        } catch (Exception exception) {
        }
    }

    public final byte[] readFile(int index) {
        // Returned as is when the resource is missing.
        byte[] data = new byte[]{-110};
        try {
            loadOffsets("/mth.da/mth.qu/MTH." + index);
            // The whole stream is consumed and closed here, so currentIndex is cleared to make the
            // next readPage reopen the file.
            currentIndex = 0;
            if (stream != null) {
                data = new byte[stream.available()];
                stream.read(data);
                closeStream();
            }
        } catch (Exception exception) {
            closeStream();
        }
        return data;
    }

    public final byte[] readPage(int index, int page) {
        byte[] data = new byte[0];
        byte[] marker = new byte[]{-33};
        // If not a special index (1 or 9), advance page
        if (!(index == 1 || index == 9)) {
            page++;
        }
        // A zero or negative page or index gives a single -33 byte instead of page data.
        if (page <= 0 || index <= 0) return marker;
        // Reload stream if index changed or page is not after current page
        if (index != currentIndex || page <= currentPage) {
            currentIndex = index;
            loadOffsets("/mth.da/mth.qu/MTH." + currentIndex);
        }
        currentPage = page;
        try {
            // With offsets {0, 120, 250, 400}, readPage(3, 1) becomes page 2: it skips 120 bytes,
            // reads 130 and leaves streamPos at 250, so page 3 next needs no skip.
            int start = offsets[page - 1];
            int end = offsets[page];
            int length = end - start;
            stream.skip(start - streamPos);
            data = new byte[length];
            new DataInputStream(stream).readFully(data);
            streamPos = start + length;
        } catch (Exception ex) {
        }
        return data;
    }

    final void closeStream() {
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the page holding a data offset: with offsets {0, 120, 250}, a value of 130 stops at
     * i 2, giving 1 for an ordinary index and 2 for index 1 or 9. A value at or past every offset
     * gives 1.
     */
    public final int findPageIndex(int value, int index) {
        int result = 1;
        int i = 0;
        while (i < offsets.length) {
            if (value < offsets[i]) {
                if (index == 1 || index == 9) {
                    result = i;
                } else {
                    result = i - 1;
                }
                break;
            } else {
                i++;
            }
        }
        return result;
    }

    /**
     * Returns the data offset where a page starts, numbered as in readPage; a page past the end
     * clamps to the last offset.
     */
    public final int pageOffset(int index, int page) {
        // If index is 1 or 9, decrement page
        if (index == 1 || index == 9) {
            page--;
        }
        int result;
        if (page >= offsets.length) {
            result = offsets[offsets.length - 1];
        } else {
            result = offsets[page];
        }
        return result;
    }
}
