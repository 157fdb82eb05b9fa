/*
 * Exercises the Playback tab's AlbumSetFragment against the Recorder's files folder. It covers
 * listing filtered by the time pickers and the channel and alarm spinners, tapping a row to play
 * through the caching proxy and later from the saved copy, deleting several rows, downloading to
 * the phone as MP4, and copying to USB. open puts each test in a known state of five rows. The
 * helpers then act as a user would: clicking fields, confirming pickers, long pressing rows and
 * picking items from the list's action mode.
 */
package com.zensarix.recoder.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.danikula.videocache.ProxyCacheUtils;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.activity.Main2Activity;
import com.zensarix.recoder.activity.MainActivity;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.widget.DialogHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumSetJobsTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    MainActivity activity;
    AlbumSetFragment fragment;
    ListView list;

    /**
     * MainActivity after the scan, on the Playback tab, with a third recording on 2024-06-02 and
     * the start time picked at 2024-06-01 00:00: channel 1 lists all three.
     */
    void open() throws Exception {
        File files = new File(device.data, "files");
        // Only the name of the copy differs, yet it lists as a new day and time, so the list reads
        // those from the name. Its length is 1717322460 − 1717322400 = 60 seconds, shown as (
        // 60).
        Files.copy(new File(files, "20240601_083000_1_1717230600_1717230660_N.mp4").toPath(),
                new File(files, "20240602_100000_1_1717322400_1717322460_N.mp4").toPath());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecorderRule.waitFor("the scan", 20000, () -> activity.getDeviceInfoCountroller().getDeviceInfo() != null);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Searches the added fragments for the album page after the tab switch. If there were
        // several, the last one found would be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlbumSetFragment) {
                fragment = (AlbumSetFragment) f;
            }
        }
        list = fragment.getView().findViewById(R.id.listView);
        // Each day's header row is followed by its recordings, newest first. The 09:30 recording
        // is missing because it is on channel 2.
        pick(R.id.start_time, 2024, 6, 1, 0, 0);
        waitRows("2024-06-02", "10:00:00(   60)", "2024-06-01", "09:00:00(   30)", "08:30:00(   60)");
    }

    /** Clicks a time field and confirms the picker set to the given local date and time. */
    void pick(int field, int year, int month, int day, int hour, int minute) {
        fragment.getView().findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) DialogHelper.sDialog;
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        // DatePicker months count from zero, which is why month - 1 is used. The positive button
        // then confirms the choice.
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts of the list rows as the list draws them. */
    List<String> rows() {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // With a null convertView, each call builds a fresh row, so the text reflects the
            // adapter's current data.
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    void waitRows(String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        try {
            RecorderRule.waitFor("rows " + want, 10000, () -> rows().equals(want));
        } catch (AssertionError e) {
            // On timeout, the comparison runs once more, so the failure shows the expected rows
            // next to the actual ones instead of only the timeout message.
            assertEquals(want, rows());
        }
    }

    @Test
    public void listFollowsTimePickersAndSpinnersGroupedByDayNewestFirst() throws Exception {
        open();

        // position 0 lists normal and alarm recordings alike, as its label says
        Spinner alarm = fragment.getView().findViewById(R.id.alarmSpinner);
        assertEquals("All", alarm.getSelectedItem());
        // Position 1 keeps only alarm recordings, which here is the 30-second one at 09:00.
        alarm.setSelection(1);
        waitRows("2024-06-01", "09:00:00(   30)");
        alarm.setSelection(0);
        ((Spinner) fragment.getView().findViewById(R.id.chnSpinner)).setSelection(1);
        // Channel spinner position 1 shows channel 2, whose only recording starts at 09:30.
        waitRows("2024-06-01", "09:30:00(   60)");

        // With the end moved to 09:00, the 09:30 channel 2 recording falls outside the range. The
        // call with no arguments then waits for an empty list.
        pick(R.id.end_time, 2024, 6, 1, 9, 0);
        waitRows();
    }

    @Test
    public void tapPlaysThroughTheProxyThenFromTheSavedCopy() throws Exception {
        open();
        // Row 4 is the 08:30 recording on 2024-06-01. Rows 0 and 2 are day headers.
        BrowserItem item = (BrowserItem) list.getAdapter().getItem(4);
        // The proxy URL for this file is rebuilt here so that computeMD5 of it gives the name of
        // the proxy's cache file.
        String url = "http://127.0.0.1:5677?id=1006&type=2&store=1&file=" + URLEncoder.encode(item.getPath());
        File cache = new File(activity.getExternalCacheDir(), "video-cache/" + ProxyCacheUtils.computeMD5(url) + ".mp4");
        // The saved copy goes into a folder named after the device's devid.
        File saved = new File(activity.getExternalFilesDir(""), "DEV0001/" + item.getSaveMp4FileName());

        ActivityController<Main2Activity> player = play(4);
        RecorderRule.waitFor("the cached stream", 20000, cache::isFile);
        player.pause().stop().destroy();

        TextView row = (TextView) list.getAdapter().getView(4, null, list);
        // After playback, the row turns blue, the saved copy exists and the proxy's cache file is
        // gone.
        assertEquals(Color.BLUE, row.getCurrentTextColor());
        assertTrue(saved.isFile());
        assertFalse(cache.exists());

        // with the recorder gone, only the saved copy can give frames
        device.recorder.stop();
        // play succeeds only if frames arrive, and with the Recorder stopped the saved file is
        // their only source.
        play(4);
    }

    @Test
    public void deleteOfSeveralRowsRemovesThemFromTheRecorderAndReloads() throws Exception {
        open();
        // The long press on row 1 starts the list's multi-choice mode, and the plain click on row
        // 3 adds that row to the selection.
        longPress(1);
        list.performItemClick(row(3), 3, 0);
        // downloads take one row only
        assertFalse(mode().getMenu().findItem(R.id.menu_download_local).isVisible());
        action(R.id.menu_delete);
        // Only the 08:30 recording is left. The 2024-06-02 day and the 09:00 alarm recording are
        // gone from the list.
        waitRows("2024-06-01", "08:30:00(   60)");
        // On the Recorder, just the two selected videos are removed. The alarm picture and the
        // channel 2 recording stay.
        String[] left = new File(device.data, "files").list();
        Arrays.sort(left);
        assertEquals(Arrays.asList("20240601_083000_1_1717230600_1717230660_N.mp4",
                "20240601_090005_1_1717232405_1717232405_A.jpg", "20240601_093000_2_1717234200_1717234260_N.mp4"),
                Arrays.asList(left));
    }

    @Test
    public void downloadToPhoneWritesAVideoOnlyMp4() throws Exception {
        open();
        // Row 3 is the 09:00 alarm recording.
        BrowserItem item = (BrowserItem) list.getAdapter().getItem(3);
        longPress(3);
        action(R.id.menu_download_local);
        String done = activity.getString(R.string.download_completed);
        RecorderRule.waitFor("the completed toast", 30000, () -> done.equals(ShadowToast.getTextOfLatestToast()));

        File mp4 = new File(activity.getExternalFilesDir(""), "DEV0001/" + item.getSaveMp4FileName());
        Movie movie = MovieCreator.build(mp4.getPath());
        assertEquals(1, movie.getTracks().size());
        // A single track whose handler is vide means the saved MP4 holds video and no audio.
        assertEquals("vide", movie.getTracks().get(0).getHandler());
        assertTrue(movie.getTracks().get(0).getSamples().size() > 0);
    }

    @Test
    public void copyToUsbFollowsTheResultsOrShowsTheErrorMessage() throws Exception {
        open();
        // no stick: the recorder answers -1
        longPress(4);
        action(R.id.menu_download_usb);
        // Entry 0 of download_error_msg is the message for this case. The dialog shows it, and the
        // toast reports failure.
        String noStick = activity.getResources().getStringArray(R.array.download_error_msg)[0];
        String failed = activity.getString(R.string.download_fairlue);
        RecorderRule.waitFor("the failure", 10000, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog error = (AlertDialog) DialogHelper.sDialog;
        assertTrue(error.isShowing());
        assertEquals(noStick, ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With a usb folder in the device copy, the same request succeeds, and the file ends up
        // under usb/.
        assertTrue(new File(device.data, "usb").mkdir());
        longPress(4);
        action(R.id.menu_download_usb);
        ProgressDialog progress = (ProgressDialog) DialogHelper.sDialog;
        String done = activity.getString(R.string.download_completed);
        RecorderRule.waitFor("the completed toast", 10000, () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // When the copy completes, the progress dialog stands at 100 of 100.
        assertEquals(100, progress.getMax());
        assertEquals(100, progress.getProgress());
        assertTrue(new File(device.data, "usb/20240601_083000_1_1717230600_1717230660_N.mp4").isFile());
    }

    /** A long press on a row as a finger gives it: down, held past the long-press time, up. */
    void longPress(int position) {
        View row = row(position);
        // Aims at the centre of the row, in the list's own coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Runs the looper clock past twice the long-press timeout, so the list's delayed
        // long-press check fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        // Uses the same down time t, so the list treats the up as the end of the same gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    View row(int position) {
        // getChildAt counts only the visible children. For example, position 4 with position 0
        // first visible is child 4.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The list's multi-choice action mode. */
    ActionMode mode() {
        // The list keeps its action mode in a private field with no public getter, so the field is
        // read by reflection. It is null until a long press starts the mode.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    /** Picks an item of the action mode's menu. */
    void action(int id) {
        // performIdentifierAction returns true only when the menu had the item and handled it.
        assertTrue(mode().getMenu().performIdentifierAction(id, 0));
    }

    /** Taps a row, starts the activity it asks for and waits for the player to show frames. */
    ActivityController<Main2Activity> play(int position) throws Exception {
        list.performItemClick(row(position), position, 0);
        // The row click only asks for Main2Activity. Robolectric records the intent, and the test
        // builds the player from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<Main2Activity> player = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        ViewGroup content = player.get().findViewById(android.R.id.content);
        // The frame counter is the last child of the player's content view.
        TextView info = (TextView) content.getChildAt(content.getChildCount() - 1);
        RecorderRule.waitFor("frames", 20000, () -> info.getText().toString().matches("frames: [1-9].*"));
        return player;
    }
}
