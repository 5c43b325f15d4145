package Prilavel.com.HablolMatin;

import java.util.TimerTask;

/**
 * Timer task that repeatedly calls navigateDown() on the BookmarkScreen
 * until its reader state reports atEnd, then cancels itself and calls nextPage().
 */
final class AnimatorTimerTask extends TimerTask {
    private final MainCanvas owner;

    private AnimatorTimerTask(MainCanvas owner) {
        super();
        this.owner = owner;
    }

    /**
     * Each tick moves down one step. At atEnd the task cancels itself before calling nextPage, so
     * that tick is the last one.
     */
    public final void run() {
        if (!MainCanvas.getReaderState(owner).isLast) {
            owner.navigateDown();
            return;
        }

        this.cancel();
        owner.nextPage();
    }

    /**
     * The byte argument is ignored.
     */
    AnimatorTimerTask( MainCanvas owner,  byte unused) {
        this(owner);
    }

}
