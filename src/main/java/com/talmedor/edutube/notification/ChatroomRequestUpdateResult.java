/*
 * Holds one chatroom-request result: the pending requests, the request history, and whether more
 * follow. The three string constants are named for these values.
 */
package com.talmedor.edutube.notification;

import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class ChatroomRequestUpdateResult extends ApiResult {
    public static final String KEY_PENDING  = "pending_requests";
    public static final String KEY_HISTORY = "request_histories";
    public static final String KEY_NEXT     = "next";
    
    /**
     * Both lists stay null until their setters are called.
     */
    private List<UserChatroomRequest> mPendingRequests;
    private List<UserChatroomRequest> mHistoryRequests;
    /**
     * Defaults to false, so hasNext returns false until setNext(true) is called.
     */
    private boolean mNext;
    
    public List<UserChatroomRequest> getPendingRequests() {
        return mPendingRequests;
    }
    public void setPendingRequests(List<UserChatroomRequest> pendingRequests) {
        this.mPendingRequests = pendingRequests;
    }
    public List<UserChatroomRequest> getHistoryRequests() {
        return mHistoryRequests;
    }
    public void setHistoryRequests(List<UserChatroomRequest> historyRequests) {
        this.mHistoryRequests = historyRequests;
    }
    public boolean hasNext() {
        return mNext;
    }
    public void setNext(boolean next) {
        this.mNext = next;
    }
}
