/*
 * Stores download requests as rows of one SQLite table and turns rows back into DownloadInfo
 * objects, all through static methods. Every public operation first calls createInstance, which
 * lazily builds the shared singleton holding the DataBaseHelper, so the first Context passed in
 * decides which helper is used. Insert, delete and update each return -1 on bad input or on any
 * Throwable, logging it instead of throwing. The id-based helpers build an "_id IN (...)" clause
 * and delegate to the general delete, update and query methods. Those methods in turn use
 * queryDownloadTask(Cursor) to map each row.
 */
package com.zz.sdk.framework.downloads.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.framework.downloads.DownloadManager;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述: 创建下载请求数据库表, 同时提供下载请求新增、删除、修改、查询接口.
 */
public class DownloadTable {

	/**
	 * Name used both in CREATE_TABLE_SQL and in every insert, delete, update and query here, so
	 * renaming it changes the table all of them touch.
	 */
	public static final String TABLE_NAME = "downloads";

	/** 主键ID */
	public static final String COLUMN_ID = "_id";
	/** 下载文件原始链接地址 */
	public static final String COLUMN_ORIGINAL_URI = "original_uri";
	/** 下载文件链接地址 */
	public static final String COLUMN_URI = "uri";
	/** 下载下载请求app id */
	public static final String COLUMN_APP_ID = "app_id";
	/** 下载请求app 包名 */
	public static final String COLUMN_PKGNAME = "pkg_name";
	/** 下载名称 */
	public static final String COLUMN_TITLE = "title";
	/** 下载app的描述 */
	public static final String COLUMN_DESC = "desc";
	/** 下载app的图标 */
	public static final String COLUMN_APP_ICON = "app_icon";
	/**
	 * 控制通知是否可见
	 * <p>
	 * 1, 可见
	 * <br />
	 * 2, 不可见
	 */
	public static final String COLUMN_NOTIFICATION_VISIBILITY = "notification_visibility";
	/**
	 * 声明文件类型
	 * <li>例如: application/vnd.android.package-archive</li>
	 */
	public static final String COLUMN_MIME_TYPE = "mime_type";
	/** 允许下载的网络类型 */
	public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";
	/**
	 * 是否允许数据漫游
	 * <p>
	 * 0, false
	 * <br />
	 * 1, true
	 */
	public static final String COLUMN_ALLOW_ROAMING = "allow_roaming";
	/** 这个通知活动是否独立于为这个下载. */
	public static final String COLUMN_INDEPENDENT_NOTICE = "independent_notice";
	/** 文件缓存路径 */
	public static final String COLUMN_DOWN_CACHE_PATH = "down_cache_path";
	/** 请求的Header */
	public static final String COLUMN_REQUEST_HEADERS = "request_headers";
	/** 文件总大小 */
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	/** 下载状态 */
	public static final String COLUMN_STATUS = "status";
	/** 当前下载大小 */
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	/** 下载时间 */
	public static final String COLUMN_DOWN_TOTALTIME = "down_totaltime";
	/** 需要等待下载的时间 */
	public static final String COLUMN_RETRY_AFTER = "retry_after";
	/** 下载失败重试次数 */
	public static final String COLUMN_DOWN_FAILED_COUNT = "down_failed_count";
	/** 下载断点续传需要的参数 */
	public static final String COLUMN_ETAG = "etag";
	/** 下载控制参数 */
	public static final String COLUMN_CONTROL = "control";
	/** 单天已下载数据大小 */
	public static final String COLUMN_SINGLE_DAY_CONSUM_SIZE = "single_day_consum_size";
	/** 总下载数据大小 */
	public static final String COLUMN_TOTAL_CONSUM_SIZE = "total_consum_size";
	/** 扩展信息 */
	public static final String COLUMN_EXT_INFO = "ext_info";
	/** 最近修改时间 */
	public static final String COLUMN_LAST_MODIFIED_TIME = "last_modified_time";
	/** 下载任务插入时间 */
	public static final String COLUMN_INSERT_TIME = "insert_time";

