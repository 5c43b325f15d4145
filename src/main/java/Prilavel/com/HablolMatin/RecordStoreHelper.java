/*
 * Static wrappers over the MIDP RecordStore API that catch every exception and report failure as a
 * return value. Failure gives null from openStore, getRecord and listRecordIds, false from the
 * boolean methods, -1 from addRecord and 0 from countRecords. Callers must check these values,
 * since no error reaches them otherwise. A typical sequence is openStore, then listRecordIds with
 * getRecord or addRecord, then closeStore.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Helper methods for RecordStore operations.
 * RecordStore is a flat database for storing byte array records.
 */
public final class RecordStoreHelper
{
    public static RecordStore openStore(String storeName)
    {
        RecordStore store = null;
        try
        {
            // true creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(storeName, true);
        }
        catch (RecordStoreNotFoundException ignored)
        {
        }
        catch (RecordStoreFullException ignored)
        {
        }
        catch (IllegalArgumentException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return store;
    }

    public static boolean closeStore(RecordStore store)
    {
        try
        {
            // A null store throws inside the try and ends as false.
            store.closeRecordStore();
            return true;
        }
        catch (RecordStoreNotOpenException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    public static boolean deleteStore(String storeName)
    {
        try
        {
            // Returns false when the store does not exist or cannot be deleted.
            RecordStore.deleteRecordStore(storeName);
            return true;
        }
        catch (RecordStoreNotFoundException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    public static boolean deleteRecord(RecordStore store, int recordId)
    {
        try
        {
            store.deleteRecord(recordId);
            return true;
        }
        catch (RecordStoreNotFoundException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    public static int addRecord(RecordStore store, byte[] data)
    {
        try
        {
            // Returns the id the store assigns to the new record.
            return store.addRecord(data, 0, data.length);
        }
        catch (RecordStoreNotOpenException ignored)
        {
        }
        catch (RecordStoreFullException ignored)
        {
        }
        catch (SecurityException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return -1;
    }

    public static boolean setRecord(RecordStore store, byte[] data, int recordId)
    {
        try
        {
            store.setRecord(recordId, data, 0, data.length);
            return true;
        }
        catch (RecordStoreNotOpenException ignored)
        {
        }
        catch (InvalidRecordIDException ignored)
        {
        }
        catch (RecordStoreFullException ignored)
        {
        }
        catch (SecurityException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return false;
    }

    public static byte[] getRecord(RecordStore store, int recordId)
    {
        try
        {
            return store.getRecord(recordId);
        }
        catch (RecordStoreNotOpenException ignored)
        {
        }
        catch (InvalidRecordIDException ignored)
        {
        }
        catch (RecordStoreException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        return null;
    }

    public static int[] listRecordIds(RecordStore store)
    {
        RecordEnumeration enumeration = null;
        try
        {
            // No filter, comparator or tracking, so the enumeration's order is not relied on; the
            // ids are sorted below.
            enumeration = store.enumerateRecords(null, null, false);
            int[] ids = null;
            final int numRecords = enumeration.numRecords();
            if (numRecords > 0)
            {
                ids = new int[numRecords];
                // Stops early if the enumeration runs out before the count, leaving the remaining
                // slots at 0.
                for (int index = 0;
                     index < ids.length && enumeration.hasNextElement();
                     ++index)
                {
                    ids[index] = enumeration.nextRecordId();
                }
            }

            // Bubble sort the ids into ascending order
            if (ids != null && ids.length != 0)
            {
                boolean sorted = false;
                final int length = ids.length;
                // Repeats passes until one makes no swap. For [5, 2, 9] the first pass gives [2,
                // 5, 9] and the second pass confirms it.
                while (!sorted)
                {
                    sorted = true;
                    for (int index = 0; index != length - 1; ++index)
                    {
                        if (ids[index] > ids[index + 1])
                        {
                            int swap = ids[index];
                            ids[index] = ids[index + 1];
                            ids[index + 1] = swap;
                            sorted = false;
                        }
                    }
                }
            }

            // Null when the store has no records.
            return ids;
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (enumeration != null)
            {
                // finally also runs after the return above, so the enumeration is released on
                // success as well as on failure.
                enumeration.destroy();
            }
        }
        return null;
    }

    public static int countRecords(RecordStore store)
    {
        int count = 0;
        try
        {
            // Only a closed store is caught; any other runtime exception propagates to the caller.
            count = store.getNumRecords();
        }
        catch (RecordStoreNotOpenException ignored)
        {
        }
        return count;
    }
}
