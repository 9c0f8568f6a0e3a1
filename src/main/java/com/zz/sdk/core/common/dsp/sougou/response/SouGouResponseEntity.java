/*
 * Turns this DSP's JSON reply into a request id and a list of SouGouAdInfoEntity, then converts
 * each entry into a ZZAdEntity for the SDK. parseJsonObject must run first, since
 * generateZZAdEntityList reads the request id and list it stores. The data field is URL-decoded
 * and reparsed as JSON; if that fails, data is read as a nested object instead. Each converted ad
 * gets one query string, built from device details and the request id. That string is appended to
 * the ad's landing URL, which also serves as the download URL, and to its tracking URL, which
 * becomes the ad's single show event.
 */
package com.zz.sdk.core.common.dsp.sougou.response;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SouGouResponseEntity extends BaseResponseEntity {

    /**
     * 请求ID
     */
    private String mRequestId;
    /**
     * Stays null until parseJsonObject finds an adList; generateZZAdEntityList treats null and
     * empty the same.
     */
    private List<SouGouAdInfoEntity> mAdInfoList;

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public List<SouGouAdInfoEntity> getAdInfoList() {
        return mAdInfoList;
    }

    public void setAdInfoList(List<SouGouAdInfoEntity> adInfoList) {
        mAdInfoList = adInfoList;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            int code = jsonObject.optInt("code", -1);
            // Only the presence of data decides entry: with data, a non-zero or missing code still
            // proceeds. Without data, nothing is stored and both fields keep their previous
            // values.
            if ((code == 0 && jsonObject.has("data")) || jsonObject.has("data")) {
                try {
                    // data is expected as a URL-encoded JSON string, so it is decoded and then
                    // parsed into a new object that replaces the outer one.
                    jsonObject = new JSONObject(URLDecoder.decode(jsonObject.optString("data"), "UTF-8"));
                } catch (Exception e) {
                    LogUtils.e("DSP", "<DSP拉取>对搜狗Dsp响应广告数据进行URLDecoder异常.", e);
                    // Fallback for when data is already a JSON object rather than an encoded
                    // string, or when decoding or parsing fails.
                    jsonObject = jsonObject.optJSONObject("data");
                }
                // If data can neither be decoded nor read as an object, jsonObject becomes null and
                // this read will fail.
                setRequestId(JSONUtils.optString(jsonObject, "requestId"));
                // Without adList, the list keeps its previous value, which is null on a fresh
                // entity.
                if (jsonObject.has("adList")) {
                    setAdInfoList(SouGouAdInfoEntity.parseJsonArray(jsonObject.optJSONArray("adList")));
                }
            }
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Returns null, not an empty list, when the config is missing or there are no ads. Ads
        // that fail conversion are skipped, so the result can be shorter than mAdInfoList.
        List<ZZAdEntity> zzAdEntityList = null;
        if (dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据搜狗广告响应对象生成ZZAdEntity对象失败, Dsp配置信息对象[" +
                    dspConfigInfoEntity + "]为空.");
        } else if (mAdInfoList == null || mAdInfoList.isEmpty()){
            LogUtils.e("DSP", "<DSP拉取>根据搜狗广告响应对象生成ZZAdEntity对象失败, 广告信息列表为空.");
        } else {
            zzAdEntityList = new ArrayList<ZZAdEntity>();
            for (SouGouAdInfoEntity adInfoEntity : mAdInfoList) {
                // Every ad in one reply shares the reply's request id in its appended parameters.
                ZZAdEntity zzAdEntity = generateZZAdEntity(context, getRequestId(), adInfoEntity, dspConfigInfoEntity);
                if (zzAdEntity != null) {
                    zzAdEntityList.add(zzAdEntity);
                }
            }
        }
        return zzAdEntityList;
    }

    private static ZZAdEntity generateZZAdEntity(Context context, String requestId,
                                                 SouGouAdInfoEntity adInfoEntity,
                                                 DspConfigInfoEntity dspConfigInfoEntity) {
        ZZAdEntity zzAdEntity = null;
        // Null entries can appear only if setAdInfoList was given one, because parseJsonArray
        // drops nulls.
        if (adInfoEntity == null || dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据搜狗响应广告对象生成ZZAdEntity对象失败, 搜狗广告信息对象["
                    + adInfoEntity + "]或Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
        } else {
            zzAdEntity = new ZZAdEntity();

            zzAdEntity.setAdId(String.valueOf(adInfoEntity.getAdId()));
            // The DSP's app type is mapped to an SDK action type by getActionType.
            zzAdEntity.setActionType(getActionType(adInfoEntity.getAdType()));
            zzAdEntity.setTitle(adInfoEntity.getTitle());
            zzAdEntity.setDesc(adInfoEntity.getSummary());
            zzAdEntity.setIconUrl(adInfoEntity.getIconUrl());
            zzAdEntity.setImgUrl(adInfoEntity.getImageUrl());
            zzAdEntity.setPackageName(adInfoEntity.getPackageName());
            // Built once per ad, reading current device details each time, then reused for both
            // the landing URL and the tracking URL.
            String param = getSplicingParam(context, requestId);
            zzAdEntity.setDetailUrl(addSplicingParamToUrl(adInfoEntity.getLinkUrl(), param));
            // The download URL is the same parameterized landing URL, so a download action opens
            // that link.
            zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());
            zzAdEntity.setViewType(getViewType(-1, zzAdEntity, dspConfigInfoEntity));
            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

            List<String> showUrlList = new ArrayList<String>();
            // The list always has exactly one entry. It is null when the ad had no trackUrl,
            // because addSplicingParamToUrl returns its input unchanged.
            showUrlList.add(addSplicingParamToUrl(adInfoEntity.getTrackUrl(), param));
            zzAdEntity.setEventShowUrlList(showUrlList);
        }
        return zzAdEntity;
    }

    /**
     * Type 1 maps to 2, types 0 and 2 map to 3, and anything else, including -1, stays 0.
     */
    private static int getActionType(int adType) {
        int actionType = 0;
        switch (adType) {
            case SouGouAdInfoEntity.AD_TYPE_BROWER:
                actionType = 2;
                break;
            case SouGouAdInfoEntity.AD_TYPE_NON_GAMES:
            case SouGouAdInfoEntity.AD_TYPE_GAMES:
                actionType = 3;
                break;
        }
        return actionType;
    }

    /**
     * url中已有“?”时用“&”拼接搜狗参数，否则先加“?”再拼接
     */
    private static String addSplicingParamToUrl(String url, String param) {
        // The url is returned as given when either url or param is empty. For example, "a/b?x=1"
        // becomes "a/b?x=1&__catalogId=…", and "a/b" becomes "a/b?__catalogId=…".
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(param)) {
            StringBuffer urlBuffer = new StringBuffer(url);
            if (url.indexOf("?") < 0) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }
            urlBuffer.append(param);
            url = urlBuffer.toString();
        }
        return url;
    }

    /**
     * Builds the query appended to landing and tracking URLs; every key starts with "__".
     * catalogId, browser, lng and lat are sent with empty values. Unlike the request query, an
     * unknown screen size is sent as 0*0 rather than omitted, and the device id comes from
     * getAndroidId rather than getDeviceId.
     */
    private static String getSplicingParam(Context context, String requestId) {
        StringBuffer paramBuffer = new StringBuffer();
        // 广告位ID
        paramBuffer.append("__catalogId=").append("");
        // 设备类型
        paramBuffer.append("&").append("__terminal=").append("1");
        // 设备型号
        paramBuffer.append("&").append("__model=").append(Uri.encode(ZZHttpParameUtils.getSystemModel()));
        // 操作系统版本
        paramBuffer.append("&").append("__os=").append(ZZHttpParameUtils.getSystemRelease());
        // 设备分辩率(如：1920*1080)
        int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
        if (screenSize != null && screenSize.length >= 2) {
            paramBuffer.append("&").append("__resolution=")
                    .append(screenSize[0] + "*" + screenSize[1]);
        } else {
            // Keeps __resolution present in every URL even when the size is unknown.
            paramBuffer.append("&").append("__resolution=").append("0*0");
        }
        // 浏览器名称
        paramBuffer.append("&").append("__browser=").append("");
        // 用于标识唯一请求id
        paramBuffer.append("&").append("__requestId=").append(requestId);
        // androidID
        paramBuffer.append("&").append("__deviceId=").append(ZZHttpParameUtils.getAndroidId(context));
        // mac地址
        paramBuffer.append("&").append("__mac=").append(ZZHttpParameUtils.getMacAddress(context));
        // 网络状态，将SDK网络类型映射为搜狗网络类型
        int neworkType = ZZHttpParameUtils.getNetworkType(context);
        // The same mapping as in SouGouManager: 1 becomes 6, 2 to 4 pass through, and any other
        // value is sent as 1.
        int souGouNetworkType = 1; // 默认值
        switch (neworkType) {
            case 1:
                souGouNetworkType = 6;
                break;
            case 2:
                souGouNetworkType = 2;
                break;
            case 3:
                souGouNetworkType = 3;
                break;
            case 4:
                souGouNetworkType = 4;
                break;
        }
        paramBuffer.append("&").append("__network=").append(souGouNetworkType);
        // 经纬度
        paramBuffer.append("&").append("__lng=").append("");
        // Location is never sent here, though the ad request itself may include it.
        paramBuffer.append("&").append("__lat=").append("");
        // IMEI
        paramBuffer.append("&").append("__imei=").append(ZZHttpParameUtils.getIMEI(context));

        // Returned as a String without a leading '?' or '&', since addSplicingParamToUrl picks the
        // separator.
        return StringUtils.toString(paramBuffer);
    }
}
