/*
 * Summarizes one course category for display: its id, name, latest lesson id, video count and last
 * update time. COL_ constants name columns of category_summary_view, and KEY_ constants name
 * separate keys. Most pairs share one string, but the category name column is category_name while
 * its key is name.
 */
package com.talmedor.edutube.lesson;

import android.util.Log;

public class CategorySummary {
	public static final String VIEW_NAME = "category_summary_view";
	
	public static final String COL_CATEGORY_ID = "category_id";
	public static final String KEY_CATEGORY_ID = "category_id";
	
	public static final String COL_CATEGORY_NAME = "category_name";
	public static final String KEY_NAME = "name";
	
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String KEY_LESSON_ID = "lesson_id";
	
	public static final String COL_COURSE_ID = "course_id";
	public static final String COL_COURSE_TITLE = "course_title";
	public static final String COL_TITLE = "title";
	
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String KEY_UPDATE_TIME = "update_time";
	public static final String COL_ACTIVE = "active";
	
	public static final String KEY_COUNT = "count";
	
	/**
	 * Every field starts at 0 or "", so an unset summary reads as empty rather than null.
	 */
	private int mId = 0;
	private String mName = "";
	private int mLatestLessonId = 0;
	private int mVideoCount = 0;
	private String mLastUpdateTime = "";
	
	public int getId() {
		return mId;
	}
	
	public void setId(int id) {
		this.mId = id;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		this.mName = name;
	}
	
	/**
	 * Writes a verbose log line on every call before returning the id.
	 */
	public int getLatestLessonId() {
		Log.v("category summary", "last lesson id" + mLatestLessonId);
		return mLatestLessonId;
	}
	
	public void setLatestLessonId(int latestLessonId) {
		this.mLatestLessonId = latestLessonId;
	}
	
	public int getVideoCount() {
		return mVideoCount;
	}
	
	public void setVideoCount(int videoCount) {
		this.mVideoCount = videoCount;
	}
	
	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}
	
	public void setLastUpdateTime(String lastUpdateTime) {
		this.mLastUpdateTime = lastUpdateTime;
	} 
}
