/*
 * Reloads a ChapterSession's page after syncing its current page. AppConfig.keepScreenOn chooses
 * between preparing caches and seeking the page index, or releasing caches and seeking the surah
 * index. If the seek fails, the back dialog is shown instead. Either way the resizing and loading
 * flags are cleared and the session repaints.
 */
package Prilavel.com.HablolMatin;

final class ScreenCheckTask implements Runnable
{
    private final ChapterSession screen;
    
    ScreenCheckTask(final ChapterSession screen) {
        this.screen = screen;
    }
    
    public final void run() {
        ChapterSession.syncCurrentPage(this.screen);
        boolean opened = false;
        if (AppConfig.keepScreenOn) {
            this.screen.prepareCaches();
            opened = ChapterSession.getApp(this.screen).fontScreen.seekIndex(ChapterSession.getPageIndex(this.screen));
        }
        else {
            this.screen.releaseCaches();
            opened = ChapterSession.getApp(this.screen).fontScreen.seekIndex(ChapterSession.getSurahIndex(this.screen));
        }
        if (!opened) {
            ChapterSession.showBackDialog(this.screen);
            ChapterSession.clearResizing(this.screen);
            ChapterSession.clearLoading(this.screen);
            this.screen.repaint();
            return;
        }
        ChapterSession.reloadPage(this.screen);
        ChapterSession.clearResizing(this.screen);
        ChapterSession.clearLoading(this.screen);
        this.screen.repaint();
    }
}
