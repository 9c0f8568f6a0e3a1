/*
 * Activity that shows an ad's landing page in a CustomWebView, loading the "url" intent extra with
 * the ad's WebView request headers. The ad is handed over through the static mZZAdEntity, which is
 * set before launch. The live instance is kept in sDetailWebView so the static onActionReceiver
 * can finish it on Home or Recents. Downloads inside the page go to DownloadFileManager as an APK
 * ad click, and links load in the same view with the same headers.
 */
package com.zz.sdk.core.common.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.zz.sdk.core.common.download.DownloadFileManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;

import java.util.Map;

/**
 * 广告落地页: 使用CustomWebView打开点击广告的详情页Url(Intent参数"url"), Home键时关闭.
 */
public class DetailWebView extends Activity implements CustomWebView.Callback {

    /**
     * 当前落地页对应的广告, 由点击广告处在启动前设置; 用于WebView请求头与落地页内下载.
     */
    public static ZZAdEntity mZZAdEntity;

    /**
     * 当前打开的落地页
     */
    private static DetailWebView sDetailWebView;

    private CustomWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first so the broadcast handler can close this page. A later landing page
        // replaces the reference.
        sDetailWebView = this;
        mWebView = new CustomWebView(this);
        mWebView.setCallback(this);
        // 落地页内的下载链接按广告应用下载处理
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                DownloadFileManager.clickApkAd(getApplicationContext(), url, mZZAdEntity);
            }
        });
        setContentView(mWebView);
        // 带上广告自定义请求头(无则为null)加载
        mWebView.loadUrl(getIntent().getStringExtra("url"), getRequestHeaders());
    }

    /**
     * 处理广播: Home键或最近任务键时关闭落地页
     */
    public static void onActionReceiver(BroadcastReceiver receiver, Intent intent) {
        if (sDetailWebView != null && intent != null
                && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS separates Home ("homekey") and
            // Recents ("recentapps") from other dialog closes. Any other reason leaves the page
            // open.
            if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                sDetailWebView.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is nothing
        // to go back to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops a newer landing page, created before this one was destroyed,
        // from losing its static reference and ad.
        if (sDetailWebView == this) {
            sDetailWebView = null;
            mZZAdEntity = null;
        }
        if (mWebView != null) {
            // The download listener is removed before the view is destroyed, so the anonymous
            // listener no longer reaches this activity.
            mWebView.setDownloadListener(null);
            mWebView.onDestroy();
            mWebView = null;
        }
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return mZZAdEntity != null ? mZZAdEntity.getWebViewReqHeaderMap() : null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 落地页内的跳转仍在当前WebView内打开
        view.loadUrl(url, getRequestHeaders());
        // Returning true marks the URL as handled, because it was already loaded above with the ad
        // headers.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {}

    @Override
    public void onReceivedTitle(WebView view, String title) {}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {}

    @Override
    public void onPageFinished(WebView view, String url) {}
}
