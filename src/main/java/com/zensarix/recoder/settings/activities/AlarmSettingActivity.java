/*
 * Shows the alarm settings screen by loading its header list from the alarm header XML resource.
 */
package com.zensarix.recoder.settings.activities;

import com.zensarix.recoder.R;

import java.util.List;

public class AlarmSettingActivity  extends  SettingBaseActivity {
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers_alarm, target);
	}
}
