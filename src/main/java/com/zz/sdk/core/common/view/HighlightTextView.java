/*
 * TextView whose text color is a two-state list: the pressed state matches first, and the empty
 * state set matches every other state.
 */
package com.zz.sdk.core.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 按下时文字高亮的TextView.
 */
public class HighlightTextView extends TextView {

    public HighlightTextView(Context context) {
        super(context);
        // 按下时为橙色高亮, 其余为白色
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{Color.parseColor("#FF9224"), Color.WHITE}));
    }
}
