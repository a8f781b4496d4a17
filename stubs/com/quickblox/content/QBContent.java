/*
 * Stands in for com.quickblox.content.QBContent of the QuickBlox Android SDK (not served): the
 * blob upload (POST /blobs?name=... on the chat server replacement). The bytes come back from
 * GET /blobs/<id>/download.json, which chat/ChatImageDownloadTask calls itself.
 */
package com.quickblox.content;

import com.quickblox.content.model.QBFile;
import com.quickblox.core.LoopbackClient;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBProgressCallback;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

public class QBContent {

	/**
	 * Uploads the file in the background: progress in percent, then onSuccess(file, bundle), all on
	 * the main thread. isPublic and tags change nothing here.
	 */
	public static void uploadFileTask(final File file, boolean isPublic, String tags,
			final QBEntityCallbackImpl<QBFile> callback, final QBProgressCallback progressCallback) {
		LoopbackClient.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject answer = LoopbackClient.upload("/blobs?name=" + URLEncoder.encode(file.getName(), "UTF-8"),
							file, progressCallback);
					JSONObject blob = answer.getJSONObject("blob");
					LoopbackClient.deliverResult(callback, new QBFile(blob.getInt("id"), blob.getString("name")));
				} catch (Exception e) {
					LoopbackClient.deliverError(callback, e);
				}
			}
		});
	}
}
