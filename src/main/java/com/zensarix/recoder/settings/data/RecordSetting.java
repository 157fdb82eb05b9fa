/*
 * Holds a device's recording settings (system norm, record mode, camera type, recording timers,
 * main channels and one sub-channel), fills them from an XML reply through the SettingBase parse
 * callbacks, and writes the changed parts back as XML. beforeParseStart empties the lists, so a
 * fresh run of onParseStartTag and onParseEndTag calls rebuilds them. Section tags set and clear
 * the isParse* flags, which route each inner tag, and the channel and recTimer fields hold the
 * item that the following value tags fill. addXmlBody reads each item's isChanged flag so that
 * only edited timers and channels are serialized. Timer times are kept in milliseconds in memory
 * and in seconds in XML.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class RecordSetting extends SettingBase
{
    /**
     * Channel currently being filled while parsing a MainChn block; each chnN start tag replaces
     * it, and the FrameRate, Resolution, Quality, isRec, HaveAudio and Mirror tags that follow
     * write into it.
     */
    Channel channel;
    /**
     * Timer currently being filled while parsing RecTimers; each timeN start tag sets it, and the
     * start1, end1, start2 and end2 tags after it write into it.
     */
    RecTimer        recTimer;
    public  int     mSysNorm;
    public  int     mRecMode;
    public  int     mCamType;

    /**
     * Filled in document order by the parser; addXmlBody writes only the entries whose isChanged
     * is true.
     */
    public  List<RecTimer>  mRecTimers;
    public  List<Channel>   mMainChannels;
    // Replies without a SubChn block keep this empty channel 0.
    public  Channel         mSubChannel = new Channel(0, CHANNEL_TYPE_SUBCHN);

    /**
     * Channel type codes; only a channel whose mType equals CHANNEL_TYPE_MAINCHN writes isRec,
     * HaveAudio and Mirror in Channel.addXmlBody.
     */
    public static final int CHANNEL_TYPE_MAINCHN = 10;
    public static final int CHANNEL_TYPE_SUBCHN = 11;

    /**
     * One recording timer with two start/end pairs, written as a timeN element where N is mIndex.
     */
    public class RecTimer
    {
        public  long    mStart1; //开始时间，精度为毫秒
        public  long    mStart2;
        public  long    mEnd1;
        public  long    mEnd2;
        public String   cmd;
        public  int     mIndex;
        public boolean isChanged;

        /**
         * The tag name is fixed here from the index, so later changes to mIndex do not change the
         * element that addXmlBody writes.
         */
        public RecTimer(int index)
        {
            this.mIndex = index;
            cmd = "time"+index;
            isChanged = false;
        }

        /**
         * Converts each millisecond field to whole seconds by integer division, e.g. mStart1 =
         * 3600999 is written as 3600; parsing multiplies by 1000, so the sub-second part is lost
         * on a round trip. Any serializer exception is printed and not passed on.
         */
        public void addXmlBody(XmlSerializer xmlser)
        {
            try
            {
                xmlser.startTag(null,cmd);
                xmlser.startTag(null,"start1");
                xmlser.text(String.valueOf(mStart1/1000));
                xmlser.endTag(null,"start1");
                xmlser.startTag(null,"end1");
                xmlser.text(String.valueOf(mEnd1/1000));
                xmlser.endTag(null,"end1");
                xmlser.startTag(null,"start2");
                xmlser.text(String.valueOf(mStart2/1000));
                xmlser.endTag(null,"start2");
                xmlser.startTag(null,"end2");
                xmlser.text(String.valueOf(mEnd2/1000));
                xmlser.endTag(null,"end2");

                xmlser.endTag(null,cmd);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "\n" +cmd+" start1:"+mStart1+" end1:"+mEnd1+" start2:"+mStart2+" end2:"+mEnd2;
        }
    }

    /**
     * Settings of one video channel, written as a chnN element; mType decides whether the
     * main-channel-only fields are included.
     */
    public class Channel
    {
        public int mIndex;
        public int mFrameRate; //帧率
        public int mResolution;//分辨率
        public int mQuality;   //质量

        /*以下几项仅主通道有*/
        public boolean isRec;   //是否录像
        public boolean hasAudio;   //是否有声音
        public int mMirror;     //镜像
        public int mType; //通道类型
        public boolean isChanged;  //标识是否有修改

        @Override
        public String toString() {
            return "\n Channel{" +
                    "isChanged="+isChanged+
                    ", chn"+mIndex+
                    ", mType="+mType+
                    ", isRec=" + isRec +
                    ", mFrameRate=" + mFrameRate +
                    ", mResolution=" + mResolution +
                    ", mQuality=" + mQuality +
                    ", hasAudio=" + hasAudio +
                    ", mMirror=" + mMirror +
                    '}';
        }

        /**
         * Every other numeric field starts at 0 and every boolean at false, so a channel written
         * before any value is set sends zeros.
         */
        public Channel(int index,int type)
        {
            mIndex = index;
            mType = type;
            isChanged = false;
        }

        /**
         * Writes FrameRate, Resolution and Quality for every channel, and adds isRec and HaveAudio
         * (as "1" or "0") and Mirror only for main channels; exceptions are printed and swallowed.
         */
        public void addXmlBody(XmlSerializer xmlser)
        {
            try {
                xmlser.startTag(null,"chn"+mIndex);
                xmlser.startTag(null,"FrameRate");
                xmlser.text(String.valueOf(mFrameRate));
                xmlser.endTag(null,"FrameRate");
                xmlser.startTag(null,"Resolution");
                xmlser.text(String.valueOf(mResolution));
                xmlser.endTag(null,"Resolution");
                xmlser.startTag(null,"Quality");
                xmlser.text(String.valueOf(mQuality));
                xmlser.endTag(null,"Quality");
                if(mType == CHANNEL_TYPE_MAINCHN) {
                    xmlser.startTag(null,"isRec");
                    xmlser.text(isRec?"1":"0");
                    xmlser.endTag(null,"isRec");
                    xmlser.startTag(null,"HaveAudio");
                    xmlser.text(hasAudio?"1":"0");
                    xmlser.endTag(null,"HaveAudio");
                    xmlser.startTag(null,"Mirror");
                    xmlser.text(String.valueOf(mMirror));
                    xmlser.endTag(null,"Mirror");
                }
                xmlser.endTag(null,"chn"+mIndex);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The sub-channel already exists from its field initializer; only the two lists are created
     * here, both empty.
     */
    public RecordSetting()
    {
        mSetType = "RECORD";
        mCmdType = PARAM_TYPE_RECORD;
        mMainChannels = new ArrayList<>();
        mRecTimers = new ArrayList<>();
    }

    /**
     * Trims the main-channel list to at most count entries by removing from the end, so the
     * indices still to be visited stay valid. For example, size 4 and count 2 removes index 3,
     * then index 2. A count at or above the size leaves the list unchanged, and 0 empties it.
     */
    public void updateChannelSize(int count)
    {
        for(int i=mMainChannels.size()-1;i>=count;i--)
        {
            mMainChannels.remove(i);
        }
    }

    /**
     * True if the base flag, the sub-channel, any main channel or any timer is marked changed; the
     * checks stop at the first hit.
     */
    public boolean isChanged()
    {
        if(mIsChanged) return true;
        if(mSubChannel != null && mSubChannel.isChanged) return true;
        for(Channel channel:mMainChannels)
        {
            if(channel.isChanged) return true;
        }
        for(RecTimer timer:mRecTimers)
        {
            if(timer.isChanged) return true;
        }
        return false;
    }
    /**
     * Writes the three scalar values unconditionally, then the RecTimers and MainChn wrappers
     * whenever their lists are non-empty, even if no entry inside is changed and the element comes
     * out empty. SubChn is written only when there is at least one main channel.
     */
    public void addXmlBody(XmlSerializer xmlser)
    {
        try
        {
            xmlser.startTag(null,"SysNorm");
            xmlser.text(String.valueOf(mSysNorm));
            xmlser.endTag(null,"SysNorm");

            xmlser.startTag(null,"RecMode");
            xmlser.text(String.valueOf(mRecMode));
            xmlser.endTag(null,"RecMode");

            xmlser.startTag(null,"CameraType");
            xmlser.text(String.valueOf(mCamType));
            xmlser.endTag(null,"CameraType");

            if(mRecTimers.size()>0) {
                xmlser.startTag(null, "RecTimers");
                for(RecTimer recTimer:mRecTimers)
                {
                    if(recTimer.isChanged)recTimer.addXmlBody(xmlser);
                }
                xmlser.endTag(null, "RecTimers");
            }
            if(mMainChannels.size()>0)
            {
                xmlser.startTag(null,"MainChn");
                for(Channel channel:mMainChannels)
                {
                    if(channel.isChanged) channel.addXmlBody(xmlser);
                }
                xmlser.endTag(null,"MainChn");

                // The one sub-channel object is written once per main channel and renumbered to
                // each index in turn (chn0, chn1, ...), so afterwards its mIndex is size-1.
                xmlser.startTag(null,"SubChn");
                for(int i=0;i<mMainChannels.size();i++){
                    mSubChannel.mIndex = i;
                    // The sub-channel is emitted only when it is marked changed, and then its same
                    // values appear once for every main channel index, e.g. two main channels give
                    // chn0 and chn1 with identical content.
                    if(mSubChannel.isChanged) mSubChannel.addXmlBody(xmlser);
                }
                xmlser.endTag(null,"SubChn");
            }

        }
        catch (Exception ex)
        {
            // Any serializer exception stops writing at that point and is only printed.
            ex.printStackTrace();
        }

    }
    /**
     * The sub-channel is not reset here; it is only replaced when a chn0 tag arrives inside
     * SubChn.
     */
    @Override
    public void beforeParseStart() {
        mMainChannels.clear();
        mRecTimers.clear();
    }

    /**
     * Dispatches on the tag name in a fixed order: section tags set flags, the scalar tags read
     * their text, timeN and chnN open a new item, and value tags go to the current item according
     * to the flags. A tag that matches no branch is skipped, and its children arrive in their own
     * calls.
     */
    @Override
    public void onParseStartTag(XmlPullParser xmlParser) {
        if (xmlParser!=null) {
            try {
                String name = xmlParser.getName();
                if (name.equals("RecTimers")) {
                    isParseRectime = true;
                } else
                    if ("MainChn".equals(name)) {
                    // Clears the list again at the section start, so if a reply holds a second
                    // MainChn block, only that block's channels remain.
                    mMainChannels.clear();
                    isParseMainChannel = true;
                } else
                    if ("SubChn".equals(name)) {
                    isParseSubChannel = true;
                } else
                    if ("SysNorm".equals(name)) {
                    mSysNorm = Integer.parseInt(xmlParser.nextText());
                } else
                    if ("RecMode".equals(name)) {
                    mRecMode = Integer.parseInt(xmlParser.nextText());
                } else
                    if ("CameraType".equals(name)) {
                    mCamType = Integer.parseInt(xmlParser.nextText());
                } else
                    if(isParseRectime&&name.startsWith("time")) {//以time开头
                    // "time5" yields index 5. A suffix that is not a number throws
                    // NumberFormatException, which the catches below do not handle, so it reaches
                    // the caller.
                    int index = Integer.parseInt(name.substring(4, name.length()));//从第4个字符开始
                    recTimer = new RecTimer(index);
                    mRecTimers.add(recTimer);
                } else
                    if (name.equals("start1") && isParseRectime) {
                    // The reply gives seconds and the field holds milliseconds, e.g. "90" becomes
                    // 90000.
                    recTimer.mStart1 = Long.parseLong(xmlParser.nextText())*1000;
                } else
                    if (name.equals("start2") && isParseRectime) {
                    recTimer.mStart2 = Long.parseLong(xmlParser.nextText())*1000;
                } else
                    if (name.equals("end1") && isParseRectime) {
                    recTimer.mEnd1 = Long.parseLong(xmlParser.nextText())*1000;
                } else
                    if (name.equals("end2") && isParseRectime) {
                    recTimer.mEnd2 = Long.parseLong(xmlParser.nextText())*1000;
                } else
                    if(name.startsWith("chn")) {//以chn开头
                    // "chn12" yields index 12. The same tag names appear under MainChn and SubChn,
                    // so the flags decide where the channel belongs.
                    int index = Integer.parseInt(name.substring(3, name.length()));//从第3个字符开始
                    if(isParseMainChannel) {
                        channel = new Channel(index,CHANNEL_TYPE_MAINCHN);
                        mMainChannels.add(channel);
                    }
                    else if(isParseSubChannel&&index==0)
                    {
                        // Only chn0 is taken for the sub-channel, and the new object starts
                        // unchanged; other sub-channel indices create nothing.
                        mSubChannel = new Channel(0,CHANNEL_TYPE_SUBCHN);
                    }
                } else
                    if (name.equals("FrameRate")) {
                        // The value is parsed even outside both channel sections, and there it is
                        // dropped.
                        int frameRate = Integer.parseInt(xmlParser.nextText());
                    if(isParseMainChannel) {
                        channel.mFrameRate = frameRate;
                    }
                    else if(isParseSubChannel)
                    {
                        mSubChannel.mFrameRate = frameRate;
                    }
                } else
                    if (name.equals("Resolution")) {
                        int resolution = Integer.parseInt(xmlParser.nextText());
                    if(isParseMainChannel) {
                        channel.mResolution = resolution;
                    }
                    else if(isParseSubChannel)
                    {
                        mSubChannel.mResolution = resolution;
                    }
                } else
                    if (name.equals("Quality")) {
                        int quality = Integer.parseInt(xmlParser.nextText());
                    if(isParseMainChannel) {
                        channel.mQuality = quality;
                    }
                    else if(isParseSubChannel)
                    {
                        mSubChannel.mQuality = quality;
                    }
                } else
                    if (isParseMainChannel&&name.equals("isRec")) {
                    // Only the exact text "1" gives true; anything else, including "true", gives
                    // false.
                    channel.isRec = xmlParser.nextText().equals("1");
                } else
                    if (isParseMainChannel&&name.equals("HaveAudio")) {
                    channel.hasAudio = xmlParser.nextText().equals("1");
                } else
                    if (isParseMainChannel&&name.equals("Mirror")) {
                    channel.mMirror = Integer.parseInt(xmlParser.nextText());
                }
            } catch (XmlPullParserException e) {
                // Parse errors are printed and the callback returns normally, so parsing continues
                // with the next event.
                e.printStackTrace();

            } catch (IOException e)   	     {
                e.printStackTrace();
            }
        }
    }

    /**------- 用于解析xml -------*/
    boolean isParseMainChannel;
    /**
     * Each flag is true between the matching section start and end tags; the value branches of
     * onParseStartTag test them to pick the target object.
     */
    boolean isParseSubChannel;
    boolean isParseRectime;
    @Override
    public void onParseEndTag(XmlPullParser xmlParser) {
        if (xmlParser!=null) {
            String name = xmlParser.getName();
	        if(name.equals("RecTimers")) {
	        	isParseRectime = false;
	        }
            else
            if("MainChn".equals(name)) {
                isParseMainChannel = false;
            }
            else
            if("SubChn".equals(name)) {
                isParseSubChannel = false;
            }
            else
            if("chn0".equals(name)) {
                if(isParseSubChannel)
                isParseSubChannel = false;
            }
        }
    }

    /**
     * Nothing is left to finish here, because items are added to their lists as soon as their
     * start tags are seen.
     */
    @Override
    public void afterParseEnd() {
    }

    /**
     * Each timer and channel string starts with a newline, so they appear one per line after their
     * labels.
     */
    @Override
    public String toString() {
        String chn="";
        for(Channel chns:mMainChannels)
        {
            chn += chns;
        }
        String timer ="";
        for(RecTimer timers:mRecTimers)
        {
            timer += timers;
        }
        return "RecordSetting{" +
                "mSysNorm=" + mSysNorm +
                ", mRecMode=" + mRecMode +
                ", mCamType=" + mCamType +
                ", mRecTimers="+timer +
                ", mMainChannels=" + chn +
                ", mSubChannel=" + mSubChannel +
                '}';
    }
}
