/*
 * Parses the native creative material inside an adm block: main image, optional linked image,
 * title, logo and description. parseJsonObject reads logo and desc as strings and passes "img",
 * "linked_img" and "title" to Ad360ImgEntity, Ad360LinkedImgEntity and Ad360TitleEntity. The
 * single object it returns to Ad360AdmEntity gives rendering code every piece of the native ad.
 */
package com.zz.sdk.core.common.dsp.ad360.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ad360NativeEntity {

    /**
     * Image, linked image and title can each be null, either when their key is absent or when its
     * value is not a JSON object.
     */
    private Ad360ImgEntity mImg; // 原始图
    private Ad360LinkedImgEntity mLinkedImg; // 关联图（可为空）
    private Ad360TitleEntity mTitle; // 标题
    /**
     * Logo is a plain string here, with no size, unlike the two image fields.
     */
    private String mLogo; // logo
    private String mDesc; // 描述

    public Ad360ImgEntity getImg() {
        return mImg;
    }

    public void setImg(Ad360ImgEntity img) {
        this.mImg = img;
    }

    public Ad360LinkedImgEntity getLinkedImg() {
        return mLinkedImg;
    }

    public void setLinkedImg(Ad360LinkedImgEntity linkedImg) {
        this.mLinkedImg = linkedImg;
    }

    public Ad360TitleEntity getTitle() {
        return mTitle;
    }

    public void setTitle(Ad360TitleEntity title) {
        this.mTitle = title;
    }

    public String getLogo() {
        return mLogo;
    }

    public void setLogo(String logo) {
        this.mLogo = logo;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    /**
     * Null for a null or empty array; otherwise only the object elements, in order.
     */
    public static List<Ad360NativeEntity> parseJsonArray(JSONArray jsonArray) {
        List<Ad360NativeEntity> mNativeEntityList = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            mNativeEntityList = new ArrayList<Ad360NativeEntity>();
            Ad360NativeEntity mNativeEntity;
            for (int i = 0; i < jsonArray.length(); i++) {
                mNativeEntity = parseJsonObject(jsonArray.optJSONObject(i));
                if (mNativeEntity != null) {
                    mNativeEntityList.add(mNativeEntity);
                }
            }
        }
        return mNativeEntityList;
    }

    public static Ad360NativeEntity parseJsonObject(JSONObject jsonObject) {
        Ad360NativeEntity mNativeEntity = null;

        if (jsonObject != null) {
            mNativeEntity = new Ad360NativeEntity();
            // NATIVE
            if (jsonObject.has("img")) {
                mNativeEntity.setImg(Ad360ImgEntity.parseJsonObject(jsonObject.optJSONObject("img")));
            }
            if (jsonObject.has("linked_img")) {
                mNativeEntity.setLinkedImg(Ad360LinkedImgEntity.parseJsonObject(jsonObject.optJSONObject("linked_img")));
            }
            if (jsonObject.has("title")) {
                mNativeEntity.setTitle(Ad360TitleEntity.parseJsonObject(jsonObject.optJSONObject("title")));
            }
            mNativeEntity.setLogo(JSONUtils.optString(jsonObject, "logo"));
            mNativeEntity.setDesc(JSONUtils.optString(jsonObject, "desc"));
        }
        return mNativeEntity;
    }
}
