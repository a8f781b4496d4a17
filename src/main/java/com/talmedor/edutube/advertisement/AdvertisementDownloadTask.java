/*
 * Loads one advertisement's image into an optional ImageView, first from a cache file and
 * otherwise from the network, then reports the outcome to an optional listener. execute decodes
 * the cache file on a background AsyncTask. On the UI thread, onPostExecute either shows that
 * bitmap at once or starts a Volley ImageRequest through NetworkManager. A downloaded bitmap is
 * handed to saveBitmapToInternalStorage at the cache path before display, so a later task for the
 * same id can read it locally. Every route ends in onImageLoaded, which passes the cache path on
 * success and null on failure.
 */
package com.talmedor.edutube.advertisement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;
import com.talmedor.edutube.network.NetworkManager;

import java.io.File;

public class AdvertisementDownloadTask extends ImageDownloadTask
{
    /**
     * Id from which both the cache and request paths are derived; getAdvertisementId exposes it so
     * listeners can tell tasks apart.
     */
    private int mAdvertisementId;

    private AdvertisementDownloadTaskListener mCallback;

    public AdvertisementDownloadTask(Context context, int advertisementId, AdvertisementDownloadTaskListener callback)
    {
        super(context);
        mAdvertisementId = advertisementId;
        mCallback = callback;
        // Both paths depend only on the id, so tasks for the same advertisement share one cache
        // file.
        mCachePath = AppManager.getInstance(mContext).getAdvertisementImageCachePath(mAdvertisementId);
        mRequestPath = AppManager.getInstance(mContext).getAdvertisementImageRequestPath(mAdvertisementId);
    }

    public int getAdvertisementId()
    {
        return mAdvertisementId;
    }

    /**
     * The callback is read only when onImageLoaded runs, so a listener set at any time before the
     * image finishes still receives the result.
     */
    public void setCallback(AdvertisementDownloadTaskListener callback)
    {
        mCallback = callback;
    }

    @Override
    public void execute()
    {
        AsyncTask<Void, Void, Bitmap> loadBitmapTask = new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... args)
            {
                Bitmap bitmap = null;

                // A null or empty cache path, or a missing file, leaves bitmap null, which sends
                // onPostExecute to the network request.
                if (!BZUtils.isNullOrEmptyString(mCachePath))
                {
                    // internal storage
                    if (new File(mCachePath).exists())
                    {
                        bitmap = BitmapFactory.decodeFile(mCachePath);
                    }
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                if (bitmap != null)
                {
                    // Cached images are shown without the fade-in, since isAnimated is false here.
                    onImageLoaded(bitmap, mCachePath, false);
                }
                else
                {
                    Log.e("ADT", "downloading image: " + mRequestPath);
                    ImageRequest imgRequest =
                            new ImageRequest(mRequestPath, null, null, new Response.Listener<Bitmap>()
                            {
                                @Override
                                public void onResponse(Bitmap bitmap)
                                {

                                    if (bitmap != null)
                                    {
                                        // The bitmap is passed to saveBitmapToInternalStorage
                                        // before onImageLoaded, and the listener then receives
                                        // mCachePath as the image's location.
                                        saveBitmapToInternalStorage(bitmap, mCachePath);
                                        onImageLoaded(bitmap, mCachePath, true);
                                    }
                                    else
                                    {
                                        // couldn't find image neither in local cache nor on remote server
                                        onImageLoaded(null, null, false);
                                    }
                                }
                            }, 0, 0, null, new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    // Request errors and a null response are handled alike: the
                                    // view gets the failure image and the listener gets a null
                                    // path.
                                    onImageLoaded(null, null, false);
                                }
                            });
                    NetworkManager.getInstance(mContext).startRequest(imgRequest);
                }
            }
        };

        loadBitmapTask.execute();
    }

    @Override
    protected void onImageLoaded(Bitmap bitmap, String path, boolean isAnimated)
    {
        // Skips the image view when none is set. A null bitmap shows mFailedResId instead.
        if (mImageView != null)
        {
            if (bitmap != null)
            {
                mImageView.setImageBitmap(bitmap);
            }
            else
            {
                mImageView.setImageResource(mFailedResId);
            }

            // Only downloaded images fade in, over 300 ms from fully transparent to opaque, and
            // only when mFadeInOnComplete is set.
            if (isAnimated && mFadeInOnComplete)
            {
                Animation fadeIn = new AlphaAnimation(0, 1);
                
                LinearInterpolator interpolator = new LinearInterpolator();
                fadeIn.setInterpolator(interpolator);
                
                fadeIn.setDuration(300);
                mImageView.startAnimation(fadeIn);
            }
        }

        // The listener is told even when no view is set or the load failed; in the failure case
        // path is null.
        if (mCallback != null)
        {
            mCallback.onImageLoaded(this, path);
        }
    }

    // Callback interface
    public interface AdvertisementDownloadTaskListener
    {
        /**
         * Receives the finished task and the cache path, or null when neither the cache nor the
         * server gave an image.
         */
        public void onImageLoaded(AdvertisementDownloadTask task, String bitmapPath);
    }
}
