package Prilavel.com.HablolMatin;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread
{

    public SmsSender(SmsCanvas smscanvas, String s)
    {
        smsCanvas = smscanvas;
        byteMessage = "";
        // Reads the field at construction, so later edits do not change this part's address.
        fieldText = SmsCanvas.getMenuList(smsCanvas).getFieldText(SmsCanvas.getMenuList(smsCanvas).getCurrentField());
        byteMessage = s;
    }

    public final void run()
    {
        try
        {
            if(messagingObject != null)
            {
                messagingObject.close();
                messagingObject = null;
            }
            String s = (new StringBuffer("sms://")).append(fieldText).toString();
            if(SmsCanvas.isLongMessage(smsCanvas))
            {
                fieldText = "";
                s = (new StringBuffer("sms://")).append(fieldText).toString();
            }
            messagingObject = (MessageConnection)Connector.open(s);
            TextMessage msg = (TextMessage)messagingObject.newMessage("text");
            System.out.println((new StringBuffer(" byteMessage  ---------- : ")).append(byteMessage).toString());
            msg.setPayloadText(byteMessage);
            messagingObject.send(msg);
            messagingObject.close();
            SmsCanvas.setSendSucceeded(smsCanvas, true);
            System.out.println("send ...");
            // Runs after the flag is set, so the woken part sender sees the result.
            SmsCanvas.getSendThread(smsCanvas).wakeUp();
            return;
        }
        catch(Exception e)
        {
            SmsCanvas.setSendSucceeded(smsCanvas, false);
            SmsCanvas.getSendThread(smsCanvas).wakeUp();
            SmsCanvas.clearSendThread(smsCanvas);
            try
            {
                if(messagingObject != null)
                    messagingObject.close();
                return;
            }
            catch(Exception ignore)
            {
                return;
            }
        }
    }

    private MessageConnection messagingObject;
    private String byteMessage;
    private String fieldText;
    private final SmsCanvas smsCanvas;
}
