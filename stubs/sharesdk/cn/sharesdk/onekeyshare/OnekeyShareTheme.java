// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.onekeyshare;

/**
 * Look of the share panel.
 */
public enum OnekeyShareTheme {
    /**
     * ShareSDK also defines CLASSIC.
     */
    SKYBLUE
}
