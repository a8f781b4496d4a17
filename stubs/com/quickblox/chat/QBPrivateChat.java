/*
 * Stands in for com.quickblox.chat.QBPrivateChat of the QuickBlox Android SDK (not served): the
 * one-to-one chat with a chat user. Sending goes synchronously to the chat server replacement
 * (POST /chat/message), addressed to this chat's participant; incoming messages from that user go
 * to the chat's listener.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LoopbackClient;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.HashMap;
import java.util.Map;

public class QBPrivateChat extends QBChat {

	private final int mParticipantId;
	private final QBMessageListener<QBChat> mListener;

	QBPrivateChat(QBChatService service, int participantId, QBMessageListener<QBChat> listener) {
		super(service);
		this.mParticipantId = participantId;
		this.mListener = listener;
	}

	/** Synchronous; NotConnectedException when not logged into chat or the server can't be reached. */
	public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
		String connection = this.mService.getConnectionToken();
		if (null == connection) {
			throw new SmackException.NotConnectedException();
		}
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("connection", connection);
		body.put("recipient_id", this.mParticipantId);
		body.put("message", message.toJson());
		try {
			LoopbackClient.post("/chat/message", body);
		} catch (Exception e) {
			SmackException.NotConnectedException notConnected = new SmackException.NotConnectedException();
			notConnected.initCause(e);
			throw notConnected;
		}
	}

	void deliver(QBChatMessage message) {
		if (null != this.mListener) {
			this.mListener.processMessage(this, message);
		}
	}
}
