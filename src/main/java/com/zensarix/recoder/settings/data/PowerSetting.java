/*
 * Holds the power settings as plain fields and converts them to and from XML as one flat run of
 * elements with no per-item wrappers. onParseStartTag matches each tag name to one field and reads
 * its text, and addXmlBody writes the fields back in a fixed order. The power-on and power-off
 * times are kept in the object as 1000 times their XML value. The per-channel enables are bits of
 * a single int, tested and changed through the CHNMASKS table.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PowerSetting  extends SettingBase {

    public int mSwitchType;
    public int mDelay;
    public int mScreenOffTime;
    /**
     * Holds the XML value times 1000, so an XML value of 30 is stored as 30000.
     */
    public long mPowerOnTime;
    public long mPowerOffTime;
    /**
     * A bitmask of per-channel enables; each channel's bits come from its CHNMASKS entry.
     */
    public int mAccPowerOffRecEnable;
    public int mAccOffRecTime;
    public long mRebootTime;
    public boolean mRebootEn;

    public PowerSetting(){
        mCmdType = PARAM_TYPE_POWER;
        mSetType = "POWER";
    }

    /**
     * Returns true only when every bit of the channel's mask is set. An index past the end of
     * CHNMASKS returns false.
     */
    public boolean isChnPowerOffEnable(int index){
        if(index < CHNMASKS.length){
            return (CHNMASKS[index] & mAccPowerOffRecEnable) == CHNMASKS[index];
        }
        return false;
    }

    /**
     * Sets or clears only this channel's mask bits and leaves other channels as they are. An index
     * past the end of CHNMASKS changes nothing.
     */
    public void setChnPowerOffEnable(int index, boolean enable){
        if(index < CHNMASKS.length) {
            if (enable) {
                mAccPowerOffRecEnable = mAccPowerOffRecEnable | (CHNMASKS[index]);
            } else {
                mAccPowerOffRecEnable = mAccPowerOffRecEnable & (~CHNMASKS[index]);
            }
        }
    }


    @Override
    public void addXmlBody(XmlSerializer serial) {
        try {
            serial.startTag(null, "switch");
            serial.text(String.valueOf(mSwitchType));
            serial.endTag(null, "switch");

            serial.startTag(null, "delay");
            serial.text(String.valueOf(mDelay));
            serial.endTag(null, "delay");

            serial.startTag(null, "ScreenOffTime");
            serial.text(String.valueOf(mScreenOffTime));
            serial.endTag(null, "ScreenOffTime");

            serial.startTag(null, "PowerOnTime");
            // Integer division turns the stored value back into XML units and drops any remainder,
            // so 30999 is written as 30.
            serial.text(String.valueOf(mPowerOnTime/1000));
            serial.endTag(null, "PowerOnTime");

            serial.startTag(null, "PowerOffTime");
            serial.text(String.valueOf(mPowerOffTime/1000));
            serial.endTag(null, "PowerOffTime");

            serial.startTag(null, "AccPowerOffRecEnable");
            serial.text(String.valueOf(mAccPowerOffRecEnable));
            serial.endTag(null, "AccPowerOffRecEnable");

            serial.startTag(null, "AccOffRecTime");
            serial.text(String.valueOf(mAccOffRecTime));
            serial.endTag(null, "AccOffRecTime");

            serial.startTag(null, "TimeRebootEn");
            // The flag is written as 1 or 0, the same text that onParseStartTag compares against
            // when it reads the flag back.
            serial.text(mRebootEn ? "1" : "0");
            serial.endTag(null, "TimeRebootEn");

            serial.startTag(null, "RebootTime");
            // RebootTime is written exactly as stored, without the 1000 scaling, which matches how
            // it is read.
            serial.text(String.valueOf(mRebootTime));
            serial.endTag(null, "RebootTime");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser xmlPullParser) {
        try {
            String tag = xmlPullParser.getName();
            if(tag.equals("switch")) {
                this.mSwitchType = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("delay")){
                this.mDelay = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("ScreenOffTime")){
                this.mScreenOffTime = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("PowerOnTime")){
                // The parsed value is multiplied by 1000, so a reading of 45 is stored as 45000.
                this.mPowerOnTime = Long.parseLong(xmlPullParser.nextText())*1000;
            }else if(tag.equals("PowerOffTime")){
                this.mPowerOffTime = Long.parseLong(xmlPullParser.nextText())*1000;
            }else if(tag.equals("AccPowerOffRecEnable")){
                this.mAccPowerOffRecEnable = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("AccOffRecTime")){
                this.mAccOffRecTime = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("RebootTime")){
                this.mRebootTime = Long.parseLong(xmlPullParser.nextText());
            }else if(tag.equals("TimeRebootEn")){
                // Any text other than exactly 1 reads as false.
                mRebootEn = xmlPullParser.nextText().equals("1");
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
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

    }

    @Override
    public String toString() {
        return "PowerSetting{" +
                "mSwitchType=" + mSwitchType +
                ", mDelay=" + mDelay +
                ", mScreenOffTime=" + mScreenOffTime +
                ", mPowerOnTime=" + mPowerOnTime +
                ", mPowerOffTime=" + mPowerOffTime +
                ", mAccPowerOffRecEnable=" + mAccPowerOffRecEnable +
                ", mAccOffRecTime=" + mAccOffRecTime +
                ", mRebootTime=" + mRebootTime +
                ", mRebootEn=" + mRebootEn +
                '}';
    }
}
