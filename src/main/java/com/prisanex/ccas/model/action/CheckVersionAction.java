package com.prisanex.ccas.model.action;

import com.prisanex.ccas.model.dao.SystemDAO;
import com.prisanex.ccas.model.dto.VersionDTO;
import com.prisanex.ccas.util.ThreadPool;

/**
 * Asks the update server for a newer version on a pool thread and reports the answer to the
 * caller's callback (on that thread).
 */
public class CheckVersionAction {
    public static final String TAG = "CheckVersionAction";

    /**
     * Both methods run on the pool thread, so UI work has to be posted to the main thread.
     */
    public interface CheckCallback {
        /**
         * @param dto the new version, or null when there is no update
         */
        void onDone(CheckParams params, VersionDTO dto);

        void onFailed(CheckParams params, Throwable e);
    }

    /**
     * Passed back unchanged to the callback, so it can tell a user check from an automatic one.
     */
    public static class CheckParams {
        private final CheckCallback callback;
        /**
         * True when the user asked for the check, false for the automatic one.
         */
        public final boolean byUser;

        public CheckParams(CheckCallback callback, boolean byUser) {
            this.callback = callback;
            this.byUser = byUser;
        }
    }

    private static CheckVersionAction instance;

    public static synchronized CheckVersionAction getInstance() {
        if (instance == null) {
            instance = new CheckVersionAction();
        }
        return instance;
    }

    private CheckVersionAction() {
    }

    public void check(final CheckParams params) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                VersionDTO dto;
                // Only the DAO call is guarded, so an exception thrown inside onDone does not
                // reach onFailed.
                try {
                    dto = SystemDAO.getInstance().checkUpgrade();
                } catch (Exception e) {
                    // Per check, either onFailed or onDone is called, never both.
                    params.callback.onFailed(params, e);
                    return;
                }
                params.callback.onDone(params, dto);
            }
        });
    }
}
