/*
 * Background job started after a selection is rendered. It saves the canvas's page image under the
 * current page number, or saves with no text when there is no image, then reports the outcome in
 * the canvas overlay.
 */
package Prilavel.com.HablolMatin;

final class DataLoadTask
  implements Runnable
{
  private final PageReaderCanvas canvas;

  DataLoadTask(PageReaderCanvas paramPageReaderCanvas)
  {
    canvas = paramPageReaderCanvas;
  }

  public final void run()
  {
    byte i;
    // The saver's byte result decides which overlay message follows.
    if (PageReaderCanvas.getPageImage(canvas) == null)
    {
      TafsirFileSaver localObject = new TafsirFileSaver();
      localObject.setContent(PageReaderCanvas.emptyText(), PageReaderCanvas.getPageNumber(canvas));
      i = localObject.saveFile();
    }
    else
    {
      ScreenshotSaver localObject = new ScreenshotSaver();
      localObject.setImage(PageReaderCanvas.getPageImage(canvas), PageReaderCanvas.getPageNumber(canvas));
      i = localObject.save();
    }
    PageReaderCanvas.emptyTitle();
    // Encoded overlay messages. A result of -1 shows the first and 0 shows the third; any other
    // result shows nothing.
    byte[][] arrayOfByte = { { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 21, 33, 66, 13, -33, 24, 22, 31, -33, 2, 1, 68, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 54, 1, 18, 17, 113, -33, 5, 110, 95, 112, -33, 29, 22, 13, 0, 28, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 }, { 59, 9, 33, 13, 28, -33, 15, 1, 61, 30, -33, 2, 13, -33, 12, 26, 30, -33, 102, 1, 12, 4, -33, 54, 1, 18, 17, 113, -33, 2, 1, -33, 21, 27, 18, 99, 33, 41, -33, 2, 113, -33, 0, 5, 22, 1, 20, -33, 12, 15, 33, 11, -33, -51 } };
    switch (i)
    {
    default:
      break;
    case -1:
      PageReaderCanvas.openOverlay(canvas, arrayOfByte[0]);
      break;
    case 0:
      PageReaderCanvas.openOverlay(canvas, arrayOfByte[2]);
    }
  }
}
