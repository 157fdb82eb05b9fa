/*
 * Finds devices on the local network that answer ClientCommand info queries, keeps their answers
 * in a CustomMap keyed by IP, and tracks one selected DeviceInfo. startLoading runs a scan on a
 * background thread. The scan gets candidate IPs from AllUitls, probes each with PingIP, waits
 * until the map stops growing, and then remembers the IPs that answered. Listeners are held
 * weakly, and notices from the scan are posted through mHandler so they run on its looper.
 * setDeviceInfo makes a device current and points Config.HOST at its IP.
 */
package com.zensarix.recoder.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.util.AllUitls;
import com.zensarix.recoder.util.NetUtitls;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class DeviceInfoController {

    /**
     * Cleared at the start of each scan and filled by concurrent PingIP threads, kept in
     * myStrComparator order by sortput.
     */
    private CustomMap<String, DeviceInfo> mDeviceInfoList = new CustomMap<String, DeviceInfo>();
    /**
     * IPs that answered in earlier scans; they are left out of the new-IP list and probed one by
     * one on the scan thread.
     */
    private List<String> mSaveOldIpList = new ArrayList<String>();
    private DeviceInfo mDeviceInfo = null;

    private List<WeakReference<OnDeviceInfoListener>> mListenerList = new ArrayList<WeakReference<OnDeviceInfoListener>>();

    /**
     * Read and written under the controller's monitor, so only one scan runs at a time.
     */
    private boolean mLoadingInfo = false;
    private Handler mHandler = new Handler();

    /**
     * 加载设备配置的线程
     */
    class PingIP implements Runnable {
        String IP;
        int PORT;

        public PingIP(String ip, int port) {
            this.IP = ip;
            this.PORT = port;
        }

        @Override
        public void run() {

            ClientCommand cmd = new ClientCommand(IP, PORT);

            DeviceInfo temp = new DeviceInfo();

            // The query with argument 1 comes first, each on a fresh ClientCommand. The query with
            // argument 0 is sent only when the first returns a non-empty devid, and the answer is
            // stored only if it again has a devid.
            temp = cmd.sendGetDeviceInfoCommand(temp, 1);
            if (temp == null || TextUtils.isEmpty(temp.devid))
                return;

            ClientCommand cmd_info = new ClientCommand(IP, PORT);

            temp = cmd_info.sendGetDeviceInfoCommand(temp, 0);
            if (temp == null || TextUtils.isEmpty(temp.devid))
                temp = null;

            if (temp != null) {
                mDeviceInfoList.sortput(IP, temp, myStrComparator());
            }
        }
    }

    /**
     * 设备信息发生变化的通知接口
     */
    public interface OnDeviceInfoListener {
        void onDeviceScanStart();

        void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceInfoList);

        void onDeviceInfoChanged(DeviceInfo deviceInfo);
    }

    private class ScanDevicesStartAction implements Runnable {

        @Override
        public void run() {
            onScanStart();
        }
    }

    private class ScanDevicesEndAction implements Runnable {

        @Override
        public void run() {
            onScanEnd();
        }
    }

    private class InfoUpdateAction implements Runnable {

        DeviceInfo deviceInfo;

        InfoUpdateAction(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void run() {
            setDeviceInfo(deviceInfo);
        }
    }

    public void onScanStart() {
        for (WeakReference<OnDeviceInfoListener> listenerRef : mListenerList) {
            OnDeviceInfoListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDeviceScanStart();
            }
        }
    }

    public void onScanEnd() {
        for (WeakReference<OnDeviceInfoListener> listenerRef : mListenerList) {
            OnDeviceInfoListener listener = listenerRef.get();
            if (listener != null) {
                // Listeners get the live map, not a copy, so a later scan's clear and puts show up
                // in it.
                listener.onDeviceScanEnd(mDeviceInfoList);
            }
        }
    }

    /**
     * Ignores a device with the current devid while Config.StreamType still equals the stream type
     * stored at selection; a new stream type lets the device through, so listeners hear of it
     * again.
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        if (mDeviceInfo != null
                && deviceInfo != null
                && mDeviceInfo.devid != null
                && mDeviceInfo.devid.equals(deviceInfo.devid)
                && Config.StreamType == mDeviceInfo.SelectStreamType) {
            return;
        }

        String key = null;
        // The IP is found by instance in the current map. A null argument, or a DeviceInfo from an
        // earlier scan whose map was cleared, returns here unchanged, because PingIP stores only
        // non-null answers.
        if (TextUtils.isEmpty(key = mDeviceInfoList.keyAsValue(deviceInfo))) {
            return;
        } else {
            Config.HOST = key;
        }

        deviceInfo.SelectStreamType = Config.StreamType;
        mDeviceInfo = deviceInfo;

        for (WeakReference<OnDeviceInfoListener> listenerRef : mListenerList) {
            OnDeviceInfoListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDeviceInfoChanged(deviceInfo);
            }
        }
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public void addListener(OnDeviceInfoListener listener) {
        if (listener == null) {
            return;
        }

        // Listeners are compared by identity; adding one twice does nothing, not even the replay
        // below.
        boolean isConatin = false;

        for (WeakReference<OnDeviceInfoListener> listenerRef : mListenerList) {
            if (listener == listenerRef.get()) {
                isConatin = true;
                break;
            }
        }

        if (!isConatin) {
            mListenerList.add(new WeakReference<OnDeviceInfoListener>(listener));

            // A new listener is brought up to date at once: it gets the current device if any,
            // otherwise scan start while a scan runs, otherwise scan end with a null map.
            if (mDeviceInfo != null) {
                listener.onDeviceInfoChanged(mDeviceInfo);
            } else {
                if (mLoadingInfo) {
                    listener.onDeviceScanStart();
                } else {
                    listener.onDeviceScanEnd(null);
                }
            }
        }
    }

    public void removeListener(OnDeviceInfoListener listener) {
        if (listener == null) {
            return;
        }

        for (WeakReference<OnDeviceInfoListener> listenerRef : mListenerList) {
            if (listener == listenerRef.get()) {
                // Breaking right after remove keeps the for-each iterator off the changed list, so
                // it cannot throw ConcurrentModificationException. Entries whose listeners were
                // collected stay in the list and are skipped by the null checks.
                mListenerList.remove(listenerRef);
                break;
            }
        }
    }

    /**
     * Orders shorter strings first and equal lengths lexicographically, so "x.9" sorts before
     * "x.10", which plain compareTo would put after it.
     */
    public static Comparator myStrComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if (lhs.length() > rhs.length()) {
                    return 1;
                } else if (lhs.length() < rhs.length()) {
                    return -1;
                }
                return lhs.compareTo(rhs);
            }
        };
    }

    public void startLoading(final Context context, boolean refresh) {
        if (refresh || mDeviceInfo == null) {
            if (!NetUtitls.wifiIsOpened(context)) {
                Log.v("DeviceInfoController", "wifi is close!");
                return;
            }

            // Quick check on the caller's thread. The thread below checks again and sets the flag
            // in one synchronized block, so two calls racing past here still start only one scan.
            synchronized (this) {
                if (mLoadingInfo) {
                    return;
                }
            }

            new Thread() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    synchronized (DeviceInfoController.this) {
                        if (mLoadingInfo) {
                            return;
                        }
                        mLoadingInfo = true;
                    }
                    mHandler.post(new ScanDevicesStartAction());

                    AllUitls.initAreaIp(context);
                    List<AreaDeviceBean> area_list = AllUitls.getAllCacheMac(AllUitls.getIPAddressStr(context),
                            NetUtitls.getWifiGateWayAddress(context));
                    if (area_list == null || area_list.size() == 0) {
                        Log.v("DeviceInfoController", "had found no area devices");
                    } else {
                        for (int i = 0; i < area_list.size(); i++) {
                            Log.v("DeviceInfoController", "had found no area devices");
                        }
                    }

                    // Only devices answering in this scan end up in the map, while mDeviceInfo is
                    // kept, so an earlier selection survives.
                    mDeviceInfoList.clear();

                    List<String> list = new ArrayList<String>();

                    for (AreaDeviceBean device : area_list) {
                        String key = device.getIp();

                        // Keeps each IP once and leaves out saved IPs, which are probed separately
                        // below.
                        if (list.indexOf(key) == -1 && mSaveOldIpList.lastIndexOf(key) == -1) {
                            list.add(key);
                        }
                    }

                    if (list.size() > 1) {
                        Object[] array = list.toArray();
                        Arrays.sort(array, myStrComparator());
                        ListIterator<String> it = list.listIterator();
                        for (Object o : array) {
                            it.next();
                            it.set((String) o);
                        }
                    }

                    for (String ip : list) {
                        Log.v("cooRecoder", "area2 device ip ---> " + ip);
                        // Each new IP gets its own thread, so these probes run in parallel and the
                        // scan does not wait for them here.
                        new Thread(new PingIP(ip, Config.PORT)).start();
                    }

                    for (String ip : mSaveOldIpList) {
                        Log.v("cooRecoder", "area2 device ip ---> " + ip);
                        // Saved IPs are probed with run(), one after another on this thread, so
                        // the wait below starts only after each of them has finished.
                        new PingIP(ip, Config.PORT).run();
                    }

                    // wait until the device list has not grown for five seconds
                    int lastSize = mDeviceInfoList.size();
                    // The loop needs five sleeps in a row without growth, and the sleep that saw
                    // growth counts as the first. With growth seen at second 2, count returns to 1
                    // there and the loop stops after second 6; with no growth it stops after
                    // second 5.
                    int count = 0;
                    try {
                        do {
                            Thread.sleep(1000);
                            if (lastSize != mDeviceInfoList.size()) {
                                lastSize = mDeviceInfoList.size();
                                count = 0;
                            }
                        } while (++count < 5);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the scan finishes with whatever
                        // answers have arrived.
                        e.printStackTrace();
                    }

                    // IPs that answered are remembered, so later scans probe them again even if
                    // AllUitls stops reporting them.
                    if (mDeviceInfoList.size() > 0) {
                        for (int i = 0; i < mDeviceInfoList.size(); i++) {
                            String ip = mDeviceInfoList.keyAt(i);
                            if (-1 == mSaveOldIpList.indexOf(ip)) {
                                mSaveOldIpList.add(ip);
                            }
                        }
                    }

                    // With no selection yet, the first entry, the smallest IP under
                    // myStrComparator, is selected on the handler thread.
                    if (mDeviceInfoList.size() > 0 && mDeviceInfo == null) {
                        mHandler.post(new InfoUpdateAction(mDeviceInfoList.valueAt(0)));
                    }

                    // The flag is cleared before the end notice is posted, so a listener reacting
                    // to scan end can start a new scan.
                    synchronized (DeviceInfoController.this) {
                        mLoadingInfo = false;
                    }
                    mHandler.post(new ScanDevicesEndAction());
                }
            }.start();
        }
    }
}
