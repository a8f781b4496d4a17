/*
 * Holds one row of a video play log: record id, lesson and user ids, creation time, local start
 * and end times as strings, and an uploaded flag, with constants naming the table and its columns.
 * The flag can be read and set as a boolean or as a 0/1 int, so it can be written to an integer
 * column and loaded back through the int setter.
 */
package com.talmedor.edutube.lesson;

public class VideoPlayLog {
	public static final String TABLE_NAME = "video_play_log";
	public static final String COL_RECORD_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_UPLOADED = "uploaded";
	public static final String COL_LOCAL_START_TIME = "local_start_time";
	public static final String COL_LOCAL_END_TIME = "local_end_time";
	private int mRecordId;
	/**
	 * String fields start as empty strings, not null, so their getters return "" until a setter
	 * runs.
	 */
	private String mCreationTime = "";
	private int mLessonId;
	private int mUserId;
	private boolean mUploaded;
	private String mLocalStartTime = "";
	private String mLocalEndTime = "";
	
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
	public int getLessonId() {
		return mLessonId;
	}
	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public String getLocalStartTime() {
		return mLocalStartTime;
	}
	public void setLocalStartTime(String localStartTime) {
		this.mLocalStartTime = localStartTime;
	}
	public String getLocalEndTime() {
		return mLocalEndTime;
	}
	public void setLocalEndTime(String localEndTime) {
		this.mLocalEndTime = localEndTime;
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
	 * Any nonzero value counts as uploaded, so both 1 and 2 give true and only 0 gives false.
	 */
	public void setUploaded(int uploaded) {
		this.mUploaded = uploaded!=0;
	}
}
