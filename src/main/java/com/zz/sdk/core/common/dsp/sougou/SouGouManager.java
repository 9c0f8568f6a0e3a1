/*
 * Builds the ad request for this DSP and sends it as an HTTP GET. The query string carries device,
 * network and location details plus a signed request id, and it is sent with a JSON content-type
 * header. The inherited mRequestCallback is passed as the callback. getResponseEntity supplies a
 * SouGouResponseEntity, whose parseJsonObject reads this DSP's reply format. createRequestParam
 * reads the platform id, position id and token from mDspConfigInfoEntity, so that config must be
 * set before sendAdRequest runs; isCurrentDsp lets callers match a configured DSP id to this
 * manager.
 */
package com.zz.sdk.core.common.dsp.sougou;

import android.content.Context;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.sougou.response.SouGouResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.MD5Utils;
import com.zz.sdk.framework.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SouGouManager extends BaseAdManager {
    /**
     * Sent as the version query parameter, with the same value on every request.
     */
    private static final String PROTOCOL_VERSION = "1.3";

    @Override
    public void sendAdRequest(String url) {

        // The returned buffer already begins with '?', so it is appended straight onto url. If
        // building failed partway, the fields appended before the failure are still sent.
        StringBuffer requestParame = createRequestParam(getContext(), mDspConfigInfoEntity);

        LogUtils.i("DSP", "<广告拉取>搜狗DSP[" + (mDspConfigInfoEntity != null ? mDspConfigInfoEntity.getDspId() : "null") +
                "]广告请求链接[" + url + "], 参数::->" + StringUtils.toString(requestParame));

        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(),
                url + requestParame, null, false, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Content-Type", "application/json");
        return headerMap;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        return new SouGouResponseEntity();
    }

    @Override
    public String getDspName() {
        return "搜狗";
    }

    /**
     * Appends each field in a fixed order after a leading '?', joined by '&'. Any Throwable, such
     * as a null dspConfigInfoEntity or an encoding error, is logged rather than thrown, and the
     * partly built buffer is returned.
     */
    private StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        StringBuffer paramBuffer = new StringBuffer();
        try {
            paramBuffer.append("?");

            // 设备类型1固定
            paramBuffer.append("terminal=").append(1);
            // 设备型号
            paramBuffer.append("&").append("model=").append(URLEncoder.encode(ZZHttpParameUtils.getSystemModel(), "UTF-8"));
            // 操作系统版本
            paramBuffer.append("&").append("os=").append(ZZHttpParameUtils.getSystemRelease());
            // 设备分辩率(如：1920*1080)
            int[] screenSize = ZZHttpParameUtils.getScreenSize(context);
            // The resolution is left out entirely when the screen size is unavailable; a size of
            // {1080, 1920} gives resolution=1080*1920.
            if (screenSize != null && screenSize.length >= 2) {
                paramBuffer.append("&").append("resolution=")
                        .append(screenSize[0] + "*" + screenSize[1]);
            }
            // 浏览器名称
            paramBuffer.append("&").append("browser=").append("IE");
            // 用于标识唯一请求id
            String requestId = dspConfigInfoEntity.getPlatformId() + dspConfigInfoEntity.getPosId() + System.currentTimeMillis();
            // requestId joins platform id, position id and current milliseconds with no separator,
            // so "p1" + "7" + 1000 gives "p171000". The same string is signed in auth as the
            // uppercase MD5 of requestId followed by the token, so the two must stay identical.
            paramBuffer.append("&").append("requestId=").append(requestId);
            // 设备ID
            paramBuffer.append("&").append("deviceId=").append(ZZHttpParameUtils.getDeviceId(context));
            // 网络状态，将SDK网络类型映射为搜狗网络类型
            int neworkType = ZZHttpParameUtils.getNetworkType(context);
            // SDK network type 1 maps to 6, and types 2 to 4 pass through unchanged. Any other
            // value, including unknown types, keeps the default 1.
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
            paramBuffer.append("&").append("network=").append(souGouNetworkType);
            // 经纬度
            Double[] locationArray = ZZHttpParameUtils.getLocation(getContext());
            // Index 0 is sent as longitude and index 1 as latitude; both are omitted when no
            // location is available.
            if (locationArray != null && locationArray.length >= 2) {
                paramBuffer.append("&").append("lng=").append(locationArray[0]);
                paramBuffer.append("&").append("lat=").append(locationArray[1]);
            }
            // mac地址
            paramBuffer.append("&").append("mac=").append(ZZHttpParameUtils.getMacAddress(context));
            // IMEI
            paramBuffer.append("&").append("imei=").append(ZZHttpParameUtils.getIMEI(context));
            // 版本号
            paramBuffer.append("&").append("version=").append(PROTOCOL_VERSION);
            // requestId与token拼接后进行md5运算并转大写
            paramBuffer.append("&").append("auth=")
                    .append(MD5Utils.encode(requestId + dspConfigInfoEntity.getToKen()).toUpperCase());

        } catch (Throwable e) {
            // Catching Throwable here means an empty or partial query still reaches sendAdRequest
            // instead of aborting the request.
            LogUtils.u("DSP", "<DSP拉取>构造搜狗Dsp请求广告参数异常.", e);
        }
        return paramBuffer;
    }

    /**
     * Exact, case-sensitive match against a single fixed id. Because equals is called on the
     * literal, a null dspId returns false.
     */
    public static boolean isCurrentDsp(String dspId) {
        return "dsp_24349527".equals(dspId);
    }

}
