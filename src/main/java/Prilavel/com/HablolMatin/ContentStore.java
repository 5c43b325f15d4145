package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Manages data access for content stored as paged .dat files.
 * 
 * <p>Content files are stored in directories:
 * <ul>
 *   <li>Tarjomeh (translations)</li>
 *   <li>Tafsir (interpretations)</li>
 * </ul>
 * 
 * <p>Supports two access modes:
 * <ul>
 *   <li>Fast mode: using a cache index</li>
 *   <li>Block mode: reading blocks of data from resources on demand</li>
 * </ul>
 * 
 * <p>Provides methods to:
 * <ul>
 *   <li>Retrieve single records or whole pages</li>
 *   <li>Retrieve byte data for records or blocks</li>
 *   <li>Update active content path</li>
 *   <li>Enable/disable block indexing</li>
 * </ul>
 * 
 * <p>Includes decoding functions for UTF-8 text.
 * 
 */
public final class ContentStore {
	PageReader cacheIndex;
	PageReader fastReader; // made lazily by CacheLoadTask, read by DownloadScreen
	private BlockFile blockFile;
	final boolean useFast;
	private InputStream currentStream = null;
	
    
    /**
     * Constructs a new instance of the ContentStore class.
     * 
     */
		public ContentStore()
	{
		// The mode is fixed once here; only the matching one of cacheIndex and blockFile is
		// created, the other stays null, so every method must branch on useFast.
		if (AppConfig.stepMode==1)
		{
			useFast = true;
			 
		}	else
		{
			useFast = false;
		}
		
		
		if (useFast)
		{
			cacheIndex = new PageReader();
		}else
		{
		blockFile = new BlockFile();
		}
		
	
	}
	
	public final void updatePath() 
	{
		if (useFast)
		{
			if (AppConfig.keepScreenOn)  // activa ne tarjomeh D_B
				cacheIndex.basePath = "HablolMatin_Data/Tarjomeh/" + AppConfig.styleNamesA[AppConfig.menuState] + '/';
			else							//D_B of tafasir
				cacheIndex.basePath = "HablolMatin_Data/Tafsir/" + AppConfig.styleNamesC[AppConfig.itemState] + '/';
			
			// Only a changed path marks the cache as opened; with an unchanged path the opened
			// flag keeps its value.
			if (cacheIndex.subPath.compareTo(cacheIndex.basePath) != 0)
			{
				cacheIndex.subPath = cacheIndex.basePath;
				cacheIndex.opened = true;
			}
			else if (!cacheIndex.opened)
				cacheIndex.opened = false;	
		}else
		{
			if (AppConfig.keepScreenOn )
				blockFile.directory="/mth.da/Tarjomeh/" + AppConfig.styleNamesA[AppConfig.menuState] + '/';
			else {
				blockFile.directory="/mth.da/Tafsir/" + AppConfig.styleNamesC[AppConfig.itemState] + '/';
			}
			System.out.println(" path :" + blockFile.directory);
		}
	}
	
	/*-------------set a single block per page (block mode only)------------------*/
	public final void setSingleBlock() 
	{
		if (useFast)
		{
		}else 
		{
			blockFile.blockSize = 1;
		}	
	}
	
	//turn on the size table and reset the block state (block mode only)
	public final void enableIndex() 
	{   
		if (useFast)
		{
		}else 
		{
			blockFile.useSizeTable = true;
			blockFile.currentBlock = -1;
			blockFile.currentChapter = -1;
		}	
	}
	
	//turn off the size table and reset the block state (block mode only)
	public final void disableIndex() 
	{
		if (useFast)
		{
		}else 
		{
			blockFile.useSizeTable = false;
			blockFile.currentBlock = -1;
			blockFile.currentChapter = -1;
		}	
	}

