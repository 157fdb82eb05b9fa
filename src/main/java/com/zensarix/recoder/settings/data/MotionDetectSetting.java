/*
 * Holds motion-detection settings as a list of per-channel DetectAlarm entries and reads them from
 * and writes them to XML. beforeParseStart empties the list. onParseStartTag then creates a
 * DetectAlarm for each chnN tag and passes each later tag's name and text to the most recent entry
 * through parseAlarmType. Writing nests the alarm fields inside an alarm element under each chnN,
 * but parsing ignores that nesting, so the same flat names are read back whatever their parent.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class MotionDetectSetting extends SettingBase {
    public List<DetectAlarm> mChannels;
    /**
     * Entry being filled; each chnN tag replaces it.
     */
    DetectAlarm alarm = null;

    public MotionDetectSetting() {
        mSetType = "MOTIONDETECT";
        mCmdType = PARAM_TYPE_MOTIONDETECT;
        mChannels = new ArrayList<>();
    }

    /**
     * Removes entries from the end until size remain: with 6 entries and size 2, indices 5, 4, 3
     * and 2 are removed. Removing from the tail keeps earlier indices valid during the loop.
     */
    public void updateChannelSize(int size){
        for(int i = mChannels.size() -1;i >= size;i--){
            mChannels.remove(i);
        }
    }

    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        // Every channel is written regardless of its isChanged flag; each DetectAlarm catches its
        // own serializer errors.
        for (DetectAlarm detectAlarm : mChannels) {
            detectAlarm.addXmlBody(mXmlSerialize);
        }
    }

    @Override
    public boolean isChanged() {
        // True if any channel is flagged; otherwise the base-class result is returned.
        for (DetectAlarm detectAlarm : mChannels) {
            if(detectAlarm.isChanged) {
                return true;
            }
        }
        return super.isChanged();
    }

    @Override
    public void beforeParseStart() {
        mChannels.clear();
    }
    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String parserName = parser.getName();
            if (parserName.startsWith("chn")) {
                // chn3 gives the substring 3 and index 3; a non-numeric suffix throws, and the
                // catch below logs it.
                int index = Integer.parseInt(parserName.substring(3, parserName.length()));
                alarm = new DetectAlarm(index);
                mChannels.add(alarm);

            } else if (parserName.equals("alarm")) {
                //ignore

            } else if(parserName.equals("Rect")){
                //ignore

            } else if (!parserName.equals(mSetType)) {
                // Tags other than the MOTIONDETECT root, alarm and Rect are treated as fields of
                // the current entry. Before the first chnN they are skipped, and their text is not
                // read.
                if (alarm != null) {
                    alarm.parseAlarmType(parserName, parser.nextText());
                }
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

    public class DetectAlarm {

        public String mTag;
        public int mIndex;
        public boolean mEnable;
        public int mLimit;
        public int mDelay;
        public boolean mRecord;
        public int mHoldTime;
        public int mLinkage;
        public int mPreviewChn;
        public int mSensitivity;
        public boolean isChanged;

        public DetectAlarm(int index) {
            mIndex = index;
            mTag = "chn" + index;
            isChanged = false;
        }

        /**
         * Unknown names are ignored. enable and record become true only for the text 1, and a
         * non-numeric value for a number field throws NumberFormatException out to the caller's
         * catch.
         */
        public void parseAlarmType(String parseName, String parseValue) {
            if (parseName.equals("enable")) {
                mEnable = "1".equals(parseValue);
            } else if (parseName.equals("limit")) {
                mLimit = Integer.parseInt(parseValue);
            } else if (parseName.equals("delay")) {
                mDelay = Integer.parseInt(parseValue);
            } else if (parseName.equals("record")) {
                mRecord = "1".equals(parseValue);
            } else if (parseName.equals("holdtime")) {
                mHoldTime = Integer.parseInt(parseValue);
            } else if (parseName.equals("linkage")) {
                mLinkage = Integer.parseInt(parseValue);
            } else if (parseName.equals("PreviewChn")) {
                mPreviewChn = Integer.parseInt(parseValue);
            } else if (parseName.equals("Sensitivity")) {
                mSensitivity = Integer.parseInt(parseValue);
            }
        }

        public void addXmlBody(XmlSerializer xmlSerializer){
            try {
                // Sensitivity sits directly under chnN and the remaining fields inside alarm;
                // parsing reads both the same way because it ignores the alarm wrapper.
                xmlSerializer.startTag(null,mTag);
                xmlSerializer.startTag(null,"Sensitivity");
                xmlSerializer.text(String.valueOf(mSensitivity));
                xmlSerializer.endTag(null,"Sensitivity");

                xmlSerializer.startTag(null,"alarm");
                xmlSerializer.startTag(null,"enable");
                xmlSerializer.text((mEnable? "1":"0"));
                xmlSerializer.endTag(null,"enable");

                xmlSerializer.startTag(null,"limit");
                xmlSerializer.text(String.valueOf(mLimit));
                xmlSerializer.endTag(null,"limit");

                xmlSerializer.startTag(null,"delay");
                xmlSerializer.text(String.valueOf(mDelay));
                xmlSerializer.endTag(null,"delay");

                xmlSerializer.startTag(null,"record");
                // Writes 0 when mRecord is false and 1 when it is true, the same encoding used for
                // mEnable.
                xmlSerializer.text((!mRecord? "0":"1"));
                xmlSerializer.endTag(null,"record");

                xmlSerializer.startTag(null,"holdtime");
                xmlSerializer.text(String.valueOf(mHoldTime));
                xmlSerializer.endTag(null,"holdtime");

                xmlSerializer.startTag(null,"linkage");
                xmlSerializer.text(String.valueOf(mLinkage));
                xmlSerializer.endTag(null,"linkage");

                xmlSerializer.startTag(null,"PreviewChn");
                xmlSerializer.text(String.valueOf(mPreviewChn));
                xmlSerializer.endTag(null,"PreviewChn");

                xmlSerializer.endTag(null,"alarm");

                xmlSerializer.endTag(null,mTag);

            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }
}
