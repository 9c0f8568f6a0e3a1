/*
 * Shows the help page in a WebView with JavaScript enabled when the network is valid; otherwise it
 * shows an error layout with a reload button. The reload button repeats the same network check and
 * load. The WebViewClient shows a loading dialog when each page starts and dismisses it when the
 * page finishes, and on each start it makes the WebView visible again. The title button pops the
 * fragment off the back stack.
 */
package com.prisanex.ccas.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisanex.ccas.R;
import com.prisanex.ccas.util.NetworkUtils;

public class MoreFAQFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MoreFAQFragment";
    /**
     * 控件
     */
    private WebView webView;
    private View errorLayout;

    /**
     * Setting a WebViewClient keeps navigation inside this WebView; onPageStarted and
     * onPageFinished pair the loading dialog's show and dismiss for each page.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingDialog(getString(R.string.dialog_hold_on), null);
            // Makes the page visible again if loading starts while the error layout is showing.
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissLoadingDialog();
        }
    };

    /**
     * 获取当前Fragment对应的名称
     *
     * @return Fragment对应的名称
     */
    @Override
    protected String getFragmentName() {
        return TAG;
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return Fragment对应的布局文件
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_more_faq;
    }

    /**
     * 在当前Fragment对应的Activity创建完成后回调, 可在该方法内进行View的初始化
     *
     * @param savedInstanceState Activity重建的状态信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.faq_reload).setOnClickListener(this);
        errorLayout = findViewById(R.id.faq_reload_layout);
        // Hidden at first; the network check below decides which of the two views is visible.
        errorLayout.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.faq_web_view);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the network state is checked before loading; a page that fails on a valid network
        // still shows the WebView.
        if (NetworkUtils.isNetworkValid()) {
            webView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webView.loadUrl("http://faq.example/help/wenti.html");
        } else {
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     *
     * @param v 事件原始View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.faq_reload:
                // Same check as at startup, so a tap after the network comes back loads the page
                // and hides the error layout.
                if (NetworkUtils.isNetworkValid()) {
                    webView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webView.loadUrl("http://faq.example/help/wenti.html");
                } else {
                    webView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

}
