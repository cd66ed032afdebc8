/*
 * Tests the info screen, the hidden log viewer and the file log. The info screen shows the version
 * and opens three web pages. It opens the log viewer only on the sixth tap of the version row, and
 * only once external storage write permission is granted. The log viewer copies log files to
 * external storage, opens one in a viewer, and deletes the copies on close; with no logs it toasts
 * and closes. A config file on external storage turns logging and push toasts on, and the file log
 * keeps nothing older than three days.
 */
package com.belrovel.airplaneotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovel.airplaneotp.common.Common;
import com.belrovel.airplaneotp.log.LogActivity;
import com.belrovel.airplaneotp.utils.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InfoLogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static File write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /**
     * Builds the log file name for a day counted back from today, for example log_yyyyMMdd.txt for
     * daysAgo 0 on the current date.
     */
    private static String logName(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return "log_" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + ".txt";
    }

    @Test
    public void infoShowsVersionOpensPagesAndLogViewerOnSixTaps() {
        MainActivity main = Screens.startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_info);
        InfoActivity info = Screens.next(main, InfoActivity.class).get();
        assertEquals("1.0.0", ((TextView) info.findViewById(R.id.tvInfoVersion)).getText().toString());

        // The three rows and their page paths are paired by index.
        int[] rows = {R.id.rlInfoHelp, R.id.rlInfoCustomerSupport, R.id.rlInfoUseTerms};
        String[] pages = {"guide/", "support/", "terms/"};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            Intent viewer = shadowOf(info).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            // Each row opens its page through ACTION_VIEW, with the same app query parameter on
            // all three.
            assertEquals(Uri.parse("https://www.vendor.example/" + pages[i] + "?app=airplanemodeotp"), viewer.getData());
        }

        // Without the permission, six taps start nothing.
        for (int i = 0; i < 6; i++) {
            info.findViewById(R.id.rlInfoVersion).performClick();
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, five more taps still start nothing, and the sixth opens
        // the log viewer.
        for (int i = 0; i < 5; i++) {
            info.findViewById(R.id.rlInfoVersion).performClick();
        }
        assertNull(shadowOf(info).getNextStartedActivity());
        info.findViewById(R.id.rlInfoVersion).performClick();
        Screens.next(info, LogActivity.class);
    }

    @Test
    public void logViewerListsCopiesOpensOneAndDeletesThemOnClose() throws IOException {
        L.setRootFilePath(null);
        write(new File(app.getFilesDir(), "log_20261210.txt"), "first");
        // notes.txt does not have the log name form, so it is not listed.
        write(new File(app.getFilesDir(), "notes.txt"), "not a log");
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lvLogList);
        File copy = new File(Common.getSdcardDir(), "log_20261210.txt");

        // Only the one log file is listed, and its content has been copied to the external storage
        // directory.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("first", new String(Files.readAllBytes(copy.toPath())));
        // Tapping the row opens the copy, through a file Uri, rather than the private file.
        list.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(copy), viewer.getData());

        // Finishing the viewer deletes the copies.
        controller.get().finish();
        assertFalse(copy.exists());
    }

    @Test
    public void logViewerWithoutLogsToastsAndCloses() {
        L.setRootFilePath(null);
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // With no log file the viewer toasts and finishes straight away.
        assertEquals("Empty Log File", ShadowToast.getTextOfLatestToast());
        assertTrue(log.isFinishing());
    }

    @Test
    public void userConfigTurnsLogOnAndFileLogKeepsThreeDays() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The config is key = value lines, and the value is accepted in either case, as "TRUE"
        // shows.
        File config = write(new File(Environment.getExternalStorageDirectory(), Common.CONFIG_FILE_NAME),
                "showLog = true\nshowPushToast = TRUE\n");
        // The intro screen reads the config file when it starts.
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertTrue(L.getEnable());
        assertTrue(Common.showPushToast);

        // With the file gone, the next start turns both flags off again.
        config.delete();
        Robolectric.buildActivity(IntroActivity.class).setup();
        assertFalse(L.getEnable());
        assertFalse(Common.showPushToast);

        // Writing one log line deletes the file four days old and keeps the one three days old.
        File old = write(new File(app.getFilesDir(), logName(4)), "old");
        File recent = write(new File(app.getFilesDir(), logName(3)), "recent");
        // The line is appended to today's file, which the read below finds.
        L.i("written today");
        assertFalse(old.exists());
        assertTrue(recent.exists());
        String today = new String(Files.readAllBytes(new File(app.getFilesDir(), logName(0)).toPath()));
        assertTrue(today.contains("written today"));
        // L records the class and method of its last caller, here this test method.
        assertEquals("InfoLogTest.userConfigTurnsLogOnAndFileLogKeepsThreeDays", L.getFileName() + "." + L.getFunctionName());
    }
}
