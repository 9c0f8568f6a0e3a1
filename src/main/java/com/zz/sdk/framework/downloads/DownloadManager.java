/*
 * Manages a persistent queue of HTTP downloads for an Android app. Callers add, remove, resume and
 * restart tasks as database rows through DownloadTable. A single background UpdateThread then
 * reads those rows again and again, mirrors them into an in-memory map keyed by download id, and
 * asks each DownloadInfo to start when it is ready. Entry points that touch in-memory state first
 * create the lazily built singleton, whose constructor clears leftover notifications, loads the
 * map from the database and registers a broadcast receiver. Work is requested by setting a pending
 * flag, and the thread keeps scanning while that flag is set; when it exits it can schedule an
 * alarm broadcast for a later retry. The map is locked on itself, while the pending flag and the
 * thread reference are locked on the manager instance.
 */
package com.zz.sdk.framework.downloads;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.zz.sdk.framework.downloads.db.DownloadInfo;
import com.zz.sdk.framework.downloads.db.DownloadTable;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The STATUS_ constants are distinct bit values (1, 2, 4, 8, 16) that are compared with
 * DownloadInfo.translateStatus results. The status integers stored in the database and in
 * DownloadInfo.mStatus, such as 190 and 192, are a separate set of values.
 */
public class DownloadManager
{
	 /** 开始(下载管理器default任务状态)*/
    public static final int STATUS_PENDING = 1 << 0;

    /** 运行(下载管理器default任务状态)*/
    public static final int STATUS_RUNNING = 1 << 1;
    
    /** 暂停(下载管理器default任务状态)*/
    public static final int STATUS_PAUSED = 1 << 2;

    /** 成功(下载管理器default任务状态)*/
    public static final int STATUS_SUCCESSFUL = 1 << 3;

    /** 失败(下载管理器default任务状态)*/
    public static final int STATUS_FAILED = 1 << 4;

	
	
    /** 绑定上下文（实例化时获取）*/
	private Context mContext;

	/** 网络切换和定时重试广播接收*/
	private DownloadReceiver mDownloadReceiver;


	/** 下载任务列表 */
	private Map<Long, DownloadInfo> mDownloadInfoMap;
    
	/** 添加一个更新线程 */
    private UpdateThread mUpdateThread;

    /** 系统功能封装 */
    private SystemFacade mSystemFacade;

    /** 通知信息 */
    private DownloadNotification mNotifier;

    /** 挂起更新 */
    private boolean mPendingUpdate;
    
    /** 单实例对象 */
    private static DownloadManager sInstance;

	/**
	 * 构造方法 - 私有
	 * 
	 * @param context
	 */
	private DownloadManager(Context context)
	{
		// The facade is built first because both the notifier and the notification clean-up below
		// go through it.
		this.mContext = context;
        this.mSystemFacade = new RealSystemFacade(mContext);
        this.mNotifier = new DownloadNotification(mContext, mSystemFacade);

        // This runs before the map is filled: it walks the database rows directly and cancels a
        // notification for each stored task at start-up.
        cancelAllDownloadNotifications();
        
		this.mDownloadInfoMap = new HashMap<Long, DownloadInfo>();

        // Fills the map from the database so that counts and package-name lookups work before the
        // first update pass runs.
        resetDownloadTaskInfo();

		// A registration failure is only logged; the manager keeps working, but its receiver then
		// gets no connectivity or DOWNLOAD_WAKEUP broadcasts.
		try
		{
        	mDownloadReceiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.intent.action.DOWNLOAD_WAKEUP");
            filter.addAction("android.intent.action.DOWNLOAD_OPEN");
            filter.addAction("android.intent.action.DOWNLOAD_LIST");
            filter.addAction("android.intent.action.DOWNLOAD_HIDE");
            mContext.registerReceiver(mDownloadReceiver, filter);
		}catch (Throwable throwable) {
			LogUtils.printStackTrace(throwable);
		}
	}
	
	/**
	 * Uses double-checked creation. The outer null test avoids locking once the instance exists,
	 * and the inner test stops two threads that both saw null from building two managers. Only the
	 * context of the first successful call is kept; later contexts are ignored.
	 */
	private static final void createInstance(Context context)
	{
    	if (sInstance == null)
    	{
    		synchronized(DownloadManager.class)
    		{
    			if (sInstance == null)
    			{
    				sInstance = new DownloadManager(context);
    			}
    		}
    	}
	}
	
	/**
	 * Starts the manager early; every call after the first has no effect.
	 */
	public static void init(Context context)
	{
		createInstance(context);
	}
	
