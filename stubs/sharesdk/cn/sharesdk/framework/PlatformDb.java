// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The authorised user of one platform, kept in the app's preferences so it outlives the process.
 */
public class PlatformDb {
    private static final String KEY_ID = "userId";
    private static final String KEY_NAME = "userName";
    private static final String KEY_ICON = "userIcon";

    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return prefs.getString(KEY_ID, null);
    }

    public String getUserName() {
        return prefs.getString(KEY_NAME, null);
    }

    public String getUserIcon() {
        return prefs.getString(KEY_ICON, null);
    }

    void putUser(String id, String name, String icon) {
        prefs.edit().putString(KEY_ID, id).putString(KEY_NAME, name).putString(KEY_ICON, icon).commit();
    }

    void clear() {
        prefs.edit().clear().commit();
    }
}
