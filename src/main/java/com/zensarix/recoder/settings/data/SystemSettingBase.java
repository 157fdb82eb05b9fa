/*
 * Base for the system query settings, which are only fetched and never written back. It replaces
 * the get request with one whose type is mSystemType and whose id is "1015", and it leaves
 * addXmlBody empty.
 */
package com.zensarix.recoder.settings.data;

import java.io.OutputStream;
import java.io.PrintWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class SystemSettingBase extends SettingBase {
    /**
     * The two request type values that subclasses store in mSystemType.
     */
    public static final int SYSTEM_INFO = 0, SYSTEM_STATUS = 1;
    public int mSystemType;
    public SystemSettingBase(){
        // Stays -1 until the subclass constructor, which runs after this one, sets a real type.
        mSystemType = -1;
    }

    @Override
    public void sendGetSettingCMD(OutputStream os) {
        try{
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            PrintWriter pw = new PrintWriter(os);
            serializer.setOutput(pw);
            serializer.startDocument("utf-8", false);
            serializer.startTag(null, "message");
            {
                serializer.startTag(null, "head");
                {
                    serializer.startTag(null, "version");
                    serializer.text("1.1.1.1");
                    serializer.endTag(null, "version");
                    serializer.startTag(null, "id");
                    // This id is not the "1016" that SettingBase uses for its get request.
                    serializer.text("1015");
                    serializer.endTag(null, "id");
                }
                serializer.endTag(null, "head");

                serializer.startTag(null, "body");
                {
                    serializer.startTag(null, "type");
                    // mSystemType is written here instead of the inherited mCmdType, which these
                    // subclasses never set.
                    serializer.text(mSystemType+"");
                    serializer.endTag(null, "type");
                }
                serializer.endTag(null, "body");

            }
            serializer.endTag(null, "message");
            serializer.endDocument();
            serializer.flush();
            pw.flush();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so sendSettingCMD on a system setting would write an empty mSetType element.
     */
    @Override
    public void addXmlBody(XmlSerializer serializer) {

    }
}
