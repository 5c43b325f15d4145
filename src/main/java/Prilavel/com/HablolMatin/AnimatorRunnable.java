package Prilavel.com.HablolMatin;

/**
 * Calls BookmarkScreen.resetCanvas with its owner when run.
 */
final class AnimatorRunnable implements Runnable {
    private final BookmarkScreen owner;

    AnimatorRunnable(BookmarkScreen owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        BookmarkScreen.resetCanvas(owner);
    }

}
