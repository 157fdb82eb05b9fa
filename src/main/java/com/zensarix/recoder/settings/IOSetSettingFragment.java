/*
 * Builds one nested preference screen per input channel of an IOSetSetting and lets each screen
 * edit its enable mode, recording, limit, delay, hold time, linkage and preview video channel.
 * onGetSettingsInfo first passes the device's input count to the setting and prepares the shared
 * list of video channels. It then clears the root screen and creates an IOChannelPref per channel.
 * Each IOChannelPref inflates its screen, renames the keys with the channel index, fills the
 * widgets from its Channel and writes later edits straight into that Channel. The video arrays
 * must be filled before any IOChannelPref is created, because the constructors read them.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.IOSetSetting;
import com.zensarix.recoder.settings.data.IOSetSetting.Channel;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class IOSetSettingFragment extends MDVRSettingsBaseFragment {
	String[] mChannelEntries = null;
	String[] mChannelValues = null;
	/**
	 * Choices for the preview channel list shared by every channel screen, where slot 0 means no
	 * video channel. A later call without a channel count leaves the previous contents in place.
	 */
	String[] mVideoEntries = null;
	String[] mVideoValues = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_rsbase);
	}
	
	@Override
	public void onGetSettingsInfo(SettingBase base) {
		if(base == null) {
			return;
		}
		
		IOSetSetting info = (IOSetSetting)base;
		
		if(mDeviceInfo != null) {
			if(mDeviceInfo.InCount > 0) {
				// updateChannelSize gets the input count before mInputs is read below, so any
				// resize it makes shows up in the screens built from that list.
				info.updateChannelSize(mDeviceInfo.InCount);
			}
			
			if(mDeviceInfo.VChnCount > 0) {
				// One extra slot holds the "none" choice, so values run from 0 to the count: with
				// 4 video channels the values are "0" through "4" and the titles name channels 1
				// to 4.
				mVideoEntries = new String[mDeviceInfo.VChnCount + 1];
				mVideoValues = new String[mDeviceInfo.VChnCount + 1];
				mVideoEntries[0] = getString(R.string.mdvr_video_channel_title_null);
				mVideoValues[0] = String.valueOf(0);
				for(int i = 1; i <= mDeviceInfo.VChnCount; i++) {
					mVideoEntries[i] = getString(R.string.mdvr_video_channel_title, i);
					mVideoValues[i] = String.valueOf(i);
				}
			}
		}
		
		List<Channel> channels = info.mInputs;
		if(channels != null) {
			
			mChannelEntries = new String[channels.size()];
			mChannelValues = new String[channels.size()];
			for(int i = 0; i < channels.size(); i++) {
				mChannelValues[i] = "" + (i+1);
				mChannelEntries[i] = getString(R.string.mdvr_channel_title, i + 1);
			}
			
			// Clearing the root first makes a repeated call replace the channel screens rather
			// than append to them.
			getPreferenceScreen().removeAll();
			//channels number is equal to the screen number
			for(Channel channel :channels) {
				// The object is not stored; it lives on as the change listener of its preferences.
				new IOChannelPref(channel);
			}
		}
	}
	
	class IOChannelPref implements Preference.OnPreferenceChangeListener {
		static final String KEY_ENABLE = "alarm_enable";
		static final String KEY_RECORD = "key_ioset_alarm_record";
		static final String KEY_LIMIT = "key_ioset_alarm_limit";
		static final String KEY_DELAY = "key_ioset_alarm_delay";
		static final String KEY_HOLD = "key_ioset_alarm_hold";
		static final String KEY_LINKAGE = "key_ioset_alarm_linkage";
		static final String KEY_PREVIEW = "key_ioset_alarm_previewchn";
		
		SwitchPreference mRecord;
		ListPreference mListEnable;
		ListPreference mLimit;
		EditTextPreference mDelay;
		EditTextPreference mHold;
		ListPreference mLinkage;
		ListPreference mPreview;
		
		Channel mChannel;
		
		public IOChannelPref(Channel channel) {
			mChannel = channel;

			// insert it...
			PreferenceManager mgr = getPreferenceManager();
			PreferenceScreen screen = null;
			try {
				// inflateFromResource is reached through reflection. A failure leaves screen null,
				// and the setTitle call below then throws NullPointerException.
				Method method = mgr.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
				
				screen = (PreferenceScreen) method.invoke(mgr, getActivity(), R.xml.pref_mdvr_ioset_channel, null);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			screen.setTitle(getString(R.string.mdvr_channel_title, mChannel.mIndex + 1));
			// The index suffix keeps each inflated copy's key distinct on the shared root screen,
			// giving keys such as ioset_input_0 and ioset_input_1.
			screen.setKey("ioset_input_" + mChannel.mIndex);
			PreferenceScreen root = getPreferenceScreen();
			root.addPreference(screen);
			
			mListEnable = (ListPreference) screen.findPreference(KEY_ENABLE);
			// After this rename the constants serve only as prefixes, which onPreferenceChange
			// matches with startsWith. No base key is a prefix of another, so the order of the
			// branches does not matter.
			mListEnable.setKey(KEY_ENABLE + "_" + mChannel.mIndex);
			mListEnable.setOnPreferenceChangeListener(this);			
			
			mRecord = (SwitchPreference) screen.findPreference(KEY_RECORD);
			mRecord.setKey(KEY_RECORD + "_" + mChannel.mIndex);
			mRecord.setOnPreferenceChangeListener(this);
			
			mLimit = (ListPreference) screen.findPreference(KEY_LIMIT);
			mLimit.setKey(KEY_LIMIT + "_" + mChannel.mIndex);
			mLimit.setOnPreferenceChangeListener(this);
			
			mDelay = (EditTextPreference) screen.findPreference(KEY_DELAY);
			mDelay.setKey(KEY_DELAY + "_" + mChannel.mIndex);
			mDelay.setOnPreferenceChangeListener(this);
			
			mHold = (EditTextPreference) screen.findPreference(KEY_HOLD);
			mHold.setKey(KEY_HOLD + "_" + mChannel.mIndex);
			mHold.setOnPreferenceChangeListener(this);
			
			mLinkage = (ListPreference) screen.findPreference(KEY_LINKAGE);
			mLinkage.setKey(KEY_LINKAGE + "_" + mChannel.mIndex);
			mLinkage.setOnPreferenceChangeListener(this);

			mPreview = (ListPreference) screen.findPreference(KEY_PREVIEW);
			mPreview.setKey(KEY_PREVIEW + "_" + mChannel.mIndex);
			mPreview.setOnPreferenceChangeListener(this);
			// These are the fragment's video arrays, so they must already be set when this
			// constructor runs.
			mPreview.setEntries(mVideoEntries);
			mPreview.setEntryValues(mVideoValues);
			
			mRecord.setChecked(mChannel.mRecord);
			
			updateEnable();
			updateLimit();
			updateDelay();
			updateHold();
			updateLinkage();
			updatePreview();
			
		}
		
		void updateEnable() {
			mListEnable.setValue(String.valueOf(mChannel.mEnable));
			mListEnable.setSummary(mListEnable.getEntry());
		}
		
		/**
		 * Unlike the G-sensor limit, this limit is a list choice stored as a plain integer with no
		 * scaling.
		 */
		void updateLimit() {
			mLimit.setValue(String.valueOf(mChannel.mLimit));
			mLimit.setSummary(mLimit.getEntry());
		}
		
		void updateDelay() {
			mDelay.setText(String.valueOf(mChannel.mDelay));
			mDelay.setSummary(String.valueOf(mChannel.mDelay));
		}
		
		/**
		 * Hold time is shown and stored as the same integer, without the tenths scaling used for
		 * G-sensor alarms.
		 */
		void updateHold() {
			mHold.setText(String.valueOf(mChannel.mHoldTime));
			mHold.setSummary(String.valueOf(mChannel.mHoldTime));
		}
		
		void updateLinkage() {
			mLinkage.setValue(String.valueOf(mChannel.mLinkage));
			mLinkage.setSummary(mLinkage.getEntry());
		}
		
		void updatePreview() {
			mPreview.setValue(String.valueOf(mChannel.mPreviewChn));
			mPreview.setSummary(mPreview.getEntry());
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				String key = preference.getKey();
				if(key.startsWith(KEY_ENABLE)) {
					// Enable is a list choice, so its entry value string is parsed to a number.
					mChannel.mEnable = Integer.valueOf((String) newValue);
								
					updateEnable();
				} else if(key.startsWith(KEY_RECORD)) {
					mChannel.mRecord = (Boolean) newValue;
				} else if(key.startsWith(KEY_DELAY)) {
					mChannel.mDelay = Integer.parseInt((String) newValue);
				
					updateDelay();
				} else if(key.startsWith(KEY_LIMIT)) {
					mChannel.mLimit = Integer.parseInt((String) newValue);
				
					updateLimit();
				} else if(key.startsWith(KEY_HOLD)) {
					mChannel.mHoldTime = Integer.parseInt((String) newValue);
				
					updateHold();
				} else if(key.startsWith(KEY_LINKAGE)) {
					mChannel.mLinkage = Integer.parseInt((String)newValue);
				
					updateLinkage();
				} else if(key.startsWith(KEY_PREVIEW)) {
					// A value of 0 selects the "none" entry built in onGetSettingsInfo.
					mChannel.mPreviewChn = Integer.parseInt((String) newValue);
				
					updatePreview();
				}
			
				// Every accepted edit flags the channel as changed.
				mChannel.isChanged = true;
				return true;
			} catch (NumberFormatException e) {
				// Text that is not a number is refused, and the preference keeps its value.
				return false;
			}
		}
	}
	
	@Override
	public void initSettingBase() {
		// Creates the IOSetSetting this fragment works with, the same type that onGetSettingsInfo
		// casts its input to.
		mSettingBase = new IOSetSetting();
	}
}
