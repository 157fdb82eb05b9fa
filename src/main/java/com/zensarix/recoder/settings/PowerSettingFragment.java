/*
 * Edits the device's power options on one preference screen: a mode list, power and screen-off
 * delays, daily power-on, power-off and reboot times, an ACC-off value and one power-off switch
 * per video channel. onCreate must run first, since it looks up the widgets that every other
 * method uses. onGetSettingsInfo copies a loaded PowerSetting into the widgets and builds the
 * channel switches. onPreferenceChange and the time picker callback write user edits back into the
 * PowerSetting held in mSettingBase and set its mIsChanged flag. The three time rows share one
 * picker listener, and it relies on mTimeToSet, set just before the dialog opens, to know which
 * field to write.
 */
package com.zensarix.recoder.settings;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.widget.TimePicker;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.PowerSetting;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.util.Utils;

import java.text.SimpleDateFormat;

public class PowerSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{
	final static String KEY_POWER_SWITCH = "mdvr_key_power_switch";
	final static String KEY_POWER_DELAY = "key_power_delay";
	final static String KEY_POWER_SCREEN_OFF = "key_power_screen_off";
	final static String KEY_POWER_ON_TIME = "key_power_on_time";
	final static String KEY_POWER_OFF_TIME = "key_power_off_time";
	final static String KEY_POWER_ACC_OFF_TIME = "key_power_acc_off_time";
	final static String KEY_POWER_ACC_CHN = "key_power_acc_off_chn";
	/**
	 * This is a prefix, not a full key: each channel switch gets this plus its zero-based index,
	 * such as power_off_chn_2, and onPreferenceChange parses the number back out of the suffix.
	 */
	final static String KEY_POWER_OFF_CHN = "power_off_chn_";
	final static String KEY_POWER_REBOOT_ENABLE = "key_power_reboot_enable";
	final static String KEY_POWER_REBOOT_TIME = "key_power_reboot_time";
	ListPreference mSwitch;
	EditTextPreference mPowerDelay;
	EditTextPreference mScreenDelay ;
	Preference mPowerOn ;
	Preference mPowerOff ;
	EditTextPreference mAccOff ;
	PreferenceCategory mChns ;
	SwitchPreference mRebootEn ;
	Preference mRebootTime ;
	
