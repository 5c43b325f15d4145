/*
 * Wraps a canvas so that QuranCanvas.finishLoading can be passed around and run as a Runnable.
 */
package Prilavel.com.HablolMatin;

final class PaintTask implements Runnable {
	private final QuranCanvas canvas;
	
	PaintTask(final QuranCanvas QuranCanvas)
    {
        canvas = QuranCanvas;
    }

    public final void run()
    {
    	QuranCanvas.finishLoading(canvas);
    }
}
