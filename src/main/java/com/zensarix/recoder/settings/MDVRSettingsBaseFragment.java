/*
 * Base for device setting screens: it loads a setting object from the recorder when the screen
 * starts and sends it back when the screen stops, if it was edited. onCreate calls initSettingBase
 * so that subclasses have their object before they build their preferences. onStart registers for
 * device info and calls onFragmentStart; onStop calls onFragmentStop and then unregisters. Both
 * transfers run as AsyncTasks on the thread pool. They use a CooCMDTransport to the configured
 * host and port, or test files chosen by the setting's type when TestUtils.isTest is set.
 */
package com.zensarix.recoder.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.CooCMDTransport;
import com.zensarix.recoder.settings.activities.SystemSettingsActivity;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.util.TestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MDVRSettingsBaseFragment extends PreferenceFragment {
	SettingBase mSettingBase;
	/**
	 * Holds the latest device info from the controller listener, which is registered only between
	 * onStart and onStop.
	 */
	public DeviceInfo mDeviceInfo;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        initSettingBase();
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up button opens the system settings activity.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    
	public class SetMdvrSettingsTask extends AsyncTask<SettingBase, Void, Void>{

		@Override
		protected Void doInBackground(SettingBase... settings) {
			// Only the first argument is used; each task sends one setting.
			SettingBase setting = settings[0];
			OutputStream os = null;
			if (TestUtils.isTest) {
				try {
					os = TestUtils.writeToTestFile(setting.mSetType);
					setting.sendSettingCMD(os);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Each save opens its own connection and closes it in finally, so the connection
				// is released even when sending fails; errors are only logged.
				CooCMDTransport cct = new CooCMDTransport();
				cct.setHost(Config.HOST);
				cct.setPort(Config.PORT);
				try {
					cct.open();
					setting.sendSettingCMD(cct.getOutputStream());
					Log.d("TAG", "save settings");
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cct.close();
				}
			}
				
			return null;
		}

		

	}
	
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        ((CooApplication)getActivity().getApplication()).getDeviceInfoController()
        .addListener(mDeviceInfoListener);
        
        onFragmentStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        onFragmentStop();
        ((CooApplication)getActivity().getApplication()).getDeviceInfoController()
        .removeListener(mDeviceInfoListener);
    }
    
    public void onFragmentStart(){
    	(new GetMdvrInfoTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSettingBase);
    }
    
    public void onFragmentStop(){
        // Nothing is sent unless the object reports a change, so just viewing a screen writes
        // nothing to the device.
        if (mSettingBase != null && mSettingBase.isChanged()) {
        	(new SetMdvrSettingsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mSettingBase);
        }
    }
    
    public abstract void initSettingBase();
    
    public abstract void onGetSettingsInfo(SettingBase base);
    
	public class GetMdvrInfoTask extends AsyncTask<SettingBase, Void, SettingBase>{

		@Override
		protected SettingBase doInBackground(SettingBase... baseSetting) {
			SettingBase setting = baseSetting[0];
			InputStream is = null;
			if (TestUtils.isTest) {
				try {
					is = TestUtils.readFromTestFile(setting.mSetType);
					// A missing test file leaves the setting unparsed, but it is still returned,
					// so the screen shows whatever the object already held.
					if (is != null) {
						setting.parseSettings(is);
					}
					return setting;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			} else {
				CooCMDTransport cct = new CooCMDTransport();
				cct.setHost(Config.HOST);
				cct.setPort(Config.PORT);
				try {
					cct.open();
					// The request and its reply share one connection: the get command is written
					// first, then the reply is parsed from the same transport's input stream.
					setting.sendGetSettingCMD(cct.getOutputStream());
					setting.parseSettings(cct.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed fetch yields null, and onPostExecute still passes it on, so every
					// onGetSettingsInfo must handle null.
					return null;
				}finally{
					cct.close();
				}
			}
			// The returned object is the one passed in, now filled, so the fragment's own instance
			// holds the fetched values.
			return setting;
		}

		@Override
		protected void onPostExecute(SettingBase setting) {
			Log.d("TAG", "get settings info: " + setting);
			// Runs on the main thread, so subclasses may update preferences directly. A fragment
			// that has left its activity meanwhile skips it; the next start fetches again.
			if (isAdded()) {
				onGetSettingsInfo(setting);
			}
		}

	}
	
    private DeviceInfoController.OnDeviceInfoListener mDeviceInfoListener =
            new DeviceInfoController.OnDeviceInfoListener() {
                @Override
                public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                    mDeviceInfo = deviceInfo;
                }

                @Override
                public void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceLists) {
                }

                @Override
                public void onDeviceScanStart() {
                }
            };

}