	/** 下载任务数据库表创建语句 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + //
			" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + //
			COLUMN_ORIGINAL_URI + " TEXT, " + COLUMN_URI + " TEXT, " + //
			COLUMN_APP_ID + " TEXT, " + COLUMN_PKGNAME + " TEXT, " + //
			COLUMN_TITLE + " TEXT, " + COLUMN_DESC + " TEXT, " + //
			COLUMN_APP_ICON + " TEXT, " + COLUMN_NOTIFICATION_VISIBILITY + " BOOLEAN, " + //
			COLUMN_MIME_TYPE + " TEXT, " + COLUMN_ALLOWED_NETWORK_TYPES + " INTEGER, " + //
			COLUMN_ALLOW_ROAMING + " BOOLEAN, " + COLUMN_INDEPENDENT_NOTICE + " BOOLEAN, " + //
			COLUMN_DOWN_CACHE_PATH + " TEXT, " + COLUMN_REQUEST_HEADERS + " TEXT, " + //
			COLUMN_TOTAL_BYTES + " INTEGER, " + COLUMN_STATUS + " INTEGER, " + //
			COLUMN_CURRENT_BYTES + " INTEGER, " + COLUMN_DOWN_TOTALTIME + " INTEGER, " + //
			COLUMN_RETRY_AFTER + " INTEGER, " + COLUMN_DOWN_FAILED_COUNT + " INTEGER, " + //
			COLUMN_ETAG + " TEXT, " + COLUMN_CONTROL + " INTEGER, " + //
			COLUMN_SINGLE_DAY_CONSUM_SIZE + " TEXT, " + COLUMN_TOTAL_CONSUM_SIZE + " INTEGER, " + //
			COLUMN_EXT_INFO + " TEXT, " + COLUMN_LAST_MODIFIED_TIME + " INTEGER, " + //
			COLUMN_INSERT_TIME + " INTEGER" + //
			")";

	// single instance
	private static volatile DownloadTable sInstance;

	/**
	 * Set once in the constructor and only reached through sInstance, so all static methods share
	 * this single helper.
	 */
	private DataBaseHelper mDatabaseHelper;

	/**
	 * Private so that the only way to build an instance is createInstance, which keeps one
	 * instance per process.
	 */
	private DownloadTable(Context context) {
		mDatabaseHelper = DataBaseHelper.getInstance(context);
	}

	/**
	 * Double-checked locking on the class with the volatile sInstance, so only the first caller
	 * builds the instance. Later calls return at the first null check, and any Context they pass
	 * is ignored.
	 */
	private static void createInstance(Context context) {
		if (sInstance == null) {
			synchronized (DownloadTable.class) {
				if (sInstance == null) {
					sInstance = new DownloadTable(context);
				}
			}
		}
	}

	/**
	 * 新增下载任务到数据库
	 *
	 * @param context 当前上下文.
	 * @param request 下载任务请求.
	 * @return 下载任务的在数据库中的ID, 失败返回-1.
	 */
	public static long insertDownloadTask(Context context, DownloadManager.Request request) {
		// Starts at -1 so that a null context, a null request or a request without mUri returns -1
		// without touching the database.
		long rowId = -1;
		if (context == null || request == null || request.mUri == null) {
			return rowId;
		}
		try {
			DownloadTable.createInstance(context);
			ContentValues values = new ContentValues();
			// Both URI columns get the same value at insert time; deleteDownloadTaskForUri matches
			// on uri, while queryDownloadTaskForOriginalUri matches on original_uri.
			values.put(COLUMN_ORIGINAL_URI, request.mUri.toString());
			values.put(COLUMN_URI, request.mUri.toString());
			// Optional text fields are written only when non-empty, so a null or empty value
			// leaves that column NULL rather than storing an empty string.
			if (!TextUtils.isEmpty(request.mAppId)) {
				values.put(COLUMN_APP_ID, request.mAppId);
			}
			if (!TextUtils.isEmpty(request.mPkgName)) {
				values.put(COLUMN_PKGNAME, request.mPkgName);
			}
			if (!TextUtils.isEmpty(request.mTitle)) {
				values.put(COLUMN_TITLE, request.mTitle.toString());
			}
			if (!TextUtils.isEmpty(request.mDescription)) {
				values.put(COLUMN_DESC, request.mDescription.toString());
			}
			if (request.mIconUri != null) {
				values.put(COLUMN_APP_ICON, request.mIconUri.toString());
			}
			values.put(COLUMN_DOWN_CACHE_PATH, request.mDownCachePath);
			values.put(COLUMN_REQUEST_HEADERS, StringUtils.toString(request.mRequestHeaders));
			if (!TextUtils.isEmpty(request.mMimeType)) {
				values.put(COLUMN_MIME_TYPE, request.mMimeType);
			}
			// The boolean is stored as 1 for shown and 2 for hidden, as the column's own comment
			// lists; readers get the raw int back in mNotificationVisibility.
			values.put(COLUMN_NOTIFICATION_VISIBILITY, request.mShowNotification ? 1 : 2);
			values.put(COLUMN_ALLOWED_NETWORK_TYPES, request.mAllowedNetworkTypes);
			values.put(COLUMN_ALLOW_ROAMING, request.mRoamingAllowed);
			values.put(COLUMN_INDEPENDENT_NOTICE, request.mIsShowIndependentNotification);

			// Every new row starts with status 190 regardless of the request.
			values.put(COLUMN_STATUS, 190);

			// A single timestamp is used for both columns so a freshly inserted row has equal
			// last-modified and insert times.
			long currentTime = System.currentTimeMillis();
			values.put(COLUMN_LAST_MODIFIED_TIME, currentTime);
			values.put(COLUMN_INSERT_TIME, currentTime);

			// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails, so the return
			// contract holds on both paths.
			rowId = DownloadTable.sInstance.mDatabaseHelper.getWritableDatabase().insert(TABLE_NAME, null, values);

			LogUtils.d("DSP_DOWNLOAD", "<DSP下载>添加数据, 添加下载任务数据成功, 发送下载任务数据变化广播.");

		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
			rowId = -1;
		}
		return rowId;
	}

