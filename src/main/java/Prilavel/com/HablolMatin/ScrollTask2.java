/*
 * Moves a scroll offset two pixels per timer tick and makes the host panel's canvas repaint
 * straight away. ListPanel stores the buffer and limit here and reads or resets offset through the
 * static accessors.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class ScrollTask2 extends TimerTask
{

    /**
     * Grows when auto-scroll or fullScreen is on and shrinks otherwise, returning to 0 once its
     * magnitude reaches limit; with limit 10 it runs 2, 4, 6, 8, then 0.
     */
    private int offset;
    /**
     * With the default 0 every tick resets offset to 0, so setLimit has to be called before any
     * movement shows.
     */
    private int limit;
    private byte buffer[];
    private final ListPanel host;

    // invoked periodically to scroll the text view
    public final void run()
    {
        ListPanel h = host;
        // if auto-scroll or zoomed (fullscreen) is active,
        // advance forward; otherwise move backward (scrollback)
        if (AppConfig.autoScroll || AppConfig.fullScreen) {
            offset += 2;
            if (offset >= limit) {
                offset = 0;
            }
        } else {
            offset -= 2;
            if (-offset >= limit) {
                offset = 0;
            }
        }
        // serviceRepaints makes the paint finish before run returns.
        h.canvas.repaint();
        h.canvas.serviceRepaints();
    }

    public ScrollTask2(ListPanel menucontroller)
    {
        host = menucontroller;
        offset = 0;
        buffer = null;
    }

    // static accessors for the private fields
    static byte[] setBuffer(ScrollTask2 scrolltask2, byte b[]) {
        return scrolltask2.buffer = b;
    }

    static int resetOffset(ScrollTask2 scrolltask2) {
        return scrolltask2.offset = 0;
    }

    static int setLimit(ScrollTask2 scrolltask2, int i) {
        return scrolltask2.limit = i;
    }

    static byte[] getBuffer(ScrollTask2 scrolltask2) {
        return scrolltask2.buffer;
    }

    static int getOffset(ScrollTask2 scrolltask2) {
        return scrolltask2.offset;
    }

}
