/*
 * Timer task that, on each tick, toggles ReaderCanvas6's scrolling flag, requests a redraw and
 * repaints the viewer.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class CursorBlinkTask2 extends TimerTask
{
  private final ReaderCanvas6 viewer;

  public final void run()
  {
    ReaderCanvas6.setScrolling(viewer, !ReaderCanvas6.isScrolling(viewer));
    ReaderCanvas6.requestRedraw(viewer);
    viewer.repaint();
  }

  public CursorBlinkTask2(ReaderCanvas6 paramReaderCanvas6)
  {
    viewer = paramReaderCanvas6;
  }
}
