/*
 * Configures a WebView for ad pages and forwards its page events to one optional Callback. The
 * constructor runs init and setWebSetting, which installs MyWebChromeClient and MyWebViewClient;
 * both read mCallback on each event and fall back to built-in handling when it is null. Network
 * images are held back while a page loads and released in onPageFinished. When the Callback
 * supplies request headers, non-page subresources are fetched directly with HttpURLConnection so
 * that those headers are sent. onDestroy tears the view down and always ends with destroy().
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 自定义webview
 *
 */
public class CustomWebView extends WebView {
    /**是否处于出错页面状态*/
    protected boolean mIsInErrorPage;
    /**
     * Optional receiver for page events; every client method checks it for null before use, and
     * onDestroy clears it.
     */
    private Callback mCallback;
    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init and then setWebSetting run for every constructor, since the two shorter ones chain
     * here.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setWebSetting();
    }

    public void init() {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        requestFocus();//让这个view获得焦点
    }

    /**
     * 设置WebView
     */
    @SuppressWarnings("deprecation")
    private void setWebSetting() {
        final WebSettings webSettings = getSettings();

        //提高网页渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //设置是否需要执行JS,默认false
        webSettings.setJavaScriptEnabled(true);

        // 设置支持JS打开新窗口, 窗口的大小由JS指定
        webSettings.setSupportMultipleWindows(true);
        // 允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置WebView是否支持viewport
        webSettings.setUseWideViewPort(true);
        //设置WebView是否使用预览模式加载界面
        webSettings.setLoadWithOverviewMode(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        /*不支持缩放*/
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);

        /*设置滚动条样式*/
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        //启用允许文件访问
        webSettings.setAllowFileAccess(true);

        //使用默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，8M
        webSettings.setDatabaseEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // 从网络请求数据并拦截其中的所有图片，等页面加载完毕再去拉取所有的图片
        webSettings.setBlockNetworkImage(true);

        // 页面加载完毕再加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, images load automatically and are held back only by the
            // network-image block; below KitKat, auto-loading starts off and onPageFinished turns
            // it on.
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 设置启用插件
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        // 设置混合内容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Installing these clients here makes the Callback the single route for page events;
        // setting another client later would bypass it.
        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new MyWebViewClient());
    }

    /**
     * Passing null restores default handling: links load in this view and no headers are added to
     * requests.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 加载assets上Html地址
     *
     * @param assetHtml html地址
     */
    public void loadAssetUrl(String assetHtml) {
        loadUrl("file:///android_asset/" + assetHtml);
    }

    /**
     * 加载sd上Html地址
     *
     * @param sdHtml html地址
     */
    public void loadSDUrl(String sdHtml) {
        loadUrl("content://" + sdHtml);
    }

    /**
     * 加载网络上Url地址
     *
     * @param url url地址
     */
    public void loadNetworkUrl(String url) {
        loadUrl(url);
    }

    /**
     * 加载Html
     *
     * @param html html地址code
     */
    public void loadData(String html) {
        // Relative URLs inside html resolve against about:blank.
        loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
    }

    /**
     * 是否滑动到WebView底部
     *
     * @return true表示是底部, false 表示非底部
     */
    public boolean isScrollBottom() {
        // True only on exact equality with the 5 pixel offset. Example: content height 1000 at
        // scale 1, view height 600 and scrollY 405 give 1000 == 600 + 405 - 5.
        return getContentHeight() * getScale() == (getHeight() + getScrollY() - 5);
    }

    /**
     * 清除webView的缓存
     */
    public void clearCache() {
        // Calls WebView.clearCache(true), which also removes disk cache files, then clears back
        // history; any exception is swallowed.
        try {
            clearCache(true);
            clearHistory();
        } catch (Exception e) {
        }
    }

    /**
     * 清除webView的cookie
     */
    public void clearCookie() {
        try {
            // createInstance must run before CookieSyncManager.getInstance, which throws
            // otherwise. Only session cookies are removed.
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
        } catch (Exception e) {

        }
    }

    /**
     * 当web页被销毁时的资源释放
     */
    public void onDestroy() {
        // Order: child views are removed, cookies and cache cleared, a blank page loaded and
        // memory freed, then the view is detached from its parent. The finally block calls destroy
        // even if a step throws.
        try {
            removeAllViews();
            clearCookie();
            clearCache();
            loadUrl("about:blank");

            freeMemory();
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(CustomWebView.this);
            }
            setCallback(null);
        } catch (Throwable throwable) {
            LogUtils.printStackTrace(throwable);
        } finally {
            destroy();
        }
    }

    /**
     * 自定义webview 回调
     */
    public interface Callback {
        public void onProgressChanged(WebView view, int newProgress);

        public void onReceivedTitle(WebView view, String title);

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        public boolean shouldOverrideUrlLoading(WebView view, String url);

        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onPageFinished(WebView view, String url);

        public Map<String, String> getRequestHeaders();
    }

    /**
     * 自定义WebChromeClient
     *
     */
    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Handles windows opened by JS or by target=_blank links, which setSupportMultipleWindows
         * enables. A bare WebView is handed back through the transport message. It is not attached
         * to any layout here, so its navigation goes to the Callback or is loaded into this view.
         */
        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getContext());
            newWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean shouldOverride;
                    if (mCallback != null) {
                        shouldOverride = mCallback.shouldOverrideUrlLoading(view, url);
                    } else {
                        CustomWebView.this.loadUrl(url);
                        shouldOverride = true;
                    }

                    return shouldOverride;
                }
            });

            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // 将新窗口交给结果消息
            transport.setWebView(newWebView);
            // 通知新窗口已创建
            resultMsg.sendToTarget();
            return true;
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mCallback != null) {
                mCallback.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mCallback != null) {
                mCallback.onReceivedTitle(view, title);
            }
        }

        /**
         * Grants every geolocation request and asks WebView to remember the grant for that origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            if(callback!=null) {
                callback.invoke(origin, true, true);
            }
        }
    }

    /**
     * 自定义WebViewClient
     *
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Interception happens only when the Callback returns a non-empty header map;
            // otherwise every request goes to super.
            Map<String, String> requestHeaderMap = null;
            if (mCallback != null) {
                requestHeaderMap = mCallback.getRequestHeaders();
            }

            if (!TextUtils.isEmpty(url) && requestHeaderMap != null && !requestHeaderMap.isEmpty()) try {
                final Uri uri = Uri.parse(url);
                final String uriPath = uri.getPath();
                String contentType = null, fileType = null;
                if (!TextUtils.isEmpty(uriPath) && uriPath.lastIndexOf(".") >= 0) {
                    // 通过url地址的path知道文件后缀
                    fileType = uriPath.substring(uriPath.lastIndexOf(".") + 1);
                }

                if (TextUtils.isEmpty(fileType)) {
                    // 如果经过Uri解析后,path没有后缀, 则直接从url中获取
                    int lastDotPos = url.lastIndexOf(".");
                    if (lastDotPos >= 0) {
                        // 通过url地址知道文件后缀
                        fileType = url.substring(lastDotPos + 1);
                    } else {
                        fileType = null;
                    }
                }

                // url地址的后缀存在附加参数的情况
                if (!TextUtils.isEmpty(fileType)) {
                    final char[] chars = fileType.toCharArray();
                    final StringBuffer buffer = new StringBuffer();
                    for (char c : chars) {
                        if (StringUtils.isLetter(c)) {
                            buffer.append(c);
                        } else {
                            break;
                        }
                    }

                    if (buffer.length() > 0) {
                        // 存在附加参数
                        fileType = buffer.toString();
                    }
                }

                // php and html requests are not intercepted and reach the default loader below. A
                // null fileType makes this call throw, and the catch sends the request down the
                // same default path.
                if (fileType.equalsIgnoreCase("php") || fileType.equalsIgnoreCase("html")) {
                    // 过滤不拦截页面请求 , 否则页面的请求会出错
                    LogUtils.i("DSP_HTTP", "<DSP WebView>过滤不拦截类型, WebView为请求Url[" + url + "], " +
                            "文件类型[" + fileType + "]");
                } else {
                    if (fileType.equalsIgnoreCase("js")) {
                        contentType = "application/x-javascript";
                    } else if (fileType.equalsIgnoreCase("ttf")) {
                        contentType = "application/octet-stream";
                    } else {
                        contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
                    }
                    
                    if (TextUtils.isEmpty(contentType)) {
                        contentType = "*/*";
                    }

                    // Opens a separate connection so the Callback headers are sent; entries with
                    // an empty key or value are skipped. The response stream goes to WebView as
                    // UTF-8, and any failure falls back to super.
                    final HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> entry: requestHeaderMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        LogUtils.d("DSP_HTTP", "<DSP WebView>WebView为请求Url[" + url + "]设置请求头参数[" +
                                contentType + ", " + key + ">>" + value + "]");
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            httpURLConnection.setRequestProperty(key, value);
                        }
                    }
                    return new WebResourceResponse(contentType, "UTF-8", httpURLConnection.getInputStream());
                }
            } catch (Throwable throwable) {
                LogUtils.printStackTrace(throwable);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defaults to true. With no Callback, the URL is loaded into the view and WebView is
            // told not to load it itself. If the Callback throws, true stays and nothing is
            // loaded.
            boolean shouldOverride = true;
            try {
                if (mCallback != null) {
                    shouldOverride = mCallback.shouldOverrideUrlLoading(view, url);
                } else {
                    view.loadUrl(url);
                }
            } catch (Throwable t) {
                LogUtils.e("DSP_BANNER", "<DSP点击>点击跳转失败.", t);
            }
            
            return shouldOverride;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears the error flag for each new page. The image block is set again on KitKat and
            // later, and lifted below KitKat, where loadsImagesAutomatically being false holds
            // images back instead.
            mIsInErrorPage = false;
            getSettings().setBlockNetworkImage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
            if (mCallback != null) {
                mCallback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Lifts the image block and turns on auto-loading, so images held back during loading
            // now appear.
            getSettings().setBlockNetworkImage(false);
            if (!getSettings().getLoadsImagesAutomatically()) {
                getSettings().setLoadsImagesAutomatically(true);
            }

            if (mCallback != null) {
                mCallback.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // stopLoading halts the failed page before the flag and the Callback report the error.
            stopLoading();
            mIsInErrorPage = true;

            if (mCallback != null) {
                mCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        /**
         * SSL证书出错时取消请求
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of
            // continuing.
            if (handler != null) {
                handler.cancel();
            }
        }
    }
}
