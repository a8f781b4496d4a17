/*
 * Describes a course and builds one from a JSON object whose keys are the course column names. The
 * JSON constructor reads each field through JSONParser, with 0 as the default for every int. It
 * routes active through setActive(int), so any nonzero value makes the course active. The string
 * fields have no initial value, so they are null after the no-argument constructor until set.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class Course {
	public static final String TABLE_NAME = "course";
	public static final String COL_COURSE_ID = "id";
	public static final String COL_TITLE = "title";
	public static final String COL_INTRODUCTION = "introduction";
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_PRICE = "price";
	public static final String COL_ACTIVE = "active";
	public static final String COL_CELEBRITY_ID = "celebrity_id";
	public static final String COL_CATEGORY_ID = "category_id";
	public static final String COL_KEYWORD = "keyword";
	
	/**
	 * No initializers here, so the ints and the active flag start at 0 and false.
	 */
	private String mCreationTime;
	private String mUpdateTime;
	private int mId;
	private String mTitle;
	private String mIntroduction;
	private int mPrice;
	private int mCelebrityId;
	private int mCategoryId;
	private String mKeyword;
	private boolean mActive;
	
	public Course(){}

	public Course(JSONObject json){
		setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
		setId(JSONParser.optInt(json, COL_COURSE_ID, 0));
		setTitle(JSONParser.optString(json, COL_TITLE));
		setIntroduction(JSONParser.optString(json, COL_INTRODUCTION));
		setPrice(JSONParser.optInt(json, COL_PRICE, 0));
		setCelebrityId(JSONParser.optInt(json, COL_CELEBRITY_ID, 0));
		setCategoryId(JSONParser.optInt(json, COL_CATEGORY_ID, 0));
		setKeyword(JSONParser.optString(json, COL_KEYWORD));
		// Active arrives as an int and is turned into a boolean here.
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
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getIntroduction() {
		return mIntroduction;
	}
	public void setIntroduction(String introduction) {
		this.mIntroduction = introduction;
	}
	public int getPrice() {
		return mPrice;
	}
	public void setPrice(int price) {
		this.mPrice = price;
	}
	public int getCelebrityId() {
		return mCelebrityId;
	}
	public void setCelebrityId(int celebrityId) {
		this.mCelebrityId = celebrityId;
	}
	public int getCategoryId() {
		return mCategoryId;
	}
	public void setCategoryId(int categoryId) {
		this.mCategoryId = categoryId;
	}
	public String getKeyword() {
		return mKeyword;
	}
	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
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
	 * 0 gives false and any other value true, and isActiveIntValue maps it back, so a stored 5
	 * comes back as 1.
	 */
	public void setActive(int active) {
		this.mActive = (active != 0);
	}
}
