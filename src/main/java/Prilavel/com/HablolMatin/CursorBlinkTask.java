/*
 * Timer task that toggles the editor's cursor visibility on each run and asks the editor's canvas
 * to repaint.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class CursorBlinkTask extends TimerTask {

    private final NumberEditor owner;

    CursorBlinkTask(NumberEditor editor) {
        owner = editor;
    }

    public final void run() {
        owner.cursorShown = !owner.cursorShown;
        owner.canvas.repaint();
    }
}
