/*
 * Runnable that, when run, calls PuzzleCanvas.startGame on the canvas it was built with.
 */
package Prilavel.com.HablolMatin;

final class PageRunnable implements Runnable {
    private final PuzzleCanvas owner;

    PageRunnable(PuzzleCanvas owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        PuzzleCanvas.startGame(owner);
    }

}
