/*
 * Holds sensor settings (a switch, three correction values and a list of named alarms) parsed from
 * an XML reply through the SettingBase callbacks, and writes them back as one element containing
 * only the changed alarms. beforeParseStart clears the alarm list. onParseStartTag reads the
 * switch and correction tags and creates one Alarm for each tag whose name ends in alarm.
 * addXmlBody writes only alarms whose own isChanged flag is set.
 */
package com.zensarix.recoder.settings.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SensorSetting extends SettingBase
{
    public List<Alarm> mAlarms;

    public boolean mSwitch;
    public int mCorrectx;
    public int mCorrecty;
    public int mCorrectz;

    /**
     * Starts false and is not read anywhere in this class; change tracking for output uses each
     * Alarm's own flag.
     */
    public boolean isChanged;

    public SensorSetting()
    {
        mSetType = "GSENSOR";
        mCmdType = PARAM_TYPE_GSENSOR;
        isChanged = false;
        mAlarms = new ArrayList<>();
    }

    /**
     * Wraps the changed alarms in one element named after mSetType. Each alarm writes its fields
     * straight into that element without a tag of its own, so with two changed alarms their five
     * fields simply follow one another. The switch and correction values are not written.
     */
    @Override
    public void addXmlBody(XmlSerializer xmlser) {
        try {
            xmlser.startTag(null, mSetType);
            for(Alarm alarm:mAlarms) {
                if (alarm.isChanged)
                    alarm.addXmlBody(xmlser);
            }
            xmlser.endTag(null, mSetType);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void beforeParseStart() {
        mAlarms.clear();
    }

    @Override
    public void onParseStartTag(XmlPullParser xmlParser) {
        if (xmlParser!=null) {
            try {
                String name = xmlParser.getName();
                // Only the exact text "1" turns the switch on.
                if ("switch".equals(name))
                    mSwitch = xmlParser.nextText().equals("1");
                else
                if(name.equals("correctx"))
                    mCorrectx = Integer.parseInt(xmlParser.nextText());
                else
                if(name.equals("correcty"))
                    mCorrecty = Integer.parseInt(xmlParser.nextText());
                else
                if(name.equals("correctz"))
                    mCorrectz = Integer.parseInt(xmlParser.nextText());
                else
                if(name.endsWith("alarm"))  //以alarm结尾
                {
                    // The whole tag name becomes mType, and the alarm starts with every value
                    // false or 0.
                    Alarm alarm = new Alarm(name);
                    mAlarms.add(alarm);
                }
                else if(name.equals("enable")||
                        name.equals("limit")||
                        name.equals("record"))
                    {
                }
                else if(name.equals("linkage"))
                {
                }

            } catch (XmlPullParserException e) {
                // Errors are printed and the callback returns, so parsing goes on. A non-numeric
                // correction value throws NumberFormatException, which is not caught here.
                e.printStackTrace();

            } catch (IOException e)   	     {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser xmlParser)
    {

    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public String toString() {

        String str = getClass().getName()+" mSwitch:"+mSwitch+" mCorrectx:"+mCorrectx+" mCorrecty:"+mCorrecty+" mCorrectz:"+mCorrectz;
        for(Alarm alarm:mAlarms)
        {
            str += alarm.toString();
        }
        return str;
    }

    /**
     * One alarm entry, identified only by the tag name it was parsed from.
     */
    public class  Alarm
    {
        public  String mType;
        public boolean mEnable;
        public int mLimit;  //报警灵敏度
        public int mDelay;  //结束延时
        public boolean mRecord;
        public int mLinkage;

        /**
         * Package-private; addXmlBody writes only the alarms that have this set.
         */
        boolean isChanged;
        public Alarm(String type)
        {
            mType = type;
            isChanged = false;
        }
        /**
         * Writes the booleans as "1" or "0" and the numbers in decimal, in a fixed order.
         */
        public void addXmlBody(XmlSerializer xmlser)
        {
            try
            {
                xmlser.startTag(null,"enable");
                xmlser.text(mEnable?"1":"0");
                xmlser.endTag(null,"enable");

                xmlser.startTag(null,"limit");
                xmlser.text(String.valueOf(mLimit));
                xmlser.endTag(null,"limit");

                xmlser.startTag(null,"delay");
                xmlser.text(String.valueOf(mDelay));
                xmlser.endTag(null,"delay");

                xmlser.startTag(null,"record");
                xmlser.text(mRecord?"1":"0");
                xmlser.endTag(null,"record");

                xmlser.startTag(null,"linkage");
                xmlser.text(String.valueOf(mLinkage));
                xmlser.endTag(null,"linkage");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        @Override
        public String toString() {
            return "\n " + mType+" enable:"+mEnable+" limit:"+mLimit+" delay:"+mDelay+" record:"+mRecord+" linkage:"+mLinkage;
        }
    }
}
