/*
 * Shows a local image in a WebView page that stretches it to fill the view, and turns taps on it
 * into ordinary click callbacks. setImagePathForSD fills the HTML template with a file URL. The
 * image's onclick calls clickImage on the object registered as myObj, which posts the stored
 * listener call to the main thread. onDestroy clears that listener.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.LogUtils;

/**
 * 广告使用的WebView控件
 *
 */
public class CustomImageView extends CustomWebView {
    /**
     * Only the |IMAGE_SRC| marker is replaced, and the onclick handler relies on the bridge name
     * myObj that the constructor registers.
     */
    private static final String ADAPTIVE_HTML = "<html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no,telephone=no'/><meta name='format-detection' content='telephone=no'/><title></title><style>html,body{width:100%;height:100%;}*{padding:0;margin:0}img{display:block;position:absolute;top:0;left:0;width:100% !important;height:100% !important;}img[width='1']{width:1px;height:1px;display:none}img[width='1px']{width:1px;height:1px;display:none}img[width='0']{width:1px;height:1px;display:none}img[width='0px']{width:1px;height:1px;display:none}</style></head><body><div id='container'><div class='veiw_con'><img id='img1' onclick='javascript:window.myObj.clickImage();' class='com-img' src='|IMAGE_SRC|'/></div></div></body></html>";
    private View.OnClickListener mOnClickListener;

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addJavascriptInterface(new JavaScriptObject(), "myObj");
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Stores the listener without passing it to View, so the view's own touch clicks don't
        // call it; only the page's image click does.
        mOnClickListener = listener;
    }

    public void setImagePathForSD(String imagePath) {
        // An empty or null path loads nothing and leaves any earlier content in place.
        if (!TextUtils.isEmpty(imagePath)) {
            final String htmlCode = ADAPTIVE_HTML.replace("|IMAGE_SRC|", "file://" + imagePath);
            loadDataWithBaseURL(null, htmlCode, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOnClickListener = null;
    }

    /**
     * JS交互类，用来接收JS调用的接口
     */
    public class JavaScriptObject {
        /**
         * 被JS调用的接口方法, 点击了广告图片<br>
         */
        @JavascriptInterface
        public void clickImage() {
            LogUtils.d("DSP", "<DSP点击>点击WebView中的广告图片, " +
                    "回调监听<" + mOnClickListener + ">.");
            // JavascriptInterface methods run off the main thread, so the listener call is posted
            // to it. The listener is checked again inside the Runnable because onDestroy may clear
            // it before the post runs.
            if (mOnClickListener != null) {
                // 调用WebView注册的点击监听器
                ThreadExecutorProxy.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("DSP", "<DSP点击>点击WebView中的广告图片, " +
                                "准备调用回调监听接口.");
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(CustomImageView.this);
                        }
                    }
                });
            }
        }
    }
}
