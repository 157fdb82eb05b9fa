/*
 * Base activity that gives subclasses the process-wide video proxy and device info controller held
 * by CooApplication; both getters cast getApplication(), so they throw ClassCastException unless
 * the manifest names CooApplication as the application class.
 */
package com.zensarix.recoder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.model.DeviceInfoController;
import com.danikula.videocache.HttpProxyCacheServer;

public class BasePlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    public HttpProxyCacheServer getHttpProxy() {
        return ((CooApplication)getApplication()).getHttpProxy();
    }

    public DeviceInfoController getDeviceInfoCountroller(){
        return ((CooApplication)getApplication()).getDeviceInfoController();
    }
}
