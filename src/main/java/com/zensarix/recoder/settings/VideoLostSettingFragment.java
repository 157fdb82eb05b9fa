/*
 * Shows the video-loss alarm settings, one nested screen per video channel. onGetSettingsInfo
 * empties the whole screen, first resizes the channel list to the device's channel count when that
 * count is above zero, and then builds a VLChannelPref for each channel. Each VLChannelPref
 * inflates its own copy of the channel layout, gives its items keys ending in the channel index,
 * fills them from its VLChannel and writes edits back into that channel, flagging it as changed.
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
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.VideoLostAlmSetting;
import com.zensarix.recoder.settings.data.VideoLostAlmSetting.VLChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VideoLostSettingFragment extends MDVRSettingsBaseFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This layout only provides the screen; onGetSettingsInfo clears everything on it before
		// adding channel screens.
		addPreferencesFromResource(R.xml.pref_mdvr_rsbase);

	}
	
	@Override
	public void onGetSettingsInfo(SettingBase setting) {
		if(setting!=null){
			VideoLostAlmSetting vls=(VideoLostAlmSetting) setting;
			// Unlike the voltage screen, the channel screens are added straight to the root, so
			// the whole root is cleared.
			getPreferenceScreen().removeAll();
			// With no device info or a zero count, the channel list is used at the size received.
			if(mDeviceInfo!=null && mDeviceInfo.VChnCount>0){
				vls.updateChannelSize(mDeviceInfo.VChnCount);
			}
			for(VLChannel vlc:vls.mChannels){
				// The constructor adds its screen to the root and registers itself as listener, so
				// no reference is kept here.
				new VLChannelPref(vlc);
			}
		}

	}
	
	@Override
	public void initSettingBase() {
		mSettingBase=new VideoLostAlmSetting();

	}

	/**
	 * Binds one VLChannel to a separate copy of the channel sub-screen and keeps the channel
	 * fields and the displayed text in step.
	 */
	class VLChannelPref implements Preference.OnPreferenceChangeListener{
		/**
		 * Layout keys; each gets "_" plus the channel index appended, and onPreferenceChange
		 * matches them with startsWith.
		 */
		static final String KEY_ENABLE="key_videolost_alarm_enable";
		static final String KEY_HOLDTIME="key_videolost_alarm_holdtime";
		static final String KEY_DELAY="key_videolost_alarm_delay";
		static final String KEY_INTERVAL="key_videolost_alarm_interval";
		static final String KEY_LINKAGE="key_videolost_alarm_linkage";
		
		
		VLChannel mChannel;
		SwitchPreference mEnable;
		EditTextPreference mHoldTime;
		EditTextPreference mDelay;
		EditTextPreference mInterval;
		ListPreference mLinkage;
		
		public VLChannelPref(VLChannel channel){
			mChannel=channel;
			PreferenceManager manager = getPreferenceManager();
			PreferenceScreen preferenceScreen=null;

			// inflateFromResource is hidden API, so it is called through reflection
			try {
				Method inflateMethod=manager.getClass().getMethod("inflateFromResource", Context.class,int.class,PreferenceScreen.class);
				// A null root makes the manager create a new PreferenceScreen, so every channel
				// has its own preference objects.
				preferenceScreen= (PreferenceScreen)inflateMethod.invoke(manager, getActivity(),R.xml.pref_mdvr_videolost_channel, null);

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// The index is zero-based and the title one-based: channel index 0 is shown as channel
			// 1.
			preferenceScreen.setTitle(getString(R.string.mdvr_channel_title,(mChannel.mIndex+1)));
			preferenceScreen.setKey("videolost_channel_"+mChannel.mIndex);
			getPreferenceScreen().addPreference(preferenceScreen);

			mEnable=(SwitchPreference) preferenceScreen.findPreference(KEY_ENABLE);
			// Channel 2 gets the key "key_videolost_alarm_enable_2", so the same layout key can
			// appear once per channel.
			mEnable.setKey(KEY_ENABLE+"_"+mChannel.mIndex);
			mEnable.setOnPreferenceChangeListener(this);
			
			mHoldTime=(EditTextPreference) preferenceScreen.findPreference(KEY_HOLDTIME);
			mHoldTime.setKey(KEY_HOLDTIME+"_"+mChannel.mIndex);
			mHoldTime.setOnPreferenceChangeListener(this);
			// Both summary and edit text are set so the dialog opens on the current number.
			mHoldTime.setSummary(String.valueOf(channel.mHoldTime));
			mHoldTime.setText(String.valueOf(channel.mHoldTime));
			
			mDelay=(EditTextPreference) preferenceScreen.findPreference(KEY_DELAY);
			mDelay.setKey(KEY_DELAY+"_"+mChannel.mIndex);
			mDelay.setOnPreferenceChangeListener(this);
			mDelay.setSummary(String.valueOf(channel.mDelay));
			mDelay.setText(String.valueOf(channel.mDelay));
			
			mInterval=(EditTextPreference) preferenceScreen.findPreference(KEY_INTERVAL);
			mInterval.setKey(KEY_INTERVAL+"_"+mChannel.mIndex);
			mInterval.setOnPreferenceChangeListener(this);
			mInterval.setSummary(String.valueOf(channel.mInterval));
			mInterval.setText(String.valueOf(channel.mInterval));
			
			mLinkage=(ListPreference) preferenceScreen.findPreference(KEY_LINKAGE);
			mLinkage.setKey(KEY_LINKAGE+"_"+mChannel.mIndex);
			mLinkage.setOnPreferenceChangeListener(this);
			
			mEnable.setChecked(channel.mEnable);
			updateLinkage();
		}

		void updateLinkage(){
			mLinkage.setValue(String.valueOf(mChannel.mLinkage));
			mLinkage.setSummary(mLinkage.getEntry());
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			try {
				String key=preference.getKey();
			
				if(key.startsWith(KEY_ENABLE)){
					// The switch delivers a Boolean, unboxed here into the channel field.
					mChannel.mEnable=(Boolean) newValue;
				}
				else if (key.startsWith(KEY_LINKAGE)) {
					mChannel.mLinkage=Integer.parseInt((String) newValue);
					updateLinkage();
				}
				else if(key.startsWith(KEY_DELAY)){
					mChannel.mDelay=Integer.parseInt((String) newValue);
					// Summary and text are set from the parsed int, so input such as "007" is
					// shown as "7".
					mDelay.setSummary(String.valueOf(mChannel.mDelay));
					mDelay.setText(String.valueOf(mChannel.mDelay));
				}
				else if(key.startsWith(KEY_HOLDTIME)){
					mChannel.mHoldTime=Integer.parseInt((String) newValue);
					mHoldTime.setSummary(String.valueOf(mChannel.mHoldTime));
					mHoldTime.setText(String.valueOf(mChannel.mHoldTime));
				}
				else if(key.startsWith(KEY_INTERVAL)){
					mChannel.mInterval=Integer.parseInt((String) newValue);
					mInterval.setSummary(String.valueOf(mChannel.mInterval));
					mInterval.setText(String.valueOf(mChannel.mInterval));
				}
				// Any accepted edit marks this channel as changed, switch toggles included.
				mChannel.isChanged=true;	
				return true;
			} catch (NumberFormatException e) {
				// Text that is not a number is refused, and the preference keeps its value.
				return false;
			}
		}
		
	}
	
}
