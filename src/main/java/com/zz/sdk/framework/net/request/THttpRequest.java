package com.zz.sdk.framework.net.request;

import android.text.TextUtils;

import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.operator.ByteArrayHttpOperatror;
import com.zz.sdk.framework.net.operator.IHttpOperator;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Http请求
 *
 */
public class THttpRequest
{

    public static final int PROTOCOL_NOT_DEFINE = -1;
    public static final int PROTOCOL_GET = 0;
    public static final int PROTOCOL_POST = 1;
    /**
     * Connection timeout in milliseconds: 1000 * 15 = 15000.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 15; // 15秒钟
    /**
     * Read timeout in milliseconds: 1000 * 30 = 30000.
     */
    private static final int DEFAULT_SO_TIMEOUT_VALUE = 1000 * 30; // 30秒钟
    private static final int DEFAULT_RETRY_TIME = 2;
    /**
     * Socket read timeout, default 30 seconds.
     */
    private int mSocketTimeoutValue = DEFAULT_SO_TIMEOUT_VALUE;
    // 网络链接超时, 默认15秒
    private int mTimeoutValue = DEFAULT_CONNECTION_TIMEOUT;
    // 重试次数, 默认重试2次
    private int mRemainingRetryCount = DEFAULT_RETRY_TIME;
    // 请求的地址
    private String mHttpUrl;
    private IConnectListener mReceiver;
    // 数据返回之后用的解析类
    private IHttpOperator mOperator;
    private byte[] mPostData;
    private Map<String, String> mHeaderMap;
    /**
     * Valid range is 1 to 10, and setRequestPriority keeps it there.
     */
    private int mRequestPriority = 5;//任务的优先级别, 默认为5, 从1到10, 数值越大, 优先级越高
    /**
     * Public and kept apart from mProtocol; nothing in this class sets it beyond the GET default.
     */
    public int mRequestType = PROTOCOL_GET;// 请求方式,默认get
    // 是否异步
    private boolean mIsAsync = true;

    /** 是否已经被取消 */
    private boolean mIsCanceled = false;
    // 0->get 1->post
    private int mProtocol = PROTOCOL_NOT_DEFINE;

    /**
     * 参数HashMap
     */
    private HashMap<String, String> mParamMap;

    private String mUserAgent;
    /**
     *  HTTP Request
     * @param url 请求地址
     * @param data POST数据
     * @param receiver 接收器
     */
    public THttpRequest(String url, byte[] data, IConnectListener receiver) throws Exception
    {
        // An empty URL is rejected here, because setHttpUrl would quietly ignore it and leave
        // mHttpUrl null.
        if (TextUtils.isEmpty(url))
            throw new Exception("url==null");
        setHttpUrl(url);
        mPostData = data;
        mReceiver = receiver;
    }

    /**
     * 默认Get操作
     *
     * @param url
     */
    public THttpRequest(String url) throws Exception
    {
        this(url, null, null);
    }

    public THttpRequest(String url, IConnectListener receiver) throws Exception
    {
        this(url, null, receiver);
    }

    /**
     * 获取操作符
     *
     * @return the mOperator
     */
    public IHttpOperator getOperator()
    {
        // Created lazily, so every request without an explicit operator gets a byte-array
        // operator; it is recreated after cleanUp.
        if (mOperator == null)
            mOperator = new ByteArrayHttpOperatror();
        return mOperator;
    }

    /**
     * 设置操作符
     *
     * @param operator the operator to set
     */
    public void setOperator(IHttpOperator operator)
    {
        mOperator = operator;
    }

    /**
     * 获取剩余的重试次数
     *
     * @return the mRemainingRetryCount
     */
    public int getRemainingRetryCount()
    {
        return mRemainingRetryCount;
    }

    /**
     * 设置剩余重试次数
     *
     * @param remainingRetryCount the mRemainingRetryCount to set
     */
    public void setRemainingRetryCount(int remainingRetryCount)
    {
        mRemainingRetryCount = remainingRetryCount;
    }

    /**
     * 获取超时时间 ,单位毫秒
     *
     * @return the mTimeoutValue
     */
    public int getTimeoutValue()
    {
        return mTimeoutValue;
    }

    /**
     * 设置超时时间 ,单位毫秒
     *
     * @param timeoutCount the mTimeoutValue to set
     */
    public void setTimeoutValue(int timeoutCount)
    {
        mTimeoutValue = timeoutCount;
    }

    public int getSocketTimeoutValue()
    {
        return mSocketTimeoutValue;
    }

