/*
 * Edits the upgrade server address, port, user and password held in an UpgradeSetting.
 * onGetSettingsInfo copies a received setting into the four text preferences, and each edit is
 * written back into mSettingBase, shown again and marks the setting changed.
 */
package com.zensarix.recoder.settings;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.SettingBase;
import com.zensarix.recoder.settings.data.UpgradeSetting;

public class UpgradeSettingFragment extends MDVRSettingsBaseFragment implements Preference.OnPreferenceChangeListener {

    static final String KEY_IP = "key_upgrade_ip";
    static final String KEY_PORT = "key_upgrade_port";
    static final String KEY_USER = "key_upgrade_user";
    static final String KEY_PWD = "key_upgrade_pwd";

    EditTextPreference mIP;
    EditTextPreference mPort;
    EditTextPreference mUser;
    EditTextPreference mPwd;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_mdvr_upgrade);

        mIP = (EditTextPreference) findPreference(KEY_IP);
        mIP.setOnPreferenceChangeListener(this);

        mPort = (EditTextPreference) findPreference(KEY_PORT);
        mPort.setOnPreferenceChangeListener(this);

        mUser = (EditTextPreference) findPreference(KEY_USER);
        mUser.setOnPreferenceChangeListener(this);

        mPwd = (EditTextPreference) findPreference(KEY_PWD);
        mPwd.setOnPreferenceChangeListener(this);

    }

    /**
     * Text and summary are both set, so the edit box opens with the stored value and the row
     * displays it.
     */
    void updateIP(UpgradeSetting setting) {
        mIP.setText(setting.mIP);
        mIP.setSummary(setting.mIP);
    }

    void updatePort(UpgradeSetting setting) {
        mPort.setText(String.valueOf(setting.mPort));
        // The summary reuses the text just set, so it shows the decimal port, e.g. 8080.
        mPort.setSummary(mPort.getText());
    }

    void updateUser(UpgradeSetting setting) {
        mUser.setText(setting.mUser);
        mUser.setSummary(setting.mUser);
    }

    /**
     * The password gets no summary, so it is not shown in the list.
     */
    void updatePwd(UpgradeSetting setting) {
        mPwd.setText(setting.mPwd);
    }

    @Override
    public void onGetSettingsInfo(SettingBase setting) {
        if (setting != null) {
            UpgradeSetting upgrade = (UpgradeSetting) setting;
            updateIP(upgrade);
            updatePort(upgrade);
            updateUser(upgrade);
            updatePwd(upgrade);
        }
    }

    @Override
    public void initSettingBase() {
        mSettingBase = new UpgradeSetting();
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            String key = preference.getKey();
            // Edits go into mSettingBase, which relies on initSettingBase having created an
            // UpgradeSetting.
            UpgradeSetting setting = (UpgradeSetting) mSettingBase;
            if(key.equals(KEY_IP)){
                setting.mIP = (String) newValue;
                updateIP(setting);
            }else if(key.equals(KEY_PORT)){
                // parseInt throws NumberFormatException on empty or non-numeric input, and the
                // catch below refuses it.
                setting.mPort=Integer.parseInt((String) newValue);
                updatePort(setting);
            }else if(key.equals(KEY_USER)){
                setting.mUser = (String) newValue;
                updateUser(setting);
            }else if(key.equals(KEY_PWD)){
                setting.mPwd = (String) newValue;
                updatePwd(setting);
            }

            // Set for any key, including one matching no branch; returning true lets the
            // preference store the new value.
            setting.mIsChanged = true;
            return true;
        } catch (NumberFormatException e) {
            // Text that is not a number is refused, and the preference keeps its value.
            return false;
        }
    }
}