	/**
	 * 删除指定下载任务ID的下载消息
	 *
	 * @param context  当前上下文.
	 * @param idValues 要删除的下载任务ID.
	 * @return 影响的数据条数, 失败返回-1.
	 */
	public static int deleteDownloadTaskForId(Context context, long... idValues) {
		// Null or zero ids return -1 before the database is opened, so no clause with an empty IN
		// list is ever built here.
		int ln = -1;
		if (idValues == null || idValues.length == 0) {
			return ln;
		}
		try {
			StringBuilder whereStr = new StringBuilder(" ").append(COLUMN_ID).append(" IN (");
			for (long id : idValues) {
				// Ids are longs, so they are appended as literals and no selection arguments are
				// needed.
				whereStr.append(id).append(",");
			}
			// Removes the trailing comma after the last id: ids 3 and 7 give " _id IN (3,7," and
			// then " _id IN (3,7)".
			if (whereStr.lastIndexOf(",") > 0) {
				whereStr.deleteCharAt(whereStr.length() - 1);
			}
			whereStr.append(")");

			ln = DownloadTable.deleteDownloadTask(context, whereStr.toString(), null);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>删除数据, 删除下载任务信息异常.", e);
		}
		return ln;
	}

	/**
	 * 删除指定下载任务链接的下载消息
	 *
	 * @param context 当前上下文.
	 * @param uri     要删除的下载任务的下载URL.
	 * @return 影响的数据条数, 失败返回-1.
	 */
	public static int deleteDownloadTaskForUri(Context context, String uri) {
		if (TextUtils.isEmpty(uri)) {
			return -1;
		}
		// Matches the uri column, not original_uri, and deletes every row whose uri equals the
		// argument.
		return DownloadTable.deleteDownloadTask(context, " uri = ?", new String[]{uri});
	}

	/**
	 * 删除下载任务消息
	 *
	 * @param context       当前上下文.
	 * @param whereClause   查询条件.
	 * @param selectionArgs 查询条件参数.
	 * @return 影响的数据条数, 失败返回-1.
	 */
	public static int deleteDownloadTask(Context context, String whereClause, String[] selectionArgs) {
		int effectCount = -1;
		try {
			DownloadTable.createInstance(context);
			// Returns the row count from the helper's delete; any Throwable turns the result into
			// -1 after logging.
			effectCount = DownloadTable.sInstance.mDatabaseHelper.delete(TABLE_NAME, whereClause, selectionArgs);

			LogUtils.d("DSP_DB", "<DSP下载>删除数据, 删除下载任务信息成功, 删除条件["//
					+ whereClause + ", " + selectionArgs + "], 影响数据条数::->" + effectCount);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>删除数据, 删除下载任务信息异常, 删除条件["//
					+ whereClause + ", " + selectionArgs + "].", e);
			effectCount = -1;
		}
		return effectCount;
	}

