// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): the parts of one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
