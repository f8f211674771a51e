/*
 * Stores radio stations in one SQLite table and reads them back as StationModel lists: all rows,
 * favourites, one first category, or recently played. Every public method takes the shared static
 * lock, opens the helper's database and closes it in a finally block, so calls run one after
 * another and no connection stays open between calls. Readers map columns by position, which
 * depends on the column order set in onCreate and on onUpgrade appending recently_played as the
 * last column. Single-row lookups and updates match their idInterne argument against the
 * autoincrement id column.
 */
package com.free.radiofm.live.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.free.radiofm.live.models.StationModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    public static final String DATABASE_NAME = "databaseManager";

    // Radios table name
    private static final String TABLE_RADIOS = "radios";

    /**
     * Static, so it is shared by every instance. Because each method closes the database in its
     * finally block, holding this lock keeps one thread's close on a helper from running while
     * another call on that helper is still using the connection.
     */
    private static Object lock = new Object();

    // Radios Table Columns names
    private static final String KEY_ID = "id";
    /**
     * These names, in the order onCreate lists them, fix the column indexes 1 to 9 that the read
     * loops use.
     */
    private String KEY_CATEGORIE1 = "categorie1";
    private String KEY_CATEGORIE2 = "categorie2";
    private String KEY_CATEGORIE3 = "categorie3";
    private String KEY_ID_INTERNE = "id_interne";
    private String KEY_NOM = "nom";
    private String KEY_URL = "url";
    private String KEY_URL_IMAGE = "url_image";
    private String KEY_FAVOURITE = "favourite";
    private String KEY_LAST_RECENTLY = "recently_played";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The resulting indexes are id 0, categorie1 1, categorie2 2, categorie3 3, id_interne 4,
        // nom 5, url 6, url_image 7, favourite 8 and recently_played 9.
        String CREATE_RADIOS_TABLE = "CREATE TABLE " + TABLE_RADIOS + "(" + KEY_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_CATEGORIE1 + " TEXT," + KEY_CATEGORIE2 + " TEXT,"
                + KEY_CATEGORIE3 + " TEXT," + KEY_ID_INTERNE + " TEXT," + KEY_NOM + " TEXT,"
                + KEY_URL + " TEXT," + KEY_URL_IMAGE + " TEXT," + KEY_FAVOURITE + " TEXT,"
                + KEY_LAST_RECENTLY + " INTEGER DEFAULT 0 "
                + ")";
        db.execSQL(CREATE_RADIOS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version-1 table has no recently_played column. ALTER TABLE appends it, so it lands at
        // index 9 just as in a fresh table, and DEFAULT 0 keeps every existing row out of
        // getChannelRecently until its time is set.
        if (oldVersion < 2) {
            String qry = "ALTER TABLE " + TABLE_RADIOS +
                    " ADD COLUMN " +  KEY_LAST_RECENTLY +
                    "  INTEGER DEFAULT 0 ";

            db.execSQL(qry);
        }
    }

    // Adding new channel
    public void addChannel(StationModel station) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // The id comes from AUTOINCREMENT and recently_played takes its default 0, so a
                // newly added station does not appear in the recent list.
                ContentValues values = new ContentValues();
                values.put(KEY_CATEGORIE1, station.getCategorie1()); // category
                values.put(KEY_CATEGORIE2, station.getCategorie2()); // category
                values.put(KEY_CATEGORIE3, station.getCategorie3()); // category
                values.put(KEY_ID_INTERNE, station.getId_interne()); // Channel ID
                values.put(KEY_NOM, station.getNom()); // Channel name
                values.put(KEY_URL, station.getUrl()); // url
                values.put(KEY_URL_IMAGE, station.getUrl_image()); // url image
                values.put(KEY_FAVOURITE, station.getFavourite()); // favourite

                // Inserting Row
                db.insert(TABLE_RADIOS, null, values);
            }
            finally {
                // Because the close is in finally, the connection is released even if insert
                // throws.
                db.close(); // Closing database connection
            }
        }
    }

    /**
     * Each element is a StationModel typed as Object, so callers cast it. timeRecently is left
     * unset here.
     */
    public List<Object> getAllChannels() {
        synchronized (lock) {
            List<Object> mList = new ArrayList<>();
            SQLiteDatabase sdb = getWritableDatabase();
            try {
                // Select All Query
                String selectQuery = "SELECT  * FROM " + TABLE_RADIOS;


                Cursor cursor = sdb.rawQuery(selectQuery, null);
                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        StationModel station = new StationModel();
                        station.setId_channel(cursor.getInt(0));
                        station.setCategorie1(cursor.getString(1));
                        station.setCategorie2(cursor.getString(2));
                        station.setCategorie3(cursor.getString(3));
                        station.setId_interne(cursor.getString(4));
                        station.setNom(cursor.getString(5));
                        station.setUrl(cursor.getString(6));
                        station.setUrl_image(cursor.getString(7));
                        station.setFavourite(cursor.getString(8));

                        // Adding station to list
                        mList.add(station);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            finally {
                sdb.close(); // Closing database connection
            }
            return mList;
        }
    }

    /**
     * Returns the favourite column of the row whose id equals idInterne. For example, after
     * updateFavourite("1", "7") a call with "7" returns "1".
     */
    public String getStatusChannel(String idInterne) {
        synchronized (lock) {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query(TABLE_RADIOS, new String[]{KEY_FAVOURITE}, KEY_ID+"=?",
                    new String[]{idInterne}, null, null, null);
            // The value is read from the cursor before the finally block closes the cursor and the
            // database.
            try {
                if (cursor != null) {
                    // With no matching row there is no status: null.
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } else {
                    cursor.close();
                    db.close(); // Closing database connection
                    return null;
                }
            }
            finally {
                cursor.close();
                db.close();
            }
        }
    }

    /**
     * Reads url_image for one row. The value can be a URL or Base64 text, the two cases
     * RecentlyAdapter.loadStationIcon tells apart.
     */
    public String getUrlImageChannel(String idInterne) {
        synchronized (lock) {
            SQLiteDatabase db = this.getReadableDatabase();

            // Also matches on the id column, and gives null like getStatusChannel when the row is
            // missing.
            Cursor cursor = db.query(TABLE_RADIOS, new String[]{KEY_URL_IMAGE}, KEY_ID+"=?",
                    new String[]{idInterne}, null, null, null);
            try {
                if (cursor != null) {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } else {
                    cursor.close();
                    db.close(); // Closing database connection
                    return null;
                }
            }
            finally {
                cursor.close();
                db.close();
            }
        }
    }
    /** get channel favourites */
    public List<Object> getChannelFavourite() {
        synchronized (lock) {
            List<Object> mList = new ArrayList<>();
            SQLiteDatabase sdb = getReadableDatabase();
            // Only rows whose favourite text is exactly "1" match; any other status, including
            // null, is left out.
            Cursor cursor = sdb.query(TABLE_RADIOS, null, KEY_FAVOURITE +"=?",
                    new String[]{"1"}, null, null, null, null);
            try {
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    do {
                        StationModel station = new StationModel();
                        // Columns are read by index in the order onCreate sets; timeRecently is
                        // not filled for favourites.
                        station.setId_channel(cursor.getInt(0));
                        station.setCategorie1(cursor.getString(1));
                        station.setCategorie2(cursor.getString(2));
                        station.setCategorie3(cursor.getString(3));
                        station.setId_interne(cursor.getString(4));
                        station.setNom(cursor.getString(5));
                        station.setUrl(cursor.getString(6));
                        station.setUrl_image(cursor.getString(7));
                        station.setFavourite(cursor.getString(8));

                        // Adding station to list
                        mList.add(station);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
                sdb.close(); // Closing database connection
            }
            return mList;
        }
    }

    /** get channel selected By Category */
    public List<Object> getChannelByCategory(String category) {
        synchronized (lock) {
            List<Object> mList = new ArrayList<>();
            SQLiteDatabase sdb = getReadableDatabase();
            // Only categorie1 is compared, so a station whose category appears only in categorie2
            // or categorie3 is not returned.
            Cursor cursor = sdb.query(TABLE_RADIOS, null, KEY_CATEGORIE1 + "=?",
                    new String[]{category}, null, null, null, null);

            try {
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    do {
                        StationModel station = new StationModel();
                        station.setId_channel(cursor.getInt(0));
                        station.setCategorie1(cursor.getString(1));
                        station.setCategorie2(cursor.getString(2));
                        station.setCategorie3(cursor.getString(3));
                        station.setId_interne(cursor.getString(4));
                        station.setNom(cursor.getString(5));
                        station.setUrl(cursor.getString(6));
                        station.setUrl_image(cursor.getString(7));
                        station.setFavourite(cursor.getString(8));

                        // Adding station to list
                        mList.add(station);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
                sdb.close(); // Closing database connection
            }
            return mList;
        }
    }

    /** get recently played stations */
    public List<Object> getChannelRecently() {
        synchronized (lock) {
            List<Object> mList = new ArrayList<>();
            SQLiteDatabase sdb = getReadableDatabase();
            // Rows still at the default 0 are skipped, and the rest come largest time first. For
            // example, times 900, 0 and 500 return the station at 900, then the one at 500.
            Cursor cursor = sdb.query(TABLE_RADIOS, null, KEY_LAST_RECENTLY +">?",
                    new String[]{"0"}, null, null, KEY_LAST_RECENTLY + " DESC", null);
            try {
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    do {
                        StationModel station = new StationModel();
                        station.setId_channel(cursor.getInt(0));
                        station.setCategorie1(cursor.getString(1));
                        station.setCategorie2(cursor.getString(2));
                        station.setCategorie3(cursor.getString(3));
                        station.setId_interne(cursor.getString(4));
                        station.setNom(cursor.getString(5));
                        station.setUrl(cursor.getString(6));
                        station.setUrl_image(cursor.getString(7));
                        station.setFavourite(cursor.getString(8));
                        // Index 9 is recently_played, which exists after onCreate or after the
                        // version-2 upgrade.
                        station.setTimeRecently(cursor.getLong(9));

                        // Adding station to list
                        mList.add(station);
                    } while (cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
                sdb.close(); // Closing database connection
            }
            return mList;
        }
    }

    /** update favour channel */
    public int updateFavourite(String status, String idInterne) {
        // Returns the number of rows changed: 1 when a row has that id and 0 when none does. The
        // status is stored as given, but getChannelFavourite later lists only rows set to "1".
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_FAVOURITE, status);

                // updating row
                return db.update(TABLE_RADIOS, values, KEY_ID + " = ?",
                        new String[]{idInterne});
            }
            finally {
                db.close();  // Closing database connection
            }
        }
    }

    /** update the time the channel was last played */
    public int updateRecentlyTime(long time, String idInterne) {
        // A station shows in getChannelRecently only once time is above 0, and a larger time
        // places it nearer the top. The result is the changed-row count, 0 for an unknown id.
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_LAST_RECENTLY, time);

                // updating row
                return db.update(TABLE_RADIOS, values, KEY_ID + " = ?",
                        new String[]{idInterne});
            } finally {
                db.close();  // Closing database connection
            }
        }
    }

    /** whether any channel is stored */
    public boolean hasChannels() {
        synchronized (lock) {
            int count;
            SQLiteDatabase db = this.getReadableDatabase();
            // count(*) always yields exactly one row, so moveToFirst succeeds, and getInt(0) reads
            // 0 for an empty table.
            String countQuery = "SELECT  count(*)  FROM " + TABLE_RADIOS;
            Cursor cursor = db.rawQuery(countQuery, null);
            try {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            finally {
                cursor.close();
                db.close();
            }
            // Returns true as soon as at least one station row exists.
            if (count > 0)
                return true;
            else
                return false;
        }
    }

}
