/*
 * Loads a page for ReaderCanvas6 off the calling thread. It seeks the data source to the page, or
 * to the chapter when AppConfig.keepScreenOn is off, and then builds the layout and the cursor
 * timer. It clears the canvas's rendering and loadPending flags and repaints.
 */
package Prilavel.com.HablolMatin;

final class LoadTask2 implements Runnable {
    private final ReaderCanvas6 canvas;

    LoadTask2(ReaderCanvas6 canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        boolean loaded;
        // The source is chosen the same way as in computeLayout, so the seek matches the bytes it
        // later reads.
        if (AppConfig.keepScreenOn) {
            ReaderCanvas6.prepareDataSource();
            loaded = AppConfig.mainApp.fontScreen.seekIndex(ReaderCanvas6.getPageIndex(canvas));
        } else {
            ReaderCanvas6.prepareDataSourceFull();
            loaded = AppConfig.mainApp.fontScreen.seekIndex((short)ReaderCanvas6.getChapter(canvas));
        }

        // On failure both flags are cleared without a layout, so paint copies whatever
        // AppConfig.logoImage already holds.
        if (!loaded) {
            ReaderCanvas6.clearRendering(canvas);
            ReaderCanvas6.clearLoadPending(canvas);
            return;
        }

        ReaderCanvas6.computeLayoutTask(canvas);
        ReaderCanvas6.scheduleRefreshTask(canvas);
        ReaderCanvas6.clearRendering(canvas);
        ReaderCanvas6.clearLoadPending(canvas);
        canvas.repaint();
    }
}
