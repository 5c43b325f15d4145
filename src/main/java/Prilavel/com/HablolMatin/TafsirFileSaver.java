/*
 * Writes the text given to setContent into a new timestamped file on the device file system, using
 * the file connection API. saveFile finds or creates a storage folder once and keeps it in the
 * static rootPath. It then makes sure the AppConfig.lastQuery subfolder exists and hands off to
 * writeFile. All connections go through the single fconn field, so closeConnection closes
 * whichever connection is current and calls must not overlap. The result is 0 on success and -1 on
 * failure.
 */
package Prilavel.com.HablolMatin;

import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Saves the current text as a UTF-16LE .txt file under rootPath, in a subfolder named by
 * AppConfig.lastQuery.
 */
public final class TafsirFileSaver {
   
    /**
     * Stays empty until findStorageRoot succeeds; after that each save reuses it without searching
     * again.
     */
    public static String rootPath = ""; //--- path kharete etehaml zakhire sazi
    private FileConnection fconn = null;
    private String content;
    private int surehNumber;


    public TafsirFileSaver() {
        
    }


    public final void setContent(String tafsir, int surehNumber) {

        this.content = tafsir;
        this.surehNumber = surehNumber;
    }

    public final byte saveFile() {

       byte checkfile=0;

        try {

            
                   // With no cached root the storage search runs first, and if no root is found
                   // the result is -1 before any folder is touched.
                   if (rootPath.length() == 0)
                       if (!findStorageRoot())
                           return -1;
                    fconn = null;
                    fconn = (FileConnection) Connector.open(rootPath, Connector.READ_WRITE);

                    // If the root folder itself is missing, it is created and then the subfolder;
                    // otherwise only the subfolder is created, and only when absent.
                    if (!fconn.exists()) {
                        fconn.mkdir();
                        fconn.close();
                        
                        fconn = (FileConnection) Connector.open(rootPath + "/" + AppConfig.lastQuery + "/", Connector.READ_WRITE);
                        fconn.mkdir();
                        fconn.close();

                        checkfile = writeFile();
                        return checkfile;
               }
               else {
                     fconn = (FileConnection) Connector.open(rootPath + "/" + AppConfig.lastQuery + "/", Connector.READ_WRITE);
                        if(!fconn.exists())
                            fconn.mkdir();
                        fconn.close();


                         checkfile = writeFile();

              }
        } catch (Exception e) {
          // Any error during the folder steps closes the open connection and reports -1.
          closeConnection();
          return -1;
           
          }
          return checkfile;
    }


     /**
      * Looks for an existing folder under each file system root, trying the last listed root
      * first. For each root it tries two folder names, in an order set by whether
      * AppConfig.searchText contains a fixed marker string. If none exists, it tries to create the
      * folder named others on each root in the same order and takes the first that succeeds. On
      * success it sets rootPath and calls HablolMatin.resetData; with no roots it returns false.
      */
     private boolean findStorageRoot() {

        boolean rootFound = false;
        boolean secondRootFound = false;
        // Room for 20 roots; only root names ending in '/' are kept.
        String rootsAvail[] = new String[20];
        String storageName[] = {"", ""};
        int numridx = 0;
        String root;
        String eachRoot;
        String eachStorage;
        String checkRoot = "";

        // This lowercases the shared AppConfig.searchText in place, not just a local copy.
        AppConfig.searchText = AppConfig.searchText.toLowerCase();

        int idx = AppConfig.searchText.indexOf("sonyericsson");

        if (idx != -1) {
            storageName[0] = "other";
            storageName[1] = "others";
        } else {
            storageName[0] = "others";
            storageName[1] = "other";
        }

        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            eachRoot = (String) e.nextElement();
            if ((eachRoot.charAt(eachRoot.length() - 1)) == '/') {
                rootsAvail[numridx] = eachRoot;
                numridx++;
            }
        }


        for (int i = numridx; i > 0; i--) {
            if (rootFound) {
                break;
            } else {
                root = "file://localhost/" + rootsAvail[i - 1];

                for (int j = 0; j < storageName.length; j++) {
                    eachStorage = storageName[j];
                    checkRoot = root + eachStorage;
                    // checkRoot keeps the path that matched, which is why it becomes rootPath
                    // below.
                    if ((rootFound = fileExists(checkRoot)) == true) {
                        break;
                    }
                }
            }
        }

        if (!rootFound) {
            for (int ii = numridx; ii > 0; ii--) {
                root = "file://localhost/" + rootsAvail[ii - 1];

                checkRoot = root + "others";
                try {
                    fconn = (FileConnection) Connector.open(checkRoot, Connector.READ_WRITE);
                    fconn.mkdir();
                    fconn.close();
                    fconn = null;
                    secondRootFound = true;
                    break;
                } catch (Exception ex) {
                    // A root where creating the folder fails is skipped once its connection is
                    // closed.
                    closeConnection();
                }


            }
        }

