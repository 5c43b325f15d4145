/*
 * Runnable holding one MainCanvas3 and, when run, passing it to the static MainCanvas3.resume.
 */
package Prilavel.com.HablolMatin;

final class ContentRunner implements Runnable
{
    private final MainCanvas3 owner;

    ContentRunner(MainCanvas3 owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        MainCanvas3.resume(owner);
    }
}
