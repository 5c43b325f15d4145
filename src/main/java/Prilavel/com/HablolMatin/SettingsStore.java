package Prilavel.com.HablolMatin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record store per AppState.lastQuery value; all settings live in record 1.
 */
public final class SettingsStore {
    private final String storeName;
    private RecordStore store;
    
    public SettingsStore() {
        this.storeName = "SettingDb"+AppState.lastQuery;
        // If opening fails, store stays null and every later call ends in its catch block.
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The write order is the record format, so a reader must read the fields in exactly this
     * order. writeByte keeps only the low 8 bits. The three count arrays carry no length prefix.
     * writeUTF throws on a null string, and on any error the bytes written so far are returned.
     */
    static byte[] serializeSettings() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(AppState.orientation);
            dos.writeByte(AppState.alignment);
            dos.writeByte(Board.pageIndex);
            dos.writeByte(TextLayout.currentIndex);
            dos.writeByte(SoftKeyBar.tableType);
            dos.writeByte(AppState.textSize);
            dos.writeByte(Timing.sleepTime);
            dos.writeByte(VolumeBar.volume);
            dos.writeInt(AppState.baseCount);
            dos.writeBoolean(VolumePanel.lightOn);
            dos.writeByte(VolumePanel.volume);
            dos.writeByte(AppState.pageState);
            dos.writeByte(AppState.dataVersion);
            dos.writeUTF(AppState.dataDir);
            dos.writeUTF(TafsirFileSaver.rootPath);
            for (int i = 0; i < AppState.countsA.length; ++i) {
                dos.writeInt(AppState.countsA[i]);
            }
            for (int j = 0; j < AppState.countsB.length; ++j) {
                dos.writeInt(AppState.countsB[j]);
            }
            for (int k = 0; k < AppState.countsC.length; ++k) {
                dos.writeInt(AppState.countsC[k]);
            }
            dos.writeUTF(AppState.defaultStyle);
            dos.writeUTF(AppState.defaultFallback);
            dos.writeInt(AppState.navCount);
            dos.writeByte(ZoomControl.zoom);
            dos.writeInt(Board.tintColor);
            dos.writeInt(Board.defaultTint);
            dos.writeInt(TextLayout.tintColor);
            dos.writeInt(TextLayout.replaceColor);
            dos.writeInt(AppState.searchCount);
            dos.writeInt(AppState.bookmarkCount);
            dos.writeInt(AppState.historyCount);
            dos.writeInt(AppState.noteCount);
            dos.writeInt(AppState.favoriteCount);
            dos.writeInt(AppState.clickCount);
            dos.writeInt(AppState.viewCount);
            dos.writeInt(AppState.saveCount);
            dos.writeByte(AppState.lastAction);
            dos.close();
        }
        catch (Exception ex) {}
        return baos.toByteArray();
    }
    
    /**
     * Adds a one-byte placeholder, but only to an empty store, so that record 1 exists for
     * saveRecord and loadRecord. Returns false if records already exist.
     */
    final boolean initRecord() {
        try {
            if (this.store.getNumRecords() != 0) {
                return false;
            }
            final byte[] data = { 0 };
            this.store.addRecord(data, 0, data.length);
            return true;
        }
        catch (Exception ex) {
            return true;
        }
    }
    
    final boolean saveRecord(final byte[] data) {
        try {
            // Overwrites record 1; returns false on any failure.
            this.store.setRecord(1, data, 0, data.length);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    final byte[] loadRecord() {
        try {
            return this.store.getRecord(1);
        }
        catch (Exception ex) {
            // Returns null on any failure, including a missing record.
            return null;
        }
    }
    
    public final void closeStore() {
        try {
            this.store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
