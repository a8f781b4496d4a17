/*
 * Edits the signed-in user's details through ProfileDetailsActivity, reached by the own profile's
 * header edit button. The details are a PreferenceFragment: the username is typed through its row
 * dialog as a user would, while the other values are set on the preferences directly. The header's
 * Submit then sends them. The outcome is read back three ways: the success or failure toast, the
 * current User object, and the server's user sync answer, which is fetched with the user's id and
 * access token.
 */
package com.talmedor.edutube.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.utils.DatePickerPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Editing my details from my profile. */
public class ProfileDetailsTest extends AppTestCase {

	@Test
	public void editedDetailsAreSentKeptAndConfirmed() throws Exception {
		signIn("alice@example.com", "alice2024");
		PreferenceFragment form = openDetailsFromProfile();
		// The summaries show user 1's seed details before any edit.
		assertEquals("Alice", summary(form, R.string.PROFILE_DETAILS_KEY_USERNAME));
		assertEquals("Wong", summary(form, R.string.PROFILE_DETAILS_KEY_LAST_NAME));
		assertEquals("Female", summary(form, R.string.PROFILE_DETAILS_KEY_GENDER));
		assertEquals("1995-04-12", summary(form, R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH));
		assertEquals("Hong Kong SAR China", summary(form, R.string.PROFILE_DETAILS_KEY_COUNTRY));
		assertEquals("Single", summary(form, R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS));
		assertEquals("University", summary(form, R.string.PROFILE_DETAILS_KEY_EDUCATION));

		// Only the username goes through the dialog path; the other setters below skip the UI.
		typeInRowDialog(form, R.string.PROFILE_DETAILS_KEY_USERNAME, "Ali");
		((EditTextPreference) pref(form, R.string.PROFILE_DETAILS_KEY_FIRST_NAME)).setText("Alicia");
		((ListPreference) pref(form, R.string.PROFILE_DETAILS_KEY_COUNTRY)).setValue("Japan");
		((ListPreference) pref(form, R.string.PROFILE_DETAILS_KEY_MARITAL_STATUS)).setValue("married");
		((DatePickerPreference) pref(form, R.string.PROFILE_DETAILS_KEY_DATE_OF_BIRTH)).setDate("1996-05-13");
		submit(form);
		waitForToast(form.getString(R.string.PROFILE_DETAILS_UPDATE_SUCCESS));

		User user = AppManager.getInstance(mContext).getCurrentUser();
		assertEquals("Ali", user.getUsername());
		assertEquals("Alicia", user.getDetails().getFirstName());
		JSONObject kept = serverUserSync(user);
		assertEquals("Ali", kept.getString(User.COL_USERNAME));
		JSONObject details = kept.getJSONObject(User.KEY_DETAILS);
		assertEquals("Alicia", details.getString(UserDetails.KEY_FIRST_NAME));
		// Fields not edited must come back unchanged.
		assertEquals("Wong", details.getString(UserDetails.KEY_LAST_NAME));
		assertEquals("Female", details.getString(UserDetails.KEY_GENDER));
		assertEquals("1996-05-13", details.getString(UserDetails.KEY_DATE_OF_BIRTH));
		assertEquals("Japan", details.getString(UserDetails.KEY_COUNTRY));
		assertEquals("Married", details.getString(UserDetails.KEY_MARITAL_STATUS));
		assertEquals("University", details.getString(UserDetails.KEY_EDUCATION));
	}

	@Test
	public void aRefusedUpdateShowsTheFailureAndKeepsMyDetails() throws Exception {
		User user = signIn("bob@example.com", "bob12345");
		PreferenceFragment form = openDetailsFromProfile();
		((EditTextPreference) pref(form, R.string.PROFILE_DETAILS_KEY_USERNAME)).setText("Robert");
		// The real token is kept so the server can be asked afterwards; the bad token makes the
		// server refuse the update.
		String token = user.getAccessToken();
		user.setAccessToken("expired");
		submit(form);
		waitForToast(form.getString(R.string.PROFILE_DETAILS_UPDATE_FAIL));

		// A refused update must leave the local username unchanged.
		assertEquals("Bob", user.getUsername());
		user.setAccessToken(token);
		// The token is restored first so that the sync request itself is accepted.
		assertEquals("Bob", serverUserSync(user).getString(User.COL_USERNAME));
	}

	/** My profile's header edit button opens the details form. */
	private PreferenceFragment openDetailsFromProfile() {
		Intent intent = new Intent(mContext, ProfileActivity.class);
		intent.putExtra(ProfileActivity.INTENT_KEY_CURRENT_USER, (Parcelable) AppManager.getInstance(mContext).getCurrentUser());
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible().get();
		// On the own profile the header's right button is the edit button.
		profile.findViewById(R.id.header_button_right).performClick();
		ProfileDetailsActivity details = Robolectric.buildActivity(ProfileDetailsActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().visible().get();
		return (PreferenceFragment) details.getFragmentManager().findFragmentById(R.id.profile_detail_fragment);
	}

	/** Taps the row, types into its dialog's field and presses OK, as a user does. */
	private static void typeInRowDialog(PreferenceFragment form, int keyResId, String text) {
		ListView list = (ListView) form.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by Preference identity; the matching row's click opens that
			// preference's dialog.
			if (list.getAdapter().getItem(i) == pref(form, keyResId)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted to the main thread by the OK click runs here, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The details header's right button (Submit). */
	private static void submit(PreferenceFragment form) {
		form.getActivity().findViewById(R.id.header_button_right).performClick();
	}

	private static android.preference.Preference pref(PreferenceFragment form, int keyResId) {
		// Preference keys are stored as string resources, so the key is resolved first.
		return form.findPreference(form.getString(keyResId));
	}

	private static String summary(PreferenceFragment form, int keyResId) {
		// String.valueOf turns a null summary into "null" rather than throwing.
		return String.valueOf(pref(form, keyResId).getSummary());
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The server's user sync answer for the user: what it kept. */
	private JSONObject serverUserSync(User user) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(ApiConstant.KEY_USER_ID, String.valueOf(user.getUserId()));
		// The token is read at call time, so the caller controls which token is sent.
		params.put(ApiConstant.KEY_ACCESS_TOKEN, user.getAccessToken());
		InputStream in = new URL(AppManager.getInstance(mContext).getApiUrlString(ApiConstant.PATH_USER_SYNC, params)).openStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// The answer must be one JSON object; anything else throws a JSONException.
		return new JSONObject(answer);
	}
}
