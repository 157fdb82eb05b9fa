/*
 * Plays one recording, passed in the launching Intent as a BrowserItem under KEY_PLAY_ITEM, in a
 * full-screen PlayerView. onCreate first looks for a downloaded mp4 in a per-device folder under
 * the app's external files directory and plays it from disk when present. When that file is
 * missing, it deletes this video's old entry in the video-cache folder and streams the remote file
 * through the URL that getVideoUri returns. onDestroy stops whichever player was created.
 */
package com.zensarix.recoder.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.network.BrowserItem;
import com.danikula.videocache.ProxyCacheUtils;
import com.dou361.ijkplayer.widget.PlayerView;

import java.io.File;
import java.net.URLEncoder;

public class Main2Activity extends BasePlayActivity {


    /**
     * Stays null until onCreate picks the local or streaming branch, so onDestroy must check it
     * before stopping.
     */
    private PlayerView mPlayer = null;


    @Override
    protected void onDestroy() {
        // The null check covers the activity being destroyed before onCreate assigned a player.
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        super.onDestroy();
    }
    /**
     * 表示要被播放的item数据对象
     */
    public static final String KEY_PLAY_ITEM = "key_play_item";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_play);

        BrowserItem item = getIntent().getParcelableExtra(KEY_PLAY_ITEM);
        DeviceInfo deviceInfo = ((CooApplication)getApplication()).getDeviceInfoController().getDeviceInfo();
        // Cleared only when a local file is found; any other path, including a missing device or
        // an empty devid, ends in the streaming branch below.
        boolean needStreamPlayer = true;
        //先尝试播放本地缓存
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.devid)) {
            // Path is <external files dir>/<devid>/<item's mp4 name>, so each device keeps its own
            // download folder.
            String fileName = getExternalFilesDir("").getAbsolutePath() + File.separator + deviceInfo.devid + File.separator + item.getSaveMp4FileName();
            File localFile = new File(fileName);
            if (localFile.exists()) {
                if (localFile.exists()) {
                    needStreamPlayer = false;
                    mPlayer = new PlayerView(this)
                            .hideSteam(true)
                            .hideMenu(true)
                            .hideCenterPlayer(true);
                    mPlayer.setOnlyFullScreen(true);
                    mPlayer.autoPlay(Uri.fromFile(localFile).toString());
                }
            } else {
                //本地没有文件时，删除三方库缓存文件夹 video-cache 中该视频的旧缓存
                //sdcard/Android/data/包名/cache/文件夹
                String fileUrl = "http://" + Config.HOST + ":" + Config.PORT + "?id=1006&type=2&store=1&file=" + URLEncoder.encode(item.getPath());
                Uri remoteUrl = Uri.parse(fileUrl);


                String url=remoteUrl.toString();
                // The cache entry is found by the MD5 of this exact URL string. It must be built
                // the same way as the URL streamed below, or the wrong file would be deleted or an
                // old one kept.
                String name=ProxyCacheUtils.computeMD5(url) + ".avi";

                // Deleting the old entry makes the stream below fetch fresh data from the device
                // instead of replaying stale bytes.
                File videoPath=new File(getExternalCacheDir()+File.separator + "video-cache"+ File.separator + name);
                if(videoPath.exists()){
                    videoPath.delete();
                }
            }
        }

        if (needStreamPlayer) {
            mPlayer = new PlayerView(this)
                    .forbidTouch(true)      //禁止手势滑动
                    .hideControlPanl(false) //每次打开是否隐藏控制面板
                    .hideHideTopBar(false) //每次打开是否隐藏标题栏
                    .hideSteam(true)        //隐藏线路切换按钮
                    .hideMenu(true)         //隐藏菜单
                    .hideRotation(true)     //隐藏旋转按钮
                    .hideAllUI();


            mPlayer.setOnlyFullScreen(true);

            //定位远程视频文件
            final Uri videoUri = getVideoUri(Uri.parse("http://" + Config.HOST + ":" + Config.PORT + "?id=1006&type=2&store=1&file=" + URLEncoder.encode(item.getPath())), true);


            mPlayer.autoPlay(videoUri.toString());
        }


    }

    public Uri getVideoUri(Uri url, boolean autoCache) {
        if (autoCache && url != null) {
            String scheme = url.getScheme();
            if (!"file".equals(scheme) && !"content".equals(scheme) && !"android.resource".equals(scheme)) {
                //网络视频缓存代理服务器, 将web url改写为本地服务器代理url
                String proxyUrl = getHttpProxy().getProxyUrl(url.toString());
                return Uri.parse(proxyUrl);
            }
        }


        return url;
    }
}
