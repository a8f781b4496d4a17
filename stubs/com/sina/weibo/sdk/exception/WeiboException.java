// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): a sign-in failure.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
