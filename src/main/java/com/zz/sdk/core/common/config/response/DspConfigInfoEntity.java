/*
 * Parses DSP slot configurations sent by the config server and stores each one in the DSP config
 * table as raw JSON. It later reads them back per ad group as entities that sort from high to low
 * priority. parseJsonArrayToDB writes rows through DspConfigInfoTable. queryDspConfigInfoForDB
 * reads the rows of customer type 1 and passes them to convDspConfigInfoModelToEntity, which
 * parses the stored JSON again. The "ext" part is kept as a string and parsed lazily by the first
 * getter that needs it, while the weight and position fields are filled only through their
 * setters.
 */
package com.zz.sdk.core.common.config.response;

import android.database.Cursor;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.DataBaseHelper;
import com.zz.sdk.core.common.database.model.DspConfigInfoModel;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DSP配置信息: 配置服务器下发的单个DSP广告位配置(DSP标识、广告类型、优先级、有效时间段及扩展参数),
 * 保存在Dsp配置信息表中, 按优先级从高到低排序.
 */
public class DspConfigInfoEntity implements Comparable<DspConfigInfoEntity>, Serializable {

    private static final long serialVersionUID = 1L;

    /** 配置ID */
    private String mConfigId;
    /** Dsp标识 */
    private String mDspId;
    /** 广告类型 1：横幅，2：插屏，3：开屏，4：原生 */
    private int mDspType;
    /** 优先级(5~10) */
    private int mPriority;
    /** DSP广告位ID */
    private String mAdSoltId;
    /** 是否开启二次请求 */
    private boolean mOpenSecondReq;
    /** 有效时间段开始时间(毫秒, 0为不限) */
    private long mStartTime;
    /** 有效时间段结束时间(毫秒, 0为不限) */
    private long mEndTime;
    /** 扩展参数Json */
    private String mExtInfo;
    /** 扩展参数对象, 不参与序列化, 需要时由mExtInfo重建 */
    private transient DspExtInfoEntity mDspExtInfoEntity;

    /** 筛选DSP用的权重值及取值区间 */
    private int mWeightValue;
    /**
     * Start and end of this entity's slice of the weight range; this class only stores them for
     * whoever runs the selection.
     */
    private int mStartPosition;
    private int mEndPosition;

    public String getConfigId() {
        return mConfigId;
    }

    public String getDspId() {
        return mDspId;
    }

