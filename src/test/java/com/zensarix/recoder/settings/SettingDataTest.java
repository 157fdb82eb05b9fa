/*
 * Parses sample replies in the recorder's message envelope into setting objects. It also checks
 * that each setting writes a complete message even when most of its fields were never read. reply
 * wraps a type number and an xmlbody in that envelope.
 */
package com.zensarix.recoder.settings;

import com.zensarix.recoder.settings.data.ClockSetting;
import com.zensarix.recoder.settings.data.DialUpSetting;
import com.zensarix.recoder.settings.data.DisplaySetting;
import com.zensarix.recoder.settings.data.JTBaseSetting;
import com.zensarix.recoder.settings.data.LocalSetting;
import com.zensarix.recoder.settings.data.RecordSetting;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.UpgradeSetting;
import com.zensarix.recoder.settings.data.WifiSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The setting documents as the recorder sends them and as the app writes them back. */
@RunWith(RobolectricTestRunner.class)
public class SettingDataTest {

    static ByteArrayInputStream reply(String type, String xmlbody) {
        // The prolog declares gbk but the text is encoded as US-ASCII, which gbk shares, so the
        // bytes read the same either way.
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"gbk\"?><message><head><version>1.1.1.1</version>"
                + "<id>1016</id></head><body><type>" + type + "</type><xmlbody>" + xmlbody + "</xmlbody></body></message>")
                .getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void repliesAreReadSectionBySection() {
        DialUpSetting dialUp = new DialUpSetting();
        // The WIFI section after DIALUP must not overwrite the dial-up fields: mSwitch stays true
        // and mType stays 2 rather than 0 and 5.
        dialUp.parseSettings(reply("4", "<DIALUP><switch>1</switch><type>2</type><apn>cmnet</apn></DIALUP>"
                + "<WIFI><switch>0</switch><type>5</type></WIFI>"));
        assertTrue(dialUp.mSwitch);
        assertEquals(2, dialUp.mType);
        assertEquals("cmnet", dialUp.mAPN);

        DisplaySetting display = new DisplaySetting();
        display.parseSettings(reply("17", "<DISPLAY><DisplayType>1</DisplayType><chn1><Brior>40</Brior><Preview>1</Preview>"
                + "<ChnName>REAR</ChnName></chn1></DISPLAY>"));
        assertEquals(1, display.mDisplayType);
        assertEquals(1, display.mChannels.size());
        DisplaySetting.Channel rear = display.mChannels.get(0);
        // The index comes from the tag name, chn1 giving 1, not from the position in the list,
        // which is 0.
        assertEquals(1, rear.mIndex);
        assertEquals(40, rear.mBrior);
        assertTrue(rear.mPreview);
        assertEquals("REAR", rear.mChnName);
    }

    @Test
    public void settingsWithValuesNotYetReadStillWriteAWholeMessage() {
        RecordSetting record = new RecordSetting();
        record.parseSettings(reply("21", "<RECORD><MainChn><chn0><FrameRate>25</FrameRate></chn0></MainChn></RECORD>"));
        // Marks the only parsed channel as changed, so its write-back runs while every other field
        // is still unread.
        record.mMainChannels.get(0).isChanged = true;
        SettingBase[] settings = {new WifiSetting(), new DialUpSetting(), new LocalSetting(), new JTBaseSetting(),
                new UpgradeSetting(), new ClockSetting(), record};
        for (SettingBase setting : settings) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            setting.sendSettingCMD(out);
            String sent = new String(out.toByteArray(), StandardCharsets.UTF_8);
            // Each message must close with the setting's own type tag and then the envelope, so a
            // write that stops early on an unread value fails here.
            assertTrue(setting.mSetType + ": " + sent, sent.endsWith("</" + setting.mSetType + "></xmlbody></body></message>"));
        }
    }
}
