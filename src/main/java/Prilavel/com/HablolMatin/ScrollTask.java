/*
 * Timer task that moves a ScrollPanel's selected-row scroll offset by 2 px per run and makes the
 * panel's canvas repaint at once. The panel fills data, offset and max through the static setters
 * before scheduling and reads data and offset when painting. The offset falls when both
 * AppConfig.autoScroll and fullScreen are off and rises otherwise, and it returns to 0 once its
 * size reaches max.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {
   private int max;
   private int offset;
   private byte[] data;
   private final ScrollPanel owner;

   public final void run() {
      ScrollPanel.isSupported();
      if(!AppConfig.autoScroll && !AppConfig.fullScreen) {
         this.offset -= 2;
         // For example, with max 100 the offset reaches -100 after 50 runs and wraps to 0.
         if(-this.offset >= this.max) {
            this.offset = 0;
         }
      } else {
         this.offset += 2;
         if(this.offset >= this.max) {
            this.offset = 0;
         }
      }

      ScrollPanel.getCanvas(this.owner).repaint();
      ScrollPanel.getCanvas(this.owner).serviceRepaints();
   }

   public ScrollTask(ScrollPanel owner) {
      this.owner = owner;
      this.offset = 0;
      this.data = null;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final int getMax() {
      return this.max;
   }

   public final int getOffset() {
      return this.offset;
   }

   static byte[] getDataOf(ScrollTask task) {
      return task.data;
   }

   static int getOffsetOf(ScrollTask task) {
      return task.offset;
   }

   static byte[] setDataOf(ScrollTask task, byte[] data) {
      task.data = data;
      return data;
   }

   static int setOffsetOf(ScrollTask task, int offset) {
      task.offset = offset;
      return offset;
   }

   static int setMaxOf(ScrollTask task, int max) {
      task.max = max;
      return max;
   }
}
