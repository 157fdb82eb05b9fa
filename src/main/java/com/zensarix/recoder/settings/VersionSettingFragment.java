/*
 * Shows the device's version strings read only: onCreate finds the six items of the version layout
 * and onGetSettingsInfo copies each field of a VersionSetting into the matching summary.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.VersionSetting;

public class VersionSettingFragment extends MDVRSettingsBaseFragment{
	static final String KEY_BOOT="key_version_boot";
	static final String KEY_KERNEL="key_version_kernel";
	static final String KEY_ROOTFS="key_version_rootfs";
	static final String KEY_APP="key_version_app";
	static final String KEY_MCU="key_version_mcu";
	static final String KEY_HARDWARE="key_version_hardware";
	
	Preference mBoot;
	Preference mKernel;
	Preference mRootfs;
	Preference mApp;
	Preference mMcu;
	Preference mHardware;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_version);
		
		mBoot=findPreference(KEY_BOOT);
		mKernel=findPreference(KEY_KERNEL);
		mRootfs=findPreference(KEY_ROOTFS);
		mApp=findPreference(KEY_APP);
		mMcu=findPreference(KEY_MCU);
		mHardware=findPreference(KEY_HARDWARE);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase setting) {
		// A null setting leaves the summaries as they are.
		if(setting!=null){
			VersionSetting vs=(VersionSetting) setting;
			mBoot.setSummary(vs.mBoot);
			mKernel.setSummary(vs.mKernel);
			mRootfs.setSummary(vs.mRootfs);
			mApp.setSummary(vs.mApp);
			mMcu.setSummary(vs.mMcu);
			mHardware.setSummary(vs.mHardware);
		}
	}

	@Override
	public void initSettingBase() {
		mSettingBase=new VersionSetting();
	}
	
}
