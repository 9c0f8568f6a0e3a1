/*
 * Builds a banner with a round icon, a one-line bold title and a two-line description, placed
 * between the close view and an action button. The layout is built once in the constructor.
 * updateView then sets the icon bitmap and the texts from the ad entity, and restyles the
 * description depending on whether a title exists. onDestory recycles the three child views and
 * drops their references.
 */
package com.zz.sdk.core.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.view.RoundImageView;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.ViewUtils;

/**
 * Banner条图文View<br>
 */
public class BannerImageAndTextView extends BaseBannerView {

	private RoundImageView mLogoImageView;
	private TextView mTitleTextView;
	private TextView mDescTextView;

	public BannerImageAndTextView(BannerMainView bannerMainView) {
		super(bannerMainView);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		addView(this.mCloseView);

		createActionBtn(Color.parseColor("#1955A6"), Color.parseColor("#10000000"), Color.parseColor("#40000000"));
		addView(this.mTextBtnView);

		this.mContentLayout = new LinearLayout(getContext());
		this.mContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Left and right padding equal the close view's width and the action button's width. This
		// keeps the icon and texts clear of those two views, which are added to this banner
		// directly rather than to this row.
		this.mContentLayout.setPadding(this.mCloseView.getLayoutParams().width, 0, this.mTextBtnView.getLayoutParams().width, 0);
		this.mContentLayout.setGravity(Gravity.CENTER_VERTICAL);

		this.mLogoImageView = new RoundImageView(getContext());
		// The icon is square, with its side taken from DrawUtils.calculateWidth for 80.
		int iconSize = DrawUtils.calculateWidth(getContext(), 80);
		this.mLogoImageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
		this.mContentLayout.addView(this.mLogoImageView);

		LinearLayout adInfoLayout = new LinearLayout(getContext());
		// The click handler is attached to BannerMainView's activityInertView, with this banner
		// passed along, rather than to the text layout built here.
		this.mBannerMainView.setClickAdEvent(this.mBannerMainView.activityInertView, this, false);
		adInfoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Left padding separates the texts from the icon, and the right gap before the action
		// button is half of it.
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
		this.mDescTextView.setTextColor(Color.parseColor("#777777"));
		adInfoLayout.addView(this.mDescTextView);
		this.mContentLayout.addView(adInfoLayout);

		addView(this.mContentLayout);
	}

	public void updateView(Bitmap iconBmp, ZZAdEntity mZZAdEntity) {
		updateActionBtnView(mZZAdEntity);
		// The bitmap is applied as the icon's background before the entity null check, so the icon
		// changes even when the entity is null.
		ViewUtils.setBackground(this.mLogoImageView, iconBmp);
		if (mZZAdEntity != null) {
			// Without a title, the description takes the title's style (size 27, black) and stands
			// alone as the headline. With a title, it goes back to size 22 grey, undoing an
			// earlier no-title update on the same view.
			if (TextUtils.isEmpty(mZZAdEntity.getTitle())) {
				this.mTitleTextView.setVisibility(View.GONE);
				DrawUtils.setTextSize(this.mDescTextView, 27);
				this.mDescTextView.setTextColor(Color.parseColor("#000000"));
			} else {
				// Title and description are parsed with Html.fromHtml, so markup in the ad text is
				// rendered as styled text.
				this.mTitleTextView.setText(TextUtils.isEmpty(mZZAdEntity.getTitle()) ? "" : Html.fromHtml(mZZAdEntity.getTitle()));
				this.mTitleTextView.setVisibility(View.VISIBLE);
				DrawUtils.setTextSize(this.mDescTextView, 22);
				this.mDescTextView.setTextColor(Color.parseColor("#777777"));
			}
			// An empty description hides its view, and a later non-empty one makes it visible
			// again.
			if (TextUtils.isEmpty(mZZAdEntity.getDesc())) {
				this.mDescTextView.setVisibility(View.GONE);
			} else {
				this.mDescTextView.setText(TextUtils.isEmpty(mZZAdEntity.getDesc()) ? "" : Html.fromHtml(mZZAdEntity.getDesc()));
				this.mDescTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestory() {
		super.onDestory();
		ViewUtils.recycle(this.mLogoImageView);
		this.mLogoImageView = null;
		ViewUtils.recycle(this.mTitleTextView);
		this.mTitleTextView = null;
		ViewUtils.recycle(this.mDescTextView);
		this.mDescTextView = null;
	}
}
