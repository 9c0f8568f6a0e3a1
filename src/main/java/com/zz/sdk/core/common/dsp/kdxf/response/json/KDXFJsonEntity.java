/*
 * Holds a JSON-form KDXF DSP response, made up of a session id, a declared batch count and a list
 * of material entries, and converts it into SDK ad models. parseJsonObject reads the top-level
 * fields and hands the batch_ma array to KDXFMaterialEntity.parseJsonArray. generateZZAdEntityList
 * then maps each non-null material to one ZZAdEntity, and all of them share the same DSP config
 * object.
 */
package com.zz.sdk.core.common.dsp.kdxf.response.json;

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
 * <p>科大讯飞DSP拉取Json类型数据结果实体类</p>
 *
 */
public class KDXFJsonEntity {
	
	/** 会话ID */
	private String mSessionId;

	/** 素材个数 */
	private int mBatchCnt;

	/** 素材实体类列表 */
	private List<KDXFMaterialEntity> mMaterialList;
	
	/**
	 * Fields stay null or 0 until setters or parseJsonObject fill them.
	 */
	public KDXFJsonEntity(){}

	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	public int getBatchCnt() {
		return mBatchCnt;
	}

	public void setBatchCnt(int batchCnt) {
		mBatchCnt = batchCnt;
	}

	public List<KDXFMaterialEntity> getMaterialList() {
		return mMaterialList;
	}

	public void setMaterialList(List<KDXFMaterialEntity> materialList) {
		mMaterialList = materialList;
	}
	
	/**
	 * <p>从JSONObject中的解析数据</p>
	 * 
	 * @param jsonObject 待解析的对象
	 * 
	 * @return 返回从JSONObject中的解析数据
	 */
	public static KDXFJsonEntity parseJsonObject(JSONObject jsonObject) {
		KDXFJsonEntity entity = null;
		if(jsonObject != null) {
			entity = new KDXFJsonEntity();
			entity.setSessionId(JSONUtils.optString(jsonObject, "sessionid"));
			// optInt gives -1 when batch_cnt is absent or not a number.
			entity.setBatchCnt(jsonObject.optInt("batch_cnt", -1));
			// Without batch_ma the material list stays null, which generateZZAdEntityList treats
			// the same as an empty list.
			if(jsonObject.has("batch_ma")) {
				entity.setMaterialList(KDXFMaterialEntity.parseJsonArray(jsonObject.optJSONArray("batch_ma")));
			}
		}
		return entity;
	}

	/**
	 * <p>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型</p>
	 * 
	 * @param jsonEntity 科大讯飞响应的Json格式数据
	 * @param dspConfigInfoEntity DSP实体类
	 * 
	 * @return 返回根据科大讯飞响应的Json格式数据生成ZZAdEntity类型
	 */
	public static List<ZZAdEntity> generateZZAdEntityList(KDXFJsonEntity jsonEntity, DspConfigInfoEntity dspConfigInfoEntity) {
		// Returns null when either argument is null or there is no material. Otherwise it returns
		// a list, which is still empty if every material entry is null.
		List<ZZAdEntity> zzAdEntityList = null;

		if(jsonEntity == null || dspConfigInfoEntity == null) {
			LogUtils.e("DSP", 
					"<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, KDXFJsonEntity["+jsonEntity+"]或DspConfigInfoEntity["+dspConfigInfoEntity+"]为空.");
		} else {
			List<KDXFMaterialEntity> materialEntityList = jsonEntity.getMaterialList();

			if(materialEntityList == null || materialEntityList.isEmpty()) {
				LogUtils.e("DSP", 
						"<DSP拉取>根据科大讯飞响应的Json格式数据生成ZZAdEntity类型失败, 广告信息列表为空.");
			} else {
				zzAdEntityList = new ArrayList<ZZAdEntity>();

				// Declared outside the loop, but reassigned from each material before use, so no
				// icon carries over from one entry to the next.
				String iconUrl = null;
				for(KDXFMaterialEntity entity : materialEntityList) {
					if(entity != null) {
						ZZAdEntity zzAdEntity = new ZZAdEntity();
						zzAdEntity.setAdId("");
						zzAdEntity.setActionType(KDXFResponseEntity.getActionType(entity.getAdType()));
						zzAdEntity.setTitle(entity.getTitle());
						zzAdEntity.setDesc(entity.getSubTitle());
						zzAdEntity.setImgUrl(entity.getImageUrl());
						zzAdEntity.setWidth(entity.getAdWidth());
						zzAdEntity.setHeight(entity.getAdHeight());

						// 根据素材是否存在ICON为依据来决定使用图标类型
						iconUrl = entity.getIconUrl();
						// Falls back to the right icon when icon is null or empty, so an entry
						// that has only right_icon_url still gets an icon.
						if(TextUtils.isEmpty(iconUrl)) {
							iconUrl = entity.getRightIconUrl();
						}
						zzAdEntity.setIconUrl(iconUrl);

						// 设置包名
						zzAdEntity.setPackageName(entity.getPackageName());
						// 版本号（目前Json格式，不涉及）
						zzAdEntity.setVersionCode(-1);
						zzAdEntity.setHtml("");
						zzAdEntity.setDetailUrl(entity.getLandingUrl());
						zzAdEntity.setDeepLink(entity.getDeepLink());
						// The download URL is the landing URL itself, read back from the entity
						// just set.
						zzAdEntity.setDownloadUrl(zzAdEntity.getDetailUrl());
						zzAdEntity.setClickText(entity.getClickText());
						// The view type is computed only after the texts, icon and links are set,
						// because getViewType receives this filled entity. When it yields 42, the
						// icon is overwritten with the right icon, even if that one is empty.
						zzAdEntity.setViewType(BaseResponseEntity.getViewType(-1, zzAdEntity, dspConfigInfoEntity));
						if(zzAdEntity.getViewType() == 42) {
							zzAdEntity.setIconUrl(entity.getRightIconUrl());
						}
						zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);

						// Tracking lists map one-to-one through createEventUrlForGet, as in the
						// HTML form, with the open and active events set to null.
						zzAdEntity.setEventShowUrlList(StatisticsUtils.createEventUrlForGet(entity.getImprUrlList()));
						zzAdEntity.setEventClickUrlList(StatisticsUtils.createEventUrlForGet(entity.getClickUrlList()));
						zzAdEntity.setEventOpenUrlList(null);
						zzAdEntity.setEventStartDownloadUrlList(StatisticsUtils.createEventUrlForGet(entity.getInstDownStartUrlList()));
						zzAdEntity.setEventDownloadSuccessUrlList(StatisticsUtils.createEventUrlForGet(entity.getInstDownSuccUrlList()));
						zzAdEntity.setEventInstallSuccessUrlList(StatisticsUtils.createEventUrlForGet(entity.getInstInstallSuccUrlList()));
						zzAdEntity.setEventActiveUrlList(null);

						zzAdEntityList.add(zzAdEntity);
					}
				}
			}
		}
		return zzAdEntityList;
	}
}
