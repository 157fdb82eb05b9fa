package com.zensarix.recoder.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.activity.BlueToothConnectActivity;
import com.zensarix.recoder.activity.MainActivity;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.DeviceStatusInfo;
import com.zensarix.recoder.settings.SettingScreensTest;
import com.zensarix.recoder.settings.SystemControlTest;
import com.zensarix.recoder.settings.activities.MainSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity with the native settings (useWebConfig 0): the settings tab and the legacy page 2. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void settingsTabOpensMainSettingActivity() throws Exception {
        // Selecting the settings tab starts MainSettingActivity rather than switching the pager.
        MainActivity activity = nativeSettings().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(MainActivity.MENU_TAB_SETTING).select();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSettingActivity.class.getName(), next.getComponent().getClassName());
        MainSettingActivity settings = Robolectric.buildActivity(MainSettingActivity.class, next).setup().get();
        assertEquals(6, settings.getListAdapter().getCount());
    }

    @Test
    public void legacyPageShowsTheRecorderAndSendsEachChange() throws Exception {
        MainActivity activity = nativeSettings().get();
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(MainActivity.MENU_TAB_SETTING);
        // The page is found among the fragments the pager has added; if several match, the last
        // one wins.
        SettingsFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                page = (SettingsFragment) f;
            }
        }
        assertNotNull(page);
        // These summaries come from the state the recorder reports; each is awaited for up to 5 s.
        expectShown(page, "setting_device_sn", "DEV0001");
        expectShown(page, "device_status", "Not recording");
        expectShown(page, "device_status_disk_status", "Inserted");
        expectShown(page, "setting_image_res", "1080P");
        expectShown(page, "setting_sensor_sen", "High");
        expectShown(page, "setting_sdcard_package_time", "5 minutes");
        expectShown(page, "bluetooth_key_action", "Take a picture");
        expectShown(page, "app_cache_file_max_size", "500 MB");

        // each change goes out at once as 1011 with its block's type; a fresh 1010 reads it back
        change(page, "setting_image_res", "2");
        change(page, "setting_sensor_sen", "0");
        change(page, "setting_sdcard_package_time", "600");
        change(page, "bluetooth_key_action", "1");
        // fetch's type selects the block read back: 1 image, 2 g-sensor, 4 disk and 7 key,
        // matching the four changes above.
        RecorderRule.waitFor("image", 5000, () -> fetch(1).deviceImageInfo.mainRes == 2);
        RecorderRule.waitFor("g-sensor", 5000, () -> fetch(2).gSensorInfo.level == 0);
        RecorderRule.waitFor("disk", 5000, () -> fetch(4).diskSetInfo.packageTime == 600);
        RecorderRule.waitFor("key", 5000, () -> fetch(7).mBLKeyInfo.keyAction == 1);
        // The summary follows the new value: 600 shows as 10 minutes, as 300 gave 5 minutes
        // before.
        expectShown(page, "setting_sdcard_package_time", "10 minutes");

        // Formatting asks for confirmation first; only the positive button sends it, and the wait
        // is for the recorder's log line.
        click(page, "setting_sdcard_format");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecorderRule.waitFor("format", 5000, () -> device.log().contains("disk formatted"));

        // Cache size and auto-download are stored in local preferences and are not sent to the
        // recorder.
        change(page, "app_cache_file_max_size", "800");
        change(page, "auto_download_alarm_file", "true");
        SharedPreferences local = activity.getSharedPreferences("local_shared_preference", Context.MODE_PRIVATE);
        assertEquals(800, local.getInt(SettingsFragment.KEY_APP_FILE_CACHE_MAX, 0));
        assertTrue(local.getBoolean(SettingsFragment.KEY_AUTO_DOWNLOAD, false));
        expectShown(page, "app_cache_file_max_size", "800 MB");
        // an emptied cache size is refused and the stored size stays
        change(page, "app_cache_file_max_size", "");
        assertEquals(800, local.getInt(SettingsFragment.KEY_APP_FILE_CACHE_MAX, 0));
        expectShown(page, "app_cache_file_max_size", "800 MB");

        // Earlier started intents are cleared so the next one read comes from the pairing row.
        shadowOf(activity).clearNextStartedActivities();
        click(page, "bluetooth_device_pare");
        assertEquals(BlueToothConnectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity with useWebConfig set to 0 before it is created. */
    static ActivityController<MainActivity> nativeSettings() throws Exception {
        // get creates the activity instance without running onCreate, so the field is set before
        // setup runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Field useWebConfig = MainActivity.class.getDeclaredField("useWebConfig");
        useWebConfig.setAccessible(true);
        useWebConfig.setInt(controller.get(), 0);
        return controller.setup();
    }

    /**
     * Reads one status block straight from the recorder with a new ClientCommand; the returned
     * info holds whatever getDeviceInfo filled in.
     */
    static DeviceStatusInfo fetch(int type) {
        DeviceStatusInfo info = new DeviceStatusInfo();
        new ClientCommand("127.0.0.1", 5677).getDeviceInfo(info, type);
        return info;
    }

    /**
     * The wait allows up to 5 s. On timeout, the catch repeats the check as assertEquals, so the
     * failure names the key and shows expected against actual.
     */
    static void expectShown(final SettingsFragment page, final String key, final String value) throws Exception {
        try {
            RecorderRule.waitFor(key, 5000, () -> value.equals(String.valueOf(page.findPreference(key).getSummary())));
        } catch (AssertionError e) {
            assertEquals(key, value, String.valueOf(page.findPreference(key).getSummary()));
        }
    }

    static void change(SettingsFragment page, String key, String value) {
        SettingScreensTest.change(page.findPreference(key), value);
    }

    /** A tap on the preference's row in the page's list. */
    static void click(SettingsFragment page, String key) {
        // The page's root view is its ListView, and the row is tapped there rather than through
        // the preference itself.
        SystemControlTest.click((ListView) page.getView(), page.findPreference(key), key);
    }
}
