package com.zensarix.recoder.activity;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void mainActivityComesUpWithTabsHeaderAndTheFoundDevice() throws Exception {
        // setup takes the activity through create, start and resume. The scan runs in the
        // background, so the spinner is polled later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // Each label is passed as the assertion message, so a failure names the tab whose title is
        // wrong.
        String[] titles = {"camera", "album", "settings", "tab_about"};
        int[] ids = {R.string.camera, R.string.album, R.string.settings, R.string.tab_about};
        for (int i = 0; i < ids.length; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.txt_tab);
            assertEquals(titles[i], activity.getString(ids[i]), title.getText().toString());
        }
        // Both header controls show on the camera tab at startup.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnHeadRefresh).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.StreamType).getVisibility());

        final Spinner devices = activity.findViewById(R.id.spinnerdevlist);
        RecorderRule.waitFor("the scan", 20000, () -> devices.getCount() > 0);
        // The entry has the form devid(host). The device found becomes the selection, and
        // Config.HOST takes its host.
        assertEquals("DEV0001(127.0.0.1)", devices.getSelectedItem());
        assertEquals("127.0.0.1", Config.HOST);
        assertNotNull(activity.getDeviceInfoCountroller().getDeviceInfo());
        // The screen is destroyed before the rule stops the recorder, so no scan is left running
        // against it.
        controller.pause().stop().destroy();
    }
}
