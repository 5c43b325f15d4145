package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Handles block-based access to resource files.
 * Supports reading, skipping, and indexing of paged data.
 * Provides methods for header loading, stream management,
 * and location of blocks/chapters.
 * 
 */
public final class BlockFile 
{
	short currentBlock;
	short currentChapter;
	short blockSize;
	int [] blockTable;
	byte []blockData;
	private InputStream resourceStream;
	String directory;
	short blockCount;
	short pageCount;
	boolean useSizeTable ;
	DataInputStream dataStream;
	
	public BlockFile()
	{
		// -1 means no block or chapter is loaded yet.
		this.currentBlock = -1;
		this.currentChapter = -1;
		this.blockSize = 1;
		this.blockCount = -1;
		this.pageCount = -1;	
	}
	
	//opens stream for resource
	final void openStream(String filename)
	{
		try 
		{
			resourceStream = getClass().getResourceAsStream(filename);
		     if (dataStream != null)
		    		  dataStream = null;
		     dataStream = new DataInputStream(resourceStream);
		     System.out.println( " size " + dataStream.available() );
		} catch (Exception e) 
		{
			System.out.println("Exception in openDataInputStream : " + e  );
		}
	}
	
	//closes stream for resource
	final void closeStream()
	{
		try 
		{
			if (resourceStream != null)
				resourceStream.close();
		}catch (Exception IoeEx) {
			System.out.println(" Exception in CloseInputStream : " + IoeEx.getMessage());
			}
	}

	//loads header of content file   [Index]
	final void loadHeader() 
	{
		try
		{
			// Header is an int count followed by count pairs (offset, size): 4 + 8*blockCount
			// bytes. blockTable[2k] is the offset and blockTable[2k+1] the size of record k+1.
			blockCount = (short)dataStream.readInt(); // read block count
			blockTable = new int [(blockCount<<1)];
			for (int i=0;i<(blockCount<<1);i+=2)
			{
				blockTable[i ] = dataStream.readInt();  // element[0] deal as offset
				blockTable[i+1] =dataStream.readInt(); // element[1] deal as size
			}
			
			if (blockCount % blockSize == 0)
				pageCount = (short)(blockCount / blockSize);
			else 
				pageCount = (short)(blockCount / blockSize + 1);
			
		} catch (Exception e) 
		{
			System.out.println(" Exception in loadHeader : " + e  );
		} 
		
	}

	//sums the record sizes of the given block
	private int computeOffset(short blockNo) 
	{	int offset = 0;
	    // Page p's first size element is 2*(p-1)*blockSize+1. The last page holds blockCount %
	    // blockSize records when the division is not even: 25 records with blockSize 10 leave 5 on
	    // page 3.
	    int startElem = ((blockNo-1)*blockSize) << 1;
	    startElem++;
	    int nBlocks = (blockNo< pageCount | blockCount % blockSize == 0)? blockSize : blockCount % blockSize;
	   	
	    for (int i=0;i < nBlocks  ;startElem += 2 , i++)
	    	offset +=  blockTable[startElem];
	    return offset;
	}

	//computes the size of a page, counting records that share an offset once
	private int computeSize(short page) 
	{
		int size = 0;
	    int startElem = ((page-1)*blockSize) << 1;
	    startElem++;
	    int nBlocks = (page< pageCount | blockCount % blockSize == 0)? blockSize : blockCount % blockSize;
	    // Records sharing an offset with the one before point to the same bytes, so their size is
	    // counted once.
	    int prevElem = 0;
	    for (int i=0;i < nBlocks ;startElem += 2 , i++)
	    {
	    	if (i==0)
	    	{
	    		prevElem = blockTable[startElem - 1] ;
	    		size += blockTable[startElem];
	    	}else
	    	{
	    		if (prevElem != blockTable[startElem-1])
	    			size += blockTable[startElem];
	    		prevElem = blockTable[startElem - 1] ;
	    	}
	    	
	    }
	    return size;
	}

