/*
 * Holds what one row of the chat friend list shows: chat target, message type and send type codes,
 * sending time, message text and a read flag. A fresh object has a null target, zero codes, empty
 * strings and is unread until the setters run.
 */
package com.talmedor.edutube.chat;

/**
 * Class that represents the data displayed in the cell representing
 * a chat conversation in the chat friend list screen.
 */
public class FriendCellData {
    public static final String DEBUG_TAG = FriendCellData.class.getSimpleName();
    
    public static final String CHAT_VIEW_NAME = "chat_last_message_view",
                               GROUP_VIEW_NAME = "group_chat_last_message_view";
    
    private ChatTarget mChatTarget = null;
    private int mMsgType = 0,
                mMsgSendType = 0;
    private String mSendingTime = "",
                   mMsgText = "";
    private boolean mRead = false;

    public ChatTarget getChatTarget() {
        return mChatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        mChatTarget = chatTarget;
    }

    public int getMsgType() {
        return mMsgType;
    }

    public void setMsgType(int msgType) {
        mMsgType = msgType;
    }

    public int getMsgSendType() {
        return mMsgSendType;
    }

    public void setMsgSendType(int msgSendType) {
        mMsgSendType = msgSendType;
    }

    public String getSendingTime() {
        return mSendingTime;
    }

    public void setSendingTime(String sendingTime) {
        mSendingTime = sendingTime;
    }

    public String getMsgText() {
        return mMsgText;
    }

    public void setMsgText(String msgText) {
        mMsgText = msgText;
    }

    public boolean isRead() {
        return mRead;
    }
    
    /**
     * Gives the read flag as 1 or 0, matching the int form that setRead(int) accepts.
     */
    public int isReadIntValue() {
        return (mRead) ? 1 : 0;
    }

    public void setRead(boolean read) {
        mRead = read;
    }
    
    /**
     * Any nonzero value counts as read, so both 1 and 2 give true and only 0 gives false.
     */
    public void setRead(int read) {
        mRead = (read != 0);
    }

}
