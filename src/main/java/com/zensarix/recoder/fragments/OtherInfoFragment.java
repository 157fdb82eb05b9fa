/*
 * Builds an about text from the app's version name, either "V" plus the package manager's version
 * name or a fixed default, and then adds the device's MCU, software and hardware versions once
 * they are known. onCreate computes the version and subscribes to the controller, and onCreateView
 * renders the first text. onDeviceInfoChanged then stores each new DeviceInfo and re-renders when
 * the view exists, so the text follows the controller's updates.
 */
package com.zensarix.recoder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;

/**
 * Shows the app version and, once the device controller reports it, the device firmware versions.
 * It registers itself with the controller when created and removes itself when destroyed.
 */
public class OtherInfoFragment extends BaseFragment implements DeviceInfoController.OnDeviceInfoListener {
    /**
     * Null until onCreateView runs, so both render paths check it, and a controller callback that
     * arrives earlier only stores the info.
     */
    private TextView mAppShowText;
    private String mVersion;
    private DeviceInfo mDeviceInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs an attached activity whose application is a CooApplication, or the cast fails.
        CooApplication app = (CooApplication) getActivity().getApplication();
        DeviceInfoController deviceInfoController = app.getDeviceInfoController();
        deviceInfoController.addListener(this);

        mVersion = getAppVersionName(getContext());
        // The version name is null when the package lookup throws, so the fixed default is shown;
        // otherwise e.g. "2.3" becomes "V2.3".
        if (null == mVersion) {
            mVersion = "V1.0.1";
        } else {
            mVersion = "V" + mVersion;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.other_show, container, false);
        mAppShowText = (TextView) root.findViewById(R.id.tvAbout);
        if (null != mAppShowText) {
            mAppShowText.setText(getDevInfoStr());
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in onCreate so the controller drops its reference to this
        // destroyed fragment.
        super.onDestroy();
        ((CooApplication) getActivity().getApplication()).getDeviceInfoController().removeListener(this);
    }


    /**
     * 获取当前程序的版本号
     */
    public static String getAppVersionCode(Context context) {
        // Lookup failures are logged and the result falls back to "0" instead of throwing.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode + "";
    }

    /**
     * 获取当前程序的版本名
     */
    public static String getAppVersionName(Context context) {
        // Stays null on failure, which onCreate turns into its default.
        String versionName = null;
        try {
            //获取软件版本名，对应AndroidManifest.xml下android:versionName
            versionName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    // 版本信息显示的字符串
    public String getDevInfoStr() {
        String strText = null;
        try {
            // Example: "V2.3" with mcu "M1", sw "S2" and hw "H3" gives "V2.3\r\nM1\r\nS2-H3\r\n";
            // without device info only "V2.3\r\n".
            strText = mVersion + "\r\n";
            if (null != mDeviceInfo) {
                strText+= mDeviceInfo.mcuversion + "\r\n";
                strText+= mDeviceInfo.swversion + "-";
                strText+= mDeviceInfo.hwversion + "\r\n";
            }
        } catch (Exception e) {
            Log.e("versionInfo", "Exception", e);
        }

        return strText;
    }


    @Override
    public void onDeviceInfoChanged(DeviceInfo info) {
        // Stored even with no view, so the next onCreateView shows it.
        mDeviceInfo = info;

        if (null != mAppShowText) {
            mAppShowText.setText(getDevInfoStr());
        }
    }

    /**
     * Scan callbacks are part of the listener interface; this screen only reacts to device info
     * changes.
     */
    @Override
    public void onDeviceScanStart() {

    }

    @Override
    public void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceInfoList) {


    }
}
