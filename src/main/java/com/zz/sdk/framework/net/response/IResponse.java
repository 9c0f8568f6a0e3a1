package com.zz.sdk.framework.net.response;

/**
 * Http响应结果
 */
public interface IResponse
{
    /**
     * @return 响应码
     */
    int getResponseCode();

    /**
     * @return 响应数据类型: 1 byte[], 3 String, 4 Json
     */
    int getResponseType();

    /**
     * @return 响应数据
     */
    Object getResponse();
}
