/*
 * Stands in for com.quickblox.auth.QBAuth of the QuickBlox Android SDK (not served): creates and
 * deletes the REST session on the chat server replacement (POST /session, /session/delete). The
 * token of the current session goes with every later call as QB-Token.
 */
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.LoopbackClient;
import com.quickblox.core.QBEntityCallbackImpl;

import org.json.JSONObject;

import java.util.HashMap;

public class QBAuth {

	/** onSuccess(session, bundle) on the main thread. */
	public static void createSession(final QBEntityCallbackImpl<QBSession> callback) {
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = LoopbackClient.post("/session", new HashMap<String, Object>());
					String token = answer.getJSONObject("session").getString("token");
					LoopbackClient.setSessionToken(token);
					LoopbackClient.deliverResult(callback, new QBSession(token));
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	/** onSuccess() on the main thread. */
	public static void deleteSession(final QBEntityCallbackImpl<Void> callback) {
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					LoopbackClient.post("/session/delete", new HashMap<String, Object>());
					LoopbackClient.setSessionToken("");
					LoopbackClient.deliverSuccess(callback);
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}
}
