/*
 * Binds the dial-up preference screen to a DialUpSetting. A received setting fills the switch, the
 * type list and four text fields, and each edit is written into the fragment's own DialUpSetting,
 * which is then marked changed. The text fields show their value as the summary, except the
 * password, which goes into its field but is never shown as a summary.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.DialUpSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class DialUpSettingFragment extends MDVRSettingsBaseFragment implements
		Preference.OnPreferenceChangeListener {
	private static final String KEY_DIALUP_SWITCH = "mdvr_dialup_switch";
	private static final String KEY_DIALUP_TYPE = "mdvr_dialup_type";
	private static final String KEY_DIALUP_APN = "mdvr_dialup_apn";
	private static final String KEY_DIALUP_USER = "mdvr_dialup_user";
	private static final String KEY_DIALUP_PASSWORD = "mdvr_dialup_password";
	private static final String KEY_DIALUP_SERVERCODE = "mdvr_dialup_servercode";
	private static final String KEY_DIALUP_SMS = "mdvr_dialup_sms";
	SwitchPreference mSwitch;
	ListPreference mType;
	EditTextPreference mApn;
	EditTextPreference mUser;
	EditTextPreference mPassword;
	EditTextPreference mServerCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_dialup);
		mSwitch = (SwitchPreference) findPreference(KEY_DIALUP_SWITCH);
		mType = (ListPreference) findPreference(KEY_DIALUP_TYPE);
		mApn = (EditTextPreference) findPreference(KEY_DIALUP_APN);
		mUser = (EditTextPreference) findPreference(KEY_DIALUP_USER);
		mPassword = (EditTextPreference) findPreference(KEY_DIALUP_PASSWORD);
		mServerCode = (EditTextPreference) findPreference(KEY_DIALUP_SERVERCODE);
		// All six preferences send their changes to this fragment's onPreferenceChange.
		mSwitch.setOnPreferenceChangeListener(this);
		mType.setOnPreferenceChangeListener(this);
		mApn.setOnPreferenceChangeListener(this);
		mUser.setOnPreferenceChangeListener(this);
		mPassword.setOnPreferenceChangeListener(this);
		mServerCode.setOnPreferenceChangeListener(this);
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new DialUpSetting();
	}

	@Override
	public void onGetSettingsInfo(SettingBase base) {
		// Anything other than a DialUpSetting leaves the screen unchanged.
		if (base != null && base instanceof DialUpSetting) {
			DialUpSetting setting = (DialUpSetting) base;
			mSwitch.setChecked(setting.mSwitch);
			// The numeric type becomes a string, e.g. 2 becomes "2", and getEntry then yields that
			// value's label for the summary, or null if no entry value matches.
			mType.setValue(String.valueOf(setting.mType));
			mType.setSummary(mType.getEntry());
			mApn.setText(setting.mAPN);
			mApn.setSummary(setting.mAPN);
			mUser.setText(setting.mUser);
			mUser.setSummary(setting.mUser);
			// No summary is set, so the password is never shown on the screen.
			mPassword.setText(setting.mPassword);
			mServerCode.setText(setting.mServerCode);
			mServerCode.setSummary(setting.mServerCode);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		DialUpSetting setting = (DialUpSetting) mSettingBase;
		// Marked before the key is checked, so every change, matched or not, dirties the setting.
		setting.setChanged(true);
		if (KEY_DIALUP_SWITCH.equals(key)) {
			// No summary update is needed; the switch shows its own state.
			setting.mSwitch = (boolean) newValue;
		} else if (KEY_DIALUP_TYPE.equals(key)) {
			// setValue comes first so that getEntry and getValue read the new choice; "2" is then
			// stored as 2.
			mType.setValue((String) newValue);
			mType.setSummary(mType.getEntry());
			setting.mType = Integer.valueOf(mType.getValue());
		} else if (KEY_DIALUP_USER.equals(key)) {
			setting.mUser = (String) newValue;
			mUser.setSummary(setting.mUser);
		} else if (KEY_DIALUP_PASSWORD.equals(key)) {
			// Stored without touching the summary, which keeps the password hidden.
			setting.mPassword = (String) newValue;
		} else if (KEY_DIALUP_APN.equals(key)) {
			setting.mAPN = (String) newValue;
			mApn.setSummary(setting.mAPN);
		} else if (KEY_DIALUP_SMS.equals(key)) {

		} else if (KEY_DIALUP_SERVERCODE.equals(key)) {
			setting.mServerCode = (String) newValue;
			mServerCode.setSummary(setting.mServerCode);
		}
		// Returning true lets each preference keep the new value.
		return true;
	}
}
