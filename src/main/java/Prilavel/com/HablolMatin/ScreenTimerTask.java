/*
 * TimerTask that steps a ChapterSession. Each tick calls stepForward until the read state reports
 * the end; it then cancels itself and turns the page forward.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class ScreenTimerTask extends TimerTask
{
    private final ChapterSession controller;
    
    private ScreenTimerTask(final ChapterSession controller) {
        this.controller = controller;
    }
    
    public final void run() {
        if (!ChapterSession.getReadState(this.controller).atEnd) {
            this.controller.stepForward();
            return;
        }
        this.cancel();
        this.controller.pageForward();
    }
    
    ScreenTimerTask(final ChapterSession chapterSession, final byte b) {
        this(chapterSession);
    }
}
