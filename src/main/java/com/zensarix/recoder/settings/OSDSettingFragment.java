/*
 * Builds the on-screen-display settings page and writes edits into OSDSetting regions. onCreate
 * loads the page and finds two categories. onGetSettingsInfo empties both categories and adds a
 * RegionPref sub-screen for each of the first four regions, which holds a type switch and a start
 * position. It also adds a caption text row for the first four regions and for any further video
 * channels. The fragment itself handles the caption rows, parsing the region index back out of
 * each row's key. RegionPref handles the sub-screen rows. Both paths change the shared Region
 * objects and set their isChanged flags.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.OSDSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OSDSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Prefix for the caption keys; the part after the following underscore is the region index
     * that onPreferenceChange parses back.
     */
    static final String KEY_TYPE = "key_osd_type";
    PreferenceCategory mTypes;
    PreferenceCategory mChannelTexts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_mdvr_osd);

        // Both categories come from pref_mdvr_osd and must be found before onGetSettingsInfo fills
        // them.
        mTypes = (PreferenceCategory) findPreference("key_osd_type_category");
        mChannelTexts = (PreferenceCategory) findPreference("key_osd_channel_text_category");
    }

    @Override
    public void onGetSettingsInfo(SettingBase base) {
        if (base != null) {
            OSDSetting setting = (OSDSetting) base;
            // Both categories are emptied so that reloading does not duplicate region or caption
            // rows.
            mTypes.removeAll();
            mChannelTexts.removeAll();
            // update osd type
            for (int i = 0; i < 4; i++) {
                OSDSetting.Region region = setting.mRegions.get(i);
                new RegionPref(region);

                // The row is added to the category before it is keyed and filled. Its key, for
                // example key_osd_type_2, routes edits to this fragment's listener and not to a
                // RegionPref.
                EditTextPreference title = new EditTextPreference(getActivity());
                mChannelTexts.addPreference(title);
                title.setKey(KEY_TYPE + "_" + region.mIndex);
                title.setTitle(getString(R.string.mdvr_title_osd_channel_text_title, region.mIndex + 1));
                title.setOnPreferenceChangeListener(this);
                title.setSummary(region.mText);
                title.setText(region.mText);
            }

            // Beyond four, only caption rows are added, one per extra video channel, and only when
            // the list holds more than four regions. With 8 channels, indices 4 to 7 are read, so
            // the list must reach VChnCount.
            if (mDeviceInfo != null && mDeviceInfo.VChnCount > 4) {
                if (setting.mRegions.size() > 4) {
                    for (int i = 4; i < mDeviceInfo.VChnCount; i++) {
                        OSDSetting.Region region = setting.mRegions.get(i);

                        EditTextPreference title = new EditTextPreference(getActivity());
                        mChannelTexts.addPreference(title);
                        title.setKey(KEY_TYPE + "_" + region.mIndex);
                        title.setTitle(getString(R.string.mdvr_title_osd_channel_text_title, region.mIndex + 1));
                        title.setOnPreferenceChangeListener(this);

                        title.setSummary(region.mText);
                        title.setText(region.mText);
                    }
                }
            }
        }
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new OSDSetting();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.startsWith(KEY_TYPE)) {
            // Strips the prefix and its underscore: for key_osd_type_5, the substring from
            // position 13 is "5", which selects mRegions.get(5).
            int index = Integer.parseInt(key.substring(KEY_TYPE.length() + 1, key.length()));
            Log.d("TAG", "key index is : " + index);
            OSDSetting.Region region = ((OSDSetting) mSettingBase).mRegions.get(index);
            // The caption is stored as typed, with no parsing.
            region.mText = (String) newValue;
            region.isChanged = true;
            preference.setSummary(region.mText);
        }
        // Always accepts, so the framework stores the new text too.
        return true;
    }

    /**
     * Binds one region's inflated sub-screen, which holds the type switch and start position, to
     * an OSDSetting.Region and writes edits back into it.
     */
    class RegionPref implements Preference.OnPreferenceChangeListener {
        /**
         * Unlike the other keys, this one already ends in an underscore, so the index is appended
         * directly.
         */
        static final String KEY_SWITCH = "key_osd_text_type_";
        static final String KEY_SX = "key_osd_sx";
        static final String KEY_SY = "key_osd_sy";
        static final String KEY_WIDTH = "key_osd_width";
        static final String KEY_HEIGHT = "key_osd_height";


        OSDSetting.Region mRegion;


        SwitchPreference mType;
        EditTextPreference mSX;
        EditTextPreference mSY;
        EditTextPreference mWidth;
        EditTextPreference mHeight;

        public RegionPref(OSDSetting.Region region) {
            mRegion = region;


            PreferenceManager pm = getPreferenceManager();
            PreferenceScreen screen = null;
            try {
                // Inflates a detached copy of the region resource through the reflected
                // inflateFromResource, so each region gets its own preference objects.
                Method method = pm.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
                screen = (PreferenceScreen) method.invoke(pm, getActivity(), R.xml.pref_mdvr_osd_region, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Indices 0 to 3 get fixed type titles, and any other index gets a numbered title.
            screen.setTitle(getOSDTypeText(mRegion.mIndex));
            screen.setKey("osd_region_" + mRegion.mIndex);

            mSX = (EditTextPreference) screen.findPreference(KEY_SX);
            mSX.setKey(KEY_SX + "_" + mRegion.mIndex);
            mSX.setOnPreferenceChangeListener(this);
            mSY = (EditTextPreference) screen.findPreference(KEY_SY);
            mSY.setKey(KEY_SY + "_" + mRegion.mIndex);
            mSY.setOnPreferenceChangeListener(this);
            mWidth = (EditTextPreference) screen.findPreference(KEY_WIDTH);
            mWidth.setKey(KEY_WIDTH + "_" + mRegion.mIndex);
            mWidth.setOnPreferenceChangeListener(this);
            mHeight = (EditTextPreference) screen.findPreference(KEY_HEIGHT);
            mHeight.setKey(KEY_HEIGHT + "_" + mRegion.mIndex);
            mHeight.setOnPreferenceChangeListener(this);

            // Width and height are keyed and listened to, then taken off the screen, so only the
            // switch and the position rows are shown.
            screen.removePreference(mWidth);
            screen.removePreference(mHeight);

            mType = (SwitchPreference) screen.findPreference(KEY_SWITCH);
            mType.setKey(KEY_SWITCH + mRegion.mIndex);
            mType.setOnPreferenceChangeListener(this);
            // The sub-screen joins the type category only after its rows are keyed and their
            // listeners are set.
            mTypes.addPreference(screen);

            // update values
            updateType();
            updateSX();
            updateSY();
            updateText();
        }


        /**
         * For example, index 5 falls to the default and gets the region title formatted with 6.
         */
        String getOSDTypeText(int index) {
            switch (index) {
                case 0:
                    return getString(R.string.mdvr_title_osd_type_1);
                case 1:
                    return getString(R.string.mdvr_title_osd_type_2);
                case 2:
                    return getString(R.string.mdvr_title_osd_type_3);
                case 3:
                    return getString(R.string.mdvr_title_osd_type_4);
                default:
                    return getString(R.string.mdvr_region_title, index + 1);
            }
        }

        void updateType() {
            Log.d("TAG", "udpate mtype ; " + String.valueOf(mType.getClass()));
            // Any nonzero type shows the switch as on.
            if (mRegion.mType == 0) {
                mType.setChecked(false);
            } else {
                mType.setChecked(true);
            }
        }

        void updateText() {
        }

        void updateSX() {
            // update sx
            mSX.setText(String.valueOf(mRegion.mSX));
            mSX.setSummary(String.valueOf(mRegion.mSX));
        }

        void updateSY() {
            mSY.setText(String.valueOf(mRegion.mSY));
            mSY.setSummary(String.valueOf(mRegion.mSY));
        }

        void updateWidth() {
            mWidth.setText(String.valueOf(mRegion.mWidth));
            mWidth.setSummary(String.valueOf(mRegion.mWidth));
        }

        void updateHeight() {
            mHeight.setText(String.valueOf(mRegion.mHeight));
            mHeight.setSummary(String.valueOf(mRegion.mHeight));
        }

        /**
         * Matches the key prefixes set in the constructor, parses numeric rows as decimal ints and
         * refreshes the matching row.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            try {
                String key = preference.getKey();
                Log.d("TAG", "key : " + key + " value: " + newValue);
                if (key.startsWith(KEY_SX)) {
                    mRegion.mSX = Integer.parseInt((String) newValue);
                    updateSX();
                } else if (key.startsWith(KEY_SY)) {
                    mRegion.mSY = Integer.parseInt((String) newValue);
                    updateSY();
                } else if (key.startsWith(KEY_WIDTH)) {
                    mRegion.mWidth = Integer.parseInt((String) newValue);
                    updateWidth();
                } else if (key.startsWith(KEY_HEIGHT)) {
                    mRegion.mHeight = Integer.parseInt((String) newValue);
                    updateHeight();
                } else if (key.startsWith(KEY_TYPE)) {
                    mRegion.mText = (String) newValue;
                    updateText();
                } else if (key.startsWith(KEY_SWITCH)) {
                    if ((Boolean) newValue) {
                        // Turning the switch on stores the one-based region index as the type, so
                        // region 2 gets type 3. Turning it off stores 0, which updateType shows as
                        // unchecked.
                        mRegion.mType = mRegion.mIndex + 1;
                    } else {
                        mRegion.mType = 0;
                    }
                    updateType();
                }
                // Every accepted change flags the region, including a key that none of the
                // branches match.
                mRegion.isChanged = true;
                return true;
            } catch (NumberFormatException e) {
                // Text that is not a number is refused, and the preference keeps its value.
                return false;
            }
        }
    }

}
