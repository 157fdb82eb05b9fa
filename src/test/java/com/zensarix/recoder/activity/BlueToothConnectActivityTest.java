/*
 * Checks the messages BlueToothConnectActivity shows in connect_msg. While the Recorder runs, the
 * text changes from the start message to the finish message. An activity opened after the Recorder
 * stops shows the error message instead.
 */
package com.zensarix.recoder.activity;

import android.app.Activity;
import android.widget.TextView;

import com.zensarix.recoder.R;
import com.zensarix.recoder.RecorderRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueToothConnectActivityTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void showsThePairingProgressAndResult() throws Exception {
        // the recorder answers 1012 with "in progress", then half a second later "done"
        Activity pairing = Robolectric.buildActivity(BlueToothConnectActivity.class).setup().get();
        expectMessage(pairing, R.string.bluetooth_connect_start);
        expectMessage(pairing, R.string.bluetooth_connect_finish);

        // The Recorder is stopped before the second activity is built, so that activity's pairing
        // request finds no one to answer.
        device.recorder.stop();
        expectMessage(Robolectric.buildActivity(BlueToothConnectActivity.class).setup().get(),
                R.string.bluetooth_connect_error);
    }

    static void expectMessage(final Activity activity, int text) throws Exception {
        final String message = activity.getString(text);
        final TextView shown = activity.findViewById(R.id.connect_msg);
        // The expected text is resolved from the activity's resources, and the view is polled for
        // up to 5 seconds because the reply arrives on a background thread.
        RecorderRule.waitFor(message, 5000, () -> message.equals(shown.getText().toString()));
    }
}
