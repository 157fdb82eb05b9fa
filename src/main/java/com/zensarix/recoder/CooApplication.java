/*
 * Runs once at process start: it deletes temporary files, then asks DownloadService to fetch alarm
 * files. It also holds one video proxy cache server, built on first use, and one device info
 * controller that activities reach through the application object.
 */
package com.zensarix.recoder;

import android.app.Application;

import com.zensarix.recoder.activity.DownloadService;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.util.FileUtils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.UnlimitedDiskUsage;

public class CooApplication extends Application {
    private HttpProxyCacheServer mHttpProxy;

    @Override
    public void onCreate() {
        super.onCreate();

        FileUtils.deleteTmpFiles(this);
        DownloadService.startDownloadAlarmFile(this);
    }

    public HttpProxyCacheServer getHttpProxy() {
        // The proxy is built on the first call with no disk size limit, and that same instance is
        // returned on every later call.
        if (mHttpProxy == null) {
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(this);
            builder.diskUsage(new UnlimitedDiskUsage());
            mHttpProxy = builder.build();
        }
        return mHttpProxy;
    }

    private DeviceInfoController mDeviceInfoCoutroller  = new DeviceInfoController();
    public  DeviceInfoController getDeviceInfoController(){
        return mDeviceInfoCoutroller;
    }

}
