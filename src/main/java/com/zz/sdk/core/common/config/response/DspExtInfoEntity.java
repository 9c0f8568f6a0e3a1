/*
 * Holds a flat string-to-string map of DSP extension parameters and exposes getters that each read
 * one fixed key from it. The map is built from a JSON object by parseJsonObject, replaced
 * wholesale by setDspParamMap, or created lazily by setAdUrl. Every getter checks for a missing
 * map first and then returns "" (or -1 for the version code) instead of reading it.
 */
package com.zz.sdk.core.common.config.response;

import android.text.TextUtils;

import com.zz.sdk.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DspExtInfoEntity {

    /**
     * DSP配置扩展参数集合
     */
    private Map<String, String> mDspParamMap;
    
    /**
     * 获取扩展参数集合
     *
     * @return
     */
    public Map<String, String> getDspParamMap() {
        return mDspParamMap;
    }

    /**
     * 设置扩展参数集合
     *
     * @param dspParamMap
     */
    public void setDspParamMap(Map<String, String> dspParamMap) {
        this.mDspParamMap = dspParamMap;
    }

    /**
     * 把请求广告URL添加进Map中
     *
     * @param adUrl
     */
    public void setAdUrl(String adUrl) {
        // A null or empty URL leaves the entity untouched, so bad input never creates an empty
        // map.
        if (!TextUtils.isEmpty(adUrl)) {
            // Locking on this makes the null check and the map creation one step, so two
            // concurrent setAdUrl calls cannot each create a map and lose one put; the getters
            // read without taking the lock.
            synchronized (this) {
                if (null == mDspParamMap) {
                    mDspParamMap = new HashMap<String, String>();
                }

                // Overwrites any earlier req_url, including one that came from the parsed JSON.
                mDspParamMap.put("req_url", adUrl);
            }
        }
    }

    /**
     * 获取请求广告URL
     *
     * @return
     */
    public String getAdUrl() {
        // The "" fallback only applies when no map exists; if the map exists but lacks the key,
        // Map.get returns null. The other string getters behave the same way.
        return null != mDspParamMap ? mDspParamMap.get("req_url") : "";
    }

    /**
     * 获取事件上报URL
     *
     * @return
     */
    public String getEventUrl() {
        return null != mDspParamMap ? mDspParamMap.get("event_url") : "";
    }
    
    /**
     * 获取应用ID
     *
     * @return
     */
    public String getAppId() {
        return null != mDspParamMap ? mDspParamMap.get("app_id") : "";
    }

    /**
     * 获取应用名称
     *
     * @return
     */
    public String getAppName() {
        return null != mDspParamMap ? mDspParamMap.get("app_name") : "";
    }

    /**
     * 获取应用包名
     *
     * @return
     */
    public String getPackageName() {
        return null != mDspParamMap ? mDspParamMap.get("pkg_name") : "";
    }

    /**
     * 获取应用版本号
     *
     * @return
     */
    public int getAppVersionCode() {
        // The stored text is converted by StringUtils.toInteger with -1 as the fallback, and -1 is
        // also returned when there is no map.
        return null != mDspParamMap ? StringUtils.toInteger(mDspParamMap.get("app_version_code"), -1) : -1;
    }

    /**
     * 获取应用的版本名称
     *
     * @return
     */
    public String getAppVersionName() {
        return null != mDspParamMap ? mDspParamMap.get("app_version_name") : "";
    }
    
    /**
     * 获取apiKey
     *
     * @return
     */
    public String getApiKey() {
        return null != mDspParamMap ? mDspParamMap.get("api_key") : "";
    }
    
    /**
     * 获取secretKey
     *
     * @return
     */
    public String getSecretKey() {
        return null != mDspParamMap ? mDspParamMap.get("secret_key") : "";
    }
    
    /**
     * 获取ditch
     *
     * @return
     */
    public String getDitch() {
        return null != mDspParamMap ? mDspParamMap.get("ditch") : "";
    }
    
    /**
     * 获取platformId
     *
     * @return
     */
    public String getPlatformId() {
        return null != mDspParamMap ? mDspParamMap.get("platform_id") : "";
    }
    
    /**
     * 获取posId
     *
     * @return
     */
    public String getPosId() {
        return null != mDspParamMap ? mDspParamMap.get("pos_id") : "";
    }
    
    /**
     * 获取token
     *
     * @return
     */
    public String getToKen() {
        return null != mDspParamMap ? mDspParamMap.get("token") : "";
    }
    
    /**
     * 获取requestId
     *
     * @return
     */
    public String getRequestId() {
        return null != mDspParamMap ? mDspParamMap.get("requestId") : "";
    }

    /**
     * Copies every top-level key of the JSON object into a new map and returns null only for null
     * input. For example {" pos_id ":"12"} is stored as pos_id→"12" because keys are trimmed.
     * Values are read with optString defaulting to "" and then passed through
     * StringUtils.toString.
     */
    public static DspExtInfoEntity parseJsonObject(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }

        DspExtInfoEntity extInfoEntity = new DspExtInfoEntity();
        Iterator<?> it = jsonObject.keys();

        Map<String, String> dspParamMap = new HashMap<String, String>();

        while (it.hasNext()) {
            String key = (String) it.next();

            // Skips empty keys. Two keys that differ only by surrounding spaces trim to the same
            // key, and whichever the iterator yields later wins.
            if (!TextUtils.isEmpty(key)) {
                dspParamMap.put(key.trim(), StringUtils.toString(jsonObject.optString(key, "")));
            }
        }

        extInfoEntity.setDspParamMap(dspParamMap);

        return extInfoEntity;
    }

    @Override
    public String toString() {
        String extInfo;

        // Returns a fixed message rather than an empty string, so an absent map can be told apart
        // from an empty one, which yields "".
        if (null == mDspParamMap) {
            extInfo = "扩展信息为空";
        } else {
            StringBuffer sBuffer = new StringBuffer();
            Set<Map.Entry<String, String>> entrySets = mDspParamMap.entrySet();

            // Entries are printed in HashMap iteration order, not JSON order. For example app_id=7
            // produces "app_id:7====".
            for (Map.Entry<String, String> me : entrySets) {
                if (null == me) {
                    continue;
                }

                sBuffer.append(me.getKey())
                        .append(":").append(me.getValue()).append("====");
            }

            extInfo = sBuffer.toString();
        }

        return extInfo;
    }

}
