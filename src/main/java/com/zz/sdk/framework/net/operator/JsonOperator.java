/*
 * Turns an HTTP response body into a JSON object for the network layer. operateHttpResponse passes
 * the stream and this instance's zip flag to the static parseData, then wraps whatever comes back
 * in a BasicResponse. That response is built with code 200 and type 4 even when the payload is
 * null or a plain string. parseData reads the whole stream into a string, optionally decodes it
 * through ZipUtils, logs it and then tries to build a JSONObject. It closes the given stream
 * before returning.
 */
package com.zz.sdk.framework.net.operator;

import android.text.TextUtils;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.BasicResponse;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class JsonOperator implements IHttpOperator
{

    public JsonOperator()
    {
    }

    /**
     * Passing false makes parseData use the raw body string without ZipUtils decoding.
     */
    public JsonOperator(boolean isZipData)
    {
        mIsZipData = isZipData;
    }

    @Override
    public IResponse operateHttpResponse(THttpRequest request, InputStream inputStream) throws IllegalStateException, IOException
    {
        Object obj = parseData(request, inputStream, mIsZipData);
        // Callers must check the payload type, because it may be a JSONObject, a String or null.
        return new BasicResponse(200, 4, obj);
    }

    /**
     * Defaults to true, so the no-argument constructor expects zipped bodies.
     */
    private boolean mIsZipData = true;

    /**
     * 解析响应数据: 成功返回JSONObject, 非Json格式时返回原字符串, 数据为空或出错时返回null
     */
    public static Object parseData(THttpRequest request, InputStream inputStream, boolean isZipData)
    {
        String responseString = null;
        Object rs = null;
        if (inputStream != null)
        {
            BufferedInputStream bis = null;
            try
            {
                bis = new BufferedInputStream(inputStream);

                responseString = FileUtils.inputStream2String(bis);
                String data = responseString;
                if (isZipData)
                {
                    // Decoding happens before logging and parsing, so both see the decoded text.
                    data = ZipUtils.decodeZip(data);
                }

                LogUtils.d(
                        "DSP_HTTP",
                        "<DSP HTTP>使用Json解析类处理请求Url[" + (request != null ? request.getHttpUrl() : "null") + "]响应的数据::"
                                + "->"
                                + (TextUtils.isEmpty(data) ? responseString : data));
                // An empty or null decoded body skips parsing and leaves the result null.
                if (!TextUtils.isEmpty(data))
                {
                    try
                    {
                        // The finally block still runs after this return, so the streams are
                        // closed on the success path too.
                        return new JSONObject(data);
                    } catch (Throwable e)
                    {
                        LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData + ", " + (request != null ? request.getHttpUrl() : "null") + "]响应数据[" + responseString
                                + "]非Json格式数据.", e);
                        // A body that is not JSON is returned as the decoded string rather than as
                        // null.
                        rs = data;
                    }
                }
            } catch (Exception e)
            {
                // A failure while reading or decoding leaves rs null; responseString is still null
                // if reading itself failed.
                LogUtils.e("DSP_HTTP", "<DSP HTTP>解析HttpUrl[" + isZipData + ", " + (request != null ? request.getHttpUrl() : "null") + "]响应数据[" + responseString
                        + "]异常.", e);
            } finally
            {
                if (bis != null)
                {
                    try
                    {
                        bis.close();
                    } catch (Exception e)
                    {
                        LogUtils.printStackTrace(e);
                    }
                }
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    } catch (Exception e)
                    {
                        LogUtils.printStackTrace(e);
                    }
                }
            }
        }
        return rs;
    }
}
