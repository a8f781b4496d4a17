/*
 * Plain value object for a course category, built with defaults or from a JSON object whose keys
 * are the COL_ constants. The active flag is stored as a boolean but can be set from an integer
 * and read back as one, with any nonzero value mapped to true.
 */
package com.talmedor.edutube.category;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

// category of course. not celebrity category
public class CourseCategory {

    /**
     * The COL_ values are the keys the JSON constructor reads.
     */
    public static final String TABLE_NAME   = "category";

    public static final String COL_CATEGORY_ID      = "id";
    public static final String COL_NAME             = "name";
    public static final String COL_DISPLAY_ORDER    = "display_order";
    public static final String COL_ACTIVE           = "active";
    public static final String COL_CREATION_TIME    = "creation_time";
    public static final String COL_UPDATE_TIME      = "update_time";

    private String  mCreationTime;
    private String  mUpdateTime;
    private int     mCategoryId;
    private String  mName;
    private int     mDisplayOrder;
    private boolean mActive;

    public CourseCategory() {
        // Defaults are empty strings, zero for the id and display order, and inactive.
        mCreationTime   = "";
        mUpdateTime     = "";
        mCategoryId     = 0;
        mName           = "";
        mDisplayOrder   = 0;
        mActive         = false;
    }

    public CourseCategory(JSONObject jsonObject) {
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setCategoryId(JSONParser.optInt(jsonObject, COL_CATEGORY_ID, 0));
        setName(JSONParser.optString(jsonObject, COL_NAME));
        setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
        // active arrives as an integer and goes through setActive(int); a missing key falls back
        // to 0, which means inactive.
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int mDisplayOrder) {
        this.mDisplayOrder = mDisplayOrder;
    }

    public boolean isActive() {
        return mActive;
    }

    public int isActiveIntValue() {
        // Integer form of the flag, always 1 or 0; for example, after setActive(5) this returns 1,
        // not 5.
        return mActive ? 1: 0;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public void setActive(int active) {
        // Any nonzero value counts as active, negative values included.
        this.mActive = (active != 0);
    }
}
