/*
 * Holds the serial port settings as a list of numbered ports, each with a baud rate, data bits,
 * stop bits, parity and function, and converts them to and from XML. beforeParseStart empties the
 * list before a parse. Each rs<N> start tag then appends a new RS that becomes current, and the
 * field tags that follow are written into it. addXmlBody writes the ports back in list order, and
 * updateRSSize trims the list to a given count.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RSBaseSetting extends SettingBase {
    public List<RS> mRSs;
    
    public class RS{
        String mCmd;
        public boolean isChanged = false;
        public int mIndex;
        public long mBaudRate;
        public int mDataBit;
        public int mStopBit;
        public int mParity;
        public int mFunc;

        public RS(int index){
            mIndex = index;
            // The tag is built from the index, so a port read from rs1 is written back as rs1.
            mCmd = "rs" + mIndex;
        }

        public void addXmlBody(XmlSerializer serial){
            try{
                serial.startTag(null, mCmd);

                serial.startTag(null, "baudrate");
                serial.text(String.valueOf(mBaudRate));
                serial.endTag(null, "baudrate");

                serial.startTag(null, "databit");
                serial.text(String.valueOf(mDataBit));
                serial.endTag(null, "databit");

                serial.startTag(null, "stopbit");
                serial.text(String.valueOf(mStopBit));
                serial.endTag(null, "stopbit");

                serial.startTag(null, "parity");
                serial.text(String.valueOf(mParity));
                serial.endTag(null, "parity");

                serial.startTag(null, "func");
                serial.text(String.valueOf(mFunc));
                serial.endTag(null, "func");
                serial.endTag(null, mCmd);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public RSBaseSetting() {
        mCmdType = PARAM_TYPE_RSBASE;
        mSetType = "RSBASE";
        mRSs = new ArrayList<RS>();
    }

    @Override
    public boolean isChanged() {
        for(RS rs: mRSs){
            if(rs.isChanged){
                return true;
            }
        }
        return super.isChanged();
    }

    /**
     * Removes from the end down to size, so 4 ports trimmed to 2 lose indices 3 and 2; a larger
     * size removes nothing.
     */
    public void updateRSSize(int size){
        for(int i = mRSs.size() - 1; i >= size; i--){
            mRSs.remove(i);
        }
    }
    
    @Override
    public void addXmlBody(XmlSerializer xmlSerializer) {
        for(RS rs : mRSs){
            rs.addXmlBody(xmlSerializer);
        }
    }

    /**
     * The port opened by the latest rs<N> tag; field tags are written into it, so they must follow
     * that tag.
     */
    RS rs;

    @Override
    public void onParseStartTag(XmlPullParser xmlPullParser) {
        try {
            String tag = xmlPullParser.getName();
            // startsWith is case-sensitive, so an uppercase tag such as RSBASE does not match
            // here.
            if(tag.startsWith("rs"))  {
                // The text after rs is the index, so rs3 gives 3; non-numeric text throws, which
                // is caught below, so no port is added.
                int index = Integer.parseInt(tag.substring("rs".length(), tag.length()));
                rs = new RS(index);
                mRSs.add(rs);
            }else if(tag.equals("baudrate")){
                rs.mBaudRate = Long.parseLong(xmlPullParser.nextText());
            }else if(tag.equals("databit")){
                rs.mDataBit = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("stopbit")){
                rs.mStopBit = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("parity")){
                rs.mParity = Integer.parseInt(xmlPullParser.nextText());
            }else if(tag.equals("func")){
                rs.mFunc = Integer.parseInt(xmlPullParser.nextText());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseEndTag(XmlPullParser xmlPullParser) {
    }

    @Override
    public void afterParseEnd() {
    }

    @Override
    public void beforeParseStart() {
        // Clearing first keeps ports from an earlier parse out of the new list.
        mRSs.clear();
    }
}
