package Prilavel.com.HablolMatin;

import java.util.TimerTask;

/**
 * Timer task that repeatedly calls redoMove() on the PuzzleCanvas
 * until its board reports atEnd, then cancels itself.
 */
final class PageTimerTask extends TimerTask {
    private final PuzzleCanvas owner;

    private PageTimerTask( PuzzleCanvas owner) {
        super();
        this.owner = owner;
    }

    /**
     * Each tick replays one move. Once the board is atEnd the task cancels itself, so no more
     * ticks come, and clears the panel.
     */
    public final void run() {
        if (!PuzzleCanvas.getBoard(owner).atEnd) {
            owner.redoMove();
            return;
        }

        this.cancel();
        PuzzleCanvas.nullPanel();
        System.out.println("in  next Page ");
    }

    /**
     * The byte argument is ignored.
     */
    PageTimerTask( PuzzleCanvas owner,  byte unused) {
        this(owner);
    }

}
