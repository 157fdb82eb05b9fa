/*
 * Shared base for device setting objects that travel as XML over a stream. sendSettingCMD writes a
 * request that carries the subclass's values, and sendGetSettingCMD writes a request without them.
 * parseSettings reads a reply and drives the four parse callbacks in document order. Subclasses
 * supply mSetType, mCmdType and the addXmlBody and parse hooks. Each subclass fills its own public
 * fields from those hooks and serializes them back. mIsChanged is a dirty flag that callers set
 * and read through setChanged and isChanged.
 */
package com.zensarix.recoder.settings.data;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public abstract class SettingBase {
    /**
     * Single-bit masks for channels 0 to 15, gathered in CHNMASKS so that entry i equals 1 << i;
     * for example, index 3 is 8 and index 15 is 32768.
     */
    static final int MASK_CHN0 = 1, MASK_CHN1 = 1 << (1), MASK_CHN2 = 1 << (2), MASK_CHN3 = 1 << (3);
    static final int MASK_CHN4 = 1 << (4), MASK_CHN5 = 1 << (5), MASK_CHN6 = 1 << (6), MASK_CHN7 = 1 << (7);
    static final int MASK_CHN8 = 1 << (8), MASK_CHN9 = 1 << (9), MASK_CHN10 = 1 << (10), MASK_CHN11 = 1 << (11);
    static final int MASK_CHN12 = 1 << (12), MASK_CHN13 = 1 << (13), MASK_CHN14 = 1 << (14), MASK_CHN15 = 1 << (15);
    /**
     * OSD叠加
     */
    public static int PARAM_TYPE_OSD = 0 + 1;
    /**
     * 存储
     */
    public static int PARAM_TYPE_STORE = 0 + 2;
    /**
     * 服务器IP
     */
    public static int PARAM_TYPE_SERVER = 0 + 3;
    /**
     * 拔号
     */
    public static int PARAM_TYPE_DIALUP = 0 + 4;
    /**
     * 动地接入
     */
    public static int PARAM_TYPE_LOCAL = 0 + 5;
    /**
     * 时钟
     */
    public static int PARAM_TYPE_CLOCK = 0 + 6;
    /**
     * 远程连接
     */
    public static int PARAM_TYPE_RSBASE = 0 + 7;
    /**
     * 电源
     */
    public static int PARAM_TYPE_POWER = 0 + 8;
    /**
     * 视频输出
     */
    public static int PARAM_TYPE_VIDEOUT = 0 + 9;
    /**
     * io
     */
    public static int PARAM_TYPE_IO = 0 + 10;
    /**
     * 获取升级配置
     */
    public static int PARAM_TYPE_UPGRADE = 0 + 11;
    /**
     * 超速
     */
    public static int PARAM_TYPE_SPEED = 0 + 12;
    /**
     * 加速
     */
    public static int PARAM_TYPE_GSENSOR = 0 + 13;
    /**
     * 电压压
     */
    public static int PARAM_TYPE_VOLTAGE = 0 + 14;
    /**
     * 温度
     */
    public static int PARAM_TYPE_TEMP = 0 + 15;
    /**
     *  无线
     */
    public static int PARAM_TYPE_WIFI = 0 + 16;

    public static int PARAM_TYPE_DISPLAY = 0 + 17;

    public static int PARAM_TYPE_PTZ = 0 + 18;
    public static int PARAM_TYPE_DST = 0 + 19;
    public static int PARAM_TYPE_MOTIONDETECT = 0 + 20;
    public static int PARAM_TYPE_RECORD = 0 + 21;
    public static int PARAM_TYPE_LANGUAGE = 0 + 22;
    public static int PARAM_TYPE_VLOSS = 0 + 23;
    public static int PARAM_TYPE_DISKALARM = 0 + 24;
    public static int PARAM_TYPE_VERSION = 0 + 25;
    public static int PARAM_TYPE_PRODUCT = 0 + 26;
    public static int PARAM_TYPE_TTX = 0 + 27;
    public static int PARAM_TYPE_ACCOUNT = 0 + 28;

    /**
     * 自定义
     */
    public static int PARAM_TYPE_USRDEF = 0 + 20;
    public static int PARAM_TYPE_TDBASIC;

    /**
     * 通道0-15掩码
     */
    public static final int CHNMASKS[] = {
            MASK_CHN0,
            MASK_CHN1,
            MASK_CHN2,
            MASK_CHN3,
            MASK_CHN4,
            MASK_CHN5,
            MASK_CHN6,
            MASK_CHN7,
            MASK_CHN8,
            MASK_CHN9,
            MASK_CHN10,
            MASK_CHN11,
            MASK_CHN12,
            MASK_CHN13,
            MASK_CHN14,
            MASK_CHN15
    };

    /**
     * mSetType names the element that wraps the subclass body in sendSettingCMD, and mCmdType is
     * written as the text of the type element in both send methods; each subclass constructor sets
     * both, usually mCmdType to one of the PARAM_TYPE values above.
     */
    public String mSetType;
    public int mCmdType;

    /**
     * Dirty flag set through setChanged; subclasses that hold child entries override isChanged so
     * that a changed child also counts.
     */
    public boolean mIsChanged = false;
    public boolean isChanged() {
        return mIsChanged;
    }

    public void setChanged(boolean changed) {
        mIsChanged = changed;
    }

    /**
     * parseSettings calls beforeParseStart once at the start of the document, then the tag
     * callbacks as tags appear, and afterParseEnd only after the end of the document is reached.
     */
    public abstract void beforeParseStart();
    public abstract void onParseStartTag(XmlPullParser parser);
    public abstract void afterParseEnd();
    public abstract void onParseEndTag(XmlPullParser parser);

    /**
     * Called by sendSettingCMD while the mSetType element is open, so whatever the subclass writes
     * here becomes that element's children.
     */
    public abstract void addXmlBody(XmlSerializer serializer);

    /**
     * Writes message/head(version, id)/body(type, xmlbody/<mSetType>/body from addXmlBody) to os.
     * Any exception is printed and dropped, so a failed write leaves partial output and does not
     * reach the caller.
     */
    public void sendSettingCMD(OutputStream os) {
        try{
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            // The PrintWriter is flushed but never closed, so os stays open for the caller to read
            // the reply or send more.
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
                    // This id differs from the one in sendGetSettingCMD ("1017" here, "1016"
                    // there), and that id is what tells the two request kinds apart on the wire.
                    serializer.text("1017");
                    serializer.endTag(null, "id");
                }
                serializer.endTag(null, "head");

                serializer.startTag(null, "body");
                {
                    serializer.startTag(null, "type");
                    serializer.text(mCmdType+"");
                    serializer.endTag(null, "type");
                    serializer.startTag(null, "xmlbody");
                    // mSetType must be non-null here, because it is used as the tag name.
                    serializer.startTag(null, mSetType);
                    /**add body*/
                    addXmlBody(serializer);
                    serializer.endTag(null, mSetType);
                    serializer.endTag(null, "xmlbody");
                }
                serializer.endTag(null, "body");

            }
            serializer.endTag(null, "message");
            serializer.endDocument();
            // Both flushes are needed: the serializer's flush pushes its output into pw, and
            // pw.flush pushes its buffer into os.
            serializer.flush();
            pw.flush();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as sendSettingCMD with id "1016", but the body holds only the type element and
     * no xmlbody, so it asks for the settings rather than sending them.
     */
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
                    serializer.text("1016");
                    serializer.endTag(null, "id");
                }
                serializer.endTag(null, "head");

                serializer.startTag(null, "body");
                {
                    serializer.startTag(null, "type");
                    serializer.text(mCmdType+"");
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
     * Pull-parses the reply and routes parser events to the subclass callbacks. TEXT events are
     * not passed on, so subclasses read element text themselves with nextText.
     */
    public void parseSettings(InputStream is) {
        // A null stream returns before any callback runs, so beforeParseStart does not run and
        // values from an earlier parse are kept.
        if(is==null)
            return;
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            parser = factory.newPullParser();

            // The reply is decoded as GBK, while the send methods declare utf-8.
            parser.setInput(is, "gbk");// 为xml设置要解析的xml数据
            int eventType = parser.getEventType();// 获取事件类型

            // getEventType first returns START_DOCUMENT, which is why beforeParseStart runs before
            // any tag callback.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        beforeParseStart();
                        break;
                    case XmlPullParser.START_TAG:

                        // When a subclass calls nextText here, the parser moves on to that
                        // element's END_TAG; parser.next() then skips past it, so onParseEndTag is
                        // not called for leaf elements read that way.
                        onParseStartTag(parser);
                        break;
                    case XmlPullParser.END_TAG:
                    {
                        onParseEndTag(parser);
                    }
                    break;
                }
                eventType = parser.next();// 获得下一个事件类型
            }
            // Skipped if the parser throws, because the catch blocks below only print the error;
            // the log line after them runs either way.
            afterParseEnd();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("TAG", "parse end");
    }

    @Override
    public String toString() {
        // Returns the fully qualified class name; subclasses override this to print their values.
        return getClass().getName();
    }
}
