/*
 * Runs ReadingCanvas.initialize for the given canvas; paint starts it on a new thread.
 */
package Prilavel.com.HablolMatin;

final class ScreenStarter implements Runnable {
    private final ReadingCanvas screen;

    ScreenStarter(ReadingCanvas base) {
        this.screen = base;
    }

    public final void run() {
        ReadingCanvas.initialize(this.screen);
    }
}
