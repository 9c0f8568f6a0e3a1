/*
 * Requests Baidu DSP ads with a GET call. sendAdRequest picks the ad mode from the DSP type and
 * builds the query with createRequestParam. It appends the query to the given URL and sends it
 * with mRequestCallback. The response is parsed into a fresh BaiDuResponseEntity from
 * getResponseEntity. createRequestParam is public and static, so it can build parameters for other
 * actions without a manager instance. mDspConfigInfoEntity must be set before sendAdRequest runs.
 */
package com.zz.sdk.core.common.dsp.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.Constants;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.baidu.response.BaiDuResponseEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 描述：百度Dsp广告拉取管理类<br>
 * 以GET方式拉取广告; 请求参数同时用于拼接下载类监控链接(见BaiDuResponseEntity).
 */
public class BaiDuMananger extends BaseAdManager {

    /**
     * 拉取广告列表的动作
     */
    private static final String ACTION_AD_LIST = "list";

    /**
     * 广告形式-->banner
     */
    private static final int AD_MODE_BANNER = 2;
    /**
     * 广告形式-->全屏
     */
    private static final int AD_MODE_FULLSCREEN = 3;

    /**
     * Reads mDspConfigInfoEntity and the context, so both must be available when the request is
     * sent.
     */
    @Override
    public void sendAdRequest(String url) {
        // Banner类型拉取banner广告, 其它类型拉取全屏广告(与BaiDuResponseEntity选取的图片一致)
        int adMode = (mDspConfigInfoEntity.getDspType() == 1) ? AD_MODE_BANNER : AD_MODE_FULLSCREEN;
        StringBuffer requestParam = createRequestParam(getContext(), mDspConfigInfoEntity, ACTION_AD_LIST, adMode, null, null);
        // 参数以"&"开头, 链接中没有"?"时以"?"开始查询串
        String requestUrl = (url.indexOf("?") < 0) ? url + "?" + requestParam.substring(1) : url + requestParam;

        LogUtils.i("DSP", "<广告拉取>百度Dsp[" + mDspConfigInfoEntity.getDspId() + "]广告请求链接[" + requestUrl + "].");

        ZZHttpRequestUtils.sendHttpRequestForGet(getContext(), createRequestHeader(), requestUrl, null, false, mRequestCallback);
    }

    @Override
    protected Map<String, String> createRequestHeader() {
        // No extra headers are sent; this null is what sendAdRequest passes to the GET call.
        return null;
    }

    @Override
    public BaseResponseEntity getResponseEntity() {
        // A new entity is created per call, so parsed data is not shared between responses.
        return new BaiDuResponseEntity();
    }

    @Override
    public String getDspName() {
        return "百度";
    }

    /**
     * 描述：构造百度Dsp请求参数, 每个参数以"&"开头, 可直接拼接在已带查询串的链接后.
     * 构造异常时返回已拼接的部分.
     *
     * @param context             Context
     * @param dspConfigInfoEntity Dsp配置信息
     * @param action              动作, 如拉取广告、下载上报("download_list")
     * @param adMode              广告形式: 1-文字; 2-banner; 3-全屏
     * @param title               广告标题(应用名称), 为空时不拼接
     * @param adId                广告Id(应用key), 为空时不拼接
     * @return 请求参数
     */
    public static StringBuffer createRequestParam(Context context, DspConfigInfoEntity dspConfigInfoEntity,
            String action, int adMode, String title, String adId) {
        StringBuffer paramBuffer = new StringBuffer();
        // Any Throwable stops the building and is only logged. For example, if encoding the brand
        // fails, the returned buffer ends after the mac parameter.
        try {
            paramBuffer.append("&").append("action=").append(action);
            paramBuffer.append("&").append("ad_mode=").append(adMode);
            // 平台: 2-android
            paramBuffer.append("&").append("platform=").append(2);
            paramBuffer.append("&").append("app_id=").append(dspConfigInfoEntity.getDspAppId());
            paramBuffer.append("&").append("pos_id=").append(dspConfigInfoEntity.getAdSoltId());
            paramBuffer.append("&").append("pkg_name=").append(dspConfigInfoEntity.getPackageName());
            paramBuffer.append("&").append("imei=").append(ZZHttpParameUtils.getIMEI(context));
            paramBuffer.append("&").append("android_id=").append(ZZHttpParameUtils.getAndroidId(context));
            paramBuffer.append("&").append("mac=").append(ZZHttpParameUtils.getMacAddress(context));
            // Brand, model, user agent and title are URL-encoded as UTF-8 because they may contain
            // spaces or non-ASCII characters. The other values are appended unencoded.
            paramBuffer.append("&").append("brand=").append(URLEncoder.encode(ZZHttpParameUtils.getSystemBrand(), "UTF-8"));
            paramBuffer.append("&").append("model=").append(URLEncoder.encode(ZZHttpParameUtils.getSystemModel(), "UTF-8"));
            paramBuffer.append("&").append("os_version=").append(ZZHttpParameUtils.getSystemRelease());
            paramBuffer.append("&").append("network=").append(ZZHttpParameUtils.getNetworkType(context));
            paramBuffer.append("&").append("ip=").append(ZZHttpParameUtils.getIP());
            paramBuffer.append("&").append("ua=").append(URLEncoder.encode(ZZHttpParameUtils.getUserAgent(context), "UTF-8"));
            // Title and app_key are added only when non-empty, so the ad-list request built by
            // sendAdRequest, which passes null for both, omits them.
            if (!TextUtils.isEmpty(title)) {
                paramBuffer.append("&").append("title=").append(URLEncoder.encode(title, "UTF-8"));
            }
            if (!TextUtils.isEmpty(adId)) {
                paramBuffer.append("&").append("app_key=").append(adId);
            }
        } catch (Throwable e) {
            LogUtils.u("DSP", "<DSP拉取>构造百度Dsp请求广告参数异常.", e);
        }
        return paramBuffer;
    }

    /**
     * 是否为百度Dsp
     */
    public static boolean isCurrentDsp(String dspId) {
        // Calling equals on the constant makes a null dspId return false instead of throwing.
        return Constants.DSP_ID_BAIDU.equals(dspId);
    }
}
