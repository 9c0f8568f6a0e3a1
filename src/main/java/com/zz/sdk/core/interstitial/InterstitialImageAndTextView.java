/*
 * Builds a small-image interstitial: a gradient header with the icon and a bold title of at most
 * two lines, a scrollable description below it, and a full-width action button anchored at the
 * bottom, with the close button added last. The info layout and the description each register
 * click handling with the main view through setClickAdEvent. updateView fills the icon and texts
 * from a ZZAdEntity. onDestory clears the description's movement method, then recycles and nulls
 * each child view field.
 */
package com.zz.sdk.core.interstitial;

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
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * 图文(小图)插屏广告视图: 图标与标题、描述, 底部操作按钮
 */
public class InterstitialImageAndTextView extends BaseInterstitialView {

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

	public InterstitialImageAndTextView(InterstitialMainView interstitialMainView) {
		super(interstitialMainView);
		// With MATCH_PARENT the action button spans the action layout minus its padding; the value
		// must be set before initView reads it.
		mActionBtnWidth = LayoutParams.MATCH_PARENT;
		initView();
	}

	private void initView() {
		// Inset reused for the header padding and for the description's left and bottom edges.
		int viewPadding = DrawUtils.calculateWidth(getContext(), 28);

		// 广告
		mAdMainLayout = new RelativeLayout(getContext());
		mAdMainLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

		// 广告信息
		mAdInfoLayout = new LinearLayout(getContext());
		mAdInfoLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A tap anywhere in the info area is reported to the main view as an ad click.
		mInterstitialMainView.setClickAdEvent(mAdInfoLayout, mAdMainLayout, false);
		mAdInfoLayout.setOrientation(LinearLayout.VERTICAL);

		// 广告头部信息, 渐变色背景
		mHeadInfoLayout = new LinearLayout(getContext());
		ViewUtils.setBackground(mHeadInfoLayout, new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#2B89EC"), Color.parseColor("#26CEFF")}));
		mHeadInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		mHeadInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		mHeadInfoLayout.setPadding(viewPadding, viewPadding, viewPadding, viewPadding);

		// 广告图标
		mLogoImageView = new ImageView(getContext());
		int width = DrawUtils.calculateWidth(getContext(), 95);
		mHeadInfoLayout.addView(mLogoImageView, new LinearLayout.LayoutParams(width, width));

		// 广告标题, 加粗
		mTitleTextView = new TextView(getContext());
		mTitleTextView.setMaxLines(2);
		mTitleTextView.setPadding(viewPadding, 0, 0, 0);
		mTitleTextView.setTextColor(Color.parseColor("#FFFFFF"));
		DrawUtils.setTextSize(mTitleTextView, 34);
		mTitleTextView.getPaint().setFakeBoldText(true);
		mHeadInfoLayout.addView(mTitleTextView);
		mAdInfoLayout.addView(mHeadInfoLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// 广告描述， 可上下滚动
		mDescTextView = new TextView(getContext());
		mDescTextView.setMaxLines(3);
		// The description is registered on its own, in addition to the registration made through
		// mAdInfoLayout.
		mInterstitialMainView.setClickAdEvent(mDescTextView, mAdMainLayout, false);
		int actionBtnPadding = DrawUtils.calculateWidth(getContext(), 33);
		mDescTextView.setPadding(viewPadding, actionBtnPadding, actionBtnPadding, viewPadding);
		DrawUtils.setTextSize(mDescTextView, 28);
		mDescTextView.setTextColor(Color.parseColor("#666666"));
		// Together with setMaxLines(3), a longer description stays three lines tall and scrolls
		// vertically instead of growing.
		mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mAdInfoLayout.addView(mDescTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mAdMainLayout.addView(mAdInfoLayout);

		// 广告行为, 位于广告区域底部
		mActionLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams actionLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both layouts share one RelativeLayout and the info layout fills it, so the action layout
		// is drawn over the bottom of the info area.
		actionLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mActionLayout.setLayoutParams(actionLp);
		mActionLayout.setPadding(actionBtnPadding, actionBtnPadding, actionBtnPadding, actionBtnPadding);
		mActionLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		createActionBtn(false, Color.parseColor("#FFFFFF"), Color.parseColor("#46A3FF"), Color.parseColor("#2683E5"));
		mActionBtnView.getPaint().setFakeBoldText(true);
		mActionLayout.addView(mActionBtnView, new LinearLayout.LayoutParams(mActionBtnWidth, DrawUtils.calculateHeight(getContext(), 70)));
		mAdMainLayout.addView(mActionLayout);

		// 关闭按钮最后加入, 显示在最上层
		mAdMainLayout.addView(mCloseBtnLayout);

		addView(mAdMainLayout);
	}

	public void updateView(Bitmap logo, ZZAdEntity zzAdEntity) {
		// Runs before the null check, so the action button is updated even when the entity is
		// null.
		updateActionBtnView(zzAdEntity);

		// 图标
		ViewUtils.setBackground(mLogoImageView, logo);

		// A null entity leaves the previous title and description in place.
		if (zzAdEntity != null) {
			// Html.fromHtml renders markup in the title; a null or empty title becomes an empty
			// string.
			mTitleTextView.setText(TextUtils.isEmpty(zzAdEntity.getTitle()) ? "" : Html.fromHtml(zzAdEntity.getTitle()));
			// 文字描述栏目，优先采用Desc字段；没有Desc字段的时候，采用Title填充
			String desc = TextUtils.isEmpty(zzAdEntity.getDesc()) ? zzAdEntity.getTitle() : zzAdEntity.getDesc();
			// If both the description and the title are empty, the text is cleared.
			mDescTextView.setText(TextUtils.isEmpty(desc) ? "" : Html.fromHtml(desc));
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();

		// Each view is passed to ViewUtils.recycle and its field is nulled; only mDescTextView is
		// null-checked first.
		ViewUtils.recycle(mLogoImageView);
		mLogoImageView = null;

		ViewUtils.recycle(mTitleTextView);
		mTitleTextView = null;

		if (mDescTextView != null) {
			// Clears the movement method set in initView before the view is recycled.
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
