/*
 * Registers the export receiver through EXPORT.init. A broadcast sent from another installed
 * package's context must leave no copy. The app's own broadcast must copy a file from its files
 * directory to the same relative place on external storage and show a toast.
 */
package com.prisanex.ccas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.prisanex.ccas.ServerTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A17: the data export that AppContext registers, started by its broadcast. */
public class EXPORTTest extends ServerTestBase {

    @Test
    public void exportBroadcastCopiesTheDataFolderOnlyForTheAppsOwnSigner() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing instance makes init register again with this test's context instead of one from
        // an earlier test.
        EXPORT.instance = null;
        EXPORT.init(app); // as AppContext.onCreate does, with this test's context
        Files.write(new File(app.getFilesDir(), "mark.txt").toPath(), "x".getBytes());
        File copy = new File(Environment.getExternalStorageDirectory(),
                new File(app.getApplicationInfo().dataDir).getName() + "/files/mark.txt");
        Intent export = new Intent(app.getPackageName() + ".EXPORT_DATA");

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(export);
        shadowOf(Looper.getMainLooper()).idle(); // delivers the broadcast
        // A fixed wait, as there is no signal for an export that never starts; only after it does
        // the copy's absence mean anything.
        Thread.sleep(1000); // an export it had started would be done by now
        assertFalse(copy.exists());

        app.sendBroadcast(export);
        // The toast marks the end of the copy, so the file is checked only after it appears.
        waitFor("the export", () -> ShadowToast.shownToastCount() > 0);
        assertTrue(copy.isFile());
        assertEquals("Export Done!", ShadowToast.getTextOfLatestToast());
    }
}
