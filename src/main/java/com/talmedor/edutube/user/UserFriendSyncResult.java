package com.talmedor.edutube.user;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

/**
 * Result of a friend sync: the friends and the time stamp of the answer, each null until set.
 */
public class UserFriendSyncResult extends ApiResult {

    private List<UserFriend> mFriends;
    private String mTimeStamp;

    public List<UserFriend> getFriends() {
        return mFriends;
    }

    public void setFriends(List<UserFriend> friends) {
        this.mFriends = friends;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
