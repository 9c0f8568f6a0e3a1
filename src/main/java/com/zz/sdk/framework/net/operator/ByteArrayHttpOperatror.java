/*
 * Wraps an HTTP response stream in a BasicResponse that holds the raw bytes, with code 200 and
 * type 1 (byte[] in IResponse's numbering) whatever the request was.
 */
package com.zz.sdk.framework.net.operator;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.BasicResponse;
import com.zz.sdk.framework.net.response.IResponse;
import com.zz.sdk.framework.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 默认响应解析类: 把响应流原样读取为byte[]
 */
public class ByteArrayHttpOperatror implements IHttpOperator
{

    @Override
    public IResponse operateHttpResponse(THttpRequest request, InputStream inputStream) throws IllegalStateException, IOException
    {
        try
        {
            // 读取失败时数据为null
            return new BasicResponse(200, 1, FileUtils.getByte(inputStream));
        } finally
        {
            // Closing in finally frees the stream even when reading throws, so the caller must not
            // read it afterwards.
            inputStream.close();
        }
    }
}
