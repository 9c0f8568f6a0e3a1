/*
 * Opens the named database file and hands table setup to the table classes, which each create or
 * upgrade their own table.
 */
package com.prisanex.ccas.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisanex.ccas.model.sqlite.table.CountTable;
import com.prisanex.ccas.model.sqlite.table.MyPaperTable;

/**
 * Opens the provider's database and creates (or, on a version change, recreates) its my_paper and
 * count_data tables.
 */
public class SQLiteHelper extends SQLiteOpenHelper
{

    /**
     * Raising this number makes the next open call onUpgrade for existing files.
     */
    private static final int DB_VERSION = 1;

    public SQLiteHelper(Context context, String name)
    {
        super(context, name, null, DB_VERSION);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Called only when the database file does not yet exist.
        MyPaperTable.onCreate(sqLiteDatabase);
        CountTable.onCreate(sqLiteDatabase);
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        MyPaperTable.onUpgrade(sqLiteDatabase);
        CountTable.onUpgrade(sqLiteDatabase);
    }
}
