/*
 * Represents one record of a user's unlocked lesson, tying a lesson id to a user id with creation
 * and update times. It can be built empty, from a JSON object or from a Parcel. The Parcel
 * constructor and writeToParcel must handle the fields in the same order so an instance survives
 * being passed between Android components.
 */
package com.talmedor.edutube.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class UnlockedLesson implements Parcelable {
	
	// Database
	public static final int COL_COUNT = 5;
	/**
	 * The table and column names below match the JSON keys read in the JSON constructor, and
	 * COL_COUNT counts these five columns.
	 */
	public static final String TABLE_NAME = "user_unlocked_lesson";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_ID = "id";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_USER_ID = "user_id";

	// Attributes
	private String mCreationTime;
	private String mUpdateTime;
	private int mRecordId;
	private int mLessonId;
	private int mUserId;
	
	/**
	 * Constructor
	 */
	public UnlockedLesson() {
		// The times start as empty strings rather than null, while the three ids keep Java's
		// default of 0.
		mCreationTime = "";
		mUpdateTime = "";
	}
	
	// Constructor used by Parcelable
	public UnlockedLesson(Parcel parcel) {
		// Reads two strings then three ints, the exact order writeToParcel writes them; changing
		// one side without the other would put values into the wrong fields.
		mCreationTime = parcel.readString();
		mUpdateTime = parcel.readString();
		mRecordId = parcel.readInt();
		mLessonId = parcel.readInt();
		mUserId = parcel.readInt();
	}
	
	// Constructor used by JSON Parser
	public UnlockedLesson(JSONObject jsonObject) {
		
		// Set attributes
		mCreationTime = JSONParser.optString(jsonObject, "creation_time");
		mUpdateTime = JSONParser.optString(jsonObject, "update_time");
		// The JSON key "id" fills mRecordId, and any missing id key leaves the field at the given
		// default of 0.
		mRecordId = JSONParser.optInt(jsonObject, "id", 0);
		mLessonId = JSONParser.optInt(jsonObject, "lesson_id", 0);
		mUserId = JSONParser.optInt(jsonObject, "user_id", 0);
	}
	
	// Creation time 
	public String getCreationTime() {
		return mCreationTime;
	}
	
	public void setCreationTime(String creationTime) {
		mCreationTime = creationTime;
	}
	
	// Update time
	public String getUpdateTime() {
		return mUpdateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		mUpdateTime = updateTime;
	}
	
	// Record Id
	public int getRecordId() {
		return mRecordId;
	}

	public void setRecordId(int recordId) {
		mRecordId = recordId;
	}

	// Lesson Id
	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		mLessonId = lessonId;
	}
	
	// User Id
	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	
	/*
	 * Parcelable interface implementation
	 */  
	public int describeContents() {
	    // Zero means the parcel carries no special objects such as file descriptors.
	    return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mCreationTime);
		parcel.writeString(mUpdateTime);
		parcel.writeInt(mRecordId);
		parcel.writeInt(mLessonId);
		parcel.writeInt(mUserId);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances; newArray returns an array of the
	 * given size whose slots are all null.
	 */
	public static final Parcelable.Creator<UnlockedLesson> CREATOR = new Parcelable.Creator<UnlockedLesson>() {
		public UnlockedLesson createFromParcel(Parcel in) {
		    return new UnlockedLesson(in);
		}
	
		public UnlockedLesson[] newArray(int size) {
		    return new UnlockedLesson[size];
		}
	};	
		
}
