package com.zz.sdk.framework.net;

import com.zz.sdk.framework.net.request.THttpRequest;
import com.zz.sdk.framework.net.response.IResponse;

/**
 * Http连接监听器: 通知请求开始、完成及异常
 */
public interface IConnectListener
{
    /**
     * 开始请求
     *
     * @param request
     */
    void onStart(THttpRequest request);

    /**
     * 请求完成
     *
     * @param request
     * @param response 解析后的响应, 重试用尽仍未成功时为null
     */
    void onFinish(THttpRequest request, IResponse response);

    /**
     * 请求异常
     *
     * @param request
     * @param errorCode 错误码, 见{@link NetException#mErrorCode}
     */
    void onException(THttpRequest request, int errorCode);
}
