/*
 * Lets a FrameLayout size its children from extra XML attributes given as percentages of the
 * content width, using a LayoutHelper. During inflation, generateLayoutParams stores a child's
 * extra attributes under the hash of its params. addView then links that stored entry to the child
 * through the same params. onMeasure has the helper apply any waiting entries before the normal
 * measure runs.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExFrameLayout extends FrameLayout {
    private LayoutHelper layoutHelper;

    public ExFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutHelper = new LayoutHelper(context);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        LayoutParams layoutParams = super.generateLayoutParams(attrs);
        layoutHelper.generateLayoutParams(layoutParams.hashCode(), attrs);
        return layoutParams;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        layoutHelper.addView(params.hashCode(), child);
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper runs first, so children have their scaled sizes and margins before
        // FrameLayout measures them.
        layoutHelper.onMeasure(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnKeyboardChangerListener(OnKeyboardChangeListener listener) {
        layoutHelper.setOnKeyboardChangerListener(listener);
    }
}
