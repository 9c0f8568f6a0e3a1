/*
 * Sends the SDK's HTTP requests through the framework's HttpConnector. The asynchronous calls
 * build a THttpRequest with createHttpRequest, run it on ThreadExecutorProxy, and turn the
 * connector's listener events into HttpRequestCallback calls on the worker thread. The synchronous
 * variant uses the same builder but runs on the calling thread. The ad-server POST first packs the
 * JSON into a compressed data field plus a CRC checksum field, while the other entry points pass
 * the body or URL through unchanged. redirectUrl is separate: it opens a plain HttpURLConnection
 * to find where a link ends up.
 */
package com.zz.sdk.core.common.http;

import android.content.Context;

import com.zz.sdk.core.common.Constants;
import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.connector.HttpConnector;
import com.zz.sdk.framework.net.operator.JsonOperator;
import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK的Http请求工具类
 * <p>
 * 1. 爱告服务器请求: 上行为压缩的Json参数表单(data + checkSum), 下行为压缩的Json
 * 2. 第三方DSP请求: 明文上行, 明文下行
 * 3. 同步请求及获取重定向后的真实链接
 */
public class ZZHttpRequestUtils {

    /**
     * Http请求回调, 在请求线程中回调
     */
    public interface HttpRequestCallback {

        /**
         * 请求成功
         *
         * @param obj 响应数据, Json格式时为JSONObject, 否则为字符串
         */
        void onSuccess(Object obj);

        /**
         * 请求失败: 响应码非200/204(重试后)或响应数据为空
         */
        void onFailed(Object obj);

        /**
         * 请求异常: 链接错误、网络异常、超时等
         */
        void onException(String errorDesc);
    }

    /**
     * 向爱告服务器发送POST请求(异步): 表单data为压缩的Json参数, checkSum为Json参数的CRC32校验值, 响应数据为压缩的Json
     */
    public static void sendAGHttpRequestForPost(Context context, Map<String, String> headers, String url,
                                                String jsonParam, HttpRequestCallback callback) {
        // Each call gets a fresh form map, and both fields are computed from the same jsonParam
        // string.
        Map<String, String> paramMap = new HashMap<String, String>();
        try {
            paramMap.put(Constants.AG_REQUEST_PARAM_KEY_DATA, ZipUtils.encodeZip(jsonParam));
            paramMap.put(Constants.AG_REQUEST_PARAM_KEY_CHECK_SUM, String.valueOf(ZipUtils.getCRC(jsonParam)));
        } catch (Throwable t) {
            LogUtils.e("DSP_HTTP", "<HTTP>构造爱告请求链接[" + url + "]的参数[" + jsonParam + "]异常.", t);
            // Encoding failures reach onException on the caller's thread, not a worker thread, and
            // no request is sent.
            callback.onException("构造请求参数异常: " + t);
            return;
        }
        // Passing true for isZipData marks the response as compressed data.
        sendHttpRequest(context, headers, url, THttpRequest.PROTOCOL_POST, paramMap, true, callback);
    }

    /**
     * 发送POST请求(异步), 请求体为body原文, 响应数据不压缩
     */
    public static void sendHttpRequestForPost(Context context, Map<String, String> headers, String url,
                                              String body, HttpRequestCallback callback) {
        // createHttpRequest sends the body string as UTF-8 bytes, and the response is treated as
        // uncompressed.
        sendHttpRequest(context, headers, url, THttpRequest.PROTOCOL_POST, body, false, callback);
    }

    /**
     * 发送GET请求(异步), 参数需已拼接在url中
     *
     * @param params    同{@link #sendHttpRequestForSync}, GET请求时不发送
     * @param isZipData 响应数据是否为压缩数据
     */
    public static void sendHttpRequestForGet(Context context, Map<String, String> headers, String url,
                                             Object params, boolean isZipData, HttpRequestCallback callback) {
        sendHttpRequest(context, headers, url, THttpRequest.PROTOCOL_GET, params, isZipData, callback);
    }

