/*
 * An ImageView that draws at a set alpha while it is pressed and enabled, and at full opacity
 * otherwise. The constructor reads that alpha from the first entry of its styleable.
 * refreshDrawableState forces a redraw when the alpha is partial. onDraw wraps the normal drawing
 * in a layer at the chosen alpha.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.prisanex.ccas.R;

public class ExImageView extends ImageView {
    private int alpha;
    private Bitmap bitmap;

    public ExImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExImageView);
        // The range is 0 to 255, with 255 as the default. At 0 or 255 no redraw is forced on a
        // state change.
        alpha = typedArray.getInt(0, 255);
        typedArray.recycle();
    }

    @Override
    public void setImageResource(int resId) {
        // A resource image is not tracked, so onDraw never skips it.
        bitmap = null;
        super.setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Kept so that onDraw can tell when the bitmap set here has been recycled.
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (alpha > 0 && alpha < 255) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap would crash, so skip it
        if (bitmap == null || !bitmap.isRecycled()) {
            int layerId;
            if (isViewPressed()) {
                layerId = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), alpha, Canvas.ALL_SAVE_FLAG);
            } else {
                layerId = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 255, Canvas.ALL_SAVE_FLAG);
            }
            super.onDraw(canvas);
            canvas.restoreToCount(layerId);
        }
    }

    /**
     * True only when state_pressed is in the drawable state and the view is enabled. A disabled
     * view that is pressed still reports false.
     */
    private boolean isViewPressed() {
        boolean isPressed = false;
        int[] states = getDrawableState();
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = isEnabled();
                break;
            }
        }
        return isPressed;
    }
}
