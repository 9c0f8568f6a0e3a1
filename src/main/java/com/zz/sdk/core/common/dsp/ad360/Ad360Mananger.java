/*
 * Builds a JSON bid request for the 360 DSP from the current DSP configuration plus device,
 * network and location data, and posts it. sendAdRequest calls createRequestParam, logs the body
 * and sends it using the context, configuration and callback inherited from BaseAdManager.
 * getResponseEntity hands out a new Ad360ResponseEntity, a BaseResponseEntity that turns the JSON
 * reply into ZZAdEntity lists. isCurrentDsp tests a DSP id against this DSP's fixed id.
 */
package com.zz.sdk.core.common.dsp.ad360;

import android.content.Context;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ad360.request.Ad360AdSlotEntity;
import com.zz.sdk.core.common.dsp.ad360.request.Ad360AppEntity;
import com.zz.sdk.core.common.dsp.ad360.request.Ad360DeviceEntity;
import com.zz.sdk.core.common.dsp.ad360.request.Ad360DeviceIdEntity;
import com.zz.sdk.core.common.dsp.ad360.request.Ad360RequestEntity;
import com.zz.sdk.core.common.dsp.ad360.response.Ad360ResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.MD5Utils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：360广告管理<br>
 */
public class Ad360Mananger extends BaseAdManager {

    /**
     * 描述：发送广告请求.
     *
     * @param url 请求链接
     */
    @Override
    public void sendAdRequest(final String url) {
        // mDspConfigInfoEntity is inherited and may be null; in that case createRequestParam
        // returns null rather than throwing.
        JSONObject jsonParam = createRequestParam(getContext(), mDspConfigInfoEntity);
        String postParam = StringUtils.toString(jsonParam);
        LogUtils.i("DSP", "<广告拉取>360DSP["
                    + (null != mDspConfigInfoEntity ? mDspConfigInfoEntity.getDspId() : "null")
                    + "]广告请求链接[" + url + "], 参数::->" + postParam);
        // The header map from createRequestHeader is passed as is, and the reply goes to the
        // inherited mRequestCallback.
        ZZHttpRequestUtils.sendHttpRequestForPost(getContext(), createRequestHeader(), url, postParam, mRequestCallback);
    }

    /**
     * 描述：创建请求头信息.
     *
     * @return 请求头信息, 无
     */
    @Override
    protected Map<String, String> createRequestHeader() {
        return null;
    }

    /**
     * 描述：获取响应信息实体对象.
     *
     * @return 响应信息实体对象
     */
    @Override
    public BaseResponseEntity getResponseEntity() {
        // A new instance on each call, so parsed state from one reply is never shared with
        // another.
        return new Ad360ResponseEntity();
    }

    /**
     * 描述：获取DSP名称.
     *
     * @return DSP名称
     */
    @Override
    public String getDspName() {
        return "360";
    }

