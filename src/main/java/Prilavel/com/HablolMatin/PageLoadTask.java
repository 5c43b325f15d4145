/*
 * Background job that refreshes the data path, then seeks the index for the reader's chapter; the
 * page text is reloaded and repainted only when the seek succeeds, and the painting and loading
 * flags are cleared either way.
 */
package Prilavel.com.HablolMatin;

final class PageLoadTask implements Runnable {
   private final ReaderCanvas2 reader;


   PageLoadTask(ReaderCanvas2 reader) {
      this.reader = reader;
   }

   public final void run() {
      ReaderCanvas2.refreshData();
      if(!AppConfig.mainApp.fontScreen.seekIndex(ReaderCanvas2.getChapter(this.reader))) {
         ReaderCanvas2.clearPainting(this.reader);
         ReaderCanvas2.clearLoading(this.reader);
      } else {
         ReaderCanvas2.reloadText(this.reader);
         ReaderCanvas2.clearPainting(this.reader);
         ReaderCanvas2.clearLoading(this.reader);
         this.reader.repaint();
      }

   }
}
