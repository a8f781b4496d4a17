/*
 * Holds one file record with creation and update times, a source path, a target path and a size,
 * and maps it from a JSONObject whose keys are the COL_ names. The same names serve as column
 * names of the table named by TABLE_NAME.
 */
package com.talmedor.edutube.main;

import org.json.JSONObject;

/**
 * Times and paths start as empty strings and the size starts at 0, until a setter or the JSON
 * constructor replaces them.
 */
public class AppFile {

    public static final String TABLE_NAME = "app_file";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_SOURCE_PATH = "source_path";
    public static final String COL_TARGET_PATH = "target_path";
    public static final String COL_FILE_SIZE = "file_size";

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private String mSourcePath = "";
    private String mTargetPath = "";
    private long mFileSize;

    public AppFile() {}

    /**
     * Routes every value through the public setters, so a subclass that overrides a setter also
     * changes what this constructor stores; a missing size is asked for with a fallback of 0L.
     */
    public AppFile(JSONObject json) {
        setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));

        setSourcePath(JSONParser.optString(json, COL_SOURCE_PATH));
        setTargetPath(JSONParser.optString(json, COL_TARGET_PATH));
        setFileSize(JSONParser.optLong(json, COL_FILE_SIZE, 0L));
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

    public String getSourcePath() {

        return mSourcePath;
    }

    public void setSourcePath(String sourcePath) {

        mSourcePath = sourcePath;
    }

    public String getTargetPath() {

        return mTargetPath;
    }

    public void setTargetPath(String targetPath) {

        mTargetPath = targetPath;
    }

    public long getFileSize() {

        return mFileSize;
    }

    public void setFileSize(long fileSize) {

        mFileSize = fileSize;
    }
}
