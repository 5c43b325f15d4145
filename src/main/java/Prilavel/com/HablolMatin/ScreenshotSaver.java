/*
 * Saves an Image as a JPEG file through the JSR-75 file connection API. setImage must come before
 * save, which finds a writable root folder, makes sure it and a subfolder named by
 * AppConfig.lastQuery exist, then has writeJpeg write a timestamped file. The root is cached in
 * the static rootDir, so findStorageRoot searches only while it is empty, across all instances.
 * One FileConnection field is shared by every step, and closeConnection closes and clears it on
 * error paths.
 */
package Prilavel.com.HablolMatin;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

public final class ScreenshotSaver
{

    public ScreenshotSaver()
    {
        fileHandle = null;
    }

    public final void setImage(Image img, int i)
    {
        backImage = img;
        surahCode = i;
    }

    /**
     * Returns 0 once the file is written and -1 if no root is found or any step throws. Connector
     * mode 3 opens read-write.
     */
    public final byte save()
    {
        try
        {
            if(rootDir.length() == 0 && !findStorageRoot())
                return -1;
            fileHandle = null;
            fileHandle = (FileConnection)Connector.open(rootDir, 3);
            // A root created just now cannot hold the subfolder yet, so it is made without
            // checking; the other branch creates it only when it is missing.
            if(!fileHandle.exists())
            {
                fileHandle.mkdir();
                fileHandle.close();
                fileHandle = (FileConnection)Connector.open((new StringBuffer()).append(rootDir).append("/").append(AppConfig.lastQuery).append("/").toString(), 3);
                fileHandle.mkdir();
                fileHandle.close();
                return writeJpeg();
            } else
            {
                fileHandle.close();
                fileHandle = (FileConnection)Connector.open((new StringBuffer()).append(rootDir).append("/").append(AppConfig.lastQuery).append("/").toString(), 3);
                if(!fileHandle.exists())
                    fileHandle.mkdir();
                fileHandle.close();
                return writeJpeg();
            }
        }
        catch(Exception e)
        {
            closeConnection();
            return -1;
        }
    }

    /**
     * Roots ending in '/' are scanned from last listed to first, trying both candidate folder
     * names in order; the first existing folder wins. Failing that, it creates "others" under each
     * root, again last to first, and keeps the first success. The chosen path goes into rootDir
     * and HablolMatin.resetData runs; false means nothing was found or created.
     */
    private boolean findStorageRoot()
    {
        int foundWriteDir = 0;
        String path = "";
        String rootDirectories[] = new String[20];
        String searchDirs[] = new String[2];
        searchDirs[0] = "";
        searchDirs[1] = "";
        byte rootCount = 0;
        boolean searching = false;
        String str = "";
        // Lower-cases the shared AppConfig.searchText itself, so other readers of it see the
        // changed value.
        AppConfig.searchText = AppConfig.searchText.toLowerCase();
        // Which of the two folder names is tried first depends on whether this substring appears.
        if(AppConfig.searchText.indexOf("sonyericsson") != -1)
        {
            searchDirs[0] = "other";
            searchDirs[1] = "others";
        } else
        {
            searchDirs[0] = "others";
            searchDirs[1] = "other";
        }
        for(Enumeration enumRoots = FileSystemRegistry.listRoots(); enumRoots.hasMoreElements();)
        {
            String root = (String)enumRoots.nextElement();
            if(root.charAt(root.length() - 1) == '/')
            {
                rootCount++;
                rootDirectories[rootCount - 1] = root;
            }
        }

        for(int i = rootCount; i > 0 && !searching; i--)
        {
            str = (new StringBuffer("file://localhost/")).append(rootDirectories[i - 1]).toString();
            for(int j = 0; j < searchDirs.length; j++)
            {
                path = (new StringBuffer()).append(str).append(searchDirs[j]).toString();
                if(fileExists(path))
                {
                    searching = true;
                    break;
                }
            }

        }

        if(!searching)
        {
            for(int i = rootCount; i > 0; i--)
            {
                str = (new StringBuffer("file://localhost/")).append(rootDirectories[i - 1]).toString();
                path = (new StringBuffer()).append(str).append("others").toString();
                try
                {
                    fileHandle = (FileConnection)Connector.open(path, 3);
                    fileHandle.mkdir();
                    fileHandle.close();
                    fileHandle = null;
                    foundWriteDir = 1;
                    break;
                }
                catch(Exception ex)
                {
                    closeConnection();
                }
            }

        }
        if(searching || foundWriteDir != 0)
        {
            rootDir = path;
            HablolMatin.resetData();
        }
        if(!searching && foundWriteDir == 0)
            return false;
        else
            return true;
    }

