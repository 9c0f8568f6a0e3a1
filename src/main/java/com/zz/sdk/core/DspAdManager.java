/*
 * Runs ad display and ad clicks for the SDK through a lazily created singleton whose init must run
 * first, on a thread with a Looper, because the other entry points stop early while the context is
 * null. Each showAd call is keyed by a time-based request key, which indexes the caller's
 * callback, the list of live keys and a map of loaded ads. The group's config is filtered by ad
 * type and time window, and up to three networks are drawn by priority-weighted random choice and
 * loaded with staggered delays. The first whose image arrives wins and recycles the others. Any
 * success, failure or 60-second timeout removes the callback, so each request is answered at most
 * once. Clicks try a deep link, then an installed app, then the ad's action type: WebView,
 * browser, download, or a second request followed by a download.
 */
package com.zz.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.lorsatix.DspShowManager;
import com.lorsatix.Logger;
import com.zz.sdk.core.banner.BannerManager;
import com.zz.sdk.core.common.config.DspConfigManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.database.model.AdAppInfoModel;
import com.zz.sdk.core.common.database.table.AdAppInfoTable;
import com.zz.sdk.core.common.database.table.AdInfoTable;
import com.zz.sdk.core.common.database.table.DspConfigInfoTable;
import com.zz.sdk.core.common.database.table.LogInfoTable;
import com.zz.sdk.core.common.database.table.StatisticsInfoTable;
import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.dsp.BaseAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.dsp.ad360.Ad360Mananger;
import com.zz.sdk.core.common.dsp.adview.AdViewManager;
import com.zz.sdk.core.common.dsp.baidu.BaiDuMananger;
import com.zz.sdk.core.common.dsp.huzhong.BaseHuZhongManager;
import com.zz.sdk.core.common.dsp.huzhong.HuZhongGDTManager;
import com.zz.sdk.core.common.dsp.kdxf.KDXFManager;
import com.zz.sdk.core.common.dsp.qiji.QiJiManager;
import com.zz.sdk.core.common.dsp.sougou.SouGouManager;
import com.zz.sdk.core.common.dsp.ssp.SSPManager;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.init.SDKInitManager;
import com.zz.sdk.core.common.preferences.PreferencesManager;
import com.zz.sdk.core.common.receiver.AppBroadcastReceiver;
import com.zz.sdk.core.common.receiver.DspBroadcastReceiver;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.core.common.upload.UploadDataManager;
import com.zz.sdk.core.common.view.DetailWebView;
import com.zz.sdk.core.interstitial.InterstitialManager;
import com.zz.sdk.core.splash.SplashManager;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.AppUtils;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.FileUtils;
import com.zz.sdk.framework.utils.JSONUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.NetworkUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * <广告管理类>
 * 
 */
public class DspAdManager {
	
	/**
	 * Contract that a network manager's loadAdInfo reports through. Ad info arrives first, then
	 * the image once resources are loaded, or a failure status instead. Both loading methods here
	 * wrap a caller's listener in their own implementation, which filters, pools, counts and shows
	 * the ad around these events.
	 */
	public interface ILoadAdListener {
	    
	    /**
	     * <广告信息加载完成，回调方法>
	     * @param zzAdEntity
	     */
	    void onAdInfoFinish(ZZAdEntity zzAdEntity);
	    
	    /**
         * <广告图片加载完成，回调方法>
         * @param zzAdEntity
         */
	    void onAdImageFinish(ZZAdEntity zzAdEntity);
	    
	    /**
	     * <广告加载异常，回调方法>
	     * @param statusCode 错误状态码
	     */
	    void onAdFail(int statusCode);
	}
    
    /**
     * Context
     */
    private Context mContext;
    
    /**
     * Display handlers for banner, interstitial and splash ads, set during init. The show methods
     * post to them on the main thread and onActionReceiver forwards broadcasts to them. They stay
     * null if init throws before reaching them, which is why each use is null-checked.
     */
    private BannerManager mBannerManager;
    
    /**
     * Set during init after the download setup; if an earlier init step throws, it stays null and
     * interstitial ads are silently not displayed.
     */
    private InterstitialManager mInterstitialManager;
    
    /**
     * Used only by the keyed show overload, for ads that report isOpeningAd.
     */
    private SplashManager mSplashManager;
    
    /**
     * 请求标识Key集合
     */
    private List<Long> mReqKeyList;
    
    /**
     * 广告管理单例对象
     */
    private static volatile DspAdManager sInstance;
    
    /**
     * 开始加载广告时间
     */
    public volatile long mStartLoadAdTime;
    
    /**
     * Listens for the close-system-dialogs broadcast; created in registerReceiver and released in
     * unRegisterReceiver.
     */
    private DspBroadcastReceiver mDspBroadcastReceiver;
    
    /**
     * Listens for package-added broadcasts; the field is kept so unRegisterReceiver can hand the
     * same instance back to the context.
     */
    private AppBroadcastReceiver mAppBroadcastReceiver;
    
    /**
     * 广告信息Map集合
     */
    private volatile Map<String, List<ZZAdEntity>> mAdInfoMap;
    
    /**
     * 广告组类型
     */
    private int mGroupType;
    
    /**
     * 广告组Id
     */
    private long mGroupId;
    
    /**
     * 各次展示请求的回调, 按请求标识Key存放
     */
    private Map<Long, DspAdApi.ICallback> mCallbackMap = Collections.synchronizedMap(new HashMap<Long, DspAdApi.ICallback>());
    
    public static boolean canUpload = true;
    /**
     * Time of the last click, accepted or not, that clickAd read. It starts at 0, so the first
     * click in a process always passes the 500 ms debounce.
     */
    public static long clickInternal = 0;
    
    /**
     * <私有>
     */
    private DspAdManager() {
        // Private so the only instance comes from getInstance.
        super();
    }
    
    /**
     * <广告展示加载超时控制线程>, 到时该次请求仍未回调则展示失败
     */
    private Runnable newShowAdTimeoutRunnable(final long reqKey) {
        // Built per request so each timer holds its own key. showAd schedules it on an async
        // thread 60 seconds after the request starts.
        return new Runnable() {
            
            @Override
            public void run() {
                // Success and failure both remove the key's callback, so a missing key means the
                // request already finished and the timer does nothing. Otherwise it reports
                // failure, which also drops the key's pooled ads and live-key entry, so loaders
                // still running discard their results.
                if (mCallbackMap.containsKey(reqKey)) {
                    onShowAdFail(reqKey, "", "加载Dsp广告展示超时!");
                }
            }
        };
    }
    
