/*
 * Builds the PTZ settings page, with one nested screen per video channel, each holding a protocol
 * list and two numeric fields. onCreate loads the root screen. onGetSettingsInfo sizes the channel
 * list to the device, clears the root and creates a PTZChannelPref for each channel. Each
 * PTZChannelPref inflates a channel sub-screen, gives its keys a channel suffix, fills the rows
 * from its PTZChannel and writes parsed edits back into it, setting isChanged.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.PTZSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PTZSettingFragment extends MDVRSettingsBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same root resource as the motion-detect page; channel screens are appended
        // under it.
        addPreferencesFromResource(R.xml.pref_mdvr_rsbase);
    }

    @Override
    public void onGetSettingsInfo(SettingBase base) {
        if (base != null) {
            PTZSetting setting = (PTZSetting) base;
            // Resizes the channel list to the device's video channel count; without device info,
            // or with a count of zero, the list size is left as it is.
            if (mDeviceInfo != null && mDeviceInfo.VChnCount > 0) {
                setting.updateChannelSize(mDeviceInfo.VChnCount);
            }

            // Clearing first keeps reloads from duplicating channel screens.
            getPreferenceScreen().removeAll();

            for (PTZSetting.PTZChannel ch : setting.mChannels) {
                // The object is not stored; it stays reachable as the listener of its three rows.
                new PTZChannelPref(ch);
            }

        }
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new PTZSetting();
    }

    /**
     * Binds one channel's protocol list and two numeric fields to a PTZChannel.
     */
    class PTZChannelPref implements Preference.OnPreferenceChangeListener {
        /**
         * Used as prefixes: the constructor appends "_" and the channel index, and
         * onPreferenceChange matches with startsWith.
         */
        final static String KEY_PROTOCOL = "key_ptz_channel_protocol";
        final static String KEY_NUMBER = "key_prt_channel_number";
        final static String KEY_PERSET = "key_prt_channel_perset";

        PTZSetting.PTZChannel mChannel;
        ListPreference mProtocal;
        EditTextPreference mNumb;
        EditTextPreference mPerset;

        public PTZChannelPref(PTZSetting.PTZChannel channel) {
            mChannel = channel;
            PreferenceManager pm = getPreferenceManager();
            PreferenceScreen screen = null;
            try {
                Method method = pm.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
                // Inflates a detached copy of the channel resource through the reflected
                // inflateFromResource; the null root makes it return a new screen.
                screen = (PreferenceScreen) method.invoke(pm, getActivity(), R.xml.pref_mdvr_ptz_channel, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Shown one-based, so index 0 gets a title formatted with 1.
            screen.setTitle(getString(R.string.mdvr_channel_title, mChannel.mIndex + 1));
            screen.setKey("ptz_channel_" + mChannel.mIndex);
            getPreferenceScreen().addPreference(screen);

            // bind components
            mProtocal = (ListPreference) screen.findPreference(KEY_PROTOCOL);
            mProtocal.setKey(KEY_PROTOCOL + "_" + mChannel.mIndex);
            mProtocal.setOnPreferenceChangeListener(this);

            mNumb = (EditTextPreference) screen.findPreference(KEY_NUMBER);
            mNumb.setKey(KEY_NUMBER + "_" + mChannel.mIndex);
            mNumb.setOnPreferenceChangeListener(this);

            mPerset = (EditTextPreference) screen.findPreference(KEY_PERSET);
            mPerset.setKey(KEY_PERSET + "_" + mChannel.mIndex);
            mPerset.setOnPreferenceChangeListener(this);

            // Fills all three rows from the model once their listeners are attached.
            updateProtocal();
            updateNumb();
            updatePerset();
        }

        void updateProtocal() {
            // The protocol integer becomes the list value as a string, and the summary shows the
            // matching entry label.
            mProtocal.setValue(String.valueOf(mChannel.mProtocol));
            mProtocal.setSummary(mProtocal.getEntry());
        }

        void updateNumb() {
            mNumb.setText(String.valueOf(mChannel.mNumber));
            mNumb.setSummary(String.valueOf(mChannel.mNumber));
        }

        void updatePerset() {
            mPerset.setText(String.valueOf(mChannel.mPerset));
            mPerset.setSummary(String.valueOf(mChannel.mPerset));
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                String key = preference.getKey();
                if (key.startsWith(KEY_PROTOCOL)) {
                    mChannel.mProtocol = Integer.parseInt((String) newValue);
                    updateProtocal();
                } else if (key.startsWith(KEY_NUMBER)) {
                    mChannel.mNumber = Integer.parseInt((String) newValue);
                    updateNumb();
                } else if (key.startsWith(KEY_PERSET)) {
                    mChannel.mPerset = Integer.parseInt((String) newValue);
                    updatePerset();
                }
                // Every accepted change flags the channel, including a key that none of the
                // branches match.
                mChannel.isChanged = true;
                return true;
            } catch (NumberFormatException e) {
                // Text that is not a number is refused, and the preference keeps its value.
                return false;
            }
        }
    }
}
