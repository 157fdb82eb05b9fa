/*
 * Plays one video in a PlayerView hosted by a PlayRootView, with its centre button and control
 * panel hidden and touch disabled. onStart builds the player when none exists and starts the
 * argument URI, sending non-local schemes through the host activity's HTTP proxy. onStop schedules
 * a release 2000 ms later and a quick restart cancels it, so the existing player is kept, while
 * onDestroyView releases at once. Taps go to a listener set by the caller or otherwise toggle
 * orientation.
 */
package com.zensarix.recoder.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.BasePlayActivity;
import com.zensarix.recoder.widget.PlayRootView;
import com.dou361.ijkplayer.widget.PlayerView;

public class PlayFragment extends BaseFragment implements View.OnClickListener,
        PlayRootView.OnInterceptListener {

    /**
     * Argument key for the Uri that onStart reads and plays.
     */
    public static final String KEY_VIDEO_URI = "key_video_uri";
    public static final String KEY_SAVE_VIDEO = "key_save_video";

    private PlayRootView mRootView;
    private PlayerView mPlayer;
    private View.OnClickListener mOnClickListener;
    /**
     * Shared by onStop's delayed post and onDestroyView's direct run; nulling mPlayer makes a
     * second run do nothing and lets onStart build a fresh player.
     */
    private Runnable mReleaseAction = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null) {
                mPlayer.onDestroy();
                mPlayer = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (PlayRootView) inflater.inflate(R.layout.fragment_play, container, false);
        mRootView.setOnClickListener(this);
        mRootView.setOnInterceptListener(this);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // cancel a pending delayed release scheduled in onStop
        mRootView.removeCallbacks(mReleaseAction);
        // A player that survived a short stop is kept as it is, without reloading the URL.
        if (mPlayer == null) {
            mPlayer = new PlayerView(getActivity(), mRootView)
                    .hideCenterPlayer(true)
                    .hideControlPanl(true)
                    .forbidTouch(true);
            Bundle params = getArguments();
            if (params != null) {
                // Requires a Uri under KEY_VIDEO_URI whenever arguments are present.
                String url = getVideoUri((Uri) params.getParcelable(KEY_VIDEO_URI), true).toString();
                Log.v("PlayFragment", "video path ---> " + url);
                try {
                    // Playback start errors are printed and not rethrown.
                    mPlayer.autoPlay(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing first keeps at most one pending release, so repeated stops don't stack.
        mRootView.removeCallbacks(mReleaseAction);
        mRootView.postDelayed(mReleaseAction, 2000);
    }

    @Override
    public void onDestroyView() {
        // The pending post is cancelled and the release is run directly, because the view it was
        // posted on is going away.
        mRootView.removeCallbacks(mReleaseAction);
        mReleaseAction.run();
        super.onDestroyView();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Example: an http URI with openProxy true is rewritten to the proxy URL; file, content and
     * android.resource URIs, a null source, or openProxy false return the source unchanged.
     */
    public Uri getVideoUri(Uri source, boolean openProxy) {
        if (openProxy && source != null) {
            String scheme = source.getScheme();
            if (!"file".equals(scheme)
                    && !"content".equals(scheme)
                    && !"android.resource".equals(scheme)) {
                // Assumes the host activity is a BasePlayActivity.
                return Uri.parse(((BasePlayActivity) getActivity()).getHttpProxy().getProxyUrl(source.toString()));
            }
        }
        return source;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        } else {
            // From landscape, a tap hands orientation to the sensor; from any other orientation it
            // forces landscape.
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // True only while a player exists and is playing, so nothing is intercepted before
        // playback starts or after release.
        return mPlayer != null && mPlayer.isPlaying();
    }
}
