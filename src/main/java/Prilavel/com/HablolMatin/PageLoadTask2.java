/*
 * Runnable wrapper that calls PageController.onReturn for the controller it was built with.
 */
package Prilavel.com.HablolMatin;

final class PageLoadTask2 implements Runnable
{
    private final PageController screen;
    
    PageLoadTask2(final PageController screen) {
        this.screen = screen;
    }
    
    public final void run() {
        PageController.onReturn(this.screen);
    }
}
