/*
 * Registers a phone-number account: it checks the form, asks the server for a six-digit code, and
 * then submits the phone, password and code. Both network calls run on ThreadPool and report back
 * as Messages to the handler, which shows toasts and, on success, finishes the host activity. A
 * resend countdown lives in the timestamp field and is ticked by a Runnable posted on the code
 * button. The send time is stored in CacheDAO, so a recreated fragment resumes the remaining wait.
 * Registration can be cancelled from its loading dialog, which cancels the stored Future.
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

/**
 * <p/>
 * <p/>
 * 注册Fragment
 *
 */
public class LoginRegisterFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TAG = "LoginRegisterFragment";
    private TextView btnGet;
    private EditText inputPhone;
    private EditText inputVerify;
    private EditText inputPWD;
    private EditText inputPWDAgain;
    /**
     * Despite its name, this holds the seconds left before the code can be resent, not a clock
     * time; the countdown stops once it reaches 0.
     */
    private long timestamp;
    private Runnable countDown;

    /**
     * Kept so the loading dialog's cancel listener can interrupt the running registration task.
     */
    private Future registerFuture;

    /**
     * These four what codes tie each worker result to its branch in the handler.
     */
    private final int WHAT_REGISTER_DONE = 10000;
    private final int WHAT_REGISTER_FAILED = 10001;
    private final int WHAT_SEND_CODE_DONE = 10002;
    private final int WHAT_SEND_CODE_FAILED = 10003;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * worker results run there. The isAdded check drops any result that arrives after the fragment
     * has left its activity, when getActivity would be null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isAdded()) {
                switch (msg.what) {
                    case WHAT_REGISTER_DONE:
                        dismissLoadingDialog();
                        Toast.makeText(getActivity(), R.string.toast_register_done, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                        break;
                    case WHAT_REGISTER_FAILED:
                        dismissLoadingDialog();
                        // arg1 holds the CodeErrorException code, or -1 for any other failure.
                        // Code 1 shows the already-registered toast, code 2 the verify-error
                        // toast, and anything else the generic failure toast.
                        switch (msg.arg1) {
                            case 1:
                                Toast.makeText(getActivity(), R.string.toast_phone_already_register, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getActivity(), R.string.toast_verify_error, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), R.string.toast_register_failed, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        break;
                    case WHAT_SEND_CODE_DONE:
                        Toast.makeText(getActivity(), R.string.toast_verify_send_done, Toast.LENGTH_SHORT).show();
                        break;
                    case WHAT_SEND_CODE_FAILED:
                        // arg1 is 0 here when the failure was not a CodeErrorException, so that
                        // case falls to the default toast.
                        switch (msg.arg1) {
                            case 201:
                                Toast.makeText(getActivity(), R.string.toast_verify_already_register, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getActivity(), R.string.toast_verify_send_failed, Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // A failed send ends the wait at once and clears the stored time, so the
                        // user can ask for a new code straight away.
                        stopCountDown();
                        break;
                }
            }
        }
    };

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login_register;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Click
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.register_btn_get).setOnClickListener(this);
        findViewById(R.id.register_btn_commit).setOnClickListener(this);

        // Init
        btnGet = (TextView) findViewById(R.id.register_btn_get);
        inputPhone = (EditText) findViewById(R.id.register_input_phone);
        inputVerify = (EditText) findViewById(R.id.register_input_verify);
        inputPWD = (EditText) findViewById(R.id.register_input_pwd);
        inputPWDAgain = (EditText) findViewById(R.id.register_input_pwd_again);

        // 验证码120秒后才能重发
        timestamp = 120
                - (System.currentTimeMillis() - CacheDAO.getLong(
                "LoginRegisterFragment.TIME_STAMP", 0)) / 1000;
        // The wait is 120 minus the seconds since the stored send time. A send 30 s ago gives 90.
        // A stored 0 (never sent, or cleared) gives a large negative value, so the first tick
        // calls stopCountDown and re-enables the button.
        startCountDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getFragmentManager().popBackStack();
                break;

            case R.id.register_btn_get:
                String number = inputPhone.getText().toString();
                // Both helpers return true on a bad value. The send time is stored and the
                // countdown started only when the number is non-empty and matches 1, then 3-8,
                // then nine more digits.
                if (!EditTextUtils.isEmpty(number, R.string.toast_phone_empty)
                        && !EditTextUtils.isInvalid(number, "^1[3-8][\\d]{9}$",
                        R.string.toast_phone_invalid)) {
                    CacheDAO.saveLong("LoginRegisterFragment.TIME_STAMP",
                            System.currentTimeMillis());
                    // The countdown starts at 119 on screen. The value saved just above is what a
                    // recreated fragment uses to recompute the wait.
                    timestamp = 119;
                    startCountDown();
                    sendVerifyCode(number);
                }
                break;

            case R.id.register_btn_commit:
                String phoneNum = inputPhone.getText().toString();
                String verifyCode = inputVerify.getText().toString();
                String password = inputPWD.getText().toString();
                String passwordAgain = inputPWDAgain.getText().toString();

                // The short-circuiting || stops at the first failed check, so one problem is
                // reported per tap. The rules are an 11-digit phone, a six-digit code, and a
                // password of 6 to 20 non-whitespace characters.
                if (EditTextUtils.isEmpty(phoneNum, R.string.toast_phone_empty)
                        || EditTextUtils.isInvalid(phoneNum,
                        "^1[3-8][\\d]{9}$", R.string.toast_phone_invalid)
                        || EditTextUtils.isEmpty(verifyCode,
                        R.string.toast_verify_empty)
                        || EditTextUtils.isInvalid(verifyCode, "^[\\d]{6}$",
                        R.string.toast_verify_invalid)
                        || EditTextUtils.isEmpty(password,
                        R.string.toast_pwd_empty)
                        || EditTextUtils.isInvalid(password,
                        "^[\\S]{6,20}$", R.string.toast_pwd_invalid)) {
                    return;
                }

                // The confirmation is only compared with the password, never validated on its own,
                // and only after every check above has passed.
                if (!password.equals(passwordAgain)) {
                    Toast.makeText(getActivity(), R.string.toast_pwd_again_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                register(phoneNum, password, verifyCode);
                break;
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // Ticks once per second on the button's own queue and stops by itself when timestamp
        // reaches 0 or the fragment is detached. A new call first drops the pending tick, so only
        // one chain runs the counter.
        btnGet.setEnabled(false);
        btnGet.removeCallbacks(countDown);
        btnGet.post(countDown = new Runnable() {

            @Override
            public void run() {
                // If the fragment is detached, the chain simply stops without resetting the button
                // or timestamp.
                if (isAdded()) {
                    if (timestamp > 0) {
                        btnGet.setText(getString(
                                R.string.login_btn_get_code_wait, timestamp));
                        btnGet.setEnabled(false);
                        timestamp--;
                        // The counter is shown before it is decremented, so a start of 119 shows
                        // 119 first and stops on the tick that finds 0.
                        btnGet.postDelayed(this, 1000);
                    } else {
                        stopCountDown();
                    }
                }
            }
        });
    }

    /**
     * Setting timestamp to 0 sends any tick still posted to the stop branch. Storing 0 makes the
     * next onActivityCreated compute no wait.
     */
    private void stopCountDown() {
        timestamp = 0;
        btnGet.setText(R.string.login_btn_get_code);
        btnGet.setEnabled(true);
        CacheDAO.saveLong("LoginRegisterFragment.TIME_STAMP", 0);
    }

    private void register(final String phoneNum, final String pwd, final String verifyCode) {
        // Cancelling the dialog calls cancel(true), which interrupts the worker if it has already
        // started.
        showLoadingDialog(getString(R.string.dialog_register_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (registerFuture != null) {
                    registerFuture.cancel(true);
                }
            }
        });
        registerFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                int code = -1;
                UserDTO userDTO = null;
                try {
                    userDTO = UserDAO.getInstance().register(phoneNum, pwd, verifyCode);
                    what = WHAT_REGISTER_DONE;
                } catch (CodeErrorException e) {
                    what = WHAT_REGISTER_FAILED;
                    code = e.getCode();
                } catch (Exception e) {
                    LOG.error(TAG, "Register Failed!", e);
                    what = WHAT_REGISTER_FAILED;
                }

                // After an interrupt the user is not saved and no message is sent, so the activity
                // is not finished for a cancelled registration.
                if (!Thread.currentThread().isInterrupted()) {
                    // userDTO is non-null only on the success path.
                    if(userDTO != null){
                        UserDAO.getInstance().saveUser(userDTO);
                    }
                    handler.obtainMessage(what, code, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * This task cannot be cancelled, and its result is always posted. The fetched value goes in
     * msg.obj, which the handler does not read.
     */
    public void sendVerifyCode(final String phoneNum) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                int arg = 0;
                String code = null;
                try {
                    code = UserDAO.getInstance().fetchVerifyCode(phoneNum,
                            "register");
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
