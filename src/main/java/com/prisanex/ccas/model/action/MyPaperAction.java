package com.prisanex.ccas.model.action;

import com.prisanex.ccas.model.dao.UserDAO;
import com.prisanex.ccas.model.dao.WallpaperDAO;
import com.prisanex.ccas.model.dto.WallpaperDTO;
import com.prisanex.ccas.util.LOG;

/**
 * Sends the user's pending my_paper changes to the server on a pool thread: rows flagged 1 are
 * added as favorites then marked normal, rows flagged 2 are removed there then from the table.
 */
public class MyPaperAction extends QueuedAction {
    public static final String TAG = "MyPaperAction";

    private static MyPaperAction instance;

    public static synchronized MyPaperAction getInstance() {
        if (instance == null) {
            instance = new MyPaperAction();
        }
        return instance;
    }

    private MyPaperAction() {
    }

    public void start() {
        request();
    }

    /**
     * Oldest row first, until none is left or a request fails (the rest stay for the next start).
     */
    @Override
    protected void execute() {
        WallpaperDAO wallpaperDAO = WallpaperDAO.getInstance();
        // The uid is read once and used for the whole run.
        String uid = UserDAO.getInstance().getUser().getUuid();
        try {
            WallpaperDTO paper;
            // Each pass must delete or reset the row it got, or getProcessPaper would return it
            // again and the loop would never end.
            while ((paper = wallpaperDAO.getProcessPaper(uid)) != null) {
                if (paper.getAction() == 2) {
                    // The server goes first, then the table, so a failed request leaves the row
                    // flagged for the next start.
                    wallpaperDAO.delPaperFavorite(uid, paper.getId());
                    wallpaperDAO.deleteMyPaperFromDB(uid, paper.getId());
                } else {
                    // Any flag other than 2 is treated as an add.
                    wallpaperDAO.addPaperFavorite(uid, paper.getId());
                    wallpaperDAO.markAsNormal(uid, paper.getId());
                }
            }
        } catch (Exception e) {
            LOG.warn(TAG, "Sync My Paper Failed!", e);
        }
    }
}