    /**
     * <获取广告管理对象>
     * @return
     */
    public static DspAdManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // volatile field makes the fully built instance visible to threads that skip the lock.
        if (sInstance == null) {
            synchronized (DspAdManager.class) {
                if (sInstance == null) {
                    sInstance = new DspAdManager();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * <从可选列表中根据优先级获取<数量>个Dsp配置信息列表>
     * @param size Dsp配置信息列表数量
     * @param dspConfigInfoList 筛选DSP列表
     * @param tempDspConfigInfoList 可供筛选DSP列表
     * @return Dsp配置信息列表
     */
    public static List<DspConfigInfoEntity> filterDspConfigInfoList(int size,
            List<DspConfigInfoEntity> dspConfigInfoList,
            List<DspConfigInfoEntity> tempDspConfigInfoList) {
        // Recursively draws up to size entries with distinct DspIds. Each pass weights the
        // remaining candidates by priority, draws one at random, appends it to the accumulated
        // list and removes every candidate sharing its DspId, then recurses. It stops when the
        // list reaches size or no candidates remain. The accumulated list is extended in place and
        // tempDspConfigInfoList is sorted and shrunk, so callers must pass lists they own.
        List<DspConfigInfoEntity> resultTempDspConfigInfoList = dspConfigInfoList;
        if (size > 0 && tempDspConfigInfoList != null
                && !tempDspConfigInfoList.isEmpty()) {
            // 1、对可选列表数据进行排序
            Collections.sort(tempDspConfigInfoList);
            // 2、从可选列表中选择一个Dsp优先级加入权重值
            DspConfigInfoEntity selectDspConfigInfoEntity = null;
            // 2.1、依据Dsp优先级获取权值、开始位置、结束位置
            int endPos = 0;
            // Sum of all candidate weights; the random draw below falls in 1..maxSum inclusive.
            int maxSum = 0;
            
            LogUtils.d("DSP",
                    "<筛选DSP>==========根据优先级获取Dsp权重值、开始位置、结束位置等信息================");
            
            // 2.2、根据已排序数据依据优先级获取Dsp对应的权值、开始位置、结束位置
            for (DspConfigInfoEntity dspConfigInfoEntity : tempDspConfigInfoList) {
                if (dspConfigInfoEntity != null) {
                    // 获取Dsp对应的权值
                    switch (dspConfigInfoEntity.getPriority()) {
                    // Priorities 5 to 10 double the weight at each step: 1, 2, 4, 8, 16, 32, so a
                    // priority-10 entry is 32 times as likely as a priority-5 one. Any other
                    // priority leaves the weight the entity already held, which may be a value set
                    // on an earlier pass.
                    case 5:
                        dspConfigInfoEntity.setWeightValue(1);
                        
                        break;
                    
                    case 6:
                        dspConfigInfoEntity.setWeightValue(2);
                        break;
                    
                    case 7:
                        dspConfigInfoEntity.setWeightValue(4);
                        break;
                    
                    case 8:
                        dspConfigInfoEntity.setWeightValue(8);
                        break;
                    
                    case 9:
                        dspConfigInfoEntity.setWeightValue(16);
                        break;
                    
                    case 10:
                        dspConfigInfoEntity.setWeightValue(32);
                        break;
                    
                    default:
                        break;
                    }
                    
                    // 计算总权重值
                    maxSum += dspConfigInfoEntity.getWeightValue();
                    
                    // 计算开始、结束位置
                    dspConfigInfoEntity.setStartPosition(endPos + 1);
                    // Candidates tile 1..maxSum in list order without gaps. For example, weights
                    // 1, 4 and 32 give ranges [1,1], [2,5] and [6,37], so a draw of 3 picks the
                    // second. A zero-weight entry gets an empty range such as [6,5] and can never
                    // be drawn.
                    dspConfigInfoEntity.setEndPosition(dspConfigInfoEntity
                            .getStartPosition()
                            + dspConfigInfoEntity.getWeightValue() - 1);
                    LogUtils.d("DSP",
                            "<筛选DSP>DspId["
                                    + dspConfigInfoEntity.getDspId()
                                    + "], 广告位Id["
                                    + dspConfigInfoEntity.getAdSoltId()
                                    + "], 优先级["
                                    + dspConfigInfoEntity.getPriority()
                                    + "], 权重值["
                                    + dspConfigInfoEntity.getWeightValue()
                                    + "], 取值区间["
                                    + dspConfigInfoEntity.getStartPosition()
                                    + ", "
                                    + dspConfigInfoEntity.getEndPosition()
                                    + "], 前个Dsp结束位置[" + endPos
                                    + "]");
                    
                    // 更新结束位置变量值
                    endPos = dspConfigInfoEntity.getEndPosition();
                }
            }
            
            // 2.3、获取随机数据
            Random random = new Random();
            // nextInt requires a positive bound, so this step relies on at least one non-null
            // candidate carrying a positive weight. A total of 0 makes nextInt throw
            // IllegalArgumentException.
            int roamMax = random.nextInt(maxSum) + 1;
            
            // 2.4、依据随机数从可选列表中获取一个Dsp配置信息
            for (DspConfigInfoEntity dspConfigInfoEntity : tempDspConfigInfoList) {
                if (dspConfigInfoEntity != null) {
                    if (dspConfigInfoEntity.getStartPosition() <= roamMax
                            && roamMax <= dspConfigInfoEntity.getEndPosition()) {
                        // Ranges don't overlap, so the first match is the only match, and the loop
                        // stops there.
                        selectDspConfigInfoEntity = dspConfigInfoEntity;
                        break;
                    }
                }
            }
            
            LogUtils.d(
                    "DSP",
                    "<筛选DSP>根据总权重值["
                            + maxSum
                            + "]生成的随机数["
                            + roamMax
                            + "]挑选出的Dsp数据:"
                            + (selectDspConfigInfoEntity != null ? selectDspConfigInfoEntity
                                    .toString() : "null"));
            
            // 3、对挑选出的Dsp进行判断
            // 如果没有挑选出Dsp直接返回上一次挑选出的Dsp列表对象
            if (selectDspConfigInfoEntity == null) {
                // Returns the accumulation unchanged, which is null if this was the first pass.
                return dspConfigInfoList;
            }
            
            // 4、如果可以挑选出Dsp则生成挑选过的Dsp信息列表对象
            if (resultTempDspConfigInfoList == null) {
                // The first successful draw creates the result list; later recursive passes
                // receive it and keep adding to it.
                resultTempDspConfigInfoList = new ArrayList<DspConfigInfoEntity>();
            }
            // 5、添加挑中的Dsp数据到列表中
            resultTempDspConfigInfoList.add(selectDspConfigInfoEntity);
            
            // 6、如果挑选出Dsp列表数量大于或等于要挑选出的Dsp数量则返回挑选出的Dsp列表
            if (resultTempDspConfigInfoList.size() >= size) {
                LogUtils.d(
                        "DSP",
                        "<筛选DSP>筛选Dsp列表完成, 要筛选Dsp数量:["
                                + size
                                + "], 已经筛选出的Dsp数量["
                                + resultTempDspConfigInfoList.size()
                                + "]");
                // Stops once the target count is reached. With size 3 and five distinct DspIds,
                // exactly three passes run and two candidates are never used.
                return resultTempDspConfigInfoList;
            }
            
            // 7、从可选列表中移除挑选过的Dsp及空数据
            for (int index = tempDspConfigInfoList.size() - 1; index >= 0; index--) {
                DspConfigInfoEntity dspConfigInfoEntity = tempDspConfigInfoList
                        .get(index);
                if (dspConfigInfoEntity == null
                        || TextUtils.isEmpty(dspConfigInfoEntity.getDspId())
                        || dspConfigInfoEntity.getDspId().equals(
                                StringUtils
                                        .toString(selectDspConfigInfoEntity
                                                .getDspId()))) {
                    tempDspConfigInfoList.remove(index);
                }
            }
            
            LogUtils.d("DSP",
                    "<筛选DSP>筛选单个Dsp完成, 要筛选Dsp数量:[" + size + "], 已经筛选出的Dsp数量["
                    + resultTempDspConfigInfoList.size()
                    + "], 剩余可选择的Dsp配置信息数量:["
                    + tempDspConfigInfoList.size() + "].");
            
            // 8、递归调用挑选Dsp
            return filterDspConfigInfoList(size, resultTempDspConfigInfoList,
                    tempDspConfigInfoList);
        } else {
            // Reached when size is not positive or no candidates are left. The list built so far
            // is returned, so callers may get fewer than size entries, or null if nothing was ever
            // drawn.
            LogUtils.u("DSP",
                    "<筛选DSP>随机选择Dsp配置信息列表失败, 已选中的Dsp配置信息数量["
                    + (resultTempDspConfigInfoList != null ? resultTempDspConfigInfoList
                            .size() : "-1")
                    + "], 要选择的Dsp数量["
                    + size
                    + "]少于1或Dsp配置信息["
                    + tempDspConfigInfoList + "]列表为空!");
        }
        
        return resultTempDspConfigInfoList;
    }
    
    /**
     * <依据DspId获取对应的广告管理类实例>
     * @param dspId
     * @return
     */
    public static BaseAdManager getDspManagerObject(String dspId) {
        // Tries each network's isCurrentDsp in a fixed order and creates a fresh manager on the
        // first match. A new object is returned per call, not a shared one. An unrecognised id
        // yields null: clickAd then uses URLs without macro substitution, and loadDspAd skips that
        // config.
        BaseAdManager adManager = null;
        if (Ad360Mananger.isCurrentDsp(dspId)) {
            adManager = new Ad360Mananger();
        } else if (AdViewManager.isCurrentDsp(dspId)) {
            adManager = new AdViewManager();
        } else if (BaiDuMananger.isCurrentDsp(dspId)) {
            adManager = new BaiDuMananger();
        } else if (BaseHuZhongManager.isCurrentDsp(dspId)) {
            // An id accepted by the BaseHuZhongManager check gets a HuZhongGDTManager instance.
            adManager = new HuZhongGDTManager();
        } else if (KDXFManager.isCurrentDsp(dspId)) {
            adManager = new KDXFManager();
        } else if (SouGouManager.isCurrentDsp(dspId)) {
            adManager = new SouGouManager();
        } else if (QiJiManager.isCurrentDsp(dspId)) {
            adManager = new QiJiManager();
        } else if (SSPManager.isCurrentDsp(dspId)) {
            adManager = new SSPManager();
        } else {
            LogUtils.u("DSP",
                    "<广告展示>通过DspId[" + dspId
                            + "]无法进行识别!");
        }
        
        return adManager;
    }
    
    /**
     * <广告点击处理，包括PackageName打开应用操作、deeplink跳转落地页、
     * 下载安装、二次请求后下载安装、通过系统浏览器方式打开落地页，以及使用WebView打开落地页>
     * @param zzAdEntity
     * @param clickCoordinatesMap 点击坐标
     */
	public static void clickAd(ZZAdEntity zzAdEntity,Map<String, Integer> clickCoordinatesMap) {
	   // Debounce. The gap is measured before the timestamp is overwritten, and the timestamp is
	   // overwritten even for rejected clicks. So taps keep being ignored until a 500 ms gap
	   // occurs. For example, with taps at t, t+300 and t+700, only the first is handled, because
	   // the later gaps are 300 and 400 ms.
	   long currentClickInternal = System.currentTimeMillis() - clickInternal;
	   clickInternal = System.currentTimeMillis();
	   if (currentClickInternal < 500) {
		   return;
	   }
        
        // The context comes from the singleton, so clicks before init, or with a null ad, end here
        // after logging.
        Context c = getInstance().getContext();
        if (c == null || zzAdEntity == null) {
            LogUtils.e("DSP",
                    "<广告点击>点击的广告信息对象zzAdEntity[" + zzAdEntity
                    + "]或context[" + c + "]为空!");
            return;
        }
        // Coordinates and event time are stored on the entity before the click upload, so that
        // report and every later step carry them.
        zzAdEntity.setClickCoordinatesMap(clickCoordinatesMap);
        zzAdEntity.setEventTime(System.currentTimeMillis());
        // 1、上传广告点击数据
        StatisticsUtils.uploadAdClick(c, zzAdEntity);
        
        // 2、依据dspId获取当前DSP类型
        BaseAdManager adManager = getDspManagerObject(zzAdEntity.getDspId());
        
        // Routing order: deep link first, then an already installed package, then the action type.
        // A deep link that opens returns early, so the jump is not reported a second time below. A
        // deep link that fails to open falls through to the other routes.
        if (!TextUtils.isEmpty(zzAdEntity.getDeepLink())) {
            String oldStr = null;
            if (adManager != null) {
                // When a manager exists, the deep link first goes through its macro substitution;
                // for an unknown DspId it is used as stored.
                oldStr = adManager.handleMacroUrl(zzAdEntity,
                        zzAdEntity.getDeepLink());
            } else {
                oldStr = zzAdEntity.getDeepLink();
            }
            
            boolean jumpResult = AppUtils.gotoApp(c, oldStr);
            if (jumpResult) {
                StatisticsUtils.uploadDeepLinkAdClick(c, zzAdEntity);
                StatisticsUtils.uploadAdJump(c, zzAdEntity);
                
                LogUtils.i("DSP",
                        "<广告点击>点击的广告成功, 使用DeepLinke地址跳转到落地页[" + oldStr
                                + "]成功.");
                // 防止重复上传数据
                return;
            } else {
                LogUtils.i("DSP",
                        "<广告点击>点击的广告成功, 准备使用DeepLinke地址跳转到落地页["
                                + oldStr + "]失败.");
            }
        }
        
        // An installed app is opened directly, whatever the action type, and the open is reported.
        if (zzAdEntity.isInstalled(c)) {
            StatisticsUtils.uploadAdOpen(c, zzAdEntity);
            LogUtils.i("DSP",
                    "<点击>点击的广告[" + zzAdEntity.getPackageName()
                    + "]已经安装, 正打开应用中.");
            AppUtils.safeStartActivity(c, zzAdEntity.getPackageName());
            
            return;
        }
        // 打开动作类型 1：WebView打开，2：浏览器打开，3：下载安装，4：二次请求
        
        switch (zzAdEntity.getActionType()) {
        // 1、使用WebView打开方式
        case 1:
            // Action 1: the landing page opens in DetailWebView. The intent carries only the URL,
            // so the entity is passed through the static DetailWebView.mZZAdEntity field.
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not
            // an activity.
            String url = zzAdEntity.getDetailUrl();
            if (adManager != null) {
                url = adManager.handleMacroUrl(zzAdEntity,
                        zzAdEntity.getDetailUrl());
            }
            LogUtils.i("DSP",
                    "<广告点击>点击的广告成功, 使用WebView展示落地页[" + url + "].");
            // 1、上传广告跳转数据
            StatisticsUtils.uploadAdJump(c, zzAdEntity);
            
            // 2、处理上报的数据
            if (adManager != null) {
                adManager.handleMacroUrlForDown(zzAdEntity);
            }
            
            Intent viewDetailPageIntent = new Intent(c, DetailWebView.class);
            viewDetailPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewDetailPageIntent.putExtra("url", url);
            DetailWebView.mZZAdEntity = zzAdEntity;
            c.startActivity(viewDetailPageIntent);
            break;
        
        // 2、使用浏览器打开方式
        case 2:
            // Action 2 reuses the url variable declared in case 1, since all cases of a switch
            // share one scope. It is assigned on both branches here before use.
            if (adManager != null) {
                url = adManager.handleMacroUrl(zzAdEntity,
                        zzAdEntity.getDetailUrl());
            } else {
                url = zzAdEntity.getDetailUrl();
            }
            LogUtils.i("DSP",
                    "<广告点击>点击的广告成功, 启动浏览器展示落地页[" + url + "].");
            // 1、上传广告跳转数据
            StatisticsUtils.uploadAdJump(c, zzAdEntity);
            
            AppUtils.gotoBrowser(c, url);
            break;
        
        // 3、使用下载安装方式
        case 3:
            // Action 3 goes straight to the download flow, which may instead install or open an
            // APK downloaded earlier.
            handleDownloadAd(c, adManager, zzAdEntity,clickCoordinatesMap);
            break;
        
        // 4、使用二次请求方式
        case 4:
            // 二次请求，解析二次请求信息，获取下载链接和clickid
            final ZZAdEntity downZZAdEntity = zzAdEntity;
            // Action 4 keeps its second-request URL in the download field. If that is empty, the
            // click ends here, after the click upload already sent above.
            if (TextUtils.isEmpty(downZZAdEntity.getDownloadUrl())) {
                LogUtils.u("DSP",
                        "<广告点击>点击下载二次广告失败, 二次请求链接为空.");
                break;
            }
            
            if (LogUtils.sIS_SHOW_LOG) {
                LogUtils.i("DSP",
                        "<广告点击>点击了下载类二次请求广告, 点击链接::->"
                                + downZZAdEntity.getDownloadUrl());
            }
            
            // 进行二次请求处理
            
            ThreadExecutorProxy.execute(new Runnable() {
                
                @Override
                public void run() {
                    // 1、对二次请求链接进行处理
                    String url = downZZAdEntity.getDownloadUrl();
                    // The blocking second request runs on a worker thread. c, adManager and
                    // clickCoordinatesMap are captured by the anonymous class as effectively final
                    // locals.
                    if (adManager != null) {
                        url = adManager.handleMacroUrl(downZZAdEntity,
                                downZZAdEntity.getDownloadUrl());
                    }
                    // The substituted URL is written back because secondReqest reads it from the
                    // entity. On success secondReqest overwrites it with the returned dstlink,
                    // which is what handleDownloadAd then downloads.
                    downZZAdEntity.setDownloadUrl(url);
                    
                    // 2、二次请求成功后调用下载广告逻辑进行处理
                    boolean rtnr = secondReqest(c, downZZAdEntity);
                    if (rtnr) {
                        handleDownloadAd(c, adManager, downZZAdEntity,clickCoordinatesMap);
                    }
                }
            });
            break;
        
        default:
            // Unsupported action types are only logged; the click itself was already reported
            // above.
            LogUtils.u("DSP",
                    "<广告点击>点击广告[" + zzAdEntity.getDspId()
                    + "]失败, 广告打开类型["
                    + zzAdEntity.getActionType() + "]不支持.");
            break;
        }
    }
    
    /**
     * <处理下载广告>
     */
    private static void handleDownloadAd(Context c,
            final BaseAdManager adManager, final ZZAdEntity zzAdEntity,Map<String, Integer> clickCoordinatesMap) {
        // A null entity and an empty URL both stop here. The message says which one happened and
        // adds the second-request marker for action type 4.
        String url = zzAdEntity != null ? zzAdEntity.getDownloadUrl() : null;
        if (TextUtils.isEmpty(url)) {
            LogUtils.u("DSP",
                    "<广告点击>点击下载"
                    + ((zzAdEntity != null && zzAdEntity.getActionType() == 4) ? "二次" : "")
                    + "广告失败, "
                    + ((zzAdEntity != null) ? "下载链接" : "广告信息对象") + "为空.");
            return;
        }
        
        // The whole flow is in a try block, so database, file or install errors are logged instead
        // of escaping. On action 4 that also keeps them off the worker thread's uncaught path.
        try {
            // 1、判断此链接是否已有对应的应用信息
            
            // 1.1、查询应用信息表中是否已经存在此下载链接
            AdAppInfoModel querySqlModel = new AdAppInfoModel();
            querySqlModel.setDownloadUrl(url);
            // Looks for an earlier download of the same URL; only the first matching row is used.
            List<AdAppInfoModel> tempAdAppInfoModelList = AdAppInfoTable
                    .getInstance().queryAdAppInfo(querySqlModel);
            
            // 1.2、取第一个应用信息数据
            AdAppInfoModel adAppInfoModel = null;
            if (tempAdAppInfoModelList != null
                    && !tempAdAppInfoModelList.isEmpty()) {
                adAppInfoModel = tempAdAppInfoModelList.get(0);
            }
            
            // A stored row counts as downloaded only when isApkFileComplete returns a non-empty
            // package name for its file. A missing row or an incomplete file falls through to a
            // fresh download below.
            if (adAppInfoModel != null) {
                // 2、判断此应用是否已经下载结束
                String apkPackageName = AppUtils.isApkFileComplete(c,
                        adAppInfoModel.getApkFileDir());
                // The install path runs when the ad already names a package or when the APK's
                // package is not installed. Only an ad with no package name whose APK package is
                // already installed takes the open path in the else branch.
                if (!TextUtils.isEmpty(apkPackageName)) {
                    // 3、应用已经下载，进行应用安装逻辑
                    
                    // 3.1、判断此应用是否已经安装
                    if (!TextUtils.isEmpty(zzAdEntity.getPackageName())
                            || !AppUtils.isAppExist(c, apkPackageName)) {
                        // 未安装应用::安装应用
                        
                        if (TextUtils.isEmpty(zzAdEntity.getPackageName())) {
                            // Takes the package name from the APK only when the ad had none, so a
                            // name supplied by the ad is kept.
                            zzAdEntity.setPackageName(apkPackageName);
                        }
                        
                        // 3.2、处理安装相关上报参数
                        // 3.2.1、开始安装
                        List<String> eventOpenUrlList = null;
                        // Tracking lists prefer the copy saved with the stored row. Only when that
                        // is empty is the current ad's list macro-substituted and used, so the
                        // saved list is reported without a second substitution.
                        if (adAppInfoModel.getZZAdEntity() != null) {
                            eventOpenUrlList = adAppInfoModel.getZZAdEntity()
                                    .getEventStartInstallUrlList();
                        }
                        if (eventOpenUrlList == null
                                || eventOpenUrlList.isEmpty()) {
                            eventOpenUrlList = zzAdEntity
                                    .getEventStartInstallUrlList();
                            if (adManager != null) {
                                eventOpenUrlList = adManager.handleMacroUrl(
                                        zzAdEntity, eventOpenUrlList);
                            }
                        }
                        zzAdEntity.setEventStartInstallUrlList(eventOpenUrlList);
                        // Start-of-install is reported before installApk is called, whatever its
                        // outcome.
                        StatisticsUtils.uploadAdStartInstalled(c, zzAdEntity,true);
                        
                        // 3.2.2、应用安装失败
                        boolean isInstall = AppUtils.installApk(c,
                                adAppInfoModel.getApkFileDir());
                        // instaSuc is true when installApk returned false, and only then is the
                        // install-failure list prepared and reported.
                        boolean instaSuc = !isInstall;
                        if (instaSuc) {
                            List<String> eventInstallFaildUrlList = null;
                            if (adAppInfoModel.getZZAdEntity() != null) {
                                eventInstallFaildUrlList = adAppInfoModel
                                        .getZZAdEntity()
                                        .getEventInstallFaildUrlList();
                            }
                            if (eventInstallFaildUrlList == null
                                    || eventInstallFaildUrlList.isEmpty()) {
                                eventInstallFaildUrlList = zzAdEntity
                                        .getEventInstallFaildUrlList();
                                if (adManager != null) {
                                    eventInstallFaildUrlList = adManager
                                            .handleMacroUrl(zzAdEntity,
                                                    eventInstallFaildUrlList);
                                }
                            }
                            zzAdEntity
                                    .setEventInstallFaildUrlList(eventInstallFaildUrlList);
                            StatisticsUtils.uploadAdInstallFaild(c, zzAdEntity);
                        }
                        
                        // 3.3、更新下载完成时间和广告信息
                        if (adAppInfoModel.getId() > 0) {
                            AdAppInfoModel tempAdAppInfoModel = new AdAppInfoModel();
                            tempAdAppInfoModel.setId(adAppInfoModel.getId());
                            
                            if (adAppInfoModel.getDownloadCompTime() <= 0) {
                                tempAdAppInfoModel
                                        .setDownloadCompTime(System
                                                .currentTimeMillis());
                            }
                            tempAdAppInfoModel.setExtInfo(StringUtils
                                    .toString(ZZAdEntity
                                            .generateJsonObjectToDB(zzAdEntity)));
                            
                            AdAppInfoTable.getInstance().updateAdAppInfo(
                                    tempAdAppInfoModel);
                        }
                        return;
                    } else {
                        // Open path: the ad had no package name and the APK's package is already
                        // installed. It adopts that name, reports the open with macro-substituted
                        // URLs and launches the app without installing.
                        zzAdEntity.setPackageName(apkPackageName);
                        
                        LogUtils.i("DSP",
                                "<点击>点击的广告["
                                        + zzAdEntity.getPackageName()
                                        + "]已经安装, 正打开应用中.");
                        
                        // 上传数据
                        List<String> eventOpenUrlList = zzAdEntity
                                .getEventOpenUrlList();
                        if (adManager != null) {
                            eventOpenUrlList = adManager.handleMacroUrl(
                                    zzAdEntity, eventOpenUrlList);
                        }
                        zzAdEntity.setEventOpenUrlList(eventOpenUrlList);
                        StatisticsUtils.uploadAdOpen(c, zzAdEntity);
                        
                        // 打开应用
                        AppUtils.safeStartActivity(c, zzAdEntity.getPackageName());
                        return;
                    }
                    
                }
            }
            
            // 3、应用未下载进行下载逻辑处理
            String newUrlStr = zzAdEntity.getDownloadUrl();
            // Not downloaded yet, because there is no row or the file is incomplete. The download
            // URL gets macro substitution, the manager prepares its download reporting, and
            // DownloadFileManager.clickApkAd starts the download.
            if (adManager != null) {
                newUrlStr = adManager.handleMacroUrl(zzAdEntity,
                        zzAdEntity.getDownloadUrl());
            }
            LogUtils.i("DSP",
                    "<广告点击>点击的广告成功, 通过下载链接[" + newUrlStr + "]进行下载.");
            // 3.1、处理要上传的参数
            if (adManager != null) {
                adManager.handleMacroUrlForDown(zzAdEntity);
            }
            
            // 3.2、进行下载逻辑
            DownloadFileManager.clickApkAd(c, newUrlStr, zzAdEntity);
        } catch (Throwable e) {
            LogUtils.u(
                    "DSP",
                    "点击下载"
                            + ((zzAdEntity != null && zzAdEntity.getActionType() == 4) ? "二次"
                                    : "") + "广告异常.", e);
        }
    }
    
    /**
     * <二次请求>
     * @param c
     * @param zzAdEntity
     * @return 是否继续下载处理
     */
    private static boolean secondReqest(Context c, ZZAdEntity zzAdEntity) {
        // Starts true, but every path that sends nothing or gets no usable dstlink sets it to
        // false. clickAd continues to the download only on true.
        boolean isRequestSucess = true;
        
        // An empty URL fails without reporting an attempt or a failure.
        String url = zzAdEntity != null ? zzAdEntity.getDownloadUrl() : null;
        if (TextUtils.isEmpty(url)) {
            isRequestSucess = false;
        } else {
            // The attempt is reported before sending. The request that follows blocks until the
            // response arrives, which is why clickAd runs this method on a worker thread.
            try {
                // 1、上报二次请求数据
                StatisticsUtils.uploadDSecondReq(c, zzAdEntity);
                
                // 2、进行二次请求
                String resStr = ZZHttpRequestUtils.sendHttpRequestForSync(
                        getInstance().getContext(), null, url,
                        1, null, false);
                // An empty response body counts as failure and is reported as a failed second
                // request.
                if (TextUtils.isEmpty(resStr)) {
                    LogUtils.u("DSP",
                            "<广告点击>二次请求["
                                    + zzAdEntity.getAdxDspId() + "]失败, 通过链接["
                                    + url + "]响应的信息为空.");
                    isRequestSucess = false;
                    // 上报二次请求数据失败
                    StatisticsUtils.uploadDSecondReqFail(c, zzAdEntity);
                } else {
                    if (LogUtils.sIS_SHOW_LOG) {
                        LogUtils.i("DSP",
                                "<广告点击>下载二次请求, 通过链接["
                                        + url + "]请求到的数据::->" + resStr);
                    }
                    
                    // Expects a JSON object with a data object holding dstlink and clickid. A body
                    // that is not valid JSON makes the constructor throw JSONException, which the
                    // catch below treats as a failure.
                    JSONObject resJsonObj = new JSONObject(resStr);
                    if (resJsonObj.has("data")) {
                        // 1、解析二次请求返回信息，获取下载链接和clickid
                        JSONObject dataJsonObj = resJsonObj.optJSONObject("data");
                        String clickid = JSONUtils.optString(dataJsonObj,
                                "clickid");
                        String dstlinkStr = JSONUtils.optString(dataJsonObj,
                                "dstlink");
                        
                        // dstlink is required. clickid is stored as returned, even if empty.
                        if (TextUtils.isEmpty(dstlinkStr)) {
                            LogUtils.u("DSP",
                                    "<广告点击>二类请求["
                                            + zzAdEntity.getAdxDspId()
                                            + "]失败, 通过链接["
                                            + url
                                            + "]响应dstlink节点数据为空.");
                            // 上报二次请求数据失败
                            isRequestSucess = false;
                            StatisticsUtils.uploadDSecondReqFail(c,
                                    zzAdEntity);
                        } else {
                            // The download URL is replaced with dstlink, so handleDownloadAd
                            // downloads the resolved link. clickid goes onto the entity through
                            // setDownClickId.
                            zzAdEntity.setDownloadUrl(dstlinkStr);
                            zzAdEntity.setDownClickId(clickid);
                            isRequestSucess = true;
                            
                            // 上报二次请求数据成功
                            StatisticsUtils.uploadDSecondReqSuccess(c,
                                    zzAdEntity);
                        }
                    } else {
                        LogUtils.u("DSP",
                                "<广告点击>二类请求["
                                        + zzAdEntity.getAdxDspId()
                                        + "]失败, 通过二次请求链接["
                                        + url
                                        + "]响应数据无data节点, 响应信息::->"
                                        + resStr);
                        // 上报二次请求数据失败
                        StatisticsUtils.uploadDSecondReqFail(c, zzAdEntity);
                        isRequestSucess = false;
                    }
                }
            } catch (Throwable e) {
                // Any exception, parsing included, is logged, reported as a failed second request
                // and returns false.
                LogUtils.u("DSP",
                        "<广告点击>二次请求失败, 通过链接[" + url + "]二次请求异常.", e);
                // 上报二次请求数据失败
                StatisticsUtils.uploadDSecondReqFail(c, zzAdEntity);
                isRequestSucess = false;
            }
        }
        
        return isRequestSucess;
    }
    
    /**
     * Returns 0 before the singleton exists. Otherwise it returns the last key issued by showAd,
     * or 0 after loadAdFromActivity shows an ad.
     */
    public static long getStartLoadAdTime() {
        return sInstance != null ? sInstance.mStartLoadAdTime : 0;
    }
    
    /**
     * <初始化>
     * @param context
     */
    public void init(Context context) {
        // Only requires the calling thread to have a Looper. A worker thread that prepared its own
        // Looper also passes.
        if (Looper.myLooper() == null) {
            throw new RuntimeException("不能再非UI线程进行初始化操作.");
        }
        
        // 1、初始化context
        mContext = context;
        
        // mContext is assigned before the try block. So even if a step below throws, later calls
        // see a non-null context and proceed, with whatever managers, map or receivers were
        // created before the failure.
        LogUtils.i("DSP",
                "<初始化>调用DspAdManager.init(" + mContext + ")接口进行初始化.");
        
        // 2、初始化各管理类并注册广播接收器
        try {
            // 2.1、初始化广告信息
            mAdInfoMap = new HashMap<String, List<ZZAdEntity>>();
            // 2.2、初始化线程池管理器
            ThreadExecutorProxy.buildInstance();
            // 2.3、初始化参数管理工具类
            PreferencesManager.getInstance();
            // 2.4、初始化DSP配置管理类
            DspConfigManager.getInstance();
            // 2.5、初始化广告数据上报管理器
            UploadDataManager.getInstance();
            // 2.5.1、初始化广告配置数据表操作类
            DspConfigInfoTable.getInstance();
            // 2.5.2、初始化应用信息表操作类
            AdAppInfoTable.getInstance();
            // 2.5.3、初始化统计信息表操作类
            StatisticsInfoTable.getInstance();
            // 2.5.4、初始化日志信息表操作类
            LogInfoTable.getInstance();
            // These getInstance calls create each singleton now, in this order, before any later
            // call reads from it.
            AdInfoTable.getInstance();
            
            // 2.6、DSP广告下载初始化
            DownloadFileManager.init();
            /**
             * Banner广告样式
             */
            mBannerManager = BannerManager.getInstance();
            /**
             * 插屏广告样式
             */
            mInterstitialManager = InterstitialManager.getInstance();
            /**
             * 开屏广告样式
             */
            mSplashManager = SplashManager.getInstance();
            
            // 注册广播
            registerReceiver();
            
            // 2.7、检查广告应用状态
            DownloadFileManager.checkAdAppStatus();
            
            // Called during init to read the WebView user agent; the returned value is not kept
            // here.
            DeviceUtils.getWebViewUserAgent(getContext());
        } catch (Throwable e) {
            // Failures after the Looper check are logged rather than thrown to the caller.
            LogUtils.u("DSP",
                    "<异常>调用初始化方法执行异常!", e);
        }
    }
    
    /**
     * <处理应用打开>
     * @param packageName 包名 
     */
    public void openApp(String packageName) {
        // Called when a package is opened. If the package matches a stored ad download, it reports
        // install success when none was recorded, reports activation, and then deletes the row and
        // its APK file. Before init, or with an empty package name, it only logs.
        LogUtils.i("DSP",
                "<打开应用>调用打开应用接口, 应用包名:" + packageName + ", Context["
                + mContext + "].");
        
        if (mContext == null) {
            LogUtils.e("DSP",
                    "<打开应用>调用打开应用接口, 未调用初始化方法, Context[" + mContext
                    + "]为空!");
            return;
        }
        
        if (TextUtils.isEmpty(packageName)) {
            LogUtils.e("DSP",
                    "<打开应用>打开应用接口传入的包名为空!");
            return;
        }
        
        // 1、从应用信息表中根据包名查询数据
        AdAppInfoModel tempAdAppInfoModel = new AdAppInfoModel();
        tempAdAppInfoModel.setPackageName(packageName);
        // Every stored row with this package name is a candidate; one is chosen by matching the
        // installed APK's MD5.
        List<AdAppInfoModel> adAppInfoModelList = AdAppInfoTable
                .getInstance().queryAdAppInfo(tempAdAppInfoModel);
        
        // 2、查询的信息不为空
        if (adAppInfoModelList != null && !adAppInfoModelList.isEmpty()) {
            // 2.1、获取设备上已经安装了此包名对应的应用信息
            PackageInfo packageInfo = AppUtils.getAppPackageInfo(getContext(),
                    packageName);
            // sourceDir is preferred, with publicSourceDir as the fallback. If the package is not
            // installed, the path and the MD5 both stay null.
            ApplicationInfo applicationInfo = packageInfo != null ? packageInfo.applicationInfo
                    : null;
            // 2.2、获取应用原文件路径
            String publicSourceDir = applicationInfo != null ? (TextUtils
                    .isEmpty(applicationInfo.sourceDir) ? applicationInfo.publicSourceDir
                    : applicationInfo.sourceDir)
                    : null;
            // 2.3、获取应用文件MD5值
            String apkFileMD5 = applicationInfo != null ? FileUtils.getMD5(publicSourceDir) : null;
            
            // 3、遍历查询到的广告应用数据中，判断是否有File MD5值匹配的
            AdAppInfoModel openAdAppInfoModel = null;
            // With no MD5 available, the first non-null row is taken. Otherwise the first row
            // whose stored MD5 matches is taken. If nothing matches, the first row in the list is
            // used, so a package with several stored downloads still resolves to one row.
            for (AdAppInfoModel tempAdAppInfoTable : adAppInfoModelList) {
                if (tempAdAppInfoTable == null) {
                    continue;
                }
                
                // 3.1、如果已经安装应用的File MD5值为空，取第一个对应的应用数据
                if (TextUtils.isEmpty(apkFileMD5)) {
                    openAdAppInfoModel = tempAdAppInfoTable;
                    break;
                }
                
                // 3.2、判断查询的应用数据File MD5值是否与安装的应用信息匹配
                if (apkFileMD5.equals(tempAdAppInfoTable.getApkFileMD5())) {
                    openAdAppInfoModel = tempAdAppInfoTable;
                    break;
                }
            }
            
            // 4、如果没有匹配的应用数据取第一个出来
            if (openAdAppInfoModel == null) {
                // get(0) can itself be null if the list holds null entries, which the check below
                // handles.
                openAdAppInfoModel = adAppInfoModelList.get(0);
            }
            
            // An install time of zero or less means install success was never reported, so it is
            // reported here before activation.
            if (openAdAppInfoModel != null) {
                // 5、上传安装完成监控数据，上传安装激活监控数据
                if (openAdAppInfoModel.getInstallTime() <= 0) {
                    LogUtils.i("DSP",
                            "<打开应用>打开的应用为广告应用, 补全应用安装完成数据监控, 应用包名:"
                                    + packageName + ".");
                    
                    // 5.1、上传安装完成数据监控
                    StatisticsUtils.uploadAdInstallSuccess(getContext(),
                            openAdAppInfoModel.getZZAdEntity());
                }
                
                
                
                // Activation is reported whenever a row matched. The row and its APK are then
                // deleted, so a later open of the same package finds no row and reports nothing.
                LogUtils.i("DSP",
                        "<打开应用>打开的应用为广告应用, 上传应用激活(打开)数据监控, 从应用信息表中删除该应用信息, 应用包名:"
                                + packageName + ".");
                // 5.2、上传应用激活监控数据
                StatisticsUtils.uploadAdActive(mContext,
                        openAdAppInfoModel.getZZAdEntity());
                // 5.3、从应用信息表中删除该应用信息
                AdAppInfoTable.getInstance().deleteAdAppInfo(
                        openAdAppInfoModel.getId());
                // 5.4、删除已安装的应用原文件
                FileUtils.deleteFile(openAdAppInfoModel.getApkFileDir());
            }
        }
    }
    
    /**
     * <广告轮询>
     */
    public void onPolling() {
        // Periodic entry point. When DspConfigManager says a refresh is due, it reloads config
        // with group -1 and no listener and deletes expired cache files. It then uploads
        // statistics, uploads init info and handles install reminders. Before init it only logs.
        LogUtils.i("DSP",
                "<轮询>调用轮询接口, Context[" + mContext + "].");
        
        if (mContext == null) {
            LogUtils.e("DSP",
                    "<轮询>调用轮询接口, 未调用初始化方法, Context[" + mContext
                    + "]为空!");
            return;
        }
        
        // 1、根据广告配置数据加载的时间进行异步轮询更新Dsp广告配置数据接口
        if (DspConfigManager.getInstance().isAccordLoadDspConfigInfo()) {
            DspConfigManager.getInstance().loadDspConfigInfoForReal(-1, null);
            FileUtils.deleteExpiredCacheFile(getContext());
        }
        
        // 2、上传统计数据
        UploadDataManager.getInstance().uploadStatisticsInfo();
        // 3、上报初始化信息(失败后每5分钟重试), 处理安装提醒
        SDKInitManager.uploadInitInfo();
        DownloadFileManager.handleInstallReminder();
        
    }
    
    /**
     * <广告展示调用>
     * 加载广告组对应的Dsp配置信息，按广告类型筛选后请求并展示广告
     * @param baseAdview 广告展示视图
     * @param groupType 广告组类型
     * @param groupId 广告组Id
     * @param dspType 广告类型
     * @param callback DSP融合SDK回调接口
     */
    public void showAd(RelativeLayout baseAdview, int groupType, long groupId,int dspType, DspAdApi.ICallback callback) {
        // The logged key is the previous request's key, because the new one is assigned further
        // down.
        LogUtils.i("DSP",
                "<广告展示>调用展示广告接口准备展示广告, 广告展示Key::->" + mStartLoadAdTime + ", groupType:" +groupType+", groupId:" + groupId
                + ".");
        
        // Before init, no callback is stored and none is invoked, so the caller gets no result for
        // this call.
        if (mContext == null) {
            LogUtils.e("DSP",
                    "<广告展示>调用展示广告接口准备展示广告, 未调用初始化方法, Context[" + mContext
                    + "]为空!");
            return;
        }
        
        // Group type and id live on the instance, not per key. Every later read for any request
        // still loading, such as request reporting, the config lookup and stamping loaded ads,
        // sees the latest call's values.
        mGroupType = groupType;
        
        mGroupId = groupId;
        
        // 设置广告展示标识(每次请求各自一个), 回调按此Key存放
        final long reqKey = Math.max(System.currentTimeMillis(), mStartLoadAdTime + 1);
        mStartLoadAdTime = reqKey;
        // The callback is registered before the network check, so even that early failure reaches
        // the caller through onShowAdFail.
        mCallbackMap.put(reqKey, callback);
        
        // 1、判断是否有网络
        if (!NetworkUtils.isNetworkOK(getContext())) {
            onShowAdFail(reqKey, "", "网络不可用, GorupType[" + groupType + "], GorupId[" + groupId + "].");
            return;
        }
        
        // 2、启动广告展示请求超时检查线程
        ThreadExecutorProxy.runOnAsyncThread(newShowAdTimeoutRunnable(reqKey), 60 * 1000);
        
        // 3、存放请求标识key值
        if (mReqKeyList == null) {
            // The list is created lazily. A key stays here until a winning image arrives or a
            // failure is reported, and the loaders check membership to discard late results. The
            // 60-second timeout scheduled above bounds the whole request.
            mReqKeyList = new ArrayList<Long>();
        }
        mReqKeyList.add(reqKey);
        
        // Continues asynchronously. The config listener later either fails the request or passes
        // the type-filtered configs on.
        loadDspConfigListInfo(reqKey, baseAdview, dspType);
        
    }
    
    /**
     * <加载广告配置信息>
     * @param reqKey
     * @param baseAdview
     * @param dsptype
     */
    private void loadDspConfigListInfo(final long reqKey, final RelativeLayout baseAdview, int dsptype) {
            
            // Fetches config for the current group id and keeps the entries whose getDspType
            // equals dsptype. A fetch that fails or returns nothing fails the request under
            // reqKey.
            LogUtils.i("DSP",
                    "<广告展示>开始加载组ID[" + reqKey+", " + mReqKeyList +", " + mGroupId +", " + dsptype+ "]对应Dsp配置信息.");
            
            DspConfigManager.getInstance().loadDspConfigInfoForReal(mGroupId,
                    new DspConfigManager.ILoadDspConfigInfoListener() {
                        
                        @Override
                        public void onFinish(
                                List<DspConfigInfoEntity> dspConfigInfoEntityList) {
                            if (dspConfigInfoEntityList != null
                                    && !dspConfigInfoEntityList.isEmpty()) {
                                LogUtils.i("DSP",
                                        "<广告展示>加载组ID["
                                                + mGroupId
                                                + "]对应Dsp配置信息成功, 配置信息条数["
                                                + dspConfigInfoEntityList.size()
                                                + "].");
                                // Type filtering builds a new list. If no entry has the wanted
                                // type, the empty list is still passed on and handleDspConfigInfo
                                // fails the request.
                                List<DspConfigInfoEntity> listTemp = new ArrayList<DspConfigInfoEntity>();
                                 for (DspConfigInfoEntity dspConfigInfoEntity : dspConfigInfoEntityList) {
                                     Logger.e("[广告类型筛选]  筛选类型: " + dsptype + "DSP_ID：" + dspConfigInfoEntity.getDspId());
                                    if (dsptype == dspConfigInfoEntity
                                            .getDspType()) {
                                        listTemp.add(dspConfigInfoEntity);
                                        Logger.e("[广告类型筛选]  筛选类型: "+dsptype);
                                        Logger.e("[广告类型筛选]   dspID:" + dspConfigInfoEntity.getDspId()+"  dspType:"+dspConfigInfoEntity.getDspType() + "   dSoltId:"+dspConfigInfoEntity.getAdSoltId());
                                    }
                                }
                                handleDspConfigInfo(reqKey, baseAdview,
                                        listTemp);
                            } else {
                                onShowAdFail(reqKey,
                                        null,
                                        "加载组ID["
                                                + mGroupId
                                                + "]对应的DSP配置数据为空, 终止广告展示.");
                            }
                        }
                        
                        @Override
                        public void onFail(int statusCode, String msg) {
                            onShowAdFail(reqKey, null, "加载组ID[" + mGroupId
                                    + "]对应DSP配置数据失败, 终止广告展示(错误代码["
                                    + statusCode + "], 内容[" + msg + "]).");
                        }
                    });
        
    }
    
    /**
     * <处理广告配置数据>
     * @param reqKey
     * @param baseAdview
     * @param dspConfigInfoEntityList
     */
    private void handleDspConfigInfo(final long reqKey,
            final RelativeLayout baseAdview,
            List<DspConfigInfoEntity> dspConfigInfoEntityList) {
        // Keeps only non-null entries within their availability period, draws up to three of them
        // by weight, and starts loading each. A null or empty input, or an empty draw, fails the
        // request.
        if (dspConfigInfoEntityList != null && !dspConfigInfoEntityList.isEmpty()) {
            // 3、对配置数据进行判断，首先判断是否在当前日期时间段内
            LogUtils.i("DSP",
                    "<广告展示>开始过滤不在当前展示时间段内Dsp配置信息, Dsp配置信息数量["+reqKey+", " + mReqKeyList 
                            +", " + dspConfigInfoEntityList.size() + "].");
            List<DspConfigInfoEntity> tempDspConfigInfoEntityList = new ArrayList<DspConfigInfoEntity>();
            for (DspConfigInfoEntity dspConfigInfoEntity : dspConfigInfoEntityList) {
                if (dspConfigInfoEntity != null
                        && dspConfigInfoEntity.isAvailablePeriod()) {
                    tempDspConfigInfoEntityList.add(dspConfigInfoEntity);
                } else {
                    if (dspConfigInfoEntity != null) {
                        LogUtils.d(
                                "DSP",
                                "<筛选Dsp>Dsp不在有效展示时间段内["
                                        + dspConfigInfoEntity
                                                .getAvailablePeriod()
                                        + "], 忽略该Dsp::->"
                                        + dspConfigInfoEntity.toString());
                    }
                }
            }
            LogUtils.i("DSP",
                    "<广告展示>完成展示时间段过滤, 开始筛选Dsp配置信息, Dsp配置信息数量["
                    + tempDspConfigInfoEntityList.size() + "].");
            
            // 从可选列表中随机获取三个Dsp配置信息
            List<DspConfigInfoEntity> listTemp = filterDspConfigInfoList(3,
                    null, tempDspConfigInfoEntityList);
            // The draw gets a fresh null accumulator and the period-filtered list, which it sorts
            // and shrinks. The picks are then reordered below, so the first load is the one with
            // the highest priority.
            if (listTemp != null && !listTemp.isEmpty()) {
                Collections.sort(listTemp, new Comparator<DspConfigInfoEntity>() {

                    @Override
                    public int compare(DspConfigInfoEntity lhs,
                            DspConfigInfoEntity rhs) {
                        // Comparing rhs against lhs gives descending priority: picks with
                        // priorities 6, 10 and 8 are loaded as 10, 8, 6.
                        return Integer.valueOf(rhs.getPriority()).compareTo(lhs.getPriority());
                    }
                    
                });
                LogUtils.i("DSP",
                        "<广告展示>完成Dsp配置信息筛选, 开始遍历请求Dsp配置信息对应的广告数据, Dsp配置信息数量["
                        + listTemp.size() + "], 请求Key::->" + reqKey);
                
                // Staggered loading: pick i starts after i*10 seconds with a resource timeout of
                // (30 - i*10) seconds. Picks 0, 1 and 2 get delays of 0, 10 and 20 s and timeouts
                // of 30, 20 and 10 s, so each window ends at the 30-second mark, inside the
                // request's 60-second timeout.
                int delay = 10;
                // 6、遍历获取到的DspConfigInfoEntity对象列表中每一个实体类
                for (int index = 0; index < listTemp.size(); index++) {
                    DspConfigInfoEntity dspConfigInfoEntity = listTemp
                            .get(index);
                    // Each pick gets its own new manager. If the manager is null, loadDspAd only
                    // logs, and that pick contributes nothing.
                    loadDspAd(reqKey, baseAdview, index * delay * 1000, (30 - index * delay) * 1000,
                            dspConfigInfoEntity,
                            getDspManagerObject(dspConfigInfoEntity.getDspId()));
                }
            } else {
                onShowAdFail(reqKey, null, "过滤、筛选完后的Dsp配置信息列表为空!");
            }
        } else {
            onShowAdFail(reqKey, null, "加载DSP配置数据为空, 终止广告展示.");
        }
    }
    
    /**
     * <加载广告>
     * @param adViewContent 广告展示视图
     * @param delayLoadTime 加载资源延时时长
     * @param timeOutLimit 加载资源超时时长
     * @param dspConfigInfoEntity
     * @param adManager DSP对应的广告管理器对象
     * @param adListener 广告加载回调
     */
    public void loadAdFromActivity(final RelativeLayout adViewContent, long delayLoadTime, long timeOutLimit,
        final DspConfigInfoEntity dspConfigInfoEntity, BaseAdManager adManager, final ILoadAdListener adListener) {
        
        // Single-config loader for callers that bring their own listener. Instead of a per-call
        // key, it tracks state through the shared mStartLoadAdTime. Each event goes to the
        // caller's listener first and is then handled here: valid info is pooled, and the first
        // valid image is shown. Null arguments only log.
        if (dspConfigInfoEntity != null && adManager != null) {
            
            LogUtils.i("DSP",
                    "<广告展示>开始加载DSP对应广告信息, Dsp配置信息["
                    + dspConfigInfoEntity.toString() + "]--对应DSP管理类对象["
                    + adManager + "]--加载资源延时时长[" + delayLoadTime + "]--加载资源超时时长[" + timeOutLimit
                    + "]---请求Key[" + mStartLoadAdTime + "].");
            
            // The request is reported with the instance-wide group type and id.
            StatisticsUtils.uploadAdRequest(getContext(), dspConfigInfoEntity,
                       mGroupType , mGroupId);
            
            adManager.loadAdInfo(delayLoadTime, timeOutLimit, dspConfigInfoEntity, new ILoadAdListener() {
                
                @Override
                public void onAdInfoFinish(ZZAdEntity zzAdEntity) {
                    // The caller's listener gets the entity first, even when it is null or
                    // invalid.
                    if (adListener != null) {
                    	adListener.onAdInfoFinish(zzAdEntity);
                    }
                    
                    // 5、上传广告信息拉取监控数据
                    if (zzAdEntity != null) {
                        zzAdEntity.setGroupType(mGroupType);
                        zzAdEntity.setGroupId(mGroupId);
                    }
                    
                    StatisticsUtils.uploadAdPull(getContext(), zzAdEntity);
                    
                    // 6、判断处理结果
                    if (zzAdEntity == null) {
                        // 数据为空直接过滤
                        LogUtils.u("DSP",
                                "<广告展示>加载DSP["
                                        + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                                .getDspId() : "null")
                                        + "]对应广告信息完成, 返回的广告信息对象为空!");
                        
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    } else if (!zzAdEntity.isValidAd(mContext)) {
                        // Invalid ads have their resource download stopped and are reported
                        // abandoned instead of being pooled.
                        zzAdEntity.setIsStopResDownload(true);    
                        LogUtils.e("DSP",
                                "<广告展示>加载DSP["
                                        + zzAdEntity.getDspId()
                                        + "]对应广告信息完成, 广告信息无效, 停止资源加载!");
                        
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    } else {
                        LogUtils.i("DSP",
                                "<广告展示>加载DSP["
                                        + zzAdEntity.getDspId()
                                        + "]对应广告信息完成, 请求Key["
                                        + mStartLoadAdTime + "].");
                        // Valid ads are pooled under the current mStartLoadAdTime as a string key,
                        // so whichever ad's image arrives first can recycle the rest.
                        List<ZZAdEntity> tempZZAdEntityList = mAdInfoMap
                                .get(String.valueOf(mStartLoadAdTime));
                        if (tempZZAdEntityList == null) {
                            tempZZAdEntityList = new ArrayList<ZZAdEntity>();
                        }
                        tempZZAdEntityList.add(zzAdEntity);
                        mAdInfoMap.put(String.valueOf(mStartLoadAdTime),
                                tempZZAdEntityList);
                    }
                    
                }
                
                @Override
                public void onAdImageFinish(ZZAdEntity zzAdEntity) {
                    // Counted by type before any validity check; a null entity counts nothing.
                    adShowCount(zzAdEntity);
                    
                    if (adListener != null) {
                    	adListener.onAdImageFinish(zzAdEntity);
                    }
                    
                    if (zzAdEntity != null && zzAdEntity.isValidAd(mContext)) {
                        LogUtils.i("DSP",
                                "<广告展示>加载DSP["
                                        + zzAdEntity.getDspId()
                                        + "]对应广告资源完成, 准备展示广告, 请求Key["
                                        + mStartLoadAdTime + "].");
                        // The winning image takes the pool, removes its entry and resets
                        // mStartLoadAdTime to 0, all before the other pooled ads are recycled.
                        List<ZZAdEntity> tempZZAdEntityList = mAdInfoMap
                                .get(String.valueOf(mStartLoadAdTime));
                        mAdInfoMap.remove(String.valueOf(mStartLoadAdTime));
                        mStartLoadAdTime = 0;
                        
                        if (tempZZAdEntityList != null
                                && !tempZZAdEntityList.isEmpty()) {
                            for (ZZAdEntity tempZZAdEntity : tempZZAdEntityList) {
                                if (tempZZAdEntity != null
                                        && tempZZAdEntity != zzAdEntity) {
                                    LogUtils.d(
                                            "DSP",
                                            "<广告展示>加载DSP["
                                                    + zzAdEntity.getDspId()
                                                    + "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->"
                                                    + tempZZAdEntity.toString());
                                    // Identity comparison spares the winner itself; every other
                                    // pooled ad is recycled, and the list is then cleared.
                                    tempZZAdEntity.recycle();
                                }
                            }
                            tempZZAdEntityList.clear();
                        }
                        zzAdEntity.setGroupType(mGroupType);
                        zzAdEntity.setGroupId(mGroupId);
                        // showAd keys are based on the current time, so key 0 never holds a
                        // callback. The success or failure reported inside show therefore invokes
                        // no ICallback here, and the caller learns the outcome through its
                        // listener.
                        show(0,zzAdEntity,adViewContent);
                    } else {
                        LogUtils.e("DSP",
                                "<广告展示>加载DSP["
                                        + (zzAdEntity != null ? zzAdEntity.getDspId() : "null")
                                        + "]对应广告资源完成, 返回的广告信息对象["
                                        + zzAdEntity + "]为空或广告无效!");
                        
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    }
                }
                
                @Override
                public void onAdFail(int statusCode) {
                    // A load failure is only forwarded and logged; nothing here reports the
                    // failure to a show callback.
                    if (adListener != null) {
                    	adListener.onAdFail(statusCode);
                    }
                    
                    LogUtils.i("DSP",
                            "<广告展示>加载DSP["
                                    + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                            .getDspId() : "null")
                                    + "]广告加载异常, 终止广告.");
                    
                }
            });
        } else {
            LogUtils.e("DSP",
                    "<广告展示>加载DSP对应广告信息失败, 调用参数dspConfigInfoEntity["
                            + dspConfigInfoEntity + "]或adManager[" + adManager
                            + ", "
                            + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                    .toString() : "null") + "]为空!");
        }
    }
    
