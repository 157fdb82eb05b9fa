/*
 * Read-only system status reply. Each recognized tag's text is stored as a raw string on its own
 * field, and nothing is cleared between parses. isIoChannelEnable reads the I/O status text as a
 * bit mask and tests one channel's bit using the shared CHNMASKS. The request is sent through
 * SystemSettingBase with type SYSTEM_STATUS.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;

public class SysStatusSetting extends SystemSettingBase {
    public String mHWver;
    public String mMCUver;
    public String mSWver;
    public String mDevId;
    public String mVolt;
    public String mTemp;

    public String mAcc, mLock, mGPS, mIO, mGSensor;

    public String mCen1,mCen2, mG4,mWifi, mDiskArray;

    public SysStatusSetting(){
        // SYSTEM_STATUS is what SystemSettingBase.sendGetSettingCMD writes as the request type.
        mSystemType = SYSTEM_STATUS;
        mSetType="sysstatus";
    }

    @Override
    public void beforeParseStart() {

    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            // Tag names are matched exactly and are case-sensitive, including "DiskArry", "G4" and
            // "WIFI"; unknown tags are ignored.
            String name = parser.getName();
            if(name.equals("hwversion")){
                mHWver = parser.nextText();
            }else if(name.equals("swversion")){
                mSWver = parser.nextText();
            }else if(name.equals("mcuversion")){
                mMCUver = parser.nextText();
            }else if(name.equals("devid")){
                mDevId = parser.nextText();
            }else if(name.equals("voltage")){
                mVolt = parser.nextText();
            }else if(name.equals("temperature")){
                mTemp = parser.nextText();
            }else if(name.equals("acc")){
                mAcc = parser.nextText();
            }else if(name.equals("lock")){
                mLock = parser.nextText();
            }else if(name.equals("iostatus")){
                mIO = parser.nextText();
            }else if(name.equals("gsensor")){
                mGSensor = parser.nextText();
            }else if(name.equals("gps")){
                mGPS = parser.nextText();
            }else if(name.equals("center1")){
                mCen1 = parser.nextText();
            }else if(name.equals("center2")){
                mCen2 = parser.nextText();
            }else if(name.equals("DiskArry")){
                // A tag that is missing from a reply leaves its field at the previous value,
                // because beforeParseStart does not clear anything.
                mDiskArray = parser.nextText();
            }else if(name.equals("G4")){
                mG4 = parser.nextText();
            }else if(name.equals("WIFI")){
                mWifi = parser.nextText();
            }
        }catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }

    @Override
    public void afterParseEnd() {

    }

    /**
     * Tests bit chn of the parsed mIO value. For example, "5" is binary 101, so channels 0 and 2
     * report true and channel 1 reports false.
     */
    public boolean isIoChannelEnable(int chn) {
        // Channels 16 and above are outside CHNMASKS and always report false.
        if(chn>=CHNMASKS.length)
            return false;
        int ioStatus = Integer.parseInt(mIO);
        if((ioStatus & CHNMASKS[chn])==CHNMASKS[chn]) {
            return true;
        }
        return false;
    }
}
