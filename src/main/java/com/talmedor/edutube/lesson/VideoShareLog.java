/*
 * Holds one row of a video share log: record id, lesson and user ids, creation and local share
 * times, a post id, a share platform code and an uploaded flag, with constants naming the table
 * and its columns. The flag can be read and set as a boolean or as a 0/1 int, so it fits an
 * integer column.
 */
package com.talmedor.edutube.lesson;

public class VideoShareLog {
	public static final String TABLE_NAME = "video_share_log";
	public static final String COL_RECORD_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_LOCAL_SHARE_TIME = "local_share_time";
	public static final String COL_SHARE_PLATFORM = "share_platform";
	public static final String COL_POST_ID = "post_id";
	public static final String COL_UPLOADED = "uploaded";
	/**
	 * Codes for mSharePlatform; setSharePlatform stores any int without checking it against these.
	 */
	public static final int PLATFORM_UNKNOWN = 0;
	public static final int PLATFORM_FACEBOOK = 1;
	public static final int PLATFORM_WEIBO = 2;
	private int mRecordId;
	/**
	 * Unlike the play log, string fields here have no initial value, so their getters return null
	 * until set.
	 */
	private String mCreationTime;
	private int mLessonId;
	private int mUserId;
	private String mLocalShareTime;
	private String mPostId;
	private int mSharePlatform;
	private boolean mUploaded;
	public String getCreationTime() {
		return mCreationTime;
	}
	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}
	public int getRecordId() {
		return mRecordId;
	}
	public void setRecordId(int recordId) {
		this.mRecordId = recordId;
	}
	public String getLocalShareTime() {
		return mLocalShareTime;
	}
	public void setLocalShareTime(String localShareTime) {
		this.mLocalShareTime = localShareTime;
	}
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public int getLessonId() {
		return mLessonId;
	}
	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}
	public int getSharePlatform() {
		return mSharePlatform;
	}
	public void setSharePlatform(int sharePlatform) {
		this.mSharePlatform = sharePlatform;
	}
	public String getPostId() {
		return mPostId;
	}
	public void setPostId(String postId) {
		this.mPostId = postId;
	}
	public boolean isUploaded() {
		return mUploaded;
	}
	
	/**
	 * Gives the int form of the flag for storage: true becomes 1, false becomes 0.
	 */
	public int isUploadedIntValue() {
		return mUploaded ? 1 : 0;
	}
	
	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}
	
	/**
	 * Any nonzero value counts as uploaded; only 0 gives false.
	 */
	public void setUploaded(int uploaded) {
		this.mUploaded = uploaded!=0;
	}
}
