// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.wechat.friends;

/**
 * One of the platforms: it only holds the name to pass to ShareSDK.getPlatform.
 */
public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
