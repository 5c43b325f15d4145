/*
 * Runnable that calls ReaderCanvas6.loadPage for the canvas it holds.
 */
package Prilavel.com.HablolMatin;

final class RenderTask implements Runnable {
    private final ReaderCanvas6 canvas;

    RenderTask(ReaderCanvas6 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        ReaderCanvas6.startLoad(canvas);
    }
}
