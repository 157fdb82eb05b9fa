/*
 * Holds the PTZ settings as a list of numbered channels, each with Protocol, Number and Perset
 * values, and converts them to and from XML. beforeParseStart empties the list before a parse.
 * Each chn<N> start tag then appends a new PTZChannel that becomes current, and the value tags
 * that follow fill it in. addXmlBody writes the channels back in list order, and updateChannelSize
 * trims the list to a given count.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PTZSetting extends SettingBase {
    public List<PTZChannel> mChannels;

    public class PTZChannel{
        public String mTag;
        public int mIndex;
        public int mProtocol;
        public int mNumber;
        public int mPerset;
        public boolean isChanged;

        public PTZChannel(int index){
            mIndex = index;
            mTag = "chn"+index;
            isChanged = false;
        }

        public void parseChannel(String tag, String value){
            if(tag.equals("Protocol")){
                mProtocol = Integer.parseInt(value);
            }else if(tag.equals("Number")){
                mNumber = Integer.parseInt(value);
            }else if(tag.equals("Perset")){
                mPerset = Integer.parseInt(value);
            }
        }

        public void addXmlBody(XmlSerializer serial){
            try{
                serial.startTag(null, mTag);

                serial.startTag(null, "Protocol");
                serial.text(String.valueOf(mProtocol));
                serial.endTag(null, "Protocol");

                serial.startTag(null, "Number");
                serial.text(String.valueOf(mNumber));
                serial.endTag(null, "Number");

                serial.startTag(null, "Perset");
                serial.text(String.valueOf(mPerset));
                serial.endTag(null, "Perset");
                serial.endTag(null, mTag);

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "PTZChannel{" +
                    "mIndex=" + mIndex +
                    ", mProtocol=" + mProtocol +
                    ", mNumber=" + mNumber +
                    ", mPerset=" + mPerset +
                    '}';
        }
    }

    public PTZSetting(){
        mCmdType = PARAM_TYPE_PTZ;
        mSetType = "PTZ";
        mChannels = new ArrayList<PTZChannel>();
    }

    /**
     * Removes from the end so earlier indices do not shift. With 6 channels and size 4, indices 5
     * and 4 are removed; a size at or above the current count removes nothing.
     */
    public void updateChannelSize(int size){
        for(int i = mChannels.size() - 1; i >= size; i--){
            mChannels.remove(i);
        }
    }

    /**
     * The channel being filled during a parse; while it is null, tags other than chn<N> are
     * skipped.
     */
    PTZChannel channel = null;

    @Override
    public void addXmlBody(XmlSerializer xmlSerializer) {
        for(PTZChannel channel: mChannels){
            channel.addXmlBody(xmlSerializer);
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser xmlPullParser) {
        try {
            String tag = xmlPullParser.getName();
            if(tag.startsWith("chn")){
                // The number after chn becomes the index, so chn2 gives index 2, which also fixes
                // the tag that addXmlBody writes back.
                int index = Integer.parseInt(tag.substring("chn".length(), tag.length()));
                channel = new PTZChannel(index);
                mChannels.add(channel);
            }else if(channel != null){
                channel.parseChannel(tag, xmlPullParser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser xmlPullParser) {
    }

    @Override
    public void afterParseEnd() {
    }

    @Override
    public void beforeParseStart() {
        // Clearing before a parse keeps channels from an earlier parse from staying at the head of
        // the list.
        mChannels.clear();
    }

    @Override
    public boolean isChanged() {
        // Parsing never sets these flags, so a freshly parsed setting reports a change only if the
        // base class does.
        for(PTZChannel channel: mChannels){
            if(channel.isChanged){
                return true;
            }
        }
        return super.isChanged();
    }

    @Override
    public String toString() {
        String str = "";
        for(PTZChannel channel: mChannels){
            // Each channel starts on a new line of the result.
            str += "\n"+channel.toString();
        }
        return "PTZSetting{" +
                "mChannels=" + str +
                '}';
    }
}
