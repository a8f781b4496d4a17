/*
 * Stands in for com.quickblox.users.model.QBUser of the QuickBlox Android SDK (not served): a chat
 * user; the id is given by the server at sign-up.
 */
package com.quickblox.users.model;

public class QBUser {

	private Integer mId = null;
	private String mLogin;
	private String mPassword;
	private String mFullName;

	public QBUser() {
	}

	public Integer getId() {
		return this.mId;
	}

	/** Not called by the app: QBUsers fills in the id from the server's answer. */
	public void setId(Integer id) {
		this.mId = id;
	}

	public String getLogin() {
		return this.mLogin;
	}

	public void setLogin(String login) {
		this.mLogin = login;
	}

	/** Not called by the app: read when signing in and logging into chat. */
	public String getPassword() {
		return this.mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	/** Not called by the app: read when signing up. */
	public String getFullName() {
		return this.mFullName;
	}

	public void setFullName(String fullName) {
		this.mFullName = fullName;
	}
}
