/*
 * Holds the Wi-Fi on switch, encryption switch, AuthMode, Encrypt, Purpose and Dhcp codes, SSID,
 * password and static address fields, and maps each one to its own XML element for writing and
 * reading. Booleans travel as "1" or "0", integer codes as decimal text and strings verbatim.
 * Reading fills any field whose start tag is met and ignores other tags.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class WifiSetting extends SettingBase{
    public boolean mIsOpen;

    public boolean mEncSW;
    public int mAuthMode;
    public int mEncrypt;
    public int mPurpose;
    public int mDhcp;
    /**
     * Strings default to empty, so an unparsed setting still serializes every element with empty
     * text.
     */
    public String mSSID = "";
    public String mPwd = "";
    public String mIp = "";
    public String mSubNet = "";
    public String mGw = "";


    public WifiSetting(){
        mCmdType = PARAM_TYPE_WIFI;
        mSetType = "WIFI";
    }

    @Override
    public void beforeParseStart() {

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            // Element names differ from the field names (IpAddr for mIp, GateWay for mGw, EncSw
            // for mEncSW). They must match those in onParseStartTag exactly, since parsing
            // compares names with case.
            serializer.startTag(null, "isOpen");
            serializer.text(mIsOpen ? "1" : "0");
            serializer.endTag(null, "isOpen");
            serializer.startTag(null, "EncSw");
            serializer.text(mEncSW ? "1" : "0");
            serializer.endTag(null, "EncSw");
            serializer.startTag(null, "AuthMode");
            serializer.text(String.valueOf(mAuthMode));
            serializer.endTag(null, "AuthMode");
            serializer.startTag(null, "Encrypt");
            serializer.text(String.valueOf(mEncrypt));
            serializer.endTag(null, "Encrypt");
            serializer.startTag(null, "Purpose");
            serializer.text(String.valueOf(mPurpose));
            serializer.endTag(null, "Purpose");
            serializer.startTag(null, "Dhcp");
            serializer.text(String.valueOf(mDhcp));
            serializer.endTag(null, "Dhcp");

            serializer.startTag(null, "SSID");
            serializer.text(mSSID);
            serializer.endTag(null, "SSID");

            serializer.startTag(null, "Pwd");
            serializer.text(mPwd);
            serializer.endTag(null, "Pwd");

            serializer.startTag(null, "IpAddr");
            serializer.text(mIp);
            serializer.endTag(null, "IpAddr");

            serializer.startTag(null, "SubNet");
            serializer.text(mSubNet);
            serializer.endTag(null, "SubNet");
            serializer.startTag(null, "GateWay");
            serializer.text(mGw);
            serializer.endTag(null, "GateWay");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String tag = parser.getName();
            if (tag.equals("isOpen")) {
                // Any text other than exactly "1", such as "true" or " 1", reads as false.
                mIsOpen = parser.nextText().equals("1");
            } else if (tag.equals("EncSw")) {
                mEncSW = parser.nextText().equals("1");
            } else if (tag.equals("AuthMode")) {
                // A non-numeric code throws, the trace is printed, and the field keeps its
                // previous value. Other elements are unaffected, because each is read on its own
                // call.
                mAuthMode = Integer.parseInt(parser.nextText());
            } else if (tag.equals("Encrypt")) {
                mEncrypt = Integer.parseInt(parser.nextText());
            } else if (tag.equals("Purpose")) {
                mPurpose = Integer.parseInt(parser.nextText());
            } else if (tag.equals("Dhcp")) {
                mDhcp = Integer.parseInt(parser.nextText());
            } else if (tag.equals("SSID")) {
                // nextText returns the element's text and leaves the parser on the matching end
                // tag. An element that contains child tags makes it throw.
                mSSID = parser.nextText();
            } else if (tag.equals("Pwd")) {
                mPwd = parser.nextText();
            } else if (tag.equals("IpAddr")) {
                mIp = parser.nextText();
            } else if (tag.equals("SubNet")) {
                mSubNet = parser.nextText();
            } else if (tag.equals("GateWay")) {
                mGw = parser.nextText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
}
