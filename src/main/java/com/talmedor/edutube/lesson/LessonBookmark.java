/*
 * Plain data holder for a bookmark in a lesson: which user, which lesson, the bookmarked time and
 * when it was created. The COL_ names and TABLE_NAME give its storage keys. It has no JSON or
 * parcel support, so every field is filled through its setters.
 */
package com.talmedor.edutube.lesson;

public class LessonBookmark
{
    public final static String COL_CREATION_TIME = "creation_time",
            COL_BOOKMARK_ID = "id",
            COL_USER_ID = "user_id",
            COL_LESSON_ID = "lesson_id",
            COL_TIME = "time";
    public final static String TABLE_NAME = "lesson_bookmark";

    /**
     * Starts as "" so the getter does not return null before a value is set.
     */
    private String mCreationTime = "";
    private int mBookmarkId,
            mUserId,
            mLessonId;
    /**
     * Bookmarked position as a float; like the ids it stays 0 until set.
     */
    private float mTime;

    public String getCreationTime()
    {
        return mCreationTime;
    }

    public void setCreationTime(String _creationTime)
    {
        mCreationTime = _creationTime;
    }

    public int getBookmarkId()
    {
        return mBookmarkId;
    }

    public void setBookmarkId(int bookmarkId)
    {
        this.mBookmarkId = bookmarkId;
    }

    public int getUserId()
    {
        return mUserId;
    }

    public void setUserId(int userId)
    {
        this.mUserId = userId;
    }

    public int getLessonId()
    {
        return mLessonId;
    }

    public void setLessonId(int lessonId)
    {
        this.mLessonId = lessonId;
    }

    public float getTime()
    {
        return mTime;
    }

    public void setTime(float time)
    {
        this.mTime = time;
    }
}
