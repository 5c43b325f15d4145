/*
 * Lets the transition canvas move on at once: marks it ready, then feeds it a synthetic key press.
 */
package Prilavel.com.HablolMatin;

final class AutoAdvanceTask2 implements Runnable {
    private final TransitionCanvas canvas;

    AutoAdvanceTask2(TransitionCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.ready = true;
        canvas.keyPressed(-5);
    }
}
