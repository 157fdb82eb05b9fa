/*
 * Runs ClientCommand, AVPlayController and ConnectManager against the recorder from RecorderRule
 * and checks what it logs or stores. The cases are a download repeated on a reused command, a
 * firmware upgrade from a content URI, a clock set, a live stream's start and stop, and the scan
 * result dialog on the resumed activity. Most checks poll with RecorderRule.waitFor because the
 * work finishes on other threads.
 */
package com.zensarix.recoder.network;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.av.AVPlayController;
import com.zensarix.recoder.av.VView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, upgrade, time set, live play and the Wi-Fi scan against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aSecondDownloadOnTheSameCommandStartsClean() throws Exception {
        BrowserItem item = new BrowserItem();
        item.setPath("/mnt/disk1/20240601_090000_1_1717232400_1717232430_A.mp4");
        File fresh = new File(device.tmp.getRoot(), "fresh.h264");
        File again = new File(device.tmp.getRoot(), "again.h264");
        // A first download on a fresh command gives the reference bytes for the second one.
        assertTrue(new ClientCommand("127.0.0.1", 5677).downloadFiles(item, 1, null, fresh.getPath()));

        ClientCommand command = new ClientCommand("127.0.0.1", 5677);
        // what a download cut off in the middle of a frame leaves behind
        command.isPlaying = true;
        // A 1028-byte video record cut to its first 100 bytes, so the parser holds an unfinished
        // frame when downloadFiles starts.
        byte[] cut = Arrays.copyOf(ParsersTest.record(1, ParsersTest.nal(1000, 7)), 100);
        command.VideoData(cut, cut.length, new ByteArrayOutputStream(), new ByteArrayOutputStream());
        assertTrue(command.downloadFiles(item, 1, null, again.getPath()));
        // Equal files show that downloadFiles does not carry over the half frame left by the
        // earlier VideoData call.
        assertArrayEquals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(again.toPath()));
    }

    @Test
    public void upgradeSendsTheWholeSizeOfAStreamThatReportsLessAvailable() throws Exception {
        final byte[] firmware = new byte[5000];
        Arrays.fill(firmware, (byte) 7);
        Uri uri = Uri.parse("content://com.zensarix.test/fw.bin");
        // SequenceInputStream.available reports only the current part, 1000 of the 5000 bytes, so
        // sizing the upload by available would send too little.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new SequenceInputStream(
                new ByteArrayInputStream(firmware, 0, 1000), new ByteArrayInputStream(firmware, 1000, 4000)));
        final List<Integer> progress = new ArrayList<>();
        new ClientCommand("127.0.0.1", 5677).sendUpgradeDeviceCmd(app, uri, "fw.bin", (p, max) -> progress.add(p));
        // The recorder's log line names both the byte count it received and the declared file
        // size, and both must be 5000.
        RecorderRule.waitFor("the upgrade", 5000, () -> device.log().contains("upgrade fw.bin 5000 bytes (filesize 5000)"));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void timeSetSendsLocalTimeWithDaylightSaving() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        // Berlin and Sydney keep daylight saving in opposite halves of the year, so one of them is
        // in it on any run date. The offset below then includes the extra hour.
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        TimeZone.setDefault(zone);
        try {
            new ClientCommand("127.0.0.1", 5677).sendSetDeviceInfo(new DeviceStatusInfo(), 3);
            long now = System.currentTimeMillis();
            RecorderRule.waitFor("the time set", 5000, () -> device.log().contains("time set "));
            long sent = Long.parseLong(device.log().split("time set ")[1].trim());
            // The recorder logs seconds. The expected value is local wall time, now plus the
            // zone's offset in milliseconds, divided by 1000, and one minute of slack covers the
            // delay before the command goes out.
            assertTrue(sent + " sent", Math.abs(sent - (now + zone.getOffset(now)) / 1000) < 60);
        } finally {
            // The default zone is process-wide, so it is put back even when an assertion fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void livePlayReportsStartAndStop() throws Exception {
        final List<String> events = new ArrayList<>();
        final AtomicBoolean streaming = new AtomicBoolean();
        // The override marks the first video buffer that reaches the view, then passes it on
        // unchanged.
        AVPlayController controller = new AVPlayController(app, new VView(app) {
            @Override
            public synchronized void VideoData(byte[] buff, int datalen) {
                streaming.set(true);
                super.VideoData(buff, datalen);
            }
        });
        controller.setOnPlayStatusChangeListener(new AVPlayController.PlayStatusChangeListener() {
            public void onPlayStart() { events.add("start"); }
            public void onPlayStop() { events.add("stop"); }
            public void onPlayPrepare() { }
            public void onPlayViewDistoryed() { }
            public void onPlayViewChanged() { }
            public void onPlayError() { events.add("error"); }
        });
        controller.startPlayBack();
        RecorderRule.waitFor("play start", 5000, () -> events.contains("start"));
        // the recorder ends the stream once it serves it: one that it has not yet taken is reset
        RecorderRule.waitFor("the stream", 5000, streaming::get);
        // Stopping the recorder mid-stream ends the connection, and the controller must report
        // that through onPlayStop.
        device.recorder.stop();
        RecorderRule.waitFor("play stop", 5000, () -> events.contains("stop"));
    }

    @Test
    public void resumeShowsTheScanResultOnTheResumedActivity() throws Exception {
        ConnectManager manager = new ConnectManager(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.resume(activity);
        // The dialog visible right after resume is the scanning one, so any later dialog is the
        // result.
        final Dialog scanning = ShadowDialog.getLatestDialog();
        RecorderRule.waitFor("the scan result", 5000, () -> ShadowDialog.getLatestDialog() != scanning);
        Context shownOn = ShadowDialog.getLatestDialog().getContext();
        // A dialog's context may wrap the activity in one or more ContextWrapper layers. The loop
        // unwraps until it reaches an Activity or a context that is not a wrapper.
        while (!(shownOn instanceof Activity) && shownOn instanceof ContextWrapper) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        assertSame(activity, shownOn);
    }
}
