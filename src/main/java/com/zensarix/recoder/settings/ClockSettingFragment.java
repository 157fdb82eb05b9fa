/*
 * Binds the clock preference screen to a ClockSetting. onGetSettingsInfo copies a received setting
 * into five preferences and their summaries, and onPreferenceChange parses each edited string back
 * into the fragment's own ClockSetting and marks it changed. The list preferences hold their
 * values as strings while the setting holds numbers, so every value is converted to or from int or
 * float in each direction.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.ClockSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class ClockSettingFragment extends MDVRSettingsBaseFragment implements
		Preference.OnPreferenceChangeListener {
	static final String KEY_CLOCK = "mvdr_clock";
	static final String KEY_DATATYPE = "mvdr_clock_datetype";
	static final String KEY_NTPSERVER = "mvdr_clock_ntpserver";
	static final String KEY_OPTTIMEOUT = "mvdr_clock_opttimeout";
	static final String KEY_TIMEZONE = "mvdr_clock_timezone";
	static final String KEY_BUZZER = "mvdr_clock_buzzer";
	ListPreference mClock;
	ListPreference mDateType;
	EditTextPreference mNtpServer;
	ListPreference mOptTimeout;
	ListPreference mTimeZone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_clock);

		mClock = (ListPreference) findPreference(KEY_CLOCK);
		mTimeZone = (ListPreference) findPreference(KEY_TIMEZONE);
		mNtpServer = (EditTextPreference) findPreference(KEY_NTPSERVER);
		mDateType = (ListPreference) findPreference(KEY_DATATYPE);
		mOptTimeout = (ListPreference) findPreference(KEY_OPTTIMEOUT);
		// Called only after all five lookups, since setListeners dereferences each field.
		setListeners();
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new ClockSetting();
	}

	private void setListeners() {
		mClock.setOnPreferenceChangeListener(this);
		mTimeZone.setOnPreferenceChangeListener(this);
		mNtpServer.setOnPreferenceChangeListener(this);
		mDateType.setOnPreferenceChangeListener(this);
		mOptTimeout.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onGetSettingsInfo(SettingBase base) {
		// Anything other than a ClockSetting is ignored and the screen keeps its current values.
		if (base != null && base instanceof ClockSetting) {
			ClockSetting clock = (ClockSetting) base;
			mClock.setValue(String.valueOf(clock.mSwitch));
			// getEntry gives the label that matches the value just set, or null if no entry value
			// matches, which leaves the summary empty.
			mClock.setSummary(mClock.getEntry());
			// The time zone is a float, so String.valueOf gives e.g. "8.0"; the list's entry
			// values must use that exact form to match.
			mTimeZone.setValue(String.valueOf(clock.mTimeZone));
			mTimeZone.setSummary(mTimeZone.getEntry());
			mNtpServer.setText(clock.mNtpServer);
			mNtpServer.setSummary(clock.mNtpServer);
			mDateType.setValue(String.valueOf(clock.mDateType));
			mDateType.setSummary(mDateType.getEntry());
			mOptTimeout.setValue(String.valueOf(clock.mOprTimeOut));
			mOptTimeout.setSummary(mOptTimeout.getEntry());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		ClockSetting clock = (ClockSetting) mSettingBase;
		// Marked before the key is checked, so even an unmatched key dirties the setting.
		clock.setChanged(true);
		if (KEY_CLOCK.equals(key)) {
			// The value is set on the preference first, so getValue and getEntry below already
			// reflect the new choice.
			mClock.setValue((String) newValue);
			// An entry value of "1" is stored as 1; a non-numeric entry value would throw
			// NumberFormatException.
			clock.mSwitch = Integer.parseInt(mClock.getValue());
			mClock.setSummary(mClock.getEntry());
		} else if (KEY_DATATYPE.equals(key)) {
			mDateType.setValue((String) newValue);
			clock.mDateType = Integer.valueOf(mDateType.getValue());
			mDateType.setSummary(mDateType.getEntry());
		} else if (KEY_NTPSERVER.equals(key)) {
			// Trimmed before storing, e.g. " server " is stored as "server", while the preference
			// keeps the untrimmed text because true is returned.
			clock.mNtpServer = ((String) newValue).trim();
			mNtpServer.setSummary(clock.mNtpServer);
		} else if (KEY_OPTTIMEOUT.equals(key)) {
			mOptTimeout.setValue((String) newValue);
			// Parsed straight from newValue, which is the same string setValue just stored.
			clock.mOprTimeOut = Integer.valueOf((String) newValue);
			mOptTimeout.setSummary(mOptTimeout.getEntry());
		} else if (KEY_TIMEZONE.equals(key)) {
			mTimeZone.setValue((String) newValue);
			// Parsed as a float so fractional values such as "5.5" are kept.
			clock.mTimeZone = Float.parseFloat(mTimeZone.getValue());
			mTimeZone.setSummary(mTimeZone.getEntry());
		}
		return true;
	}
}
