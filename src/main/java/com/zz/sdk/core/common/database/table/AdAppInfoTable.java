/*
 * Stores and reads records of downloaded ad apps in one SQLite table, through a lazily created
 * singleton that wraps the shared DataBaseHelper. Rows carry an autoincrement _ID and a separate
 * download id. insertAdAppInfo replaces any row with the same download id inside one transaction,
 * and updateAdAppInfo writes only the fields that are set in the model. The three query methods
 * rebuild AdAppInfoModel objects from cursor rows, and the delete methods remove rows by primary
 * key or by DSP id and package name. Errors are caught and logged, so callers see a null list or
 * false instead of an exception.
 */
package com.zz.sdk.core.common.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The column name constants below feed CREATE_TABLE_SQL as well as every selection and
 * ContentValues key in this class, so renaming one changes both the schema and the queries.
 */
public class AdAppInfoTable {

	public static final String TABLE_NAME = "AD_APP_INFO";
	
    public static final String PRIMARY_KEY_ID = "_ID";
    
    /**
     * The schema does not enforce uniqueness here. insertAdAppInfo deletes rows with the same
     * value before it inserts, so that method leaves at most one row per download id.
     */
    public static final String DOWNLOAD_ID = "DOWNLOAD_ID";            // 下载ID

    public static final String DSP_ID = "DSP_ID";                      // 媒体ID

    public static final String PACKAGE_NAME = "PACKAGE_NAME";          // 应用包名

    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";          // 应用下载链接
    
    public static final String APK_FILE_MD5 = "APK_FILE_MD5";          // 下载的APK文件的MD5值

    public static final String APK_FILE_DIR = "APK_FILE_DIR";          // 下载的APK文件保存目录

    /**
     * queryAdAppInfo treats the value 2 apart from every other positive value when it filters on
     * this column. updateAdAppInfo never writes this column.
     */
    public static final String DOWNLOAD_METHOD = "DOWNLOAD_METHOD";    // 下载方式
    
    /**
     * updateAdAppInfo writes this count only when it is above zero, so that method can raise it
     * but cannot reset it to 0.
     */
    public static final String SHOW_INSTALL_COUNT = "SHOW_INSTALL_COUNT";    // 应用桌面弹窗展示的次数

    public static final String SHOW_INSTALL_TIME = "SHOW_INSTALL_TIME";      // 最后一次弹窗显示的时间

    public static final String EXT_INFO = "EXT_INFO";                // 推广附加信息
    
    /**
     * queryCanInstalledAppInfo returns only rows whose value here is above zero.
     */
    public static final String DOWNLOAD_COMP_TIME = "DOWNLOAD_COMP_TIME";                // 下载完成的时间
    
    /**
     * queryPKGAdAppInfo returns only rows whose value here is above zero.
     */
    public static final String INSTALL_TIME = "INSTALL_TIME";          // 应用安装完成的时间

    /**
     * insertAdAppInfo fills this from System.currentTimeMillis() at insert time and ignores the
     * model's own save time.
     */
    public static final String SAVE_TIME = "SAVE_TIME";                // 信息保存时间


    // 实例化数据库建表语句
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + PRIMARY_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DOWNLOAD_ID + " NUMERIC, " + DSP_ID + " TEXT, " + PACKAGE_NAME + " TEXT, " + DOWNLOAD_URL + " TEXT, " + APK_FILE_MD5 + " TEXT, " + APK_FILE_DIR + " TEXT, " + DOWNLOAD_METHOD + " NUMERIC, " + SHOW_INSTALL_COUNT + " NUMERIC, " + SHOW_INSTALL_TIME + " NUMERIC, " + EXT_INFO + " TEXT, " + DOWNLOAD_COMP_TIME + " NUMERIC, " + INSTALL_TIME + " NUMERIC, " + SAVE_TIME + " NUMERIC)";


    /**
     * Obtained once in the constructor and used by every method. Reads and single-statement writes
     * go through the helper, and insert takes its writable database directly.
     */
    private DataBaseHelper mDatabaseHelper;

    /**
     * volatile so that a thread reading the field outside the lock sees a fully built instance
     * under the double-checked pattern in getInstance.
     */
    private static volatile AdAppInfoTable sInstance = null;


