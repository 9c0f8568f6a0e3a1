// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how a platform action (user info, share) ended; called on the main thread.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
