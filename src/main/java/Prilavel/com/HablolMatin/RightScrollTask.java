package Prilavel.com.HablolMatin;

import java.util.TimerTask;

/**
 * One frame of a right scroll. It mirrors LeftScrollTask with positive scrollX, moving toward
 * +distance.
 */
final class RightScrollTask
        extends TimerTask {
    private final MenuCanvas owner;
    private short distance;


    public RightScrollTask(MenuCanvas mc, short i) {
        owner = mc;
        distance = i;
    }

    public final void run() {
        // A negative scrollX ends this chain of tasks.
        if (MenuCanvas.getScrollX(owner) < 0) {
            return;
        }
        System.out.println(new StringBuffer(" Right : Dis :").append(distance).append(" -dif :").append(MenuCanvas.getItemGap(owner)).append(" -horIndex  : ").append(MenuCanvas.getScrollX(owner)).toString());
        // End of scroll: the selection and offset step back, wrapping from 0 to 10, and the
        // visible items are rebuilt around the new center.
        if (MenuCanvas.getScrollX(owner) >= distance) {
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / 3));
            MenuCanvas.resetScrollX(owner);
            if (MenuCanvas.getSelectedIndex(owner) == 0) {
                MenuCanvas.setSelectedIndex(owner, (byte) 10);
            } else {
                MenuCanvas.decrementSelectedIndex(owner);
            }
            MenuCanvas.reloadTitleImage(owner);
            if (MenuCanvas.getOffsetIndex(owner) == 0) {
                MenuCanvas.setOffsetIndex(owner, (byte) 10);
            } else {
                MenuCanvas.decrementOffsetIndex(owner);
            }
            for (int index = MenuCanvas.getOffsetIndex(owner); index < MenuCanvas.getOffsetIndex(owner) + MenuCanvas.getItemCount(owner); ++index) {
                // Wraps over the 11 images. For example, offset 10 with 3 items reads images 10,
                // 0, 1.
                MenuCanvas.getVisibleItems(owner)[index - MenuCanvas.getOffsetIndex(owner)] = MenuCanvas.getItemImages(owner)[index % 11];
                MenuCanvas.getItemOffsets(owner)[index - MenuCanvas.getOffsetIndex(owner)] = 0;

            }
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getItemSize(owner) * 3;
            MenuCanvas.clearScrolling(owner);
            owner.repaint();
            return;
        }
        // Same step-size bands as the left scroll, measured from +distance.
        if (MenuCanvas.getScrollX(owner) >= distance - 10) {
            System.out.println(" 1 ");
            MenuCanvas.setItemGap(owner, (byte) 1);
        } else if (MenuCanvas.getScrollX(owner) >= distance - MenuCanvas.getItemSize(owner) / 2) {
            int i = 6;
            if (AppConfig.fontSize == 2) {
                i = 8;
            }
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / i));
            System.out.println(" 2 ");
        } else if (MenuCanvas.getScrollX(owner) >= distance - 2 * MenuCanvas.getItemSize(owner) / 3) {
            int i = 8;
            if (AppConfig.fontSize == 2) {
                i = 10;
            }
            MenuCanvas.setItemGap(owner, (byte) (MenuCanvas.getItemSize(owner) / i));
            System.out.println(" 3 ");
        }
        // Offsets of the previous item grow to one, two, then three itemSize near the end, using
        // exact equality on scrollX.
        if (MenuCanvas.getScrollX(owner) == distance - 5) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) - 1] = MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) == distance - 3) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) - 1] = 2 * MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) > distance - 2) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner) - 1] = MenuCanvas.getItemSize(owner) * 3;
        } else if (MenuCanvas.getScrollX(owner) == 0) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getItemSize(owner);
        } else if (MenuCanvas.getScrollX(owner) == MenuCanvas.getItemGap(owner)) {
            MenuCanvas.getItemOffsets(owner)[MenuCanvas.getCenterIndex(owner)] = MenuCanvas.getItemSize(owner);
        }
        MenuCanvas.increaseScrollX(owner, (int) MenuCanvas.getItemGap(owner));
        // Schedules a new task for the next frame, since a TimerTask runs only once.
        MenuCanvas.getTimer(owner).schedule(new RightScrollTask(owner, distance), MenuCanvas.getFrameDelay(owner));
        owner.repaint();
    }
}
