/*
 * Extends ApiResult with a single updated flag, named by KEY_UPDATED, which stays false until
 * setUpdated is called.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.network.ApiResult;

public class LessonProgressUpdateResult extends ApiResult {
	
	public static final String KEY_UPDATED = "updated";
	
	private boolean mUpdated;
	
	public LessonProgressUpdateResult() {
		
	}

	public boolean isUpdated() {
		return mUpdated;
	}

	public void setUpdated(boolean updated) {
		mUpdated = updated;
	}
	
}