	/*-------------------read a record of a chapter as text (fast mode / block mode)-------------------//
	 *        
	 * asyn = chapter, jam = record number inside the chapter
	 */
	public final String getVerse(short asyn, short jam)
	{
		byte [] bytRet = null;


		if (useFast)
		{
			bytRet = cacheIndex.readRecord(asyn, jam);
			return AppConfig.mainApp.fontScreen.decodeUtf8(bytRet, bytRet.length);
		}
		else 
		{   
			BlockFile ctl = this.blockFile;
			
			// Blocks are 1-based: with blockSize 10, records 1 to 10 fall in block 1 and record 11
			// in block 2.
			short neededBlock = (short) (((jam-1) / ctl.blockSize) + 1);
			
			// The branches depend on where the stream stands: a later block is reached by skipping
			// forward, an earlier one needs the file reopened because the stream cannot rewind.
			if (ctl.currentChapter == asyn ) // the current state of the block file is concerned the same chapter
			{
				if (ctl.currentBlock == -1) // the block is non opened 
				{
					if (ctl.dataStream == null)
					{
						String filename = ctl.directory + asyn + ".dat";
						ctl.openStream(filename);
						ctl.loadHeader();
					} else
					{
						if (ctl.blockTable == null)
							ctl.loadHeader();
					}
					ctl.readBlock(neededBlock,false);
					bytRet = ctl.readRecord(jam);
				}else if (ctl.currentBlock == neededBlock)
				{
					// the same block is needed do not read from disk
					bytRet = ctl.readRecord(jam);
				}else if (ctl.currentBlock < neededBlock)
				{
					// iterate to the next block
					ctl.skipToBlock(neededBlock);
					bytRet = ctl.readRecord(jam);
				}else if( ctl.currentBlock > neededBlock)
				{
					// the file streams position must be restarted
					ctl.closeStream();
					String filename = ctl.directory + asyn + ".dat";
					ctl.openStream(filename);
					ctl.readBlock(neededBlock, true);
					bytRet = ctl.readRecord(jam);
				}
			} else // new chapter must be searched
			{
				ctl.closeStream();
				String filename = ctl.directory + asyn + ".dat";
				ctl.openStream(filename);
				ctl.loadHeader();
				ctl.readBlock(neededBlock, false);
				bytRet = ctl.readRecord(jam);
			}
			//save the current state of bloc
			ctl.currentBlock = neededBlock;
			ctl.currentChapter = asyn;
			return AppConfig.mainApp.fontScreen.decodeUtf8(bytRet, bytRet.length);
	     
		}
	}
	
	
	/*-------------------read the raw bytes of a record (fast mode / block mode)-------------------//
	 *        
	 * asyn = chapter, jam = record number; without the size table the pair is
	 * first mapped through locateBlock
	 */
	public final byte[] getVerseBytes(short asyn, short jam)
	{
		byte [] bytRet = null;
		
		if (useFast)
		{
			bytRet = cacheIndex.readRecord(asyn, jam);
		}
		else 
		{
			BlockFile ctl = this.blockFile;
		
			// Without the size table the pair is first mapped to a sub-file and a record inside
			// it, so from here asyn and jam refer to that sub-file.
			if (!ctl.useSizeTable) // using distinct block for content
			{
				short [] locations = ctl.locateBlock(asyn, jam);
				asyn = locations[0];
				jam = locations[1];
			}
			
			
			short neededBlock = (short) (((jam-1) / ctl.blockSize) + 1);
			
			if (ctl.currentChapter == asyn) // the current state of the block file is concerned the same chapter
			{
				if (ctl.currentBlock == -1) // the block is non opened
				{
					if (ctl.dataStream == null)
					{
						String filename = ctl.directory + asyn + ".dat";
						ctl.openStream(filename);
						ctl.loadHeader();
						
					} else{
						if (ctl.blockTable == null)
							ctl.loadHeader();
					}
					
					ctl.readBlock(neededBlock, false);
					bytRet = ctl.useSizeTable ? ctl.readRecord(jam):ctl.readRecordDistinct(jam);
				}else if(ctl.currentBlock == neededBlock )
				{
					bytRet = ctl.useSizeTable ? ctl.readRecord(jam):ctl.readRecordDistinct(jam);
				}else if( ctl.currentBlock < neededBlock)
				{
					if (ctl.useSizeTable ) // using sizetable to count the next block
					{
						ctl.skipToBlock(neededBlock);
						bytRet = ctl.readRecord(jam);
					}else // using offsettable must enumerate as well as for search
					{
						ctl.readNextBlock(neededBlock);
						bytRet = ctl.readRecordDistinct(jam);
					}
				}else if(ctl.currentBlock > neededBlock)
				{
					ctl.closeStream();
					String filename = ctl.directory + asyn + ".dat";
					ctl.openStream(filename);
					ctl.readBlock(neededBlock, true);
					bytRet = ctl.useSizeTable ? ctl.readRecord(jam):ctl.readRecordDistinct(jam);
				}
			} else
			{
				ctl.closeStream();
				String filename = ctl.directory + asyn + ".dat";
				ctl.openStream(filename);
				ctl.loadHeader();
				ctl.readBlock(neededBlock, false);
				bytRet = ctl.useSizeTable ? ctl.readRecord(jam):ctl.readRecordDistinct(jam);
			}
			
			ctl.currentBlock = neededBlock;
			ctl.currentChapter = asyn;
		}
		return bytRet;
	}
	
