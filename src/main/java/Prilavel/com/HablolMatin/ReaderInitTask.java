/*
 * Runnable that runs initReader for its canvas on the thread started from paint.
 */
package Prilavel.com.HablolMatin;

final class ReaderInitTask implements Runnable {
   private final ReaderCanvas2 reader;


   ReaderInitTask(ReaderCanvas2 reader) {
      this.reader = reader;
   }

   public final void run() {
      ReaderCanvas2.initReader(this.reader);
   }
}
