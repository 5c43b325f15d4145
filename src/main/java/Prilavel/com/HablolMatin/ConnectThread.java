/*
 * Thread started by MainCanvas2.validate that posts both field texts and the payload, records the
 * result code, and swaps the sending dialog for one showing that result.
 */
package Prilavel.com.HablolMatin;

final class ConnectThread extends Thread
{
    private final MainCanvas2 canvas;

    public ConnectThread(MainCanvas2 c)
    {
        canvas = c;
    }

    public final void run()
    {
        MainCanvas2.setRequestKind(canvas,MainCanvas2.postFromCanvas(canvas, MainCanvas2.getAlertWindow(canvas).getFieldText(0), MainCanvas2.getAlertWindow(canvas).getFieldText(1), MainCanvas2.getPayload(canvas)));
        if (MainCanvas2.isWaiting(canvas))
        {
            MainCanvas2.clearWaiting(canvas);
            canvas.repaint();
            canvas.serviceRepaints();
        }
        MainCanvas2.markShowingAlert(canvas);

        // buildRequestBody picks its message from the code stored at the first step, so that store
        // must come first.
        MainCanvas2.getDialog(canvas).show(MainCanvas2.getPendingCanvas(canvas), MainCanvas2.buildRequestBody(canvas), (byte)2, (byte)1);
    }
}
