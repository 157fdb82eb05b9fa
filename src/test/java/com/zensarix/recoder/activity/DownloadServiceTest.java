/*
 * Tests the alarm-file download that DownloadService performs. setUp turns on the
 * auto_download_alarm_file preference and finds the local media folder. Each test then takes the
 * start intent the app queued at launch and runs it by hand, since Robolectric only records
 * started services. One test checks that only the alarm files are copied, byte for byte, and that
 * the service then stops. The other fills the media folder to its size limit and expects
 * MainActivity to show the cache warning instead of downloading.
 */
package com.zensarix.recoder.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.widget.DialogHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * The names ending in _A are expected to be fetched. NORMAL_MP4 ends in _N and must stay on
     * the recorder only.
     */
    static final String ALARM_JPG = "20240601_090005_1_1717232405_1717232405_A.jpg";
    static final String ALARM_MP4 = "20240601_090000_1_1717232400_1717232430_A.mp4";
    static final String NORMAL_MP4 = "20240601_083000_1_1717230600_1717230660_N.mp4";

    @Rule
    public RecorderRule device = new RecorderRule();

    Application app;
    File media;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, before the service is started.
        app.getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("auto_download_alarm_file", true).commit();
        media = ConnectManager.newInstance(app).getLocalMediaDir();
    }

    /** Runs the start CooApplication sent at launch. */
    void startService() {
        // getNextStartedService removes the intent from Robolectric's queue, so each call returns
        // a different start and this method can be used once per start.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.ACTION_DOWNLOAD_ALARM_FILES, start.getAction());
        // Builds the service from the recorded intent and delivers that intent through
        // onStartCommand, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void alarmFilesAreFetchedIntoTheLocalMediaFolder() throws Exception {
        startService();
        File jpg = new File(media, ALARM_JPG);
        File mp4 = new File(media, ALARM_MP4);
        RecorderRule.waitFor("the alarm files", 20000, () -> jpg.isFile() && mp4.isFile());
        // Both files must match the copies under files/ in this test's device folder exactly.
        assertArrayEquals(Files.readAllBytes(new File(device.data, "files/" + ALARM_JPG).toPath()), Files.readAllBytes(jpg.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(device.data, "files/" + ALARM_MP4).toPath()), Files.readAllBytes(mp4.toPath()));
        assertFalse(new File(media, NORMAL_MP4).exists());
        // A stopped-service record shows the service ended after finishing the download.
        RecorderRule.waitFor("the service to stop", 5000, () -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void fullLocalMediaShowTheCacheWarningInMainActivity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for device info makes sure the scan has reached the recorder before the download
        // starts.
        RecorderRule.waitFor("the scan", 20000, () -> activity.getDeviceInfoCountroller().getDeviceInfo() != null);
        // the default limit is 500 MB: a sparse file of that length reaches it
        try (RandomAccessFile f = new RandomAccessFile(new File(media, "big.mp4"), "rw")) {
            // 500L << 20 is 500 × 1,048,576 = 524,288,000 bytes. setLength extends the file
            // without writing data.
            f.setLength(500L << 20);
        }
        startService();
        String warning = activity.getString(R.string.file_cache_large);
        // The warning counts as shown only when DialogHelper's dialog is up and its message view
        // holds exactly the file_cache_large text.
        RecorderRule.waitFor("the warning", 20000, () -> DialogHelper.sDialog != null && DialogHelper.sDialog.isShowing()
                && warning.equals(((TextView) DialogHelper.sDialog.findViewById(android.R.id.message)).getText().toString()));
        // Neither alarm file appears, so the warning took the place of the download.
        assertFalse(new File(media, ALARM_JPG).exists());
        assertFalse(new File(media, ALARM_MP4).exists());
    }
}
