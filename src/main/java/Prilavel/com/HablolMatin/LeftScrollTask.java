/*
 * Animates one step of a leftward carousel scroll on a MenuCanvas. Each run moves scrollX down by
 * the current item gap, adjusts the gap and per-item offsets, repaints, and schedules a fresh task
 * on the canvas timer after the frame delay. Once scrollX reaches -distance the step ends: the
 * selected and offset indexes advance with wraparound over 11 items, the visible items are
 * rebuilt, scrolling is cleared and nothing is rescheduled.
 */
package Prilavel.com.HablolMatin;

import java.util.TimerTask;

final class LeftScrollTask
        extends TimerTask {
    private final MenuCanvas owner;
    private short distance;


    public LeftScrollTask(MenuCanvas mc, short i) {
        owner = mc;
        distance = i;
    }

    public final void run() {
        // A positive scrollX belongs to a rightward scroll, so this task stops without
        // rescheduling.
        if (MenuCanvas.getScrollX(owner) > 0) {
            return;
        }
        System.out.println(new StringBuffer(" Left : Dis :").append(distance).append(" -dif :").append(MenuCanvas.getItemGap(owner)).append(" -horIndex  : ").append(MenuCanvas.getScrollX(owner)).toString());
        // Resetting the gap to itemSize / 3 gives the next scroll its starting speed.
        if (MenuCanvas.getScrollX(owner) <= -1 * distance) {
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / 3));
            MenuCanvas.resetScrollX(owner);
            // Index 10 wraps to 0, matching the 11 item images.
            if (MenuCanvas.getSelectedIndex(owner) == 10) {
                MenuCanvas.setSelectedIndex(owner, (byte) 0);
            } else {
                MenuCanvas.incrementSelectedIndex(owner);
            }
            MenuCanvas.reloadTitleImage(owner);
            if (MenuCanvas.getOffsetIndex(owner) == 10) {
                MenuCanvas.setOffsetIndex(owner, (byte) 0);
            } else {
                MenuCanvas.incrementOffsetIndex(owner);
            }
            // Refills the visible window from itemImages modulo 11: offset 9 with 5 items shows
            // images 9, 10, 0, 1, 2.
            for (int i = MenuCanvas.getOffsetIndex(owner); i < MenuCanvas.getOffsetIndex(owner) + MenuCanvas.getItemCount(owner); i++) {
                MenuCanvas.getVisibleItems(owner)[i - MenuCanvas.getOffsetIndex(owner)] = MenuCanvas.getItemImages(owner)[i % 11];
                MenuCanvas.getItemOffsets(owner)[i - MenuCanvas.getOffsetIndex(owner)] = 0;
            }

            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = 3 * MenuCanvas.getItemSize(owner);
            MenuCanvas.clearScrolling(owner);
            owner.repaint();
            return;
        } else if (MenuCanvas.getScrollX(owner) <= -1 * (distance - 10)) {
            MenuCanvas.setItemGap(owner, (byte) 1);
        } else if (MenuCanvas.getScrollX(owner) <= -1 * (distance - MenuCanvas.getItemSize(owner) / 2)) {
            int i = 6;
            if (AppConfig.fontSize == 2) {
                i = 8;
            }
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / i));
        } else if (MenuCanvas.getScrollX(owner) <= -1 * (distance - 2 * MenuCanvas.getItemSize(owner) / 3)) {
            int i = 8;
            if (AppConfig.fontSize == 2) {
                i = 10;
            }
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / i));
        }

        // These equality tests fire only when scrollX lands exactly on the value. Near the end,
        // the item right of centre grows to itemSize, then 2 * itemSize, then 3 * itemSize. On the
        // first two ticks the centre item shrinks.
        if (MenuCanvas.getScrollX(owner) == -1 * (distance - 5)) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) == -1 * (distance - 3)) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = 2 * MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) < -1 * (distance - 2)) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) + 1] = 3 * MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) == 0) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) == -1 * MenuCanvas.getItemGap(owner)) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = 0;
        }
        MenuCanvas.decreaseScrollX(owner, (int) MenuCanvas.getItemGap(owner));
        // A new task is created each tick because a TimerTask can be scheduled only once.
        MenuCanvas.getTimer(owner).schedule(new LeftScrollTask(owner, distance), MenuCanvas.getFrameDelay(owner));
        owner.repaint();
    }
}
