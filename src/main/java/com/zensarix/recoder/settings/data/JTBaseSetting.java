/*
 * Holds basic terminal registration settings, mostly strings plus a few integers, and maps each
 * field to one XML element. addXmlBody writes all twelve elements in a fixed order, and
 * onParseStartTag matches each start tag by exact name and stores its text in the matching field.
 * beforeParseStart does nothing, so a tag missing from the input leaves its field at the previous
 * value.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class JTBaseSetting extends SettingBase {

    //         <province></province>
    public String mProvince = "";
    //         <city></city>
    public String mCity = "";
    //         <manufacturer></manufacturer>
    public String mManufacturer = "";
    //        <DevId> </DevId>
    public String mDevId = "";
    //        <phonenum></phonenum>
    public String mPhoneNum = "";
    //         <model></model>
    public String mModel = "";
    //         <TerminalId></TerminalId>
    public String mTerminalId = "";
    //         <color></color>
    public int mColor;
    //<license></license>
    public String mLicense = "";

    //         <protocol1></protocol1>
    public int mProtocol1;
    //         <protocol2></protocol2>
    public int mProtocol2;
    //         <gpsInterval></gpsInterval>
    public int mGpsInt;

    /**
     * Sets only the command and set identifiers. The string fields keep their empty-string
     * defaults, so serializing before any parse writes empty elements.
     */
    public JTBaseSetting() {
        mCmdType = PARAM_TYPE_TDBASIC;
        mSetType = "JTBASE";
    }
    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            // Elements are written in this fixed order; the strings go out unchanged and the
            // integers as decimal text.
            mXmlSerialize.startTag(null, "province");
            mXmlSerialize.text(mProvince);
            mXmlSerialize.endTag(null, "province");

            mXmlSerialize.startTag(null, "city");
            mXmlSerialize.text(mCity);
            mXmlSerialize.endTag(null, "city");

            mXmlSerialize.startTag(null, "manufacturer");
            mXmlSerialize.text(mManufacturer);
            mXmlSerialize.endTag(null, "manufacturer");

            mXmlSerialize.startTag(null, "DevId");
            mXmlSerialize.text(mDevId);
            mXmlSerialize.endTag(null, "DevId");

            mXmlSerialize.startTag(null, "phonenum");
            mXmlSerialize.text(mPhoneNum);
            mXmlSerialize.endTag(null, "phonenum");

            mXmlSerialize.startTag(null, "model");
            mXmlSerialize.text(mModel);
            mXmlSerialize.endTag(null, "model");

            mXmlSerialize.startTag(null, "TerminalId");
            mXmlSerialize.text(mTerminalId);
            mXmlSerialize.endTag(null, "TerminalId");

            // mColor is written as decimal text, which is the form Integer.parseInt expects on
            // read.
            mXmlSerialize.startTag(null, "color");
            mXmlSerialize.text(String.valueOf(mColor));
            mXmlSerialize.endTag(null, "color");

            mXmlSerialize.startTag(null, "license");
            mXmlSerialize.text(mLicense);
            mXmlSerialize.endTag(null, "license");

            mXmlSerialize.startTag(null, "protocol1");
            mXmlSerialize.text(String.valueOf(mProtocol1));
            mXmlSerialize.endTag(null, "protocol1");

            mXmlSerialize.startTag(null, "protocol2");
            mXmlSerialize.text(String.valueOf(mProtocol2));
            mXmlSerialize.endTag(null, "protocol2");

            mXmlSerialize.startTag(null, "gpsInterval");
            mXmlSerialize.text(String.valueOf(mGpsInt));
            mXmlSerialize.endTag(null, "gpsInterval");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String parserName = parser.getName();
            // Names are compared exactly and case-sensitively, so DevId, TerminalId and
            // gpsInterval must keep their capitals; unmatched tags, including the root, change
            // nothing.
            if (parserName.equals("province")) {
                mProvince = parser.nextText();
            } else if (parserName.equals("city")) {
                mCity = parser.nextText();
            } else if (parserName.equals("manufacturer")) {
                mManufacturer = parser.nextText();
            } else if (parserName.equals("DevId")) {
                mDevId = parser.nextText();
            } else if (parserName.equals("phonenum")) {
                mPhoneNum = parser.nextText();
            } else if (parserName.equals("model")) {
                mModel = parser.nextText();
            } else if (parserName.equals("TerminalId")) {
                mTerminalId = parser.nextText();
            } else if (parserName.equals("color")) {
                // A non-numeric color, protocol or interval makes parseInt throw. The broad catch
                // logs it, and that field keeps its old value.
                mColor = Integer.parseInt(parser.nextText());
            } else if (parserName.equals("license")) {
                mLicense = parser.nextText();
            } else if (parserName.equals("protocol1")) {
                mProtocol1 = Integer.parseInt(parser.nextText());
            } else if (parserName.equals("protocol2")) {
                mProtocol2 = Integer.parseInt(parser.nextText());
            } else if (parserName.equals("gpsInterval")) {
                // The gpsInterval element is stored in mGpsInt.
                mGpsInt = Integer.parseInt(parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }

    @Override
    public void beforeParseStart() {

    }
    @Override
    public void afterParseEnd() {

    }
}
