// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): the share interface an activity uses.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	void registerApp();

	/**
	 * Reads an answer carried by the intent, if it holds one, and passes it to the handler.
	 */
	void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	/**
	 * The answer comes back as a new start of the calling activity (onNewIntent).
	 */
	void sendRequest(SendMultiMessageToWeiboRequest request);
}
