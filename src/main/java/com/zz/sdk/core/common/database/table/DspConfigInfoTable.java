/*
 * Stores and reads per-DSP configuration rows in one SQLite table, and keeps a per-day show
 * counter for each DSP and app pair as a small JSON text in the SIM_COUNT_INFO column. A single
 * shared instance holds the database helper, and every method opens its own cursor or transaction
 * and closes it before returning. Config rows are upserted by CONFIG_ID in a batch transaction,
 * their ad group IDs are rewritten as a whole set, and they are queried by customer type or by a
 * list of config IDs. Counts are read for the current yyyyMMdd day through getShowCount and
 * written back by incrementSimCount. Failures are logged and reported as null, false or 0 rather
 * than thrown.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.DspConfigInfoModel;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Dsp个性化配置信息表操作.
 */
public class DspConfigInfoTable {

    /** 数据库表 */
    public static final String TABLE_NAME = "DSP_CONIFG_INFO";

    /** 主键ID */
    public static final String PRIMARY_KEY_ID = "_ID";

    /** Dsp配置标识 */
    public static final String CONFIG_ID = "CONFIG_ID";

    /** Dsp配置版本号 */
    public static final String CONFIG_VERSION = "CONFIG_VERSION";

    /** Dsp标识 */
    public static final String DSP_ID = "DSP_ID";

    /** 应用标识 */
    public static final String APP_ID = "APP_ID";

    /** 优先级 */
    public static final String PRIORITY = "PRIORITY";

    /** Dsp配置信息 */
    public static final String CONFIG_INFO = "CONFIG_INFO";

    /** 代理商广告组ID列表 */
    public static final String AD_GROUP_IDS = "AD_GROUP_IDS";

    /** 代理商类型 */
    public static final String CUSTOMER_TYPE = "CUSTOMER_TYPE";

    /** SIM每日展示次数 */
    public static final String SIM_COUNT_INFO = "SIM_COUNT_INFO";

    /** 保存时间 */
    public static final String SAVE_TIME = "SAVE_TIME";

