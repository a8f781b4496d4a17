/*
 * Describes a lesson assignment and builds one from a JSON object whose keys are the assignment
 * column names, so one set of constants serves both the table and the JSON. The JSON constructor
 * reads each field through JSONParser, with 0 as the default for every int. It passes the type and
 * active values through the int setters, which turn them into an AssignmentType and a boolean.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class Assignment {
	/** DB table strings */	
	public static final String TABLE_NAME = "assignment";
	public static final String COL_ASSIGNMENT_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_REQUIREMENT = "requirement";
	public static final String COL_TYPE = "type";
	public static final String COL_RESUBMIT_DAY="resubmit_day";
	public static final String COL_ACTIVE = "active";
	
	/**
	 * Each constant's value equals its position in declaration order, and setType(int) picks by
	 * position. New constants must therefore go at the end with the next value, or codes would map
	 * to the wrong type.
	 */
	public enum AssignmentType {
		UNDEFINED(0), // undefined
		IMAGE(1), // image
		AUDIO(2), // audio
		VIDEO(3); // video
		
		private final int mValue;
		
		private AssignmentType(int value) {
			mValue = value;
		}
		
		public int getValue() { return mValue; }
	}
	
	private String mCreationTime = "";
	private String mUpdateTime = "";
	private int mAssignmentId;
	private int mLessonId;
	private String mRequirement = "";
	/**
	 * Null after the no-argument constructor until setType is called; the JSON constructor always
	 * sets it.
	 */
	private AssignmentType mType;
	private int mResubmitDay;	
	private boolean mActive;
	
	public Assignment() {
		
	}
	
	public Assignment(JSONObject json) {
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		setAssignmentId(JSONParser.optInt(json, COL_ASSIGNMENT_ID, 0));
		setLessonId(JSONParser.optInt(json, COL_LESSON_ID, 0));
		setRequirement(JSONParser.optString(json, COL_REQUIREMENT));
		// The int default here is 0, which setType(int) maps to UNDEFINED.
		setType(JSONParser.optInt(json, COL_TYPE, 0));
		setResubmitDay(JSONParser.optInt(json, COL_RESUBMIT_DAY, 0));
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
	public int getAssignmentId() {
		return mAssignmentId;
	}
	public void setAssignmentId(int assignmentId) {
		this.mAssignmentId = assignmentId;
	}
	public int getLessonId() {
		return mLessonId;
	}
	public void setLessonId(int lessonId) {
		this.mLessonId = lessonId;
	}
	public String getRequirement() {
		return mRequirement;
	}
	public void setRequirement(String requirement) {
		this.mRequirement = requirement;
	}
	public AssignmentType getType() {
		return mType;
	}
	public void setType(AssignmentType type) {
		this.mType = type;
	}
	/**
	 * Picks the constant by index into values(), so 3 gives VIDEO. A value below 0 or above 3
	 * throws ArrayIndexOutOfBoundsException, which also escapes from the JSON constructor.
	 */
	public void setType(int type) {		
		this.mType = AssignmentType.values()[type];
	}
	public int getResubmitDay() {
		return mResubmitDay;
	}
	public void setResubmitDay(int resubmitDay) {
		this.mResubmitDay = resubmitDay;
	}
	public boolean isActive() {
		return mActive;
	}
	
	public int isActiveIntValue() {
		return mActive ? 1 : 0;
	}
	
	public void setActive(boolean active) {
		this.mActive = active;
	}
	
	public void setActive(int active) {
		this.mActive = (active != 0);
	}
}
