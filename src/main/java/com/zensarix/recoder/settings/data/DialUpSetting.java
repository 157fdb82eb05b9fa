/*
 * Holds the DIALUP block: an on/off flag, a numeric type, and the APN, server code, user, password
 * and SMS service strings. The DIALUP start tag sets an inside-block flag and its end tag clears
 * it. addXmlBody writes all seven fields back every time.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DialUpSetting extends SettingBase{
	public boolean mSwitch;
	public int mType;
	/**
	 * String fields start as empty strings, so a field no reply filled is written as an empty
	 * element.
	 */
	public String mAPN = "";
	public String mServerCode = "";
	public String mUser = "";
	public String mPassword = "";
	public String mSmsService = "";
	
	boolean mParseStart = false;
	public DialUpSetting()
	{
		super();
		mSetType = "DIALUP";
		mCmdType = PARAM_TYPE_DIALUP;
	}

	public void onParseStartTag(XmlPullParser parser) {
		if (parser == null) {
			return;
		}
		try {
			String tagName = parser.getName();
			// The DIALUP tag only raises the flag. Every branch after it also requires the flag,
			// so child tags outside the block are ignored.
			if (tagName.equals(mSetType)) {
				mParseStart = true;
			} else if (mParseStart && tagName.equals("switch")) {
				// Only the exact text "1" turns the switch on; anything else, including "true",
				// reads as off.
				mSwitch = parser.nextText().equals("1");
			} else if (mParseStart && tagName.equals("type")) {
				// A non-numeric type throws NumberFormatException, which the catch blocks do not
				// handle, so it leaves this method.
				mType = Integer.parseInt(parser.nextText());
			} else if (mParseStart) {
				if (tagName.equals("apn")) {
					mAPN = parser.nextText();
				} else if (tagName.equals("servercode")) {
					mServerCode = parser.nextText();
				} else if (tagName.equals("user")) {
					mUser = parser.nextText();
				} else if (tagName.equals("passwd")) {
					mPassword = parser.nextText();
				} else if (tagName.equals("SmsService")) {
					mSmsService = parser.nextText();
				}

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onParseEndTag(XmlPullParser parser) {
		String tagName = parser.getName();
		if (tagName.equals(mSetType)) {
			mParseStart = false;
		}
	}

	@Override
	public void addXmlBody(XmlSerializer xml) {
		try {
			// Tag names here must match those the parse side looks for, or a round trip loses that
			// field.
			xml.startTag(null, "switch");
            xml.text(mSwitch?"1":"0");
			xml.endTag(null, "switch");
			
			xml.startTag(null, "type");
            xml.text(String.valueOf(mType));
			xml.endTag(null, "type");
			
			xml.startTag(null, "apn");
            xml.text(mAPN);
			xml.endTag(null, "apn");
						
			xml.startTag(null, "servercode");
            xml.text((mServerCode));
			xml.endTag(null, "servercode");
						
			xml.startTag(null, "user");
			xml.text((mUser));
			xml.endTag(null, "user");
						
			xml.startTag(null, "passwd");
			xml.text((mPassword));
			xml.endTag(null, "passwd");
			
			xml.startTag(null, "SmsService");
			xml.text((mSmsService));
			xml.endTag(null, "SmsService");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(" mSwitch:" + mSwitch);
		sb.append(" mType:" + mType);		
		sb.append(" mAPN:" + mAPN);
		sb.append(" mServerCode:" + mServerCode);
		sb.append(" mUser:" + mUser);
		sb.append(" mPassword:" + mPassword);
		sb.append(" mSmsService:" + mSmsService);
		
		return sb.toString();
	}

	@Override
	public void beforeParseStart() {
	}

	@Override
	public void afterParseEnd() {
	}
}
