/*
 * Parses the linked image of native material, with URL, width and height, read the same way as
 * Ad360ImgEntity. Ad360NativeEntity reads it from the "linked_img" key, which may be absent.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360LinkedImgEntity {

    private String mUrl; // 图片地址
    private int mWidth; // 宽
    private int mHeight; // 高

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * Null for null or empty input; non-object elements are skipped, so the list may be shorter
     * than the array.
     */
    public static List<Ad360LinkedImgEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360LinkedImgEntity> mLinkedImgEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mLinkedImgEntityList = new ArrayList<Ad360LinkedImgEntity>();
            Ad360LinkedImgEntity mLinkedImgEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mLinkedImgEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mLinkedImgEntity != null) {
                    mLinkedImgEntityList.add(mLinkedImgEntity);
                }
            }
        }
        return mLinkedImgEntityList;
    }

    public static Ad360LinkedImgEntity parseJsonObject(JSONObject jsonObject) {
        Ad360LinkedImgEntity mLinkedImgEntity = null;

        // Null input gives null, which Ad360NativeEntity stores when "linked_img" holds something
        // other than an object.
        if (jsonObject != null) {
            mLinkedImgEntity = new Ad360LinkedImgEntity();
            // LINKED_IMG
            mLinkedImgEntity.setUrl(JSONUtils.optString(jsonObject, "url"));
            // -1 marks a missing or non-numeric size; {"url":"b","height":300} gives width -1 and
            // height 300.
            mLinkedImgEntity.setWidth(jsonObject.optInt("width", -1));
            mLinkedImgEntity.setHeight(jsonObject.optInt("height", -1));
        }
        return mLinkedImgEntity;
    }
}
