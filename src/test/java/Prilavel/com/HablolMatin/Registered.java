package Prilavel.com.HablolMatin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;

import org.microemu.RecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Test code: sets the settings record as a registered phone has it (textSize 0). The app never writes
 * this itself before a successful registration SMS.
 */
public final class Registered
{
    /** Byte 5 of the settings record is AppConfig.textSize (HablolMatin.startApp's read order). */
    static byte[] register(byte[] settings)
    {
        settings[5] = 0;
        return settings;
    }

    /** In the running MIDlet: rewrites record 1 of its settings store, which its first start wrote. */
    static void register() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("SettingDb" + AppConfig.lastQuery, false);
        byte[] r = register(store.getRecord(1));
        store.setRecord(1, r, 0, r.length);
        store.closeRecordStore();
    }

    /** For tries in MicroEmulator's window: args[0] is the phone's home (run.sh's HOME_DIR). */
    public static void main(String[] args) throws Exception
    {
        RecordStoreManager none = (RecordStoreManager) Proxy.newProxyInstance(Registered.class.getClassLoader(),
                new Class[] {RecordStoreManager.class}, (p, m, a) -> m.getReturnType() == int.class ? Integer.MAX_VALUE : null);
        File[] suites = new File(args[0], ".microemulator").listFiles();
        for (int i = 0; suites != null && i < suites.length; i++)
        {
            File[] files = suites[i].listFiles((d, n) -> n.startsWith("SettingDb") && n.endsWith(".rs"));
            for (int j = 0; files != null && j < files.length; j++)
            {
                DataInputStream in = new DataInputStream(new FileInputStream(files[j]));
                RecordStoreImpl store = new RecordStoreImpl(none, in);
                in.close();
                store.setOpen(true);
                byte[] r = register(store.getRecord(1));
                store.setRecord(1, r, 0, r.length);
                DataOutputStream out = new DataOutputStream(new FileOutputStream(files[j]));
                store.write(out);
                out.close();
                System.out.println("registered: " + files[j]);
                return;
            }
        }
        throw new IllegalStateException("no settings record: start the app once first");
    }
}
