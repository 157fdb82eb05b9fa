/*
 * Speed setting sent and received under the SPEED element, with four integer fields and a list of
 * alarm blocks. Parsing builds one AlarmType per alarm start tag and sends each later tag's text
 * to the most recent one. Serializing writes the four fields and then each alarm in list order.
 * isChanged reports a change if the base flag or any alarm's isChanged is set.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SpeedSetting extends SettingBase {
    public int mSource;
    public int mUnit;
    public int mPulse;
    public int mPosMode;

    public List<AlarmType> mAlarms;
	
	public SpeedSetting(){
		mSetType = "SPEED";
		mCmdType = PARAM_TYPE_SPEED;

        // The initial capacity of 7 matches the seven alarm tag names recognized in
        // onParseStartTag.
        mAlarms = new ArrayList<>(7);
		
		
	}

    @Override
    public boolean isChanged() {
        // Any changed alarm makes the whole setting count as changed, even while mIsChanged is
        // false.
        for (AlarmType a: mAlarms  ) {
            if(a.isChanged)
                return true;
        }
        return super.isChanged();
    }

    @Override
    public void addXmlBody(XmlSerializer serializer) {
        try {
            {
                serializer.startTag(null, "source");
                serializer.text(String.valueOf(mSource));
                serializer.endTag(null, "source");
                serializer.startTag(null, "unit");
                serializer.text(String.valueOf(mUnit));
                serializer.endTag(null, "unit");
                serializer.startTag(null, "pulse");
                serializer.text(String.valueOf(mPulse));
                serializer.endTag(null, "pulse");
                serializer.startTag(null, "posmode");
                serializer.text(String.valueOf(mPosMode));
                serializer.endTag(null, "posmode");
                // Alarms are written in the order they were parsed or added, each by its own
                // addXmlBody.
                for(AlarmType a: mAlarms){
                    a.addXmlBody(serializer);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The alarm block currently being filled; parse tags that are not known fields belong to it
     * until the next alarm tag replaces it.
     */
    AlarmType alarmType = null;
    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String name = parser.getName();
            if(name.equals("source")) {
                mSource = Integer.parseInt(parser.nextText());
            }else if(name.equals("unit")) {
                mUnit = Integer.parseInt(parser.nextText());
            }else if(name.equals("pulse")) {
                mPulse = Integer.parseInt(parser.nextText());
            }else if(name.equals("posmode")) {
                mPosMode = Integer.parseInt(parser.nextText());
            }else if(name.equals("highalarm")
                    || name.equals("harshbraking")
                    || name.equals("harshacc")
                    || name.equals("stopalarm")
                    || name.equals("lowprealarm")
                    || name.equals("lowalarm")
                    || name.equals("highprealarm")) {

                // Every alarm start tag appends a new entry, so a reply that repeats the same
                // alarm name yields two entries.
                alarmType = new AlarmType(name);
                mAlarms.add(alarmType);
            }else if(!name.equals(mSetType)){
              // Any other tag except the SPEED root is treated as a field of the current alarm;
              // the root is skipped because its content is child elements, not text.
              alarmType.parseAlarmType(name, parser.nextText());
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterParseEnd() {

    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {
    }

    @Override
    public void beforeParseStart() {
        // Clearing at the start of each parse stops a second parse from adding to the alarms of
        // the first.
        mAlarms.clear();
    }

    @Override
    public String toString() {
        // Each alarm goes on its own line after the scalar fields.
        String almStr = "";
        for (AlarmType a:mAlarms ) {

            almStr+= "\n"+a.toString();
        }
        return "SpeedSetting{"
                + "mSource=" + mSource + ", mUnit=" + mUnit + ", mPulse=" + mPulse + ", mPosMode=" + mPosMode
                + ", mAlarms=" + almStr
                + "}";
    }
}
