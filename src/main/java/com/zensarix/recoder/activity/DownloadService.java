/*
 * Background service that copies alarm images, then alarm videos, from the recorder into local
 * files when auto download is enabled in shared preferences. Static helpers start it with one of
 * three actions; only the alarm-file action does work, and the other two stop the service at once.
 * AlarmFileLoader lists files on the recorder, downloads each one with no local copy, reports it
 * to FileUpdateManager and stops the service when finished.
 */
package com.zensarix.recoder.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.FileUpdateManager;
import com.zensarix.recoder.util.FileUtils;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

public class DownloadService extends Service {
    public static final String ACTION_DOWNLOAD_ALARM_FILES = "com.zensarix.action.DOWNLOAD_ALARM_FILES";
    public static final String ACTION_UPGRADE_DEVICE = "com.zensarix.action.UPGRADE_DEVICE";
    public static final String ACTION_UPGRADE_APP = "com.zensarix.action.UPGRADE_APP";

    public static void startDownloadAlarmFile(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_ALARM_FILES);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    public static void startUpgradeDevice(Context context) {
        Intent intent = new Intent(ACTION_UPGRADE_DEVICE);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    public static void startUpgradeApp(Context context) {
        Intent intent = new Intent(ACTION_UPGRADE_APP);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The static helpers always set an action, and the equals call below depends on that.
        String action = intent.getAction();
        if (action.equals(ACTION_DOWNLOAD_ALARM_FILES)) {
            SharedPreferences sharedPreference = getSharedPreferences(Config.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
            // Reads the key auto_download_alarm_file, falling back to Config's default; when it is
            // off, stopSelf(startId) ends the service unless a newer start request has arrived.
            if (sharedPreference.getBoolean("auto_download_alarm_file", Config.AUTO_DOWNLAOD_DEFALT_VALUE)) {
                new AlarmFileLoader(getApplicationContext()).execute();
            } else {
                stopSelf(startId);
            }
        } else if (ACTION_UPGRADE_DEVICE.equals(action)) {
            stopSelf(startId);
        } else {
            stopSelf(startId);
        }
        // If the process is killed mid-download, the system does not restart the service; the
        // application's onCreate starts it again on the next launch.
        return START_NOT_STICKY;
    }

    /**
     * Holds the application context, not the service, so the task keeps no reference to the
     * service instance.
     */
    public static class AlarmFileLoader extends AsyncTask<Void, Void, Void> {
        Context mContext;

        public AlarmFileLoader(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ClientCommand command = new ClientCommand(Config.HOST, Config.PORT);
            List<BrowserItem> list = null;
            // the recorder takes local wall-clock seconds, as AlbumSetLoader sends them
            long now = System.currentTimeMillis();
            // Example: in a UTC+8 zone getOffset returns 28,800,000 ms, which is added before now
            // is sent as the end of the range that starts at 0.
            now += TimeZone.getDefault().getOffset(now);
            list = command.sendGetFileListCommand(0, now, ClientCommand.FILE_TYPE_IMAGE, ClientCommand.ALARM_FILE_TYPE_ALARM, 1);
            Log.d("TAG", "get all alarm image:" + list);
            if (list != null)
                Log.d("TAG", "get all alarm image files size:" + list.size());
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); ++j) {
                    BrowserItem item = list.get(j);
                    File file = FileUtils.getLocalFile(mContext, item);
                    // Existing local files are skipped, so repeated runs fetch only new alarms; if
                    // canSaveFile is false, break ends the images but still goes on to the videos.
                    if (file != null && !file.exists()) {
                        if (ClientCommand.canSaveFile(mContext)) {
                            new ClientCommand(Config.HOST, Config.PORT).getFileContent(item.getPath(), file);
                            FileUpdateManager.newInstance().nofityUpdate(file.getPath());
                            Log.d("TAG", "down load alarm file: " + item.getPath() + " To:" + file.getPath());
                        } else {
                            break;
                        }
                    }
                }
            }

            // Each request and each download uses a fresh ClientCommand, as in the image pass.
            list = new ClientCommand(Config.HOST, Config.PORT).sendGetFileListCommand(0, now, ClientCommand.FILE_TYPE_VIDEO, ClientCommand.ALARM_FILE_TYPE_ALARM, 1);
            if (list != null)
                Log.d("TAG", "get all alarm video files size:" + list.size());
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); ++j) {
                    BrowserItem item = list.get(j);
                    // Here the check comes before the file lookup, and a false result returns at
                    // once, ending the whole task; onPostExecute still runs and stops the service.
                    if (ClientCommand.canSaveFile(mContext)) {
                        File file = FileUtils.getLocalFile(mContext, item);
                        if (file != null && !file.exists()) {
                            new ClientCommand(Config.HOST, Config.PORT).getFileContent(item.getPath(), file);
                            FileUpdateManager.newInstance().nofityUpdate(file.getPath());
                            Log.d("TAG", "down load alarm file: " + item.getPath() + " To:" + file.getPath());
                        }
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The work is over, so the service that started it stops.
            mContext.stopService(new Intent(mContext, DownloadService.class));
        }
    }
}
