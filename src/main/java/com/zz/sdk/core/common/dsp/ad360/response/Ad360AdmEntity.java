/*
 * Parses the adm block of a creative: the ad source string and, under "native", the native
 * material built by Ad360NativeEntity. Ad360CreativeEntity calls parseJsonObject for its "adm"
 * key, and parseJsonArray is the list form of the same parse.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360AdmEntity {

    private String mSource; // 广告来源
    private Ad360NativeEntity mNative; // 创意素材

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public Ad360NativeEntity getNative() {
        return mNative;
    }

    public void setNative(Ad360NativeEntity nativeEntity) {
        this.mNative = nativeEntity;
    }

    /**
     * Null or empty input gives null rather than an empty list; elements that are not JSON objects
     * are skipped.
     */
    public static List<Ad360AdmEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360AdmEntity> mAdmEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mAdmEntityList = new ArrayList<Ad360AdmEntity>();
            Ad360AdmEntity mAdmEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mAdmEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mAdmEntity != null) {
                    mAdmEntityList.add(mAdmEntity);
                }
            }
        }
        return mAdmEntityList;
    }

    public static Ad360AdmEntity parseJsonObject(JSONObject jsonObject) {
        Ad360AdmEntity mAdmEntity = null;

        if (jsonObject != null) {
            mAdmEntity = new Ad360AdmEntity();
            // ADM
            mAdmEntity.setSource(JSONUtils.optString(jsonObject, "source"));
            // A missing "native" key leaves mNative null, and a non-object value also yields null
            // because optJSONObject returns null for it.
            if (jsonObject.has("native")) {
                mAdmEntity.setNative(Ad360NativeEntity.parseJsonObject(jsonObject.optJSONObject("native")));
            }
        }
        return mAdmEntity;
    }
}
