/*
 * Shows an image in an ImageView. It reads the image first from a file at the cache path and, when
 * no file decodes there, fetches it with a Volley request and saves it to that path. execute marks
 * the view with an AsyncBitmapDrawable built for this task; the network step and onImageLoaded go
 * ahead only while getRunningImageDownloadTask still returns this task for the view, so a view
 * given another task's drawable is left alone. Configure the view and request path before execute,
 * since execute uses the view directly and setRequestPath also derives the cache path. Blur and a
 * fade-in are optional and applied when the image is set.
 */
package com.talmedor.edutube.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.ImageRequest;
import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.utils.AsyncBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloadTask {
    private static final String DEBUG_TAG = ImageDownloadTask.class.getSimpleName();

    /**
     * An empty cache path skips the disk lookup and the save after download.
     */
    protected String mCachePath = "";
    protected String mRequestPath = "";

    protected ImageView mImageView;
    protected int mPlaceHolderResId;
    protected int mFailedResId;
    protected boolean mFadeInOnComplete;
    protected boolean mShowLoadingIndicator;
    protected boolean mBlurred;

    protected Context mContext;

    /**
     * Passed to the Volley request's setShouldCache; the constructor sets it to false.
     */
    protected boolean mShouldCacheImage;

    public ImageDownloadTask(Context context) {
        mContext = context;
        mShouldCacheImage = false;
        mBlurred = false;
    }

    /**
     * Yields the task behind the view's current drawable, or null when the view is null or its
     * drawable is not an AsyncDrawable; callers compare the result with a task by identity.
     */
    public static ImageDownloadTask getRunningImageDownloadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getImageDownloadTask();
            }
        }
        return null;
    }

    /* Image Download Task Interface
     */
    public interface AsyncDrawable {
        /**
         * A drawable implementing this ties its view to the returned task.
         */
        ImageDownloadTask getImageDownloadTask();
    }

    /* Getters and Setters
     */
    public String getCachePath() {
        return mCachePath;
    }
    public void setCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    /**
     * Keeps the text after the API root from AppManager as the cache path: a url made of the root
     * followed by /img/a.png gives /img/a.png. split treats the root as a regular expression, and
     * a url without the root leaves a one-element array, so index 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setCachePathFromUrl(String url) {
        String apiRoot = AppManager.getInstance(mContext).getApiUrlString("", null);
        String cachePath = url.split(apiRoot)[1];
        setCachePath(cachePath);
    }

    public String getRequestPath() {
        return mRequestPath;
    }
    /**
     * Also overwrites the cache path, so a custom setCachePath has to come after this call.
     */
    public void setRequestPath(String requestPath) {
        mRequestPath = requestPath;
        setCachePathFromUrl(mRequestPath);
    }

    public ImageView getImageView() {
        return mImageView;
    }
    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public int getPlaceHolderResId() {
        return mPlaceHolderResId;
    }
    public void setPlaceHolderResId(int placeHolderResId) {
        mPlaceHolderResId = placeHolderResId;
    }

    public int getFailedResId() {
        return mFailedResId;
    }
    public void setFailedResId(int failedResId) {
        mFailedResId = failedResId;
    }

    public boolean isFadeInOnComplete() {
        return mFadeInOnComplete;
    }
    public void setFadeInOnComplete(boolean fadeInOnComplete) {
        mFadeInOnComplete = fadeInOnComplete;
    }

    public boolean isShowLoadingIndicator() {
        return mShowLoadingIndicator;
    }
    public void setShowLoadingIndicator(boolean showLoadingIndicator) {
        mShowLoadingIndicator = showLoadingIndicator;
    }

    public boolean isBlurred() {
        return mBlurred;
    }

    public void setBlurred(boolean blurred) {
        this.mBlurred = blurred;
    }

    /* Main Download and Load Methods
     */
    public void execute() {
        // Set Loading Drawable
        mImageView.setImageDrawable(new AsyncBitmapDrawable(mContext, this));

        // loading image from disk
        AsyncTask<Void, Void, Bitmap> loadImageTask = new AsyncTask<Void, Void, Bitmap>() {
            // Runs on a background thread; a missing file, or one BitmapFactory cannot decode,
            // yields null and sends the task to the network.
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap cacheBitmap = null;
                if (!BZUtils.isNullOrEmptyString(mCachePath)) {
                    File file = new File(mCachePath);
                    if (file.exists()) {
                        cacheBitmap = BitmapFactory.decodeFile(mCachePath);
                    }
                }
                return cacheBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap cacheBitmap) {
                // Runs on the main thread, so the view can be updated here.
                if (cacheBitmap != null) {
                    // onImageLoaded
                    onImageLoaded(cacheBitmap, mCachePath, false);
                } else {
                    // downloading from server
                    if (mImageView != null) {
                        ImageRequest request = new ImageRequest(mRequestPath, null, null,
                                new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        if(response != null) {
                                            // save downloaded bitmap as file
                                            saveBitmapToInternalStorage(mBlurred ? response.copy(Bitmap.Config.ARGB_8888, false) : response, mCachePath);

                                            // onImageLoaded
                                            onImageLoaded(response, mCachePath, true);
                                        } else {
                                            // A null bitmap shows the failed-image resource, just
                                            // as a request error does.
                                            onImageLoaded(null, null, false);
                                        }
                                    }
                                }, 0, 0, null,
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(DEBUG_TAG, "### onErrorResponse: " + error);
                                        onImageLoaded(null, null, false);
                                    }
                                });

                        // Checked again because the view may have been given another task while
                        // the disk read ran; a stale task sends no request.
                        if (ImageDownloadTask.this == getRunningImageDownloadTask(mImageView)) {
                            request.setShouldCache(mShouldCacheImage);
                            NetworkManager.getInstance(mContext).startRequest(request);
                        }
                    }
                }
            }
        };
        loadImageTask.execute();
    };

    /**
     * firstDownload is true only on the network path, so images from the disk cache never fade in.
     * Nothing changes unless the view still belongs to this task.
     */
    protected void onImageLoaded(final Bitmap bitmap, String targetPath, boolean firstDownload) {
        if (mImageView != null) {

            ImageDownloadTask imageDownloadTask = getRunningImageDownloadTask(mImageView);
            if (imageDownloadTask == this) {
                // set bitmap
                if (bitmap != null) {
                    Bitmap outputBitmap;
                    if (mBlurred) {
                        outputBitmap = blurBitmap(bitmap);
                    } else {
                        outputBitmap = bitmap;
                    }

                    mImageView.setImageBitmap(outputBitmap);
                } else {
                    mImageView.setImageResource(mFailedResId);
                }

                // fade in animation
                if (firstDownload && mFadeInOnComplete) {
                    // Fades from fully transparent to opaque at a constant rate over 300 ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);

                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    alphaAnimation.setInterpolator(linearInterpolator);
                    alphaAnimation.setDuration(300l);
                    mImageView.startAnimation(alphaAnimation);
                }
            }
        }
    }

    /**
     * Blurs with radius 5 into a new ARGB_8888 bitmap of the same size; U8_4 matches that
     * four-byte pixel layout. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        Bitmap outputBitmap = Bitmap.createBitmap(   bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        RenderScript rs = RenderScript.create(mContext);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(5.0f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        bitmap.recycle();
        rs.destroy();

        return outputBitmap;
    }

    /**
     * Writes the bitmap as PNG on a background thread; a null or empty path does nothing, and
     * failures are only printed. PNG is lossless, so the quality of 100 does not change the
     * output.
     */
    protected void saveBitmapToInternalStorage(final Bitmap bitmap, final String filePath) {
        if (!BZUtils.isNullOrEmptyString(filePath)) {
            AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        try {
                            // A path with no parent makes getParentFile null; that exception is
                            // caught here and the write still follows.
                            file.getParentFile().mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        Log.d(DEBUG_TAG, "saveBitmapToInternalStorage: " + filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closing again here covers the failure path; after a successful close the
                        // second one has no effect.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }
            };
            saveTask.execute();
        }
    }
}
