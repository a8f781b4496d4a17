/*
 * Stands in for com.quickblox.chat.listeners.QBMessageListener of the QuickBlox Android SDK (not
 * served): receives a chat's incoming messages, on the main thread.
 */
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {

	public void processMessage(T chat, QBChatMessage message);

	public void processError(T chat, QBChatException exception, QBChatMessage message);

	public void processMessageDelivered(T chat, String messageId);

	public void processMessageRead(T chat, String messageId);
}
