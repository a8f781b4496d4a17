package com.talmedor.edutube.celebrity;

/**
 * Plain holder for a chat room: its id, the id of the celebrity it belongs to, a title and an
 * active flag, with getters and setters only.
 */
public class Chatroom {
	private int mChatRoomId;
	private int mCelebrityId;
	private String mTitle;
	private boolean mActive;
	
	public int getChatRoomId() {
		return mChatRoomId;
	}
	public void setChatRoomId(int chatRoomId) {
		mChatRoomId = chatRoomId;
	}
	public int getCelebrityId() {
		return mCelebrityId;
	}
	public void setCelebrityId(int celebrityId) {
		mCelebrityId = celebrityId;
	}
	
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title;
	}
	public boolean isActive() {
		return mActive;
	}
	public void setActive(boolean isActive) {
		mActive = isActive;
	}
}
