/*
 * Stands in for com.quickblox.chat.model.QBDialog of the QuickBlox Android SDK (not served): names
 * the dialog whose saved messages QBChatService.getDialogMessages reads. A lesson room's dialog id
 * is its room jid's part before "@" (see chatserver.ChatServer).
 */
package com.quickblox.chat.model;

public class QBDialog {

	private final String mDialogId;

	public QBDialog(String dialogId) {
		this.mDialogId = dialogId;
	}

	/** Not called by the app: read by QBChatService.getDialogMessages. */
	public String getDialogId() {
		return this.mDialogId;
	}
}
