package com.ralvilix.scanner.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Scan history: one table with a row per saved scan, keyed by an autoincrement id.
 */
public class BarcodeDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "history";

    public BarcodeDatabase(Context context) {
        super(context, "barcode_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                + " date TEXT, name TEXT, organization TEXT, address TEXT, phoneNo TEXT, emails TEXT,"
                + " urls TEXT, emailsSingle TEXT, result TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Creates the database file and its table if they are not there yet.
     */
    public void createDatabase() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLiteException e) {
            throw new IOException("Unable to create database", e);
        }
    }

    public void openDatabase() {
        getWritableDatabase();
    }

    public void open() {
        getWritableDatabase();
    }

    public Cursor getDetail(String id) {
        return getWritableDatabase().query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
    }

    /**
     * All saved scans, newest first.
     */
    public Cursor getAllEntries() {
        return getWritableDatabase().query(TABLE, null, null, null, null, null, "id DESC");
    }

    /**
     * Inserts the row unless one with the same type and result is already saved.
     */
    public void insertIfAbsent(ContentValues values, String type, String result) {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, TABLE, "type = ? AND result = ?", new String[]{type, result}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public void deleteEntry(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
