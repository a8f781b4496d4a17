/*
 * Carries one API result's preference list, file list and time stamp string, adding these to what
 * ApiResult holds, with the KEY_ strings naming each part.
 */
package com.talmedor.edutube.main;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

/**
 * Both lists start as null and the time stamp as an empty string, so check for null before
 * iterating a list that was never set.
 */
public class AppUpdateResult extends ApiResult {

    public static final String KEY_PREFERENCES
            = "preferences";
    public static final String KEY_FILES
            = "files";
    public static final String KEY_TIME_STAMP
            = "time_stamp";

    private List<AppPreference> mPreferences;
    private List<AppFile> mFiles;
    private String mTimeStamp
            = "";

    public List<AppPreference> getPreferences() {

        return mPreferences;
    }

    public void setPreferences(List<AppPreference> preferences) {

        mPreferences = preferences;
    }

    public List<AppFile> getFiles() {

        return mFiles;
    }

    public void setFiles(List<AppFile> files) {

        mFiles = files;
    }

    public String getTimeStamp() {

        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {

        mTimeStamp = timeStamp;
    }
}