	/* -----------------get a complete page of data as text (fast mode / block mode) ----------------*/
	public final String getWholeText(short asyn)
	{
		byte [] bytRet = null;
		String strRet = null;
		
		if (useFast)
		{
			bytRet = cacheIndex.readPage(asyn);
			return AppConfig.mainApp.fontScreen.decodeUtf8(bytRet, bytRet.length);
		}
		else
		{
			BlockFile b = this.blockFile;
			
			String filename = b.directory + asyn + ".dat";
			b.openStream(filename);
			b.loadHeader();
			// One page spanning every record: blockSize stays equal to blockCount after this call
			// and affects later record reads until setSingleBlock resets it.
			b.blockSize = b.blockCount;
			b.pageCount = 1;
			b.currentBlock = 1;
			b.readBlock((short)1,false);
			
			strRet = AppConfig.mainApp.fontScreen.decodeUtf8(b.blockData, b.blockData.length);
			b.closeStream();
			b.currentBlock = -1;
			b.currentChapter = -1;
			
		}
		
		return strRet;
	}
	
	/* -----------------get a complete page of data as bytes (fast mode / block mode) ----------------*/
	public final byte[] getBlockBytes(short asyn)
	{
		byte bytRet[] = null;
		
		if (useFast)
		{
			bytRet = cacheIndex.readPage(asyn);
		}else
		{
			BlockFile b = this.blockFile;
			
			String filename = b.directory + asyn + ".dat";
			b.openStream(filename);
			b.loadHeader();
			b.blockSize = b.blockCount;
			b.pageCount = 1;
			b.currentBlock = 1;
			b.readBlock((short)1,false);
			b.closeStream();
			b.currentBlock = -1;
			b.currentChapter = -1;
			bytRet = b.blockData;
		}
		
		return bytRet;
	}

	public final int getIndexValue(int page) {
		if (useFast) 
		{
			// blockIndex holds pairs, so page p starts at element 2*(p-1).
			return cacheIndex.blockIndex[page-1<<1];
		}else {
			BlockFile b = this.blockFile;
			// Data begins after a 4-byte count and blockCount offset/size int pairs: blockCount 3
			// gives (3*2+1)*4 = 28 bytes. The result is the page offset measured from that point.
			int blockOneStartPoint = ((b.blockCount << 1)+1)<<2;
			int offset = (page-1<<1);
			return b.blockTable[offset]-blockOneStartPoint;
		}	
	}
	
	
	
