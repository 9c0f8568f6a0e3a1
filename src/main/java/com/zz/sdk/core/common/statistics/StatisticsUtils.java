/*
 * Records advertising events as statistics in two ways: as a JSON copy of the ad entity written to
 * the statistics table under an event code, and as the DSP's tracking URLs for that event, fired
 * over HTTP. Each public upload method picks one or both of these paths. Tracking URLs first go
 * through handleMacroUrl of the manager that DspAdManager returns for the entity's DSP id, when
 * there is one. They then reach the map-based uploader, which queues one pool task per URL with an
 * optional delay and sends it by GET, or by POST for JSON-wrapped entries built by
 * createEventUrlForPost. Most methods that fire URLs stamp the current time on the entity first.
 * Every method is static and shares no mutable state, and a null entity ends most upload methods
 * before any write or request.
 */
package com.zz.sdk.core.common.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.framework.net.NetException;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 增加统计信息的工具包<br/>
 * 辅助工具类
 */
public class StatisticsUtils {

    /**
     * 日志Tag
     */
    private static final String TAG = "DSP_STATISTICS";

    /**
     * 统计事件类型<br/>
     * 请求广告[REQT, 请求广告]<br/>
     */
    private static final String EVENT_TYPE_REQT = "REQT";

    /**
     * 统计事件类型<br/>
     * 请求广告成功[PULL, 请求广告成功]<br/>
     */
    private static final String EVENT_TYPE_PULL = "PULL";

    /**
     * 统计事件类型<br/>
     * 广告图片下载[PDOWM, 广告图片下载]<br/>
     */
    private static final String EVENT_TYPE_PDOWM = "PDOWM";

    /**
     * 统计事件类型<br/>
     * 广告图片下载成功[PDOWMS, 广告图片下载成功]<br/>
     */
    private static final String EVENT_TYPE_PDOWMS = "PDOWMS";

    /**
     * 统计事件类型<br/>
     * 广告图片下载失败[PDOWMF, 广告图片下载失败]<br/>
     */
    private static final String EVENT_TYPE_PDOWMF = "PDOWMF";

    /**
     * 统计事件类型<br/>
     * 二次请求[DSER, 二次请求]<br/>
     */
    private static final String EVENT_TYPE_D_SECOND_REQ = "DSER";

    /**
     * 统计事件类型<br/>
     * 二次请求成功[DSERS, 二次请求成功]<br/>
     */
    private static final String EVENT_TYPE_D_SECOND_REQ_SUCCESS = "DSERS";

    /**
     * 统计事件类型<br/>
     * 二次请求失败[DSERF, 二次请求失败]<br/>
     */
    private static final String EVENT_TYPE_D_SECOND_REQ_FAIL = "DSERF";

    /**
     * 统计事件类型<br/>
     * 广告展示[SHOW, 广告展示]<br/>
     */
    private static final String EVENT_TYPE_SHOW = "SHOW";

    /**
     * 统计事件类型<br/>
     * 广告点击[CLICK, 广告点击]<br/>
     */
    private static final String EVENT_TYPE_CLICK = "CLICK";

    /**
     * 统计事件类型<br/>
     * 应用激活(打开)[OPEN, 应用激活(打开)]<br/>
     */
    private static final String EVENT_TYPE_OPEN = "OPEN";

    /**
     * 统计事件类型<br/>
     * 点击Url跳转[JUMP, 点击Url跳转]<br/>
     */
    private static final String EVENT_TYPE_JUMP = "JUMP";

    /**
     * 统计事件类型<br/>
     * 广告放弃[ABAN, 广告放弃]<br/>
     */
    private static final String EVENT_TYPE_ABAN = "ABAN";

    /**
     * 统计事件类型<br/>
     * 开始下载[DOWN, 开始下载]<br/>
     */
    private static final String EVENT_TYPE_START_DOWNLOAD = "DOWN";

    /**
     * 统计事件类型<br/>
     * 下载失败[DOWNF, 下载失败]<br/>
     */
    private static final String EVENT_TYPE_DOWNLOAD_FAILD = "DOWNF";

    /**
     * 统计事件类型<br/>
     * 下载成功[DOWNS, 下载成功]<br/>
     */
    private static final String EVENT_TYPE_DOWNLOAD_SUCCESS = "DOWNS";

