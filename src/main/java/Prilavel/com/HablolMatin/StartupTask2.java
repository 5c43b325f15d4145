/*
 * Runs the work that follows the last transition page. It records whether pointer events exist and
 * advances the settings screen. When text size is 1, it copies the font size into the page and
 * layout indices. It then builds and initializes the menu canvas and hands off to the next screen.
 */
package Prilavel.com.HablolMatin;

final class StartupTask2 implements Runnable
{
    
    private final TransitionCanvas canvas;
    

    StartupTask2(TransitionCanvas canvas) {
    	this.canvas = canvas;
    }

    public final void run() {
        GestureDetector.active = canvas.hasPointerEvents();
        AppConfig.mainApp.settingsScreen.advance();
        // Font sizes outside 0–2 leave both indices as they were.
        if (AppConfig.textSize == 1) {
            switch (AppConfig.fontSize) {
                case 0: {
                    PageRenderer.pageIndex = 0;
                    TextLayout.currentIndex = 0;
                    break;
                }
                case 1: {
                    PageRenderer.pageIndex = 1;
                    TextLayout.currentIndex = 1;
                    break;
                }
                case 2: {
                    PageRenderer.pageIndex = 2;
                    TextLayout.currentIndex = 2;
                }
            }
        }
        // The menu canvas must exist before openNextScreen, which shows it directly when text size
        // is not 1.
        AppConfig.mainApp.gameCanvas = new MenuCanvas();
        AppConfig.mainApp.gameCanvas.init();
        TransitionCanvas.openNextScreen(this.canvas);
    }
}
