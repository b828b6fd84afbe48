/*
 * Stores scheduled notifications in a one-table SQLite database keyed by request code, through
 * SQLiteOpenHelper, which creates the table on first open. Readers get each row as a map from
 * column name to its string form, ordered by schedule time; writers insert-or-replace or delete by
 * code. Every method opens the database and closes it in a finally block, so no open handle is
 * kept between calls.
 */
package com.beltania.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's scheduled notifications, one row per request code, kept so they can be re-armed after
 * a reboot. Every value is read back as a string. Each method closes the database it opened.
 */
public class Sqlite extends SQLiteOpenHelper {
    private static final String DATABASE = "beltania_sdk.db";
    private static final String TABLE = "notifications";
    /**
     * This order is the cursor's column order, which getNotifications relies on when it reads
     * column i as COLUMNS[i].
     */
    private static final String[] COLUMNS = {"reqCode", "scheduleTime", "repeating", "title", "className", "message", "repeatTime", "times"};

    public Sqlite(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // reqCode as primary key is what lets insertNotification replace an existing row instead
        // of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (reqCode TEXT PRIMARY KEY, scheduleTime INTEGER, repeating TEXT, "
                + "title TEXT, className TEXT, message TEXT, repeatTime INTEGER, times TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Map<String, String>> getNotifications() {
        List<Map<String, String>> notifications = new ArrayList<Map<String, String>>();
        // Rows come in ascending scheduleTime; getString turns the INTEGER columns into decimal
        // text, so 1700 becomes "1700".
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "scheduleTime");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < COLUMNS.length; i++) {
                    row.put(COLUMNS[i], cursor.getString(i));
                }
                notifications.add(row);
            }
        } finally {
            cursor.close();
            close();
        }
        return notifications;
    }

    public boolean isNotificationExist(String reqCode) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"reqCode"}, "reqCode = ?", new String[]{reqCode}, null, null, null);
        try {
            // True when at least one row has this code; the cursor is closed either way.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
            close();
        }
    }

    public void deleteNotification(String reqCode) {
        try {
            // Deleting a code that is not stored removes nothing and does not fail.
            getWritableDatabase().delete(TABLE, "reqCode = ?", new String[]{reqCode});
        } finally {
            close();
        }
    }

    /**
     * Inserts the notification, or replaces the row that has the same request code.
     */
    public void insertNotification(long scheduleTime, String reqCode, String title, String message, String repeating,
                                   String className, String times, long repeatTime) {
        ContentValues values = new ContentValues();
        values.put("reqCode", reqCode);
        values.put("scheduleTime", scheduleTime);
        values.put("repeating", repeating);
        values.put("title", title);
        values.put("className", className);
        values.put("message", message);
        values.put("repeatTime", repeatTime);
        values.put("times", times);
        try {
            // On a duplicate reqCode the old row is removed and this one inserted, so every column
            // takes the new values.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }
}
