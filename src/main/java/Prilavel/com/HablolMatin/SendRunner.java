/*
 * Runnable that performs SmsCanvas's first-paint setup by calling startScreen on its canvas.
 */
package Prilavel.com.HablolMatin;

final class SendRunner
    implements Runnable
{

    SendRunner(SmsCanvas smscanvas)
    {
        smsCanvas = smscanvas;
    }

    public final void run()
    {
        SmsCanvas.startScreen(smsCanvas);
    }

    private final SmsCanvas smsCanvas;
}
