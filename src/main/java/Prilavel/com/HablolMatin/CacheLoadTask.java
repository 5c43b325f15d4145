/*
 * Finishes a cached page load for a DownloadScreen: it reopens the shared PageReader on the
 * screen's page path, then either shows the message overlay or reloads the page. Either way it
 * clears the screen's rendering and loading flags and repaints, so paint leaves its loading
 * branch.
 */
package Prilavel.com.HablolMatin;

final class CacheLoadTask implements Runnable
{
    private final DownloadScreen canvas;
    
    CacheLoadTask(final DownloadScreen canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        final ContentStore fontScreen = DownloadScreen.getMidlet(this.canvas).fontScreen;
        final String pagePath = DownloadScreen.getPagePath(this.canvas);
        final boolean useCache = DownloadScreen.getUseCache(this.canvas);
        boolean openAt;
        if (useCache) {
            // The reader is created once on the shared ContentStore and kept there for later
            // loads.
            if (fontScreen.fastReader == null) {
                fontScreen.fastReader = new PageReader();
            }
            final PageReader reader = fontScreen.fastReader;
            reader.close();
            openAt = reader.loadOffsets(pagePath);
        }
        else {
            openAt = true;
        }
        // When loadOffsets returns false, the overlay is drawn instead of page text.
        if (!openAt) {
            DownloadScreen.showOverlay(this.canvas);
            DownloadScreen.clearRendering(this.canvas);
            DownloadScreen.clearLoading(this.canvas);
            this.canvas.repaint();
            return;
        }
        DownloadScreen.reloadContent(this.canvas);
        DownloadScreen.clearRendering(this.canvas);
        DownloadScreen.clearLoading(this.canvas);
        this.canvas.repaint();
    }
}
