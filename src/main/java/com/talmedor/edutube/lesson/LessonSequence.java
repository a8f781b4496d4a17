/*
 * Holds a lesson's display order and update time, built either empty or from a JSON object whose
 * keys are the same constants used as column names.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * Plain old java class (POJO) for lesson sequence.
 *
 */
public class LessonSequence
{
    public static final String TABLE_NAME = "lesson_sequence";

    //
    // Column names
    //
    public static final String COL_LESSON_ID = "lesson_id";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_DISPLAY_ORDER = "display_order";

    private String mUpdateTime;

    private int mLessonId;

    // Display order of the lesson.
    private int mDisplayOrder;

    /**
     * The no-argument constructor leaves lesson ID and display order at 0 and the update time
     * null, as Java defaults give.
     */
    public LessonSequence()
    {
    }

    /**
     * Constructor that initializes instance from JSON.
     *
     * @param jsonObject
     */
    public LessonSequence(JSONObject jsonObject)
    {
        // Each field reads the JSON key named by its column constant; lesson ID and display order
        // are passed 0 as their fallback value.
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setLessonId(JSONParser.optInt(jsonObject, COL_LESSON_ID, 0));
        setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
    }

    public String getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.mUpdateTime = updateTime;
    }

    public int getLessonId()
    {
        return mLessonId;
    }

    public void setLessonId(int lessonId)
    {
        this.mLessonId = lessonId;
    }

    public int getDisplayOrder()
    {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder)
    {
        this.mDisplayOrder = displayOrder;
    }
}
