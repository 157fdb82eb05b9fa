/*
 * Holds the CLOCK block: a switch, time zone, NTP server, date format code, buzzer flag and
 * operation timeout, read from an XML reply and written back as child elements. The parser calls
 * onParseStartTag and onParseEndTag for every element. mParseStart is raised by the opening CLOCK
 * tag and lowered by its closing tag, so child values are taken only inside that block.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ClockSetting extends SettingBase{
	public int mSwitch;
	public float mTimeZone;
	public String mNtpServer = "";
	public int mDateType;
	public boolean mBuzzerSwitch;
	public int  mOprTimeOut;
	
	/**
	 * Whether the parser is currently inside the CLOCK element; shared by the start and end tag
	 * handlers.
	 */
	boolean mParseStart = false;
	public ClockSetting()
	{
		super();
		mSetType = "CLOCK";
		mCmdType = PARAM_TYPE_CLOCK;
	}

	public void onParseStartTag(XmlPullParser parser) {
		if (parser == null) {
			return;
		}

		try {
			String tagName = parser.getName();
			if (tagName.equals(mSetType)) {
				mParseStart = true;
			}
			// No else joins this to the check above. When the CLOCK tag itself arrives, the flag
			// is set and its name then matches none of the child branches.
			if (mParseStart) {
				if (tagName.equals("switch")) {
					// Integer and float parse errors are not among the caught exceptions, so a
					// malformed number leaves this method.
					mSwitch = Integer.parseInt(parser.nextText());
				} else if (tagName.equals("timezone")) {
					// A float keeps fractional offsets. For example, text "5.5" becomes 5.5f and
					// String.valueOf writes it back as "5.5", while a whole value 8 comes back as
					// "8.0".
					mTimeZone = Float.parseFloat(parser.nextText());
				} else if (tagName.equals("ntpserver")) {
					mNtpServer = parser.nextText();
				} else if (tagName.equals("DateType")) {
					mDateType = Integer.parseInt(parser.nextText());
				}else if (tagName.equals("buzzerSwitch")) {
					// Only the exact text "1" turns the buzzer on; addXmlBody writes it back as
					// "1" or "0".
					mBuzzerSwitch = parser.nextText().equals("1");
				}else if (tagName.equals("OprTimeOut")) {
					mOprTimeOut = Integer.parseInt(parser.nextText());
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
			xml.startTag(null, "switch");
			xml.text(String.valueOf(mSwitch));
			xml.endTag(null, "switch");
			
			xml.startTag(null, "timezone");
			xml.text(String.valueOf(mTimeZone));
			xml.endTag(null, "timezone");
			
			xml.startTag(null, "ntpserver");
			xml.text(mNtpServer);
			xml.endTag(null, "ntpserver");
						
			xml.startTag(null, "DateType");
			xml.text((String.valueOf(mDateType)));
			xml.endTag(null, "DateType");
									
			xml.startTag(null, "buzzerSwitch");
			xml.text((mBuzzerSwitch ? "1" : "0"));
			xml.endTag(null, "buzzerSwitch");
			
			xml.startTag(null, "OprTimeOut");
			xml.text(String.valueOf(mOprTimeOut));
			xml.endTag(null, "OprTimeOut");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());

		sb.append(" mSwitch:" + mSwitch);
		sb.append(" mTimeZone:" + mTimeZone);	
		sb.append(" mNtpServer:" + mNtpServer);	
		sb.append(" mDateType:" + mDateType);
		sb.append(" mBuzzerSwitch:" + mBuzzerSwitch);
		sb.append(" mOprTimeOut:" + mOprTimeOut);					
		return sb.toString();
	}

	@Override
	public void beforeParseStart() {
	}

	@Override
	public void afterParseEnd() {
	}
}
