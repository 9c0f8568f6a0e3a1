/*
 * An ExImageView that crops its picture to a centered circle. onDraw draws the image into an
 * offscreen layer. It then fills an even-odd path made of the inscribed circle plus the whole view
 * rectangle with a CLEAR-mode paint, which erases only the area outside the circle before the
 * layer is restored.
 */
package com.prisanex.ccas.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

public class ExRoundImage extends ExImageView {
    private Paint paint;
    private Path path;

    public ExRoundImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // CLEAR erases the pixels the path covers, so the paint's color has no effect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0xFF, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        // The diameter is the shorter side. For example, a 200×120 view gives 120, and the radius
        // is 58 after the 2-pixel inset.
        int roundSize = getWidth() > getHeight() ? getHeight() : getWidth();
        // Even-odd circle plus rect: clears everything outside the centered circle
        path.reset();
        path.addCircle(getWidth() / 2F, getHeight() / 2F, roundSize / 2F - 2, Path.Direction.CCW);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CCW);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(saveCount);
    }
}
