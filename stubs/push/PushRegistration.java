// Stand-in for the push messaging registration service (the device's push registration id): no
// push library is referenced by the app. It hands out one registration id per install, a random id
// kept in the app's preferences.
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushRegistration {

	private static final String PREFS_NAME = "push_registration";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private PushRegistration() {
	}

	/**
	 * The same id on every call until the app's data is cleared.
	 */
	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
		if (null == registrationId) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		return registrationId;
	}
}
