/*
 * Builds a settings screen from R.xml.settings that shows a remote recorder's status and settings,
 * sends user edits back to the recorder through ClientCommand, and keeps two app-only options in
 * SharedPreferences. One DeviceStatusInfo, taken from ConnectManager in onCreate, holds all the
 * shared state. GetInfoTask fills it on a background thread at each onStart and then copies it
 * into the preferences. Each change handler writes the new value into it and starts
 * SetDeviceSettings to send the affected block. The change listener is attached in onStart and
 * removed in onStop, so edits are only acted on while the fragment is started.
 */
package com.zensarix.recoder.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.BlueToothConnectActivity;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.network.DeviceStatusInfo;

/**
 * The fragment is its own change listener, so setPreferenceListener(this) routes every edit into
 * onPreferenceChange, which dispatches on the preference key.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {


    /**
     * These two keys are also the keys in the app's own SharedPreferences file named by
     * Config.SHARE_PREFERENCE_NAME. Their values stay on the phone and are never sent to the
     * recorder.
     */
    public static final String KEY_AUTO_DOWNLOAD = "auto_download_alarm_file";
    public static final String KEY_APP_FILE_CACHE_MAX = "app_cache_file_max_size";

    private static final String KEY_DEVICE_STATUS = "device_status";
    private static final String KEY_DEVICE_DISK_STATUS = "device_status_disk_status";
    private static final String KEY_DEVICE_DISK_USAGE = "device_status_disk_usage";
    private static final String KEY_DEVICE_BATTERY_STATUS = "device_status_battery";

    private static final String KEY_DEVICE_SCREEN_INFO = "setting_device_info";

    private static final String KEY_DEVICE_HW_SN = "setting_device_hw_sn";
    private static final String KEY_DEVICE_SW_SN = "setting_device_sw_sn";
    private static final String KEY_DEVICE_SN = "setting_device_sn";
    private static final String KEY_DEVICE_TYPE = "setting_devcie_type";
    private static final String KEY_DEVICE_SW_RELEASE_TIME = "setting_device_sw_release_time";


    private static final String KEY_STATUS_SCREEN_DEVICE = "screen_device_status";

    private static final String KEY_IMAGE_RES = "setting_image_res";
    private static final String KEY_IMAGE_CODE = "setting_image_code";
    private static final String KEY_IMAGE_QUALITY = "setting_image_quality";
    private static final String KEY_IMAGE_TIME = "setting_image_time";
    private static final String KEY_IMAGE_TIME_DEFINE = "setting_image_time_define";

    private static final String KEY_SENSOR_SEN = "setting_sensor_sen";
    private static final String KEY_SENSOR_OPEN = "setting_sensor_open";

    private static final String KEY_SWITCH_WIFI = "setting_switch_wifi";

    private static final String KEY_DOWNLOAD_CAPTURE = "setting_download_capture";

    private static final String KEY_SDCARD_FORMAT = "setting_sdcard_format";
    private static final String KEY_SDCARD_OVERWRITE = "setting_sdcard_overwrite";
    private static final String KEY_SDCARD_PACKAGE_TIME = "setting_sdcard_package_time";
    private static final String KEY_SDCARD_VIDEO_MODE = "setting_sdcard_video_mode";

    private static final String KEY_BL_KEY_ACTION = "bluetooth_key_action";
    private static final String KEY_BL_KEY_ACTION_CAPTURE = "bluetooth_key_action_capture";
    private static final String KEY_BL_KEY_ACTION_VIDEO = "bluetooth_key_action_video";
    private static final String KEY_BLUE_TOOTH_DEVICE_PARE = "bluetooth_device_pare";


    /**
     * Request codes go in as the first AsyncTask argument. GetInfoTask returns its code so
     * onPostExecute can choose the refresh, and CMD_GET_STATUS_INFO is only read as the second
     * argument after CMD_GET_DEVICE_INFO.
     */
    private static final int CMD_GET_STATUS_INFO = 100;
    private static final int CMD_GET_DEVICE_INFO = 10000;
    private static final int CMD_GET_ALL_DEVICE_INFO = 10001;
    private static final int CMD_SET_DEVICE_INFO = 10002;
    private static final int CMD_SEND_SET_DEVICE_IMAGE = 20001;
    private static final int CMD_SEND_SET_DEVICE_SENSOR = 20002;
    private static final int CMD_SEND_SET_DEVICE_SDCARD = 20003;
    private static final int CMD_SEND_SET_BLKEY_ACTION = 30001;

    private PreferenceScreen mDeviceStatus;
    private Preference mStatus;
    private Preference mDiskStatus;
    private Preference mDiskUsage;
    private Preference mBattery;


    private PreferenceScreen mDeviceInfo;
    private Preference mSN;
    private Preference mType;
    private Preference mHWSN;
    private Preference mSWSN;
    private Preference mSWReleaseTime;


    private ListPreference mImageRes;
    private ListPreference mImageQua;
    private ListPreference mImageCode;
    private SwitchPreference mImageTime;
    private EditTextPreference mImageTimeDefine;

    private SwitchPreference mSensorOpen;
    private ListPreference mSensorSen;

    private Preference mSdcardFormat;
    private SwitchPreference mSdcardOverWrite;
    private ListPreference mSdcardPackageTime;
    private ListPreference mSdcardVideoMode;

    private ListPreference mBLAction;
    private ListPreference mBLCapture;
    private ListPreference mBLVideo;

    private EditTextPreference mMaxFileCache;
    private SwitchPreference mAutoDownLoad;

    /**
     * Shared model of the recorder. The background tasks fill and send it, while the UI reads it
     * in the refresh methods and writes it in the update methods.
     */
    DeviceStatusInfo mInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before any findPreference call. Each cast below must match the
        // preference type declared there, or onCreate throws ClassCastException.
        addPreferencesFromResource(R.xml.settings);
        ConnectManager manager = ConnectManager.newInstance(getActivity());
        mInfo = manager.getDeviceStatus();

        mDeviceStatus = (PreferenceScreen) findPreference(KEY_STATUS_SCREEN_DEVICE);
        mStatus = findPreference(KEY_DEVICE_STATUS);
        mDiskStatus = findPreference(KEY_DEVICE_DISK_STATUS);
        mDiskUsage = findPreference(KEY_DEVICE_DISK_USAGE);
        mBattery = findPreference(KEY_DEVICE_BATTERY_STATUS);

        mDeviceInfo = (PreferenceScreen) findPreference(KEY_DEVICE_SCREEN_INFO);
        mSN = findPreference(KEY_DEVICE_SN);
        mType = findPreference(KEY_DEVICE_TYPE);
        mHWSN = findPreference(KEY_DEVICE_HW_SN);
        mSWSN = findPreference(KEY_DEVICE_SW_SN);
        mSWReleaseTime = findPreference(KEY_DEVICE_SW_RELEASE_TIME);

        mImageRes = (ListPreference) findPreference(KEY_IMAGE_RES);
        mImageQua = (ListPreference) findPreference(KEY_IMAGE_QUALITY);
        mImageCode = (ListPreference) findPreference(KEY_IMAGE_CODE);
        mImageTime = (SwitchPreference) findPreference(KEY_IMAGE_TIME);
        mImageTimeDefine = (EditTextPreference) findPreference(KEY_IMAGE_TIME_DEFINE);

        mSensorOpen = (SwitchPreference) findPreference(KEY_SENSOR_OPEN);
        mSensorSen = (ListPreference) findPreference(KEY_SENSOR_SEN);

        mSdcardFormat = findPreference(KEY_SDCARD_FORMAT);
        mSdcardOverWrite = (SwitchPreference) findPreference(KEY_SDCARD_OVERWRITE);
        mSdcardPackageTime = (ListPreference) findPreference(KEY_SDCARD_PACKAGE_TIME);
        mSdcardVideoMode = (ListPreference) findPreference(KEY_SDCARD_VIDEO_MODE);

        mBLAction = (ListPreference) findPreference(KEY_BL_KEY_ACTION);
        mBLCapture = (ListPreference) findPreference(KEY_BL_KEY_ACTION_CAPTURE);
        mBLVideo = (ListPreference) findPreference(KEY_BL_KEY_ACTION_VIDEO);

        mMaxFileCache = (EditTextPreference) findPreference(KEY_APP_FILE_CACHE_MAX);
        mAutoDownLoad = (SwitchPreference) findPreference(KEY_AUTO_DOWNLOAD);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached before the fetch starts. The later setValue/setChecked calls in
        // refreshInfo do not go through callChangeListener, so they never echo values back to the
        // device.
        setPreferenceListener(this);
        GetInfoTask task = new GetInfoTask();
        // This fetch is asynchronous, so device fields show their previous values until
        // onPostExecute runs refreshInfo. The app-only values below are read at once from local
        // storage.
        task.execute(CMD_GET_ALL_DEVICE_INFO);
        refreshAppInfo();

    }

    @Override
    public void onStop() {
        super.onStop();
        setPreferenceListener(null);
    }

    /**
     * Passing null detaches every handler. mSdcardFormat is not in this list because it acts on
     * click through onPreferenceTreeClick, not on a value change.
     */
    private void setPreferenceListener(Preference.OnPreferenceChangeListener listener) {
        mImageRes.setOnPreferenceChangeListener(listener);
        mImageQua.setOnPreferenceChangeListener(listener);
        mImageCode.setOnPreferenceChangeListener(listener);
        mImageTime.setOnPreferenceChangeListener(listener);
        mImageTimeDefine.setOnPreferenceChangeListener(listener);
        mSensorOpen.setOnPreferenceChangeListener(listener);
        mSensorSen.setOnPreferenceChangeListener(listener);
        mSdcardOverWrite.setOnPreferenceChangeListener(listener);
        mSdcardPackageTime.setOnPreferenceChangeListener(listener);
        mSdcardVideoMode.setOnPreferenceChangeListener(listener);
        mBLAction.setOnPreferenceChangeListener(listener);
        mBLCapture.setOnPreferenceChangeListener(listener);
        mBLVideo.setOnPreferenceChangeListener(listener);
        mMaxFileCache.setOnPreferenceChangeListener(listener);
        mAutoDownLoad.setOnPreferenceChangeListener(listener);
    }

    private void refreshSdcardInfo() {

        mSdcardOverWrite.setChecked(mInfo.diskSetInfo.isOverWrite);
        mSdcardPackageTime.setValue(String.valueOf(mInfo.diskSetInfo.packageTime));
        // packageTime is divided by 60 before it is formatted, so a stored 300 is shown in the
        // summary as 5.
        mSdcardPackageTime.setSummary(getString(R.string.sdcard_package_time, mInfo.diskSetInfo.packageTime / 60));

        mSdcardVideoMode.setValue(String.valueOf(mInfo.diskSetInfo.recoderMode));
        // getEntry returns the label whose entry value equals the value just set. The summary is
        // therefore only correct if setValue runs first.
        mSdcardVideoMode.setSummary(mSdcardVideoMode.getEntry());
    }

    private void refreshSensorInfo() {
        mSensorSen.setValue(String.valueOf(mInfo.gSensorInfo.level));
        mSensorSen.setSummary(mSensorSen.getEntry());
        mSensorOpen.setChecked(mInfo.gSensorInfo.enabled);
    }

    private void refreshImageInfo() {
        mImageRes.setValue(String.valueOf(mInfo.deviceImageInfo.mainRes));
        mImageRes.setSummary(mImageRes.getEntry());
        mImageQua.setValue(String.valueOf(mInfo.deviceImageInfo.quality));
        mImageQua.setSummary(mImageQua.getEntry());
        mImageCode.setValue(String.valueOf(mInfo.deviceImageInfo.encType));
        mImageCode.setSummary(mImageCode.getEntry());
        mImageTime.setChecked(mInfo.deviceImageInfo.isTimeODSOpen);
        mImageTimeDefine.setText(mInfo.deviceImageInfo.userODS);
        mImageTimeDefine.setSummary(mInfo.deviceImageInfo.userODS);
    }

    private void refreshDeviceStatus() {
        // setSummary takes string resource ids here, so each ternary chooses a resource rather
        // than literal text.
        mDeviceStatus.setSummary((mInfo.isDeviceConnected()) ? R.string.device_status_summery_on : R.string.device_status_summery_off);
        mStatus.setSummary((mInfo.statusInfo.isRecord) ? R.string.device_status_recording : R.string.device_status_unrecord);
        mDiskStatus.setSummary((mInfo.statusInfo.isDiskExist) ? R.string.device_status_disk_status_exist : R.string.device_status_disk_status_exit);
        mDiskUsage.setSummary(getString(R.string.device_disk_usage, mInfo.statusInfo.diskSize, mInfo.statusInfo.diskUsed));
    }

    private void refreshBLKeyInfo() {
        mBLAction.setValue(String.valueOf(mInfo.mBLKeyInfo.keyAction));
        mBLAction.setSummary(mBLAction.getEntry());
        mBLCapture.setValue(String.valueOf(mInfo.mBLKeyInfo.captionSize));
        mBLCapture.setSummary(mBLCapture.getEntry());

        mBLVideo.setValue(String.valueOf(mInfo.mBLKeyInfo.videoLength));
        mBLVideo.setSummary(mBLVideo.getEntry());
    }

    private void refreshAppInfo(){
        SharedPreferences sp = getActivity().getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);

        // When nothing is stored yet, 500 is used both for the edit field and for the summary,
        // which then reads "500 MB".
        mMaxFileCache.setText(String.valueOf(sp.getInt(KEY_APP_FILE_CACHE_MAX,500)));
        mMaxFileCache.setSummary(String.valueOf(sp.getInt(KEY_APP_FILE_CACHE_MAX,500)) + " MB");
        refreshAutodownloadinfo();
    }

    private void updateAppFileMaxCache(int maxMb) {
        SharedPreferences sp = getActivity().getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_APP_FILE_CACHE_MAX, maxMb);
        // commit writes synchronously and its boolean result is ignored. The summary is updated by
        // hand because the framework only sets the field's text after onPreferenceChange returns
        // true.
        editor.commit();
        mMaxFileCache.setSummary(String.valueOf(maxMb) + " MB");
    }

    private void refreshAutodownloadinfo(){
        SharedPreferences sp = getActivity().getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Config.AUTO_DOWNLAOD_DEFALT_VALUE applies until the user first toggles the switch.
        mAutoDownLoad.setChecked(sp.getBoolean(KEY_AUTO_DOWNLOAD,Config.AUTO_DOWNLAOD_DEFALT_VALUE));
    }

    /**
     * Only the stored flag changes here. The switch itself flips because onPreferenceChange
     * returns true.
     */
    private void updateAutoDownload(boolean isAuto){
        SharedPreferences sp = getActivity().getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_AUTO_DOWNLOAD,isAuto);
        editor.commit();
    }

    /**
     * Rewrites every device-backed preference from mInfo. It runs on the main thread from
     * GetInfoTask.onPostExecute.
     */
    private void refreshInfo() {
        refreshDeviceStatus();
        refreshDeviceInfo();
        refreshImageInfo();
        refreshSensorInfo();
        refreshSdcardInfo();
        refreshBLKeyInfo();
    }

    private void refreshDeviceInfo() {
        mDeviceInfo.setSummary((mInfo.isDeviceConnected()) ? R.string.device_status_summery_on : R.string.device_status_summery_off);
        mSN.setSummary(mInfo.deviceInfo.sn);
        mType.setSummary(mInfo.deviceInfo.devType);
        mHWSN.setSummary(mInfo.deviceInfo.hwVersion);
        mSWSN.setSummary(mInfo.deviceInfo.swVersion);
        mSWReleaseTime.setSummary(mInfo.deviceInfo.releaseDate);
    }

    /**
     * Reads device data over a new ClientCommand connection on each run. It writes straight into
     * mInfo, so the UI only reflects the new data after onPostExecute calls refreshInfo.
     */
    class GetInfoTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            ClientCommand clientCommand = new ClientCommand(Config.HOST, Config.PORT);

            // With CMD_GET_DEVICE_INFO the caller must pass a second argument. It is either
            // CMD_GET_STATUS_INFO or a block id handed on to getDeviceInfo.
            if (params[0] == CMD_GET_DEVICE_INFO) {
                if (params[1] == CMD_GET_STATUS_INFO) {
                    clientCommand.getDeviceStatusInfo(mInfo.statusInfo);
                } else
                    clientCommand.getDeviceInfo(mInfo, params[1]);
            } else if (params[0] == CMD_GET_ALL_DEVICE_INFO) {
                // Status is fetched first, and the remaining requests run only if mInfo reports
                // the device connected once that call returns.
                clientCommand.getDeviceStatusInfo(mInfo.statusInfo);
                if (mInfo.isDeviceConnected()) {
                    // sync the device settings, then read each info block
                    clientCommand.sendSetDeviceInfo(mInfo, 3);
                    clientCommand.getDeviceInfo(mInfo, 0);
                    clientCommand.getDeviceInfo(mInfo, 1);
                    clientCommand.getDeviceInfo(mInfo, 2);
                    clientCommand.getDeviceInfo(mInfo, 4);
                    clientCommand.getDeviceInfo(mInfo, 7);
                }
            }
            // The request code is returned unchanged and used only to choose the refresh in
            // onPostExecute.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer requestCode) {
            Activity activity = null;
            try {
                activity = getActivity();
                // The task can finish after the fragment has left its activity. The refresh
                // methods call getString and getActivity, so they are skipped when there is no
                // activity or host.
                if (null == activity || null == getHost())
                    return;
                Log.d("TAG", "info: " + mInfo.toString());
                // Only the full fetch triggers a refresh here. Any exception thrown while
                // refreshing is printed and swallowed, so the screen keeps whatever values it
                // already showed.
                if (requestCode == CMD_GET_ALL_DEVICE_INFO) {
                    refreshInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Formatting is irreversible on the device, so it only starts after the positive button.
     * Cancel has a null listener, which just dismisses the dialog.
     */
    private void showFormatDiskDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.format_disk_title)
                .setMessage(R.string.format_disk_msg)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.format_disk_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new FormatDisk().execute();
                    }
                })
                .show();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (TextUtils.equals(key, KEY_SDCARD_FORMAT)) {
            showFormatDiskDialog();
        } else if (TextUtils.equals(key, KEY_BLUE_TOOTH_DEVICE_PARE)) {
            Intent intent = new Intent();
            intent.setClass(getContext(), BlueToothConnectActivity.class);
            startActivity(intent);
        }
        // The result of super is always returned, even after handling a key, so nested
        // PreferenceScreens still open as usual.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        Log.d("TAG","on key change:" + key + " new value:" + newValue);
        // List preferences deliver their entry value as a String, and Integer.valueOf expects
        // these entry values to be numeric. For example, picking an entry whose value is "2" calls
        // updateImageResValue(2); if mainRes was 1, it becomes 2 and the image block is sent.
        if (KEY_IMAGE_RES.equals(key)) {
            updateImageResValue(Integer.valueOf((String) newValue));
        } else if (KEY_IMAGE_QUALITY.equals(key)) {
            updateImageQuaValue(Integer.valueOf((String) newValue));
        } else if (KEY_IMAGE_CODE.equals(key)) {
            updateImageCodeValue(Integer.valueOf((String) newValue));
        } else if (KEY_IMAGE_TIME.equals(key)) {
            // Switch preferences deliver a Boolean, which is unboxed by this cast.
            updateImageTimeValue((boolean) newValue);
        } else if (KEY_IMAGE_TIME_DEFINE.equals(key)) {
            updateImageTimeDefine((String) newValue);
        } else if (KEY_SENSOR_OPEN.equals(key)) {
            updateSensorOpenValue((boolean) newValue);
        } else if (KEY_SENSOR_SEN.equals(key)) {
            updateSensorSen(Integer.valueOf((String) newValue));
        } else if (KEY_SDCARD_OVERWRITE.equals(key)) {
            updateSDCardOverWrite((boolean) newValue);
        } else if (KEY_SDCARD_PACKAGE_TIME.equals(key)) {
            updateSDCardPackageTime(Integer.valueOf((String) newValue));
        } else if (KEY_SDCARD_VIDEO_MODE.equals(key)) {
            updateSDCardVideoMode(Integer.valueOf((String) newValue));
        } else if (KEY_BL_KEY_ACTION.equals(key)) {
            updateBLKeyAction(Integer.valueOf((String) newValue));
        } else if (KEY_BL_KEY_ACTION_CAPTURE.equals(key)) {
            updateBLKeyActionCapture(Integer.valueOf((String) newValue));
        } else if (KEY_BL_KEY_ACTION_VIDEO.equals(key)) {
            updateBLKeyActionVideo(Integer.valueOf((String) newValue));
        } else if (KEY_APP_FILE_CACHE_MAX.equals(key)){
            // The cache size is free text from the user. A non-numeric entry is refused, so the
            // stored size stays.
            try {
                updateAppFileMaxCache(Integer.valueOf((String) newValue));
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (KEY_AUTO_DOWNLOAD.equals(key)){
            updateAutoDownload((boolean)newValue);
        }

        // Returning true lets the framework store the new value in the preference itself. Only a
        // cache size that is not a number is refused.
        return true;
    }

    private void updateBLKeyActionCapture(int value) {
        // Each update method compares against mInfo first, so re-selecting the current value sends
        // nothing to the device. The value is written into mInfo before the task starts because
        // SetDeviceSettings sends the whole object.
        if (value != mInfo.mBLKeyInfo.captionSize) {
            mInfo.mBLKeyInfo.captionSize = value;
            // setValue runs before getEntry so the summary shows the newly chosen label right
            // away.
            mBLCapture.setValue(String.valueOf(mInfo.mBLKeyInfo.captionSize));
            mBLCapture.setSummary(mBLCapture.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_BLKEY_ACTION);
        }
    }

    private void updateBLKeyActionVideo(int value) {
        if (value != mInfo.mBLKeyInfo.videoLength) {
            mInfo.mBLKeyInfo.videoLength = value;
            mBLVideo.setValue(String.valueOf(mInfo.mBLKeyInfo.videoLength));
            mBLVideo.setSummary(mBLVideo.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_BLKEY_ACTION);
        }
    }

    private void updateBLKeyAction(int value) {
        if (value != mInfo.mBLKeyInfo.keyAction) {
            mInfo.mBLKeyInfo.keyAction = value;
            mBLAction.setValue(String.valueOf(mInfo.mBLKeyInfo.keyAction));
            mBLAction.setSummary(mBLAction.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_BLKEY_ACTION);
        }
    }

    private void updateSDCardVideoMode(int value) {
        if (value != mInfo.diskSetInfo.recoderMode) {
            mInfo.diskSetInfo.recoderMode = value;
            mSdcardVideoMode.setValue(String.valueOf(mInfo.diskSetInfo.recoderMode));
            mSdcardVideoMode.setSummary(mSdcardVideoMode.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_SDCARD);
        }
    }

    private void updateSDCardPackageTime(int value) {
        if (mInfo.diskSetInfo.packageTime != value) {
            mInfo.diskSetInfo.packageTime = value;
            mSdcardPackageTime.setValue(String.valueOf(mInfo.diskSetInfo.packageTime));
            // Same display rule as refreshSdcardInfo: choosing 600 writes 600 into mInfo, sends
            // the SD card block, and shows 10 in the summary.
            mSdcardPackageTime.setSummary(getString(R.string.sdcard_package_time, mInfo.diskSetInfo.packageTime / 60));
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_SDCARD);
        }
    }

    /**
     * Switch handlers only update mInfo and send. The switch state itself comes from the framework
     * once true is returned, and these switches get no summary.
     */
    private void updateSDCardOverWrite(boolean value) {
        if (value != mInfo.diskSetInfo.isOverWrite) {
            mInfo.diskSetInfo.isOverWrite = value;
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_SDCARD);
        }
    }

    private void updateSensorSen(int value) {
        if (value != mInfo.gSensorInfo.level) {
            mInfo.gSensorInfo.level = value;
            mSensorSen.setValue(String.valueOf(value));
            mSensorSen.setSummary(mSensorSen.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_SENSOR);
        }
    }

    private void updateSensorOpenValue(boolean value) {
        if (value != mInfo.gSensorInfo.enabled) {
            mInfo.gSensorInfo.enabled = value;
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_SENSOR);
        }
    }

    private void updateImageTimeDefine(String value) {
        // TextUtils.equals counts two nulls as equal, so an unchanged null overlay text sends
        // nothing.
        if (!TextUtils.equals(value, mInfo.deviceImageInfo.userODS)) {
            mInfo.deviceImageInfo.userODS = value;
            mImageTimeDefine.setSummary(value);
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_IMAGE);
        }
    }

    private void updateImageTimeValue(boolean value) {
        if (value != mInfo.deviceImageInfo.isTimeODSOpen) {
            mInfo.deviceImageInfo.isTimeODSOpen = value;
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_IMAGE);
        }
    }

    private void updateImageCodeValue(int value) {
        if (value != mInfo.deviceImageInfo.encType) {
            mInfo.deviceImageInfo.encType = value;
            mImageCode.setValue(String.valueOf(value));
            mImageCode.setSummary(mImageCode.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_IMAGE);
        }
    }

    private void updateImageResValue(int value) {
        if (value != mInfo.deviceImageInfo.mainRes) {
            mInfo.deviceImageInfo.mainRes = value;
            mImageRes.setValue(String.valueOf(value));
            mImageRes.setSummary(mImageRes.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_IMAGE);
        }
    }

    private void updateImageQuaValue(int value) {
        if (value != mInfo.deviceImageInfo.quality) {
            mInfo.deviceImageInfo.quality = value;
            mImageQua.setValue(String.valueOf(value));
            mImageQua.setSummary(mImageQua.getEntry());
            new SetDeviceSettings().execute(CMD_SEND_SET_DEVICE_IMAGE);
        }
    }

    /**
     * Sends the format command only when mInfo reports the device connected. Nothing is refreshed
     * afterwards, so the disk status stays as last fetched until the next onStart.
     */
    public class FormatDisk extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mInfo.isDeviceConnected()) {
                ClientCommand command = new ClientCommand(Config.HOST, Config.PORT);
                command.sendFormatDiskCmd();
            }
            return null;
        }
    }

    /**
     * Maps a request code to the type field of the matching block in mInfo and sends mInfo with
     * that type. If the device is not connected or the code is unknown, nothing is sent, but the
     * local change in mInfo and the UI stays in place.
     */
    public class SetDeviceSettings extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            if (mInfo.isDeviceConnected()) {
                ClientCommand command = new ClientCommand(Config.HOST, Config.PORT);

                if (params[0] == CMD_SEND_SET_DEVICE_IMAGE) {
                    // Every branch passes the whole mInfo. The type argument selects which block
                    // sendSetDeviceInfo handles.
                    command.sendSetDeviceInfo(mInfo, mInfo.deviceImageInfo.type);
                } else if (params[0] == CMD_SEND_SET_DEVICE_SENSOR) {
                    command.sendSetDeviceInfo(mInfo, mInfo.gSensorInfo.type);
                } else if (params[0] == CMD_SEND_SET_DEVICE_SDCARD) {
                    command.sendSetDeviceInfo(mInfo, mInfo.diskSetInfo.type);
                } else if (params[0] == CMD_SEND_SET_BLKEY_ACTION){
                    command.sendSetDeviceInfo(mInfo,mInfo.mBLKeyInfo.type);
                }
            }
            // The return value is always null and no onPostExecute is defined, so success or
            // failure of the send is not shown to the user.
            return null;
        }
    }


}
