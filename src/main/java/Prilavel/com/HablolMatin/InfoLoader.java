/*
 * Loads display settings and three lookup tables into static fields, mostly on AppConfig. a()
 * reads one bundled settings resource straight into colour and size fields of many UI classes.
 * b(), c() and d() share one pattern. When AppConfig.textSize is 1 they replace a named record
 * store with a bundled .info resource and parse it; otherwise they parse the store's
 * lowest-numbered record. Each then fills parallel arrays sized by a leading count. Every method
 * swallows all exceptions, so a failure leaves fields partly filled or at their reset values and
 * never reaches the caller.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class InfoLoader {
    /**
     * RecordStoreHelper's methods are static, so this instance serves only as a call target and
     * holds no state.
     */
    private RecordStoreHelper recordHelper = new RecordStoreHelper();

    /**
     * Field order here must match the resource byte for byte: one boolean byte, then 32 four-byte
     * ints, 129 bytes in all. Reading stops at the first failure, for instance a missing resource.
     * Fields not yet reached keep their previous values.
     */
    public final void a() {
        try {
            final DataInputStream infoData = new DataInputStream(this.getClass().getResourceAsStream(AppConfig.dataRoot + "mth.sc"));

            AppConfig.cacheEnabled = infoData.readBoolean();
            SpinnerView.margin = infoData.readInt();
            MessageBox.backColor = infoData.readInt();
            MessageBox.flags = infoData.readInt();
            MenuCanvas.frameCounter = infoData.readInt();
            MenuCanvas.backgroundColor = infoData.readInt();
            PageRenderer.highlightColor = infoData.readInt();
            MenuList.backgroundColor = infoData.readInt();
            MenuList.textColor = infoData.readInt();
            MenuList.borderColor = infoData.readInt();
            ProgressBar.progressColor = infoData.readInt();
            ProgressBar.backColor = infoData.readInt();
            ProgressBar.defaultColor = infoData.readInt();
            ScrollPanel.colorBack = infoData.readInt();
            ScrollPanel.colorFront = infoData.readInt();
            ScrollPanel.colorAccent = infoData.readInt();
            SoftKeyBar.COLOR_SELECTED = infoData.readInt();
            SoftKeyBar.COLOR_NORMAL = infoData.readInt();
            SoftKeyBar.COLOR_BORDER = infoData.readInt();
            ImageOverlay.lineColor = infoData.readInt();
            ImageOverlay.backgroundColor = infoData.readInt();
            ImageOverlay.buttonColor = infoData.readInt();
            ImageOverlay.highlightColor = infoData.readInt();
            ListScreen.backgroundColor = infoData.readInt();
            ListScreen.spacing = infoData.readInt();
            ListScreen.markerColor = infoData.readInt();
            ListScreen.fillColor = infoData.readInt();
            ListScreen.accentColor = infoData.readInt();
            SpinnerView.arcColor = infoData.readInt();
            PagerController.activeColor = infoData.readInt();
            PagerController.inactiveColor = infoData.readInt();
            PagerController.highlightColor = infoData.readInt();
            PagerController.borderColor = infoData.readInt();

            infoData.close();
        } catch (final Exception ignored) {
        }
    }

    final void b() {
        // Two zero bytes read as a short count of 0. If the bundled resource is missing, the
        // tables come out empty and these two bytes are what gets stored.
        byte[] data = new byte[]{0, 0};

        // Reset first so that any failure below leaves the count at 0.
        AppConfig.maxLines = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            // textSize 1 means refresh: the old store is dropped so the record added below becomes
            // its only one.
            if (AppConfig.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoT");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoT.info");
                if (stream != null) {
                    // The buffer is sized by available() and then filled with readFully.
                    data = new byte[stream.available()];
                    new DataInputStream(stream).readFully(data);
                    stream.close();
                }

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            } else {
                // Otherwise a copy saved by an earlier refresh is parsed. listRecordIds returns
                // ids in ascending order, so index 0 is the lowest id. An empty or unopenable
                // store gives null ids, the indexing throws, and the count stays 0.
                store = this.recordHelper.openStore("HablinfoT");
                final int[] recordIds = this.recordHelper.listRecordIds(store);
                data = this.recordHelper.getRecord(store, recordIds[0]);

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            }

            // Layout: a short count N, then N entries. Each entry holds two single bytes, a short
            // length with that many name bytes, and a short length with that many table bytes. An
            // entry with a 3-byte name and a 40-byte table takes 1+1+2+3+2+40 = 49 bytes.
            AppConfig.maxLines = infoData.readShort();
            AppConfig.keyA = new byte[AppConfig.maxLines];
            AppConfig.keyC = new byte[AppConfig.maxLines];
            AppConfig.styleNamesA = new String[AppConfig.maxLines];
            AppConfig.cipherTableA = new byte[AppConfig.maxLines][];

            for (int index = 0; index < AppConfig.maxLines; ++index) {
                AppConfig.keyA[index] = infoData.readByte();
                AppConfig.keyC[index] = infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                // new String(byte[]) decodes with the platform default encoding.
                AppConfig.styleNamesA[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                AppConfig.cipherTableA[index] = tableData;
            }

            if (AppConfig.textSize == 1) {
                // The store was deleted above, so openStore creates it afresh. The save happens
                // only after a full parse, so a parse failure leaves the store without a record.
                store = this.recordHelper.openStore("HablinfoT");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
            // On the refresh path store stays null until parsing finishes, so this only closes a
            // store that was actually opened.
            if (store != null) {
                this.recordHelper.closeStore(store);
            }
        }
    }

    /**
     * Same flow and record layout as b(), using store HablinfoTF and the infoTF.info resource. The
     * count goes in AppConfig.pageSize and the entries in keyB, keyD, styleNamesC and
     * cipherTableC.
     */
    final void c() {
        byte[] data = new byte[]{0, 0};

        AppConfig.pageSize = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            if (AppConfig.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoTF");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoTF.info");
                if (stream != null) {
                    data = new byte[stream.available()];
                    new DataInputStream(stream).readFully(data);
                    stream.close();
                }

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            } else {
                store = this.recordHelper.openStore("HablinfoTF");
                final int[] recordIds = this.recordHelper.listRecordIds(store);
                data = this.recordHelper.getRecord(store, recordIds[0]);

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            }

            AppConfig.pageSize = infoData.readShort();
            AppConfig.keyB = new byte[AppConfig.pageSize];
            AppConfig.keyD = new byte[AppConfig.pageSize];
            AppConfig.styleNamesC = new String[AppConfig.pageSize];
            AppConfig.cipherTableC = new byte[AppConfig.pageSize][];

            for (int index = 0; index < AppConfig.pageSize; ++index) {
                AppConfig.keyB[index] = infoData.readByte();
                AppConfig.keyD[index] = infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                AppConfig.styleNamesC[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                AppConfig.cipherTableC[index] = tableData;
            }

            if (AppConfig.textSize == 1) {
                store = this.recordHelper.openStore("HablinfoTF");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
            if (store != null) {
                this.recordHelper.closeStore(store);
            }
        }
    }

    /**
     * Same flow as b(), with store HablinfoS and infoS.info. The count goes to
     * AppConfig.charSpacing, and only the names and tables are kept.
     */
    final void d() {
        byte[] data = new byte[]{0, 0};

        AppConfig.charSpacing = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            if (AppConfig.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoS");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoS.info");
                if (stream != null) {
                    data = new byte[stream.available()];
                    new DataInputStream(stream).readFully(data);
                    stream.close();
                }

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            } else {
                store = this.recordHelper.openStore("HablinfoS");
                final int[] recordIds = this.recordHelper.listRecordIds(store);
                data = this.recordHelper.getRecord(store, recordIds[0]);

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            }

            AppConfig.charSpacing = infoData.readShort();
            AppConfig.styleNamesB = new String[AppConfig.charSpacing];
            AppConfig.cipherTableB = new byte[AppConfig.charSpacing][];

            for (int index = 0; index < AppConfig.charSpacing; ++index) {
                // The two leading bytes of each entry are read and dropped only to keep the stream
                // aligned with the next length field.
                infoData.readByte();
                infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                AppConfig.styleNamesB[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                AppConfig.cipherTableB[index] = tableData;
            }

            if (AppConfig.textSize == 1) {
                store = this.recordHelper.openStore("HablinfoS");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
            if (store != null) {
                this.recordHelper.closeStore(store);
            }
        }
    }
}
