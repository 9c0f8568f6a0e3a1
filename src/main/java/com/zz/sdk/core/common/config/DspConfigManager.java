/*
 * Fetches the DSP configuration from the server, stores it in the local database, and hands the
 * rows for a group id to a listener. loadDspConfigInfoForReal first tries to answer from the
 * database when a listener is given. Otherwise it checks the Context and the network, records the
 * load time in memory and in preferences, and posts the request on a worker thread. A JSON
 * response is written to the database by ResponseEntity and then queried again by group.
 * isAccordLoadDspConfigInfo compares the recorded time with the 30-minute interval, and because
 * the instance is a singleton that time is shared by all callers.
 */
package com.zz.sdk.core.common.config;

import android.content.Context;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.Constants;
import com.zz.sdk.core.common.config.request.RequestEntity;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.config.response.ResponseEntity;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DSP配置信息管理.
 */
public class DspConfigManager
{
    /** DSP配置信息管理实例. */
    private volatile static DspConfigManager sInstance;

    /** 加载DSP配置信息时间. */
    private long mLoadDspConfigTime = 0L;

    /**
     * DSP配置信息管理实例(单例).
     * 
     * @return DSP配置信息管理单例对象.
     */
    public static DspConfigManager getInstance()
    {
        // Double-checked locking; the volatile field makes sure another thread never sees a partly
        // built instance.
        if (sInstance == null)
        {
            synchronized (DspConfigManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new DspConfigManager();
                }
            }
        }
        return sInstance;
    }

    /** 私有构造. */
    private DspConfigManager()
    {

    }

    /**
     * 加载DSP配置信息.
     * 
     * @param groupId 组Id.
     * @param listener 加载Dsp配置信息监听者, 其中该参数可以为null的, 如果为空,那么直接更新Dsp配置信息.
     */
    public void loadDspConfigInfoForReal(final long groupId , final ILoadDspConfigInfoListener listener)
    {
        // Only a caller with a listener gets a database answer first. A null listener skips the
        // cache and goes straight to the Context and network checks and the request.
        if (listener != null)
        {
            List<DspConfigInfoEntity> dspConfigInfoEntityList = DspConfigInfoEntity.queryDspConfigInfoForDB(groupId);
            if (dspConfigInfoEntityList != null && !dspConfigInfoEntityList.isEmpty())
            {
                listener.onFinish(dspConfigInfoEntityList);
                LogUtils.d("DSP_CONFIG", "<DSP配置>加载Dsp配置信息成功, 通过组Id[" + groupId + "]从Dsp配置信息表中查询到数据并返回.");
                return;
            }
            else if(DspConfigInfoTable.getInstance().queryDspConfigInfoCount() > 0)
            {
                listener.onFinish(null);
                return;
            }
        }
        // A null Context means DspAdManager has no context; the failure is reported with code -1
        // and nothing is recorded.
        if (getContext() == null)
        {
            LogUtils.e("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 加载Dsp配置接口参数Context["+ getContext() + "]为空.");
            if (listener != null)
            {
                listener.onFail(-1, "加载Dsp配置接口参数Context["+ getContext() + "]为空.");
            }
            return;
        }
        if (!NetworkUtils.isNetworkOK(getContext()))
        {
            if (listener != null)
            {
                listener.onFail(-1, "网络不可用.");
            }
            LogUtils.e("DSP_CONFIG", "<DSP配置>加载Dsp配置信息失败, 网络不可用.");

            return;
        }
        // The time is recorded before sending, so a failed request still delays the next load in
        // isAccordLoadDspConfigInfo. The preference key lets the time survive a process restart.
        mLoadDspConfigTime = System.currentTimeMillis();
        PreferencesManager.getInstance().putLongValue("last_load_dsp_config_time", mLoadDspConfigTime);

        // Up to here the listener is called synchronously on the caller's thread; from here on it
        // is reached only through the HTTP callbacks.
        ThreadExecutorProxy.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The body carries only the plugin package name and a fixed version string; the
                // fields from createRequestParam are not sent.
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("pkgName", Constants.SDK_PLUGIN_PACKAGENAME);
                    jsonObject.put("version","9.9.9");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                String requestParam = StringUtils.toString(jsonObject);
                String httpUrl = ZZHttpParameUtils.getFullHttpUrl(Constants.GET_DSP_CONFIG_ACTION);
                LogUtils.i("DSP_CONFIG" ,"<DSP配置>DSP配置信息请求链接[" +
                        httpUrl + "], 参数::->" + requestParam );
                ZZHttpRequestUtils.sendAGHttpRequestForPost(getContext(), null,
                        httpUrl, requestParam, new ZZHttpRequestUtils.HttpRequestCallback()
                {
                    @Override
                    public void onSuccess(Object obj)
                    {
                        // Any response that is not a JSONObject, including null, is reported as a
                        // failure with code -1.
                        if (obj != null && obj instanceof JSONObject)
                        {
                            LogUtils.i("DSP_CONFIG" ,"<DSP配置>DSP配置接口响应的数据::->" + StringUtils.toString(obj));
                            try
                            {
                                // The response is rebuilt from its string form before it is
                                // stored. Parse or database errors are caught as Throwable and
                                // become onFail.
                                ResponseEntity.parseJsonObjectToDB(new JSONObject(StringUtils.toString(obj)));
                                if (listener != null)
                                {
                                    // The result is read back from the database for this group, so
                                    // it can be null or empty if the response had no rows for it.
                                    listener.onFinish(DspConfigInfoEntity.queryDspConfigInfoForDB(groupId));
                                }
                                else
                                {
                                    LogUtils.i("DSP_CONFIG",
                                            "<DSP配置>DSP配置信息请求成功, DSP配置信息响应数据::->" + obj);
                                }
                            }
                            catch (Throwable throwable)
                            {
                                LogUtils.e("DSP_CONFIG",
                                        "<DSP配置>解析响应的DSP配置信息[" + obj + "]异常.",
                                        throwable);
                                if (listener != null)
                                {
                                    listener.onFail(-1, "DSP配置信息解析[" + obj + "]异常.");
                                }
                            }
                        }
                        else
                        {
                            LogUtils.e("DSP_CONFIG",
                                    "<DSP配置>DSP配置信息请求失败, DSP配置信息返回的数据非JSONObject类型[" + obj + "].");
                            if (listener != null)
                            {
                                listener.onFail(-1, "<DSP配置>DSP配置信息返回的数据非JSONObject类型[" + obj + "].");
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object obj)
                    {
                        LogUtils.e("DSP_CONFIG",
                                "<DSP配置>DSP配置信息请求失败[" + obj + "].");
                        if (listener != null)
                        {
                            // Every failure path in this method uses code -1, so listeners can
                            // tell failures apart only by their description.
                            listener.onFail(-1, StringUtils.toString(obj));
                        }
                    }

                    @Override
                    public void onException(String errorDesc)
                    {
                        LogUtils.e("DSP_CONFIG",
                                "<DSP配置>DSP配置信息请求异常[" + errorDesc + "].");
                        if (listener != null)
                        {
                            listener.onFail(-1, errorDesc);
                        }
                    }
                });

            }
        });

    }

    /**
     * 创建请求参数.
     * @return 请求参数.
     */
    private JSONObject createRequestParam()
    {
        // Builds a fuller request body with the device, app and channel identifiers, the protocol
        // version and an empty config list.
        RequestEntity requestEntity = new RequestEntity();
        requestEntity.setMId(ZZHttpParameUtils.getMId(getContext()));
        requestEntity.setAppId(ZZHttpParameUtils.getAppId(getContext()));
        requestEntity.setChannelId(ZZHttpParameUtils.getChannelId(getContext()));
        requestEntity.setSubChannelId(ZZHttpParameUtils.getSubChannelId(getContext()));
        requestEntity.setImei(ZZHttpParameUtils.getIMEI(getContext()));
        requestEntity.setImsi(ZZHttpParameUtils.getIMSI(getContext()));
        requestEntity.setDspConfigInfoList(null);
        requestEntity.setVersion(Constants.PROTOCOL_VERSION);
        requestEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(getContext()));
        return RequestEntity.generateJsonObject(requestEntity);
    }

    /**
     * 判断是否符合加载DSP配置信息.
     *
     * @return <code>true</code> 符合加载DSP配置信息;
     *         <code>false</code> 不符合加载DSP配置信息.
     */
    public boolean isAccordLoadDspConfigInfo()
    {
        // After a restart the in-memory time is 0, so it is loaded once from preferences. If
        // nothing was ever stored it stays 0.
        if (mLoadDspConfigTime <= 0)
        {
            mLoadDspConfigTime = PreferencesManager.getInstance().getLongValue(
                    "last_load_dsp_config_time", 0);
        }
        // For example, with a last load at time T and an interval of 1800000 ms, the decision
        // rests on DateUtils.isTimeOut(T, 1800000).
        return DateUtils.isTimeOut(mLoadDspConfigTime, getLoadDspConfigInterval());
    }

    /**
     * 获取加载Dsp配置信息间隔时间(半小时).
     *
     * @return 间隔时间.
     */
    private long getLoadDspConfigInterval()
    {
        return Constants.DSP_CONFIG_INTERVAL;
    }

    /**
     * 获取Context.
     * @return Context, 如果DspAdManager未初始化, 此处Context相关接口调用都会出现异常.
     */
    private Context getContext()
    {
        // Returns whatever DspAdManager holds, and loadDspConfigInfoForReal checks it for null
        // before any network use.
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 加载DSP配置信息监听者.
     */
    public interface ILoadDspConfigInfoListener
    {
        /**
         * 完成.
         * 
         * @param dspConfigInfoEntityList 在数据库中得到的DSP配置信息.
         */
        public void onFinish(final List<DspConfigInfoEntity> dspConfigInfoEntityList);

        /**
         * 失败.
         *
         * @param errorCode 错误码.
         * @param errorDesc 错误描述.
         */
        public void onFail(final int errorCode , final String errorDesc);
    }
}
