/*
 * Runs one HTTP request over HttpURLConnection, either on the caller's thread or on a worker
 * thread, and reports start, finish or a numeric error code to an optional listener. connect()
 * wraps the static connectSynchronous(). That method builds the connection from the request
 * (method, headers, timeouts, body) and sends it. It turns a 200 or 204 answer into an IResponse,
 * and retries by calling itself while the request's remaining retry count is above zero. A
 * redirect or 503 answer first changes the request itself, its URL or its retry count, before that
 * retry decision. getNetWorkType is a separate helper that classifies the active network.
 */
package com.zz.sdk.framework.net.connector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.NetException;
import com.zz.sdk.framework.net.operator.IHttpOperator;
import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.BasicResponse;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Implements Runnable so that connectAsynchronous can hand the instance itself to a new thread,
 * whose run() just performs connect().
 */
public class HttpConnector extends AbstractConnector implements Runnable {

	/**
	 * Return values of getNetWorkType; a mobile link counts as the WAP type when a proxy host is
	 * configured and as the NET type otherwise.
	 */
	public static final int NETWORKTYPE_NULL = -1;
	public static final int NETWORKTYPE_WIFI = 1;
	public static final int NETWORKTYPE_CMWAP = 2;
	public static final int NETWORKTYPE_CMNET = 3;

	/**
	 * Created on the first connectAsynchronous call and never cleared, so later calls on the same
	 * instance start no new thread.
	 */
	private Thread mConnectThread;
	
	public HttpConnector(Context context, THttpRequest httpRequest) throws Exception {
		this(context, httpRequest, null);
	}
	
	public HttpConnector(Context context, THttpRequest httpRequest, IConnectListener connectObserver) throws Exception {
		super(context, httpRequest, connectObserver);
	}
	

	/**
	 * Every failure from connectSynchronous is caught here and becomes an onException code: the
	 * NetException's own code, 1 for other I/O errors, 2 for IllegalAccessException, 4 for
	 * OutOfMemoryError and 5 for anything else. Because onFinish runs inside the try, an exception
	 * thrown by the listener itself is also reported through onException.
	 */
	@Override
	public void connect() {
		IResponse result  = null;
		try {
			if (null != mConnectObserver) {
				mConnectObserver.onStart(mRequest);
			}
			
			result = connectSynchronous(mRequest);
			if (null != mConnectObserver) {
				 mConnectObserver.onFinish(mRequest, result);
			}
		} catch (NetException e) {
			LogUtils.e("DSP_HTTP", "connect(error, " + e.getMessage() + ")", e);
			if (null != mConnectObserver) {
				mConnectObserver.onException(mRequest, e.mErrorCode);
			}
		} catch (IOException e) {
			LogUtils.e("DSP_HTTP", "connect(error, " + e.getMessage() + ")", e);
			if (null != mConnectObserver) {
				mConnectObserver.onException(mRequest, 1);
			}
		} catch (IllegalAccessException e) {
			LogUtils.e("DSP_HTTP", "connect(error, can't find netWork, " + e.getMessage() + ")", e);
			if (null != mConnectObserver) {
				mConnectObserver.onException(mRequest, 2);
			}
		} catch (OutOfMemoryError e) {
			LogUtils.e("DSP_HTTP", "connect(error, unkown exception, " + e.getMessage() + ")", e);
			//内存不足错误 请求垃圾回收
			System.gc();
			if (null != mConnectObserver) {
				mConnectObserver.onException(mRequest, 4);
			}
		} catch (Throwable e) {
			LogUtils.e("DSP_HTTP", "connect(error, unkown exception, " + e.getMessage() + ")", e);
			if (null != mConnectObserver) {
				mConnectObserver.onException(mRequest, 5);
			}
		}
	}

	/**
	 * Thread.setPriority throws IllegalArgumentException for a request priority outside
	 * MIN_PRIORITY..MAX_PRIORITY, and that happens on the calling thread before the worker starts.
	 */
	@Override
	public void connectAsynchronous() {
		if (null == mConnectThread) {
			mConnectThread = new Thread(this);
			mConnectThread.setPriority(mRequest.getRequestPriority());
			mConnectThread.start();
			LogUtils.i("DSP_HTTP", "HttpConnector.connectAsynchronous()");
		}
	}
	
	@Override
	public void closeConnect() {
		
	}

	@Override
	public void cancelCurrentConnect() {

	}
	
