/*
 * Shows the signed-in user's profile, lets them edit and submit a nickname, opens the
 * password-change screen for phone accounts, and logs out. onActivityCreated wires the views and
 * fills them from getUser(). afterTextChanged toggles the title's right button, whose click calls
 * modifyInfo. modifyInfo runs the update on ThreadPool and reports back through handler, which
 * dismisses the loading dialog and shows a toast. The dialog's cancel listener and the worker's
 * interrupt check share modifyFuture, so a cancelled update neither saves nor reports.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.util.BitmapLoader;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.ThreadPool;

import java.util.concurrent.Future;

public class LoginInfoFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    public static final String TAG = "LoginInfoFragment";
    /**
     * Message codes for handler; they only need to be distinct within this fragment, because each
     * fragment owns its own Handler.
     */
    private final int WHAT_MODIFY_DONE = 10000;
    private final int WHAT_MODIFY_FAILED = 10001;

    private View btnRight;
    private EditText inputNickname;

    private Future modifyFuture;

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login_info;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.info_btn_clear).setOnClickListener(this);
        findViewById(R.id.login_btn_modify).setOnClickListener(this);
        findViewById(R.id.login_btn_logout).setOnClickListener(this);

        ImageView headImage = (ImageView) findViewById(R.id.info_image);
        TextView headName = (TextView) findViewById(R.id.info_nickname);
        btnRight = findViewById(R.id.title_btn_right);
        btnRight.setOnClickListener(this);
        inputNickname = (EditText) findViewById(R.id.info_input_nickname);
        // The listener is attached before the setText calls below, so the initial text already
        // runs afterTextChanged and the submit button starts hidden when the field matches the
        // stored name.
        inputNickname.addTextChangedListener(this);

        UserDTO userDTO = getUser();
        headName.setText(getString(R.string.login_info_id, userDTO.getUserId()));
        // Type 1 is a phone account; other types come from third-party logins
        if (userDTO.getType() == 1) {
            headImage.setImageResource(R.drawable.img_default_head);

            // With no nickname, the user id is shown as the editable name, which is the same
            // fallback afterTextChanged compares against.
            if (userDTO.getNickname() == null || userDTO.getNickname().isEmpty()) {
                inputNickname.setText(userDTO.getUserId());
            } else {
                inputNickname.setText(userDTO.getNickname());
            }
        } else {
            // Only phone accounts are offered a password change; third-party accounts get a
            // 200x200 avatar loaded over HTTP from photoUrl, with img_default_head passed for both
            // drawable arguments.
            findViewById(R.id.login_btn_modify).setVisibility(View.GONE);
            BitmapLoader.Params params = new BitmapLoader.Params(
                    BitmapLoader.Type.HTTP,
                    userDTO.getPhotoUrl(),
                    200,
                    200,
                    R.drawable.img_default_head,
                    R.drawable.img_default_head);
            loadBitmap(headImage, params);
            inputNickname.setText(userDTO.getNickname());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The submit button shows only when the trimmed text is non-empty and differs from the
        // current name, which is the nickname or, when that is null or empty, the user id. For
        // example, with no nickname and user id "10086", typing " 10086 " trims to a match and
        // hides the button, while "Tom" shows it.
        String nickname = s.toString().trim();
        if (nickname.isEmpty()) {
            btnRight.setVisibility(View.INVISIBLE);
        } else {
            if (getUser().getNickname() == null || getUser().getNickname().isEmpty()) {
                if (nickname.equals(getUser().getUserId())) {
                    btnRight.setVisibility(View.INVISIBLE);
                } else {
                    btnRight.setVisibility(View.VISIBLE);
                }
            } else {
                if (nickname.equals(getUser().getNickname())) {
                    btnRight.setVisibility(View.INVISIBLE);
                } else {
                    btnRight.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getActivity().finish();
                break;
            case R.id.title_btn_right:
                // The same trimmed text that afterTextChanged compared is what gets submitted,
                // keyed by the user's uuid.
                modifyInfo(getUser().getUuid(), inputNickname.getText().toString().trim());
                break;
            case R.id.info_btn_clear:
                inputNickname.setText("");
                break;
            case R.id.login_btn_modify:
                // LoginPWDFragment is added over this hidden fragment on the back stack, so its
                // popBackStack calls bring this screen back.
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(LoginInfoFragment.this);
                transaction.add(R.id.fragment_container, new LoginPWDFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.login_btn_logout:
                UserDAO.getInstance().logout();
                getActivity().finish();
                break;
        }
    }

    private void modifyInfo(final String uuid, final String nickname) {
        showLoadingDialog(getString(R.string.dialog_commit_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (modifyFuture != null) {
                    modifyFuture.cancel(true);
                }
            }
        });

        // When the dialog's cancel(true) interrupts this task, the isInterrupted check skips both
        // the local save and the message. A cancelled request therefore leaves the stored user
        // unchanged even if UserDAO.modifyInfo had completed.
        modifyFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what = WHAT_MODIFY_DONE;

                try {
                    UserDAO.getInstance().modifyInfo(uuid, nickname);
                } catch (Exception e) {
                    LOG.error(TAG, "Modify Info Failed!", e);
                    what = WHAT_MODIFY_FAILED;
                }

                if (!Thread.currentThread().isInterrupted()) {
                    if (what == WHAT_MODIFY_DONE) {
                        // The local copy is updated only after UserDAO.modifyInfo returned without
                        // throwing, and before handler closes the activity.
                        UserDTO userDTO = getUser();
                        userDTO.setNickname(nickname);
                        UserDAO.getInstance().saveUser(userDTO);
                    }

                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the fragment detaches are dropped, since getActivity() would
            // then return null.
            if (!isAdded()) return;

            switch (msg.what) {
                case WHAT_MODIFY_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_done, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                case WHAT_MODIFY_FAILED:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
