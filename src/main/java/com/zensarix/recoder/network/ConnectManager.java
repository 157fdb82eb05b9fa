/*
 * Coordinates Wi-Fi discovery of, and connection to, device access points, and reports the result
 * to registered listeners. Blocking scans and connects run on new threads, which post their
 * results to mMainHandler. The handler then updates mState, calls listeners and shows dialogs on
 * the thread that built the manager. resume checks whether the phone already sits on a matching
 * network and otherwise starts a scan, while pause re-enables the network that was active before.
 * GlobalInfo holds the network IDs and device name shared by resume, pause and the getters.
 */
package com.zensarix.recoder.network;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zensarix.recoder.util.NetUtitls;
import com.zensarix.recoder.widget.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConnectManager {
    /**
     * Message codes for mMainHandler; each worker result arrives as one of them.
     */
    private static final int MSG_CONNECT_SUCCESS = 16;
    private static final int MSG_CONNECT_FAILURE = 17;
    private static final int MSG_SCAN_RESULT = 18;

    private static ConnectManager sConnectManager;

    private Context mContext;
    private WifiManager mWifiManager;
    /**
     * Set directly by the public calls and by the handler methods; scan reads it so it does not
     * start a second scan.
     */
    private ConnectState mState = ConnectState.NONE;
    private List<OnConnectListener> mListenerList;
    private GlobalInfo mGlobalInfo;
    public enum ConnectState {
        NONE, SCANNING, CONNECTING, CONNECTED,
    }

    public ConnectManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mListenerList = new ArrayList<>();
        mGlobalInfo = new GlobalInfo(context);
    }

    /**
     * Replaces the shared instance when none exists, when its context is null, or when the caller
     * has a different application context. Otherwise it returns the existing instance together
     * with its state and listeners.
     */
    public static ConnectManager newInstance(Context context) {
        if (sConnectManager == null || sConnectManager.getContext() == null ||
                sConnectManager.getContext().getApplicationContext() != context.getApplicationContext()) {
            sConnectManager = new ConnectManager(context);
        }
        return sConnectManager;
    }

    /**
     * Returns whatever instance exists, which is null before the first newInstance(Context) and
     * after destory.
     */
    public static ConnectManager newInstance() {
        return sConnectManager;
    }

    private Context getContext() {
        return mContext;
    }

    public static void destory() {
        if (sConnectManager != null){
            sConnectManager = null;
        }
    }

    /**
     * A listener added while already connected gets onSuccess at once, so a late registrant does
     * not miss the event.
     */
    public void register(OnConnectListener listener) {
        mListenerList.add(listener);
        if (mState == ConnectState.CONNECTED) {
            listener.onSuccess();
        }
    }

    public void unregister(OnConnectListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * Sets CONNECTING at once, then runs the blocking NetUtitls call on a new thread. Only the
     * handler, on its own thread, later moves the state to CONNECTED or NONE.
     */
    public void connect(final String ssid) {
        mState = ConnectState.CONNECTING;
        new Thread() {
            @Override
            public void run() {
                if (NetUtitls.connectNetwork(mContext, ssid)) {
                    mMainHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
                } else {
                    mMainHandler.obtainMessage(MSG_CONNECT_FAILURE).sendToTarget();
                }
            }
        }.start();
    }

    private void handleSuccess() {
        mState = ConnectState.CONNECTED;
        for (OnConnectListener listener : mListenerList) {
            listener.onSuccess();
        }
    }

    private void handleFailure() {
        mState = ConnectState.NONE;
        for (OnConnectListener listener : mListenerList) {
            listener.onFailure();
        }
    }

    /**
     * The scan dialog is shown on the calling thread before the worker starts. The worker places
     * the matching SSIDs in msg.obj for handleEndScan.
     */
    private void handleStartScan(Activity activity) {
        mState = ConnectState.SCANNING;
        DialogHelper.showScanWifi(activity);
        new Thread() {
            @Override
            public void run() {
                Message msg = mMainHandler.obtainMessage(MSG_SCAN_RESULT);
                msg.obj = NetUtitls.scanOurWifiAP((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
                msg.sendToTarget();
            }
        }.start();
    }

    /**
     * Resets the state so scan can start again, logs each SSID, and picks the no-device or list
     * dialog; a null result is treated like an empty one.
     */
    private void handleEndScan(List<String> wifiList) {
        mState = ConnectState.NONE;
        for (int i = 0; wifiList != null && i < wifiList.size(); i++) {
            Log.d("ConnectManager", "wifi ssid ---> " + wifiList.get(i));
        }
        if (wifiList == null || wifiList.isEmpty()) {
            // mContext here is the Activity that scan() or resume() stored.
            DialogHelper.showNoDevice(mContext);
        } else {
            DialogHelper.showWifiList(mContext, wifiList);
        }
    }

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the manager; the worker threads rely on this to hand results back.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_SUCCESS:
                    handleSuccess();
                    break;
                case MSG_CONNECT_FAILURE:
                    handleFailure();
                    break;
                case MSG_SCAN_RESULT:
                    handleEndScan((List<String>) msg.obj);
                    break;
            }
        }
    };

    /**
     * Records the active Wi-Fi network as the one pause restores, and marks it as current only
     * when its SSID passes isOurWifi. Surrounding quotes from getSSID are stripped, so "\"cam\""
     * is checked as cam. On a match the state becomes CONNECTED at once, and listeners are told
     * later through the handler.
     */
    public void initLastNetworkID() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Cleared first, so a non-matching network leaves the current ID invalid and pause can
        // then restore the last one.
        mGlobalInfo.setCurrentNetworkID(WifiConfiguration.INVALID_NETWORK_ID);
        if (wifiInfo != null) {
            mGlobalInfo.setLastConnectNetworkID(wifiInfo.getNetworkId());
            String ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            Log.d("ConnectManager", "ssid ---> " + ssid);
            if (NetUtitls.isOurWifi(ssid)) {
                mGlobalInfo.setCurrentDevice(ssid);
                mGlobalInfo.setCurrentNetworkID(wifiInfo.getNetworkId());
                mState = ConnectState.CONNECTED;
                mMainHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
            }
        } else {
            mGlobalInfo.setLastConnectNetworkID(WifiConfiguration.INVALID_NETWORK_ID);
        }
    }

    public interface OnConnectListener {
        void onSuccess();

        void onFailure();
    }

    public void scan(Activity activity) {
        mContext = activity;
        if (mState != ConnectState.SCANNING) {
            handleStartScan(activity);
        }
    }

    /**
     * Storing the Activity in mContext lets handleEndScan show dialogs on it. The state is reset
     * before initLastNetworkID, so the check below sees only what that call set; CONNECTED skips
     * the scan.
     */
    public void resume(Activity activity) {
        mContext = activity;
        mState = ConnectState.NONE;
        initLastNetworkID();
        Log.d("ConnectManager", "resume state ---> " + mState);
        if (mState == ConnectState.NONE) {
            handleStartScan(activity);
        }
    }

    public void pause() {
        // Re-enables the earlier network only when one was recorded and it differs from the device
        // network, so a network that already matches is left alone.
        if ((mGlobalInfo.getCurrentNetworkID() != mGlobalInfo.getLastConnectNetworkID()) && (mGlobalInfo.getLastConnectNetworkID() != WifiConfiguration.INVALID_NETWORK_ID)) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifiManager.enableNetwork(mGlobalInfo.getLastConnectNetworkID(), true);
        }
        mState = ConnectState.NONE;
    }

    public File getLocalMediaDir(){
        return mGlobalInfo.getLocalMediaDir();
    }

    public DeviceStatusInfo getDeviceStatus(){
        return mGlobalInfo.deviceStatusInfo;
    }

    public ConnectState getState(){
        return mState;
    }

    public String getDeviceName(){
        return mGlobalInfo.getCurrentDevice();
    }

}
