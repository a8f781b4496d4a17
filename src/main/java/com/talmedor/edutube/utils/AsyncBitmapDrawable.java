package com.talmedor.edutube.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.talmedor.edutube.network.ImageDownloadTask;

import java.lang.ref.WeakReference;

/**
 * The drawable an ImageView holds while its image is loading: it shows the task's placeholder
 * image (nothing when the task has none) and remembers which task owns the view, so a later task
 * for the same view wins over an older one.
 */
public class AsyncBitmapDrawable extends BitmapDrawable implements ImageDownloadTask.AsyncDrawable {

    // Weak, so a view that outlives its task does not keep the task alive.
    private final WeakReference<ImageDownloadTask> mImageDownloadTaskReference;

    public AsyncBitmapDrawable(Context context, ImageDownloadTask imageDownloadTask) {
        super(context.getResources(), loadPlaceHolder(context, imageDownloadTask));
        mImageDownloadTaskReference = new WeakReference<ImageDownloadTask>(imageDownloadTask);
    }

    /**
     * Null when the task has no placeholder resource or it is not a bitmap.
     */
    private static Bitmap loadPlaceHolder(Context context, ImageDownloadTask imageDownloadTask) {
        int placeHolderResId = imageDownloadTask.getPlaceHolderResId();
        if (placeHolderResId != 0) {
            return BitmapFactory.decodeResource(context.getResources(), placeHolderResId);
        }
        return null;
    }

    @Override
    public ImageDownloadTask getImageDownloadTask() {
        return mImageDownloadTaskReference.get();
    }
}
