/*
 * Holds one ad material from the batch_ma array of a KDXF JSON response: texts, icons, image size,
 * landing and deep links, six lists of tracking URLs and a source mark. parseJsonArray walks the
 * array and passes each element to parseJsonObject, which fills the fields through their setters.
 * String fields are read with JSONUtils.optString, and tracking lists with
 * KDXFResponseEntity.parseEventUrl. KDXFJsonEntity.generateZZAdEntityList later reads these
 * getters to build one ZZAdEntity per material.
 */
package com.zz.sdk.core.common.dsp.kdxf.response.json;

import com.zz.sdk.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.zz.sdk.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>科大讯飞DSP拉取Json类型数据结果中具体的广告素材信息对应的实体类</p>
 *
 */
public class KDXFMaterialEntity {

	/** 广告类型 */
	private String mAdType;

	/** 广告针对的包名 */
	private String mPackageName;

	/** 标题 */
	private String mTitle;

	/** 副标题 */
	private String mSubTitle;

	/** 行动文案 */
	private String mClickText;

	/** 右 ICON */
	private String mRightIconUrl;

	/** 素材宽度 */
	private int mAdWidth;

	/** 素材高度 */
	private int mAdHeight;

	/** 图片url */
	private String mImageUrl;

	/** 图标地址 */
	private String mIconUrl;

	/** 落地页 */
	private String mLandingUrl;

	/** deeplink */
	private String mDeepLink;

	/** 展示监测地址列表 */
	private List<String> mImprUrlList;

	/** 点击监测地址列表 */
	private List<String> mClickUrlList;

	/** 客户端开始下载素材方监测地址 */
	private List<String> mInstDownStartUrlList;

	/** 客户端素材下载完成方监测地址 */
	private List<String> mInstDownSuccUrlList;

	/** 客户端开始安装方监测地址 */
	private List<String> mInstInstallStartUrlList;

	/** 客户端安装完成方监测地址 */
	private List<String> mInstInstallSuccUrlList;

	/** 广告来源标识 */
	private String mAdSourceMark;
	
	/**
	 * Every field stays null or 0 until a setter or parseJsonObject fills it.
	 */
	public KDXFMaterialEntity(){}

	public String getAdType() {
		return mAdType;
	}

