// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Entry point: hands out one Platform per name, so a listener set on it also hears the shares
 * made through OnekeyShare.
 */
public final class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    private ShareSDK() {
    }

    /**
     * The platform of that name, bound to the given context's application.
     */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        platform.context = context.getApplicationContext();
        return platform;
    }
}
