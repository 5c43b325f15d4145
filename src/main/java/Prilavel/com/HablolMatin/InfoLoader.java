package Prilavel.com.HablolMatin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Loads colour and layout settings, plus three tables. Each table comes either from a bundled
 * resource (textSize 1), which is then cached in a record store, or from that record store.
 */
public final class InfoLoader {
    private RecordStoreHelper recordHelper = new RecordStoreHelper();

    /**
     * Reads one boolean and then 32 ints, so 129 bytes; the read order must match the file layout.
     * Any failure is swallowed: fields read before it keep their new values and the rest keep
     * their old ones.
     */
    public final void a() {
        try {
            final DataInputStream infoData = new DataInputStream(this.getClass().getResourceAsStream(MainCanvas.dataRoot + "mth.sc"));

            MainCanvas.cacheEnabled = infoData.readBoolean();
            SpinnerView.margin = infoData.readInt();
            MessageBox.backColor = infoData.readInt();
            MessageBox.flags = infoData.readInt();
            MenuCanvas.frameCounter = infoData.readInt();
            MenuCanvas.backgroundColor = infoData.readInt();
            PageRenderer.highlightColor = infoData.readInt();
            KeypadTextEditor.backgroundColor = infoData.readInt();
            KeypadTextEditor.textColor = infoData.readInt();
            KeypadTextEditor.borderColor = infoData.readInt();
            ProgressBar.progressColor = infoData.readInt();
            ProgressBar.backColor = infoData.readInt();
            ProgressBar.defaultColor = infoData.readInt();
            ScrollPanel.colorBack = infoData.readInt();
            ScrollPanel.colorFront = infoData.readInt();
            ScrollPanel.colorAccent = infoData.readInt();
            LetterKeypad.COLOR_SELECTED = infoData.readInt();
            LetterKeypad.COLOR_NORMAL = infoData.readInt();
            LetterKeypad.COLOR_BORDER = infoData.readInt();
            ImageOverlay.lineColor = infoData.readInt();
            ImageOverlay.backgroundColor = infoData.readInt();
            ImageOverlay.buttonColor = infoData.readInt();
            ImageOverlay.highlightColor = infoData.readInt();
            ReaderCanvas3.backgroundColor = infoData.readInt();
            ReaderCanvas3.spacing = infoData.readInt();
            ReaderCanvas3.markerColor = infoData.readInt();
            ReaderCanvas3.fillColor = infoData.readInt();
            ReaderCanvas3.accentColor = infoData.readInt();
            SpinnerView.arcColor = infoData.readInt();
            Panel.activeColor = infoData.readInt();
            Panel.inactiveColor = infoData.readInt();
            Panel.highlightColor = infoData.readInt();
            Panel.borderColor = infoData.readInt();

            infoData.close();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Record layout: a short count, then for each entry two bytes, a short-prefixed name and a
     * short-prefixed table. With textSize 1 the store is deleted, the resource parsed, and its raw
     * bytes saved as the store's only record. Otherwise the lowest-id record is parsed.
     */
    final void b() {
        // If the resource is missing, these two zero bytes parse as a count of 0, giving empty
        // arrays, and are cached like real data.
        byte[] data = new byte[]{0, 0};

        // Stays 0 if anything fails before the count is read.
        MainCanvas.maxLines = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            if (MainCanvas.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoT");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoT.info");
                if (stream != null) {
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                }

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            } else {
                store = this.recordHelper.openStore("HablinfoT");
                final int[] recordIds = this.recordHelper.listRecordIds(store);
                // Ids come back ascending, so [0] is the oldest record. An empty store yields
                // null, the index throws, and maxLines stays 0.
                data = this.recordHelper.getRecord(store, recordIds[0]);

                byteStream = new ByteArrayInputStream(data);
                infoData = new DataInputStream(byteStream);
            }

            MainCanvas.maxLines = infoData.readShort();
            MainCanvas.keyA = new byte[MainCanvas.maxLines];
            MainCanvas.keyC = new byte[MainCanvas.maxLines];
            MainCanvas.styleNamesA = new String[MainCanvas.maxLines];
            MainCanvas.cipherTableA = new byte[MainCanvas.maxLines][];

            for (int index = 0; index < MainCanvas.maxLines; ++index) {
                MainCanvas.keyA[index] = infoData.readByte();
                MainCanvas.keyC[index] = infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                // Decoded with the platform default encoding.
                MainCanvas.styleNamesA[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                MainCanvas.cipherTableA[index] = tableData;
            }

            // Saved only after the whole parse succeeds. If parsing throws, the store stays
            // deleted, so a later run without textSize 1 finds it empty.
            if (MainCanvas.textSize == 1) {
                store = this.recordHelper.openStore("HablinfoT");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Same flow and layout as b(), for infoTF; the count lands in pageSize.
     */
    final void c() {
        byte[] data = new byte[]{0, 0};

        MainCanvas.pageSize = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            if (MainCanvas.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoTF");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoTF.info");
                if (stream != null) {
                    data = new byte[stream.available()];
                    stream.read(data);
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

            MainCanvas.pageSize = infoData.readShort();
            MainCanvas.keyB = new byte[MainCanvas.pageSize];
            MainCanvas.keyD = new byte[MainCanvas.pageSize];
            MainCanvas.styleNamesC = new String[MainCanvas.pageSize];
            MainCanvas.cipherTableC = new byte[MainCanvas.pageSize][];

            for (int index = 0; index < MainCanvas.pageSize; ++index) {
                MainCanvas.keyB[index] = infoData.readByte();
                MainCanvas.keyD[index] = infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                MainCanvas.styleNamesC[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                MainCanvas.cipherTableC[index] = tableData;
            }

            if (MainCanvas.textSize == 1) {
                store = this.recordHelper.openStore("HablinfoTF");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Same flow and layout as b(), for infoS; the count lands in charSpacing.
     */
    final void d() {
        byte[] data = new byte[]{0, 0};

        MainCanvas.charSpacing = 0;
        RecordStore store = null;

        try {
            ByteArrayInputStream byteStream;
            DataInputStream infoData;

            if (MainCanvas.textSize == 1) {
                this.recordHelper.deleteStore("HablinfoS");

                final InputStream stream = this.getClass().getResourceAsStream("/mth.da/infoS.info");
                if (stream != null) {
                    data = new byte[stream.available()];
                    stream.read(data);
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

            MainCanvas.charSpacing = infoData.readShort();
            MainCanvas.styleNamesB = new String[MainCanvas.charSpacing];
            MainCanvas.cipherTableB = new byte[MainCanvas.charSpacing][];

            for (int index = 0; index < MainCanvas.charSpacing; ++index) {
                // Both bytes are read and dropped so the name and table fields stay aligned.
                infoData.readByte();
                infoData.readByte();

                byte[] nameBytes = new byte[infoData.readShort()];
                infoData.read(nameBytes);
                MainCanvas.styleNamesB[index] = new String(nameBytes);

                byte[] tableData = new byte[infoData.readShort()];
                infoData.read(tableData);
                MainCanvas.cipherTableB[index] = tableData;
            }

            if (MainCanvas.textSize == 1) {
                store = this.recordHelper.openStore("HablinfoS");
                this.recordHelper.addRecord(store, data);
            }

            this.recordHelper.closeStore(store);
        } catch (final Exception ignored) {
        }
    }
}
