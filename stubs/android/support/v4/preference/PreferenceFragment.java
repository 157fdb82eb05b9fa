// Stand-in for the support-v4 PreferenceFragment library (android.support.v4.preference), which no
// registry serves: a support Fragment that shows framework preferences in a ListView built in code.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Unlike the framework PreferenceFragment, this shows a plain ListView built in code. It does not
 * restore saved preference state, and it never passes activity results on to the
 * PreferenceManager.
 */
public class PreferenceFragment extends Fragment {
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The PreferenceManager(Activity, int) constructor is hidden.
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            mPreferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        if (mPreferenceScreen != null) {
            mPreferenceScreen.bind(mList);
        }
        return mList;
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTreeClickListener(this);
    }

    /**
     * The framework PreferenceFragment also calls the manager's dispatchActivityStop here; this
     * stub only removes the tree-click listener.
     */
    @Override
    public void onStop() {
        super.onStop();
        setTreeClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialogs of nested screens that are still open.
        invoke("dispatchActivityDestroy", new Class[0]);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method m = PreferenceManager.class.getMethod("inflateFromResource", Context.class, int.class,
                    PreferenceScreen.class);
            mPreferenceScreen = (PreferenceScreen) m.invoke(mPreferenceManager, getActivity(), preferencesResId,
                    mPreferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        invoke("setPreferences", new Class[] { PreferenceScreen.class }, mPreferenceScreen);
        if (mList != null) {
            mPreferenceScreen.bind(mList);
        }
    }

    public Preference findPreference(CharSequence key) {
        return mPreferenceManager == null ? null : mPreferenceManager.findPreference(key);
    }

    /**
     * Called when a preference of the list (or of a nested screen) is clicked. Returns true when
     * the click is handled.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    // The tree click listener interface and its setter are hidden, so a proxy is set by reflection.
    private void setTreeClickListener(final PreferenceFragment fragment) {
        try {
            Class<?> type = Class.forName("android.preference.PreferenceManager$OnPreferenceTreeClickListener");
            Object listener = null;
            if (fragment != null) {
                listener = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("onPreferenceTreeClick")) {
                            return fragment.onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
                        }
                        return method.invoke(fragment, args);
                    }
                });
            }
            invoke("setOnPreferenceTreeClickListener", new Class[] { type }, listener);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(mPreferenceManager, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
