// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.tencent.qq;

/**
 * One of the platforms: it only holds the name to pass to ShareSDK.getPlatform.
 */
public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
