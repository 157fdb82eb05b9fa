/*
 * Collects version strings from the app, boot, kernel, rootfs, hardware and mcu elements.
 * addXmlBody writes nothing, so data flows only in the parse direction.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class VersionSetting extends SettingBase{

    /**
     * Fields stay null until their element has been parsed.
     */
    public String mApp;
    public String mBoot;
    public String mKernel;
    public String mRootfs;
    public String mHardware;
    public String mMcu;

    public VersionSetting(){
        mSetType = "VERSIONINFO";
        mCmdType = PARAM_TYPE_VERSION;
    }

    @Override
    public void beforeParseStart() {

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {

    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            // Tags are matched exactly, with case, and unmatched tags are ignored without
            // consuming their text.
            if (name.equals("boot")){
                mBoot = parser.nextText();
            } else if (name.equals("kernel")) {
                mKernel = parser.nextText();
            } else if (name.equals("rootfs")) {
                mRootfs = parser.nextText();
            } else if (name.equals("app")) {
                mApp = parser.nextText();
            } else if (name.equals("mcu")) {
                mMcu = parser.nextText();
            } else if (name.equals("hardware")) {
                mHardware = parser.nextText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
}
