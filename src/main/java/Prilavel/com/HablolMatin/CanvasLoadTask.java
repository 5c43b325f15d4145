/*
 * Wraps BoardCanvas.initialize in a Runnable so that paint can load the board through a Thread.
 */
package Prilavel.com.HablolMatin;

final class CanvasLoadTask implements Runnable {
    private final BoardCanvas canvas;

    CanvasLoadTask(BoardCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        BoardCanvas.initialize(this.canvas);
    }
}
