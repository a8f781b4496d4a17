/*
 * Stands in for com.quickblox.core.QBSettings of the QuickBlox Android SDK (not served): the
 * application credentials. The stand-in keeps them and needs none of them; the server address
 * comes from the system property "quickblox.api.host" (see LoopbackClient).
 */
package com.quickblox.core;

public class QBSettings {

	private static QBSettings sInstance = null;

	private String mApplicationId;
	private String mAuthorizationKey;
	private String mAuthorizationSecret;

	public static QBSettings getInstance() {
		if (null == QBSettings.sInstance) {
			QBSettings.sInstance = new QBSettings();
		}
		return QBSettings.sInstance;
	}

	public QBSettings setApplicationId(String applicationId) {
		this.mApplicationId = applicationId;
		return this;
	}

	public QBSettings setAuthorizationKey(String authorizationKey) {
		this.mAuthorizationKey = authorizationKey;
		return this;
	}

	public QBSettings setAuthorizationSecret(String authorizationSecret) {
		this.mAuthorizationSecret = authorizationSecret;
		return this;
	}
}
