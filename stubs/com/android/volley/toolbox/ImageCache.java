// Stand-in for Volley's toolbox.ImageCache (the Volley HTTP library is not served by any registry):
// the memory cache that an ImageLoader is given.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public interface ImageCache {
	Bitmap getBitmap(String url);

	void putBitmap(String url, Bitmap bitmap);

	void invalidateBitmap(String url);

	void clear();
}
