// Stand-in for Volley's request.ImageRequest (the Volley HTTP library is not served by any
// registry): GETs an image and decodes it into a Bitmap of the given config, scaled down to fit
// maxWidth x maxHeight (0 = no limit on that side) with its aspect ratio kept. Bytes that do not
// decode are an error.
package com.android.volley.request;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

public class ImageRequest extends Request<Bitmap> {
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mDecodeConfig;

	/**
	 * The Resources and ContentResolver are for local image URIs, which this stand-in does not
	 * load; the app passes null for both.
	 */
	public ImageRequest(String url, Resources resources, ContentResolver contentResolver,
			Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mDecodeConfig = decodeConfig;
	}

	@Override
	protected Bitmap parseResponse(byte[] data) throws VolleyError {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mDecodeConfig != null) {
			options.inPreferredConfig = mDecodeConfig;
		}
		Bitmap bitmap;
		if (mMaxWidth == 0 && mMaxHeight == 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} else {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			float scale = fitScale(options.outWidth, options.outHeight);
			// Decode at the largest power-of-two reduction that is still at least the target size.
			int sampleSize = 1;
			while (scale * sampleSize * 2 <= 1f) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				float rest = fitScale(bitmap.getWidth(), bitmap.getHeight());
				if (rest < 1f) {
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
							Math.max(1, Math.round(bitmap.getWidth() * rest)),
							Math.max(1, Math.round(bitmap.getHeight() * rest)), true);
					if (scaled != bitmap) {
						bitmap.recycle();
					}
					bitmap = scaled;
				}
			}
		}
		if (bitmap == null) {
			throw new VolleyError("Cannot decode image from " + getUrl());
		}
		return bitmap;
	}

	/**
	 * The factor (at most 1) that makes width x height fit the limits.
	 */
	private float fitScale(int width, int height) {
		float scale = 1f;
		if (mMaxWidth > 0 && width > mMaxWidth) {
			scale = Math.min(scale, (float) mMaxWidth / width);
		}
		if (mMaxHeight > 0 && height > mMaxHeight) {
			scale = Math.min(scale, (float) mMaxHeight / height);
		}
		return scale;
	}
}
