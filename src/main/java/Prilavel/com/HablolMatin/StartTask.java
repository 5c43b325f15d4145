/*
 * Runnable that performs ListScreen.startScreen for the screen it was constructed with.
 */
package Prilavel.com.HablolMatin;

final class StartTask implements Runnable
{

    public final void run()
    {
        ListScreen.startScreen(screen);
    }

    private final ListScreen screen;

    StartTask(ListScreen listscreen)
    {
        screen = listscreen;
    }
}
