package com.talmedor.edutube.main;

import org.json.JSONObject;

/**
 * Holds one key and value pair with creation and update times, read from a JSONObject keyed by the
 * COL_ names, which also serve as the column names of the TABLE_NAME table.
 */
public class AppPreference {

    public static final String TABLE_NAME = "app_preference";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private String mKey = "";
    private String mValue = "";

    public AppPreference() {}

    /**
     * Fields start as empty strings, then each is replaced with whatever JSONParser.optString
     * returns for its key, using the public setters.
     */
    public AppPreference(JSONObject json) {
        setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));

        setKey(JSONParser.optString(json, COL_KEY));
        setValue(JSONParser.optString(json, COL_VALUE));
    }

    public String getCreationTime() {

        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {

        mCreationTime = creationTime;
    }

    public String getUpdateTime() {

        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime) {

        mUpdateTime = updateTime;
    }

    public String getKey() {

        return mKey;
    }

    public void setKey(String key) {

        mKey = key;
    }

    public String getValue() {

        return mValue;
    }

    public void setValue(String value) {

        mValue = value;
    }
}
