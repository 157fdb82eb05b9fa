/*
 * Checks, against the recorder that RecorderRule runs, that a status request fills the inner
 * statusInfo and that the outer DeviceStatusInfo reports the connection. It checks both while the
 * recorder answers and after it has stopped.
 */
package com.zensarix.recoder.network;

import com.zensarix.recoder.RecorderRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusInfoTest {
    @Rule
    public RecorderRule device = new RecorderRule();

    @Test
    public void statusRequestSetsTheConnectedFlagSeenByTheOuterObject() {
        DeviceStatusInfo info = new DeviceStatusInfo();
        assertNotNull(new ClientCommand("127.0.0.1", 5677).getDeviceStatusInfo(info.statusInfo));
        assertTrue(info.isDeviceConnected());
        assertTrue(info.statusInfo.isDiskExist);
        assertTrue(info.statusInfo.diskSize > 0);

        // With the recorder stopped, the same request returns null, and the same object must now
        // report itself disconnected.
        device.recorder.stop();
        assertNull(new ClientCommand("127.0.0.1", 5677).getDeviceStatusInfo(info.statusInfo));
        assertFalse(info.isDeviceConnected());
    }
}