	private static String decodeUtf8(byte [] source , int slen )
	{
		
			
		// Flips every bit of the caller's array in place, so the same array must not be decoded
		// twice.
		for (int wwer=0;wwer < source.length ;wwer++)
			source[wwer]=(byte) ~(source[wwer]);
		
		StringBuffer string = new StringBuffer();
		
		// Multi-byte sequences take their continuation bytes by advancing index inside the loop.
		for (int index = 0; index < slen; index++) 
		{
			char ch = 0;
            int b = source[index];

            if ((b & 0x80) == 0) 
            {
                ch = (char)b;
            }else if ((b & 0xe0) == 0xc0) 
            {
                ch |= (b & 0x1F) << 6;
                ch |= source[++index] & 0x3F;
            } else if ((b & 0xf0) == 0xe0) 
            {
                ch |= (b & 0xF) << 12;
                ch |= (source[++index] & 0x3F) << 6;
                ch |= source[++index] & 0x3F;
            } else if ((b & 0xf8) == 0xf0) 
            {
                ch |= (b & 0x7) << 18;
                ch |= (source[++index] & 0x3F) << 12;
                ch |= (source[++index] & 0x3F) << 6;
                ch |= source[++index] & 0x3F;
            }else 
            {
                ch = '?';
            }
			
			char[] ch1 = new char[1] ;
			ch1[0] = ch;
			
			// skip byte order marks, em dashes and low double quotes
			if (ch1[0]!=65279 &&ch1[0]!=8212 && ch1[0]!=8222  )
			string.append(ch);
			
			
		}
		
		
		
		String x = string.toString().trim();
		// Text is cut at the first NUL only when it sits at index 2 or later.
		int in =	x.indexOf("\0");
		if (in > 1)
			x = x.substring(0, in );
		// A single leading period is dropped.
		if (x.startsWith(".") )
					x = x.substring(1,x.length() );
	
		return x;	
	}
	
	/**
	 * Block mode needs no seek and always reports success. Fast mode reloads the page lengths,
	 * resets the position, then maps n to a page and block and opens that page's data file.
	 */
	public final boolean seekIndex(int  n ) {
		if (useFast) 
		{
			cacheIndex.close();
			if (!cacheIndex.loadPageLengths()) return false;
			cacheIndex.opened = false;
			cacheIndex.currentBlock = 0;
			cacheIndex.currentOffset = 0;
			cacheIndex.close();
			
			int [] targets = cacheIndex.locate(n);
			cacheIndex.currentPage = targets[0];
			cacheIndex.currentBlock = targets[1];
		
			return cacheIndex.openDataFile(cacheIndex.currentPage);
		}
		
		return true;
	}


	/**
	 * Reads a raw byte segment from a resource file that starts with a
	 * count followed by a table of segment offsets.
	 * 
	 * @param index the 1-based index of the segment to read
	 * @param path  the resource path to the file
	 * @return the segment bytes, an empty array if the resource is missing,
	 *         or a one-byte error array on a bad index or read failure
	 */
	final byte[] readSegment(int index, String path) {
		byte[] errorData = new byte[] { (byte)0xDF }; // bad index or read failure
		byte[] emptyData = new byte[0]; // For resource not found

		try {
		    currentStream = getClass().getResourceAsStream(path);
		    DataInputStream adi = new DataInputStream(currentStream);

		    if (currentStream == null)
		        return emptyData;

			int len = 0;
			int offset = 0;

			// Layout: an int count, then count int offsets; segment i runs from offset i-1 to
			// offset i, measured from the end of the table. Index must lie in 1..count-1.
			int count = adi.readInt();

			if (index > count - 1 || index <= 0) {
				closeQuietly();
				return errorData;
			}


			adi.skip((index - 1) << 2);

			int stPos = adi.readInt();
			int endPos = adi.readInt();
			len = endPos - stPos;
			offset += stPos;

			// skip the rest of the offset table and the data before the segment
			adi.skip(((count - index - 1) << 2) + offset);

			byte[] recordArray = new byte[len];
			adi.readFully(recordArray);

			closeQuietly();
			return recordArray;

		} catch (Exception ioe) {
			closeQuietly();
		    return errorData;
		}
	}

	private void closeQuietly() {
	    try {
	        if (currentStream != null) {
	            currentStream.close();
	        }
	        currentStream = null;
	    } catch (Exception e) {
	    }
	}
	


}
