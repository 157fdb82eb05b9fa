/*
 * Drives the native preference screens the way a user reaches them: MainSettingActivity, then a
 * sub-activity's header, then one fragment. Meanwhile the recorder from RecorderRule serves and
 * stores the setting documents. The main test takes each SCREENS row, checks a shown value and a
 * group size, then makes a change. It stops the screen, waits until a stored document changes and
 * reopens to see the new value served back. The other tests cover list reloads on restart, on/off
 * text, the password digest, refused non-numeric text, leaving a screen early and the fragment
 * check.
 */
package com.zensarix.recoder.settings;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;

import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.RecorderRule;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.settings.activities.MainSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native setting screens, opened from their headers, against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    /**
     * Header activity, fragment, a key and what it shows from the sample, the group that lists the
     * device's items ("" for the screen itself) and their number, a key to change, the new value
     * and what it shows once the recorder serves it back.
     */
    static final String[][] SCREENS = {
            {"SystemSettingsActivity", "ClockSettingFragment", "mvdr_clock_ntpserver", "pool.ntp.org", null, null,
                    "mvdr_clock_timezone", "-3.5", "GMT-03:30"},
            {"SystemSettingsActivity", "LanguageSettingFragment", "key_language", "Simplified Chinese", null, null,
                    "key_language", "1", "English"},
            {"SystemSettingsActivity", "AccountSettingFragment", "key_account_enable", "false", null, null,
                    "key_account_enable", "true", "true"},
            {"SystemSettingsActivity", "DisplaySettingFragment", "mdvr_setting_display", "1 window", null, null,
                    "key_video_out_mode", "1", "Cycle"},
            {"SystemSettingsActivity", "PowerSettingFragment", "key_power_on_time", "08:00:00", "key_power_acc_off_chn", "8",
                    "key_power_screen_off", "3", "3 min"},
            {"SystemSettingsActivity", "PTZSettingFragment", "key_prt_channel_number_7", "8", "", "8",
                    "key_prt_channel_perset_2", "4", "4"},
            {"SystemSettingsActivity", "RSSettingFragment", "key_rs_baudrate_1", "115200", "", "2",
                    "key_rs_parity_0", "1", "Odd"},
            {"RecordSettingActivity", "RecordSettingFragment", "0_end1", "23:59:59", "mdvr_record_mainchn", "8",
                    "key_record_quality_3", "2", "Medium"},
            {"RecordSettingActivity", "StoreSettingFragment", "mdvr_store_prealarm", "10 s", "mdvr_store_disk_setting", "2",
                    "store_alarm_stdsize_disk_1", "20", "20"},
            {"RecordSettingActivity", "OSDSettingFragment", "key_osd_type_7", "CH8", "key_osd_channel_text_category", "8",
                    "key_osd_type_5", "REAR", "REAR"},
            {"AlarmSettingActivity", "IOSetSettingFragment", "key_ioset_alarm_previewchn_3", "Video channel 3", "", "4",
                    "key_ioset_alarm_delay_2", "3", "3"},
            {"AlarmSettingActivity", "SpeedSettingFragment", "key_speed_alarm_limit_highalarm", "120", "key_speed_alarm_types", "7",
                    "key_speed_alarm_limit_lowalarm", "15", "15"},
            {"AlarmSettingActivity", "GSensorSettingFragment", "key_speed_alarm_limit_xalarm", "1.5", "key_gsensor_type", "5",
                    "key_speed_alarm_limit_zalarm", "2.5", "2.5"},
            {"AlarmSettingActivity", "ValtageSettingFragment", "key_speed_alarm_limit_halarm", "32.0", "key_valtage_alarm_types", "2",
                    "key_speed_alarm_limit_lalarm", "10.5", "10.5"},
            {"AlarmSettingActivity", "VideoLostSettingFragment", "key_videolost_alarm_interval_7", "60", "", "8",
                    "key_videolost_alarm_delay_4", "8", "8"},
            {"AlarmSettingActivity", "MotionDetectSettingFragment", "key_motion_detect_alarm_delay_7", "5", "", "8",
                    "key_motion_detect_alarm_limit_6", "4", "4"},
            {"AlarmSettingActivity", "DiskAbnormalSettingFragment", "linkage", "None", "", "2",
                    "linkage", "3", "Buzzer and alarm output"},
            {"NetworkSettingActivity", "LocalSettingFragment", "key_local_ip", "192.168.42.100", null, null,
                    "key_local_dns", "192.168.42.2", "192.168.42.2"},
            {"NetworkSettingActivity", "DialUpSettingFragment", "mdvr_dialup_servercode", "*99#", null, null,
                    "mdvr_dialup_apn", "cmnet", "cmnet"},
            {"NetworkSettingActivity", "WifiSettingFragment", "key_wifi_dhcp", "DHCP", null, null,
                    "key_wifi_ssid", "CAR_AP", "CAR_AP"},
            {"NetworkSettingActivity", "ServerSettingFragment", "key_server_mainport_0", "6608", "", "2",
                    "key_server_bakip_1", "127.0.0.2", "127.0.0.2"},
            {"NetworkSettingActivity", "JTBaseSettingFragment", "key_jtbase_gps2", "60", null, null,
                    "key_jtbase_license", "B67890", "B67890"},
            {"NetworkSettingActivity", "UpgradeSettingFragment", "key_upgrade_user", "ftp", null, null,
                    "key_upgrade_port", "2121", "2121"},
            {"SystemInfoActivity", "VersionSettingFragment", "key_version_kernel", "KERNEL1.0", null, null, null, null, null},
            {"SystemInfoActivity", "SystemStatusFragment", "key_system_status_voltage", "12.5", null, null, null, null, null},
            {"SystemInfoActivity", "ProductInfoFragment", "key_product_info_diskarray", "sd1,sd2", null, null, null, null, null},
    };

    @Test
    public void everyScreenShowsTheRecorderValuesAndSavesAChangeOnStop() throws Exception {
        // Finds the recorder once, as the app does before its settings can be opened; every screen
        // below is then opened fresh.
        scan();
        for (String[] s : SCREENS) {
            ActivityController<? extends PreferenceActivity> screen = open(s[0], s[1]);
            PreferenceFragment f = fragment(screen);
            expectShown(f, s[2], s[3], s[1]);
            // A null s[4] means the screen lists no device items, and an empty key counts the
            // screen's own top-level preferences.
            if (s[4] != null) {
                assertEquals(s[1] + " rows", Integer.parseInt(s[5]), group(f, s[4]).getPreferenceCount());
            }
            // Rows without a change key, the information screens, are only checked for the shown
            // value and then closed.
            if (s[6] == null) {
                screen.pause().stop().destroy();
                continue;
            }
            change(f, s[6], s[7]);
            // The snapshot is taken just before the stop, so the wait below ends only once the
            // save sent by the stop has rewritten a stored document.
            final byte[][] before = settings();
            screen.pause().stop();
            // Polls for up to 5 s until some stored document differs from the snapshot; an
            // unchanged set means the stop sent nothing.
            RecorderRule.waitFor(s[1] + " 1017", 5000, () -> !Arrays.deepEquals(before, settings()));
            screen.destroy();
            // A new activity and fragment, so the value comes from the recorder again rather than
            // from the edited preference. For example, the clock row sets the timezone to -3.5 and
            // then expects the summary GMT-03:30.
            screen = open(s[0], s[1]);
            expectShown(fragment(screen), s[6], s[8], s[1] + " after the change");
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void listScreensShowOneSetOfRowsAfterStopAndStart() throws Exception {
        String[][] lists = {
                {"AlarmSettingActivity", "GSensorSettingFragment", "key_gsensor_type", "5"},
                {"AlarmSettingActivity", "ValtageSettingFragment", "key_valtage_alarm_types", "2"},
                {"AlarmSettingActivity", "VideoLostSettingFragment", "", "8"},
                {"RecordSettingActivity", "StoreSettingFragment", "mdvr_store_disk_setting", "2"},
        };
        for (String[] s : lists) {
            ActivityController<? extends PreferenceActivity> screen = open(s[0], s[1]);
            final PreferenceGroup rows = group(fragment(screen), s[2]);
            final int n = Integer.parseInt(s[3]);
            // The group may be empty at first and fills when the reply arrives, so the wait holds
            // until it has exactly n rows.
            RecorderRule.waitFor(s[1] + " rows", 5000, () -> rows.getPreferenceCount() == n);
            final Preference first = rows.getPreference(0);
            screen.pause().stop().restart().resume();
            // Either a different count or a different first object shows that the reload has
            // touched the group. The identity check also catches a rebuild that ends at the same
            // count.
            RecorderRule.waitFor(s[1] + " reload", 5000,
                    () -> rows.getPreferenceCount() != n || rows.getPreference(0) != first);
            // After the reload the count must be n again, for example 8 video-lost rows and not
            // 16.
            assertEquals(s[1], n, rows.getPreferenceCount());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void systemStatusShowsOnOffTextForAccAndLock() throws Exception {
        ActivityController<? extends PreferenceActivity> screen = open("SystemInfoActivity", "SystemStatusFragment");
        expectShown(fragment(screen), "key_system_status_acc", "On", "acc=1");
        expectShown(fragment(screen), "key_system_status_lock", "Off", "lock=0");
        screen.pause().stop().destroy();

        // Rewriting acc and lock in the recorder's device.properties and then opening a fresh
        // screen shows that On and Off follow the values 1 and 0.
        File props = new File(device.data, "device.properties");
        String p = new String(Files.readAllBytes(props.toPath()), StandardCharsets.US_ASCII);
        Files.write(props.toPath(), p.replace("acc=1", "acc=0").replace("lock=0", "lock=1").getBytes(StandardCharsets.US_ASCII));
        screen = open("SystemInfoActivity", "SystemStatusFragment");
        expectShown(fragment(screen), "key_system_status_acc", "Off", "acc=0");
        expectShown(fragment(screen), "key_system_status_lock", "On", "lock=1");
        screen.pause().stop().destroy();
    }

    @Test
    public void accountPasswordIsSentAsItsMd5Digest() throws Exception {
        ActivityController<? extends PreferenceActivity> screen = open("SystemSettingsActivity", "AccountSettingFragment");
        final EditTextPreference admin = (EditTextPreference) fragment(screen).findPreference("key_account_admin");
        // Waits for the loaded text so the reply cannot overwrite the change made below.
        RecorderRule.waitFor("account load", 5000, () -> admin.getText() != null);
        change(fragment(screen), "key_account_admin", "admin123");
        // Closing the screen is what sends the change.
        screen.pause().stop().destroy();

        // settings/28.xml is where the recorder stores the account document; the wait ends once it
        // holds an admin element.
        final File doc = new File(device.data, "settings/28.xml");
        RecorderRule.waitFor("1017 with admin", 5000, () -> read(doc).contains("<admin>"));
        // The stored value must be the uppercase hex MD5 of admin123 and not the plain text.
        assertTrue(read(doc), read(doc).contains("<admin>0192023A7BBD73250516F069DF18B500</admin>"));
    }

    @Test
    public void numberFieldsRefuseTextThatIsNotANumber() throws Exception {
        String[][] fields = {
                {"SystemSettingsActivity", "PowerSettingFragment", "key_power_delay"},
                {"SystemSettingsActivity", "PTZSettingFragment", "key_prt_channel_number_0"},
                {"RecordSettingActivity", "StoreSettingFragment", "mdvr_store_alarm_delay"},
                {"RecordSettingActivity", "StoreSettingFragment", "store_alarm_stdsize_disk_0"},
                {"RecordSettingActivity", "OSDSettingFragment", "key_osd_sx_0"},
                {"AlarmSettingActivity", "IOSetSettingFragment", "key_ioset_alarm_hold_0"},
                {"AlarmSettingActivity", "SpeedSettingFragment", "key_speed_pulse"},
                {"AlarmSettingActivity", "SpeedSettingFragment", "key_speed_alarm_hold_lowalarm"},
                {"AlarmSettingActivity", "GSensorSettingFragment", "key_speed_alarm_limit_xalarm"},
                {"AlarmSettingActivity", "ValtageSettingFragment", "key_speed_alarm_delay_lalarm"},
                {"AlarmSettingActivity", "VideoLostSettingFragment", "key_videolost_alarm_interval_0"},
                {"AlarmSettingActivity", "MotionDetectSettingFragment", "key_motion_detect_alarm_limit_0"},
                {"NetworkSettingActivity", "ServerSettingFragment", "key_server_bakport_0"},
                {"NetworkSettingActivity", "JTBaseSettingFragment", "key_jtbase_gps1"},
                {"NetworkSettingActivity", "UpgradeSettingFragment", "key_upgrade_port"},
        };
        for (final String[] s : fields) {
            ActivityController<? extends PreferenceActivity> screen = open(s[0], s[1]);
            final PreferenceFragment f = fragment(screen);
            // A non-null summary marks the value as loaded; before that, an empty edit would be
            // compared with an unset summary.
            RecorderRule.waitFor(s[2], 5000, () -> f.findPreference(s[2]) != null && f.findPreference(s[2]).getSummary() != null);
            Preference p = f.findPreference(s[2]);
            String before = shown(f, s[2]);
            // Empty text is not a number, so the field's change listener must veto it and the
            // summary must stay as it was.
            change(p, "");
            assertEquals(s[1] + " " + s[2], before, shown(f, s[2]));
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void aScreenLeftBeforeItsValuesArriveIsNotBuilt() throws Exception {
        // The screen is closed at once, before the recorder's reply can arrive.
        open("AlarmSettingActivity", "MotionDetectSettingFragment").pause().stop().destroy();
        // The sleep gives the reply time to come in, and idling the main looper runs any callback
        // it posted. The test passes if that callback, finding the screen gone, does not throw.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyTheSettingFragmentsOpenInTheMainSettingScreen() {
        Intent other = new Intent(RuntimeEnvironment.getApplication(), MainSettingActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ListFragment.class.getName());
        // PreferenceActivity checks the fragment named in EXTRA_SHOW_FRAGMENT and throws
        // IllegalArgumentException when isValidFragment rejects it.
        assertThrows(IllegalArgumentException.class, () -> Robolectric.buildActivity(MainSettingActivity.class, other).setup());
    }

    /** Lets the app scan for the recorder, as MainActivity does before settings are opened. */
    static void scan() throws Exception {
        CooApplication app = (CooApplication) RuntimeEnvironment.getApplication();
        final DeviceInfoController devices = app.getDeviceInfoController();
        // Loading runs in the background, and the device info becomes non-null once the recorder
        // answers; the wait allows up to 20 s.
        devices.startLoading(app, false);
        RecorderRule.waitFor("the scan", 20000, () -> devices.getDeviceInfo() != null);
    }

    /** MainSettingActivity, its intent header to the sub-activity, then a click on the fragment header. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends PreferenceActivity> open(String activity, String fragment) throws Exception {
        // setup takes the activity through create, start and resume, so its header list is built.
        ActivityController<MainSettingActivity> main = Robolectric.buildActivity(MainSettingActivity.class).setup();
        Intent next = null;
        ListAdapter headers = main.get().getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) headers.getItem(i);
            // Headers match by the tail of the target class name; if several match, the intent
            // started by the last one wins.
            if (h.intent != null && h.intent.getComponent().getClassName().endsWith("." + activity)) {
                main.get().onHeaderClick(h, i);
                // Robolectric does not launch the started activity, so the intent is taken from
                // the shadow and built by hand below.
                next = shadowOf(main.get()).getNextStartedActivity();
            }
        }
        // The main screen is torn down before the sub-activity is built, so only one settings
        // screen is alive at a time.
        main.pause().stop().destroy();
        assertNotNull("header of " + activity, next);
        Class<? extends PreferenceActivity> type =
                (Class<? extends PreferenceActivity>) Class.forName(next.getComponent().getClassName());
        // Built with the header's intent so the sub-activity gets whatever extras the main screen
        // put on it.
        ActivityController<? extends PreferenceActivity> sub = Robolectric.buildActivity(type, next).setup();
        headers = sub.get().getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            PreferenceActivity.Header h = (PreferenceActivity.Header) headers.getItem(i);
            // Fragment headers are matched by their full class name in this package.
            if (("com.zensarix.recoder.settings." + fragment).equals(h.fragment)) {
                sub.get().onHeaderClick(h, i);
            }
        }
        // The header click commits a fragment transaction on the main looper, and idling runs it
        // so the fragment exists before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("header of " + fragment, fragment(sub));
        assertEquals(fragment, fragment(sub).getClass().getSimpleName());
        return sub;
    }

    static PreferenceFragment fragment(ActivityController<? extends PreferenceActivity> screen) {
        // The first fragment the activity holds, or null before any has been added.
        return screen.get().getFragmentManager().getFragments().isEmpty() ? null
                : (PreferenceFragment) screen.get().getFragmentManager().getFragments().get(0);
    }

    static PreferenceGroup group(PreferenceFragment f, String key) {
        // An empty key means the screen's root; otherwise the key must name a PreferenceGroup or
        // the cast fails.
        return key.isEmpty() ? f.getPreferenceScreen() : (PreferenceGroup) f.findPreference(key);
    }

    /** A switch's state, or any other preference's summary. */
    static String shown(PreferenceFragment f, String key) {
        // A missing preference gives null. A preference with no summary gives the string "null",
        // which matches none of the table's values.
        Preference p = f.findPreference(key);
        if (p instanceof TwoStatePreference) {
            return String.valueOf(((TwoStatePreference) p).isChecked());
        }
        return p == null ? null : String.valueOf(p.getSummary());
    }

    static void expectShown(final PreferenceFragment f, final String key, final String value, String what)
            throws Exception {
        try {
            // If the wait gives up with an AssertionError, assertEquals fails again with the
            // expected and actual values in its message.
            RecorderRule.waitFor(what, 5000, () -> value.equals(shown(f, key)));
        } catch (AssertionError e) {
            assertEquals(what + " " + key, value, shown(f, key));
        }
    }

    /** A change as the preference's own dialog or switch makes it: the listener first, then the value. */
    static void change(PreferenceFragment f, String key, String value) {
        change(f.findPreference(key), value);
    }

    public static void change(Preference p, String value) {
        // Switches take a Boolean, so "true" becomes Boolean.TRUE; every other preference takes
        // the string itself.
        Object v = p instanceof TwoStatePreference ? (Object) Boolean.valueOf(value) : value;
        // A listener that returns false vetoes the change and the stored value stays, as the
        // framework's own dialogs behave.
        if (p.getOnPreferenceChangeListener() != null && !p.getOnPreferenceChangeListener().onPreferenceChange(p, v)) {
            return;
        }
        // Anything that is neither a switch nor a list is taken to be an EditTextPreference, and
        // any other type throws ClassCastException.
        if (p instanceof TwoStatePreference) {
            ((TwoStatePreference) p).setChecked((Boolean) v);
        } else if (p instanceof ListPreference) {
            ((ListPreference) p).setValue(value);
        } else {
            ((EditTextPreference) p).setText(value);
        }
    }

    /** The recorder's stored setting documents. */
    byte[][] settings() throws Exception {
        // listFiles gives no set order, so sorting lets two snapshots be compared element by
        // element with deepEquals.
        File[] files = new File(device.data, "settings").listFiles();
        Arrays.sort(files);
        byte[][] all = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            all[i] = Files.readAllBytes(files[i].toPath());
        }
        return all;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
    }
}
