/*
 * Counts ad events per ad in a local SQLite table and hands them out in upload lots.
 * insertStatisticsInfo merges each event into the ad's unlocked row, whose EVENT_INFO is a JSON
 * array of type and count pairs built by createEventInfo. queryStatisticsInfo stamps up to 100
 * unlocked rows with a new lot number and returns them under that key. deleteStatisticsInfo
 * removes a lot once it is handled, and queryUploadFailInfo returns every lot still stored. A row
 * thus moves from unlocked (lot number NULL) to locked to deleted, and new events never touch a
 * locked row.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.StatisticsInfoModel;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local DSP table that stores ad statistics events.
 */
public class StatisticsInfoTable {

    /** Table name */
    public static final String TABLE_NAME = "STATISTICS_INFO";
    /** Ad information */
    public static final String AD_INFO = "AD_INFO";
    /** Event information */
    public static final String EVENT_INFO = "EVENT_INFO";
    /** Lot number of the upload the row belongs to */
    public static final String UPLOAD_LOT_NUMBER = "UPLOAD_LOT_NUMBER";
    /** Time the row was saved */
    public static final String SAVE_TIME = "SAVE_TIME";

    /** Primary key */
    public static final String PRIMARY_KEY_ID = "_ID";

    /** Table creation statement */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AD_INFO + " TEXT, "
            + EVENT_INFO + " TEXT, "
            + UPLOAD_LOT_NUMBER + " TEXT, "
            + SAVE_TIME + " NUMERIC)";

    private DataBaseHelper mDatabaseHelper;

    private volatile static StatisticsInfoTable sInstance;