    public void setSocketTimeoutValue(int soTimeout)
    {
        mSocketTimeoutValue = soTimeout;
    }

    /**
     * 返回当前的Http请求的接收器
     *
     * @return
     */
    public IConnectListener getReceiver()
    {
        return mReceiver;
    }

    /**
     * 设置接受响应的监听器
     *
     * @param receiver
     */
    public void setReceiver(IConnectListener receiver)
    {
        mReceiver = receiver;
    }

    public void setHttpUrl(String httpUrl)
    {
        // Empty or null values are ignored and the previous URL stays in place.
        if (!TextUtils.isEmpty(httpUrl))
            this.mHttpUrl = httpUrl;
    }

    public String getHttpUrl()
    {
        return mHttpUrl;
    }

    /**
     * 获取发送Post的数据
     *
     * @return the mPostData
     */
    public byte[] getPostData()
    {
        // Hands out the internal array itself, so callers share it with this request.
        return mPostData;
    }

    /**
     * 设置上传Post的数据
     *
     * @param mPostData the mPostData to set
     */
    public void setPostData(byte[] mPostData)
    {
        this.mPostData = mPostData;
    }

    /**
     * 设置是否需要异步请求
     *
     * @param async
     */
    public void setIsAsync(boolean async)
    {
        this.mIsAsync = async;
    }

    /**
     * 是否异步
     *
     * @return
     */
    public boolean getIsAsync()
    {
        return mIsAsync;
    }

    /**
     * 添加http请求头
     *
     * @param name
     * @param value
     */
    public void addHeader(String name, String value)
    {
        // Null names and values are refused; a repeated name replaces the earlier value.
        if (name == null || value == null)
        {
            throw new IllegalArgumentException("addHeader must have name and value");
        }
        if (mHeaderMap == null)
            mHeaderMap = new HashMap<String, String>();
        mHeaderMap.put(name, value);
    }

    public Map<String, String> getHeaderMap()
    {
        // Returns null until the first addHeader and again after cleanUp.
        return mHeaderMap;
    }

    /**
     * Synchronized so a cancel set on one thread is seen by the thread running the request.
     */
    public synchronized boolean isCanceled()
    {
        return mIsCanceled;
    }

    /**
     * 设置这个请求是否被取消
     *
     * @param isCanceled
     */
    public synchronized void setCanceled(boolean isCanceled)
    {
        this.mIsCanceled = isCanceled;
    }

    /**
     * 复制当前请求, 目前尚未实现, 始终返回null
     *
     * @return
     */
    @Override
    public THttpRequest clone()
    {
        // Callers must not rely on this; it returns null rather than a copy.
        return null;
    }

    /**
     * 获取请求优先级
     *
     * @return int数值, 为请求的优先级级别
     */
    public int getRequestPriority()
    {
        return mRequestPriority;
    }

    /**
     * 设置请求的优先级, 数值在1到10之间, 数值越大, 优先级越高, 超出范围时使用默认值5
     *
     * @param priority 请求的优先级的值, 取值范围在1到10之间, 数值越大, 优先级越高
     */
    public void setRequestPriority(int priority)
    {
        // Any value outside 1 to 10 resets the priority to 5 rather than clamping; for example, 0
        // and 11 both become 5.
        if (priority >= 1 && priority <= 10)
            this.mRequestPriority = priority;
        else
            mRequestPriority = 5;
    }

    /**
     * 清理对象里内存资源
     */
    public void cleanUp()
    {
        if (this.mPostData != null)
            mPostData = null;
        if (this.mHeaderMap != null)
        {
            mHeaderMap.clear();
            mHeaderMap = null;
        }
        if (this.mReceiver != null)
            mReceiver = null;
        if (this.mOperator != null)
            mOperator = null;
    }

    /**
     * @param pMap the mParamMap to set
     */
    public void setParamMap(HashMap<String, String> pMap)
    {
        this.mParamMap = pMap;
    }

    /**
     * @return the mParamMap
     */
    public HashMap<String, String> getParamMap()
    {
        return mParamMap;
    }


    /**
     * @param pProtocol the mProtocol to set
     */
    public void setProtocol(int pProtocol)
    {
        this.mProtocol = pProtocol;
    }

    /**
     * @return the mProtocol
     */
    public int getProtocol()
    {
        return mProtocol;
    }

    public String getUserAgent()
    {
        // Falls back to "Android" when no user agent is set or it is empty.
        return TextUtils.isEmpty(mUserAgent) ? "Android" : mUserAgent;
    }

    public void setUserAgent(String userAgent)
    {
        this.mUserAgent = userAgent;
    }
}
