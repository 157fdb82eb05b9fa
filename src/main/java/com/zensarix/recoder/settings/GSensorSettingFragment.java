/*
 * Lists the G-sensor alarm types held by a GSensorSetting as nested preference screens under one
 * category, one screen per type, and writes user edits straight back into each AlarmType.
 * onGetSettingsInfo clears the category and builds a GSensorAlarmPref for each alarm. Each
 * GSensorAlarmPref inflates its screen, renames the screen's keys with the alarm type, fills the
 * widgets from the alarm and then serves as their change listener. Limit and hold time are kept as
 * scaled integers and shown as decimals. The on/off switch is looked up but then taken off the
 * screen.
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
import com.zensarix.recoder.settings.data.GSensorSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GSensorSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener{
	static final String KEY_SWITCH = "key_gsensor_switch";
	static final String KEY_TYPES = "key_gsensor_type";
	
	SwitchPreference mSwitch;
	PreferenceCategory mTypes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_gsensor);
		
		mSwitch = (SwitchPreference) findPreference(KEY_SWITCH);
		mTypes = (PreferenceCategory) findPreference(KEY_TYPES);
		
		// The switch is removed right after lookup, so mSwitch holds a preference that is not
		// displayed and gets no listener here.
		getPreferenceScreen().removePreference(mSwitch);
		
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if(base == null) {
			return;
		}
		
		GSensorSetting info = (GSensorSetting) base;
		// Clearing first makes a repeated call replace the alarm screens instead of adding
		// duplicates.
		mTypes.removeAll();
		for(AlarmType atype : info.mAlarms) {
			// The object is not stored; it stays reachable as the change listener of the
			// preferences it adds to mTypes.
			new GSensorAlarmPref(atype);
		}
	}
	
	/**
	 * Ties one AlarmType to the widgets of its own nested screen. The constructor adds the screen
	 * and assigns every field that the listener later reads, so no change can reach the listener
	 * before setup is complete.
	 */
	class GSensorAlarmPref implements Preference.OnPreferenceChangeListener {
		static final String KEY_ENABLE = "key_speed_alarm_enable";
		static final String KEY_RECORD = "key_speed_alarm_record";
		static final String KEY_LIMIT = "key_speed_alarm_limit";
		static final String KEY_DELAY = "key_speed_alarm_delay";
		static final String KEY_HOLD = "key_speed_alarm_hold";
		static final String KEY_LINKAGE = "key_speed_alarm_linkage";
		
		SwitchPreference mEnable;
		SwitchPreference mRecord;
		EditTextPreference mLimit;
		EditTextPreference mDelay;
		EditTextPreference mHold;
		ListPreference mLinkage;
		
		AlarmType mAlarm;
		
		public GSensorAlarmPref(AlarmType atype) {
			mAlarm = atype;
			
			// insert it...
			PreferenceManager mgr = getPreferenceManager();
			PreferenceScreen screen = null;
			try {
				// inflateFromResource is reached through reflection to inflate one nested screen
				// per alarm type. Any failure only prints a trace and leaves screen null, so the
				// setTitle call below then throws NullPointerException.
				Method method = mgr.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
				
				screen = (PreferenceScreen) method.invoke(mgr, getActivity(), R.xml.pref_mdvr_speed_alarm, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			screen.setTitle(getAlarmTitle(atype.mType));
			// The type suffix keeps several inflated copies of the same resource apart under one
			// category, giving keys such as alarm_type_xalarm and alarm_type_yalarm.
			screen.setKey("alarm_type_" + atype.mType);
			mTypes.addPreference(screen);		
			
			mEnable = (SwitchPreference) screen.findPreference(KEY_ENABLE);
			// After this rename each constant is only a key prefix, so onPreferenceChange matches
			// with startsWith; this works because no base key is a prefix of another.
			mEnable.setKey(KEY_ENABLE + "_" + atype.mType);
			mEnable.setOnPreferenceChangeListener(this);
				
			mRecord = (SwitchPreference) screen.findPreference(KEY_RECORD);
			mRecord.setKey(KEY_RECORD  + "_" + atype.mType);
			mRecord.setOnPreferenceChangeListener(this);
			
			mLimit = (EditTextPreference) screen.findPreference(KEY_LIMIT);
			mLimit.setKey(KEY_LIMIT + "_" + atype.mType);
			mLimit.setOnPreferenceChangeListener(this);
			
			mDelay = (EditTextPreference) screen.findPreference(KEY_DELAY);
			mDelay.setKey(KEY_DELAY + "_" + atype.mType);
			mDelay.setOnPreferenceChangeListener(this);
			
			mHold = (EditTextPreference) screen.findPreference(KEY_HOLD);
			mHold.setKey(KEY_HOLD + "_" + atype.mType);
			mHold.setOnPreferenceChangeListener(this);
			
			mLinkage = (ListPreference) screen.findPreference(KEY_LINKAGE);
			mLinkage.setKey(KEY_LINKAGE + "_" + atype.mType);
			mLinkage.setOnPreferenceChangeListener(this);

			
			// The switches take their state from the alarm directly, while the other widgets go
			// through update helpers that also set their summaries.
			mEnable.setChecked(mAlarm.mEnable);
			mRecord.setChecked(mAlarm.mRecord);
			
			updateLimit();
			updateDelay();
			updateHold();
			updateLinkage();
		}
		
		void updateLimit() {
			// mLimit is held in hundredths, so a stored 250 shows as "2.5".
			mLimit.setText(String.valueOf(Float.valueOf(mAlarm.mLimit) / 100));
			mLimit.setSummary(String.valueOf(Float.valueOf(mAlarm.mLimit) / 100));
		}
		
		void updateDelay() {
			mDelay.setText(String.valueOf(mAlarm.mDelay));
			mDelay.setSummary(String.valueOf(mAlarm.mDelay));
		}
		
		void updateHold() {
			// mHoldTime is held in tenths, so a stored 35 shows as "3.5".
			mHold.setText(String.valueOf(Float.valueOf(mAlarm.mHoldTime) / 10));
			mHold.setSummary(String.valueOf(Float.valueOf(mAlarm.mHoldTime) / 10));
		}
		
		void updateLinkage() {
			mLinkage.setValue(String.valueOf(mAlarm.mLinkage));
			mLinkage.setSummary(mLinkage.getEntry());
		}
		
		/**
		 * Maps the five known type strings to titles; any other type gives an empty title.
		 */
		String getAlarmTitle(String type) {
			String str = "";
			if(type.equals("xalarm")) {
				str = getString(R.string.mdvr_gsensor_alarm_type_xalarm);
			} else if(type.equals("yalarm")) {
				str = getString(R.string.mdvr_gsensor_alarm_type_yalarm);
			} else if(type.equals("zalarm")) {
				str = getString(R.string.mdvr_gsensor_alarm_type_zalarm);
			} else if(type.equals("hitalarm")) {
				str = getString(R.string.mdvr_gsensor_alarm_type_hitalarm);
			} else if(type.equals("tiltalarm")) {
				str = getString(R.string.mdvr_gsensor_alarm_type_tiltalarm);
			}
			
			return str;
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				String key = preference.getKey();
				if(key.startsWith(KEY_ENABLE)) {
					// The switch branches need no update call, because returning true lets each
					// switch store its new state itself.
					mAlarm.mEnable = (Boolean) newValue;
				} else if(key.startsWith(KEY_RECORD)) {
					mAlarm.mRecord = (Boolean) newValue;
				} else if(key.startsWith(KEY_DELAY)) {
					mAlarm.mDelay = Integer.parseInt((String) newValue);
				
					updateDelay();
				} else if(key.startsWith(KEY_LIMIT)) {
					// The input is scaled back to hundredths, and the cast truncates, so "1.239"
					// becomes 123. Text that is not a number is refused below.
					mAlarm.mLimit = (int)(Float.valueOf((String) newValue) * 100);
				
					updateLimit();
				} else if(key.startsWith(KEY_HOLD)) {
					// Hold input is scaled back to tenths and truncated by the cast, so "2.57"
					// becomes 25.
					mAlarm.mHoldTime = (int)(Float.valueOf((String) newValue) * 10);
				
					updateHold();
				} else if(key.startsWith(KEY_LINKAGE)) {
					mAlarm.mLinkage = Integer.parseInt((String)newValue);
				
					updateLinkage();
				}
			
				// Every accepted edit flags the alarm as changed, even when the value equals the
				// old one.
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
		// Creates the object that the outer listener reads through its GSensorSetting cast of
		// mSettingBase.
		mSettingBase = new GSensorSetting();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		GSensorSetting info = (GSensorSetting) mSettingBase;
		
		if(key.equals(KEY_SWITCH)) {
			info.mSwitch = (Boolean)newValue;
		}
		return true;
	}
}
