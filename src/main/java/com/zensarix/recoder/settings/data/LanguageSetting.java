/*
 * Holds the language setting, written and read as a lang element containing an integer.
 */
package com.zensarix.recoder.settings.data;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LanguageSetting extends SettingBase {
    public int mLan;

    public LanguageSetting() {
        mSetType = "LANGUAGE";
        mCmdType = PARAM_TYPE_LANGUAGE;

    }

    @Override
    public void addXmlBody(XmlSerializer mXmlSerialize) {
        try {
            // Writes mLan as decimal text, which is the form the parser reads back.
            mXmlSerialize.startTag(null, "lang");
            mXmlSerialize.text(String.valueOf(mLan));
            mXmlSerialize.endTag(null, "lang");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeParseStart() {

    }

    @Override
    public void onParseStartTag(XmlPullParser parser) {
        try {
            String parserName = parser.getName();
            // Any exception, including one from a non-numeric value, is swallowed without logging,
            // so mLan keeps its previous value.
            if (parserName.equals("lang")) {
                mLan = Integer.parseInt(parser.nextText());
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onParseEndTag(XmlPullParser parser) {

    }

    @Override
    public void afterParseEnd() {

    }
}
