/*
 * Stands in for com.quickblox.chat.QBGroupChat of the QuickBlox Android SDK (not served): a group
 * room by jid on the chat server replacement. join gives no backlog; a message sent to the room
 * reaches every occupant, the sender included; leave ends the occupancy.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LoopbackClient;
import com.quickblox.core.QBEntityCallbackImpl;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBGroupChat extends QBChat {

	private final String mJid;
	private final List<QBMessageListener<QBChat>> mListeners = new CopyOnWriteArrayList<QBMessageListener<QBChat>>();

	QBGroupChat(QBChatService service, String jid) {
		super(service);
		this.mJid = jid;
	}

	/** Joins in the background, then onSuccess() on the main thread. The history asked for is not sent. */
	public void join(DiscussionHistory history, final QBEntityCallbackImpl<?> callback) {
		final String connection = this.mService.getConnectionToken();
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					if (null == connection) {
						throw new SmackException.NotConnectedException();
					}
					LoopbackClient.post("/chat/room/join", QBGroupChat.this.body(connection));
					LoopbackClient.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							QBGroupChat.this.mService.getGroupChatManager().joined(QBGroupChat.this);
							callback.onSuccess();
						}
					});
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}

	public void addMessageListener(QBMessageListener<QBChat> listener) {
		this.mListeners.add(listener);
	}

	/**
	 * Synchronous; NotConnectedException when not logged into chat or the server can't be reached,
	 * IllegalStateException when the room was not joined.
	 */
	public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
		Map<String, Object> body = this.body(this.requireConnection());
		body.put("message", message.toJson());
		this.call("/chat/room/message", body);
	}

	public void leave() throws XMPPException, SmackException.NotConnectedException {
		this.call("/chat/room/leave", this.body(this.requireConnection()));
		this.mService.getGroupChatManager().left(this);
	}

	String getJid() {
		return this.mJid;
	}

	void deliver(QBChatMessage message) {
		for (QBMessageListener<QBChat> listener : this.mListeners) {
			listener.processMessage(this, message);
		}
	}

	private String requireConnection() throws SmackException.NotConnectedException {
		String connection = this.mService.getConnectionToken();
		if (null == connection) {
			throw new SmackException.NotConnectedException();
		}
		return connection;
	}

	private Map<String, Object> body(String connection) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("connection", connection);
		body.put("jid", this.mJid);
		return body;
	}

	private void call(String path, Map<String, Object> body) throws SmackException.NotConnectedException {
		try {
			LoopbackClient.post(path, body);
		} catch (LoopbackClient.ServerException e) {
			if (e.getStatus() == 403) {
				throw new IllegalStateException("not joined to " + this.mJid);
			}
			SmackException.NotConnectedException notConnected = new SmackException.NotConnectedException();
			notConnected.initCause(e);
			throw notConnected;
		} catch (Exception e) {
			SmackException.NotConnectedException notConnected = new SmackException.NotConnectedException();
			notConnected.initCause(e);
			throw notConnected;
		}
	}
}
