/*
 * Groups what the app knows about the connected device into one mutable holder, with one public
 * field per protocol block. The blocks are created with the holder and filled in place, so other
 * code can keep references to them across updates. Only the connection flag is private:
 * StatusInfo, as an inner class, writes it through its outer instance, while the other blocks are
 * static and carry no link back.
 */
package com.zensarix.recoder.network;

/**
 * Device state read with 1009 (statusInfo) and 1010 (the other blocks), and written back with
 * 1011. Each block's type is its number on the wire: image 1, gsensor 2, disk 4, key 7.
 */
public class DeviceStatusInfo {
    // One flag for this object and its statusInfo.
    private boolean mDeviceConnected;

    /**
     * Each block starts with Java defaults, false, 0 and null strings, except userODS, which
     * starts as a non-null string.
     */
    public SysInfo deviceInfo = new SysInfo();
    public DeviceImageInfo deviceImageInfo = new DeviceImageInfo();
    public GSensorInfo gSensorInfo = new GSensorInfo();
    public DiskSetInfo diskSetInfo = new DiskSetInfo();
    public BLKeyInfo mBLKeyInfo = new BLKeyInfo();
    public StatusInfo statusInfo = new StatusInfo();

    public DeviceStatusInfo() {
    }

    public void setDeviceConnected(boolean connected) {
        mDeviceConnected = connected;
    }

    public boolean isDeviceConnected() {
        return mDeviceConnected;
    }

    /** 1009 reply. Inner class, so setDeviceConnected sets the outer flag. */
    public class StatusInfo {
        public boolean isRecord;
        public boolean isDiskExist;
        public int diskSize;
        public int diskUsed;
        public int battery;

        public void setDeviceConnected(boolean connected) {
            DeviceStatusInfo.this.setDeviceConnected(connected);
        }
    }

    /** 1010 sysinfo. */
    public static class SysInfo {
        public String sn;
        public String devType;
        public String hwVersion;
        public String swVersion;
        public String releaseDate;
    }

    /** 1010/1011 imageset. */
    public static class DeviceImageInfo {
        /**
         * Final, so every instance carries the same block number and it cannot change when the
         * block is written back.
         */
        public final int type = 1;
        public int mainRes;
        public int subRes;
        public int quality;
        public int encType;
        public boolean isTimeODSOpen;
        public String userODS = "";
    }

    /** 1010/1011 gsensorset. */
    public static class GSensorInfo {
        public final int type = 2;
        public boolean enabled;
        public int level;
    }

    /** 1010/1011 diskset; packageTime in seconds. */
    public static class DiskSetInfo {
        public final int type = 4;
        public boolean isOverWrite;
        public int packageTime;
        public int recoderMode;
        public boolean enableAudio;
    }

    /** 1010/1011 keyset. */
    public static class BLKeyInfo {
        public final int type = 7;
        public int keyAction;
        public int videoLength;
        public int captionSize;
    }
}
