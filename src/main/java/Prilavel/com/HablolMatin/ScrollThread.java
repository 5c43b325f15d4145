/*
 * Animates a panel sliding closed. run sets owner.scrollY to a start distance built from
 * rightLimit, the screen height, panelTop and the handle image, then shrinks it with one repaint
 * per step. When it reaches 0, paused is cleared and ListPanel.repaintInto redraws the panel.
 */
package Prilavel.com.HablolMatin;

final class ScrollThread extends Thread
{

    private final ListPanel owner;

    // animate the sheet sliding shut
    public final void run()
    {
        int i = owner.rightLimit / 3;
        // scrollY starts fully extended and shrinks to 0 (closed)
        owner.scrollY = i + (AppConfig.screenHeight - (-4 + owner.panelTop - owner.handleImage.getHeight() / 2));
        // Any exception, such as an interrupted sleep, ends the animation early without clearing
        // paused.
        try
        {
            i = owner.scrollY;
            while (owner.scrollY > 0)
            {
                sleep(0L);
                owner.canvas.repaint();
                owner.canvas.serviceRepaints();
                // the step halves each time, but is at least 10
                int k;
                // Example: from 100 the steps are 50, 25, 12, 10 and 10, so scrollY goes 100, 50,
                // 25, 13, 3, −7 and the loop ends.
                if (i < 20) {
                    k = 10;
                } else {
                    k = i / 2;
                }
                owner.scrollY -= k;
                i -= k;
            }
            // Clamps the overshoot left by the last fixed step of 10.
            owner.scrollY = 0;
            sleep(0L);
            owner.canvas.repaint();
            owner.canvas.serviceRepaints();
            owner.paused = false;
            ListPanel.repaintInto(owner);
            owner.canvas.repaint();
            owner.canvas.serviceRepaints();
        }
        catch (Exception _ex) { }
    }

    public ScrollThread(ListPanel menucontroller)
    {
        owner = menucontroller;
    }
}
