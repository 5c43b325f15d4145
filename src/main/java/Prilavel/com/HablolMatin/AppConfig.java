/*
 * Holds the program's settings and shared state as static fields that other classes read and write
 * directly, with no per-instance state. The static block gives most fields their start values and,
 * partway through, calls reloadPaths so the resource path strings follow dataVersion. Other
 * classes change fields later: ResourceReader2 stores totalSize, and PageReader reads dataDir and
 * mainApp. A later change to dataVersion reaches the paths only once reloadPaths is called again.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Image;

//------- App Settings --------
public final class AppConfig
{
  public static byte stepMode = 1;
  public static byte[][] cipherTableA = {
    {
      18, 27, 19, 1, 10, 26, 24, 11
    }, {
      34, 32, 6, 31
    }
  };
  public static byte[][] cipherTableB = {
    {
      21, 25, 69, 1, 26, 30
    }
  };
  public static byte[][] cipherTableC = {
    {
      24, 22, 27, 24, 113
    }
  };
  public static String[] styleNamesA = {
    "Foladvand", "Ayati"
  };
  public static String[] styleNamesB = {
    "Menshavi"
  };
  public static String[] styleNamesC = {
    "Nemoneh"
  };
  public static int[] countsA = {
    1, 1, 0, 0
  };
  public static int[] countsB = {
    1, 1, 0, 0
  };
  public static int[] countsC = {
    1, 1, 0, 0
  };
  public static String defaultStyle;
  public static String defaultFallback;
  public static int navCount;
  public static int searchCount;
  public static int bookmarkCount;
  public static int historyCount;
  public static int noteCount;
  public static int favoriteCount;
  public static int clickCount;
  public static int viewCount;
  public static int saveCount;
  public static byte lastAction;
  public static String searchText;
  public static final byte dataBlobA[] = {
    102, 1, 12, 2, 13, -33, 106, 13, 0, 21, 
    31, -33, 0, 32, 112, -33, 0, 21, 103, 1, 
    23, -33, 10, 12, -33, 24, 66, 58, 113, -33, 
    91, 33, 13, -33, 12, 0, 32, 107, 1, 23, 
    -33, 54, 37, 109, -33, 0, 19, 22, 6, 33, 
    112, -33, 18, 13, 0, 29, 111, -33, 21, 31, 
    -33, 2, 1, 68, 11, -51
  };
  public static final byte dataBlobB[] = {
    102, 1, 12, 2, 13, -33, 106, 13, 0, 21, 
    31, -33, 0, 21, 103, 1, 23, -33, -33, 5, 
    110, 1, 26, 4, -33, 98, 13, 34, 23, -33, 
    10, 12, -33, 0, 32, 112, -33, 24, 66, 58, 
    113, -33, 5, 25, 114, 1, -33, 2, 13, 0, 
    30, -33, 8, 62, 115, -33, -75, -72, -33, 18, 
    88, 1, 108, -33, 21, 31, -33, 2, 1, 68, 
    11, -51
  };
  public static Image backgroundImage;
  public static final short screenSizes[] = {
    176, 240, 500
  };
  public static byte fontFamily;
  public static boolean cacheEnabled;
  public static byte dataVersion;
  public static String dataRoot;
  public static String alPath;
  public static String fhPath;
  public static String cnPath;
  public static String opPath;
  public static String esPath;
  public static String lastQuery;
  public static byte pageState;
  /**
   * Sum of all big-endian ints in the /mth.da/1/info resource, written by ResourceReader2 while it
   * loads that table. ResourceReader2 does not write it when that resource is missing.
   */
  public static int totalSize;
  public static int baseCount;
  public static String dataDir;
  /**
   * PageReader.readRecord reads mainApp.loaderScreen when it reuses a record.
   */
  public static HablolMatin mainApp;
  public static Image logoImage;
  public static byte menuState;
  public static byte itemState;
  public static byte sortOrder;
  public static short charSpacing;
  public static byte[] keyA;
  public static byte[] keyB;
  public static byte[] keyC;
  public static byte[] keyD;
  public static byte stepLevel;
  public static byte stepCount;
  public static int screenWidth;
  public static int screenHeight;
  public static short pageSize;
  public static short maxLines;
  public static byte fontSize;
  public static boolean notifyEnabled;
  public static boolean autoScroll;
  public static byte textSize;
  public static boolean fullScreen;
  public static byte orientation;
  public static byte alignment;
  public static boolean hasUpdate;
  public static boolean keepScreenOn;
  public static byte themeId;

  /**
   * Java runs static initializers in textual order, so every field initializer above has run
   * before this block. Inside the block, dataVersion must be set before reloadPaths is called;
   * with the order reversed, the paths would be built from the default byte 0, giving
   * "/mth.th/0/".
   */
  static 
  {
    AppConfig.defaultStyle = "Foladvand";
    AppConfig.defaultFallback = "Nemoneh";
    AppConfig.navCount = 0;
    AppConfig.searchCount = 0;
    AppConfig.bookmarkCount = 0;
    AppConfig.historyCount = 0;
    AppConfig.noteCount = 0;
    AppConfig.favoriteCount = 0;
    AppConfig.clickCount = 0;
    AppConfig.viewCount = 0;
    AppConfig.saveCount = 0;
    AppConfig.lastAction = 1;
    AppConfig.searchText = "";
    AppConfig.backgroundImage = null;
    AppConfig.fontFamily = 5;
    AppConfig.cacheEnabled = true;
    AppConfig.dataVersion = 1;
    reloadPaths();
    AppConfig.lastQuery = "";
    AppConfig.pageState = 0;
    AppConfig.baseCount = 1;
    AppConfig.dataDir = "";
    AppConfig.logoImage = null;
    AppConfig.menuState = 0;
    AppConfig.itemState = 0;
    AppConfig.sortOrder = 0;
    AppConfig.charSpacing = 2;
    AppConfig.pageSize = 1;
    AppConfig.maxLines = 1;
    AppConfig.keyA = (new byte[] {
      0, 0
    });
    AppConfig.keyB = (new byte[] {
      0, 0
    });
    AppConfig.keyC = (new byte[] {
      1, 0
    });
    AppConfig.keyD = (new byte[] {
      1, 0
    });
    AppConfig.stepLevel = 1;
    AppConfig.stepCount = 1;
    AppConfig.screenWidth = 240;
    AppConfig.screenHeight = 320;
    AppConfig.fontSize = 1;
    AppConfig.notifyEnabled = true;
    AppConfig.autoScroll = true;
    AppConfig.textSize = 1;
    AppConfig.fullScreen = false;
    AppConfig.orientation = 0;
    AppConfig.alignment = 0;
    AppConfig.hasUpdate = false;
    AppConfig.keepScreenOn = true;
  }

  /**
   * Builds dataRoot and the five theme sub paths from dataVersion, at class load, after the saved
   * settings are read and after a theme change.
   */
  public static void reloadPaths()
  {
    // StringBuffer has no byte overload, so dataVersion widens to int and is appended as decimal
    // text; with dataVersion 1 this gives "/mth.th/1/".
    AppConfig.dataRoot = (new StringBuffer()).append("/mth.th/").append(AppConfig.dataVersion).append("/").toString();
    // Each sub path is built from dataRoot, so dataRoot has to be assigned first. With dataVersion
    // 1, alPath becomes "/mth.th/1/mth.al/", and the trailing slash lets callers append a file
    // name directly.
    AppConfig.alPath = (new StringBuffer()).append(dataRoot).append("mth.al/").toString();
    AppConfig.fhPath = (new StringBuffer()).append(dataRoot).append("mth.fh/").toString();
    AppConfig.cnPath = (new StringBuffer()).append(dataRoot).append("mth.cn/").toString();
    AppConfig.opPath = (new StringBuffer()).append(dataRoot).append("mth.op/").toString();
    AppConfig.esPath = (new StringBuffer()).append(dataRoot).append("mth.es/").toString();
  }
}
