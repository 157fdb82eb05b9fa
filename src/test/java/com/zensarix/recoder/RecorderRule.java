package com.zensarix.recoder;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import device.Recorder;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a test: the recorder stand-in on a copy of stubs/device/sample at 127.0.0.1,
 * the phone's Wi-Fi address and gateway at 127.0.0.1, and Config.HOST at "127.0.0.1".
 */
public class RecorderRule extends ExternalResource {
    /**
     * The folder is created and deleted by hand rather than registered as a rule. That way it
     * exists before copy writes into it, and it is removed only after the Recorder has stopped.
     */
    public final TemporaryFolder tmp = new TemporaryFolder();
    public File data;
    public Recorder recorder;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        // Each test gets its own copy, so tests may edit or delete files under data without
        // touching the sample.
        data = copy(new File("stubs/device/sample"), tmp.newFolder("device"));
        recorder = new Recorder(data, "127.0.0.1");
        recorder.start();
        setWifi(RuntimeEnvironment.getApplication(), "127.0.0.1", "127.0.0.1");
        // These Config fields are static and outlive a test. Resetting them keeps a host or stream
        // type chosen by one test from carrying into the next.
        Config.HOST = "127.0.0.1";
        Config.StreamType = 0;
    }

    @Override
    protected void after() {
        recorder.stop();
        tmp.delete();
    }

    public static File copy(File from, File to) throws IOException {
        try (Stream<Path> files = Files.walk(from.toPath())) {
            // Files.walk lists a directory before its contents. createDirectories therefore always
            // runs before files are copied into that directory.
            for (Path p : (Iterable<Path>) files::iterator) {
                // Maps each walked path into to. For example, sample/files/a.mp4 becomes
                // to/files/a.mp4, and the walk's first entry, from itself, maps to to.
                Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Files.copy without options fails if the target already exists, so to should
                    // hold nothing that clashes with the source tree.
                    Files.copy(p, target);
                }
            }
        }
        return to;
    }

    /** Phone address and gateway through Robolectric's shadows. */
    public static void setWifi(Context context, String ip, String gateway) throws IOException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Without Wi-Fi enabled, the activity treats the network as off;
        // refreshWithWifiOffOffersExit turns it off to reach the exit dialog.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds each IPv4 address as an int with the first octet in the lowest byte.
        // lowByteFirst builds that form from the dotted text.
        dhcp.ipAddress = lowByteFirst(ip);
        dhcp.gateway = lowByteFirst(gateway);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    static int lowByteFirst(String ip) throws IOException {
        byte[] b = InetAddress.getByName(ip).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /** The recorder's control.log, "" until it logs its first command. */
    public String log() throws IOException {
        File f = new File(data, "control.log");
        // Read as US-ASCII. A missing file reads as nothing logged yet.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII) : "";
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs every task queued on the main looper. Results that background threads post
            // to the UI are therefore applied before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline. It is always tried at least once, and
            // a condition that turns true on the last pass still succeeds.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The short sleep gives the Recorder and the app's worker threads time to make
            // progress between looper steps.
            Thread.sleep(20);
        }
    }
}
