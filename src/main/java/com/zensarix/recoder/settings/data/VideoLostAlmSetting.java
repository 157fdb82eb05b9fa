/*
 * Keeps a list of per-channel video-loss alarm settings, one VLChannel for each chnN element,
 * where N is the channel index. Parsing clears the list, opens a channel on each chnN start tag,
 * feeds the child elements to it and closes it on the chnN end tag. Writing asks every channel to
 * emit its own chnN block, in list order. The outer object reports a change when any channel is
 * flagged.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VideoLostAlmSetting extends SettingBase{
    public List<VLChannel> mChannels;
    /**
     * The channel currently being filled. It is null outside a chnN element so that stray fields
     * are dropped.
     */
    VLChannel channel;

    public VideoLostAlmSetting(){
        mCmdType = PARAM_TYPE_VLOSS;
        mSetType = "VideoLostAlm";
        mChannels = new ArrayList<>();
    }


    @Override
    public void beforeParseStart() {
        mChannels.clear();
    }

    @Override
    public void afterParseEnd() {

    }

    /**
     * Removes entries from the end until at most channelCount remain and never adds any. With
     * eight channels and a count of 4, it removes indices 7, 6, 5 and 4; a count at or above the
     * size removes nothing.
     */
    public void updateChannelSize(int channelCount) {
        for (int i = mChannels.size() - 1; i >= channelCount; i--)
            mChannels.remove(i);
    }


    @Override
    public boolean isChanged() {
        for(VLChannel vlChannel : mChannels){
            if(vlChannel.isChanged)
                return true;
        }
        return super.isChanged();
    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        for(VLChannel vlChannel : mChannels){
            vlChannel.addXmlBody(serializer);
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String tag = parser.getName();
            if(tag.startsWith("chn")) {
                // The digits after "chn" give the index, so chn3 yields 3. A tag with no digits
                // throws before any channel is added.
                int index = Integer.parseInt(tag.substring(3));
                channel = new VLChannel(index);
                mChannels.add(channel);
            }else{
                // Tags seen while no channel is open are skipped, and their text is left unread.
                if(channel != null)
                    channel.parseChannelType(tag, parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {
        try {
            String tag = parser.getName();
            // Clearing here keeps a field tag that comes after the channel's end from being
            // credited to it.
            if (tag.startsWith("chn")) {
                channel = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class VLChannel{
        public int mIndex;
        public boolean mEnable;
        public int mLinkage;
        public int mInterval;
        public int mDelay;
        public int mHoldTime;
        String mTAG;
        public boolean isChanged;

        public VLChannel(int index){
            mIndex = index;
            // The stored name reproduces the element the channel was parsed from, so writing
            // round-trips the chnN wrapper.
            mTAG = "chn" + index;
        }

        public void parseChannelType(String tag, String value){
            if(tag.equals("enable")){
                // Only the exact text "1" enables the channel; any other text, including "0",
                // disables it.
                mEnable = "1".equals(value);
            }else if(tag.equals("linkage")){
                mLinkage = Integer.parseInt(value);
            }else if(tag.equals("interval")){
                mInterval = Integer.parseInt(value);
            }else if(tag.equals("delay")){
                mDelay = Integer.parseInt(value);
            }else if(tag.equals("holdTime")){
                mHoldTime = Integer.parseInt(value);
            }
        }

        /**
         * Fields are written in a different order from the one they are read in, which works
         * because parsing matches by tag name.
         */
        public void addXmlBody(XmlSerializer serializer){
            try {
                serializer.startTag(null, mTAG);
                serializer.startTag(null, "enable");
                serializer.text(mEnable ? "1" : "0");
                serializer.endTag(null, "enable");
                serializer.startTag(null, "holdTime");
                serializer.text(String.valueOf(mHoldTime));
                serializer.endTag(null, "holdTime");
                serializer.startTag(null, "interval");
                serializer.text(String.valueOf(mInterval));
                serializer.endTag(null, "interval");
                serializer.startTag(null, "delay");
                serializer.text(String.valueOf(mDelay));
                serializer.endTag(null, "delay");
                serializer.startTag(null, "linkage");
                serializer.text(String.valueOf(mLinkage));
                serializer.endTag(null, "linkage");
                serializer.endTag(null, mTAG);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
