/*
 * Background thread that, every four seconds, requests garbage collection and, while
 * VolumePanel.lightOn is set and VolumePanel.volume is positive, reapplies that volume as the
 * backlight level; an interrupt ends it.
 */
package Prilavel.com.HablolMatin;

import com.nokia.mid.ui.DeviceControl;

public final class BacklightKeeper extends Thread {
    private boolean keepRunning = true;

    public final void run() {
        do {
            try {
                Runtime.getRuntime().gc();

                if (VolumePanel.lightOn && VolumePanel.volume > 0) {
                    DeviceControl.setLights(0, VolumePanel.volume);
                }
                sleep(4000);
            } catch (InterruptedException e) {
                return;
            }
        } while (keepRunning);
    }
}
