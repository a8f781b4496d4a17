/*
 * Holds a celebrity's display position along with an update time, matching the celebrity_sequence
 * table columns. The JSON constructor reads keys with the same names as those columns, so one set
 * of constants serves both the server response and the table. The no-argument constructor starts
 * from an empty time and zero ids.
 */
package com.talmedor.edutube.celebrity;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class CelebritySequence {
	public final static String TABLE_NAME = "celebrity_sequence";
	public final static String COL_UPDATE_TIME = "update_time";
	public final static String COL_CELEBRITY_ID = "celebrity_id";
	public final static String COL_DISPLAY_ORDER = "display_order";

	private String mUpdateTime;
	private int mCelebrityId;
	private int mDisplayOrder;
	
	public CelebritySequence() {
		mUpdateTime = "";
		mCelebrityId = 0;
		mDisplayOrder = 0;
	}
	
	public CelebritySequence(JSONObject json) {
		mUpdateTime = JSONParser.optString(json, COL_UPDATE_TIME);
		// A missing or unreadable value falls back to 0, the same as the no-argument constructor.
		mCelebrityId = JSONParser.optInt(json, COL_CELEBRITY_ID, 0);
		mDisplayOrder = JSONParser.optInt(json, COL_DISPLAY_ORDER, 0);
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		mUpdateTime = updateTime;
	}

	public int getCelebrityId() {
		return mCelebrityId;
	}

	public void setCelebrityId(int celebrityId) {
		mCelebrityId = celebrityId;
	}

	public int getDisplayOrder() {
		return mDisplayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		mDisplayOrder = displayOrder;
	}
}
