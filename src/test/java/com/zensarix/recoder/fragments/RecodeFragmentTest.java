/*
 * Robolectric tests of RecodeFragment, the capture page, hosted in a bare AppCompatActivity. They
 * cover an unreachable recorder, release of the self-timer when playback stops or the view is
 * detached, and a full pass through live view, snapshot, burst, recording, self-timer and the
 * album button. The fragment mixes posted looper tasks with background transfers from the recorder
 * RecorderRule runs, so until advances the looper and real time together. open keeps the
 * controller in a field so each test can tear its activity down at the end.
 */
package com.zensarix.recoder.fragments;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.activity.DirectoryActivity;
import com.zensarix.recoder.network.ConnectManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecodeFragmentTest {
    /**
     * Provides the recorder, which one test stops, and device.data, whose files/ entries the
     * fetched media are compared with.
     */
    @Rule
    public RecorderRule device = new RecorderRule();

    /** Runs the main looper with the clock moving until the condition holds. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        // The 20 s limit is real time. Each round advances the looper 100 ms but sleeps only 20
        // ms, so looper time runs about five times faster than the clock, giving background
        // threads time to progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * File.list returns null when the directory is missing or unreadable, and that counts as 0.
     */
    static int count(File dir, String ext) {
        String[] names = dir.list((d, n) -> n.endsWith(ext));
        return names == null ? 0 : names.length;
    }

    /**
     * Set by open and destroyed at the end of each test.
     */
    private ActivityController<AppCompatActivity> controller;

    /** Shows a RecodeFragment in a resumed activity, as DirectoryActivity's capture page does. */
    private RecodeFragment open() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme must be set before create so the AppCompat views inflate with it.
        activity.setTheme(R.style.AppTheme);
        controller.create();
        RecodeFragment fragment = new RecodeFragment();
        // commitNow attaches the fragment synchronously, before start and resume.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        controller.start().resume().visible();
        return fragment;
    }

    @Test
    public void withTheRecorderOffTheConnectionErrorDialogOffersWifiSettings() throws Exception {
        // With the recorder stopped, opening the page must produce the error dialog; until waits
        // for any dialog, and its message is then checked.
        device.recorder.stop();
        RecodeFragment fragment = open();
        until("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(fragment.getString(R.string.error_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must start the system Wi-Fi settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(fragment.getActivity()).getNextStartedActivity().getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void selfTimerEndsWhenPlaybackStopsAndNothingRunsOnceTheViewIsGone() throws Exception {
        final RecodeFragment fragment = open();
        // One btnNext from the opening page reaches the self-timer page, where a flFunc click
        // activates btnDelay.
        fragment.btnNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // playback stops during the countdown: the timer is released and can be started again
        fragment.flFunc.performClick();
        // onPlayStop is called directly during the countdown, as if playback had ended.
        fragment.onPlayStop();
        // One second of looper time suffices: the button is deactivated and the countdown text
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(fragment.btnDelay.isActivated());
        assertEquals(View.GONE, fragment.tvAnim.getVisibility());
        // onPlayPrepare restores playback, after which the timer must start again.
        fragment.onPlayPrepare();
        fragment.flFunc.performClick();
        assertTrue(fragment.btnDelay.isActivated());
        shadowOf(Looper.getMainLooper()).idle();

        // the view goes while the countdown and a picture are under way
        final File media = ConnectManager.newInstance(fragment.getActivity()).getLocalMediaDir();
        // The picture taken with btnTake and the running countdown both continue after the detach
        // commits; the picture still lands.
        fragment.btnTake.performClick();
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        until("the picture", () -> count(media, ".jpg") == 1);
        // The sleep lets background work settle before the looper is run on.
        Thread.sleep(500);
        // Six seconds of looper time run past the five-second countdown; this passes only if
        // nothing it posts throws against the detached view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.pause().stop().destroy();
    }

    @Test
    public void liveViewSnapshotBurstRecordingSelfTimerAndAlbum() throws Exception {
        // the phone's H.264 decoder: counts the key frames (start code, NAL type 5) it is given
        final AtomicInteger frames = new AtomicInteger();
        // Input and output buffers are 65536 bytes each, and the codec copies input to output
        // unchanged.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536,
                (in, out) -> {
                    // Absolute get calls peek without moving the position, so put below still
                    // copies everything. The 0x1f mask keeps the NAL type, e.g. 0x65 & 0x1f = 5.
                    int p = in.position();
                    if (in.remaining() > 4 && in.get(p) == 0 && in.get(p + 1) == 0 && in.get(p + 2) == 0
                            && in.get(p + 3) == 1 && (in.get(p + 4) & 0x1f) == 5) {
                        frames.incrementAndGet();
                    }
                    out.put(in);
                }));
        final RecodeFragment fragment = open();
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        // the system creates the surface of the live view
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(fragment.VView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Two key frames, not one, show that decoding keeps going.
        until("live key frames decoded", () -> frames.get() >= 2);

        final File media = ConnectManager.newInstance(activity).getLocalMediaDir();
        fragment.btnTake.performClick();
        // VVParent has 4 children once the flash view is added over the live view.
        until("the snapshot", () -> count(media, ".jpg") == 1 && fragment.VVParent.getChildCount() == 4);
        File picture = media.listFiles((d, n) -> n.endsWith(".jpg"))[0];
        // The saved picture must be byte-for-byte the recorder's file of the same name.
        assertArrayEquals(Files.readAllBytes(new File(device.data, "files/" + picture.getName()).toPath()),
                Files.readAllBytes(picture.toPath()));
        // the flash added over the live view is hidden again when the effect ends
        View flash = fragment.VVParent.getChildAt(3);
        until("the flash to end", () -> flash.getVisibility() == View.GONE);

        // page 0: a burst of five
        fragment.btnPre.performClick();
        // btnPre moves to page 0, the burst page.
        assertEquals(0, fragment.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        fragment.flFunc.performClick();
        assertTrue(fragment.btnMulTake.isActivated());
        // One snapshot plus a burst of five gives 6 pictures, and the button is deactivated when
        // the burst ends.
        until("the burst", () -> count(media, ".jpg") == 6 && !fragment.btnMulTake.isActivated());

        // page 1: start and stop recording, then the recorded file is fetched
        fragment.btnNext.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the timer shows elapsed time, the same in a zone with a half-hour offset
        TimeZone zone = TimeZone.getDefault();
        // The zone is restored in finally, so a failed check cannot leave it set for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            fragment.flFunc.performClick();
            until("recording", () -> fragment.btnRecode.isActivated());
            // A text starting 00:0 means under ten seconds elapsed; a duration formatted as clock
            // time in this +5:30 zone would pick up the offset.
            assertTrue(fragment.tvRecodeTime.getText().toString().startsWith("00:0"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(View.VISIBLE, fragment.tvRecodeTime.getVisibility());
        fragment.flFunc.performClick();
        // A second flFunc click stops the recording and hides the timer at once.
        assertFalse(fragment.btnRecode.isActivated());
        assertEquals(View.GONE, fragment.tvRecodeTime.getVisibility());
        until("the recorded file", () -> count(media, ".mp4") == 1);
        File[] mp4 = media.listFiles((d, n) -> n.endsWith(".mp4"));
        // The file appears before its download ends, so the wait is for the sample clip's full
        // length.
        until("the whole file", () -> mp4[0].length() == new File(device.data, "clip.mp4").length());
        assertTrue(new File(device.data, "files/" + mp4[0].getName()).isFile());

        // page 2: a five-second countdown, then one picture
        fragment.btnNext.performClick();
        assertEquals(2, fragment.viewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        // uptimeMillis is the looper's clock, advanced by until's idleFor calls, so the 5000 check
        // measures looper time.
        long start = SystemClock.uptimeMillis();
        fragment.flFunc.performClick();
        assertEquals("5", fragment.tvAnim.getText().toString());
        assertEquals(View.VISIBLE, fragment.tvAnim.getVisibility());
        // Seven pictures: the six taken earlier plus the timed one.
        until("the timed picture", () -> count(media, ".jpg") == 7);
        assertTrue(SystemClock.uptimeMillis() - start >= 5000);
        assertEquals(View.GONE, fragment.tvAnim.getVisibility());

        fragment.btnAlbum.performClick();
        // lets ButterKnife's debouncer take clicks again (its flag is static)
        shadowOf(Looper.getMainLooper()).idle();
        // The album button must start DirectoryActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirectoryActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
