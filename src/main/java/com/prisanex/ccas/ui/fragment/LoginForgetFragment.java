/*
 * Runs the forgotten-password screen: it requests an SMS verification code for a phone number,
 * then submits the phone, code and new password. Network calls run on ThreadPool workers and
 * report back by posting messages to a Handler, which shows toasts, closes the loading dialog and,
 * on success, finishes the activity. The send-code button is locked behind a 120-second countdown
 * whose start time is stored in CacheDAO, so reopening the screen resumes the remaining wait. A
 * failed send clears that stored time and re-enables the button at once.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.CacheDAO;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.util.EditTextUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.ThreadPool;

import java.util.concurrent.Future;

public class LoginForgetFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "LoginForgetFragment";

    private final int WHAT_FORGET_DONE = 10000;
    private final int WHAT_FORGET_FAILED = 10001;
    private final int WHAT_SEND_CODE_DONE = 10002;
    private final int WHAT_SEND_CODE_FAILED = 10003;


    /**
     * Bound to the looper of the thread that creates the fragment, so worker results are handled
     * there; messages that arrive after the fragment is no longer added are dropped before
     * getActivity is touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case WHAT_SEND_CODE_DONE:
                    Toast.makeText(getActivity(), R.string.toast_verify_send_done, Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_SEND_CODE_FAILED:
                    switch (msg.arg1) {
                        // arg1 carries the CodeErrorException code; 202 gets the not-registered
                        // toast, and any other value, including 0 from a failure that carried no
                        // code, gets the generic message.
                        case 202:
                            Toast.makeText(getActivity(), R.string.toast_verify_not_register, Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(getActivity(), R.string.toast_verify_send_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Ends the countdown and clears the stored send time, so the user can request
                    // a new code at once.
                    stopCountDown();
                    break;


                case WHAT_FORGET_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_done, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;

                case WHAT_FORGET_FAILED:
                    dismissLoadingDialog();
                    // arg1 is the exception code, or -1 when some other exception was caught; -1
                    // falls through to the generic failure toast.
                    switch (msg.arg1) {
                        case 1:
                            Toast.makeText(getActivity(), R.string.toast_phone_unregister, Toast.LENGTH_SHORT).show();
                            break;

                        case 2:
                            Toast.makeText(getActivity(), R.string.toast_verify_error, Toast.LENGTH_SHORT).show();
                            break;

                        default:
                            Toast.makeText(getActivity(), R.string.toast_commit_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };

    private Future forgetPWDFuture;
    private EditText inputPhone;
    private EditText inputVerify;
    private EditText inputPWD;
    private EditText inputPWDAgain;
    private TextView btnGet;

    /**
     * Seconds left before another code may be requested; each countdown tick shows it and then
     * decrements it.
     */
    private long timestamp;
    private Runnable countDown;

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login_forget;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.forget_btn_get).setOnClickListener(this);
        findViewById(R.id.forget_btn_commit).setOnClickListener(this);
        btnGet = (TextView) findViewById(R.id.forget_btn_get);
        inputPhone = (EditText) findViewById(R.id.forget_input_phone);
        inputVerify = (EditText) findViewById(R.id.forget_input_verify);
        inputPWD = (EditText) findViewById(R.id.forget_input_pwd);
        inputPWDAgain = (EditText) findViewById(R.id.forget_input_pwd_again);
        // Remaining wait from the stored send time, e.g. a code sent 30000 ms ago gives 120 - 30 =
        // 90 seconds. With no stored time or a cleared one (0), the result is a large negative
        // number, and the first tick stops the countdown and enables the button.
        timestamp = 120 - (System.currentTimeMillis() - CacheDAO.getLong("LoginForgetFragment.TIME_STAMP", 0)) / 1000;
        // Runs every time, so the button's state and label are set up even when no wait remains.
        startCountDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getFragmentManager().popBackStack();
                break;

            case R.id.forget_btn_get:
                String number = inputPhone.getText().toString();
                // Each check is given the message id to use on failure; the pattern accepts 11
                // digits that start with 1 followed by a digit from 3 to 8.
                if (!EditTextUtils.isEmpty(number, R.string.toast_phone_empty)
                        && !EditTextUtils.isInvalid(number, "^1[3-8][\\d]{9}$", R.string.toast_phone_invalid)) {
                    // The send time is stored before the request goes out, so the wait survives
                    // leaving and reopening the screen.
                    CacheDAO.saveLong("LoginForgetFragment.TIME_STAMP", System.currentTimeMillis());
                    // The first tick shows 119 immediately, then one less each second until the
                    // value reaches 0.
                    timestamp = 119;
                    startCountDown();
                    // The countdown starts before the result is known; a failure message stops it
                    // later.
                    sendVerifyCode(number);
                }
                break;

            case R.id.forget_btn_commit:

                String phoneNum = inputPhone.getText().toString();
                String verifyCode = inputVerify.getText().toString();
                String password = inputPWD.getText().toString();
                String passwordAgain = inputPWDAgain.getText().toString();
                // The && chain stops at the first failed check, so only one problem is reported at
                // a time: the phone as above, a code of exactly 6 digits, and a password of 6 to
                // 20 non-whitespace characters. The repeat comparison runs only after all of these
                // pass.
                if (!EditTextUtils.isEmpty(phoneNum, R.string.toast_phone_empty)
                        && !EditTextUtils.isInvalid(phoneNum, "^1[3-8][\\d]{9}$", R.string.toast_phone_invalid)
                        && !EditTextUtils.isEmpty(verifyCode, R.string.toast_verify_empty)
                        && !EditTextUtils.isInvalid(verifyCode, "^[\\d]{6}$", R.string.toast_verify_invalid)
                        && !EditTextUtils.isEmpty(password, R.string.toast_pwd_empty)
                        && !EditTextUtils.isInvalid(password, "^[\\S]{6,20}$", R.string.toast_pwd_invalid)) {
                    if (!password.equals(passwordAgain)) {
                        Toast.makeText(getActivity(), R.string.toast_pwd_again_error, Toast.LENGTH_SHORT).show();
                    } else {
                        forgetPWD(phoneNum, password, verifyCode);
                    }
                }
                break;
        }
    }

    /**
     * Disables the button and removes any pending tick before posting a new one, so calling this
     * again restarts the counter rather than running two at once.
     */
    private void startCountDown() {
        btnGet.setEnabled(false);
        btnGet.removeCallbacks(countDown);
        btnGet.post(countDown = new Runnable() {
            @Override
            public void run() {
                // Once the fragment is no longer added, the tick stops rescheduling itself and the
                // countdown ends silently.
                if (isAdded()) {
                    if (timestamp > 0) {
                        btnGet.setText(getString(R.string.login_btn_get_code_wait, timestamp));
                        btnGet.setEnabled(false);
                        timestamp--;
                        btnGet.postDelayed(this, 1000);
                    } else {
                        // Reached when timestamp is 0 or below, including the negative start that
                        // onActivityCreated computes when no wait is stored.
                        stopCountDown();
                    }
                }
            }
        });
    }

    private void stopCountDown() {
        timestamp = 0;
        btnGet.setText(R.string.login_btn_get_code);
        btnGet.setEnabled(true);
        // Zero marks that no wait is pending; onActivityCreated then computes a negative remainder
        // and leaves the button enabled.
        CacheDAO.saveLong("LoginForgetFragment.TIME_STAMP", 0);
    }

    private void forgetPWD(final String phoneNum, final String pwd, final String verifyCode) {
        // Cancelling the loading dialog interrupts the worker through its Future.
        showLoadingDialog(getString(R.string.dialog_commit_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (forgetPWDFuture != null) {
                    forgetPWDFuture.cancel(true);
                }
            }
        });
        forgetPWDFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                UserDTO userDTO = null;
                // code stays -1 unless the server reported a code through CodeErrorException.
                int what, code = -1;
                try {
                    userDTO = UserDAO.getInstance().forgetPwd(phoneNum, pwd, verifyCode);
                    what = WHAT_FORGET_DONE;
                } catch (CodeErrorException e) {
                    what = WHAT_FORGET_FAILED;
                    code = e.getCode();
                } catch (Exception e) {
                    LOG.error(TAG, "Forget PWD Failed!", e);
                    what = WHAT_FORGET_FAILED;
                }
                // After a cancel, the worker neither saves the user nor posts a result, so the
                // screen stays open with no toast.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                // Only a successful call yields a user, and it is saved before the Handler
                // finishes the activity.
                if (userDTO != null) {
                    UserDAO.getInstance().saveUser(userDTO);
                }
                handler.obtainMessage(what, code, 0).sendToTarget();
            }
        });
    }

    public void sendVerifyCode(final String phoneNum) {
        // No Future is kept, so this request cannot be cancelled; its result is still posted after
        // the screen closes, and the Handler ignores it once the fragment is no longer added.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                String code = null;
                int what, arg = 0;
                try {
                    code = UserDAO.getInstance().fetchVerifyCode(phoneNum, "passBack");
                    what = WHAT_SEND_CODE_DONE;
                } catch (CodeErrorException e) {
                    what = WHAT_SEND_CODE_FAILED;
                    arg = e.getCode();
                } catch (Exception e) {
                    LOG.error(TAG, "Send Verify Code Failed!", e);
                    what = WHAT_SEND_CODE_FAILED;
                }
                if (handler != null) {
                    handler.obtainMessage(what, arg, 0, code).sendToTarget();
                }
            }
        });
    }
}
