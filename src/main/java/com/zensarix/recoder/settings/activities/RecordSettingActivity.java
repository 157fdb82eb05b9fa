/*
 * Shows the recording settings screen by filling the header list from the record header XML
 * resource.
 */
package com.zensarix.recoder.settings.activities;

import com.zensarix.recoder.R;

import java.util.List;

public class RecordSettingActivity extends SettingBaseActivity {
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers_record, target);
	}
}
