/*
 * Holds one recorded celebrity search: the keyword, the user id, a creation time and whether the
 * record has been uploaded. The constants name the celebrity_search table and its columns that
 * these fields map to. The uploaded flag has boolean and int forms so it can be written as 0 or 1
 * and read back.
 */
package com.talmedor.edutube.celebrity;

public class CelebritySearch {
	public final static String TABLE_NAME 		= "celebrity_search";
	public final static String COL_RECORD_ID 	= "id";
	public final static String COL_USER_ID	 	= "user_id";
	public final static String COL_SEARCH_KEYWORD	 	= "search_keyword";
	public final static String COL_CREATION_TIME 	= "creation_time";
	public final static String COL_UPLOADED	 	= "uploaded";

	//fields
	private int mRecordId;
	private int mUserId;
	private String mSearchKeyword;
	private String mCreationTime;
	private boolean mUploaded;

	public String getCreationTime() {
		return mCreationTime;
	}
	
	public void setCreationTime(String CreationTime) {
		mCreationTime = CreationTime;
	}
	
	public int getRecordId() {
		return mRecordId;
	}
	
	public void setRecordId(int RecordId) {
		mRecordId = RecordId;
	}
	
	public int getUserId() {
		return mUserId;
	}
	
	public void setUserId(int UserId) {
		mUserId = UserId;
	}

	public String getSearchKeyword() {
		return mSearchKeyword;
	}
	
	public void setSearchKeyword(String SearchKeyword) {
		mSearchKeyword = SearchKeyword;
	}

	public boolean isUploaded() {
		return mUploaded;
	}
	
	public int isUploadedIntValue() {
		// Gives 1 for uploaded and 0 otherwise, for storing in an integer column.
		return mUploaded?1:0;
	}

	public void setUploaded(boolean Uploaded) {
		mUploaded = Uploaded;
	}
	
	public void setUploaded(int Uploaded) {
		// Any nonzero value counts as uploaded, so 1 and 2 both give true.
		mUploaded = Uploaded!=0;
	}
}