	/**
	 * 修改下载任务数据
	 *
	 * @param context    当前上下文.
	 * @param values     修改的值.
	 * @param downloadId 下载任务的在数据库中的ID.
	 * @return 影响的数据条数.
	 */
	public static int updateDownloadTaskForId(Context context, ContentValues values, List<Long> downloadId) {
		// Null values or a null or empty id list return -1 without building a clause.
		if (values == null || downloadId == null || downloadId.isEmpty()) {
			return -1;
		}
		StringBuilder where = null;
		int count = -1;
		try {
			where = new StringBuilder(" ").append(COLUMN_ID).append(" IN (");
			for (long id : downloadId) {
				where.append(id).append(",");
			}
			if (where.lastIndexOf(",") > 0) {
				where.deleteCharAt(where.length() - 1);
			}
			where.append(")");
			// Any failure inside updateDownloadTask already yields -1, and a failure while
			// building the clause leaves count at -1 too.
			count = DownloadTable.updateDownloadTask(context, values, where.toString(), null);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>修改数据, 修改下载任务信息异常, 修改条件["//
					+ where + "].", e);
		}
		return count;
	}

	/**
	 * 修改下载任务数据
	 *
	 * @param context       当前上下文.
	 * @param values        修改的值.
	 * @param whereClause   搜索条件.
	 * @param selectionArgs 搜索条件参数.
	 * @return 影响的条数.
	 */
	synchronized public static int updateDownloadTask(Context context, ContentValues values,//
	                                                  String whereClause, String[] selectionArgs) {
		int count = -1;
		// An empty where clause is refused, so this method never updates every row of the table at
		// once.
		if (values == null || TextUtils.isEmpty(whereClause)) {
			return count;
		}
		try {
			// Synchronized on the class, so two updates through this method never interleave.
			DownloadTable.createInstance(context);
			// Writes the current time into the caller's ContentValues object, so the caller sees
			// last_modified_time added to the values it passed in.
			values.put(COLUMN_LAST_MODIFIED_TIME, System.currentTimeMillis());
			count = DownloadTable.sInstance.mDatabaseHelper.update(TABLE_NAME, values, whereClause, selectionArgs);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>修改数据, 修改下载任务信息异常, 修改条件["//
					+ whereClause + ", " + selectionArgs + "], 修改值[" + values + "].", e);
		}
		return count;
	}

	/**
	 * 根据URL查询下载任务信息
	 *
	 * @param context     当前上下文.
	 * @param originalUri 查询下载任务URL.
	 * @return 下载任务信息{@link DownloadInfo}
	 */
	public static DownloadInfo queryDownloadTaskForOriginalUri(Context context, String originalUri) {
		if (TextUtils.isEmpty(originalUri)) {
			return null;
		}
		// Rows come back ordered by _id descending, so when several rows share the original URI
		// the newest one is returned. For example, with ids 4 and 9 the row with id 9 is returned.
		List<DownloadInfo> downloadList = DownloadTable.queryDownloadTask(context, //
				" original_uri = ?", new String[]{originalUri});
		if (downloadList != null && downloadList.size() > 0) {
			return downloadList.get(0);
		}
		return null;
	}

