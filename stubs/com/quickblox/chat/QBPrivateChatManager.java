/*
 * Stands in for com.quickblox.chat.QBPrivateChatManager of the QuickBlox Android SDK (not served):
 * one QBPrivateChat per participant. A message from a user with no chat yet gets a chat created
 * with the listener most recently given to createChat.
 */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QBPrivateChatManager {

	private final QBChatService mService;
	private final Map<Integer, QBPrivateChat> mChats = new ConcurrentHashMap<Integer, QBPrivateChat>();
	private QBMessageListener<QBChat> mLastListener = null;

	QBPrivateChatManager(QBChatService service) {
		this.mService = service;
	}

	/** The chat with that user, or null when none was created. */
	public QBPrivateChat getChat(int participantId) {
		return this.mChats.get(participantId);
	}

	public QBPrivateChat createChat(int participantId, QBMessageListener<QBChat> listener) {
		QBPrivateChat chat = new QBPrivateChat(this.mService, participantId, listener);
		this.mChats.put(participantId, chat);
		this.mLastListener = listener;
		return chat;
	}

	/** On the main thread: hands an incoming message to the chat with its sender. */
	void deliver(QBChatMessage message) {
		Integer senderId = message.getSenderId();
		if (null == senderId) {
			return;
		}
		QBPrivateChat chat = this.mChats.get(senderId);
		if (null == chat) {
			if (null == this.mLastListener) {
				return;
			}
			chat = this.createChat(senderId, this.mLastListener);
		}
		chat.deliver(message);
	}

	void clear() {
		this.mChats.clear();
		this.mLastListener = null;
	}
}
