/*
 * Shows the device's product information as read-only summaries. onGetSettingsInfo copies each
 * field of a SystemInfoSetting into the summary of a preference declared in the XML, turning
 * numbers into text first. No listener is registered, so nothing here edits the data or marks it
 * changed.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.SystemInfoSetting;

public class ProductInfoFragment extends MDVRSettingsBaseFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_product_info);
	}

	@Override
	public void onGetSettingsInfo(SettingBase settingBase) {
		if(settingBase == null)
			return;
		SystemInfoSetting info = (SystemInfoSetting) settingBase;
		findPreference("key_product_info_devtype").setSummary(info.mDevType);
		findPreference("key_product_info_vchns").setSummary(String.valueOf(info.mVChns));
		findPreference("key_product_info_achns").setSummary(String.valueOf(info.mAChns));
		findPreference("key_product_info_ins").setSummary(String.valueOf(info.mIns));
		findPreference("key_product_info_outs").setSummary(String.valueOf(info.mOuts));
		findPreference("key_product_info_serials").setSummary(String.valueOf(info.mSerials));
		findPreference("key_product_info_disks").setSummary(String.valueOf(info.mDisks));
		findPreference("key_product_info_diskarray").setSummary(String.valueOf(info.mDiskArray));
		findPreference("key_product_info_authrst").setSummary(info.mAuthRst);
	}

	/**
	 * Supplies a SystemInfoSetting as the model; onGetSettingsInfo casts what it receives to that
	 * type.
	 */
	@Override
	public void initSettingBase() {
		mSettingBase = new SystemInfoSetting();
	}
}
