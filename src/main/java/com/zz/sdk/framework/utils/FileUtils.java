/*
 * Static helpers for creating, writing, reading, hashing and deleting files, for locating the
 * app's cache directories, and for sweeping expired cache files. Writes go through createNewFile,
 * which empties or keeps the target before content is written. saveStringToSDFile encodes to UTF-8
 * and passes the bytes to saveByteToSDFile. That method always opens the file for appending, so
 * the append flag given to createNewFile alone decides between overwrite and add.
 * getCacheDirectory resolves cache paths, trying external storage first and internal storage
 * second, and deleteExpiredCacheFile feeds those paths into the recursive age check of
 * deleteExpiredFile.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.zz.sdk.core.common.download.DownloadFileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {


	/**
	 * 删除文件
	 *
	 * @param filePathName
	 *            文件绝对路径
	 *
	 */
	public static boolean deleteFile(String filePathName) {
		// Returns false for an empty path or a missing file; otherwise it reports the result of
		// File.delete.
		boolean result = false;
		if (!TextUtils.isEmpty(filePathName)) {
			File file = new File(filePathName);
			if (file.exists()) {
				result = file.delete();
			}
		}
		return result;
	}

	
	/**
	 * 创建文件夹
	 * 
	 * @param folderDir
	 * @return 创建文件夹,传绝对路径
	 */
	public static boolean createFolder(String folderDir) {

		boolean flag = false;
		try {
			String folderdir = folderDir;
			File myFilePath = new File(folderdir);
			// mkdirs also creates missing parents, but it returns false when the directory already
			// exists, so false does not mean the folder is absent.
			flag = myFilePath.mkdirs();
		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
		}
		return flag;
	}

	/**
	 * 创建新文件
	 * 
	 * @param filePathName
	 *            新文件绝对路径
	 * @return 创建文件
	 */
	public static File createNewFile(String filePathName, boolean append) {
		File file = new File(filePathName);
		// When not appending, an existing file is deleted so the later createNewFile yields an
		// empty file. If the file is absent, a sibling named with ".png" appended is removed
		// instead; for example, a missing "a/b.jpg" clears "a/b.jpg.png".
		if (!append) {// 判断是否追加内容
			if (file.exists()) {
				file.delete();
			} else {// 清理同名的.png文件
				File filePng = new File(filePathName + ".png");
				if (filePng != null && filePng.exists())
					filePng.delete();
			}
		}
		// Parents are created first because createNewFile fails without them. Failures are only
		// printed, so the File is returned whether or not it now exists.
		if (!file.exists()) {
			try {
				File parentFile = file.getParentFile();
				if (parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 重命名
	 * 
	 * @param oldfileDir
	 * @param newfileDir
	 * @return
	 */
	public static boolean renameToNewFile(String oldfileDir, String newfileDir) {
		boolean flag = false;
		try {
			File oldFile = new File(oldfileDir);
			File newFile = new File(newfileDir);
			flag = oldFile.renameTo(newFile);
		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
		}
		return flag;

	}

	public static boolean isFileExist(String fullPath) {
		if (TextUtils.isEmpty(fullPath)) {
			return false;
		}

		boolean bExist = false;
		try {
			File oFile = new File(fullPath);
			bExist = oFile.exists();
		} catch (Exception e) {
		}

		return bExist;
	}
	
	public static Bitmap loadImgFromSD(String imgFullPath) {
		Bitmap ret = null;
		try {
			// Decoding is skipped when SDCardUtils reports no card, even for an internal path.
			// Null comes back in that case, for a missing file, or when decoding fails.
			if (SDCardUtils.isSDCardAvailable()) {
				File imgFile = new File(imgFullPath);
				if (imgFile.exists()) {
					ret = BitmapFactory.decodeFile(imgFullPath);
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// An OutOfMemoryError from decoding is caught, a collection is requested and null is
			// returned instead of crashing.
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean saveBitmapToSDFile(Bitmap bitmap, String filePathName, Bitmap.CompressFormat iconFormat) {
		boolean result = false;
		try {
			// The call with append false removes any previous file and makes the parent
			// directories before the stream opens. Quality 100 gives lossy formats their maximum
			// quality, and PNG ignores it.
			createNewFile(filePathName, false);
			OutputStream outStream = new FileOutputStream(filePathName);
			result = bitmap.compress(iconFormat, 100, outStream);
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    /**
     * String保存到File
     * @param string
     * @param filePath
     * @return
     */
    public static boolean saveStringToSDFile(String string, String filePath) {
    	return saveStringToSDFile(string, filePath, false);
    	
    }
	
	/**
	 * String保存到File
	 * @param string 要保存的String
	 * @param filePath 文件完整路径
	 * @return
	 */
    public static boolean saveStringToSDFile(String string, String filePath, boolean append) {
        boolean result = false;
        // Null or empty strings write nothing and return false, so this path never produces an
        // empty file.
        if (!TextUtils.isEmpty(string)) {
            try {
                result = saveByteToSDFile(string.getBytes("UTF-8"), filePath, append);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
	
	/**
	 * 字节保存 到 文件(追加内容)
	 * @param byteContext
	 * @param filePathName
	 * @return
	 */
	public static boolean saveByteToSDFile(byte[] byteContext, String filePathName, boolean append) {
		boolean result = false;
		File file;
		try {
			// Null bytes or an empty path return false before touching the disk. An empty array
			// still creates the file and returns true.
			if (byteContext == null || TextUtils.isEmpty(filePathName))
				return result;
			file = createNewFile(filePathName, append);
			// Append mode is used even for overwrites, because createNewFile has already deleted
			// and recreated the file when append is false.
			FileOutputStream outputStream = new FileOutputStream(file, true);
			outputStream.write(byteContext);
			outputStream.flush();
			outputStream.close();
			outputStream = null;
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
	

	/**
	 * 保存文件
	 * 
	 * @param fileDir
	 * @param inputStream
	 * @return
	 */
	public static boolean saveFileToSdcard(String fileDir, InputStream inputStream) {

		if (TextUtils.isEmpty(fileDir) || inputStream == null) {
			return false;
		}
		boolean flag = false;
		FileOutputStream out = null;
		try {
			// The whole input is buffered before the target is opened, so the target is truncated
			// only after reading finishes. The input stream is left open for the caller to close.
			byte[] b = getByte(inputStream);
			File file = new File(fileDir);
			out = new FileOutputStream(file);
			out.write(b);
			out.flush();
			flag = true;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);

		} finally {

			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}

		}
		return flag;

	}

	/**
	 * InputStream转byte[]
	 * 
	 * @param inputStream
	 * @return
	 */
	public static byte[] getByte(InputStream inputStream) {
		byte[] b = null;
		if (inputStream != null) {
			ByteArrayOutputStream outputstream = null;
			try {
				// Reads 4 KB chunks until read returns -1. The result is null for null input or on
				// a read error, and partial data is discarded.
				byte[] buffer = new byte[1024 * 4];
				outputstream = new ByteArrayOutputStream();
				int len = -1;
				while ((len = inputStream.read(buffer)) != -1) {
					outputstream.write(buffer, 0, len);
				}
				b = outputstream.toByteArray();
			} catch (Exception e) {
				LogUtils.printStackTrace(e);

			} finally {
				if (outputstream != null) {
					try {
						outputstream.close();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
		}
		return b;
	}
	
	/**
	 * 计算文件MD5
	 * 
	 * @param fileDir
	 * @return
	 */
	public static String getMD5(String fileDir) {
		String value = null;
		RandomAccessFile file = null;
		try {
			if (TextUtils.isEmpty(fileDir)) {
				return value;
			}

			File ff = new File(fileDir);
			if (ff == null || !ff.exists()) {
				return value;
			}

			MessageDigest md = MessageDigest.getInstance("MD5");
			file = new RandomAccessFile(ff, "r");
			// Each call allocates 10240 * 1024 = 10,485,760 bytes, whatever the size of the file.
			final byte[] tmpBuff = new byte[10240 * 1024]; // 每次读取10M 数据
			do {
				final int len = file.read(tmpBuff);
				if (len == -1)
					break;
				md.update(tmpBuff, 0, len); // 更新缓冲区
			} while (true);

			// Signum 1 makes the digest positive, and toString(16) drops leading zeros, so the
			// loop pads the result back to 32 hex digits. For example, a digest starting with byte
			// 0x0a prints 31 digits and gets one "0".
			value = new BigInteger(1, md.digest()).toString(16);
			while (value.length() < 32) {
				value = "0" + value;
			}
		} catch (Throwable e) {
			LogUtils.printStackTrace(e);
			// Returns "" on error but null for an empty path or a missing file, so callers must
			// treat both as failure.
			return "";
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (Throwable e) {
					LogUtils.printStackTrace(e);
				}
			}
		}

		return value;
	}

	/**
	 * 删除过期文件
	 * @param context
	 */
	public static boolean deleteExpiredCacheFile(Context context) {
		// An empty name resolves the cache root. File normalizes away the trailing separator that
		// getCacheDirectory adds, so the equality check against getCacheDir can match.
		File cacheDirFile = new File(getCacheDirectory(context, ""));
		// On internal storage only the cache root and the config, image and apk directories are swept.
		if (cacheDirFile.equals(context.getCacheDir())) {
			// The results are combined with &=, so all four sweeps still run, but any single
			// failure makes the call return false.
			long expireTime = DownloadFileManager.getCacheExpireTime();
			boolean flag = deleteExpiredFile(cacheDirFile.getPath(), expireTime, false);
			flag &= deleteExpiredFile(getConfigCacheDirectory(context), expireTime, false);
			flag &= deleteExpiredFile(getImageCacheDirectory(context), expireTime, false);
			flag &= deleteExpiredFile(getApkCacheDirectory(context), expireTime, false);
			return flag;
		}
		// Otherwise sweeps the parent of the cache root, so sibling directories such as config,
		// image and apk are covered as well.
		return deleteExpiredFile(cacheDirFile.getParent(), DownloadFileManager.getCacheExpireTime(), false);
	}
	
	/**
	 * 获取Config下文件夹路径
	 * @param context 
	 * @return
	 */
	public static String getConfigCacheDirectory(Context context) {
		// The subdirectory name ends with a separator, and the returned path ends with one too
		// unless it is "".
		return getCacheDirectory(context, "config" + File.separator);
	}
	
	/**
	 * 获取image下文件夹路径
	 * @param context 
	 * @return
	 */
	public static String getImageCacheDirectory(Context context) {
		return getCacheDirectory(context, "image" + File.separator);
	}
	
	/**
	 * 获取apk文件夹路径
	 * @param context
	 * @return
	 */
	public static String getApkCacheDirectory(Context context) {
		return getCacheDirectory(context, "apk" + File.separator);
	}
	
	private static String getCacheDirectory(Context context, String cacheName) {
		// 在sdcard上寻找缓存存放路径
		File appCacheDir = getExternalCacheDirectory(context, cacheName);
		// 如果sdcard上分区失败，则在内存中寻找
		if (appCacheDir == null) {
			appCacheDir = getInternalCacheDirectory(context, cacheName);
		}
		// 都未找到，记录log. 交给调用方后续处理
		if (appCacheDir == null) {
			LogUtils.e("DSP_UTILS", "<DSP工具>获取缓存目录失败, 手机未知异常.");
		} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			LogUtils.e("DSP_UTILS", "<DSP工具>获取缓存目录失败, 创建缓存目录失败.");
		}

		// Returns "" only when no directory was resolved. A directory that could not be created is
		// still returned, for example ".../files/image/".
		return appCacheDir != null ? appCacheDir.getPath() + File.separator : "";

	}

	/**
	 * 获取外部存储的缓存目录
	 * @param context
	 * @param path 子目录，例如app下的img目录
	 * @return 返回路径目录：sdcard/Android/data/packagename/cache/xxx
	 */
	private static File getExternalCacheDirectory(Context context, String path) {
		// An empty name uses getExternalCacheDir and a named subdirectory uses
		// getExternalFilesDir. When either returns null, the path is built by hand under
		// Android/data/<package>/cache/.
		File appCacheDir = null;
		// 判断sdcard是否存在
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 在sdcard上本app对应的缓存目录
			if (TextUtils.isEmpty(path))
				appCacheDir = context.getExternalCacheDir();
			else
				appCacheDir = context.getExternalFilesDir(path);
			// 获取失败时，自行拼接路径
			if (appCacheDir == null) {
				File sdcardFile = Environment.getExternalStorageDirectory();
				appCacheDir = new File(sdcardFile, "Android/data/" + context.getPackageName() + "/cache/" + path);
			}

			// If creation fails, two more roots are tried in turn. Null after the third failure
			// makes getCacheDirectory fall back to internal storage.
			if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
				LogUtils.e("DSP_UTILS",
						"<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + appCacheDir.getPath() + "]失败, 重新创建备用目录.");
				File sdcardFile = Environment.getExternalStorageDirectory();
				appCacheDir = new File(sdcardFile, "Android1/data/" + context.getPackageName() + "/cache/" + path);
				if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
					LogUtils.e("DSP_UTILS",
							"<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + appCacheDir.getPath() + "]失败, 重新创建备用目录.");
					sdcardFile = Environment.getExternalStorageDirectory();
					appCacheDir = new File(sdcardFile, "Android2/data/" + context.getPackageName() + "/cache/" + path);
					if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
						LogUtils.e("DSP_UTILS",
								"<DSP工具>获取外部存储目录失败, 创建外部存储目录[" + appCacheDir.getPath() + "]失败, 终止目录创建.");
						appCacheDir = null;
					}
				}
			}
		} else {
			// Unmounted or missing external storage returns null, which also triggers the internal
			// fallback.
			LogUtils.e("DSP_UTILS", "<DSP工具>获取外部存储目录失败, sdcard不存在或sdcard挂载失败.");
		}

		return appCacheDir;
	}

	/**
	 * 获取内部存储能缓存目录
	 * 
	 * @param context
	 * @param cacheDir
	 *            子目录，例如app下的img目录或者数字
	 * @return
	 */
	private static File getInternalCacheDirectory(Context context, String cacheDir) {
		File appCacheDir;
		// The empty name maps to getCacheDir, but named subdirectories sit under getFilesDir. That
		// is why the internal branch of deleteExpiredCacheFile sweeps them one by one.
		if (TextUtils.isEmpty(cacheDir))
			appCacheDir = context.getCacheDir();
		else
			appCacheDir = new File(context.getFilesDir(), cacheDir);
		if (appCacheDir == null) {
			LogUtils.e("DSP_UTILS", "<DSP工具>获取内存缓存目录失败, 未知错误.");
		} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			LogUtils.e("DSP_UTILS", "<DSP工具>获取内存缓存目录失败, 创建内存缓存目录失败.");
		}
		return appCacheDir;
	}
    
    /**
     * InputStream转换为String
     * @param inputStream
     * @return
     */
    public static String inputStream2String(InputStream inputStream) {
        ByteArrayOutputStream outputstream = null;
        try {
            outputstream = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            // Reads 1 KB chunks to the end and decodes them as UTF-8. Any failure, including a
            // null stream, is caught and yields null, and the input is not closed here.
            while ((len = inputStream.read(buff)) != -1) {
                outputstream.write(buff, 0, len);
            }
            return new String(outputstream.toByteArray(), "UTF-8");
        } catch (Throwable e) {
        	LogUtils.printStackTrace(e);
        } finally {
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (Exception e) {
                	LogUtils.printStackTrace(e);
                }
            }
        }
        return null;
    }

	/**
	 * 删除指定路径文件，支持删除子目录的文件，当目录的文件为空时，删除目录，不存在则返回成功
	 * 
	 * @param path
	 *            待清空的路径
	 * @param expireTime
	 *            过期时长，单位毫秒
	 * @param isDelEmptyDir
	 *            是否删除空目录
	 */
	public static boolean deleteExpiredFile(String path, long expireTime, boolean isDelEmptyDir) {

		boolean flag = true;
		// An empty path, or an expiry under one hour (3,600,000 ms), returns true without deleting
		// anything.
		if (TextUtils.isEmpty(path) || expireTime < 3600000L) {
			LogUtils.d("DSP_UTILS", "<DSP工具>删除文件[" + path + "]失败, 文件过期时长[" + expireTime + "]少于一个小时.");
			return flag;
		}

		try {
			File file = new File(path);
			if (!file.exists()) {
				LogUtils.d("DSP_UTILS", "<DSP工具>删除文件[" + path + "]失败, 要删除的文件不存在.");
				return true;
			}

			if (file.isFile()) {
				// Age is the absolute distance from now, so future timestamps count too. With a
				// one-day expiry (86,400,000 ms), a file modified 25 hours ago is deleted.
				long liveTime = Math.abs(System.currentTimeMillis() - file.lastModified());
				if (liveTime >= expireTime) {
					flag = file.delete();
					LogUtils.d("DSP_UTILS", "<DSP工具>删除过期文件:" + file.getPath() + (flag ? "成功" : "失败")
							+ ", 文件保存时间:" + file.lastModified() + ", 失效时长:" + liveTime);
					return flag;
				}
			}

			// A plain file that has not yet expired falls through to here and returns false.
			if (!file.isDirectory()) {
				return false;
			}

			// 递归查找所有文件、文件夹路径
			for (File f : file.listFiles()) {
				if (f == null)
					continue;
				if (f.isFile()) {
					long liveTime = Math.abs(System.currentTimeMillis() - f.lastModified());
					if (liveTime >= expireTime) {
						boolean isOK = f.delete();
						LogUtils.d("DSP_UTILS","<DSP工具>删除过期文件:" + f.getPath() + (isOK ? "成功" : "失败")
								+ ", 文件保存时间:" + f.lastModified() + ", 失效时长:" + liveTime);
					}
				} else if (f.isDirectory()) {
					deleteExpiredFile(f.getAbsolutePath(), expireTime, isDelEmptyDir);
				}
			}
			// After the sweep, this directory is deleted if it is empty and isDelEmptyDir is
			// false. Every call in this class passes false, so emptied swept directories,
			// including cache roots, are removed.
			if (!isDelEmptyDir && file.isDirectory()) {
				if (file.listFiles() == null || file.listFiles().length <= 0) {
					file.delete();
				}
			}
		} catch (Throwable e) {
			// Any throwable, including one from a null listFiles result, is logged and makes the
			// call return false.
			LogUtils.u("DSP", "<DSP工具>清理本地过期缓存文件异常.", e);
			flag = false;
		}

		return flag;
	}


}
