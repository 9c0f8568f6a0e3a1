/*
 * Requests ads from the AdView DSP and fills macros in the returned tracking URLs. sendAdRequest
 * builds a GET query string from the inherited mDspConfigInfoEntity and device data, appends it to
 * the given URL, and passes the inherited mRequestCallback to receive the reply. getResponseEntity
 * supplies the AdViewResponseEntity used for parsing. handleMacroUrlForDown rewrites the download,
 * install and activation report lists in place, substituting the click coordinates and click id
 * stored on the ZZAdEntity. The config must be set before sendAdRequest, since every
 * app-identifying parameter comes from it.
 */
package com.zz.sdk.core.common.dsp.adview;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.adview.response.AdViewResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.MD5Utils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dsp平台为AdView的广告请求管理类
 */
public class AdViewManager extends BaseAdManager {

    @Override
    public void sendAdRequest(String url) {
        // The query string starts with "?" and is appended directly to url below, so url is
        // expected without its own query part.
        String reqParam = StringUtils.toString(
                createRequestParam(getContext(), mDspConfigInfoEntity));

        LogUtils.i(
                "DSP",
                "<广告拉取>AdView DSP["
                        + ((mDspConfigInfoEntity != null) ?
                                mDspConfigInfoEntity.getDspId() : "null")
                        + "]广告请求链接["
                        + url
                        + "], 参数::->"
                        + reqParam);

        ZZHttpRequestUtils.sendHttpRequestForGet(
                getContext(),
                createRequestHeader(),
                url + reqParam,
                null,
                false,
                mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        Map<String, String> reqHeader = new HashMap<String, String>();

        reqHeader.put("Accept-Encoding", "");

        return reqHeader;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        // A new entity is created per call, so parsed state is not shared between requests.
        return new AdViewResponseEntity();
    }

    @Override
    public String getDspName() {
        return "AdView";
    }

    /**
     * 构造AdView Dsp请求广告参数
     * @return 广告请求参数
     */
    private StringBuffer createRequestParam(
            Context context,
            DspConfigInfoEntity dspConfigInfoEntity) {
        StringBuffer reqParam = new StringBuffer();

        // The whole build runs inside one try. If any step throws, for example a null config
        // failing at getDspAppId, the exception is logged and the buffer is returned as far as it
        // got, here "?n=1&appid=".
        try {
            // 时间
            long reqTime = System.currentTimeMillis();

            // 广告请求数量
            reqParam.append("?").append("n=").append(1);

            // DspAppId
            reqParam.append("&").append("appid=").append(dspConfigInfoEntity.getDspAppId());

            // 页面类型
            int pageType = 0;

            // 广告宽度 px为单位
            int width = 0;

            // 广告高度 px为单位
            int height = 0;

            // Types 1, 2 and 3 fix the page type and a pixel size (640x100, 600x500, 480x800). Any
            // other type sends posId from the config's slot id and page type 6 with w=0 and h=0,
            // and posId then comes before pt in the query.
            int dspType = dspConfigInfoEntity.getDspType();
            switch (dspType) {
                case 1:
                    // BANNER
                    // 页面类型
                    pageType = 0;

                    // 广告宽度
                    width = 640;

                    // 广告高度
                    height = 100;
                    break;
                case 2:
                    // 插屏
                    // 页面类型
                    pageType = 1;

                    // 广告宽度
                    width = 600;

                    // 广告高度
                    height = 500;
                    break;
                case 3:
                    // 开屏
                    // 页面类型
                    pageType = 4;

                    // 广告宽度
                    width = 480;

                    // 广告高度
                    height = 800;
                    break;
                default:
                    // 广告位ID
                    reqParam.append("&").append("posId=").append(dspConfigInfoEntity.getAdSoltId());

                    // 页面类型
                    pageType = 6;
                    break;
            }

            // 页面类型
            reqParam.append("&").append("pt=").append(pageType);
            // 广告宽度 px为单位
            reqParam.append("&").append("w=").append(width);
            // 广告高度 px为单位
            reqParam.append("&").append("h=").append(height);

            // 素材类型 0为静态图片
            reqParam.append("&").append("html5=").append(0);
            // 是否支持点击宏替换
            reqParam.append("&").append("supmacro=").append(1);
            // 是否支持二跳地址
            boolean isSupGdtUrl = dspConfigInfoEntity.isOpenSecondReq();
            reqParam.append("&").append("supGdtUrl=").append(isSupGdtUrl ? 1 : 0);

            // 联网IP
            reqParam.append("&").append("ip=").append(ZZHttpParameUtils.getIP());
            // 系统类型 0：Android 1：IOS
            reqParam.append("&").append("os=").append(0);
            // 操作系统版本号
            reqParam.append("&").append("bdr=").append(ZZHttpParameUtils.getSystemRelease());
            // 手机型号
            reqParam.append("&").append("tp=").append(encodeParam(ZZHttpParameUtils.getSystemModel()));
            // 手机品牌
            reqParam.append("&").append("brd=").append(encodeParam(ZZHttpParameUtils.getSystemBrand()));

            // 屏幕宽度
            int[] screenSizeArray = ZZHttpParameUtils.getScreenSize(context);
            // Index 0 is read as the screen width and index 1 as the height; an array shorter than
            // two throws here and ends the build through the catch below.
            reqParam.append("&").append("sw=").append(screenSizeArray[0]);
            // 屏幕高度
            reqParam.append("&").append("sh=").append(screenSizeArray[1]);
            // 屏幕密度
            reqParam.append("&").append("deny=").append(ZZHttpParameUtils.getScreenDensity(context));

            // 安卓连接类型 0：Android 1：androidID
            reqParam.append("&").append("andt=").append(0);
            // 设备唯一标识
            reqParam.append("&").append("sn=").append(ZZHttpParameUtils.getIMEI(context));
            // mac地址
            reqParam.append("&").append("mc=").append(ZZHttpParameUtils.getMacAddress(context));
            // android id
            reqParam.append("&").append("andid=").append(ZZHttpParameUtils.getAndroidId(context));

            // 网络类型
            int netType = ZZHttpParameUtils.getNetworkType(context);
            String netTypeStr = "";
            // Only network codes 1 to 4 have a name; for any other code the nt parameter is left
            // out of the query entirely rather than sent empty.
            switch (netType) {
                case 1:
                    netTypeStr = "wifi";
                    break;
                case 2:
                    netTypeStr = "2g";
                    break;
                case 3:
                    netTypeStr = "3g";
                    break;
                case 4:
                    netTypeStr = "4g";
                    break;
            }
            if (!TextUtils.isEmpty(netTypeStr)) {
                reqParam.append("&").append("nt=").append(netTypeStr);
            }

            String imsi = ZZHttpParameUtils.getIMSI(context);
            String nop = "";
            // The operator id is the first five characters of the IMSI, so "123456789012345" gives
            // "12345". A missing or shorter IMSI gives an empty nop, which still goes into both
            // the nop parameter and the token.
            if (!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
                nop = imsi.substring(0, 5);
            }
            // 运营商标识
            reqParam.append("&").append("nop=").append(nop);
            // IMSI
            reqParam.append("&").append("imsi=").append(encodeParam(imsi));

            reqParam.append("&").append("tab=").append(0);
            // UA信息
            reqParam.append("&").append("ua=").append(encodeParam(ZZHttpParameUtils.getUserAgent(context)));

            // 时区偏移量
            reqParam.append("&").append("tm=").append(0);
            // app包名
            reqParam.append("&").append("pack=").append(dspConfigInfoEntity.getPackageName());
            // 系统时间
            reqParam.append("&").append("time=").append(reqTime);

            // token签名 （appid+deviceid+系统类型+运营商标识+包名+当前时间+秘钥）
            String token = dspConfigInfoEntity.getDspAppId() +
                    ZZHttpParameUtils.getIMEI(context) +
                    "0" +
                    nop +
                    dspConfigInfoEntity.getPackageName() +
                    reqTime +
                    dspConfigInfoEntity.getSecretKey();
            // The token is the MD5 of appid, IMEI, the literal "0" (matching os=0), nop, package
            // name, reqTime and secret key, concatenated in that order. reqTime is the same value
            // sent as time=, while the IMEI is fetched a second time rather than reused. Changing
            // one of these query fields without changing it here leaves the token computed from
            // different values.
            reqParam.append("&").append("token=").append(MD5Utils.encode(token));
        } catch (Throwable throwable) {
            LogUtils.u(
                    "DSP",
                    "<DSP拉取>构造AdView Dsp请求广告参数异常.",
                    throwable);
        }

        return reqParam;
    }

    /**
     * Applies UTF-8 URL encoding, in which spaces become "+". A null value is returned as null,
     * which StringBuffer.append writes as the text "null"; an UnsupportedEncodingException falls
     * back to the raw value.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void handleMacroUrlForDown(ZZAdEntity zzAdEntity) {
        if (null == zzAdEntity) {
            return;
        }

        // The event time is reset to 0 before the seven lists are rewritten. Only the download,
        // install and activation lists are processed; show and click lists are left as they are.
        // Each list is changed in place, so a second call finds only the placeholders the first
        // one could not fill.
        zzAdEntity.setEventTime(0L);

        // 处理广告ZZAdEntity对象中的下载相关宏 下载开始事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventStartDownloadUrlList());
        // 处理广告ZZAdEntity对象中的下载相关宏 下载完成事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventDownloadSuccessUrlList());
        // 处理广告ZZAdEntity对象中的下载相关宏 下载失败事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventDownloadFailUrlList());

        // 处理广告ZZAdEntity对象中的下载相关宏 安装开始事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventStartInstallUrlList());
        // 处理广告ZZAdEntity对象中的下载相关宏 安装完成事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventInstallSuccessUrlList());
        // 处理广告ZZAdEntity对象中的下载相关宏 安装失败事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventInstallFaildUrlList());

        // 处理广告ZZAdEntity对象中的下载相关宏 激活事件上报链接列表
        handleMacroUrl(zzAdEntity,
                zzAdEntity.getEventActiveUrlList());
    }

    @Override
    public List<String> handleMacroUrl(ZZAdEntity zzAdEntity, List<String> macroUrlList) {
        // Null or empty input is returned as is. Otherwise the same list object is modified with
        // set and returned, so the list must be mutable and every holder of it sees the
        // substituted URLs.
        if (null == zzAdEntity ||
                null == macroUrlList ||
                macroUrlList.isEmpty()) {
            return macroUrlList;
        }

        // 遍历处理链接列表中的宏
        for (int i = 0; i < macroUrlList.size(); i++) {
            String macroUrl = macroUrlList.get(i);
            // Null or empty entries keep their position unchanged.
            if (TextUtils.isEmpty(macroUrl)) {
                continue;
            }

            // 替换macroUrl列表中的某项内容为实际的宏值
            macroUrlList.set(i, handleMacroUrl(zzAdEntity, macroUrl));
        }

        return macroUrlList;
    }

    @Override
    public String handleMacroUrl(ZZAdEntity zzAdEntity, String macroUrl) {
        if (null == zzAdEntity || TextUtils.isEmpty(macroUrl)) {
            return macroUrl;
        }

        // Any exception during substitution is logged, and the string as replaced up to that point
        // is returned.
        try {
            Map<String, Integer> clickCoordinatesMap =
                    zzAdEntity.getClickCoordinatesMap();
            // Coordinate macros are filled only when the entity has a non-empty coordinate map.
            // The _A forms take the DX_A, DY_A, UX_A and UY_A keys, and the plain forms take DX_R,
            // DY_R, UX_R and UY_R. A key absent from the map is written as "null", because
            // String.valueOf of a null Integer gives that text.
            if (null != clickCoordinatesMap && !clickCoordinatesMap.isEmpty()) {
                // 按压点实际相对 X 坐标
                if (macroUrl.indexOf("__DOWN_X_A__") >= 0) {
                    // replaceAll treats the first argument as a regular expression; these macro
                    // names contain only letters and underscores, so they match literally and
                    // every occurrence is replaced.
                    macroUrl = macroUrl.replaceAll("__DOWN_X_A__",
                            String.valueOf(clickCoordinatesMap.get("DX_A")));
                }
                // 按压点实际相对 Y 坐标
                if (macroUrl.indexOf("__DOWN_Y_A__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__DOWN_Y_A__",
                            String.valueOf(clickCoordinatesMap.get("DY_A")));
                }
                // 抬起点实际相对 X 坐标
                if (macroUrl.indexOf("__UP_X_A__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__UP_X_A__",
                            String.valueOf(clickCoordinatesMap.get("UX_A")));
                }
                // 抬起点实际相对 Y 坐标
                if (macroUrl.indexOf("__UP_Y_A__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__UP_Y_A__",
                            String.valueOf(clickCoordinatesMap.get("UY_A")));
                }
                // 按压点相对于广告图片左上角的 X 坐标
                if (macroUrl.indexOf("__DOWN_X__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__DOWN_X__",
                            String.valueOf(clickCoordinatesMap.get("DX_R")));
                }
                // 按压点相对于广告图片左上角的 Y 坐标
                if (macroUrl.indexOf("__DOWN_Y__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__DOWN_Y__",
                            String.valueOf(clickCoordinatesMap.get("DY_R")));
                }
                // 抬起点相对于广告图片左上角的 X 坐标
                if (macroUrl.indexOf("__UP_X__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__UP_X__",
                            String.valueOf(clickCoordinatesMap.get("UX_R")));
                }
                // 抬起点相对于广告图片左上角的 Y 坐标
                if (macroUrl.indexOf("__UP_Y__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__UP_Y__",
                            String.valueOf(clickCoordinatesMap.get("UY_R")));
                }
            }

            // The click id macro is replaced only when a non-empty down click id is set; otherwise
            // __CLICK_ID__ stays in the URL.
            if (!TextUtils.isEmpty(zzAdEntity.getDownClickId())) {
                // 广告点击宏
                if (macroUrl.indexOf("__CLICK_ID__") >= 0) {
                    macroUrl = macroUrl.replaceAll("__CLICK_ID__",
                            zzAdEntity.getDownClickId());
                }
            }
        } catch (Throwable throwable) {
            LogUtils.printStackTrace(throwable);
        }

        return macroUrl;
    }

    /**
     * 判断是否是AdView平台的Dsp标识
     *
     * @param dspId Dsp对应平台标识
     * @return 如果是AdView平台的Dsp标识，返回true, 否则返回false
     */
    public static boolean isCurrentDsp(String dspId) {
        // Exact, case-sensitive match against a single fixed id; null returns false.
        return "dsp_25919584".equals(dspId);
    }
}
