/*
 * Persists the app's settings as a single byte record in an RMS record store. serializeSettings
 * packs static settings from several classes into a byte array; initRecord must run on a new store
 * so record 1 exists before saveRecord overwrites it, and loadRecord returns that record. Each
 * store call catches its exceptions and reports through its return value, and closeStore ends use
 * of the instance.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record store per AppConfig.lastQuery value; all settings live in record 1.
 */
public final class SettingsStore {
    private final String storeName;
    private RecordStore store;
    
    /**
     * Opens the store, creating it if absent; on failure store stays null and the later methods
     * take their failure paths.
     */
    public SettingsStore() {
        this.storeName = "SettingDb"+AppConfig.lastQuery;
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Fields go out in a fixed order with no tags or array lengths, so a reader must follow the
     * same order and the current lengths of countsA, countsB and countsC. writeByte keeps only the
     * low 8 bits of an int, so 300 is stored as 44.
     */
    static byte[] serializeSettings() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(AppConfig.orientation);
            dos.writeByte(AppConfig.alignment);
            dos.writeByte(PageRenderer.pageIndex);
            dos.writeByte(TextLayout.currentIndex);
            dos.writeByte(SoftKeyBar.tableType);
            dos.writeByte(AppConfig.textSize);
            dos.writeByte(Timing.sleepTime);
            dos.writeByte(VolumeBar.volume);
            dos.writeInt(AppConfig.baseCount);
            dos.writeBoolean(VolumePanel.lightOn);
            dos.writeByte(VolumePanel.volume);
            dos.writeByte(AppConfig.pageState);
            dos.writeByte(AppConfig.dataVersion);
            dos.writeUTF(AppConfig.dataDir);
            dos.writeUTF(TafsirFileSaver.rootPath);
            for (int i = 0; i < AppConfig.countsA.length; ++i) {
                dos.writeInt(AppConfig.countsA[i]);
            }
            for (int j = 0; j < AppConfig.countsB.length; ++j) {
                dos.writeInt(AppConfig.countsB[j]);
            }
            for (int k = 0; k < AppConfig.countsC.length; ++k) {
                dos.writeInt(AppConfig.countsC[k]);
            }
            dos.writeUTF(AppConfig.defaultStyle);
            dos.writeUTF(AppConfig.defaultFallback);
            dos.writeInt(AppConfig.navCount);
            dos.writeByte(ZoomControl.zoomLevel);
            dos.writeInt(PageRenderer.tintColor);
            dos.writeInt(PageRenderer.defaultTint);
            dos.writeInt(TextLayout.tintColor);
            dos.writeInt(TextLayout.replaceColor);
            dos.writeInt(AppConfig.searchCount);
            dos.writeInt(AppConfig.bookmarkCount);
            dos.writeInt(AppConfig.historyCount);
            dos.writeInt(AppConfig.noteCount);
            dos.writeInt(AppConfig.favoriteCount);
            dos.writeInt(AppConfig.clickCount);
            dos.writeInt(AppConfig.viewCount);
            dos.writeInt(AppConfig.saveCount);
            dos.writeByte(AppConfig.lastAction);
            dos.close();
        }
        catch (Exception ex) {}
        return baos.toByteArray();
    }
    
    /**
     * Returns true when it added the 1-byte placeholder that becomes record 1 of an empty store,
     * false when records already exist, and also true when a store call fails.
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
    
    /**
     * Overwrites record 1, so it returns false until initRecord has created that record.
     */
    final boolean saveRecord(final byte[] data) {
        try {
            this.store.setRecord(1, data, 0, data.length);
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Returns null when record 1 cannot be read.
     */
    final byte[] loadRecord() {
        try {
            return this.store.getRecord(1);
        }
        catch (Exception ex) {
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
