/*
 * Runs one download on a background thread from its request URL to its cache file and records the
 * outcome in the download table. run() loops over executeDownload, which prepares or resumes the
 * file, sends the request, checks the status and headers, and copies the body through
 * transferData. Each failure leaves as a StopRequest that carries a final status. A redirect
 * leaves as a RedirectDownload, which makes run() retry with the new URL in State. State lives for
 * the whole run and InnerState for one attempt. Whatever happens, the finally block closes the
 * file, may delete it, writes the final row through notifyDownloadCompleted and clears
 * mHasActiveThread.
 */
package com.zz.sdk.framework.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.zz.sdk.framework.downloads.db.DownloadInfo;
import com.zz.sdk.framework.downloads.db.DownloadTable;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * This class handles the actual download process for a single download. It
 * contains a State object which holds the state of the single transfer.
 */
public class DownloadThread extends Thread {
	/**
	 * Used for every DownloadTable and DownloadManager call and for the APK completeness check.
	 */
	private Context mContext;
	/**
	 * Shared record of this download; this thread reads control and status flags from it and
	 * writes totals, counters and the final status back into it.
	 */
	private DownloadInfo mDownloadInfo;
	/**
	 * Source of the current time for progress throttling and timestamps, and of network
	 * availability for error classification.
	 */
	private SystemFacade mSystemFacade;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Context.
	 * @param systemFacade
	 *            SystemFacade.
	 * @param downloadInfo
	 *            DownloadInfo of a single download.
	 */
	public DownloadThread(Context context, SystemFacade systemFacade,
			DownloadInfo downloadInfo) {
		mContext = context;
		mSystemFacade = systemFacade;
		mDownloadInfo = downloadInfo;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		// Lowers the priority so the transfer competes less with foreground work.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// A task whose stored status is already 200 is skipped entirely, so none of the
		// finally-block bookkeeping runs for it.
		boolean finish = (DownloadManager.queryDownloadStatusForId(mContext,
				mDownloadInfo.mDownId) == 200);
		if (finish) {
			LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载任务已经完成, 不需要再进行下载, 下载Id:"
					+ mDownloadInfo.mDownId + ", 下载链接:"
					+ mDownloadInfo.mDownUrl);
			return;
		}

		// Copies the URL, cache path and sanitized MIME type from mDownloadInfo; redirects later
		// change only this copy until notifyDownloadCompleted persists them.
		State state = new State(mDownloadInfo);
		PowerManager.WakeLock wakeLock = null;
		// Default outcome, kept if an unexpected Throwable escapes before any other status is set.
		int finalStatus = 491;