	/**
	 * Replaces the map's contents with one DownloadInfo per readable database row, under the map
	 * lock so that readers taking the same lock never see a half-filled map. Rows that
	 * DownloadTable cannot turn into a DownloadInfo are skipped. An exception stops the scan, and
	 * the entries read up to that point are kept.
	 */
	private void resetDownloadTaskInfo()
	{
		synchronized (this.mDownloadInfoMap)
		{
			this.mDownloadInfoMap.clear();
			
			Cursor cursor = DownloadTable.queryDownloadTaskForCursor(mContext);
			if (cursor != null)
			{
				try
				{
					cursor.moveToFirst();
					
					while (! cursor.isAfterLast())
					{
						DownloadInfo downloadInfo = DownloadTable.queryDownloadTask(cursor);
						if (downloadInfo != null)
						{
							// Every cached task shares the manager's facade.
							downloadInfo.mSystemFacade = this.mSystemFacade;
							
							this.mDownloadInfoMap.put(downloadInfo.mDownId, downloadInfo);
						}
						cursor.moveToNext();
					}
				}catch (Throwable throwable) {
					LogUtils.printStackTrace(throwable);
				}finally {
					// Closing in finally releases the cursor even when a row fails to parse.
					if (cursor != null)
					{
						cursor.close();
						cursor = null;
					}
				}
			}
		}
	}

	
	/**
	 * 获取下载信息
	 * 
	 * @param context
	 * @param downloadUrl
	 * 		下载地址
     *
	 * @return 下载任务信息
	 */
	public static DownloadInfo getDownloadInfo(Context context, final String downloadUrl)
	{
		// A null or empty URL returns null without creating the singleton. Otherwise the URL is
		// passed through Uri.parse and StringUtils.toString before it is matched against the
		// stored original URI, and the task is read from the database rather than from the
		// in-memory map.
		DownloadInfo downloadModel = null;
		if (!TextUtils.isEmpty(downloadUrl))
		{
			createInstance(context);
			
			downloadModel = queryDownloadInfo(context, sInstance.mSystemFacade,
					StringUtils.toString(Uri.parse(downloadUrl)));
		}
		return downloadModel;
	}

    /**
     * 获取正在下载的任务数量
     *
     * @param context
     *
     * @return 下载任务数量
     */
    public static int getRunningTaskCount(Context context)
    {
    	createInstance(context);
        // Counts cached tasks whose raw status is 192. The values are copied under the map lock so
        // the loop does not run while the update thread inserts or removes entries. Example:
        // cached statuses 192, 190 and 192 give 2. The statuses are the ones last loaded into the
        // map, not values read again from the database.
        int taskCount = 0;
    	synchronized (sInstance.mDownloadInfoMap)
        {
	        List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>(sInstance.mDownloadInfoMap.values());
	        if (downloadList != null && !downloadList.isEmpty())
	        {
	        	for (DownloadInfo taskInfo : downloadList)
	        	{
	        		// 192: 下载中
	        		if (taskInfo.mStatus == 192)
	        		{
	        			taskCount++;
	        		}
	        	}
                LogUtils.d("DSP_DOWNLOAD", "DownloadListManager.getRunningTaskCount(" + taskCount + ")");
	        }
        }
        return taskCount;
    }
    
    /**
     * 获取下载任务包名
     * 
     * @param context
     * @param downloadId
     * 
     * @return 下载任务对应包名
     */
    public static String getDownloadPackageName(Context context, final long downloadId)
    {
		// Looks only at the cached task, so an id missing from the map yields null.
		createInstance(context);
		synchronized (sInstance.mDownloadInfoMap)
		{
			if (sInstance.mDownloadInfoMap.containsKey(downloadId))
			{
				DownloadInfo downloadInfo = sInstance.mDownloadInfoMap.get(downloadId);
				if (downloadInfo != null)
				{
					return downloadInfo.mAppPkgName;
				}
			}
		}
    	return null;
    }

	/**
	 * 添加下载地址 -- 插入数据库
	 * 
	 * @param context
	 * @param req
	 * 		下载详细
	 * @return 下载任务ID
	 */
	public static long enqueue(Context context, Request req)
	{
		// The database insert comes first so that the update pass requested next finds the new
		// row. If the insert throws, the exception is logged and -1 is returned. If the insert
		// succeeded and only the update request failed, the new id is still returned.
		long downloadId = -1;
		try
		{
	        downloadId = DownloadTable.insertDownloadTask(context, req);
			updateDownloadTask(context);

            LogUtils.d("DSP_DOWNLOAD",  
            		"<DSP下载>添加下载任务[" + (req != null ? req.mUri : "-null-") + "]成功, 下载任务Id["
            				+ downloadId + "].");
		}catch (Throwable throwable) {
			LogUtils.e("DSP_DOWNLOAD",  
					"<DSP下载>添加下载任务[" + (req != null ? req.mUri : "-null-") + "]异常.", throwable);
		}
		return downloadId;
	}

