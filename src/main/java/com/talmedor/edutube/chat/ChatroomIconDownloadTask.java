/*
 * Image download task for a chatroom's profile icon. The constructor gets the request path for the
 * chatroom id from AppManager and turns on image caching. setChatroomId changes only the stored
 * id, not the request path already built.
 */
package com.talmedor.edutube.chat;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class ChatroomIconDownloadTask extends ImageDownloadTask {
    public static final String DEBUG_TAG = ChatroomIconDownloadTask.class.getSimpleName();
    
    private int mChatroomId;
    
    public ChatroomIconDownloadTask(Context context, int chatroomId) {
        super(context);
        mChatroomId = chatroomId;
        mRequestPath = AppManager.getInstance(mContext).getChatroomProfileImgRequestPath(chatroomId);
        mShouldCacheImage = true;
    }
    
    public int getChatroomId() {
        return mChatroomId;
    }
    
    public void setChatroomId(int chatroomId) {
        mChatroomId = chatroomId;
    }
}
