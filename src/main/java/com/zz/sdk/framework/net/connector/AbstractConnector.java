/*
 * Base class for HTTP connectors. The constructor fixes the request and the listener, and
 * subclasses implement synchronous connect, connect on a new thread, close and cancel on top of
 * them.
 */
package com.zz.sdk.framework.net.connector;

import android.content.Context;

import com.zz.sdk.framework.net.IConnectListener;
import com.zz.sdk.framework.net.request.THttpRequest;

/**
 * Http连接器基类: 保存请求及其监听器, 由子类实现具体的连接方式
 */
public abstract class AbstractConnector
{
    protected THttpRequest mRequest;

    /** 连接监听器: 未指定时使用请求自带的接收器 */
    protected IConnectListener mConnectObserver;

    public AbstractConnector(Context context, THttpRequest httpRequest, IConnectListener connectObserver) throws Exception
    {
        // A null request makes construction fail, so subclasses can rely on mRequest being
        // non-null.
        if (httpRequest == null)
            throw new Exception("httpRequest==null");
        mRequest = httpRequest;
        // An explicit listener takes precedence; otherwise the request's own receiver is used.
        mConnectObserver = (connectObserver != null) ? connectObserver : httpRequest.getReceiver();
    }

    /**
     * 在当前线程中连接
     */
    public abstract void connect();

    /**
     * 在新线程中连接
     */
    public abstract void connectAsynchronous();

    /**
     * 关闭连接
     */
    public abstract void closeConnect();

    /**
     * 取消当前连接
     */
    public abstract void cancelCurrentConnect();
}
