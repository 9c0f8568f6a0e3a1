/*
 * Builds a text-only banner: the close view, a bold title and a grey description in one row, with
 * the action button beside them. The constructor builds the layout once. updateView fills the
 * texts from the ad entity and hides empty ones, and onDestory recycles the two text views.
 */
package com.zz.sdk.core.banner;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * Banner条文字View<br>
 */
public class BannerTextView extends BaseBannerView {

	private TextView mTitleTextView;
	private TextView mDescTextView;

	public BannerTextView(BannerMainView bannerMainView) {
		super(bannerMainView);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		createActionBtn(Color.parseColor("#FFFFFF"), Color.parseColor("#14A7F3"), Color.parseColor("#8014A7F3"));
		addView(this.mTextBtnView);

		this.mContentLayout = new LinearLayout(getContext());
		this.mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Only right padding is reserved, matching the action button's width, because the close
		// view sits inside this row rather than beside it.
		this.mContentLayout.setPadding(0, 0, this.mTextBtnView.getLayoutParams().width, 0);
		this.mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.mContentLayout.addView(this.mCloseView);

		LinearLayout adInfoLayout = new LinearLayout(getContext());
		// The title and description area is registered with BannerMainView for ad clicks, together
		// with this banner.
		this.mBannerMainView.setClickAdEvent(adInfoLayout, this, false);
		adInfoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Left padding separates the texts from the close view, and the right padding is half of
		// it.
		adInfoLayout.setPadding(this.mViewHorizontalPadding, 0, this.mViewHorizontalPadding / 2, 0);
		adInfoLayout.setOrientation(LinearLayout.VERTICAL);
		adInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		this.mTitleTextView = new TextView(getContext());
		this.mTitleTextView.setMaxLines(1);
		DrawUtils.setTextSize(this.mTitleTextView, 27);
		this.mTitleTextView.setTextColor(Color.parseColor("#000000"));
		if (this.mTitleTextView.getPaint() != null) {
			this.mTitleTextView.getPaint().setFakeBoldText(true);
		}
		adInfoLayout.addView(this.mTitleTextView);
		this.mDescTextView = new TextView(getContext());
		this.mDescTextView.setPadding(0, DrawUtils.calculateWidth(getContext(), 6), 0, 0);
		DrawUtils.setTextSize(this.mDescTextView, 22);
		this.mDescTextView.setMaxLines(2);
		this.mDescTextView.setTextColor(Color.parseColor("#8E8E8E"));
		adInfoLayout.addView(this.mDescTextView);
		this.mContentLayout.addView(adInfoLayout);

		this.addView(this.mContentLayout);
	}

	public void updateView(ZZAdEntity mZZAdEntity) {
		updateActionBtnView(mZZAdEntity);
		if (mZZAdEntity != null) {
			// A missing title lets the description take the title's size 27 and black colour. With
			// a title, the description keeps the size 22 grey style set in initView.
			if (TextUtils.isEmpty(mZZAdEntity.getTitle())) {
				this.mTitleTextView.setVisibility(View.GONE);
				DrawUtils.setTextSize(this.mDescTextView, 27);
				this.mDescTextView.setTextColor(Color.parseColor("#000000"));
			} else {
				// Title and description are rendered from HTML markup through Html.fromHtml.
				this.mTitleTextView.setText(Html.fromHtml(mZZAdEntity.getTitle()));
			}
			// An empty description hides its view, leaving only the title line.
			if (TextUtils.isEmpty(mZZAdEntity.getDesc())) {
				this.mDescTextView.setVisibility(View.GONE);
			} else {
				this.mDescTextView.setText(Html.fromHtml(mZZAdEntity.getDesc()));
			}
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		ViewUtils.recycle(this.mTitleTextView);
		this.mTitleTextView = null;
		ViewUtils.recycle(this.mDescTextView);
		this.mDescTextView = null;
	}

}
