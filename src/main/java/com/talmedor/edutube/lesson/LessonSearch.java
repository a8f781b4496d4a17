/*
 * Holds one search-keyword record: the keyword, its record and user IDs, a creation time string
 * and an uploaded flag, with plain getters and setters and string constants naming a table and its
 * columns.
 */
package com.talmedor.edutube.lesson;

/**
 *
 * The POJO class for search keyword in row rendition.
 *
 */
public class LessonSearch
{
    public static final String TABLE_NAME = "lesson_search";

    public static final String COL_SEARCH_KEYWORD = "search_keyword";
    public static final String COL_RECORD_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPLOADED = "uploaded";

    /**
     * The creation time is kept as a plain string and is never parsed here.
     */
    private String mCreationTime;

    private int mRecordId;

    private int mUserId;

    private String mSearchKeyword;

    private boolean mUploaded;

    public String getCreationTime()
    {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime)
    {
        this.mCreationTime = creationTime;
    }

    public int getRecordId()
    {
        return mRecordId;
    }

    public void setRecordId(int recordId)
    {
        this.mRecordId = recordId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public String getSearchKeyword()
    {
        return mSearchKeyword;
    }

    public void setSearchKeyword(String searchKeyword)
    {
        this.mSearchKeyword = searchKeyword;
    }

    public boolean isUploaded()
    {
        return mUploaded;
    }

    /**
     * Converts the uploaded flag to 1 or 0, the integer form that setUploaded(int) reads back.
     */
    public int isUploadedIntValue()
    {
        return mUploaded ? 1 : 0;
    }

    public void setUploaded(boolean isUploaded)
    {
        this.mUploaded = isUploaded;
    }

    /**
     * Any nonzero value counts as uploaded, so 2 or -1 both give true; only 0 gives false.
     */
    public void setUploaded(int iUploaded)
    {
        this.mUploaded = iUploaded != 0;
    }
}
