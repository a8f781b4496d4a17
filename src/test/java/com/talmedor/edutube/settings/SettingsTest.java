/*
 * Opens the Settings screen from the side menu of the running app and checks its rows, both with a
 * signed-in user and with no user. openSettings must run first, because it sets mActivity and
 * mSettings, which row, tap and answerClearCache all read. Taps go through the preference list
 * view, and each UI step idles the main looper so that clicks, dialogs and fragment changes finish
 * before the next assertion.
 */
package com.talmedor.edutube.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.text.format.Formatter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talmedor.edutube.AppTestCase;
import com.talmedor.edutube.ContentActivity;
import com.talmedor.edutube.R;
import com.talmedor.edutube.main.ApiConstant;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.user.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import push.PushRegistration;

public class SettingsTest extends AppTestCase {

	/**
	 * Both fields stay null until openSettings runs.
	 */
	private ContentActivity mActivity;
	private SettingFragment mSettings;

	/** Starts the app, lets its start-up downloads finish, and opens Settings from the side menu. */
	private void openSettings() throws Exception {
		mActivity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		final AppManager appManager = AppManager.getInstance(mContext);
		// A one-slot array lets the anonymous condition keep the last size from one poll to the
		// next.
		final String[] size = { "" };
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The wait ends when two reads taken 300 ms apart agree, meaning the cache has
				// stopped growing.
				String before = size[0];
				Thread.sleep(300);
				size[0] = appManager.calculateCacheSize();
				return size[0].equals(before);
			}
		});
		// The left header button opens the side menu, and its settings item shows the fragment.
		mActivity.findViewById(R.id.header_button_left).performClick();
		mActivity.findViewById(R.id.menu_button_settings).performClick();
		// Idling runs the pending fragment transaction, so the fragment can then be found by its
		// class-name tag.
		shadowOf(Looper.getMainLooper()).idle();
		mSettings = (SettingFragment) mActivity.getFragmentManager().findFragmentByTag(SettingFragment.class.getName());
	}

	private Preference row(int keyId) {
		return mSettings.findPreference(mActivity.getString(keyId));
	}

	/** Taps the row of the settings list that shows the preference. */
	private void tap(Preference preference) {
		ListView list = (ListView) mSettings.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are compared by identity, since the adapter holds the preference objects
			// themselves.
			if (adapter.getItem(i) == preference) {
				// The child index is the adapter position minus the first visible position,
				// because a ListView holds children only for the rows it shows.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A preference that is not in the list, such as a removed row, fails the test here.
		throw new AssertionError("no row for " + preference.getKey());
	}

	private void answerClearCache(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog is first checked to be the clear-cache confirmation, and only then is a
		// button pressed.
		assertEquals(mContext.getString(R.string.SETTINGS_CONFIRM_CLEAR_CACHE), shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Name, version, no Register row, notifications on registering the push id (off registering nothing), clear cache after Yes. */
	@Test
	public void settingsOfASignedInUser() throws Exception {
		signIn("alice@example.com", "alice2024");
		openSettings();
		AppManager appManager = AppManager.getInstance(mContext);

		assertEquals("Alice", row(R.string.SETTINGS_KEY_USER_NAME).getSummary());
		assertEquals("1.0", row(R.string.SETTINGS_KEY_VERSION).getSummary());
		assertNull(row(R.string.SETTINGS_KEY_REGISTER));

		SwitchPreference notifications = (SwitchPreference) row(R.string.SETTINGS_KEY_NOTIFICATION);
		// Notifications start on. Turning them off must post no device registration, even after
		// half a second and an idle.
		assertTrue(notifications.isChecked());
		tap(notifications);
		assertFalse(notifications.isChecked());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mApiServer.getLogs(ApiConstant.PATH_REGISTER_DEVICE).isEmpty());
		tap(notifications);
		assertTrue(notifications.isChecked());
		// Turning them back on registers the push id with the API server, together with the user
		// id.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mApiServer.getLogs(ApiConstant.PATH_REGISTER_DEVICE).isEmpty();
			}
		});
		JSONObject registration = mApiServer.getLogs(ApiConstant.PATH_REGISTER_DEVICE).get(0);
		assertEquals(PushRegistration.getRegistrationId(mContext), registration.getString(ApiConstant.KEY_PUSH_TOKEN));
		assertEquals(1, registration.getInt("user_id"));

		Preference clearCache = row(R.string.SETTINGS_KEY_CLEAR_CACHE);
		String size = appManager.calculateCacheSize();
		// The cache holds data after start-up, so clearing it has something to remove.
		assertNotEquals(Formatter.formatFileSize(mContext, 0), size);
		assertEquals(size, clearCache.getSummary());
		tap(clearCache);
		answerClearCache(DialogInterface.BUTTON_NEGATIVE);
		// Answering No leaves the cache size unchanged.
		assertEquals(size, appManager.calculateCacheSize());
		tap(clearCache);
		answerClearCache(DialogInterface.BUTTON_POSITIVE);
		// Answering Yes empties the cache, and the row's summary changes to the zero-size text.
		assertEquals(Formatter.formatFileSize(mContext, 0), clearCache.getSummary());
		assertEquals(Formatter.formatFileSize(mContext, 0), appManager.calculateCacheSize());
	}

	/** Without a signed-in account the Register row shows and opens the login screen, which may be left with back. */
	@Test
	public void registerOnlyWithoutAnAccount() throws Exception {
		openSettings();
		// With no account, starting the app opens the login screen first. That intent is taken
		// here, so the next one comes from the Register row.
		Intent start = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), start.getComponent().getClassName());
		assertEquals("", row(R.string.SETTINGS_KEY_USER_NAME).getSummary());

		tap(row(R.string.SETTINGS_KEY_REGISTER));
		Intent login = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(LoginActivity.INTENT_KEY_ALLOW_BACK_PRESS, false));
	}
}
