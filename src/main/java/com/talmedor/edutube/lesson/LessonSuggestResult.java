package com.talmedor.edutube.lesson;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

/**
 * Plain old java class (POJO) for the API result that holds the lessons suggested for a lesson.
 */
public class LessonSuggestResult extends ApiResult
{
    /**
     * Null until setLessons is called.
     */
    private List<Lesson> mLessons;

    public List<Lesson> getLessons()
    {
        return mLessons;
    }

    public void setLessons(List<Lesson> lessons)
    {
        this.mLessons = lessons;
    }
}
