/*
 * Holds one user's answer to a lesson question as a plain record. String constants name the
 * lesson_question_submission table and its columns, so storage code can map each field to a
 * column. The correct, skip and uploaded flags are kept as booleans, but each also has an int
 * getter and an int setter so it can go to and from an integer column. The getter gives 1 or 0,
 * and the setter treats any nonzero value as true.
 */
package com.talmedor.edutube.lesson;

public class AnswerSubmission {
	public static final String TABLE_NAME = "lesson_question_submission";
	public static final String COL_RECORD_ID = "id";
	public static final String COL_CREATION_TIME = "creation_time";	
	
	public static final String COL_USER_ID = "user_id";
	public static final String COL_QUESTION_ID = "question_id";
	public static final String COL_SELECTED_ANS = "selected_ans";
	public static final String COL_CORRECT = "correct";
	public static final String COL_SKIP = "skip";
	
	public static final String COL_UPLOADED = "uploaded";
	
	/**
	 * Starts as "" rather than null, as the selected answer does, so readers get an empty string
	 * until a value is set.
	 */
	private String mCreationTime = "";
	private int mRecordId;
	private int mUserId;
	private int mQuestionId;
	private String mSelectedAns = "";
	private boolean mCorrect;
	private boolean mSkip;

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
	public int getUserId() {
		return mUserId;
	}
	public void setUserId(int userId) {
		this.mUserId = userId;
	}
	public int getQuestionId() {
		return mQuestionId;
	}
	public void setQuestionId(int questionId) {
		this.mQuestionId = questionId;
	}
	public String getSelectedAns() {
		return mSelectedAns;
	}
	public void setSelectedAns(String selectedAns) {
		this.mSelectedAns = selectedAns;
	}
	
	public boolean isCorrect() {
		return mCorrect;
	}
	
	public int isCorrectIntValue() {
		return mCorrect ? 1 : 0;
	}
	
	public void setCorrect(boolean correct) {
		this.mCorrect = correct;
	}
	
	/**
	 * Any nonzero int counts as true, so setting 2 or -1 makes isCorrectIntValue() return 1.
	 */
	public void setCorrect(int correct) {
		this.mCorrect = (correct != 0);
	}
	
	public boolean isSkip() {
		return mSkip;
	}
	
	public int isSkipIntValue() {
		return mSkip ? 1 : 0;
	}
	
	public void setSkip(boolean skip) {
		this.mSkip = skip;
	}
	
	/**
	 * Same mapping as the other int setters: 0 is false and everything else is true.
	 */
	public void setSkip(int skip) {
		this.mSkip = (skip != 0);
	}
	
	public boolean isUploaded() {
		return mUploaded;
	}

	public int isUploadedIntValue() {
		return mUploaded ? 1 : 0;
	}
	
	public void setUploaded(boolean uploaded) {
		this.mUploaded = uploaded;
	}

	public void setUploaded(int uploaded) {
		this.mUploaded = (uploaded != 0);
	}
}
