/*
 * Turns ad objects from a JSON response into AdViewAdInfoEntity instances. parseJsonArray calls
 * parseJsonObject for each element, and parseJsonObject copies the plain fields using fallback
 * keys and defaults, then builds the tracking URL lists. Each tracking list goes through
 * StatisticsUtils.createEventUrlForGet and then handleMacroUrl, which fills the coordinate,
 * {UUID}, {LONGITUDE} and {LATITUDE} macros. Those values are read once per ad through
 * DspAdManager.getInstance().getContext(). The nested 'native' object is handed to
 * AdViewNativeEntity.parseJsonObject.
 */
package com.zz.sdk.core.common.dsp.adview.response;

import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告信息实体
 *
 */
public class AdViewAdInfoEntity {

	/**
	 * 浏览器打开
	 */
	protected static final int ACTION_TYPE_BROWER = 1;
	/**
	 * 应用下载
	 */
	protected static final int ACTION_TYPE_DOWNLOAD = 2;

	/**
	 * 静态banner
	 */
	protected static final int CREATIVE_TYPE_BANNER_IMAGE = 0;
	/**
	 * 图文
	 */
	protected static final int CREATIVE_TYPE_IMAGE_TEXT = 2;
	/**
	 * 插屏
	 */
	protected static final int CREATIVE_TYPE_INTERSTITIAL_IMAGE = 3;
	/**
	 * HTML广告
	 */
	protected static final int CREATIVE_TYPE_HTML = 4;
	/**
	 * 开屏广告
	 */
	protected static final int CREATIVE_TYPE_OPENING_IMAGE = 5;
	/**
	 * 文本
	 */
	protected static final int CREATIVE_TYPE_TEXT = 1;
	/**
	 * 原始信息
	 */
	protected static final int CREATIVE_TYPE_NATIVE = 8;

	private String mPosId;
	/**
	 * Taken from 'act' and set to ACTION_TYPE_BROWER when the key is missing or not an int;
	 * together with mAlType it decides whether the conversion-link URLs are generated.
	 */
	private int mActionType;
	/**
	 * Taken from 'at' and set to CREATIVE_TYPE_TEXT when absent, so an ad with no creative type is
	 * handled as text.
	 */
	private int mCreativeType;
	private String mHtmlCode;
	private String mSize;
	private String mIconUrl;
	private String mContent;
	private String mTitle;
	private List<String> mPicUrlList;
	/**
	 * Taken from 'altype' with default 0; the conversion-link URLs are added only when this is 1
	 * and the action is ACTION_TYPE_DOWNLOAD.
	 */
	private int mAlType;
	private String mDeepLinkUrl;
	/**
	 * Taken from 'al', or from 'fallback' when 'al' is absent or empty.
	 */
	private String mDetailUrl;
	/**
	 * Impression URLs built from the 'es' object, keyed by Long values converted from its keys,
	 * with macros already filled; stays null when 'es' is missing.
	 */
	private Map<Long, List<String>> mShowUrlMap;
	/**
	 * Download-start tracking URLs from 'surl'; when the conversion-link rule applies, a generated
	 * URL sits at index 0, and the list then exists even without 'surl'.
	 */
	private List<String> mDownStartUrlList;
	/**
	 * Download-success URLs from 'furl', with the same index-0 rule as mDownStartUrlList.
	 */
	private List<String> mDownSuccUrlList;
	/**
	 * Install-success URLs from 'iurl', with the same index-0 rule as mDownStartUrlList.
	 */
	private List<String> mInstallSuccUrlList;
	private List<String> mActiveUrlList;
	private AdViewNativeEntity mNative;
	/**
	 * Click tracking URLs from 'ec', macros filled.
	 */
	private List<String> mClickUrlList;

	public String getPosId() {
		return mPosId;
	}

	public void setPosId(String mPosId) {
		this.mPosId = mPosId;
	}

	public int getActionType() {
		return mActionType;
	}

	public void setActionType(int mActionType) {
		this.mActionType = mActionType;
	}

	public int getCreativeType() {
		return mCreativeType;
	}

	public void setCreativeType(int mCreativeType) {
		this.mCreativeType = mCreativeType;
	}

	public String getHtmlCode() {
		return mHtmlCode;
	}

