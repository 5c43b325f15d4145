/*
 * Runnable that, when run, calls MainCanvas.resetCanvas on the canvas it was built with.
 */
package Prilavel.com.HablolMatin;

final class AnimatorRunnable implements Runnable {
    private final MainCanvas owner;

    AnimatorRunnable(MainCanvas owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        MainCanvas.resetCanvas(owner);
    }

}
