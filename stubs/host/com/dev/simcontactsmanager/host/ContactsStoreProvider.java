/*
 * Serves the app's contacts queries from two SQLite tables, where the phones view pairs each phone
 * row with its contact's name and, if one is stored, a photo URI.
 */
package com.dev.simcontactsmanager.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Host stand-in for the phone's contacts store, authority com.android.contacts, kept in an
 * in-memory database: raw contact and data inserts (also through applyBatch with back
 * references), the phone query with the caller's projection and sort order, and a contact's
 * stored photo at contacts/<id>/photo. Each raw contact is its own contact.
 */
public class ContactsStoreProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int PHOTO = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
                + " COALESCE((SELECT n.data1 FROM data n WHERE n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'), p.data1) AS display_name,"
                + " p.data1 AS data1, p.data2 AS data2,"
                + " (SELECT 'content://com.android.contacts/contacts/' || f.raw_contact_id || '/photo' FROM data f"
                + " WHERE f.raw_contact_id = p.raw_contact_id AND f.mimetype = '"
                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "') AS photo_thumb_uri"
                + " FROM data p WHERE p.mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHOTO:
                return db.query("data", new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO},
                        "raw_contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                        null, null, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "account_type", values));
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This stub throws on every update, whereas the phone's contacts store accepts updates.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub throws on every delete, whereas the phone's contacts store accepts deletes.
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every URI, unlike the phone's contacts store, which reports a
        // MIME type for the URIs it knows.
        return null;
    }
}
