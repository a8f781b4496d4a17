/*
 * Stands in for com.quickblox.chat.exception.QBChatException of the QuickBlox Android SDK (not
 * served): the error type of QBMessageListener.processError, which the stand-in never calls.
 */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

	public QBChatException(String message) {
		super(message);
	}
}
