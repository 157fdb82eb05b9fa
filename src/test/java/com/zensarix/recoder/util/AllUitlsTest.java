/*
 * Checks AllUitls.getAllCacheMac against an ARP table written to a temporary file and pointed to
 * through the static AllUitls.sArpPath. The expected list shows the gateway put first, only
 * neighbours on the own subnet with a complete entry kept, duplicates and the own address dropped,
 * and a missing file handled without an exception.
 */
package com.zensarix.recoder.util;

import com.zensarix.recoder.model.AreaDeviceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AllUitlsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gatewayFirstThenCompleteNeighboursOfTheOwnSubnetWithoutTheOwnAddress() throws Exception {
        File arp = tmp.newFile("arp");
        Files.write(arp.toPath(), Arrays.asList(
                "IP address       HW type     Flags       HW address            Mask     Device",
                "192.168.42.7     0x1         0x2         aa:bb:cc:00:00:07     *        wlan0",
                "192.168.42.100   0x1         0x2         aa:bb:cc:00:00:64     *        wlan0",
                "192.168.42.1     0x1         0x2         aa:bb:cc:00:00:01     *        wlan0",
                "192.168.42.9     0x1         0x0         00:00:00:00:00:00     *        wlan0",
                "192.168.43.5     0x1         0x2         aa:bb:cc:00:01:05     *        wlan0",
                "192.168.42.3     0x1         0x6         aa:bb:cc:00:00:03     *        wlan0",
                "192.168.42.7     0x1         0x2         aa:bb:cc:00:00:07     *        wlan0"));
        // sArpPath is static and shared by every caller, so it is saved here and restored in
        // finally; other tests then see the usual path even when an assertion fails.
        String saved = AllUitls.sArpPath;
        AllUitls.sArpPath = arp.getPath();
        try {
            assertEquals(Arrays.asList("192.168.42.1", "192.168.42.7", "192.168.42.3"),
                    ips(AllUitls.getAllCacheMac("192.168.42.100", "192.168.42.1")));

            AllUitls.sArpPath = new File(tmp.getRoot(), "missing").getPath();
            assertEquals(Arrays.asList("127.0.0.1"), ips(AllUitls.getAllCacheMac("127.0.0.1", "127.0.0.1")));
        } finally {
            AllUitls.sArpPath = saved;
        }
    }

    private static List<String> ips(List<AreaDeviceBean> list) {
        List<String> ips = new ArrayList<>();
        for (AreaDeviceBean bean : list) {
            ips.add(bean.getIp());
        }
        return ips;
    }
}
