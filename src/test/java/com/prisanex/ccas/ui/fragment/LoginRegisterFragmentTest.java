/*
 * Tests the register and forgotten-password forms opened from the guest login screen, including
 * the resend lock on the check-code button. open builds a guest LoginActivity and taps the
 * register or forget button. sendCode asks for a code and waits for the answer's toast.
 * assertRetryLocks checks that a refused send frees the button and that a new send restarts the
 * full countdown. Codes are read back from the server's checkCodes map by phone, and the field
 * arrays follow the form order: phone, code, password, password again.
 */
package com.prisanex.ccas.ui.fragment;

import static com.prisanex.ccas.ui.fragment.LoginPhoneFragmentTest.account;
import static com.prisanex.ccas.ui.fragment.LoginPhoneFragmentTest.assertToast;
import static com.prisanex.ccas.ui.fragment.LoginPhoneFragmentTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.prisanex.ccas.R;
import com.prisanex.ccas.ServerTestBase;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.ui.activity.LoginActivity;
import com.prisanex.ccas.util.StringUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.WallpaperServer;

public class LoginRegisterFragmentTest extends ServerTestBase {

    private static final int[] REGISTER_FIELDS = {R.id.register_input_phone, R.id.register_input_verify,
            R.id.register_input_pwd, R.id.register_input_pwd_again};
    private static final int[] FORGET_FIELDS = {R.id.forget_input_phone, R.id.forget_input_verify,
            R.id.forget_input_pwd, R.id.forget_input_pwd_again};

