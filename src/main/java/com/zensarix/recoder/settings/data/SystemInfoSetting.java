/*
 * Read-only product information reply. Device type, authorization result and disk array are kept
 * as strings, and the channel and port counts are parsed as integers. The request goes through
 * SystemSettingBase with type SYSTEM_INFO. Nothing is sent back, since the inherited addXmlBody
 * writes nothing.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;

public class SystemInfoSetting extends SystemSettingBase {
    //产品信息。
    public String mDevType;
    public int mVChns;
    public int mAChns;
    public int mIns;
    public int mOuts;
    public int mSerials;
    public int mDisks;

    public String mAuthRst;
    public String mDiskArray;

    public SystemInfoSetting(){
        // SYSTEM_INFO is what SystemSettingBase.sendGetSettingCMD writes as the request type.
        mSystemType = SystemSettingBase.SYSTEM_INFO;
        mSetType="productinfo";
    }


    @Override
    public void beforeParseStart() {

    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            // Matching is exact and case-sensitive, and each branch reads the element's text with
            // nextText.
            if(name.equals("DevType")){
                mDevType = parser.nextText();
            }else if(name.equals("VChnCount")){
                // A count whose text is not a valid integer throws inside this try, so only that
                // field keeps its old value; later tags are still handled by later callbacks.
                mVChns = Integer.parseInt(parser.nextText());
            }else if(name.equals("AChnCount")){
                mAChns = Integer.parseInt(parser.nextText());
            }else if(name.equals("InCount")){
                mIns = Integer.parseInt(parser.nextText());
            }else if(name.equals("OutCount")){
                mOuts = Integer.parseInt(parser.nextText());
            }else if(name.equals("SerialCount")){
                mSerials = Integer.parseInt(parser.nextText());
            }else if(name.equals("DiskCount")){
                mDisks = Integer.parseInt(parser.nextText());
            }else if(name.equals("AuthRst")){
                mAuthRst = parser.nextText();
            }else if(name.equals("DiskArry")){
                mDiskArray = parser.nextText();
            }else if(name.equals(mSetType)){

            }
        }catch (Exception exception) {
            // Failures are printed and dropped, so parseSettings continues with the next event.
            exception.printStackTrace();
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
        return "SystemInfoSetting{"
                + "mDevType='" + mDevType + '\''
                + ", mVChns=" + mVChns
                + ", mAChns=" + mAChns
                + ", mIns=" + mIns
                + ", mOuts=" + mOuts
                + ", mSerials=" + mSerials
                + ", mDisks=" + mDisks
                + ", mAuthRst='" + mAuthRst + '\''
                + ", mDiskArray='" + mDiskArray + '\''
                + '}';
    }
}
