/*
 * Exposes the my_paper and count_data tables of wallpaper.db through a ContentProvider under a
 * single authority. A static UriMatcher maps each table path to a code, and every CRUD method
 * switches on that code to pick the table name. Each method opens the database through the helper
 * built in onCreate. A URI matching neither path falls through each switch, so query returns null,
 * delete and update return 0, and insert returns the URI with 0 appended.
 */
package com.prisanex.ccas.model.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WallpaperProviderNew extends ContentProvider
{

    public WallpaperProviderNew()
    {
    }

    public boolean onCreate()
    {
        sqLiteHelper = new SQLiteHelper(getContext(), "wallpaper.db");
        return false;
    }

    public Cursor query(Uri uri, String projection[], String selection, String selectionArgs[], String sortOrder)
    {
        SQLiteDatabase sqlitedatabase = sqLiteHelper.getReadableDatabase();
        Cursor cursor = null;
        // sortOrder is never passed on, so callers append any GROUP BY or ORDER BY to selection,
        // which SQLite places after WHERE.
        switch(MATCHER.match(uri))
        {
        case 10000: 
            cursor = sqlitedatabase.query("my_paper", projection, selection, selectionArgs, null, null, null);
            break;

        case 10001: 
            cursor = sqlitedatabase.query("count_data", projection, selection, selectionArgs, null, null, null);
            break;
        }
        return cursor;
    }

    public String getType(Uri uri)
    {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        SQLiteDatabase sqlitedatabase = sqLiteHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1 rather
        // than a row id.
        long id = 0L;
        switch(MATCHER.match(uri))
        {
        case 10000: 
            id = sqlitedatabase.insert("my_paper", null, contentvalues);
            break;

        case 10001: 
            id = sqlitedatabase.insert("count_data", null, contentvalues);
            break;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    public int delete(Uri uri, String selection, String selectionArgs[])
    {
        SQLiteDatabase sqlitedatabase = sqLiteHelper.getWritableDatabase();
        int num = 0;
        switch(MATCHER.match(uri))
        {
        case 10000: 
            num = sqlitedatabase.delete("my_paper", selection, selectionArgs);
            break;

        case 10001: 
            num = sqlitedatabase.delete("count_data", selection, selectionArgs);
            break;
        }
        return num;
    }

    public int update(Uri uri, ContentValues contentvalues, String selection, String selectionArgs[])
    {
        SQLiteDatabase sqlitedatabase = sqLiteHelper.getWritableDatabase();
        int num = 0;
        switch(MATCHER.match(uri))
        {
        case 10000: 
            num = sqlitedatabase.update("my_paper", contentvalues, selection, selectionArgs);
            break;

        case 10001: 
            num = sqlitedatabase.update("count_data", contentvalues, selection, selectionArgs);
            break;
        }
        return num;
    }

    private static final int MATCH_MY_PAPER = 10000;
    private static final int MATCH_COUNT_DATA = 10001;
    private static final UriMatcher MATCHER;
    private SQLiteHelper sqLiteHelper;

    static 
    {
        // -1 is UriMatcher.NO_MATCH, the value match returns for unregistered URIs; the codes
        // below equal MATCH_MY_PAPER and MATCH_COUNT_DATA.
        MATCHER = new UriMatcher(-1);
        MATCHER.addURI("com.prisanex.ccas.new.provider", "my_paper", 10000);
        MATCHER.addURI("com.prisanex.ccas.new.provider", "count_data", 10001);
    }
}
