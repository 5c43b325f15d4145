package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start as a user meets it: intro, registration gate on a fresh phone, main menu behind it. */
public class StartTest
{
    @Test
    public void freshPhoneStopsAtTheRegistrationGateAndItsSendFails() throws Exception
    {
        File outbox = File.createTempFile("outbox", ".txt");
        outbox.delete();
        System.setProperty("sms.outbox", outbox.getPath());
        Phone.firstRun();
        SmsCanvas gate = (SmsCanvas) Phone.current();
        assertEquals(1, AppConfig.textSize);
        Phone.key('1');
        Phone.key(-6);          // send
        Phone.key(-6);          // confirm
        Phone.pause(1500);
        // the number is empty in this code: the phone refuses, the gate stays
        assertSame(gate, Phone.current());
        assertFalse(SmsCanvas.isSendSucceeded(gate));
        assertEquals(1, AppConfig.textSize);
        assertFalse(outbox.exists());
    }
}
