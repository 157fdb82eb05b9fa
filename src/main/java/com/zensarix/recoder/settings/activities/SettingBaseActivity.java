/*
 * Shared base for the settings screens built on a preference activity: it turns on the action bar
 * Up arrow, makes that arrow close the screen, and limits which fragment classes may be opened.
 * Subclasses supply their header lists. When a header or launch intent names a fragment, the
 * framework calls isValidFragment with its fully qualified class name before creating it. Only
 * names in mValidFragment, or the plain PreferenceFragment, pass.
 */
package com.zensarix.recoder.settings.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.zensarix.recoder.settings.AccountSettingFragment;
import com.zensarix.recoder.settings.ClockSettingFragment;
import com.zensarix.recoder.settings.DialUpSettingFragment;
import com.zensarix.recoder.settings.DiskAbnormalSettingFragment;
import com.zensarix.recoder.settings.DisplaySettingFragment;
import com.zensarix.recoder.settings.GSensorSettingFragment;
import com.zensarix.recoder.settings.IOSetSettingFragment;
import com.zensarix.recoder.settings.JTBaseSettingFragment;
import com.zensarix.recoder.settings.LanguageSettingFragment;
import com.zensarix.recoder.settings.LocalSettingFragment;
import com.zensarix.recoder.settings.MotionDetectSettingFragment;
import com.zensarix.recoder.settings.OSDSettingFragment;
import com.zensarix.recoder.settings.PTZSettingFragment;
import com.zensarix.recoder.settings.PowerSettingFragment;
import com.zensarix.recoder.settings.ProductInfoFragment;
import com.zensarix.recoder.settings.RSSettingFragment;
import com.zensarix.recoder.settings.RecordSettingFragment;
import com.zensarix.recoder.settings.ServerSettingFragment;
import com.zensarix.recoder.settings.SpeedSettingFragment;
import com.zensarix.recoder.settings.StoreSettingFragment;
import com.zensarix.recoder.settings.SystemStatusFragment;
import com.zensarix.recoder.settings.UpgradeSettingFragment;
import com.zensarix.recoder.settings.ValtageSettingFragment;
import com.zensarix.recoder.settings.VersionSettingFragment;
import com.zensarix.recoder.settings.VideoLostSettingFragment;
import com.zensarix.recoder.settings.WifiSettingFragment;

public class SettingBaseActivity extends AppCompatPreferenceActivity {
	/**
	 * Whitelist of fully qualified fragment class names, compared by exact string equality in
	 * isValidFragment. A new settings fragment must be added here or its header is refused. Order
	 * does not matter because the check is a linear scan.
	 */
	static String[] mValidFragment = { ClockSettingFragment.class.getName(),
			DialUpSettingFragment.class.getName(),
			DiskAbnormalSettingFragment.class.getName(),
			DisplaySettingFragment.class.getName(),
			RecordSettingFragment.class.getName(),
			StoreSettingFragment.class.getName(),
			PowerSettingFragment.class.getName(),
			SpeedSettingFragment.class.getName(),
			ValtageSettingFragment.class.getName(),
			RSSettingFragment.class.getName(),
			GSensorSettingFragment.class.getName(),
			IOSetSettingFragment.class.getName(),
			VideoLostSettingFragment.class.getName(),
			LocalSettingFragment.class.getName(),
			ServerSettingFragment.class.getName(),
			PTZSettingFragment.class.getName(),
			UpgradeSettingFragment.class.getName(),
			WifiSettingFragment.class.getName(),
			MotionDetectSettingFragment.class.getName(),
			AccountSettingFragment.class.getName(),
			LanguageSettingFragment.class.getName(),
			OSDSettingFragment.class.getName(),
			VersionSettingFragment.class.getName(),
			JTBaseSettingFragment.class.getName(),
			SystemStatusFragment.class.getName(),
			com.zensarix.recoder.settings.SystemControlFragment.class.getName(),
			ProductInfoFragment.class.getName() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar();
	}

	/**
	 * Set up the action bar, if one is available.
	 */
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		// Null when the theme provides no action bar; then no Up arrow is shown and the home item
		// never arrives.
		if (actionBar != null  ) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // android.R.id.home is the id the framework gives the Up arrow, so finishing returns to
        // whatever screen lies beneath. Other items fall through to the superclass.
        if (id == android.R.id.home) {
            // The Up button closes this activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matching is exact and case-sensitive. For example, the name from
     * ClockSettingFragment.class.getName() passes, while "ClockSettingFragment" without its
     * package returns false. A null name matches nothing and returns false.
     */
    @Override
	protected boolean isValidFragment(String fragmentName) {
		boolean isValid = false;
		for (String fragName : mValidFragment) {
			if (fragName.equals(fragmentName)) {
				isValid = true;
				break;
			}
		}
		if (isValid == false) {
			// Fallback for the generic PreferenceFragment, checked only when the whitelist scan
			// found nothing.
			if (PreferenceFragment.class.getName().equals(fragmentName)) {
				isValid = true;
			}
		}
		return isValid;
	}
}
