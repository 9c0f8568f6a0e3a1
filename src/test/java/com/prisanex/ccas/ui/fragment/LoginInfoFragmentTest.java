/*
 * Tests the signed-in account screen that the drawer header opens. signInAndOpenAccount logs in
 * through UserDAO, not the form, saves the user, then captures the intent started by the header
 * row and builds LoginActivity from it. That intent's action is LoginInfoFragment's simple name,
 * while a guest gets one with no action (see LoginPhoneFragmentTest). Accounts come from
 * LoginPhoneFragmentTest.account, and each test checks the server's account object, which the
 * app's requests change in place.
 */
package com.prisanex.ccas.ui.fragment;

import static com.prisanex.ccas.ui.fragment.LoginPhoneFragmentTest.account;
import static com.prisanex.ccas.ui.fragment.LoginPhoneFragmentTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.ui.activity.LoginActivity;
import com.prisanex.ccas.ui.activity.MainActivity;
import com.prisanex.ccas.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.WallpaperServer;

public class LoginInfoFragmentTest extends ServerTestBase {

    /** Signs in as a new phone account of the server; returns LoginActivity as the drawer header opens it. */
    private static LoginActivity signInAndOpenAccount(WallpaperServer.User account, String password) throws Exception {
        // loginPhone takes the plain password; its result is saved as the current user before
        // MainActivity is built, so the header row belongs to a signed-in user.
        UserDAO.getInstance().saveUser(UserDAO.getInstance().loginPhone(account.phoneNum, password));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        // Drops the activities started during setup (the splash and possibly the intro), so the
        // next started activity is the one from the header click.
        shadowOf(main).clearNextStartedActivities();
        // Row 0 is the header; getView builds a fresh row view whose click opens the account
        // screen.
        menu.getAdapter().getView(0, null, menu).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginInfoFragment.class.getSimpleName(), intent.getAction());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void accountRenamesUser() throws Exception {
        WallpaperServer.User account = account("13600136001", "abc123");
        LoginActivity login = signInAndOpenAccount(account, "abc123");
        EditText nickname = (EditText) login.findViewById(R.id.info_input_nickname);
        assertEquals(account.nickname, nickname.getText().toString());
        // The title bar's save button stays hidden until the nickname field is edited.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.title_btn_right).getVisibility());

        nickname.setText("Blue Sky");
        assertEquals(View.VISIBLE, login.findViewById(R.id.title_btn_right).getVisibility());
        login.findViewById(R.id.title_btn_right).performClick();
        waitFor("rename", login::isFinishing);
        assertEquals(login.getString(R.string.toast_commit_done), ShadowToast.getTextOfLatestToast());
        // The server's account object itself now carries the new nickname, and so does the user
        // UserDAO holds.
        assertEquals("Blue Sky", account.nickname);
        assertEquals("Blue Sky", UserDAO.getInstance().getUser().getNickname());
    }

    @Test
    public void accountChangesPasswordThenLogsOut() throws Exception {
        WallpaperServer.User account = account("13600136002", "abc123");
        LoginActivity login = signInAndOpenAccount(account, "abc123");
        // The modify button switches to the password form; idling commits that change before its
        // fields are looked up.
        login.findViewById(R.id.login_btn_modify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fill(login, new int[]{R.id.modify_pwd_old, R.id.modify_pwd_new, R.id.modify_pwd_new_again},
                new String[]{"abc123", "new456", "new456"}, R.id.modify_btn_commit);
        // The request answers later, so the test waits for the commit_done toast; the server then
        // holds the MD5 of the new password, the same form account() stores.
        waitFor("password", () -> login.getString(R.string.toast_commit_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(StringUtils.encryptByMD5("new456"), account.password);

        // Idling lets the screen settle back to the view that shows the logout button.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.login_btn_logout).isShown());
        login.findViewById(R.id.login_btn_logout).performClick();
        // Logout leaves a guest: type 0 with a uuid other than the account's.
        UserDTO guest = UserDAO.getInstance().getUser();
        assertEquals(0, guest.getType());
        assertNotEquals(account.uuid, guest.getUuid());
        assertTrue(login.isFinishing());
    }
}
