/*
 * Holds one HTML-form ad response from the KDXF DSP and turns it into the SDK's ad model.
 * parseJsonObject reads the ad type, the HTML markup, the package name and six lists of tracking
 * URLs from a JSONObject. Each list is extracted by KDXFResponseEntity.parseEventUrl under its own
 * key. generateZZAdEntityList then takes a parsed instance plus the DSP config and wraps the whole
 * HTML in a single ZZAdEntity, so the list it returns never holds more than one element.
 */
package com.zz.sdk.core.common.dsp.kdxf.response.html;

import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.dsp.BaseResponseEntity;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.kdxf.response.KDXFResponseEntity;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>科大讯飞DSP拉取Html类型数据结果实体类</p>
 *
 */
public class KDXFHtmlEntity {

	/** 广告类型 */
	private String mAdType;

	/** Html代码 */
	private String mHtml;

	/** 包名 */
	private String mPackageName;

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

	/**
	 * Every field stays null until a setter or parseJsonObject fills it.
	 */
	public KDXFHtmlEntity(){}

	public String getAdType() {
		return mAdType;
	}

	public void setAdType(String adType) {
		mAdType = adType;
	}

	public String getHtml() {
		return mHtml;
	}

	public void setHtml(String html) {
		mHtml = html;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		mPackageName = packageName;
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

	/**
	 * <p>从JSONObject中的解析数据</p>
	 * 
	 * @param jsonObject 待解析的对象
	 * 
	 * @return 返回从JSONObject中的解析数据
	 */
	public static KDXFHtmlEntity parseJsonObject(JSONObject jsonObject) {
		// Stays null for a null input, so callers must check the result; generateZZAdEntityList
		// does this and logs an error.
		KDXFHtmlEntity entity = null;
		if(jsonObject != null) {
			entity = new KDXFHtmlEntity();
			entity.setAdType(JSONUtils.optString(jsonObject, "adtype"));
			entity.setHtml(JSONUtils.optString(jsonObject, "html"));
			entity.setPackageName(JSONUtils.optString(jsonObject, "package_name"));
			// The tracking lists are read the same way, each under its own key, and whatever
			// parseEventUrl returns for an absent key is stored as is.
			entity.setImprUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "impr_url"));
			entity.setClickUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "click_url"));
			entity.setInstDownStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downstart_url"));
			entity.setInstDownSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_downsucc_url"));
			entity.setInstInstallStartUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installstart_url"));
			entity.setInstInstallSuccUrlList(KDXFResponseEntity.parseEventUrl(jsonObject, "inst_installsucc_url"));
		}
		return entity;
	}
	
	/**
	 * <p>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型</p>
	 * 
	 * @param htmlEntity 科大讯飞响应的Html格式数据
	 * @param dspConfigInfoEntity DSP实体类
	 * 
	 * @return 返回根据科大讯飞响应的Html格式数据生成ZZAdEntity类型
	 */
	public static List<ZZAdEntity> generateZZAdEntityList(KDXFHtmlEntity htmlEntity, DspConfigInfoEntity dspConfigInfoEntity) {
		// Null, not an empty list, is returned when either argument is null or the HTML is empty,
		// and callers tell failure from success by that null.
		List<ZZAdEntity> zzAdEntityList = null;

		if(htmlEntity == null || dspConfigInfoEntity == null) {
			LogUtils.e("DSP", 
					"<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, KDXFHtmlEntity["+htmlEntity+"]或DspConfigInfoEntity["+dspConfigInfoEntity+"]为空.");
		} else {
			String newHtml = htmlEntity.getHtml(); 
			
			// TextUtils.isEmpty treats null and "" alike, so a response without markup yields no
			// ad at all rather than an entity with blank content.
			if(TextUtils.isEmpty(newHtml)) {
				LogUtils.e("DSP", 
						"<DSP拉取>根据科大讯飞响应的Html格式数据生成ZZAdEntity类型失败, Html代码为空.");
			} else {
				zzAdEntityList = new ArrayList<ZZAdEntity>();

				// 用一个ZZAdEntity封装整个Html
				ZZAdEntity zzAdEntity = new ZZAdEntity();
				// An HTML ad carries no separate id, title, description, image or icon here, so
				// these are blanked and the sizes and version code are set to -1. Only the action
				// type and the package name come from the response.
				zzAdEntity.setAdId("");
				zzAdEntity.setActionType(KDXFResponseEntity.getActionType(htmlEntity.getAdType()));
				zzAdEntity.setTitle("");
				zzAdEntity.setDesc("");
				zzAdEntity.setImgUrl("");
				zzAdEntity.setWidth(-1);
				zzAdEntity.setHeight(-1);
				zzAdEntity.setIconUrl("");
				zzAdEntity.setPackageName(htmlEntity.getPackageName());
				zzAdEntity.setVersionCode(-1);
				
				zzAdEntity.setHtml(newHtml);
				// getViewType receives the entity as filled so far, including the HTML set just
				// above, so this call must stay after setHtml.
				zzAdEntity.setViewType(BaseResponseEntity.getViewType(-1, zzAdEntity, dspConfigInfoEntity));
				zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

				// Each tracked event maps one-to-one from a parsed list through
				// StatisticsUtils.createEventUrlForGet, while the open and active events are set
				// to null.
				zzAdEntity.setEventShowUrlList(StatisticsUtils.createEventUrlForGet(htmlEntity.getImprUrlList()));
				zzAdEntity.setEventClickUrlList(StatisticsUtils.createEventUrlForGet(htmlEntity.getClickUrlList()));
				zzAdEntity.setEventOpenUrlList(null);
				zzAdEntity.setEventStartDownloadUrlList(StatisticsUtils.createEventUrlForGet(htmlEntity.getInstDownStartUrlList()));
				zzAdEntity.setEventDownloadSuccessUrlList(StatisticsUtils.createEventUrlForGet(htmlEntity.getInstDownSuccUrlList()));
				zzAdEntity.setEventInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(htmlEntity.getInstInstallSuccUrlList()));
				zzAdEntity.setEventActiveUrlList(null);

				// Exactly one entity is added. For example, an input whose html is "<div>..</div>"
				// and which has two impression URLs gives a list of size 1 whose show list is
				// built from those two URLs.
				zzAdEntityList.add(zzAdEntity);
			}
		}
		return zzAdEntityList;
	}
}
