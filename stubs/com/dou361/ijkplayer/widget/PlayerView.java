// Stand-in for the ijkplayer PlayerView widget: no decoder. It reads the stream it is given and shows how
// many H.264 frames (Annex-B start codes 00 00 00 01) have arrived; the builder calls change nothing.
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

public class PlayerView {

    private static final String TAG = "PlayerView";

    private final Activity mActivity;
    private final ViewGroup mRootView;
    private final TextView mInfoView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mStopped;
    private volatile boolean mReading;
    private volatile long mLastDataTime;
    private volatile int mFrameCount;
    private volatile Closeable mConnection;

    /** Views go into the activity's window. */
    public PlayerView(Activity activity) {
        this(activity, activity.findViewById(android.R.id.content));
    }

    /**
     * The library binds to player views already present in the given root layout; this only adds a
     * text overlay to the root.
     */
    public PlayerView(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = (ViewGroup) rootView;
        mInfoView = new TextView(activity);
        mInfoView.setTextColor(Color.WHITE);
        mInfoView.setBackgroundColor(0x80000000);
        mRootView.addView(mInfoView);
    }

    /**
     * This and the other hide, forbid and hideAllUI calls only return this, whereas in the library
     * they hide or lock the matching player controls.
     */
    public PlayerView hideSteam(boolean isHide) {
        return this;
    }

    public PlayerView hideMenu(boolean isHide) {
        return this;
    }

    public PlayerView hideCenterPlayer(boolean isHide) {
        return this;
    }

    public PlayerView forbidTouch(boolean forbidTouch) {
        return this;
    }

    public PlayerView hideControlPanl(boolean isHide) {
        return this;
    }

    public PlayerView hideHideTopBar(boolean isHide) {
        return this;
    }

    public PlayerView hideRotation(boolean isHide) {
        return this;
    }

    public PlayerView hideAllUI() {
        return this;
    }

    /** Full-screen only: the activity is held in landscape. */
    public PlayerView setOnlyFullScreen(boolean isFull) {
        if (isFull) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return this;
    }

    /**
     * Nothing is decoded or displayed: the stream is only read on a new thread and its start codes
     * are counted.
     */
    public PlayerView autoPlay(final String url) {
        mStopped = false;
        mFrameCount = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(url);
            }
        }, "player").start();
        return this;
    }

    /**
     * Here playing means data arrived within the last 1500 ms of an unstopped read, whereas the
     * library asks its video view.
     */
    public boolean isPlaying() {
        return mReading && !mStopped && System.currentTimeMillis() - mLastDataTime < 1500;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public void stopPlay() {
        mStopped = true;
        close(mConnection);
    }

    public void onDestroy() {
        stopPlay();
        mRootView.removeView(mInfoView);
    }

    private void read(String url) {
        mReading = true;
        try {
            InputStream in;
            if (url.startsWith("file:")) {
                in = new FileInputStream(Uri.parse(url).getPath());
                mConnection = in;
            } else {
                URL u = new URL(url);
                Socket socket = new Socket(u.getHost(), u.getPort() == -1 ? 80 : u.getPort());
                mConnection = socket;
                OutputStream out = socket.getOutputStream();
                out.write(("GET " + u.getFile() + " HTTP/1.1\r\nHost: " + u.getHost()
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                in = new BufferedInputStream(socket.getInputStream());
                // skip the response head, up to the blank line
                int last4 = 0;
                int c;
                while (last4 != 0x0d0a0d0a && (c = in.read()) != -1) {
                    last4 = (last4 << 8) | c;
                }
            }
            if (mStopped) {
                return;
            }
            byte[] buf = new byte[64 * 1024];
            int zeros = 0;
            long lastShown = 0;
            int n;
            while (!mStopped && (n = in.read(buf)) > 0) {
                mLastDataTime = System.currentTimeMillis();
                for (int i = 0; i < n; i++) {
                    if (buf[i] == 0) {
                        zeros++;
                    } else {
                        if (buf[i] == 1 && zeros >= 3) {
                            mFrameCount++;
                        }
                        zeros = 0;
                    }
                }
                if (mLastDataTime - lastShown >= 500) {
                    lastShown = mLastDataTime;
                    showCount();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "play ended: " + e);
        } finally {
            mReading = false;
            close(mConnection);
            showCount();
        }
    }

    private void showCount() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInfoView.setText("frames: " + mFrameCount);
            }
        });
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
