package com.talmedor.edutube.lesson;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class LessonVideoImageDownloadTask extends ImageDownloadTask {

    private int mLessonId;

    /**
     * Request and cache paths for the lesson's video thumbnail are fixed here from the given id.
     */
    public LessonVideoImageDownloadTask(Context context, int lessonId) {
        super(context);

        this.mLessonId = lessonId;
        this.mRequestPath = AppManager.getInstance(mContext).getLessonVideoThumbRequestPath(mLessonId);
        this.mCachePath = AppManager.getInstance(mContext).getLessonVideoThumbCachePath(mLessonId);
    }
}
