/*
 * Contract for turning a response body stream, together with the request that produced it, into an
 * IResponse; reading may throw IOException.
 */
package com.zz.sdk.framework.net.operator;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.IResponse;

import java.io.IOException;
import java.io.InputStream;

/**
 * Http响应解析接口: 把响应流转换为{@link IResponse}
 */
public interface IHttpOperator
{
    IResponse operateHttpResponse(THttpRequest request, InputStream inputStream) throws IllegalStateException, IOException;
}