	//reads the given block
	//stores data into blockData
	final void readBlock(short blockNo, boolean atStart)
	{
		int startOffset = (blockNo-1) * blockSize;
	    startOffset = startOffset << 1;
	    int offset = blockTable[startOffset] ;
		int size = 0;
	    if (useSizeTable ) 
	    	size = computeOffset(blockNo);
	    else
	    	size = computeSize(blockNo);
		
	    try
	    {
	    	// With atStart the stream is at the file start, so the absolute offset is skipped;
	    	// otherwise the header (8*blockCount+4 bytes) has already been consumed and is
	    	// subtracted.
	    	if (atStart ) 
		    {
	    		dataStream.skip(offset);	
	    		
		    }
	    	else {
	    		// the header has already been read
	    		dataStream.skip(offset - (((blockCount << 3) + 4)));
	    		
	    	 }
	    	if (blockData != null)
	    		blockData = null;
	    			blockData = new byte[size];
	    	dataStream.readFully(blockData);
	    	
	    }catch (Exception e)
	    {

	    	System.out.println( " Exception in readBlock : " + e );
	    }
	    
	}

	//reads a later block, keeping the tail of the current block
	//when it shares its offset with the new block
	//uses table offset
	final void readNextBlock(short blockNo)
	{
		int nextBlock = blockNo - 1,nbrBytes = 0;
		
		for (int i= this.currentBlock + 1;i<=nextBlock;i++)
		{
			if (!useSizeTable) 
			{
				// With the offset table the gap is the next block's first offset minus the end
				// (offset plus size) of the current block's last record, so the loop runs once.
				nbrBytes = blockTable[(nextBlock * blockSize) << 1] - 
				(blockTable[(this.currentBlock * blockSize << 1) - 2] + blockTable[(this.currentBlock * blockSize << 1) - 1]);
				break;
			}
			else nbrBytes += computeOffset((short)i);
		}
		
		try
		{
			dataStream.skip(nbrBytes);
					
			int startElem = (currentBlock* blockSize) << 1;
			int prevOffset = blockTable[startElem - 2];
			int tobeSkipped = 0;
			// When the new block starts at the offset of the current block's last record, those
			// bytes were already read; they are copied to the front of the new buffer and only the
			// rest is read from the stream.
			if (prevOffset  == blockTable[(nextBlock * blockSize) << 1] )
				tobeSkipped = blockTable[startElem - 1];
			
			int size = 0;
		    if (useSizeTable ) 
		    	size = computeOffset(blockNo);
		    else
		    	size = computeSize(blockNo);
			byte [] dummy = new byte [tobeSkipped];
			
			for (int i=blockData.length - tobeSkipped; i < blockData.length; i++)
				dummy[i - (blockData.length - tobeSkipped)] = blockData[i];
			
			if (blockData != null)
				blockData = null;
			blockData = new byte [size];
			for ( int i=0; i < tobeSkipped; i++)
				blockData[i] = dummy[i];
			
			dataStream.readFully(blockData, tobeSkipped, blockData.length - tobeSkipped);
			
		}catch (Exception e)
		{
			
	    	System.out.println( " Exception in readNextblock : " + e );
	    }
	    
		
	}
	
	//skip to next block
	//uses table sizes
	final void skipToBlock(short blockNo) 
	{
		int nbrBytes = 0;
		// Relies on the stream sitting where the read of the current block left it.
		for (int i = this.currentBlock + 1 ;i < blockNo ; i++)  nbrBytes += computeOffset( (short)i );
		try
		{
			dataStream.skip(nbrBytes);
			int size =  computeOffset(blockNo);
			
			if (blockData != null)
				blockData = null;
			blockData = new byte [size];
			dataStream.readFully(blockData) ;
		}catch (Exception e)
		{
			
	    	System.out.println( " Exception in readNextblock : " + e );
	    }
	    
		
	}
	
	//reads a record from a contiguous block: its position is the sum of
	//the sizes of the preceding records of the block, its length is
	//stored at element (pageNo << 1) - 1 of blocktable
	final byte[] readRecord(short pageNo) 
	{
		int startElem, endElem,offset = 0;
		// First element of the record's block: record 13 with blockSize 5 starts at record 11,
		// element 21, so offset sums the sizes of records 11 and 12.
		startElem = ((pageNo-1) / blockSize * blockSize) << 1;
	    startElem++;
	    for (;startElem < (pageNo << 1) - 1; startElem+= 2)
	    {
	    	offset += blockTable[startElem];
	    }
	    
		endElem = (pageNo << 1) -1;
		int size = blockTable[endElem];
		byte [] result = new byte[size];
		for (int i=offset; i < offset + size ;i++)
			result[i-offset]=blockData[i];
		return result;
	}
	
