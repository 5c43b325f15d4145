/*
 * Reloads a PageController's page after syncing its position. AppConfig.keepScreenOn chooses
 * whether the controller saves or restores its page state, and whether the shared ContentStore
 * seeks the current item or the start index. If the seek fails, the intro is shown instead of
 * reloading. Either way the repainting and busy flags are cleared and the controller repaints.
 */
package Prilavel.com.HablolMatin;

final class PageCheckTask implements Runnable
{
    private final PageController screen;
    
    PageCheckTask(final PageController screen) {
        this.screen = screen;
    }
    
    public final void run() {
        PageController.syncPosition(this.screen);
        boolean opened = false;
        if (AppConfig.keepScreenOn) {
            this.screen.savePageState();
            opened = PageController.getGame(this.screen).fontScreen.seekIndex(PageController.getCurrentItem(this.screen));
        }
        else {
            this.screen.restorePageState();
            opened = PageController.getGame(this.screen).fontScreen.seekIndex(PageController.getStartIndex(this.screen));
        }
        if (!opened) {
            PageController.showIntro(this.screen);
            PageController.clearRepainting(this.screen);
            PageController.clearBusy(this.screen);
            this.screen.repaint();
            return;
        }
        PageController.reloadCurrent(this.screen);
        PageController.clearRepainting(this.screen);
        PageController.clearBusy(this.screen);
        this.screen.repaint();
    }
}
