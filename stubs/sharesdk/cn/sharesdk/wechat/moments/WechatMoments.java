// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.wechat.moments;

/**
 * One of the platforms: it only holds the name to pass to ShareSDK.getPlatform.
 */
public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
