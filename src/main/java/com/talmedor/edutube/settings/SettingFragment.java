/*
 * Shows the settings screen from the settings XML, kept in a private shared-preferences file named
 * by a string resource. onCreate registers a local receiver for the login-done broadcast, finds
 * each section and entry by key, fills them through reloadForm, then copies each edit-text entry's
 * text into its summary; onDestroy unregisters the receiver. Tapping register broadcasts a login
 * request, and a later successful login broadcast reruns reloadForm. Clearing the cache waits for
 * a yes/no dialog, then recomputes the size summary.
 */
package com.talmedor.edutube.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talmedor.android.library.BZDevice;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

public class SettingFragment extends PreferenceFragment {

    private static final String DEBUG_TAG = SettingFragment.class.getSimpleName();

    private PreferenceCategory mAccountPrefCat;
    private Preference mUsernamePref;
    private Preference mRegisterPref;

    private PreferenceCategory mNotificationPrefCat;
    private SwitchPreference mReceiveNotificationPref;
    private SwitchPreference mAlertSoundPreference;

    private PreferenceCategory mCachePrefCat;
    private Preference mClearCachePref;

    private PreferenceCategory mAboutPrefCat;
    private Preference mVersionPref;

    /**
     * Created and registered in onCreate; onDestroy unregisters this same instance, so the pair
     * spans create to destroy.
     */
    private MessageReceiver mMessageReceiver;
    private IntentFilter mMessageFilter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DEBUG_TAG, "onCreate");

        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        // Only the login-done action is listened for.
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN");
        LocalBroadcastManager.getInstance(getActivity())
            .registerReceiver(mMessageReceiver, mMessageFilter);

        PreferenceManager prefMgrManager = getPreferenceManager();
        // The name and mode must be set before addPreferencesFromResource so the inflated entries
        // read and save their values in this private file rather than the default one.
        prefMgrManager.setSharedPreferencesName(getString(R.string.APP_PREFS));
        prefMgrManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

        addPreferencesFromResource(R.xml.settings);

        // findPreference gives null for a key absent from the XML; these casts and the setup calls
        // below expect every key present with the matching type.
        mAccountPrefCat = (PreferenceCategory)findPreference(
            getString(R.string.SETTINGS_KEY_SECTION_ACCOUNT));
        mUsernamePref = findPreference(getString(R.string.SETTINGS_KEY_USER_NAME));
        mRegisterPref = findPreference(getString(R.string.SETTINGS_KEY_REGISTER));

        mNotificationPrefCat = (PreferenceCategory)findPreference(
            getString(R.string.SETTINGS_KEY_SECTION_PUSH_NOTIFICATION));
        mReceiveNotificationPref = (SwitchPreference)findPreference(
            getString(R.string.SETTINGS_KEY_NOTIFICATION));
        mAlertSoundPreference = (SwitchPreference)findPreference(
            getString(R.string.SETTINGS_KEY_NOTIFICATION_SOUND));

        mCachePrefCat = (PreferenceCategory)findPreference(
            getString(R.string.SETTINGS_KEY_SECTION_DATA_CACHE));
        mClearCachePref = findPreference(getString(R.string.SETTINGS_KEY_CLEAR_CACHE));

        mAboutPrefCat = (PreferenceCategory)findPreference(
            getString(R.string.SETTINGS_KEY_SECTION_ABOUT));
        mVersionPref = findPreference(getString(R.string.SETTINGS_KEY_VERSION));

        // Must follow all the lookups above, since each setup method works on the fields they
        // fill.
        reloadForm();

        // Iterate through all settings to initialize their values.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            // Only top-level entries are walked here; initSettingValues descends into categories.
            initSettingValues(getPreferenceScreen().getPreference(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.d(DEBUG_TAG, "onCreateView");

        // android.R.id.list is the ListView in PreferenceFragment's layout; its padding is zeroed
        // so rows reach the edges.
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setPadding(0, 0, 0, 0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(DEBUG_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(DEBUG_TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(DEBUG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
        // Unregisters the receiver added in onCreate; the activity is still attached here because
        // onDetach comes later.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    /**
     * Walks depth-first: categories are only descended into, never given a summary, and only
     * EditTextPreference leaves get their stored text as summary; any other type is left as is.
     */
    private void initSettingValues(Preference preference) {
        if (preference instanceof PreferenceCategory) {
            // Iterate through all categories and settings to initialize values.
            PreferenceCategory preferenceCategory = (PreferenceCategory)preference;
            for (int i = 0; i < preferenceCategory.getPreferenceCount(); i++) {
                initSettingValues(preferenceCategory.getPreference(i));
            }
            return;
        }

        // Set value text.
        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            preference.setSummary(editTextPreference.getText());
        }
    }

    /**
     * Runs from onCreate and again after each successful login, so each step must work when
     * repeated: listeners are replaced, the register entry is added or removed by state, and the
     * summaries are reread.
     */
    private void reloadForm() {
        setupUsernameButton();
        setupRegisterButton();

        setupSubripButton();
        setupReceiveNotificationSwitch();
        setupNotificationSoundSwitch();
        setupClearCacheButton();
        setupFaqButton();
        setupTutorialButton();
        setupRateThisAppButton();
        setupVersionButton();

        setupLogoutButton();
    }

    private void setupUsernameButton() {
        AppManager appManager = AppManager.getInstance(getActivity());
        User currentUser = appManager.getCurrentUser();
        // With no current user the summary is set to an empty string rather than kept at its last
        // value.
        String summary = currentUser != null ? currentUser.getUsername() : "";

        mUsernamePref.setSummary(summary);
    }

    private void setupRegisterButton() {
        // Each rerun of reloadForm replaces this listener with a new one.
        mRegisterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setAction("com.talmedor.edutube.BROADCAST_MSG_REQUEST_USER_LOGIN");
                intent.putExtra("dataObject", false);
                intent.putExtra("dataObjectSecond", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // Returning false lets the framework go on with its own click handling after the
                // broadcast.
                return false;
            }
        });

        // Login type 0 keeps the register entry visible.
        User currentUser = AppManager.getInstance(getActivity()).getCurrentUser();
        // The entry is removed only for a logged-in user whose type is not guest; with no user or
        // a guest user it is added back. Example: a guest logs in with another type, the login
        // broadcast reruns reloadForm, and the entry is removed.
        if (currentUser != null && currentUser.getLoginType() != User.LOGIN_TYPE_GUEST) {
            mAccountPrefCat.removePreference(mRegisterPref);
        }
        else {
            mAccountPrefCat.addPreference(mRegisterPref);
        }
    }

    private void setupSubripButton() {
    }

    private void setupReceiveNotificationSwitch() {
        mReceiveNotificationPref.setOnPreferenceChangeListener(
            new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the switch's proposed Boolean state.
                    boolean receive = (Boolean)newValue;
                    if (receive) {
                        // Only switching on calls registerGcmIfNeeded; switching off does nothing
                        // here but let the value be saved.
                        AppManager.getInstance(getActivity()).registerGcmIfNeeded(true);
                    }

                    // Returning true accepts the change, so the switch keeps and stores the new
                    // value.
                    return true;
                }
            });
    }

    private void setupNotificationSoundSwitch() {
    }

    private void setupClearCacheButton() {
        AppManager appManager = AppManager.getInstance(getActivity());
        String sizeString = appManager.calculateCacheSize();
        mClearCachePref.setSummary(sizeString);
        mClearCachePref.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    confirmClearCache();
                    // The cache is not cleared here; that waits for the dialog's answer.
                    return false;
                }
            });
    }

    private void setupFaqButton() {
    }

    private void setupTutorialButton() {
    }

    private void setupRateThisAppButton() {
    }

    private void setupVersionButton() {
        String version = BZDevice.getAppVersionString(getActivity(), "%s");
        mVersionPref.setSummary(version);
    }

    private void setupLogoutButton() {
    }

    private void confirmClearCache() {
        String message = getString(R.string.SETTINGS_CONFIRM_CLEAR_CACHE);
        String confirm = getString(R.string.COMMON_YES);
        String cancel = getString(R.string.COMMON_NO);

        DialogUtils.showDialog(
            getActivity(),
            null,
            message,
            confirm,
            cancel,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button clears; any other button leaves the cache
                    // untouched.
                    if (which  == DialogInterface.BUTTON_POSITIVE) {
                        clearCache();
                    }
                }
            });
    }

    private void clearCache() {
        // The size is recomputed after clearing so the summary shows what remains.
        AppManager.getInstance(getActivity()).clearCache();

        String sizeString = AppManager.getInstance(getActivity()).calculateCacheSize();
        // String.valueOf turns a null size into the text "null" instead of passing null.
        mClearCachePref.setSummary(String.valueOf(sizeString));
    }

    private void onUserLoggedIn(boolean success) {
        Log.d(DEBUG_TAG, "onUserLoggedIn: " + success);

        // A failed login leaves the form as it was.
        if (success) {
            reloadForm();
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DID_LOGIN")) {
                // A missing success extra counts as a failed login.
                boolean success = intent.getBooleanExtra("success", false);
                onUserLoggedIn(success);
            }
        }
    }

}
