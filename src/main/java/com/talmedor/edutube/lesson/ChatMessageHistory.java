/*
 * Bundles a send date, a list of chat messages and a load-more flag; the date and the list stay
 * null until their setters run.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.chat.ChatMessage;

import java.util.List;

public class ChatMessageHistory {
	private boolean mLoadMoreSection;
	private String mSendDate;
	private List<ChatMessage> mMessages;
	
	public boolean isLoadMoreSection() {
		return mLoadMoreSection;
	}
	public void setLoadMoreSection(boolean loadMoreSection) {
		this.mLoadMoreSection = loadMoreSection;
	}
	
	public String getSendDate() {
		return mSendDate;
	}
	public void setSendDate(String sendDate) {
		this.mSendDate = sendDate;
	}
	public List<ChatMessage> getMessages() {
		return mMessages;
	}
	public void setMessages(List<ChatMessage> messages) {
		this.mMessages = messages;
	}
}
