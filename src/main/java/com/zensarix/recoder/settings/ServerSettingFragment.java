/*
 * Builds a settings screen with one editable entry per server, for two servers. onCreate loads a
 * base preference resource. onGetSettingsInfo then clears the screen and builds a ServerPref for
 * each of the first two entries of the received ServerSetting. Each ServerPref inflates its own
 * sub-screen and renames the child keys with the server index so the two sets stay apart. Its
 * listener writes each edit straight into the shared ServerSetting.Server object and sets that
 * object's isChanged flag.
 */
package com.zensarix.recoder.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.zensarix.recoder.R;
import com.zensarix.recoder.settings.data.ServerSetting;
import com.zensarix.recoder.settings.data.SettingBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServerSettingFragment extends MDVRSettingsBaseFragment {


    /**
     * Binds one server record to one inflated sub-screen and listens to all of that sub-screen's
     * child preferences.
     */
    class ServerPref implements Preference.OnPreferenceChangeListener{

        /**
         * The record that edits are written into, in place.
         */
        ServerSetting.Server mServer;

        EditTextPreference mBakIp;
        EditTextPreference mBakPort;
        EditTextPreference mMainIp;
        EditTextPreference mMainPort;
        SwitchPreference mEnable;

        public ServerPref(ServerSetting.Server server){

            mServer = server;

            PreferenceManager prefMg = getPreferenceManager();
            PreferenceScreen screen = null;
            try {
                // inflateFromResource is not public API, so it is reached through reflection
                Method method = prefMg.getClass().getMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
                // Passing null as the root makes the inflater build a new PreferenceScreen rather
                // than merge into an existing one.
                screen = (PreferenceScreen)method.invoke(prefMg, getActivity(), R.xml.pref_mdvr_server_item, null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // The string resource receives a one-based number, so the server with mIndex 0 is
            // given 1.
            screen.setTitle(getString(R.string.mdvr_server_title, server.mIndex + 1));
            // Gives each server's sub-screen its own key, for example "server_item_1" for mIndex
            // 1.
            screen.setKey("server_item_" + mServer.mIndex);
            getPreferenceScreen().addPreference(screen);

            mEnable = (SwitchPreference) screen.findPreference(KEY_ENABLE);
            // With mIndex 1 the key becomes "key_server_enable_1"; onPreferenceChange matches keys
            // by prefix, so the suffix does not stop dispatch.
            mEnable.setKey(KEY_ENABLE + "_" + mServer.mIndex);
            mEnable.setOnPreferenceChangeListener(this);

            // The switch is taken off the displayed sub-screen after it is wired, yet the field
            // keeps it, and setChecked below still sets its state.
            screen.removePreference(mEnable);

            mMainIp = (EditTextPreference) screen.findPreference(KEY_MAINIP);
            mMainIp.setKey(KEY_MAINIP + "_" + mServer.mIndex);
            mMainIp.setOnPreferenceChangeListener(this);

            mMainPort = (EditTextPreference) screen.findPreference(KEY_MAINPORT);
            mMainPort.setKey(KEY_MAINPORT + "_" + mServer.mIndex);
            mMainPort.setOnPreferenceChangeListener(this);

            mBakIp = (EditTextPreference) screen.findPreference(KEY_BAKIP);
            mBakIp.setKey(KEY_BAKIP + "_" + mServer.mIndex);
            mBakIp.setOnPreferenceChangeListener(this);

            mBakPort = (EditTextPreference) screen.findPreference(KEY_BAKPORT);
            mBakPort.setKey(KEY_BAKPORT + "_" + mServer.mIndex);
            mBakPort.setOnPreferenceChangeListener(this);

            mEnable.setChecked(mServer.mEnable);

            // Copies the record's addresses and ports into the fields before the user sees them.
            updateMainIp();
            updateMainPort();
            updateBakIp();
            updateBakPort();
        }

        static final String KEY_ENABLE = "key_server_enable";
        static final String KEY_MAINIP = "key_server_mainip";
        static final String KEY_MAINPORT = "key_server_mainport";
        static final String KEY_BAKIP = "key_server_bakip";
        static final String KEY_BAKPORT = "key_server_bakport";


        /**
         * Sets the text shown in the edit dialog and the summary under the title to the same
         * value.
         */
        void updateMainIp(){
            mMainIp.setText(mServer.mMainIp);
            mMainIp.setSummary(mServer.mMainIp);
        }

        void updateMainPort(){
            // Ports are held as ints and shown as their decimal text, for example 8080 becomes
            // "8080".
            mMainPort.setText(String.valueOf(mServer.mMainPort));
            mMainPort.setSummary(String.valueOf(mServer.mMainPort));
        }

        void updateBakIp(){
            mBakIp.setText(mServer.mBakIp);
            mBakIp.setSummary(mServer.mBakIp);
        }

        void updateBakPort(){
            mBakPort.setText(String.valueOf(mServer.mBakPort));
            mBakPort.setSummary(String.valueOf(mServer.mBakPort));
        }

        /**
         * Chooses the record field by key prefix and writes the new value into it. Port text is
         * parsed, so "9000" stores 9000, while "abc" throws and the edit is refused. The switch
         * branch does not refresh a summary because the switch shows its own state.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            try {
                String key = preference.getKey();
                if(key.startsWith(KEY_ENABLE)){
                    mServer.mEnable = (Boolean) value;
                }else if(key.startsWith(KEY_MAINIP)){
                    mServer.mMainIp = (String) value;
                    updateMainIp();
                }else if(key.startsWith(KEY_MAINPORT)){
                    mServer.mMainPort = Integer.parseInt((String) value);
                    updateMainPort();
                }else if(key.startsWith(KEY_BAKIP)){
                    mServer.mBakIp = (String) value;
                    updateBakIp();
                }else if(key.startsWith(KEY_BAKPORT)){
                    mServer.mBakPort = Integer.parseInt((String) value);
                    updateBakPort();
                }
                // Any accepted change marks the record, including a key that matched no branch.
                mServer.isChanged = true;
                return true;
            } catch (NumberFormatException e) {
                // Text that is not a number is refused, and the preference keeps its value.
                return false;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whatever this resource adds is removed once onGetSettingsInfo clears the screen.
        addPreferencesFromResource(R.xml.pref_mdvr_rsbase);
     }

    @Override
    public void onGetSettingsInfo(SettingBase base) {
        if (base != null){
            ServerSetting setting = (ServerSetting)base;
            // Clearing first keeps repeated calls from stacking duplicate server sub-screens.
            getPreferenceScreen().removeAll();
            // Always builds two entries, so mServers must hold at least two servers.
            for(int i = 0; i < 2; i++){
                    // The object is not stored; it stays reachable because it is registered as the
                    // listener of its own preferences.
                    new ServerPref(setting.mServers.get(i));
            }
        }
    }

    @Override
    public void initSettingBase() {
        // Supplies the ServerSetting instance that the base class holds in mSettingBase.
        mSettingBase = new ServerSetting();
    }
}
