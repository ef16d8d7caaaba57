/*
 * Keeps shared photo rows (file path plus shared and taken times) in one SQLite table and serves
 * them through the content resolver. Every query, insert, update and delete goes to that one table
 * whatever the URI. Each write then notifies CONTENT_URI so observers of the list can reload. The
 * database helper is built in onCreate and opens the file on first use.
 */
package com.velnenor.partyshare.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The shared photo list, in SQLite. Every change notifies CONTENT_URI.
 */
public class PhotoProvider extends ContentProvider {

    public static final String AUTHORITY = "com.velnenor.partyshare.provider";
    public static final String TABLE = "photo";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    public static final String ID = "_id";
    public static final String FILE_PATH = "file_path";
    public static final String SHARED_DATE = "shared_date";
    public static final String TAKEN_DATE = "taken_date";

    /**
     * Set once in onCreate, which the framework runs before any other provider call, and shared by
     * all of them.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "partyshare.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first created; SHARED_DATE and TAKEN_DATE
                // are plain integers that sort orders compare, and AUTOINCREMENT keeps ids of
                // deleted rows from being handed out again.
                db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + FILE_PATH + " TEXT NOT NULL, " + SHARED_DATE + " INTEGER, "
                        + TAKEN_DATE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The uri is not consulted; projection, selection and sortOrder go straight to SQLite, so
        // a null sortOrder leaves row order to the database.
        return mHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        // Notify only after the write, so observers that requery see the new row.
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        // A null observer means every observer registered on CONTENT_URI is told, including one
        // that made the change itself.
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
