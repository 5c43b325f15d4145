/*
 * Blinks the view's cursor: each timer tick flips cursorMoved, flags the cursor for drawing and
 * repaints, so paint alternately shows and hides it.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class
CursorBlinkTask3
        extends
TimerTask {
    private final TextViewCanvas view;

    public final void run() {
        TextViewCanvas.setSelecting(this.view, !TextViewCanvas.isCursorMoved(this.view));
        TextViewCanvas.markCursorDirty(this.view);
        this.view.repaint();
    }

    public CursorBlinkTask3(final TextViewCanvas view) {
        this.view = view;
    }
}
