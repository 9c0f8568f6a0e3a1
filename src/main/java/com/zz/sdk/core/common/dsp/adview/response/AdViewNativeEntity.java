/*
 * Builds a native ad's icon, images and texts from a JSON object, handing each image to
 * AdViewImageEntity and using alternate keys when the first ones are empty.
 * AdViewAdInfoEntity.parseJsonObject calls it with the 'native' object and stores the result.
 */
package com.zz.sdk.core.common.dsp.adview.response;

import android.text.TextUtils;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 原生广告信息实体类
 *
 */
public class AdViewNativeEntity {
	/**
	 * Parsed from 'icon', or from 'logo' when that gives nothing.
	 */
	private AdViewImageEntity mIcon;
	private List<AdViewImageEntity> mImageList;
	private String mTitle;
	private String mDesc;
	private String mClickBtnText;

	public AdViewImageEntity getIcon() {
		return mIcon;
	}

	public void setIcon(AdViewImageEntity mIcon) {
		this.mIcon = mIcon;
	}

	public List<AdViewImageEntity> getImageList() {
		return mImageList;
	}

	public void setImageList(List<AdViewImageEntity> mImageList) {
		this.mImageList = mImageList;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getClickBtnText() {
		return mClickBtnText;
	}

	public void setClickBtnText(String mClickBtnText) {
		this.mClickBtnText = mClickBtnText;
	}

	/**
	 * 根据JSONObject创建实体
	 * 
	 * @param jsonObject
	 *            JSONObject
	 * @return 实体
	 */
	public static AdViewNativeEntity parseJsonObject(JSONObject jsonObject) {
		AdViewNativeEntity zzNativeEntity = null;
		if (jsonObject != null) {
			zzNativeEntity = new AdViewNativeEntity();
			if (jsonObject.has("icon")) {
				zzNativeEntity.setIcon(AdViewImageEntity.parseJsonObject(jsonObject.optJSONObject("icon")));
			}
			// getIcon() is null both when 'icon' is missing and when its value is not an object,
			// since parseJsonObject returns null then; either case falls back to 'logo'.
			if (zzNativeEntity.getIcon() == null && jsonObject.has("logo")) {
				zzNativeEntity.setIcon(AdViewImageEntity.parseJsonObject(jsonObject.optJSONObject("logo")));
			}
			if (jsonObject.has("images")) {
				// Stays null when 'images' is absent, is not an array, or is an empty array.
				zzNativeEntity.setImageList(AdViewImageEntity.parseJsonArray(jsonObject.optJSONArray("images")));
			}
			zzNativeEntity.setTitle(JSONUtils.optString(jsonObject, "title"));
			zzNativeEntity.setDesc(JSONUtils.optString(jsonObject, "desc"));
			// 'desc2' is used only when 'desc' is absent or empty, since TextUtils.isEmpty covers
			// both null and "".
			if (TextUtils.isEmpty(zzNativeEntity.getDesc())) {
				zzNativeEntity.setDesc(JSONUtils.optString(jsonObject,"desc2"));
			}
			zzNativeEntity.setClickBtnText(JSONUtils.optString(jsonObject,"ctatext"));
		}
		return zzNativeEntity;
	}
}