    /**
     * Opens read-only (mode 1); any exception counts as absent, and the shared handle is closed in
     * every case.
     */
    private boolean fileExists(String fileName)
    {
        boolean exists = false;
        try
        {
            fileHandle = (FileConnection)Connector.open(fileName, 1);
            if(fileHandle != null && fileHandle.exists())
                exists = true;
            else
                exists = false;
        }
        catch(Exception ex)
        {
            exists = false;
        }
        closeConnection();
        return exists;
    }

    private void closeConnection()
    {
        try
        {
            if(fileHandle != null)
                fileHandle.close();
        }
        catch(Exception ex) { }
        fileHandle = null;
    }

    /**
     * For example, 7 becomes "07" and 12 stays "12".
     */
    private static String padTwoDigits(int i0)
    {
        String istr = Integer.toString(i0);
        for(int j0 = istr.length(); j0 < 2; j0++)
            istr = (new StringBuffer("0")).append(istr).toString();

        return istr;
    }

    /**
     * Returns 0, or -1 after closing the stream and handle. The name is Quran_Sure, the code, an
     * underscore and a stamp of year, month, day, a dash, hour, minute and second, taken in a
     * fixed GMT+3:30 zone.
     */
    private byte writeJpeg()
    {
        OutputStream out = null;
        try
        {
            TimeZone zone = TimeZone.getTimeZone("GMT+3:30");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(zone);
            calendar.setTime(new Date());
            // Calendar fields by number: 1 year, 2 month counted from 0 (hence the increment), 5
            // day of month, 10 hour on a 12-hour clock, 12 minute, 13 second, and 9 AM/PM.
            int year = calendar.get(1);
            int month = calendar.get(2);
            month++;
            int day = calendar.get(5);
            int hour = calendar.get(10);
            int minute = calendar.get(12);
            int sec = calendar.get(13);
            // Converts to 24-hour time: 3 PM reads hour 3 with AM/PM 1, giving 15.
            if(calendar.get(9) == 1)
                hour += 12;
            if(minute >= 60)
            {
                minute -= 60;
                hour++;
            }
            if(hour >= 24)
                hour -= 24;
            String dateStr = (new StringBuffer()).append(year).append(padTwoDigits(month)).append(padTwoDigits(day)).append("-").append(padTwoDigits(hour)).append(padTwoDigits(minute)).append(padTwoDigits(sec)).toString();
            fileHandle = (FileConnection)Connector.open((new StringBuffer()).append(rootDir).append("/").append(AppConfig.lastQuery).append("/Quran_Sure").append(surahCode).append("_").append(dateStr).append(".jpg").toString(), 3);
            // A file with the same name, as from a save in the same second, is replaced.
            if(fileHandle.exists())
                fileHandle.delete();
            fileHandle.create();
            out = fileHandle.openDataOutputStream();
            new JpegEncoder(backImage, out);
            out.flush();
            out.close();
            fileHandle.close();
            return 0;
        }
        catch(Exception e)
        {
            try
            {
                if(out != null)
                    out.close();
            }
            catch(Exception ex) { }
            closeConnection();
            return -1;
        }
    }

    /**
     * Empty until a storage root has been chosen.
     */
    private static String rootDir = "";
    private int surahCode;
    private FileConnection fileHandle;
    private Image backImage;

}
