/*
 * Wraps GameCanvas2.startGame as a Runnable, which paint hands to a Thread.
 */
package Prilavel.com.HablolMatin;

final class RenderTask2 implements Runnable {

    private final GameCanvas2 canvas;

    RenderTask2(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        GameCanvas2.startGame(canvas);
    }
}
