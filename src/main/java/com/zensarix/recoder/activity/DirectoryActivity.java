/*
 * Hosts the local album: on first creation it puts DirectoryFragment into framelayout, and every
 * later page change is made by that fragment in the same container.
 */
package com.zensarix.recoder.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.zensarix.recoder.R;
import com.zensarix.recoder.fragments.DirectoryFragment;

/**
 * Local album opened from the record page. framelayout holds DirectoryFragment, which swaps in the
 * picture or video list.
 */
public class DirectoryActivity extends AppCompatActivity {
    FrameLayout framelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);
        // Binding must follow setContentView, since it works on the inflated layout.
        ButterKnife.bind(this);
        // After a restart the fragment manager restores the pages itself.
        if (savedInstanceState == null) {
            // commit only schedules the transaction, so the fragment is attached after onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.framelayout, new DirectoryFragment())
                    .commit();
        }
    }
}
