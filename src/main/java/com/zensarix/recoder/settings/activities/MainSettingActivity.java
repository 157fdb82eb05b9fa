/*
 * Shows the top-level settings screen from the main header resource; fragment checks are passed
 * straight to the base class whitelist.
 */
package com.zensarix.recoder.settings.activities;

import com.zensarix.recoder.R;

import java.util.List;

public class MainSettingActivity extends SettingBaseActivity {

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragment) {
		return super.isValidFragment(fragment);
	}
}
