/*
 * Robolectric tests that run SQLiteHandler against a real SQLite database on the application
 * context, with a new handler built before each test. Each test seeds rows through saveMobDevice
 * or saveBarcodeData, then reads them back through the HashMap getters or the Cursor queries.
 * Together they check table creation, clearing on upgrade, the default code length of "1", that
 * lookups need both app id and email to match, and that updates and deletes keyed by app id touch
 * only that entry.
 */
package acs.com.jwtauth.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {

    private SQLiteHandler db;

    @Before
    public void setUp() {
        db = new SQLiteHandler(RuntimeEnvironment.getApplication());
    }

    private void saveTwoEntries() {
        db.saveBarcodeData("a@x.com", "AppA", "U1", "2026-01-01", "2026-01-02");
        db.saveBarcodeData("b@x.com", "AppB", "U2", "2026-02-01", "2026-02-02");
    }

    /**
     * Closes the cursor after reading its size, so pass only a cursor that is not read again.
     */
    private int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void openCreatesTablesAndUpgradeEmptiesThem() {
        SQLiteDatabase sql = db.getReadableDatabase();
        // Opening the database runs table creation; two matching names in sqlite_master show that
        // both tables exist.
        assertEquals(2, count(sql.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name IN ('authdevice','appdata')", null)));

        db.saveMobDevice("dev1", "uniq1");
        saveTwoEntries();
        db.onUpgrade(db.getWritableDatabase(), 1, 2);

        assertTrue(db.getAuthDetails().isEmpty());
        assertEquals(0, count(db.getBarCodeList("a@x.com")));
        saveTwoEntries();
        assertEquals(1, count(db.getBarCodeList("a@x.com")));
    }

    @Test
    public void deviceRecordIsSavedUpdatedAndRead() {
        assertTrue(db.getAuthDetails().isEmpty());

        db.saveMobDevice("dev1", "uniq1");
        // digitlength stays null until updateDigitCode sets it.
        assertNull(db.getAuthDetails().get("digitlength"));
        db.updateDigitCode("dev1", "6");

        HashMap<String, String> auth = db.getAuthDetails();
        // The first device row gets id "1", and every value reads back as a string.
        assertEquals("1", auth.get("id"));
        assertEquals("dev1", auth.get("deviceid"));
        assertEquals("uniq1", auth.get("deviceuniqueid"));
        assertEquals("6", auth.get("digitlength"));
    }

    @Test
    public void savedEntryStartsAtCodeLengthOneAndIsUniquePerAppAndEmail() {
        db.saveBarcodeData("a@x.com", "AppA", "U1", "2026-01-01", "2026-01-02");
        // Same email and app name with a different id: the list keeps only the first row (U1), so
        // the second save changes nothing.
        db.saveBarcodeData("a@x.com", "AppA", "U9", "2026-03-01", "2026-03-02");

        Cursor list = db.getBarCodeList("a@x.com");
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals("U1", list.getString(1));
        assertEquals("1", list.getString(3));
        list.close();
    }

    @Test
    public void oneEntryIsReadByAppIdAndEmail() {
        saveTwoEntries();

        HashMap<String, String> user = db.getUserDetails("U2", "b@x.com");
        assertEquals("b@x.com", user.get("appemail"));
        assertEquals("U2", user.get("appuniqid"));
        assertEquals("AppB", user.get("appname"));
        assertEquals("1", user.get("appcodelength"));
        // The key is present with a null value because no device id has been set yet.
        assertTrue(user.containsKey("deviceuniqid"));
        assertNull(user.get("deviceuniqid"));

        assertTrue(db.getUserDetails("U3", "b@x.com").isEmpty());
        assertTrue(db.getUserDetails("U1", "b@x.com").isEmpty());

        assertEquals(1, count(db.getCodelengthById("U1", "a@x.com")));
        assertEquals(0, count(db.getCodelengthById("U1", "b@x.com")));
        assertEquals(1, count(db.getUserDetailscount("U2", "b@x.com")));
        assertEquals(0, count(db.getUserDetailscount("U2", "a@x.com")));
    }

    @Test
    public void listHasOnlyThatEmailsEntriesInColumnOrder() {
        saveTwoEntries();

        Cursor list = db.getBarCodeList("a@x.com");
        // getString(0..3) below depends on this fixed column order.
        assertArrayEquals(new String[]{"appname", "appuniqid", "email", "codelength"}, list.getColumnNames());
        assertEquals(1, list.getCount());
        list.moveToFirst();
        assertEquals("AppA", list.getString(0));
        assertEquals("U1", list.getString(1));
        assertEquals("a@x.com", list.getString(2));
        assertEquals(1, list.getInt(3));
        list.close();
        assertEquals(0, count(db.getBarCodeList("c@x.com")));
    }

    @Test
    public void updatesChangeWhatIsReadBack() {
        saveTwoEntries();

        // Both updates are keyed only by app id; the U2 row keeps its defaults.
        db.updateAppCodeLength("U1", "8");
        db.updateDeviceId("U1", "dev9");

        HashMap<String, String> user = db.getUserDetails("U1", "a@x.com");
        assertEquals("8", user.get("appcodelength"));
        assertEquals("dev9", user.get("deviceuniqid"));
        HashMap<String, String> other = db.getUserDetails("U2", "b@x.com");
        assertEquals("1", other.get("appcodelength"));
        assertNull(other.get("deviceuniqid"));
    }

    @Test
    public void deleteRemovesOnlyThatEntry() {
        saveTwoEntries();

        // Deletes by app id alone; the other email's entry must survive.
        db.deletEntry("U1");

        assertTrue(db.getUserDetails("U1", "a@x.com").isEmpty());
        assertEquals("AppB", db.getUserDetails("U2", "b@x.com").get("appname"));
        assertEquals(1, count(db.getBarCodeList("b@x.com")));
    }
}
