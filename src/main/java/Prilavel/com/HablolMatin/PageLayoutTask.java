/*
 * Runnable wrapper around the page canvas's relayout, which paint uses to start a pending load.
 */
package Prilavel.com.HablolMatin;

final class PageLayoutTask
  implements Runnable
{
  private final PageReaderCanvas canvas;

  PageLayoutTask(PageReaderCanvas paramPageReaderCanvas)
  {
    canvas = paramPageReaderCanvas;
  }

  public final void run()
  {
    PageReaderCanvas.triggerRelayout(canvas);
  }
}
