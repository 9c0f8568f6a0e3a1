/*
 * Builds a bottom-aligned ad card in code: a 3:2 image at the left, a one-line title and two-line
 * description beside it, and a label and icon at the bottom right. All sizes are percentages of
 * the screen width through getLenght, so the card scales with the device, and callers fill the
 * children through the getters.
 */
package com.lorsatix;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageView extends RelativeLayout {
	private ImageView bgImg;
	private TextView tvTitle;
	private TextView tvDesc;
	private RelativeLayout bg;
	private TextView adText;
	private ImageView adTImg;

	public MessageView(Context context) {
		super(context);
		initView();
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		bg = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getLenght(20));
		// The strip is pinned to the bottom, so any extra height a parent gives this view appears
		// above it.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(bg, lp);

		int h = getLenght(18);
		// Example on a 1080-pixel-wide screen: the strip is 216 pixels tall, h is 194, w is 194 *
		// 480 / 320 = 291, and the text column starts at 291 + 43 = 334.
		int w = (int) (h * 480 / 320f);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(w, h);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		bgImg = new ImageView(getContext());
		lp1.setMargins(getLenght(1), getLenght(1), 0, 0);
		bg.addView(bgImg, lp1);

		LinearLayout content = new LinearLayout(getContext());
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, h);
		lp2.setMargins(w + getLenght(4), 0, getLenght(2), 0);
		bg.addView(content, lp2);

		tvTitle = new TextView(getContext());
		tvTitle.setText("");
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setMaxLines(1);
		// Sizes are in raw pixels, so the user's font-size setting does not change them.
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLenght(4));
		tvTitle.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(tvTitle, lp3);

		tvDesc = new TextView(getContext());
		tvDesc.setTextColor(Color.GRAY);
		tvDesc.setEllipsize(TextUtils.TruncateAt.END);
		tvDesc.setMaxLines(2);
		tvDesc.setText("最美的不是下雨天！");
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLenght(3.5f));
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.addView(tvDesc, lp4);

		adText = new TextView(getContext());
		adText.setTextColor(Color.GRAY);
		adText.setLines(1);
		adText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLenght(3.5f));
		// 17 is Gravity.CENTER, centring the label both ways.
		adText.setGravity(17);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// adText and adTImg get the same bottom-right rules and overlap; adTImg is added later and
		// draws above.
		lp5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adText.setLayoutParams(lp5);
		addView(adText);

		adTImg = new ImageView(getContext());
		RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adTImg.setLayoutParams(lp6);
		addView(adTImg);
	}

	/**
	 * Truncates to whole pixels: getLenght(3.5f) on a 1080-pixel screen gives 37.
	 */
	private int getLenght(float num) {
		return (int) (getContext().getResources().getDisplayMetrics().widthPixels
				* num / 100f);
	}

	public ImageView getBgImg() {
		return bgImg;
	}

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getTvDesc() {
		return tvDesc;
	}

	public RelativeLayout getBg() {
		return bg;
	}

	public TextView getAdText() {
		return adText;
	}

	public ImageView getAdTImg() {
		return adTImg;
	}
}
