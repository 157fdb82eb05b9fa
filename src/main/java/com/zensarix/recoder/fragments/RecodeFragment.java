/*
 * Shows a live picture on VView through AVPlayController and lets the user take a single shot, a
 * burst of shots, a delayed shot, or start and stop a recording on the host named in Config.
 * Playback follows the lifecycle: it starts in onResume, stops in onPause, and is restarted by
 * onConnectListener when ConnectManager reports a connection. Network work runs on new threads.
 * Results come back as messages to mHandler, so view changes happen on the thread that created the
 * fragment. mPlaying gates every action, and mRecoding decides whether the recording button sends
 * start or stop. Recording commands are XML written to a CooCMDTransport stream, and the XML reply
 * is parsed; a stop reply's file path is then downloaded into the local media directory.
 */
package com.zensarix.recoder.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.activity.DirectoryActivity;
import com.zensarix.recoder.av.AVPlayController;
import com.zensarix.recoder.av.VView;
import com.zensarix.recoder.network.ClientCommand;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.network.CooCMDTransport;
import com.zensarix.recoder.network.FileUpdateManager;
import com.zensarix.recoder.widget.AnimVView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The play-status callbacks keep mPlaying in step with the controller. The page index of viewPager
 * selects which action a click on flFunc performs.
 */
