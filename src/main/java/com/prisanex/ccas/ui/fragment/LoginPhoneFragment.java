/*
 * Signs a user in either with a phone number and password or through QQ, WeChat or Weibo
 * authorization, and opens LoginForgetFragment or LoginRegisterFragment on request. onClick
 * validates the phone login, and loginPhone runs it on ThreadPool. Third-party login starts in
 * authorize, whose ShareSDK listener posts the account's openId, nickname, photo URL and type to
 * handler; handler then calls loginThirdParty with those values. Both login paths save the
 * returned user and post the outcome to handler, which dismisses the loading dialog, shows a toast
 * and finishes the activity on success.
 */
package com.prisanex.ccas.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.prisanex.ccas.R;
import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dto.UserDTO;
import com.prisanex.ccas.model.exception.CodeErrorException;
import com.prisanex.ccas.util.EditTextUtils;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.SystemUtils;
import com.prisanex.ccas.util.ThreadPool;

import java.util.HashMap;
import java.util.concurrent.Future;

public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "LoginPhoneFragment";
    /**
     * Message codes for handler. Both login paths post the login pair, while the authorize codes
     * come from the ShareSDK listener.
     */
    private final int WHAT_LOGIN_DONE = 10000;
    private final int WHAT_LOGIN_FAILED = 10001;
    private final int WHAT_AUTHORIZE_DONE = 10002;
    private final int WHAT_AUTHORIZE_FAILED = 10003;
    private final int WHAT_AUTHORIZE_CANCEL = 10004;

    private EditText inputPhone;
    private EditText inputPWD;

    /**
     * Each login path keeps its own Future, so its dialog's cancel listener interrupts only that
     * task.
     */
    private Future loginPhoneFuture;
    private Future loginThirdPartyFuture;

    @Override
    protected String getFragmentName() {
        return TAG;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_login_phone;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.login_btn_forget).setOnClickListener(this);
        findViewById(R.id.login_btn_register).setOnClickListener(this);
        findViewById(R.id.login_btn_login).setOnClickListener(this);
        findViewById(R.id.login_btn_weibo).setOnClickListener(this);
        findViewById(R.id.login_btn_wechat).setOnClickListener(this);
        findViewById(R.id.login_btn_qq).setOnClickListener(this);
        inputPhone = (EditText) findViewById(R.id.login_input_phone);
        inputPWD = (EditText) findViewById(R.id.login_input_pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getActivity().finish();
                break;
            case R.id.login_btn_login:
                // The phone number must be 11 digits, starting with 1 and then a digit from 3 to
                // 8: "13000000000" passes, while "12000000000" or a 10-digit number fails. The
                // password must be 6 to 20 non-whitespace characters. Empty checks run first, and
                // the first failing check ends the click without logging in.
                String phoneNum = inputPhone.getText().toString();
                String password = inputPWD.getText().toString();

                if (EditTextUtils.isEmpty(phoneNum, R.string.toast_phone_empty)
                        || EditTextUtils.isInvalid(phoneNum, "^1[3-8][\\d]{9}$", R.string.toast_phone_invalid)) {
                    break;
                }

                if (EditTextUtils.isEmpty(password, R.string.toast_pwd_empty)
                        || EditTextUtils.isInvalid(password, "^[\\S]{6,20}$", R.string.toast_pwd_invalid)) {
                    break;
                }

                loginPhone(phoneNum, password);

                break;
            case R.id.login_btn_forget:
                // Both target fragments are added over this hidden fragment on the back stack, so
                // popping returns here.
                FragmentManager forgetManager = getFragmentManager();
                FragmentTransaction forgetTransaction = forgetManager.beginTransaction();
                forgetTransaction.hide(LoginPhoneFragment.this);
                forgetTransaction.add(R.id.fragment_container, new LoginForgetFragment());
                forgetTransaction.addToBackStack(null);
                forgetTransaction.commit();
                break;
            case R.id.login_btn_register:
                FragmentManager registerManager = getFragmentManager();
                FragmentTransaction registerTransaction = registerManager.beginTransaction();
                registerTransaction.hide(LoginPhoneFragment.this);
                registerTransaction.add(R.id.fragment_container, new LoginRegisterFragment());
                registerTransaction.addToBackStack(null);
                registerTransaction.commit();
                break;
            case R.id.login_btn_wechat:
                // When SystemUtils.checkPackageName reports this package missing, a toast asks the
                // user to install WeChat and no authorization starts; QQ and Weibo have no such
                // check.
                if (!SystemUtils.checkPackageName(getActivity(), "com.tencent.mm")) {
                    Toast.makeText(getActivity(), R.string.toast_please_install_wechat, Toast.LENGTH_SHORT).show();
                    break;
                }
                Platform wechat = ShareSDK.getPlatform(getActivity(), Wechat.NAME);
                authorize(wechat);
                break;
            case R.id.login_btn_qq:
                Platform qq = ShareSDK.getPlatform(getActivity(), QQ.NAME);
                authorize(qq);
                break;
            case R.id.login_btn_weibo:
                Platform weibo = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
                authorize(weibo);
                break;
        }
    }

    private void authorize(Platform plat) {
        // No waiting dialog is shown for WeChat, while QQ and Weibo get one without a cancel
        // listener; the fail and cancel branches in handler call dismissLoadingDialog either way.
        if (!Wechat.NAME.equals(plat.getName())) {
            showLoadingDialog(getString(R.string.dialog_hold_on), null);
        }

        // 解除分享SDK内部的数据缓存
        if (plat.isValid()) {
            // The argument passed to removeAccount is true only for Weibo and false for QQ and
            // WeChat.
            plat.removeAccount(SinaWeibo.NAME.equals(plat.getName()));
        }

        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The account fields are copied into a Bundle because the login itself is started
                // from handler, not from this callback. Type 2, 3 and 4 mark QQ, WeChat and Weibo.
                Bundle data = new Bundle();
                data.putString("openId", platform.getDb().getUserId());
                data.putString("nickname", platform.getDb().getUserName());
                data.putString("photoUrl", platform.getDb().getUserIcon());
                if (platform.getName().equals(QQ.NAME)) {// QQ登录
                    data.putInt("type", 2);
                } else if (platform.getName().equals(Wechat.NAME)) {// 微信登录
                    data.putInt("type", 3);
                } else if (platform.getName().equals(SinaWeibo.NAME)) {// 微博登录
                    data.putInt("type", 4);
                }

                if (handler != null) {
                    Message msg = handler.obtainMessage(WHAT_AUTHORIZE_DONE);
                    msg.setData(data);
                    msg.sendToTarget();
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                LOG.error(TAG, platform.getName() + " Authorize Error!", throwable);

                if (handler != null) {
                    // The throwable's message becomes msg.obj, which handler formats into the
                    // toast_authorize_failed string.
                    handler.obtainMessage(WHAT_AUTHORIZE_FAILED, throwable.getMessage()).sendToTarget();
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Cancelling authorization only closes the waiting dialog; no login is attempted.
                handler.sendEmptyMessage(WHAT_AUTHORIZE_CANCEL);
            }
        });
        plat.SSOSetting(false);  //设置false表示使用SSO授权方式
        plat.showUser(null);
    }

    private void loginPhone(final String phoneNum, final String pwd) {
        showLoadingDialog(getString(R.string.dialog_login_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginPhoneFuture != null) {
                    loginPhoneFuture.cancel(true);
                }
            }
        });

        loginPhoneFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what = WHAT_LOGIN_DONE;
                int code = -1;
                UserDTO userDTO = null;

                // Only CodeErrorException supplies a code; other exceptions are logged and leave
                // code at -1. The returned user is saved before the message is posted, and both
                // steps are skipped once cancelling the dialog has interrupted this task.
                try {
                    userDTO = UserDAO.getInstance().loginPhone(phoneNum, pwd);
                } catch (CodeErrorException e) {
                    what = WHAT_LOGIN_FAILED;
                    code = e.getCode();
                } catch (Exception e) {
                    LOG.error(TAG, "Login Failed!", e);
                    what = WHAT_LOGIN_FAILED;
                }

                if (!Thread.currentThread().isInterrupted()) {
                    if (userDTO != null) {
                        UserDAO.getInstance().saveUser(userDTO);
                    }

                    handler.obtainMessage(what, code, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Called from handler after a successful authorization, with the fields taken from the
     * authorization Bundle; handler passes null for secretKey.
     */
    private void loginThirdParty(final String openId, final String nickname, final String photoUrl, final String secretKey, final int type) {
        showLoadingDialog(getString(R.string.dialog_login_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loginThirdPartyFuture != null) {
                    loginThirdPartyFuture.cancel(true);
                }
            }
        });

        loginThirdPartyFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what = WHAT_LOGIN_DONE;
                UserDTO userDTO = null;

                try {
                    userDTO = UserDAO.getInstance().loginThirdParty(openId, nickname, photoUrl, type);
                } catch (Exception e) {
                    LOG.error(TAG, "Login Failed!", e);
                    what = WHAT_LOGIN_FAILED;
                }

                if (!Thread.currentThread().isInterrupted()) {
                    if (userDTO != null) {
                        UserDAO.getInstance().saveUser(userDTO);
                    }

                    // arg1 is fixed at -1, so every third-party failure shows the generic
                    // login-failed toast rather than the unregistered or wrong-password messages.
                    handler.obtainMessage(what, -1, 0).sendToTarget();
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Results arriving after the fragment detaches are dropped, since getActivity() would
            // then return null.
            if (!isAdded()) return;

            switch (msg.what) {
                // 登录完成
                case WHAT_LOGIN_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_login_done, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    break;
                // 登录失败
                case WHAT_LOGIN_FAILED:
                    dismissLoadingDialog();
                    // arg1 is the CodeErrorException code from loginPhone; because loginThirdParty
                    // sends -1, only phone logins can reach cases 1 and 2.
                    switch (msg.arg1) {
                        // 手机号码未注册
                        case 1:
                            Toast.makeText(getActivity(), R.string.toast_phone_unregister, Toast.LENGTH_SHORT).show();
                            break;
                        // 密码错误
                        case 2:
                            Toast.makeText(getActivity(), R.string.toast_pwd_error, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), R.string.toast_login_failed, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
                // 第三方登录授权完成
                case WHAT_AUTHORIZE_DONE:
                    // The loading dialog is not dismissed here; loginThirdParty shows the login
                    // dialog next, and handler dismisses it when the login result arrives.
                    Toast.makeText(getActivity(), R.string.toast_authorize_done, Toast.LENGTH_SHORT).show();
                    String openId = msg.getData().getString("openId");
                    String nickname = msg.getData().getString("nickname");
                    String photoUrl = msg.getData().getString("photoUrl");
                    int type = msg.getData().getInt("type");
                    loginThirdParty(openId, nickname, photoUrl, null, type);
                    break;
                // 第三方登录授权失败
                case WHAT_AUTHORIZE_FAILED:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(),
                            getString(R.string.toast_authorize_failed, msg.obj),
                            Toast.LENGTH_SHORT).show();
                    break;
                // 第三方登录授权取消
                case WHAT_AUTHORIZE_CANCEL:
                    dismissLoadingDialog();
                    break;
            }
        }
    };
}
