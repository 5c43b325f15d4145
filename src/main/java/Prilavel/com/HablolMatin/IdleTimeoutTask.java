/*
 * Ends a multi-tap entry when run: clears the bar's held-key flag, commits the pending key, zeroes
 * the cycle index and repaints the host.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class IdleTimeoutTask extends TimerTask {

    private final SoftKeyBar owner;

    public IdleTimeoutTask(SoftKeyBar bar) {
        owner = bar;
    }

    public final void run() {
        SoftKeyBar.clearKeyHeld(owner);
        SoftKeyBar.commitPending(owner);
        SoftKeyBar.resetCycleIndex(owner);
        SoftKeyBar.repaintNow(owner);
    }
}
