/*
 * Changes the signed-in user's password. onClick validates the three fields, modifyPWD sends the
 * change on ThreadPool, and handler turns the result into a toast. Success pops this fragment off
 * the back stack, returning to the fragment that added it. A failure carrying error code 1 reports
 * a wrong old password, and any other failure reports a generic one. The loading dialog's cancel
 * listener and the worker's interrupt check share modifyFuture, so a cancelled request posts
 * nothing.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.util.EditTextUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.ThreadPool;

import java.util.concurrent.Future;

public class LoginPWDFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "LoginPWDFragment";
    private final int WHAT_MODIFY_DONE = 10000;
    private final int WHAT_MODIFY_FAILED = 10001;

    private EditText inputPWDOld;
    private EditText inputPWDNew;
    private EditText inputPWDAgain;

    private Future modifyFuture;

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login_pwd;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.modify_btn_commit).setOnClickListener(this);
        inputPWDOld = (EditText) findViewById(R.id.modify_pwd_old);
        inputPWDNew = (EditText) findViewById(R.id.modify_pwd_new);
        inputPWDAgain = (EditText) findViewById(R.id.modify_pwd_new_again);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                // Popping the back stack rather than finishing the activity returns to the
                // fragment hidden beneath this one.
                getFragmentManager().popBackStack();
                break;
            case R.id.modify_btn_commit:
                // Checks run in a fixed order, and the first failure stops the commit: old
                // password, new password, confirmation match, then old differing from new. The
                // pattern accepts 6 to 20 non-whitespace characters, so "abc 123" and "abc12" are
                // rejected while "abc123" passes. If old and new are both "abc123" and the
                // confirmation matches, only the last check stops the commit.
                String passwordOld = inputPWDOld.getText().toString();
                String passwordNew = inputPWDNew.getText().toString();
                String passwordAgain = inputPWDAgain.getText().toString();

                if (EditTextUtils.isEmpty(passwordOld, R.string.toast_old_pwd_empty)
                        || EditTextUtils.isInvalid(passwordOld, "^[\\S]{6,20}$", R.string.toast_old_pwd_invalid)) {
                    break;
                }

                if (EditTextUtils.isEmpty(passwordNew, R.string.toast_new_pwd_empty)
                        || EditTextUtils.isInvalid(passwordNew, "^[\\S]{6,20}$", R.string.toast_new_pwd_invalid)) {
                    break;
                }

                if (!passwordNew.equals(passwordAgain)) {
                    Toast.makeText(getActivity(), R.string.toast_pwd_again_error, Toast.LENGTH_SHORT).show();
                    break;
                }

                if (passwordOld.equals(passwordNew)) {
                    Toast.makeText(getActivity(), R.string.toast_pwd_same, Toast.LENGTH_SHORT).show();
                    break;
                }

                modifyPWD(getUser().getUuid(), passwordOld, passwordNew);

                break;
        }
    }

    private void modifyPWD(final String uuid, final String oldPWD, final String newPWD) {
        showLoadingDialog(getString(R.string.dialog_commit_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (modifyFuture != null) {
                    modifyFuture.cancel(true);
                }
            }
        });

        modifyFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what = WHAT_MODIFY_DONE;
                // code stays -1 unless a CodeErrorException supplies one, so generic failures fall
                // to the default branch in handler.
                int code = -1;

                try {
                    UserDAO.getInstance().modifyPwd(uuid, oldPWD, newPWD);
                } catch (CodeErrorException e) {
                    LOG.error(TAG, "Modify PWD Failed!", e);
                    what = WHAT_MODIFY_FAILED;
                    code = e.getCode();
                } catch (Exception e) {
                    LOG.error(TAG, "Modify PWD Failed!", e);
                    what = WHAT_MODIFY_FAILED;
                }

                // Once cancel(true) from the dialog has interrupted this task, no message is sent,
                // so a cancelled change shows no toast.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.obtainMessage(what, code, 0).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) return;

            switch (msg.what) {
                case WHAT_MODIFY_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_done, Toast.LENGTH_SHORT).show();
                    getFragmentManager().popBackStack();
                    break;
                case WHAT_MODIFY_FAILED:
                    dismissLoadingDialog();
                    // arg1 carries the CodeErrorException code, or -1 when the failure was any
                    // other exception.
                    switch (msg.arg1) {
                        // 原密码错误
                        case 1:
                            Toast.makeText(getActivity(), R.string.toast_old_pwd_error, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), R.string.toast_commit_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };
}
