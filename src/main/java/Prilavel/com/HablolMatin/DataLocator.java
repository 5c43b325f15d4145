/*
 * Searches every file-system root, trying subfolders in a vendor-dependent order, for an existing
 * HablolMatin_Data directory and records the first match in AppConfig.dataDir. findDataRoot builds
 * the list of candidate paths and calls checkAccess for each one. checkAccess uses the connection
 * field for a single probe and sets it back to null afterwards. On success resetData is called on
 * the main app. DataLoadTask2 calls findDataRoot while dataDir is still empty.
 */
package Prilavel.com.HablolMatin;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Finds the storage root holding HablolMatin_Data and stores it in AppConfig.dataDir.
 */
public final class DataLocator
{

    private FileConnection connection;

    public DataLocator()
    {
        connection = null;
    }

    /**
     * Opens the URL read-only (mode 1 is Connector.READ) and reports whether it exists; any
     * exception, such as an unreadable root, yields false.
     */
    private boolean checkAccess(String s)
    {
        boolean flag = false;
        try
        {
            connection = (FileConnection) Connector.open(s, 1);
            if (connection != null && connection.exists())
            {
                flag = true;
            }
        } catch (Exception _ex)
        {
            flag = false;
        }
        // Closing runs after both outcomes so no probe leaves a connection open; errors from close
        // are ignored.
        try
        {
            if (connection != null)
            {
                connection.close();
            }
        } catch (Exception _ex)
        {
        }
        connection = null;
        return flag;
    }

    public final boolean findDataRoot() {
        boolean flag = false;
        byte j = 0;
        String as[] = new String[20];
        String s = "";
        // Subfolders tried under each root, in this order; the empty entry tests the root itself
        // last.
        String as1[] = {
            "", "", ""
        };
        String st = AppConfig.searchText.toLowerCase();
        // the order of the probed subfolders depends on the device vendor
        if (st.indexOf("sonyericsson") != -1)
        {
            as1[0] = "other/";
            as1[1] = "others/";
            as1[2] = "";
        } else {
            as1[0] = "others/";
            as1[1] = "other/";
            as1[2] = "";
        }
        for (Enumeration enumeration = FileSystemRegistry.listRoots();
                enumeration.hasMoreElements();)
        {
            String s1 = (String) enumeration.nextElement();
            String s2 = s1;
            // Only roots ending in '/' are kept, so they can be joined directly with a subfolder
            // and the data folder name.
            String s3 = s2.charAt(s2.length() - 1) != '/' ? null : s2;
            if (s3 != null) {
                as[j++] = s3;
            }
        }

        // roots are tried from the last one to the first
        for (int k = j; k > 0 && !flag; k--)
        {
            // Example: with roots A/ then B/ on a device whose searchText lacks sonyericsson, the
            // order is B/others/, B/other/, B/, A/others/ and so on; the break ends the inner loop
            // and !flag the outer one, leaving s as the matching path.
            String s4 = as[k - 1];
            for (int l = 0; l < as1.length; l++)
            {
                s = s4 + as1[l];
                if (checkAccess("file://localhost/" + s + "HablolMatin_Data/"))
                {
                    flag = true;
                    break;
                }
            }
        }

        if (flag)
        {
            // dataDir holds root plus subfolder without the HablolMatin_Data/ part, which
            // DataLoadTask2 appends itself.
            AppConfig.dataDir = s;
            AppConfig.mainApp.resetData();
        }
        return flag;
    }
}