    public int getDspType() {
        return mDspType;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getAdSoltId() {
        return mAdSoltId;
    }

    public boolean isOpenSecondReq() {
        return mOpenSecondReq;
    }

    /**
     * 获取有效时间段(用于日志).
     */
    public String getAvailablePeriod() {
        // Prints the raw millisecond bounds, including 0 for an open side.
        return "[" + mStartTime + ", " + mEndTime + "]";
    }

    /**
     * 当前时间是否在有效时间段内.
     */
    public boolean isAvailablePeriod() {
        long now = System.currentTimeMillis();
        // A bound of 0 or below means no limit on that side, and both ends are inclusive; with
        // start 0 and end 1000, a now of 999 gives true and a now of 1001 gives false.
        return (mStartTime <= 0 || now >= mStartTime) && (mEndTime <= 0 || now <= mEndTime);
    }

    public int getWeightValue() {
        return mWeightValue;
    }

    public void setWeightValue(int weightValue) {
        mWeightValue = weightValue;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int startPosition) {
        mStartPosition = startPosition;
    }

    public int getEndPosition() {
        return mEndPosition;
    }

    public void setEndPosition(int endPosition) {
        mEndPosition = endPosition;
    }

    /**
     * 获取扩展参数对象.
     */
    private DspExtInfoEntity getDspExtInfo() {
        // The result is cached, so the JSON is parsed at most once per instance; because the field
        // is transient, a deserialized copy parses it again on first use.
        if (mDspExtInfoEntity == null) {
            DspExtInfoEntity extInfoEntity = null;
            try {
                // A missing or malformed ext string throws here and is only logged.
                extInfoEntity = DspExtInfoEntity.parseJsonObject(new JSONObject(mExtInfo));
            } catch (Throwable e) {
                LogUtils.printStackTrace(e);
            }
            // An empty DspExtInfoEntity stands in when parsing failed, so getDspExtInfo never
            // returns null and the ext getters below can call it directly.
            mDspExtInfoEntity = (extInfoEntity != null) ? extInfoEntity : new DspExtInfoEntity();
        }
        return mDspExtInfoEntity;
    }

    /**
     * 请求广告的URL(扩展参数req_url).
     */
    public String getAdUrl() {
        return getDspExtInfo().getAdUrl();
    }

    public String getEventUrl() {
        return getDspExtInfo().getEventUrl();
    }

    /**
     * DSP分配的应用ID(扩展参数app_id).
     */
    public String getDspAppId() {
        return getDspExtInfo().getAppId();
    }

    public String getAppName() {
        return getDspExtInfo().getAppName();
    }

    public String getPackageName() {
        return getDspExtInfo().getPackageName();
    }

    public int getAppVersionCode() {
        return getDspExtInfo().getAppVersionCode();
    }

    public String getAppVersionName() {
        return getDspExtInfo().getAppVersionName();
    }

    public String getSecretKey() {
        return getDspExtInfo().getSecretKey();
    }

    public String getDitch() {
        return getDspExtInfo().getDitch();
    }

    public String getPlatformId() {
        return getDspExtInfo().getPlatformId();
    }

    public String getPosId() {
        return getDspExtInfo().getPosId();
    }

    public String getToKen() {
        return getDspExtInfo().getToKen();
    }

    /**
     * 按优先级从高到低排序.
     */
    @Override
    public int compareTo(DspConfigInfoEntity another) {
        // Compares the other priority against this one, which reverses natural order: with this at
        // 10 and the other at 5, 5.compareTo(10) gives -1, so 10 sorts first.
        return Integer.valueOf(another.mPriority).compareTo(mPriority);
    }

    @Override
    public String toString() {
        return "ConfigId[" + mConfigId + "], DspId[" + mDspId + "], DspType[" + mDspType
                + "], Priority[" + mPriority + "], AdSoltId[" + mAdSoltId + "], OpenSecondReq["
                + mOpenSecondReq + "], AvailablePeriod" + getAvailablePeriod() + ", Ext[" + mExtInfo + "]";
    }

    /**
     * 解析单个DSP配置Json.
     */
    private static DspConfigInfoEntity parseJsonObject(JSONObject jsonObject) {
        DspConfigInfoEntity entity = new DspConfigInfoEntity();
        entity.mConfigId = JSONUtils.optString(jsonObject, "configId");
        entity.mDspId = JSONUtils.optString(jsonObject, "dspId");
        // Missing numeric keys fall back to 0 through optInt and optLong.
        entity.mDspType = jsonObject.optInt("dspType");
        entity.mPriority = jsonObject.optInt("priority");
        entity.mAdSoltId = JSONUtils.optString(jsonObject, "adSlotId");
        // Only the value 1 turns second requests on; 0, a missing key or any other number leaves
        // them off.
        entity.mOpenSecondReq = jsonObject.optInt("openSecondReq") == 1;
        entity.mStartTime = jsonObject.optLong("startTime");
        entity.mEndTime = jsonObject.optLong("endTime");
        JSONObject extJsonObject = jsonObject.optJSONObject("ext");
        // ext is kept as its JSON text, or null when it is absent or not an object, and is parsed
        // only when an ext getter is first called.
        entity.mExtInfo = (extJsonObject != null) ? extJsonObject.toString() : null;
        return entity;
    }

    /**
     * 解析配置服务器下发的DSP配置列表, 保存到Dsp配置信息表(配置Json原样保存在CONFIG_INFO).
     *
     * @param configsJsonArray DSP配置列表
     * @param customerType     客户端类型(1: 真实展示)
     */
    public static void parseJsonArrayToDB(JSONArray configsJsonArray, int customerType) {
        // A null or empty array returns before any database access, leaving the stored configs
        // untouched.
        if (configsJsonArray == null || configsJsonArray.length() <= 0) {
            return;
        }

        List<DspConfigInfoModel> modelList = new ArrayList<DspConfigInfoModel>();
        for (int i = 0; i < configsJsonArray.length(); i++) {
            JSONObject configJsonObj = configsJsonArray.optJSONObject(i);
            // Elements that are not JSON objects are skipped, not counted as errors.
            if (configJsonObj == null) {
                continue;
            }
            DspConfigInfoEntity entity = parseJsonObject(configJsonObj);

            DspConfigInfoModel model = new DspConfigInfoModel();
            model.setConfigId(entity.mConfigId);
            // configVersion is read from the raw element because the entity itself does not keep
            // it.
            model.setConfigVersion(configJsonObj.optLong("configVersion"));
            model.setDspId(entity.mDspId);
            // The app ID lives in the ext JSON, so this call triggers the lazy ext parse on the
            // temporary entity.
            model.setAppId(entity.getDspAppId());
            model.setPriority(entity.mPriority);
            // The whole element is stored, so convDspConfigInfoModelToEntity can rebuild every
            // field from this column later.
            model.setConfigInfo(configJsonObj.toString());
            model.setCustomerType(customerType);
            modelList.add(model);
        }

        LogUtils.d("DSP_CONFIG", "<DSP配置>保存DSP配置信息, 条数[" + modelList.size() + "].");
        // The list can be empty here when no element was an object, and it is still handed to the
        // table.
        DspConfigInfoTable.getInstance().insertDspConfigInfo(modelList);
    }

    /**
     * 查询广告组对应的可真实展示的DSP配置信息.
     *
     * @param groupId 广告组ID
     * @return DSP配置信息列表, 无数据时为null
     */
    public static List<DspConfigInfoEntity> queryDspConfigInfoForDB(long groupId) {
        // AD_GROUP_IDS以"|g1|g2|"形式保存
        String selection = DspConfigInfoTable.CUSTOMER_TYPE + " = ? AND " + DspConfigInfoTable.AD_GROUP_IDS + " LIKE ?";
        // The first argument fixes customer type 1; the pattern wraps the ID in pipes, so group 12
        // becomes "%|12|%", which matches "|5|12|" but not "|112|".
        String[] selectionArgs = new String[] { "1", "%|" + groupId + "|%" };

        List<DspConfigInfoModel> modelList = new ArrayList<DspConfigInfoModel>();
        Cursor cursor = null;
        try {
            // Only three columns are read, because everything else is rebuilt by parsing
            // CONFIG_INFO again.
            cursor = DataBaseHelper.getInstance(DspAdManager.getInstance().getContext()).query(DspConfigInfoTable.TABLE_NAME,
                    new String[] { DspConfigInfoTable.CONFIG_ID, DspConfigInfoTable.PRIORITY, DspConfigInfoTable.CONFIG_INFO },
                    selection, selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                DspConfigInfoModel model = new DspConfigInfoModel();
                model.setConfigId(cursor.getString(cursor.getColumnIndex(DspConfigInfoTable.CONFIG_ID)));
                model.setPriority(cursor.getInt(cursor.getColumnIndex(DspConfigInfoTable.PRIORITY)));
                model.setConfigInfo(cursor.getString(cursor.getColumnIndex(DspConfigInfoTable.CONFIG_INFO)));
                modelList.add(model);
            }
        } catch (Throwable e) {
            // On a database error the rows read so far are kept and still converted, and the
            // cursor is closed in finally either way.
            LogUtils.u("DSP", "<DSP数据库>查询广告组[" + groupId + "]Dsp配置信息异常.", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return convDspConfigInfoModelToEntity(modelList);
    }

    /**
     * 把数据库的Dsp配置信息转换为DspConfigInfoEntity.
     *
     * @return DSP配置信息列表, 无可转换数据时为null
     */
    public static List<DspConfigInfoEntity> convDspConfigInfoModelToEntity(List<DspConfigInfoModel> modelList) {
        List<DspConfigInfoEntity> entityList = null;
        if (modelList != null) {
            for (DspConfigInfoModel model : modelList) {
                try {
                    // Fields are first taken from the stored JSON; then config ID and priority are
                    // overwritten with the column values, so the table columns win over the JSON.
                    DspConfigInfoEntity entity = parseJsonObject(new JSONObject(model.getConfigInfo()));
                    entity.mConfigId = model.getConfigId();
                    entity.mPriority = model.getPriority();
                    // The list is created only on the first success, which is why the method
                    // returns null rather than an empty list when nothing converts.
                    if (entityList == null) {
                        entityList = new ArrayList<DspConfigInfoEntity>();
                    }
                    entityList.add(entity);
                } catch (Throwable e) {
                    // A row whose JSON fails to parse is logged and skipped, and the remaining
                    // rows still convert.
                    LogUtils.e("DSP_CONFIG", "<DSP配置>转换Dsp配置信息[" + model.getConfigId() + "]异常.", e);
                }
            }
        }
        return entityList;
    }
}
