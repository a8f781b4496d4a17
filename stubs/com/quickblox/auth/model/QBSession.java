/*
 * Stands in for com.quickblox.auth.model.QBSession of the QuickBlox Android SDK (not served): a
 * session created by QBAuth.createSession, with the token chat/ChatManager hands to blob downloads.
 */
package com.quickblox.auth.model;

public class QBSession {

	private final String mToken;

	/** Not an SDK member as such: QBAuth builds the session from the server's answer. */
	public QBSession(String token) {
		this.mToken = token;
	}

	public String getToken() {
		return this.mToken;
	}
}
