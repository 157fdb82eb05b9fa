/*
 * Holds a power delay and a list of alarm entries, each an AlarmType created from an lalarm or
 * halarm tag. Parsing clears the list, appends an entry on each alarm tag and hands the following
 * field tags to the newest entry. Writing emits powerdelay and then each entry's own body, in list
 * order.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ValtageSetting extends SettingBase{
    public int mPowerDalay;
    public List<AlarmType> mAlarms;
    /**
     * The alarm most recently opened by onParseStartTag. It stays set across calls so that later
     * field tags reach it.
     */
    AlarmType alarmType = null;

    public ValtageSetting(){
        mCmdType = PARAM_TYPE_VOLTAGE;
        mSetType = "VOLTAGE";
        mAlarms = new ArrayList<>(2);
    }

    @Override
    public boolean isChanged() {
        // Reports a change if any alarm carries its own flag, even when the base state shows none.
        for(AlarmType alarm : mAlarms){
            if(alarm.isChanged)
                return true;
        }
        return super.isChanged();
    }

    @Override
    public void beforeParseStart() {
        mAlarms.clear();
    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            serializer.startTag(null, "powerdelay");
            serializer.text(String.valueOf(mPowerDalay));
            serializer.endTag(null, "powerdelay");

            for(AlarmType alarm : mAlarms){
                alarm.addXmlBody(serializer);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            if (name.equals("powerdelay")) {
                mPowerDalay = Integer.parseInt(parser.nextText());
            } else if ((name.equals("lalarm")) || (name.equals("halarm"))) {
                alarmType = new AlarmType(name);
                mAlarms.add(alarmType);
            } else if (!name.equals(mSetType)) {
                alarmType.parseAlarmType(name, parser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {
    }
}
