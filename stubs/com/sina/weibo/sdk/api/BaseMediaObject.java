// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): the fields that the media objects of a
// WeiboMultiMessage share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public abstract class BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	private Bitmap mThumbImage;

	public void setThumbImage(Bitmap bitmap) {
		mThumbImage = bitmap;
	}
}
