/*
 * Holds a heartbeat interval and two GPS intervals as integers, and maps each one to its own
 * element (heartbeat, gpsinterval1, gpsinterval2) when writing and when reading. addXmlBody emits
 * the three elements in that order. onParseStartTag reads a value whenever the parser stands on
 * one of those tags and ignores any other tag.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 发送 心跳间隔 定位间隔
 */
public class TTXSetting extends SettingBase{
    public int mHeart;
    public int mGps1;
    public int mGps2;

    public TTXSetting(){
        mSetType = "TTX";
        mCmdType = PARAM_TYPE_TTX;
    }

    /**
     * Nothing is reset per parse, so an element missing from the input leaves its field at the
     * value it had before.
     */
    @Override
    public void beforeParseStart() {

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            serializer.startTag(null, "heartbeat");
            serializer.text(String.valueOf(mHeart));
            serializer.endTag(null, "heartbeat");
            serializer.startTag(null, "gpsinterval1");
            serializer.text(String.valueOf(mGps1));
            serializer.endTag(null, "gpsinterval1");
            serializer.startTag(null, "gpsinterval2");
            serializer.text(String.valueOf(mGps2));
            serializer.endTag(null, "gpsinterval2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String tagName = parser.getName();
            if (tagName.equals("heartbeat")){
                // nextText consumes the element's text and leaves the parser on the end tag.
                // Non-numeric text throws, the trace is printed, and the field keeps its earlier
                // value.
                mHeart = Integer.parseInt(parser.nextText());
            }else if (tagName.equals("gpsinterval1")){
                mGps1 = Integer.parseInt(parser.nextText());
            }else if (tagName.equals("gpsinterval2")){
                mGps2 = Integer.parseInt(parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
}