        if (rootFound || secondRootFound) {
            rootPath = checkRoot;
            HablolMatin.resetData();
        }

        if (rootFound || secondRootFound) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An exception while opening counts as the path not existing, and the connection is closed
     * before returning in both cases.
     */
    private boolean fileExists(String path) {
        boolean exists = false;
        try {
            fconn = (FileConnection) Connector.open(path, Connector.READ);
            if (fconn != null)
                exists = fconn.exists();
        } catch (Exception ex1) {
            exists = false;
        }

        closeConnection();
        return exists;
    }

    private void closeConnection() {
        try {
            if (fconn != null)
                fconn.close();
        } catch (Exception ex1) {
        }
        fconn = null;
    }

    /**
     * Left-pads to two characters: 7 gives 07 and 12 stays 12; values with more digits are left
     * unchanged.
     */
    private static String padTwoDigits(int value) {
        String retVal = Integer.toString(value);
        for (int i = retVal.length(); i < 2; i++) {
            retVal = "0" + retVal;
        }
        return retVal;
    }

    private byte writeFile() {

        DataOutputStream dos = null;

        try {

            // The timestamp uses a fixed GMT+3:30 zone, not the device's zone.
            TimeZone tm = TimeZone.getTimeZone("GMT+3:30");
            Calendar myCalendar = Calendar.getInstance();
            myCalendar.setTimeZone(tm);
            Date date = new Date();
            myCalendar.setTime(date);
            int lMyYear = myCalendar.get(Calendar.YEAR);
            int lMyMonth = myCalendar.get(Calendar.MONTH) + 1;
            int lMyDay = myCalendar.get(Calendar.DAY_OF_MONTH);
            int lMyHour = myCalendar.get(Calendar.HOUR);
            int lMyMinute = myCalendar.get(Calendar.MINUTE);
            int lMySecond = myCalendar.get(Calendar.SECOND);
            int lAMPM = myCalendar.get(Calendar.AM_PM);

            // HOUR runs from 0 to 11, so adding 12 for PM gives a 0 to 23 hour; 3 PM becomes 15.
            if (lAMPM == Calendar.PM) {
                lMyHour += 12;
            }
            if (lMyMinute >= 60) {
                lMyMinute = lMyMinute - 60;
                lMyHour += 1;
            }
            if (lMyHour >= 24) {
                lMyHour = lMyHour - 24;
            }

            // Builds yyyyMMdd-HHmmss, giving a file name shaped like
            // Tafsir_<style>_Sureh2_yyyyMMdd-HHmmss.txt.
            StringBuffer buffer = new StringBuffer();
            buffer.append(lMyYear);
            buffer.append(padTwoDigits(lMyMonth));
            buffer.append(padTwoDigits(lMyDay));
            buffer.append("-");
            buffer.append(padTwoDigits(lMyHour));
            buffer.append(padTwoDigits(lMyMinute));
            buffer.append(padTwoDigits(lMySecond));

            //---AppConfig.lastQuery subfolder
            String saveSubFolder = rootPath + "/" + AppConfig.lastQuery + "/";

            String prefix;
            // AppConfig.keepScreenOn picks the prefix and the label array, which is indexed by
            // menuState or by itemState.
            if (AppConfig.keepScreenOn)
                prefix = "Tarjomeh_"+AppConfig.styleNamesA[AppConfig.menuState];
            else
                 prefix= "Tafsir_"+AppConfig.styleNamesC[AppConfig.itemState];

            String fileName = prefix + "_Sureh" + surehNumber + "_" + buffer.toString() + ".txt";

            fconn = (FileConnection) Connector.open(saveSubFolder + fileName, Connector.READ_WRITE);
            // An existing file with the same name is deleted and created again, so two saves
            // within one second leave only the second file.
            if (fconn.exists()) {
                fconn.delete();
            }
            fconn.create();


            //---the text is written as UTF-16LE with a byte-order mark
           dos=fconn.openDataOutputStream();

            // 0xFF 0xFE is the little-endian byte-order mark. Each char then goes out low byte
            // first, so 0x1234 is written as 0x34 then 0x12, and a character outside the basic
            // plane is written as its two surrogate chars.
            dos.write(0xff);
            dos.write(0xfe);
            
            for (int i = 0; i < content.length(); i++)
            {
            int revers = content.charAt(i);
            dos.writeByte((revers % 256));
            dos.writeByte(revers / 256);
           

            }

            //---close output stream...
            dos.close();
            fconn.close();

            return 0;
        } catch (Exception ex) {
            // A failure while writing closes the stream and the connection and returns -1; the
            // file made by create stays in place.
            try {
                if (dos != null)
                    dos.close();
            } catch (Exception ex2) {
            }
            closeConnection();
           return -1;
        }

    }
    
}
