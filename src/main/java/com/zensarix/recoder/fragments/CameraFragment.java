/*
 * Shows the live camera view of a connected device and lets the user switch between single
 * channels and four-channel groups. Ten buttons map to channels. The first eight pick channels 1
 * to 8, and the last two pick the groups 1–4 and 5–8. selectChn then swaps a PlayFragment or a
 * MulPlayFragment into flCamera through the child fragment manager. The latest DeviceInfo,
 * received from the activity's getDeviceInfoCountroller while the fragment is resumed, decides
 * which buttons appear and which channels can play. The selected channel survives recreation
 * through the saved state, and the player area is resized when the orientation changes.
 */
package com.zensarix.recoder.fragments;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.BasePlayActivity;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag under which initFragment stores its PlayFragment and later looks it up again.
     */
    private static final String PLAY_TAG = "PlayFragment";
    private static final String RECODE_TAG = "RecodeFragment";
    private static final String RECENT_ALBUM_TAG = "recentAlbumFragment";

    /**
     * Latest report from onDeviceInfoChanged, or null until the first report arrives; while it is
     * null no player is started and every button except the selected one is hidden.
     */
    private DeviceInfo mDeviceInfo;
    private DisplayMetrics mDisplayMetrics;

    FrameLayout flCamera;

    Button key1, key2, key3, key4, key5, key6, key7, key8, key9, key10;
    /**
     * Position i holds the button for key i+1, and both onClick and updateButtonStatus rely on
     * that order; onCreateView fills the list and onDestroyView empties it.
     */
    List<Button> buttons = new ArrayList<>();

    /**
     * One-based selection: 1 to 8 are single channels, while 9 and 10 are the four-channel groups
     * 1–4 and 5–8.
     */
    private int mSelectChn = 1;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private boolean mSelectDevice = false;
    /**
     * Stays true until the first scan result is handled, so the "no device" dialog can only appear
     * for the first scan.
     */
    private boolean mFirstEnter = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener registered here has empty callbacks, so connection results cause no change
        // in this fragment.
        ConnectManager.newInstance(getActivity()).register(mListener);
        mDisplayMetrics = getResources().getDisplayMetrics();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        flCamera = (FrameLayout) view.findViewById(R.id.flCamera);
        // When created in landscape, the player takes the shorter screen side as its height, e.g.
        // 1920×1080 gives 1080 px, matching onConfigurationChanged.
        if(Configuration.ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation){
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) flCamera.getLayoutParams();
            lp.height = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            lp.topMargin = 0;
            flCamera.setLayoutParams(lp);
        }
        key1 = (Button) view.findViewById(R.id.key_1);
        key2 = (Button) view.findViewById(R.id.key_2);
        key3 = (Button) view.findViewById(R.id.key_3);
        key4 = (Button) view.findViewById(R.id.key_4);
        key5 = (Button) view.findViewById(R.id.key_5);
        key6 = (Button) view.findViewById(R.id.key_6);
        key7 = (Button) view.findViewById(R.id.key_7);
        key8 = (Button) view.findViewById(R.id.key_8);
        key9 = (Button) view.findViewById(R.id.key_9);
        key10 = (Button) view.findViewById(R.id.key_10);
        // Buttons are wired only when the layout contains them; throughout the class, key1 being
        // null signals that no buttons are bound.
        if (key1 != null) {
            key1.setOnClickListener(this);
            key2.setOnClickListener(this);
            key3.setOnClickListener(this);
            key4.setOnClickListener(this);
            key5.setOnClickListener(this);
            key6.setOnClickListener(this);
            key7.setOnClickListener(this);
            key8.setOnClickListener(this);
            key9.setOnClickListener(this);
            key10.setOnClickListener(this);
            buttons.add(key1);
            buttons.add(key2);
            buttons.add(key3);
            buttons.add(key4);
            buttons.add(key5);
            buttons.add(key6);
            buttons.add(key7);
            buttons.add(key8);
            buttons.add(key9);
            buttons.add(key10);
            updateButtonStatus();
        }
        ConnectManager.newInstance(getActivity()).getState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BasePlayActivity) getActivity()).getDeviceInfoCountroller().addListener(mDeviceInfoListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BasePlayActivity) getActivity()).getDeviceInfoCountroller().removeListener(mDeviceInfoListener);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("select_chn", mSelectChn);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A saved channel beyond the reported channel count falls back to 1, e.g. a saved 7 with
        // VChnCount 4 becomes 1. If no device info has arrived yet, the value is kept unchecked.
        if (savedInstanceState == null) return;
        int selectChn = savedInstanceState.getInt("select_chn", 1);
        if (mDeviceInfo != null && selectChn > mDeviceInfo.VChnCount) {
            selectChn = 1;
        }
        // The player is rebuilt only when the channel differs from the current one.
        if (mSelectChn != selectChn) {
            selectChn(selectChn);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Configuration.ORIENTATION_PORTRAIT != newConfig.orientation) {
            // 全屏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) flCamera.getLayoutParams();
            lp.height = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            lp.topMargin = 0;
            flCamera.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) flCamera.getLayoutParams();
            // Portrait uses a fixed 203 dp height with a 1 dp top margin, e.g. at density 2.0 that
            // is 406 px and 2 px.
            lp.height = (int) (203 * mDisplayMetrics.density);
            lp.topMargin = (int) (1 * mDisplayMetrics.density);
            flCamera.setLayoutParams(lp);
            // Reselecting a group builds a fresh MulPlayFragment with all tiles visible. This
            // undoes the single-tile landscape view that MulPlayFragment sets up when a tile is
            // tapped.
            if(mSelectChn == 9 || mSelectChn == 10){
                selectChn(mSelectChn);
            }
        }
    }

    /**
     * Shows channel 1, reusing a PlayFragment already registered under PLAY_TAG or creating a new
     * one. commitAllowingStateLoss lets the transaction run even after state was saved, at the
     * cost of it not being restored.
     */
    public void initFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment lastFragment;
        lastFragment = fragmentManager.findFragmentByTag(PLAY_TAG);
        if (lastFragment == null) {
            Fragment fragment = new PlayFragment();
            // 设置参数
            Bundle bundle = new Bundle();
            // The stream parameter is 1 only when Config.StreamType is 1; any other value requests
            // stream 0.
            bundle.putParcelable("key_video_uri",
                    Uri.parse("http://" + Config.HOST + ":" + Config.PORT
                            + "?id=1001&chn=1&type=0&stream="
                            + (Config.StreamType == 1 ? 1 : 0) + "&action=1"));
            bundle.putBoolean("key_save_video", true);
            fragment.setArguments(bundle);
            lastFragment = fragment;
        }
        // 开启事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flCamera, lastFragment, PLAY_TAG);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the list stops the next onCreateView from appending a second set of ten.
        // Nulling the keys makes selectChn skip button updates while no view exists.
        buttons.clear();
        key1 = null;
        key2 = null;
        key3 = null;
        key4 = null;
        key5 = null;
        key6 = null;
        key7 = null;
        key8 = null;
        key9 = null;
        key10 = null;
    }

    /**
     * Records the channel, refreshes the buttons and, once device info is known, replaces the
     * player. Channels 1–8 get one PlayFragment, and 9 or 10 get a MulPlayFragment for a group.
     */
    private void selectChn(int chn) {
        Log.v(getClass().getSimpleName(), "selectChn ---> " + chn);
        mSelectChn = chn;
        if (key1 != null) updateButtonStatus();
        // A single channel above VChnCount leaves the current player in place; only the button
        // state changes.
        if (mDeviceInfo != null && mSelectChn <= 8 && mSelectChn <= mDeviceInfo.VChnCount) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment lastFragment = new PlayFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_video_uri",
                    Uri.parse("http://" + Config.HOST + ":" + Config.PORT
                            + "?id=1001&type=0&stream="
                            + (Config.StreamType == 1 ? 1 : 0) + "&action=1&chn=" + mSelectChn));
            bundle.putBoolean("key_save_video", true);
            lastFragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.flCamera, lastFragment);
            transaction.commitAllowingStateLoss();
        } else if (mDeviceInfo != null && mSelectChn > 8) {//开启多通道
            // Group 9 starts at channel 1 and group 10 at channel 5. For example, VChnCount 6 with
            // group 10 gives min(4, 6−4)=2 channels, so the list is {5, 6}.
            int playSize = Math.min(4, mDeviceInfo.VChnCount - (mSelectChn - 9) * 4);//每组最多4个通道
            // With too few channels the size would go negative, e.g. VChnCount 3 with group 10
            // gives −1. Clamping makes it an empty list, so MulPlayFragment shows no streams.
            playSize = Math.max(0, playSize);
            int[] playList = new int[playSize];
            for (int i = 0; i < playList.length; i++) {
                playList[i] = (mSelectChn - 9) * 4 + 1 + i;
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment lastFragment = new MulPlayFragment();
            Bundle bundle = new Bundle();
            bundle.putIntArray(MulPlayFragment.KEY_PLAY_LIST, playList);
            lastFragment.setArguments(bundle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.flCamera, lastFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private ConnectManager.OnConnectListener mListener = new ConnectManager.OnConnectListener() {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }
    };

    private DeviceInfoController.OnDeviceInfoListener mDeviceInfoListener = new DeviceInfoController.OnDeviceInfoListener() {

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            // A null report clears the stored info but keeps the current player.
            mDeviceInfo = deviceInfo;
            if (mDeviceInfo != null) {
                // Posting defers selectChn and its fragment transaction to the Handler's looper,
                // after this callback has returned.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        selectChn(mSelectChn);
                    }
                });
            }
        }

        @Override
        public void onDeviceScanStart() {
            Log.v("CameraFragment", "onDeviceScanStart");
            DialogHelper.showScanWifi(getActivity());
        }

        @Override
        public void onDeviceScanEnd(CustomMap<String, DeviceInfo> devices) {
            // A non-empty result with mSelectDevice false just closes the scan dialog, and any
            // other non-empty result offers the device list. An empty or null result shows "no
            // device" the first time and otherwise only closes the dialog.
            if (!mSelectDevice && devices != null && devices.size() != 0) {
                mFirstEnter = false;
                DialogHelper.dismissDialog();
            } else if (devices != null && devices.size() != 0) {
                DialogHelper.showDeviceList(getActivity(),
                        ((BasePlayActivity) getActivity()).getDeviceInfoCountroller(), devices);
            } else {
                if (mFirstEnter) {
                    mFirstEnter = false;
                    DialogHelper.showNoDevice(getActivity());
                } else {
                    DialogHelper.dismissDialog();
                }
            }
        }

    };

    /**
     * Example with VChnCount 4 and channel 2 selected: keys 1, 3 and 4 are enabled, key 2 is
     * disabled but activated and visible, keys 5–8 are hidden, key 9 (group 1–4) is enabled and
     * key 10 is hidden.
     */
    private void updateButtonStatus() {
        for (int i = 0; i < buttons.size(); i++) {
            if (mDeviceInfo == null
                    || (i == mSelectChn - 1)
                    || (i >= mDeviceInfo.VChnCount && i < 8)
                    //VChnCount <= 4时，隐藏第十个按钮
                    || (i == 9 && mDeviceInfo.VChnCount <= 4)) {
                buttons.get(i).setEnabled(false);
                if (i == mSelectChn - 1) {
                    buttons.get(i).setActivated(true);
                    buttons.get(i).setVisibility(View.VISIBLE);
                } else {
                    buttons.get(i).setVisibility(View.GONE);
                }
            } else if (i == 9 && mDeviceInfo.VChnCount == 5) {
                //VChnCount == 5时, 隐藏第十个按钮
                buttons.get(i).setEnabled(false);
                buttons.get(i).setVisibility(View.GONE);
            } else {
                buttons.get(i).setEnabled(true);
                buttons.get(i).setActivated(false);
                buttons.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(android.view.View v) {
        // Maps a click on the button at position i to channel i+1.
        for (int i = 0; i < buttons.size(); i++) {
            if (v == buttons.get(i)) {
                selectChn(i + 1);
            }
        }
    }
}
