package com.prisanex.ccas.model.action;

import com.prisanex.ccas.model.dto.VersionDTO;
import com.prisanex.ccas.util.FileUtils;
import com.prisanex.ccas.util.HttpLoader;
import com.prisanex.ccas.util.ThreadPool;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the APK of a new version on a pool thread, checks its MD5, and reports the local path
 * through VersionDTO.setPath and the caller's callback (on that thread).
 */
public class DownloadAPKAction {
    public static final String TAG = "DownloadAPKAction";

    /**
     * 30 seconds, passed to HttpLoader.download.
     */
    private static final int TIMEOUT = 30 * 1000;

    public interface APKCallback {
        void onDone(APKParams params);

        void onFailed(APKParams params, Throwable e);

        /**
         * @param progress percent downloaded, 0-100
         */
        void onProgress(APKParams params, int progress);
    }

    public static class APKParams {
        public final VersionDTO versionDTO;
        /**
         * Only download calls it.
         */
        private final APKCallback callback;
        /**
         * True when the user asked for the download, false for an automatic one.
         */
        public final boolean byUser;

        public APKParams(VersionDTO versionDTO, APKCallback callback, boolean byUser) {
            this.versionDTO = versionDTO;
            this.callback = callback;
            this.byUser = byUser;
        }
    }

    private static DownloadAPKAction instance;

    public static synchronized DownloadAPKAction getInstance() {
        if (instance == null) {
            instance = new DownloadAPKAction();
        }
        return instance;
    }

    private DownloadAPKAction() {
    }

    public void download(final APKParams params) {
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = params.versionDTO.getUrl();
                    File file = FileUtils.createAPKFile(url);
                    // The file is named after the URL, so an earlier complete download is kept.
                    if (!file.isFile() || !FileUtils.checkMD5(file, params.versionDTO.getMD5())) {
                        // A missing file or one with the wrong MD5 is downloaded again into the
                        // same path.
                        HttpLoader.download(url, file, TIMEOUT, new HttpLoader.DownloadListener() {
                            @Override
                            public void onProgress(String url, long currentLength, long totalLength) {
                                // The product is a long, so files above about 21 MB (2^31 / 100
                                // bytes) do not overflow. For example, 5 MB of 20 MB gives 25.
                                params.callback.onProgress(params, (int) (currentLength * 100 / totalLength));
                            }
                        });
                        // Checked again after the download. On a mismatch the file is deleted, so
                        // the next attempt does not treat it as complete.
                        if (!FileUtils.checkMD5(file, params.versionDTO.getMD5())) {
                            file.delete();
                            throw new IOException("APK MD5 Check Failed!");
                        }
                    }
                    // The path is set only once the MD5 matched, and before onDone.
                    params.versionDTO.setPath(file.getAbsolutePath());
                } catch (Exception e) {
                    // Every failure, the MD5 mismatch included, ends here, and onDone is then not
                    // called.
                    params.callback.onFailed(params, e);
                    return;
                }
                params.callback.onDone(params);
            }
        });
    }
}
