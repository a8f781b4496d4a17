/*
 * Downloads a celebrity's cover image. The constructor asks AppManager for the request path and
 * cache path of the given id and stores them in the inherited mRequestPath and mCachePath.
 */
package com.talmedor.edutube.celebrity;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class CelebrityCoverDownloadTask extends ImageDownloadTask {

    private int mCelebrityId;

    public CelebrityCoverDownloadTask(Context context, int celebrityId) {
        super(context);

        this.mCelebrityId = celebrityId;
        // mContext is inherited and is read only after super(context) has run.
        this.mRequestPath = AppManager.getInstance(mContext).getCelebrityCoverImageRequestPath(mCelebrityId);
        this.mCachePath = AppManager.getInstance(mContext).getCelebrityCoverImageCachePath(mCelebrityId);
    }

    public int getCelebrityId() {
        return mCelebrityId;
    }

    /**
     * This changes only the stored id; the paths were computed in the constructor and still refer
     * to the first id.
     */
    public void setCelebrityId(int celebrityId) {
        this.mCelebrityId = celebrityId;
    }
}
