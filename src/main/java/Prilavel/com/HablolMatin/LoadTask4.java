/*
 * Runnable that passes its PageSelection to PageSelection.loadContent when run, doing nothing
 * else.
 */
package Prilavel.com.HablolMatin;

final class LoadTask4 implements Runnable {
    private final PageSelection target;

    LoadTask4(PageSelection target) {
        this.target = target;
    }

    public final void run() {
        PageSelection.loadContent(this.target);
    }
}
