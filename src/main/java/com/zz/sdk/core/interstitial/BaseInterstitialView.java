/*
 * Base FrameLayout for interstitial ad views, built around an InterstitialMainView that wires the
 * close and ad-click handlers. The constructor creates the close button area at once but leaves it
 * unattached. Subclasses place that area in their own ad area, create mAdMainLayout before
 * createActionBtn, and supply mActionLayout. updateActionBtnView hides or labels the action button
 * from the ad entity. onDestory releases the shared views and drops the main-view reference, and
 * subclasses then release their own views.
 */
package com.zz.sdk.core.interstitial;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CloseView;
import com.zz.sdk.core.common.view.RoundEdgeButton;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 插屏广告基础视图: 层叠显示广告区域与操作按钮区域, 提供关闭按钮和操作按钮.
 * 关闭按钮区域不加入本视图, 由子类放入各自的广告区域(RelativeLayout)中.
 */
public class BaseInterstitialView extends FrameLayout {

	protected InterstitialMainView mInterstitialMainView;

	/**
	 * 关闭按钮周围空间, 尚未加入任何父布局
	 */
	protected RelativeLayout mCloseBtnLayout;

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

	public BaseInterstitialView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView.getContext());
		mInterstitialMainView = interstitialMainView;
		createCloseBtn();
	}

	/**
	 * 创建关闭按钮区域, 靠父布局右上角
	 */
	protected void createCloseBtn() {
		mCloseBtnLayout = new RelativeLayout(getContext());
		// Both the surrounding area and the icon get the close handler, so taps near the icon also
		// close the ad.
		mInterstitialMainView.setClickCloseEvent(mCloseBtnLayout);

		CloseView closeView = new CloseView(getContext());
		int width = DrawUtils.calculateWidth(getContext(), 40);
		// The close icon is a square of design size 40.
		closeView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		mInterstitialMainView.setClickCloseEvent(closeView);
		mCloseBtnLayout.addView(closeView);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		mCloseBtnLayout.setLayoutParams(lp);
	}

	/**
	 * 创建操作按钮, 调用前子类需先创建mAdMainLayout
	 */
	protected void createActionBtn(boolean isOvalStyle, int textColor, int fillColor, int hintFillColor) {
		mActionBtnView = new RoundEdgeButton(getContext());
		// Registers the button with mAdMainLayout, which must already exist at this point.
		mInterstitialMainView.setClickAdEvent(mActionBtnView, mAdMainLayout, true);
		mActionBtnView.setGravity(Gravity.CENTER);
		mActionBtnView.setTextColor(textColor);
		DrawUtils.setTextSize(mActionBtnView, 32);
		mActionBtnView.setOvalStyle(isOvalStyle);
		mActionBtnView.setFillColor(fillColor);
		mActionBtnView.setHintFillColor(hintFillColor);
	}

	protected void updateActionBtnView(ZZAdEntity zzAdEntity) {
		if (mActionBtnView != null) {
			// Only an entity that explicitly disables the button hides the action container; a
			// null entity keeps it visible.
			if (zzAdEntity != null && !zzAdEntity.isShowOperationBtn()) {
				// 不显示操作按钮
				mActionLayout.setVisibility(View.GONE);
			} else {
				// Empty text or a null entity keeps whatever label the button already has.
				String actionBtnText = zzAdEntity != null ? zzAdEntity.getActionBtnText() : "";
				if (!TextUtils.isEmpty(actionBtnText)) {
					mActionBtnView.setText(actionBtnText);
				}
			}
		}
	}

	/**
	 * 释放公共视图, 子类先调用本方法再释放自己的视图
	 */
	public void onDestory() {
		ViewUtils.recycle(mCloseBtnLayout);
		mCloseBtnLayout = null;
		if (mActionBtnView != null) {
			mActionBtnView.onDestory();
			mActionBtnView = null;
		}
		if (mActionLayout != null) {
			ViewUtils.recycle(mActionLayout);
			mActionLayout = null;
		}
		// Drops the main-view reference so this view no longer holds on to it.
		mInterstitialMainView = null;
	}

}
