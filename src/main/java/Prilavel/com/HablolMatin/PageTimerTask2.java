/*
 * TimerTask that steps a PageController. Each tick selects the next item until the page state
 * reports the last page; it then cancels itself and moves to the next page.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class PageTimerTask2 extends TimerTask
{
    private final PageController controller;
    
    private PageTimerTask2(final PageController controller) {
        this.controller = controller;
    }
    
    public final void run() {
        if (!PageController.getPageState(this.controller).lastPage) {
            this.controller.selectNext();
            return;
        }
        this.cancel();
        this.controller.nextPage();
    }
    
    PageTimerTask2(final PageController pageController, final byte b) {
        this(pageController);
    }
}
