/*
 * Shows a full-screen WebView that opens the login page on Config.HOST over plain HTTP, with back,
 * forward and close buttons. onCreate hands all setup to onInit. onInit inflates the layout, looks
 * up the four views, wires the buttons to the WebView's own history, and sets zoom and layout
 * options. It then starts the first load. Links followed inside the page load back into the same
 * WebView, and the URL last navigated to is kept in mCur_url.
 */
package com.zensarix.recoder.web;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;

public class WebBrowserActivity extends Activity {
    private WebView mWebView = null;
    private ImageButton mForwardBtn = null;
    private ImageButton mBackBtn = null;
    /**
     * Starts as the bare host and is replaced by each URL the page navigates to through
     * shouldOverrideUrlLoading.
     */
    private String mCur_url = Config.HOST;
    private ImageButton mCloseBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInit();
    }

    private void onInit() {
        // The layout must be set before the findViewById calls below; each button is null-checked,
        // so a layout lacking one of them still works.
        setContentView(R.layout.webbrower);
        mWebView = (WebView) findViewById(R.id.wv1);
        mForwardBtn = (ImageButton) findViewById(R.id.web_forward_btn);
        mBackBtn = (ImageButton) findViewById(R.id.web_back_btn);
        mCloseBtn = (ImageButton) findViewById(R.id.web_close_btn);

        if(mForwardBtn != null) {
            mForwardBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forward and back act only when the WebView has history in that
                        // direction, so taps at either end do nothing.
                        if(mWebView.canGoForward()) {
                            mWebView.goForward();
                        }
                    }
                }
            );
        }
       if(mBackBtn != null) {
            mBackBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mWebView.canGoBack()) {
                            mWebView.goBack();
                        }
                    }
                }
            );
        }

        if(mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);  
            mWebView.getSettings().setSupportZoom(true);  
            mWebView.getSettings().setBuiltInZoomControls(true);  
            // Wide viewport plus overview mode zooms out so the page's full width fits the screen
            // on first load.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            mWebView.setWebViewClient(
                    new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                String url) {
                            // Loading the URL here and returning true keeps every followed link
                            // inside this WebView instead of handing it to another app.
                            mWebView.loadUrl(url);
                            mCur_url = url;
                            return true;
                        }
                    });
        }
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
            );
        }
        Log.i("webbrowser", "url:" + Config.HOST);
        // No port is appended, so the page comes from the default HTTP port unless Config.HOST
        // itself carries one.
        mWebView.loadUrl("http://" + Config.HOST + "/login.html");
    }
}
