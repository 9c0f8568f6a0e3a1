/*
 * Builds and sends ad requests to one DSP and rewrites click-coordinate macros in its tracking
 * URLs. sendAdRequest gets a JSON body from createRequestParam, filled from device, network,
 * screen and DSP config data, logs it, and posts it with the headers from createRequestHeader,
 * handing the reply to the inherited mRequestCallback. getResponseEntity supplies a new response
 * object of the matching type. The macro methods read the ad's recorded click coordinates and
 * replace four placeholders in place across the ad's download, install and activation URL lists.
 */
package com.zz.sdk.core.common.dsp.kdxf;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.kdxf.request.KDXFRequestEntity;
import com.zz.sdk.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KDXFManager extends BaseAdManager {

    /**
     * 协议版本
     */
    private static final String PROTOCOL_VERSION_NAME = "2.0";

    @Override
    public void sendAdRequest(String adRequestUrl) {

        // 组建广告请求参数JSON对象
        JSONObject requestParamsJsonObj = createRequestParam(getContext(), mDspConfigInfoEntity);

        // The JSON is serialized once so the logged text and the posted body are identical.
        String requestParamsJsonObjStr = StringUtils.toString(requestParamsJsonObj);
        // The config is null-checked here only for the log; createRequestParam catches its own
        // failure on a null config.
        String logMsg = "<广告拉取>科大讯飞Dsp[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null")
                + "]广告请求链接[" + adRequestUrl + "], 参数::->" + requestParamsJsonObjStr;
        LogUtils.i("DSP", logMsg);

        // 开始请求广告
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(), createRequestHeader(), adRequestUrl,
                requestParamsJsonObjStr, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // A new map is built on each call, so changes to it do not carry over to later requests.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("X-protocol-ver", PROTOCOL_VERSION_NAME);
        headerMap.put("Accept-Charset", "utf-8");

        return headerMap;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        // A fresh, empty response object is returned each time, so parsed state is never shared
        // between requests.
        return new KDXFResponseEntity();
    }

    @Override
    public String getDspName() {
        return "科大讯飞";
    }

    /**
     * 构造科大讯飞Dsp广告请求参数
     */
    private static JSONObject createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        // Any exception while filling fields, such as a null config at the first setter, is logged
        // and swallowed; the JSON is then generated from whatever fields were set before the
        // failure.
        KDXFRequestEntity kdxfBrandAdRequestEntity = new KDXFRequestEntity();
        try {
            kdxfBrandAdRequestEntity.setAdUnitId(dspConfigInfoEntity.getAdSoltId());
            kdxfBrandAdRequestEntity.setTramaterialType("htmlorjson");
            kdxfBrandAdRequestEntity.setIsSupportDeeplink(1);
            // Phones are sent as device type 0, every other device as 1.
            kdxfBrandAdRequestEntity.setDeviceType(ZZHttpParameUtils.isPhone(context)
                    ? 0 : 1);
            kdxfBrandAdRequestEntity.setOs("Android");
            kdxfBrandAdRequestEntity.setOsVersion(ZZHttpParameUtils.getSystemRelease());
            kdxfBrandAdRequestEntity.setAndroidId(ZZHttpParameUtils.getAndroidId(context));
            kdxfBrandAdRequestEntity.setImei(ZZHttpParameUtils.getIMEI(context));
            kdxfBrandAdRequestEntity.setMac(ZZHttpParameUtils.getMacAddress(context));
            kdxfBrandAdRequestEntity.setDensity(String.valueOf(ZZHttpParameUtils.getScreenDensityDpi(context)));
            kdxfBrandAdRequestEntity.setOperator(ZZHttpParameUtils.getSimOperator(context));
            // The local network code is remapped value by value: 1→2, 2→4, 3→5, 4→6, 5→1, and
            // anything else, e.g. 0 or 9, is sent as 0.
            int nType = ZZHttpParameUtils.getNetworkType(context);
            // 将本地网络类型转换为科大讯飞的网络类型
            switch (nType) {
                case 1:
                    kdxfBrandAdRequestEntity.setNet(2);
                    break;
                case 2:
                    kdxfBrandAdRequestEntity.setNet(4);
                    break;
                case 3:
                    kdxfBrandAdRequestEntity.setNet(5);
                    break;
                case 4:
                    kdxfBrandAdRequestEntity.setNet(6);
                    break;
                case 5:
                    kdxfBrandAdRequestEntity.setNet(1);
                    break;
                default:
                    kdxfBrandAdRequestEntity.setNet(0);
                    break;
            }
            kdxfBrandAdRequestEntity.setIp(ZZHttpParameUtils.getIP());
            kdxfBrandAdRequestEntity.setUA(ZZHttpParameUtils.getUserAgent(context));
            kdxfBrandAdRequestEntity.setTs(System.currentTimeMillis());
            // Screen size is read once and used both for the type-3 ad size and for the device
            // size, index 0 as width and index 1 as height.
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            // Requested ad size follows the configured DSP type: 1 gives 600x150, 2 gives 500x500,
            // 3 the screen size, 4 gives 500x150; any other type leaves the ad size fields unset.
            switch (dspConfigInfoEntity.getDspType()) {
                case 1:
                    kdxfBrandAdRequestEntity.setAdW("600");
                    kdxfBrandAdRequestEntity.setAdH("150");
                    break;
                case 2:
                    kdxfBrandAdRequestEntity.setAdW("500");
                    kdxfBrandAdRequestEntity.setAdH("500");
                    break;
                case 3:
                    kdxfBrandAdRequestEntity.setAdW(String.valueOf(screenSize[0]));
                    kdxfBrandAdRequestEntity.setAdH(String.valueOf(screenSize[1]));
                    break;
                case 4:
                    kdxfBrandAdRequestEntity.setAdW("500");
                    kdxfBrandAdRequestEntity.setAdH("150");
                    break;
                default:
                    break;
            }
            kdxfBrandAdRequestEntity.setDvW(String.valueOf(screenSize[0]));
            kdxfBrandAdRequestEntity.setDvH(String.valueOf(screenSize[1]));
            // Orientation is sent as "1" in landscape and "0" otherwise.
            kdxfBrandAdRequestEntity.setOrientation(ZZHttpParameUtils.isOrientationLandscape(context)
                    ? "1" : "0");
            kdxfBrandAdRequestEntity.setVendor(ZZHttpParameUtils.getManufacture());
            kdxfBrandAdRequestEntity.setModel(ZZHttpParameUtils.getSystemModel());
            kdxfBrandAdRequestEntity.setLan(ZZHttpParameUtils.getLanguageArea(context));
            Double[] location = ZZHttpParameUtils.getLocation(context);
            // Geo is set only when at least two values come back, joined as first and second with
            // a comma and space; e.g. 30.5 and 114.3 give "30.5, 114.3".
            if (location != null && location.length >= 2) {
                kdxfBrandAdRequestEntity.setGeo(location[0] + ", " + location[1]);
            }
            // These four fields are sent as constants rather than taken from the device or config.
            kdxfBrandAdRequestEntity.setSsId("");
            kdxfBrandAdRequestEntity.setIsBoot(0);
            kdxfBrandAdRequestEntity.setBatchCnt("1");
            kdxfBrandAdRequestEntity.setCsInfo(null);
            // App id, name and package come from the DSP config, not from the running app.
            kdxfBrandAdRequestEntity.setAppId(dspConfigInfoEntity.getDspAppId());
            kdxfBrandAdRequestEntity.setAppName(dspConfigInfoEntity.getAppName());
            kdxfBrandAdRequestEntity.setPackageName(dspConfigInfoEntity.getPackageName());

        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP拉取>构造科大讯飞Dsp请求广告参数异常.", e);
        }

        return KDXFRequestEntity.generateJsonObject(kdxfBrandAdRequestEntity);
    }

    @Override
    public void handleMacroUrlForDown(ZZAdEntity zzAdEntity) {

        if (zzAdEntity != null) {
            // Event time is cleared to 0 before the URL lists are rewritten.
            zzAdEntity.setEventTime(0);

            // Each of the seven lists is rewritten in place, so the returned lists are not needed
            // here.
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartDownloadUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadFailUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartInstallUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallFaildUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventActiveUrlList());
        }
    }

    @Override
    public List<String> handleMacroUrl(ZZAdEntity zzAdEntity, List<String> macroUrlList) {

        // A null ad or a null or empty list is returned as given; otherwise each non-empty entry
        // is replaced with its substituted form in the same list, which is both modified and
        // returned.
        if (zzAdEntity != null && macroUrlList != null && !macroUrlList.isEmpty()) {
            // 遍历所有的宏定义链接进行替换
            for (int i = 0; i < macroUrlList.size(); i++) {
                String url = macroUrlList.get(i);
                if (!TextUtils.isEmpty(url)) {
                    macroUrlList.set(i, handleMacroUrl(zzAdEntity, url));
                }
            }
        }

        return macroUrlList;
    }

    @Override
    public String handleMacroUrl(ZZAdEntity zzAdEntity, String macroUrl) {

        if (zzAdEntity != null && !TextUtils.isEmpty(macroUrl)) {

            try {

                Map<String, Integer> clickCoordinatesMap = zzAdEntity.getClickCoordinatesMap();
                // With no recorded click coordinates the URL comes back unchanged, placeholders
                // included.
                if (clickCoordinatesMap != null && !clickCoordinatesMap.isEmpty()) {

                    // Each placeholder maps to one coordinate key: down X to DX_R, down Y to DY_R,
                    // up X to UX_R, up Y to UY_R; e.g. "x=IT_CLK_PNT_DOWN_X" with DX_R 120 becomes
                    // "x=120", and every occurrence is replaced.
                    if (macroUrl.indexOf("IT_CLK_PNT_DOWN_X") >= 0) {
                        macroUrl = macroUrl
                                .replace("IT_CLK_PNT_DOWN_X", String.valueOf(clickCoordinatesMap.get("DX_R")));
                    }
                    if (macroUrl.indexOf("IT_CLK_PNT_DOWN_Y") >= 0) {
                        macroUrl = macroUrl
                                .replace("IT_CLK_PNT_DOWN_Y", String.valueOf(clickCoordinatesMap.get("DY_R")));
                    }
                    if (macroUrl.indexOf("IT_CLK_PNT_UP_X") >= 0) {
                        macroUrl = macroUrl
                                .replace("IT_CLK_PNT_UP_X", String.valueOf(clickCoordinatesMap.get("UX_R")));
                    }
                    if (macroUrl.indexOf("IT_CLK_PNT_UP_Y") >= 0) {
                        macroUrl = macroUrl
                                .replace("IT_CLK_PNT_UP_Y", String.valueOf(clickCoordinatesMap.get("UY_R")));
                    }
                }
            } catch (Throwable th) {
                // A failure here is only logged; the URL is returned with whatever replacements
                // finished before it.
                LogUtils.printStackTrace(th);
            }
        }

        return macroUrl;
    }

    /**
     * 是否为科大讯飞Dsp
     */
    public static boolean isCurrentDsp(String dspId) {
        // The id must match exactly; a null id or any other string gives false.
        return "dsp_27040896".equals(dspId);
    }
}
