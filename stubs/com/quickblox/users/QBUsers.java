/*
 * Stands in for com.quickblox.users.QBUsers of the QuickBlox Android SDK (not served): sign-up
 * (unique login, the server gives the id), sign-in (checks the password) and sign-out against the
 * chat server replacement (POST /users/signup, /users/signin, /users/signout).
 */
package com.quickblox.users;

import com.quickblox.core.LoopbackClient;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.model.QBUser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {

	/** onSuccess(user with its new id, bundle) on the main thread; a taken login gives onError. */
	public static void signUp(final QBUser user, final QBEntityCallbackImpl<QBUser> callback) {
		final Map<String, Object> body = new HashMap<String, Object>();
		body.put("login", user.getLogin());
		body.put("password", user.getPassword());
		body.put("full_name", (null != user.getFullName()) ? user.getFullName() : "");
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = LoopbackClient.post("/users/signup", body);
					LoopbackClient.deliverResult(callback, userFrom(answer.getJSONObject("user")));
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	/** onSuccess(user with id and login, bundle) on the main thread; a wrong password gives onError. */
	public static void signIn(final QBUser user, final QBEntityCallbackImpl<QBUser> callback) {
		final Map<String, Object> body = new HashMap<String, Object>();
		body.put("login", user.getLogin());
		body.put("password", user.getPassword());
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = LoopbackClient.post("/users/signin", body);
					LoopbackClient.deliverResult(callback, userFrom(answer.getJSONObject("user")));
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	/** onSuccess() on the main thread. */
	public static void signOut(final QBEntityCallbackImpl<Void> callback) {
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					LoopbackClient.post("/users/signout", new HashMap<String, Object>());
					LoopbackClient.deliverSuccess(callback);
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	private static QBUser userFrom(JSONObject json) {
		QBUser user = new QBUser();
		user.setId(json.optInt("id"));
		user.setLogin(json.optString("login"));
		user.setFullName(json.optString("full_name"));
		return user;
	}
}
