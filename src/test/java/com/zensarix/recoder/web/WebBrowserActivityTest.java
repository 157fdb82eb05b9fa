/*
 * Builds WebBrowserActivity under Robolectric with Config.HOST set. It checks that the activity
 * loads the device's login page with JavaScript on and keeps followed links inside its own
 * WebView. It also checks that back and forward move through history and that close finishes the
 * activity. Each loaded page is pushed into the shadow's history by hand, so the buttons have
 * entries to move between.
 */
package com.zensarix.recoder.web;

import android.webkit.WebView;

import com.zensarix.recoder.Config;
import com.zensarix.recoder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    @Test
    public void opensTheLoginPageOfTheDeviceWithBackForwardAndClose() {
        // Config.HOST is static and ends up in the loaded URL, so it has to be set before setup()
        // creates the activity.
        Config.HOST = "127.0.0.1";
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.wv1);
        ShadowWebView engine = shadowOf(web);
        assertEquals("http://127.0.0.1/login.html", engine.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        engine.pushEntryToHistory("http://127.0.0.1/login.html");

        // a link taken on the page loads in the same view
        assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/status.html"));
        assertEquals("http://127.0.0.1/status.html", engine.getLastLoadedUrl());
        engine.pushEntryToHistory("http://127.0.0.1/status.html");

        // With two history entries, back returns to the login page and forward returns to the
        // status page.
        activity.findViewById(R.id.web_back_btn).performClick();
        assertEquals("http://127.0.0.1/login.html", web.getUrl());
        activity.findViewById(R.id.web_forward_btn).performClick();
        assertEquals("http://127.0.0.1/status.html", web.getUrl());
        activity.findViewById(R.id.web_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