		try {
			LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载开始, 下载链接["
					+ mDownloadInfo.mDownUrl + "].");

			/*
			 * 遇到重定向时以新的链接重新执行下载.
			 */
			HttpURLConnection connection = null;
			boolean dofinalize = false;
			// Repeats only when handleRedirect throws RedirectDownload; handleRedirect caps
			// redirects at 5, so the loop ends through success or a StopRequest.
			while (!dofinalize) {
				try {
					checkConnectivity(state);

					// Opens a fresh connection to state.mRequestUri, which handleRedirect may have
					// replaced on the previous pass.
					connection = (HttpURLConnection) new URL(state.mRequestUri)
							.openConnection();
					// Redirects are handled by hand so they can be counted, limited and recorded
					// in state.mNewUri.
					connection.setInstanceFollowRedirects(false);
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);

					executeDownload(state, connection);

					dofinalize = true;

				} catch (final RedirectDownload exc) {
					// Swallowing the exception sends control back to the while condition, which is
					// still false, so the next pass uses the new URL.
					exc.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			LogUtils.i("DSP_DOWNLOAD", "<DSP下载>下载完成, 下载链接[" + mDownloadInfo.mDownUrl
					+ "], 缓存目录[" + mDownloadInfo.mDownCachePath + "].");

			// Runs only after a full transfer; any StopRequest from executeDownload skips it.
			finalizeDestinationFile(state);

			finalStatus = 200;

		} catch (final StopRequest error) {
			// Failures raised by the helpers carry their own status, such as 195 or 196 for
			// network checks or 194 for retries.
			finalStatus = error.mFinalStatus;
			Log.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 错误码:" + finalStatus + ", 下载Id:"
					+ mDownloadInfo.mDownId + ", 错误信息:" + error.getMessage(), error.getCause());
		} catch (final Throwable ex) {
			finalStatus = 491;
			Log.e("DSP_DOWNLOAD", "<DSP下载>下载异常, 错误码:" + finalStatus + ", 下载Id:"
					+ mDownloadInfo.mDownId + ", 下载链接:" + mDownloadInfo.mDownUrl
					+ ".", ex);
		} finally {
			if (wakeLock != null) {
				// Release the wake lock
				wakeLock.release();
			}

			// Runs before the database update so the stream is closed and any failed file is gone
			// first.
			cleanupDestination(state, finalStatus);

			// Called on every exit path, success or failure, so the row always gets the final
			// status, retry delay and any redirect URL.
			notifyDownloadCompleted(finalStatus, state.mCountRetry,
					state.mRetryAfter, state.mGotData, state.mNewUri,
					state.mMimeType);

			// Cleared last, after the row has been updated.
			mDownloadInfo.mHasActiveThread = false;
		}
	}

	/**
	 * Fully execute a single download request - setup and send the request,
	 * read the response, and transfer the data to the destination file.
	 */
	private void executeDownload(State state, HttpURLConnection conn)
			throws StopRequest, RedirectDownload {

		LogUtils.i("DSP_DOWNLOAD", "<DSP下载>执行下载操作, 下载Id:" + mDownloadInfo.mDownId);

		// A new InnerState for each attempt, so byte counts and timing start again from the file
		// on disk.
		InnerState innerState = new InnerState();
		// Read buffer; each loop in transferData reads up to 4096 bytes into it.
		byte[] data = new byte[4096];

		// Must run before addRequestHeaders, because it sets mContinuingDownload and mBytesSoFar,
		// which decide the Range and If-Match headers.
		setupDestinationFile(state, innerState);

		// Headers must be set before handleExceptionalStatus calls getResponseCode, which sends
		// the request.
		addRequestHeaders(innerState, conn);

		// handle the exceptional status in the conn
		handleExceptionalStatus(state, innerState, conn);

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>通过下载链接["
				+ mDownloadInfo.mDownUrl + "]获取到下载连接对象[" + conn + "].");

		// On a resume this returns at once; otherwise it reads headers and opens the destination
		// file, truncating any older one.
		processResponseHeaders(state, innerState, conn);

		// 无法确定下载何时结束时放弃下载.
		boolean isConnLengthDefined = (mDownloadInfo.mTotalBytes != -1);
		boolean isConnectionClose = "close"
				.equalsIgnoreCase(conn.getHeaderField("Connection"));

		boolean isConnEncodingChunked = "chunked"
				.equalsIgnoreCase(conn.getHeaderField("Transfer-Encoding"));

		// The transfer needs one way to detect the end: a known length, a server that will close,
		// or chunked framing. For example, with no Content-Length, no Connection: close and no
		// chunked encoding, it stops with status 489.
		boolean finishKnown = isConnLengthDefined || isConnectionClose
				|| isConnEncodingChunked;
		if (!finishKnown) {
			throw new StopRequest(489,
					"can't know size of download, giving up");
		}

		// Opened only after the status and headers have passed all checks.
		InputStream entityStream = openResponseEntity(state, conn);

		// Returns only after handleEndOfStream confirms the byte count; pause, cancel and I/O
		// errors leave as StopRequest.
		transferData(state, innerState, data, entityStream);

		// apk文件不完整时删除缓存文件, 重置下载记录并重新下载.
		if (!TextUtils.isEmpty(state.mMimeType)
				&& state.mMimeType.equals("application/vnd.android.package-archive") 
				&& !DownloadUtils.isApkFileComplete(mContext, state.mFileName)) {
			// A truncated or damaged APK is removed so the next attempt starts from byte 0,
			// instead of resuming into a bad file.
			DownloadUtils.deleteFile(state.mFileName);

			// Resets the stored progress and failure count to match the deleted file.
			ContentValues values = new ContentValues();
			values.put("status", 194);
			values.put("current_bytes", 0);
			values.put("down_failed_count", 0);

			DownloadTable.updateDownloadTask(mContext, values,
					" _id = ?",
					new String[] { String.valueOf(mDownloadInfo.mDownId) });

			// Status 194 sends the task back for another attempt; run() still passes this status
			// to cleanupDestination and notifyDownloadCompleted.
			throw new StopRequest(194,
					"下载apk文件不完整, 重新开始下载.");
		}
	}

	/**
	 * Check the current connectivity. Stop the download if appropriate.
	 */
	private void checkConnectivity(State state) throws StopRequest {
		// Result 1 means the network may be used; 3 and 4 are pauses tied to size; any other value
		// gives status 195.
		int networkUsable = mDownloadInfo
				.checkCanUseNetwork();

		if (networkUsable != 1) {
			int status = 195;
			// Both 3 and 4 give status 196; only the flag passed to notifyPauseDueToSize differs.
			if (networkUsable == 3) {
				status = 196;
				mDownloadInfo
						.notifyPauseDueToSize(true);
			} else if (networkUsable == 4) {
				status = 196;
				mDownloadInfo
						.notifyPauseDueToSize(false);
			}
			// The message comes from mDownloadInfo so the log explains which network rule failed.
			throw new StopRequest(status, mDownloadInfo
					.getLogMessageForNetworkError(networkUsable));
		}
	}

	/**
	 * Transfer as much data as possible from the HTTP response to the
	 * destination file.
	 * 
	 * @param data
	 *            buffer to use to read data
	 * @param entityStream
	 *            stream for reading the HTTP response entity
	 */
	private void transferData(State state, InnerState innerState, byte[] data,
			InputStream entityStream) throws StopRequest {
		// Loops until end of stream; each pass reads, writes, counts, may report and checks for
		// pause or cancel.
		for (;;) {
			int bytesRead = readFromResponse(state, innerState, data,
					entityStream);
			// Only a -1 from read ends the loop normally; a read of 0 bytes just goes around
			// again.
			if (bytesRead == -1) { // success, end of stream already reached
				handleEndOfStream(state, innerState);
				return;
			}

			// Set once any byte arrives and passed to notifyDownloadCompleted.
			state.mGotData = true;
			writeDataToDestination(state, data, bytesRead);
			innerState.mBytesSoFar += bytesRead;

			reportProgress(state, innerState);

			// Checked after each chunk is written, so a pause or cancel stops the download within
			// one 4096-byte read.
			checkPausedOrCanceled(state);
		}
	}

	/**
	 * Called after a successful completion to take any necessary action on the
	 * downloaded file.
	 */
	private void finalizeDestinationFile(State state) throws StopRequest {
		try {
			// android.os.FileUtils is reached by reflection, so a lookup or invoke failure is
			// caught and logged without failing the download.
			Class<?> fileUtils = Class.forName("android.os.FileUtils");
			Method m = fileUtils.getMethod("setPermissions", String.class,
					int.class, int.class, int.class);

			// Octal 0644 gives the owner read and write and everyone else read; invoke ignores the
			// receiver for a static method.
			m.invoke(fileUtils, state.mFileName, 0644, -1, -1);
		} catch (final Throwable throwable) {
			LogUtils.printStackTrace(throwable);
		}
		// Sync runs even when setting permissions failed.
		syncDestination(state);
	}

	/**
	 * Called just before the thread finishes, regardless of status, to take any
	 * necessary action on the downloaded file.
	 */
	private void cleanupDestination(State state, int finalStatus) {
		closeDestination(state);
		// Status 412 keeps the file whatever its class; for other statuses the partial file is
		// deleted only when Downloads.isStatusError reports an error.
		if (finalStatus != 412) {
			if (!TextUtils.isEmpty(state.mFileName)
					&& Downloads.isStatusError(finalStatus)) {
				try {
					(new File(state.mFileName)).delete();
					LogUtils.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 清理缓存文件, 下载Id["
							+ mDownloadInfo.mDownId + "], 状态[" + finalStatus
							+ "], 文件路径[" + state.mFileName + "].");
				} catch (Throwable throwable) {
					LogUtils.printStackTrace(throwable);
				}
			}
		}
	}

	/**
	 * Sync the destination file to storage.
	 */
	private void syncDestination(State state) {
		FileOutputStream downloadedFileStream = null;
		try {
			// Opens in append mode so the contents stay intact; the stream exists only to reach
			// the file descriptor.
			downloadedFileStream = new FileOutputStream(state.mFileName, true);
			// Forces buffered file data to storage before the download is reported finished; each
			// failure below is logged, not thrown.
			downloadedFileStream.getFD().sync();
		} catch (FileNotFoundException ex) {
			Log.w("DSP_DOWNLOAD", "file " + state.mFileName + " not found: " + ex);
		} catch (SyncFailedException ex) {
			Log.w("DSP_DOWNLOAD", "file " + state.mFileName + " sync failed: " + ex);
		} catch (IOException ex) {
			Log.w("DSP_DOWNLOAD", "IOException trying to sync " + state.mFileName + ": " + ex);
		} catch (RuntimeException ex) {
			Log.w("DSP_DOWNLOAD", "exception while syncing file: ", ex);
		} finally {
			if (downloadedFileStream != null) {
				try {
					downloadedFileStream.close();
				} catch (IOException ex) {
					Log.w("DSP_DOWNLOAD", "IOException while closing synced file: ", ex);
				} catch (RuntimeException ex) {
					Log.w("DSP_DOWNLOAD", "exception while closing file: ", ex);
				}
			}
		}
	}

	/**
	 * Close the destination output stream.
	 */
	private void closeDestination(State state) {
		try {
			// close the file
			if (state.mOutputStream != null) {
				// Nulled after closing so a later closeDestination does nothing and
				// writeDataToDestination knows to reopen.
				state.mOutputStream.close();
				state.mOutputStream = null;
			}
		} catch (IOException ex) {
			if (Downloads.sIS_SHOW_LOG) {
				Log.v("DSP_DOWNLOAD", "exception when closing the file after download : " + ex);
			}
			// nothing can really be done if the file can't be closed
		}
	}

	/**
	 * Check if the download has been paused or canceled, stopping the request
	 * appropriately if it has been.
	 */
	private void checkPausedOrCanceled(State state) throws StopRequest {
		// mControl is read while holding the mDownloadInfo lock; a value of 1 pauses with status
		// 193.
		synchronized (mDownloadInfo) {
			if (mDownloadInfo.mControl == 1) {
				throw new StopRequest(193, "download paused by owner");
			}
		}

		// A stored status of 490 means the task was canceled elsewhere, so this attempt stops with
		// the same status.
		if (mDownloadInfo.mStatus == 490) {
			throw new StopRequest(490, "download canceled");
		}
	}

	/**
	 * Report download progress through the database if necessary.
	 */
	private void reportProgress(State state, InnerState innerState) {
		long sysTime = mSystemFacade.currentTimeMillis();

		// Reports only when more than 4096 new bytes have arrived and more than 1500 ms have
		// passed. For example, with 10000 bytes so far, 4000 already notified and 2000 ms elapsed,
		// the row is updated and 6000 bytes are added to the usage counters.
		if ((innerState.mBytesSoFar - innerState.mBytesNotified) > 4096L
				&& (sysTime - innerState.mTimeLastNotification) > 1500L) {
			ContentValues values = new ContentValues();
			values.put("current_bytes", innerState.mBytesSoFar);

			// Only the bytes since the last report are added, so the counters aren't
			// double-counted.
			mDownloadInfo.increaseSizeOfSingleDay(innerState.mBytesSoFar
					- innerState.mBytesNotified);
			values.put("single_day_consum_size",
					StringUtils.toString(mDownloadInfo.mSingleDayConsumSize));

			mDownloadInfo.mTotalConsumSize += innerState.mBytesSoFar
					- innerState.mBytesNotified;
			values.put("total_consum_size",
					mDownloadInfo.mTotalConsumSize);

			// The first report has mTimeLastNotification 0 and adds no time; elapsed time is
			// counted only between reports.
			if (innerState.mTimeLastNotification > 0) {
				LogUtils.d(
						"DSP_DOWNLOAD",
						"<DSP下载>更新文件下载进度, 下载Id["
								+ mDownloadInfo.mDownId
								+ "], 下载总时长["
								+ (innerState.mTotalDownloadTime + (sysTime - innerState.mTimeLastNotification))
								+ "].");
				innerState.mTotalDownloadTime += sysTime
						- innerState.mTimeLastNotification;
				values.put("down_totaltime",
						innerState.mTotalDownloadTime);
			}

			// One write stores progress, both usage counters and, when present, the elapsed time.
			DownloadTable.updateDownloadTask(mContext, values,
					" _id = ?",
					new String[] { String.valueOf(mDownloadInfo.mDownId) });

			try {
				LogUtils.i("DSP_DOWNLOAD", "<DSP下载>更新文件下载进度, 下载Id["
						+ mDownloadInfo.mDownId + "], 下载进度["
						+ (int) ((((float) innerState.mBytesSoFar) / mDownloadInfo.mTotalBytes) * 100) + "%]"
						+ ", 已下载大小[" + innerState.mHeaderContentLength + ", "
						+ innerState.mBytesSoFar + "]" + ", 单日消耗["
						+ mDownloadInfo.mSingleDayConsumSize + "]" + ", 总消耗["
						+ mDownloadInfo.mTotalConsumSize + "]"
						+ ", 下载链接[" + mDownloadInfo.mDownUrl + "]"
						+ ", 已下载时长[" + values.getAsLong("down_totaltime") + "].");
			} catch (Throwable throwable) {
				LogUtils.printStackTrace(throwable);
			}

			// These two fields are the baseline that the next threshold check and usage delta are
			// measured from.
			innerState.mBytesNotified = innerState.mBytesSoFar;
			innerState.mTimeLastNotification = sysTime;
		}
	}

	/**
	 * Write a data buffer to the destination file.
	 * 
	 * @param data
	 *            buffer containing the data to write
	 * @param bytesRead
	 *            how many bytes to write from the buffer
	 */
	private void writeDataToDestination(State state, byte[] data, int bytesRead) throws StopRequest {
		try {
			// Opened lazily in append mode, because setupDestinationFile closes the stream it
			// opened on a resume.
			if (state.mOutputStream == null) {
				state.mOutputStream = new FileOutputStream(state.mFileName, true);
			}
			state.mOutputStream.write(data, 0, bytesRead);
		} catch (IOException ex) {
			// IOExceptions are sorted by cause: unmounted storage gives 499, too little free space
			// gives 498, anything else gives 492.
			if (!Helpers.isExternalMediaMounted()) {
				throw new StopRequest(499,
						"external media not mounted while writing destination file");
			}

			// Compares the free space with this chunk's size; for example, 100 bytes free for a
			// 4096-byte chunk gives status 498.
			long availableBytes = Helpers
					.getAvailableBytes(Helpers.getFilesystemRoot(state.mFileName));
			if (availableBytes < bytesRead) {
				throw new StopRequest(498,
						"insufficient space while writing destination file", ex);
			}
			throw new StopRequest(492, "while writing destination file: "
					+ ex.toString(), ex);
		}
	}

	/**
	 * Called when we've reached the end of the HTTP response stream, to update
	 * the database and check for conn errors.
	 */
	private void handleEndOfStream(State state, InnerState innerState) throws StopRequest {
		// Final progress write for this attempt, made before the length check so the row matches
		// the file even when the check fails.
		ContentValues values = new ContentValues();
		values.put("current_bytes", innerState.mBytesSoFar);
		long sysTime = mSystemFacade.currentTimeMillis();
		// Adds the time since the last progress report; if none was ever made, no time is counted
		// for this attempt.
		if (innerState.mTimeLastNotification > 0) {
			innerState.mTotalDownloadTime += sysTime
					- innerState.mTimeLastNotification;
		}

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>handleEndOfStream::->" 
				+ "下载Id[" + mDownloadInfo.mDownId + "], 文件总长度[" + innerState.mHeaderContentLength + "]" 
				+ ", 已下载长度[" + innerState.mBytesSoFar + "]" 
				+ ", 已下载总时长[" + innerState.mTotalDownloadTime + "].");
		values.put("down_totaltime", innerState.mTotalDownloadTime);

		// for chunked transfer-encoding http, mHeaderContentLength is null.
		if (innerState.mHeaderContentLength == null) {
			// With chunked encoding the total is known only now, so the bytes received become
			// total_bytes.
			values.put("total_bytes", innerState.mBytesSoFar);
		}

		DownloadTable.updateDownloadTask(mContext, values,
				" _id = ?", 
				new String[] { String.valueOf(mDownloadInfo.mDownId) });

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>handleEndOfStream::->" + "根据下载Id[" + mDownloadInfo.mDownId + "]修改已下载大小["
				+ innerState.mBytesSoFar + "], 发送下载任务数据变化广播.");

		// For example, a Content-Length of "5000" with 4000 bytes received means the connection
		// closed early; getFinalStatusForHttpError then chooses 195, 194 or 495.
		boolean lengthMismatched = (innerState.mHeaderContentLength != null)
				&& (innerState.mBytesSoFar != Long.parseLong(innerState.mHeaderContentLength));

		if (lengthMismatched) {
			throw new StopRequest(getFinalStatusForHttpError(state),
					"closed socket before end of file");
		}
	}

	/**
	 * Read some data from the HTTP response stream, handling I/O errors.
	 * 
	 * @param data
	 *            buffer to use to read data
	 * @param entityStream
	 *            stream for reading the HTTP response entity
	 * @return the number of bytes actually read or -1 if the end of the stream
	 *         has been reached
	 */
	private int readFromResponse(State state, InnerState innerState, byte[] data,
			InputStream entityStream) throws StopRequest {
		try {
			// Returns up to data.length bytes, or -1 at end of stream.
			return entityStream.read(data);
		} catch (IOException ex) {
			logNetworkState();
			// 修改本地缓存已下载大小.
			ContentValues values = new ContentValues();
			// The bytes already in the file are written to the row so the stored progress matches
			// the file before the attempt is abandoned.
			values.put("current_bytes", innerState.mBytesSoFar);

			DownloadTable.updateDownloadTask(mContext, values,
					" _id = ?", 
					new String[] { String.valueOf(mDownloadInfo.mDownId) });

			LogUtils.e("DSP_DOWNLOAD", "<DSP下载>readFromResponse异常::->" 
					+ "根据下载Id[" + mDownloadInfo.mDownId + "]修改已下载大小["
					+ innerState.mBytesSoFar + "].", ex);

			// Network availability at this moment decides whether the task waits for the network
			// or is retried.
			throw new StopRequest(getFinalStatusForHttpError(state),
					"while reading response: " + ex.toString(), ex);
		}
	}

	/**
	 * Open a stream for the HTTP response entity, handling I/O errors.
	 * 
	 * @return an InputStream to read the response entity
	 */
	private InputStream openResponseEntity(State state, HttpURLConnection conn) throws StopRequest {
		try {
			// getInputStream can fail even after a good status code; that failure is classified
			// like a read error.
			return conn.getInputStream();
		} catch (IOException ex) {
			logNetworkState();
			throw new StopRequest(getFinalStatusForHttpError(state),
					"while getting entity: " + ex.toString(), ex);
		}
	}

	private void logNetworkState() {
		Log.d("DSP_DOWNLOAD", "<DSP下载>Net "
				+ (Helpers.isNetworkAvailable(mSystemFacade) ? "Up" : "Down"));
	}

	/**
	 * For a download that is not being resumed, read the response headers,
	 * open the destination file and store the header values in the database.
	 */
	private void processResponseHeaders(State state,
			InnerState innerState, HttpURLConnection conn) throws StopRequest {
		if (innerState.mContinuingDownload) { // ignore response headers on resume
			// requests
			return;
		}

		readResponseHeaders(state, innerState, conn);

		try {
			// A fresh download truncates any old file, since this path runs only when not
			// resuming.
			state.mOutputStream = new FileOutputStream(state.mFileName);
		} catch (FileNotFoundException exc) {
			try {
				// A missing parent directory is the expected cause of FileNotFoundException here;
				// one retry after mkdirs, then status 492.
				new File(state.mFileName).getParentFile().mkdirs();
				state.mOutputStream = new FileOutputStream(state.mFileName);
			} catch (Throwable throwable) {
				throw new StopRequest(492, "打开目标文件[" + state.mFileName + "]异常.", throwable);
			}
		}

		// A total of less than 1 is filled from Content-Length only when the header parses to a
		// positive number; toLong defaults to 0.
		if (mDownloadInfo.mTotalBytes < 1) {
			long length = (innerState == null) ? 0 : (StringUtils.toLong(innerState.mHeaderContentLength, 0L));
			if (length > 0) {
				mDownloadInfo.mTotalBytes = length;
			}
		}
		// Persists the cache path, ETag, MIME type and total before the body is read.
		updateDatabaseFromHeaders(state, innerState);
		// check connectivity again now that we know the total size
		checkConnectivity(state);
	}

	/**
	 * Update necessary database fields based on values of HTTP response headers
	 * that have been read.
	 */
	private void updateDatabaseFromHeaders(State state,
			InnerState innerState) {
		ContentValues values = new ContentValues();
		// The cache path is written on every fresh start, even if it did not change.
		values.put("down_cache_path", state.mFileName);
		if (innerState.mHeaderETag != null) {
			values.put("etag", innerState.mHeaderETag);
		}
		if (state.mMimeType != null) {
			values.put("mime_type", state.mMimeType);
		}
		// Written even when still -1, for example when the body is chunked.
		values.put("total_bytes", mDownloadInfo.mTotalBytes);

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>根据响应头信息更新DB中下载任务::->" + "根据下载Id[" 
				+ mDownloadInfo.mDownId + "]修改文件总大小["
				+ mDownloadInfo.mTotalBytes
				+ "], 文件类型["+ state.mMimeType + "]"
				+ ", 文件缓存路径[" + state.mFileName + "].");

		DownloadTable.updateDownloadTask(mContext, values,
				" _id = ?",
				new String[] { String.valueOf(mDownloadInfo.mDownId) });
	}

	/**
	 * Read headers from the HTTP response and store them into local state.
	 */
	private void readResponseHeaders(State state,
			InnerState innerState, HttpURLConnection conn) throws StopRequest {
		innerState.mHeaderContentDisposition = conn.getHeaderField("Content-Disposition");
		innerState.mHeaderContentLocation = conn.getHeaderField("Content-Location");
		// A MIME type already known from the stored record wins over the response's Content-Type.
		if (TextUtils.isEmpty(state.mMimeType)) {
			state.mMimeType = sanitizeMimeType(conn.getHeaderField("Content-Type"));
		}
		innerState.mHeaderETag = conn.getHeaderField("ETag");

		String headerTransferEncoding = conn
				.getHeaderField("Transfer-Encoding");
		// Content-Length is read only without Transfer-Encoding; otherwise it stays null, which
		// later marks the length as unknown.
		if (headerTransferEncoding == null) {
			innerState.mHeaderContentLength = conn
					.getHeaderField("Content-Length");
			// A non-numeric Content-Length makes parseLong throw NumberFormatException, which
			// leaves run() through its Throwable handler with status 491.
			if (innerState.mHeaderContentLength != null) {
				mDownloadInfo.mTotalBytes = Long.parseLong(innerState.mHeaderContentLength);
			}
		} else {
			LogUtils.e("DSP_DOWNLOAD", "<DSP下载>读取下载任务[" + mDownloadInfo.mDownId
					+ "]响应头信息, 由于xfer编码而忽略内容长度.");
		}

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, Content-Disposition["
				+ innerState.mHeaderContentDisposition + "].");
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, Content-Length["
				+ innerState.mHeaderContentLength + "].");
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, Content-Location["
				+ innerState.mHeaderContentLocation + "].");
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, Content-Type["
				+ state.mMimeType + "].");
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, ETag[" + innerState.mHeaderETag
				+ "].");
		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>读取下载任务["
				+ mDownloadInfo.mDownId + "]响应头信息, Transfer-Encoding["
				+ headerTransferEncoding + "].");
	}

	/**
	 * Check the HTTP response status and handle anything unusual (e.g. not
	 * 200/206).
	 */
	private void handleExceptionalStatus(State state,
			InnerState innerState, HttpURLConnection conn) throws StopRequest, RedirectDownload {
		int statusCode = -1;
		String logMessage = "";
		try {
			statusCode = conn.getResponseCode();
		} catch (Throwable throwable) {
			logMessage = "获取响应码异常, 等待重试操作, 异常信息:"
					+ (throwable != null ? throwable.getMessage() : "throwable is null");
		}

		LogUtils.i("DSP_DOWNLOAD", "<DSP下载>根据响应的Http状态码, 处理响应状态, 状态码[" + statusCode
				+ "], 已重试次数[" + mDownloadInfo.mDownFailedCount + "].");

		// A resume expects 206 and a fresh download expects 200; only the expected code continues.
		if (statusCode == (innerState.mContinuingDownload ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
			return;
		}

		// handleRedirect always throws, so any 3xx leaves here, either to retry with the new URL
		// or to stop.
		if ((statusCode >= 300) && (statusCode < 400)) {
			handleRedirect(state, conn, statusCode);
		}

		// -1 means getResponseCode itself threw; that and 503 are retried with status 194 through
		// handleRetryableStatus.
		if ((statusCode == -1)
				|| (statusCode == HttpURLConnection.HTTP_UNAVAILABLE)) {
			if (mDownloadInfo.mDownFailedCount < Integer.MAX_VALUE) {
				if (TextUtils.isEmpty(logMessage)) {
					logMessage = "服务端响应返回码[" + statusCode + "], 稍后重试";
				}
				handleRetryableStatus(state, conn, logMessage, null);
			}
		}

		int finalStatus;
		// Any code Downloads.isStatusError accepts is kept as the final status; the other branches
		// map unexpected codes to fixed statuses.
		if (Downloads.isStatusError(statusCode)) {
			finalStatus = statusCode;
		} else if ((statusCode >= 300) && (statusCode < 400)) {
			finalStatus = 493;
		} else if (innerState.mContinuingDownload && statusCode == HttpURLConnection.HTTP_OK) {
			finalStatus = 489;
		} else {
			finalStatus = 494;
		}

		throw new StopRequest(finalStatus, "下载任务Id[" + mDownloadInfo.mDownId + "]返回异常错误码:" + statusCode);
	}

	/**
	 * Handle a 3xx redirect status.
	 */
	private void handleRedirect(State state, HttpURLConnection conn, int statusCode)
			throws StopRequest, RedirectDownload {
		Log.d("DSP_DOWNLOAD", "<DSP下载>处理重定向返回码::-> " + statusCode);

		// Checked before incrementing, so at most 5 redirects are followed; the next one stops
		// with status 497.
		if (state.mRedirectCount >= 5) {
			throw new StopRequest(497, "too many redirects");
		}
		String location;
		try {
			location = getRedirectUrl(state.mRequestUri, conn);
		} catch (Throwable ex) {
			Log.e("DSP_DOWNLOAD", "<DSP下载>通过下载链接[" + mDownloadInfo.mDownUrl + ", "
					+ state.mRequestUri + "]无法解析重定向URI.", ex);
			throw new StopRequest(495, "Couldn't resolve redirect URI");
		}
		// Both the request URL and the URL to persist are updated before run() loops to the new
		// target.
		++state.mRedirectCount;
		state.mRequestUri = location;
		state.mNewUri = location;
		// Caught only in run()'s loop, so the finally blocks between here and there still run and
		// the current connection is disconnected.
		throw new RedirectDownload();// 以新的链接重新发起下载
	}

	/**
	 * Returns the URL to follow next: the connection's own URL if it differs from srcUrl,
	 * otherwise the Location header.
	 */
	public static String getRedirectUrl(String srcUrl, HttpURLConnection connection) throws Throwable {
		String redirectUrl = StringUtils.toString(connection.getURL());
		// connection.getURL() differs from srcUrl only if the connection moved to another URL;
		// otherwise the header is used.
		if (TextUtils.isEmpty(redirectUrl) || redirectUrl.equals(srcUrl)) {
			redirectUrl = connection.getHeaderField("Location");
			if (TextUtils.isEmpty(redirectUrl)) {
				redirectUrl = connection.getHeaderField("location");
			}

			// If neither header spelling is present, redirectUrl is null and startsWith throws,
			// which handleRedirect turns into status 495.
			if (!TextUtils.isEmpty(srcUrl)
					&& !redirectUrl.startsWith("http://")
					&& !redirectUrl.startsWith("https://")) {
				final URL originUrl = new URL(srcUrl);
				redirectUrl = originUrl.getProtocol() + "://" + originUrl.getHost() + redirectUrl;
			}
		}
		return redirectUrl;
	}

	/**
	 * Handle a status that we should retry downloading after a backoff delay.
	 */
	private void handleRetryableStatus(State state, HttpURLConnection conn, String logMessage, Throwable error)
			throws StopRequest {
		// Set before reading headers so the retry is flagged even if parsing fails.
		state.mCountRetry = true;
		try {
			// A missing header gives -1, which becomes 0 and means no server-requested delay.
			state.mRetryAfter = conn.getHeaderFieldInt("Retry-After", -1);
			if (state.mRetryAfter < 0) {
				state.mRetryAfter = 0;
			} else {
				// The header's seconds are clamped to 30..1800, then 0..30 random seconds are
				// added and the sum is converted to milliseconds. For example, "10" becomes 30,
				// plus 12 random, giving 42000 ms.
				if (state.mRetryAfter < 30) {
					state.mRetryAfter = 30;
				} else if (state.mRetryAfter > 1800) {
					state.mRetryAfter = 1800;
				}
				state.mRetryAfter += Helpers.sRandom.nextInt(31);
				state.mRetryAfter *= 1000L;
			}
			Log.e("DSP_DOWNLOAD", "<DSP下载>下载失败, 处理重试状态, 需等待(Retry-After)重试时长::->"
					+ state.mRetryAfter);
		} catch (NumberFormatException e) {
			// ignored - retryAfter stays as set so far.
		}
		// Always throws; the retry delay travels in state and is stored by
		// notifyDownloadCompleted.
		throw new StopRequest(194, logMessage, error);
	}

	/**
	 * get Http error status
	 */
	private int getFinalStatusForHttpError(State state) {
		int finalStatus;
		// No network gives status 195 so the task can wait; otherwise the branches below give 194
		// or 495.
		if (!Helpers.isNetworkAvailable(mSystemFacade)) {
			finalStatus = 195;
		} else if (mDownloadInfo.mDownFailedCount < Integer.MAX_VALUE) {
			state.mCountRetry = true;
			finalStatus = 194;
		} else {
			Log.w("DSP_DOWNLOAD", "reached max retries for " + mDownloadInfo.mDownId);
			finalStatus = 495;
		}
		return finalStatus;
	}

	/**
	 * Prepare the destination file, resuming from already downloaded data if
	 * the file exists and is not empty.
	 */
	private void setupDestinationFile(State state, InnerState innerState) throws StopRequest {
		// Without a cache path nothing is resumed and the request starts from byte 0.
		if (!TextUtils.isEmpty(state.mFileName)) {
			if (!Helpers.isFileNameValid(state.mFileName)) {
				throw new StopRequest(492, "found invalid internal destination filename");
			}
			File f = new File(state.mFileName);
			// A missing file starts fresh; an empty file is deleted and also starts fresh.
			if (f.exists()) {
				long fileLength = f.length();
				if (fileLength == 0) {
					// The download hadn't actually started, we can restart
					// from scratch
					f.delete();
				} else {
					// we have some data to continue from
					try {
						state.mOutputStream = new FileOutputStream(state.mFileName, true);
					} catch (FileNotFoundException exc) {
						throw new StopRequest(492,
								"while opening destination for resuming: " + exc.toString(), exc);
					}
					// The file length on disk, not the stored current_bytes, is where the resume
					// starts; both counters start there so the first progress report counts only
					// new bytes.
					innerState.mBytesSoFar = fileLength;
					innerState.mBytesNotified = innerState.mBytesSoFar;
					// A known total becomes the expected length, so handleEndOfStream compares the
					// whole file size against it.
					if (mDownloadInfo.mTotalBytes != -1) {
						innerState.mHeaderContentLength = Long
								.toString(mDownloadInfo.mTotalBytes);
					}
					// The stored ETag is sent as If-Match, so a changed file on the server won't
					// be appended to the old bytes.
					innerState.mHeaderETag = mDownloadInfo.mETag;
					// This flag makes addRequestHeaders ask for a range, handleExceptionalStatus
					// expect 206 and processResponseHeaders skip header parsing.
					innerState.mContinuingDownload = true;

					LogUtils.e("DSP_DOWNLOAD", "<DSP下载>本地已存在已下载的文件, 下载Id["
							+ mDownloadInfo.mDownId + "], 文件总大小["
							+ mDownloadInfo.mTotalBytes + "]"
							+ ", 已下载文件大小["
							+ fileLength + "]" + ", 文件缓存路径["
							+ state.mFileName + "].");
				}
			}
		}

		// The stream opened here only proved the file can be appended to; it is closed so
		// writeDataToDestination can reopen it.
		if (state.mOutputStream != null) {
			closeDestination(state);
		}
	}

	/**
	 * Add custom headers for this download to the HTTP request.
	 */
	private void addRequestHeaders(InnerState innerState, HttpURLConnection conn) {
		// Custom headers are applied first, so the fixed headers below override any of the same
		// name.
		Map<String, String> headerMap = mDownloadInfo.getReqHeaderMap();
		if (headerMap != null && !headerMap.isEmpty()) {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
				LogUtils.d("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId 
						+ "]添加请求头信息, Key[" + entry.getKey() 
						+ "], Value[" + entry.getValue() + "].");
			}
		}

		// 设置不使用任何编码方式.
		String rangeKey = "Accept-Encoding";
		String rangeValue = "identity";
		// Asks the server not to compress the body, so the bytes written match Content-Length and
		// the Range offsets.
		conn.setRequestProperty(rangeKey, rangeValue);

		rangeKey = "Connection";
		rangeValue = "close";
		// Asks the server to close after the body, so the end of the body can be detected.
		conn.setRequestProperty(rangeKey, rangeValue);

		if (innerState.mContinuingDownload) {
			if (!TextUtils.isEmpty(innerState.mHeaderETag)) {
				rangeKey = "If-Match";
				rangeValue = innerState.mHeaderETag;
				conn.setRequestProperty(rangeKey, rangeValue);
				LogUtils.w("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId 
						+ "]添加请求头信息, Key[" + rangeKey + "], Value[" + rangeValue + "].");
			}

			rangeKey = "Range";
			// Asks for the bytes from mBytesSoFar to the end; for a 1048576-byte partial file this
			// is "bytes=1048576-".
			rangeValue = "bytes=" + innerState.mBytesSoFar + "-";
			conn.setRequestProperty(rangeKey, rangeValue);
			LogUtils.e("DSP_DOWNLOAD", "<DSP下载>为下载任务[" + mDownloadInfo.mDownId 
					+ "]添加请求头信息, Key[" + rangeKey + "], Value[" + rangeValue + "].");
		}
	}

	private void notifyDownloadCompleted(int status, boolean countRetry, long retryAfter, 
			boolean gotData, String newUri, String resultMimeType) {
		ContentValues values = new ContentValues();
		// The in-memory record and the row receive the same values, so later checks in this
		// process see the final status.
		mDownloadInfo.mStatus = status;
		values.put("status", mDownloadInfo.mStatus);

		// Only a redirect sets newUri, and the row's uri then points at the redirect target for
		// the next attempt.
		if (!TextUtils.isEmpty(newUri)) {
			mDownloadInfo.mDownUrl = newUri;
			values.put("uri", mDownloadInfo.mDownUrl);
		}
		mDownloadInfo.mMimeType = resultMimeType;
		values.put("mime_type", mDownloadInfo.mMimeType);
		mDownloadInfo.mLastModifiedTime = mSystemFacade.currentTimeMillis();
		values.put("last_modified_time",
				mDownloadInfo.mLastModifiedTime);
		mDownloadInfo.mRetryAfter = retryAfter;
		values.put("retry_after",
				mDownloadInfo.mRetryAfter);
		
		// Incremented once per run, whatever the final status.
		mDownloadInfo.mDownFailedCount++;
		values.put("down_failed_count",
				mDownloadInfo.mDownFailedCount);

		DownloadTable.updateDownloadTask(mContext, values, 
				" _id = ?",
				new String[] { String.valueOf(mDownloadInfo.mDownId) });

		LogUtils.d("DSP_DOWNLOAD", "<DSP下载>处理下载完成流程::->"
				+ "根据下载Id[" + mDownloadInfo.mDownId + "]修改状态[" + mDownloadInfo.mStatus + "]"
				+ ", 重试间隔时间[" + retryAfter + "]"
				+ ", 连接失败次数[" + values.getAsInteger("down_failed_count") + "]"
				+ ", 是否为重试状态[" + countRetry + "]"
				+ ", 是否获取到数据[" + gotData + "], NumFailed[" + mDownloadInfo.mDownFailedCount + "].");

		// Called after the row is written, so DownloadManager sees the final values.
		DownloadManager.updateDownloadTask(mContext);

		// The completion intent goes only for statuses that Downloads.isStatusCompleted accepts;
		// its flag comes from isStatusSuccess.
		if (Downloads.isStatusCompleted(mDownloadInfo.mStatus)) {
			mDownloadInfo.sendIntentIfRequested(mContext, 
					Downloads.isStatusSuccess(mDownloadInfo.mStatus));
		}
	}

	private static String sanitizeMimeType(String mimeType) {
		try {
			// A null input throws NullPointerException, which is caught below and returns null.
			mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);

			// Drops parameters after the first semicolon; for example, " Text/HTML; charset=UTF-8"
			// becomes "text/html".
			final int semicolonIndex = mimeType.indexOf(';');
			if (semicolonIndex != -1) {
				mimeType = mimeType.substring(0, semicolonIndex);
			}
			return mimeType;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * State for the entire run() method.
	 */
	private static class State {
		/**
		 * The URL the next connection opens; it starts as mDownUrl and is replaced on each
		 * redirect.
		 */
		public String mRequestUri;
		/**
		 * Cache path of the downloaded file; it never changes during a run.
		 */
		public String mFileName;
		/**
		 * Last redirect target, or null if none was followed; stored as the new uri at the end.
		 */
		public String mNewUri;
		public String mMimeType;

		/**
		 * Open handle to the destination file, or null; closeDestination closes it and sets it
		 * back to null.
		 */
		public FileOutputStream mOutputStream;
		/**
		 * True once a failure is treated as a retry, by handleRetryableStatus or
		 * getFinalStatusForHttpError.
		 */
		public boolean mCountRetry = false;
		/**
		 * Retry delay in milliseconds; 0 means no delay was requested.
		 */
		public long mRetryAfter = 0;
		/**
		 * Number of redirects followed so far; handleRedirect stops at 5.
		 */
		public int mRedirectCount = 0;
		/**
		 * True once any body bytes have been written.
		 */
		public boolean mGotData = false;

		public State(DownloadInfo downloadInfo) {
			mMimeType = sanitizeMimeType(downloadInfo.mMimeType);
			mRequestUri = downloadInfo.mDownUrl;
			mFileName = downloadInfo.mDownCachePath;
		}
	}

	/**
	 * State within executeDownload()
	 */
	private static class InnerState {
		/**
		 * Expected body length as a string; null when the response is chunked or has no length,
		 * which switches handleEndOfStream to recording the received total.
		 */
		public String mHeaderContentLength;
		public String mHeaderContentDisposition;
		public String mHeaderContentLocation;
		/**
		 * Bytes in the file so far, including any resumed prefix.
		 */
		public long mBytesSoFar = 0;
		/**
		 * ETag from the response, or the stored one when resuming; sent as If-Match.
		 */
		public String mHeaderETag;
		/**
		 * True when the attempt appends to an existing non-empty file.
		 */
		public boolean mContinuingDownload = false;
		/**
		 * Value of mBytesSoFar at the last progress report.
		 */
		public long mBytesNotified = 0;
		/**
		 * Time of the last progress report, or 0 before the first one.
		 */
		public long mTimeLastNotification = 0;
		/**
		 * Elapsed time counted only between progress reports in this attempt; it starts at 0 each
		 * time.
		 */
		public long mTotalDownloadTime = 0;
	}

	/**
	 * Raised from methods called by run() to indicate that the current request
	 * should be stopped immediately with the given final status.
	 */
	private class StopRequest extends Throwable {
		private static final long serialVersionUID = 1L;
		/**
		 * Status code that run() stores as the final status when this is caught.
		 */
		public int mFinalStatus;

		public StopRequest(int finalStatus, String message) {
			super(message);
			mFinalStatus = finalStatus;
		}

		public StopRequest(int finalStatus, String message, Throwable throwable) {
			super(message, throwable);
			mFinalStatus = finalStatus;
		}
	}

	/**
	 * Raised from methods called by run() to indicate that the request should
	 * be repeated with the redirected URI.
	 */
	private class RedirectDownload extends Throwable {
		private static final long serialVersionUID = 1L;

		public RedirectDownload() {
			super();
		}
	}
}
