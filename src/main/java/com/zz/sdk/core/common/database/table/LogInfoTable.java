/*
 * Keeps tagged log text in a local SQLite table, reached through the shared DataBaseHelper, and
 * uses that table as a queue. insertLogInfo appends rows stamped with the current time.
 * queryLogInfo reads up to 100 of the oldest rows by ascending _ID, and deleteLogInfo removes the
 * rows a caller has handled, by their ids. One lazily created instance holds the helper, taken
 * from DspAdManager's context when the instance is first built. Failures are caught and logged,
 * not thrown, so callers see them only as null or false results.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.LogInfoModel;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Local DSP table that stores log information.
 */
public class LogInfoTable {

    /** Table name */
    public static final String TABLE_NAME = "LOG_INFO";
    /** Tag of the log entry */
    public static final String LOG_TAG = "LOG_TAG";
    /** Log content */
    public static final String LOG_INFO = "LOG_INFO";
    /** Time the entry was saved */
    public static final String SAVE_TIME = "SAVE_TIME";

    /** Primary key */
    public static final String PRIMARY_KEY_ID = "_ID";

    /** Table creation statement */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LOG_TAG + " TEXT, "
            + LOG_INFO + " TEXT, "
            + SAVE_TIME + " NUMERIC)";

    private DataBaseHelper mDatabaseHelper;

    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static LogInfoTable sInstance;

