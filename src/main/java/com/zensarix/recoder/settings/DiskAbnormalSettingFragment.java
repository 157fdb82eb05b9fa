/*
 * Builds the disk-alarm screen at run time. Each time a DiskAbnormalAlmSetting arrives, the screen
 * is cleared and one category per disk is added, holding an enable switch and a linkage list. Each
 * category listens to its own two children and edits its own Disk object directly, marking that
 * disk changed.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.DiskAbnormalAlmSetting;
import com.zensarix.recoder.settings.data.SettingBase;

public class DiskAbnormalSettingFragment extends MDVRSettingsBaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_diskabnormal);
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new DiskAbnormalAlmSetting();
	}

	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if (base != null && base instanceof DiskAbnormalAlmSetting) {
			DiskAbnormalAlmSetting setting = (DiskAbnormalAlmSetting) base;
			// With device info that reports at least one disk, the count is passed to
			// updateDiskSize before rows are built; otherwise the setting's disk list is used as
			// received.
			if (mDeviceInfo != null && mDeviceInfo.DiskCount > 0) {
				setting.updateDiskSize(mDeviceInfo.DiskCount);
			}

			PreferenceScreen screen = getPreferenceScreen();
			// Clears the XML-loaded preferences and any earlier rows, so a repeat call rebuilds
			// the screen instead of appending.
			screen.removeAll();
			if (setting.mDisks.size() > 0) {
				for (DiskAbnormalAlmSetting.Disk disk : setting.mDisks) {
					DiskInfoPreference diskPref = new DiskInfoPreference(getActivity());
					// Added to the screen before setDiskInfo, because a PreferenceGroup can only
					// take children once it is attached and has a preference manager.
					screen.addPreference(diskPref);
					diskPref.setDiskInfo(disk);
				}
			}
		}
	}

	class DiskInfoPreference extends PreferenceCategory implements
			Preference.OnPreferenceChangeListener {
		DiskAbnormalAlmSetting.Disk mDiskInfo;

		DiskInfoPreference(Context context) {
			super(context);
		}

		public void setDiskInfo(DiskAbnormalAlmSetting.Disk disk) {
			mDiskInfo = disk;
			if (mDiskInfo != null) {
				// Titles count from one: mIndex 0 appears as disk 1.
				setTitle(DiskAbnormalSettingFragment.this.getResources().getString(R.string.mdvr_disk_title,
						mDiskInfo.mIndex + 1));
				SwitchPreference switchOn = new SwitchPreference(getContext());
				addPreference(switchOn);
				switchOn.setTitle(R.string.mdvr_disk_enable);
				switchOn.setChecked(mDiskInfo.mEnable);
				// Every disk's category reuses this key; that works because each category handles
				// only its own children.
				switchOn.setKey("enable");
				switchOn.setOnPreferenceChangeListener(this);

				ListPreference linkage = new ListPreference(getContext());
				addPreference(linkage);
				linkage.setTitle(R.string.mdvr_disk_linkage);
				linkage.setKey("linkage");
				linkage.setEntries(R.array.mvdr_disk_linkage_entry);
				linkage.setEntryValues(R.array.mvdr_disk_linkage_value);
				// e.g. mLinkage 1 selects the entry whose value is "1"; if none matches, getEntry
				// is null and the summary stays empty.
				linkage.setValue(String.valueOf(mDiskInfo.mLinkage));
				linkage.setSummary(linkage.getEntry());
				linkage.setOnPreferenceChangeListener(this);
			}
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			// Marks only this disk as changed, not the whole setting.
			mDiskInfo.isChanged = true;
			if ("enable".equals(key)) {
				mDiskInfo.mEnable = (boolean) newValue;
			} else if ("linkage".equals(key)) {
				mDiskInfo.mLinkage = Integer.parseInt((String) newValue);
				ListPreference linkage = (ListPreference) preference;
				// setValue runs before getEntry so the summary shows the new choice's label.
				linkage.setValue((String) newValue);
				preference.setSummary(linkage.getEntry());
			}
			return true;
		}
	}
}
