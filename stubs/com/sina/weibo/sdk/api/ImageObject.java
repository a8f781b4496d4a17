// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): the image of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	private Bitmap mImage;

	public void setImageObject(Bitmap bitmap) {
		mImage = bitmap;
	}
}