    /**
     * 发送同步请求, 在调用线程中执行
     *
     * @param protocol  0: GET, 1: POST
     * @param params    null, String(请求体原文)或Map&lt;String, String&gt;(表单, 值按UTF-8编码)
     * @param isZipData 响应数据是否为压缩数据
     * @return 响应数据的字符串, 无响应数据时为空串, 重试后仍失败时为null
     */
    public static String sendHttpRequestForSync(Context context, Map<String, String> headers, String url,
                                                int protocol, Object params, boolean isZipData) throws Exception {
        // Blocks the calling thread. Exceptions from building the request propagate to the caller.
        IResponse response = HttpConnector.connectSynchronous(createHttpRequest(url, headers, protocol, params, isZipData));
        // A null response means the request still failed after retries. Otherwise the payload is
        // converted to a string.
        return (response != null) ? StringUtils.toString(response.getResponse()) : null;
    }

    /**
     * 获取重定向后的真实链接, 需在子线程中调用
     *
     * @return 真实链接, 未重定向或获取失败时为null
     */
    public static String redirectUrl(Context context, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirect following is enabled so that getResponseCode runs the whole redirect chain
            // before HttpConnector.getRedirectUrl reads the result from the connection.
            // HttpURLConnection does not follow redirects that switch between http and https, so
            // such a chain stops at that hop.
            connection.setInstanceFollowRedirects(true);
            // 超时时间与THttpRequest的默认值一致
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The response code is read only to force the request. Its value is ignored, so an
            // error status still reaches getRedirectUrl.
            connection.getResponseCode();
            return HttpConnector.getRedirectUrl(url, connection);
        } catch (Throwable t) {
            LogUtils.e("DSP_HTTP", "<HTTP>获取链接[" + url + "]的重定向链接异常.", t);
            return null;
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection on both success and failure.
                connection.disconnect();
            }
        }
    }

    // 在线程池中发送请求, 结果通过callback回调
    private static void sendHttpRequest(Context context, Map<String, String> headers, String url, int protocol,
                                        Object params, boolean isZipData, final HttpRequestCallback callback) {
        try {
            // The request is built on the caller's thread; only the connection runs in the pool.
            THttpRequest httpRequest = createHttpRequest(url, headers, protocol, params, isZipData);
            ThreadExecutorProxy.execute(new HttpConnector(context, httpRequest, new IConnectListener() {
                @Override
                public void onStart(THttpRequest request) {
                }

                @Override
                public void onFinish(THttpRequest request, IResponse response) {
                    // Any non-null payload counts as success, whatever its type. A null response
                    // or a null payload goes to onFailed with a message naming the URL.
                    Object data = (response != null) ? response.getResponse() : null;
                    if (data != null) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailed("请求链接[" + request.getHttpUrl() + "]无有效的响应数据.");
                    }
                }

                @Override
                public void onException(THttpRequest request, int errorCode) {
                    // Connector errors arrive as an integer code, which is passed on inside the
                    // description string.
                    callback.onException("请求链接[" + request.getHttpUrl() + "]异常, 错误码[" + errorCode + "].");
                }
            }));
        } catch (Exception e) {
            LogUtils.e("DSP_HTTP", "<HTTP>创建请求链接[" + url + "]异常.", e);
            // A failure to build or submit the request is reported synchronously through
            // onException, on the caller's thread.
            callback.onException("创建请求异常: " + e);
        }
    }

    // 创建请求: String参数作为请求体原文, Map参数作为表单
    @SuppressWarnings("unchecked")
    private static THttpRequest createHttpRequest(String url, Map<String, String> headers, int protocol,
                                                  Object params, boolean isZipData) throws Exception {
        THttpRequest request = new THttpRequest(url);
        request.setProtocol(protocol);
        request.setOperator(new JsonOperator(isZipData));
        // Null headers are allowed and add nothing.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // A String becomes the raw UTF-8 request body, and a Map is copied into the form
        // parameters, so later changes to the caller's map do not reach the request. Null or any
        // other type adds no parameters.
        if (params instanceof String) {
            request.setPostData(((String) params).getBytes("UTF-8"));
        } else if (params instanceof Map) {
            request.setParamMap(new HashMap<String, String>((Map<String, String>) params));
        }
        return request;
    }
}
