/*
 * Drives MainActivity through its main-screen jobs against local Recorder instances: device
 * refresh and switching, Wi-Fi off, stream type, channel keys and four-channel groups, full
 * screen, the about and web-settings tabs, and back handling. start builds the activity and waits
 * for the first scan. page and live find the shown fragments by searching the fragment managers,
 * and waitForFrames polls the frame counter the player view shows. tearDown destroys any activity
 * still open; it runs before RecorderRule stops the recorder, so the screen is gone first.
 */
package com.zensarix.recoder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.danikula.videocache.ProxyCacheUtils;
import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.fragments.CameraFragment;
import com.zensarix.recoder.fragments.MulPlayFragment;
import com.zensarix.recoder.fragments.PlayFragment;
import com.zensarix.recoder.model.DeviceInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import device.Recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs, each through MainActivity against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    /**
     * null when a test never built the activity or has already destroyed it; tearDown skips it in
     * that case.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            // Steps through the remaining lifecycle in order, so the activity's own cleanup runs
            // before the recorder goes away.
            controller.pause().stop().destroy();
        }
    }

    /** Starts MainActivity and waits for the first scan to list the device. */
    private void start() throws Exception {
        // Each call builds a new activity and overwrites controller. Call it once per test, or the
        // earlier activity is never destroyed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        final Spinner devices = activity.findViewById(R.id.spinnerdevlist);
        RecorderRule.waitFor("the scan", 20000, () -> devices.getCount() > 0);
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first fragment of the requested type in the activity's fragment manager, or
        // null if none has been added yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** What the camera tab shows in flCamera. */
    private Fragment live() {
        // Holds a PlayFragment for a single channel or a MulPlayFragment for a group of four. It
        // throws if the camera page is not attached.
        return page(CameraFragment.class).getChildFragmentManager().findFragmentById(R.id.flCamera);
    }

    private static String url(Fragment play) {
        // Reads the URI stored under KEY_VIDEO_URI in the fragment's arguments. A fragment without
        // that argument makes this throw.
        return play.getArguments().getParcelable(PlayFragment.KEY_VIDEO_URI).toString();
    }

    /** Waits until the player stand-in of a PlayFragment shows frames received. */
    private static void waitForFrames(final Fragment play) throws Exception {
        RecorderRule.waitFor("frames of " + url(play), 10000, () -> {
            // The player view's first child is the text line that reports frames received. It may
            // be null before the view is filled.
            TextView info = (TextView) ((ViewGroup) play.getView()).getChildAt(0);
            // The count must be nonzero: "frames: 0" fails, while "frames: 12" passes.
            return info != null && info.getText().toString().matches("frames: [1-9]\\d*");
        });
    }

    private void clickTab(int position) {
        // The click goes to the custom view's parent, the tab's own view, which is what selects
        // the tab. Idling then lets the page switch finish.
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    private void back() {
        // Only ACTION_DOWN is sent, because the activity's back handling happens in onKeyDown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(activity.getMainLooper()).idle();
    }

    private int selectedTab() {
        return ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition();
    }

    @Test
    public void refreshListsASecondDeviceKeepsTheFirstAndPickingItSwitchesHost() throws Exception {
        // The second device is a copy of the first device's folder, with only its devid changed so
        // the two list entries differ.
        File data2 = RecorderRule.copy(device.data, device.tmp.newFolder("device2"));
        Path props = data2.toPath().resolve("device.properties");
        Files.write(props, new String(Files.readAllBytes(props), StandardCharsets.ISO_8859_1)
                .replace("devid=DEV0001", "devid=DEV0002").getBytes(StandardCharsets.ISO_8859_1));
        Recorder second = new Recorder(data2, "127.0.0.2");
        second.start();
        try {
            start();
            final Spinner devices = activity.findViewById(R.id.spinnerdevlist);
            RecorderRule.setWifi(activity, "127.0.0.1", "127.0.0.2");
            activity.findViewById(R.id.btnHeadRefresh).performClick();
            RecorderRule.waitFor("the refresh", 30000, () -> devices.getCount() == 2);
            assertEquals("DEV0001(127.0.0.1)", devices.getItemAtPosition(0));
            assertEquals("DEV0002(127.0.0.2)", devices.getItemAtPosition(1));
            // Adding a device does not change the current choice. Position 0 and its host remain
            // selected.
            assertEquals(0, devices.getSelectedItemPosition());
            assertEquals("127.0.0.1", Config.HOST);

            devices.setSelection(1);
            // Picking the second entry switches Config.HOST, and the device info is then that of
            // DEV0002.
            RecorderRule.waitFor("the second device", 5000, () -> "127.0.0.2".equals(Config.HOST));
            assertEquals("DEV0002", activity.getDeviceInfoCountroller().getDeviceInfo().devid);

            // With both recorders stopped, the next refresh has nothing to find, and the spinner
            // empties instead of keeping the old entries.
            second.stop();
            device.recorder.stop();
            activity.findViewById(R.id.btnHeadRefresh).performClick();
            RecorderRule.waitFor("a refresh that finds none", 30000, () -> devices.getCount() == 0);
        } finally {
            // Makes sure the second Recorder never outlives the test, even when an assertion above
            // fails.
            second.stop();
        }
    }

    @Test
    public void refreshWithWifiOffOffersExit() throws Exception {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setWifiEnabled(false);
        // Wi-Fi was turned off before the activity is built, so the refresh meets a disabled
        // network.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.btnHeadRefresh).performClick();

        // ShadowAlertDialog records the latest android.app.AlertDialog shown. The dialog must be
        // up, with the openWifi message and an exit button on the negative side.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.openWifi), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.buttonExit),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void subStreamMakesTheLiveUrlCarryStream1() throws Exception {
        start();
        // RecorderRule reset Config.StreamType to 0, so the first live URL asks for stream 0.
        assertTrue(url(live()).contains("stream=0"));
        Spinner streamType = activity.findViewById(R.id.StreamType);
        // Selecting position 1 swaps the live player for one with stream=1 and stores 1 in
        // Config.StreamType. The new player must then receive frames.
        streamType.setSelection(1);
        RecorderRule.waitFor("the sub stream player", 5000, () -> url(live()).contains("stream=1"));
        assertEquals(1, Config.StreamType);
        waitForFrames(live());
    }

    @Test
    public void keysPlayOneChannelOrAGroupOfFourThroughTheProxy() throws Exception {
        start();
        // keys[i] is the key for channel i + 1.
        int[] keys = {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7,
                R.id.key_8};
        // channel 1 plays from the start, so its key comes last
        for (int n = 1; n <= 8; n++) {
            // n = 1 to 8 gives channels 2, 3 and so on up to 8, then 1. For example, n = 7 gives 8
            // and n = 8 gives 1.
            final int chn = n % 8 + 1;
            View key = activity.findViewById(keys[chn - 1]);
            key.performClick();
            RecorderRule.waitFor("channel " + chn, 5000,
                    () -> live() instanceof PlayFragment && url(live()).endsWith("chn=" + chn));
            assertTrue(key.isActivated());
            waitForFrames(live());
            // the player is fed by the caching proxy, which keeps what it passes on
            File cache = new File(activity.getExternalCacheDir(),
                    "video-cache/" + ProxyCacheUtils.computeMD5(url(live())) + ".avi");
            // A nonzero cache file shows that the bytes reached the player through the proxy, not
            // by a direct connection.
            assertTrue(cache.length() > 0);
        }
        // Each pair gives a group key and its first channel: key_9 covers channels 1 to 4, and
        // key_10 covers 5 to 8.
        int[][] groups = {{R.id.key_9, 1}, {R.id.key_10, 5}};
        int[] panes = {R.id.fl1, R.id.fl2, R.id.fl3, R.id.fl4};
        for (int[] group : groups) {
            activity.findViewById(group[0]).performClick();
            RecorderRule.waitFor("the group", 5000, () -> live() instanceof MulPlayFragment);
            // Idling lets MulPlayFragment add its four child players before they are looked up.
            shadowOf(activity.getMainLooper()).idle();
            for (int i = 0; i < panes.length; i++) {
                Fragment pane = live().getChildFragmentManager().findFragmentById(panes[i]);
                // Pane i plays the group's first channel plus i. For example, key_10 with fl3
                // gives chn=7.
                assertTrue(url(pane).endsWith("chn=" + (group[1] + i)));
                waitForFrames(pane);
            }
        }
    }

    @Test
    public void keysPastTheChannelCountAreHiddenAndTheLastGroupIsShort() throws Exception {
        // The channel count is edited before start, so the first scan already reports 6 channels.
        Path props = device.data.toPath().resolve("device.properties");
        Files.write(props, new String(Files.readAllBytes(props), StandardCharsets.ISO_8859_1)
                .replace("VChnCount=8", "VChnCount=6").getBytes(StandardCharsets.ISO_8859_1));
        start();
        int[] shown = {R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
                R.id.key_9, R.id.key_10};
        for (int id : shown) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Keys beyond the channel count are gone, while both group keys stay visible.
        assertEquals(View.GONE, activity.findViewById(R.id.key_7).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.key_8).getVisibility());

        activity.findViewById(R.id.key_10).performClick();
        RecorderRule.waitFor("the group", 5000, () -> live() instanceof MulPlayFragment);
        shadowOf(activity.getMainLooper()).idle();
        Fragment group = live();
        assertTrue(url(group.getChildFragmentManager().findFragmentById(R.id.fl1)).endsWith("chn=5"));
        assertTrue(url(group.getChildFragmentManager().findFragmentById(R.id.fl2)).endsWith("chn=6"));
        // With 6 channels the second group holds only channels 5 and 6, so fl3 gets no player.
        assertNull(group.getChildFragmentManager().findFragmentById(R.id.fl3));
    }

    @Test
    public void tapOnTheVideoTogglesFullScreen() throws Exception {
        start();
        // Tapping the video asks for landscape. Robolectric does not rotate on its own, so the
        // test switches the qualifiers and sends the configuration change itself.
        live().getView().performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, activity.findViewById(R.id.maintitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_layout).getVisibility());

        // back in full screen only releases the orientation lock
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // No exit dialog appears, so this back press was used up by leaving full screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        live().getView().performClick();
        // The second tap hands the orientation back to the sensor. Returning to portrait then
        // shows the title and tabs again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintitle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_layout).getVisibility());
    }

    @Test
    public void aboutTabShowsTheDeviceVersions() throws Exception {
        start();
        clickTab(MainActivity.MENU_TAB_OTHER);
        TextView about = activity.findViewById(R.id.tvAbout);
        // The about text lists the device's versions, one per line, each ending with CRLF.
        assertEquals("V1.0\r\nMCU1.0\r\nSW1.0.0-HW1.0\r\n", about.getText().toString());

        // once the screen is destroyed, a device change no longer reaches its page
        DeviceInfo info = activity.getDeviceInfoCountroller().getDeviceInfo();
        controller.pause().stop().destroy();
        // Cleared so that tearDown does not destroy the same activity a second time.
        controller = null;
        info.mcuversion = "MCU2.0";
        Config.StreamType = 1;
        activity.getDeviceInfoCountroller().setDeviceInfo(info);
        assertEquals("V1.0\r\nMCU1.0\r\nSW1.0.0-HW1.0\r\n", about.getText().toString());
    }

    @Test
    public void webSettingsTabLoadsTheLoginPageAndBackWalksItsHistory() throws Exception {
        start();
        clickTab(MainActivity.MENU_TAB_SETTING);
        WebView web = activity.findViewById(R.id.wvset);
        // The settings tab loads login.html from Config.HOST, and the refresh button is hidden
        // while that tab shows.
        assertEquals("http://127.0.0.1/login.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.btnHeadRefresh).getVisibility());

        // a link followed inside the page; the shadow keeps no history, so the two pages are recorded
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/login.html");
        // The page's client keeps links inside the same WebView instead of handing them off, so
        // the link becomes the last loaded URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/video.html");
        assertEquals("http://127.0.0.1/video.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/video.html");
        // While the WebView can go back, back steps through its history and stays on the settings
        // tab.
        back();
        assertEquals("http://127.0.0.1/login.html", web.getUrl());
        assertEquals(MainActivity.MENU_TAB_SETTING, selectedTab());
        // Once the history is used up, back returns to the camera tab and shows the refresh button
        // again.
        back();
        assertEquals(MainActivity.MENU_TAB_CAMERA, selectedTab());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnHeadRefresh).getVisibility());

        // the page is built again on the next visit, and loads again
        clickTab(MainActivity.MENU_TAB_SETTING);
        WebView again = activity.findViewById(R.id.wvset);
        // Leaving the tab drops its WebView. The next visit gets a new one, which loads the login
        // page again.
        assertTrue(again != web);
        assertEquals("http://127.0.0.1/login.html", shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void backReturnsToTheCameraTabThenAsksWhetherToExit() throws Exception {
        start();
        // other keys go on to the default handling
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        clickTab(MainActivity.MENU_TAB_PLAYBACK);
        // From any other tab, back first returns to the camera tab without asking anything.
        back();
        assertEquals(MainActivity.MENU_TAB_CAMERA, selectedTab());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the camera tab asks whether to exit, using the app_exit message.
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.app_exit), shadowOf(dialog).getMessage().toString());
    }
}