	@Override
	public void run() {
		 connect();
	}
	
	
	/**
	 * Changes the passed request as it runs: a redirect overwrites its URL and each retry
	 * decrements its remaining retry count, so the request object carries that state into later
	 * calls. Returns null when the last attempt still gets a status other than 200 or 204.
	 */
	public static IResponse connectSynchronous(THttpRequest httpRequest) throws IOException, ConnectException, IllegalAccessException, Exception {
		if (TextUtils.isEmpty(httpRequest.getHttpUrl())) {
			throw new NetException(6);
		}
		
		IResponse result = null;
		
		int requestType = httpRequest.getProtocol();
    	HttpURLConnection httpConnection = null;
    	try {
    		// Uri.encode percent-encodes every character outside the allowed set, e.g. a space
    		// becomes %20. '%' is kept, so an already encoded URL is not encoded twice, and ':'
    		// and '/' survive as well.
    		URL url = new URL(Uri.encode(httpRequest.getHttpUrl(), "@#&=*+-_.,:!?()/~\'%"));
    		httpConnection = (HttpURLConnection) url.openConnection();		    	
            // 0 = GET, -1 = unspecified (POST only when post data is present), otherwise POST
            httpConnection.setRequestMethod((requestType == 0 || (requestType == -1 && httpRequest.getPostData() == null)) ? "GET" : "POST");
            
            httpConnection.setRequestProperty("User-Agent", httpRequest.getUserAgent());
            
            // Output is enabled whenever POST is selected.
            httpConnection.setDoOutput("POST".equals(httpConnection.getRequestMethod()));
            httpConnection.setDoInput(true);
            httpConnection.setUseCaches(false);
            
            httpConnection.setInstanceFollowRedirects(true);  
            
            httpConnection.setReadTimeout(httpRequest.getSocketTimeoutValue());
            httpConnection.setConnectTimeout(httpRequest.getTimeoutValue());
            
			// Set before configHttpHeader so that a Content-Type entry in the request's header map
			// replaces this default, since setRequestProperty overwrites an existing key.
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    	//HeaderMap
	    	configHttpHeader(httpRequest, httpConnection);
	
	    	if ("POST".equals(httpConnection.getRequestMethod())) {
	    		byte[] postData = httpRequest.getPostData();
	    		// When no raw body is given, the body is built from the parameter map, e.g. {a=1,
	    		// b=x y} becomes "a=1&b=x+y" in HashMap iteration order. Keys are not encoded, and
	    		// an entry whose value fails to encode is dropped.
	    		if (postData == null || postData.length <= 0) {
		    		HashMap<String, String> paramMap = httpRequest.getParamMap();
		    		if (paramMap != null && !paramMap.isEmpty()) {
		    	        StringBuffer strbf = new StringBuffer();	    	        
		    	        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
		    	            try {
								strbf.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		    	        }
		    	        if (strbf.length() > 0) {
		    	        	// Strips the '&' appended after the last pair.
		    	        	strbf.deleteCharAt(strbf.length() - 1);
			    	        postData = strbf.toString().getBytes();
		    	        }
		    		}
	    		}
	    		
	    		if (postData != null && postData.length > 0) {
					// Content-Length must be set before getOutputStream, which opens the
					// connection; after that, request properties can no longer be changed. An
					// empty body writes nothing at all.
					httpConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
					DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
					outputStream.write(postData);
					outputStream.flush();
					outputStream.close();
	    		}
	    	}
	    	
	    	// Has no effect if getOutputStream already connected; for GET this is where the
	    	// connection opens.
	    	httpConnection.connect();
			
			int code = httpConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
				//回调给客户端，让客户端解析返回数据，响应码200(HTTP_OK)或204(HTTP_NO_CONTENT)
				IHttpOperator responseOperator = httpRequest.getOperator();
				if (null != responseOperator) {
					// The operator receives the raw stream and reads it itself; the connection is
					// still disconnected in the finally block once it returns.
					result = responseOperator.operateHttpResponse(httpRequest, httpConnection.getInputStream());
				} else {
					// no operator: read the body as a plain string
					InputStream inputStream = null;
					BufferedInputStream bufferedInputStream = null;
					try {
						inputStream = httpConnection.getInputStream();
						bufferedInputStream = new BufferedInputStream(inputStream);
						String responseStr = FileUtils.inputStream2String(bufferedInputStream);
						result = new BasicResponse(code, 3, responseStr);
						LogUtils.i("DSP_HTTP", "<HTTP>请求Http完成, 解析响应数据类对象为空, 默认采用String类型进行解析, 解析结果::->" + responseStr);
					} catch (Exception e) {
						LogUtils.e("DSP_HTTP", "<HTTP>请求Http完成, 解析响应数据类对象为空, 默认采用String类型进行解析异常!", e);
						throw e;
					} finally {
						if (bufferedInputStream != null) {
							try {
								bufferedInputStream.close();
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (Exception e) {
								LogUtils.printStackTrace(e);
							}
						}
					}
				}
			} else {
				// A 503 clears the remaining retry count, so the retry step below is skipped and
				// the method returns null.
				if (code == HttpURLConnection.HTTP_UNAVAILABLE) {
					httpRequest.setRemainingRetryCount(0);
				} else if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
						|| code == HttpURLConnection.HTTP_SEE_OTHER || code == 307) {
					// For 301, 302, 303 and 307 the request's URL is replaced by the redirect
					// target before the retry below, so the retry goes to the new address and
					// still uses up one retry. An empty target means no retry.
					String redirectUrl = getRedirectUrl(httpRequest.getHttpUrl(), httpConnection);
					if (TextUtils.isEmpty(redirectUrl)) {
						httpRequest.setRemainingRetryCount(0);
					} else {
						httpRequest.setHttpUrl(redirectUrl);
					}
				}
				
				int residueNum = httpRequest.getRemainingRetryCount();
				LogUtils.e("DSP_HTTP", "<HTTP>请求Http失败, 开始进行重试[" + residueNum + "], 请求Url[" + (httpRequest != null ? httpRequest.getHttpUrl() : "null") + "]响应代码[" + code + "]非200或204.");
				// Worked case: a remaining count of 2 and a server that keeps answering 500 give
				// three attempts, with counts 2→1→0, after which the last call returns null up the
				// chain.
				if (residueNum > 0) {
					httpRequest.setRemainingRetryCount(residueNum-1);
					result = connectSynchronous(httpRequest);
				}
			}			
    	} catch (MalformedURLException mue) {
    		// Thrown directly, bypassing the retry handling in the next catch.
    		throw new NetException(6);
    	} catch (Exception ex) {
    		// An exception escaping a nested retry call also lands here and gets its own retry
    		// decision with the count that call left behind.
    		int residueNum = httpRequest.getRemainingRetryCount();
    		LogUtils.e("DSP_HTTP", "<HTTP>请求Http异常, 开始进行重试[" + residueNum + "], 请求Url[" + (httpRequest != null ? httpRequest.getHttpUrl() : "null") + "], 异常信息::->" + (ex != null ? ex.getMessage() : "null"), ex);
    		if (residueNum > 0) {
    			httpRequest.setRemainingRetryCount(residueNum-1);
    			result = connectSynchronous(httpRequest);
    		} else {
                // Once no retries remain, read timeouts and Apache connect timeouts become
                // NetException codes 11 and 12; any other exception is rethrown unchanged.
                if (ex instanceof SocketTimeoutException) {
                    throw new NetException(11);
                } else if (ex instanceof ConnectTimeoutException) {
                    throw new NetException(12);
                } else {
                    throw ex;
                }
			}
    	} finally {
    		// Runs for every attempt, so each recursive retry disconnects its own connection, and
    		// the caller's connection is disconnected as the outer call unwinds.
    		shutDown(httpConnection);
    		
    		if (LogUtils.sIS_SHOW_LOG) {
    		}
    	}
		
