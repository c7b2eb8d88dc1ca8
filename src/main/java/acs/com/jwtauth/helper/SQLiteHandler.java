/*
 * Keeps device registration and per-app records in a local SQLite database through Android's
 * SQLiteOpenHelper. The authdevice table holds a device id, a unique id and a digit length. The
 * appdata table holds one row per app name and email pair, with the app's unique id, code length
 * and device id. Writers insert rows, or update code length and device id keyed by the app's
 * unique id. Readers fetch rows by unique id and email, or list every app for an email. Methods
 * that return a Cursor leave it and the database open for the caller to close.
 */
package acs.com.jwtauth.helper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "jwauth";

    // Table names
    private static final String TABLE_AUTH  = "authdevice";
    private static final String TABLE_APPDATA  = "appdata";

    public String city;
    public String state;
    public String country;
    public String uid;
    public String lat;
    public String lng;
    public String event;
    public String filepath;
    public String filename;
    public String address;
    public String zip;

    // Authdevice Table Columns names
    private static final String KEY_DID = "id";
    private static final String KEY_DEVICEID = "deviceid";
    private static final String KEY_DEVICEUNIQUEID = "deviceuniqueid";
    private static final String KEY_DIGITLENGTH = "digitlength";

    // APPDATA Table Columns names
    public static final String KEY_APPID = "id";
    public static final String KEY_APPNAME = "appname";
    public static final String KEY_APPEMAIL = "email";
    public static final String KEY_APPUNIQID = "appuniqid";
    public static final String KEY_APPCODELENGTH = "codelength";
    public static final String KEY_APPDEVICEID = "deviceuniqid";
    public static final String KEY_CREATEDATE = "created_at";
    public static final String KEY_UPDATEDATE = "updated_at";
    /**
     * Held only so saveBarcodeData can build its error dialog.
     */
    private Context context;

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is id, deviceid, deviceuniqueid, digitlength; digitlength is TEXT, so the
        // digit length comes back as a string.
        String CREATE_AUTH_TABLE = "CREATE TABLE " + TABLE_AUTH + "("
                + KEY_DID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_DEVICEID + " TEXT,"
                + KEY_DEVICEUNIQUEID + " TEXT," + KEY_DIGITLENGTH + " TEXT" + ")";
        db.execSQL(CREATE_AUTH_TABLE);

        // Column positions are 0=id, 1=email, 2=appuniqid, 3=appname, 4=codelength,
        // 5=deviceuniqid, 6=created_at, 7=updated_at. getUserDetails reads by these positions, so
        // reordering columns changes what it returns. The unique clause rejects a second row with
        // the same app name and email.
        String CREATE_APPDATA_TABLE = "CREATE TABLE " + TABLE_APPDATA + "("
                + KEY_APPID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_APPEMAIL + " TEXT,"
                + KEY_APPUNIQID + " TEXT," + KEY_APPNAME + " TEXT," + KEY_APPCODELENGTH + " INTEGER,"
                +KEY_APPDEVICEID+" TEXT,"+ KEY_CREATEDATE+" TEXT,"+ KEY_UPDATEDATE+" TEXT, unique("+KEY_APPNAME+", "+KEY_APPEMAIL+")"+ ")";
        db.execSQL(CREATE_APPDATA_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTH);
        // No migration is done: both tables are recreated empty by the onCreate call that follows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPDATA);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the matching appdata rows as an open cursor that the caller must close.
     */
    public Cursor getCodelengthById(String appId, String email) {
        String selectQuery = "SELECT  * FROM " + TABLE_APPDATA + " WHERE "+KEY_APPUNIQID+"=? AND "+KEY_APPEMAIL+"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appId), String.valueOf(email)});
        return cursor;
    }

    /**
     * Runs the same query as getCodelengthById. The row count can exceed one only when one unique
     * id and email are stored under different app names.
     */
    public Cursor getUserDetailscount(String appId, String email) {
        String selectQuery = "SELECT  * FROM " + TABLE_APPDATA + " WHERE "+KEY_APPUNIQID+"=? AND "+KEY_APPEMAIL+"=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appId), String.valueOf(email)});

        return cursor;

    }


    public HashMap<String, String> getUserDetails(String appId,String email){
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM " + TABLE_APPDATA + " WHERE "+KEY_APPUNIQID+"=? AND "+KEY_APPEMAIL+"=?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(appId), String.valueOf(email)});

        // The count check means an empty result yields an empty map instead of a read past the
        // cursor. Only the first matching row is copied. The keys "appemail" and "appcodelength"
        // are literals, while the others are column names, so callers must use these exact keys.
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            user.put("appemail", cursor.getString(1));
            user.put(KEY_APPUNIQID, cursor.getString(2));
            user.put(KEY_APPNAME, cursor.getString(3));
            user.put("appcodelength", cursor.getString(4));
            user.put(KEY_APPDEVICEID, cursor.getString(5));

        }
        cursor.close();
        // This closes the helper's shared connection; the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        db.close();
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }


    /**
     * Storing device details in database
     * */
    public void saveMobDevice(String deviceid,String uniqid) {
        // Each call adds a new row and leaves digitlength null until updateDigitCode sets it;
        // getAuthDetails reads only one row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DEVICEID, deviceid); // device id
        values.put(KEY_DEVICEUNIQUEID, uniqid); // uniq id


        // Inserting Row
        long id = db.insert(TABLE_AUTH, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "AUTH inserted into sqlite: " + id);
    }

    public void saveBarcodeData(String email, String appname, String appUniqueId,String createdate, String updated_at)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        try
        {
            ContentValues values = new ContentValues();
            values.put(KEY_APPEMAIL,email );
            values.put(KEY_APPNAME,appname);
            values.put(KEY_APPUNIQID,appUniqueId);
            // Every new app starts with code length "1", which the INTEGER column stores as the
            // number 1 under SQLite type affinity; updateAppCodeLength changes it later.
            values.put(KEY_APPCODELENGTH,"1");
            values.put(KEY_CREATEDATE,createdate);
            values.put(KEY_UPDATEDATE,updated_at);
            // Inserting Row
            long id = db.insert(TABLE_APPDATA, null, values);
            db.close(); // Closing database connection
            // SQLiteDatabase.insert returns -1 instead of throwing when a row fails, for example
            // on a duplicate app name and email. That case logs -1 and never reaches the catch
            // block.
            Log.d(TAG, "appdata inserted into sqlite: " + id);
        } catch (Exception e){
            // Any exception shows a dialog that cannot be cancelled, built on the stored context;
            // its one button only dismisses it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle("Delete");
            alertDialogBuilder
                    .setMessage("Are you sure?");
            alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog,int which)
                {
                    dialog.dismiss();

                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }



    }


    public void deletEntry(String appuniqid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every appdata row with this unique id, whatever its email; the database stays
        // open afterwards.
        db.delete(TABLE_APPDATA, KEY_APPUNIQID + "=?", new String[] { appuniqid });
    }

    /**
     * Updating the digit length of a device in database
     * */
    public void updateDigitCode(String deviceid, String digitlength) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_DIGITLENGTH, digitlength);

        SQLiteDatabase db = this.getWritableDatabase();
        // Changes every authdevice row whose deviceid matches. If none match, nothing is written
        // and no row is inserted.
        db.update(TABLE_AUTH, cv, KEY_DEVICEID+"=?", new String[]{deviceid});

        db.close(); // Closing database connection

        Log.d(TAG, "AUTH updated into sqlite: " + digitlength);
    }

    public void updateAppCodeLength(String appuniqid, String digitlength) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_APPCODELENGTH, digitlength);

        SQLiteDatabase db = this.getWritableDatabase();
        // Sets the code length on all rows sharing this unique id, across every email.
        db.update(TABLE_APPDATA, cv, KEY_APPUNIQID+"=?", new String[]{appuniqid});

        db.close(); // Closing database connection

        Log.d(TAG, "Appdata updated into sqlite: " + digitlength);
    }
    public void updateDeviceId(String appid, String deviceid) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_APPDEVICEID, deviceid);

        SQLiteDatabase db = this.getWritableDatabase();
        // Like updateAppCodeLength, this writes the device id to every row with the given unique
        // id.
        db.update(TABLE_APPDATA, cv, KEY_APPUNIQID+"=?", new String[]{appid});

        db.close(); // Closing database connection

        Log.d(TAG, "Appdata updated into with : "+deviceid);
    }


    /**
     * Getting auth details from database
     * */
    public HashMap<String, String> getAuthDetails(){
        HashMap<String,String> user = new HashMap<String,String>();
        String selectQuery = "SELECT  * FROM " + TABLE_AUTH;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Only the first row is read, and columns are found by name, so column order does not
        // matter here. An empty table returns an empty map.
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            user.put("id", cursor.getString(cursor.getColumnIndex(KEY_DID)));
            user.put("deviceid", cursor.getString(cursor.getColumnIndex(KEY_DEVICEID)));
            user.put("deviceuniqueid", cursor.getString(cursor.getColumnIndex(KEY_DEVICEUNIQUEID)));
            user.put("digitlength", cursor.getString(cursor.getColumnIndex(KEY_DIGITLENGTH)));
        }
        cursor.close();
        db.close();
        // return user
        Log.d(TAG, "Fetching auth details from Sqlite: " + user.toString());

        return user;
    }




    /**
     * Returns an open cursor the caller must close. With no ORDER BY, rows come back in no
     * guaranteed order, and an unknown email gives an empty cursor.
     */
    public Cursor getBarCodeList(String email) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Cursor columns are 0=appname, 1=appuniqid, 2=email, 3=codelength, covering the rows of
        // this email.
        String selectQuery = "select  appname,appuniqid,email,codelength from "+TABLE_APPDATA+" WHERE "+KEY_APPEMAIL+"=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});
        return cursor;

    }
}
