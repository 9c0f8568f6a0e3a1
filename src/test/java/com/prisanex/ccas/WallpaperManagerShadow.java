package com.prisanex.ccas;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for Robolectric's ShadowWallpaperManager, which can't load on SDK 35 (its methods name
 * android.app.wallpaper.WallpaperDescription, a class of SDK 36): counts the bitmaps set, and gives the
 * screen size as the desired size (the hint a launcher sets; the host's service answers 0).
 * Use with {@code @Config(shadows = WallpaperManagerShadow.class)}.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    /**
     * Static, so counts add up across tests. Compare against a value taken before the action.
     */
    private static volatile int sets;

    @Implementation
    protected int getDesiredMinimumWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        // A null bitmap leaves the count alone. The return value is only the running count.
        if (fullImage != null) {
            sets++;
        }
        return sets;
    }

    /** How many bitmaps were set as wallpaper in this run (the count goes on from test to test). */
    public static int getSets() {
        return sets;
    }
}
