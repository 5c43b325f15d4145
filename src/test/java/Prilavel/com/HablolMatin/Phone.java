package Prilavel.com.HablolMatin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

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
            Thread screen = new Thread(Phone::paintLoop, "screen");
            screen.setDaemon(true);
            screen.start();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        started = true;
    }

    /** The MIDlet as a phone starts it for the first time: intro, then the registration screen. */
    static void firstRun()
    {
        start(HablolMatin.class.getName());
        waitFor(SmsCanvas.class);
    }

    /** The MIDlet started again on a registered phone (settings record with textSize 0): the main menu. */
    static MenuCanvas registered() throws Exception
    {
        firstRun();
        Registered.register();
        AppConfig.mainApp.startApp();
        return (MenuCanvas) waitFor(MenuCanvas.class);
    }

    /** The headless device has no window: this paints the current screen as its display would, 20 times a second. */
    private static void paintLoop()
    {
        Image screen = null;
        while (true)
        {
            try
            {
                Displayable d = current();
                if (d != null)
                {
                    if (screen == null || screen.getWidth() != d.getWidth() || screen.getHeight() != d.getHeight())
                        screen = Image.createImage(d.getWidth(), d.getHeight());
                    // on the display's event queue, so a paint never overlaps the app's key and timer work
                    final Image s = screen;
                    DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
                    da.getDisplay().callSerially(() -> da.paint(s.getGraphics()));
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
            pause(50);
        }
    }

    static Displayable current()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Waits until the display shows a screen of this type, passing each intro screen with a key as a user does. */
    static Displayable waitFor(Class<?> type)
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            Displayable d = current();
            if (type.isInstance(d)) return d;
            if (d instanceof TransitionCanvas) key(-5);
            pause(500);
        }
        throw new AssertionError("not shown: " + type.getSimpleName() + ", showing " + current());
    }

    /** A key pressed and released, through the display as the device sends it. */
    static void key(int code)
    {
        DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        d.keyReleased(code);
        pause(150);
    }

    /** Main menu item n, selected: the carousel turned a step a key, each step waiting for the index to move. */
    static void menuItem(MenuCanvas menu, int n)
    {
        for (int at, steps = 0; (at = MenuCanvas.getSelectedIndex(menu)) != n; steps++)
        {
            if (steps > 10) throw new AssertionError("main menu item " + n + " not reached");
            key(n > at ? -3 : -4);
            for (int i = 0; i < 40 && MenuCanvas.getSelectedIndex(menu) == at; i++) pause(50);
            pause(300);                                  // the scroll ends just after the index moves
        }
        key(-5);
    }

    /** The shared pop-up list (noteScreen), which opens at the current choice, moved to entry n and chosen. */
    static void pick(int n)
    {
        for (int at = AppConfig.mainApp.noteScreen.getSelectedItem(); at != n; at += n > at ? 1 : -1) key(n > at ? -2 : -1);
        key(-5);
    }

    /** A private field of a screen (or of its superclasses), read as the tests check what it shows or holds. */
    static Object field(Object o, String name) throws Exception
    {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            }
            catch (NoSuchFieldException e)
            {
                // in a superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void pause(int ms)
    {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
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
