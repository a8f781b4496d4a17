package com.talmedor.edutube.user;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class UserImageDownloadTask extends ImageDownloadTask {

    private static final int TYPE_PROFILE_IMAGE = 1;
    private static final int TYPE_COVER_IMAGE = 2;

    private int mUserId;
    private int mType;

    /**
     * Type 1 loads the user's profile image, type 2 the cover. The request and cache paths are
     * fixed here from the id; any other type leaves them empty.
     */
    public UserImageDownloadTask(Context context, int userId, int type) {
        super(context);

        this.mUserId = userId;
        this.mType = type;
        if (mType == TYPE_PROFILE_IMAGE) {
            this.mRequestPath = AppManager.getInstance(mContext).getUserProfileImageRequestPath(mUserId);
            this.mCachePath = AppManager.getInstance(mContext).getUserProfileImageCachePath(mUserId);
        } else if (mType == TYPE_COVER_IMAGE) {
            this.mRequestPath = AppManager.getInstance(mContext).getUserCoverImageRequestPath(mUserId);
            this.mCachePath = AppManager.getInstance(mContext).getUserCoverImageCachePath(mUserId);
        }
    }
}
