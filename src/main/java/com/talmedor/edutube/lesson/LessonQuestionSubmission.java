/*
 * Holds one user's answer to one question. There is no JSON constructor, so every field is set
 * through setters. Each boolean has a matching integer pair. isXIntValue returns 1 or 0, and
 * setX(int) treats any nonzero as true, so the flags round-trip through integer columns named by
 * the COL_ constants.
 */
package com.talmedor.edutube.lesson;

public class LessonQuestionSubmission {

	public static final String TABLE_NAME = "lesson_question_submission";
	
	public static final String COL_RECORD_ID = "id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_QUESTION_ID = "question_id";
	public static final String COL_SELECTED_ANS = "selected_ans";
	public static final String COL_CORRECT = "correct";
	public static final String COL_SKIP = "skip";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPLOADED = "uploaded";
	
	private int mRecordId;
	private int mUserId;
	private int mQuestionId;
	/**
	 * String fields default to "" rather than null.
	 */
	private String mSelectedAns = "";
	private boolean mCorrect;
	private boolean mSkip;
	private String mCreationTime = "";
	private boolean mUploaded;
	
	public LessonQuestionSubmission() {
		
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
	 * Nonzero means true, so -1 and 1 both mark the answer correct.
	 */
	public void setCorrect(int correct) {
		setCorrect(correct != 0);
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
	 * Same nonzero rule as setCorrect(int). skip 0 clears the flag.
	 */
	public void setSkip(int skip) {
		setSkip(skip != 0);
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
	
	/**
	 * Same nonzero rule. isUploadedIntValue reads back 1 for any nonzero value stored here.
	 */
	public void setUploaded(int uploaded) {
		setUploaded(uploaded != 0);
	}
	
}
