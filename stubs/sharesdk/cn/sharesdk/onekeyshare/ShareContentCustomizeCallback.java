// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the app change the share params for the platform they are about to go to.
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
