/*
 * Holds everything one chat list cell shows: the chat target, two integer message codes, the
 * sending time and message text as strings, and a read flag. Fields start as null, zero, empty
 * strings and false. The read flag can be set and read either as a boolean or as an int.
 */
package com.talmedor.edutube.chat;

/*

    This class contains all the information for a chat list view cell.

 */

public class ChatCellData {
    public static final String DEBUG_TAG =  ChatCellData.class.getSimpleName();

    // This is required for accessing chat_last_message view
    public static final String CHAT_VIEW_NAME = "chat_last_message_view";

    // This is required for accessing group_chat_last_message view
    public static final String GROUP_VIEW_NAME = "group_chat_last_message_view";

    private ChatTarget mChatTarget = null;
    private int mMsgType = 0;
    private int mMsgSendType = 0;
    private String mSendingTime = "";
    private String mMsgText = "";
    private boolean mRead = false;

    public ChatTarget getChatTarget() {
        return mChatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.mChatTarget = chatTarget;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }

    public int getMsgSendType() {
        return mMsgSendType;
    }

    public void setMsgSendType(int mMsgSendType) {
        this.mMsgSendType = mMsgSendType;
    }

    public String getSendingTime() {
        return mSendingTime;
    }

    public void setSendingTime(String mSendingTime) {
        this.mSendingTime = mSendingTime;
    }

    public String getMsgText() {
        return mMsgText;
    }

    public void setMsgText(String mMsgText) {
        this.mMsgText = mMsgText;
    }

    public boolean isRead() {
        return mRead;
    }

    public int isReadIntValue() {
        return mRead ? 1 : 0;

    }
    public void setRead(boolean mRead) {
        this.mRead = mRead;
    }

    /**
     * Any nonzero value counts as read, so 1, 2 and -1 all become true. isReadIntValue then gives
     * back only 0 or 1, so 2 stored and read again comes out as 1.
     */
    public void setRead(int mRead) {
        this.mRead = mRead == 0 ? false : true;
    }
}
