/*
 * Shows and edits the store settings held in a StoreSetting: pre-record and delay seconds, protect
 * days, a send type, and options for each disk. onCreate loads the screen and makes the fragment
 * the change listener for the top-level fields. onGetSettingsInfo copies a loaded StoreSetting
 * into the widgets and rebuilds one sub-screen per disk. onPreferenceChange writes edits back into
 * mSettingBase, which initSettingBase creates as a StoreSetting, and sets its change flag. The
 * inner DiskSetting builds one disk's sub-screen and writes that screen's edits into its DiskInfo.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.StoreSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StoreSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Each key must exist in pref_mdvr_store, because findPreference looks the widgets up by it
     * and onPreferenceChange dispatches on it.
     */
    static final String KEY_PRE_ALARM = "mdvr_store_prealarm";
    static final String KEY_ALARM_DELAY = "mdvr_store_alarm_delay";
    static final String KEY_ALARM_PROTECT = "mdvr_store_alarm_protect";
    static final String KEY_ALARM_SEND_TYPE = "mdvr_store_alarm_send_type";
    static final String KEY_DISKS_SETTING = "mdvr_store_disk_setting";

    EditTextPreference mPreAlarm;
    EditTextPreference mAlarmDelay;
    EditTextPreference mAlarmProtect;
    ListPreference mAlarmSendType;
    PreferenceCategory mDisksSetting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before the findPreference calls, and each cast holds only if the
        // key names that preference type.
        addPreferencesFromResource(R.xml.pref_mdvr_store);
        mPreAlarm = (EditTextPreference) findPreference(KEY_PRE_ALARM);
        mAlarmDelay = (EditTextPreference) findPreference(KEY_ALARM_DELAY);
        mAlarmProtect = (EditTextPreference) findPreference(KEY_ALARM_PROTECT);
        mAlarmSendType = (ListPreference) findPreference(KEY_ALARM_SEND_TYPE);
        mDisksSetting = (PreferenceCategory)findPreference(KEY_DISKS_SETTING);
        // mDisksSetting gets no listener; it only groups the disk sub-screens.
        mPreAlarm.setOnPreferenceChangeListener(this);
        mAlarmDelay.setOnPreferenceChangeListener(this);
        mAlarmProtect.setOnPreferenceChangeListener(this);
        mAlarmSendType.setOnPreferenceChangeListener(this);
    }

    @Override
    public void onGetSettingsInfo(SettingBase base) {
        if (base != null) {
            // The cast assumes the caller passes a StoreSetting; a null base leaves every widget
            // as it was.
            StoreSetting setting = (StoreSetting) base;
            mAlarmDelay.setSummary(getString(R.string.mdvr_store_summary_with_second, setting.mDelayRecord));
            mAlarmDelay.setText(String.valueOf(setting.mDelayRecord));
            mAlarmProtect.setSummary(getString(R.string.mdvr_store_summary_with_day, setting.mProtectDay));
            mAlarmProtect.setText(String.valueOf(setting.mProtectDay));
            // setValue comes first so getEntry returns the label of the new value; a value that
            // matches no entry value makes getEntry return null.
            mAlarmSendType.setValue(String.valueOf(setting.mSendType));
            mAlarmSendType.setSummary(mAlarmSendType.getEntry());
            mPreAlarm.setSummary(getString(R.string.mdvr_store_summary_with_second, setting.mPreRecord));
            mPreAlarm.setText(String.valueOf(setting.mPreRecord));
            // updateDiskSize is called only when device info is known and reports at least one
            // disk; otherwise mDisks is used as loaded.
            if(mDeviceInfo != null && mDeviceInfo.DiskCount > 0)
                setting.updateDiskSize(mDeviceInfo.DiskCount);
            // each DiskSetting adds its own screen to mDisksSetting
            mDisksSetting.removeAll();
            // Each constructor adds its screen and registers itself as listener, so the instances
            // need no field. Disks with mIndex 0 and 1 give screens keyed disk_0 and disk_1.
            for(StoreSetting.DiskInfo info : setting.mDisks) {
                new DiskSetting(info);
            }
        }
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new StoreSetting();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            // Edit-text and list preferences pass the new value as a String, so each numeric field
            // is parsed with parseInt; returning true lets the preference keep the new value.
            String key = preference.getKey();
            StoreSetting store = (StoreSetting)mSettingBase;
            if(key.equals(KEY_ALARM_DELAY)) {
                store.mDelayRecord = Integer.parseInt((String) newValue);
                mAlarmDelay.setSummary(getString(R.string.mdvr_store_summary_with_second, store.mDelayRecord));
            } else if(key.equals(KEY_ALARM_PROTECT)) {
                store.mProtectDay = Integer.parseInt((String) newValue);
                mAlarmProtect.setSummary(getString(R.string.mdvr_store_summary_with_day, store.mProtectDay));
            } else if(key.equals(KEY_ALARM_SEND_TYPE)) {
                store.mSendType = Integer.parseInt((String) newValue);
                mAlarmSendType.setValue(String.valueOf(store.mSendType));
                mAlarmSendType.setSummary(mAlarmSendType.getEntry());
            } else if(key.equals(KEY_PRE_ALARM)) {
                store.mPreRecord = Integer.parseInt((String) newValue);
                mPreAlarm.setSummary(getString(R.string.mdvr_store_summary_with_second, store.mPreRecord));
            }
            // The flag is set for any key that reaches here, including one that matches no branch.
            store.mIsChanged = true;
            return true;
        } catch (NumberFormatException e) {
            // Text that is not a number is refused, and the preference keeps its value.
            return false;
        }
    }

    /**
     * mDisk is the same DiskInfo object taken from setting.mDisks, so edits made here change that
     * list directly. Disk edits set only the DiskInfo flag, not mIsChanged.
     */
    class DiskSetting implements Preference.OnPreferenceChangeListener{
        StoreSetting.DiskInfo mDisk;
        /**
         * These are the bare keys in the disk XML. The constructor appends the disk index so keys
         * differ between disk screens, and the listener matches them by prefix.
         */
        static final String KEY_DISK_USAGE = "store_usage_disk_";
        static final String KEY_DISK_LOCK = "store_alarm_lock_disk_";
        static final String KEY_DISK_STDSIZE = "store_alarm_stdsize_disk_";
        static final String KEY_DISK_PRIBLSIZE = "store_alarm_priblsize_disk_";

        ListPreference mUsage;
        SwitchPreference mLocked;
        EditTextPreference mStdSize;
        ListPreference mPriblSize;

        DiskSetting(StoreSetting.DiskInfo info) {
            mDisk = info;
            PreferenceManager pm = getPreferenceManager();
            PreferenceScreen rootScreen = null;
            try {
                // inflateFromResource is hidden, so it is called through reflection
                Method method = pm.getClass().getMethod("inflateFromResource", Context.class,
                        int.class, PreferenceScreen.class);
                // With null as the root, the call builds and returns a new PreferenceScreen from
                // the disk XML.
                rootScreen = (PreferenceScreen) method.invoke(pm, getActivity(), R.xml.pref_mdvr_store_disk, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The title gets a 1-based number while the key keeps the 0-based index: mIndex 2
            // gives a title formatted with 3 and the key disk_2.
            rootScreen.setTitle(getString(R.string.mdvr_disk_title, mDisk.mIndex + 1));
            rootScreen.setKey("disk_" + mDisk.mIndex);
            mDisksSetting.addPreference(rootScreen);

            mUsage = (ListPreference)rootScreen.findPreference(KEY_DISK_USAGE);
            // The key is renamed only after the lookup, because findPreference needs the bare XML
            // key.
            mUsage.setKey(KEY_DISK_USAGE + mDisk.mIndex);
            mUsage.setOnPreferenceChangeListener(this);
            mUsage.setValue(String.valueOf(mDisk.mDiskType));
            mUsage.setSummary(mUsage.getEntry());

            mLocked = (SwitchPreference)rootScreen.findPreference(KEY_DISK_LOCK);
            mLocked.setKey(KEY_DISK_LOCK + mDisk.mIndex);
            mLocked.setOnPreferenceChangeListener(this);
            mLocked.setChecked(mDisk.mAlmRecLockEn);

            mStdSize = (EditTextPreference)rootScreen.findPreference(KEY_DISK_STDSIZE);
            mStdSize.setKey(KEY_DISK_STDSIZE + mDisk.mIndex);
            mStdSize.setOnPreferenceChangeListener(this);
            // The summary shows only the bare number, with no unit string.
            mStdSize.setSummary(String.valueOf(mDisk.mStdPartSize));
            mStdSize.setText(String.valueOf(mDisk.mStdPartSize));

            mPriblSize = (ListPreference)rootScreen.findPreference(KEY_DISK_PRIBLSIZE);
            mPriblSize.setKey(KEY_DISK_PRIBLSIZE + mDisk.mIndex);
            mPriblSize.setOnPreferenceChangeListener(this);
            mPriblSize.setValue(String.valueOf(mDisk.mPriblksize));
            mPriblSize.setSummary(mPriblSize.getEntry());
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                String key = preference.getKey();
                // startsWith is used because keys carry the index suffix, as in
                // store_usage_disk_1. No prefix begins another, so the order of the branches does
                // not matter.
                if(key.startsWith(KEY_DISK_USAGE)) {
                    mDisk.mDiskType = Integer.parseInt((String)newValue);
                    mUsage.setValue(String.valueOf(mDisk.mDiskType));
                    mUsage.setSummary(mUsage.getEntry());
                } else if(key.startsWith(KEY_DISK_LOCK)) {
                    // A SwitchPreference passes a Boolean, so this branch needs no parsing and
                    // cannot throw NumberFormatException.
                    mDisk.mAlmRecLockEn = (Boolean)newValue;
                } else if(key.startsWith(KEY_DISK_STDSIZE)) {
                    mDisk.mStdPartSize = Integer.parseInt((String)newValue);
                    mStdSize.setSummary(String.valueOf(mDisk.mStdPartSize));
                    mStdSize.setText(String.valueOf(mDisk.mStdPartSize));
                } else if(key.startsWith(KEY_DISK_PRIBLSIZE)) {
                    mDisk.mPriblksize = Integer.parseInt((String) newValue);
                    mPriblSize.setValue(String.valueOf(mDisk.mPriblksize));
                    mPriblSize.setSummary(mPriblSize.getEntry());
                }
                mDisk.isChanged = true;
                return true;
            } catch (NumberFormatException e) {
                // Text that is not a number is refused, and the preference keeps its value.
                return false;
            }
        }
    }
}
