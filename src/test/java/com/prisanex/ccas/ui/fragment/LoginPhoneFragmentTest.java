/*
 * Tests the login form that LoginActivity shows a guest, and provides the helpers that the other
 * login tests import. account puts a phone user into the server's list, fill types into fields and
 * taps a button, and assertToast matches the latest toast to a string resource named by text.
 * Every test starts as a guest through the @Before logout. The tests log in by phone through the
 * drawer header, then through QQ, Wechat and Weibo in a loop, and finally walk a table of bad
 * inputs on one screen, each ending in its own toast.
 */
package com.prisanex.ccas.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.ui.activity.LoginActivity;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.util.StringUtils;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.WallpaperServer;

public class LoginPhoneFragmentTest extends ServerTestBase {

    /** A phone account held by the server (as a register would leave it). */
    static WallpaperServer.User account(String phone, String password) {
        WallpaperServer.User user = new WallpaperServer.User();
        user.uuid = UUID.randomUUID().toString();
        // userId is the phone number from its sixth character on: 13800138001 gives 38001 and the
        // nickname nick38001.
        user.userId = phone.substring(5);
        user.nickname = "nick" + user.userId;
        user.photoUrl = "";
        user.phoneNum = phone;
        // Stored as MD5, the form the password tests compare the server's value against; type 1 is
        // a phone account, while guests are 0 and QQ, Wechat and Weibo users 2, 3 and 4.
        user.password = StringUtils.encryptByMD5(password);
        user.type = 1;
        // Added to the server's shared user list; each caller in these tests passes a different
        // phone number.
        server.wallpaper.users.add(user);
        return user;
    }

    /** Types into the fields of the activity's shown fragment, taps the button and lets the main looper run. */
    static void fill(Activity activity, int[] fields, String[] values, int button) {
        // Fields and values are paired by index, and values may be longer than fields: the
        // toast-name column of the refusal tables is never typed.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(button).performClick();
        // Idling runs only what the click posted to the main looper; answers from the server still
        // need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast is the string resource of that name. */
    static void assertToast(Activity activity, String name) {
        // getIdentifier gives 0 for an unknown name, and getString then throws; the name is also
        // the assertion message, so a failure shows which toast was expected.
        int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        assertEquals(name, activity.getString(id), ShadowToast.getTextOfLatestToast());
    }

    static final int[] LOGIN_FIELDS = {R.id.login_input_phone, R.id.login_input_pwd};

    @Before
    public void asGuest() {
        // UserDAO holds the current user outside any activity, so each test logs out first to
        // start as a guest.
        UserDAO.getInstance().logout();
    }

    @Test
    public void drawerHeaderLogsInByPhone() {
        WallpaperServer.User account = account("13800138001", "abc123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView menu = (ListView) main.get().findViewById(R.id.menu_list);
        // Clears what setup started so the next started activity is the header click's.
        shadowOf(main.get()).clearNextStartedActivities();
        menu.getAdapter().getView(0, null, menu).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // A guest gets the plain login form: the intent carries no action, unlike the account
        // screen opened for a signed-in user.
        assertNull(intent.getAction());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        fill(login, LOGIN_FIELDS, new String[]{"13800138001", "abc123"}, R.id.login_btn_login);
        waitFor("login", login::isFinishing);

        assertEquals(login.getString(R.string.toast_login_done), ShadowToast.getTextOfLatestToast());
        assertEquals(account.uuid, UserDAO.getInstance().getUser().getUuid());
        // Once the activity is back in front, a header row freshly built by getView shows the
        // account's nickname.
        main.pause().stop().restart().start().resume();
        TextView name = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.menu_head_name);
        assertEquals(account.nickname, name.getText().toString());
    }

    @Test
    public void thirdPartyButtonsLogInThroughTheirPlatforms() {
        // Each row pairs a button with its ShareSDK platform name and the user type expected after
        // login: QQ 2, Wechat 3, Weibo 4.
        Object[][] table = {{R.id.login_btn_qq, QQ.NAME, 2}, {R.id.login_btn_wechat, Wechat.NAME, 3},
                {R.id.login_btn_weibo, SinaWeibo.NAME, 4}};
        for (Object[] row : table) {
            // Logging out each round makes every platform's login start from a guest.
            UserDAO.getInstance().logout();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The Wechat button is refused with the install toast until installWechat runs, so it
            // is clicked once before the real login.
            if (Wechat.NAME.equals(row[1])) {
                login.findViewById(R.id.login_btn_wechat).performClick();
                assertEquals(login.getString(R.string.toast_please_install_wechat), ShadowToast.getTextOfLatestToast());
                installWechat(login);
            }
            login.findViewById((Integer) row[0]).performClick();
            waitFor("login " + row[1], login::isFinishing);

            UserDTO user = UserDAO.getInstance().getUser();
            assertEquals(row[2], user.getType());
            // The platform's stored user id must equal the openId the server recorded for the
            // account, found by the uuid UserDAO now holds.
            String openId = ShareSDK.getPlatform(login, (String) row[1]).getDb().getUserId();
            WallpaperServer.User held = server.wallpaper.users.stream()
                    .filter(u -> u.uuid.equals(user.getUuid())).findFirst().get();
            assertEquals(openId, held.openId);
            assertEquals(held.nickname, user.getNickname());
        }
    }

    /** The login form's own checks, then what the server's codes show; nothing leaves the screen. */
    @Test
    public void loginRefusalsShowTheirToasts() {
        // Only 13800138002 with abc123 exists. The first four rows fail the form's checks (empty
        // phone, a number starting 12, empty password, a password with a space); the last two
        // reach the server with an unknown phone and a wrong password.
        account("13800138002", "abc123");
        String[][] table = {
                {"", "abc123", "toast_phone_empty"},
                {"12800138002", "abc123", "toast_phone_invalid"},
                {"13800138002", "", "toast_pwd_empty"},
                {"13800138002", "abc 12", "toast_pwd_invalid"},
                {"13800138003", "abc123", "toast_phone_unregister"},
                {"13800138002", "abc124", "toast_pwd_error"}};
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String[] row : table) {
            // The reset makes the null check wait for this row's toast instead of passing on the
            // previous one.
            ShadowToast.reset();
            fill(login, LOGIN_FIELDS, row, R.id.login_btn_login);
            waitFor(row[2], () -> ShadowToast.getTextOfLatestToast() != null);
            assertToast(login, row[2]);
        }
        // No row signed in: the user is still a guest.
        assertEquals(0, UserDAO.getInstance().getUser().getType());
    }
}
