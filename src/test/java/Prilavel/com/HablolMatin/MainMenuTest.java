/*
 * Checks that a registered phone opens the main menu on item 5, that the left key steps forward
 * and each right key steps back until item 0, and that Exit writes the settings record with the
 * orientation set just before.
 */
package Prilavel.com.HablolMatin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest
{
    @Test
    public void registeredPhoneShowsTheMenuAndExitSavesTheSettings() throws Exception
    {
        MenuCanvas menu = Phone.registered();
        assertEquals(5, MenuCanvas.getSelectedIndex(menu));
        Phone.key(-3);
        Phone.pause(1500);
        assertEquals(6, MenuCanvas.getSelectedIndex(menu));
        // right to left: each right scroll steps back one item
        for (int i = 0; i < 6; i++)
        {
            Phone.key(-4);
            Phone.pause(1500);
        }
        assertEquals(0, MenuCanvas.getSelectedIndex(menu));
        AppConfig.orientation = 1;
        Phone.key(-5);          // Exit
        Phone.pause(500);
        // With createIfNecessary false, opening throws if Exit wrote no store, so the test fails
        // there too.
        RecordStore store = RecordStore.openRecordStore("SettingDb" + AppConfig.lastQuery, false);
        byte[] r = store.getRecord(1);
        assertEquals(1, r[0]);  // orientation, saved on Exit
        assertEquals(0, r[5]);  // still registered
    }
}
