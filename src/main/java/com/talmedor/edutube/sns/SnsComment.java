/*
 * Plain holder for one comment: its id, author name and id, message and creation time, all kept as
 * strings and set only through setters, which take any value without checks.
 */
package com.talmedor.edutube.sns;

public class SnsComment {
	public static final String KEY_ID = "id";
	public static final String KEY_FROM_NAME = "from_name";
	public static final String KEY_FROM_ID = "from_id";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_CREATED_TIME = "created_time";

	/**
	 * A second set of key names beside the five above; the note on mMessage ties 'text' to the
	 * message field.
	 */
	public static final String KEY_TEXT = "text";
	public static final String KEY_USER = "user";
	public static final String KEY_SCREEN_NAME = "screen_name";
	public static final String KEY_ID_STR = "idstr";
	public static final String KEY_CREATED_AT = "created_at";

	/**
	 * Each field is null until its setter is called, and the getters return it unchanged.
	 */
	private String mCommentId;
	private String mFromName;
	private String mFromId;
	private String mMessage; // weibo's key is 'text'
	private String mCreatedTime;

	public String getCommentId() {
		return mCommentId;
	}

	public void setCommentId(String commentId) {
		this.mCommentId = commentId;
	}

	public String getFromName() {
		return mFromName;
	}

	public void setFromName(String fromName) {
		this.mFromName = fromName;
	}

	public String getFromId() {
		return mFromId;
	}

	public void setFromId(String fromId) {
		this.mFromId = fromId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	public void setCreatedTime(String createdTime) {
		this.mCreatedTime = createdTime;
	}

}
