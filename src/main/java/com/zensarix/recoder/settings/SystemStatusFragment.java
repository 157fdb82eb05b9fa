/*
 * Shows device status as read-only preference summaries filled from the SysStatusSetting delivered
 * to onGetSettingsInfo: versions, device id, disks, voltage, temperature, on/off flags, input
 * channels and module states.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.SysStatusSetting;

public class SystemStatusFragment extends MDVRSettingsBaseFragment {


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_mdvr_system_status);
    }

    @Override
    public void onGetSettingsInfo(SettingBase setting) {
        if (setting != null) {
            // The cast relies on initSettingBase having created a SysStatusSetting.
            SysStatusSetting status = (SysStatusSetting) setting;

            findPreference("key_system_status_hwv").setSummary(status.mHWver);
            findPreference("key_system_status_swv").setSummary(status.mSWver);
            findPreference("key_system_status_mcu").setSummary(status.mMCUver);
            findPreference("key_system_status_devid").setSummary(status.mDevId);
            findPreference("key_system_status_diskarray").setSummary(status.mDiskArray);

            // mVolt is parsed as a float and divided by 100, e.g. "1235" shows as 12.35; text that
            // is not a number throws NumberFormatException.
            Float volt = Float.valueOf(status.mVolt) / 100;
            findPreference("key_system_status_voltage").setSummary(String.valueOf(volt));
            findPreference("key_system_status_temperature").setSummary(status.mTemp);

            String onStr = getString(R.string.mdvr_status_on);
            // Only the text "0" shows off; any other value shows on.
            if (status.mAcc.equals("0")) {
                onStr = getString(R.string.mdvr_status_off);
            }
            findPreference("key_system_status_acc").setSummary(onStr);

            onStr = getString(R.string.mdvr_status_on);
            if (status.mLock.equals("0")) {
                onStr = getString(R.string.mdvr_status_off);
            }

            findPreference("key_system_status_lock").setSummary(onStr);
            findPreference("key_system_status_iostatus").setSummary(getIoStatus(status));

            findPreference("key_system_status_gsensor").setSummary(status.mGSensor);
            findPreference("key_system_status_gps").setSummary(status.mGPS);
            findPreference("key_system_status_center1").setSummary(status.mCen1);
            findPreference("key_system_status_center2").setSummary(status.mCen2);
            findPreference("key_system_status_g4").setSummary(status.mG4);
            findPreference("key_system_status_wifi").setSummary(status.mWifi);
        }
    }

    /**
     * Builds one "<1> " or "<0> " token per input channel, from 0 to InCount-1, e.g. three
     * channels with only channel 1 enabled give "<0> <1> <0> "; without device info the text is
     * empty.
     */
    String getIoStatus(SysStatusSetting status) {
        String status_str = "";
        if(mDeviceInfo!=null){
            int count = mDeviceInfo.InCount;
            for (int i = 0; i < count; i++) {
                if (status.isIoChannelEnable(i)) {
                    status_str += "<1> ";
                } else {
                    status_str += "<0> ";
                }
            }
        }
        return status_str;
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new SysStatusSetting();
    }
}
