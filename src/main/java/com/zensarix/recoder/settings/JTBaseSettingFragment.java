/*
 * Shows and edits two groups of device settings on one preference screen. Identity and protocol
 * fields are held in a JTBaseSetting, and the two GPS fields in a TTXSetting. addSettings creates
 * both objects, and the parent class fetches each one in the background. Each result comes back on
 * its own to onGetSettingsInfo, which refreshes only the fields of that result's type.
 * onPreferenceChange writes each edit into the matching object, flags it changed and refreshes
 * that row; the parent sends flagged objects when the fragment stops.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.JTBaseSetting;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.TTXSetting;

public class JTBaseSettingFragment extends MDVRSettingWithMore implements Preference.OnPreferenceChangeListener{
	/**
	 * Each key must name a preference of the matching type in pref_mdvr_jtbase, because onCreate
	 * casts what findPreference returns and uses it directly.
	 */
	static final String KEY_DEVID = "key_jtbase_devid";
	static final String KEY_MANU = "key_jtbase_manufacturer";
	static final String KEY_MODEL = "key_jtbase_model";
	static final String KEY_TERM = "key_jtbase_terminalid";
	static final String KEY_LICENSE = "key_jtbase_license";
	static final String KEY_PHONE = "key_jtbase_phone";
	static final String KEY_GPS1 = "key_jtbase_gps1";
	static final String KEY_GPS2 = "key_jtbase_gps2";
	static final String KEY_PROVINCE = "key_jtbase_province";
	static final String KEY_CITY = "key_jtbase_city";
	static final String KEY_PRO1 = "key_jtbase_protocol1";
	static final String KEY_PRO2 = "key_jtbase_protocol2";
	
	EditTextPreference mDevid;
	EditTextPreference mManu;
	EditTextPreference mModel;
	EditTextPreference mTerm;
	EditTextPreference mLicense;
	EditTextPreference mPhone;
	EditTextPreference mGps1;
	EditTextPreference mGps2;
	EditTextPreference mProvince;
	EditTextPreference mCity;
	ListPreference mPro1;
	ListPreference mPro2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preferences must be inflated before the findPreference lookups below, which search
		// only what this resource added.
		addPreferencesFromResource(R.xml.pref_mdvr_jtbase);
		
		mDevid = (EditTextPreference)findPreference(KEY_DEVID);
		mModel = (EditTextPreference)findPreference(KEY_MODEL);
		mManu = (EditTextPreference)findPreference(KEY_MANU);
		mTerm = (EditTextPreference)findPreference(KEY_TERM);
		mLicense = (EditTextPreference) findPreference(KEY_LICENSE);
		mPhone = (EditTextPreference) findPreference(KEY_PHONE);
		mProvince = (EditTextPreference)findPreference(KEY_PROVINCE);
		mCity = (EditTextPreference)findPreference(KEY_CITY);
		mGps1 = (EditTextPreference)findPreference(KEY_GPS1);
		mGps2 = (EditTextPreference)findPreference(KEY_GPS2); 
		mPro1 = (ListPreference)findPreference(KEY_PRO1);
		mPro2 = (ListPreference)findPreference(KEY_PRO2);
		
		// The fragment is the listener for every preference, so all edits go through
		// onPreferenceChange and are told apart by key.
		mDevid.setOnPreferenceChangeListener(this);
		mModel.setOnPreferenceChangeListener(this);
		mManu.setOnPreferenceChangeListener(this);
		mTerm.setOnPreferenceChangeListener(this);
		mLicense.setOnPreferenceChangeListener(this);
		mPhone.setOnPreferenceChangeListener(this);
		mProvince.setOnPreferenceChangeListener(this);
		mCity.setOnPreferenceChangeListener(this);
		mGps1.setOnPreferenceChangeListener(this);
		mGps2.setOnPreferenceChangeListener(this);
		mPro1.setOnPreferenceChangeListener(this);
		mPro2.setOnPreferenceChangeListener(this);
	}
	
	/**
	 * Each update method copies one field into both the editable text and the summary, so the row
	 * shows the current value without opening the dialog.
	 */
	void updatModel(JTBaseSetting c){
		mModel.setText(c.mModel);
		mModel.setSummary(c.mModel);
	}
	
	void updatManu(JTBaseSetting c){
		mManu.setText(c.mManufacturer);
		mManu.setSummary(c.mManufacturer);
	}
	
	void updatTerm(JTBaseSetting c){
		mTerm.setText(c.mTerminalId);
		mTerm.setSummary(c.mTerminalId);
	}
	
	void updatLicense(JTBaseSetting c){
		mLicense.setText(c.mLicense);
		mLicense.setSummary(c.mLicense);
	}
	
	void updatPhone(JTBaseSetting c){
		mPhone.setText(c.mPhoneNum);
		mPhone.setSummary(c.mPhoneNum);
	}
	
	void updatProvince(JTBaseSetting c){
		mProvince.setText(c.mProvince);
		mProvince.setSummary(c.mProvince);
	}
	
	void updateCity(JTBaseSetting c){
		mCity.setText(c.mCity);
		mCity.setSummary(c.mCity);
	}
	
	/**
	 * GPS values are ints in TTXSetting and are turned into text for display; for example, mGps1 =
	 * 30 shows as "30".
	 */
	void updateGps1(TTXSetting c){
		mGps1.setText(String.valueOf(c.mGps1));
		mGps1.setSummary(String.valueOf(c.mGps1));
	}	

	void updateGps2(TTXSetting c){
		mGps2.setText(String.valueOf(c.mGps2));
		mGps2.setSummary(String.valueOf(c.mGps2));
		}
	
	/**
	 * The protocol is stored as a number but shown by its list label. For example, 2 makes
	 * setValue select the entry whose value string is "2", and getEntry then gives that entry's
	 * label for the summary.
	 */
	void updatePro1(JTBaseSetting c){
		mPro1.setValue(String.valueOf(c.mProtocol1));
		mPro1.setSummary(mPro1.getEntry());
	}
	
	void updatePro2(JTBaseSetting c){
		mPro2.setValue(String.valueOf(c.mProtocol2));
		mPro2.setSummary(mPro2.getEntry());
	}
	
	void updateDevid(JTBaseSetting c){
		mDevid.setText(c.mDevId);
		mDevid.setSummary(c.mDevId);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		// Both fetch results arrive here one at a time, in whatever order the background tasks
		// finish. A null result from a failed fetch matches neither branch and changes nothing.
		if (base != null && base instanceof JTBaseSetting) {
			JTBaseSetting setting = (JTBaseSetting) base;
			updateDevid(setting);
			updatModel(setting);
			updatManu(setting);
			updatTerm(setting);
			updatLicense(setting);
			updatPhone(setting);
			updatProvince(setting);
			updateCity(setting);
			updatePro1(setting);
			updatePro2(setting);
		} else if (base != null && base instanceof TTXSetting) {
			TTXSetting ttxsetting = (TTXSetting) base;
			updateGps1(ttxsetting);
			updateGps2(ttxsetting);
		}
	}
	
	@Override
	void addSettings() {
		// getInstanceSetting later finds these objects by exact class name. Edits therefore go to
		// the same instances that the parent fetches into and saves.
		mSettings.add(new JTBaseSetting());
		mSettings.add(new TTXSetting());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			final String key = preference.getKey();
			JTBaseSetting jsb = (JTBaseSetting) getInstanceSetting(JTBaseSetting.class.getName());
			TTXSetting jts = (TTXSetting) getInstanceSetting(TTXSetting.class.getName());
			// Each branch sets mIsChanged on the object it edits, so only that object is sent when
			// the fragment stops.
			if (key.equals(KEY_DEVID)) {
				jsb.mIsChanged = true;
				jsb.mDevId = (String) newValue;
				updateDevid(jsb);
			}else if(key.equals(KEY_MODEL)){
				jsb.mIsChanged = true;
				jsb.mModel = (String) newValue;
				updatModel(jsb);	
			}else if(key.equals(KEY_MANU)){
				jsb.mIsChanged = true;
				jsb.mManufacturer = (String) newValue;
				updatManu(jsb);	
			}else if(key.equals(KEY_TERM)){
				jsb.mIsChanged = true;
				jsb.mTerminalId = (String)newValue;
				updatTerm(jsb);
			}else if(key.equals(KEY_LICENSE)){
				jsb.mIsChanged = true;
				jsb.mLicense = (String)newValue;
				updatLicense(jsb);
			}else if(key.equals(KEY_PHONE)){
				jsb.mIsChanged = true;
				jsb.mPhoneNum = (String)newValue;
				updatPhone(jsb);
			}else if(key.equals(KEY_MODEL)){
				jsb.mIsChanged = true;
				jsb.mModel = (String)newValue;
				updatModel(jsb);
			}else if (key.equals(KEY_PROVINCE)) {
				jsb.mIsChanged = true;
				jsb.mProvince = (String)newValue;
				updatProvince(jsb);
			}else if (key.equals(KEY_CITY)) {
				jsb.mIsChanged = true;
				jsb.mCity = (String) newValue;
				updateCity(jsb);
			}else if (key.equals(KEY_GPS1)) {
				jts.mIsChanged = true;
				// List and GPS values come in as strings; empty or non-numeric text is refused
				// below.
				jts.mGps1 = Integer.parseInt((String)newValue);
				updateGps1(jts);
			}else if (key.equals(KEY_PRO1)) {
				jsb.mIsChanged = true;
				// A list preference hands back the selected entry's value string; for example, "1"
				// gives mProtocol1 = 1.
				jsb.mProtocol1 = Integer.parseInt((String)newValue);
				updatePro1(jsb);
			}else if (key.equals(KEY_PRO2)) {
				jsb.mIsChanged = true;
				jsb.mProtocol2 = Integer.parseInt((String)newValue);
				updatePro2(jsb);
			}else if (key.equals(KEY_GPS2)) {
				jts.mIsChanged = true;
				jts.mGps2 = Integer.parseInt((String)newValue);
				updateGps2(jts);
			}
		
			// Returning true also lets the preference keep the new value, after the update methods
			// have already shown it.
			return true;		
		} catch (NumberFormatException e) {
			// Text that is not a number is refused, and the preference keeps its value.
			return false;
		}
	}
}