    /**
     * Takes the shared helper from DspAdManager's context; this runs once, through getInstance.
     */
    private StatisticsInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance()
                .getContext());
    }

    public static synchronized StatisticsInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * Queries statistics that were already assigned to an upload lot, grouped by lot number.
     * @return the statistics by lot number, or null when nothing was found
     */
    public Map<String, List<StatisticsInfoModel>> queryUploadFailInfo() {
        Map<String, List<StatisticsInfoModel>> data = null;

        Cursor c = null;
        try {
            // Selects every locked row, whatever its lot or age, with no limit, so a backlog of
            // several lots comes back at once.
            c = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO, EVENT_INFO, UPLOAD_LOT_NUMBER},
                    UPLOAD_LOT_NUMBER + " IS NOT NULL",
                    null, null, null, null);

            if (c != null && c.getCount() > 0) {
                // data stays null when no locked rows exist or the query fails.
                data = new HashMap<>();
                while (c.moveToNext()) {
                    StatisticsInfoModel model = new StatisticsInfoModel();
                    model.setAdInfo(c.getString(c.getColumnIndex(AD_INFO)));
                    model.setEventInfo(c.getString(c.getColumnIndex(EVENT_INFO)));
                    model.setUploadLotNumber(c.getString(c.getColumnIndex(UPLOAD_LOT_NUMBER)));

                    // Rows whose lot string is empty are skipped, since they cannot key the map.
                    if (!TextUtils.isEmpty(model.getUploadLotNumber())) {
                        // Groups rows by lot: rows in lots A, A, B give A with 2 models and B with
                        // 1; putting an existing list back again does no harm.
                        List<StatisticsInfoModel> list = data.get(model.getUploadLotNumber());
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(model);
                        data.put(model.getUploadLotNumber(), list);
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u67e5\u8be2\u4e0a\u4f20\u5931\u8d25\u7edf\u8ba1\u6570\u636e\u5f02\u5e38.", throwable);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return data;
    }

    /**
     * Marks not yet uploaded statistics with a new lot number and returns them.
     *
     * @param querySize number of rows to mark; out-of-range values fall back to 100
     * @return the marked statistics keyed by the new lot number, or null when nothing was found
     */
    public synchronized Map<String, List<StatisticsInfoModel>> queryStatisticsInfo(int querySize) {
        Map<String, List<StatisticsInfoModel>> data = null;
        // The same clamp as for logs: sizes outside 1 to 100 become 100.
        if (querySize <= 0 || querySize > 100) {
            querySize = 100;
        }

        Cursor c = null;
        // The current time serves as the lot number of this upload
        String uploadNumber = String.valueOf(System.currentTimeMillis());
        try {
            // The method is synchronized so calls cannot interleave this update with the
            // read-back. The subquery picks up to querySize unlocked ids, and the update stamps
            // them with the lot number. The number is inlined without quotes, but the column has
            // TEXT affinity, so SQLite stores it as text, and the string argument of the next
            // query matches it.
            final String UPDATE_SQL = "UPDATE " + TABLE_NAME + " SET " + UPLOAD_LOT_NUMBER + " = " + uploadNumber +
                    " WHERE " + PRIMARY_KEY_ID + " IN (SELECT " + PRIMARY_KEY_ID + " FROM " + TABLE_NAME + " WHERE " +
                    UPLOAD_LOT_NUMBER + " IS NULL LIMIT 0," + querySize + ")";
            mDatabaseHelper.getWritableDatabase().execSQL(UPDATE_SQL);

            // Reads back the rows stamped above by their lot number, instead of repeating the
            // subquery, which could pick different rows.
            c = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO, EVENT_INFO},
                    UPLOAD_LOT_NUMBER + " = ?",
                    new String[]{uploadNumber}, null, null, null);
            // All rows go into one list under the new lot number; for example, three stamped rows
            // give one key mapping to 3 models. With nothing unlocked, the result stays null.
            if (c != null && c.getCount() > 0) {
                data = new HashMap<>();
                List<StatisticsInfoModel> list = new ArrayList<>();
                while (c.moveToNext()) {
                    StatisticsInfoModel model = new StatisticsInfoModel();
                    model.setAdInfo(c.getString(c.getColumnIndex(AD_INFO)));
                    model.setEventInfo(c.getString(c.getColumnIndex(EVENT_INFO)));

                    list.add(model);
                }
                data.put(uploadNumber, list);
            }
        } catch (Throwable throwable) {
            // If the read fails after the update, the stamped rows stay locked and are later
            // returned by queryUploadFailInfo, not here.
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u67e5\u8be2\u7edf\u8ba1\u4fe1\u606f\u5f02\u5e38.", throwable);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return data;
    }

    /**
     * Records a statistics event for an ad.
     * @param adInfo      ad information
     * @param eventType   event type
     * @return true on success, false otherwise
     */
    public boolean insertStatisticsInfo(String adInfo, String eventType) {
        boolean success = false;

        // Both the ad and the event type must be non-empty; otherwise nothing is written and false
        // is returned.
        if (TextUtils.isEmpty(adInfo) || TextUtils.isEmpty(eventType)) {
            LogUtils.e("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6dfb\u52a0\u7edf\u8ba1\u6570\u636e\u5931\u8d25, \u4e8b\u4ef6\u7c7b\u578b:[" + eventType + "]\u6216" + "\u5e7f\u544a\u4fe1\u606f:[" + adInfo + "]\u4e3a\u7a7a.");
            return success;
        }

        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The lookup and the following update or insert run in one transaction, so they are
            // committed together or not at all.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put(AD_INFO, adInfo);
            // Prepared for the insert case: a fresh array holding this event with count 1.
            cv.put(EVENT_INFO, createEventInfo(eventType, null));
            // Only the ad's unlocked row can match, so once a row carries a lot number, new events
            // for the same ad start a new row.
            c = db.query(TABLE_NAME, new String[]{PRIMARY_KEY_ID, AD_INFO, EVENT_INFO}, " " + AD_INFO + " = ? AND " +
                            UPLOAD_LOT_NUMBER + " IS NULL",
                    new String[]{adInfo},
                    null, null, null);
            // If the ad already has a row that is not yet uploaded, update its event counts
            if (c != null && c.moveToNext()) {
                // Only the first matching row is used.
                int id = c.getInt(c.getColumnIndex(PRIMARY_KEY_ID));
                String event = c.getString(c.getColumnIndex(EVENT_INFO));
                // Clears the prepared values so the update changes only EVENT_INFO and leaves
                // AD_INFO and SAVE_TIME as they were.
                cv.clear();
                cv.put(EVENT_INFO, createEventInfo(eventType, event));
                db.update(TABLE_NAME, cv, " " + PRIMARY_KEY_ID + " = ?",
                        new String[]{String.valueOf(id)});
            } else {
                // SAVE_TIME is set only when a row is created, so it records the first event of
                // that row.
                cv.put(SAVE_TIME, System.currentTimeMillis());
                db.insert(TABLE_NAME, null, cv);
            }

            // Marks the transaction for commit; endTransaction in finally commits only if this
            // line was reached, and otherwise rolls back.
            db.setTransactionSuccessful();
            success = true;
            LogUtils.d("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6570\u636e\u7edf\u8ba1, \u6dfb\u52a0\u7edf\u8ba1\u6570\u636e\u6210\u529f, \u4e8b\u4ef6\u7c7b\u578b:[" + eventType + "], \u5e7f\u544a\u4fe1\u606f::->" + adInfo);
        } catch (Throwable t) {
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u6570\u636e\u7edf\u8ba1, \u6dfb\u52a0\u7edf\u8ba1\u4fe1\u606f\u5230DB\u5f02\u5e38!, \u4e8b\u4ef6\u7c7b\u578b:[" + eventType + "], \u5e7f\u544a\u4fe1\u606f::->" + adInfo, t);
        } finally {
            // The cursor is closed before the transaction ends.
            if (c != null) {
                c.close();
            }

            if (db != null) {
                // A failure while ending the transaction is printed and does not change the
                // returned value.
                try {
                    db.endTransaction();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Adds one occurrence of the event type to the event info JSON.
     * @param eventType  event type
     * @param eventInfo  existing event info JSON array, may be empty
     * @return the updated event info JSON array
     */
    private String createEventInfo(String eventType, String eventInfo) {
        // An empty event type returns eventInfo unchanged, which may be null.
        if (!TextUtils.isEmpty(eventType)) {
            JSONArray jsonArray = null;
            if (!TextUtils.isEmpty(eventInfo)) {
                try {
                    // Stored text that does not parse is logged and replaced by a new empty array,
                    // so the result then holds only this event.
                    jsonArray = new JSONArray(eventInfo);
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                }
            }
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }

            // EVENT_INFO format:
            // [{"type":"1","count":1}, {"type":"2","count":1}, {"type":"3","count":1}]
            if (jsonArray.length() > 0) {
                JSONObject jsonObject ;
                boolean hexEventId = false;
                for (int index = 0; index < jsonArray.length(); index++) {
                    try {
                        // Elements that are not objects throw, and are then logged and skipped.
                        jsonObject = jsonArray.getJSONObject(index);
                        String localType = JSONUtils.optString(jsonObject, "type");
                        if (eventType.equals(localType)) {
                            // Increments in place: with [{"type":"1","count":2}] and type "1", the
                            // object becomes count 3, and the array is serialized again because
                            // that object is the one the array holds.
                            int count = jsonObject.optInt("count", 0) + 1;
                            jsonObject.put("count", count);
                            eventInfo = jsonArray.toString();
                            hexEventId = true;
                            break;
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
                // When a type matched, the incremented array is returned; otherwise control falls
                // through to append a new entry.
                if (hexEventId) {
                    return eventInfo;
                }
            }

            // New type: [{"type":"1","count":3}] with type "2" becomes
            // [{"type":"1","count":3},{"type":"2","count":1}].
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", eventType);
                jsonObject.put("count", 1);

                jsonArray.put(jsonObject);
            } catch (Exception e) {
                LogUtils.u("DSP",
                        "<DSP\u6570\u636e\u5e93>\u521b\u5efa\u7edf\u8ba1\u4e8b\u4ef6\u7c7b\u578b\u6570\u636e\u5931\u8d25, \u4e8b\u4ef6\u7c7b\u578b:" + eventType + ", \u4e8b\u4ef6\u4fe1\u606f:" + eventInfo, e);
            }
            // Serialized even when building the new object failed; in that case the array comes
            // back without the new entry.
            eventInfo = jsonArray.toString();
        }
        return eventInfo;
    }

    /**
     * Deletes the statistics of an upload lot.
     * @param uploadLotNumber  lot number of the upload
     * @return true on success, false otherwise
     */
    public boolean deleteStatisticsInfo(String uploadLotNumber) {
        boolean success = false;
        // An empty lot number returns false, so this method never deletes unlocked rows.
        if (TextUtils.isEmpty(uploadLotNumber)) {
            LogUtils.e("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6570\u636e\u7edf\u8ba1, \u5220\u9664\u9501\u5b9a\u7edf\u8ba1\u6570\u636e\u5931\u8d25, \u5220\u9664\u6570\u636e\u6761\u4ef6\u4e0a\u4f20\u6279\u6b21\u53f7\u4e3a\u7a7a.");
            return success;
        }

        try {
            // Deletes every row of the lot in one statement.
            int effectCount = mDatabaseHelper.delete(TABLE_NAME, " " + UPLOAD_LOT_NUMBER + " = ?",
                    new String[]{uploadLotNumber});
            LogUtils.d("DSP_DB",
                    "<DSP\u6570\u636e\u5e93>\u6570\u636e\u7edf\u8ba1, \u5220\u9664\u9501\u5b9a\u7edf\u8ba1\u6570\u636e\u6210\u529f[\u6279\u6b21\u53f7:"+uploadLotNumber+"], \u5f71\u54cd\u6570\u636e\u6761\u6570::->" + effectCount);
            // False when nothing matched, for example a lot that was already deleted.
            if (effectCount > 0) {
                success = true;
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP",
                    "<DSP\u6570\u636e\u5e93>\u5220\u9664\u7edf\u8ba1\u4fe1\u606f\u5f02\u5e38.", throwable);
        }
        return success;
    }
}
