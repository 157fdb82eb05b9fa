/*
 * Shows the system control settings screen from its own header resource; dialog creation is left
 * to the framework default.
 */
package com.zensarix.recoder.settings.activities;

import android.app.Dialog;
import android.os.Bundle;

import com.zensarix.recoder.R;

import java.util.List;

public class SystemControlActivity extends SettingBaseActivity {
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers_control, target);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		return super.onCreateDialog(id, args);
	}

}
