// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): a web page to share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
