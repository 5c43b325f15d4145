package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

//---------- PageReader Class ---
public final class PageReader
{
  public PageReader()
  {
    currentPage = 0;
    subPath = "";
  }

  /**
   * Closes the stream and the connection in separate try blocks so a failure on one still closes
   * the other. pageLengths and the current page, block and record numbers are kept.
   */
  final void close()
  {
    try
    {
      if (inStream != null)
        inStream.close();

    }
    catch (Exception e)
    {
    }
    try
    {
      if (fileConn != null)
        fileConn.close();

    }
    catch (Exception e)
    {
    }
    fileConn = null;
    inStream = null;
    dataIn = null;
    offsets = null;
    blockIndex = null;
    readOffset = 0;
  }

  /**
   * pinf.inf is read as big-endian ints, one per data file, each giving how many blocks that file
   * holds. The count is fileSize/4, so a tail of fewer than four bytes is ignored.
   */
  final boolean loadPageLengths()
  {
    try
    {
      pageLengths = null;
      if (AppConfig.dataDir.length() == 0 && !(new DataLocator()).findDataRoot())
        return false;
      String s = (new StringBuffer()).append("file://localhost/").append(AppConfig.dataDir).append(basePath).toString();
      fileConn = (FileConnection)Connector.open((new StringBuffer()).append(s).append("pinf.inf").toString(), 1);
      if (fileConn == null || !fileConn.exists())
      {
        close();
        return false;
      }
      inStream = fileConn.openInputStream();
      dataIn = new DataInputStream(inStream);
      pageLengths = new int[(int)(fileConn.fileSize() / 4L)];
      for (int i = 0; i < pageLengths.length; i++)
        pageLengths[i] = dataIn.readInt();

      return true;
    }
    catch (Exception e)
    {
      close();
    }
    return false;
  }

  /**
   * After the count and boundary ints are read, streamPos 0 marks the byte right after this
   * header, so boundaries are measured from there. path is kept so readEntry can reopen the file.
   */
  final boolean loadOffsets(String path)
  {
    entryPath = path;
    try
    {
      if (AppConfig.dataDir.length() == 0 && !(new DataLocator()).findDataRoot())
        return false;
      fileConn = (FileConnection)Connector.open((new StringBuffer()).append("file://localhost/").append(AppConfig.dataDir).append(path).toString(), 1);
      if (fileConn == null || !fileConn.exists())
      {
        close();
        return false;
      }
      inStream = fileConn.openInputStream();
      dataIn = new DataInputStream(inStream);
      offsets = new int[dataIn.readInt()];
      for (int i = 0; i < offsets.length; i++)
        offsets[i] = dataIn.readInt();

      streamPos = 0;
      return true;
    }
    catch (Exception e)
    {
      close();
    }
    return false;
  }

  /**
   * Entry n spans boundaries n-1 to n, so valid n runs from 1 to count-1. Example: boundaries {0,
   * 10, 25} give entry 2 as 15 bytes from offset 10. An out-of-range index or a read failure is
   * caught, and the one-byte array set at the top is returned.
   */
  public final byte[] readEntry(int index)
  {
    byte data[] = {-33};
    try
    {
      int start = offsets[index - 1];
      int length = offsets[index] - start;
      // The stream only moves forward; a start behind streamPos reopens the file.
      if (start < streamPos)
      {
        String path = entryPath;
        close();
        if (!loadOffsets(path))
          return data;
      }
      if (start - streamPos > 0)
        dataIn.skip(start - streamPos);
      data = new byte[length];
      dataIn.readFully(data);
      streamPos = start + length;
    }
    catch (Exception e)
    {
    }
    return data;
  }

  // Returns {data file number, block number inside that file} for a global index
  final int[] locate(int index)
  {
    int offset = 0;
    int result[] = {
      0, 1
    };
    for (int k = 0; k < pageLengths.length; k++)
    {
      if (index > offset + pageLengths[k])
      {
        offset += pageLengths[k];
        continue;
      }
      result[0] = k + 1;
      break;
    }

    result[1] = index - offset;
    return result;
  }

  final boolean openDataFile(int i)
  {
    try
    {
      if (AppConfig.dataDir.length() == 0 && !(new DataLocator()).findDataRoot())
        return false;
      String s = (new StringBuffer()).append("file://localhost/").append(AppConfig.dataDir).append(basePath).toString();
      fileConn = (FileConnection)Connector.open((new StringBuffer()).append(s).append("data").append(i).append(".dat").toString(), 1);
      if (fileConn == null || !fileConn.exists())
      {
        close();
        return false;
      }
      inStream = fileConn.openInputStream();
      dataIn = new DataInputStream(inStream);
      offsets = new int[dataIn.readInt()];
      for (int j = 0; j < offsets.length; j++)
        offsets[j] = dataIn.readInt();

      streamPos = 0;
      return true;
    }
    catch (Exception e)
    {
      close();
    }
    return false;
  }