    /**
     * 统计事件类型<br/>
     * 开始安装[INSTL, 开始安装]<br/>
     */
    private static final String EVENT_TYPE_START_INSTALL = "INSTL";

    /**
     * 统计事件类型<br/>
     * 安装成功[INSLS, 安装成功]<br/>
     */
    private static final String EVENT_TYPE_INSTALL_SUCCESS = "INSLS";

    /**
     * 统计事件类型<br/>
     * 安装失败[INSLF, 安装失败]<br/>
     */
    private static final String EVENT_TYPE_INSTALL_FAILD = "INSLF";

    /**
     * 统计事件类型<br/>
     * 忽略安装[FAIL, 忽略安装]<br/>
     */
    private static final String EVENT_TYPE_FAIL = "FAIL";

    /**
     * 统计事件类型<br/>
     * 点击关闭按钮[CANCEL, 点击关闭按钮]<br/>
     */
    private static final String EVENT_TYPE_CANCEL = "CANCEL";

    /**
     * 统计事件类型<br/>
     * 自动关闭广告[AUTOC, 自动关闭广告]<br/>
     */
    private static final String EVENT_TYPE_AUTO_CANCEL = "AUTOC";

    /**
     * 请求方式Key<br/>
     */
    private static final String REQUEST_METHOD_KEY = "RequestMethod";

    /**
     * 请求方式<br/>
     * 请求方式[GET]<br/>
     */
    private static final String REQUEST_METHOD_GET = "GET";
    /**
     * 请求方式<br/>
     * 请求方式[POST]<br/>
     */
    private static final String REQUEST_METHOD_POST = "POST";

    /**
     * 请求地址Key<br/>
     */
    private static final String URL_KEY = "Url";

    /**
     * 请求参数Key<br/>
     */
    private static final String PARAM_KEY = "Param";

    // ----------------------------------------------------------------------------------------------------
    // 统计信息采集器方法 Start
    // ----------------------------------------------------------------------------------------------------
    /**
     * 1.点击关闭按钮[CANCEL, 点击关闭按钮]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadCancel(Context context, ZZAdEntity zzAdEntity) {

        // A null entity only produces an error log, with no row written. Otherwise the event is
        // stored in the table as CANCEL, and no DSP tracking URL is read or fired for it.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_CANCEL + ", 点击关闭按钮]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_CANCEL + ", 点击关闭按钮]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_CANCEL, zzAdEntity);
    }

    /**
     * 1.自动关闭广告[AUTOC, 自动关闭广告]<br/>
     */
    public static void uploadAutoCancel(Context context, ZZAdEntity zzAdEntity) {

        // Unlike the other null checks, a null entity here returns without any error log. A
        // non-null entity is only recorded in the table as AUTOC, with no tracking URLs sent and
        // no event time stamped.
        if (null != zzAdEntity) {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_AUTO_CANCEL + ", 关闭广告]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        } else {
            return;
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_AUTO_CANCEL, zzAdEntity);
    }

    /**
     * 1.忽略安装[FAIL, 忽略安装]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadIgnoreInstall(Context context, ZZAdEntity zzAdEntity) {

        // No other method uses the FAIL code, so any FAIL row in the table comes from this path
        // alone. The path writes to the table only and fires no DSP URLs.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_FAIL + ", 忽略安装]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_FAIL + ", 忽略安装]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_FAIL, zzAdEntity);
    }

    /**
     * 2.请求广告[REQT, 请求广告]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param dspConfigInfoEntity
     *        Dsp配置信息对象
     * @param groupType
     *        广告源类型
     * @param groupId
     *        广告源Id
     */
    public static void uploadAdRequest(Context context, DspConfigInfoEntity dspConfigInfoEntity, int groupType,
            long groupId) {

        // Only the config is checked for null. groupType and groupId are used as given, including
        // zero or negative values.
        if (null == dspConfigInfoEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_REQT + ", 请求广告]失败, Dsp配置信息对象为空.");
            return;
        } else {
            // 构造广告请求数据对象
            ZZAdEntity zzAdEntity = new ZZAdEntity();
            // At request time there is no returned ad, so a new entity is built just to carry the
            // config and the ad source into the log line and the stored JSON.
            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);
            zzAdEntity.setGroupType(groupType);
            zzAdEntity.setGroupId(groupId);

