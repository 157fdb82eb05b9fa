/*
 * Shows and edits the device's Wi-Fi settings. onCreate finds eleven items in the Wi-Fi layout and
 * registers the fragment as listener on each. onGetSettingsInfo copies a WifiSetting into the
 * switches, lists and text fields through the update helpers. onPreferenceChange writes the edit
 * into the WifiSetting made by initSettingBase, refreshes that item through the same helper and
 * flags the setting as changed.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.WifiSetting;

public class WifiSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener{
	static final String KEY_OPEN="key_wifi_open";
	static final String KEY_ENCSW="key_wifi_encsw";
	static final String KEY_AUTHMODE="key_wifi_authmode";
	static final String KEY_ENCRYPT="key_wifi_encrypt";
	static final String KEY_PURPOSE="key_wifi_purpose";
	static final String KEY_DHCP="key_wifi_dhcp";
	static final String KEY_SSID="key_wifi_ssid";
	static final String KEY_PWD="key_wifi_pwd";
	static final String KEY_IP="key_wifi_ip";
	static final String KEY_SUBNET="key_wifi_subnet";
	static final String KEY_GW="key_wifi_gw";

	SwitchPreference mOpen;
	SwitchPreference mEncsw;
	ListPreference mAuthmode;
	ListPreference mEncrypt;
	ListPreference mPurpose;
	ListPreference mDhcp;
	EditTextPreference mSSID;
	EditTextPreference mPwd;
	EditTextPreference mIP;
	EditTextPreference mSubnet;
	EditTextPreference mGW;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref_mvdr_wifi);

		mOpen=(SwitchPreference) findPreference(KEY_OPEN);
		mEncsw=(SwitchPreference) findPreference(KEY_ENCSW);
		mAuthmode=(ListPreference) findPreference(KEY_AUTHMODE);
		mEncrypt=(ListPreference) findPreference(KEY_ENCRYPT);
		mPurpose=(ListPreference) findPreference(KEY_PURPOSE);
		mDhcp=(ListPreference) findPreference(KEY_DHCP);
		mSSID=(EditTextPreference) findPreference(KEY_SSID);
		mPwd=(EditTextPreference) findPreference(KEY_PWD);
		mIP=(EditTextPreference) findPreference(KEY_IP);
		mSubnet=(EditTextPreference) findPreference(KEY_SUBNET);
		mGW=(EditTextPreference) findPreference(KEY_GW);

		// All eleven items share one listener, which tells them apart by key.
		mOpen.setOnPreferenceChangeListener(this);
		mEncsw.setOnPreferenceChangeListener(this);
		mAuthmode.setOnPreferenceChangeListener(this);
		mEncrypt.setOnPreferenceChangeListener(this);
		mPurpose.setOnPreferenceChangeListener(this);
		mDhcp.setOnPreferenceChangeListener(this);
		mSSID.setOnPreferenceChangeListener(this);
		mPwd.setOnPreferenceChangeListener(this);
		mIP.setOnPreferenceChangeListener(this);
		mSubnet.setOnPreferenceChangeListener(this);
		mGW.setOnPreferenceChangeListener(this);
	}
	
	/**
	 * Numeric list values become strings to select the matching entry; the summary then shows that
	 * entry's label instead of the number.
	 */
	void updateAuthmode(WifiSetting setting){
		mAuthmode.setValue(String.valueOf(setting.mAuthMode));
		mAuthmode.setSummary(mAuthmode.getEntry());
	}
	
	void udpateEncrypt(WifiSetting setting){
		mEncrypt.setValue(String.valueOf(setting.mEncrypt));
		mEncrypt.setSummary(mEncrypt.getEntry());
	}
	
	void udpatePurpose(WifiSetting setting){
		mPurpose.setValue(String.valueOf(setting.mPurpose));
		mPurpose.setSummary(mPurpose.getEntry());
	}
	
	void udpateDHCP(WifiSetting setting){
		mDhcp.setValue(String.valueOf(setting.mDhcp));
		mDhcp.setSummary(mDhcp.getEntry());
	}
	
	void updateSSID(WifiSetting setting){
		// Text items show their value as summary too, so the screen reflects the setting without
		// opening the dialog.
		mSSID.setText(setting.mSSID);
		mSSID.setSummary(setting.mSSID);
	}
	
	void updatePWD(WifiSetting setting){
		mPwd.setText(setting.mPwd);
		mPwd.setSummary(setting.mPwd);
	}
	
	void updateIP(WifiSetting setting){
		mIP.setText(setting.mIp);
		mIP.setSummary(setting.mIp);
	}
	
	void updateSubnet(WifiSetting setting){
		mSubnet.setText(setting.mSubNet);
		mSubnet.setSummary(setting.mSubNet);
	}
	
	void updateGW(WifiSetting setting){
		mGW.setText(setting.mGw);
		mGW.setSummary(setting.mGw);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase setting) {
		// A null setting leaves every item as it is.
		if(setting!=null){
			WifiSetting ws=(WifiSetting)setting;
			mOpen.setChecked(ws.mIsOpen);
			mEncsw.setChecked(ws.mEncSW);
			updateAuthmode(ws);
			udpateEncrypt(ws);
			udpatePurpose(ws);
			udpateDHCP(ws);
			updateSSID(ws);
			updatePWD(ws);
			updateIP(ws);
			updateSubnet(ws);
			updateGW(ws);
		}
	}

	@Override
	public void initSettingBase() {
		mSettingBase=new WifiSetting();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key=preference.getKey();
		
		// The cast works only on the object made by initSettingBase; edits never touch the setting
		// passed to onGetSettingsInfo.
		WifiSetting ws=(WifiSetting)mSettingBase;
		// Keys are never renamed in this fragment, so exact comparison is enough.
		if(key.equals(KEY_OPEN)){
			ws.mIsOpen=((Boolean)newValue).booleanValue();
		}
		else if(key.equals(KEY_ENCSW)){
			ws.mEncSW=((Boolean)newValue).booleanValue();
		}
		else if(key.equals(KEY_AUTHMODE)){
			// List items deliver their selected value as a string, parsed back into the setting's
			// int field.
			ws.mAuthMode=Integer.parseInt((String)newValue);
			updateAuthmode(ws);
		}
		else if(key.equals(KEY_ENCRYPT)){
			ws.mEncrypt=Integer.parseInt((String)newValue);
			udpateEncrypt(ws);
		}
		else if(key.equals(KEY_PURPOSE)){
			ws.mPurpose=Integer.parseInt((String)newValue);
			udpatePurpose(ws);
		}
		else if(key.equals(KEY_DHCP)){
			ws.mDhcp=Integer.parseInt((String)newValue);
			udpateDHCP(ws);
		}
		else if(key.equals(KEY_SSID)){
			ws.mSSID=(String)newValue;
			// The refresh sets both text and summary from the stored value, keeping them equal
			// after each edit.
			updateSSID(ws);
		}
		else if(key.equals(KEY_PWD)){
			ws.mPwd=(String)newValue;
			updatePWD(ws);
		}
		else if(key.equals(KEY_IP)){
			ws.mIp=(String)newValue;
			updateIP(ws);
		}
		else if(key.equals(KEY_SUBNET)){
			ws.mSubNet=(String)newValue;
			updateSubnet(ws);
		}
		else if(key.equals(KEY_GW)){
			ws.mGw=(String)newValue;
			updateGW(ws);
		}
		
		// The changed flag is set after every change, whatever the key.
		ws.mIsChanged=true;
		
		// Returning true accepts the value, so the item also keeps what the user entered.
		return true;
	}

}
