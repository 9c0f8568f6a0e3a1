/*
 * A view that draws a bitmap spinning in fixed angle steps. The constructor decodes the bitmap
 * from the drawable resource in the first styleable entry, or from a default, and sets the step to
 * 30 degrees and the period to 120 ms. Each onDraw scales the bitmap into a centered square,
 * rotates it by the running angle, advances the angle and schedules the next frame.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.ccas.R;

public class ProgressView extends View {
    private Paint paint;
    private Bitmap bitmap;
    private Matrix matrix;
    private int step;
    private int period;

    private int currentStep;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressView);
        // The styleable value overrides the default drawable only when it is set.
        setProgressDrawable(typedArray.getResourceId(0, R.drawable.progress_view_default_drawable));
        typedArray.recycle();
        setProgressStep(30);
        setProgressPeriod(120);
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        matrix = new Matrix();
    }

    public void setProgressDrawable(int drawableId) {
        // Non-positive ids are ignored, and the previous bitmap is kept.
        if (drawableId > 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        }
    }

    public void setProgressStep(int step) {
        this.step = step;
    }

    public void setProgressPeriod(int period) {
        this.period = period;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing and the self-scheduled redraw stop while there is no bitmap or while the step or
        // period is not positive.
        if (bitmap != null && step > 0 && period > 0) {
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight() - getPaddingTop() - getPaddingBottom();
            // For example, a 100×60 view with no padding gives s = 60, and the bitmap is moved by
            // (20, 0) to center it.
            int s = w > h ? h : w;
            // Scale the bitmap into a centered square and rotate it one step per frame
            matrix.reset();
            matrix.setScale(s / (float) bitmap.getWidth(), s / (float) bitmap.getHeight());
            matrix.postTranslate((getWidth() - s) / 2F, (getHeight() - s) / 2F);
            matrix.postRotate(currentStep, getWidth() / 2F, getHeight() / 2F);
            // Adds the step modulo 360 on each frame, so a step of 30 gives 0, 30, 60 and so on.
            // That is one full turn every 12 frames, about 1.44 s at 120 ms.
            currentStep += step % 360;
            canvas.drawBitmap(bitmap, matrix, paint);
            // Schedules the next frame, so the animation keeps running without any outside
            // trigger.
            postInvalidateDelayed(period);
        }
    }
}
