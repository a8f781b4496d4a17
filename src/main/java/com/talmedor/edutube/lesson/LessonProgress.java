/*
 * Holds one lesson-progress record. The column-name constants also serve as the keys the JSON
 * constructor reads. An instance can be built empty, from a JSONObject, or from a Parcel through
 * CREATOR. writeToParcel and readFromParcel must handle the fields in the same order for a
 * parcelled copy to come back intact.
 */
package com.talmedor.edutube.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class LessonProgress implements Parcelable {

	/**
	 * These names are the JSON keys for the JSON constructor. COL_LAST_PLAY_PROGRESS is never read
	 * from JSON.
	 */
	public static final String TABLE_NAME = "lesson_progress";
	public static final String COL_PROGRESS_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_PROGRESS = "progress";
	public static final String COL_LAST_PLAY_PROGRESS = "last_play_progress";
	
	/**
	 * Time strings start as "" rather than null when the no-argument constructor is used.
	 */
	private String mCreationTime = "";
	private String mUpdateTime = "";
	private int mProgressId;
	private int mLessonId;
	private int mUserId;
	private int mProgress;
	private int mLastPlayProgress;
	
	public LessonProgress() {
		
	}
	
	public LessonProgress(Parcel parcel) {
		readFromParcel(parcel);
	}
	
	public LessonProgress(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		// Each integer read passes 0 as its default, so a response without the key leaves that
		// field at 0.
		setProgressId(JSONParser.optInt(json, COL_PROGRESS_ID, 0));
		setLessonId(JSONParser.optInt(json, COL_LESSON_ID, 0));
		setUserId(JSONParser.optInt(json, COL_USER_ID, 0));
		setProgress(JSONParser.optInt(json, COL_PROGRESS, 0));
		// Last play progress has no JSON source and is seeded from progress, so a JSON progress of
		// 40 sets both fields to 40.
		setLastPlayProgress(getProgress());
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public int getProgressId() {
		return mProgressId;
	}

	public void setProgressId(int progressId) {
		this.mProgressId = progressId;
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

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
	}

	public int getLastPlayProgress() {
		return mLastPlayProgress;
	}

	public void setLastPlayProgress(int lastPlayProgress) {
		this.mLastPlayProgress = lastPlayProgress;
	}

	/**
	 * Parcelable needs this static CREATOR to rebuild instances. It delegates to the Parcel
	 * constructor, which calls readFromParcel.
	 */
	public static final Parcelable.Creator<LessonProgress> CREATOR
			= new Parcelable.Creator<LessonProgress>() {
		public LessonProgress createFromParcel(Parcel in) {
			return new LessonProgress(in);
		}
		
		public LessonProgress[] newArray(int size) {
			return new LessonProgress[size];
		}
	};
	
	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout is two strings, then five ints in this exact order. Moving one write without the
		// matching read in readFromParcel shifts values into the wrong fields.
		dest.writeString(mCreationTime);
		dest.writeString(mUpdateTime);
		dest.writeInt(mProgressId);
		dest.writeInt(mLessonId);
		dest.writeInt(mUserId);
		dest.writeInt(mProgress);
		dest.writeInt(mLastPlayProgress);
	}
	
	/**
	 * Reads must mirror writeToParcel, because a Parcel is read back sequentially with no field
	 * names.
	 */
	private void readFromParcel(final Parcel parcel) {
		setCreationTime(parcel.readString());
		setUpdateTime(parcel.readString());
		setProgressId(parcel.readInt());
		setLessonId(parcel.readInt());
		setUserId(parcel.readInt());
		setProgress(parcel.readInt());
		setLastPlayProgress(parcel.readInt());
	}
	
}
