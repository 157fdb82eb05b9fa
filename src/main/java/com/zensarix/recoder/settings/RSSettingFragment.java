/*
 * Edits serial port settings, with one nested screen per port. onGetSettingsInfo resizes the
 * RSBaseSetting to the device's serial count when that count is known, clears the screen and
 * builds an RSPref for each port entry. Each RSPref inflates its own copy of the per-port layout
 * and gives its five lists index-suffixed keys so the copies don't collide. It then shows the
 * port's current values and writes list changes back into that port's RS object, flagging it as
 * changed.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.RSBaseSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RSSettingFragment extends MDVRSettingsBaseFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_mdvr_rsbase);
	}

	@Override
	public void onGetSettingsInfo(SettingBase settingBase) {
		if(settingBase == null)
			return;
		
		// The port list is resized before the rebuild so the screens match the device; without
		// device info, or with a zero count, the list is used as loaded.
		RSBaseSetting rsBaseSetting =  (RSBaseSetting) settingBase;
		if (mDeviceInfo != null && mDeviceInfo.SerialCount > 0) {
			rsBaseSetting.updateRSSize(mDeviceInfo.SerialCount);
		}
		
		// Removes the screens of an earlier load so ports are not added twice.
		getPreferenceScreen().removeAll();
		
		for (RSBaseSetting.RS rs : rsBaseSetting.mRSs) {
			// The RSPref is not kept in a variable; it stays reachable as the change listener of
			// its five lists.
			new RSPref(rs);
		}
	}

	@Override
	public void initSettingBase() {
		mSettingBase = new RSBaseSetting();
	}
	
	class RSPref  implements Preference.OnPreferenceChangeListener{
		
		/**
		 * These are the base keys from the XML. The constructor appends an underscore and the port
		 * index, such as key_rs_baudrate_1, and onPreferenceChange matches by prefix. No base key
		 * is a prefix of another, so each key selects exactly one branch.
		 */
		static final String KEY_BAUDRATE = "key_rs_baudrate";
		static final String KEY_DATABIT = "key_rs_databit";
		static final String KEY_STOPBIT = "key_rs_stopbit";
		static final String KEY_PARITY = "key_rs_parity";
		static final String KEY_FUNC = "key_rs_func";
		
		RSBaseSetting.RS mRS;
		ListPreference mBautRate;
		ListPreference mDataBit;
		ListPreference mStopbit;
		ListPreference mParity;
		ListPreference mFunc;
		public RSPref(RSBaseSetting.RS rs) {
			mRS = rs;
			
			PreferenceScreen child = null;
			
			// Each port needs its own screen instance, so a fresh one is inflated from the
			// per-port XML on every construction; exceptions are only printed.
			try {
				PreferenceManager manager = getPreferenceManager();
				// inflateFromResource is hidden API, reached through reflection
				Method method = manager.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
				child = (PreferenceScreen) method.invoke(manager, getActivity(), R.xml.pref_mdvr_rsbase_rs, null);
				
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			} 
			// The title joins a fixed prefix with the one-based port number, while the key uses
			// the zero-based index so each sub-screen is distinct.
			child.setTitle("串口"+ (rs.mIndex+ 1));
			child.setKey("rs_type_" + rs.mIndex);
			getPreferenceScreen().addPreference(child);
			
			// Each list is found by its base key and only then renamed, so the lookup must come
			// before the rename.
			mBautRate = (ListPreference) child.findPreference(KEY_BAUDRATE);
			mBautRate.setKey(KEY_BAUDRATE + "_" + rs.mIndex);
			mBautRate.setOnPreferenceChangeListener(this);
			
			mDataBit = (ListPreference) child.findPreference(KEY_DATABIT);
			mDataBit.setKey(KEY_DATABIT + "_" + rs.mIndex);
			mDataBit.setOnPreferenceChangeListener(this);
			
			mStopbit = (ListPreference) child.findPreference(KEY_STOPBIT);
			mStopbit.setKey(KEY_STOPBIT + "_" + rs.mIndex);
			mStopbit.setOnPreferenceChangeListener(this);
			
			mParity = (ListPreference) child.findPreference(KEY_PARITY);
			mParity.setKey(KEY_PARITY + "_" + rs.mIndex);
			mParity.setOnPreferenceChangeListener(this);
			
			mFunc = (ListPreference) child.findPreference(KEY_FUNC);
			mFunc.setKey(KEY_FUNC + "_" + rs.mIndex);
			mFunc.setOnPreferenceChangeListener(this);
			// Pushes the port's loaded values into the lists now that they are found and renamed.
			updateBautRate();
			updateDataBit();
			updateStopBit();
			updateParity();
			updateFunc();
				
		}
		
		/**
		 * Each update method sets the list's value from the model, then shows the matching entry
		 * label as the summary, so the summary reads as the label rather than the raw number.
		 */
		void updateBautRate(){
			mBautRate.setValue(String.valueOf(mRS.mBaudRate));
			mBautRate.setSummary(mBautRate.getEntry());
		}
		
		void updateDataBit(){
			mDataBit.setValue(String.valueOf(mRS.mDataBit));
			mDataBit.setSummary(mDataBit.getEntry());
		}
		
		void updateStopBit(){
			mStopbit.setValue(String.valueOf(mRS.mStopBit));
			mStopbit.setSummary(mStopbit.getEntry());
		}
		
		void updateParity(){
			mParity.setValue(String.valueOf(mRS.mParity));
			mParity.setSummary(mParity.getEntry());
		}
		
		void updateFunc(){
			mFunc.setValue(String.valueOf(mRS.mFunc));
			mFunc.setSummary(mFunc.getEntry());
		}
		
		@Override
		public boolean onPreferenceChange(Preference preference,
				Object newValue) {
			String key = preference.getKey();
			if (key.startsWith(KEY_BAUDRATE)) {
				mRS.mBaudRate = Long.parseLong((String) newValue);
				updateBautRate();
			} else if (key.startsWith(KEY_DATABIT)) {
				mRS.mDataBit = Integer.parseInt((String) newValue);
				updateDataBit();
			} else if (key.startsWith(KEY_STOPBIT)) {
				mRS.mStopBit = Integer.parseInt((String) newValue);
				updateStopBit();
			}else if(key.startsWith(KEY_PARITY)){
				mRS.mParity = Integer.parseInt((String) newValue);
				updateParity();
			}else if(key.startsWith(KEY_FUNC)){
				mRS.mFunc = Integer.parseInt((String) newValue);
				updateFunc();
			}
			// Flags only this port's RS as changed, not the whole setting.
			mRS.isChanged = true;
			return true;
		}
	}
}
