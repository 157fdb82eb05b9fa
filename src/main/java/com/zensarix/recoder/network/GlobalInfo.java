/*
 * Holds app-wide connection state, namely the selected device and the current and last network
 * IDs, and builds the local media directory for the selected device.
 */
package com.zensarix.recoder.network;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class GlobalInfo {
    Context mContext;
    public DeviceStatusInfo deviceStatusInfo;
    String mCurrentDevice;
    int mLastConnectNetworkID;
    int mCurrentNetworkID;

    public GlobalInfo(Context context) {
        mContext = context;
        deviceStatusInfo = new DeviceStatusInfo();
    }

    /**
     * Path is external storage/Android/data/<package>/files, plus a subfolder named after the
     * current device when one is set; e.g. device "A1" gives .../files/A1.
     */
    public File getLocalMediaDir() {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data");
        dir = new File(dir, mContext.getPackageName());
        dir = new File(dir, "files");
        if (!TextUtils.isEmpty(mCurrentDevice)) {
            dir = new File(dir, mCurrentDevice);
        }

        // Only when the directory is first created is an empty .nomedia file added, which tells
        // Android's media scanner to skip it; if that file can't be made, the error is printed and
        // the directory is still returned.
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                new File(dir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }

    public int getLastConnectNetworkID() {
        return mLastConnectNetworkID;
    }

    public void setLastConnectNetworkID(int mLastConnectNetworkID) {
        this.mLastConnectNetworkID = mLastConnectNetworkID;
    }

    public void setCurrentDevice(String deviceSn) {
        mCurrentDevice = deviceSn;
    }

    public String getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentNetworkID(int networkID) {
        mCurrentNetworkID = networkID;
    }

    public int getCurrentNetworkID() {
        return mCurrentNetworkID;
    }
}
