/*
 * Stands in for com.quickblox.chat.model.QBAttachment of the QuickBlox Android SDK (not served): an
 * attachment of a chat message (type "photo" and the blob id), passed through the chat server.
 */
package com.quickblox.chat.model;

public class QBAttachment {

	final String mType;
	String mId;

	public QBAttachment(String type) {
		this.mType = type;
	}

	public void setId(String id) {
		this.mId = id;
	}
}
