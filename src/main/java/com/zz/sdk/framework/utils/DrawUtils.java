/*
 * Scales pixel sizes from a 720x1280 portrait design to the current screen. calculateWidth and
 * calculateHeight lazily fill two static scale factors from DeviceUtils.getScreenSize, taking the
 * shorter side for width and the longer for height so orientation does not matter; setTextSize
 * reuses the width factor for text. Until a positive screen size is obtained the factors stay 0
 * and inputs come back unchanged.
 */
package com.zz.sdk.framework.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class DrawUtils {

    /**
     * Zero means not yet computed; init retries on each call until both are positive.
     */
    private static float WIDTH_SCALE = 0;
    private static float HEIGHT_SCALE = 0;
    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    /**
     * 初始化缩放比例
     *
     * @param context
     */
    private static void init(Context context) {
        if (WIDTH_SCALE <= 0 || HEIGHT_SCALE <= 0) {
            int[] screen = DeviceUtils.getScreenSize(context);
            int w = 0;
            int l = 0;
            // Example: a 1080x1920 or a 1920x1080 screen gives w=1080 and l=1920, so both scales
            // become 1.5.
            if (screen[0] <= screen[1]) {
                w = screen[0];
            } else {
                w = screen[1];
            }
            if (screen[0] <= screen[1]) {
                l = screen[1];
            } else {
                l = screen[0];
            }
            if (w > 0 && l > 0) {
                WIDTH_SCALE = (float)w / DESIGN_WIDTH;
                HEIGHT_SCALE = (float)l / DESIGN_HEIGHT;
            }
        }
    }

    /**
     * 计算适配宽度
     *
     * @param context
     * @param width 原图宽度
     * @return 经过屏幕适配后的宽度
     */
    public static int calculateWidth(Context context, int width) {
        init(context);
        if (WIDTH_SCALE > 0) {
            // The cast truncates toward zero: width 101 at scale 1.5 gives 151, not 152.
            width = (int)(width * WIDTH_SCALE);
        }
        return width;
    }

    /**
     * 计算适配高度
     *
     * @param context
     * @param height 原图高度
     * @return 经过屏幕适配后的高度
     */
    public static int calculateHeight(Context context, int height) {
        init(context);
        if (HEIGHT_SCALE > 0) {
            height = (int)(height * HEIGHT_SCALE);
        }
        return height;
    }

    /**
     * 文字字体大小缩放
     * 注意： 该方法会丢弃原有的SP单位，即文字大小不受系统影响
     *
     * @param tv
     * @param originalSize
     */
    public static void setTextSize(TextView tv, int originalSize) {
        if (tv != null) {
            // The width factor is applied and the result is set in pixels, so originalSize 30 on a
            // 1080-wide screen becomes 45 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateWidth(tv.getContext(), originalSize));
        }
    }
}