	public void setAdType(String adType) {
		mAdType = adType;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setSubTitle(String subTitle) {
		mSubTitle = subTitle;
	}

	public String getClickText() {
		return mClickText;
	}

	public void setClickText(String clickText) {
		mClickText = clickText;
	}

	/**
	 * KDXFJsonEntity uses this as the icon fallback, and also in place of the icon when the
	 * derived view type is 42.
	 */
	public String getRightIconUrl() {
		return mRightIconUrl;
	}

	public void setRightIconUrl(String rightIconUrl) {
		mRightIconUrl = rightIconUrl;
	}

	/**
	 * -1 when the w key is absent or not numeric, as parseJsonObject sets it.
	 */
	public int getAdWidth() {
		return mAdWidth;
	}

	public void setAdWidth(int adWidth) {
		mAdWidth = adWidth;
	}

	/**
	 * -1 when the h key is absent or not numeric, as parseJsonObject sets it.
	 */
	public int getAdHeight() {
		return mAdHeight;
	}

	public void setAdHeight(int adHeight) {
		mAdHeight = adHeight;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	/**
	 * KDXFJsonEntity tries this first and falls back to getRightIconUrl when it is null or empty.
	 */
	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl(String iconUrl) {
		mIconUrl = iconUrl;
	}

	/**
	 * KDXFJsonEntity copies this into both the detail URL and the download URL of the ad.
	 */
	public String getLandingUrl() {
		return mLandingUrl;
	}

	public void setLandingUrl(String landingUrl) {
		mLandingUrl = landingUrl;
	}

	public String getDeepLink() {
		return mDeepLink;
	}

	public void setDeepLink(String deepLink) {
		mDeepLink = deepLink;
	}

	public List<String> getImprUrlList() {
		return mImprUrlList;
	}

	public void setImprUrlList(List<String> imprUrlList) {
		mImprUrlList = imprUrlList;
	}

	public List<String> getClickUrlList() {
		return mClickUrlList;
	}

	public void setClickUrlList(List<String> clickUrlList) {
		mClickUrlList = clickUrlList;
	}

	public List<String> getInstDownStartUrlList() {
		return mInstDownStartUrlList;
	}

	public void setInstDownStartUrlList(List<String> instDownStartUrlList) {
		mInstDownStartUrlList = instDownStartUrlList;
	}

	public List<String> getInstDownSuccUrlList() {
		return mInstDownSuccUrlList;
	}

	public void setInstDownSuccUrlList(List<String> instDownSuccUrlList) {
		mInstDownSuccUrlList = instDownSuccUrlList;
	}

	public List<String> getInstInstallStartUrlList() {
		return mInstInstallStartUrlList;
	}

	public void setInstInstallStartUrlList(List<String> instInstallStartUrlList) {
		mInstInstallStartUrlList = instInstallStartUrlList;
	}

	public List<String> getInstInstallSuccUrlList() {
		return mInstInstallSuccUrlList;
	}

	public void setInstInstallSuccUrlList(List<String> instInstallSuccUrlList) {
		mInstInstallSuccUrlList = instInstallSuccUrlList;
	}

	public String getAdSourceMark() {
		return mAdSourceMark;
	}

	public void setAdSourceMark(String adSourceMark) {
		mAdSourceMark = adSourceMark;
	}

	/**
	 * <p>从JSONArray中的解析数据</p>
	 * 
	 * @param jsonArray 待解析的对象
	 * 
	 * @return 返回从JSONArray中的解析数据
	 */
	public static List<KDXFMaterialEntity> parseJsonArray(JSONArray jsonArray) {
		// Null, not an empty list, for a null or zero-length array, which gives callers the same
		// outcome as a missing batch_ma.
		List<KDXFMaterialEntity> entityList = null;
		if(jsonArray != null && jsonArray.length() > 0) {
			KDXFMaterialEntity entity = null;
			entityList = new ArrayList<KDXFMaterialEntity>();
			// optJSONObject gives null for an element that is not an object, and such elements are
			// skipped. The result can therefore be shorter than the array: [obj, 5, obj] gives two
			// entities.
			for(int i = 0; i < jsonArray.length(); i++) {
				entity = parseJsonObject(jsonArray.optJSONObject(i));
				if(entity != null) {
					// If no element is an object the list ends up empty rather than null, so
					// callers must handle both cases.
					entityList.add(entity);
				}
			}
		}
		return entityList;
	}
	
	/**
	 * <p>从JSONObject中的解析数据</p>
	 * 
	 * @param jsonObject 待解析的对象
	 * 
	 * @return 返回从JSONObject中的解析数据
	 */
	public static KDXFMaterialEntity parseJsonObject(JSONObject jsonObject) {
		// Null only for a null input; otherwise every field is set, whether or not its key is
		// present.
		KDXFMaterialEntity entity = null;
		if(jsonObject != null) {
			entity = new KDXFMaterialEntity();
			entity.setAdType(JSONUtils.optString(jsonObject, "adtype"));
			entity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
			entity.setTitle(JSONUtils.optString(jsonObject, "title"));
			entity.setSubTitle(JSONUtils.optString(jsonObject, "sub_title"));
			entity.setClickText(JSONUtils.optString(jsonObject, "click_text"));
			entity.setRightIconUrl(JSONUtils.optString(jsonObject, "right_icon_url"));
			// Width and height default to -1 when w or h is absent or not numeric. For example,
			// {"w":640} gives a width of 640 and a height of -1.
			entity.setAdWidth(jsonObject.optInt("w", -1));
			entity.setAdHeight(jsonObject.optInt("h", -1));
			entity.setImageUrl(JSONUtils.optString(jsonObject, "image"));
			entity.setIconUrl(JSONUtils.optString(jsonObject, "icon"));
			entity.setLandingUrl(JSONUtils.optString(jsonObject, "landing_url"));
			entity.setDeepLink(JSONUtils.optString(jsonObject, "deep_link"));
			// The tracking lists use the same keys as the HTML form, and each one is stored
			// exactly as parseEventUrl returns it.
			entity.setImprUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "impr_url"));
			entity.setClickUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "click_url"));
			entity.setInstDownStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downstart_url"));
			entity.setInstDownSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downsucc_url"));
			entity.setInstInstallStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installstart_url"));
			entity.setInstInstallSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installsucc_url"));
			entity.setAdSourceMark(JSONUtils.optString(jsonObject, "ad_source_mark"));
		}
		return entity;
	}
}
