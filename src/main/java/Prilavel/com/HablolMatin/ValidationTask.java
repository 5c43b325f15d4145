/*
 * Saves the reader's selected text, keyed by page index when AppConfig.keepScreenOn is set and by
 * chapter otherwise. It then clears the selection and opens the reader's menu with a message
 * chosen from the save result.
 */
package Prilavel.com.HablolMatin;

final class ValidationTask
  implements Runnable
{
  private final ReaderCanvas6 viewer;

  ValidationTask(ReaderCanvas6 paramReaderCanvas6)
  {
    viewer = paramReaderCanvas6;
  }

  public final void run()
  {
    TafsirFileSaver localTafsirFileSaver = new TafsirFileSaver();
    if (AppConfig.keepScreenOn)
      localTafsirFileSaver.setContent(ReaderCanvas6.getSelectedText(viewer), ReaderCanvas6.getPageIndex(viewer));
    else
      localTafsirFileSaver.setContent(ReaderCanvas6.getSelectedText(viewer), ReaderCanvas6.getChapter(viewer));
    byte i = localTafsirFileSaver.saveFile();
    // The selected text is cleared whatever the save returned.
    ReaderCanvas6.clearSelectedText(viewer);
    // Same encoded messages as in DataLoadTask. Result -1 opens the menu with the first and 0 with
    // the third; other results open nothing.
    byte[][] arrayOfByte = { { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54, 1, 18, 17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 } };
    switch (i)
    {
    default:
      break;
    case -1:
      ReaderCanvas6.openMenu(viewer, arrayOfByte[0]);
      break;
    case 0:
      ReaderCanvas6.openMenu(viewer, arrayOfByte[2]);
    }
  }
}
