/*
 * Account settings screen: it inflates the account preference XML, restores the enable switch from
 * a received AccountSetting, and writes each edit into the fragment's own AccountSetting, marking
 * it changed.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.AccountSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class AccountSettingFragment extends MDVRSettingsBaseFragment implements
		Preference.OnPreferenceChangeListener {
	static final String KEY_ENABLE = "key_account_enable";
	static final String KEY_ADMIN = "key_account_admin";
	static final String KEY_USER = "key_account_user";

	SwitchPreference mEnable;
	EditTextPreference mAdmin;
	EditTextPreference mUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_account);
		mEnable = (SwitchPreference) findPreference(KEY_ENABLE);
		mAdmin = (EditTextPreference) findPreference(KEY_ADMIN);
		mUser = (EditTextPreference) findPreference(KEY_USER);
		mAdmin.setOnPreferenceChangeListener(this);
		mUser.setOnPreferenceChangeListener(this);
        mEnable.setOnPreferenceChangeListener(this);
	}

	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if (base != null) {
			AccountSetting account = (AccountSetting) base;
			mEnable.setChecked(account.mSwitch);
			// Only the switch is restored; both text fields are blanked, so stored admin and user
			// values are never shown.
			mAdmin.setText("");
			mUser.setText("");
		}
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new AccountSetting();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// mSettingBase is created by initSettingBase, so it is an AccountSetting here.
		AccountSetting account = (AccountSetting) mSettingBase;
		// A SwitchPreference delivers a Boolean and an EditTextPreference a String, matching the
		// casts in each branch.
		if (key.equals(KEY_ENABLE)) {
			account.mSwitch = (boolean) newValue;
		} else if (key.equals(KEY_ADMIN)) {
			account.mAdmin = (String) newValue;
			mAdmin.setText(account.mAdmin);
		} else if (key.equals(KEY_USER)) {
			account.mUser = (String) newValue;
			mUser.setText(account.mUser);
		}
		// Set after every branch, including an unmatched key, so any change marks the setting
		// dirty.
		account.mIsChanged = true;
		return true;
	}
}
