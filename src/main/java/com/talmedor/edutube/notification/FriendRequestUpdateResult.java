/*
 * Extends ApiResult with a pending friend-request list, a history list and a flag for whether more
 * records follow. The KEY_ constants hold the matching field names as strings.
 */
package com.talmedor.edutube.notification;

import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.user.UserFriendRequest;

import java.util.List;

public class FriendRequestUpdateResult extends ApiResult {

    public static final String KEY_PENDING = "pending_requests";
    public static final String KEY_HISTORY = "request_histories";
    public static final String KEY_NEXT = "next";

    private List<UserFriendRequest> mPendingRequestArray;
    private List<UserFriendRequest> mRequestHistoryArray;
    /**
     * False until setNext is called; hasNext returns it.
     */
    private boolean mNext;


    public List<UserFriendRequest> getPendingRequestArray() {
        return mPendingRequestArray;
    }

    public void setPendingRequestArray(List<UserFriendRequest> pendingRequestArray) {
        mPendingRequestArray = pendingRequestArray;
    }

    public List<UserFriendRequest> getRequestHistoryArray() {
        return mRequestHistoryArray;
    }

    public void setRequestHistoryArray(List<UserFriendRequest> requestHistoryArray) {
        mRequestHistoryArray = requestHistoryArray;
    }

    public boolean hasNext() {
        return mNext;
    }

    public void setNext(boolean next) {
        mNext = next;
    }
}
