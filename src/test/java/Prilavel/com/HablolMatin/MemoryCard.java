package Prilavel.com.HablolMatin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.microemu.cldc.file.FileSystem;

/** The phone's memory card (JSR-75, one root "e/") in a temporary folder, and the files written there. */
final class MemoryCard
{
    static File root;
    static FileSystem fileSystem;

    /** Registers MicroEmulator's file system on a fresh card with the root e/, as run.sh's --impl does on the phone's home. */
    static File insert() throws IOException
    {
        root = Files.createTempDirectory("card").toFile();
        final File card = root;
        Runtime.getRuntime().addShutdownHook(new Thread() { public void run() { remove(card); } });
        new File(root, "e").mkdirs();
        Map<String, String> config = new HashMap<String, String>();
        config.put("fsRoot", root.getPath());
        (fileSystem = new FileSystem()).registerImplementation(config);
        return root;
    }

    /** The file connections the app holds open now: MicroEmulator's own list, of which it warns at destroy. */
    static int openConnections() throws Exception
    {
        return ((List<?>) Phone.field(Phone.field(fileSystem, "impl"), "openConnection")).size();
    }

    /** A translation page in ReaderCanvas6 (glyph text), opened as ChapterSession opens it for the action
     * (1 e-mail, 2 SMS, 3 text file) in translation mode, on the first translation (glyph-coded). */
    static ReaderCanvas6 glyphReader(MenuCanvas menu, int action, int surah)
    {
        AppConfig.keepScreenOn = true;
        AppConfig.menuState = 0;
        ReaderCanvas6 reader = new ReaderCanvas6();
        reader.openPage(menu, (byte) action, surah, 0);
        AppConfig.mainApp.setCanvas(reader);
        Phone.waitFor(ReaderCanvas6.class);
        Phone.pause(1500);
        return reader;
    }

    /** A surah's Unicode translation (the second list entry) in TextViewCanvas, opened as PageController opens it
     * for the kind (1 e-mail, 2 SMS, 3 text file). */
    static TextViewCanvas unicodeReader(MenuCanvas menu, int kind, int surah)
    {
        AppConfig.menuState = 1;
        TextViewCanvas view = new TextViewCanvas();
        view.open(menu, (byte) kind, surah, 0);
        AppConfig.mainApp.setCanvas(view);
        Phone.waitFor(TextViewCanvas.class);
        Phone.pause(1500);
        return view;
    }

    /** A selection as a user makes it: FIRE, the moves, FIRE, then the left soft key runs the reader's action. */
    static void select(int... moves)
    {
        Phone.key(-5);
        for (int i = 0; i < moves.length; i++) Phone.key(moves[i]);
        Phone.key(-5);
        Phone.key(-6);
    }

    /** Types text on the phone keypad: digits as they are, letters and '@', '.' by multi-tap (MenuList's key map). */
    static void type(String text)
    {
        String[] keys = {"0", ".@", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
        char last = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            int key = c >= '0' && c <= '9' ? c - '0' : -1, taps = 1;
            for (int k = 0; key < 0 && k < keys.length; k++)
                if (keys[k].indexOf(c) >= 0) { key = k; taps = c == '@' ? 4 : keys[k].indexOf(c) + 1; }
            if (last == '0' + key) Phone.pause(1100); // a new letter on the same key
            for (int t = 0; t < taps; t++) Phone.key('0' + key);
            last = (char) ('0' + key);
        }
    }

    private static void remove(File f)
    {
        File[] list = f.listFiles();
        for (int i = 0; list != null && i < list.length; i++) remove(list[i]);
        f.delete();
    }

    /** The files ending in suffix anywhere on the card, oldest name first. */
    static List<File> files(String suffix)
    {
        List<File> found = new ArrayList<File>();
        collect(root, suffix, found);
        File[] sorted = found.toArray(new File[0]);
        Arrays.sort(sorted);
        return Arrays.asList(sorted);
    }

    private static void collect(File dir, String suffix, List<File> found)
    {
        File[] list = dir.listFiles();
        for (int i = 0; list != null && i < list.length; i++)
        {
            if (list[i].isDirectory()) collect(list[i], suffix, found);
            else if (list[i].getName().endsWith(suffix)) found.add(list[i]);
        }
    }

    /** Waits until the card holds n files ending in suffix. */
    static List<File> waitFor(int n, String suffix)
    {
        long end = System.currentTimeMillis() + 10000;
        while (files(suffix).size() < n && System.currentTimeMillis() < end) Phone.pause(100);
        return files(suffix);
    }
}
