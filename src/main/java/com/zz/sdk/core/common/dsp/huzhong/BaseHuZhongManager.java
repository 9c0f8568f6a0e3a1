/*
 * Builds and sends a GET ad request to this DSP and rewrites macro placeholders in the tracking
 * URLs it returns. sendAdRequest adds the URL-encoded query from createRequestParam to the request
 * URL, sends it with no headers, and passes the reply to the base class's mRequestCallback.
 * getResponseEntity supplies the entity type that parses that reply. createRequestParam reads
 * mDspConfigInfoEntity and device data in separate try blocks, so a failure drops only the rest of
 * that block and the query still goes out. handleMacroUrlForDown resets the event time, then runs
 * handleMacroUrl over every download and install event list, changing each list in place.
 */
package com.zz.sdk.core.common.dsp.huzhong;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.huzhong.response.HuZhongResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>功能描述:<媒体DSP拉取>互众广告相关操作管理器抽象类.</p>
 */
public abstract class BaseHuZhongManager extends BaseAdManager {

    /**
     * 互众版本号
     */
    protected static final String PROTOCOL_VERSION_NAME = "1.3.6";

    @Override
    public void sendAdRequest(String adRequestUrl) {
        // The query is built fresh on every call, so device, network and location values reflect
        // the moment of the request.
        String requestParamStr = StringUtils.toString(createRequestParam(getContext(), mDspConfigInfoEntity));
        // The log guards against a null config, but createRequestParam still reads the config for
        // the slot id.
        LogUtils.i("DSP", "<广告拉取>" + getDspName() + "DSP[" + ((null == mDspConfigInfoEntity) ? "null" : mDspConfigInfoEntity.getDspId())
                + "]广告请求链接[" + adRequestUrl + "], 参数::->" + requestParamStr);
        // The query starts with "ip=" and no separator, so adRequestUrl must already end with the
        // character that begins or continues the parameter list.
        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(), adRequestUrl + requestParamStr, null, false, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        //互众的请求头统一为null.
        return null;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new HuZhongResponseEntity();
    }

    @Override
    public String getDspName() {
        return "互众";
    }

    /**
     * 根据参数构造对应的请求参数
     *
     * @param context
     * @param dspConfigInfoEntity dsp配置信息实体类
     * @return 请求参数
     */
    private StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        StringBuffer paramBuffer = new StringBuffer();
        try {
            // Everything up to "v=" sits in one try block, so an exception here skips every later
            // parameter in this block.
            paramBuffer.append("ip=").append(URLEncoder.encode("client", "UTF-8"));
            paramBuffer.append("&").append("ua=").append(URLEncoder.encode(ZZHttpParameUtils.getUserAgent(context), "UTF-8"));
            paramBuffer.append("&").append("si=").append(URLEncoder.encode(dspConfigInfoEntity.getAdSoltId(), "UTF-8"));
            // This list matches the values recognised by the mime checks in HuZhongAdInfoEntity.
            paramBuffer.append("&").append("mimes=").append(URLEncoder.encode("jpg,gif,png,webp,icon,txt,c", "UTF-8"));
            // The protocol version depends on the config: "1.3.6" when second requests are
            // enabled, otherwise "1.2.2".
            paramBuffer.append("&").append("v=").append(URLEncoder.encode(dspConfigInfoEntity.isOpenSecondReq() ? PROTOCOL_VERSION_NAME : "1.2.2", "UTF-8"));
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常.", e);
        }

        JSONObject devJO = new JSONObject();
        try {
            devJO.put("udid", ZZHttpParameUtils.getIMEI(context));
            devJO.put("identify_type", "imei");
            devJO.put("android_id", ZZHttpParameUtils.getAndroidId(context));
            devJO.put("mac", ZZHttpParameUtils.getMacAddress(context));
            devJO.put("vendor", ZZHttpParameUtils.getSystemBrand());
            devJO.put("model", ZZHttpParameUtils.getSystemModel());
            devJO.put("os", 1);//安卓
            devJO.put("os_version", ZZHttpParameUtils.getSystemRelease());
            // Network codes 1 to 4 pass through unchanged and any other code is sent as 1. For
            // example, 0 or 5 becomes 1.
            int netConnCode = ZZHttpParameUtils.getNetworkType(context);
            int netType = 1;//未知网络类型时默认为1
            switch (netConnCode) {
                case 1:
                    netType = 1;
                    break;
                case 2:
                    netType = 2;
                    break;
                case 3:
                    netType = 3;
                    break;
                case 4:
                    netType = 4;
                    break;
                default:
                    netType = 1;
                    break;
            }
            devJO.put("network", netType);
            // Operator codes 1 to 3 pass through unchanged and any other code is sent as 1.
            int netProCode = ZZHttpParameUtils.getProviderType(context);
            int netProType = 1;//未知运营商时默认为1
            switch (netProCode) {
                case 1:
                    netProType = 1;
                    break;
                case 2:
                    netProType = 2;
                    break;
                case 3:
                    netProType = 3;
                    break;
                default:
                    netProType = 1;
                    break;
            }
            devJO.put("operator", netProType);
            // Density is sent as a string, while width and height are sent as numbers.
            devJO.put("density", String.valueOf(ZZHttpParameUtils.getScreenDensity(context)));
            int[] sizeArr = ZZHttpParameUtils.getScreenSize(context);
            // A null or too-short size array sends 0. For example, an array of length 1 gives its
            // first value as width and 0 as height.
            devJO.put("width", 0 < (null == sizeArr ? 0 : sizeArr.length) ? sizeArr[0] : 0);
            devJO.put("height", 1 < (null == sizeArr ? 0 : sizeArr.length) ? sizeArr[1] : 0);
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数[设备信息]异常.", e);
        }
        // The device object is still appended if an earlier put failed, carrying only the keys set
        // before the exception.
        try {
            paramBuffer.append("&").append("device=").append(URLEncoder.encode(StringUtils.toString(devJO), "UTF-8"));
        } catch (Exception e) {
            LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 将设备信息写入请求参数异常.", e);
        }

