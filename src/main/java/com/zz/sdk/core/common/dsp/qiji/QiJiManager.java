/*
 * Builds and sends ad-pull requests for one DSP and builds the event-reporting parameters that its
 * ad objects use. sendAdRequest serializes the parameters from createAdReqParam and posts them
 * with a fixed header to the given URL. getResponseEntity supplies the object that parses such
 * replies. Both pull and event parameters come from createRequestParame, which nests device fields
 * and the inherited DSP config under key "a"; the event variant also carries the ad id, its type
 * and a state code. isCurrentDsp lets callers match a DSP id against the one fixed id this manager
 * serves.
 */
package com.zz.sdk.core.common.dsp.qiji;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.qiji.response.QiJiAdInfoEntity;
import com.zz.sdk.core.common.dsp.qiji.response.QiJiResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 麒迹Dsp广告拉取管理类.
 */
public class QiJiManager extends BaseAdManager {

    /**
     * 发送拉取广告请求
     */
    @Override
    public void sendAdRequest(final String baseAdPullUrl) {
        // Parameters come from the inherited context and config. If either is null,
        // createAdReqParam logs and returns null, and no device fields are built.
        final String requestParam = StringUtils.toString(createAdReqParam(getContext(), mDspConfigInfoEntity));
        LogUtils.i("DSP",
                "<广告拉取>麒迹Dsp["
                + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") +
                "]广告请求链接["
                + baseAdPullUrl
                + "], 参数::->"
                + StringUtils.toString(requestParam)
        );

        // Posts the JSON text built above as the body, with the header map from
        // createRequestHeader, and hands the result to the inherited mRequestCallback.
        ZZHttpRequestUtils.sendHttpRequestForPost(
                getContext(),
                createRequestHeader(),
                baseAdPullUrl,
                requestParam,
                mRequestCallback
        );
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // A new map is built on each call, so changing a returned map cannot affect later
        // requests.
        final Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded/json");
        return headerMap;
    }

    /**
     * 获取DSP响应广告实体对象
     */
    @Override
    public BaseResponseEntity getResponseEntity() {
        // Returns a new, empty object each time, so state from one reply never carries into the
        // next parse.
        return new QiJiResponseEntity();
    }

    /**
     * 获取DSP中文名称
     */
    @Override
    public String getDspName() {
        return "麒迹";
    }

    /**
     * 创建拉取广告接口请求参数
     */
    private static JSONObject createAdReqParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Stays null when context or config is missing, so callers must handle a null result.
        JSONObject reqParamJsonObject = null;
        
        if (context == null || dspConfigInfoEntity == null) {
            LogUtils.e("DSP",
                    "<DSP拉取>获取麒迹Dsp请求广告参数失败, 参数Context[" + context
                    + "]或DspConfigInfoEntity[" + dspConfigInfoEntity + "]为空.");
        } else {
            // Passing a null ad and a null state makes createRequestParame take the pull branch,
            // which never reads the ad entity.
            reqParamJsonObject = createRequestParame(context, null, dspConfigInfoEntity, null);
        }
        
        return reqParamJsonObject;
    }
    
    /**
     * 创建上传DSP事件参数
     */
    public static JSONObject createEventParame(Context context, final QiJiAdInfoEntity adInfoEntity,
            DspConfigInfoEntity dspConfigInfoEntity, String advertState) {
        JSONObject reqParamJsonObject = null;
        // All four inputs are required. An empty advertState is refused because
        // createRequestParame would otherwise treat the call as an ad pull and leave out the ad
        // fields.
        if (context == null || adInfoEntity == null || dspConfigInfoEntity == null
                || TextUtils.isEmpty(advertState)) {
            LogUtils.e("DSP",
                    "<DSP拉取>获取麒迹Dsp监控事件参数失败, 参数Context[" + context
                    + "]或AdInfoEntity[" + adInfoEntity
                    + "]或DspConfigInfoEntity["+ dspConfigInfoEntity
                    + "]或advertState["+ advertState + "]为空.");
        } else {
            reqParamJsonObject = createRequestParame(context, adInfoEntity, dspConfigInfoEntity, advertState);
        }
        
        return reqParamJsonObject;
    }
    
    /**
     * Fills one inner object with device and app fields and nests it under key "a", e.g.
     * {"a":{"imei":...,"adcount":"1"}} for a pull. The branch is chosen only by advertState: empty
     * means pull, anything else means event, which reads adInfoEntity and so needs it non-null.
     */
    private static JSONObject createRequestParame(final Context context,
            final QiJiAdInfoEntity adInfoEntity, DspConfigInfoEntity dspConfigInfoEntity, String advertState) {
        final JSONObject returnJsonObject = new JSONObject();
        final JSONObject requestParameJsonObject = new JSONObject();
        
        try {
            requestParameJsonObject.put("imsi", ZZHttpParameUtils.getIMSI(context));
            requestParameJsonObject.put("imei", ZZHttpParameUtils.getIMEI(context));
            requestParameJsonObject.put("ip", ZZHttpParameUtils.getIP());
            requestParameJsonObject.put("apppackagename", dspConfigInfoEntity.getPackageName());
            requestParameJsonObject.put("ditch", dspConfigInfoEntity.getDitch());
            requestParameJsonObject.put("appversioncode", dspConfigInfoEntity.getAppVersionCode());
            requestParameJsonObject.put("appversionname", dspConfigInfoEntity.getAppVersionName());
            requestParameJsonObject.put("qiji_id", dspConfigInfoEntity.getDspAppId());
            // This flag and ispc go out as the string "1", not as numbers.
            requestParameJsonObject.put("publishType", "1");
            requestParameJsonObject.put("networkinfo", getNetworkInfo(context));
            requestParameJsonObject.put("macaddress", ZZHttpParameUtils.getMacAddress(context));
            requestParameJsonObject.put("appname", dspConfigInfoEntity.getAppName());
            requestParameJsonObject.put("ispc", "1");
            if (TextUtils.isEmpty(advertState)) {
                // 拉取广告请求
                requestParameJsonObject.put("adcount", "1");
            } else {
                // 监控事件请求
                requestParameJsonObject.put("advertid", adInfoEntity.getAdId());
                requestParameJsonObject.put("advert_state", advertState);
                requestParameJsonObject.put("adtype", adInfoEntity.getAdType());
            }
            
            // Added last, so any exception above leaves the returned outer object empty rather
            // than holding a partly filled inner one.
            returnJsonObject.put("a", requestParameJsonObject);
        } catch (Throwable e) {
            LogUtils.u("DSP",
                    "<DSP拉取>构造麒迹Dsp请求广告参数异常.", e);
        }
        
        return returnJsonObject;
    }

    private static String getNetworkInfo(Context context) {
        // Maps the code from getNetworkType to a label: 1 gives WIFI, 2 to 4 give 2G to 4G, and
        // any other value, e.g. 0, falls through to UNKOWN.
        switch(ZZHttpParameUtils.getNetworkType(context)) {
        case 2:
            return "2G";
        case 3:
            return "3G";
        case 4:
            return "4G";
        case 1:
            return "WIFI";
        }

        return "UNKOWN";
    }
    
    public static boolean isCurrentDsp(String dspId) {
        // Exact, case-sensitive match against one fixed id. A null id returns false because equals
        // is called on the literal.
        return "dsp_20685867".equals(dspId);
    }
}
