// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.tencent.qzone;

/**
 * One of the platforms: it only holds the name to pass to ShareSDK.getPlatform.
 */
public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