        // GPS is added only when at least two values exist. Index 0 is sent as longitude and index
        // 1 as latitude.
        Double[] locationArr = ZZHttpParameUtils.getLocation(getContext());
        if (null != locationArr && 2 <= locationArr.length) {
            JSONObject gpsJO = new JSONObject();
            try {
                gpsJO.put("lng", locationArr[0]);
                gpsJO.put("lat", locationArr[1]);
                // The timestamp is the current time in milliseconds, taken when the query is
                // built.
                gpsJO.put("timestamp", System.currentTimeMillis());
            } catch (Exception e) {
                LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 设置位置信息参数异常.", e);
            }
            try {
                // As with the device object, a partly filled GPS object is still appended.
                paramBuffer.append("&").append("gps=").append(URLEncoder.encode(StringUtils.toString(gpsJO), "UTF-8"));
            } catch (Exception e) {
                LogUtils.u("DSP", "<DSP拉取>构造" + getDspName() + "Dsp请求广告参数异常, 将位置信息写入请求参数异常.", e);
            }
        }

        return paramBuffer;
    }

    @Override
    public void handleMacroUrlForDown(ZZAdEntity adEntity) {
        // A null entity is ignored. Each list is rewritten in place through the list overload, so
        // the entity keeps the replaced URLs.
        if (null != adEntity) {
            //下载开始,下载完成,下载失败,安装开始,安装成功,安装失败,激活上报地址
            //将事件时间置为0
            adEntity.setEventTime(0);
            //下载开始:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventStartDownloadUrlList());
            //下载完成:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventDownloadSuccessUrlList());
            //下载失败:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventDownloadFailUrlList());
            //安装开始:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventStartInstallUrlList());
            //安装成功:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventInstallSuccessUrlList());
            //安装失败:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventInstallFaildUrlList());
            //激活上报:如点击时附带点击下载参数, 替换宏
            handleMacroUrl(adEntity, adEntity.getEventActiveUrlList());
        }
    }

    @Override
    public List<String> handleMacroUrl(ZZAdEntity adEntity, List<String> urlList) {
        // Null or empty lists come back unchanged. Otherwise each non-empty entry is replaced in
        // the same list, and the list passed in is returned.
        if (null != adEntity && null != urlList && !urlList.isEmpty()) {
            for (int i = 0; i < urlList.size(); i++) {
                String url = urlList.get(i);
                if (!TextUtils.isEmpty(url)) {
                    urlList.set(i, handleMacroUrl(adEntity, url));
                }
            }
        }
        return urlList;
    }

    /**
     * 方法功能: url宏替换, 替换点击坐标及点击ID
     *
     * @param adEntity 广告实体类
     * @param url      需要替换宏的链接
     * @return 替换宏后的链接
     */
    @Override
    public String handleMacroUrl(ZZAdEntity adEntity, String url) {
        // Coordinate macros are replaced only when the click coordinate map has entries, and the
        // click-id macro only when a click id exists. A Throwable is logged, and the URL is
        // returned with whatever replacements were already made.
        if (null != adEntity && !TextUtils.isEmpty(url)) {
            try {
                //有点击坐标时替换坐标宏
                Map<String, Integer> clickDownCoordinatesMap = adEntity.getClickCoordinatesMap();
                if (null != clickDownCoordinatesMap && !clickDownCoordinatesMap.isEmpty()) {
                    if (0 <= url.indexOf("__AZMX__")) {
                        // The map keys are DX_R, DY_R, UX_R and UY_R. A missing key is written as
                        // the text "null". For example, a map holding DX_R=120 turns "x=__AZMX__"
                        // into "x=120".
                        url = url.replaceAll("__AZMX__", String.valueOf(clickDownCoordinatesMap.get("DX_R")));
                    }
                    if (0 <= url.indexOf("__AZMY__")) {
                        url = url.replaceAll("__AZMY__", String.valueOf(clickDownCoordinatesMap.get("DY_R")));
                    }
                    if (0 <= url.indexOf("__AZCX__")) {
                        url = url.replaceAll("__AZCX__", String.valueOf(clickDownCoordinatesMap.get("UX_R")));
                    }
                    if (0 <= url.indexOf("__AZCY__")) {
                        url = url.replaceAll("__AZCY__", String.valueOf(clickDownCoordinatesMap.get("UY_R")));
                    }
                }
                if (!TextUtils.isEmpty(adEntity.getDownClickId()) && 0 <= url.indexOf("__CLICK_ID__")) {
                    url = url.replaceAll("__CLICK_ID__", adEntity.getDownClickId());
                }
            } catch (Throwable t) {
                LogUtils.printStackTrace(t);
            }
        }
        return url;
    }

    /**
     * 是否为互众DSP
     * @param dspId DSPID
     * @return true表示是互众DSP
     */
    public static boolean isCurrentDsp(String dspId) {
        // Returns true when the id matches either subclass's fixed DSP id.
        return HuZhongGDTManager.isCurrentDsp(dspId) || HuZhongJHManager.isCurrentDsp(dspId);
    }
}
