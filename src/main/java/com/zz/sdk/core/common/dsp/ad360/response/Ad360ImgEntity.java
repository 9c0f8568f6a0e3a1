/*
 * Parses an image descriptor, a URL with width and height, which Ad360NativeEntity reads from its
 * "img" key as the main image. parseJsonArray applies the same per-object parse to each array
 * element.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360ImgEntity {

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
     * Returns null for a null or empty array; otherwise only the elements that are JSON objects.
     */
    public static List<Ad360ImgEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360ImgEntity> mImgEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mImgEntityList = new ArrayList<Ad360ImgEntity>();
            Ad360ImgEntity mImgEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mImgEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mImgEntity != null) {
                    mImgEntityList.add(mImgEntity);
                }
            }
        }
        return mImgEntityList;
    }

    public static Ad360ImgEntity parseJsonObject(JSONObject jsonObject) {
        Ad360ImgEntity mImgEntity = null;

        if (jsonObject != null) {
            mImgEntity = new Ad360ImgEntity();
            // IMG
            mImgEntity.setUrl(JSONUtils.optString(jsonObject, "url"));
            // Width and height fall back to -1 when missing or not numeric, so a negative size
            // means it was not sent; {"url":"a","width":640} gives width 640 and height -1.
            mImgEntity.setWidth(jsonObject.optInt("width", -1));
            mImgEntity.setHeight(jsonObject.optInt("height", -1));
        }
        return mImgEntity;
    }
}
