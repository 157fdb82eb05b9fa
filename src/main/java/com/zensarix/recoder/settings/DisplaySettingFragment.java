/*
 * Shows and edits two device setting objects, a display type and a video output mode with a set of
 * selected channels, through three list preferences. Data arrives through onGetSettingsInfo, which
 * copies each received object into the widgets. User edits come back through onPreferenceChange,
 * which writes into the instances fetched with getInstanceSetting and flags them as changed. The
 * channel choices are built only once mDeviceInfo reports a channel count, so the channel and mode
 * widgets stay untouched until then.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.Log;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.DisplaySetting;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.VideoOutSetting;

import java.util.HashSet;
import java.util.Set;

public class DisplaySettingFragment extends MDVRSettingWithMore implements Preference.OnPreferenceChangeListener {
	static final String KEY_DISPLAY = "mdvr_setting_display";
	static final String KEY_MODE = "key_video_out_mode";
	static final String KEY_CHN = "key_video_out_chn";
	
	ListPreference mDisplay;
	ListPreference mMode;
	MultiSelectListPreference mChns;
	
	/**
	 * Display labels and matching zero-based values for the channel multi-select, rebuilt each
	 * time a VideoOutSetting arrives with a known channel count.
	 */
	String[] CHNEntry;
	String[] CHNValue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_display);
		
		mDisplay = (ListPreference) findPreference(KEY_DISPLAY);
		mDisplay.setOnPreferenceChangeListener(this);
		
		mMode = (ListPreference) findPreference(KEY_MODE);
		mMode.setOnPreferenceChangeListener(this);
		
		mChns = (MultiSelectListPreference) findPreference(KEY_CHN);
		mChns.setOnPreferenceChangeListener(this);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if(base == null) {
			return ;
		}
		
		if(base instanceof DisplaySetting) {
			DisplaySetting info = (DisplaySetting)base;
			
			mDisplay.setValue(String.valueOf(info.mDisplayType));
			mDisplay.setSummary(mDisplay.getEntry());
			
		} else if(base instanceof VideoOutSetting) {
			VideoOutSetting info = (VideoOutSetting)base;
			
			if(mDeviceInfo != null && mDeviceInfo.VChnCount > 0) {

				// Titles are numbered from one while values stay zero-based to match
				// isChnSelected: with 3 channels the values are "0", "1", "2" and the titles use
				// 1, 2 and 3.
				CHNEntry = new String[mDeviceInfo.VChnCount];
				CHNValue = new String[mDeviceInfo.VChnCount];
				for(int i = 0; i < mDeviceInfo.VChnCount; i++) {
					CHNEntry[i] = getString(R.string.mdvr_channel_title, i + 1);
					CHNValue[i] = String.valueOf(i);
				}
				mChns.setEntries(CHNEntry);
				mChns.setEntryValues(CHNValue);
				
				updateChns(info);
				updateMode(info);
			}
		}
	}
	
	/**
	 * Derives both the selection set and the summary from the setting's flags over the device's
	 * channel count; with channels 0 and 2 of four selected, the set is {"0","2"} and the summary
	 * lists the first and third channel titles, each followed by a space.
	 */
	void updateChns(VideoOutSetting info)	{
		Set<String> set = new HashSet<String>();
		String summary = "";
		for(int i = 0; i < mDeviceInfo.VChnCount; i++) {
			if(info.isChnSelected(i)) {
				set.add(String.valueOf(i));
				summary += getString(R.string.mdvr_channel_title, i + 1) + " ";
			}
		}
		
		mChns.setValues(set);
		mChns.setSummary(summary);		
	}
	
	void updateMode(VideoOutSetting info) {
		mMode.setValue(String.valueOf(info.mMode));
		mMode.setSummary(mMode.getEntry());
	}

	@Override
	void addSettings() {
		mSettings.add(new DisplaySetting());
		mSettings.add(new VideoOutSetting());
	}




	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		Log.d("TAG", "key: " + key + " value: " + newValue);
		
		// Both instances are looked up on every change, whichever key fired.
		DisplaySetting display = (DisplaySetting) getInstanceSetting(DisplaySetting.class.getName());
		VideoOutSetting output = (VideoOutSetting) getInstanceSetting(VideoOutSetting.class.getName());
		
		if(key.equals(KEY_DISPLAY)) {
			display.mIsChanged = true;
			mDisplay.setValue((String)newValue);
			display.mDisplayType = Integer.parseInt(mDisplay.getValue());
			
			mDisplay.setSummary(mDisplay.getEntry());
			
		} else if(key.equals(KEY_MODE)) {
			
			output.mMode = Integer.parseInt((String)newValue);
			updateMode(output);
			
			output.mIsChanged = true;
		} else if(key.equals(KEY_CHN)) {
			Set<String> newValues = (Set<String>) newValue;
			
			// Each known channel is first set to match its membership in the new set, so channels
			// the user cleared become unselected.
			for(int i = 0; i < mDeviceInfo.VChnCount; i++) {
				output.setChnSelect(i, newValues.contains(String.valueOf(i)));
			}
			
		    for (String value : newValues) {
			    output.setChnSelect(Integer.parseInt(value), true);
		    }
		    
		    updateChns(output);
		    
		    output.mIsChanged = true;
		} 
		
		
		// Returning false stops the framework from storing newValue itself; each branch above has
		// already put the value into its widget through setValue or the update helpers.
		return false;
	}
}
