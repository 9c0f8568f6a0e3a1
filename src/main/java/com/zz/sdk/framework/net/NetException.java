package com.zz.sdk.framework.net;

/**
 * 网络请求异常, 携带错误码
 */
public class NetException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * 错误码: 1 IO异常, 2 无网络, 4 内存不足, 5 未知异常, 6 链接为空或格式错误, 11 读取超时, 12 连接超时
     */
    public int mErrorCode;

    public NetException(int errorCode)
    {
        // The error code is also carried in the message text.
        super("net error code: " + errorCode);
        mErrorCode = errorCode;
    }
}
