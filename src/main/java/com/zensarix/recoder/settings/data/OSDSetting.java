/*
 * Holds the OSD settings as a list of numbered regions and converts them to and from XML. Parsing
 * starts with beforeParseStart emptying the list. Each region<N> start tag then creates a Region
 * that becomes the current one, and the child tags that follow it, such as sx or text, are routed
 * to that Region's parseRegion. addXmlBody writes every region back in list order, and isChanged
 * reports a change when any region is flagged or the base class reports one.
 */
package com.zensarix.recoder.settings.data;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class OSDSetting extends SettingBase {
    /**
     * The Region opened by the latest region<N> tag; later child tags are written into it, so a
     * region's children must come after its own start tag.
     */
    Region region = null;

    public class Region{
        public boolean isChanged;
        public int mIndex;
        public int mSX;
        public int mSY;
        public int mWidth;
        public int mHeight;
        public int mType;
        public String mText;
        public String mTag;

        /**
         * The tag is rebuilt from the index, so a region parsed from region3 is written back as
         * region3.
         */
        public Region(int index){
            mIndex = index;
            mTag = "region"+index;
        }

        /**
         * Every value except text is parsed as a decimal int, and text is kept as given; an
         * unknown tag is ignored. A non-numeric value throws NumberFormatException to the caller.
         */
        public void parseRegion(String tag, String value){
            if(tag.equals("sx")){
                mSX = Integer.parseInt(value);
            }else if(tag.equals("sy")){
                mSY = Integer.parseInt(value);
            }else if(tag.equals("width")){
                mWidth = Integer.parseInt(value);
            }else if(tag.equals("height")){
                mHeight = Integer.parseInt(value);
            }else if(tag.equals("type")){
                mType = Integer.parseInt(value);
            }else if(tag.equals("text")){
                mText = value;
            }
        }

        public void addXmlBody(XmlSerializer serial){
            try {
                // The six child elements always go out in this fixed order; if any write throws,
                // the exception is printed and the rest of this region is not written.
                serial.startTag(null, mTag);

                serial.startTag(null, "sx");
                serial.text(String.valueOf(mSX));
                serial.endTag(null, "sx");

                serial.startTag(null, "sy");
                serial.text(String.valueOf(mSY));
                serial.endTag(null, "sy");

                serial.startTag(null, "width");
                serial.text(String.valueOf(mWidth));
                serial.endTag(null, "width");

                serial.startTag(null, "height");
                serial.text(String.valueOf(mHeight));
                serial.endTag(null, "height");

                serial.startTag(null, "type");
                serial.text(String.valueOf(mType));
                serial.endTag(null, "type");

                serial.startTag(null, "text");
                serial.text(mText);
                serial.endTag(null, "text");
                serial.endTag(null, mTag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public OSDSetting(){
        mSetType = "OSD";
        mCmdType = PARAM_TYPE_OSD;
        mRegions = new ArrayList<Region>();
    }

    public List<Region> mRegions;

    @Override
    public void addXmlBody(XmlSerializer serial) {
        try {
            for(Region region : mRegions){
                region.addXmlBody(serial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onParseStartTag(XmlPullParser xmlPullParser) {
        try {
            String tag = xmlPullParser.getName();
            if(tag.equals(mSetType)) {
                // do nothing;
            }else if(tag.startsWith("region")){
                // The index is whatever follows the prefix, so region12 gives 12; a tag like
                // regionX throws, which is caught below, so no region is added.
                int index = Integer.parseInt(tag.substring("region".length(), tag.length()));
                region = new Region(index);
                mRegions.add(region);
            }else{
                // nextText reads the element's text and leaves the parser on its end tag.
                region.parseRegion(tag, xmlPullParser.nextText());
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
        // Emptying the list first keeps a repeated parse from appending its regions after the
        // earlier ones.
        mRegions.clear();
    }

    @Override
    public boolean isChanged() {
        for(Region region: mRegions){
            if(region.isChanged){
                return true;
            }
        }
        return super.isChanged();
    }
}
