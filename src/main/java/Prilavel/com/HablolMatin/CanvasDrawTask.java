/*
 * Runnable holding one MainCanvas2 and, when run, passing it to MainCanvas2.initAsync for deferred
 * setup.
 */
package Prilavel.com.HablolMatin;

final class CanvasDrawTask implements Runnable
{
    private final MainCanvas2 canvas;

    CanvasDrawTask(MainCanvas2 c)
    {
        canvas = c;
    }

    public final void run()
    {
        MainCanvas2.initAsync(canvas);
    }
}
