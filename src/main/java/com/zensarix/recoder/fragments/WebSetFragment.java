/*
 * Shows the device's web settings page in an embedded WebView and keeps it pointed at the current
 * device. loadPage builds the address from Config.HOST and loads it only if it differs from the
 * last one loaded. It runs when the view is created and each time the device info listener fires.
 * The listener is added in onCreateView and removed in onDestroyView, so callbacks only arrive
 * while the WebView exists.
 */
package com.zensarix.recoder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.CooApplication;
import com.zensarix.recoder.R;
import com.zensarix.recoder.model.CustomMap;
import com.zensarix.recoder.model.DeviceInfo;
import com.zensarix.recoder.model.DeviceInfoController;

/**
 * Settings tab that shows the device's own web page, http://Config.HOST/login.html. It loads the
 * page again when another device is selected. MainActivity's back key walks its history.
 */
public class WebSetFragment extends BaseFragment implements DeviceInfoController.OnDeviceInfoListener {
    private WebView mWebView;
    /**
     * Last address handed to loadUrl for the current view; null when none has been loaded.
     */
    private String mLoadedUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web_set, container, false);
        mWebView = (WebView) root.findViewById(R.id.wvset);
        // JavaScript is on for the loaded page and for every page reached from it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Followed links stay inside this WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load was handled here, so no other app is
                // asked to open the link.
                return true;
            }
        });
        loadPage();
        // A selected device is reported at once; the page is only loaded again if HOST changed.
        ((CooApplication) getActivity().getApplication()).getDeviceInfoController().addListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        ((CooApplication) getActivity().getApplication()).getDeviceInfoController().removeListener(this);
        // Nulled so loadPage does nothing once the view is gone, and so the next onCreateView
        // loads the page again.
        mWebView = null;
        mLoadedUrl = null;
        super.onDestroyView();
    }

    private void loadPage() {
        String url = "http://" + Config.HOST + "/login.html";
        // With HOST unchanged the url equals mLoadedUrl and nothing is reloaded, so the page keeps
        // its state.
        if (mWebView != null && !url.equals(mLoadedUrl)) {
            mLoadedUrl = url;
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        loadPage();
    }

    @Override
    public void onDeviceScanStart() {
    }

    @Override
    public void onDeviceScanEnd(CustomMap<String, DeviceInfo> deviceInfoList) {
    }
}
