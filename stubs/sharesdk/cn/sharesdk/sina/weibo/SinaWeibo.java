// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.sina.weibo;

/**
 * One of the platforms: it only holds the name to pass to ShareSDK.getPlatform.
 */
public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
