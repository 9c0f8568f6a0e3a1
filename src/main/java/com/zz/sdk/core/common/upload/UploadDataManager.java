/*
 * Uploads stored statistics records to the server, at most once per five minutes. The last upload
 * time is kept both in a field and in preferences. uploadStatisticsInfo checks that interval and
 * the network, records the time, and then, on a background thread, resends batches that failed
 * before and pages through new records 100 at a time. handleStatisticsInfo turns each batch into
 * JSON through createUploadStatisticsInfo and sends it with uploadData. On an "ok" or "200" reply
 * it deletes the batch from the table and confirms it through StatisticsConfirmUtils.
 */
package com.zz.sdk.core.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.database.model.LogInfoModel;
import com.zz.sdk.core.common.database.model.StatisticsInfoModel;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpParameUtils;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.core.common.statistics.StatisticsConfirmUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DateUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;
import com.zz.sdk.framework.utils.ZipUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传数据管理
 */
public class UploadDataManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UploadDataManager sInstance;

    //上次上传统计数据时间
    private long mLastUploadStatisticsTime;
    //上次上传日志时间
    private long mLastUploadLogTime;
    //上次上传广告资源信息时间
    private long mLastUploadAdInfoTime;

    private long mLastUploadClickInfoTime;

    private UploadDataManager() {

    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static UploadDataManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadDataManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadDataManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 上传统计数据
     */
    public synchronized void uploadStatisticsInfo() {
        // Being synchronized and stamping the time before the async work starts means a second
        // caller within five minutes is turned away, even while the first upload is still running.
        if (!isAccordUploadStatisticsInfo() || !NetworkUtils.isNetworkOK(getContext()))
            return;
        // The time is saved before uploading, so a failed upload still waits the full interval;
        // saving it in preferences lets the interval carry across restarts, because
        // isAccordUploadStatisticsInfo reloads it when the field is zero.
        mLastUploadStatisticsTime = System.currentTimeMillis();
        PreferencesManager.getInstance().putLongValue(
                "last_upload_statistics_time",
                mLastUploadStatisticsTime);

        final StatisticsInfoTable statisticsInfoTable = StatisticsInfoTable.getInstance();

        ThreadExecutorProxy.runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                //先上传失败的数据
                Map<String, List<StatisticsInfoModel>> uploadInfoMap = statisticsInfoTable.
                        queryUploadFailInfo();
                // Batches from earlier failed uploads are sent before any new records are read.
                handleStatisticsInfo(uploadInfoMap, "上次上传失败的");
                LogUtils.e("DSP_UPLOAD",
                        "<DSP上传>上传上次上传失败的统计数据结束.");
                List<StatisticsInfoModel> lastUploadStatisticsInfoList = null;
                //再上传最新的
                do {
                    // Asks for up to 100 new records per pass; handleStatisticsInfo is called
                    // before the empty check because it returns at once on a null or empty map.
                    uploadInfoMap = statisticsInfoTable
                            .queryStatisticsInfo(100);
                    handleStatisticsInfo(uploadInfoMap, "");

                    if (uploadInfoMap == null || uploadInfoMap.isEmpty()) break;
                    lastUploadStatisticsInfoList = null;
                    // Only the first entry of the returned map decides whether to loop: exactly
                    // 100 records repeats the query, while fewer ends it, for example a list of 37
                    // stops after that pass.
                    Iterator<Map.Entry<String, List<StatisticsInfoModel>>> iterator =
                            uploadInfoMap.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<String, List<StatisticsInfoModel>> entry = iterator.next();
                        if (entry != null) {
                            lastUploadStatisticsInfoList = entry.getValue();
                        }
                    }
                } while (lastUploadStatisticsInfoList != null
                        && lastUploadStatisticsInfoList.size() ==
                        100);
                LogUtils.e("DSP_UPLOAD",
                        "<DSP上传>上传统计数据结束, 最后一次上传统计数据条数:[" +
                                (lastUploadStatisticsInfoList == null ? "-1" :
                                        lastUploadStatisticsInfoList.size()) + "].");
                if (lastUploadStatisticsInfoList != null) {
                    lastUploadStatisticsInfoList.clear();
                }
            }
        });
    }

    /**
     * 处理统计数据
     */
    private void handleStatisticsInfo(Map<String, List<StatisticsInfoModel>> uploadInfoMap,
                                      String tag) {
        // Each map key is a batch number and each batch is sent as its own request, so one batch
        // failing does not stop the rest.
        if (uploadInfoMap == null || uploadInfoMap.isEmpty()) return;
        for (Map.Entry<String, List<StatisticsInfoModel>> entry : uploadInfoMap.entrySet()) {
            if (entry == null) continue;
            String uploadHotNumber = entry.getKey();
            String uploadData = StringUtils.toString(
                    createUploadStatisticsInfo(uploadHotNumber, entry.getValue()));
            String url = ZZHttpParameUtils
                    .getFullHttpUrl("/ps/dspofferlineStatNew.do");

            String resultStr = uploadData(getContext(), url, uploadData);
            LogUtils.d("DSP_STATISTICS", "<DSP上传>通过链接[" + url + "]上传"
                    + tag + "统计数据" + (TextUtils.isEmpty(resultStr) ? "失败" : "成功") + ", " +
                    "上传批次号[" + uploadHotNumber + "], 响应结果:[" + resultStr + "], 上传的数据::->" +
                    uploadData);
            // An empty reply counts as a failure, and the batch is left in the table untouched.
            if (TextUtils.isEmpty(resultStr)) continue;
            try {
                String status = resultStr;
                // A reply of exactly "200" is accepted as it is. Any other reply is parsed as JSON
                // and its status field is lower-cased, so {"status":"OK"} becomes "ok". A reply
                // that is not JSON keeps its raw text and fails the check below.
                if (!"200".equals(status)) {
                    try {
                        JSONObject jsonObj = new JSONObject(resultStr);
                        if (jsonObj.has("status")) {
                            status = JSONUtils.optString(jsonObj,
                                    "status");
                            status = StringUtils.toLowerCase(status);
                        }
                    } catch (Throwable t) {
                        LogUtils.e("DSP_STATISTICS", "<DSP上传>采用JSON方式解析上传" + tag
                                + "统计数据响应信息异常, 响应数据:" + resultStr, t);
                    }
                }

                // Deletion uses the same batch number that was sent as adCountSeq, and that number
                // is then passed on as the seq to confirm.
                if ("ok".equals(status) || "200".equals(status)) {
                    boolean deleteResult = StatisticsInfoTable.getInstance()
                            .deleteStatisticsInfo(uploadHotNumber);
                    LogUtils.i("DSP_STATISTICS",
                            "<DSP上传>上传" + tag + "统计数据成功, 通过批次号[" + uploadHotNumber
                                    + "]删除DB数据" +
                                    (deleteResult ? "成功" : "失败") + ".");
                    //上传统计接口确认
                    StatisticsConfirmUtils.uploadStatisticsConfirmInfo(getContext(),
                            "/ps/offlineStatConfirm.do", uploadHotNumber);
                } else {
                    LogUtils.u("DSP", "<DSP上传>上传" + tag + "统计数据失败, 数据批次号[" +
                            uploadHotNumber + "], 失败原因:" + resultStr + ".");
                }
            } catch (Throwable t) {
                LogUtils.u("DSP", "<DSP上传>解析上传" + tag + "统计数据响应数据异常, " +
                        "响应数据:" + resultStr, t);
            }
        }
    }

    /**
     * 基础上传数据
     * 可用于上传统计、日志等
     *
     * @return 返回上传结果, 如果失败, 返回null
     */
    public static String uploadData(final Context context, String uploadUrl, String uploadData) {
        // Returns null on any missing input or exception, so callers such as handleStatisticsInfo
        // treat an empty result as failure.
        if (context == null || TextUtils.isEmpty(uploadUrl)
                || TextUtils.isEmpty(uploadData)) {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败, 上传的Context[" +
                    context + "]或Url[" + uploadUrl + "]或数据[" + uploadData + "]为空.");
            return null;
        }

        try {
            Map<String, String> map = new HashMap<String, String>();
            // The payload goes through ZipUtils.encodeZip, and checkSum carries the CRC of the
            // text before encoding.
            map.put("data", ZipUtils.encodeZip(uploadData));
            map.put("checkSum", String.valueOf(ZipUtils.getCRC
                    (uploadData)));
            // Returns the response from sendHttpRequestForSync, called here from the background
            // task in uploadStatisticsInfo.
            return ZZHttpRequestUtils.sendHttpRequestForSync(context, null, uploadUrl,
                    1, map, true);
        } catch (Throwable t) {
            LogUtils.e("DSP_UPLOAD", "<DSP上传>上传数据失败, 处理上传业务时异常, " +
                    "上传的Url[" + uploadUrl + "], 数据[16842798].", t);
        }

        return null;
    }

    /**
     * 是否符合上传统计数据条件, 即是上传超过5分钟
     */
    private boolean isAccordUploadStatisticsInfo() {
        // A zero field means no time has been recorded in this process yet, so the saved value is
        // loaded, and a missing key gives 0; 300000 ms is five minutes.
        if (mLastUploadStatisticsTime <= 0) {
            mLastUploadStatisticsTime = PreferencesManager.getInstance().getLongValue(
                    "last_upload_statistics_time", 0);
        }
        return DateUtils.isTimeOut(mLastUploadStatisticsTime,
                300000L);
    }

    /**
     * 是否符合上传日志条件, 即是上传超过1小时
     */
    private boolean isAccordUploadLogInfo() {
        // Same pattern with its own field and preference key; 3600000 ms is one hour.
        if (mLastUploadLogTime <= 0) {
            mLastUploadLogTime = PreferencesManager.getInstance().getLongValue(
                    "last_upload_log_time", 0);
        }
        return DateUtils.isTimeOut(mLastUploadLogTime,
                3600000L);
    }

    /**
     * 是否符合上传广告资源信息条件 即上传超过30分钟
     */
    private boolean isAccordUploadAdInfo() {
        // Same pattern again; 1800000 ms is thirty minutes.
        if (mLastUploadAdInfoTime <= 0) {
            mLastUploadAdInfoTime = PreferencesManager.getInstance().getLongValue(
                    "last_upload_ad_info_time", 0);
        }
        return DateUtils.isTimeOut(mLastUploadAdInfoTime,
                1800000L);
    }

    /**
     * 创建上传的统计数据
     */
    private JSONObject createUploadStatisticsInfo(String uploadHotNumber,
                                                  List<StatisticsInfoModel> statisticsInfoList) {
        // An empty batch yields null instead of a body with an empty list.
        if (statisticsInfoList == null || statisticsInfoList.isEmpty()) return null;
        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject();
            paramObj.put("channelId",
                    ZZHttpParameUtils.getChannelId(getContext()));
            paramObj.put("subChannelId",
                    ZZHttpParameUtils.getSubChannelId(getContext()));
            paramObj.put("mid", ZZHttpParameUtils
                    .getMId(getContext()));
            paramObj.put("appid",
                    ZZHttpParameUtils.getAppId(getContext()));
            paramObj.put("imei",
                    ZZHttpParameUtils.getIMEI(getContext()));
            paramObj.put("imsi",
                    ZZHttpParameUtils.getIMSI(getContext()));
            paramObj.put("network",
                    ZZHttpParameUtils.getNetworkName(getContext()));
            paramObj.put("cardType",
                    ZZHttpParameUtils.getSimType(getContext()));
            paramObj.put("simOp",
                    ZZHttpParameUtils.getSimOperator(getContext()));
            paramObj.put("geoStr",
                    ZZHttpParameUtils.getAGGeo());

            JSONObject adCountObj = new JSONObject();
            JSONArray adCountArray = new JSONArray();
            JSONObject adInfoObj = null;
            ZZAdEntity zzAdEntity = null;
            for (StatisticsInfoModel infoModel : statisticsInfoList) {
                // Records without ad info are skipped, so the array can hold fewer entries than
                // the batch.
                if (infoModel == null || TextUtils.isEmpty(infoModel.getAdInfo())) continue;
                // Reset on each record so that a record failing inside the try is skipped instead
                // of adding the previous record's object again.
                adInfoObj = null;
                try {
                    JSONObject jsonObj = new JSONObject(infoModel.getAdInfo());
                    zzAdEntity = ZZAdEntity.parseJsonObjectForDB(jsonObj);
                    if (zzAdEntity == null) continue;
                    adInfoObj = new JSONObject();
                    adInfoObj.put("adId", zzAdEntity.getAdId());
                    adInfoObj.put("adName", zzAdEntity.getTitle());
                    adInfoObj.put("pkgName", zzAdEntity.getPackageName());
                    adInfoObj.put("configid", zzAdEntity.getConfigId());
                    adInfoObj.put("subdspid", zzAdEntity.getSubDspId());
                    adInfoObj.put("subDspAppid",
                            zzAdEntity.getSubDspAppId());
                    adInfoObj.put("dsptype",
                            zzAdEntity.getDspType());
                    // dspcatalog is -1 when the action type is not positive, 2 for action type 3
                    // or 4, and 1 for any other positive type; for example, 1 gives 1 and 4 gives
                    // 2.
                    int dspCatalog = -1;
                    if (zzAdEntity.getActionType() > 0) {
                        if (zzAdEntity.getActionType() == 3
                                || zzAdEntity.getActionType() == 4) {
                            dspCatalog = 2;
                        } else {
                            dspCatalog = 1;
                        }
                    }
                    adInfoObj.put("dspcatalog", dspCatalog);
                    adInfoObj.put("adType",
                            zzAdEntity.getGroupType());
                    adInfoObj.put("adGroupId", zzAdEntity.getGroupId());
                    try {
                        // The stored event info goes in as a JSON array when it parses, and as the
                        // raw string otherwise.
                        adInfoObj.put("statNodes",
                                new JSONArray(infoModel.getEventInfo()));
                    } catch (Throwable t) {
                        LogUtils.printStackTrace(t);
                        adInfoObj.put("statNodes",
                                infoModel.getEventInfo());
                    }
                } catch (Exception e) {
                    // A record whose ad info is not valid JSON, or fails while being built, is
                    // logged and left out of the batch.
                    LogUtils.e("DSP_UPLOAD", "<DSP上传>统计数据添加到上传列表失败, " +
                            "统计数据信息::->" + (zzAdEntity == null ? "null" : zzAdEntity
                            .toString()), e);
                }
                if (adInfoObj == null) continue;
                adCountArray.put(adInfoObj);
            }

            adCountObj.put("adCountList",
                    adCountArray);
            // The batch number goes in adCountSeq, the same value later used to delete the rows
            // and to confirm.
            adCountObj.put("adCountSeq",
                    uploadHotNumber);
            paramObj.put("adCounts", adCountObj);
            paramObj.put("version",
                    "2.3.9");
            paramObj.put("versionDate",
                    "20180104");
        } catch (Exception e) {
            LogUtils.e("DSP_UPLOAD",
                    "<DSP上传>上传统计数据失败, 创建请求参数异常.", e);
            return null;
        }

        return paramObj;
    }

    /**
     * 创建上传日志信息
     */
    private JSONObject createUploadLogInfo(List<LogInfoModel> logInfoList) {
        JSONObject paramObj = null;
        //暂时不上传日志
        return paramObj;
    }

    /**
     * Every context here comes from the DspAdManager singleton; uploadData rejects a null context,
     * and StatisticsConfirmUtils rejects one as well.
     */
    private Context getContext() {
        return DspAdManager.getInstance().getContext();
    }
}