    /** LoginActivity as a guest opens it, then the login screen's register or forget button. */
    private static LoginActivity open(int button) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        // Idling commits the switch to the chosen form so its views can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Asks for a check code and waits for the toast of the answer. */
    private static void sendCode(LoginActivity login, int input, String phone, int button) {
        // Clearing the last toast lets the wait end only on this request's answer.
        ShadowToast.reset();
        fill(login, new int[]{input}, new String[]{phone}, button);
        waitFor("check code answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Before
    public void asGuest() {
        UserDAO.getInstance().logout();
    }

    @Test
    public void registerWithCheckCodeUnderResendLock() {
        LoginActivity login = open(R.id.login_btn_register);
        TextView get = (TextView) login.findViewById(R.id.register_btn_get);
        assertTrue(get.isEnabled());
        sendCode(login, R.id.register_input_phone, "13900139001", R.id.register_btn_get);
        assertToast(login, "toast_verify_send_done");
        // Sending the code disables the button, which starts the lock.
        assertFalse(get.isEnabled());

        // the lock outlives the screen: a new one waits out the rest of the 120 s
        LoginActivity again = open(R.id.login_btn_register);
        TextView getAgain = (TextView) again.findViewById(R.id.register_btn_get);
        assertFalse(getAgain.isEnabled());
        // 121 s is one second past the 120 s lock; the button is enabled again and its label is
        // back to login_btn_get_code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(getAgain.isEnabled());
        assertEquals(again.getString(R.string.login_btn_get_code), getAgain.getText().toString());

        // The register commit is made on the first screen; the second screen only showed that the
        // lock is shared.
        String code = server.wallpaper.checkCodes.get("13900139001");
        fill(login, REGISTER_FIELDS, new String[]{"13900139001", code, "abc123", "abc123"}, R.id.register_btn_commit);
        waitFor("register", login::isFinishing);
        assertToast(login, "toast_register_done");
        // The new account is found on the server by phone: its password is stored as MD5, and
        // UserDAO is left signed in as it with type 1.
        WallpaperServer.User held = server.wallpaper.users.stream()
                .filter(u -> "13900139001".equals(u.phoneNum)).findFirst().get();
        assertEquals(StringUtils.encryptByMD5("abc123"), held.password);
        assertEquals(held.uuid, UserDAO.getInstance().getUser().getUuid());
        assertEquals(1, UserDAO.getInstance().getUser().getType());
    }

    @Test
    public void forgottenPasswordResetWithCheckCode() {
        // Registered first, since a code is sent for a forgotten password only when the phone is
        // known (the unknown 13900139006 below gets toast_verify_not_register).
        WallpaperServer.User account = account("13900139002", "abc123");
        LoginActivity login = open(R.id.login_btn_forget);
        sendCode(login, R.id.forget_input_phone, "13900139002", R.id.forget_btn_get);
        assertToast(login, "toast_verify_send_done");
        assertFalse(login.findViewById(R.id.forget_btn_get).isEnabled());

        String code = server.wallpaper.checkCodes.get("13900139002");
        fill(login, FORGET_FIELDS, new String[]{"13900139002", code, "new456", "new456"}, R.id.forget_btn_commit);
        waitFor("reset", login::isFinishing);
        assertToast(login, "toast_commit_done");
        assertEquals(StringUtils.encryptByMD5("new456"), account.password);
        // The reset also leaves UserDAO signed in as the same account.
        assertEquals(account.uuid, UserDAO.getInstance().getUser().getUuid());
    }

    /** The register form's own checks, each refusing with its toast before any request. */
    @Test
    public void registerFieldChecksRefuseWithToasts() {
        // Each row fails one check: empty phone, a 10-digit phone, empty code, a code with a
        // letter, empty password, a 5-character password, a repeat that differs. The fifth column
        // is the toast name.
        String[][] table = {
                {"", "123456", "abc123", "abc123", "toast_phone_empty"},
                {"1390013900", "123456", "abc123", "abc123", "toast_phone_invalid"},
                {"13900139003", "", "abc123", "abc123", "toast_verify_empty"},
                {"13900139003", "12345a", "abc123", "abc123", "toast_verify_invalid"},
                {"13900139003", "123456", "", "", "toast_pwd_empty"},
                {"13900139003", "123456", "abc12", "abc12", "toast_pwd_invalid"},
                {"13900139003", "123456", "abc123", "abc124", "toast_pwd_again_error"}};
        LoginActivity login = open(R.id.login_btn_register);
        int users = server.wallpaper.users.size();
        for (String[] row : table) {
            ShadowToast.reset();
            fill(login, REGISTER_FIELDS, row, R.id.register_btn_commit);
            // No waitFor is used, so each refusal must show its toast straight from the click.
            assertToast(login, row[4]);
        }
        // The server's user count is unchanged, so no row registered anyone.
        assertEquals(users, server.wallpaper.users.size());
    }

    /** A refused send lifts the lock; a retry at once locks for the whole 120 s again (one countdown, not two). */
    private static void assertRetryLocks(LoginActivity login, int input, String phone, int button) {
        // The refused send must have left the button enabled.
        assertTrue(login.findViewById(button).isEnabled());
        ShadowToast.reset();
        fill(login, new int[]{input}, new String[]{phone}, button);
        // After 10 s of idle the label must read the wait text with 109, the value a countdown
        // restarted by this send reaches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(login.getString(R.string.login_btn_get_code_wait, 109),
                ((TextView) login.findViewById(button)).getText().toString());
        // The server's answer may come after the idle, so the success toast is waited for.
        waitFor("sent", () -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(login, "toast_verify_send_done");
    }

    /** What the server's codes show: check code 201/202, register 1 (known phone) and 2 (wrong code). */
    @Test
    public void serverCodesShowTheirToasts() {
        // 13900139004 is a known phone: asking a register code for it is refused, while the forget
        // form later accepts it on retry.
        account("13900139004", "abc123");
        LoginActivity register = open(R.id.login_btn_register);
        sendCode(register, R.id.register_input_phone, "13900139004", R.id.register_btn_get);
        assertToast(register, "toast_verify_already_register");
        assertRetryLocks(register, R.id.register_input_phone, "13900139007", R.id.register_btn_get);

        // Both rows send code 000000; the first phone is already registered, and no code was asked
        // for the second one in this test.
        String[][] table = {{"13900139004", "toast_phone_already_register"}, {"13900139005", "toast_verify_error"}};
        for (String[] row : table) {
            ShadowToast.reset();
            fill(register, REGISTER_FIELDS, new String[]{row[0], "000000", "abc123", "abc123"}, R.id.register_btn_commit);
            waitFor(row[1], () -> ShadowToast.getTextOfLatestToast() != null);
            assertToast(register, row[1]);
        }

        LoginActivity forget = open(R.id.login_btn_forget);
        // 13900139006 is not on the server, so the forget form's code request is refused; the
        // retry uses the registered 13900139004.
        sendCode(forget, R.id.forget_input_phone, "13900139006", R.id.forget_btn_get);
        assertToast(forget, "toast_verify_not_register");
        assertRetryLocks(forget, R.id.forget_input_phone, "13900139004", R.id.forget_btn_get);
    }
}
