/*
 * Builds the motion-detect alarm settings page, with one nested preference screen per video
 * channel, and copies what the user edits back into that channel's DetectAlarm object. onCreate
 * loads the root screen. When handed a setting, onGetSettingsInfo sizes the channel list to the
 * device, clears the root and creates a MotionDetectChannelPref for each channel. Each
 * MotionDetectChannelPref inflates a channel sub-screen and gives its keys a per-channel suffix.
 * It then fills the rows from the model and listens for changes. Each accepted change is parsed
 * into the model and sets the channel's isChanged flag.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.MotionDetectSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MotionDetectSettingFragment extends MDVRSettingsBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the root screen that the channel screens are appended to; getPreferenceScreen in
        // onGetSettingsInfo and in each channel object relies on it.
        addPreferencesFromResource(R.xml.pref_mdvr_rsbase);
    }

    @Override
    public void onGetSettingsInfo(SettingBase base) {
        // A null setting leaves the current screen as it is.
        if (base != null) {
            MotionDetectSetting setting = (MotionDetectSetting) base;
            // Resizes the channel list to the device's video channel count so there is one screen
            // per channel. Without device info, or with a count of zero, the setting's own list
            // size is kept.
            if (mDeviceInfo != null && mDeviceInfo.VChnCount > 0) {
                setting.updateChannelSize(mDeviceInfo.VChnCount);
            }

            // Clearing first keeps repeated loads from stacking duplicate channel screens.
            getPreferenceScreen().removeAll();
            for (MotionDetectSetting.DetectAlarm item : setting.mChannels) {
                // The fragment keeps no reference to this object; it stays reachable as the change
                // listener of the preferences it binds.
                new MotionDetectChannelPref(item);
            }
        }
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new MotionDetectSetting();
    }

    /**
     * Binds one channel's inflated sub-screen to its DetectAlarm, fills the rows from the model
     * and copies edits back into it.
     */
    class MotionDetectChannelPref implements Preference.OnPreferenceChangeListener {

        /**
         * These are base keys as written in the channel resource. The constructor appends "_" and
         * the channel index so that each channel's rows have distinct keys, and onPreferenceChange
         * matches them by prefix.
         */
        final static String KEY_ENABLE = "key_motion_detect_alarm_enable";
        final static String KEY_RECORD = "key_motion_detect_alarm_record";
        final static String KEY_DELAY = "key_motion_detect_alarm_delay";
        final static String KEY_LIMIT = "key_motion_detect_alarm_limit";
        final static String KEY_HOLD = "key_motion_detect_alarm_hold";
        final static String KEY_LINKAGE = "key_motion_detect_alarm_linkage";
        final static String KEY_PREVIEW = "key_motion_detect_alarm_previewchn";

        final static String KEY_SENSITIVITY = "key_motion_detect_sensitivity";

        MotionDetectSetting.DetectAlarm mChannel;

        SwitchPreference mEnable;
        SwitchPreference mRecord;
        EditTextPreference mDelay;
        EditTextPreference mLimit;
        ListPreference mLinkage;


        EditTextPreference mSensitivity;

        public MotionDetectChannelPref(MotionDetectSetting.DetectAlarm channel) {
            this.mChannel = channel;
            PreferenceManager pm = getPreferenceManager();
            PreferenceScreen screen = null;
            try {
                // inflateFromResource is looked up by reflection; with a null root it returns a
                // new screen built from the channel resource instead of adding to the fragment's
                // screen.
                Method method = pm.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
                screen = (PreferenceScreen) method.invoke(pm, getActivity(), R.xml.pref_mdvr_motion_detect_channel, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Channel numbers are shown one-based, so index 0 gets a title formatted with 1.
            screen.setTitle(getString(R.string.mdvr_channel_title, mChannel.mIndex + 1));
            screen.setKey("motion_detect_channel_" + mChannel.mIndex);
            getPreferenceScreen().addPreference(screen);

            mEnable = (SwitchPreference) screen.findPreference(KEY_ENABLE);
            // The key is changed only after findPreference, which looks up the base key. For
            // example, channel 2's switch becomes key_motion_detect_alarm_enable_2.
            mEnable.setKey(KEY_ENABLE + "_" + mChannel.mIndex);
            mEnable.setOnPreferenceChangeListener(this);


            mRecord = (SwitchPreference) screen.findPreference(KEY_RECORD);
            mRecord.setKey(KEY_RECORD + "_" + mChannel.mIndex);
            mRecord.setOnPreferenceChangeListener(this);

            mLimit = (EditTextPreference) screen.findPreference(KEY_LIMIT);
            mLimit.setKey(KEY_LIMIT + "_" + mChannel.mIndex);
            mLimit.setOnPreferenceChangeListener(this);

            mDelay = (EditTextPreference) screen.findPreference(KEY_DELAY);
            mDelay.setKey(KEY_DELAY + "_" + mChannel.mIndex);
            mDelay.setOnPreferenceChangeListener(this);

            mLinkage = (ListPreference) screen.findPreference(KEY_LINKAGE);
            mLinkage.setKey(KEY_LINKAGE + "_" + mChannel.mIndex);
            mLinkage.setOnPreferenceChangeListener(this);


            // The switches are set straight from the model. The numeric and list rows go through
            // the update methods below, which also refresh their summaries.
            mEnable.setChecked(mChannel.mEnable);
            mRecord.setChecked(mChannel.mRecord);

            // The sensitivity row keeps its resource key without a channel suffix; the prefix
            // match in onPreferenceChange still routes it here.
            mSensitivity = (EditTextPreference) screen.findPreference(KEY_SENSITIVITY);
            mSensitivity.setOnPreferenceChangeListener(this);

            // update
            updateLimit();
            updateDelay();
            updateHold();
            updateLinkage();
            updatePreview();
            updateSensitivity();
        }

        void updateHold() {
        }

        void updatePreview() {
        }

        /**
         * Writes the model value to both the edit text and the summary, so the collapsed row shows
         * the current number.
         */
        void updateLimit() {
            mLimit.setText(String.valueOf(mChannel.mLimit));
            mLimit.setSummary(String.valueOf(mChannel.mLimit));
        }

        void updateDelay() {
            mDelay.setText(String.valueOf(mChannel.mDelay));
            mDelay.setSummary(String.valueOf(mChannel.mDelay));
        }

        /**
         * The list value is the integer as a string, and the summary shows the matching entry
         * label instead of the raw number.
         */
        void updateLinkage() {
            mLinkage.setValue(String.valueOf(mChannel.mLinkage));
            mLinkage.setSummary(mLinkage.getEntry());
        }

        void updateSensitivity() {
            mSensitivity.setText(String.valueOf(mChannel.mSensitivity));
            mSensitivity.setSummary(mSensitivity.getText());
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                String key = preference.getKey();
                if (key.startsWith(KEY_ENABLE)) {
                    mChannel.mEnable = (Boolean) newValue;
                } else if (key.startsWith(KEY_RECORD)) {
                    mChannel.mRecord = (Boolean) newValue;
                } else if (key.startsWith(KEY_DELAY)) {
                    // Edit-text values arrive as strings. Text that isn't a decimal int is refused
                    // below before the channel is touched.
                    mChannel.mDelay = Integer.parseInt((String) newValue);
                    updateDelay();
                } else if (key.startsWith(KEY_LIMIT)) {
                    mChannel.mLimit = Integer.parseInt((String) newValue);
                    updateLimit();
                } else if (key.startsWith(KEY_HOLD)) {
                    mChannel.mHoldTime = Integer.parseInt((String) newValue);
                    updateHold();
                } else if (key.startsWith(KEY_LINKAGE)) {
                    mChannel.mLinkage = Integer.parseInt((String) newValue);
                    updateLinkage();
                } else if (key.startsWith(KEY_PREVIEW)) {
                    mChannel.mPreviewChn = Integer.parseInt((String) newValue);
                    updatePreview();
                } else if (key.startsWith(KEY_SENSITIVITY)) {
                    mChannel.mSensitivity = Integer.parseInt((String) newValue);
                    updateSensitivity();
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
