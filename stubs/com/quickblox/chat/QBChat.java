/*
 * Stands in for com.quickblox.chat.QBChat of the QuickBlox Android SDK (not served): the common
 * type of QBPrivateChat and QBGroupChat that message listeners receive.
 */
package com.quickblox.chat;

public abstract class QBChat {

	final QBChatService mService;

	QBChat(QBChatService service) {
		this.mService = service;
	}
}