    private LogInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance()
                .getContext());
    }

    /**
     * Builds the single instance on the first call; every later call returns that same object.
     */
    public static synchronized LogInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (LogInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new LogInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * Queries the oldest log entries.
     * @param querySize number of entries to read; out-of-range values fall back to 100
     * @return the entries read, or null when nothing was found
     */
    public synchronized List<LogInfoModel> queryLogInfo(int querySize) {
        List<LogInfoModel> data = null;
        // Clamps the batch size: 0, negatives and anything above 100 become 100, so 250 reads 100
        // rows and 50 reads 50.
        if (querySize <= 0 || querySize > 100) {
            querySize = 100;
        }

        Cursor c = null;
        try {
            // Offset 0 with ascending _ID returns the oldest rows first, so reading a batch and
            // passing it to deleteLogInfo drains the table in insertion order.
            c = mDatabaseHelper.getReadableDatabase().rawQuery("SELECT "
                            + PRIMARY_KEY_ID + ", "
                            + LOG_TAG + ", "
                            + LOG_INFO + ", "
                            + SAVE_TIME + " FROM "
                            + TABLE_NAME + " ORDER BY " + PRIMARY_KEY_ID + " ASC " + "LIMIT ?,?",
                    new String[]{String.valueOf(0), String.valueOf(querySize)});

            // data stays null when there are no rows, so callers must check for null rather than
            // for an empty list.
            if (c != null && c.getCount() > 0) {
                data = new ArrayList<>();
                while (c.moveToNext()) {
                    LogInfoModel model = new LogInfoModel();
                    model.setId(c.getInt(c.getColumnIndex(PRIMARY_KEY_ID)));
                    model.setLogTag(c.getString(c.getColumnIndex(LOG_TAG)));
                    model.setLogInfo(c.getString(c.getColumnIndex(LOG_INFO)));
                    model.setSaveTime(c.getLong(c.getColumnIndex(SAVE_TIME)));

                    data.add(model);
                }
            }
        } catch (Throwable throwable) {
            // The failure is logged and swallowed; if it happens mid-loop, the rows read so far
            // are still returned in data.
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u67e5\u8be2\u65e5\u5fd7\u4fe1\u606f\u5f02\u5e38.", throwable);
        } finally {
            // Closing in finally releases the cursor on both the success and the failure path.
            if (c != null) {
                c.close();
            }
        }

        return data;
    }

    /**
     * Inserts a log entry.
     * @param tag      log tag
     * @param logInfo  log content
     * @return true on success, false otherwise
     */
    public boolean insertLogInfo(String tag, String logInfo) {
        boolean success = false;

        // Null or empty content is rejected before the database is touched; a null tag is still
        // allowed.
        if (TextUtils.isEmpty(logInfo)) {
            LogUtils.e("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6dfb\u52a0\u65e5\u5fd7\u4fe1\u606f\u5931\u8d25, \u65e5\u5fd7\u4fe1\u606f\u4e3a\u7a7a.");
            return success;
        }

        Cursor c = null;
        boolean logFailure = false;
        try {
            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(LOG_TAG, tag);
            cv.put(LOG_INFO, logInfo);
            // Insert time in milliseconds; the read order in queryLogInfo uses _ID, not this
            // column.
            cv.put(SAVE_TIME, System.currentTimeMillis());
            db.insert(TABLE_NAME, null, cv);

            // Success here means insert returned without throwing.
            success = true;
            LogUtils.d("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u65e5\u5fd7\u4fe1\u606f, \u6dfb\u52a0\u65e5\u5fd7\u4fe1\u606f\u6210\u529f, \u65e5\u5fd7Tag::->" + tag + "======\u65e5\u5fd7\u5185\u5bb9:" + logInfo);
        } catch (Throwable t) {
            logFailure = true;
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u65e5\u5fd7\u4fe1\u606f, \u6dfb\u52a0\u65e5\u5fd7\u4fe1\u606f\u5230DB\u5f02\u5e38, \u65e5\u5fd7Tag::->" + tag + "======\u65e5\u5fd7\u5185\u5bb9:" + logInfo, t);
        } finally {
            if (logFailure) {
                if (c != null) {
                    c.close();
                }
            }
        }
        return success;
    }

    /**
     * Deletes the given log entries by id.
     * @param ids entries to delete
     * @return true on success, false otherwise
     */
    public boolean deleteLogInfo(List<LogInfoModel> ids) {
        boolean success = false;
        // A null or empty list returns false at once.
        if (ids == null || ids.isEmpty()) {
            LogUtils.e("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u65e5\u5fd7\u4fe1\u606f, \u5220\u9664\u65e5\u5fd7\u4fe1\u606f\u5931\u8d25, \u5220\u9664\u6570\u636e\u6761\u4ef6ID\u5217\u8868\u4e3a\u7a7a.");
            return success;
        }

        try {
            // Build the "_ID IN (...)" clause from the entry ids
            StringBuffer mSelection = new StringBuffer(" ")
                    .append(PRIMARY_KEY_ID)
                    .append(" IN (");
            // Null entries are skipped; ids 3 and 7 leave " _ID IN (3,7," at this point.
            for (LogInfoModel info : ids) {
                if (info != null) {
                    mSelection.append(info.getId()).append(",");
                }
            }

            // Drops the trailing comma, turning the example into " _ID IN (3,7)" once the bracket
            // is closed.
            if (mSelection.lastIndexOf(",") > 0) {
                mSelection.deleteCharAt(mSelection.length() - 1);
            }
            mSelection.append(")");

            String tableName = TABLE_NAME;
            String whereClause = mSelection.toString();
            // The ids are integers taken from the models, so they are concatenated into the clause
            // and no selection arguments are passed.
            int effectCount = mDatabaseHelper.delete(tableName, whereClause, null);
            LogUtils.d("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6570\u636e\u7edf\u8ba1, \u5220\u9664\u65e5\u5fd7\u4fe1\u606f\u6210\u529f, \u5220\u9664\u7684\u65e5\u5fd7ID["
                    + mSelection + "], \u5f71\u54cd\u6570\u636e\u6761\u6570::->" + effectCount);
            // True only if at least one row was removed, so deleting ids that are already gone
            // returns false.
            if (effectCount > 0) {
                success = true;
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u5220\u9664\u65e5\u5fd7\u4fe1\u606f\u5f02\u5e38.", throwable);
        }
        return success;
    }
}
