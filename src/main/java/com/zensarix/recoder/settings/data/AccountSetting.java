/*
 * Holds the ACCOUNTINFO block: a switch flag read from a parsed reply, and two password strings
 * written out only when they are set. Parsing only picks up the switch value; the other parse
 * hooks do nothing.
 */
package com.zensarix.recoder.settings.data;

import android.text.TextUtils;

import com.zensarix.recoder.util.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AccountSetting extends SettingBase {
	public boolean mSwitch;
	public String mAdmin;
	public String mUser;

	public AccountSetting() {
		super();
		mSetType = "ACCOUNTINFO";
		mCmdType = PARAM_TYPE_ACCOUNT;
	}

	/**
	 * Reacts to any element named switch, whatever its parent. Only the exact text "1" yields
	 * true.
	 */
	public void onParseStartTag(XmlPullParser parser) {
		try {
			String tagName = parser.getName();
			if (tagName.equals("switch")) {
				mSwitch = parser.nextText().equals("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addXmlBody(XmlSerializer xml) {
		try {
			xml.startTag(null, "switch");
			xml.text(mSwitch ? "1" : "0");
			xml.endTag(null, "switch");

			// Passwords are sent as MD5 digests.
			if (!TextUtils.isEmpty(mAdmin)) {
				// Reached only for a non-empty mAdmin; if the digest comes back empty, the admin
				// element is left out.
				String adminStr = Utils.md5Sum(mAdmin);
				if (!TextUtils.isEmpty(adminStr)) {
					xml.startTag(null, "admin");
					xml.text(adminStr);
					xml.endTag(null, "admin");
				}
			}

			// Same rule for the user password: nothing is written when mUser is null or empty.
			if (!TextUtils.isEmpty(mUser)) {
				String userStr = Utils.md5Sum(mUser);
				if (!TextUtils.isEmpty(userStr)) {
					xml.startTag(null, "user");
					xml.text(userStr);
					xml.endTag(null, "user");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void beforeParseStart() {
	}

	@Override
	public void onParseEndTag(XmlPullParser parser) {
	}

	@Override
	public void afterParseEnd() {
	}
}
