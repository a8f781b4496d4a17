/*
 * Carries what one celebrity cell needs: a celebrity, a single lesson and a list of lessons. Each
 * is set and read through plain accessors with no checks, so a getter returns null until its
 * setter has been called.
 */
package com.talmedor.edutube.celebrity;

import com.talmedor.edutube.lesson.Lesson;
import com.facebook.FacebookRequestError;

import java.util.List;

public class CelebrityCellData {
    private Celebrity mCelebrity;
    private Lesson mLesson;
    private List<Lesson> mLessonList;
    private FacebookRequestError.Category mCategory;

    public Celebrity getCelebrity() {
        return mCelebrity;
    }

    public void setCelebrity(Celebrity celebrity) {
        this.mCelebrity = celebrity;
    }

    public Lesson getLesson() {
        return mLesson;
    }

    public void setLesson(Lesson lesson) {
        this.mLesson = lesson;
    }

    public List<Lesson> getLessonList() {
        return mLessonList;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getLessonList.
     */
    public void setLessonList(List<Lesson> lessonList) {
        this.mLessonList = lessonList;
    }
}
