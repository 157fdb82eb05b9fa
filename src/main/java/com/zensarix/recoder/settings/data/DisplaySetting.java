/*
 * Holds display settings, a display type plus per-channel picture values, and reads them from and
 * writes them to XML. Parsing runs through the base-class hooks. beforeParseStart empties the
 * channel list, then onParseStartTag receives each start tag, creates a Channel for each chnN tag
 * and fills the most recently created one from the tags that follow. Writing emits the display
 * type, then only the channels whose isChanged flag is set, each wrapped in its own chnN element.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DisplaySetting extends SettingBase {
    public int mDisplayType;
    public List<Channel> mChannels;

    /**
     * Channel being filled during parsing; each later field tag is applied to it until the next
     * chnN tag replaces it.
     */
    Channel channel = null;
    /**
     * Becomes true once the root tag named by mSetType is seen; chnN tags before that point are
     * not turned into channels. beforeParseStart does not reset it, so it stays true for later
     * parses on the same object.
     */
    boolean parseStart = false;

    public DisplaySetting() {
        mSetType = "DISPLAY";
        mCmdType = PARAM_TYPE_DISPLAY;
        mChannels = new ArrayList<>();
    }
    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            mXmlSerialize.startTag(null, "DisplayType");
            mXmlSerialize.text(String.valueOf(mDisplayType));
            mXmlSerialize.endTag(null, "DisplayType");

            // Unchanged channels are skipped, so the output lists only flagged channels; with none
            // flagged, only DisplayType is written.
            for (Channel channel : mChannels) {
                if(channel.isChanged) {
                    channel.addXmlBody(mXmlSerialize);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeParseStart() {
        // Clears channels from an earlier parse so that reading again does not append duplicates.
        mChannels.clear();
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        if (parser != null) {
            try {
                String parserName = parser.getName();
                if (mSetType.equals(parserName)) {
                    parseStart = true;
                }

                if ("DisplayType".equals(parserName)) {
                    // nextText returns the element text and leaves the parser on the end tag. A
                    // non-numeric value makes parseInt throw NumberFormatException, which neither
                    // catch clause handles, so it propagates out of this method.
                    mDisplayType = Integer.parseInt(parser.nextText());
                } else if (parseStart && parserName.startsWith("chn")) {
                    // The index comes from the tag name after its three-letter prefix: chn2 gives
                    // the substring 2 and index 2, and the Channel rebuilds the tag chn2 for
                    // writing.
                    channel = new Channel(Integer.parseInt(parserName.substring(3)));
                    mChannels.add(channel);
                } else if (channel != null) {
                    if ("Brior".equals(parserName)) {
                        channel.mBrior = Integer.parseInt(parser.nextText());
                    } else if ("Coght".equals(parserName)) {
                        channel.mCoght = Integer.parseInt(parser.nextText());
                    } else if ("Colntrast".equals(parserName)) {
                        channel.mColntrast = Integer.parseInt(parser.nextText());
                    } else if ("Saturation".equals(parserName)) {
                        channel.mSaturation = Integer.parseInt(parser.nextText());
                    } else if ("DisPos".equals(parserName)) {
                        channel.mDisPos = Integer.parseInt(parser.nextText());
                    } else if ("Preview".equals(parserName)) {
                        // Only the exact text 1 reads as true; anything else gives false.
                        channel.mPreview = "1".equals(parser.nextText());
                    } else if ("ChnName".equals(parserName)) {
                        channel.mChnName = parser.nextText();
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

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public String toString() {
        String str = getClass().getName() + " mDisplayType:" + mDisplayType;
        for (Channel channel : mChannels) {
            str += channel.toString();
        }
        return str;
    }

    public class Channel {
        public String mTag;
        public int mIndex;
        public int mBrior;
        public int mCoght;
        public int mColntrast;
        public int mSaturation;
        public int mDisPos;
        public boolean mPreview;
        public String mChnName;
        public boolean isChanged;

        Channel(int index) {
            mIndex = index;
            isChanged = false;
            // Wrapper element name used when this channel is written, so the output uses the same
            // chnN name that was parsed.
            mTag = "chn" + index;
        }

        /**
         * Writes all seven fields inside the chnN element; Preview is written as 1 or 0, the same
         * encoding the parser expects.
         */
        public void addXmlBody(XmlSerializer xmlSerializer) {
            try {
                xmlSerializer.startTag(null, mTag);
                xmlSerializer.startTag(null, "Brior");
                xmlSerializer.text(String.valueOf(mBrior));
                xmlSerializer.endTag(null, "Brior");

                xmlSerializer.startTag(null, "Coght");
                xmlSerializer.text(String.valueOf(mCoght));
                xmlSerializer.endTag(null, "Coght");

                xmlSerializer.startTag(null, "Colntrast");
                xmlSerializer.text(String.valueOf(mColntrast));
                xmlSerializer.endTag(null, "Colntrast");

                xmlSerializer.startTag(null, "Saturation");
                xmlSerializer.text(String.valueOf(mSaturation));
                xmlSerializer.endTag(null, "Saturation");

                xmlSerializer.startTag(null, "DisPos");
                xmlSerializer.text(String.valueOf(mDisPos));
                xmlSerializer.endTag(null, "DisPos");

                xmlSerializer.startTag(null, "Preview");
                xmlSerializer.text(mPreview ? "1":"0");
                xmlSerializer.endTag(null, "Preview");

                xmlSerializer.startTag(null, "ChnName");
                xmlSerializer.text(mChnName);
                xmlSerializer.endTag(null, "ChnName");

                xmlSerializer.endTag(null, mTag);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "\n chn"+ mIndex + " mBrior:" + mBrior + " mCoght:" + mCoght + " mColntrast:" + mColntrast +
                    " mSaturation:" + mSaturation + " mDisPos:" + mDisPos + " mPreview: " + mPreview + " mChnName:" + mChnName;
        }
    }
}
