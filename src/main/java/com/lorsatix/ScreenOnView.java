/*
 * Builds the splash overlay: one white TextView pinned to the top-right corner, left without text
 * here so the owner fills in the countdown through getSkipTxt.
 */
package com.lorsatix;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 开屏界面视图: 右上角显示"跳过N秒"倒计时文字.
 */
public class ScreenOnView extends RelativeLayout {
	private TextView skipTxt;

	public ScreenOnView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		skipTxt = new TextView(getContext());
		skipTxt.setTextColor(Color.WHITE);
		// parseColor reads #AARRGGBB, so this is black at partial opacity behind the white text.
		skipTxt.setBackgroundColor(Color.parseColor("#65000000"));
		// Sizes are per-mille of the shorter screen side.
		int padding = Drawhelper.getPercentSize(getContext(), 15);
		skipTxt.setPadding(padding * 2, padding, padding * 2, padding);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margin = Drawhelper.getPercentSize(getContext(), 30);
		// Margins only on the top and right keep the label off the edges of the corner it is
		// aligned to.
		lp.setMargins(0, margin, margin, 0);
		addView(skipTxt, lp);
	}

	public TextView getSkipTxt() {
		return skipTxt;
	}
}
