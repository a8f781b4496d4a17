package com.talmedor.edutube.user;

import com.talmedor.edutube.network.ApiResult;

/**
 * Result of sending, answering or removing a friendship: the request as it now stands and the
 * friend row it produced, each null until set.
 */
public class UserFriendRequestResult extends ApiResult {

    private UserFriendRequest mRequest;
    private UserFriend mFriend;

    public UserFriendRequest getRequest() {
        return mRequest;
    }

    public void setRequest(UserFriendRequest request) {
        mRequest = request;
    }

    public UserFriend getFriend() {
        return mFriend;
    }

    public void setFriend(UserFriend friend) {
        mFriend = friend;
    }
}