    /**
     * 描述：创建请求参数.
     *
     * @param ac                  Context信息
     * @param dspConfigInfoEntity 当前DSP的配置信息
     * @return 请求参数
     */
    private static JSONObject createRequestParam(final Context ac, final DspConfigInfoEntity dspConfigInfoEntity) {
        // Stays null only when the configuration is null; otherwise a JSONObject is generated even
        // if filling the request failed partway.
        JSONObject jsonObj = null;
        if (null == dspConfigInfoEntity) {
            LogUtils.u("DSP", "<DSP拉取>创建360Dsp请求参数失败, Dsp配置信息对象为空.");
        } else {
            Ad360RequestEntity requestEntity = new Ad360RequestEntity();

            // Any Throwable from the lookups below is logged and swallowed. Fields set before the
            // failure are kept, and later ones stay unset.
            try {
                // 竞价请求id
                String bidRequestStr = ZZHttpParameUtils.getIMSI(ac)
                        + dspConfigInfoEntity.getPackageName()
                        + System.currentTimeMillis();
                // The request id is the lowercase MD5 of the IMSI, package name and current time
                // in milliseconds, so requests made in different milliseconds get different ids.
                requestEntity.setBid(StringUtils.toLowerCase(MD5Utils.encode(bidRequestStr)));
                // 应用信息对象
                Ad360AppEntity appEntity = new Ad360AppEntity();
                appEntity.setAppName(dspConfigInfoEntity.getAppName()); // 应用名称
                appEntity.setPackageName(dspConfigInfoEntity.getPackageName()); // 包名
                appEntity.setAppVersion(dspConfigInfoEntity.getAppVersionName()); // 版本号
                requestEntity.setApp(appEntity);
                // 设备信息对象
                Ad360DeviceEntity deviceEntity = new Ad360DeviceEntity();
                // 设备信息对象-->>DeviceIdList
                Ad360DeviceIdEntity deviceIdEntity = new Ad360DeviceIdEntity();
                // Sent with a fixed id type of 1 and hash type of 0; it is the only entry in the
                // device id list.
                deviceIdEntity.setDeviceId(StringUtils.toLowerCase(ZZHttpParameUtils.getDeviceId(ac))); // 设备ID

                deviceIdEntity.setDeviceIdType(1);
                deviceIdEntity.setHashType(0);

                List<Ad360DeviceIdEntity> deviceIdEntityList = new ArrayList<Ad360DeviceIdEntity>();
                deviceIdEntityList.add(deviceIdEntity);
                deviceEntity.setDeviceIdList(deviceIdEntityList);

                deviceEntity.setOsType(2);
                deviceEntity.setOsVersion(ZZHttpParameUtils.getSystemRelease()); // Android Os版本号
                deviceEntity.setBrand(ZZHttpParameUtils.getSystemBrand());
                deviceEntity.setModel(ZZHttpParameUtils.getSystemModel());
                deviceEntity.setDeviceType(ZZHttpParameUtils.isPhone(ac) ? 2 : 1);  // 终端设备编码 1:平板 2:手机
                int[] screenSizeArray = ZZHttpParameUtils.getScreenSize(ac);
                // Index 0 is taken as the width and index 1 as the height.
                deviceEntity.setScreenWidth(screenSizeArray[0]);
                deviceEntity.setScreenHeight(screenSizeArray[1]);
                deviceEntity.setScreenDensity(ZZHttpParameUtils.getScreenDensity(ac));
                deviceEntity.setScreenOrientation(ZZHttpParameUtils.isOrientationLandscape(ac) ? 2 : 1); // 屏幕方向：1：默认，2：横屏
                // 运营商编码
                int providerType = ZZHttpParameUtils.getProviderType(ac);
                // Provider types 1, 2 and 3 become fixed carrier codes; any other value is sent as
                // 0.
                if (1 == providerType) {
                    deviceEntity.setCarrierId(70120);
                } else if (2 == providerType) {
                    deviceEntity.setCarrierId(70123);
                } else if (3 == providerType) {
                    deviceEntity.setCarrierId(70121);
                } else {
                    deviceEntity.setCarrierId(0);
                }
                requestEntity.setDevice(deviceEntity);
                // 广告位信息列表对象
                List<Ad360AdSlotEntity> adspacesEntityList = new ArrayList<Ad360AdSlotEntity>();
                Ad360AdSlotEntity adspacesEntity = new Ad360AdSlotEntity();
                adspacesEntity.setAdspaceId(dspConfigInfoEntity.getAdSoltId());
                adspacesEntity.setAdspaceType(Ad360AdSlotEntity.convAdsTypeForDspConfigInfo(dspConfigInfoEntity.getDspType()));

                // Position defaults to 2 and becomes 1 only when the configured dsp type is 1.
                adspacesEntity.setAdspacePosition(2);
                if (1 == dspConfigInfoEntity.getDspType()) {
                    adspacesEntity.setAdspacePosition(1);
                }

                // HTML is disallowed, the size is fixed at 720 by 360 and one impression is asked
                // for, whatever the device screen.
                adspacesEntity.setAllowedHtml(false);
                adspacesEntity.setWidth(720);
                adspacesEntity.setHeight(360);
                adspacesEntity.setImpressionNum(1);
                adspacesEntityList.add(adspacesEntity);
                requestEntity.setAdspaceList(adspacesEntityList);

                // 终端用户ID
                String uidStr = ZZHttpParameUtils.getIMEI(ac)
                        + dspConfigInfoEntity.getPackageName()
                        + ".AppMain"
                        + System.currentTimeMillis();
                // Like the bid id, this is an MD5 whose input includes the current time, here of
                // the IMEI, package name and ".AppMain". It is therefore not stable across
                // requests.
                requestEntity.setUid(StringUtils.toLowerCase(MD5Utils.encode(uidStr)));

                requestEntity.setIp(ZZHttpParameUtils.getIP()); // 客户端IP
                requestEntity.setUserAgent(ZZHttpParameUtils.getUserAgent(ac)); // User-Agent
                // Network types 1 to 4 pass through unchanged; anything else is sent as 0.
                int networkType = ZZHttpParameUtils.getNetworkType(ac);
                if (1 == networkType) {
                    requestEntity.setNetworkType(1);
                } else if (2 == networkType) {
                    requestEntity.setNetworkType(2);
                } else if (3 == networkType) {
                    requestEntity.setNetworkType(3);
                } else if (4 == networkType) {
                    requestEntity.setNetworkType(4);
                } else {
                    requestEntity.setNetworkType(0); // 未知
                }

                Double[] locationArray = ZZHttpParameUtils.getLocation(ac);
                // Location is optional: it is set only when at least two values come back, with
                // index 0 as the longitude and index 1 as the latitude.
                if (null != locationArray && locationArray.length >= 2) {
                    requestEntity.setLongitude(locationArray[0]); // 经度
                    requestEntity.setLatitude(locationArray[1]); // 纬度
                }
            } catch (Throwable throwable) {
                LogUtils.u("DSP", "<DSP拉取>构造360Dsp请求广告参数异常.", throwable);
            }

            // Serializes whatever was filled in, including an entity left partial by an exception.
            jsonObj = Ad360RequestEntity.generateJsonObject(requestEntity);
        }
        return jsonObj;
    }

    /**
     * Returns true only for an exact, case-sensitive match with the fixed id; a null dspId gives
     * false because equals is called on the literal.
     */
    public static boolean isCurrentDsp(String dspId) {
        String current = "dsp_21343060";
        return current.equals(dspId);
    }
}