	/**
	 * 删除下载任务
	 * 
	 * @param context
	 * @param ids
	 * 		下载任务id
	 */
	public static int remove(Context context, long... ids)
	{
		// Rejects a missing or empty id list. Only database rows are deleted here; the matching
		// map entries, cache files and notifications are cleared by deleteDownload when a later
		// update pass no longer finds those rows.
		if (ids == null || ids.length == 0)
		{
			throw new IllegalArgumentException("input param 'ids' can't be null");
		}
		return DownloadTable.deleteDownloadTaskForId(context, ids);
	}
	
	/**
	 * 删除不可用、已下载的下载任务
	 * 
	 * @param context
	 * @param originUri
	 * 
	 * @return 删除数量
	 */
	public static int removeNotAvailable(Context context, String originUri)
	{
		// Deletes rows by original URI in the database only; as with remove, the cache catches up
		// on a later update pass.
		return DownloadTable.deleteDownloadTaskForUri(context, originUri);
	}

	/**
	 * 恢复下载
	 * 
	 * @param context
	 * @param ids
	 * 		要恢复下载的id
	 */
	public static void resumeDownload(Context context, long... ids)
	{
		// Collects only tasks whose translated status is STATUS_PAUSED or STATUS_FAILED; all
		// others are logged and left untouched. The selected rows get status 190 and control 0,
		// and then an update pass is requested so the thread can start them. If the id query
		// returns nothing, no row is written and no pass is requested.
		List<Long> resumeDownloadIds = null;
		try
		{
			List<DownloadInfo> downloadInfos = DownloadTable.queryDownloadTaskForId(context, ids);
			if (downloadInfos != null && !downloadInfos.isEmpty())
			{
				resumeDownloadIds = new ArrayList<Long>();
				for (DownloadInfo downloadInfo : downloadInfos)
				{
					if (downloadInfo != null)
					{
						int status = DownloadInfo.translateStatus(downloadInfo.mStatus);
						if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_FAILED)
						{
							resumeDownloadIds.add(downloadInfo.mDownId);
						}else {
							LogUtils.e("DSP_DOWNLOAD", "Cann only resume a paused download: " +
									downloadInfo.mDownId);
						}
					}
				}
		        ContentValues values = new ContentValues();
		        values.put("status", 190);
		        values.put("control", 0);
		        DownloadTable.updateDownloadTaskForId(context, values,
		        		resumeDownloadIds);
		        
				updateDownloadTask(context);
			}
		}catch (Throwable throwable) {
			LogUtils.e("DSP_DOWNLOAD",  
    				"DownloadManger.resumeDownload(error, " +
			(throwable != null ? throwable.getMessage() : "null") + ")", throwable);
		}
	}
	
	/**
	 * 重新开始下载
	 * 
	 * @param context
	 * @param ids
	 * 		要重新下载的id
	 */
	public void restartDownload(Context context, long... ids)
	{
		// Accepts only finished tasks (STATUS_SUCCESSFUL or STATUS_FAILED) and clears their
		// progress: current bytes 0, total bytes -1, cache path null, status 190. This method
		// requests no update pass itself, so the rewritten rows are picked up when
		// updateDownloadTask next runs a pass.
		List<Long> restartDownloadIds = null;
		try
		{
			List<DownloadInfo> downloadInfos = DownloadTable.queryDownloadTaskForId(context, ids);
			if (downloadInfos != null && !downloadInfos.isEmpty())
			{
				restartDownloadIds = new ArrayList<Long>();
				for (DownloadInfo downloadInfo : downloadInfos)
				{
					if (downloadInfo != null)
					{
						int status = DownloadInfo.translateStatus(downloadInfo.mStatus);
						if (status == DownloadManager.STATUS_SUCCESSFUL ||
							status == DownloadManager.STATUS_FAILED)
						{
							restartDownloadIds.add(downloadInfo.mDownId);
						}else {
							LogUtils.e("DSP_DOWNLOAD", "Cannot restart incomplete download: " +
									downloadInfo.mDownId);
						}
					}
				}
		        ContentValues values = new ContentValues();
		        values.put("current_bytes", 0);
		        values.put("total_bytes", -1);
		        values.putNull("down_cache_path");
		        values.put("status", 190);
		        DownloadTable.updateDownloadTaskForId(context, values,
		        		restartDownloadIds);
			}
		}catch (Throwable throwable) {
			LogUtils.e("DSP_DOWNLOAD",  
    				"DownloadManger.restartDownload(error, " +
			(throwable != null ? throwable.getMessage() : "null") + ")", throwable);
		}
	}

	/**
	 * 查询下载任务信息 --- 从数据库中查询信息
	 * 
	 * @param context
	 * @param systemFacade
	 * @param originUri
	 * 
	 * @return 下载任务
	 */
	public static DownloadInfo queryDownloadInfo(Context context, final SystemFacade systemFacade,
			final String originUri)
    {
		// Empty URIs return null without a query. A matching row gets the supplied facade attached
		// before it is returned, and null is returned when nothing matches.
		DownloadInfo downloadModel = null;
		if (! TextUtils.isEmpty(originUri))
		{
	    	downloadModel = DownloadTable.queryDownloadTaskForOriginalUri(context, originUri);
	        if (downloadModel != null)
	        {
	        	downloadModel.mSystemFacade = systemFacade;
	        }
		}
        return downloadModel;
    }

	/**
	 * 根据下载任务Id查询下载状态
	 * 
	 * @param context
	 * @param downloadId
	 * 
	 * @return 下载任务状态
	 */
	public static int queryDownloadStatusForId(Context context, long downloadId)
	{
		// Reads straight from the database, so the result can be newer than the status held by the
		// cached DownloadInfo.
		return DownloadTable.queryDownloadStatusForId(context, downloadId);
	}

	/**
     * 取消所有下载任务通知栏信息
     */
    private void cancelAllDownloadNotifications()
    {
    	// Cancels one notification per stored task, using the row's _id. An error stops the loop
    	// and is printed, and the cursor is closed in every case.
    	Cursor cursor = DownloadTable.queryDownloadTaskForCursor(this.mContext);
    	if (cursor != null)
    	{
    		try
    		{
    			int columnId = cursor.getColumnIndexOrThrow("_id");
    			
    			cursor.moveToFirst();
    	        while (! cursor.isAfterLast())
    	        {
    	        	mSystemFacade.cancelNotification(cursor.getLong(columnId));
    	        	cursor.moveToNext();
    	        }
        	}catch (Exception e)
        	{
        		e.printStackTrace();
        	}finally
    		{
    			cursor.close();
    			cursor = null;
    		}
    	}
    }
    
    /**
     * 更新下载任务-->并更新下载数据库，默认不为网络切换
     */
    public static void updateDownloadTask(Context context)
    {
    	// Requests an update pass that is not treated as a network change.
    	updateDownloadTask(context, false);
    }
	/**
	 * 更新下载任务-->并更新下载数据库
	 */
	public static void updateDownloadTask(Context context, boolean isNetworkChange)
	{
		// The flag is set before the thread check for a reason: a running thread checks the flag
		// again under this same lock before it exits, so a request made during a pass causes one
		// more pass instead of being lost. A new thread starts only when none is running and the
		// network is available. Otherwise the flag stays set, and the next call that finds the
		// network up starts the thread. isNetworkChange reaches only a newly created thread; it is
		// dropped when a thread is already running.
		createInstance(context);
		
		synchronized (sInstance)
		{
            sInstance.mPendingUpdate = true;

            LogUtils.d("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->当前类[" + sInstance + ", " + sInstance.mUpdateThread + "]");
            
            if (sInstance.mUpdateThread == null && Helpers.isNetworkAvailable(sInstance.mSystemFacade))
			{
                sInstance.mUpdateThread = sInstance.new UpdateThread(sInstance.mContext, isNetworkChange);
            	sInstance.mSystemFacade.startThread(sInstance.mUpdateThread);
            }else if (sInstance.mUpdateThread == null)
            {
                LogUtils.i("DSP_DOWNLOAD", "<DSP下载>updateFromProvider::->网络不可用.");
            }
		}
	}
	
	/**
     * 定时重试时间
     */
    private void scheduleAlarm(long wakeUp)
    {
    	// wakeUp is a delay in milliseconds, added to the facade's current time to set an
    	// RTC_WAKEUP alarm. The broadcast carries DOWNLOAD_WAKEUP, one of the actions the
    	// constructor registers. Example: wakeUp 1800000 sets the alarm 30 minutes ahead.
    	AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarms == null)
        {
        	LogUtils.d("DSP_DOWNLOAD", "<DSP下载>couldn't get alarm manager");
        	return;
        }
        
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DOWNLOAD_WAKEUP");
        alarms.set(AlarmManager.RTC_WAKEUP, mSystemFacade.currentTimeMillis() + wakeUp,
        		PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        
        LogUtils.i("DSP_DOWNLOAD", "<DSP下载>启动定时任务进行重试, 执行等待时间" + wakeUp + "ms.");
    }
	

	/**
	 * 设置添加下载参数
	 */
	public static class Request
	{
		/** 网络状态：2G/3G/4G*/
		public static final int NETWORK_MOBILE = 1 << 0;
		
		/** 网络状态：WIFI*/
		public static final int NETWORK_WIFI = 1 << 1;
	
		/**
		 * The constructor guarantees this is non-null and uses an http or https scheme.
		 */
		public Uri mUri;
		public String mAppId;
		public String mPkgName;
		
		/** 下载任务缓存路径*/
		public String mDownCachePath;
		
		/** 头请求 */
		public JSONObject mRequestHeaders;
		public String mMimeType;
		public boolean mShowNotification = true;
		/**
		 * ~0 sets every bit, so both NETWORK_MOBILE and NETWORK_WIFI are allowed until
		 * setAllowedNetworkTypes narrows the value.
		 */
		public int mAllowedNetworkTypes = ~0;

		public CharSequence mTitle;
		public CharSequence mDescription;
		public Uri mIconUri;
	
		public boolean mRoamingAllowed = true;
		public boolean mIsShowIndependentNotification = false;

		/**
		 * 构造方法
		 * @param uri
		 * 		下载地址
		 */
		public Request(Uri uri) {
			// A null URI throws NullPointerException. A scheme other than http or https, compared
			// without case, throws IllegalArgumentException, so "HTTPS" is accepted but "ftp" or a
			// URI with no scheme is not.
			if (uri == null)
			{
				throw new NullPointerException();
			}
			String scheme = uri.getScheme();
			if (TextUtils.isEmpty(scheme) || ! (scheme.equalsIgnoreCase("http") ||
					"https".equalsIgnoreCase(scheme)))
			{
				throw new IllegalArgumentException("Can only download HTTP URIs: " + uri);
			}
			this.mUri = uri;
		}

		/**
		 * 设置下载任务Title
		 * 
		 * @param title
		 * 
		 * @return this
		 */
		public Request setTitle(CharSequence title)
		{
			this.mTitle = title;
			return this;
		}

		/**
		 * 设置下载任务描述
		 * 
		 * @param description
		 * 
		 * @return this
		 */
		public Request setDescription(CharSequence description)
		{
			this.mDescription = description;
			return this;
		}

		/**
		 * 设置下载cache路径
		 * 
		 * @param downCachePath
		 * 
		 * @return this
		 */
		public Request setDownCachePath(String downCachePath)
		{
			// An empty path is rejected with NullPointerException, just like null, so a path that
			// has been set is never empty.
			if (TextUtils.isEmpty(downCachePath))
			{
				throw new NullPointerException("downCachePath cannot be null");
			}
			this.mDownCachePath = downCachePath;
			return this;
		}
		
		/**
		 * 设置下载MimeType
		 * 
		 * @param mimeType
		 * 
		 * @return this
		 */
		public Request setMimeType(String mimeType)
		{
			this.mMimeType = mimeType;
			return this;
		}

		public Request setShowRunningNotification(boolean show)
		{
			this.mShowNotification = show;
			return this;
		}
		
		/**
		 * 设定哪种网络情况下可以下载<br/>use {@link #NETWORK_WIFI}和{@link #NETWORK_MOBILE}
		 * 
		 * @param flags
		 * @return this
		 */
		public Request setAllowedNetworkTypes(int flags)
		{
			// Flags are stored without checking; 0 clears both network bits.
			this.mAllowedNetworkTypes = flags;
			return this;
		}
		
		/**
		 * 设置是否在roaming（流量）的情况下可以下载，默认为true
		 * 
		 * @param allowed 下载标识
		 * @return this
		 */
		public Request setAllowedOverRoaming(boolean allowed)
		{
			this.mRoamingAllowed = allowed;
			return this;
		}
		
		public Request setShowIndependentNotification(boolean isShowIndependentNotification)
		{
			this.mIsShowIndependentNotification = isShowIndependentNotification;
			return this;
		}
	
		/**
		 * 添加下载头
		 * 
		 * @param header
		 * @param value
		 * 
		 * @return this
		 */
		public synchronized Request addRequestHeader(String header, String value)
		{
			// A null header name or one containing ':' is rejected, and a null value is stored as
			// an empty string. Headers go into a JSONObject created on first use, so adding the
			// same name twice keeps only the last value.
			if (header == null)
			{
				throw new NullPointerException("header cannot be null");
			}
			if (header.contains(":"))
			{
				throw new IllegalArgumentException("header may not contain ':'");
			}
			if (value == null)
			{
				value = "";
			}
			if (this.mRequestHeaders == null)
			{
				this.mRequestHeaders = new JSONObject();
			}
			try
			{
				this.mRequestHeaders.put(header, value);
			}catch (Throwable throwable)
			{
				if (throwable != null)
				{
					throwable.printStackTrace();
				}
			}
			return this;
		}
	}

	/**
	 * 删除数据库中超出保留数量的已结束下载任务
	 * 
	 * @param context
	 */
	private void trimDatabase(Context context)
    {
        // Keeps at most 100 rows matching status >= '200'. The cursor is read in the order
        // requested by last_modified_time, and the first (count minus 100) rows are deleted one at
        // a time by _id. Example: 130 such rows give numDelete 30; each iteration deletes the
        // current row, advances, then decrements, so exactly 30 rows go. With 100 or fewer rows
        // nothing is deleted.
        Cursor cursor = null;
        try
        {
        	cursor = DownloadTable.queryDownloadTaskForCursor(context, new String[] { "_id" },
        			" status >= '200'", null,
        			"last_modified_time");
            if (cursor == null)
            {
                LogUtils.e("DSP_DOWNLOAD", "<DSP下载>trimDatabase::->null cursor in trimDatabase");
                return;
            }
            if (cursor.moveToFirst())
            {
                int numDelete = cursor.getCount() - 100;
                int columnId = cursor.getColumnIndexOrThrow("_id");
                while (numDelete > 0)
                {
                	DownloadTable.deleteDownloadTask(context, " _id = ?",
                    		new String[] { String.valueOf(cursor.getLong(columnId)) });
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    numDelete--;
                }
            }
        }catch (Throwable throwable) {
			LogUtils.printStackTrace(throwable);
        }finally
        {
        	if (cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }
    }
	
    /**
     * 重置下载任务的失败次数和流量消耗信息
     */
    public static void resetDownloadInfo(Context context, long downId, long currentTotalConsumSize)
    {
    	// Ids of zero or below are ignored. Every change below is written to the database row and,
    	// when the task is cached, to the cached object as well.
    	if (downId > 0)
    	{
    		createInstance(context);

    		DownloadInfo downloadInfo = null;
    		synchronized (sInstance.mDownloadInfoMap)
    		{
    			if (sInstance.mDownloadInfoMap.containsKey(downId))
    			{
					downloadInfo = sInstance.mDownloadInfoMap.get(downId);
    			}
    		}
    		
    		// Takes the larger of the passed size and the cached task's current bytes. Example: a
    		// passed 3000000 with mCurrentBytes 5000000 stores 5000000 as both today's and the
    		// total consumption.
    		if (downloadInfo != null && downloadInfo.mCurrentBytes > currentTotalConsumSize)
			{
				currentTotalConsumSize = downloadInfo.mCurrentBytes;
			}
    		
    		ContentValues values = new ContentValues();

    		//--步骤1:下载次数置为0
    		values.put("down_failed_count", 0);
    		if (downloadInfo != null)
    		{
    			downloadInfo.mDownFailedCount = 0;
    		}
    		//--步骤2:总消耗流量信息：DB和内存
    		try
    		{
    			// The single-day record is rebuilt with only today's yyyyMMdd key, so entries for
    			// earlier days are dropped from the database and from the cached task.
    			JSONObject consumSizeJSONObj = new JSONObject();
    			consumSizeJSONObj.put(DateUtils.getCurrentDate("yyyyMMdd"), currentTotalConsumSize);

    			values.put("single_day_consum_size", consumSizeJSONObj.toString());
    			if (downloadInfo != null)
    			{
    				downloadInfo.mSingleDayConsumSize = consumSizeJSONObj;
    			}
    		}catch (Throwable throwable) {
    			LogUtils.printStackTrace(throwable);
    		}
    		values.put("total_consum_size", currentTotalConsumSize);
    		if (downloadInfo != null)
    		{
    			downloadInfo.mTotalConsumSize = currentTotalConsumSize;
    		}
    		//--步骤3:启动时间为当前，尝试再次下载该任务
    		values.put("insert_time", System.currentTimeMillis());
    		
    		// insert_time is set to now using System.currentTimeMillis rather than the facade
    		// clock. All the changes go out in one update keyed by _id.
    		DownloadTable.updateDownloadTask(context, values, " _id = ?", new String[] {
    			String.valueOf(downId)
    		});
    		
    		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>重置下载任务[" + downId + ", "
					+ (downloadInfo != null ? downloadInfo.mDownUrl : "NULL")
    				+ "]对应流量消耗[" + currentTotalConsumSize + "]信息.");
    	}
    }
	/**
	 * 将下载任务加入缓存，并在就绪时启动
	 */
	private synchronized DownloadInfo insertDownload(Context context,
			DownloadInfo downloadInfo, final long now,
			boolean isNetworkChange) {
		// The task is put in the map before startIfReady runs, so lookups already see it while it
		// starts. The returned object is the cached one, and the caller then asks it for its next
		// action time.
		synchronized (this.mDownloadInfoMap)
		{
			this.mDownloadInfoMap.put(downloadInfo.mDownId, downloadInfo);
		}
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>insertDownload::->添加下载任务[" + downloadInfo.mDownId
				+ "], 是否为网络切换[" + isNetworkChange + "]");

		downloadInfo.startIfReady(context, now, isNetworkChange);

		return downloadInfo;
	}

	/**
	 * 修改下载任务
	 */
	private synchronized void updateDownload(Context context,
			DownloadInfo oldDownloadInfo, DownloadInfo newDownloadInfo,
			final long now, boolean isNetworkChange) {
		// Visibility and status are read before updateFromDatabase, which may replace them; the
		// checks below need the values from before the new row was merged. c1: the notification
		// had visibility 1, no longer does, and the task is now complete. c2: the task has just
		// moved from incomplete to complete. Either case cancels the running notification, but
		// only c2 posts the completion one.
		int oldVisibility = oldDownloadInfo.mNotificationVisibility;
		int oldStatus = oldDownloadInfo.mStatus;

		newDownloadInfo.updateFromDatabase(oldDownloadInfo);

		boolean c1 = (oldVisibility == 1)
				&& (newDownloadInfo.mNotificationVisibility != 1)
				&& Downloads.isStatusCompleted(newDownloadInfo.mStatus);
		boolean c2 = !Downloads.isStatusCompleted(oldStatus)
				&& Downloads.isStatusCompleted(newDownloadInfo.mStatus);
		if (c1 || c2) {
			// 取消任务对应通知栏信息
			mSystemFacade.cancelNotification(oldDownloadInfo.mDownId);
			// 下载完成通知栏显示
			if (c2) {
				mSystemFacade.postCompleteNotification(oldDownloadInfo);
			}
		}

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>updateDownload::->修改下载任务["
				+ newDownloadInfo.mDownId + ", " + c1 + ", " + c2
				+ "], 是否为网络切换[" + isNetworkChange + "]");

		// The cached object, not the newly read one, is started, so the instance held in the map
		// stays the live task.
		oldDownloadInfo.startIfReady(context, now, isNetworkChange);
	}
	

    /**
     * 移除下载DownId
     */
    private void deleteDownload(long downId)
    {
        // Called only for ids taken from the map's key snapshot. A task still at 192 is switched
        // to 490 on the in-memory object. Its cache file is then deleted, its notification
        // cancelled and its entry dropped from the map.
        final DownloadInfo info = mDownloadInfoMap.get(downId);

        // 下载中(192)的任务标记为已取消(490)
        if (info.mStatus == 192)
        {
            info.mStatus = 490;
        }

        if (! TextUtils.isEmpty(info.mDownCachePath))
        {
            new File(info.mDownCachePath).delete();
        }

        // 取消通知栏信息
        mSystemFacade.cancelNotification(info.mDownId);

        // 从缓存中移除下载任务
        synchronized (mDownloadInfoMap)
        {
            mDownloadInfoMap.remove(info.mDownId);
        }
    }
	
	/**
	 * 当前更新下载任务 -- 线程方式
	 */
	private class UpdateThread extends Thread
	{

		/** 回话上下文 */
		private Context mContext;

		/**
		 * True only for the first pass of a thread started for a network change; it is reset after
		 * each pass.
		 */
		private boolean mIsNetworkChange;

		/**
		 * isNetworkChange is fixed when the thread is created; later requests cannot change it.
		 */
		public UpdateThread(Context context, boolean isNetworkChange)
		{
			super("DownloadManager");
			mContext = context;
			mIsNetworkChange = isNetworkChange;
		}

		@Override
		public void run()
		{
			LogUtils.d("DSP_DOWNLOAD", "<DSP下载>UpdateThread.run()");

			// Background priority keeps the repeated database scans from competing with foreground
			// work.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			// 清理删除无效下载任务
			trimDatabase(this.mContext);
			{
				Set<Long> idsNoLongerInDatabase = null;

				// Holds the smallest positive delay requested during the last pass; Long.MAX_VALUE
				// means no alarm is needed.
				long wakeUp = Long.MAX_VALUE;
				while (true)
				{
					// The exit check and the clearing of mUpdateThread share the manager lock with
					// updateDownloadTask. A request therefore either sees this thread still set
					// and relies on the flag, or sees null and starts a new thread. The flag is
					// cleared before the scan, so requests that arrive during the scan cause
					// another loop. On exit, an alarm is scheduled only if the last pass asked for
					// one.
					synchronized (DownloadManager.this)
					{
						if (DownloadManager.this.mUpdateThread != this)
						{
							throw new IllegalStateException(
									"multiple UpdateThreads in DownloadManager");
						}
						if (!DownloadManager.this.mPendingUpdate)
						{
							DownloadManager.this.mUpdateThread = null;
							if (wakeUp != Long.MAX_VALUE)
							{
								scheduleAlarm(wakeUp);
							}
							return;
						}
						DownloadManager.this.mPendingUpdate = false;
					}
					
					// --1、在数据库中查询下载列表
					final long now = mSystemFacade.currentTimeMillis();
					wakeUp = Long.MAX_VALUE;
					// 步骤：1、更新到DownInfo集合的map中
					// 步骤：2、然后其中的任务逐个尝试启动下载
					idsNoLongerInDatabase = null;

					// Every cached id starts as a removal candidate. Ids seen in the database are
					// taken out of this set during the scan, and whatever remains is dropped from
					// the cache afterwards.
					if (DownloadManager.this.mDownloadInfoMap != null)
						idsNoLongerInDatabase = new HashSet<Long>(
								DownloadManager.this.mDownloadInfoMap.keySet());
					Cursor cursor = null;
					try {
						cursor = DownloadTable.queryDownloadTaskForCursor(mContext);
						// With no cursor the pass ends early: the finally block runs, and the loop
						// goes back to the flag check without pruning the cache or updating
						// notifications.
						if (cursor == null) continue;
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							DownloadInfo downloadInfo = DownloadTable.queryDownloadTask(cursor);
							if (downloadInfo != null) {
								// 非下载中的任务：检查是否失效以及是否可以下载
								if (downloadInfo.mStatus != 192) {
									// 无效任务直接删除
									if (downloadInfo.isInvalidTask()) {
										// Invalid tasks that are not running are deleted from the
										// database and left in the removal set, so any cached copy
										// is removed by deleteDownload after the scan.
										DownloadTable
												.deleteDownloadTaskForId(mContext, downloadInfo.mDownId);
										cursor.moveToNext();
										continue;
									}

									// 是否可以下载，根据流量消耗信息
									if (!downloadInfo.isCanDownload()) {
										// A task that isCanDownload rejects stays cached but is
										// neither updated nor started. wakeUp is capped at 1800000
										// ms (30 minutes) so the alarm retries it. Example: if
										// another task asked for 600000, wakeUp stays 600000.
										if (idsNoLongerInDatabase != null)
											idsNoLongerInDatabase.remove(downloadInfo.mDownId);
										//3600000是一小时
										//默认设置成半个小时进行轮询
										if (wakeUp > 1800000L)
											wakeUp = 1800000L;
										LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载任务已经超时当日可消耗流量, 下载ID["
 												+ downloadInfo.mDownId + "], 下载状态["
 												+ downloadInfo.mStatus + "], 需等待"
 												+ wakeUp + "再进行重试.");
										cursor.moveToNext();
										continue;
									}
								}

								LogUtils.d("DSP_DOWNLOAD", "<DSP下载>从DB中查询出最新信息, 下载ID["
										+ downloadInfo.mDownId + "], 下载状态["
										+ downloadInfo.mStatus + "].");
								downloadInfo.mSystemFacade = mSystemFacade;
								if (idsNoLongerInDatabase != null) {
									idsNoLongerInDatabase
											.remove(downloadInfo.mDownId);
								}
								// A known id merges the new row into the cached object; an unknown
								// id is cached and started through insertDownload.
								DownloadInfo oldDownloadInfo = DownloadManager.this.mDownloadInfoMap
										.get(downloadInfo.mDownId);

								if (oldDownloadInfo != null) {
									updateDownload(mContext,
											oldDownloadInfo, downloadInfo, now,
											mIsNetworkChange);
								} else {
									oldDownloadInfo = insertDownload(
											mContext, downloadInfo, now,
											mIsNetworkChange);
								}

								// nextAction's result is treated as a delay from now, and only
								// positive values lower wakeUp. Example: tasks returning 0, 60000
								// and 300000 leave wakeUp at 60000.
								final long next = oldDownloadInfo
										.nextAction(now);
								if (next > 0 && next < wakeUp) {
									wakeUp = next;
								}
							}
							cursor.moveToNext();
						}
					} catch (Throwable throwable) {
						LogUtils.printStackTrace(throwable);
					} finally {
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
					}
					// Only the first pass of this thread is treated as a network change.
					mIsNetworkChange = false;
					
					// Cached tasks whose rows were not seen, or were deleted as invalid, are
					// cleaned up here before the notifier is refreshed with every remaining task.
					for (Long id : idsNoLongerInDatabase) {
						DownloadManager.this.deleteDownload(id);
					}
					// 更新通知
					DownloadManager.this.mNotifier
							.updateNotification(DownloadManager.this.mDownloadInfoMap.values());
				}
			}

		}
	}
}