	/**
	 * 根据下载ID获取当前下载状态
	 *
	 * @param context    当前上下文.
	 * @param downloadId 下载任务的在数据库中的ID.
	 * @return 下载任务状态.
	 */
	public static int queryDownloadStatusForId(Context context, long downloadId) {
		Cursor cursor = null;
		int status = -1;

		// Only the status column is selected. A null cursor, or no row for the id, leaves the
		// result at -1.
		cursor = queryDownloadTaskForCursor(context, //
				new String[]{COLUMN_STATUS},//
				" _id = ?", new String[]{String.valueOf(downloadId)});
		if (cursor != null) {
			try {
				// getCount is checked first, then moveToNext moves the fresh cursor onto its first
				// row; any further rows for the id are not read.
				if (cursor.getCount() > 0 && cursor.moveToNext()) {
					status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
				}
			} catch (Throwable e) {
				LogUtils.printStackTrace(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return status;
	}

	/**
	 * 根据下载ID获取当前下载任务信息
	 *
	 * @param context  当前上下文.
	 * @param idValues 下载任务的在数据库中的ID.
	 * @return 下载任务信息列表.
	 */
	public static List<DownloadInfo> queryDownloadTaskForId(Context context, long... idValues) {
		// Unlike the delete and update helpers, this method does not check idValues first. A null
		// array makes the loop throw, which is caught and logged, so null is returned.
		StringBuilder where = null;
		List<DownloadInfo> downloadList = null;
		try {
			where = new StringBuilder(" ").append(COLUMN_ID).append(" IN (");
			for (long id : idValues) {
				where.append(id).append(",");
			}
			if (where.lastIndexOf(",") > 0) {
				where.deleteCharAt(where.length() - 1);
			}
			where.append(")");
			// Returns whatever queryDownloadTask returns, including null when no row matches.
			downloadList = queryDownloadTask(context, where.toString(), null);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>查询数据, 查询下载任务信息异常, 查询条件["
					+ where + "].", e);
		}
		return downloadList;
	}

	/**
	 * 查询下载任务信息.
	 *
	 * @param context       当前调用的上下文.
	 * @param whereClause   搜索条件.
	 * @param selectionArgs 搜索条件参数.
	 * @return 下载任务信息{@link DownloadInfo}
	 */
	public static List<DownloadInfo> queryDownloadTask(Context context, String whereClause, String[] selectionArgs) {
		// Stays null unless at least one row is found, so callers get null, not an empty list, for
		// "no match" as well as for errors.
		List<DownloadInfo> downloadInfos = null;
		DownloadInfo info;
		Cursor c = null;
		try {
			DownloadTable.createInstance(context);
			// This projection leaves out original_uri and ext_info, so DownloadInfo objects built
			// here never carry those two columns.
			String[] columns = new String[]{//
					COLUMN_ID, COLUMN_URI, COLUMN_APP_ID, COLUMN_PKGNAME, COLUMN_TITLE, COLUMN_DESC, COLUMN_APP_ICON, //
					COLUMN_NOTIFICATION_VISIBILITY, COLUMN_MIME_TYPE, COLUMN_ALLOWED_NETWORK_TYPES, COLUMN_ALLOW_ROAMING, //
					COLUMN_INDEPENDENT_NOTICE, COLUMN_DOWN_CACHE_PATH, COLUMN_REQUEST_HEADERS, COLUMN_TOTAL_BYTES, //
					COLUMN_STATUS, COLUMN_CURRENT_BYTES, COLUMN_DOWN_TOTALTIME, COLUMN_RETRY_AFTER, COLUMN_CONTROL, //
					COLUMN_DOWN_FAILED_COUNT, COLUMN_ETAG, COLUMN_SINGLE_DAY_CONSUM_SIZE, COLUMN_TOTAL_CONSUM_SIZE, //
					COLUMN_LAST_MODIFIED_TIME, COLUMN_INSERT_TIME};
			c = DownloadTable.sInstance.mDatabaseHelper.getReadableDatabase().query(//
					TABLE_NAME, columns, whereClause, selectionArgs, null, null, " " + COLUMN_ID + " DESC");
			if (c != null && c.getCount() > 0) {
				downloadInfos = new ArrayList<>();
				while (c.moveToNext()) {
					// The per-row mapper returns a non-null object for any non-null cursor, so the
					// null check only guards the mapper's contract.
					info = queryDownloadTask(c);
					if (info != null) {
						downloadInfos.add(info);
					}
				}
			}
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>查询数据, 查询下载任务信息异常, 查询条件["//
					+ whereClause + ", " + selectionArgs + "].", e);
			return null;
		} finally {
			if (c != null) {
				// The cursor is closed in finally on both the success and error paths, since every
				// row has already been copied into DownloadInfo objects.
				c.close();
			}
		}
		return downloadInfos;
	}

	/**
	 * Selects all columns of all rows, ordered by _id ascending through the overload chain below.
	 */
	public static Cursor queryDownloadTaskForCursor(Context context) {
		return queryDownloadTaskForCursor(context, null, null, null);
	}

	public static Cursor queryDownloadTaskForCursor(Context context, String[] columns, //
	                                                String selection, String[] selectionArgs) {
		// Defaults the sort to ascending _id, the opposite of the descending order
		// queryDownloadTask uses.
		return queryDownloadTaskForCursor(context, columns, selection, selectionArgs, COLUMN_ID);
	}

	public static Cursor queryDownloadTaskForCursor(Context context, String[] columns, //
	                                                String selection, String[] selectionArgs, String orderBy) {
		// The cursor is returned open and the caller owns it and must close it; null comes back if
		// the query throws.
		Cursor c = null;
		try {
			DownloadTable.createInstance(context);
			c = DownloadTable.sInstance.mDatabaseHelper.getReadableDatabase().query(//
					TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
		} catch (Throwable e) {
			LogUtils.e("DSP_DB", "<DSP下载>查询数据, 查询下载任务Cursor异常.", e);
		}
		return c;
	}

	/**
	 * 读取下载任务信息.
	 *
	 * @param cursor 下载任务Cursor.
	 * @return 下载任务信息.
	 */
	public static DownloadInfo queryDownloadTask(Cursor cursor) {
		// A null cursor yields null. Otherwise a DownloadInfo is always returned, even if reading
		// fails partway.
		DownloadInfo downloadInfo = null;
		if (cursor != null) {
			downloadInfo = new DownloadInfo();
			try {
				// Every column is looked up by name. On a cursor that lacks one of them (for
				// example the status-only cursor from queryDownloadStatusForId), getColumnIndex
				// gives -1, the read throws, and the outer catch keeps whatever fields were filled
				// before that point.
				downloadInfo.mDownId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
				downloadInfo.mDownUrl = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
				downloadInfo.mAppId = cursor.getString(cursor.getColumnIndex(COLUMN_APP_ID));
				downloadInfo.mAppPkgName = cursor.getString(cursor.getColumnIndex(COLUMN_PKGNAME));
				downloadInfo.mTitle = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
				downloadInfo.mDesc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
				downloadInfo.mAppIconUrl = cursor.getString(cursor.getColumnIndex(COLUMN_APP_ICON));
				downloadInfo.mNotificationVisibility =//
						cursor.getInt(cursor.getColumnIndex(COLUMN_NOTIFICATION_VISIBILITY));
				downloadInfo.mMimeType = cursor.getString(cursor.getColumnIndex(COLUMN_MIME_TYPE));
				downloadInfo.mAllowedNetworkTypes =//
						cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOWED_NETWORK_TYPES));
				// Booleans are read back as ints, and only the stored value 1 counts as true.
				downloadInfo.mAllowRoaming =//
						cursor.getInt(cursor.getColumnIndex(COLUMN_ALLOW_ROAMING)) == 1;
				downloadInfo.mIsIndependentNotice =//
						cursor.getInt(cursor.getColumnIndex(COLUMN_INDEPENDENT_NOTICE)) == 1;
				downloadInfo.mDownCachePath = cursor.getString(cursor.getColumnIndex(COLUMN_DOWN_CACHE_PATH));
				// Header parsing has its own catch, so missing or non-JSON header text leaves
				// mRequestHeaders at its default while the remaining columns are still read.
				try {
					downloadInfo.mRequestHeaders =//
							new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_REQUEST_HEADERS)));
				} catch (Throwable e) {
				}
				downloadInfo.mTotalBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_BYTES));
				downloadInfo.mStatus = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
				downloadInfo.mCurrentBytes = cursor.getLong(cursor.getColumnIndex(COLUMN_CURRENT_BYTES));
				downloadInfo.mDownTotalTime =//
						cursor.getLong(cursor.getColumnIndex(COLUMN_DOWN_TOTALTIME));
				downloadInfo.mRetryAfter = cursor.getLong(cursor.getColumnIndex(COLUMN_RETRY_AFTER));
				downloadInfo.mDownFailedCount =//
						cursor.getInt(cursor.getColumnIndex(COLUMN_DOWN_FAILED_COUNT));
				downloadInfo.mETag = cursor.getString(cursor.getColumnIndex(COLUMN_ETAG));
				downloadInfo.mControl = cursor.getInt(cursor.getColumnIndex(COLUMN_CONTROL));

				// The same isolated parsing applies to the per-day size text, stored in a TEXT
				// column and read as JSON; a parse failure does not stop the fields after it.
				try {
					downloadInfo.mSingleDayConsumSize =//
							new JSONObject(cursor.getString(cursor.getColumnIndex(COLUMN_SINGLE_DAY_CONSUM_SIZE)));
				} catch (Throwable e) {
				}
				downloadInfo.mTotalConsumSize =//
						cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_CONSUM_SIZE));
				downloadInfo.mLastModifiedTime =//
						cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_MODIFIED_TIME));
				downloadInfo.mInsertTime = cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_TIME));
			} catch (Throwable e) {
				LogUtils.printStackTrace(e);
			}
		}
		return downloadInfo;
	}
}
