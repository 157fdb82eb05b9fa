/*
 * Shows the device's voltage alarm settings and writes the user's edits back into a
 * ValtageSetting. onCreate loads the static layout, takes the power-delay item off the screen and
 * keeps the alarm category. Each call to onGetSettingsInfo empties that category and builds one
 * nested screen per AlarmType through ValtageAlarmPref. Each nested screen edits its own AlarmType
 * and flags it as changed. The fragment's own listener handles only the power-delay key and works
 * on the object made by initSettingBase.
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
import com.zensarix.recoder.settings.data.ValtageSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ValtageSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener{
	static final String KEY_POWER_DELAY="key_valtage_power_delay";
	static final String KEY_ALARM="key_valtage_alarm_types";
	
	PreferenceCategory mAlarms;
	
	EditTextPreference mPowerDelay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_valtage);
		
		mPowerDelay=(EditTextPreference) findPreference(KEY_POWER_DELAY);
		// The power-delay item is looked up first so the field holds a reference, then removed
		// from the screen so it is not shown.
		getPreferenceScreen().removePreference(mPowerDelay);
		
		mAlarms=(PreferenceCategory) findPreference(KEY_ALARM);
		
	}

	@Override
	public void onGetSettingsInfo(SettingBase setting) {
		if(setting!=null){
			ValtageSetting vs=(ValtageSetting)setting;
			// Clearing first means a second call replaces the alarm screens instead of adding a
			// duplicate set.
			mAlarms.removeAll();
			for(AlarmType alarm:vs.mAlarms){
				// The constructor attaches its own screen to mAlarms and registers itself as
				// listener, so the object needs no other reference.
				new ValtageAlarmPref(alarm);
			}
		}

	}

	@Override
	public void initSettingBase() {
		mSettingBase=new ValtageSetting();

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key=preference.getKey();
		if(key.equals(KEY_POWER_DELAY)){
			// Edits go into mSettingBase, the object from initSettingBase, not into the setting
			// passed to onGetSettingsInfo.
			ValtageSetting vs=(ValtageSetting)mSettingBase;
			String value=(String) newValue;
			vs.mPowerDalay=Integer.parseInt(value);
			mPowerDelay.setSummary(value);
			vs.mIsChanged=true;
		}
		return true;
	}

	/**
	 * Binds one AlarmType to its own copy of the alarm sub-screen: it inflates the layout, gives
	 * each item a key unique to the alarm, fills the items from the alarm and writes edits back.
	 */
	class ValtageAlarmPref implements Preference.OnPreferenceChangeListener{
		/**
		 * These are the keys inside the inflated layout; the constructor appends "_" and the alarm
		 * type, so matching later uses startsWith.
		 */
		static final String KEY_ENABLE="key_speed_alarm_enable";
		static final String KEY_LIMIT="key_speed_alarm_limit";
		static final String KEY_DELAY="key_speed_alarm_delay";
		static final String KEY_HOLD="key_speed_alarm_hold";
		static final String KEY_LINKAGE="key_speed_alarm_linkage";
		static final String KEY_RECORD="key_speed_alarm_record";

		
		AlarmType mAlarm;
		
		SwitchPreference mEnable;
		EditTextPreference mLimit;
		EditTextPreference mDelay;
		EditTextPreference mHold;
		ListPreference mLinkage;
		SwitchPreference mRecord;

		public ValtageAlarmPref(AlarmType alarm){
			mAlarm=alarm;
			PreferenceManager manager = getPreferenceManager();
			PreferenceScreen preferenceScreen=null;

			// inflateFromResource is hidden API, so it is called through reflection
			try {
				Method inflateMethod=manager.getClass().getMethod("inflateFromResource", Context.class,int.class,PreferenceScreen.class);
				// A null root asks the manager to create a new PreferenceScreen for the inflated
				// items, so every alarm gets separate preference objects.
				preferenceScreen= (PreferenceScreen)inflateMethod.invoke(manager, getActivity(),R.xml.pref_mdvr_speed_alarm, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			preferenceScreen.setTitle(getAlarmTitle(mAlarm.mType));
			// A key per type keeps the "lalarm" and "halarm" screens apart in the category.
			preferenceScreen.setKey("alarm_type_"+mAlarm.mType);
			mAlarms.addPreference(preferenceScreen);
			
			mEnable=(SwitchPreference) preferenceScreen.findPreference(KEY_ENABLE);
			// Renaming after findPreference is needed because lookup uses the layout key; "lalarm"
			// turns this into "key_speed_alarm_enable_lalarm".
			mEnable.setKey(KEY_ENABLE+"_"+mAlarm.mType);
			mEnable.setOnPreferenceChangeListener(this);
			
			mRecord=(SwitchPreference) preferenceScreen.findPreference(KEY_RECORD);
			// The record switch is taken off this screen, so its branch in onPreferenceChange gets
			// no events from it.
			preferenceScreen.removePreference(mRecord);
			
			mLimit=(EditTextPreference) preferenceScreen.findPreference(KEY_LIMIT);
			mLimit.setKey(KEY_LIMIT+"_"+mAlarm.mType);
			mLimit.setOnPreferenceChangeListener(this);
			
			mDelay=(EditTextPreference) preferenceScreen.findPreference(KEY_DELAY);
			mDelay.setKey(KEY_DELAY+"_"+mAlarm.mType);
			mDelay.setOnPreferenceChangeListener(this);
			
			mHold=(EditTextPreference) preferenceScreen.findPreference(KEY_HOLD);
			mHold.setKey(KEY_HOLD+"_"+mAlarm.mType);
			mHold.setOnPreferenceChangeListener(this);
			
			mLinkage=(ListPreference) preferenceScreen.findPreference(KEY_LINKAGE);
			mLinkage.setKey(KEY_LINKAGE+"_"+mAlarm.mType);
			mLinkage.setOnPreferenceChangeListener(this);
			
			mEnable.setChecked(mAlarm.mEnable);
			updateLimit();
			updateDelay();
			updateHold();
			updateLinkage();
			
		}

		void updateLimit(){
			// mLimit is kept in tenths: a stored 125 is shown and edited as "12.5".
			mLimit.setText(String.valueOf(Float.valueOf(mAlarm.mLimit)/10f));
			mLimit.setSummary(String.valueOf(Float.valueOf(mAlarm.mLimit)/10f));
		}
	
		void updateDelay(){
			mDelay.setText(String.valueOf(mAlarm.mDelay));
			mDelay.setSummary(String.valueOf(mAlarm.mDelay));
		}
		
		void updateHold(){
			mHold.setText(String.valueOf(mAlarm.mHoldTime));
			mHold.setSummary(String.valueOf(mAlarm.mHoldTime));
		}
		
		void updateLinkage(){
			mLinkage.setValue(String.valueOf(mAlarm.mLinkage));
			// The summary shows the label paired with the stored value, not the raw number.
			mLinkage.setSummary(mLinkage.getEntry());
		}
		
		String getAlarmTitle(String type){
			if(type.equals("lalarm")){
				return getString(R.string.mdvr_valtage_alarm_type_lalarm);
			}
			else if(type.equals("halarm")){
				return getString(R.string.mdvr_valtage_alarm_type_halarm);
			}
			// Any type other than the two known ones gets an empty title.
			return "";
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				String key=preference.getKey();
			
				if(key.startsWith(KEY_ENABLE)){
					mAlarm.mEnable=((Boolean)newValue).booleanValue();
				}
				else if(key.startsWith(KEY_RECORD)){
					mAlarm.mRecord=((Boolean)newValue).booleanValue();
				}
			
				else if(key.startsWith(KEY_DELAY)){
					mAlarm.mDelay=Integer.parseInt((String)newValue);
					updateDelay();
				}
				else if(key.startsWith(KEY_LIMIT)){
					String value=(String)newValue;
					float f=Float.valueOf(value);
					// Reverses the display scaling: "12.5" gives 125; the cast drops any fraction,
					// so "12.57" also gives 125.
					mAlarm.mLimit=(int)(f*10f);
					updateLimit();
				}
				else if(key.startsWith(KEY_HOLD)){
					mAlarm.mHoldTime=Integer.parseInt((String)newValue);
					updateHold();
				}
				else if (key.startsWith(KEY_LINKAGE)) {
					mAlarm.mLinkage=Integer.parseInt((String)newValue);
					updateLinkage();
				}
				// Every accepted edit marks the alarm as changed, including switch toggles.
				mAlarm.isChanged=true;
			
				return true;
			} catch (NumberFormatException e) {
				// Text that is not a number is refused, and the preference keeps its value.
				return false;
			}
		}
		
	}
	
}