public class RecodeFragment extends BaseFragment implements
        AVPlayController.PlayStatusChangeListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.btnAlbum)
    ImageButton btnAlbum;
    @BindView(R.id.btnTake)
    ImageButton btnTake;
    @BindView(R.id.btnDelay)
    ImageButton btnDelay;
    @BindView(R.id.btnMulTake)
    ImageButton btnMulTake;
    @BindView(R.id.btnRecode)
    ImageButton btnRecode;
    @BindView(R.id.btnPre)
    Button btnPre;
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.flFunc)
    FrameLayout flFunc;
    @BindView(R.id.VVParent)
    AnimVView VVParent;
    @BindView(R.id.VView)
    VView VView;
    @BindView(R.id.tvAnim)
    TextView tvAnim;
    @BindView(R.id.tvRecodeTime)
    TextView tvRecodeTime;
    @BindView(R.id.llButton)
    LinearLayout llButton;
    @BindView(R.id.selectedView)
    RelativeLayout selectedView;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Pages in fixed order: 0 is burst, 1 is recording, 2 is delayed shot; onClick and initView's
     * viewMap depend on this order.
     */
    private TextAdapter adapter;

    private AVPlayController mPlayController;
    /**
     * Wall-clock milliseconds when the recording UI started; the timer subtracts it to get elapsed
     * time.
     */
    private long mStartRecodeTime;
    /**
     * Set true in onResume and onPlayPrepare, false on stop or error; take, mulTake,
     * startDelayTakeAnim and startRecode do nothing or end early while it is false.
     */
    private boolean mPlaying = false;

    /**
     * Created once in onCreate and used only for the recording timer, so clearing mHandler in
     * onDestroyView leaves the timer alone; stopRecode removes it.
     */
    private Handler mMainHandler;
    private Runnable mUpdateTimeRunable;

    /**
     * Registered only between onResume and onPause, so a successful connection restarts playback
     * only while the fragment is resumed; failure is ignored.
     */
    private ConnectManager.OnConnectListener onConnectListener = new ConnectManager.OnConnectListener() {
        @Override
        public void onSuccess() {
            mPlayController.startPlayBack();
        }

        @Override
        public void onFailure() {
        }
    };

    private Unbinder unbinder;

    /**
     * Values of msg.what routed by mHandler's switch.
     */
    private static final int MSG_TAKE_SUCCESS = 32;
    private static final int MSG_PLAY_ERROR = 33;
    private static final int MSG_START_RECODER = 48;
    private static final int MSG_STOP_RECODER = 49;

    /**
     * Passed to runRecoder, where only CMD_STOP_RECODER changes behaviour, by enabling the
     * download of the recorded file.
     */
    private static final int CMD_START_RECODER = 16;
    private static final int CMD_STOP_RECODER = 17;

    /**
     * True from startRecode until stopRecode; on page 1 it chooses between sending stop and
     * sending start.
     */
    private boolean mRecoding = false;

    /**
     * This handler is tied to the looper of the thread that creates the fragment. Worker threads
     * post here so view changes run on that thread. Messages that arrive once the view is gone
     * are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worker threads can finish after onDestroyView has unbound the views, so their
            // results are dropped here.
            if (getView() == null) return;
            switch (msg.what) {
                case MSG_TAKE_SUCCESS:
                    // obj is null for a single take and a Runnable that continues the burst for
                    // mulTake; it is handed to AnimVView.startAnim.
                    startTakeAnim((Runnable) msg.obj);
                    break;
                case MSG_START_RECODER:
                    startRecode();
                    break;
                case MSG_PLAY_ERROR:
                    showContectErrorDialog();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recode, container, false);
        // Binding must come before initView, which reads VView, viewPager and the buttons.
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return rootView;
    }

    public void initView() {
        // The controller draws onto VView and reports back through the PlayStatusChangeListener
        // methods below.
        mPlayController = new AVPlayController(getContext(), VView);
        mPlayController.setOnPlayStatusChangeListener(this);

        List<TextView> tvs = getTextViews();
        adapter = new TextAdapter(tvs);
        viewPager.setAdapter(adapter);
        // Links each label to the button that TextPageTransformer shows and fades as that label
        // nears the centre; the indices match getTextViews' order.
        Map<View, View> viewMap = new HashMap<>();
        viewMap.put(tvs.get(0), btnMulTake);
        viewMap.put(tvs.get(1), btnRecode);
        viewMap.put(tvs.get(2), btnDelay);
        viewPager.setPageTransformer(false, new TextPageTransformer(viewMap));
        // Opens on the recording page, index 1.
        viewPager.setCurrentItem(1);

        // Outside portrait, the button row and the mode selector are hidden.
        if (Configuration.ORIENTATION_PORTRAIT != getResources().getConfiguration().orientation) {
            llButton.setVisibility(View.GONE);
            selectedView.setVisibility(View.GONE);
        }
    }

    /**
     * The add order fixes the page indices 0, 1, 2 that initView and onClick rely on.
     */
    private List<TextView> getTextViews() {
        List<TextView> tvs = new ArrayList<>();
        TextView tv = getTextView();
        tv.setText(R.string.mul_take);
        tvs.add(tv);

        tv = getTextView();
        tv.setText(R.string.recode);
        tvs.add(tv);

        tv = getTextView();
        tv.setText(R.string.delayed_take);
        tvs.add(tv);

        return tvs;
    }

    private TextView getTextView() {
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        // Labels start grey; the transformer recolours them as they scroll toward the centre.
        tv.setTextColor(TextPageTransformer.START_COLOR);
        return tv;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("TAG", "start play back");
        ConnectManager.newInstance(getActivity()).register(onConnectListener);
        mPlayController.startPlayBack();
        // Set before onPlayPrepare confirms playback, so actions are accepted right after resume.
        mPlaying = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("TAG", "stop play back");
        // Unregistering here keeps a connection event during pause from restarting playback.
        ConnectManager.newInstance(getActivity()).unregister(onConnectListener);
        mPlayController.stopPlayBack();
    }

    @Override
    public void onPlayPrepare() {
        mPlaying = true;
    }

    @Override
    public void onPlayStart() {
        Log.d("MainActivity", "onPlayStart");
    }

    @Override
    public void onPlayStop() {
        Log.d("MainActivity", "onPlayStop");
        mPlaying = false;
    }

    @Override
    public void onPlayError() {
        Log.d("MainActivity", "onPlayError");
        mPlaying = false;
        // Stops the controller first; the dialog is then raised through mHandler so it shows on
        // the handler's thread and is skipped if the view is gone.
        mPlayController.stopPlayBack();
        mHandler.obtainMessage(MSG_PLAY_ERROR).sendToTarget();
    }

    @Override
    public void onPlayViewChanged() {
        // Playback is restarted on a view change only if it was running, and stopped on
        // destruction likewise.
        if (mPlaying) {
            mPlayController.startPlayBack();
        }
    }

    @Override
    public void onPlayViewDistoryed() {
        if (mPlaying) {
            mPlayController.stopPlayBack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a pending countdown step or take result must not reach the unbound views
        mHandler.removeCallbacksAndMessages(null);
        // After this the bound fields are null, which is why stopRecode and the timer null-check
        // btnRecode and tvRecodeTime.
        unbinder.unbind();
    }


    /**
     * Called only while mRecoding is false, so start is true and action 1 is sent. Only a reply
     * whose result is 0 posts MSG_START_RECODER, and the UI switches into recording on the handler
     * thread.
     */
    private void startRecoderInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (runRecoder(CMD_START_RECODER, !mRecoding)) {
                    mHandler.obtainMessage(MSG_START_RECODER).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The UI leaves recording at once on the calling thread, whatever the command's outcome. The
     * worker sends action 0 and downloads the file named in the reply.
     */
    private void stopRecoderInThread() {
        // read the state before stopRecode() resets it below
        final boolean start = !mRecoding;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runRecoder(CMD_STOP_RECODER, start);
            }
        }).start();
        stopRecode();
    }

    @OnClick({R.id.btnTake, R.id.btnNext, R.id.btnPre, R.id.flFunc, R.id.btnAlbum })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTake:
                take();
                break;
            case R.id.btnNext:
                // Clamped to the adapter's page count, so the last page does nothing on next, and
                // page 0 likewise on previous.
                int next = viewPager.getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    viewPager.setCurrentItem(next);
                }
                break;
            case R.id.btnPre:
                int pre = viewPager.getCurrentItem() - 1;
                if (pre >= 0) {
                    viewPager.setCurrentItem(pre);
                }
                break;
            case R.id.flFunc:
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        // An activated button marks a burst already running, so repeated taps are
                        // ignored.
                        if (!btnMulTake.isActivated()) {
                            // Starts a burst of five shots.
                            mulTake(5);
                        }
                        break;
                    case 1:
                        if (mRecoding) {
                            stopRecoderInThread();
                        } else {
                            startRecoderInThread();
                        }
                        break;
                    case 2:
                        // An activated button means a countdown is running; a new tap would start
                        // a second, overlapping one.
                        if (!btnDelay.isActivated()) {
                            startDelayTakeAnim(5);
                        }
                        break;
                }
                break;
            case R.id.btnAlbum:
                Intent intent = new Intent(getActivity(), DirectoryActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    /**
     * Shows only the action button belonging to the selected page.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                btnMulTake.setVisibility(View.VISIBLE);
                btnRecode.setVisibility(View.GONE);
                btnDelay.setVisibility(View.GONE);
                break;
            case 1:
                btnMulTake.setVisibility(View.GONE);
                btnRecode.setVisibility(View.VISIBLE);
                btnDelay.setVisibility(View.GONE);
                break;
            case 2:
                btnMulTake.setVisibility(View.GONE);
                btnRecode.setVisibility(View.GONE);
                btnDelay.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Does nothing without playback. It locks portrait until stopRecode restores the unspecified
     * orientation, shows 00:00 and starts the per-second timer.
     */
    public void startRecode() {
        if (!mPlaying) return;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnRecode.setActivated(true);
        mRecoding = true;
        mStartRecodeTime = System.currentTimeMillis();
        tvRecodeTime.setVisibility(View.VISIBLE);
        tvRecodeTime.setText(getRecodeTimeStr(0));
        mMainHandler.post(mUpdateTimeRunable);
    }
    /**
     * Formats elapsed milliseconds as minutes:seconds. UTC keeps the local offset out of the
     * epoch-based format: 75000 gives 01:15, and 3600000 wraps to 00:00.
     */
    private String getRecodeTimeStr(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /**
     * Returns early when not recording, so calling it twice is harmless; the null checks cover
     * calls after the views were unbound.
     */
    public void stopRecode() {
        if (!mRecoding) return;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (btnRecode != null)
            btnRecode.setActivated(false);
        mRecoding = false;
        mMainHandler.removeCallbacks(mUpdateTimeRunable);
        if (tvRecodeTime != null)
            tvRecodeTime.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the looper of the thread running onCreate. Both objects are created
        // only once per fragment instance.
        if (mMainHandler == null) mMainHandler = new Handler();
        if (mUpdateTimeRunable == null) {
            mUpdateTimeRunable = new Runnable() {
                @Override
                public void run() {
                    // Stops rescheduling once recording has ended.
                    if (!mRecoding) return;
                    long time = System.currentTimeMillis() - mStartRecodeTime;
                    if (tvRecodeTime != null) {
                        tvRecodeTime.setText(getRecodeTimeStr(time));
                    }
                    // Aims the next tick at the next whole second of elapsed time: at 1350 ms the
                    // delay is 650, so the next tick lands near 2000 ms.
                    mMainHandler.postDelayed(this, 1000 - (time % 1000));
                }
            };
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Ignored without playback. The worker saves the capture into the local media directory,
     * reports that directory to FileUpdateManager, then posts MSG_TAKE_SUCCESS with no Runnable.
     */
    public void take() {
        if (!mPlaying) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectManager connectManager = ConnectManager.newInstance(getActivity());
                File saveMediaFile = connectManager.getLocalMediaDir();
                 new ClientCommand(Config.HOST, Config.PORT).sendCaptureCommandAndSaveFile(saveMediaFile);
                FileUpdateManager.newInstance().nofityUpdate(saveMediaFile.getAbsolutePath());
                mHandler.obtainMessage(MSG_TAKE_SUCCESS).sendToTarget();
            }
        }).start();
    }

    /**
     * Hands r, null or the burst continuation, to the parent view's animation.
     */
    public void startTakeAnim(Runnable r) {
        VVParent.startAnim(r);
    }

    public void startDelayTakeAnim(final int second) {
        // Once playback stops, the countdown ends and the button is released, as in mulTake.
        if (!mPlaying) {
            tvAnim.setVisibility(View.GONE);
            btnDelay.setActivated(false);
            return;
        }
        // Held active for the whole countdown so onClick ignores new taps.
        btnDelay.setActivated(true);
        // Counts down through 5, 4, 3, 2, 1, one step per second on mHandler, then takes the shot
        // at 0, about five seconds after the tap; onDestroyView drops a pending step.
        if (second == 0) {
            tvAnim.setVisibility(View.GONE);
            btnDelay.setActivated(false);
            take();
        } else {
            tvAnim.setText(second + "");
            tvAnim.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDelayTakeAnim(second - 1);
                }
            }, 1000);
        }
    }

    /**
     * Each shot runs on its own thread and posts MSG_TAKE_SUCCESS carrying a Runnable that calls
     * mulTake(count - 1). The next shot therefore starts only through that Runnable, after it has
     * passed through startTakeAnim. Starting from 5 this makes five shots; the call with 0
     * releases the button and notifies FileUpdateManager with null.
     */
    public void mulTake(final int count) {
        // Both a finished count and lost playback end the burst the same way.
        if (!mPlaying || count <= 0) {
            btnMulTake.setActivated(false);
            FileUpdateManager.newInstance().nofityUpdate(null);
            return;
        }
        btnMulTake.setActivated(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectManager connectManager = ConnectManager.newInstance(getActivity());
                File saveMediaFile = connectManager.getLocalMediaDir();
                // Unlike take, no per-shot update is sent; the burst reports once at its end.
                new ClientCommand(Config.HOST, Config.PORT).sendCaptureCommandAndSaveFile(saveMediaFile);

                Message msg = mHandler.obtainMessage(MSG_TAKE_SUCCESS);
                msg.obj = new Runnable() {
                    @Override
                    public void run() {
                        mulTake(count - 1);
                    }
                };
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Cancel only dismisses; the positive button opens the system Wi-Fi settings.
     */
    private void showContectErrorDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contect_error).setMessage(R.string.error_msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends the start (action 1) or stop (action 0) recording command as XML.
     */
    private void sendRecoderCmd(OutputStream os, boolean start) {
        String action = start ? "1" : "0";
        try {
            // Writes message, then head with fixed version and id, then body with fixed chn and
            // type, then the action; only the action differs between start and stop.
            XmlSerializer serial = XmlPullParserFactory.newInstance().newSerializer();
            // Not closed here: closing it would close the transport's stream, which runRecoder
            // closes in its finally block.
            PrintWriter pw = new PrintWriter(os);

            serial.setOutput(pw);
            serial.startDocument("utf-8", false);
            serial.startTag(null, "message");
            {
                serial.startTag(null, "head");
                serial.startTag(null, "version");	serial.text("1.1.1.1");		serial.endTag(null, "version");
                serial.startTag(null, "id");	serial.text("1008");		serial.endTag(null, "id");	// 命令ID
                serial.endTag(null, "head");
                serial.startTag(null, "body");
                serial.startTag(null, "chn");		serial.text("1");		serial.endTag(null, "chn");
                serial.startTag(null, "type");		serial.text("0");		serial.endTag(null, "type");
                serial.startTag(null, "action");		serial.text(action);		serial.endTag(null, "action");
                serial.endTag(null, "body");
            }
            serial.endTag(null, "message");
            serial.endDocument();

            // Both flushes are needed so the request reaches os before runRecoder starts reading
            // the reply.
            serial.flush();
            pw.flush();
            // PrintWriter keeps write errors to itself, so they are checked here.
            if (pw.checkError()) throw new IOException("request not sent");
        } catch (Exception e) {
            e.printStackTrace();
            // passed on, so the caller does not wait for a reply to a request never sent
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans the whole reply and returns true if any result element's text is 0. It is never reset
     * to false, so one zero among several results is enough. Parse and I/O errors are logged and
     * return the value found so far. A non-numeric result throws NumberFormatException, which
     * reaches runRecoder's catch and yields false.
     */
    private boolean xmlPullParserStartRecoderRet(InputStream is) {
        boolean success = false;
        try {
            Log.d("TAG", "start xmlPullParserStartRecoderRet");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();//获取pull解析器
            xmlPullParser.setInput(is,"utf-8");//将xml输入流传入解析器
            int eventCode = xmlPullParser.getEventType();//获取解析状态
            while (eventCode != XmlPullParser.END_DOCUMENT){
                switch (eventCode){
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if(xmlPullParser.getName().equals("result")){
                            String result = xmlPullParser.nextText();
                            Log.d("TAG", "start recoder connect return result: " + result);
                            int resultCode = Integer.valueOf(result);
                            // 0 means success
                            if (resultCode == 0) {
                                success = true;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }
                eventCode = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", "parse end");
        return success;
    }

    /**
     * Returns the text of the last filepath element, or null if there is none. On a parse or I/O
     * error, a path found before the error is still returned.
     */
    private String xmlPullParserStopRecoderRet(InputStream is) {
        String path = null;
        try {
            Log.d("TAG", "start xmlPullParserStopRecoderRet");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();//获取pull解析器
            xmlPullParser.setInput(is,"utf-8");//将xml输入流传入解析器
            int eventCode = xmlPullParser.getEventType();//获取解析状态
            while (eventCode != XmlPullParser.END_DOCUMENT){
                switch (eventCode){
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        if(xmlPullParser.getName().equals("filepath")){
                            path = xmlPullParser.nextText();
                        }

                        break;

                    case XmlPullParser.END_TAG:

                        break;
                    default:
                        break;
                }
                eventCode = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", "parse end" + path);
        return path;
    }

    /**
     * Connects with a timeout of 1000 passed to open, sends the command, and parses the reply that
     * matches start. Any exception, including the RuntimeException from sendRecoderCmd, returns
     * false and skips the download. The transport is closed in every case before any download
     * starts.
     */
    boolean runRecoder(int cmd, boolean start) {
        boolean success;
        CooCMDTransport cooCMDTransport = new CooCMDTransport();
        cooCMDTransport.setHost(Config.HOST);
        cooCMDTransport.setPort(Config.PORT);
        String path = null;

        Log.d("TAG", "run recoder command" + start);

        try {
            cooCMDTransport.open(1000);
            sendRecoderCmd(cooCMDTransport.getOutputStream(), start);
            if (start) {
                success = xmlPullParserStartRecoderRet(cooCMDTransport.getInputStream());
            } else {
                path = xmlPullParserStopRecoderRet(cooCMDTransport.getInputStream());
                // A stop never reports success, so only startRecoderInThread makes use of the
                // returned value.
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TAG", "Exception: " + e.getMessage());
            return false;
        } finally {
            cooCMDTransport.close();
        }

        // Download happens only for a stop whose reply named a path; the file keeps the last path
        // component, so a reply ending in /clip01 is saved as clip01 in the local media directory.
        if (cmd == CMD_STOP_RECODER && !TextUtils.isEmpty(path)) {
            ConnectManager connectManager = ConnectManager.newInstance();
            // The no-argument newInstance may yield null; then nothing is downloaded and false is
            // returned.
            if (connectManager == null) return false;
            if (ClientCommand.canSaveFile(getActivity())) {
                File saveFile = new File(connectManager.getLocalMediaDir(), new File(path).getName());
                new ClientCommand(Config.HOST, Config.PORT).getFileContent(path, saveFile);
                FileUpdateManager.newInstance().nofityUpdate(saveFile.getAbsolutePath());
                Log.d("TAG", "stop recoder : " + saveFile.getPath());
            }
        }

        return success;
    }

    /**
     * Scales and recolours each label by its distance from the centre, and shows and fades the
     * button linked to it in viewMap; pages that are not TextViews are left alone.
     */
    static class TextPageTransformer implements ViewPager.PageTransformer {
        private static final float MAX_SCALE = 1.2f;
        private static final int START_COLOR = 0xff888888;
        private static final int END_COLOR = 0xff3f51b5;
        private Map<View, View> viewMap;

        public TextPageTransformer(Map<View, View> viewMap) {
            this.viewMap = viewMap;
        }

        @Override
        public void transformPage(View page, float position) {
            if (!(page instanceof TextView)) {
                return;
            }
            TextView tv = (TextView) page;
            // position is 0 for the centred page and ±1 for a page one width away.
            float p = Math.abs(position);
            View relatedView = viewMap.get(page);
            // Farther than one page: reset to base size and colour, and hide the linked button.
            if (p > 1) {
                tv.setScaleX(1);
                tv.setScaleY(1);
                tv.setTextColor(START_COLOR);

                if (relatedView != null) {
                    relatedView.setVisibility(View.GONE);
                }
            } else {
                // 1 when the page is centered, 0 when it is a full page away
                float progress = 1 - p;
                // Grows from 1.0 at one page away to MAX_SCALE when centred; p = 0.5 gives
                // progress 0.5 and scale 1.1.
                float scale = progress * (MAX_SCALE - 1) + 1;
                tv.setScaleX(scale);
                tv.setScaleY(scale);

                // Interpolates each channel from START_COLOR to END_COLOR; at progress 0.5 red
                // goes 136 + 0.5 × (63 − 136) = 99.5, truncated to 99.
                tv.setTextColor(Color.rgb((int) (Color.red(START_COLOR) + progress * (Color.red(END_COLOR) - Color.red(START_COLOR)))
                        , (int) (Color.green(START_COLOR) + progress * (Color.green(END_COLOR) - Color.green(START_COLOR)))
                        , (int) (Color.blue(START_COLOR) + progress * (Color.blue(END_COLOR) - Color.blue(START_COLOR)))));

                if (relatedView != null) {
                    relatedView.setVisibility(View.VISIBLE);
                    // Alpha equals progress, so the button is fully opaque only when its label is
                    // centred.
                    relatedView.setAlpha(progress);
                }
            }
        }

    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem attaches the view and returns it as
     * the page key, which is why isViewFromObject compares identity, and destroyItem only detaches
     * it so it can be reused.
     */
    static class TextAdapter extends PagerAdapter {
        private List<TextView> views = null;

        public TextAdapter(List<TextView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

    }
}
