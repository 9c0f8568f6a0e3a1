/*
 * Shows an HTML splash ad: a CustomWebView fills a relative container with a full-width text
 * button at its bottom, placed under the close button added by the base class. The view acts as
 * the web view's callback, supplying request headers from the current ad entity and passing link
 * navigation to the main view. updateView sets or hides the button, sizes the web view to the main
 * view, and then loads either a URL or inline HTML from the entity. onDestory detaches the
 * callback and touch listener before destroying the web view.
 */
package com.zz.sdk.core.splash;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomWebView;
import com.zz.sdk.core.common.view.TextBtnView;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.Map;

/**
 * HTML 开屏广告视图
 */
public class SplashHtmlView extends BaseSplashView implements CustomWebView.Callback {

	private RelativeLayout mSplashImageMainView;

	private CustomWebView mInterstitialHtmlView;

	/**
	 * 操作按钮
	 */
	private TextBtnView mActionTextBtn;

	public SplashHtmlView(SplashMainView interstitialMainView) {
		super(interstitialMainView);
		setGravity(Gravity.CENTER);
		// These scaled values feed onConfigurationChanged, which halves the padding in landscape
		// and caps the list button width.
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
		
		
		initView();
	}

	private void initView(){

		mSplashImageMainView = new RelativeLayout(getContext());
		
		mInterstitialHtmlView = new CustomWebView(getContext());
		// WebView 的触摸事件交给主视图处理
		mInterstitialHtmlView.setOnTouchListener(mInterstitialMainView);
		// Lets the web view ask this view for request headers and report navigation, which
		// shouldOverrideUrlLoading handles.
		mInterstitialHtmlView.setCallback(this);
		mSplashImageMainView.addView(mInterstitialHtmlView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Must follow the container's creation, because the overridden createActionBtn passes
		// mSplashImageMainView to setClickAdEvent.
		createActionBtn(true, Color.parseColor("#D0D0D0"), Color.parseColor("#805B5B5B"), Color.parseColor("#80FFAF60"));
		mSplashImageMainView.addView(mActionTextBtn);
		
		// Index 0 places the content below the close button container that the base constructor
		// has already added.
		addView(mSplashImageMainView, 0);
	}
	
	@Override
	protected void createActionBtn(boolean isOvalStyle, int textColor,
			int fileColor, int hintFillColor) {
		mActionTextBtn = new TextBtnView(getContext());
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		lp1.setMargins(0, 0, 0, 0);
		mActionTextBtn.setLayoutParams(lp1);
		mInterstitialMainView.setClickAdEvent(mActionTextBtn, mSplashImageMainView, true);

		mActionTextBtn.setGravity(Gravity.CENTER);
		
		int viewPadding = DrawUtils.calculateHeight(getContext(), 30);
		mActionTextBtn.setPadding(0, viewPadding, 0, viewPadding);
		
		mActionTextBtn.setTextColor(textColor);
		DrawUtils.setTextSize(mActionTextBtn, 45);

		mActionTextBtn.setBackgroundColor(fileColor);
		
		mActionTextBtn.setHintBackgroundColor(hintFillColor);
	}
	
	public void updateView(ZZAdEntity zzAdEntity){
		if (mInterstitialHtmlView!=null) {
			// Nothing is updated once onDestory has cleared the web view.
			updateActionBtnView(zzAdEntity);

			if (mInterstitialMainView!=null) {
				mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			}
			
			// The entity's html field may hold either an http URL or markup. A null entity yields
			// an empty string, which goes through the same isHttpUrl check.
			String contentHtml = zzAdEntity != null ? zzAdEntity.getHtml() : "";
				if(StringUtils.isHttpUrl(contentHtml)){
					// 后台返回的weburl
				mInterstitialHtmlView.loadUrl(contentHtml);
			}else{
				// HTML 内容
				mInterstitialHtmlView.loadData(contentHtml);
			}
		}
	}
	
	@Override
	protected void updateActionBtnView(ZZAdEntity zzAdEntity){
		if(mActionBtnView!=null || mActionTextBtn!=null){
			// Only an entity that explicitly disables the operation button hides the buttons. A
			// null entity or empty button text leaves visibility and labels as they are, and this
			// method never sets the buttons visible again.
			if(zzAdEntity!=null && !zzAdEntity.isShowOperationBtn()){
				// 列表
				if (mActionLayout != null) {
					mActionLayout.setVisibility(View.GONE);
				}
				
				// 全图
				if (mActionTextBtn != null) {
					mActionTextBtn.setVisibility(View.GONE);
				}
			}else{
				
				String actionBtnText = zzAdEntity != null ? zzAdEntity.getActionBtnText() : "";
				if(!TextUtils.isEmpty(actionBtnText)){
					// 列表
					if (mActionBtnView!=null) {
						mActionBtnView.setText(actionBtnText);
					}

					// 全图
					if (mActionTextBtn!=null) {
						mActionTextBtn.setText(actionBtnText);
					}
				}
			}
		}
	}

	@Override
	public Map<String, String> getRequestHeaders() {
		// Returns null when there is no main view or no current entity.
		ZZAdEntity zzAdEntity = null;
		if(mInterstitialMainView!=null){
			zzAdEntity = mInterstitialMainView.getZZAdEntity();
		}
		Map<String, String> extraHeaders = zzAdEntity != null ? zzAdEntity.getWebViewReqHeaderMap() : null;
		return extraHeaders;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {}

	@Override
	public void onPageFinished(WebView view, String url) {}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {}

	@Override
	public void onReceivedTitle(WebView view, String title) {}

	/**
	 * 点击事件触发后，需要跳转的新的url
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		System.out.println("InterstitialHtml.shouldOverrideUrlLoading(" + url + ")");
        // With a main view present, the URL goes to actionBtnClickForHtml. Otherwise it loads in
        // the same web view. Both branches return true.
        if(mInterstitialMainView!=null){
        	mInterstitialMainView.actionBtnClickForHtml(url);
        }else{
			// 在webview内创建新的链接，
        	view.loadUrl(url);
        }
		return true;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mInterstitialHtmlView!=null && mInterstitialMainView!=null){
			// Uses initAdLayouSize rather than the full-screen variant, then resizes the web view
			// to the main view's updated dimensions.
			mInterstitialMainView.initAdLayouSize(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());
			mInterstitialHtmlView.setLayoutParams(new RelativeLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			
			if (mActionLayout!=null) {
				mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext()) ? mActionLayoutTopPadding / 2 : mActionLayoutTopPadding, 0, 0);
			}
			
			if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null) {
				
				mActionBtnView.getLayoutParams().width = mInterstitialMainView.getWidth() > 0 && mActionBtnWidth > mInterstitialMainView.getWidth() ? mInterstitialMainView.getWidth() : mActionBtnWidth;
			}
		}
	}

	@Override
	public void onDestory() {
		// super.onDestory clears mInterstitialMainView, so only the web view's own teardown
		// follows.
		super.onDestory();

		if (mInterstitialHtmlView!=null) {
			// The callback and touch listener are cleared first, so the web view is no longer
			// wired to this view or the main view when onDestroy runs.
			mInterstitialHtmlView.setCallback(null);
			mInterstitialHtmlView.setOnTouchListener(null);
			mInterstitialHtmlView.destroyDrawingCache();
			mInterstitialHtmlView.onDestroy();
			mInterstitialHtmlView = null;
		}
	}
	
}