    /**
     * <展示广告>
     * @param zzAdEntity
     */
    private void show(final ZZAdEntity zzAdEntity) {
        // Key-less variant: it supports only banner and interstitial ads and reports under key 0,
        // which holds no callback.
        if (zzAdEntity == null) {
            onShowAdFail(0, "", "展示广告接口传入的ZZAdEntity为空!");
        } else {
            // The display call is posted to the main thread, but success is reported right after
            // posting, before the ad is actually displayed.
            if (zzAdEntity.isShowBanner()) {
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mBannerManager != null && zzAdEntity != null) {
                            mBannerManager.showBanner(zzAdEntity);
                        }
                    }
                });
            } else if (zzAdEntity.isShowInterstitial()) {
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mInterstitialManager != null && zzAdEntity != null) {
                            mInterstitialManager.showInterstitial(zzAdEntity);
                        }
                    }
                });
            } else {
                onShowAdFail(0, zzAdEntity.getConfigId(), "展示DspId["
                		+ zzAdEntity.getDspId()
                        + "]广告失败, 不支持的广告类型:"
                        + zzAdEntity.getViewType() + "!");
                return;
            }
            
            onShowAdSuccess(0, zzAdEntity, zzAdEntity.getConfigId(), "展示Dsp["
					+ zzAdEntity.getDspId() + "]广告成功.");
        }
    }
    
    /**
     * <展示广告>
     * @param reqKey 请求标识Key
     * @param zzAdEntity
     * @param view 广告展示视图
     */
    public void show(final long reqKey, final ZZAdEntity zzAdEntity, final RelativeLayout view) {
        // Dispatches by ad kind, checked in order: banner, interstitial, then opening ad, with the
        // view passed to the handler. Display runs on the main thread, while success is reported
        // at once on the calling thread. Any other kind fails under reqKey with the ad's config
        // id.
        if (zzAdEntity == null) {
            onShowAdFail(reqKey, "", "展示广告接口传入的ZZAdEntity为空!");
        } else {
            if (zzAdEntity.isShowBanner()) {
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // These null checks cover an init that threw before creating the display
                        // handlers; the task then displays nothing.
                        if (mBannerManager != null && zzAdEntity != null) {
                            mBannerManager.showBanner(zzAdEntity, view);
                        }
                    }
                });
            } else if (zzAdEntity.isShowInterstitial()) {
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mInterstitialManager != null && zzAdEntity != null) {
                            mInterstitialManager.showInterstitial(zzAdEntity, view);
                        }
                    }
                });
            } else if (zzAdEntity.isOpeningAd()) {
            	// An opening ad goes to the splash handler, which only this overload uses.
            	Logger.e("[新框架] 加载开屏广告界面");
            	ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (mSplashManager != null && zzAdEntity != null) {
                            mSplashManager.showSplash(zzAdEntity, view);
                        }
                    }
                });
			} else {
                // An unsupported kind is reported as a failure with its view type, and returns
                // before the success report below.
                onShowAdFail(reqKey, zzAdEntity.getConfigId(), "展示DspId["
                        + zzAdEntity.getDspId()
                        + "]广告失败, 不支持的广告类型:"
                        + zzAdEntity.getViewType() + "!");
                return;
            }
            onShowAdSuccess(reqKey, zzAdEntity, zzAdEntity.getConfigId(), "展示Dsp["
                    + zzAdEntity.getDspId() + "]广告成功.");
        }
    }
    
    /**
     * <广告展示失败处理>
     * @param requestResultId 配置Id
     * @param errorMsg 失败信息
     */
    private void onShowAdFail(long reqKey, String requestResultId, String errorMsg) {
        // 1、通知应用调用方，广告展示失败
        // 1.1、取出该次请求的回调(超时检查随之失效)
        DspAdApi.ICallback callback = mCallbackMap.remove(reqKey);
        
        // 1.2、设置回调参数
        if (callback != null) {
            // The callback was removed just above, which makes this the only report for the key:
            // the timeout check and any later success will find nothing. The error text travels in
            // the Bundle under msg.
            Bundle bundle = new Bundle();
            bundle.putString("msg", errorMsg);
            // 执行回调方法
            callback.onFail(requestResultId, bundle);
        }
        
        // 1.3、复位数据
        if (mAdInfoMap != null) {
            // Cleanup runs even when no callback was found. It drops the key's pooled ads and its
            // live-key entry, so loaders still running ignore their results.
            mAdInfoMap.remove(String.valueOf(reqKey));
        }
        if (mReqKeyList != null) {
            // Passing a long selects List.remove(Object) by boxing it to Long, since long cannot
            // narrow to the int index overload.
            mReqKeyList.remove(reqKey);
        }
        LogUtils.e("DSP",
                "<广告展示>展示广告失败::->" + errorMsg);
    }
    
    /**
     * <广告展示成功处理>
     * @param zzAdEntity 当前展示的广告对象
     * @param requestResultId 配置Id
     * @param errorMsg 展示广告成功后显示的信息
     */
    private void onShowAdSuccess(long reqKey, ZZAdEntity zzAdEntity, String requestResultId, String errorMsg) {
        // 1、取出该次请求的回调(超时检查随之失效)
        DspAdApi.ICallback callback = mCallbackMap.remove(reqKey);
        
        // 2、执行广告展示成功回调方法
        if (callback != null) {
            // Removing the callback disarms the timeout, as on failure. The pool and live key were
            // already cleared by the winning loader before show ran. The entity goes into the
            // Bundle under zzAdEntity through putSerializable, which compiles only because
            // ZZAdEntity is Serializable.
            Bundle bundle = new Bundle();
            bundle.putSerializable("zzAdEntity", zzAdEntity);
            bundle.putString("msg", errorMsg);
            // 执行回调方法
            callback.onSuccess(requestResultId, bundle);
        }
    }

    /**
     * <获取Context>
     * @return
     */
    public Context getContext() {
        // Before init this logs but still returns null, so callers must check the result, as
        // clickAd does.
        if (mContext == null) {
            LogUtils.u("DSP",
                    "<异常>DspAdManager.getContext()返回null.");
        }
        return mContext;
    }
    
    /**
     * 处理广播接收器接收消息
     */
    public void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        // Fans one broadcast out to each display handler that init created, then to
        // DetailWebView's static handler, in that order.
        if (mInterstitialManager != null) {
            mInterstitialManager.onActionReceiver(receiver, intent);
        }
        if (mBannerManager != null) {
            mBannerManager.onActionReceiver(receiver, intent);
        }
        
        if(mSplashManager != null){
        	mSplashManager.onActionReceiver(receiver, intent);
        }
        
        DetailWebView.onActionReceiver(receiver, intent);
    }
    
    private void registerReceiver() {
        // Called from init after mContext is set. The package-added filter needs the package data
        // scheme, because that broadcast carries a package: URI and a filter without the scheme
        // would not match it.
        LogUtils.i("DSP",
                "<初始化>注册广播接收器.");
        mAppBroadcastReceiver = new AppBroadcastReceiver();
        IntentFilter appFileter = new IntentFilter();
        appFileter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFileter.addDataScheme("package");
        mContext.registerReceiver(mAppBroadcastReceiver, appFileter);
        mDspBroadcastReceiver = new DspBroadcastReceiver();
        mContext.registerReceiver(mDspBroadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
    
    private void unRegisterReceiver() {
        LogUtils.i("DSP",
                "<回收>注销广播接收器.");
        // Each field is nulled after unregistering, so a second onDestory skips it instead of
        // unregistering again, which the context rejects with IllegalArgumentException.
        if (mDspBroadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mDspBroadcastReceiver);
            mDspBroadcastReceiver = null;
        }
        if (mAppBroadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mAppBroadcastReceiver);
            mAppBroadcastReceiver = null;
        }
    }
    
    /**
     * <加载广告>
     * @param reqKey 请求标识Key
     * @param baseAdview 广告展示视图
     * @param delay 加载资源延时时长
     * @param timeOutLimit 加载资源超时时长
     * @param dspConfigInfoEntity
     * @param adManager DSP对应的广告管理器对象
     */
    private void loadDspAd(final long reqKey, final RelativeLayout baseAdview, long delay, long timeOutLimit,
            final DspConfigInfoEntity dspConfigInfoEntity,
            BaseAdManager adManager) {
            
        // Per-key loader used by showAd. Results count only while reqKey is still in mReqKeyList.
        // Once any pick wins or the request fails, info and images still arriving from the other
        // picks are discarded and reported abandoned.
        if (dspConfigInfoEntity != null && adManager != null) {
            
            LogUtils.i("DSP",
                    "<广告展示>开始加载DSP对应广告信息, Dsp配置信息["+reqKey+","
                            + dspConfigInfoEntity.toString() + "]--对应DSP管理类对象["
                            + adManager + "]--加载资源延时时长[" + delay + "]--加载资源超时时长[" + timeOutLimit
                            + "]---请求Key[" + reqKey + "].");
            
            // The request is reported with the instance-wide group type and id, which a later
            // showAd may already have changed.
            StatisticsUtils.uploadAdRequest(getContext(), dspConfigInfoEntity,
                        mGroupType, mGroupId);
            
            
            adManager.loadAdInfo(delay, timeOutLimit, dspConfigInfoEntity, new ILoadAdListener() {
                
                @Override
                public void onAdInfoFinish(ZZAdEntity zzAdEntity) {
                    
                    // 6、判断处理结果
                    if (zzAdEntity == null) {
                        // A null result is reported abandoned, together with the config it came
                        // from.
                        LogUtils.e("DSP",
                                "<广告展示>加载DSP["
                                        + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                                .getDspId() : "null")
                                        + "]对应广告信息完成, 返回的广告信息对象为空!");
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    } else {
                        // 5、上传广告信息拉取监控数据
                        zzAdEntity.setGroupType(mGroupType);
                        zzAdEntity.setGroupId(mGroupId);
                        StatisticsUtils.uploadAdPull(getContext(), zzAdEntity);
                        
                        // A null list or a missing key means the request already ended. The ad's
                        // resource download is stopped and the ad is reported abandoned.
                        if (mReqKeyList == null
                                || !mReqKeyList.contains(reqKey)) {
                            LogUtils.e(
                                    "DSP",
                                    "<广告展示>此次广告展示已经处理完成, 终止加载DspId["
                                            + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                                    .getDspId() : "null")
                                            + "]广告数据完成之后流程!");
                            
                            // 上报广告丢弃数据
                            zzAdEntity.setIsStopResDownload(true);
                            StatisticsUtils.uploadAdAban(getContext(),
                                    zzAdEntity, dspConfigInfoEntity);
                        } else if (zzAdEntity.isValidAd(mContext)) {
                            LogUtils.i("DSP",
                                    "<广告展示>加载DSP["
                                            + zzAdEntity.getDspId() + ", "
                                            + reqKey + ", " + mReqKeyList
                                            + "]对应广告信息完成, 请求Key["
                                            + reqKey + "].");
                            // Valid ads are pooled under the key's string form, so whichever
                            // pick's image arrives first can recycle the others.
                            List<ZZAdEntity> tempZZAdEntityList = mAdInfoMap
                                    .get(String.valueOf(reqKey));
                            if (tempZZAdEntityList == null) {
                                tempZZAdEntityList = new ArrayList<ZZAdEntity>();
                            }
                            tempZZAdEntityList.add(zzAdEntity);
                            mAdInfoMap.put(String.valueOf(reqKey),
                                    tempZZAdEntityList);
                        } else {
                            // An invalid ad has its resource download stopped and is reported
                            // abandoned instead of being pooled.
                            zzAdEntity.setIsStopResDownload(true);
                            LogUtils.e("DSP",
                                    "<广告展示>加载DSP["
                                            + zzAdEntity.getDspId()
                                            + "]对应广告信息完成, 广告信息无效, 停止资源加载!");
                            
                            // 上报广告丢弃数据
                            StatisticsUtils.uploadAdAban(getContext(),
                                    zzAdEntity, dspConfigInfoEntity);
                        }
                    }
                    
                }
                
                @Override
                public void onAdImageFinish(ZZAdEntity zzAdEntity) {
                    // Counted before the key check, so an image arriving after the request ended
                    // still counts toward its type.
                    adShowCount(zzAdEntity);
                    
                    // An image that arrives after the request ended is only reported abandoned; it
                    // is not recycled here.
                    if (mReqKeyList == null
                            || !mReqKeyList.contains(reqKey)) {
                        LogUtils.e(
                                "DSP",
                                "<广告展示>此次广告展示处理完成, 终止该次["+reqKey+"]DspId"
                                        + "["
                                        + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                                .getDspId() : "null")
                                        + "]广告资源加载完成之后流程!");
                        
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    }else if (zzAdEntity != null
                            && zzAdEntity.isValidAd(mContext)) {
                        LogUtils.i("DSP",
                                "<广告展示>加载DSP["
                                        + zzAdEntity.getDspId()+", "+reqKey +", "+mReqKeyList
                                        + "]对应广告资源完成, 准备展示广告, 请求Key["
                                        + reqKey + "].");
                        List<ZZAdEntity> tempZZAdEntityList = mAdInfoMap
                                .get(String.valueOf(reqKey));
                        // The winner removes the pool and its key first. That closes the request
                        // to the other picks before they are recycled and before show runs.
                        mAdInfoMap.remove(String.valueOf(reqKey));
                        mReqKeyList.remove(reqKey);
                        
                        if (tempZZAdEntityList != null
                                && !tempZZAdEntityList.isEmpty()) {
                            for (ZZAdEntity tempZZAdEntity : tempZZAdEntityList) {
                                if (tempZZAdEntity != null
                                        && tempZZAdEntity != zzAdEntity) {
                                    LogUtils.d(
                                            "DSP",
                                            "<广告展示>加载DSP["
                                                    + zzAdEntity.getDspId()
                                                    + "]对应广告资源完成, 停止其它Dsp广告资源加载, 广告信息::->"
                                                    + tempZZAdEntity.toString());
                                    tempZZAdEntity.recycle();
                                }
                            }
                            tempZZAdEntityList.clear();
                        }
                        zzAdEntity.setGroupType(mGroupType);
                        zzAdEntity.setGroupId(mGroupId);
                        // show reports under reqKey, which removes the callback and so disarms the
                        // 60-second timeout.
                        show(reqKey, zzAdEntity, baseAdview);
                    }else {
                        LogUtils.e("DSP",
                                "<广告展示>加载DSP["
                                        + (zzAdEntity != null ? zzAdEntity.getDspId() : "null")
                                        + "]对应广告资源完成, 返回的广告信息对象["
                                        + zzAdEntity + "]为空或广告无效!");
                        
                        // 上报广告丢弃数据
                        StatisticsUtils.uploadAdAban(getContext(),
                                zzAdEntity, dspConfigInfoEntity);
                    }
                    
                    
                }
                
                @Override
                public void onAdFail(int statusCode) {
                    // One pick failing is only logged. The request as a whole fails only through
                    // onShowAdFail from the config steps, or through the 60-second timeout.
                    LogUtils.i("DSP",
                            "<广告展示>加载DSP["
                                    + (dspConfigInfoEntity != null ? dspConfigInfoEntity
                                            .getDspId() : "null")
                                    + "]广告加载异常, 终止广告.");
                    
                }
            });
        } else {
            // A null config or an unrecognised DspId means nothing is requested or reported for
            // this pick.
            LogUtils.u("DSP",
                    "<广告展示>加载DSP对应广告信息失败, 通过DspId["
                    + (dspConfigInfoEntity != null ? dspConfigInfoEntity.getDspId()
                            : "配置信息为空") + "]无法进行识别Dsp.");
        }
    }
    
    /**
     * <按广告类型累计展示次数>
     * @param zzAdEntity
     */
    private void adShowCount(ZZAdEntity zzAdEntity) {
        // DspType 1, 2 and 3 increment the banner, screen and splash counters on DspShowManager;
        // any other type counts nothing.
        if(zzAdEntity != null){
                switch (zzAdEntity.getDspType()) {
                case 1:
                        DspShowManager.getInstance(mContext).addBannerCount();
                        break;
                case 2:
                        DspShowManager.getInstance(mContext).addScreenCount();
                        break;
                case 3:
                    DspShowManager.getInstance(mContext).addSplashCount();
                    break;
                default:
                        break;
                }
        }
    }
    
    /**
     * <回收资源>
     */
    public void onDestory() {
        // Only unregisters the receivers. mContext, the maps and the display handlers stay set, so
        // calls made after this still behave as if the manager were initialised.
        LogUtils.i("DSP",
                "<回收>调用DspAdManager类资源回收方法.");
        // 注销广播接收器
        unRegisterReceiver();
    }
}