	/**
	 * These tags are stored in mTimeToSet so the shared time listener knows which of the three
	 * time fields the open dialog is editing.
	 */
	public static final int SET_POWER_ON = 10;
	public static final int SET_POWER_OFF = 11;
	public static final int SET_POWER_REBOOT = 12;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_power);
		
		mSwitch = (ListPreference) findPreference(KEY_POWER_SWITCH);
		mSwitch.setOnPreferenceChangeListener(this);
		
		mPowerDelay = (EditTextPreference) findPreference(KEY_POWER_DELAY);
		mPowerDelay.setOnPreferenceChangeListener(this);
		
		mScreenDelay = (EditTextPreference) findPreference(KEY_POWER_SCREEN_OFF);
		mScreenDelay.setOnPreferenceChangeListener(this);
		
		mPowerOn = findPreference(KEY_POWER_ON_TIME);
		mPowerOff = findPreference(KEY_POWER_OFF_TIME);
		mPowerOn.setOnPreferenceClickListener(this);
		mPowerOff.setOnPreferenceClickListener(this);
		
		mAccOff = (EditTextPreference) findPreference(KEY_POWER_ACC_OFF_TIME);
		mAccOff.setOnPreferenceChangeListener(this);
		
		mRebootEn = (SwitchPreference) findPreference(KEY_POWER_REBOOT_ENABLE);
		mRebootEn.setOnPreferenceChangeListener(this); 
		mRebootTime = findPreference(KEY_POWER_REBOOT_TIME);
		mRebootTime.setOnPreferenceClickListener(this);
		
		
		mChns = (PreferenceCategory) findPreference(KEY_POWER_ACC_CHN);
	}

	@Override
	public void initSettingBase() {
		// Supplies a PowerSetting as the model; every handler here casts mSettingBase back to that
		// type.
		mSettingBase = new PowerSetting();
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase settingBase) {
		// Refreshes every widget from a loaded PowerSetting, setting both the stored text and the
		// visible summary.
		if(settingBase == null)
			return;
		PowerSetting powerSetting = (PowerSetting) settingBase;
		mSwitch.setValue(String.valueOf(powerSetting.mSwitchType));
		mSwitch.setSummary(mSwitch.getEntry());
		mPowerDelay.setText(String.valueOf(powerSetting.mDelay));
		mPowerDelay.setSummary(String.valueOf(powerSetting.mDelay));
		mScreenDelay.setText(String.valueOf(powerSetting.mScreenOffTime));
		mScreenDelay.setSummary(getString(R.string.mdvr_store_summary_with_min, powerSetting.mScreenOffTime));
		// Power-on and power-off times are stored in milliseconds and divided here to seconds of
		// the day, the same unit onTimeSet builds; for example 27000000 becomes 27000, which the
		// Utils helpers split into hour, minute and second.
		int startTime = (int) powerSetting.mPowerOnTime/1000;
		mPowerOn.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(startTime), Utils.getMin(startTime), Utils.getSecond(startTime)));
		int endTime = (int) powerSetting.mPowerOffTime/1000;
		mPowerOff.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(endTime), Utils.getMin(endTime), Utils.getSecond(endTime)));
		mAccOff.setText(String.valueOf(powerSetting.mAccOffRecTime));
		mAccOff.setSummary(getString(R.string.mdvr_store_summary_with_min, powerSetting.mAccOffRecTime));
		
		
		mRebootEn.setChecked(powerSetting.mRebootEn);
		// The reboot time is passed on without the division by 1000, matching onTimeSet, which
		// stores it in seconds rather than milliseconds.
		int rebootTime = (int) powerSetting.mRebootTime;
		mRebootTime.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(rebootTime), Utils.getMin(rebootTime), Utils.getSecond(rebootTime)));
		
		
		// Old switches are cleared so a repeated load does not stack duplicates. One switch is
		// then added per video channel reported by mDeviceInfo; with no device info or zero
		// channels the category stays empty.
		mChns.removeAll();
		if (mDeviceInfo != null && mDeviceInfo.VChnCount > 0) {
			for (int i = 0; i < mDeviceInfo.VChnCount; i++) {
				SwitchPreference pref = new SwitchPreference(getActivity());
				pref.setKey(KEY_POWER_OFF_CHN + i);
				mChns.addPreference(pref);
				pref.setOnPreferenceChangeListener(this);
				pref.setChecked(powerSetting.isChnPowerOffEnable(i));
				// Titles count from one while keys count from zero, so the switch keyed
				// power_off_chn_0 is shown as channel 1.
				pref.setTitle(getString(R.string.mdvr_channel_title, i + 1));
			}
		}
		
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			String key = preference.getKey();
			PowerSetting powerSetting = (PowerSetting) mSettingBase;
			if (key.equals(KEY_POWER_SWITCH)) {
				String value = (String) newValue;
				powerSetting.mSwitchType = Integer.parseInt(value);
				mSwitch.setValue(value);
				mSwitch.setSummary(mSwitch.getEntry());
			} else if (key.equals(KEY_POWER_DELAY)) {
				powerSetting.mDelay = Integer.parseInt((String) newValue);
				mPowerDelay.setText(String.valueOf(powerSetting.mDelay));
				mPowerDelay.setSummary(String.valueOf(powerSetting.mDelay));
			} else if (key.equals(KEY_POWER_SCREEN_OFF)) {
				powerSetting.mScreenOffTime = Integer.parseInt((String) newValue);
				mScreenDelay.setText(String.valueOf(powerSetting.mScreenOffTime));
				mScreenDelay.setSummary(getString(R.string.mdvr_store_summary_with_min, powerSetting.mScreenOffTime));
			} else if (key.equals(KEY_POWER_ACC_OFF_TIME)) {
				powerSetting.mAccOffRecTime = Integer.parseInt((String) newValue);
				mAccOff.setText(String.valueOf(powerSetting.mAccOffRecTime));
				mAccOff.setSummary(getString(R.string.mdvr_store_summary_with_min, powerSetting.mAccOffRecTime));
			} else if (key.startsWith(KEY_POWER_OFF_CHN)) {
				// Recovers the channel index from the key; for example, power_off_chn_3 gives 3.
				int chn = Integer.parseInt(key.substring(KEY_POWER_OFF_CHN.length(), key.length()));
				Boolean value_bool = (Boolean) newValue;
				powerSetting.setChnPowerOffEnable(chn, value_bool);
			} else if (key.equals(KEY_POWER_REBOOT_ENABLE)) {
				Boolean value_bool = (Boolean) newValue;
				powerSetting.mRebootEn = value_bool;
				mRebootEn.setChecked(value_bool);
			}
			// This is reached only when parsing succeeded, so a refused edit never marks the
			// setting as changed.
			powerSetting.mIsChanged = true;
			return true;
		} catch (NumberFormatException e) {
			// Text that is not a number is refused, and the preference keeps its value.
			return false;
		}
	}
	
	/**
	 * Records which time field the open dialog edits. onPreferenceClick sets it before showing the
	 * dialog and onTimeSet reads it later, so the two must stay paired.
	 */
	int mTimeToSet = 0;
	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	@Override
	public boolean onPreferenceClick(Preference preference) {
		PowerSetting powerSetting = (PowerSetting) mSettingBase;
		String key = preference.getKey();
		int t = 0;
		if (key.equals(KEY_POWER_ON_TIME)) {
			t = (int) powerSetting.mPowerOnTime/1000;
			mTimeToSet = SET_POWER_ON;
		} else if (key.equals(KEY_POWER_OFF_TIME)) {
			t = (int) powerSetting.mPowerOffTime/1000;
			mTimeToSet = SET_POWER_OFF;
		} else if (key.equals(KEY_POWER_REBOOT_TIME)) {
			t = (int) powerSetting.mRebootTime;
			mTimeToSet = SET_POWER_REBOOT;
		}
		
		
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), mListener,  Utils.getHour(t), Utils.getMin(t),
				true);
		dialog.show();
		return false;
	}
	
	/**
	 * One listener serves all three time rows, and mTimeToSet picks which field it writes.
	 */
	TimePickerDialog.OnTimeSetListener mListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			PowerSetting powerSetting = (PowerSetting) mSettingBase;
			// The picker gives only hour and minute, so seconds are always zero: 7:30 gives 27000
			// seconds. The largest value, 86340, times 1000 is 86340000, which still fits in an
			// int.
			int time = hourOfDay * 3600 + minute * 60;
			if (mTimeToSet == SET_POWER_ON) {
				powerSetting.mPowerOnTime = time*1000;
				mPowerOn.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(time), Utils.getMin(time), Utils.getSecond(time)));
			} else if (mTimeToSet == SET_POWER_OFF) {
				powerSetting.mPowerOffTime = time*1000;
				mPowerOff.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(time), Utils.getMin(time), Utils.getSecond(time)));
			}else if (mTimeToSet == SET_POWER_REBOOT) {
				powerSetting.mRebootTime = time;
				mRebootTime.setSummary(getString(R.string.mdvr_date_time_format, Utils.getHour(time), Utils.getMin(time), Utils.getSecond(time)));
			}
			powerSetting.mIsChanged = true;
		}
	};

}
