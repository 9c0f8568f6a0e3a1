/*
 * Runs one ad load per call to loadAdInfo: it schedules a timeout and a delayed request, and the
 * subclass sends that request and reports through mRequestCallback. handleResponse turns the reply
 * into a ZZAdEntity, and loadAdImage fetches its picture before the listener hears the final
 * result. mIsLoadFinish is the shared flag, set under the instance lock by finishLoad. Response,
 * failure, image result and timeout race each other, but only the first to call finishLoad gets to
 * report. The handleMacroUrl overloads fill click coordinates, event time and click ID into report
 * links.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.ImageUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：DSP广告管理基类<br>
 * 负责广告加载流程: 延时发送请求、超时控制、解析响应生成广告对象、预加载广告图片并回调加载监听者;
 * 以及通用宏(:ZZ_*:)的替换. 子类提供请求方式、请求头、响应实体和DSP名称.
 */
public abstract class BaseAdManager {

    /**
     * 加载失败状态码-->广告请求失败
     */
    private static final int STATUS_CODE_REQUEST_FAIL = 1;
    /**
     * 加载失败状态码-->广告图片加载失败
     */
    private static final int STATUS_CODE_IMAGE_FAIL = 2;
    /**
     * 加载失败状态码-->加载超时
     */
    private static final int STATUS_CODE_TIMEOUT = 3;

    /**
     * 点击坐标宏及其在点击坐标Map中对应的Key
     */
    private static final String[][] CLICK_COORDINATES_MACROS = {
            {":ZZ_DX_A:", "DX_A"}, {":ZZ_DY_A:", "DY_A"}, {":ZZ_DX_R:", "DX_R"}, {":ZZ_DY_R:", "DY_R"},
            {":ZZ_UX_A:", "UX_A"}, {":ZZ_UY_A:", "UY_A"}, {":ZZ_UX_R:", "UX_R"}, {":ZZ_UY_R:", "UY_R"}};

    /**
     * 当前请求的DSP配置信息
     */
    protected DspConfigInfoEntity mDspConfigInfoEntity;

    /**
     * 广告加载监听者
     */
    private DspAdManager.ILoadAdListener mLoadAdListener;

    /**
     * 本次加载是否已结束(图片加载完成、失败或超时), 结束后不再回调监听者
     */
    private boolean mIsLoadFinish;

