/*
 * Keeps ad records in an SQLite table and hands them out in batches for upload, then deletes each
 * batch once it is done. A new row has a null lot number. queryAdInfo stamps up to 100 such rows
 * with a time-based lot number and returns them keyed by that number, so those rows are not
 * returned by queryAdInfo again. deleteAdInfo removes a batch by its lot number.
 * queryUploadFailInfo returns every row that still carries a lot number, grouped per lot, so those
 * batches can be sent again. All calls go through one lazily created instance that shares a single
 * DataBaseHelper.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.AdInfoModel;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <广告信息Table操作>
 */
public class AdInfoTable {

    /**
     * DB 数据表名称
     */
    public static final String TABLE_NAME = "AD_INFO";

    /**
     * DB ID字段
     */
    public static final String PRIMARY_KEY_ID = "_ID";
    /**
     * DB 广告信息字段
     */
    public static final String AD_INFO = "AD_INFO";
    /**
     * DB 批次号字段
     */
    public static final String UPLOAD_LOT_NUMBER = "UPLOAD_LOT_NUMBER";
    /**
     * DB 数据保存时间字段
     */
    public static final String SAVE_TIME = "SAVE_TIME";


    /**
     * Volatile so other threads calling getInstance see the instance only after it is fully built.
     */
    private static volatile AdInfoTable sInstance = null;

    private DataBaseHelper mDatabaseHelper;


    /**
     * UPLOAD_LOT_NUMBER is left null on insert, and a null value is what marks a row as not yet
     * handed out; SAVE_TIME holds the insert time in milliseconds.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AD_INFO + " TEXT, "
            + UPLOAD_LOT_NUMBER + " TEXT, "
            + SAVE_TIME + " NUMERIC"
            + ")";

    /**
     * 构造方法: 获取实例对象
     */
    private AdInfoTable() {
        // Reads the context from DspAdManager, so that context must be set before the first
        // getInstance call.
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * 获得AdInfo数据表唯一实例
     */
    public static synchronized AdInfoTable getInstance() {
        if (sInstance == null) {
            synchronized (AdInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new AdInfoTable();
                }
            }
        }

        return sInstance;
    }

    /**
     * 查询上传失败的广告记录, 用于再次上传到服务器
     */
    public Map<String, List<AdInfoModel>> queryUploadFailInfo() {
        // Stays null, not an empty map, when nothing matches or the query throws, so callers must
        // check for null.
        Map<String, List<AdInfoModel>> adInfoMap = null;
        Cursor cursor = null;
        try {
            // 查询上传失败的数据
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO, UPLOAD_LOT_NUMBER},
                    " " + UPLOAD_LOT_NUMBER + " IS NOT NULL", null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                adInfoMap = new HashMap<String, List<AdInfoModel>>();

                while (cursor.moveToNext()) {
                    AdInfoModel adInfo = new AdInfoModel();
                    adInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(AD_INFO)));
                    adInfo.setUploadLotNumber(cursor.getString(cursor.getColumnIndex(UPLOAD_LOT_NUMBER)));

