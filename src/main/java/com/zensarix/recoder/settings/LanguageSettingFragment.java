/*
 * Shows the device's language as a list preference. It loads the value into a LanguageSetting when
 * the fragment starts and marks the object changed on edit, so the parent sends it back when the
 * fragment stops.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.LanguageSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class LanguageSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener{

	static final String KEY_LAN = "key_language";
	
	ListPreference mLan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.pref_mdvr_language);
		
		mLan = (ListPreference)findPreference(KEY_LAN);
		mLan.setOnPreferenceChangeListener(this);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if (base == null) {
			return;
		}
		// A non-null result here is the LanguageSetting made in initSettingBase, filled in place
		// by the fetch task.
		LanguageSetting setting = (LanguageSetting) base;
		mLan.setValue(String.valueOf(setting.mLan));
		mLan.setSummary(mLan.getEntry());
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new LanguageSetting();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		if (key.equals(KEY_LAN)) {
			LanguageSetting setting = (LanguageSetting) mSettingBase;
			// The list gives the selected value string, such as "3", which is stored as the number
			// 3. The summary then shows that entry's label.
			setting.mLan = Integer.parseInt((String)newValue);
			
			mLan.setValue(String.valueOf(setting.mLan));
			mLan.setSummary(mLan.getEntry());
			setting.mIsChanged = true;
		}
		return true;

	}
}