  // Reads the (start, length) pairs of a block and stretches the trailing entries to the block size
  private boolean readBlockHeader(int blockSize)
  {
    try
    {
      blockCount = dataIn.readInt();
      blockIndex = new int[blockCount << 1];
      for (int j = 0; j < blockIndex.length; j++)
        blockIndex[j] = dataIn.readInt();

      // Going from the last pair down keeps blockIndex[0] unchanged until it is rebased itself, so
      // each start becomes relative to the first record.
      for (int k = blockCount - 1; k >= 0; k--)
        blockIndex[k << 1] -= blockIndex[0];

      int usedSize;
      // The header takes 4 bytes plus 4 per int. Example: blockSize 100 with pairs (0,30),(30,40)
      // gives 30+40+20 = 90, so the last length grows to 50. Earlier pairs equal to the last one
      // grow by the same amount, so they still match in readRecord.
      if ((usedSize = blockIndex[(blockCount - 1 << 1)] + blockIndex[(blockCount - 1 << 1) + 1] + ((blockIndex.length << 2) + 4)) < blockSize)
      {
        int last = blockCount - 1;
        int lastStart = blockIndex[last << 1];
        int lastLength = blockIndex[(last << 1) + 1];
        blockIndex[(last << 1) + 1] += blockSize - usedSize;
        for (int k = last - 1; k >= 0 && blockIndex[k << 1] == lastStart && blockIndex[(k << 1) + 1] == lastLength; k--)
          blockIndex[(k << 1) + 1] += blockSize - usedSize;

      }
      blockPos = 0;
      readOffset = 0;
      return true;
    }
    catch (Exception e)
    {
      close();
    }
    return false;
  }

  /**
   * Reopens when no file is open, the file differs, or the block is not past the current one.
   * Returns the block without its header, or null when locate rejects the index or a failed header
   * read leaves blockIndex null.
   */
  public final byte[] readPage(int index)
  {
    byte data[] = null;
    int location[] = locate(index);
    int page;
    int block;
    if ((page = location[0]) <= 0 || (block = location[1]) <= 0)
      return null;
    if (fileConn == null || page != currentPage || block <= currentBlock)
    {
      close();
      if (!openDataFile(page))
        return null;
    }
    currentBlock = block;
    currentPage = page;
    try
    {
      int start = offsets[currentBlock - 1];
      int length = offsets[currentBlock] - start;
      if (start - streamPos > 0)
        inStream.skip(start - streamPos);
      int savedBlock = currentBlock;
      readBlockHeader(length);
      data = new byte[length - (blockIndex.length + 1 << 2)];
      inStream.read(data);
      streamPos = start + length;
    }
    catch (Exception e)
    {
    }
    return data;
  }

  /**
   * record counts from 1 inside the block. The file is reopened unless the request lies strictly
   * after the last record read; if reopening fails, the previous record's bytes are returned.
   */
  public final byte[] readRecord(int index, int record)
  {
    int location[] = locate(index);
    int page;
    int block;
    if ((page = location[0]) <= 0 || (block = location[1]) <= 0)
      return null;
    if (fileConn == null || page != currentPage || block < currentBlock || block == currentBlock && record <= currentOffset)
    {
      close();
      if (!openDataFile(page))
        return lastData;
    }
    try
    {
      if (currentBlock != block || blockIndex == null)
      {
        int start = offsets[block - 1];
        int length = offsets[block] - start;
        if (start - streamPos > 0)
          inStream.skip(start - streamPos);
        readBlockHeader(length);
        readOffset += (blockIndex.length << 2) + 4;
        streamPos = start + (blockIndex.length << 2) + 4;
      }
      int recordStart = blockIndex[record - 1 << 1];
      int recordLength = blockIndex[(record - 1 << 1) + 1];
      // A record whose pair equals the previous one's, with the stream right at its end, is
      // already in lastData and is reused rather than read. Example: with pairs (0,12),(0,12),
      // record 1 reads 12 bytes, then record 2 matches because 0+12 = 12.
      if (record > 1 && recordStart == blockIndex[record - 2 << 1] && recordLength == blockIndex[(record - 2 << 1) + 1] && recordStart + recordLength == blockPos)
      {
        TextRenderer renderer = AppConfig.mainApp.loaderScreen;
        TextRenderer.restoreMarkers(lastData);
      }
      else
      {
        if (recordStart - blockPos > 0)
          inStream.skip(recordStart - blockPos);
        else if (recordStart - blockPos < 0)
          System.out.println("Error in aye read2");
        lastData = null;
        lastData = new byte[recordLength];
        inStream.read(lastData);
      }
      blockPos = recordStart + recordLength;
      streamPos = offsets[block - 1] + (blockIndex.length << 2) + 4 + blockPos;
      currentBlock = block;
      currentPage = page;
      currentOffset = record;
    }
    catch (Exception e)
    {
    }
    return lastData;
  }

  private int pageLengths[];
  int currentPage;
  private int readOffset;
  private int streamPos;
  private int blockPos;
  private int offsets[];
  int blockIndex[];
  int currentBlock;
  int currentOffset;
  private int blockCount;
  private FileConnection fileConn;
  private InputStream inStream;
  private DataInputStream dataIn;
  String basePath;
  String subPath;
  private String entryPath;
  boolean opened;
  private byte lastData[];

{
  fileConn = null;
  currentPage = 0;
  opened = false;
}
}