    /** 建表语句 */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ("
            + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CONFIG_ID + " TEXT, "
            + CONFIG_VERSION + " NUMERIC, "
            + DSP_ID + " TEXT, "
            + APP_ID + " TEXT, "
            + PRIORITY + " INTEGER, "
            + CONFIG_INFO + " TEXT, "
            + AD_GROUP_IDS + " TEXT, "
            + CUSTOMER_TYPE + " INTEGER, "
            + SIM_COUNT_INFO + " TEXT, "
            + SAVE_TIME + " NUMERIC)";

    /**
     * Lazily created singleton; volatile so that the double-checked creation in getInstance
     * publishes a fully built object to other threads.
     */
    private volatile static DspConfigInfoTable sInstance = null;


    /**
     * Set once in the constructor and shared by every query and write in this class.
     */
    private DataBaseHelper mDataBaseHelper = null;

    /**
     * 构造方法.
     */
    private DspConfigInfoTable() {
        // The helper is obtained from the context DspAdManager returns at the time of the first
        // getInstance call, so that context is what the whole table uses afterwards.
        mDataBaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * 获取实例.
     */
    public static synchronized DspConfigInfoTable getInstance() {
        // Double-checked creation: only the first caller builds the instance, and later callers
        // return the same object.
        if (sInstance == null) {
            synchronized (DspConfigInfoTable.class) {
                if (sInstance == null) {
                    sInstance = new DspConfigInfoTable();
                }
            }
        }
        return sInstance;
    }

    /**
     * 查询可真实展示广告的Dsp配置信息.
     */
    public List<DspConfigInfoModel> queryCanShowDspConifigInfo() {
        Cursor cursor = null;
        List<DspConfigInfoModel> dspConfigInfoList = null;
        try {
            // Selects only rows whose CUSTOMER_TYPE equals 1. SIM_COUNT_INFO is not read here, so
            // the returned models carry no count info.
            cursor = mDataBaseHelper.query(TABLE_NAME, new String[] { CONFIG_ID, CONFIG_VERSION, PRIORITY, CONFIG_INFO, SAVE_TIME }, " " + CUSTOMER_TYPE + " = ?", new String[] { "1" }, null, null, null);
            if (cursor != null) {
                // With no matching row the list is never created, and callers get null rather than
                // an empty list.
                if (cursor.moveToFirst()) {
                    dspConfigInfoList = new ArrayList<DspConfigInfoModel>();
                    do {
                        DspConfigInfoModel dspConfigInfo = new DspConfigInfoModel();
                        dspConfigInfo.setConfigId(cursor.getString(cursor.getColumnIndex(CONFIG_ID)));
                        dspConfigInfo.setConfigVersion(cursor.getLong(cursor.getColumnIndex(CONFIG_VERSION)));
                        dspConfigInfo.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                        dspConfigInfo.setConfigInfo(cursor.getString(cursor.getColumnIndex(CONFIG_INFO)));
                        dspConfigInfo.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                        dspConfigInfoList.add(dspConfigInfo);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing column index, is logged, and whatever list was
            // built so far (or null) is returned.
            LogUtils.u("DSP", "<DSP数据库>查询可真实展示广告的Dsp配置信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dspConfigInfoList;
    }

    /**
     * 查询Dsp配置信息.
     */
    public List<DspConfigInfoModel> queryDspConfigInfo(List<String> configIdList) {
        Cursor cursor = null;
        List<DspConfigInfoModel> dspConfigInfoList = null;
        try {
            StringBuffer sb = null;
            String[] selectionArgs = null;
            // A null or empty list leaves sb and selectionArgs null, so the query has no WHERE
            // clause and returns every row.
            if (configIdList != null && !configIdList.isEmpty()) {
                sb = new StringBuffer();
                // Builds one placeholder per ID. For ["a","b"] the loop produces " CONFIG_ID IN
                // (?,?," and the trailing comma is then removed, giving " CONFIG_ID IN (?,?)" with
                // args {"a","b"}.
                sb.append(" " + CONFIG_ID + " IN (");
                selectionArgs = new String[configIdList.size()];
                int index = 0;
                for (String configId : configIdList) {
                    sb.append("?").append(",");
                    // String.valueOf turns a null element into the text "null", which is then
                    // matched literally.
                    selectionArgs[index++] = String.valueOf(configId);
                }
                if (sb.lastIndexOf(",") > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                sb.append(")");
            }
            // Unlike queryCanShowDspConifigInfo, this query also reads SIM_COUNT_INFO, so the
            // models carry the stored count JSON.
            cursor = mDataBaseHelper.query(TABLE_NAME, new String[] { CONFIG_ID, CONFIG_VERSION, PRIORITY, CONFIG_INFO, SIM_COUNT_INFO, SAVE_TIME }, sb != null ? StringUtils.toString(sb) : null, selectionArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    dspConfigInfoList = new ArrayList<DspConfigInfoModel>();
                    do {
                        DspConfigInfoModel dspConfigInfo = new DspConfigInfoModel();
                        dspConfigInfo.setConfigId(cursor.getString(cursor.getColumnIndex(CONFIG_ID)));
                        dspConfigInfo.setConfigVersion(cursor.getLong(cursor.getColumnIndex(CONFIG_VERSION)));
                        dspConfigInfo.setPriority(cursor.getInt(cursor.getColumnIndex(PRIORITY)));
                        dspConfigInfo.setConfigInfo(cursor.getString(cursor.getColumnIndex(CONFIG_INFO)));
                        dspConfigInfo.setSimCountInfo(cursor.getString(cursor.getColumnIndex(SIM_COUNT_INFO)));
                        dspConfigInfo.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));
                        dspConfigInfoList.add(dspConfigInfo);
                    } while(cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询Dsp配置信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dspConfigInfoList;
    }

    /**
     * 查询Dsp配置信息总条数.
     */
    public long queryDspConfigInfoCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase dbRead = mDataBaseHelper.getReadableDatabase();
            // COUNT(*) always yields exactly one row, so moving to the first row and reading
            // column 0 gives the total.
            cursor = dbRead.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
            if (cursor != null) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP数据库>查询Dsp配置信息总条数异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 1;
    }

    /**
     * 添加Dsp配置信息.
     */
    public boolean insertDspConfigInfo(List<DspConfigInfoModel> dspConfigInfoList) {
        boolean success = false;

        // A null or empty list writes nothing and returns false.
        if (null != dspConfigInfoList && !dspConfigInfoList.isEmpty()) {
            // 使用事务增加批量处理速度
            SQLiteDatabase db = null;
            try {
                db = mDataBaseHelper.getWritableDatabase();
                // All rows in the batch are written in one transaction, so they are committed
                // together or rolled back together.
                db.beginTransaction(); // 使用事务进行批量插入处理

                // One timestamp is taken for the whole batch, so every row saved in this call gets
                // the same SAVE_TIME.
                long currentTimeMillis = System.currentTimeMillis();
                for (DspConfigInfoModel dspConfigInfo : dspConfigInfoList) {
                    // Entries that are null or have an empty config ID are skipped silently, and
                    // the batch still counts as a success.
                    if (dspConfigInfo != null && !TextUtils.isEmpty(dspConfigInfo.getConfigId())) {
                        ContentValues values = new ContentValues();
                        values.put(CONFIG_ID, dspConfigInfo.getConfigId());
                        values.put(CONFIG_VERSION, dspConfigInfo.getConfigVersion());
                        values.put(DSP_ID, dspConfigInfo.getDspId());
                        values.put(APP_ID, dspConfigInfo.getAppId());
                        values.put(PRIORITY, dspConfigInfo.getPriority());
                        values.put(CONFIG_INFO, dspConfigInfo.getConfigInfo());
                        values.put(AD_GROUP_IDS, dspConfigInfo.getAdGroupIds());
                        values.put(CUSTOMER_TYPE, dspConfigInfo.getCustomerType());
                        // SIM_COUNT_INFO is not put here, so updating an existing row keeps its
                        // stored show counts, while a newly inserted row starts with no count
                        // info.
                        values.put(SAVE_TIME, currentTimeMillis);

                        // Upsert by CONFIG_ID: existing rows with this ID are overwritten in
                        // place, and an insert happens only when no row was updated.
                        int updateCount = db.update(TABLE_NAME, values, " " + CONFIG_ID + " = ?", new String[] { dspConfigInfo.getConfigId() });
                        if (updateCount <= 0) {
                            db.delete(TABLE_NAME, " " + CONFIG_ID + " = ?", new String[] { dspConfigInfo.getConfigId() });
                            db.insert(TABLE_NAME, null, values);
                        }
                    }
                }

                // Marked successful only after the loop completes. If any statement throws, this
                // is skipped and endTransaction rolls the whole batch back.
                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                LogUtils.u("DSP", "<DSP数据库>添加Dsp配置信息异常.", e);
            } finally {
                if (db != null) {
                    try {
                        // Always ends the transaction so the database is not left inside an open
                        // transaction, even after a failure.
                        db.endTransaction();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    /**
     * 修改Dsp配置信息表中广告组Id信息.
     */
    public synchronized boolean updateAdGroupIdInfo(Map<String, String> dspGroupInfoMap) {
        boolean success = false;

        if (null != dspGroupInfoMap && !dspGroupInfoMap.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = mDataBaseHelper.getWritableDatabase();
                db.beginTransaction(); // 使用事务进行批量更新信息处理

                // Every row's AD_GROUP_IDS is blanked first, so the map is treated as the complete
                // new set. A config ID absent from the map ends up with an empty value.
                ContentValues initValue = new ContentValues();
                initValue.put(AD_GROUP_IDS, "");
                db.update(TABLE_NAME, initValue, null, null);

                // For example, with the map {"c1":"g1,g2"}, all rows are cleared, then only the
                // row with CONFIG_ID c1 gets "g1,g2". Because the clear and the updates share one
                // transaction, a failure restores the previous values.
                for (Map.Entry<String, String> entry : dspGroupInfoMap.entrySet()) {
                    String configId = entry != null ? entry.getKey() : "";
                    String groupIds = entry != null ? entry.getValue() : "";

                    // Entries with an empty key or empty value are skipped, so those rows stay
                    // cleared. Keys that match no row update nothing.
                    if (!TextUtils.isEmpty(configId) && !TextUtils.isEmpty(groupIds)) {
                        ContentValues values = new ContentValues();
                        values.put(AD_GROUP_IDS, groupIds);

                        db.update(TABLE_NAME, values, " " + CONFIG_ID + " = ?", new String[] { configId });
                    }
                }

                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable e) {
                LogUtils.u("DSP", "<DSP数据库>修改Dsp配置信息表中广告组Id信息异常.", e);
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return success;
    }

    /**
     * 获取Dsp每日SIM展示广告数量列表.
     */
    public Map<String, Integer> getDspSimCountList() {
        Cursor cursor = null;
        Map<String, Integer> dspCountMap = null;
        try {
            SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
            cursor = db.query(TABLE_NAME,
                    new String[] {
                            DSP_ID, //0
                            APP_ID, //1
                            SIM_COUNT_INFO, //2
                    },
                    null, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Today's date in yyyyMMdd form is the key looked up in each row's count JSON,
                    // so counts from earlier days read as 0.
                    String today = DateUtils.getCurrentDate("yyyyMMdd");
                    dspCountMap = new HashMap<String, Integer>();
                    do {
                        String dspId = cursor.getString(cursor.getColumnIndex(DSP_ID));
                        // Rows without a DSP ID are left out of the map.
                        if (!TextUtils.isEmpty(dspId)) {
                            int showCount = getShowCount(today, cursor.getString(cursor.getColumnIndex(SIM_COUNT_INFO)));
                            // The key is dspId + "-" + appId, for example "d1-a2". A null APP_ID
                            // becomes the text "null" in the key, and when several rows share a
                            // key, the last row read wins.
                            dspCountMap.put(dspId + "-" + cursor.getString(cursor.getColumnIndex(APP_ID)), showCount);
                        }
                    } while(cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP展示>查询Dsp单日对应二类已展示次数异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dspCountMap;
    }

    /**
     * 增加Sim每日展示次数.
     */
    public boolean incrementSimCount(String dspId, String appId) {
        // Both IDs are required, because the row is located by the DSP and app pair.
        if (TextUtils.isEmpty(dspId) || TextUtils.isEmpty(appId)) {
            return false;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase dbReader = mDataBaseHelper.getReadableDatabase();
            cursor = dbReader.query(TABLE_NAME, new String[] { SIM_COUNT_INFO },
                    " " + DSP_ID + " = ? AND " + APP_ID + " = ?", new String[] { dspId, appId }, null, null, null);
            // Only the first matching row's stored JSON is read, but the update below is applied
            // to every row matching the pair.
            if (cursor != null && cursor.moveToFirst()) {
                String today = DateUtils.getCurrentDate("yyyyMMdd");
                String simCountInfo = cursor.getString(cursor.getColumnIndex(SIM_COUNT_INFO));
                int countToday = getShowCount(today, simCountInfo);
                // A fresh JSON object holding only today's key is written, so entries for other
                // days are dropped. If the stored value holds today mapped to 3, the new value
                // holds today mapped to 4. If it holds only an earlier day, today's count starts
                // from 0 and is written as 1.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(today, ++countToday);

                ContentValues values = new ContentValues();
                values.put(SIM_COUNT_INFO, jsonObj.toString());
                SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
                db.update(TABLE_NAME, values, " " + DSP_ID + " = ? AND " + APP_ID + " = ?", new String[] { dspId, appId });

                return true;
            } else {
                LogUtils.u("DSP", "<DSP展示>递增二类次数失败, 通过DspId[" + dspId + ", " + appId + "]未查询到配置信息.");
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP展示>递增二类次数异常, DspId[" + dspId + ", " + appId + "].", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 删除指定DSP配置信息.
     */
    public boolean deleteDspConfigInfo(String[] configs) {
        boolean success = false;
        // A null or empty array deletes nothing and returns false.
        if (null != configs && configs.length > 0) {
            try {
                StringBuffer sb = new StringBuffer();
                sb.append(" " + CONFIG_ID + " IN (");
                String[] whereArgs = new String[configs.length];
                int index = 0;
                for (String configId : configs) {
                    // This builds the same "IN (?,...)" clause as queryDspConfigInfo. Here the
                    // array is known to be non-empty, so the last character is always a trailing
                    // comma and is removed without a check.
                    sb.append("?").append(",");
                    whereArgs[index++] = String.valueOf(configId);
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(")");

                int count = mDataBaseHelper.delete(TABLE_NAME, StringUtils.toString(sb), whereArgs);
                LogUtils.d("DSP_DB", "删除DSP配置信息[" + sb + "]完成, 影响数据行数:" + count);
                // The method reports success only when at least one row was actually removed, so
                // IDs that match nothing give false.
                success = count > 0;
            } catch (Throwable e) {
                LogUtils.u("DSP", "<DSP数据库>删除Dsp配置信息异常.", e);
            }
        }
        return success;
    }

    /**
     * 获取指定时间的展示次数.
     */
    private int getShowCount(String date, String showCountInfo) {
        int showCount = 0;
        // An empty date or empty JSON text counts as 0 without parsing.
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(showCountInfo)) {
            try {
                JSONObject jsonObj = new JSONObject(showCountInfo);
                // optInt returns 0 when the date key is absent. Malformed JSON throws in the
                // constructor, is printed, and also yields 0.
                showCount = jsonObj.optInt(date, 0);
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
        }
        return showCount;
    }
}
