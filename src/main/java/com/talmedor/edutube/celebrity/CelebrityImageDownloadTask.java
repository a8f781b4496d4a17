/*
 * Downloads a celebrity's profile image, which CelebrityHeaderView shows as its thumbnail. The
 * constructor asks AppManager for the profile-image request path and cache path of the given id
 * and stores them in the inherited mRequestPath and mCachePath.
 */
package com.talmedor.edutube.celebrity;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class CelebrityImageDownloadTask extends ImageDownloadTask {

    private int mCelebrityId;

    public CelebrityImageDownloadTask(Context context, int celebrityId) {
        super(context);

        this.mCelebrityId = celebrityId;
        this.mRequestPath = AppManager.getInstance(mContext).getCelebrityProfileImageRequestPath(mCelebrityId);
        this.mCachePath = AppManager.getInstance(mContext).getCelebrityProfileImageCachePath(mCelebrityId);
    }

    public int getCelebrityId() {
        return mCelebrityId;
    }

    /**
     * This changes only the stored id; the paths set in the constructor still refer to the
     * original id.
     */
    public void setCelebrityId(int celebrityId) {
        this.mCelebrityId = celebrityId;
    }
}
