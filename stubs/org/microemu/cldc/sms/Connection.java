/*
 * Each open makes a new connection that keeps the name as its default address; every message is a
 * text message, and send only appends a line to a file.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service (a device), in place of MicroEmulator's empty sms://
 * connection. A text message sent to a number is appended to the outbox file (system property
 * sms.outbox, default ~/.microemulator/sms-outbox.txt) as one line "number<TAB>text" (line breaks become
 * spaces); an address
 * with no number is refused, as a phone refuses it.
 */
public class Connection implements MessageConnection, ClosedConnection
{
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException
    {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type)
    {
        return newMessage(type, address);
    }

    /**
     * The type is ignored, so any type gives a text message; JSR 120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type, String to)
    {
        Text m = new Text();
        m.setAddress(to);
        return m;
    }

    public int numberOfSegments(Message msg)
    {
        String s = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
        return s == null ? 1 : Math.max(1, (s.length() + 69) / 70);
    }

    /**
     * JSR 120 blocks here until a message arrives; this stub always throws.
     */
    public Message receive() throws IOException
    {
        throw new IOException("receiving is not supported");
    }

    public void send(Message msg) throws IOException
    {
        String to = msg.getAddress();
        String number = to == null ? "" : to.substring(to.startsWith("sms://") ? 6 : 0);
        if (number.length() == 0)
            throw new IOException("no number to send to");
        String text = ((TextMessage) msg).getPayloadText();
        String path = System.getProperty("sms.outbox",
                System.getProperty("user.home") + "/.microemulator/sms-outbox.txt");
        Writer w = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8");
        try
        {
            w.write(number + "\t" + (text == null ? "" : text.replace("\r", "").replace('\n', ' ')) + "\n");
        }
        finally
        {
            w.close();
        }
    }

    public void setMessageListener(MessageListener l) { }

    public void close() { }

    private static final class Text implements TextMessage
    {
        private String address;
        private String text;
        private final Date time = new Date();

        public String getAddress() { return address; }
        public void setAddress(String a) { address = a; }
        public Date getTimestamp() { return time; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String t) { text = t; }
    }
}
