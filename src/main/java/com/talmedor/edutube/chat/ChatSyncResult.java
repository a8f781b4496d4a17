/*
 * Carries the result of a chat sync API call: friends, chatrooms, chatroom members and a time
 * stamp, on top of what ApiResult holds. The fields are plain holders, set and read through the
 * accessors without copying or validation.
 */
package com.talmedor.edutube.chat;

import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.user.UserFriend;

import java.util.List;

public class ChatSyncResult extends ApiResult {
    
    /**
     * Key strings naming the four parts of the sync payload; this class does not read them itself.
     */
    public static final String KEY_FRIENDS = "friends",
                               KEY_CHATROOMS = "chatrooms",
                               KEY_MEMBERS = "members",
                               KEY_TIME_STAMP = "time_stamp";
    
    private List<UserFriend> mFriends;
    private List<UserChatroom> mChatrooms;
    private List<UserChatroomMember> mMembers;
    
    private String mTimeStamp;

    public List<UserFriend> getFriends() {
        return mFriends;
    }

    public void setFriends(List<UserFriend> friends) {
        this.mFriends = friends;
    }

    public List<UserChatroom> getChatrooms() {
        return mChatrooms;
    }

    public void setChatrooms(List<UserChatroom> chatrooms) {
        this.mChatrooms = chatrooms;
    }

    public List<UserChatroomMember> getMembers() {
        return mMembers;
    }

    public void setMembers(List<UserChatroomMember> members) {
        this.mMembers = members;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }

}
