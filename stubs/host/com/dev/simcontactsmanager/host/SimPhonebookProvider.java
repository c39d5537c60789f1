package com.dev.simcontactsmanager.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Host stand-in for the SIM card's phonebook, content://icc/adn, kept in an in-memory database.
 * A query gives name, number, emails and _id; an insert takes tag and number; an update takes tag
 * and number of the entry and its newTag and newNumber; a delete takes where text on tag and
 * number. Each returns what it changed. A card holds CAPACITY entries; an insert into a full card
 * is refused with null.
 */
public class SimPhonebookProvider extends ContentProvider {
    public static final String AUTHORITY = "icc";
    public static final Uri ADN = Uri.parse("content://icc/adn");
    public static final int CAPACITY = 250;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, number TEXT, emails TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.rawQuery("SELECT tag AS name, number, emails, _id FROM adn ORDER BY _id", null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (DatabaseUtils.queryNumEntries(db, "adn") >= CAPACITY) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put("tag", values.getAsString("tag"));
        row.put("number", values.getAsString("number"));
        return ContentUris.withAppendedId(ADN, db.insert("adn", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        row.put("tag", values.getAsString("newTag"));
        row.put("number", values.getAsString("newNumber"));
        return db.update("adn", row, "tag = ? AND number = ?",
                new String[]{values.getAsString("tag"), values.getAsString("number")});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("adn", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