	//reads a record from a noncontiguous block where several records
	//may share an offset; blocktable holds offset,size,offset,size,...
	//a preceding record is only counted when its offset differs from
	//the previous one and from the requested record's offset
	final byte[] readRecordDistinct(short elemNo)
	{
		int startElem, endElem,offset = 0;
		int currentOffset;
		startElem = ((elemNo-1) / blockSize * blockSize) << 1;
	    startElem++;
	    // Records at the requested record's own offset overlap it and are never added to its
	    // position.
	    currentOffset = blockTable[(elemNo << 1) -2];
	    int prevOffset = blockTable[startElem-1];
	    boolean first = true;
	    for (;startElem < (elemNo << 1) - 1; startElem+= 2)
	    {
	    	if (first )
	    	{
	    		if (currentOffset != blockTable[startElem-1])
		    		offset += blockTable[startElem];
	    		
	    		prevOffset = blockTable[startElem-1];
	    		first = false;
	    	}else
	    	{
	    		if ((prevOffset != blockTable[startElem-1] ) && (currentOffset != blockTable[startElem-1]))
	    			offset += blockTable[startElem];
	    		
	    		prevOffset = blockTable[startElem-1];
	    	}
	    	
	    	
	    }
	    
		endElem = (elemNo << 1) -1;
		int size = blockTable[endElem];
		byte [] result = new byte[size];
		for (int i=offset; i < offset + size ;i++)
			result[i-offset]=blockData[i];
		return result;
	}
	
	//maps (chapterNo, searchResult) to the sub-file and the record inside it
	//using the directory's info.txt; the input pair is returned unchanged
	//when nothing is found or the record lies in the first part
	final short[] locateBlock(short chapterNo, short searchResult) 
	{
		short [] retInt = new short[2];
		retInt[0] = chapterNo;
		retInt[1] = searchResult;
		boolean found = false;
		InputStream s = null ;
		
		Vector summation = new Vector();
		int chapterNum;
		try
		{
			s = getClass().getResourceAsStream(this.directory + "info.txt");
			DataInputStream indexInfo = new DataInputStream(s);
			 System.out.println( " size " + indexInfo.available() );
			// info.txt holds groups of an int chapter number followed by ints ended by -1; a
			// chapter number of 0 ends the list. A read past the end throws and the input pair is
			// returned.
			while ((chapterNum = (int)indexInfo.readInt()) != 0 ) 
			{
				if (chapterNum == chapterNo)
				{
					found = true;
					break;
				}
				else
					while(indexInfo.readInt() != -1) ;
			}

			if (found)
			{
				
				int [] result;
				while ((chapterNum = (int)indexInfo.readInt()) != -1)
				{
					summation.addElement(new Integer(chapterNum));			
				}
				
			
			result = new int [summation.size()]; 
			for (int i=0;i < summation.size(); i++)
			{
				result[i] = ((Integer)summation.elementAt(i)).intValue() ;
			}
			summation.removeAllElements() ;
			
			// result holds per-part record counts; part i is the one where the sum before it is
			// below searchResult and the sum through it reaches it. Counts {50,30} with
			// searchResult 60 give i=1 and record 10.
			int i=0, pageNum = 0, prevNum = 0;
			while (i < result.length)
			{
				pageNum = prevNum = 0;
				for (int k = 0 ;k < i;k++) pageNum += result[k];
				for (int k = 0;k <= i  ;k++) prevNum += result[k];
				if (!(pageNum < searchResult & searchResult <= prevNum))
				{
					i++;
					continue;
				}
				if (i != 0)
				{
					// The sub-file number is chapterNo followed by i+10 in decimal: chapter 2 with
					// i=1 gives 211, narrowed to a short.
					i+=10;
					retInt[0] = (short)Integer.parseInt(Integer.toString(chapterNo) + Integer.toString(i) );
					retInt[1] = (short)(searchResult - pageNum);
				}
				break;
			}
			}
			s.close();

		} catch (Exception e) 
		{
			try { if (s != null) s.close(); } catch (Exception ex) { }
		}

		return ( retInt );
	}


}
