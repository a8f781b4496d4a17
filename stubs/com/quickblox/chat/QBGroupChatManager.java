/*
 * Stands in for com.quickblox.chat.QBGroupChatManager of the QuickBlox Android SDK (not served):
 * makes group room chats by jid and hands room messages to the joined one.
 */
package com.quickblox.chat;

import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QBGroupChatManager {

	private final QBChatService mService;
	private final Map<String, QBGroupChat> mJoinedChats = new ConcurrentHashMap<String, QBGroupChat>();

	QBGroupChatManager(QBChatService service) {
		this.mService = service;
	}

	/** A new, not yet joined chat for the room. */
	public QBGroupChat createGroupChat(String roomJid) {
		return new QBGroupChat(this.mService, roomJid);
	}

	void joined(QBGroupChat chat) {
		this.mJoinedChats.put(chat.getJid(), chat);
	}

	void left(QBGroupChat chat) {
		this.mJoinedChats.remove(chat.getJid(), chat);
	}

	/** On the main thread: hands a room message to the joined chat of that room, if any. */
	void deliver(String roomJid, QBChatMessage message) {
		QBGroupChat chat = this.mJoinedChats.get(roomJid);
		if (null != chat) {
			chat.deliver(message);
		}
	}

	void clear() {
		this.mJoinedChats.clear();
	}
}