	public void setHtmlCode(String mHtmlCode) {
		this.mHtmlCode = mHtmlCode;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String mSize) {
		this.mSize = mSize;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public List<String> getPicUrlList() {
		return mPicUrlList;
	}

	public void setPicUrlList(List<String> mPicUrlList) {
		this.mPicUrlList = mPicUrlList;
	}

	public int getAlType() {
		return mAlType;
	}

	public void setAlType(int mAlType) {
		this.mAlType = mAlType;
	}

	public String getDeepLinkUrl() {
		return mDeepLinkUrl;
	}

	public void setDeepLinkUrl(String mDeepLinkUrl) {
		this.mDeepLinkUrl = mDeepLinkUrl;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	public void setDetailUrl(String mDetailUrl) {
		this.mDetailUrl = mDetailUrl;
	}

	public Map<Long, List<String>> getShowUrlMap() {
		return mShowUrlMap;
	}

	public void setShowUrlMap(Map<Long, List<String>> mShowUrlMap) {
		this.mShowUrlMap = mShowUrlMap;
	}

	public List<String> getDownStartUrlList() {
		return mDownStartUrlList;
	}

	public void setDownStartUrlList(List<String> mDownStartUrlList) {
		this.mDownStartUrlList = mDownStartUrlList;
	}

	public List<String> getDownSuccUrlList() {
		return mDownSuccUrlList;
	}

	public void setDownSuccUrlList(List<String> mDownSuccUrlList) {
		this.mDownSuccUrlList = mDownSuccUrlList;
	}

	public List<String> getInstallSuccUrlList() {
		return mInstallSuccUrlList;
	}

	public void setInstallSuccUrlList(List<String> mInstallSuccUrlList) {
		this.mInstallSuccUrlList = mInstallSuccUrlList;
	}

	public List<String> getActiveUrlList() {
		return mActiveUrlList;
	}

	public void setActiveUrlList(List<String> mActiveUrlList) {
		this.mActiveUrlList = mActiveUrlList;
	}

	public AdViewNativeEntity getNative() {
		return mNative;
	}

	public void setNative(AdViewNativeEntity mNative) {
		this.mNative = mNative;
	}

	public List<String> getClickUrlList() {
		return mClickUrlList;
	}

	public void setClickUrlList(List<String> mClickUrlList) {
		this.mClickUrlList = mClickUrlList;
	}

	/**
	 * 根据JSONObject创建实体数组
	 *
	 * @param jsonArray
	 *            JSONArray
	 * @return 实体数组
	 */
	public static List<AdViewAdInfoEntity> parseJsonArray(JSONArray jsonArray) {
		// Stays null for a null or empty array, so callers must handle null as well as an empty
		// list.
		List<AdViewAdInfoEntity> adViewAdInfoEntityList = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			AdViewAdInfoEntity adViewAdInfoEntity = null;

			adViewAdInfoEntityList = new ArrayList<AdViewAdInfoEntity>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for elements that are not objects, parseJsonObject
				// returns null for them and the check skips them; for example [{...}, 3] yields a
				// one-element list.
				adViewAdInfoEntity = parseJsonObject(jsonArray.optJSONObject(i));
				if (adViewAdInfoEntity != null) {
					adViewAdInfoEntityList.add(adViewAdInfoEntity);
				}
			}
		}
		return adViewAdInfoEntityList;
	}

