/*
 * Shows an HTML banner ad in a CustomWebView, with the close view and action button added after it
 * in the same parent. BannerMainView creates it and calls updateView. The web view calls back here
 * for request headers and link clicks, and those clicks are handed back to BannerMainView.
 */
package com.zz.sdk.core.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomWebView;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.Map;

/**
 * Banner图H5广告View<br>
 */
public class BannerHtmlView extends BaseBannerView implements CustomWebView.Callback {

	private CustomWebView mBannerHtmlView;

	public BannerHtmlView(BannerMainView bannerMainView) {
		super(bannerMainView);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		LinearLayout itemLayout = new LinearLayout(getContext());
		itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);

		this.mBannerHtmlView = new CustomWebView(getContext());
		// Touches on the page go to BannerMainView as its touch listener, while page events come
		// to this class through the callback.
		this.mBannerHtmlView.setOnTouchListener(this.mBannerMainView);
		this.mBannerHtmlView.setCallback(this);
		itemLayout.addView(this.mBannerHtmlView);
		addView(itemLayout);

		addView(this.mCloseView);

		createActionBtn(Color.parseColor("#FFEC1A"), Color.parseColor("#40000000"), Color.parseColor("#80000000"));
		addView(this.mTextBtnView);
	}

	public void updateView(ZZAdEntity mZZAdEntity) {
		if (this.mBannerHtmlView != null) {
			updateActionBtnView(mZZAdEntity);
			String htmlStr = "";
			if (mZZAdEntity != null) {
				htmlStr = mZZAdEntity.getHtml();
			}
			// The html field holds either an address or markup. An http URL goes to loadUrl, and
			// anything else, including the empty string left by a null entity, is rendered inline
			// through loadData.
			if (StringUtils.isHttpUrl(htmlStr)) {
				this.mBannerHtmlView.loadUrl(htmlStr);
			} else {
				this.mBannerHtmlView.loadData(htmlStr);
			}
		}
	}

	/**
	 * 获取WebView需要自定义的请求头
	 */
	@Override
	public Map<String, String> getRequestHeaders() {
		// Headers come from the entity BannerMainView holds now, not from the one given to
		// updateView. The result is null when either is missing.
		ZZAdEntity mZZAdEntity = null;
		if (this.mBannerMainView != null) {
			mZZAdEntity = this.mBannerMainView.getZZAdEntity();
		}
		return mZZAdEntity != null ? mZZAdEntity.getWebViewReqHeaderMap() : null;
	}

	/**
	 * WebView开始加载
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	/**
	 * WebView加载完成
	 */
	@Override
	public void onPageFinished(WebView view, String url) {

	}

	/**
	 * WebView加载出错
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

	}

	/**
	 * WebView进度改变
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {

	}

	/**
	 * WebView更改标题
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {

	}

	/**
	 * 是否拦截URL<br>
	 * 返回true则处理掉，WebView不进行处理，返回false则正常加载<br>
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Each link the page opens is treated as an ad click via actionBtnClickForHtml. Without a
		// main view, it is loaded in place with the entity's headers.
		if (this.mBannerMainView != null) {
			this.mBannerMainView.actionBtnClickForHtml(url);
		} else {
			Map<String, String> reqHeaderMap = getRequestHeaders();
			view.loadUrl(url, reqHeaderMap);
		}
		// Returning true in both cases keeps the WebView from also running its own default
		// navigation for this URL.
		return true;
	}

	@Override
	public void onDestory() {
		super.onDestory();
		if (this.mBannerHtmlView != null) {
			// Listeners are cleared before destroying, so no late page or touch event reaches this
			// view or BannerMainView. Nulling the field then turns any later updateView into a
			// no-op.
			this.mBannerHtmlView.setCallback(null);
			this.mBannerHtmlView.setOnTouchListener(null);
			this.mBannerHtmlView.destroyDrawingCache();
			this.mBannerHtmlView.onDestroy();
			this.mBannerHtmlView = null;
		}
	}
}
