/*
 * Holds local network settings (address, mask, gateway, DNS, MAC and link type) and maps each to
 * one XML element. addXmlBody writes all six elements in a fixed order. onParseStartTag stores the
 * text of each matching start tag, and because beforeParseStart is empty, fields missing from the
 * input keep their earlier values.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LocalSetting extends SettingBase {
    //         <ip></ip>
    public String mIP = "";
    //         <mask></mask>
    public String mMask = "";
    //         <gw></gw>
    public String mGW = "";
    //         <dns></dns>
    public String mDNS = "";
    //        <mac></mac>
    public String mMac = "";
    //<LinkType></LinkType>
    public int mLinkType;

    /**
     * The string fields start as empty strings, so writing before any parse emits empty elements.
     */
    public LocalSetting() {
        mCmdType = PARAM_TYPE_LOCAL;
        mSetType = "LOCAL";
    }

    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            mXmlSerialize.startTag(null, "ip");
            mXmlSerialize.text(mIP);
            mXmlSerialize.endTag(null, "ip");

            mXmlSerialize.startTag(null, "mask");
            mXmlSerialize.text(mMask);
            mXmlSerialize.endTag(null, "mask");

            mXmlSerialize.startTag(null, "gw");
            mXmlSerialize.text(mGW);
            mXmlSerialize.endTag(null, "gw");

            mXmlSerialize.startTag(null, "dns");
            mXmlSerialize.text(mDNS);
            mXmlSerialize.endTag(null, "dns");

            mXmlSerialize.startTag(null, "mac");
            mXmlSerialize.text(mMac);
            mXmlSerialize.endTag(null, "mac");

            mXmlSerialize.startTag(null, "LinkType");
            mXmlSerialize.text(String.valueOf(mLinkType));
            mXmlSerialize.endTag(null, "LinkType");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeParseStart() {

    }
    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String parserName = parser.getName();
            // Names are compared exactly; other tags, including the LOCAL root, fall through and
            // change nothing.
            if (parserName.equals("ip")) {
                mIP = parser.nextText();
            } else if (parserName.equals("mask")) {
                mMask = parser.nextText();
            } else if (parserName.equals("gw")) {
                mGW = parser.nextText();
            } else if (parserName.equals("dns")) {
                mDNS = parser.nextText();
            } else if (parserName.equals("mac")) {
                mMac = parser.nextText();
            } else if (parserName.equals("LinkType")) {
                // LinkType is the only numeric field; a bad value is caught and logged, and
                // mLinkType keeps its previous value.
                mLinkType = Integer.parseInt(parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
    @Override
    public void afterParseEnd() {

    }
}
