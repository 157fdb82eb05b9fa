/*
 * Keeps the address, port, user name and password for cloud upgrade, and converts them to and from
 * the ip, port, user and passwd elements. Writing emits the four elements in that order. Reading
 * fills a field whenever its start tag is reached and skips unknown tags.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 云升级配置项
 */
public class UpgradeSetting extends SettingBase{

    /**
     * String fields start as empty text, so a setting that was never parsed still writes empty
     * elements.
     */
    public String mIP = "";
    public int mPort;
    public String mUser = "";
    public String mPwd = "";

    public UpgradeSetting(){
        mSetType = "UPGRADE";
        mCmdType = PARAM_TYPE_UPGRADE;
    }

    @Override
    public void beforeParseStart() {

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            serializer.startTag(null, "ip");
            serializer.text(mIP);
            serializer.endTag(null, "ip");
            serializer.startTag(null, "port");
            serializer.text(String.valueOf(mPort));
            serializer.endTag(null, "port");
            serializer.startTag(null, "user");
            serializer.text(mUser);
            serializer.endTag(null, "user");
            serializer.startTag(null, "passwd");
            serializer.text(mPwd);
            serializer.endTag(null, "passwd");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            if (name.equals("ip")){
                mIP = parser.nextText();
            }else if (name.equals("port")){
                // A port that is not an integer is caught with no output, so mPort keeps its prior
                // value. Later tags are still read, because each one arrives on its own call.
                mPort = Integer.parseInt(parser.nextText());
            }else if (name.equals("user")){
                mUser = parser.nextText();
            }else if (name.equals("passwd")){
                mPwd = parser.nextText();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }
}
