/*
 * Plain record of a lesson assignment, with int type codes and string constants naming the
 * assignment table and its columns. It maps the same table and column names as Assignment, but
 * keeps the type as a raw int with no check on its range. The active flag is a boolean with int
 * accessors that turn it into 1 or 0 and back.
 */
package com.talmedor.edutube.lesson;

public class Assignement {
	/**
	 * Type codes are 0, 1, 2 and 3. Assignment.AssignmentType uses 3 for video as well, so a code
	 * from one class carries over to the other.
	 */
	public static final int TYPE_UNDEFINE = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;
	
	public static final String TABLE_NAME = "assignment";
	public static final String COL_ASSIGNMENT_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_LESSON_ID = "lesson_id";
	public static final String COL_REQUIREMENT = "requirement";
	public static final String COL_TYPE = "type";
	public static final String COL_RESUBMIT_DAY="resubmit_day";
	public static final String COL_ACTIVE = "active";
	
	private String mCreationTime = "";
	private String mUpdateTime = "";
	private int mAssignmentId;
	private int mLessonId;
	/**
	 * Requirement and both time strings start as "", and the int fields start at 0. A new object
	 * therefore has the type TYPE_UNDEFINE until setType is called.
	 */
	private String mRequirement = "";
	private int mType;
	private int mResubmitDay;
	private boolean mActive;
	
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
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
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
	
	/**
	 * Nonzero means active: 0 gives false, while 1 or any other value gives true, and
	 * isActiveIntValue then returns 1.
	 */
	public void setActive(int active) {
		this.mActive = (active != 0);
	}
}
