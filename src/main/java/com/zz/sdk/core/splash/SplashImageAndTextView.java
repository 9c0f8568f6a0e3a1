/*
 * Builds an image-and-text splash ad. A light background holds a vertical column with a gradient
 * header (a logo and a bold title of at most two lines) and a scrollable description of up to
 * three lines, plus a centered full-width action button. Clicks on the column, the description and
 * the button are registered as ad clicks on the main view. updateView fills the logo, title,
 * description and button text from the entity. onDestory recycles the child views after the base
 * cleanup.
 */
package com.zz.sdk.core.splash;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 图文开屏广告视图
 */
public class SplashImageAndTextView extends BaseSplashView {

	/**
	 * 广告图标
	 */
	private ImageView mLogoImageView;
	
	/**
	 * 广告title
	 */
	private TextView mTitleTextView;

	/**
	 * 广告描述
	 */
	private TextView mDescTextView;

	/**
	 * 广告图标和标题的布局
	 */
	private LinearLayout mHeadInfoLayout;

	/**
	 * 广告的所有信息
	 */
	private LinearLayout mAdInfoLayout;
	
	public SplashImageAndTextView(SplashMainView interstitialMainView) {
		super(interstitialMainView);
		// FILL_PARENT is a layout constant rather than a pixel width. initView uses it as the
		// button width, so the button spans the action layout.
		mActionBtnWidth = LayoutParams.FILL_PARENT;
		
		initView();
	}

	private void initView(){
		
		// This scaled padding is used on all sides of the header and on the description's left and
		// bottom edges.
		int viewPadding = DrawUtils.calculateWidth(getContext(), 28);
		
		// 广告
		mAdMainLayout = new RelativeLayout(getContext());
		mAdMainLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));
		
		// 广告信息
		mAdInfoLayout = new LinearLayout(getContext());
		DeviceUtils.getScreenSize(getContext());
		mAdInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// mAdMainLayout is assigned just above, so it can be passed here and later to
		// createActionBtn.
		mInterstitialMainView.setClickAdEvent(mAdInfoLayout, mAdMainLayout, false);
		mAdInfoLayout.setOrientation(LinearLayout.VERTICAL);
		
		// 广告头部信息
		mHeadInfoLayout = new LinearLayout(getContext());
		// 渐变色背景
		ViewUtils.setBackground(mHeadInfoLayout, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#2B89EC"), Color.parseColor("#26CEFF")}));
		mHeadInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeadInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mHeadInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		mHeadInfoLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);
		
		// 广告图标
		mLogoImageView = new ImageView(getContext());
		int width = DrawUtils.calculateWidth(getContext(), 95);
		mLogoImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		mHeadInfoLayout.addView(mLogoImageView);
		
		// 广告标题
		mTitleTextView = new TextView(getContext());
		mTitleTextView.setMaxLines(2);
		mTitleTextView.setPadding(viewPadding, 0 ,0 ,0);
		mTitleTextView.setTextColor(Color.parseColor("#FFFFFF"));
		DrawUtils.setTextSize(mTitleTextView, 34);
		// 加粗
		if (mTitleTextView.getPaint()!=null) {
			mTitleTextView.getPaint().setFakeBoldText(true);
		}
		mHeadInfoLayout.addView(mTitleTextView);

		mAdInfoLayout.addView(mHeadInfoLayout);
		
		// 广告描述， 可上下滚动
		mDescTextView =  new TextView(getContext());
		mDescTextView.setMaxLines(3);
		mInterstitialMainView.setClickAdEvent(mDescTextView, mAdMainLayout, false);
		mDescTextView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int actionBtnPadding = DrawUtils.calculateWidth(getContext(), 33);
		// The top and right edges use the 33-unit action padding, and the left and bottom edges
		// use the 28-unit padding.
		mDescTextView.setPadding(viewPadding, actionBtnPadding, actionBtnPadding, viewPadding);
		DrawUtils.setTextSize(mDescTextView, 28);
		mDescTextView.setTextColor(Color.parseColor("#666666"));
		// Together with the three-line limit, this lets a longer description scroll inside the
		// text view instead of making it taller.
		mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance()); 
		mAdInfoLayout.addView(mDescTextView);
		mAdMainLayout.addView(mAdInfoLayout);

		// 广告行为
		mActionLayout = new LinearLayout(getContext());
		mActionLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mActionLayout.setPadding(actionBtnPadding, actionBtnPadding, actionBtnPadding, actionBtnPadding);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Uses the square-edged style with white text, a blue fill and a darker blue hint fill.
		createActionBtn(false, Color.parseColor("#FFFFFF"), Color.parseColor("#46A3FF"), Color.parseColor("#2683E5"));
		
		// 加粗
		if (mActionBtnView.getPaint()!=null) {
			mActionBtnView.getPaint().setFakeBoldText(true);
		}
		
		mActionLayout.addView(mActionBtnView, new RelativeLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 70)));
		
		mAdMainLayout.addView(mActionLayout);

		// Index 0 keeps the ad below the close button container from the base constructor.
		addView(mAdMainLayout, 0);

	}

	
	public void updateView(Bitmap logo, ZZAdEntity zzAdEntity){
		// Runs first and may hide the action layout. The label set further down still applies to
		// the hidden button.
		updateActionBtnView(zzAdEntity);

		// 图标
		ViewUtils.setBackground(mLogoImageView, logo);

		if (zzAdEntity != null) {
			
			if (mTitleTextView != null) {
				// The title is rendered as HTML, and an empty title becomes an empty string.
				mTitleTextView.setText(TextUtils.isEmpty(zzAdEntity.getTitle()) ? "" : Html.fromHtml(zzAdEntity.getTitle()));
			}
			
			if (mDescTextView != null) {
				// 文字描述栏目，优先采用Desc字段；没有Desc字段的时候，采用Title填充
				String desc = TextUtils.isEmpty(zzAdEntity.getDesc()) ? zzAdEntity.getTitle() : zzAdEntity.getDesc();
				// For example, an empty desc with the title "<b>Sale</b>" shows a bold "Sale" both
				// here and in the header.
				mDescTextView.setText(TextUtils.isEmpty(desc) ? "" : Html.fromHtml(desc));
			}
			
			if (mActionBtnView != null) {
				// Sets the text even when it is empty or null. This overrides updateActionBtnView,
				// which skips empty labels.
				mActionBtnView.setText(zzAdEntity.getActionBtnText());
			}
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		
		ViewUtils.recycle(mLogoImageView);
		mLogoImageView = null;
		
		ViewUtils.recycle(mTitleTextView);
		mTitleTextView = null;

		if (mDescTextView != null) {
			mDescTextView.setMovementMethod(null);
			
			ViewUtils.recycle(mDescTextView);
			mDescTextView = null;
		}

		ViewUtils.recycle(mHeadInfoLayout);
		mHeadInfoLayout = null;
		
		ViewUtils.recycle(mAdInfoLayout);
		mAdInfoLayout = null;
	}


}
