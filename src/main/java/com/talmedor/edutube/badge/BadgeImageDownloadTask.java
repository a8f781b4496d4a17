/*
 * Downloads one badge's image through the ImageDownloadTask base, using request and cache paths
 * that AppManager derives from the badge id. When the base reports a bitmap, onImageLoaded starts
 * a second AsyncTask. That task makes a half-transparent grayscale copy off the UI thread and
 * saves it under the badge's other cache path. Back on the UI thread, it shows either a state-list
 * drawable pairing the color and gray images or the color bitmap alone, and fades it in on a first
 * download. mGrayscaled is read only in that final UI step, so it must be set before grayscaling
 * finishes to take effect.
 */
package com.talmedor.edutube.badge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class BadgeImageDownloadTask extends ImageDownloadTask {
    private int mBadgeId;
    private boolean mGrayscaled;

    public BadgeImageDownloadTask(Context context, int badgeId) {
        super(context);
        mBadgeId = badgeId;
        // The true flag selects the cache path for the color image. The grayscale step later asks
        // for the path with false and saves the gray copy there.
        mRequestPath = AppManager.getInstance(mContext)
                .getBadgeImageRequestPath(badgeId);
        mCachePath = AppManager.getInstance(mContext).getBadgeImageCachePath(
                badgeId, true);
    }

    public int getBadgeId() {
        return mBadgeId;
    }

    /**
     * Only the gray copy's save path reads mBadgeId after construction. mRequestPath and
     * mCachePath keep the id given to the constructor.
     */
    public void setBadgeId(int badgeId) {
        mBadgeId = badgeId;
    }

    public boolean isGrayscaled() {
        return mGrayscaled;
    }

    public void setGrayscaled(boolean grayscaled) {
        mGrayscaled = grayscaled;
    }

    @Override
    protected void onImageLoaded(Bitmap bitmap, String cachePath,
            final boolean firstDownload) {
        // With no downloaded bitmap, the mFailedResId resource is decoded instead. That image is
        // then grayscaled and saved under this badge's path like a real one. If decoding also
        // gives null, doInBackground returns null and the view is left unchanged.
        Bitmap b = bitmap;
        if (b == null) {
            b = BitmapFactory.decodeResource(mContext.getResources(),
                    mFailedResId);
        }

        // doInBackground does the pixel work and the file write off the UI thread. onPostExecute
        // runs on the UI thread, where the image view may be changed.
        AsyncTask<Bitmap, Void, Bitmap[]> grayscaler = new AsyncTask<Bitmap, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Bitmap... params) {
                Bitmap[] result = null;
                Bitmap active = params[0];
                if (active != null) {
                    String path = AppManager.getInstance(mContext)
                            .getBadgeImageCachePath(mBadgeId, false);
                    Bitmap inactive = toGrayscale(active, 0.5f);
                    saveBitmapToInternalStorage(inactive, path);
                    result = new Bitmap[] { active, inactive };
                }

                return result;
            }

            @Override
            protected void onPostExecute(Bitmap[] result) {
                if (result != null && mImageView != null) {
                    // The result is dropped unless the view's current task is still this one. A
                    // view rebound to another badge meanwhile therefore keeps its newer image.
                    ImageDownloadTask t = getRunningImageDownloadTask(mImageView);
                    if (t == BadgeImageDownloadTask.this) {
                        // With mGrayscaled, the view shows the color image while selected and the
                        // gray one otherwise.
                        if (mImageView instanceof ImageView && mGrayscaled) {
                            Drawable d = makeStateListDrawable(result[0],
                                    result[1]);
                            mImageView.setImageDrawable(d);

                            if (firstDownload && mFadeInOnComplete) {
                                ImageView iv = mImageView;
                                // The fade ends at full alpha; the gray copy already carries its
                                // own transparency. setAlpha holds that value after the animation.
                                float toAlpha = 1.0f;
                                iv.setAlpha(toAlpha);
                                Animation a = new AlphaAnimation(0f, toAlpha);
                                a.setInterpolator(new LinearInterpolator());
                                a.setDuration(300);
                                iv.startAnimation(a);
                            }
                        } else {
                            // Without grayscaling, only the color bitmap is shown. The gray copy
                            // has still been saved.
                            mImageView.setImageBitmap(result[0]);
                            if (firstDownload && mFadeInOnComplete) {
                                Animation a = new AlphaAnimation(0f, 1f);
                                a.setInterpolator(new LinearInterpolator());
                                a.setDuration(300);
                                mImageView.startAnimation(a);
                            }
                        }
                    }
                }
            }
        };

        grayscaler.execute(b);
    }

    /**
     * Draws the source onto a new bitmap of the same size and config, through a color matrix with
     * saturation 0 and a paint alpha. With alpha 0.5, the paint alpha is (int)(255 * 0.5) = 127.
     */
    private Bitmap toGrayscale(Bitmap active, float alpha) {
        Bitmap bmpGrayscale = null;
        if (active != null) {
            int width, height;
            height = active.getHeight();
            width = active.getWidth();

            bmpGrayscale = Bitmap.createBitmap(width, height,
                    active.getConfig());
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setAlpha((int) (255 * alpha));
            paint.setColorFilter(f);
            Log.e("getAlpha", "alpha: " + paint.getAlpha());
            c.drawBitmap(active, 0, 0, paint);
        }
        return bmpGrayscale;
    }

    /**
     * A StateListDrawable picks the first entry whose states match, so the selected entry is added
     * first. A view that is both selected and enabled shows color, an enabled unselected view
     * shows gray, and a view neither selected nor enabled matches neither entry.
     */
    private Drawable makeStateListDrawable(Bitmap active, Bitmap inactive) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] { android.R.attr.state_selected },
                new BitmapDrawable(mContext.getResources(), active));
        d.addState(new int[] { android.R.attr.state_enabled },
                new BitmapDrawable(mContext.getResources(), inactive));
        return d;
    }
}
