/*
 * Builds the speed settings screen. It has four top-level preferences (source, unit, position mode
 * and pulse), which the fragment handles as their own listener, plus a category holding one
 * inflated sub-screen per alarm type. onCreate binds the fields, so it must run before
 * onGetSettingsInfo, which copies a SpeedSetting into the widgets and rebuilds the alarm category.
 * Top-level edits are written into the SpeedSetting held in mSettingBase and set its mIsChanged
 * flag. Alarm edits go straight into each AlarmType, which then gets its isChanged flag.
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
import com.zensarix.recoder.settings.data.AlarmType;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.SpeedSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class SpeedSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Top-level preferences, bound by key in onCreate.
     */
    ListPreference mSource;
    ListPreference mUnit;
    ListPreference mPosMode;
    EditTextPreference mPulse;

    /**
     * Container that receives one sub-screen per alarm type.
     */
    PreferenceCategory mTypes;

    static final String KEY_SPEED_SOURCE = "key_speed_source";
    static final String KEY_SPEED_UNIT = "key_speed_unit";
    static final String KEY_SPEED_POSMODE = "key_speed_posmode";
    static final String KEY_SPEED_PULSE = "key_speed_pulse";
    static final String KEY_SPEED_TYPES = "key_speed_alarm_types";


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The resource must define every key looked up below, with matching preference types, or
        // the casts and listener calls fail.
        addPreferencesFromResource(R.xml.pref_mdvr_speed);

        mSource = (ListPreference)findPreference(KEY_SPEED_SOURCE);
        mUnit = (ListPreference)findPreference(KEY_SPEED_UNIT);
        mPosMode = (ListPreference)findPreference(KEY_SPEED_POSMODE);
        mPulse = (EditTextPreference)findPreference(KEY_SPEED_PULSE);
        mTypes = (PreferenceCategory)findPreference(KEY_SPEED_TYPES);

        // The category gets no listener; each alarm sub-screen wires its own children.
        mSource.setOnPreferenceChangeListener(this);
        mUnit.setOnPreferenceChangeListener(this);
        mPosMode.setOnPreferenceChangeListener(this);
        mPulse.setOnPreferenceChangeListener(this);

    }

    /**
     * Stores the int as the list's value and shows the matching entry label as the summary. A
     * value of 1 selects the entry whose value string is "1"; if no entry has that value, getEntry
     * yields null.
     */
    void updateSource(SpeedSetting setting){
        mSource.setValue(String.valueOf(setting.mSource));
        mSource.setSummary(mSource.getEntry());
    }

    void updateUnit(SpeedSetting setting){
        mUnit.setValue(String.valueOf(setting.mUnit));
        mUnit.setSummary(mUnit.getEntry());
    }

    void updatePosMode(SpeedSetting setting){
        mPosMode.setValue(String.valueOf(setting.mPosMode));
        mPosMode.setSummary(mPosMode.getEntry());
    }

    /**
     * Shows the pulse number both as dialog text and as summary.
     */
    void updatePulse(SpeedSetting setting){
        mPulse.setText(String.valueOf(setting.mPulse));
        mPulse.setSummary(String.valueOf(setting.mPulse));
    }


    @Override
    public void onGetSettingsInfo(SettingBase base) {
        if (base!= null){
            SpeedSetting setting = (SpeedSetting)base;

            updatePosMode(setting);
            updateSource(setting);
            updateUnit(setting);
            updatePulse(setting);

            // Removing the old alarm sub-screens first keeps repeated calls from duplicating them.
            mTypes.removeAll();
            AlarmType alarmType;
            // One sub-screen per alarm, in iteration order; an empty collection leaves the
            // category empty.
            Iterator<AlarmType> it = setting.mAlarms.iterator();
            while (it.hasNext()){
                alarmType = it.next();
                // Not stored; the instance lives on as the listener of its preferences.
                new SpeedAlarmPref(alarmType);
            }
        }
    }

    /**
     * Binds one AlarmType to its own inflated sub-screen inside mTypes and listens to that
     * sub-screen's children.
     */
    class SpeedAlarmPref implements Preference.OnPreferenceChangeListener{

        AlarmType mAlarm;
        SwitchPreference mEnable;
        SwitchPreference mRecord;
        EditTextPreference mDelay;
        EditTextPreference mLimit;
        EditTextPreference mHold;
        ListPreference mLinkage;

        public SpeedAlarmPref(AlarmType alarm){

            mAlarm = alarm;

            PreferenceManager prefMg = getPreferenceManager();
            PreferenceScreen screen = null;
            try {
                // inflateFromResource is not public API, so it is reached through reflection
                Method method = prefMg.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
                // A null root makes the inflater create a new PreferenceScreen for this alarm.
                screen = (PreferenceScreen)method.invoke(prefMg, getActivity(), R.xml.pref_mdvr_speed_alarm, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // An unrecognised type string yields an empty title.
            screen.setTitle(getAlarmTitle(mAlarm.mType));
            // Keys are derived from the type, for example "harshacc" gives "alarm_type_harshacc",
            // so they stay distinct only while types differ.
            screen.setKey("alarm_type_" + mAlarm.mType);
            mTypes.addPreference(screen);

            mEnable = (SwitchPreference) screen.findPreference(KEY_ENABLE);
            // The type suffix keeps keys distinct between alarms, and the listener dispatches on
            // the prefix, so it still matches.
            mEnable.setKey(KEY_ENABLE + "_" + mAlarm.mType);
            mEnable.setOnPreferenceChangeListener(this);

            mRecord = (SwitchPreference) screen.findPreference(KEY_RECORD);
            mRecord.setKey(KEY_RECORD + "_" + mAlarm.mType);
            mRecord.setOnPreferenceChangeListener(this);

            mLimit = (EditTextPreference) screen.findPreference(KEY_LIMIT);
            mLimit.setKey(KEY_LIMIT + "_" + mAlarm.mType);
            mLimit.setOnPreferenceChangeListener(this);

            mDelay = (EditTextPreference) screen.findPreference(KEY_DELAY);
            mDelay.setKey(KEY_DELAY + "_" + mAlarm.mType);
            mDelay.setOnPreferenceChangeListener(this);

            mHold = (EditTextPreference) screen.findPreference(KEY_HOLD);
            mHold.setKey(KEY_HOLD + "_" + mAlarm.mType);
            mHold.setOnPreferenceChangeListener(this);

            mLinkage = (ListPreference) screen.findPreference(KEY_LINKAGE);
            mLinkage.setKey(KEY_LINKAGE + "_" + mAlarm.mType);
            mLinkage.setOnPreferenceChangeListener(this);

            // Switches take their state directly; the text and list fields go through the update
            // methods.
            mEnable.setChecked(mAlarm.mEnable);
            mRecord.setChecked(mAlarm.mRecord);

            updateLimit();
            updateDelay();
            updateHold();
            updateLinkage();
        }

        /**
         * These must equal the keys in the alarm sub-screen resource, since lookup happens before
         * the suffix is added.
         */
        static final String KEY_ENABLE = "key_speed_alarm_enable";
        static final String KEY_RECORD = "key_speed_alarm_record";
        static final String KEY_DELAY = "key_speed_alarm_delay";
        static final String KEY_LIMIT = "key_speed_alarm_limit";
        static final String KEY_HOLD = "key_speed_alarm_hold";
        static final String KEY_LINKAGE = "key_speed_alarm_linkage";

        void updateLimit(){
            mLimit.setText(String.valueOf(mAlarm.mLimit));
            mLimit.setSummary(String.valueOf(mAlarm.mLimit));
        }

        void updateDelay(){
            mDelay.setText(String.valueOf(mAlarm.mDelay));
            mDelay.setSummary(String.valueOf(mAlarm.mDelay));
        }

        void updateHold(){
            mHold.setText(String.valueOf(mAlarm.mHoldTime));
            mHold.setSummary(String.valueOf(mAlarm.mHoldTime));
        }

        /**
         * The summary is the label of the list entry whose value equals the stored int.
         */
        void updateLinkage(){
            mLinkage.setValue(String.valueOf(mAlarm.mLinkage));
            mLinkage.setSummary(mLinkage.getEntry());
        }

        /**
         * Matches exact lowercase type strings only; type must be non-null because equals is
         * called on it.
         */
        String getAlarmTitle(String type){
            String title = "";
            if (type.equals("stopalarm"))
                title = getString(R.string.mdvr_speed_alarm_type_stopalarm);
            else if (type.equals("harshbraking"))
                title = getString(R.string.mdvr_speed_alarm_type_harshbraking);
            else if (type.equals("harshacc"))
                title = getString(R.string.mdvr_speed_alarm_type_harshacc);
            else if (type.equals("lowprealarm"))
                title = getString(R.string.mdvr_speed_alarm_type_lowprealarm);
            else if (type.equals("highprealarm"))
                title = getString(R.string.mdvr_speed_alarm_type_highprealarm);
            else if (type.equals("highalarm"))
                title = getString(R.string.mdvr_speed_alarm_type_highalarm);
            else if (type.equals("lowalarm"))
                title = getString(R.string.mdvr_speed_alarm_type_lowalarm);
            return title;
        }

        /**
         * Dispatches on the key prefix. Switch values arrive as Boolean; the text and list values
         * arrive as String and are parsed, so a limit of "120" stores 120. A NumberFormatException
         * refuses the edit before the flag is set.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            try {
                String key = preference.getKey();
                if(key.startsWith(KEY_ENABLE)){
                    mAlarm.mEnable = (Boolean) value;
                }else if(key.startsWith(KEY_RECORD)){
                    mAlarm.mRecord = (Boolean) value;
                }else if(key.startsWith(KEY_DELAY)){
                    mAlarm.mDelay = Integer.parseInt((String) value);
                    updateDelay();
                }else if(key.startsWith(KEY_LIMIT)){
                    mAlarm.mLimit = Integer.parseInt((String) value);
                    updateLimit();
                }else if(key.startsWith(KEY_HOLD)){
                    mAlarm.mHoldTime = Integer.parseInt((String) value);
                    updateHold();
                }else if(key.startsWith(KEY_LINKAGE)){
                    mAlarm.mLinkage = Integer.parseInt((String) value);
                    updateLinkage();
                }
                // Set for every accepted change, even when no branch matched.
                mAlarm.isChanged = true;
                return true;
            } catch (NumberFormatException e) {
                // Text that is not a number is refused, and the preference keeps its value.
                return false;
            }
        }
    }


    @Override
    public void initSettingBase() {
        // The fragment's own onPreferenceChange casts mSettingBase to SpeedSetting, so this must
        // be the type created here.
        mSettingBase = new SpeedSetting();
    }


    /**
     * Top-level keys carry no suffix, so exact equality is used. Values are written into
     * mSettingBase, not into the object last passed to onGetSettingsInfo.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        try {
            String key = preference.getKey();

            SpeedSetting setting = (SpeedSetting)mSettingBase;
            if (key.equals(KEY_SPEED_POSMODE)) {
                // A list value such as "2" is stored as 2, and the summary is then refreshed from
                // the entry label.
                setting.mPosMode = Integer.parseInt((String) value);
                updatePosMode(setting);
            }else if(key.equals(KEY_SPEED_PULSE)){
                setting.mPulse = Integer.parseInt((String) value);
                updatePulse(setting);
            }else if(key.equals(KEY_SPEED_SOURCE)){
                setting.mSource = Integer.parseInt((String) value);
                updateSource(setting);
            }else if(key.equals(KEY_SPEED_UNIT)){
                setting.mUnit = Integer.parseInt((String) value);
                updateUnit(setting);
            }
            // The flag is set after any accepted change, including an unmatched key.
            setting.mIsChanged = true;

            return true;
        } catch (NumberFormatException e) {
            // Text that is not a number is refused, and the preference keeps its value.
            return false;
        }
    }
}
