/*
 * Record of one user's file submission for an assignment, with constants naming the
 * assignment_submission table and its columns. The same constants serve as the JSON keys in the
 * JSON constructor. That constructor fills only the creation time, record id, assignment id, user
 * id, file and file size. The examiner id, score and examination time keep their default of 0
 * until their setters are called.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class AssignmentSubmission {
	public static final String TABLE_NAME = "assignment_submission";
	public static final String COL_RECORD_ID = "id";
	
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_ASSIGNMENT_ID = "assignment_id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_ASSIGNMENT_FILE = "assignment_file";
	public static final String COL_ASSIGNMENT_FILE_SIZE = "assignment_file_size";	
	public static final String COL_EXAMINER_ID = "examiner_id";
	public static final String COL_SCORE = "score";
	public static final String COL_EXAMINATION_TIME = "examination_time";		
	
	/**
	 * The creation time and file strings start as "" rather than null; every int starts at 0.
	 */
	private String mCreationTime = "";
	private int mRecordId;
	private int mAssignmentId;
	private int mUserId;
	private String mAssignmentFile = "";
	private int mAssignmentFileSize;
	private int mExaminerId;
	private int mScore;
	private int mExaminationTime;

	public AssignmentSubmission(){
		
	}	
	
	/**
	 * Reads the keys named by the COL_ constants, and each int read passes 0 as its default.
	 */
	public AssignmentSubmission(JSONObject jsonObject) {
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setRecordId(JSONParser.optInt(jsonObject, COL_RECORD_ID, 0));
		setAssignmentId(JSONParser.optInt(jsonObject, COL_ASSIGNMENT_ID, 0));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
		setAssignmentFile(JSONParser.optString(jsonObject, COL_ASSIGNMENT_FILE));
		// Nothing after this point is read from the JSON, so examiner, score and examination time
		// stay 0 on an object built this way.
		setAssignmentFileSize(JSONParser.optInt(jsonObject, COL_ASSIGNMENT_FILE_SIZE, 0));
	}
	
	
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
	public int getAssignmentId() {
		return mAssignmentId;
	}
	public void setAssignmentId(int assignmentId) {
		this.mAssignmentId = assignmentId;
	}
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public String getAssignmentFile() {
		return mAssignmentFile;
	}
	public void setAssignmentFile(String assignmentFile) {
		this.mAssignmentFile = assignmentFile;
	}
	public int getAssignmentFileSize() {
		return mAssignmentFileSize;
	}
	public void setAssignmentFileSize(int assignmentFileSize) {
		this.mAssignmentFileSize = assignmentFileSize;
	}
	public int getExaminerId() {
		return mExaminerId;
	}
	public void setExaminerId(int examinerId) {
		this.mExaminerId = examinerId;
	}
	public int getScore() {
		return mScore;
	}
	public void setScore(int score) {
		this.mScore = score;
	}
	public int getExaminationTime() {
		return mExaminationTime;
	}
	public void setExaminationTime(int examinationTime) {
		this.mExaminationTime = examinationTime;
	}
}