    /**
     * 加载超时处理
     */
    private final Runnable mTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Fires after delayMs + timeoutMs; if nothing has finished the load by then, the
            // listener gets onAdFail with status 3.
            loadFail(STATUS_CODE_TIMEOUT, "加载超时");
        }
    };

    /**
     * 广告请求回调, 由子类发送请求时传入
     */
    protected ZZHttpRequestUtils.HttpRequestCallback mRequestCallback = new ZZHttpRequestUtils.HttpRequestCallback() {

        @Override
        public void onSuccess(Object response) {
            // Success only means a reply arrived; parsing and the image load still decide the
            // outcome.
            handleResponse(response);
        }

        @Override
        public void onFailed(Object response) {
            // Failure and exception both end up as status 1.
            loadFail(STATUS_CODE_REQUEST_FAIL, "请求失败[" + response + "]");
        }

        @Override
        public void onException(String errorDesc) {
            loadFail(STATUS_CODE_REQUEST_FAIL, "请求异常[" + errorDesc + "]");
        }
    };

    /**
     * 描述：发送广告请求, 响应交由mRequestCallback处理.
     *
     * @param url 广告请求链接
     */
    public abstract void sendAdRequest(String url);

    /**
     * 描述：创建请求头信息.
     *
     * @return 请求头信息, 无则返回null
     */
    protected abstract Map<String, String> createRequestHeader();

    /**
     * 描述：获取响应信息实体对象.
     *
     * @return 响应信息实体对象
     */
    public abstract BaseResponseEntity getResponseEntity();

    /**
     * 描述：获取DSP名称.
     *
     * @return DSP名称
     */
    public abstract String getDspName();

    /**
     * 描述：获取Context.
     */
    protected Context getContext() {
        return DspAdManager.getInstance().getContext();
    }

    /**
     * 描述：加载广告信息. 延时delayMs后向配置的广告链接发送请求, 自请求起超过timeoutMs未完成则加载失败.
     * 回调顺序: onAdInfoFinish → (图片加载) → onAdImageFinish; 失败或超时回调onAdFail.
     *
     * @param delayMs             请求延时时长(毫秒)
     * @param timeoutMs           加载超时时长(毫秒)
     * @param dspConfigInfoEntity DSP配置信息
     * @param listener            广告加载监听者
     */
    public void loadAdInfo(long delayMs, long timeoutMs, DspConfigInfoEntity dspConfigInfoEntity,
            DspAdManager.ILoadAdListener listener) {
        // Resets the state read by the callbacks under the same lock those callbacks take.
        synchronized (this) {
            mDspConfigInfoEntity = dspConfigInfoEntity;
            mLoadAdListener = listener;
            mIsLoadFinish = false;
        }
        // The timeout is scheduled first and counted from this call, so it covers the delay too: a
        // delay of 500 and a timeout of 3000 fire it at 3500 ms.
        ThreadExecutorProxy.runOnAsyncThread(mTimeoutRunnable, delayMs + timeoutMs);
        ThreadExecutorProxy.runOnAsyncThread(new Runnable() {

            @Override
            public void run() {
                sendAdRequest(mDspConfigInfoEntity.getAdUrl());
            }
        }, delayMs);
    }

    /**
     * 描述：处理广告响应: 解析出第一个广告并回调onAdInfoFinish(无广告时回调null), 广告未被停止加载资源时加载其图片.
     */
    private synchronized void handleResponse(Object response) {
        // A reply arriving after a timeout or failure is logged and dropped without any listener
        // call.
        if (mIsLoadFinish) {
            LogUtils.e("DSP", "<广告拉取>" + getDspName() + "Dsp[" + mDspConfigInfoEntity.getDspId()
                    + "]广告加载已结束, 忽略响应数据.");
            return;
        }

        ZZAdEntity zzAdEntity = null;
        try {
            // The subclass supplies a response entity to parse the body; any error along the way
            // leaves zzAdEntity null.
            BaseResponseEntity responseEntity = getResponseEntity();
            responseEntity.parseJsonObject(new JSONObject(StringUtils.toString(response)));
            List<ZZAdEntity> zzAdEntityList = responseEntity.generateZZAdEntityList(getContext(), mDspConfigInfoEntity);
            if (zzAdEntityList != null && !zzAdEntityList.isEmpty()) {
                // Only the first ad in the list is used.
                zzAdEntity = zzAdEntityList.get(0);
            }
        } catch (Throwable t) {
            LogUtils.e("DSP", "<广告拉取>解析" + getDspName() + "Dsp[" + mDspConfigInfoEntity.getDspId()
                    + "]响应数据[" + response + "]异常.", t);
        }

        // Called even with null, when parsing failed or no ad came back, and always before any
        // image is loaded.
        mLoadAdListener.onAdInfoFinish(zzAdEntity);

        // With no ad, or one whose resource loading was stopped during onAdInfoFinish, the load
        // ends here and no further callback follows.
        if (zzAdEntity == null || zzAdEntity.isStopResDownload()) {
            finishLoad();
        } else {
            loadAdImage(zzAdEntity);
        }
    }

    /**
     * 描述：在异步线程中加载广告展示所需的图片(纯图样式取图片, 图文样式取图标; 文字、Html无需加载),
     * 缓存至展示时读取的路径.
     */
    private void loadAdImage(final ZZAdEntity zzAdEntity) {
        // The family bases 0, 20, 40 and 60 are multiples of 20, so this leaves the content type:
        // 41 gives 1 and loads imgUrl, 62 gives 2 and loads iconUrl, 23 or 24 give no image.
        int style = zzAdEntity.getViewType() % 20;
        final String imageUrl = (style == 1) ? zzAdEntity.getImgUrl() : ((style == 2) ? zzAdEntity.getIconUrl() : null);
        if (TextUtils.isEmpty(imageUrl)) {
            // Needing no image counts as success, and this runs on the current thread while
            // handleResponse still holds the lock.
            onAdImageLoaded(zzAdEntity, true);
            return;
        }

        ThreadExecutorProxy.execute(new Runnable() {

            @Override
            public void run() {
                StatisticsUtils.uploadAdImgDownload(getContext(), zzAdEntity);
                // The bitmap is recycled at once; only whether it loaded matters here, and
                // loadImage is given the path from getAdImagePath.
                Bitmap bitmap = ImageUtils.loadImage(getContext(), imageUrl, ImageUtils.getAdImagePath(getContext(), imageUrl));
                boolean isSuccess = bitmap != null;
                ImageUtils.recycle(bitmap);
                // Image download start is reported first, then either success or failure.
                if (isSuccess) {
                    StatisticsUtils.uploadAdImgDownloadSuccess(getContext(), zzAdEntity);
                } else {
                    StatisticsUtils.uploadAdImgDownloadFaild(getContext(), zzAdEntity);
                }
                onAdImageLoaded(zzAdEntity, isSuccess);
            }
        });
    }

    /**
     * 描述：广告图片加载结束. 加载已结束(超时)或广告已被停止加载资源时不再回调.
     */
    private synchronized void onAdImageLoaded(ZZAdEntity zzAdEntity, boolean isSuccess) {
        // If the timeout or another path already finished the load, this result is dropped.
        if (!finishLoad()) {
            return;
        }
        // A stopped ad gets no callback at all, neither success nor failure.
        if (zzAdEntity.isStopResDownload()) {
            LogUtils.i("DSP", "<广告拉取>" + getDspName() + "Dsp[" + zzAdEntity.getDspId() + "]广告已停止资源加载.");
        } else if (isSuccess) {
            mLoadAdListener.onAdImageFinish(zzAdEntity);
        } else {
            mLoadAdListener.onAdFail(STATUS_CODE_IMAGE_FAIL);
        }
    }

    /**
     * 描述：广告加载失败, 加载未结束时回调onAdFail.
     */
    private synchronized void loadFail(int statusCode, String msg) {
        // Only the call that actually ends the load reports, so a second failure, or a timeout
        // after success, stays silent.
        if (finishLoad()) {
            LogUtils.e("DSP", "<广告拉取>" + getDspName() + "Dsp[" + mDspConfigInfoEntity.getDspId()
                    + "]广告加载失败, " + msg + ".");
            mLoadAdListener.onAdFail(statusCode);
        }
    }

    /**
     * 描述：结束本次加载并取消超时检查.
     *
     * @return 本次调用结束了加载返回true, 加载早已结束返回false
     */
    private synchronized boolean finishLoad() {
        if (mIsLoadFinish) {
            return false;
        }
        mIsLoadFinish = true;
        // Cancelling keeps the timeout from running later; if it is already running, it finds the
        // flag set and reports nothing.
        ThreadExecutorProxy.cancel(mTimeoutRunnable);
        return true;
    }

    /**
     * 描述：处理下载、安装、激活上报链接中的宏(事件时间置0, 待事件发生时再替换).
     *
     * @param zzAdEntity 广告对象
     */
    public void handleMacroUrlForDown(ZZAdEntity zzAdEntity) {
        if (zzAdEntity != null) {
            // An event time of 0 leaves :ZZ_TIME_S: in place, since handleMacroUrl substitutes
            // only times above 0.
            zzAdEntity.setEventTime(0);
            // Each list is rewritten in place, so the returned values are not needed.
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartDownloadUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventDownloadFailUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventStartInstallUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallSuccessUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventInstallFaildUrlList());
            handleMacroUrl(zzAdEntity, zzAdEntity.getEventActiveUrlList());
        }
    }

    /**
     * 描述：替换延时上报链接Map中的宏.
     *
     * @return 相同Key的新Map, 各链接列表原地替换
     */
    public Map<Long, List<String>> handleMacroUrl(ZZAdEntity zzAdEntity, Map<Long, List<String>> urlMap) {
        if (zzAdEntity == null || urlMap == null || urlMap.isEmpty()) {
            return urlMap;
        }
        // The map is new, but each value is the same list object, edited in place.
        Map<Long, List<String>> resultMap = new HashMap<Long, List<String>>();
        for (Map.Entry<Long, List<String>> entry : urlMap.entrySet()) {
            resultMap.put(entry.getKey(), handleMacroUrl(zzAdEntity, entry.getValue()));
        }
        return resultMap;
    }

    /**
     * 描述：原地替换链接列表中的宏.
     *
     * @return 传入的链接列表
     */
    public List<String> handleMacroUrl(ZZAdEntity zzAdEntity, List<String> urlList) {
        if (zzAdEntity != null && urlList != null) {
            for (int i = 0; i < urlList.size(); i++) {
                // Null or empty entries are left as they are.
                if (!TextUtils.isEmpty(urlList.get(i))) {
                    urlList.set(i, handleMacroUrl(zzAdEntity, urlList.get(i)));
                }
            }
        }
        return urlList;
    }

    /**
     * 描述：替换链接中的通用宏: 点击坐标(有点击坐标时)、事件时间:ZZ_TIME_S:(大于0时)、
     * 二次请求点击ID:ZZ_DOWNLOAD_CLICK_ID:(不为空时); 其余宏保留.
     *
     * @param zzAdEntity 广告对象
     * @param url        需要替换宏的链接
     * @return 替换宏后的链接
     */
    public String handleMacroUrl(ZZAdEntity zzAdEntity, String url) {
        if (zzAdEntity == null || TextUtils.isEmpty(url)) {
            return url;
        }
        Map<String, Integer> clickCoordinatesMap = zzAdEntity.getClickCoordinatesMap();
        if (clickCoordinatesMap != null && !clickCoordinatesMap.isEmpty()) {
            for (String[] macro : CLICK_COORDINATES_MACROS) {
                // Each of the eight macros is replaced with the map value stored under its key.
                url = url.replace(macro[0], String.valueOf(clickCoordinatesMap.get(macro[1])));
            }
        }
        if (zzAdEntity.getEventTime() > 0) {
            // For example, an event time of 1700 turns "t=:ZZ_TIME_S:" into "t=1700".
            url = url.replace(":ZZ_TIME_S:", String.valueOf(zzAdEntity.getEventTime()));
        }
        if (!TextUtils.isEmpty(zzAdEntity.getDownClickId())) {
            url = url.replace(":ZZ_DOWNLOAD_CLICK_ID:", zzAdEntity.getDownClickId());
        }
        // Macros not handled above stay in the URL unchanged.
        return url;
    }
}
