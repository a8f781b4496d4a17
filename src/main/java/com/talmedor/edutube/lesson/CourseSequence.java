/*
 * Holds a course's display order together with its update time. It builds one from a JSON object
 * whose keys are the course_sequence column names, reading the course id and display order with 0
 * as the default.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class CourseSequence {
	public static final String TABLE_NAME="course_sequence";
	public static final String COL_COURSE_ID = "course_id";
	public static final String COL_DISPLAY_ORDER = "display_order";
	public static final String COL_UPDATE_TIME = "update_time";
	
	/**
	 * No initial values: after the no-argument constructor the update time is null and both ints
	 * are 0.
	 */
	private String mUpdateTime;
	private int mCourseId;
	private int mDisplayOrder;
	
	public CourseSequence(){
		
	}
	
	public CourseSequence(JSONObject json){		
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		setCourseId(JSONParser.optInt(json, COL_COURSE_ID, 0));
		setDisplayOrder(JSONParser.optInt(json, COL_DISPLAY_ORDER, 0));
	}
	
	public String getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}
	public int getCourseId() {
		return mCourseId;
	}
	public void setCourseId(int courseId) {
		this.mCourseId = courseId;
	}
	public int getDisplayOrder() {
		return mDisplayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.mDisplayOrder = displayOrder;
	}
}
