/*
 * Reads verse records in sequence from per-sura files under the located data directory, choosing
 * one of two folder trees at construction. open reads a header of nverses+1 four-byte offsets.
 * getVerse takes two consecutive offsets as a record's start and end, then reads forward from the
 * stream's current position. lastSura, lastIndex and lastRead carry state between calls, so
 * callers must set nverses before the first request and call close to release the file.
 */
package Prilavel.com.HablolMatin;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class VerseReader
{
    private FileConnection fc;
    private InputStream
        is;
    /**
     * Record offsets from the file header, nverses+1 of them; record v spans indices[v] to
     * indices[v+1].
     */
    private int[]
        indices;
    /**
     * Stream position in file bytes, used to reach the next record by skipping forward.
     */
    private int
        lastRead;
    /**
     * Folder under the data directory, chosen by the constructor; any kind other than 0 or 1
     * leaves it null.
     */
    private String
        prefix;

    public VerseReader(byte b)
    {
        this.fc = null;
        switch(b)
        {
        default:
            break;
        
        // Kind 0 picks the Tartil entry named by sortOrder; kind 1 picks the "guya" subfolder of
        // the Tarjomeh entry named by menuState.
        case 0:
            prefix = new StringBuffer("HablolMatin_Data/Tartil/").append(AppConfig.styleNamesB[AppConfig.sortOrder]).append("/").toString();
            break;
            
        case 1:
            prefix = new StringBuffer("HablolMatin_Data/Tarjomeh/").append(AppConfig.styleNamesA[AppConfig.menuState]).append("/guya/").toString();
            break;
        }
        
    }

    /**
     * Closing nulls the connection, so the next getVerse reopens the file and rereads its header.
     */
    final void close()
    {
        try
        {
            if(is != null)
                is.close();
        }
        catch(Exception exception2) { }
        try
        {
            if(fc != null)
                fc.close();
        }
        catch(Exception exception1) { }
        fc = null;
        is = null;
        indices = null;
    }

    private boolean open(int sura, int nv)
    {
    	try
        {
            // An empty data directory means DataLocator must find the data root first; if it
            // cannot, nothing is opened.
            if(AppConfig.dataDir.length() == 0)
            {
            	DataLocator loc = new DataLocator();
                boolean flag = loc.findDataRoot();
                if(!flag)
                {
                    return false;
                }
            }
            String path = (new StringBuffer("file://localhost/")).append(AppConfig.dataDir).append(prefix).toString();
            // Sura 2 opens "2.MTH" in the prefix folder, read only.
            String suffix = (new StringBuffer()).append(sura).append(".MTH").toString();
            fc = (FileConnection)Connector.open(new StringBuffer().append(path).append(suffix).toString(), Connector.READ);
            if(fc != null && fc.exists())
            {
                is = fc.openInputStream();
                // The header holds nv+1 four-byte offsets; nv 7 reads 32 bytes, leaving the
                // stream, and lastRead, at 32.
                indices = new int[nv + 1];
                byte buf[] = new byte[(indices.length << 2)];
                byte word[] = new byte[4];
                is.read(buf);
                int off = 0;
                while(off < indices.length)
                {
                	int k;
                    word[0] = buf[off << 2];
                    word[1] = buf[(off << 2) + 1];
                    word[2] = buf[(off << 2) + 2];
                    word[3] = buf[(off << 2) + 3];
                    k = AppConfig.mainApp.painter.toInt(word);
                    indices[off] = k;
                    off++;
                }
                lastRead = (indices.length << 2);
                return true;
            } else
            {
                close();
                return false;
            }
        }
        catch(Exception exception)
        {
            close();
        }
        return false;
    }

    public final byte[] getVerse(int sura, int verse)
    {
        byte[] data = null;
        // The verse number is shifted up by one, so a negative verse returns null and verse 0
        // reads from indices[0] to indices[1].
        if(++verse <= 0)
            return null;
        // The stream only moves forward, so another sura or a request at or before the last one
        // reopens the file and rereads the header.
        if(fc == null || sura != lastSura || verse <= lastIndex)
        {
            if(fc != null)
                try
                {
                    is.close();
                    fc.close();
                }
                catch(IOException ioexception) { }
            if(!open(sura, nverses))
                return null;
            lastSura = sura;
        }
        // lastIndex stores the shifted number, which the reopen check above compares against.
        lastIndex = verse;
        try
        {
        	int off;
            // Verse 3 reads from indices[3] for indices[4] - indices[3] bytes. A verse of nverses
            // or more runs past the header array, and the swallowed exception makes the method
            // return null.
            off = indices[verse - 1];
            int vlen = indices[verse] - off;
            // Skips the gap from the current stream position to this record. A repeated or earlier
            // verse has already reopened the file, so the gap is never negative here.
            if(off - lastRead > 0)
                is.skip(off - lastRead);
            // If reading fails after this allocation, the array is returned as far as it was
            // filled.
            data = new byte[vlen];
            is.read(data);
            lastRead = off + vlen;
        }
        catch(Exception exception) { }
        return data;
    }

    /**
     * Header size for the next open; it must be set before any request that opens a file.
     */
    int nverses;
    /**
     * Shifted index of the last request, 0 before any.
     */
    int lastIndex;
    private int lastSura;
}
