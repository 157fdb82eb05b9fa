/*
 * Holds an output mode and a channel bitmask, mChn. Channel bits are tested and changed through
 * the CHNMASKS table, and both values are written and read as decimal integers in the mode and chn
 * elements.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VideoOutSetting extends SettingBase {
    public int mMode;
    public int mChn;


    public VideoOutSetting(){
        mSetType = "VIDEOOUT";
        mCmdType = PARAM_TYPE_VIDEOUT;
    }

    /**
     * A channel counts as selected only when every bit of its mask is set in mChn. For a mask of
     * 0b0100, mChn 0b0110 gives true and 0b0010 gives false. Indices at or past the table's end
     * give false.
     */
    public boolean isChnSelected(int index){
        return (index < CHNMASKS.length && (CHNMASKS[index] & mChn) == CHNMASKS[index]);
    }

    @Override
    public String toString() {
        return "VideoOutSetting{" +
                "mMode=" + mMode +
                ", mChn=" + mChn+
                '}';
    }

    public void setChnSelect(int index, boolean selected){
        // Out-of-range indices are ignored. OR sets the channel's bits and AND with the inverted
        // mask clears them, leaving other channels' bits unchanged.
        if(index < CHNMASKS.length){
            if(selected)
                mChn |= CHNMASKS[index];
            else
                mChn &= ~CHNMASKS[index];
        }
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
            serializer.startTag(null, "mode");
            serializer.text(String.valueOf(mMode));
            serializer.endTag(null, "mode");
            serializer.startTag(null, "chn");
            serializer.text(String.valueOf(mChn));
            serializer.endTag(null, "chn");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String tag = parser.getName();
            if (tag.equals("mode")) {
                mMode = Integer.parseInt(parser.nextText());
            } else if (tag.equals("chn")) {
                mChn = Integer.parseInt(parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
}