    /**
     * The helper is built from the context DspAdManager holds at the first getInstance call. Later
     * context changes do not reach this singleton.
     */
    private AdAppInfoTable() {
        mDatabaseHelper = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext());
    }

    /**
     * The method itself is synchronized, so each call takes the class lock. The inner null checks
     * then find the instance already set after the first call.
     */
    public static synchronized AdAppInfoTable getInstance() {
        if (null == sInstance) {
            synchronized (AdAppInfoTable.class) {
                if (null == sInstance) {
                    sInstance = new AdAppInfoTable();
                }
            }
        }

        return sInstance;
    }
    

    /**
     * 查询已安装的广告应用信息
     * @return
     */
    public List<AdAppInfoModel> queryPKGAdAppInfo() {
        List<AdAppInfoModel> result = null;

        Cursor cursor = null;
        try {
            // " 1=1" gives a fixed base so clauses can be joined with " AND ". No arguments are
            // added here, so the args array passed to the query is empty.
            StringBuffer selection = new StringBuffer(" 1=1");
            List<String> selectionArgList = new ArrayList<String>();

            // The column list leaves out DOWNLOAD_METHOD, so each returned model keeps its default
            // download method. The only filter is INSTALL_TIME > 0.
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{

            PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME, DOWNLOAD_URL, APK_FILE_MD5, APK_FILE_DIR, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO, DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME}, StringUtils.toString(selection) + " AND " + INSTALL_TIME + " > 0", StringUtils.listConvertStringArray(selectionArgList), null, null, null);

            // When no row matches, result stays null rather than becoming an empty list, so
            // callers must null-check it.
            if (null != cursor && cursor.getCount() > 0) {
                result = new ArrayList<AdAppInfoModel>();

                while (cursor.moveToNext()) {
                    AdAppInfoModel adAppInfo = new AdAppInfoModel();
                    adAppInfo.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfo.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    adAppInfo.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    adAppInfo.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    adAppInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
                    adAppInfo.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfo.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfo.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfo.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfo.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    adAppInfo.setDownloadCompTime(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_COMP_TIME)));
                    adAppInfo.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    adAppInfo.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));

                    result.add(adAppInfo);
                }
            }
        } catch (Throwable throwable) {
        	LogUtils.u("DSP", "<数据库>查询广告应用信息异常!", throwable);
        } finally {
            // The cursor is closed on every path, including the exception path, so no cursor
            // outlives the call.
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 查询广告应用安装信息
     * @param where     条件参数
     * @return
     */
    public List<AdAppInfoModel> queryAdAppInfo(AdAppInfoModel where) {
        List<AdAppInfoModel> result = null;

        Cursor cursor = null;
        try {
            StringBuffer selection = new StringBuffer(" 1=1");
            List<String> selectionArgList = new ArrayList<String>();

            if (null != where) {
                if (!TextUtils.isEmpty(where.getPackageName())) {
                    selection.append(" AND ").append(PACKAGE_NAME).append(" = ?");
                    selectionArgList.add(where.getPackageName());
                }
                if (!TextUtils.isEmpty(where.getDownloadUrl())) {
                    selection.append(" AND ").append(DOWNLOAD_URL).append(" = ?");
                    selectionArgList.add(where.getDownloadUrl());
                }
                // Download ids of 0 or below are treated as unset and add no clause.
                if (where.getDownloadId() > 0) {
                    selection.append(" AND ").append(DOWNLOAD_ID).append(" = ?");
                    selectionArgList.add(String.valueOf(where.getDownloadId()));
                }

                // A method of 0 or below adds no clause. Example: a method of 2 adds
                // "DOWNLOAD_METHOD = ?" with arg "2". A method of 1 or 3 adds "DOWNLOAD_METHOD !=
                // ?" with arg "2", so any positive value other than 2 matches all rows whose
                // method is not 2.
                if (where.getDownloadMethod() > 0) {
                    if (where.getDownloadMethod() == 2) {
                        selection.append(" AND ").append(DOWNLOAD_METHOD).append(" = ?");
                        selectionArgList.add(String.valueOf(where.getDownloadMethod()));
                    } else {
                        selection.append(" AND ").append(DOWNLOAD_METHOD).append(" != ?");
                        selectionArgList.add(String.valueOf(2));
                    }
                }
            }

            // Unlike queryPKGAdAppInfo, this column list includes DOWNLOAD_METHOD, so the returned
            // models carry it.
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{
            		PRIMARY_KEY_ID, DOWNLOAD_ID, DSP_ID, PACKAGE_NAME, DOWNLOAD_URL, APK_FILE_MD5, APK_FILE_DIR, DOWNLOAD_METHOD, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO, DOWNLOAD_COMP_TIME, INSTALL_TIME, SAVE_TIME
            }, StringUtils.toString(selection), StringUtils.listConvertStringArray(selectionArgList), null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                result = new ArrayList<AdAppInfoModel>();

                while (cursor.moveToNext()) {
                    AdAppInfoModel adAppInfo = new AdAppInfoModel();
                    adAppInfo.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfo.setDownloadId(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_ID)));
                    adAppInfo.setDspId(cursor.getString(cursor.getColumnIndex(DSP_ID)));
                    adAppInfo.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                    adAppInfo.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL)));
                    adAppInfo.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfo.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfo.setDownloadMethod(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_METHOD)));
                    adAppInfo.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfo.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfo.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));
                    adAppInfo.setDownloadCompTime(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_COMP_TIME)));
                    adAppInfo.setInstallTime(cursor.getLong(cursor.getColumnIndex(INSTALL_TIME)));
                    adAppInfo.setSaveTime(cursor.getLong(cursor.getColumnIndex(SAVE_TIME)));

                    result.add(adAppInfo);
                }
            }
        } catch (Throwable throwable) {
        	LogUtils.u("DSP", "<DSP数据库>查询广告应用信息异常.", throwable);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 查询可安装的应用信息
     * @return
     */
    public List<AdAppInfoModel> queryCanInstalledAppInfo() {
        // Returns null when nothing matches or when the query throws.
        List<AdAppInfoModel> result = null;

        Cursor cursor = null;
        try {
            // Rows need a non-null APK_FILE_DIR and a positive DOWNLOAD_COMP_TIME. Only seven
            // columns are read, so fields such as the package name, download URL and download id
            // stay at their defaults in the returned models.
            cursor = mDatabaseHelper.query(TABLE_NAME, new String[]{
                    PRIMARY_KEY_ID, APK_FILE_MD5, APK_FILE_DIR, DOWNLOAD_METHOD, SHOW_INSTALL_COUNT, SHOW_INSTALL_TIME, EXT_INFO
            }, " " + APK_FILE_DIR + " IS NOT NULL AND " + DOWNLOAD_COMP_TIME + " > 0", null, null, null, null);

            if (null != cursor && cursor.getCount() > 0) {
                result = new ArrayList<AdAppInfoModel>();

                while (cursor.moveToNext()) {
                    AdAppInfoModel adAppInfo = new AdAppInfoModel();
                    adAppInfo.setId(cursor.getInt(cursor.getColumnIndex(PRIMARY_KEY_ID)));
                    adAppInfo.setApkFileMD5(cursor.getString(cursor.getColumnIndex(APK_FILE_MD5)));
                    adAppInfo.setApkFileDir(cursor.getString(cursor.getColumnIndex(APK_FILE_DIR)));
                    adAppInfo.setDownloadMethod(cursor.getInt(cursor.getColumnIndex(DOWNLOAD_METHOD)));
                    adAppInfo.setShowInstallCount(cursor.getInt(cursor.getColumnIndex(SHOW_INSTALL_COUNT)));
                    adAppInfo.setShowInstallTime(cursor.getLong(cursor.getColumnIndex(SHOW_INSTALL_TIME)));
                    adAppInfo.setExtInfo(cursor.getString(cursor.getColumnIndex(EXT_INFO)));

                    result.add(adAppInfo);
                }
            }
        } catch (Throwable throwable) {
        	LogUtils.u("DSP", "<DSP数据库>查询可安装广告应用信息异常.", throwable);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 添加应用包名信息
     *
     * @param id            下载ID
     * @param adAppInfo     要添加的应用信息
     * @return
     */
    public boolean insertAdAppInfo(long id, AdAppInfoModel adAppInfo) {
        boolean result = false;

        if (null != adAppInfo) {
            SQLiteDatabase database = null;
            try {
                database = mDatabaseHelper.getWritableDatabase();

                // The transaction makes the delete and the insert one atomic step. If either
                // throws, endTransaction rolls both back and the old row stays.
                database.beginTransaction();

                ContentValues values = new ContentValues();

                values.put(DOWNLOAD_ID, id);
                values.put(DSP_ID, adAppInfo.getDspId());
                values.put(PACKAGE_NAME, adAppInfo.getPackageName());
                values.put(DOWNLOAD_URL, adAppInfo.getDownloadUrl());
                values.put(APK_FILE_MD5, adAppInfo.getApkFileMD5());
                values.put(APK_FILE_DIR, adAppInfo.getApkFileDir());
                values.put(DOWNLOAD_METHOD, adAppInfo.getDownloadMethod());
                values.put(SHOW_INSTALL_COUNT, adAppInfo.getShowInstallCount());
                values.put(SHOW_INSTALL_TIME, adAppInfo.getShowInstallTime());
                values.put(EXT_INFO, adAppInfo.getExtInfo());
                values.put(DOWNLOAD_COMP_TIME, adAppInfo.getDownloadCompTime());
                values.put(INSTALL_TIME, adAppInfo.getInstallTime());
                values.put(SAVE_TIME, System.currentTimeMillis());

                // The delete runs before the insert so the new row replaces any earlier one with
                // this download id. The new row gets a fresh _ID, so any _ID a caller stored for
                // the old row no longer matches.
                database.delete(TABLE_NAME, " " + DOWNLOAD_ID + " = ?", new String[]{String.valueOf(id)});
                database.insert(TABLE_NAME, null, values);

                database.setTransactionSuccessful();

                // Set once both calls return without throwing. The row id returned by insert is
                // not checked.
                result = true;
            } catch (Throwable throwable) {
            	LogUtils.u("DSP", "<DSP数据库>添加广告应用信息异常.", throwable);
            } finally {
                // endTransaction commits only when setTransactionSuccessful was reached. A failure
                // inside it is printed, not logged, and does not change result.
                try {
                    if (null != database) {
                        database.endTransaction();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 修改应用包名信息
     *
     * @param adAppInfo
     * @return
     */
    public boolean updateAdAppInfo(AdAppInfoModel adAppInfo) {
        boolean result = true;

        // The caller must give a positive _ID or a non-empty download URL to locate rows.
        // Otherwise nothing is written and the else branch logs the failure.
        if (null != adAppInfo && (!TextUtils.isEmpty(adAppInfo.getDownloadUrl()) || adAppInfo.getId() > 0)) {
            try {
                ContentValues values = new ContentValues();

                // Only non-empty strings and positive numbers are copied. Example: a model with
                // only installTime 5 and id 9 writes INSTALL_TIME=5 to row 9 and leaves every
                // other column alone. DSP_ID, DOWNLOAD_URL, DOWNLOAD_ID and DOWNLOAD_METHOD are
                // never updated here.
                if (!TextUtils.isEmpty(adAppInfo.getPackageName())) {
                    values.put(PACKAGE_NAME, adAppInfo.getPackageName());
                }

                if (!TextUtils.isEmpty(adAppInfo.getApkFileDir())) {
                    values.put(APK_FILE_DIR, adAppInfo.getApkFileDir());
                }

                if (!TextUtils.isEmpty(adAppInfo.getApkFileMD5())) {
                    values.put(APK_FILE_MD5, adAppInfo.getApkFileMD5());
                }

                if (!TextUtils.isEmpty(adAppInfo.getExtInfo())) {
                    values.put(EXT_INFO, adAppInfo.getExtInfo());
                }

                if (adAppInfo.getShowInstallCount() > 0) {
                    values.put(SHOW_INSTALL_COUNT, adAppInfo.getShowInstallCount());
                }

                if (adAppInfo.getShowInstallTime() > 0) {
                    values.put(SHOW_INSTALL_TIME, adAppInfo.getShowInstallTime());
                }

                if (adAppInfo.getDownloadCompTime() > 0) {
                    values.put(DOWNLOAD_COMP_TIME, adAppInfo.getDownloadCompTime());
                }

                if (adAppInfo.getInstallTime() > 0) {
                    values.put(INSTALL_TIME, adAppInfo.getInstallTime());
                }

                // The primary key takes precedence. The URL is used only when the id is 0 or
                // below, and it can match and update several rows that share that URL.
                if (adAppInfo.getId() > 0) {
                    mDatabaseHelper.update(TABLE_NAME, values, " " + PRIMARY_KEY_ID + " = ?", new String[]{String.valueOf(adAppInfo.getId())});
                } else {
                    mDatabaseHelper.update(TABLE_NAME, values, " " + DOWNLOAD_URL + " = ?", new String[]{adAppInfo.getDownloadUrl()});
                }
            } catch (Throwable throwable) {
            	LogUtils.u("DSP", "<DSP数据库>修改广告应用信息失败.", throwable);

                result = false;
            }
        } else {
        	// The message guards each getter with a null check, so building the log line does not
        	// throw when adAppInfo is null.
        	LogUtils.e("DSP_DB", "<DSP数据库>修改广告应用包名失败, 要修改的信息[" + adAppInfo + "]或条件参数下载链接[" + (null != adAppInfo ? adAppInfo.getDownloadUrl() : "null") + "]且主键ID[" + (null != adAppInfo ? adAppInfo.getId() : "null") + "]为空.");
            result = false;
        }

        return result;
    }

    /**
     * 删除同一DspId和包名下其他下载ID的旧应用信息
     * @param dspId
     * @param packageName
     * @param downloadId
     * @return
     */
    public boolean deleteOldAdAppInfo(String dspId, String packageName, long downloadId) {
        boolean result = false;

        // All three keys are required. An empty id, an empty package name or a non-positive
        // download id logs and returns false without a query.
        if (!TextUtils.isEmpty(dspId) && !TextUtils.isEmpty(packageName) && downloadId > 0) {
            try {
            	int deleteCount = mDatabaseHelper.delete(TABLE_NAME, " " + DSP_ID + " = ? AND " + PACKAGE_NAME + " = ? AND " + DOWNLOAD_ID + " != ?", new String[]{dspId, packageName, String.valueOf(downloadId)});

                result = deleteCount > 0;
            } catch (Throwable throwable) {
            	LogUtils.u("DSP", "<DSP数据库>删除旧的广告应用信息失败, 删除DspId[" + dspId + "], 包名[" + packageName + "], 下载Id[" + downloadId + "].", throwable);
            }
        } else {
        	LogUtils.e("DSP_DB", "<DSP数据库>删除旧的广告应用信息失败, 删除参数DspId[" + dspId + "]或包名[" + packageName + "]或下载Id[" + downloadId + "]为空.");
        }

        return result;
    }

    /**
     * 删除广告应用信息
     *
     * @param primaryId 主键
     * @return
     */
    public boolean deleteAdAppInfo(int primaryId) {
        boolean result = false;

        if (primaryId > 0) {
            List<Integer> deleteIds = new ArrayList<Integer>();
            deleteIds.add(primaryId);
            result = deleteAdAppInfo(deleteIds);
        }

        return result;
    }

    /**
     * 删除广告信息
     *
     * @param idList
     * @return
     */
    public boolean deleteAdAppInfo(List<Integer> idList) {
        boolean result = false;

        if (null != idList && !idList.isEmpty()) {
            try {
                // 只删除表数据
                int deleteCount = 0;

                // Example: ids [3, 7] become " _ID IN (3,7,", then the trailing comma is cut and
                // ")" appended to give " _ID IN (3,7)". A null element is appended as the text
                // null.
                StringBuffer where = new StringBuffer(" " + PRIMARY_KEY_ID + " IN (");
                for (Integer id : idList) {
                    where.append(id).append(",");
                }
                if (where.indexOf(",") > 0) {
                    where.deleteCharAt(where.length() - 1);
                }
                where.append(")");

                deleteCount = mDatabaseHelper.delete(TABLE_NAME, where.toString(), null);

                // True when any listed id was deleted. Ids that match no row are skipped silently,
                // so true does not mean every id was found.
                result = deleteCount > 0;
            } catch (Throwable throwable) {
            	LogUtils.u("DSP", "<DSP数据库>删除广告应用信息失败.", throwable);
            }
        }

        return result;
    }
}