            // The log line is written after the three setters, so it shows the same config, group
            // type and group id that the stored row will contain.
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_REQT + ", 请求广告]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));

            // 广告信息保存至数据库
            addAGEventTrackData(context, EVENT_TYPE_REQT, zzAdEntity);
        }
    }

    /**
     * 3.请求广告成功[PULL, 请求广告成功]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdPull(Context context, ZZAdEntity zzAdEntity) {

        // The success of an ad request is written as a PULL row only. The entity's tracking URL
        // lists are not used for this event.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PULL + ", 请求广告成功]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PULL + ", 请求广告成功]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_PULL, zzAdEntity);
    }

    /**
     * 4.广告图片下载[PDOWM, 广告图片下载]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdImgDownload(Context context, ZZAdEntity zzAdEntity) {

        // The three image-download events (PDOWM, PDOWMS, PDOWMF) share one pattern: a null check,
        // an info log built by printStatisticsInfo, then a table write. They fire no tracking URLs
        // and stamp no event time.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWM + ", 广告图片下载]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWM + ", 广告图片下载]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_PDOWM, zzAdEntity);
    }

    /**
     * 5.广告图片下载成功[PDOWMS, 广告图片下载成功]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdImgDownloadSuccess(Context context, ZZAdEntity zzAdEntity) {

        // This has the same flow as the image-download start event and differs only in the stored
        // code, PDOWMS.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMS + ", 广告图片下载成功]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMS + ", 广告图片下载成功]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_PDOWMS, zzAdEntity);
    }

    /**
     * 6.广告图片下载失败[PDOWMF, 广告图片下载失败]<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdImgDownloadFaild(Context context, ZZAdEntity zzAdEntity) {

        // This has the same flow again and stores PDOWMF. A null entity logs an error and writes
        // nothing.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMF + ", 广告图片下载失败]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_PDOWMF + ", 广告图片下载失败]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_PDOWMF, zzAdEntity);
    }

    /**
     * 7.广告放弃<br/>
     */
    public static void uploadAdAban(Context context, ZZAdEntity zzAdEntity, DspConfigInfoEntity dspConfigInfoEntity) {

        // The event is dropped only when both the ad and the config are missing. Either one alone
        // is enough to record an ABAN row, so abandonment can be logged even before any ad was
        // returned.
        if (null == zzAdEntity && null == dspConfigInfoEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_ABAN + ", 广告放弃]失败, 广告信息对象为空.");
            return;
        }

        // 上报数据对象
        if (null == zzAdEntity) {
            // When there is no ad, an entity carrying only the config is built, as in
            // uploadAdRequest. This replaces the caller's null reference only inside this method.
            zzAdEntity = new ZZAdEntity();
            zzAdEntity.setDspConfigInfo(dspConfigInfoEntity);
        }

        LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_ABAN + ", 广告放弃]"
                            + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_ABAN, zzAdEntity);
    }

    /**
     * 8.广告展示<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdShow(Context context, ZZAdEntity zzAdEntity) {

        // A null entity logs and returns before the event time is stamped, so no show URL fires
        // and no SHOW row is written.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_SHOW + ", 广告展示]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_SHOW + ", 广告展示]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告展示时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // The show event passes a URL map, not a list, so its URLs may carry per-entry delays.
        // Those delays are waited out off the calling thread.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventShowUrlMap()) : zzAdEntity.getEventShowUrlMap()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_SHOW, zzAdEntity);
    }

    /**
     * 9.广告点击<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdClick(Context context, ZZAdEntity zzAdEntity) {

        // A click follows the shared sequence: stamp the current time, fire the click URL list,
        // then write a CLICK row. The stamp happens before handleMacroUrl and the table write, and
        // both of them receive this same entity.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_CLICK + ", 广告点击]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_CLICK + ", 广告点击]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告点击时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // A list reaches the list overload, which files every URL under delay 0. Click URLs are
        // therefore sent as soon as a pool thread runs them, with no sleep.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventClickUrlList()) : zzAdEntity.getEventClickUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_CLICK, zzAdEntity);
    }

    /**
     * 9.广告点击 DeepLink 上报<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadDeepLinkAdClick(Context context, ZZAdEntity zzAdEntity) {

        // This path writes no table row and has no event code. It only fires the deep-link click
        // URLs and does not stamp an event time, so the entity keeps the time left by any earlier
        // event.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[无, 广告DeepLink点击]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[无, 广告DeepLink点击]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // DeepLink 上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // When getDspManagerObject finds no manager for the DSP id, the deep-link list is sent as
        // stored, without going through handleMacroUrl.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventClickDeepLinkUrlList()) : zzAdEntity.getEventClickDeepLinkUrlList()));
    }

    /**
     * 10.点击广告激活(打开)---(点击已安装的广告时, 才上传)<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdOpen(Context context, ZZAdEntity zzAdEntity) {

        // Like the deep-link path, this only sends the open URL list, with no time stamp and no
        // row. The OPEN code is written by uploadAdActive instead.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[无, 打开应用---(点击已安装的广告时, 才上传)]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[无, 打开应用---(点击已安装的广告时, 才上传)]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventOpenUrlList()) : zzAdEntity.getEventOpenUrlList()));
    }

    /**
     * 11.点击Url跳转<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdJump(Context context, ZZAdEntity zzAdEntity) {

        // JUMP is recorded in the table only. No tracking URL list is read for it and no event
        // time is set.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_JUMP + ", 点击Url跳转]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_JUMP + ", 点击Url跳转]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_JUMP, zzAdEntity);
    }

    /**
     * 广告开始下载<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdStartDownload(Context context, ZZAdEntity zzAdEntity) {

        // Stamps the time, fires the start-download URLs, then writes a DOWN row. The call order
        // fixes this sequence of steps, but the URL sends themselves run later on pool threads.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_START_DOWNLOAD + ", 开始下载]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_START_DOWNLOAD + ", 开始下载]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告开始下载时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // The row is written right after the tasks are queued, without waiting for them, so it
        // does not depend on whether any tracking request succeeds.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartDownloadUrlList()) : zzAdEntity.getEventStartDownloadUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_START_DOWNLOAD, zzAdEntity);
    }

    /**
     * 广告下载成功<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdDownloadSuccess(Context context, ZZAdEntity zzAdEntity) {

        // A successful download follows the same three steps and stores DOWNS. A null entity
        // writes nothing and fires nothing.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_SUCCESS + ", 应用下载成功]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_SUCCESS + ", 应用下载成功]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告下载成功时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // The success URL list takes the same list-to-zero-delay path as the click event.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadSuccessUrlList()) : zzAdEntity.getEventDownloadSuccessUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_DOWNLOAD_SUCCESS, zzAdEntity);
    }

    /**
     * 广告下载失败<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdDownloadFaild(Context context, ZZAdEntity zzAdEntity) {

        // A failed download follows the same three steps with its own URL list and stores DOWNF.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_FAILD + ", 下载失败]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_DOWNLOAD_FAILD + ", 下载失败]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告下载失败时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadFailUrlList()) : zzAdEntity.getEventDownloadFailUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_DOWNLOAD_FAILD, zzAdEntity);
    }

    /**
     * 广告开始安装<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdStartInstalled(Context context, ZZAdEntity zzAdEntity, boolean isUploadDsp) {

        // Unlike the similar methods, install-start takes isUploadDsp. When it is false, both the
        // time stamp and the URL firing are skipped, but the INSTL row is still written with the
        // entity as it stands.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_START_INSTALL + ", 开始安装]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_START_INSTALL + ", 开始安装]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 1.Dsp事件上报
        if (isUploadDsp) {

            // 0.广告开始安装时间
            zzAdEntity.setEventTime(System.currentTimeMillis());

            // The manager lookup sits inside the flag branch, so no lookup and no handleMacroUrl
            // call happen when isUploadDsp is false.
            BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
            uploadEventTrackData(context, ((null != dspAdManager)
                ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartInstallUrlList()) : zzAdEntity.getEventStartInstallUrlList()));
        }

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_START_INSTALL, zzAdEntity);
    }

    /**
     * 广告安装成功<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdInstallSuccess(Context context, ZZAdEntity zzAdEntity) {

        // A successful install stamps the time, fires the install-success URL list and stores
        // INSLS, in that order.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_SUCCESS + ", 安装成功]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_SUCCESS + ", 安装成功]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告安装成功时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallSuccessUrlList()) : zzAdEntity.getEventInstallSuccessUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_INSTALL_SUCCESS, zzAdEntity);
    }

    /**
     * 广告安装失败<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdInstallFaild(Context context, ZZAdEntity zzAdEntity) {

        // A failed install follows the same order with its own URL list and stores INSLF.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_FAILD + ", 安装失败]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_INSTALL_FAILD + ", 安装失败]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.广告安装失败时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallFaildUrlList()) : zzAdEntity.getEventInstallFaildUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_INSTALL_FAILD, zzAdEntity);
    }

    /**
     * 应用激活(打开)<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadAdActive(Context context, ZZAdEntity zzAdEntity) {

        // Activation fires the active URL list and writes the OPEN code, which no other method in
        // this class writes.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_OPEN + ", 应用激活(打开)]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_OPEN + ", 应用激活(打开)]"
                              + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.应用激活(打开)时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // The manager lookup uses the entity's DSP id. A missing manager means the active list is
        // sent without handleMacroUrl.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventActiveUrlList()) : zzAdEntity.getEventActiveUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_OPEN, zzAdEntity);
    }

    /**
     * 二次请求<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadDSecondReq(Context context, ZZAdEntity zzAdEntity) {

        // The three second-request events (DSER, DSERS, DSERF) each stamp the time, fire their own
        // URL list and write their own code. They differ only in the list getter and the code.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ + ", 二次请求]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ + ", 二次请求]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.二次请求时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        // The second-request list, like every list here, is sent under delay 0 through the list
        // overload.
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventDSecondReqUrlList()) : zzAdEntity.getEventDSecondReqUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ, zzAdEntity);
    }

    /**
     * 二次请求失败<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadDSecondReqFail(Context context, ZZAdEntity zzAdEntity) {

        // The failure variant reads getEventDSecondReqFailUrlList and stores DSERF.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_FAIL + ", 二次请求失败]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_FAIL + ", 二次请求失败]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.二次请求失败时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventDSecondReqFailUrlList()) : zzAdEntity.getEventDSecondReqFailUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ_FAIL, zzAdEntity);
    }

    /**
     * 二次请求成功<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param zzAdEntity
     *        广告对象
     */
    public static void uploadDSecondReqSuccess(Context context, ZZAdEntity zzAdEntity) {

        // The success variant reads getEventDSecondReqSuccessUrlList and stores DSERS.
        if (null == zzAdEntity) {
            LogUtils.e(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_SUCCESS + ", 二次请求成功]失败, 广告信息对象为空.");
            return;
        } else {
            LogUtils.i(TAG, "<DSP统计>添加统计节点[" + EVENT_TYPE_D_SECOND_REQ_SUCCESS + ", 二次请求成功]"
                                + ", 广告信息::->" + printStatisticsInfo(zzAdEntity));
        }

        // 0.二次请求成功时间
        zzAdEntity.setEventTime(System.currentTimeMillis());

        // 1.Dsp事件上报
        BaseAdManager dspAdManager = DspAdManager.getDspManagerObject(zzAdEntity.getDspId());
        uploadEventTrackData(context, ((null != dspAdManager)
            ? dspAdManager.handleMacroUrl(zzAdEntity, zzAdEntity.getEventDSecondReqSuccessUrlList()) : zzAdEntity.getEventDSecondReqSuccessUrlList()));

        // 2.广告信息保存至数据库
        addAGEventTrackData(context, EVENT_TYPE_D_SECOND_REQ_SUCCESS, zzAdEntity);
    }

    /**
     * 广告信息保存至数据库<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param eventType
     *        事件类型
     * @param zzAdEntity
     *        广告对象
     */
    private static void addAGEventTrackData(Context context, String eventType, ZZAdEntity zzAdEntity) {

        // 广告信息保存至数据库
        StatisticsInfoTable.getInstance().insertStatisticsInfo(
            StringUtils.toString(ZZAdEntity.generateJsonObjectToDB(zzAdEntity)), eventType);
    }

    /**
     * 事件数据上传<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param eventTrackUrlList
     *        事件监控的Url链接列表
     */
    private static void uploadEventTrackData(Context context, List<String> eventTrackUrlList) {

        // 事件监控的Url链接Map
        Map<Long, List<String>> eventTrackUrlMap = null;

        // A null or empty list leaves the map null, which the map overload treats as nothing to
        // send. Otherwise the whole list is filed under key 0, meaning no delay. For example,
        // three click URLs become the single entry {0: [a, b, c]}, which produces three tasks that
        // send without sleeping.
        if (null != eventTrackUrlList && !eventTrackUrlList.isEmpty()) {

            eventTrackUrlMap = new HashMap<Long, List<String>>();
            eventTrackUrlMap.put(0L, eventTrackUrlList);
        }

        // 调用主方法
        uploadEventTrackData(context, eventTrackUrlMap);
    }

    /**
     * 事件数据上传<br/>
     * <br/>
     *
     * @param context
     *        上下文
     * @param eventTrackUrlMap
     *        事件监控的Url链接Map
     */
    private static void uploadEventTrackData(Context context, Map<Long, List<String>> eventTrackUrlMap) {

        // A null or empty map queues nothing, and the caller continues at once.
        if (null == eventTrackUrlMap || eventTrackUrlMap.isEmpty()) {
            return;
        }

        // Each map key is a delay in milliseconds. Each URL's task sleeps its entry's delay on its
        // own pool thread before sending, so the caller is never blocked and every delay counts
        // from this call, whatever the order of the entries.
        for (Map.Entry<Long, List<String>> eventTrackUrlEntry : eventTrackUrlMap.entrySet()) {

            // Entries whose value is null or an empty list are skipped one at a time, and the
            // remaining entries are still processed.
            List<String> eventTrckUrlList = null;

            if (null != eventTrackUrlEntry) {
                eventTrckUrlList = eventTrackUrlEntry.getValue();
            }

            if (null == eventTrckUrlList || eventTrckUrlList.isEmpty()) {
                continue;
            }

            // 延时执行时间
            long delayTime = eventTrackUrlEntry.getKey();

            // 监控项列表
            for (String eventTrackUrl : eventTrckUrlList) {

                // 监控项主体
                ThreadExecutorProxy.execute(new Runnable() {

                    // This runs on an executor thread. delayTime and eventTrackUrl are effectively
                    // final locals captured per task, so each task keeps its own URL and its
                    // entry's delay even as the loops move on.
                    @Override
                    public void run() {

                        // 延时执行
                        if (delayTime > 0) {

                            // This is reached only for keys above zero. A key of 0 or below, such
                            // as the 0 used by the list overload, sends without waiting, so a key
                            // of -5 behaves like 0.
                            try {
                                // This sleep blocks only this task's pool thread. An interrupt is
                                // only logged, and the URL is still sent right after.
                                Thread.sleep(delayTime);
                            } catch (Exception e) {
                                LogUtils.printStackTrace(e);
                            }
                        }

                        // Null or empty URL strings are skipped with no request and no log.
                        if (!TextUtils.isEmpty(eventTrackUrl)) {

                            // These defaults describe a plain URL string: GET, the string itself
                            // as the address, and no body. They stay in force whenever the string
                            // does not parse as a JSON object.
                            String eventTrackRequestMethod = REQUEST_METHOD_GET;
                            String eventTrackUrlString = eventTrackUrl;
                            String eventTrackRequestParam = null;

                            try {

                                JSONObject eventTrackUrlJsonObject = new JSONObject(eventTrackUrl);

                                // Once the string has parsed as JSON, missing keys read as empty
                                // strings instead of keeping the defaults. A JSON object without
                                // RequestMethod therefore yields an empty method, which falls to
                                // the GET branch below.
                                eventTrackRequestMethod = eventTrackUrlJsonObject.optString(REQUEST_METHOD_KEY, "");
                                eventTrackUrlString = eventTrackUrlJsonObject.optString(URL_KEY, "");
                                eventTrackRequestParam = eventTrackUrlJsonObject.optString(PARAM_KEY, "");
                            } catch (Throwable e) {
                                // 非JSON格式, 按GET方式请求原链接
                            }

                            try {

                                LogUtils.d(TAG, "<DSP统计>上报监控事件数据::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].");

                                // 上传数据给Dsp
                                String result = null;

                                // Only an exact, case-sensitive POST selects the POST call with
                                // the parameter string. Any other value, including empty or post,
                                // sends a GET with no body.
                                if (REQUEST_METHOD_POST.equals(eventTrackRequestMethod)) {
                                    result = ZZHttpRequestUtils.sendHttpRequestForSync(context, null, eventTrackUrlString, 1, eventTrackRequestParam, false);
                                } else {
                                    result = ZZHttpRequestUtils.sendHttpRequestForSync(context, null, eventTrackUrlString, 0, null, false);
                                }

                                // A null or empty response string is logged as failure and
                                // anything else as success. In both cases the task ends there,
                                // with no retry and no table write.
                                LogUtils.i(
                                    TAG,
                                    "<DSP统计>监控数据上报" + (TextUtils.isEmpty(result) ? "失败[" + result + "]" : "成功") + ", 上报方式[" + eventTrackRequestMethod
                                        + "], 上报链接[" + eventTrackUrlString + "], 参数[" + eventTrackRequestParam + "]");
                            } catch (ConnectException e) {
                                // Each failure type is logged with the same message and ends the
                                // task. None is rethrown, so one failing URL does not stop the
                                // other queued tasks.
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);
                            } catch (NetException e) {
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);
                            } catch (IOException e) {
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);
                            } catch (IllegalAccessException e) {
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);
                            } catch (OutOfMemoryError e) {
                                // OutOfMemoryError is caught before the final Throwable branch, so
                                // it alone gets the extra collection request after logging.
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);

                                // 手工调用垃圾回收
                                System.gc();
                            } catch (Throwable e) {
                                // This final catch takes anything not matched above, so no
                                // exception from this task propagates to the executor thread.
                                LogUtils.e(TAG, "<DSP统计>上报监控事件数据异常::->监控链接[" + eventTrackUrlString + "], 请求方式[" + eventTrackRequestMethod
                                                    + "], 请求参数[" + eventTrackRequestParam + "].", e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 创建事件链接地址(GET方式)<br/>
     *
     * @param eventUrlMap
     *        事件链接地址Map
     *
     * @return 事件链接地址Map(JSON数据对象)
     */
    @SuppressWarnings("unused")
    public static Map<Long, List<String>> createEventUrlForGet(Map<Long, List<String>> eventUrlMap) {
        // Returns the map unchanged. The uploader already sends a plain URL string as GET, so no
        // wrapping is needed for this method.
        return eventUrlMap;
    }

    /**
     * 创建事件链接地址(GET方式)<br/>
     *
     * @param eventUrlList
     *        事件链接地址列表
     *
     * @return 事件链接地址列表(JSON数据对象)
     */
    @SuppressWarnings("unused")
    public static List<String> createEventUrlForGet(List<String> eventUrlList) {
        // The list overload also returns its argument as is, with the same reasoning as the map
        // version.
        return eventUrlList;
    }

    /**
     * 创建事件链接地址(GET方式)<br/>
     *
     * @param eventUrl
     *        事件链接地址
     *
     * @return 事件链接地址(JSON数据对象)
     */
    public static String createEventUrlForGet(String eventUrl) {
        // A single URL is returned unchanged. The uploader sends it by GET unless the string is a
        // JSON object.
        return eventUrl;
    }

    /**
     * 创建事件链接地址(POST方式)<br/>
     *
     * @param eventUrl
     *        事件链接地址
     * @param eventUrlRequestParam
     *        事件链接地址请求参数
     *
     * @return 事件链接地址(JSON数据对象)
     */
    public static String createEventUrlForPost(String eventUrl, String eventUrlRequestParam) {

        // Wraps the address and body into a JSON object whose RequestMethod is POST, which the
        // uploader recognises and sends as a POST. For example, the arguments u and p yield an
        // object with the keys RequestMethod=POST, Url=u and Param=p.
        JSONObject eventUrlJsonObject = new JSONObject();

        try {

            eventUrlJsonObject.put(REQUEST_METHOD_KEY, REQUEST_METHOD_POST);
            eventUrlJsonObject.put(URL_KEY, eventUrl);
            eventUrlJsonObject.put(PARAM_KEY, eventUrlRequestParam);
        } catch (Exception e) {
            // A put failure is only logged. The object is still converted to a string below with
            // whatever keys it holds at that point.
            LogUtils.printStackTrace(e);
        }

        return eventUrlJsonObject.toString();
    }

    /**
     * 获取坐标信息<br/>
     * <br/>
     *
     * @param coordinatesMap
     *        坐标信息Map
     *
     * @return 坐标信息
     */
    public static String getOutputCoordinatesInfo(Map<String, Integer> coordinatesMap) {

        // A null or empty map returns an empty string, never null.
        if (null == coordinatesMap || coordinatesMap.isEmpty()) {
            return "";
        }

        // The output has a fixed order: four touch-down values, then four lift values, each with a
        // label. A missing key prints as the text null, because StringBuffer.append(Object) writes
        // a null reference that way.
        StringBuffer coordinatesInfo = new StringBuffer();

        // D
        coordinatesInfo.append("按下时的绝对横[X]坐标:").append(coordinatesMap.get("DX_A")).append(", ");
        coordinatesInfo.append("按下时的绝对纵[Y]坐标:").append(coordinatesMap.get("DY_A")).append(", ");
        coordinatesInfo.append("按下时的相对横[X]坐标:").append(coordinatesMap.get("DX_R")).append(", ");
        coordinatesInfo.append("按下时的相对纵[Y]坐标:").append(coordinatesMap.get("DY_R")).append(", ");

        // U
        coordinatesInfo.append("离开屏幕时的绝对横[X]坐标:").append(coordinatesMap.get("UX_A")).append(", ");
        coordinatesInfo.append("离开屏幕时的绝对纵[Y]坐标:").append(coordinatesMap.get("UY_A")).append(", ");
        coordinatesInfo.append("离开屏幕时的相对横[X]坐标:").append(coordinatesMap.get("UX_R")).append(", ");
        // The last value has no trailing separator, so the string ends directly after the final
        // number.
        coordinatesInfo.append("离开屏幕时的相对纵[Y]坐标:").append(coordinatesMap.get("UY_R"));

        return coordinatesInfo.toString();
    }

    /**
     * 拼装统计相关信息<br/>
     * <br/>
     *
     * @param zzAdEntity
     *        广告信息实体对象
     *
     * @return 统计相关信息
     */
    private static String printStatisticsInfo(ZZAdEntity zzAdEntity) {

        // Returns the text NULL for a null entity, although every caller in this class has already
        // excluded null before calling.
        if (null == zzAdEntity) {
            return "NULL";
        }

        StringBuffer statisticsBuffer = new StringBuffer();
        statisticsBuffer.append("DspId[").append(zzAdEntity.getDspId()).append("], ");
        statisticsBuffer.append("AppId[").append(zzAdEntity.getAppId()).append("], ");
        statisticsBuffer.append("AdId[").append(zzAdEntity.getAdId()).append("], ");
        // Title and package name are joined with -- into one field. A null in either one prints as
        // null through string concatenation.
        statisticsBuffer.append("Title[").append(zzAdEntity.getTitle()+"--"+zzAdEntity.getPackageName()).append("], ");
        statisticsBuffer.append("ConfigId[").append(zzAdEntity.getConfigId()).append("], ");
        statisticsBuffer.append("GroupType[").append(zzAdEntity.getGroupType()).append("], ");
        statisticsBuffer.append("GroupId[").append(zzAdEntity.getGroupId()).append("], ");
        statisticsBuffer.append("DspType[").append(zzAdEntity.getDspType()).append("], ");
        // Maps the action type to a label. 3 or 4 give 2(Apk), any other positive value gives
        // 1(Url), and zero or below prints the raw value followed by (未知). For example, 4 gives
        // 2(Apk), 1 gives 1(Url), and 0 gives 0(未知).
        statisticsBuffer.append("AdType[").append((zzAdEntity.getActionType() > 0)
            ? ((zzAdEntity.getActionType() == 3 || zzAdEntity.getActionType() == 4) ? "2(Apk)" : "1(Url)") : (zzAdEntity.getActionType() + "(未知)")).append("], ");
        statisticsBuffer.append("SubDspId[").append(zzAdEntity.getSubDspId()).append("], ");
        statisticsBuffer.append("SubDspAppId[").append(zzAdEntity.getSubDspAppId()).append("]");

        return statisticsBuffer.toString();
    }

    // ----------------------------------------------------------------------------------------------------
    // 统计信息采集器方法 End
    // ----------------------------------------------------------------------------------------------------
}
