/*
 * Preference screen for editing the current user's profile. onCreate loads the preference XML,
 * looks up each field by its string-resource key and fills it from the User that AppManager holds,
 * setting each summary to the shown value. While the fragment is resumed, preference changes
 * refresh their summaries. On submit, validateAndUpdateUserProfile copies the fields into a new
 * User and hands it to AppManager. The outcome arrives later as a local broadcast, which a
 * receiver registered from onCreate to onDestroy turns into a toast.
 */
package com.talmedor.edutube.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.PreferenceUtils;
import com.talmedor.edutube.utils.DatePickerPreference;

import java.util.List;
import java.util.Locale;

public class ProfileDetailsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final static String DEBUG_TAG = ProfileDetailsFragment.class.getSimpleName();

    private PreferenceCategory mBasicProfilePrefCat;
    private PreferenceCategory mDetailsPrefCat;

    private EditTextPreference mUsernamePref;
    private EditTextPreference mFirstNamePref;
    private EditTextPreference mLastNamePref;
    private ListPreference mGenderPref;
    private DatePickerPreference mDateOfBirthPref;
    private ListPreference mCountryPref;
    private ListPreference mMaritalPref;
    private ListPreference mEducationPref;

    private IntentFilter mMessageFilter;
    private MessageReceiver mMessageReceiver;

    private User mCurrentUser;

    // Constuctor -----------------------------------------
    public ProfileDetailsFragment() {
        super();
    }

    // Methods ---------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(DEBUG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(DEBUG_TAG, "onCreate");

        // Must run before the findPreference calls below, which return null for keys not in this
        // XML.
        addPreferencesFromResource(R.xml.edit_profile);

        mBasicProfilePrefCat = (PreferenceCategory) findPreference(getString(R.string.PROFILE_DETAILS_KEY_SECTION_BASIC_PROFILE));
        mDetailsPrefCat = (PreferenceCategory)findPreference(getString(R.string.PROFILE_DETAILS_KEY_SECTION_DETAILS));

        mUsernamePref = (EditTextPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_USERNAME));
        mFirstNamePref = (EditTextPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_FIRST_NAME));
        mLastNamePref = (EditTextPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_LAST_NAME));
        mGenderPref = (ListPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_GENDER));
        mDateOfBirthPref = (DatePickerPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH));
        mCountryPref = (ListPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_COUNTRY));
        mMaritalPref = (ListPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS));
        mEducationPref = (ListPreference)findPreference(getString(R.string.PROFILE_DETAILS_KEY_EDUCATION));


        // Every setup method below reads this user and its details, so it must be loaded first and
        // must be non-null.
        mCurrentUser = AppManager.getInstance(getActivity()).getCurrentUser();

        setupUsernamePref();
        setupFirstNamePref();
        setupLastNamePref();
        setupGenderPref();
        setupDateOfBirthPref();

        setupCountryPref();

        setupMaritalPref();
        setupEducationPref();

        // Registered here and unregistered in onDestroy, so the update result is received even
        // while the fragment is paused.
        mMessageReceiver = new MessageReceiver();
        mMessageFilter = new IntentFilter();
        mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DETAILS_DID_UPDATE");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, mMessageFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.v(DEBUG_TAG, "onCreateView");

        ListView list = (ListView)view.findViewById(android.R.id.list);
        // Removes the list's default padding so rows run edge to edge.
        list.setPadding(0,0,0,0);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(DEBUG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(DEBUG_TAG, "onResume");

        // Registered only between onResume and onPause, so changes made while paused do not update
        // summaries.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(DEBUG_TAG, "onPause");

        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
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
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
        Log.d(DEBUG_TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(DEBUG_TAG, "onDetach");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A key with no matching preference gives null, which matches neither branch and is
        // skipped.
        Preference pref = findPreference(key);

        if (pref instanceof  ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            // Shows the human-readable entry, not the stored value; that is null when the value
            // matches no entry.
            pref.setSummary(listPref.getEntry());
        } else if (pref instanceof android.preference.EditTextPreference) {
            EditTextPreference editTextPreference = (android.preference.EditTextPreference)pref;
            pref.setSummary(editTextPreference.getText());
        }
    }

    /**
     * Aside from mapping a missing list selection to an empty string, no field is checked; the
     * collected values are sent as they are.
     */
    public void validateAndUpdateUserProfile() {
        String username = mUsernamePref.getText();
        String firstName = mFirstNamePref.getText();
        String lastName = mLastNamePref.getText();

        String gender = "";
        // For list preferences the entry label is sent, not the entry value; nothing selected
        // gives an empty string.
        if (mGenderPref.getEntry() != null) {
            gender = mGenderPref.getEntry().toString();
        }

        String dob = mDateOfBirthPref.getDateString();

        String country = "";
        if (mCountryPref.getEntry() != null) {
            country = mCountryPref.getEntry().toString();
        }

        String maritalStatus = "";
        if (mMaritalPref.getEntry() != null) {
            maritalStatus = mMaritalPref.getEntry().toString();
        }

        String education = "";
        if (mEducationPref.getEntry() != null) {
            education = mEducationPref.getEntry().toString();
        }
        UserDetails userDetails = new UserDetails();

        userDetails.setFirstName(firstName);
        userDetails.setLastName(lastName);
        userDetails.setGender(gender);
        userDetails.setDateOfBirth(dob);
        userDetails.setCountry(country);
        userDetails.setMaritalStatus(maritalStatus);
        userDetails.setEducation(education);

        User user = new User();
        user.setUsername(username);
        user.setDetails(userDetails);

        // Returns without a result; success or failure comes back later through MessageReceiver.
        AppManager.getInstance(getActivity()).updateUserDetails(user);
    }

    private void initSettingValues(Preference pref) {
        // Walks categories recursively so every nested preference gets its summary set.
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory prefCategory = (PreferenceCategory) pref;
            for (int i = 0; i < prefCategory.getPreferenceCount(); i++) {
                initSettingValues(prefCategory.getPreference(i));
            }
        } else {
            if (pref instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference)pref;
                pref.setSummary(editTextPref.getText());
            } else if (pref instanceof SwitchPreference) {
                SwitchPreference switchPref = (SwitchPreference)pref;
            } else if (pref instanceof ListPreference) {
                ListPreference listPref = (ListPreference)pref;
                pref.setSummary(listPref.getEntry());
            }
        }
    }

    private void setupUsernamePref() {
        mUsernamePref.setText(mCurrentUser.getUsername());
        mUsernamePref.setSummary(mUsernamePref.getText());
    }

    private void setupFirstNamePref() {
        mFirstNamePref.setText(mCurrentUser.getDetails().getFirstName());
        mFirstNamePref.setSummary(mFirstNamePref.getText());
    }

    private void setupLastNamePref() {
        mLastNamePref.setText(mCurrentUser.getDetails().getLastName());
        mLastNamePref.setSummary(mLastNamePref.getText());
    }

    private void setupGenderPref() {
        if (mCurrentUser.getDetails().getGender() != null) {
            // Lowercased because ListPreference matches setValue exactly against the entry values;
            // a null gender leaves the preference untouched.
            mGenderPref.setValue(mCurrentUser.getDetails().getGender().toLowerCase(Locale.ENGLISH));
            mGenderPref.setSummary(mGenderPref.getEntry());
        }
    }

    private void setupDateOfBirthPref() {
        mDateOfBirthPref.setDate(mCurrentUser.getDetails().getDateOfBirth());
        mDateOfBirthPref.setSummary(mDateOfBirthPref.getDateString());
    }

    private void setupCountryPref() {
        List<String> countries = AppManager.getInstance(getActivity()).getCountries();
        // The country names serve as both the labels and the values, so the stored country name is
        // the value matched below.
        CharSequence[] csCountries = countries.toArray(new CharSequence[countries.size()]);

        mCountryPref.setEntries(csCountries);
        mCountryPref.setEntryValues(csCountries);
        mCountryPref.setValue(mCurrentUser.getDetails().getCountry());
        // A stored country not in the list leaves getEntry null and the summary empty.
        mCountryPref.setSummary(mCountryPref.getEntry());
    }

    private void setupMaritalPref() {
        // Unlike gender, this assumes a non-null marital status; toLowerCase on null would throw.
        mMaritalPref.setValue(mCurrentUser.getDetails().getMaritalStatus().toLowerCase(Locale.ENGLISH));
        mMaritalPref.setSummary(mMaritalPref.getEntry());
    }

    private void setupEducationPref() {
        // Also assumes a non-null education value before lowercasing.
        mEducationPref.setValue(mCurrentUser.getDetails().getEducation().toLowerCase(Locale.ENGLISH));
        mEducationPref.setSummary(mEducationPref.getEntry());
    }

    private void onUserDetailsUpdated(boolean success) {
        String strKey = (success) ? "PROFILE_DETAILS_UPDATE_SUCCESS" : "PROFILE_DETAILS_UPDATE_FAIL";
        // Looks the message up by key through PreferenceUtils rather than from Android string
        // resources.
        String successMessage = PreferenceUtils.getInstance(getActivity()).getStringValue(strKey);
        Toast.makeText(getActivity(), successMessage, Toast.LENGTH_SHORT).show();
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter already admits only this action; the check guards against any other
            // action being delivered here.
            if (intent.getAction().equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DETAILS_DID_UPDATE")) {
                // A broadcast without the extra counts as a failure and shows the failure message.
                boolean success = intent.getBooleanExtra("success", false);
                onUserDetailsUpdated(success);
            }
        }
    }
}
