/*
 * Timer task whose each run passes the tick to PagerController.onTimerTick for the controller it
 * was built with.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

public final class AutoAdvanceTask extends TimerTask {
    private final PagerController owner;

    public final void run() {
        PagerController.onTimerTick(owner);
    }


    public AutoAdvanceTask(PagerController pagerController) {
        this.owner = pagerController;
    }
}
