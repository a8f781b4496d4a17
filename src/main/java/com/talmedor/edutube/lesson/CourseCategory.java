/*
 * Describes a course category with a display order and builds one from a JSON object keyed by the
 * category column names. In the JSON constructor every int defaults to 0, and a nonzero active
 * value becomes true. The string fields have no initial value, so they are null after the
 * no-argument constructor.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class CourseCategory {
	public static final String TABLE_NAME = "category";
	public static final String COL_CATEGORY_ID = "id";
	public static final String COL_NAME = "name";
	public static final String COL_DISPLAY_ORDER = "display_order";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_ACTIVE = "active";
	
	private String mCreationTime;
	private String mUpdateTime;
	private int mCategoryId;
	private String mName;
	/**
	 * Read from JSON with 0 as the default, so categories without a value all share order 0.
	 */
	private int mDisplayOrder;
	private boolean mActive;
	
	public CourseCategory(){}
	
	public CourseCategory(JSONObject jsonObject){
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setCategoryId(JSONParser.optInt(jsonObject, COL_CATEGORY_ID, 0));
		setName(JSONParser.optString(jsonObject, COL_NAME));
		setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
		setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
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
	public int getCategoryId() {
		return mCategoryId;
	}
	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public int getDisplayOrder() {
		return mDisplayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.mDisplayOrder = displayOrder;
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
	 * Any nonzero int is true, and isActiveIntValue turns it back into 1.
	 */
	public void setActive(int active) {
		this.mActive = (active != 0);
	}
}
