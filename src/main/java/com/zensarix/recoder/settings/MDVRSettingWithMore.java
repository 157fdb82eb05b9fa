/*
 * Lets one settings screen manage several setting objects. Subclasses fill a list in addSettings,
 * and each object is fetched by its own background task on start. On stop, only the objects marked
 * changed are sent.
 */
package com.zensarix.recoder.settings;

import android.os.AsyncTask;
import android.util.Log;

import com.zensarix.recoder.settings.data.SettingBase;

import java.util.ArrayList;
import java.util.List;

public abstract class MDVRSettingWithMore extends MDVRSettingsBaseFragment{
	public List<SettingBase> mSettings;
	
	@Override
	public void initSettingBase() {
		mSettings = new ArrayList<SettingBase>();
		// The list must exist before addSettings runs, since subclasses add straight into it.
		addSettings();
	}
	
	/**
	 * Matches the exact runtime class name and returns the first match, or null when none is in
	 * the list.
	 */
	public SettingBase getInstanceSetting(String name){
		for (SettingBase s : mSettings) {
			if ((s.getClass().getName()).equals(name)) {
				return s;
			}
		}
		return null;
	}
	
	abstract void addSettings();
	
	@Override
	public void onFragmentStart() {
		for (SettingBase s : mSettings) {
			(new GetMdvrInfoTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
		}
	}
	
	@Override
	public void onFragmentStop() {
		for (SettingBase s : mSettings) {
			Log.d("TAG", "save setting: " + s + " is changed:" + s.isChanged());
			if (s.isChanged()) {
				(new SetMdvrSettingsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
			}
		}
	}

}
