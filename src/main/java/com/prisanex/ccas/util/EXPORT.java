/*
 * Copies the app's data directory tree to the external storage root when a broadcast with the
 * package's export action arrives. init creates one shared instance and registers its receiver,
 * and only senders holding the package's export permission can reach it. The receiver starts a
 * thread that copies the tree recursively through exportFile, then posts a done or failed message
 * to a Handler that shows a toast.
 */
package com.prisanex.ccas.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class EXPORT {

    private final int WHAT_EXPORT_DATA_DONE = 10000;
    private final int WHAT_EXPORT_DATA_FAILED = 10001;
    public static EXPORT instance;

    /**
     * Only the first call creates and registers the instance; later calls do nothing, even with
     * another context.
     */
    public static void init(final Context context) {
        if (instance == null) {
            instance = new EXPORT(context);
            instance.register();
        }
    }

    private Context context;
    private String action;

    private EXPORT(final Context context) {
        this.context = context;
        this.action = context.getPackageName() + ".EXPORT_DATA";
    }

    public void register() {
        context.registerReceiver(receiver, new IntentFilter(action), context.getPackageName() + ".permission.EXPORT_DATA", null);
    }

    private void exportData() {
        new Thread() {

            @Override
            public void run() {
                try {
                    // Copying runs on its own thread so a large tree does not block the receiver;
                    // an exception from any file marks the whole export as failed.
                    File destDir = new File(context.getApplicationInfo().dataDir);
                    File exportFolder = Environment.getExternalStorageDirectory();
                    exportFile(destDir, exportFolder);
                    handler.sendEmptyMessage(WHAT_EXPORT_DATA_DONE);
                } catch (Exception e) {
                    Log.e("EXPORT", "Export Data!", e);
                    handler.sendEmptyMessage(WHAT_EXPORT_DATA_FAILED);
                }
            }

        }.start();

    }

    /**
     * Each file is copied into the target folder under its own name, and each directory is
     * recreated there and descended into, so the data directory reappears as a folder named after
     * it; other entries are skipped.
     */
    private void exportFile(final File from, final File to) throws Exception {
        if (from.isFile()) {
            File destFile = new File(to, from.getName());
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buf = new byte[1024 * 512];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } else if (from.isDirectory()) {
            File destDir = new File(to, from.getName());
            // mkdirs returns false when the folder already exists, so isDirectory lets a repeat
            // export write into it.
            if (destDir.mkdirs() || destDir.isDirectory()) {
                for (File file : from.listFiles()) {
                    exportFile(file, destDir);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so init
     * needs a thread with a looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHAT_EXPORT_DATA_DONE:
                Toast.makeText(context, "Export Done!", Toast.LENGTH_SHORT).show();
                break;
            case WHAT_EXPORT_DATA_FAILED:
                Toast.makeText(context, "Export Failed!", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (action.equals(intent.getAction())) {
                exportData();
            }
        }
    };

}
