/*
 * Extracts ZIP archives to disk and converts strings to and from GZIP data. decodeZip with an
 * output path streams each entry to a file after isInsideDirectory confirms its canonical path
 * stays inside the output directory. encodeZip compresses UTF-8 bytes and carries them in a String
 * by mapping each byte to one ISO-8859-1 char, and decodeZip with one argument reverses that
 * mapping before decompressing, so only strings made by encodeZip round-trip. getCRC returns the
 * CRC32 of a string's UTF-8 bytes.
 */
package com.zz.sdk.framework.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP压缩工具类.
 *
 *
 */
public class ZipUtils {

	/**
	 * 解压缩ZIP文件
	 * @param filepath ZIP文件路径
	 * @param output 输出目录
	 * @throws Exception 解压缩异常
	 */
	public static void decodeZip(String filepath, String output) throws Exception {
		BufferedOutputStream bufferOutput = null;
		ZipInputStream zipInput = null;
		try {
			zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(filepath)));
			ZipEntry zipEntry = null;
			int bufferSize = 4096;
			// The canonical form resolves ".." and symbolic links, so the later prefix check
			// compares real paths; an empty output means the current directory.
			String basePath = new File(TextUtils.isEmpty(output) ? "." : output).getCanonicalPath();
			while ((zipEntry = zipInput.getNextEntry()) != null) {
				byte[] bytes = new byte[bufferSize];
				// Output and entry name are joined by plain concatenation, so output must end with
				// a separator for entries to land inside it.
				String targetFilePath = output + zipEntry.getName();
				File fileToCreate = new File(targetFilePath);
				// An entry such as "../x" resolves outside basePath and aborts extraction with an
				// IOException; files already written stay on disk.
				if (!isInsideDirectory(basePath, fileToCreate)) {
					throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					fileToCreate.mkdirs();
					continue;
				} 
				// Parent directories are made on demand, since an archive may list a file without
				// its directory entry.
				File dirFile = new File(fileToCreate.getParent());
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				bufferOutput = new BufferedOutputStream(new FileOutputStream(fileToCreate), bufferSize);
				int bufferCount;
				// ZipInputStream.read returns -1 at the end of the current entry, not of the
				// archive, so each pass writes exactly one file.
				while ((bufferCount = zipInput.read(bytes, 0, bufferSize)) != -1)  {
					bufferOutput.write(bytes, 0, bufferCount);
				}
				bufferOutput.flush();
				bufferOutput.close();
				// Set to null so the finally block does not close this stream a second time.
				bufferOutput = null;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (bufferOutput != null) {
				bufferOutput.close();
			}
			if (zipInput != null) {
				zipInput.close();
			}
		}
	}

	private static boolean isInsideDirectory(String basePath, File target) throws IOException {
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling like "/data/out2" from passing as inside
		// "/data/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * 解码压缩内容
	 * @param value 压缩内容
	 * @return 返回解码后的内容
	 */
	public static String decodeZip(String value) {
		String tmpString = null;
		if (!TextUtils.isEmpty(value)) {
			ByteArrayOutputStream byteOutputStream = null;
			ByteArrayInputStream byteInputStream = null;
			GZIPInputStream gZipInputStream = null;
			try {
				byteOutputStream = new ByteArrayOutputStream();
				// ISO-8859-1 maps each char 0-255 back to one byte, recovering the compressed
				// bytes that encodeZip stored in the string.
				byteInputStream = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
				gZipInputStream = new GZIPInputStream(byteInputStream);
				byte[] tmpBytes = new byte[256];
				int readLength = 0;
				while ((readLength = gZipInputStream.read(tmpBytes)) != -1) {
					byteOutputStream.write(tmpBytes, 0, readLength);
				}
				// Input that is not GZIP data fails above; the exception is logged and null is
				// returned.
				tmpString = byteOutputStream.toString("UTF-8");
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				if (gZipInputStream != null) {
					try {
						gZipInputStream.close();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
				if (byteInputStream != null) {
					try {
						byteInputStream.close();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
				if (byteOutputStream != null) {
					try {
						byteOutputStream.close();
					} catch (Exception e) {
						LogUtils.printStackTrace(e);
					}
				}
			}
		} 
		return tmpString;
	}

	/**
	 * 编码压缩内容
	 * @param value 需要编码的内容
     * @return 返回编码后的内容
	 */
	public static String encodeZip(String value) {
		String encodedString = null;
		// Null or empty input gives "" rather than null.
		if (TextUtils.isEmpty(value)) {
			encodedString = "";
		} else {
			try {
				ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
				GZIPOutputStream gZipOutputStream = null;
				try {
					gZipOutputStream = new GZIPOutputStream(byteOutputStream);
					gZipOutputStream.write(value.getBytes("UTF-8"));
					gZipOutputStream.flush();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (gZipOutputStream != null) {
						try {
							// Closing finishes the GZIP stream and writes its trailer, so the
							// output bytes are read only after this finally block.
							gZipOutputStream.close();
						} catch (Exception ex) {
						}
					}
				}
				if (byteOutputStream != null) {
					// Each compressed byte becomes one char, so the string length equals the
					// compressed size.
					encodedString = byteOutputStream.toString("ISO-8859-1");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return encodedString;
	}

    /**
     * 获取数据CRC校验码
     * @return CRC32校验值
     */
    public static long getCRC(String value) throws Throwable {
        // Null or empty input throws NullPointerException rather than returning the CRC of no
        // bytes.
        if (TextUtils.isEmpty(value)) {
            throw new NullPointerException("DATA MUST NOT EMPTY");
        } else {
            CRC32 crc32 = new CRC32();
            crc32.update(value.getBytes("UTF-8"));
            return crc32.getValue();
        }
    }
}
