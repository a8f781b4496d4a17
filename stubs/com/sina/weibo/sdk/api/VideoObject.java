// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): a video to share.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
}
