/*
 * Draws a vertical scroll bar whose thumb size and position follow a list of count items, each
 * itemSize pixels high, of which visibleCount fit on screen. setItems derives the layout constants
 * once: steps, scale, thumb size and ratio. The scroll methods move scrollOffset, a pixel offset
 * running from 0 down to minOffset, and updateThumb turns it into thumbOffset. draw paints the
 * caps from upPicture, the track from MiddlePic1 and the thumb from a clipped MiddlePic.
 * setViewSize has to come before setItems, because only recalculateConstants turns viewHeight into
 * the scale.
 */
package Prilavel.com.HablolMatin;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBarView {

    private boolean needsLayout = true;

    public static byte itemWidth = 4;
    private int originX = 0;
    private int originY = 20;
    private int viewWidth = itemWidth;
    private int viewHeight = 100;

    //--- scroll
    private int scrollOffset = 0;

    //--- thumb
    private Image upPicture;
    private Image MiddlePic;
    /**
     * count - visibleCount, the number of item steps the list can scroll; when it is zero or less,
     * draw paints nothing.
     */
    private int maxSteps;

    private int minOffset;
    public static int colorLight = 0x7b681b;
    public static int colorDark = 0x7b681b;
    private int count = 20,  visibleCount = 10,  itemSize = 20;
    private int scale = 1;  // Content pixels per pixel of the track
    /**
     * When scale is at most 2 this is thumb pixels per step. When scale is above 2 it divides the
     * content offset to add extra thumb movement, and 0 turns that off.
     */
    private int ratio = 0;

    public ScrollBarView() {

        loadImages();

    }

    public final void loadImages() {

        upPicture = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.ud");
        itemWidth = (byte) upPicture.getWidth();
        viewWidth = itemWidth;

        Image img = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.sc");
        int imgWidth = img.getWidth();
        // Tiled to the full height between header and footer, so that any thumb height up to that
        // height can be cut out of it by clipping in draw.
        MiddlePic = Image.createImage(imgWidth, AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight - 2); //2->raftan be vasat
        AppConfig.mainApp.painter.drawTiled(MiddlePic.getGraphics(), img, imgWidth, MiddlePic.getHeight(), 0, 0);
        
        Image img1 = AppConfig.mainApp.painter.loadImage(AppConfig.cnPath + "mth.l");
        int imgWidth1 = img1.getWidth();
        MiddlePic1 = Image.createImage(imgWidth1, AppConfig.screenHeight - ScreenRenderer2.headerHeight - ScreenRenderer2.footerHeight);
        AppConfig.mainApp.painter.drawTiled(MiddlePic1.getGraphics(), img1, imgWidth1, MiddlePic1.getHeight(), 0, 0);
    
    }


    public static void init() {
    }
 private Image MiddlePic1;

    /**
     * Worked case: count 20, visible 10, itemSize 20 and viewHeight 100 give maxSteps 10,
     * minOffset -200 and scale roundDivide(400, 100) = 4. There is no remainder, so mThumbSize is
     * 0 and thumbSize is 200 / 4 = 50; ratio is 0 because roundDivide(0, 8) is 0. When maxSteps is
     * not positive, the earlier values stay and only needsLayout is cleared.
     */
    private void recalculateConstants() {
        maxSteps = count - visibleCount;
        if (maxSteps > 0) {
            minOffset = -(itemSize * maxSteps);
            int totalSize = itemSize * count;
            int viewportSize = itemSize * visibleCount;
            scale = roundDivide(totalSize, viewHeight);
            // Rounding remainder of the scale, used to shrink the thumb
            int mThumbSize = roundDivide(totalSize - viewHeight * scale, scale);
            if (mThumbSize != 0) {
                // The viewport is divided by the remainder, with a floor of 3, so at most a third
                // of the remainder is removed before it is scaled back to track pixels.
                int roundFactor = Math.abs(viewportSize / mThumbSize);
                if (roundFactor < 3) {
                    roundFactor = 3;
                }
                mThumbSize = (mThumbSize - mThumbSize / roundFactor) / scale;
            }
            thumbSize = roundDivide(viewportSize, scale) - mThumbSize;
            thumbSize = thumbSize < 3 ? 3 : thumbSize;
            if (scale > 2) {
                int thumbMaxSize = roundDivide(viewHeight * scale - totalSize, scale << 1);
                if (thumbMaxSize != 0) {
                    ratio = roundDivide(maxSteps, thumbMaxSize);

                    ratio *= itemSize;
                } else {
                    ratio = 0;
                }
            } else {
                // Worked case: count 12, visible 10, itemSize 20 and viewHeight 100 give scale 2
                // and a remainder of 20, reduced to (20 - 2) / 2 = 9. thumbSize is then 100 - 9 =
                // 91, and ratio is (100 - 91) / 2 = 4 pixels per step.
                ratio = (viewHeight - thumbSize) / maxSteps;
            }
        }
        needsLayout = false;
    }

    public final void draw(Graphics g) {
        if (needsLayout) {
            recalculateConstants();
        }
        if (maxSteps > 0) {
            AppConfig.mainApp.painter.drawRegion(g, upPicture, originX + viewWidth / 2 - upPicture.getWidth() / 2, originY, originX + viewWidth / 2 - upPicture.getWidth() / 2, originY, upPicture.getWidth(), upPicture.getHeight() / 2);

            // clipRect intersects with the current clip, so each part gets its own clip and
            // resetClip restores the full area before the next part is drawn.
            g.clipRect(originX, originY + upPicture.getHeight() / 2 - 3, MiddlePic.getWidth(), viewHeight + 6);
            g.drawImage(MiddlePic1, originX + viewWidth / 2 - MiddlePic1.getWidth() / 2, originY + upPicture.getHeight() / 2-3, 0);
            AppConfig.mainApp.painter.resetClip(g);
            
            // The thumb is the tiled MiddlePic clipped to thumbSize rows, starting thumbOffset
            // pixels below the upper cap half.
            g.clipRect(originX + viewWidth / 2 - MiddlePic.getWidth() / 2, thumbOffset + originY + upPicture.getHeight() / 2, MiddlePic.getWidth(), thumbSize);
            g.drawImage(MiddlePic, originX + viewWidth / 2 - MiddlePic.getWidth() / 2, thumbOffset + originY + upPicture.getHeight() / 2, 0);
            AppConfig.mainApp.painter.resetClip(g);

            AppConfig.mainApp.painter.drawRegion(g, upPicture, originX + viewWidth / 2 - upPicture.getWidth() / 2, originY + viewHeight, originX + viewWidth / 2 - upPicture.getWidth() / 2, originY + upPicture.getHeight() / 2 + viewHeight, upPicture.getWidth(), upPicture.getHeight() / 2);
        }

    }

    public static void release() {
    }

    public final void setOrigin(int x, int y) {
        originX = x;
        originY = y;

    }
    private int thumbOffset;
    private int thumbSize;

    public final boolean setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // viewHeight becomes the track length without the cap image height, and thumbOffset is
        // measured from the top of the track.
        viewHeight -= upPicture.getHeight();


        updateThumb();
        return true;
    }

    public final boolean setItems(int total, int visible, int size) {
        count = total;
        visibleCount = visible;
        itemSize = size;
        recalculateConstants();
        updateThumb();
        return true;
    }

    public final boolean scrollBackward() {
        if (scrollOffset == 0) {
            return false;
        }
        // scrollOffset moves toward 0 one item at a time; a step that would reach or pass 0 snaps
        // to 0 and puts the thumb at the top.
        if (scrollOffset + itemSize < 0) {
            scrollOffset += itemSize;
            updateThumb();
        } else {
            scrollOffset = 0;
            thumbOffset = 0;
        }
        return true;
    }

    public final boolean scrollForward() {
        if (scrollOffset == minOffset) {
            return false;
        }
        // Moves toward minOffset one item at a time, mirroring scrollBackward; the last step pins
        // the thumb to the bottom of the track.
        if (scrollOffset - itemSize > minOffset) {
            scrollOffset -= itemSize;
            updateThumb();
        } else {
            scrollOffset = minOffset;
            thumbOffset = viewHeight - thumbSize;
        }
        return true;
    }

    /**
     * n is an item index: values past maxSteps are clamped, and a negative value returns false
     * without moving.
     */
    public final boolean scrollTo(int n) {
        if (n > maxSteps) {
            n = maxSteps;
        }
        if (n < 0) {
            return false;
        }
        scrollOffset = -(n * itemSize);
        updateThumb();
        return true;
    }

    /**
     * In the first worked case, scrollOffset -100 gives thumbOffset roundDivide(100, 4) = 25. In
     * the second, scrollOffset -20 gives firstVisible -1 and thumbOffset 4.
     */
    private void updateThumb() {
        if (scale > 2) {
            thumbOffset = roundDivide(-scrollOffset, scale);
            if (ratio != 0) {
                thumbOffset -= scrollOffset / ratio;
            }
        } else {
            int firstVisible = scrollOffset / itemSize;
            thumbOffset = -(ratio * firstVisible);
        }

        // At minOffset the thumb is pinned to the bottom, so rounding cannot leave a gap there; in
        // the second case -40 would give 8 and is pinned to 9.
        if (thumbOffset + thumbSize > viewHeight || scrollOffset == minOffset) {
            thumbOffset = viewHeight - thumbSize;
        }
    }

    /**
     * Integer division that rounds up when the remainder is more than half of |y|: roundDivide(8,
     * 3) = 3 and roundDivide(7, 2) = 3. A negative x has a non-positive remainder and stays
     * truncated, and a y of 0 yields 0.
     */
    private static int roundDivide(int x, int y) {
        if (y == 0) {
            return 0;
        }
        int q = x / y;
        if (x % y > (Math.abs(y) / 2)) {
            q = y > 0 ? q + 1 : q - 1;
        }
        return q;

    }

}
