package Prilavel.com.HablolMatin;

import javax.microedition.rms.RecordStore;

public final class NewsStore 
{
    RecordStore recordStore;
    private String recordName = "newsDb";
    RecordStoreHelper storage = new RecordStoreHelper();

    public NewsStore() 
    {
        // One store per instance. Each save adds a record to it.
        this.recordStore = RecordStoreHelper.openStore(this.recordName);
    }

    public final void save(byte[] data)
    {
        RecordStoreHelper.addRecord(this.recordStore, data);
    }

    public final void clearRecords()
    {
        RecordStoreHelper.closeStore(this.recordStore);
    }
}
