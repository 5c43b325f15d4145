package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads fixed-width values from bundled resources; readIntArrayAt sizes its result from the value
 * saved by the latest readShortAt.
 */
public final class SaveState 
{  
	private int lastShort;
	int recordCount ;
	
	//constructor
	public SaveState()
	{
		lastShort = 0;
		recordCount =1 ;
	}
	
	//returns the short value stored at 1-based index [n], or 0 on error
	public final short readShortAt(int n)
	{
		short shortVal = 0;
		InputStream s = null;
			
		try
		{
			s = getClass().getResourceAsStream("/mth.da/mth.pt/ct/1");
			DataInputStream ds = new DataInputStream(s);
			if (s == null)
				return 0;	
			// Entries are 2-byte shorts, so index n starts at byte (n-1)*2; n=3 skips 4 bytes.
			ds.skipBytes(  (n -1)<<1 );
			shortVal = ds.readShort(); // read i'th short val
			s.close();
		} catch (Exception e) {}
		
		lastShort =  shortVal;
		return shortVal;
	}
	
	//reads the record index for [n], then lastShort int triples starting at that record
	//returns null if the resource is missing
	public final int[] readIntArrayAt(int n)
	{
		int []intarray = null;
		InputStream s = null;
	
		try
		{
			s = getClass().getResourceAsStream("/mth.da/mth.pt/st/1");
			DataInputStream ds = new DataInputStream(s);
			if (s == null)
				return null;	
			ds.skipBytes(  (n -1)<<2 );
			recordCount = ds.readInt(); // read i'th int val
			s.close();
			
			s = getClass().getResourceAsStream("/mth.da/mth.pt/dt/1");
			 ds = new DataInputStream(s);
			 // Each record is three 4-byte ints (12 bytes), so recordCount 5 skips 60 bytes.
			 ds.skipBytes(  recordCount * 12  );
			 // Holds lastShort records of three ints; it stays empty when readShortAt has not run.
			 intarray = new int[lastShort *3 ] ;
			for (int i=0;i< intarray.length;i++)
			intarray[i] = ds.readInt();
			s.close();
			
		} catch (Exception e) {		
		}
		
		return intarray;
	}
		

}
