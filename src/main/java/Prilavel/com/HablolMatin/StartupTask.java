/*
 * Calls ListScreen.isHorizontal, then asks fontScreen to seek index 1. A false result refreshes
 * the canvas and a true one shows the dialog.
 */
package Prilavel.com.HablolMatin;

final class StartupTask implements Runnable {
    private final ListScreen screen;

    StartupTask(ListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ListScreen.isHorizontal(screen);
        if (!ListScreen.getMainApp(screen).fontScreen.seekIndex(1)) {
            ListScreen.refreshCanvas(screen);
        } else {
            ListScreen.showDialog(screen);
        }
    }

}
