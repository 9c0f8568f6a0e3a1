/*
 * Builds a full-screen image ad view: a relative container holds a CustomImageView that fills it,
 * the inherited close button layout when one exists, and a text action button pinned to the bottom
 * edge. The constructor scales the padding and button width before calling initView. updateView
 * decides the button's visibility from the ad entity, sizes the container to the main view, and
 * loads the image from a path. onConfigurationChanged repeats the sizing after rotation, and
 * onDestory releases the child views.
 */
package com.zz.sdk.core.interstitial;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.CustomImageView;
import com.zz.sdk.core.common.view.TextBtnView;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 全图插屏广告视图，底部显示操作按钮
 */
public class SplashImageView extends BaseInterstitialView {

	private RelativeLayout mSplashImageMainView;

	private CustomImageView mSplashImageView;

	/**
	 * 操作按钮
	 */
	private TextBtnView mActionTextBtn;

	public SplashImageView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		// Both values are scaled from design units. onConfigurationChanged halves the padding in
		// landscape and caps the width at the main view's width.
		mActionLayoutTopPadding = DrawUtils.calculateHeight(getContext(), 32);
		mActionBtnWidth = DrawUtils.calculateWidth(getContext(), 270);
		
		initView();
	}

	private void initView(){

		mSplashImageMainView = new RelativeLayout(getContext());
		
		mSplashImageView = new CustomImageView(getContext());
		// Registers the image as an ad-click target on the main view with the flag false, while
		// the action button registers with true.
		mInterstitialMainView.setClickAdEvent(mSplashImageView, mSplashImageMainView, false);
		mSplashImageMainView.addView(mSplashImageView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// Added after the image so the close button is drawn above it. When the inherited layout
		// is null, no close button appears.
		if (mCloseBtnLayout!=null){
			mSplashImageMainView.addView(mCloseBtnLayout);
		}

		// Must run after the container exists, because the overridden createActionBtn passes
		// mSplashImageMainView to setClickAdEvent.
		createActionBtn(true, Color.parseColor("#D0D0D0"), Color.parseColor("#805B5B5B"), Color.parseColor("#80FFAF60"));
		mSplashImageMainView.addView(mActionTextBtn);
		

		addView(mSplashImageMainView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public void updateView(String imagePath, ZZAdEntity zzAdEntity){
		updateActionBtnView(zzAdEntity);
		
		if (mSplashImageView!=null) {
			if (mInterstitialMainView!=null && mSplashImageMainView!=null) {
				mSplashImageMainView.setLayoutParams(new LinearLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			}
			
			mSplashImageView.setImagePathForSD(imagePath);
		}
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

	@Override
	protected void updateActionBtnView(ZZAdEntity zzAdEntity){
		if(mActionBtnView!=null || mActionTextBtn!=null){
			// Hides the button when the entity's action type is 0 or its image is clickable on its
			// own. For example, actionType 2 with isImgEnableClick false shows it, and a null
			// entity also takes the show branch.
			if(zzAdEntity!=null && (zzAdEntity.getActionType() == 0
					||  zzAdEntity.isImgEnableClick())){
				// 列表
				if (mActionLayout != null) {
					mActionLayout.setVisibility(View.GONE);
				}
				
				// 全图
				if (mActionTextBtn != null) {
					mActionTextBtn.setVisibility(View.GONE);
				}
			}else{
				// 列表
				if (mActionLayout != null) {
					mActionLayout.setVisibility(View.VISIBLE);
				}

				// 全图
				if (mActionTextBtn != null) {
					mActionTextBtn.setVisibility(View.VISIBLE);
				}
				
				// A null entity gives empty text, so the button stays visible with whatever label
				// it already had.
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
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(mSplashImageView!=null && mInterstitialMainView!=null){
			// Refreshes the main view's full-screen size first, so the getWidth and getHeight
			// reads below see the new dimensions.
			mInterstitialMainView.initAdLayouSizeForFullScreen(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight());

			if (mSplashImageMainView != null) {
				mSplashImageMainView.setLayoutParams(new LinearLayout.LayoutParams(mInterstitialMainView.getWidth(), mInterstitialMainView.getHeight()));
			}
			
			if (mActionLayout!=null) {
				// In landscape the top padding is halved, so a scaled padding of 40 becomes 20.
				mActionLayout.setPadding(0, DeviceUtils.isOrientationLandscape(getContext()) ? mActionLayoutTopPadding / 2 : mActionLayoutTopPadding, 0, 0);
			}
			
			if (mActionBtnWidth > 0 && mActionBtnView != null && mActionBtnView.getLayoutParams() != null) {
				
				// Caps the list button width at the main view width when that width is known. A
				// width of 300 against 280 gives 280, while a main width of 0 keeps 300.
				mActionBtnView.getLayoutParams().width = mInterstitialMainView.getWidth() > 0 && mActionBtnWidth > mInterstitialMainView.getWidth() ? mInterstitialMainView.getWidth() : mActionBtnWidth;
			}
		}
	}

	@Override
	public void onDestory() {
		// The base cleanup runs first. The image's own onDestroy runs before it is recycled.
		super.onDestory();

		if(mActionTextBtn!=null){
			mActionTextBtn.destroyDrawingCache();
			mActionTextBtn = null;
		}
		
		if (mSplashImageView!=null) {
			mSplashImageView.onDestroy();
			
			ViewUtils.recycle(mSplashImageView);
			mSplashImageView = null;
		}
		mSplashImageMainView = null;
	}


	
}
