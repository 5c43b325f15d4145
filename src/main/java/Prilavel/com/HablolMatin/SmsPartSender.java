/*
 * Runs one whole send: it splits the message into chunks of 960 characters in long mode or 420
 * otherwise, rounding the chunk count up, and for each chunk starts an SmsSender and waits for its
 * wakeUp. It stops early once popupVisible is cleared, then resets the menu. A successful long
 * send sets AppConfig.textSize to 0, resets data and shows the game canvas; when sendSucceeded is
 * false, state 5 opens. sendSucceeded reflects only the latest part.
 */
package Prilavel.com.HablolMatin;

final class SmsPartSender extends Thread
{

    public SmsPartSender(SmsCanvas smscanvas)
    {
        smsCanvas = smscanvas;
    }

    public final void run()
    {
        int i = SmsCanvas.isLongMessage(smsCanvas) ? 960 : 420;
        String s = SmsCanvas.getMessage(smsCanvas);
        int j = s.length();
        int k = j / i;
        if(j % i != 0)
            k++;
        int l = 1;
        for(; l <= k; l++)
        {
            if(!SmsCanvas.isPopupVisible(smsCanvas))
                break;
            String s1;
            // The last chunk is whatever remains: 1000 characters at 420 give 420, 420 and 160.
            if(l == k)
            {
                s1 = s;
            } else
            {
                s1 = s.substring(0, i);
                s = s.substring(i, s.length());
            }
            SmsCanvas.setSmsThread(smsCanvas, null);
            SmsCanvas.setSmsThread(smsCanvas, new SmsSender(smsCanvas, s1));
            // wait until the sender thread (or a cancel) wakes this thread up
            synchronized(this)
            {
                try
                {
                    // started while this thread holds its lock, so the sender's wakeUp cannot come before wait()
                    SmsCanvas.getSmsThread(smsCanvas).start();
                    wait();
                }
                catch(Exception ignore)
                {
                    smsCanvas.resetMenu();
                    smsCanvas.repaint();
                }
            }
        }

        smsCanvas.resetMenu();
        smsCanvas.repaint();
        if(SmsCanvas.isLongMessage(smsCanvas) && SmsCanvas.isSendSucceeded(smsCanvas))
        {
            AppConfig.textSize = 0;
            HablolMatin.resetData();
            AppConfig.mainApp.setCanvas(AppConfig.mainApp.gameCanvas);
        } else
        if(!SmsCanvas.isSendSucceeded(smsCanvas))
            SmsCanvas.showFinalState(smsCanvas);
    }

    public final synchronized void wakeUp()
    {
        notify();
    }

    private final SmsCanvas smsCanvas;
}
