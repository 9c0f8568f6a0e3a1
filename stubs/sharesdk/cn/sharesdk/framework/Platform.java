// Stand-in for the ShareSDK library (no vendor code, written from the app's calls).
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/**
 * One sharing / sign-in platform. There is no client app, web page or network behind it: authorising
 * makes up this device's user of the platform (id from the platform name and ANDROID_ID, no avatar)
 * and a share always succeeds. Results reach the listener on the main thread.
 */
public class Platform {
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    /** Set by ShareSDK.getPlatform on each lookup. */
    Context context;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return new PlatformDb(context, name);
    }

    /**
     * Whether a user is authorised on this platform.
     */
    public boolean isValid() {
        return getDb().getUserId() != null;
    }

    /**
     * Forgets the authorised user; there are no web cookies here, so removeCookie changes nothing.
     */
    public void removeAccount(boolean removeCookie) {
        getDb().clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Single sign-on through the platform's client or the web page: neither exists here, so the
     * choice has no effect.
     */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Authorises when needed, then reports the user's id, nickname and icon. The stand-in only
     * knows this device's own user, so account (null for "me") is not read.
     */
    public void showUser(String account) {
        PlatformDb db = getDb();
        if (db.getUserId() == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String id = UUID.nameUUIDFromBytes((name + ":" + androidId).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            db.putUser(id, name + "_" + id.substring(0, 6), "");
        }
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /**
     * Shares the params (as customised for this platform) and reports them back as the result.
     */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<>(params.values));
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /**
     * What to share: each setter fills one field.
     */
    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
