/*
 * Builds the ad request for one DSP source and fills placeholder macros in its tracking URLs.
 * sendAdRequest serializes a request made from app, channel, SIM, network and device parameters,
 * plus an ad slot taken from the held DSP config. It then posts that request with the callback
 * kept by the base manager, and getResponseEntity supplies the entity the reply is parsed into.
 * The handleMacroUrl overloads chain map → list → string, replacing ":ZZ_...:" tokens with click
 * coordinates, event time and download click id read from the ad entity.
 */
package com.zz.sdk.core.common.dsp.ssp;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ssp.request.SSPAdSlotEntity;
import com.zz.sdk.core.common.dsp.ssp.request.SSPDeviceEntity;
import com.zz.sdk.core.common.dsp.ssp.request.SSPRequestEntity;
import com.zz.sdk.core.common.dsp.ssp.response.SSPResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 *
 * 爱告: dsp管理类
 *
 */
public class SSPManager extends BaseAdManager {

    /**
     * Compares the given id with one fixed DSP id; a null id gives false, because equals is called
     * on the literal.
     */
    public static boolean isCurrentDsp(String dspId) {
        return "dsp_23332323".equals(dspId);
    }

    /**
     * All setters run inside one try, so a failure is logged and the fields set before it are
     * still serialized. For example, a null config makes getDspType throw, which leaves the ad
     * slot and version unset.
     */
    private static JSONObject createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        SSPRequestEntity SSPRequestEntity = new SSPRequestEntity();
        try {
            SSPRequestEntity.setMId(ZZHttpParameUtils.getMId(context));
            SSPRequestEntity.setAppId(ZZHttpParameUtils.getAppId(context));
            SSPRequestEntity.setChannelId(ZZHttpParameUtils.getChannelId(context));
            SSPRequestEntity.setSubChannelId(ZZHttpParameUtils.getSubChannelId(context));
            SSPRequestEntity.setGeoStr(ZZHttpParameUtils.getAGGeo());
            SSPRequestEntity.setImei(ZZHttpParameUtils.getIMEI(context));
            SSPRequestEntity.setImsi(ZZHttpParameUtils.getIMSI(context));
            SSPRequestEntity.setNetwork(ZZHttpParameUtils.getNetworkName(context));
            SSPRequestEntity.setCardType(ZZHttpParameUtils.getSimType(context));
            SSPRequestEntity.setSimOp(ZZHttpParameUtils.getSimOperator(context));

            SSPDeviceEntity SSPDeviceEntity = new SSPDeviceEntity();
            SSPDeviceEntity.setVendor(ZZHttpParameUtils.getSystemBrand());
            SSPDeviceEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(context));
            SSPDeviceEntity.setMac(ZZHttpParameUtils.getMacAddress(context));
            SSPDeviceEntity.setUserAgent(ZZHttpParameUtils.getUserAgent(context));
            SSPDeviceEntity.setDpi(ZZHttpParameUtils.getScreenDensityDpi(context));

            SSPRequestEntity.setDevice(SSPDeviceEntity);

            // Width, height and bid floor are sent as 0; only the ad type and config id come from
            // the config.
            SSPAdSlotEntity SSPADSlotEntity = new SSPAdSlotEntity();
            SSPADSlotEntity.setWidth(0);
            SSPADSlotEntity.setHeight(0);
            SSPADSlotEntity.setBidFloor(0);
            // The conversion keeps types 1–4 as they are and turns any other type into banner.
            SSPADSlotEntity.setAdType(SSPAdSlotEntity.convAdsTypeForDspConfigInfo(dspConfigInfoEntity.getDspType()));
            SSPADSlotEntity.setConfigId(dspConfigInfoEntity.getConfigId());

            SSPRequestEntity.setAdspaces(SSPADSlotEntity);

