/*
 * Provides the shared base for splash ad views: a RelativeLayout that keeps the SplashMainView and
 * routes close and ad clicks through it. The constructor builds a close button container in the
 * top right corner and adds it as the first child, so subclasses insert their content at index 0
 * to keep it underneath. Subclasses create the action layout and button, which updateActionBtnView
 * and onDestory then work on.
 */
package com.zz.sdk.core.splash;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CloseView;
import com.zz.sdk.core.common.view.HighlightTextView;
import com.zz.sdk.core.common.view.RoundEdgeButton;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

public class BaseSplashView extends RelativeLayout {

	/**
	 * 关闭按钮
	 */
	protected HighlightTextView mCloseBtnView;

	/**
	 * 关闭按钮周围空间
	 */
	protected RelativeLayout mCloseBtnLayout;

	protected SplashMainView mInterstitialMainView;

	/**
	 * 关闭按钮周围高度
	 */
	protected int mCloseBtnBottomPadding;

	/**
	 * 操作按钮所在容器， 全图模式时，该值为空
	 */
	protected LinearLayout mActionLayout;

	/**
	 * 操作按钮所在容器的上边距
	 */
	protected int mActionLayoutTopPadding;

	/**
	 * 操作按钮
	 */
	protected RoundEdgeButton mActionBtnView;

	/**
	 * 操作按钮宽度
	 */
	protected int mActionBtnWidth;

	/**
	 * 互动广告层
	 */
	protected RelativeLayout mAdMainLayout;

	public BaseSplashView(SplashMainView interstitialMainView) {
		super(interstitialMainView.getContext());
		// Must be set before createCloseBtn, which registers click handlers on it.
		mInterstitialMainView = interstitialMainView;
		mCloseBtnBottomPadding = DrawUtils.calculateHeight(getContext(), 15);
		createCloseBtn();
		addView(mCloseBtnLayout);
	}

	protected void createCloseBtn(){
		int viewPadding;
		mCloseBtnLayout = new RelativeLayout(getContext());
		viewPadding = (int) (0);
		mCloseBtnLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
		// Both the outer container and the icon get the close handler, so a tap on either one
		// closes the ad.
		mInterstitialMainView.setClickCloseEvent(mCloseBtnLayout);
		
		CloseView closeView = new CloseView(getContext());
		int width = DrawUtils.calculateWidth(getContext(), 40);
		closeView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		mInterstitialMainView.setClickCloseEvent(closeView);
		mCloseBtnLayout.addView(closeView);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchors the close container to the top right corner with no margins.
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		lp1.setMargins(0, 0, 0, 0);
		mCloseBtnLayout.setLayoutParams(lp1);
	}
	
	/**
	 * 创建操作按钮
	 */
	protected void createActionBtn(boolean isOvalStyle, int textColor, int fileColor, int hintFillColor) {
		mActionBtnView = new RoundEdgeButton(getContext());
		// mAdMainLayout is passed here, so a subclass must assign it before calling this method.
		mInterstitialMainView.setClickAdEvent(mActionBtnView, mAdMainLayout, true);
		mActionBtnView.setGravity(Gravity.CENTER);
		mActionBtnView.setTextColor(textColor);
		DrawUtils.setTextSize(mActionBtnView, 32);

		mActionBtnView.setOvalStyle(isOvalStyle);
		
		mActionBtnView.setFillColor(fileColor);
		mActionBtnView.setHintFillColor(hintFillColor);
	}

	protected void updateActionBtnView(ZZAdEntity zzAdEntity){
		if(mActionBtnView!=null){
			// Hides the action layout only when an entity explicitly turns the button off. This
			// assumes mActionLayout is set whenever mActionBtnView is. A null entity gives empty
			// text and leaves the current label unchanged.
			if(zzAdEntity!=null && !zzAdEntity.isShowOperationBtn()){
				// 不显示操作按钮
				mActionLayout.setVisibility(View.GONE);
			}else{
				String actionBtnText = zzAdEntity != null ? zzAdEntity.getActionBtnText() : "";
				if(!TextUtils.isEmpty(actionBtnText)){
					mActionBtnView.setText(actionBtnText);
				}
			}
		}
	}
	
	public void onDestory() {
		ViewUtils.recycle(mCloseBtnView);
		mCloseBtnView = null;
		if(mActionBtnView!=null){
			mActionBtnView.onDestory();
			mActionBtnView = null;
		}
		if (mActionLayout!=null) {
			ViewUtils.recycle(mActionLayout);
			mActionLayout = null;
		}
		// Subclass cleanup that runs after super.onDestory sees this reference as null.
		mInterstitialMainView = null;
	}
	
}
