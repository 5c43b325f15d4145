/*
 * Runnable whose run passes its stored ContentsScreen to the static ContentsScreen.resume.
 */
package Prilavel.com.HablolMatin;

final class SaveRunnable implements Runnable
{
  private final ContentsScreen saver;
  
  SaveRunnable(ContentsScreen saver) {
    this.saver = saver;
  }
  
  public final void run()
  {
    ContentsScreen.resume(this.saver);
  }
}
