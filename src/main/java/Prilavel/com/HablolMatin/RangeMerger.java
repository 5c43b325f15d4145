/*
 * Builds a list of value pairs for a set of indices by reading one sorted pair table per index
 * from bundled resources and combining the tables. merge walks the indices in order. For each one,
 * readRangeInfo finds the byte offset and length of its table in search.inf and loadSearchTable
 * reads that table into loadedTable. The running result in mergedTable is then either intersected
 * with it or united with it by mergeTables. Both combining steps collect pairs in pairBuffer
 * through addPair, which drops a pair equal to the one just added, and then rebuild mergedTable
 * from it.
 */
package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class RangeMerger 
                                             {
    /**
     * Table just read for the current index; cleared before each read and after merge finishes.
     */
    private int[][] loadedTable = null;
    /**
     * Running result; null means empty or failed and stops processing of further indices.
     */
    private int[][] mergedTable = null;
    /**
     * Flat list of Integers, with pair k at positions 2k and 2k + 1; it exists only during one
     * combining step.
     */
    private Vector pairBuffer = null;
    /**
     * True intersects the tables, false unites them.
     */
    boolean intersectMode = true;

    /**
     * An empty indices array throws on indices[0] and returns null; a failed load of any table
     * also ends in null, because the null table is either returned or dereferenced.
     */
    public final int[][] merge(short[] indices) {
        try {
            int n = indices.length;
            loadSearchTable(readRangeInfo(indices[0]));
            this.mergedTable = this.loadedTable;
            for (short i = 1; i < n && this.mergedTable != null; i++) {
                loadSearchTable(readRangeInfo(indices[i]));
                if (this.intersectMode) {
                    this.pairBuffer = null;
                    this.pairBuffer = new Vector();
                    // Keep only the pairs that appear in both tables
                    int totalA = this.mergedTable.length;
                    int totalB = this.loadedTable.length;
                    // The outer loop stops once a pair's first value passes the last first value
                    // in the new table, which relies on the tables being sorted by first value; an
                    // empty new table makes loadedTable[totalB - 1] throw, so merge returns null.
                    for (int idxA = 0; idxA < totalA && this.mergedTable[idxA][0] <= this.loadedTable[totalB - 1][0]; idxA++) {
                        // Each kept pair is compared with every new pair, so the cost is the
                        // product of the two table sizes.
                        for (int idxB = 0; idxB < totalB; idxB++) {
                            if (this.mergedTable[idxA][0] == this.loadedTable[idxB][0] && 
                                this.mergedTable[idxA][1] == this.loadedTable[idxB][1]) 
                            {
                                addPair(idxA, (byte) 1);
                            }
                        }
                    }
                    this.mergedTable = null;
                    int total = this.pairBuffer.size() / 2;
                    // An empty intersection leaves mergedTable null, which ends the loop in merge
                    // and makes it return null.
                    if (0 != total) {
                        this.mergedTable = new int[total][2];
                        for (int ii = 0; ii < total; ii++) {
                            this.mergedTable[ii][0] = ((Integer) this.pairBuffer.elementAt(ii << 1)).intValue();
                            this.mergedTable[ii][1] = ((Integer) this.pairBuffer.elementAt((ii << 1) + 1)).intValue();
                        }
                    }
                    this.pairBuffer.removeAllElements();
                    this.pairBuffer = null;
                } else {
                    mergeTables();
                }
            }
            this.loadedTable = null;
            return this.mergedTable;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each index owns 8 bytes in info.inf, an offset and then a length, each decoded by
     * painter.toInt; e.g. index 5 skips 40 bytes. Returns null if the resource is missing or a
     * read fails.
     */
    private int[] readRangeInfo(short idx) {
        InputStream in = null;
        int[] result = {0, 0};
        byte[] buf = null;
        try {
            in = getClass().getResourceAsStream("/mth.da/mth.qu/info.inf");
            if (in == null) {
                return null;
            }
            in.skip((long) idx << 3);
            DataInputStream data = new DataInputStream(in);
            buf = new byte[4];
            data.readFully(buf);
            result[0] = AppConfig.mainApp.painter.toInt(buf);
            data.readFully(buf);
            result[1] = AppConfig.mainApp.painter.toInt(buf);
            in.close();
        
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }

    /**
     * Skips to info[0] in search.inf and reads info[1] / 4 pairs of two 2-byte values, e.g. a
     * length of 12 gives 3 pairs; a missing resource, null info or failed read leaves loadedTable
     * null.
     */
    private void loadSearchTable(int[] info) {
        InputStream in = null;
        byte[] buf = null;
        try {
            this.loadedTable = null;
            in = getClass().getResourceAsStream("/mth.da/mth.qu/search.inf");
            if (in == null) {
                return;
            }
            in.skip(info[0]);
            DataInputStream data = new DataInputStream(in);
            buf = new byte[2];
            this.loadedTable = new int[info[1] / 4][2];
            for (int i = 0; i < this.loadedTable.length; i++) {
                data.readFully(buf);
                this.loadedTable[i][0] = AppConfig.mainApp.painter.decodeShort(buf[0], buf[1]);
                data.readFully(buf);
                this.loadedTable[i][1] = AppConfig.mainApp.painter.decodeShort(buf[0], buf[1]);
            }
            in.close();
            
        } catch (Exception e) {
            this.loadedTable = null;
        }
    }

    /**
     * Source 1 copies mergedTable[idx] and any other source copies loadedTable[idx]; in both cases
     * the pair is skipped when it equals the last pair in the buffer, so consecutive duplicates
     * collapse.
     */
    private void addPair(int idx, byte source) {
        int last = (this.pairBuffer.size() / 2) - 1;
        if (source == 1) {
            if (last >= 0 && 
                ((Integer) this.pairBuffer.elementAt(last << 1)).intValue() == this.mergedTable[idx][0] &&
                ((Integer) this.pairBuffer.elementAt((last << 1) + 1)).intValue() == this.mergedTable[idx][1])
            {
                return;
            }
            this.pairBuffer.addElement(new Integer(this.mergedTable[idx][0]));
            this.pairBuffer.addElement(new Integer(this.mergedTable[idx][1]));
        } 
        else if (last < 0 || 
            ((Integer) this.pairBuffer.elementAt(last << 1)).intValue() != this.loadedTable[idx][0] ||
            ((Integer) this.pairBuffer.elementAt((last << 1) + 1)).intValue() != this.loadedTable[idx][1]) 
            {
            this.pairBuffer.addElement(new Integer(this.loadedTable[idx][0]));
            this.pairBuffer.addElement(new Integer(this.loadedTable[idx][1]));
        }
    }

    /**
     * Sorted union by first value, then by second. The smaller pair is emitted and its table
     * advanced, equal pairs are emitted once from mergedTable with both tables advanced, and
     * leftovers of either table are appended. E.g. [(1,2),(3,4)] merged with [(1,2),(2,0)] gives
     * [(1,2),(2,0),(3,4)].
     */
    private void mergeTables() {
        int[] a = {0, 0};
        int[] b = {0, 0};
        int totalA = this.mergedTable.length;
        int totalB = this.loadedTable.length;
        this.pairBuffer = null;
        this.pairBuffer = new Vector();
        int idxA = 0;
        int idxB = 0;
        // a holds the new table's pair and b the running result's pair.
        while (idxA < totalA && idxB < totalB) {
            a[0] = this.loadedTable[idxB][0];
            a[1] = this.loadedTable[idxB][1];
            b[0] = this.mergedTable[idxA][0];
            b[1] = this.mergedTable[idxA][1];
            if (b[0] == a[0] && b[1] == a[1]) {
                addPair(idxA, (byte) 1);
                idxB++;
                idxA++;
            } 
            else if (b[0] == a[0] && b[1] > a[1]) {
                addPair(idxB, (byte) 2);
                idxB++;
            } 
            else if (b[0] == a[0] && b[1] < a[1]) {
                addPair(idxA, (byte) 1);
                idxA++;
            }
            else if (b[0] < a[0]) {
                addPair(idxA, (byte) 1);
                idxA++;
            } 
            else if (b[0] > a[0]) {
                addPair(idxB, (byte) 2);
                idxB++;
            }
        }
        // Only one of these two loops can run, since the main loop ends when either table is
        // exhausted.
        while (idxB < totalB) {
            addPair(idxB, (byte) 2);
            idxB++;
        }
        while (idxA < totalA) {
            addPair(idxA, (byte) 1);
            idxA++;
        }
        this.mergedTable = null;
        // An empty union leaves mergedTable null, which stops merge.
        int total = this.pairBuffer.size() / 2;
        if (0 != total) {
            this.mergedTable = new int[total][2];
            for (int i = 0; i < total; i++) {
                this.mergedTable[i][0] = ((Integer) this.pairBuffer.elementAt(i << 1)).intValue();
                this.mergedTable[i][1] = ((Integer) this.pairBuffer.elementAt((i << 1) + 1)).intValue();
            }
        }
        this.pairBuffer.removeAllElements();
        this.pairBuffer = null;
    }
}
