/*
 * Holds one parsed ad response and turns it into the SDK's ad list. parseJsonObject must run
 * first. It reads the result code and both messages, then uses the matype value to hand the same
 * top-level object to either the HTML parser or the meta parser, so it fills at most one of the
 * two material fields. generateZZAdEntityList then passes the DSP config on to whichever material
 * entity is set. The static parseEventUrl and getActionType use no instance state and work as
 * shared helpers for URL arrays and ad type strings.
 */
package com.zz.sdk.core.common.dsp.kdxf.response;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.kdxf.response.html.KDXFHtmlEntity;
import com.zz.sdk.core.common.dsp.kdxf.response.json.KDXFJsonEntity;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科大讯飞Dsp响应请求的实体类
 */
@SuppressWarnings("unused")
public class KDXFResponseEntity extends BaseResponseEntity {

    /**
     * html的素材类型
     */
    private static final String MATERIAL_TYPE_HTML = "html";

    /**
     * json的素材类型
     */
    private static final String MATERIAL_TYPE_JSON = "meta";

    /**
     * 下载类广告
     */
    public static final String AD_TYPE_DOWNLOAD = "download";

    /**
     * H5外部链接跳转类广告
     */
    public static final String AD_TYPE_REDIRECT = "redirect";

    /**
     * 品牌引导类广告
     */
    public static final String AD_TYPE_BRAND = "brand";

    /**
     * 结果码，缺省时为-1
     */
    private int mResultCode;

    /**
     * 错误描述（英文）
     */
    private String mInfoEn;

    /**
     * 错误描述（中文）
     */
    private String mInfoCn;

    /**
     * 素材类型，html: html字符串
     * meta: 文本素材
     */
    private String mMaType;

    /**
     * html素材
     */
    private KDXFHtmlEntity mHtml;

    /**
     * json类型(文本)素材
     */
    private KDXFJsonEntity mJson;

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public String getInfoEn() {
        return mInfoEn;
    }

    public void setInfoEn(String infoEn) {
        mInfoEn = infoEn;
    }

    public String getInfoCn() {
        return mInfoCn;
    }

    public void setInfoCn(String infoCn) {
        mInfoCn = infoCn;
    }

    public String getMaType() {
        return mMaType;
    }

    public void setMaType(String maType) {
        mMaType = maType;
    }

    public KDXFHtmlEntity getHtml() {
        return mHtml;
    }

    public void setHtml(KDXFHtmlEntity html) {
        mHtml = html;
    }

    public KDXFJsonEntity getJson() {
        return mJson;
    }

    public void setJson(KDXFJsonEntity json) {
        mJson = json;
    }

    @Override
    public void parseJsonObject(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt falls back to -1 when rc is missing or not numeric, so -1 marks a response
            // without a usable code.
            setResultCode(jsonObject.optInt("rc", -1));
            setInfoEn(JSONUtils.optString(jsonObject, "info_en"));
            setInfoCn(JSONUtils.optString(jsonObject, "info_cn"));
            setMaType(JSONUtils.optString(jsonObject, "matype"));
            // Only "html" and "meta" are recognised. Any other matype, or none at all, leaves both
            // material fields null, and generateZZAdEntityList then returns null.
            if (MATERIAL_TYPE_HTML.equals(getMaType())) {
                // The whole response object is passed to the material parser, not a nested object.
                setHtml(KDXFHtmlEntity.parseJsonObject(jsonObject));
            } else if (MATERIAL_TYPE_JSON.equals(getMaType())) {
                setJson(KDXFJsonEntity.parseJsonObject(jsonObject));
            }
        }
    }

    @Override
    public List<ZZAdEntity> generateZZAdEntityList(Context context, DspConfigInfoEntity dspConfigInfoEntity) {
        List<ZZAdEntity> zzAdEntityList = null;
        // A null config is logged and yields null, and neither material entity is consulted.
        if (dspConfigInfoEntity == null) {
            LogUtils.e("DSP", "<DSP拉取>根据科大讯飞响应广告对象生成ZZAdEntity对象失败, Dsp配置信息对象[" + dspConfigInfoEntity + "]为空.");
        } else {
            // HTML is checked first, so if both fields were set through the setters, the HTML
            // material is used.
            if (getHtml() != null) {
                zzAdEntityList = KDXFHtmlEntity.generateZZAdEntityList(getHtml(), dspConfigInfoEntity);
            } else if (getJson() != null) {
                zzAdEntityList = KDXFJsonEntity.generateZZAdEntityList(getJson(), dspConfigInfoEntity);
            }
        }
        // Returns null when the config is null or when neither material was parsed.
        return zzAdEntityList;
    }

    /**
     * 解析json格式的文本多个事件url地址
     *
     * @param jsonObject json对象
     * @param key        key
     * @return List<String> 多个事件的Url地址
     */
    public static List<String> parseEventUrl(JSONObject jsonObject, String key) {
        List<String> eventUrlList = null;
        // Returns null when jsonObject is null, key is null or zero-length, the key is absent, its
        // value is not an array, or the array is empty.
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            if (jsonObject.has(key)) {
                JSONArray eventUrlJsonArray = jsonObject.optJSONArray(key);
                if (eventUrlJsonArray != null && eventUrlJsonArray.length() > 0) {
                    eventUrlList = new ArrayList<String>();
                    for (int index = 0; index < eventUrlJsonArray.length(); index++) {
                        // Empty entries are skipped, so ["a","","b"] gives [a, b], while [""]
                        // gives an empty list rather than null.
                        String eventUrl = eventUrlJsonArray.optString(index, "");
                        if (!TextUtils.isEmpty(eventUrl)) {
                            eventUrlList.add(eventUrl);
                        }
                    }
                }
            }
        }
        return eventUrlList;
    }

    /**
     * 根据科大讯飞的广告类型返回对应的动作类型值
     *
     * @param kdxfAdType 科大讯飞广告类型
     * @return int 动作类型值: 下载为3, 跳转和品牌为2, 其他为0
     */
    public static int getActionType(String kdxfAdType) {
        int actionType;
        // The constant is on the left of equals, so a null type is safe: "download" gives 3,
        // "redirect" or "brand" gives 2, and null or "video" gives 0.
        if (AD_TYPE_DOWNLOAD.equals(kdxfAdType)) {
            actionType = 3;
        } else if (AD_TYPE_REDIRECT.equals(kdxfAdType) || AD_TYPE_BRAND.equals(kdxfAdType)) {
            actionType = 2;
        } else {
            actionType = 0;
        }
        return actionType;
    }
}
