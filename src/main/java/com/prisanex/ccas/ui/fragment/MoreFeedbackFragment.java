/*
 * Collects a feedback message and optional attached text and sends them in the background with the
 * current user's uuid. onClick rejects empty content with a toast before any work starts. feedback
 * shows a cancellable loading dialog and submits a task to ThreadPool that calls
 * SystemDAO.feedback. The task then posts done or failed to the handler unless it was interrupted.
 * On done the handler closes the dialog, shows a toast and pops the fragment; on failure the form
 * stays open so the user can retry.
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
import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.util.LOG;
import com.prisanex.ccas.util.ThreadPool;

import java.util.concurrent.Future;

public class MoreFeedbackFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "MoreFeedbackFragment";
    /**
     * 控件
     */
    private EditText inputContent;
    private EditText inputAttach;
    /**
     * 任务
     */
    private Future feedbackFuture;
    /**
     * 消息处理
     */
    private final int WHAT_FEEDBACK_DONE = 10000;
    private final int WHAT_FEEDBACK_FAILED = 10001;
    /**
     * Bound to the thread that creates the fragment (the UI thread); results after detach are
     * dropped because popBackStack and toasts need an attached fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case WHAT_FEEDBACK_DONE:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_done, Toast.LENGTH_SHORT).show();
                    // Only success closes the screen; the failure case keeps the typed text.
                    getFragmentManager().popBackStack();
                    break;
                case WHAT_FEEDBACK_FAILED:
                    dismissLoadingDialog();
                    Toast.makeText(getActivity(), R.string.toast_commit_failed, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * 获取当前Fragment对应的名称
     *
     * @return Fragment对应的名称
     */
    @Override
    protected String getFragmentName() {
        return TAG;
    }

    /**
     * 获取当前Fragment对应的布局文件
     *
     * @return Fragment对应的布局文件
     */
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_more_feedback;
    }

    /**
     * 在当前Fragment对应的Activity创建完成后回调, 可在该方法内进行View的初始化
     *
     * @param savedInstanceState Activity重建的状态信息
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.title_btn_left).setOnClickListener(this);
        findViewById(R.id.feedback_btn_commit).setOnClickListener(this);
        inputContent = (EditText) findViewById(R.id.feedback_input_content);
        inputAttach = (EditText) findViewById(R.id.feedback_input_attach);
    }

    /**
     * 点击事件
     *
     * @param v 事件原始View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                getFragmentManager().popBackStack();
                break;
            case R.id.feedback_btn_commit:
                // 提交意见
                String content = inputContent.getText().toString().trim();
                String attach = inputAttach.getText().toString();

                if (content.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.toast_feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }

                feedback(getUser().getUuid(), content, attach);
                break;
        }
    }

    /**
     * The parameters are final so the background Runnable can capture them. Cancelling the dialog
     * calls cancel(true), which interrupts the task. That stops the result message, but the DAO
     * call may still finish.
     */
    private void feedback(final String uuid, final String content, final String attach) {
        showLoadingDialog(getString(R.string.dialog_commit_ing), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (feedbackFuture != null) {
                    feedbackFuture.cancel(true);
                }
            }
        });

        feedbackFuture = ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                int what;
                try {
                    SystemDAO.getInstance().feedback(uuid, content, attach);
                    what = WHAT_FEEDBACK_DONE;
                } catch (Exception e) {
                    LOG.error(TAG, "Feedback Failed!", e);
                    what = WHAT_FEEDBACK_FAILED;
                }
                // An interrupted task sends nothing, so cancelling the dialog produces no toast
                // and no navigation.
                if (!Thread.currentThread().isInterrupted()) {
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

}