                    // The SQL filter already drops null lots; this check also skips rows whose lot
                    // is an empty string.
                    if (!TextUtils.isEmpty(adInfo.getUploadLotNumber())) {
                        // Groups rows by lot, for example lots A, A, B give {A: two models, B: one
                        // model}.
                        List<AdInfoModel> adInfoList = adInfoMap.get(adInfo.getUploadLotNumber());

                        if (adInfoList == null) {
                            adInfoList = new ArrayList<AdInfoModel>();
                        }

                        adInfoList.add(adInfo);
                        adInfoMap.put(adInfo.getUploadLotNumber(), adInfoList);
                    }
                }
            }
        } catch (Throwable tr) {
            LogUtils.u("DSP", "<DSP数据库>查询上传失败广告信息异常.", tr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return adInfoMap;
    }

    /**
     * 查询广告信息, 锁定该记录, 下次不再查询到
     */
    public synchronized Map<String, List<AdInfoModel>> queryAdInfo(final int limitValue) {
        Map<String, List<AdInfoModel>> adInfoMap = null;

        // 1.限制每次查询的条数
        int limit = limitValue;

        // Clamps the batch size: 0, negative values or 250 become 100, while 30 stays 30.
        if (limit <= 0 || limit > 100) {
            limit = 100;
        }

        Cursor cursor = null;

        try {
            // 2.先将需要查询的条数设置上传批次号
            String lotNumber = String.valueOf(System.currentTimeMillis());
            SQLiteDatabase database = mDatabaseHelper.getWritableDatabase();
            // Stamps the rows before reading them, which locks them. The lot number goes into the
            // SQL unquoted as a number, and the TEXT column stores it as text, so the string-bound
            // query below matches it. The method is synchronized, so two calls on this instance
            // cannot stamp at the same time.
            database.execSQL("UPDATE " + TABLE_NAME + " SET " + UPLOAD_LOT_NUMBER + " = " + lotNumber
                    + " WHERE " + PRIMARY_KEY_ID + " IN (SELECT " + PRIMARY_KEY_ID + " FROM " + TABLE_NAME
                    + " WHERE " + UPLOAD_LOT_NUMBER + " IS NULL LIMIT 0," + limit + ")");

            // 3.查询需要上传的数据
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{AD_INFO},
                    " " + UPLOAD_LOT_NUMBER + " = ?", new String[]{lotNumber}, null, null, null);

            // If no unlocked rows existed, nothing was stamped and the method returns null.
            if (cursor != null && cursor.getCount() > 0) {
                adInfoMap = new HashMap<String, List<AdInfoModel>>();
                List<AdInfoModel> adInfoList = new ArrayList<AdInfoModel>();
                while (cursor.moveToNext()) {
                    AdInfoModel adInfo = new AdInfoModel();
                    adInfo.setAdInfo(cursor.getString(cursor.getColumnIndex(AD_INFO)));

                    adInfoList.add(adInfo);
                }

                // The returned map always holds exactly one entry, the lot number of this call.
                adInfoMap.put(lotNumber, adInfoList);
            }
        } catch (Throwable tr) {
            LogUtils.u("DSP", "<DSP数据库>查询广告信息异常.", tr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return adInfoMap;
    }

    /**
     * 添加一条广告信息
     */
    public boolean insertAdInfo(String adInfo) {
        boolean success = false;
        if (TextUtils.isEmpty(adInfo)) {
            LogUtils.e("DSP_DB", "<DSP数据库>添加广告信息失败, 广告信息为空.");
        } else {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = mDatabaseHelper.getWritableDatabase();
                // If setTransactionSuccessful is not reached, endTransaction in the finally block
                // rolls the insert back, and the method returns false.
                database.beginTransaction();

                ContentValues values = new ContentValues();
                values.put(AD_INFO, adInfo);
                values.put(SAVE_TIME, System.currentTimeMillis());

                database.insert(TABLE_NAME, null, values);
                database.setTransactionSuccessful();

                LogUtils.d("DSP_DB", "<DSP数据库>数据统计, 添加广告信息成功, 广告信息::->" + adInfo);
                success = true;
            } catch (Throwable throwable) {
                LogUtils.u("DSP", "<DSP数据库>数据统计, 添加广告信息到DB异常., 广告信息::->"
                                + adInfo, throwable);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // endTransaction is wrapped in its own try so that a failure there cannot escape,
                // and success keeps the value set above.
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * 删除指定上传批次号的广告信息
     */
    public boolean deleteAdInfo(String lotNumber) {
        boolean success = false;

        // 1.判断删除条件是否为空
        if (TextUtils.isEmpty(lotNumber)) {
            LogUtils.e("DSP_DB", "<DSP数据库>广告信息, 删除锁定广告信息失败, 删除数据条件上传批次号为空.");
            return success;
        }

        try {
            // Deletes every row stamped with this lot, whether it came from queryAdInfo or was
            // re-queued through queryUploadFailInfo.
            int numbers = mDatabaseHelper.delete(TABLE_NAME, " " + UPLOAD_LOT_NUMBER + " = ?",
                    new String[]{lotNumber});
            LogUtils.d("DSP_DB", "<DSP数据库>广告信息, 删除锁定广告信息成功[批次号:"
                    + lotNumber + "], 影响数据条数::->" + numbers);

            // Returns true only if at least one row was deleted; an unknown lot or one already
            // deleted gives false.
            if (numbers > 0) {
                success = true;
            }
        } catch (Throwable throwable) {
            LogUtils.u("DSP", "<DSP数据库>删除广告信息异常.", throwable);
        }

        return success;
    }
}