		return result;
	}
	
    /**
     * Entries applied here override earlier properties with the same name, including User-Agent
     * and Content-Type; null entries are skipped.
     */
    private static void configHttpHeader(THttpRequest httpRequest, HttpURLConnection httpConnection) {
    	Map<String, String> headerMap = httpRequest.getHeaderMap();
    	if (headerMap != null && !headerMap.isEmpty()) {
    		Iterator<Map.Entry<String, String>> iterator = headerMap.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Map.Entry<String, String> mapEntry = iterator.next();
    			if (mapEntry != null) {
    				httpConnection.setRequestProperty(mapEntry.getKey(), mapEntry.getValue());
    			}
    		}
    	}
    }
    
    private static void shutDown(HttpURLConnection urlConnection) {
    	if (urlConnection != null) {
    		LogUtils.d("DSP_HTTP", "shutDown()");
    		urlConnection.disconnect();
    	}
    }
    
	public static String getRedirectUrl(String curUrl, HttpURLConnection connection) {
		String newUrl = null;	
		if(null == connection) {
			return newUrl;
		}
		newUrl = StringUtils.toString(connection.getURL());
		try {
			if (TextUtils.isEmpty(newUrl) || newUrl.equals(curUrl)) {
				newUrl = connection.getHeaderField("Location");
				if (TextUtils.isEmpty(newUrl)) {
					newUrl = connection.getHeaderField("location");
				}
				
				if (!TextUtils.isEmpty(curUrl) && !newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {
					URL url = new URL(curUrl);
					String protocol = url.getProtocol();
					String host = url.getHost();
					newUrl = protocol + "://" + host + newUrl;
				}
			}
		} catch (Throwable e) {
			LogUtils.e("DSP_HTTP", "<HTTP>请求Http失败, 通过请求链接[" + curUrl + "]获取重定向链接[" + newUrl + "]异常.", e);
		}
		return newUrl;
	}
    
	/**
	 * A network that is still CONNECTING counts as available; an active network that is neither
	 * Wi-Fi nor mobile also yields NETWORKTYPE_NULL.
	 */
	public static int getNetWorkType(Context context) {
		int mNetWorkType = NETWORKTYPE_NULL;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		//is network available
		if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
			//is wifi
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				mNetWorkType = NETWORKTYPE_WIFI;
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				//is wap
				if(Proxy.getDefaultHost() != null || Proxy.getHost(context) != null) {
					mNetWorkType = NETWORKTYPE_CMWAP;
				}
				//is net
				else {
					mNetWorkType = NETWORKTYPE_CMNET;
				}
			} 
		} else {
			mNetWorkType = NETWORKTYPE_NULL;
		}
		return mNetWorkType;
	}
}