	/**
	 * 根据JSONObject创建实体
	 *
	 * @param jsonObject
	 *            JSONObject
	 * @return 实体
	 */
	public static AdViewAdInfoEntity parseJsonObject(JSONObject jsonObject) {
		// Null input gives null, but any non-null object gives an entity even when every key is
		// missing.
		AdViewAdInfoEntity adViewAdInfoEntity = null;
		if (jsonObject != null) {
			adViewAdInfoEntity = new AdViewAdInfoEntity();
			adViewAdInfoEntity.setPosId(JSONUtils.optString(jsonObject, "posId"));
			adViewAdInfoEntity.setActionType(jsonObject.optInt("act", ACTION_TYPE_BROWER));
			adViewAdInfoEntity.setCreativeType(jsonObject.optInt("at", CREATIVE_TYPE_TEXT));
			adViewAdInfoEntity.setHtmlCode(JSONUtils.optString(jsonObject, "xs"));
			adViewAdInfoEntity.setSize(JSONUtils.optString(jsonObject, "as"));
			adViewAdInfoEntity.setIconUrl(JSONUtils.optString(jsonObject, "aic"));
			// TextUtils.isEmpty covers both null and "", so 'adLogo' is used when 'aic' is absent
			// or empty; the title check below falls back from 'ati' to 'ast' the same way.
			if (TextUtils.isEmpty(adViewAdInfoEntity.getIconUrl())) {
				adViewAdInfoEntity.setIconUrl(JSONUtils.optString(jsonObject, "adLogo"));
			}
			adViewAdInfoEntity.setContent(JSONUtils.optString(jsonObject, "ate"));
			adViewAdInfoEntity.setTitle(JSONUtils.optString(jsonObject, "ati"));
			if (TextUtils.isEmpty(adViewAdInfoEntity.getTitle())) {
				adViewAdInfoEntity.setTitle(JSONUtils.optString(jsonObject, "ast"));
			}
			// Without 'api' the picture list stays null rather than empty.
			if (jsonObject.has("api")) {
				adViewAdInfoEntity.setPicUrlList(StringUtils.jsonArrayConvertList(jsonObject
						.optJSONArray("api")));
			}
			adViewAdInfoEntity.setAlType(jsonObject.optInt("altype", 0));
			adViewAdInfoEntity.setDeepLinkUrl(JSONUtils.optString(jsonObject, "dl"));
			adViewAdInfoEntity.setDetailUrl(JSONUtils.optString(jsonObject, "al"));
			if (TextUtils.isEmpty(adViewAdInfoEntity.getDetailUrl())) {
				adViewAdInfoEntity.setDetailUrl(JSONUtils.optString(jsonObject, "fallback"));
			}
			// Read here but used only at the end, once the download and install lists exist.
			String gdtUrl = JSONUtils.optString(jsonObject, "gdt_conversion_link");

			// ------宏替换所用参数---------------------------
			String uuid = ZZHttpParameUtils.getIMEI(DspAdManager.getInstance().getContext());
			Double[] location = ZZHttpParameUtils.getLocation(DspAdManager.getInstance().getContext());
			// Both stay "0" when no location comes back or it has fewer than two values; index 0
			// is longitude and index 1 latitude, so {116.4, 39.9} gives "116.4" and "39.9".
			String longitude = "0";
			String latitude = "0";
			if (location != null && location.length > 1) {
				longitude = String.valueOf(location[0]);
				latitude = String.valueOf(location[1]);
			}
			// ------宏替换所用参数---------------------------

			if (jsonObject.has("surl")) {
				// Every tracking key follows this path: JSON array to list, then
				// createEventUrlForGet, then macro filling; a missing key leaves the list null.
				adViewAdInfoEntity.setDownStartUrlList(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("surl"))),
						uuid, longitude, latitude));
			}
			if (jsonObject.has("furl")) {
				adViewAdInfoEntity.setDownSuccUrlList(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("furl"))),
						uuid, longitude, latitude));
			}
			if (jsonObject.has("iurl")) {
				adViewAdInfoEntity.setInstallSuccUrlList(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("iurl"))),
						uuid, longitude, latitude));
			}
			if (jsonObject.has("ourl")) {
				adViewAdInfoEntity.setActiveUrlList(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("ourl"))),
						uuid, longitude, latitude));
			}
			if (jsonObject.has("native")) {
				// The native part is stored as parsed, without macro handling.
				adViewAdInfoEntity.setNative(AdViewNativeEntity.parseJsonObject(jsonObject.optJSONObject("native")));
			}
			if (jsonObject.has("ec")) {
				adViewAdInfoEntity.setClickUrlList(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonArrayConvertList(jsonObject.optJSONArray("ec"))),
						uuid, longitude, latitude));
			}
			if (jsonObject.has("es")) {
				// The Map overload of handleMacroUrl fills every list in the impression map.
				adViewAdInfoEntity.setShowUrlMap(handleMacroUrl(
						StatisticsUtils.createEventUrlForGet(StringUtils.jsonObjectConvertMap(jsonObject.optJSONObject("es"))),
						uuid, longitude, latitude));
			}

			// Runs after surl, furl and iurl are parsed so the generated URLs are put in front of
			// them. It needs download action, altype 1 and a non-null gdtUrl holding the action
			// macro.
			if (adViewAdInfoEntity.getActionType() == ACTION_TYPE_DOWNLOAD
					&& adViewAdInfoEntity.getAlType() == 1
					&& gdtUrl != null
					&& gdtUrl.indexOf("__ACTION_ID__") >= 0) {
				// 下载开始
				String downloadStart = gdtUrl.replaceAll("__ACTION_ID__", "5");
				// A missing list is created here so the generated URL is still recorded; for
				// example, gdtUrl "x?a=__ACTION_ID__" puts "x?a=5" first. These URLs are added
				// after macro filling, so any {UUID}-style macro in gdtUrl stays unreplaced.
				List<String> surlList = adViewAdInfoEntity.getDownStartUrlList();
				if (surlList == null) {
					surlList = new ArrayList<String>();
				}
				surlList.add(0, downloadStart);
				adViewAdInfoEntity.setDownStartUrlList(surlList);

				// 下载成功
				String downloadSucc = gdtUrl.replaceAll("__ACTION_ID__", "7");
				List<String> furlList = adViewAdInfoEntity.getDownSuccUrlList();
				if (furlList == null) {
					furlList = new ArrayList<String>();
				}
				furlList.add(0, downloadSucc);
				adViewAdInfoEntity.setDownSuccUrlList(furlList);

				// 安装成功
				String installSucc = gdtUrl.replaceAll("__ACTION_ID__", "6");
				List<String> iurlList = adViewAdInfoEntity.getInstallSuccUrlList();
				if (iurlList == null) {
					iurlList = new ArrayList<String>();
				}
				iurlList.add(0, installSucc);
				adViewAdInfoEntity.setInstallSuccUrlList(iurlList);
			}
		}
		return adViewAdInfoEntity;
	}

	/**
	 * 对url参数中所有宏的处理
	 */
	private static Map<Long, List<String>> handleMacroUrl(Map<Long, List<String>> navigationList,
												   String uuid, String longitude, String latitude) {
		// Builds a new HashMap by passing each list through the List overload; null or empty maps
		// come back unchanged, and on any Throwable the original map is returned. Because the List
		// overload edits lists in place, the original map and the new map share the same list
		// objects.
		if (navigationList != null && !navigationList.isEmpty()) {
			try {
				Map<Long, List<String>> result = new HashMap<Long, List<String>>();
				Iterator<Map.Entry<Long, List<String>>> it = navigationList.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Long, List<String>> entry = it.next();
					List<String> temp = entry.getValue();
					temp = handleMacroUrl(temp, uuid, longitude, latitude);
					result.put(entry.getKey(), temp);
				}
				navigationList = result;
			} catch (Throwable e) {
			}
		}
		return navigationList;
	}

	/*
	 * 对url参数中所有宏的处理
	 */
	private static List<String> handleMacroUrl(List<String> navigationList,
												 String uuid, String longitude, String latitude) {
		// Rewrites the given list in place with set and returns that same list; null lists, empty
		// lists and empty entries are left as they are.
		if (navigationList != null && !navigationList.isEmpty()) {
			String url = null;
			for (int i = 0; i < navigationList.size(); i++) {
				url = navigationList.get(i);
				if (!TextUtils.isEmpty(url)) {
					// 实际点击坐标宏替换
					if (url.indexOf("{ABSOLUTE_COORD}") >= 0) {
						url = url
								.replaceAll("\\{ABSOLUTE_COORD\\}",
										"{down_x:__DOWN_X_A__, down_y:__DOWN_Y_A__, up_x:__UP_X_A__, up_y:__UP_Y_A__}");
					}

					// 相对坐标宏替换
					if (url.indexOf("{RELATIVE_COORD}") >= 0) {
						url = url
								.replaceAll("\\{RELATIVE_COORD\\}",
										"{down_x:__DOWN_X__, down_y:__DOWN_Y__, up_x:__UP_X__, up_y:__UP_Y__}");
					}

					// uuid宏替换
					if (url.indexOf("{UUID}") >= 0) {
						// replaceAll replaces every occurrence, and the braces are escaped because
						// the pattern is a regex; for example "t?id={UUID}&lon={LONGITUDE}" with
						// uuid "abc" and longitude "116.4" becomes "t?id=abc&lon=116.4".
						url = url.replaceAll("\\{UUID\\}", uuid);
					}

					// 经度宏替换
					if (url.indexOf("{LONGITUDE}") >= 0) {
						url = url.replaceAll("\\{LONGITUDE\\}",
								longitude);
					}

					// 纬度宏替换
					if (url.indexOf("{LATITUDE}") >= 0) {
						url = url.replaceAll("\\{LATITUDE\\}", latitude);
					}
					// Only non-empty URLs are written back; the others keep their slot unchanged.
					navigationList.set(i, url);
				}
			}
		}
		return navigationList;
	}
}
