// Stand-in for the Sina Weibo SDK (sign-in and share service; not served by any registry, and no
// Weibo service is reachable here): makes the share interface. Nothing can be
// posted, so every share request is answered ERR_FAIL ("Weibo is not available"): the answer is
// sent back by starting the calling activity again with an Intent that carries it (the activity is
// singleTask, so it arrives in onNewIntent), where handleWeiboResponse reads it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	private static final String DEBUG_TAG = "WeiboShareSDK";
	private static final String EXTRA_ERR_CODE = "com.sina.weibo.sdk.stand_in.errCode";
	private static final String EXTRA_ERR_MSG = "com.sina.weibo.sdk.stand_in.errMsg";

	public static IWeiboShareAPI createWeiboAPI(final Activity activity, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public void registerApp() {
			}

			@Override
			public void handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				handler.onResponse(response);
			}

			@Override
			public void sendRequest(SendMultiMessageToWeiboRequest request) {
				Log.d(DEBUG_TAG, "sendRequest " + request.transaction + ": Weibo is not available");
				Intent answer = new Intent(activity, activity.getClass());
				answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
				answer.putExtra(EXTRA_ERR_MSG, "Weibo is not available on this device");
				activity.startActivity(answer);
			}
		};
	}

	private WeiboShareSDK() {
	}
}
