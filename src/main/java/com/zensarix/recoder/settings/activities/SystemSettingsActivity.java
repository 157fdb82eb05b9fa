/*
 * Shows the system settings screen by loading the system header XML resource.
 */
package com.zensarix.recoder.settings.activities;

import com.zensarix.recoder.R;

import java.util.List;

public class SystemSettingsActivity extends SettingBaseActivity {
    @Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers_system, target);
	}
}
