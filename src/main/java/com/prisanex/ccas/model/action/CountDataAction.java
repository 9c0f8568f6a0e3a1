package com.prisanex.ccas.model.action;

import com.prisanex.ccas.model.dao.CountDAO;
import com.prisanex.ccas.util.LOG;

import org.json.JSONArray;

/**
 * Uploads the recorded statistics (count_data) on a pool thread, in batches: upload, confirm, and
 * only then clear the batch's rows.
 */
public class CountDataAction extends QueuedAction {
    public static final String TAG = "CountDataAction";

    private static CountDataAction instance;

    public static synchronized CountDataAction getInstance() {
        if (instance == null) {
            instance = new CountDataAction();
        }
        return instance;
    }

    private CountDataAction() {
    }

    public void send() {
        // While a run is already queued, this adds nothing.
        request();
    }

    /**
     * Batch after batch until the table is empty or a request fails (the rows then stay for the
     * next send).
     */
    @Override
    protected void execute() {
        CountDAO countDAO = CountDAO.getInstance();
        try {
            while (true) {
                // The batch is fixed by this maxId. Packing, confirming and clearing all use the
                // same value, so they act on the same rows.
                long maxId = countDAO.getMaxId();
                JSONArray countDataArray = countDAO.getCountDataArray(maxId);
                // An empty array means the table is drained.
                if (countDataArray.length() == 0) {
                    break;
                }
                countDAO.uploadData(countDAO.packCountData(maxId, countDataArray));
                // Rows are cleared only after the confirm succeeded. Any throw before
                // clearCountData keeps them for the next send.
                countDAO.confirmData(maxId);
                countDAO.clearCountData(maxId);
            }
        } catch (Exception e) {
            LOG.warn(TAG, "Upload Count Data Failed!", e);
        }
    }
}
