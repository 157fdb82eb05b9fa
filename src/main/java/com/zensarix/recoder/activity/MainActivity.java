/*
 * Hosts the main screen: four tab pages in a ViewPager with a TabLayout, plus a device spinner and
 * a stream-type spinner in the title bar. Device scans run by the shared DeviceInfoController
 * report back through mDeviceInfoListener, which fills the device spinner and makes the first
 * device current. After that, choices in either spinner push the chosen DeviceInfo back into the
 * controller. Page and tab listeners keep the pager and the tabs in step. The back key steps back
 * through the settings web view, then to the camera tab, then to an exit dialog. Orientation
 * changes switch the title bar and tabs between full screen and normal. ButterKnife.bind in
 * onCreate fills the view fields and must run before anything touches them.
 */
package com.zensarix.recoder.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;
import com.zensarix.recoder.fragments.AlbumSetFragment;
import com.zensarix.recoder.fragments.CameraFragment;
import com.zensarix.recoder.fragments.OtherInfoFragment;
import com.zensarix.recoder.fragments.SettingsFragment;
import com.zensarix.recoder.fragments.WebSetFragment;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;
import com.zensarix.recoder.network.ConnectManager;
import com.zensarix.recoder.settings.activities.MainSettingActivity;
import com.zensarix.recoder.util.NetUtitls;
import com.zensarix.recoder.widget.CustomerViewPage;
import com.zensarix.recoder.widget.DialogHelper;
import com.zensarix.recoder.widget.MainAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends BasePlayActivity   implements ViewPager.OnPageChangeListener{
    /**
     * These indices must match the fragment order in initPager and the order of TAB_TITLES and
     * TAB_IMGS.
     */
    public static final int MENU_TAB_CAMERA = 0;
    public static final int MENU_TAB_PLAYBACK = 1;
    public static final int MENU_TAB_SETTING = 2;
    public static final int MENU_TAB_OTHER = 3;
    private PagerAdapter adapter;

    /**
     * 0 selects the native SettingsFragment and opens MainSettingActivity from the settings tab;
     * any other value uses WebSetFragment paged in place.
     */
    private int useWebConfig = 1;

    // 以下视图由 MainActivity_ViewBinding 绑定
    CustomerViewPage viewPager;

    TabLayout tabLayout;

    RelativeLayout titleLayout;

    Spinner  spinnerDevList;

    ImageButton btnRefresh;

    Spinner  spinnerStreamType;

    /**
     * Last non-empty scan result. Index i here matches position i in the device spinner, which
     * both spinner listeners rely on.
     */
    private CustomMap<String, DeviceInfo>  m_deviceList;

    /**
     * Counts back-key events inside the exit dialog; reset to 0 each time the dialog is shown.
     */
    private int isExitFlag = 0;

    private boolean isFullPlay = false;

    ArrayAdapter<String> m_devlistadapter = null;
    ArrayAdapter<String> m_Streamlistadapter = null;

    /**
     * Spinner background saved on the first scan result, so it can be restored after an empty scan
     * sets it to null.
     */
    Drawable  mbackBackColor = null;
    /**
     * Starts at 0, so the stream spinner's first selection of position 0 changes nothing.
     */
    int m_StreamType = 0;


    /**
     * Parallel to TAB_IMGS; setTabs loops over TAB_IMGS' length and indexes both arrays.
     */
    private final int[] TAB_TITLES = new int[]{R.string.camera, R.string.album, R.string.settings, R.string.tab_about};
    private final int[] TAB_IMGS = new int[]{R.drawable.title_tab_recording, R.drawable.title_tab_picture, R.drawable.title_tab_setting, R.drawable.title_tab_about};

    /**
     * Only registered between onStart and onStop, so cache-size warnings arrive only while the
     * activity is visible.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Config.LOCAL_ACTION_FILE_CACHE_LARGE.equals(intent.getAction())) {
                DialogHelper.showCleanFileCache(MainActivity.this);
            }
        }
    };

    private DeviceInfoController.OnDeviceInfoListener mDeviceInfoListener = new DeviceInfoController.OnDeviceInfoListener(){
        @Override
        public void onDeviceScanStart() {
            Log.v("MainActivity", "onDeviceScanStart");
        }

        @Override
        public void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceList) {
            DialogHelper.dismissDialog();
            // Saved before the empty-result branch can null the background, so there is still
            // something to restore later.
            if (mbackBackColor == null){
                mbackBackColor = spinnerDevList.getBackground();
            }

            List<String> devinfoList = new ArrayList<String>();
            String strItem = null;
            if (deviceList != null &&  deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    strItem = deviceList.valueAt(i).devid + "(" + deviceList.keyAt(i) + ")";
                    devinfoList.add(strItem);
                }

                m_deviceList = deviceList;
                //设备分发，
                if (m_devlistadapter != null) {
                    m_devlistadapter.clear();
                    m_devlistadapter.addAll(devinfoList);
                    m_devlistadapter.notifyDataSetChanged();
                }
                // addAll already put the labels into the adapter's own list, so clearing this
                // temporary list leaves the spinner intact.
                devinfoList.clear();

                // The first device becomes current, matching setSelection(0) just below.
                getDeviceInfoCountroller().setDeviceInfo(deviceList.valueAt(0));
                if (spinnerDevList != null) {
                    spinnerDevList.setEnabled(true);
                    spinnerDevList.setSelection(0);
                    if (mbackBackColor != null) {
                        spinnerDevList.setBackground(mbackBackColor);
                    }
                }
            } else {
                //没有找到任何设备。
                if (m_devlistadapter != null) {
                    m_devlistadapter.clear();
                    m_devlistadapter.notifyDataSetChanged();
                }
                spinnerDevList.setEnabled(false);
                spinnerDevList.setBackground(null);
            }
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

        }
    };

    /**
     * Handles only the refresh button. With Wi-Fi off it shows a dialog whose only button exits
     * the app; otherwise it starts a new device scan.
     */
    class Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnHeadRefresh){
               //刷新设备列表。
                if (!NetUtitls.wifiIsOpened(viewPager.getContext())) {
                    Log.v("MainActivity", "wifi is close!");

                    AlertDialog.Builder builder = new AlertDialog.Builder(viewPager.getContext());
                    builder.setMessage(R.string.openWifi);

                    builder.setNegativeButton(R.string.buttonExit,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            onTerminate();
                        }
                    });
                    builder.show();
                }else
                {
                    getDeviceInfoCountroller().startLoading(viewPager.getContext(), true );
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //wifi 关闭时此处不处理
        NetUtitls.wifiIsOpened(this);

        // Asks for the write-system-settings permission on API 23 and above before changing the
        // network type. Any exception is only printed, so startup goes on.
        try {
            //6.0 及以上未获得修改系统设置权限时，跳转到授权页面
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                boolean settingsCanWrite = Settings.System.canWrite(this);
                if (!settingsCanWrite) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(intent);
                }
            }

            NetUtitls.SetWifiNetworkType(this);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Fills the view fields through MainActivity_ViewBinding; every view access below depends
        // on this running first.
        ButterKnife.bind(this);
        //初始化各主页面和底部导航栏，各功能fragment数据在对应Fragment加载

        initPager();
        setTabs(tabLayout, getLayoutInflater(), TAB_TITLES, TAB_IMGS);

        String[] Streamlist = getResources().getStringArray(R.array.stream_type_List_name);

        m_Streamlistadapter = new ArrayAdapter<String>(this, R.layout.spinner_item, Streamlist);
        if (m_Streamlistadapter != null && spinnerStreamType != null) {
            spinnerStreamType.setAdapter(m_Streamlistadapter);
            spinnerStreamType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Acts only on a real change; reselecting the current position does nothing.
                    if (m_StreamType != pos)
                    {
                        m_StreamType = pos;

                        // Only position 1 maps to stream type 1; every other position maps to 0,
                        // for example position 2 gives 0.
                        Config.StreamType = m_StreamType == 1 ? 1 : 0;
                        // After the type changes, the device at the device spinner's current
                        // position is set on the controller again.
                        int selectIdx = 0;
                        if (spinnerDevList != null){
                            selectIdx = spinnerDevList.getSelectedItemPosition();
                        }
                        if (m_deviceList != null &&  m_deviceList.size() > 0) {
                            getDeviceInfoCountroller().setDeviceInfo(m_deviceList.valueAt(selectIdx));
                        }
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        m_devlistadapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
        if (m_devlistadapter != null && spinnerDevList != null) {
            spinnerDevList.setAdapter(m_devlistadapter);
            spinnerDevList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The bounds check keeps a stale spinner position from indexing past the
                    // current device map.
                    if (m_deviceList != null &&  m_deviceList.size() > 0 && pos < m_deviceList.size()) {
                        getDeviceInfoCountroller().setDeviceInfo(m_deviceList.valueAt(pos));
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // The listener is registered before the first scan starts, so the first onDeviceScanEnd is
        // not missed.
        getDeviceInfoCountroller().addListener(mDeviceInfoListener);
        btnRefresh.setOnClickListener(new Listener());
        getDeviceInfoCountroller().startLoading(this, false);
    }



    @Override
    public void onPageSelected(int position) {
        // Refresh and stream-type controls are shown only on the camera page. Selecting the
        // matching tab keeps the tab strip in step when the user swipes.
        if (position >= 0 && position < tabLayout.getTabCount()) {

            if (position != MENU_TAB_CAMERA){
                btnRefresh.setVisibility(View.GONE);
                spinnerStreamType.setVisibility(View.GONE);
            }else{
                btnRefresh.setVisibility(View.VISIBLE);
                spinnerStreamType.setVisibility(View.VISIBLE);
            }

            Objects.requireNonNull(tabLayout.getTabAt(position)).select();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fragment order here defines the page indices that the MENU_TAB_* constants and the tab
     * arrays must follow.
     */
    private void initPager(){
        List<Class<?>> fragmentList = new ArrayList<>();
        fragmentList.add(CameraFragment.class);
        fragmentList.add(AlbumSetFragment.class);
        if (useWebConfig == 0){
            fragmentList.add(SettingsFragment.class);
        }else {
            fragmentList.add(WebSetFragment.class);
        }
        fragmentList.add(OtherInfoFragment.class);

        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(this);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With native settings, tapping the settings tab launches MainSettingActivity and
                // leaves the pager on its current page.
                if (tab.getPosition() == MENU_TAB_SETTING ){
                    if (useWebConfig == 0) {
                        Intent settingIntent = new Intent(MainActivity.this, MainSettingActivity.class);
                        startActivity(settingIntent);
                    }else{
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }else {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Builds one custom tab view per icon, taking the title and image at the same index. The
     * titles array must be at least as long as imgs.
     */
    private void setTabs(TabLayout tabs, LayoutInflater inflater, int[] titles, int[] imgs) {
        for (int i = 0; i < imgs.length; i++) {
            TabLayout.Tab tab = tabs.newTab();
            View view = inflater.inflate(R.layout.item_main_menu, null);
            tab.setCustomView(view);
            TextView txtTitle = view.findViewById(R.id.txt_tab);
            txtTitle.setText(titles[i]);
            ImageView img = view.findViewById(R.id.img_tab);
            img.setImageResource(imgs[i]);
            tabs.addTab(tab);
        }
    }


    /**
     * Back is always consumed here (returns true); other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            if (tabLayout.getSelectedTabPosition() == MENU_TAB_SETTING){
                // In web settings, back first walks the web view's history. Once the history is
                // used up, back returns to the camera tab; if the web view is not found, nothing
                // happens.
                if (useWebConfig == 1){
                    WebView webView = (WebView) findViewById(R.id.wvset);
                    if (webView != null ){
                        if (webView.canGoBack()){
                            webView.goBack();
                        }else {
                            viewPager.setCurrentItem(MENU_TAB_CAMERA);
                        }
                    }
                }else {

                    viewPager.setCurrentItem(MENU_TAB_CAMERA);
                }

            }else if (tabLayout.getSelectedTabPosition() != MENU_TAB_CAMERA) {//当前不在第一页
                viewPager.setCurrentItem(MENU_TAB_CAMERA);
            } else {//在第一页
                // A hidden tab strip means landscape full screen (see onConfigurationChanged), so
                // back releases the orientation lock instead of offering to exit.
                if (!tabLayout.isShown()){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(R.string.app_exit);
                    DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onTerminate();
                        }
                    };
                    // The negative button carries the confirm label and exits; the positive cancel
                    // button just dismisses the dialog.
                    builder.setNegativeButton(R.string.confirm, lis);
                    builder.setPositiveButton(R.string.cancel, null);
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            //对话框中再次按下返回键时退出
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // The first back-key event in the dialog only arms the flag; the
                                // next one exits. Returning false leaves the dialog's normal key
                                // handling in place.
                                if (isExitFlag == 0) {
                                    isExitFlag = 1;
                                } else {
                                    onTerminate();
                                }
                            }
                            return false;
                        }
                    });
                    builder.show();
                    // Reset after each show so every new dialog starts from the first back-key
                    // event.
                    isExitFlag = 0;
                }
            }
            return true;
        }
        // Other keys, such as volume, go on to the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }


    public void showTabLayout() {
       titleLayout.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Common exit path for the Wi-Fi dialog and the exit dialog: finish, run onDestroy directly,
     * then end the process with System.exit.
     */
    public void onTerminate(){
        Log.d("MainActivity", "onTerminate!");
        finish();
        this.onDestroy();
        System.exit(0);
    }

    public void hideTabLayout() {
        titleLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Config.LOCAL_ACTION_FILE_CACHE_LARGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the shared connection state after the activity's own teardown.
        ConnectManager.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any non-portrait orientation counts as full-screen play. In it, pager swiping is
        // disabled and the title bar and tabs are hidden; portrait undoes each step and clears the
        // full-screen window flag.
        if (Configuration.ORIENTATION_PORTRAIT != newConfig.orientation) {
            isFullPlay = true;
            viewPager.setScrollable(!isFullPlay);
            hideTabLayout();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            showTabLayout();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            isFullPlay = false;
            viewPager.setScrollable(!isFullPlay);
        }
    }
}
