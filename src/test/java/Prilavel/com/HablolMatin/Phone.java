package Prilavel.com.HablolMatin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Starts MicroEmulator's headless device once per test JVM, with a MIDlet's classes on the system class loader. */
final class Phone
{
    private static boolean started;

    static synchronized void start(String midlet)
    {
        if (started) return;
        System.setProperty("java.awt.headless", "true");
        try
        {
            File jad = File.createTempFile("phone", ".jad");
            jad.deleteOnExit();
            Writer w = new FileWriter(jad);
            w.write("MIDlet-Name: HablolMatin\nMIDlet-Vendor: Prilavel\nMIDlet-Version: 1.0\n");
            w.close();
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jad.getPath(), midlet});
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        started = true;
    }

    /** The device alone: a MIDlet that shows nothing. */
    static void device()
    {
        start(Idle.class.getName());
    }

    public static final class Idle extends MIDlet
    {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }
}
