/*
 * Keeps a sorted in-memory index of entries as parallel arrays and mirrors it into five records of
 * a MIDP record store. Each entry has an int key, valuesPerItem ints, a group id taken from the
 * record ids of a second lookup store, a text and a byte blob, all at the same position across the
 * arrays. load opens both stores and reads the records back. addEntry and addEntryWithExtra insert
 * at the key's sorted position and save. A group query fills matchIndexes, which removeEntry then
 * uses to pick the entry it deletes.
 */
package Prilavel.com.HablolMatin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreIndex
{
  /**
   * Kept in ascending order by inserting through binarySearch; position i here matches position i
   * in groups, texts and blobs.
   */
  int[] keys;
  /**
   * Flat array with valuesPerItem ints per entry, so entry i starts at position i * valuesPerItem.
   */
  int[] values;
  /**
   * Record id of the lookup store entry each entry belongs to, compared with currentGroup by the
   * group queries.
   */
  int[] groups;
  String[] texts;
  byte[][] blobs;
  
  /**
   * Starts with empty arrays so queries and inserts work before load or on an empty store.
   */
  public RecordStoreIndex()
  {
    this.keys = new int[0];
    this.values = new int[0];
    this.groups = new int[0];
    this.texts = new String[0];
    this.blobs = new byte[0][];
    this.lastIndex = 0;
  }
  
  /**
   * Both store names must be set before load, which opens the stores by these names.
   */
  String dataStoreName;
  String lookupStoreName;
  RecordStore dataStore;
  RecordStore lookupStore;
  RecordStoreHelper storage;
  private int currentGroup;
  /**
   * Array positions of the entries matched by the last group query; removeEntry indexes into it,
   * so a query must come first.
   */
  int[] matchIndexes;
  /**
   * Sets the stride of values and the record 2 size that load expects; addEntryWithExtra writes
   * three ints per entry, which fits this layout only when this is 3.
   */
  int valuesPerItem = 2;
  /**
   * Position of the last key binarySearch found, or the last insertion point it returned.
   */
  private int lastIndex;
  
  
  /**
   * Opens both stores, creates the five records from the empty arrays when the data store has
   * none, then rebuilds every array from them. The entry count is the key record's byte length
   * divided by 4: 12 bytes give 3 entries and, with valuesPerItem 2, 6 values. Any exception is
   * swallowed, leaving the arrays partly filled.
   */
  final void load()
  {
    storage = new RecordStoreHelper();
    dataStore = RecordStoreHelper.openStore(dataStoreName);
    lookupStore = RecordStoreHelper.openStore(lookupStoreName);
    if (RecordStoreHelper.countRecords(dataStore) == 0) {
      save(true);
    }
    try {
      byte[] data;
      // An empty key record means no entries, so the arrays from the constructor stay in place.
      if (((data = RecordStoreHelper.getRecord(dataStore, 1)) == null) || (data.length == 0)) {
        return;
      }
      DataInputStream keyDis = new DataInputStream(new ByteArrayInputStream(data));
      this.keys = new int[data.length / 4];
      this.values = new int[data.length / 4 * valuesPerItem];
      this.texts = new String[data.length / 4];
      this.blobs = new byte[data.length / 4][];
      this.groups = new int[data.length / 4];
      for (int i = 0; i < this.keys.length; i++) {
        this.keys[i] = keyDis.readInt();
      }
      data = RecordStoreHelper.getRecord(dataStore, 2);
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < this.values.length; i++) {
        this.values[i] = dis.readInt();
      }
      data = RecordStoreHelper.getRecord(dataStore, 3);
      dis = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < this.groups.length; i++) {
        this.groups[i] = dis.readInt();
      }
      data = RecordStoreHelper.getRecord(dataStore, 4);
      dis = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < this.texts.length; i++) {
        // Each text and blob carries a one-byte length read as an unsigned byte, so only lengths 0
        // to 255 read back.
        byte[] byteText = new byte[dis.readUnsignedByte()];
        dis.read(byteText);
        this.texts[i] = new String(byteText);
      }
      data = RecordStoreHelper.getRecord(dataStore, 5);
      dis = new DataInputStream(new ByteArrayInputStream(data));
      for (int i = 0; i < this.blobs.length; i++) {
        byte[] byteText = new byte[dis.readUnsignedByte()];
        dis.read(byteText);
        this.blobs[i] = byteText;
      }
    } catch (Exception ex) {
    }
  }
  
  /**
   * Returns a copy without element remIndex; an empty array yields an empty array.
   */
  static String[] removeString(String[] s, int remIndex)
  {
    int len;
    if ((len = s.length) == 0) {
      return new String[0];
    }
    String[] ns = new String[len - 1];
    System.arraycopy(s, 0, ns, 0, remIndex);
    System.arraycopy(s, remIndex + 1, ns, remIndex, len - (remIndex + 1));
    return ns;
  }
  
  static byte[][] removeBytes(byte[][] s, int remIndex) {
    int len;
    if ((len = s.length) == 0) {
      return new byte[0][];
    }
    byte[][] ns = new byte[len - 1][];
    System.arraycopy(s, 0, ns, 0, remIndex);
    System.arraycopy(s, remIndex + 1, ns, remIndex, len - (remIndex + 1));
    return ns;
  }
  
  /**
   * Inserts one entry at its key's sorted position into every array, then saves. parentIndex
   * selects a record id from the lookup store's id list, and that id becomes the entry's group.
   * Returns save's result, or false when an exception occurs.
   */
  public final boolean addEntry(int key, int index, int offset, String text, byte[] emailIndex, int parentIndex)
  {
    boolean retval = true;
    try {
      // A key already present returns -1; the new entry then goes at the position of the last
      // existing equal key.
      int pos = binarySearch(this.keys, 0, this.keys.length - 1, key);
      if (pos == -1) {
        pos = lastEqualIndex(this.lastIndex);
      }
      
      int[] array;
      (array = new int[1])[0] = key;
      this.keys = AppConfig.mainApp.painter.insertInts(this.keys, pos, array);
      
      // The group stored is a lookup store record id, not parentIndex itself.
      array[0] = RecordStoreHelper.listRecordIds(this.lookupStore)[parentIndex];
      this.groups = AppConfig.mainApp.painter.insertInts(this.groups, pos, array);
          
      array[0] = index;
      // index and offset fill the entry's first two value slots.
      this.values = AppConfig.mainApp.painter.insertInts(this.values, pos * valuesPerItem, array);
      
      array[0] = offset;
      this.values = AppConfig.mainApp.painter.insertInts(this.values, pos * valuesPerItem + 1, array);

      String[] array2;
      (array2 = new String[1])[0] = text;
      this.texts = insertStrings(this.texts, pos, array2);
      
      byte[][] array3;
      (array3 = new byte[1][])[0] = emailIndex;
      this.blobs = insertBlobs(this.blobs, pos, array3);
      
      retval = save(false);
    } catch (Exception ex) {
      retval = false;
    }
    return retval;
  }
  
  /**
   * Same as addEntry, but it also stores extra in the third value slot.
   */
  public final boolean addEntryWithExtra(int key, int index, int offset, int extra, String text, byte[] emailIndex, int parentIndex)
  {
    boolean retval = true;
    try {
      int pos = binarySearch(this.keys, 0, this.keys.length - 1, key);
      if (pos == -1) {
        pos = lastEqualIndex(this.lastIndex);
      }
      int[] array;
      (array = new int[1])[0] = key;
      this.keys = AppConfig.mainApp.painter.insertInts(this.keys, pos, array);
      
      array[0] = RecordStoreHelper.listRecordIds(this.lookupStore)[parentIndex];
      this.groups = AppConfig.mainApp.painter.insertInts(this.groups, pos, array);
      
      array[0] = index;
      this.values = AppConfig.mainApp.painter.insertInts(this.values, pos * valuesPerItem, array);
      
      array[0] = offset;
      this.values = AppConfig.mainApp.painter.insertInts(this.values, pos * valuesPerItem + 1, array);
      
      array[0] = extra;
      this.values = AppConfig.mainApp.painter.insertInts(this.values, pos * valuesPerItem + 2, array);
      
      String[] array2;
      (array2 = new String[1])[0] = text;
      this.texts = insertStrings(this.texts, pos, array2);
      
      byte[][] array3;
      (array3 = new byte[1][])[0] = emailIndex;
      this.blobs = insertBlobs(this.blobs, pos, array3);
      
      retval = save(false);
    } catch (Exception ex) {
      retval = false;
    }
    return retval;
  }
  
  /**
   * Returns a new array with value inserted at position location, scaled by value's length. With
   * one value, inserting x at location 1 into [a, b] gives [a, x, b].
   */
  private static String[] insertStrings(String[] original, int location, String[] value)
  {
    int len = (original == null) ? 0 : original.length;
    
    int vlen = value.length;
    String[] ret = new String[len + vlen];
    int start = location * vlen;
    System.arraycopy(original, 0, ret, 0, start);
    System.arraycopy(original, start, ret, start + vlen, len - start);
    System.arraycopy(value, 0, ret, start, vlen);
    
    return ret;
  }
  
  private static byte[][] insertBlobs(byte[][] original, int location, byte[][] value) {
    int len = (original == null) ? 0 : original.length;
    
    int vlen = value.length;
    byte[][] ret = new byte[len + vlen][];
    int start = location * vlen;
    System.arraycopy(original, 0, ret, 0, start);
    System.arraycopy(original, start, ret, start + vlen, len - start);
    System.arraycopy(value, 0, ret, start, vlen);
    
    return ret;
  }
  
  /**
   * Walks right from pos while keys equal keys[pos] and returns the last such position; for keys
   * [5, 7, 7, 7, 9] and pos 1 it returns 3.
   */
  private int lastEqualIndex(int pos) {
    int newIndex = pos;
    for (int i = pos + 1; (i < this.keys.length) && (this.keys[i] == this.keys[pos]); i++) {
      newIndex = i;
    }
    return newIndex;
  }
  
  /**
   * Maps id to a lookup store record id, scans groups in order and returns the keys of the
   * matching entries in array order, recording their positions in matchIndexes. When nothing
   * matches, it returns an empty array and leaves matchIndexes null.
   */
  public final int[] getKeysForGroup(int id) {
    int[] ret = new int[0];
    this.currentGroup = -1;
    this.matchIndexes = null;
    this.currentGroup = RecordStoreHelper.listRecordIds(this.lookupStore)[id];
    try {
      // Matching positions are buffered as 4-byte ints, so the match count is the byte length
      // divided by 4.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for (int i = 0; i < this.groups.length; i++) {
        if (this.groups[i] == this.currentGroup) {
          dos.writeInt(i);
        }
      }
      byte[] indexBytes;
      if ((indexBytes = baos.toByteArray()).length == 0) {
        return ret;
      }
      this.matchIndexes = new int[indexBytes.length / 4];
      dos.close();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(indexBytes));
      for (int i = 0; i < this.matchIndexes.length; i++) {
        this.matchIndexes[i] = dis.readInt();
      }
      ret = new int[indexBytes.length / 4];
      for (int i = 0; i < ret.length; i++) {
        ret[i] = this.keys[this.matchIndexes[i]];
      }
      dis.close();
    }
    catch (Exception ex) {}
    return ret;
  }
  
  /**
   * Matches entries the same way as getKeysForGroup, but copies each match's key, text, blob and
   * values into a DataTable; returns null when nothing matches.
   */
  public final DataTable getEntriesForGroup(int id) {
    DataTable retval = null;
    this.currentGroup = -1;
    this.matchIndexes = null;
    this.currentGroup = RecordStoreHelper.listRecordIds(this.lookupStore)[id];
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for (int i = 0; i < this.groups.length; i++) {
        if (this.groups[i] == this.currentGroup) {
          dos.writeInt(i);
        }
      }
      byte[] indexBytes;
      if ((indexBytes = baos.toByteArray()).length == 0) {
        return retval;
      }
      this.matchIndexes = new int[indexBytes.length / 4];
      dos.close();
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(indexBytes));
      for (int i = 0; i < this.matchIndexes.length; i++) {
        this.matchIndexes[i] = dis.readInt();
      }
      retval = new DataTable();
      retval.indices = new int[indexBytes.length / 4];
      retval.offsets = new int[indexBytes.length / 4];
      retval.values = new int[indexBytes.length / 4];
      retval.lengths = new int[indexBytes.length / 4];
      retval.texts = new String[indexBytes.length / 4];
      retval.byteRows = new byte[indexBytes.length / 4][];
      for (int i = 0; i < indexBytes.length / 4; i++) {
        retval.indices[i] = this.keys[this.matchIndexes[i]];
        retval.texts[i] = this.texts[this.matchIndexes[i]];
        retval.byteRows[i] = this.blobs[this.matchIndexes[i]];
        // The first value slot goes to values and the second to lengths; offsets take the third
        // slot only when valuesPerItem is 3 and stay 0 otherwise.
        retval.values[i] = this.values[(this.matchIndexes[i] * this.valuesPerItem)];
        retval.lengths[i] = this.values[(this.matchIndexes[i] * this.valuesPerItem + 1)];
        if (this.valuesPerItem == 3) {
          retval.offsets[i] = this.values[(this.matchIndexes[i] * this.valuesPerItem + 2)];
        }
      }
      dis.close();
    }
    catch (Exception ex) {}
    return retval;
  }
  
  /**
   * Deletes the entry at position ex of the last group query's matches from every array, then
   * saves. Does nothing if no query has matched anything.
   */
  public final void removeEntry(int ex) {
    if ((this.matchIndexes == null) || (this.matchIndexes.length <= 0)) {
      return;
    }
    int pos = this.matchIndexes[ex];
    this.keys = AppConfig.mainApp.painter.removeInt(this.keys, pos);
    this.groups = AppConfig.mainApp.painter.removeInt(this.groups, pos);
    // Removing the same start position valuesPerItem times drops the entry's whole slot group,
    // since later values shift down each time. With 2 values and pos 3, index 6 is removed twice,
    // taking the old values 6 and 7.
    for (int i = 0; i < valuesPerItem; i++) {
      this.values = AppConfig.mainApp.painter.removeInt(this.values, pos * valuesPerItem);
    }
    this.texts = removeString(this.texts, pos);
    this.blobs = removeBytes(this.blobs, pos);
    save(false);
  }
  
  // Returns -1 when the key is found (its position is kept in lastIndex), otherwise the insertion point.
  private int binarySearch(int[] array, int startIndex, int endIndex, int key) {
    // A null or empty array gives insertion point 0 without updating lastIndex.
    if ((array == null) || (array.length == 0)) {
      return 0;
    }
    // For keys [10, 20, 30] and key 25, mid 1 moves start to 2, then mid 2 moves end to 1, and the
    // loop ends returning 2 as the insertion point.
    while (startIndex <= endIndex) {
      int mid = (startIndex + endIndex) / 2;
      if (key == array[mid]) {
        this.lastIndex = mid;
        return -1;
      }
      if (key < array[mid]) {
        endIndex = mid - 1; continue;
      }
      startIndex = mid + 1;
    }
    
    return this.lastIndex = startIndex;
  }
  
  /**
   * Writes records 1 to 5 in the order load reads them. An exception stops it, leaving earlier
   * records written and later ones stale. Returns false if a write failed or an exception stopped
   * it.
   */
  final boolean save(boolean create) {
    boolean written = true;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for (int i = 0; i < this.keys.length; i++) {
        dos.writeInt(this.keys[i]);
      }
      byte[] data = baos.toByteArray();
      // With create, the records are appended in order, so a fresh store gives them ids 1 to 5,
      // which are the fixed ids that load and setRecord use.
      if (create) {
        written &= RecordStoreHelper.addRecord(dataStore, data) != -1;
      } else {
        written &= RecordStoreHelper.setRecord(dataStore, data, 1);
      }
      // reset empties the buffer while dos keeps writing into it, so each record holds only its
      // own array.
      baos.reset();
      for (int i = 0; i < this.values.length; i++) {
        dos.writeInt(this.values[i]);
      }
      data = baos.toByteArray();
      if (create) {
        written &= RecordStoreHelper.addRecord(dataStore, data) != -1;
      } else {
        written &= RecordStoreHelper.setRecord(dataStore, data, 2);
      }
      baos.reset();
      for (int i = 0; i < this.groups.length; i++) {
        dos.writeInt(this.groups[i]);
      }
      data = baos.toByteArray();
      if (create) {
        written &= RecordStoreHelper.addRecord(dataStore, data) != -1;
      } else {
        written &= RecordStoreHelper.setRecord(dataStore, data, 3);
      }
      baos.reset();
      for (int i = 0; i < this.texts.length; i++) {
        // The prefix is the byte count, so a text reads back intact only when getBytes yields at
        // most 255 bytes.
        byte[] textBytes = this.texts[i].getBytes();
        dos.writeByte(textBytes.length);
        dos.write(textBytes);
      }
      data = baos.toByteArray();
      if (create) {
        written &= RecordStoreHelper.addRecord(dataStore, data) != -1;
      } else {
        written &= RecordStoreHelper.setRecord(dataStore, data, 4);
      }
      baos.reset();
      for (int i = 0; i < this.blobs.length; i++) {
        // writeByte keeps only the low 8 bits of the length, so only blobs of at most 255 bytes
        // read back with their true length.
        dos.writeByte(this.blobs[i].length);
        dos.write(this.blobs[i]);
      }
      data = baos.toByteArray();
      if (create) {
        written &= RecordStoreHelper.addRecord(dataStore, data) != -1;
      } else {
        written &= RecordStoreHelper.setRecord(dataStore, data, 5);
      }
    } catch (Exception ex) {
      written = false;
    }
    return written;
  }
}
