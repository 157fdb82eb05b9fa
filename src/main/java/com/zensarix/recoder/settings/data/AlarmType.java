/*
 * Holds one alarm type's settings, namely enable and record flags plus limit, delay, hold time and
 * linkage numbers, and converts them to and from XML. The caller feeds parsing one child tag name
 * and its text at a time. Writing wraps all six fields in an element named after mType. isChanged
 * starts false and is left for callers to set.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlSerializer;

/**
 * 保存报警信息
 * 
 */
public class AlarmType {
	public String mType;
	public boolean mEnable;
	public int mLimit;
	public int mDelay;
	public boolean mRecord;
	public int mHoldTime;
	public int mLinkage;

	public boolean isChanged ;
	
	public AlarmType(String type) {
		mType = type;
		isChanged = false;
	}

	/**
	 * Unknown tag names are ignored. Flags become true only for exactly "1". Numeric fields use
	 * Integer.parseInt, so non-numeric or null text throws NumberFormatException out to the
	 * caller.
	 */
	public void parseAlarmType(String tagName, String text) {
		if (tagName.equals("enable")) {
			mEnable = "1".equals(text);
		} else if (tagName.equals("limit")) {
			mLimit = Integer.parseInt(text);
		} else if (tagName.equals("delay")) {
			mDelay = Integer.parseInt(text);
		} else if (tagName.equals("record")) {
			mRecord = "1".equals(text);
		} else if (tagName.equals("holdtime")) {
			mHoldTime = Integer.parseInt(text);
		} else if (tagName.equals("linkage")) {
			mLinkage = Integer.parseInt(text);
		}
	}

	public void addXmlBody(XmlSerializer xml) {
		try {
			// The element name is the type string itself, so mType must be a valid XML name. Each
			// child is always written, e.g. delay 5 becomes <delay>5</delay>.
			xml.startTag(null, mType);

			xml.startTag(null, "enable");
			xml.text(mEnable ? "1" : "0");
			xml.endTag(null, "enable");

			xml.startTag(null, "limit");
			xml.text(String.valueOf(mLimit));
			xml.endTag(null, "limit");

			xml.startTag(null, "delay");
			xml.text(String.valueOf(mDelay));
			xml.endTag(null, "delay");

			xml.startTag(null, "record");
			xml.text(mRecord ? "1" : "0");
			xml.endTag(null, "record");

			xml.startTag(null, "holdtime");
			xml.text(String.valueOf(mHoldTime));
			xml.endTag(null, "holdtime");

			xml.startTag(null, "linkage");
			xml.text(String.valueOf(mLinkage));
			xml.endTag(null, "linkage");

			xml.endTag(null, mType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "AlarmType{" + "mType='" + mType + '\'' + ", mEnable="
				+ mEnable + ", mLimit=" + mLimit + ", mDelay=" + mDelay
				+ ", mRecord=" + mRecord + ", mHoldTime=" + mHoldTime
				+ ", mLinkage=" + mLinkage + '}';
	}
}
