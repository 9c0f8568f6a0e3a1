/*
 * Keeps a single SQLiteOpenHelper for the SDK database, created lazily by getInstance. onCreate
 * builds all six tables the first time the file is opened. The query, delete and update helpers
 * ask for a readable or writable database on each call. Callers own the Cursor returned by query
 * and must close it.
 */
package com.zz.sdk.core.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.database.table.AdInfoTable;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.core.common.database.table.LogInfoTable;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.framework.downloads.db.DownloadTable;

/**
 * SDK数据库帮助类(单例), 创建SDK的全部数据表, 并提供通用的查询、删除、修改方法.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /** 数据库名称 */
    private static final String DATABASE_NAME = "zz_dsp.db";

    /** 数据库版本 */
    private static final int DATABASE_VERSION = 1;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static DataBaseHelper sInstance;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取实例.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataBaseHelper.class) {
                if (sInstance == null) {
                    // Only the application context is stored, so the singleton does not hold on to
                    // the Context the caller passed in.
                    sInstance = new DataBaseHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is new, executing the CREATE statements defined by each
        // table class.
        db.execSQL(DspConfigInfoTable.CREATE_TABLE_SQL);
        db.execSQL(AdAppInfoTable.CREATE_TABLE_SQL);
        db.execSQL(AdInfoTable.CREATE_TABLE_SQL);
        db.execSQL(LogInfoTable.CREATE_TABLE_SQL);
        db.execSQL(StatisticsInfoTable.CREATE_TABLE_SQL);
        db.execSQL(DownloadTable.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change runs the same six CREATE statements again on the existing database.
        onCreate(db);
    }

    /**
     * 查询.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        // getReadableDatabase opens the database on first use, which is when onCreate can run.
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * 删除.
     *
     * @return 删除的行数
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        // whereArgs fill the ? placeholders in whereClause; the count of removed rows is returned.
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * 修改.
     *
     * @return 修改的行数
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }
}
