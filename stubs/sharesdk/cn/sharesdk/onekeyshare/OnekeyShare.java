// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * One share to one platform: collects the content, lets the customize callback adjust it for that
 * platform and shares it. The stand-in has no panel or edit page, so theme and silent mode change
 * nothing.
 */
public class OnekeyShare {
    private String platform;
    private String text;
    private String imageUrl;
    private ShareContentCustomizeCallback customizeCallback;

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /**
     * Shares now; completion goes to the platform's listener.
     */
    public void show(Context context) {
        // Unlike ShareSDK, no platform list is shown when no platform was set.
        Platform plat = ShareSDK.getPlatform(context, platform);
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(plat, params);
        }
        plat.share(params);
    }
}
