/*
 * Downloads a URL to a local file and uploads multipart form bodies over HTTP, reporting progress
 * through listener callbacks. download streams the response into a temporary file, checks its size
 * against the declared length, and only then copies it to the target file. upload wraps a
 * multipart entity so that each byte written to the connection passes through a counting stream,
 * which calls the listener and aborts when the current thread is interrupted. Both throw an
 * IOException for any status other than 200.
 */
package com.prisanex.ccas.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpLoader {
	public static final String TAG = "HttpLoader";
	/**
	 * Called on the downloading thread after each chunk is written to the temporary file.
	 */
	public interface DownloadListener {
		public void onProgress(String url, long currentLength, long totalLength);
	}

	/**
	 * The timeout, in milliseconds, applies separately to connecting and to each read. localFile
	 * is opened only after the whole body is in the temporary file and has passed the size check,
	 * so a failed or interrupted download leaves an existing localFile as it was.
	 */
	public static void download(String url, File localFile, int timeout, DownloadListener listener) throws Exception {
		if (!NetworkUtils.isNetworkValid()) {
			throw new IOException("Network Invalid!");
		}

		URL httpUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		conn.setRequestProperty("accept", "*/*");
		conn.setRequestProperty("connection", "Keep-Alive");
		conn.setRequestProperty("user-agent", "Android");
		conn.setReadTimeout(timeout);
		conn.setConnectTimeout(timeout);
		conn.connect();

		try {
			if (conn.getResponseCode() != HttpStatus.SC_OK) {
				throw new IOException("Http Status Code Error: " + conn.getResponseCode());
			}

			InputStream inputStream = conn.getInputStream();

			// The temporary file gets a random UUID name in the default temp directory; the outer
			// finally removes it on every path.
			File temp = File.createTempFile(UUID.randomUUID().toString(), null);
			FileOutputStream outputStream = new FileOutputStream(temp);
			try {
				int length;
				byte[] buffer = new byte[1024];
				// getContentLength() is -1 when the server sends no length, so the size check
				// below then uses the number of bytes received instead.
				long currentLength = 0, totalLength = conn.getContentLength();
				while ((length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
					currentLength += length;
					// Checked once per chunk of up to 1024 bytes, so an interrupt ends the
					// download with an IOException after the current chunk.
					if (Thread.currentThread().isInterrupted()) {
						throw new IOException("Thread is interrupted!");
					}
					if (listener != null) {
						listener.onProgress(url, currentLength, totalLength);
					}
				}
	
				if (totalLength < 0) {
					totalLength = currentLength;
				}
				// Example: a declared length of 2048 with 2000 bytes received fails here; with no
				// declared length, totalLength became 2000 just above, so the check passes.
				if (temp.length() != totalLength) {
					throw new IOException("Download Failed!");
				}
	
				FileInputStream fileInputStream = new FileInputStream(temp);
				FileOutputStream fileOutputStream = new FileOutputStream(localFile);
				byte[] buffer1 = new byte[512 * 1024];
				try {
					while ((length = fileInputStream.read(buffer1)) != -1) {
						fileOutputStream.write(buffer1, 0, length);
					}
				} finally {
					fileInputStream.close();
					fileOutputStream.close();
					// If the copy stopped short, the partial localFile is deleted, or scheduled
					// for deletion at exit if that fails, before any exception propagates.
					if (localFile.length() != totalLength) {
						if (!localFile.delete()) {
							localFile.deleteOnExit();
						}
					}
				}
			} finally {
				inputStream.close();
				outputStream.close();
				if (temp.exists() && temp.isFile()) {
					if (!temp.delete()) {
						temp.deleteOnExit();
					}
				}
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Called once for every byte written, since progress is reported from UploadStream.write(int).
	 */
	public interface UploadListener {
		public void onProgress(String url, long currentLength, long totalLength);
	}

	static class UploadMultiEntity extends MultipartEntity {
		private String url;
		private UploadListener listener;

		protected UploadMultiEntity(String url, UploadListener listener) {
			this.url = url;
			this.listener = listener;
		}
		
		@Override
		public void writeTo(OutputStream outputStream) throws IOException {
			// getContentLength() is read here, after all parts have been added, so the total
			// covers the full request body.
			super.writeTo(new UploadStream(outputStream, url, getContentLength(), listener));
		}
	};

	/**
	 * Only write(int) is overridden, and FilterOutputStream routes its array writes through
	 * write(int) one byte at a time, so every byte is counted and checked for interruption.
	 */
	static class UploadStream extends FilterOutputStream {
		private long currentLength = 0;
		private String url;
		private long totalLength;
		private UploadListener listener;
		
		public UploadStream(OutputStream out, String url, long totalLength, UploadListener listener) {
			super(out);
			this.url = url;
			this.totalLength = totalLength;
			this.listener = listener;
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
			currentLength ++;
			if (Thread.currentThread().isInterrupted()) {
				throw new IOException("Thread is interrupted!");
			}
			if (listener != null) {
				listener.onProgress(url, currentLength, totalLength);
			}
		}
	}

	/**
	 * Pairs a form field name with the body sent under it; upload turns each instance into one
	 * multipart part.
	 */
	public static class UploadParams {
		private String key;
		private AbstractContentBody body;

		public UploadParams(String key, AbstractContentBody body) {
			this.key = key;
			this.body = body;
		}

		public String getKey() {
			return key;
		}

		public AbstractContentBody getBody() {
			return body;
		}
	}

	/**
	 * Checks the network, then sends the single part through the list variant.
	 */
	public static String upload(String url, UploadParams params, int timeout, UploadListener listener) throws Exception {
		if (!NetworkUtils.isNetworkValid()) {
			throw new IOException("Network Invalid!");
		}

		ArrayList<UploadParams> list = new ArrayList<UploadParams>();
		list.add(params);
		return upload(url, list, timeout, listener);
	}

	public static String upload(String url, ArrayList<UploadParams> params, int timeout, UploadListener listener) throws Exception {
		UploadMultiEntity entity = new UploadMultiEntity(url, listener);
		// Each entry becomes its own part in list order, so repeated keys produce separate parts.
		for (UploadParams param: params) {
			entity.addPart(param.getKey(), param.getBody());
		}

		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);

		int statusCode = httpResponse.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			throw new IOException("Http Status Code Error: " + statusCode);
		}

		// The response body is returned decoded as UTF-8.
		return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
	}
}
