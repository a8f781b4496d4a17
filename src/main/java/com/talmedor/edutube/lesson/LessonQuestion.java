/*
 * Holds a question attached to a lesson at a point given by a float time, built from JSON using
 * the column constants as keys. The active flag is an integer in JSON and a boolean here.
 * isActiveIntValue and setActive(int) convert between the two. The answered flag is local state
 * with no column and is never read from JSON.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class LessonQuestion {

	public static final String TABLE_NAME = "lesson_question";
	
	public static final String COL_QUESTION_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_QUESTION_FILE = "question_file";
	public static final String COL_TIME = "time";
	public static final String COL_ACTIVE = "active";
	
	/**
	 * String fields start as "" so a no-argument instance never returns null from these getters.
	 */
	private String mCreationTime = "";
	private String mUpdateTime = "";
	private int mQuestionId;
	private int mLessonId;
	private String mQuestionFile = "";
	private float mTime;
	private boolean mActive;
	/**
	 * No column constant and no JSON read, so it starts false on every instance and changes only
	 * through setAnswered.
	 */
	private boolean mAnswered = false;
	
	public LessonQuestion() {
		
	}
	
	public LessonQuestion(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		setQuestionId(JSONParser.optInt(json, COL_QUESTION_ID, 0));
		setLessonId(JSONParser.optInt(json, COL_LESSON_ID, 0));
		setQuestionFile(JSONParser.optString(json, COL_QUESTION_FILE));
		// Read as a double with default 0, then narrowed to float, so very precise values lose
		// digits.
		setTime((float) JSONParser.optDouble(json, COL_TIME, 0));
		// Any nonzero integer counts as active: 1 and 2 both give true, and a missing key gives 0
		// and so false.
		setActive(JSONParser.optInt(json, COL_ACTIVE, 0));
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

	public int getQuestionId() {
		return mQuestionId;
	}

	public void setQuestionId(int questionId) {
		this.mQuestionId = questionId;
	}

	public int getLessonId() {
		return mLessonId;
	}

	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}

	public String getQuestionFile() {
		return mQuestionFile;
	}

	public void setQuestionFile(String questionFile) {
		this.mQuestionFile = questionFile;
	}

	public float getTime() {
		return mTime;
	}

	public void setTime(float time) {
		this.mTime = time;
	}

	public boolean isActive() {
		return mActive;
	}
	
	/**
	 * Inverse of setActive(int): true becomes 1 and false becomes 0, so a stored 2 reads back as
	 * 1.
	 */
	public int isActiveIntValue() {
		return mActive ? 1 : 0;
	}

	public void setActive(boolean active) {
		this.mActive = active;
	}
	
	public void setActive(int active) {
		setActive(active != 0);
	}

	public boolean isAnswered() {
		return mAnswered;
	}

	public void setAnswered(boolean answered) {
		mAnswered = answered;
	}
	
}
