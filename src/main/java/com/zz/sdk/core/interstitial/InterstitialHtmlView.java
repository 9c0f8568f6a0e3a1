/*
 * Shows an HTML interstitial ad: a full-size CustomWebView, a centered action button anchored to
 * the bottom, and the close button on top, all inside mAdMainLayout. The constructor builds this
 * layout once. updateView then sizes the WebView to the main view and loads the ad's content. As
 * the WebView's callback, this view takes request headers from the main view's current ad entity
 * and passes link navigation to the main view's click handling. onDestory detaches, destroys and
 * nulls the WebView, after which updateView and onConfigurationChanged do nothing.
 */
package com.zz.sdk.core.interstitial;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomWebView;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.Map;

/**
 * HTML 插屏广告视图: WebView 展示广告内容, 底部居中操作按钮
 */
public class InterstitialHtmlView extends BaseInterstitialView implements CustomWebView.Callback {

	private CustomWebView mInterstitialHtmlView;

	public InterstitialHtmlView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		// Set before initView, because initView sizes the action button with this width.
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
		initView();
	}

	private void initView() {
		mAdMainLayout = new RelativeLayout(getContext());

		mInterstitialHtmlView = new CustomWebView(getContext());
		// WebView 的触摸事件交给主视图处理
		mInterstitialHtmlView.setOnTouchListener(mInterstitialMainView);
		mInterstitialHtmlView.setCallback(this);
		mAdMainLayout.addView(mInterstitialHtmlView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// 操作按钮位于广告区域底部居中
		mActionLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		actionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mActionLayout.setLayoutParams(actionLp);
		int padding = DrawUtils.calculateHeight(getContext(), 20);
		mActionLayout.setPadding(0, padding, 0, padding);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		createActionBtn(true, Color.parseColor("#FEF3B5"), Color.parseColor("#F15D35"), Color.parseColor("#E5542D"));
		mActionLayout.addView(mActionBtnView, new LinearLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 75)));
		mAdMainLayout.addView(mActionLayout);

		// 关闭按钮最后加入, 显示在最上层
		mAdMainLayout.addView(mCloseBtnLayout);

		addView(mAdMainLayout);
	}

	public void updateView(ZZAdEntity zzAdEntity) {
		if (mInterstitialHtmlView != null) {
			updateActionBtnView(zzAdEntity);

			if (mInterstitialMainView != null) {
				// Sizes the WebView to the main view's current width and height in pixels;
				// onConfigurationChanged repeats this after a rotation.
				mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			}

			// http地址按网页加载, 否则按HTML内容加载
			String contentHtml = zzAdEntity != null ? zzAdEntity.getHtml() : "";
			// A null entity gives an empty string, which is not an http URL and so goes to
			// loadData.
			if (StringUtils.isHttpUrl(contentHtml)) {
				mInterstitialHtmlView.loadUrl(contentHtml);
			} else {
				mInterstitialHtmlView.loadData(contentHtml);
			}
		}
	}

	@Override
	public Map<String, String> getRequestHeaders() {
		// Headers come from the main view's entity at the time of the request, not from the entity
		// passed to updateView; the result is null when either the main view or its entity is
		// missing.
		ZZAdEntity zzAdEntity = mInterstitialMainView != null ? mInterstitialMainView.getZZAdEntity() : null;
		return zzAdEntity != null ? zzAdEntity.getWebViewReqHeaderMap() : null;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {}

	@Override
	public void onPageFinished(WebView view, String url) {}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {}

	@Override
	public void onReceivedTitle(WebView view, String title) {}

	/**
	 * 点击事件触发后，需要跳转的新的url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from following the link itself. The URL goes to the
		// main view's HTML click handling, or, when there is no main view, is loaded in place.
		if (mInterstitialMainView != null) {
			mInterstitialMainView.actionBtnClickForHtml(url);
		} else {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mInterstitialHtmlView != null && mInterstitialMainView != null) {
			// Recomputes the ad layout size first, then matches the WebView to the main view's
			// dimensions.
			mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
			mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		if (mInterstitialHtmlView != null) {
			// 先解除回调和触摸监听, 销毁后的WebView事件不再回到本视图
			mInterstitialHtmlView.setCallback(null);
			mInterstitialHtmlView.setOnTouchListener(null);
			mInterstitialHtmlView.destroyDrawingCache();
			mInterstitialHtmlView.onDestroy();
			// Nulling the field makes a second onDestory, and any later update or configuration
			// change, a no-op.
			mInterstitialHtmlView = null;
		}
	}
}
