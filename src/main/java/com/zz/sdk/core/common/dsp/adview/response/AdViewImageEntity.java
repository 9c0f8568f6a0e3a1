/*
 * Holds one image's URL and pixel size taken from JSON. parseJsonArray maps each object element
 * through parseJsonObject, which reads 'url', 'w' and 'h'.
 */
package com.zz.sdk.core.common.dsp.adview.response;

import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片信息实体类
 *
 */
public class AdViewImageEntity {
	private String mUrl;
	/**
	 * Taken from 'w' and set to 0 when the key is missing or not a number, so a missing width
	 * can't be told apart from a width of 0; mHeight works the same way with 'h'.
	 */
	private int mWidth;
	private int mHeight;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	/**
	 * 根据JSONObject创建实体数组
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return 实体数组
	 */
	public static List<AdViewImageEntity> parseJsonArray(JSONArray jsonArray) {
		// Null for a null or empty array; elements that are not objects are skipped, so
		// [{"url":"a"}, "b"] yields a one-element list.
		List<AdViewImageEntity> adViewImageEntityList = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			AdViewImageEntity adViewImageEntity = null;

			adViewImageEntityList = new ArrayList<AdViewImageEntity>();
			for (int i = 0; i < jsonArray.length(); i++) {
				adViewImageEntity = parseJsonObject(jsonArray.optJSONObject(i));
				if (adViewImageEntity != null) {
					adViewImageEntityList.add(adViewImageEntity);
				}
			}
		}
		return adViewImageEntityList;
	}

	/**
	 * 根据JSONObject创建实体
	 *
	 * @param jsonObject
	 *            JSONObject
	 * @return 实体
	 */
	public static AdViewImageEntity parseJsonObject(JSONObject jsonObject) {
		AdViewImageEntity adViewImageEntity = null;
		// Null input gives null, while any object, even an empty one, gives an entity.
		if (jsonObject != null) {
			adViewImageEntity = new AdViewImageEntity();
			adViewImageEntity.setUrl(JSONUtils.optString(jsonObject, "url"));
			adViewImageEntity.setWidth(jsonObject.optInt("w", 0));
			adViewImageEntity.setHeight(jsonObject.optInt("h", 0));
		}
		return adViewImageEntity;
	}
}
