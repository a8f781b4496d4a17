// Stand-in for Volley's toolbox.ImageLoader (the Volley HTTP library is not served by any
// registry): the app only builds one from its queue and cache and never loads through it, so it
// holds the two and nothing more.
package com.android.volley.toolbox;

import com.android.volley.RequestQueue;

public class ImageLoader {
	private final RequestQueue mRequestQueue;
	private final ImageCache mCache;

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		mRequestQueue = queue;
		mCache = imageCache;
	}
}
