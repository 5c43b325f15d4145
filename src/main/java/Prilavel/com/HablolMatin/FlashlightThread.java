/*
 * Turns device light 0 to level 50 on its own thread; VolumePanel.lightOn ends true only if that
 * call doesn't throw.
 */
package Prilavel.com.HablolMatin;

import com.nokia.mid.ui.DeviceControl;

public final class FlashlightThread extends Thread {
    public final void run() {
        try {
            VolumePanel.lightOn = false;
            DeviceControl.setLights(0, 50);
        } catch (Exception e) {
            VolumePanel.lightOn = false;
            return;
        }
        VolumePanel.lightOn = true;
    }
}