            SSPRequestEntity.setVersion("2.3.9");

        } catch (Throwable t) {
            LogUtils.u("DSP", "<DSP拉取>构造爱告SSP请求广告参数异常.", t);
        }

        // Serialization sits outside the try, so a JSON object is returned even when filling the
        // fields failed part way.
        return SSPRequestEntity.generateJsonObject(SSPRequestEntity);
    }

    /**
     * 发送广告请求
     */
    @Override
    public void sendAdRequest(String baseAdUrl) {
        // The JSON object becomes the POST body. mDspConfigInfoEntity is passed on unchecked here;
        // the null check on the next line only guards the log text.
        String RequestParam = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity));
        LogUtils.i("DSP", "<广告拉取>爱告SSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") + "]广告请求链接[" + baseAdUrl + "], 参数::->" + RequestParam);

        // The header map for this source is null, and the reply goes to mRequestCallback held by
        // the base class.
        ZZHttpRequestUtils.sendAGHttpRequestForPost(getContext(), createRequestHeader(), baseAdUrl, RequestParam, mRequestCallback);
    }

    /**
     * 构造http头参数
     */
    @Override
    protected Map<String, String> createRequestHeader() {
        // This source adds no request headers.
        return null;
    }

    /**
     * 获取服务器返回的数据实体信息
     *
     * @return BaseResponseEntity
     */
    @Override
    public BaseResponseEntity getResponseEntity() {
        // Returns a new, empty response entity on each call for the base class to fill from the
        // server reply.
        return new SSPResponseEntity();
    }

    /**
     * 获取dsp的名称
     *
     * @return dsp名称
     */
    @Override
    public String getDspName() {
        return "爱告";
    }

    /**
     * Event time is set to 0 first, so the string overload skips ":ZZ_TIME_S:", which it fills
     * only for times above 0. The returned maps are discarded; the edits still land because the
     * list overload rewrites each list in place.
     */
    @Override
    public void handleMacroUrlForDown(ZZAdEntity zzAdEntity) {
        if (zzAdEntity != null) {
            zzAdEntity.setEventTime(0);
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartDownloadUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadFailUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartInstallUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallFaildUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventActiveUrlList());
        }
    }

    /**
     * The input map is returned as it is when the entity is null or the map is null or empty.
     * Otherwise a new HashMap is built with the same keys, and each value goes through the list
     * overload. That overload edits lists in place, so the input map's lists change too. If
     * anything throws, the error is swallowed and the original map is returned, its lists possibly
     * already part rewritten.
     */
    @Override
    public Map<Long, List<String>> handleMacroUrl(ZZAdEntity zzAdEntity, Map<Long, List<String>> downloadUrlMap) {
        if (zzAdEntity != null && downloadUrlMap != null && !downloadUrlMap.isEmpty()) {
            try {
                Map<Long, List<String>> resultMap = new HashMap<Long, List<String>>();
                Set<Map.Entry<Long, List<String>>> entrySet = downloadUrlMap.entrySet();
                for (Iterator<Map.Entry<Long, List<String>>> it = entrySet.iterator(); it.hasNext(); ) {
                    Map.Entry<Long, List<String>> entry = it.next();
                    List<String> downloadUrlList = entry.getValue();
                    downloadUrlList = handleMacroUrl(zzAdEntity, downloadUrlList);
                    resultMap.put(entry.getKey(), downloadUrlList);
                }
                downloadUrlMap = resultMap;
            } catch (Throwable tr) {
            }
        }
        return downloadUrlMap;
    }

    /**
     * Each non-empty element is replaced with its filled form by set, so the caller's list is
     * changed and the same list returned. Null or empty elements stay as they are.
     */
    @Override
    public List<String> handleMacroUrl(ZZAdEntity zzAdEntity, List<String> downloadUrlList) {
        if (zzAdEntity != null && downloadUrlList != null && !downloadUrlList.isEmpty()) {
            for (int i = 0; i < downloadUrlList.size(); i++) {
                String url = downloadUrlList.get(i);
                if (!TextUtils.isEmpty(url)) {
                    url = handleMacroUrl(zzAdEntity, url);
                    downloadUrlList.set(i, url);
                }
            }
        }
        return downloadUrlList;
    }

    /**
     * Tokens hold only letters, underscores and colons, so replaceAll matches them literally and
     * replaces every occurrence. Example: with DX_A=120 and eventTime 0,
     * "a?x=:ZZ_DX_A:&t=:ZZ_TIME_S:" becomes "a?x=120&t=:ZZ_TIME_S:". On an exception, the URL as
     * replaced so far is returned.
     */
    @Override
    public String handleMacroUrl(ZZAdEntity zzAdEntity, String url) {
        if (zzAdEntity != null && !TextUtils.isEmpty(url)) {
            try {
                Map<String, Integer> clickCoordinatesMap = zzAdEntity.getClickCoordinatesMap();
                // Coordinate tokens are filled only when the map has entries. A token whose key is
                // missing becomes the text "null", because String.valueOf of a null Integer gives
                // "null".
                if (clickCoordinatesMap != null && !clickCoordinatesMap.isEmpty()) {
                    //ZZ_DX_A
                    if (url.indexOf(":ZZ_DX_A:") >= 0) {
                        url = url.replaceAll(":ZZ_DX_A:", String.valueOf(clickCoordinatesMap.get("DX_A")));
                    }
                    //ZZ_DY_A
                    if (url.indexOf(":ZZ_DY_A:") >= 0) {
                        url = url.replaceAll(":ZZ_DY_A:", String.valueOf(clickCoordinatesMap.get("DY_A")));
                    }
                    // ZZ_DX_R
                    if (url.indexOf(":ZZ_DX_R:") >= 0) {
                        url = url.replaceAll(":ZZ_DX_R:", String.valueOf(clickCoordinatesMap.get("DX_R")));
                    }
                    // ZZ_DY_R
                    if (url.indexOf(":ZZ_DY_R:") >= 0) {
                        url = url.replaceAll(":ZZ_DY_R:", String.valueOf(clickCoordinatesMap.get("DY_R")));
                    }
                    // ZZ_UX_A
                    if (url.indexOf(":ZZ_UX_A:") >= 0) {
                        url = url.replaceAll(":ZZ_UX_A:", String.valueOf(clickCoordinatesMap.get("UX_A")));
                    }
                    // ZZ_UY_A
                    if (url.indexOf(":ZZ_UY_A:") >= 0) {
                        url = url.replaceAll(":ZZ_UY_A:", String.valueOf(clickCoordinatesMap.get("UY_A")));
                    }
                    // ZZ_UX_R
                    if (url.indexOf(":ZZ_UX_R:") >= 0) {
                        url = url.replaceAll(":ZZ_UX_R:", String.valueOf(clickCoordinatesMap.get("UX_R")));
                    }
                    // ZZ_UY_R
                    if (url.indexOf(":ZZ_UY_R:") >= 0) {
                        url = url.replaceAll(":ZZ_UY_R:", String.valueOf(clickCoordinatesMap.get("UY_R")));
                    }
                }

                //:ZZ_TIME_S:
                if (zzAdEntity.getEventTime() > 0 && url.indexOf(":ZZ_TIME_S:") >= 0) {
                    url = url.replaceAll(":ZZ_TIME_S:", String.valueOf(zzAdEntity.getEventTime()));
                }

                //DOWNLOAD_CLICK_ID
                if (!TextUtils.isEmpty(zzAdEntity.getDownClickId()) && url.indexOf(":ZZ_DOWNLOAD_CLICK_ID:") >= 0) {
                    url = url.replaceAll(":ZZ_DOWNLOAD_CLICK_ID:", zzAdEntity.getDownClickId());
                }
            } catch (Throwable t) {
                LogUtils.printStackTrace(t);
            }
        }
        return url;
    }
}
