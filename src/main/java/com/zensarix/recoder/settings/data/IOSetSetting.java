/*
 * Holds alarm-input settings as a list of per-channel entries and reads them from and writes them
 * to XML. beforeParseStart empties the list. onParseStartTag and onParseEndTag track whether the
 * parser is inside the input element. Each chnN tag inside it creates a Channel, and field tags
 * fill the most recent Channel. Writing wraps the changed channels in one input element, while
 * isChanged and updateChannelSize let callers check for edits and trim the list.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class IOSetSetting extends SettingBase {
    public List<Channel> mInputs;
    /**
     * Channel being filled; each chnN tag inside input replaces it.
     */
    Channel channel = null;
    /**
     * True between the input start and end tags; chnN and field tags outside that span are
     * ignored.
     */
    boolean parseInput = false;

    public IOSetSetting() {
        mSetType= "IOSET";
        mCmdType = PARAM_TYPE_IO;
        mInputs = new ArrayList<>();
    }

    /**
     * Returns the list itself, so changes made by the caller act directly on this setting's
     * channels.
     */
    public List<IOSetSetting.Channel> getChannels(){
        return mInputs;
    }

    @Override
    public boolean isChanged() {
        // Reports a change if any channel is flagged; otherwise it defers to the base-class check.
        for (Channel channel: mInputs) {
            if(channel.isChanged) {
                return true;
            }
        }
        return super.isChanged();
    }

    /**
     * Trims the list to size entries by removing from the end, which keeps lower indices stable
     * during the loop. With 8 channels and size 4, indices 7, 6, 5 and 4 are removed. A size at or
     * above the current count removes nothing, and size 0 empties the list.
     */
    public void updateChannelSize(int size){
        int maxsize = mInputs!=null?mInputs.size():0;
        for(int i = maxsize -1;i >= size;i--){
            mInputs.remove(i);
        }
    }

    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            // The input element is always written, so with no changed channel the body is an empty
            // input element.
            mXmlSerialize.startTag(null, "input");

            for (Channel input : mInputs) {
                if(input.isChanged) {
                    input.addXmlBody(mXmlSerialize);
                }
            }
            mXmlSerialize.endTag(null, "input");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeParseStart() {
        mInputs.clear();
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        if (parser != null) {
            try {
                String parserName = parser.getName();
                if ("input".equals(parserName)) {
                    parseInput = true;
                } else if (parserName.startsWith("chn")) {
                    if (parseInput) {
                        // chn5 yields the substring 5 and index 5. A non-numeric suffix throws
                        // NumberFormatException, which neither catch clause here handles.
                        int index = Integer.parseInt(parserName.substring(3, parserName.length()));
                        channel = new Channel(index);
                        mInputs.add(channel);
                    }
                } else if (parserName.equals("enable")) {
                    if (parseInput && channel!=null) {
                        channel.mEnable = Integer.parseInt(parser.nextText());
                    }
                } else if (parserName.endsWith("limit")) {
                    if (parseInput && channel!=null) {
                        channel.mLimit = Integer.parseInt(parser.nextText());
                    }
                } else if (parserName.equals("delay")) {
                    if (parseInput && channel!=null) {
                        channel.mDelay = Integer.parseInt(parser.nextText());
                    }
                } else if (parserName.equals("record")) {
                    if (parseInput && channel!=null) {
                        // Only the exact text 1 reads as true.
                        channel.mRecord = parser.nextText().equals("1");
                    }
                } else if (parserName.equals("holdtime")) {
                    if (parseInput && channel!=null) {
                        channel.mHoldTime = Integer.parseInt(parser.nextText());
                    }
                } else if (parserName.equals("linkage")) {
                    if (parseInput && channel!=null) {
                        channel.mLinkage = Integer.parseInt(parser.nextText());
                    }
                } else if (parserName.equals("PreviewChn")) {
                    if (parseInput && channel!=null) {
                        channel.mPreviewChn = Integer.parseInt(parser.nextText());
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {
        try {
            // Leaving input stops later field tags from changing the last channel.
            if (parser.getName().equals("input")) {
                parseInput = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void afterParseEnd() {

    }

    public class Channel {
        public boolean isChanged;
        public String mChannel;
        public int mIndex;
        public int mEnable;
        public int mLimit;
        public int mDelay;
        public boolean mRecord;
        public int mHoldTime;
        public int mLinkage;
        public int mPreviewChn;

        /**
         * Writes every field inside the channel's chnN element, encoding mRecord as 1 or 0 to
         * match how it is parsed.
         */
        public void addXmlBody(XmlSerializer xmlSerializer) {
            try {
                xmlSerializer.startTag(null, mChannel);

                xmlSerializer.startTag(null, "enable");
                xmlSerializer.text(String.valueOf(mEnable));
                xmlSerializer.endTag(null, "enable");

                xmlSerializer.startTag(null, "limit");
                xmlSerializer.text(String.valueOf(mLimit));
                xmlSerializer.endTag(null, "limit");

                xmlSerializer.startTag(null, "delay");
                xmlSerializer.text(String.valueOf(mDelay));
                xmlSerializer.endTag(null, "delay");

                xmlSerializer.startTag(null, "holdtime");
                xmlSerializer.text(String.valueOf(mHoldTime));
                xmlSerializer.endTag(null, "holdtime");

                xmlSerializer.startTag(null, "record");
                xmlSerializer.text(mRecord ? "1" : "0");
                xmlSerializer.endTag(null, "record");

                xmlSerializer.startTag(null, "linkage");
                xmlSerializer.text(String.valueOf(mLinkage));
                xmlSerializer.endTag(null, "linkage");

                xmlSerializer.startTag(null, "PreviewChn");
                xmlSerializer.text(String.valueOf(mPreviewChn));
                xmlSerializer.endTag(null, "PreviewChn");

                xmlSerializer.endTag(null, mChannel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Channel(int index) {
            mIndex = index;
            isChanged = false;
            mChannel = "chn" + index;
        }

        @Override
        public String toString() {
            return "Channel{" +
                    "mChannel='" + mChannel + '\'' +
                    ", mIndex=" + mIndex +
                    ", mEnable=" + mEnable +
                    ", mLimit=" + mLimit +
                    ", mDelay=" + mDelay +
                    ", mRecord=" + mRecord +
                    ", mHoldTime=" + mHoldTime +
                    ", mLinkage=" + mLinkage +
                    ", mPreviewChn=" + mPreviewChn +
                    '}';
        }
    }
}
