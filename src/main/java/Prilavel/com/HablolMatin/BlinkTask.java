/*
 * Timer task that flips its bar's blink flag, marks a repaint pending, and repaints the host only
 * while a blink task is still registered.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {

    private final SoftKeyBar owner;

    public final void run() {
        SoftKeyBar.setBlinkState(owner, !SoftKeyBar.getBlinkState(owner));
        SoftKeyBar.markPending(owner);

        if (SoftKeyBar.getBlinkTask(owner) != null) {
            SoftKeyBar.repaintNow(owner);
        }
    }

    public BlinkTask(SoftKeyBar bar) {
        owner = bar;
    }
}
