/*
 * Drives the system-control settings screen under Robolectric against the recorder that
 * RecorderRule simulates. Each command preference is tapped, its confirmation dialog is accepted,
 * and the test waits until the recorder's log shows that the command arrived. It then answers the
 * upgrade row's activity-for-result with a temporary 5000-byte file. It waits for the finished
 * toast and a full progress bar, then compares the bytes the recorder stored. The click helpers
 * find a preference's row by object identity in the fragment's ListView and tap it the way a user
 * would.
 */
package com.zensarix.recoder.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.DatePicker;
import android.widget.ListView;

import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemControlTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void commandsGoOutAfterTheirDialogAndTheUpgradeFileArrivesWhole() throws Exception {
        SettingScreensTest.scan();
        ActivityController<? extends PreferenceActivity> screen =
                SettingScreensTest.open("SystemControlActivity", "SystemControlFragment");
        PreferenceFragment f = SettingScreensTest.fragment(screen);

        // key to click, line the recorder logs for its 1019
        String[][] commands = {
                {"key_system_control_settime", "time set 2024-6-1  "},
                {"format_disk_sd2", "disk formatted sd2"},
                {"key_system_control_gsensor", "gsensor calibrated"},
                {"key_system_control_restore", "defaults restored"},
                {"key_system_control_restart", "restarted"},
        };
        // Commands run strictly one after another, because the next row is tapped only once the
        // previous command's line is in the log. This keeps ShadowDialog.getLatestDialog()
        // pointing at the dialog the current tap just opened.
        for (final String[] c : commands) {
            click(f, c[0]);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The set-time dialog holds a DatePicker whose months are zero-based, so month 5 is
            // the sixth month, which matches the 6 in the expected log line.
            if (c[0].endsWith("settime")) {
                ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 5, 1);
            }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // c[1] is used twice: as the label waitFor reports and as the text searched for in the
            // recorder's log.
            RecorderRule.waitFor(c[1], 5000, () -> device.log().contains(c[1]));
        }

        File firmware = device.tmp.newFile("fw.bin");
        byte[] bytes = new byte[5000];
        // Seeding Random with 1 gives the same 5000 bytes on every run, so a failure repeats. The
        // 5000 shows up again in the expected log line as both the received size and the declared
        // size.
        new Random(1).nextBytes(bytes);
        Files.write(firmware.toPath(), bytes);
        click(f, "key_system_control_upgrade");
        // Tapping upgrade starts an activity for result. The test answers that same intent with
        // RESULT_OK and a file: URI to the temporary file, as a picked file would be returned.
        Intent chooser = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(firmware)));
        final String done = f.getString(R.string.send_upgrade_file_finished);
        RecorderRule.waitFor("the upgrade", 10000, () -> done.equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the progress dialog is still the latest dialog. A progress of 100
        // against a max of 100 means the bar ended full.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertEquals(100, progress.getMax());
        // the app is done once it has sent the file; the recorder may still be storing it
        RecorderRule.waitFor("the stored upgrade", 5000, () -> device.log().contains("upgrade fw.bin 5000 bytes (filesize 5000)"));
        // The recorder keeps the file under its data folder as upgrade/<name>, and a byte-for-byte
        // match shows that no chunk was lost or reordered.
        assertArrayEquals(bytes, Files.readAllBytes(new File(device.data, "upgrade/fw.bin").toPath()));
        // Drives the remaining lifecycle steps so the activity ends before the test returns.
        screen.pause().stop().destroy();
    }

    /** A tap on the preference's row in the fragment's list. */
    static void click(PreferenceFragment f, String key) {
        // android.R.id.list is the id of the ListView a PreferenceFragment shows.
        click((ListView) f.getView().findViewById(android.R.id.list), f.findPreference(key), key);
    }

    /**
     * Rows are matched by identity, not by key, and performItemClick goes through the list's
     * item-click handling just as a tap does. Only rows the adapter currently lists can be found;
     * anything else ends in the AssertionError naming the key.
     */
    public static void click(ListView list, Preference preference, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }
}
