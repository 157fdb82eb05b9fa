/*
 * Opens a full-screen pager over the image list passed in the launching intent, starting at the
 * given index; the list goes straight to BrowserAdapter and this activity only picks the first
 * page shown.
 */
package com.zensarix.recoder.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.zensarix.recoder.R;
import com.zensarix.recoder.network.BrowserItem;
import com.zensarix.recoder.widget.BrowserAdapter;

import java.util.ArrayList;

/**
 * Full-screen image viewer. The extras "key_browser_list" (the images) and "key_browser_current"
 * (the index shown first) come from AlbumAdapter.
 */
public class BrowserActivity extends AppCompatActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        ArrayList<BrowserItem> list = getIntent().getParcelableArrayListExtra("key_browser_list");
        // Without the extra the index is 0, the first image.
        int current = getIntent().getIntExtra("key_browser_current", 0);
        // BrowserAdapter reuses four ImageViews, so at most three pages may be attached at once.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new BrowserAdapter(this, list));
        // Must follow setAdapter, since the pager can only move to a page its adapter already
        // provides.
        viewPager.setCurrentItem(current);
    }
}
