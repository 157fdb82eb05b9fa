/*
 * Shows and edits the device's local network settings (address, mask, gateway, DNS, MAC and link
 * type), backed by one LocalSetting object. When the fragment starts, the parent fetches that
 * object and calls onGetSettingsInfo, which fills every preference from it. Each edit writes the
 * new value into the object and refreshes that row. When the fragment stops, the object is sent
 * back if it was marked changed.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.LocalSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class LocalSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener{
	static final String KEY_IP = "key_local_ip";
	static final String KEY_MASK = "key_local_mask";
	static final String KEY_GW = "key_local_gw";
	static final String KEY_DNS = "key_local_dns";
	static final String KEY_MAC = "key_local_mac";
	static final String KEY_LINKTYPE = "key_local_linktype";
	
	EditTextPreference mIP;
	EditTextPreference mMask;
	EditTextPreference mGW;
	EditTextPreference mDNS;
	EditTextPreference mMac;
	ListPreference mLinkType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_local);
		
		// The results are cast and used directly, so each key must name a preference of the
		// matching type in pref_mdvr_local.
		mIP = (EditTextPreference) findPreference(KEY_IP);
		mMask = (EditTextPreference) findPreference(KEY_MASK);
		mGW = (EditTextPreference) findPreference(KEY_GW);
		mDNS = (EditTextPreference) findPreference(KEY_DNS);
		mMac = (EditTextPreference) findPreference(KEY_MAC);
		mLinkType = (ListPreference)findPreference(KEY_LINKTYPE);
		
		mIP.setOnPreferenceChangeListener(this);
		mMask.setOnPreferenceChangeListener(this);
		mGW.setOnPreferenceChangeListener(this);
		mDNS.setOnPreferenceChangeListener(this);
		mMac.setOnPreferenceChangeListener(this);
		mLinkType.setOnPreferenceChangeListener(this);
	}
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		// A failed fetch delivers null, and in that case every preference keeps what it showed
		// before.
		if (base != null) {
			LocalSetting l = (LocalSetting) base;
			updateIP(l);
			updateDNS(l);
			updateMac(l);
			updateMask(l);
			updateGW(l);
			updateLinkType(l);
		}
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new LocalSetting();
	}

	/**
	 * Address fields are plain strings, shown in both the text and the summary exactly as stored.
	 */
	void updateIP(LocalSetting l){
		mIP.setText(l.mIP);
		mIP.setSummary(l.mIP);
	}
	
	/**
	 * The link type is a number shown by its list label; for example, 1 selects the entry with
	 * value "1", and that entry's label becomes the summary.
	 */
	void updateLinkType(LocalSetting l){
		mLinkType.setValue(String.valueOf(l.mLinkType));
		mLinkType.setSummary(mLinkType.getEntry());
	}
	
	void updateDNS(LocalSetting l){
		 mDNS.setText(l.mDNS);
		 mDNS.setSummary(l.mDNS);
	}
	
	void updateGW(LocalSetting l){
		mGW.setText(l.mGW);
		mGW.setSummary(l.mGW);
	}
	
	void updateMac(LocalSetting l){
		mMac.setText(l.mMac);
		mMac.setSummary(l.mMac);
	}
	
	void updateMask(LocalSetting l){
		mMask.setText(l.mMask);
		mMask.setSummary(l.mMask);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String key = preference.getKey();
		LocalSetting l = (LocalSetting) mSettingBase;
		if (key.equals(KEY_IP)) {
			l.mIP = (String) newValue;
			updateIP(l);
		}else if(key.equals(KEY_DNS)){
			l.mDNS = (String) newValue;
			updateDNS(l);
		}else if(key.equals(KEY_MAC)){
			l.mMac = (String) newValue;
			updateMac(l);
		}else if(key.equals(KEY_MASK)){
			l.mMask =(String) newValue;
			updateMask(l);
		}else if (key.equals(KEY_GW)) {
			l.mGW = (String) newValue;
			updateGW(l);
		}else if(key.equals(KEY_LINKTYPE)){
			l.mLinkType = Integer.parseInt((String)newValue);
			updateLinkType(l);
		}
		// The flag is set after all branches, so any change these preferences report marks the
		// whole object for saving on stop.
		l.mIsChanged = true;
		return true;
	}

}
