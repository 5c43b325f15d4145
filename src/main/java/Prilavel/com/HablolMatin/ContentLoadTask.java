/*
 * Runnable wrapper that lets DownloadScreen.paint hand the first content load to
 * DownloadScreen.loadContent.
 */
package Prilavel.com.HablolMatin;

final class ContentLoadTask implements Runnable
{
    private final DownloadScreen canvas;
    
    ContentLoadTask(final DownloadScreen canvas) {
        this.canvas = canvas;
    }
    
    public final void run() {
        DownloadScreen.loadContent(this.canvas);
    }
}
