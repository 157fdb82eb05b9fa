/*
 * Holds G-sensor settings, an on/off switch, three correction values and a list of alarm entries,
 * and reads them from and writes them to XML. beforeParseStart empties the alarm list.
 * onParseStartTag then fills the fixed fields directly, creates an AlarmType for each tag ending
 * in alarm, and passes later child tags to the most recent one. Writing emits the switch and
 * corrections followed by every alarm.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class GSensorSetting extends SettingBase {
    public boolean mSwitch;
    int mCorrectX;
    int mCorrectY;
    int mCorrectZ;

    public List<AlarmType> mAlarms;
    AlarmType alarm;

    public GSensorSetting() {
        mCmdType = PARAM_TYPE_GSENSOR;
        mSetType = "GSENSOR";
        mAlarms = new ArrayList<>(5);
    }

    @Override
    public boolean isChanged() {
        // Reports a change if any alarm is flagged; otherwise it defers to the base-class check.
        for (AlarmType alarmType:mAlarms) {
            if(alarmType.isChanged){
                return true;
            }
        }
        return super.isChanged();
    }

    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            mXmlSerialize.startTag(null, "switch");
            mXmlSerialize.text(mSwitch ? "1" : "0");
            mXmlSerialize.endTag(null, "switch");

            mXmlSerialize.startTag(null, "correctx");
            mXmlSerialize.text(String.valueOf(mCorrectX));
            mXmlSerialize.endTag(null, "correctx");

            mXmlSerialize.startTag(null, "correcty");
            mXmlSerialize.text(String.valueOf(mCorrectY));
            mXmlSerialize.endTag(null, "correcty");

            mXmlSerialize.startTag(null, "correctz");
            mXmlSerialize.text(String.valueOf(mCorrectZ));
            mXmlSerialize.endTag(null, "correctz");

            // Every alarm is written whatever its isChanged flag.
            for (AlarmType alarm : mAlarms){
                alarm.addXmlBody(mXmlSerialize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String parserName= parser.getName();
            // The fixed fields are tested before the alarm rule, so these names are never handed
            // to an alarm, even when they appear after one.
            if(parserName.equals("switch")){
                mSwitch = ("1".equals(parser.nextText()));
            } else if(parserName.equals("correctx")){
                mCorrectX = Integer.parseInt(parser.nextText());
            } else if(parserName.equals("correcty")){
                mCorrectY = Integer.parseInt(parser.nextText());
            } else if(parserName.equals("correctz")){
                mCorrectZ = Integer.parseInt(parser.nextText());
            } else if(parserName.endsWith("alarm")){
                alarm = new AlarmType(parserName);
                mAlarms.add(alarm);
            } else if(!parserName.equals(mSetType)){
                if(alarm != null) {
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
    public void beforeParseStart() {
        mAlarms.clear();
    }

    @Override
    public void afterParseEnd() {

    }
}
