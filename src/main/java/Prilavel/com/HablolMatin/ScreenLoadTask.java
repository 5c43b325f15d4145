/*
 * Runnable wrapper that calls ChapterSession.resumeReader for the session it was built with.
 */
package Prilavel.com.HablolMatin;

final class ScreenLoadTask implements Runnable
{
    private final ChapterSession screen;
    
    ScreenLoadTask(final ChapterSession screen) {
        this.screen = screen;
    }
    
    public final void run() {
        ChapterSession.resumeReader(this.screen);
    }
}
