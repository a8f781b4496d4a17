/*
 * Holds the collections that one lesson-data update returns: categories, courses, course
 * sequences, lessons, lesson sequences, questions and assignments, plus a timestamp string. It
 * extends ApiResult, so it carries whatever that base type holds alongside these lists. Each
 * setter stores the reference it is given without copying it, and each getter returns that same
 * reference. Any field not set stays null, so callers must check before iterating.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.category.CourseCategory;
import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class LessonUpdateResult extends ApiResult
{
  /**
   * There is one public key constant for each of the eight fields below.
   */
  public static final String KEY_ASSIGNMENTS = "assigmenets";
  public static final String KEY_CATEGORIES = "categories";
  public static final String KEY_COURSES = "courses";
  public static final String KEY_COURSE_SEQUENCE = "course_sequences";
  public static final String KEY_LESSONS = "lessons";
  public static final String KEY_LESSON_SEQUENCE = "lesson_sequences";
  public static final String KEY_QUESTIONS = "questions";
  public static final String KEY_TIME_STAMP = "time_stamp";
  private List<Assignment> mAssignments;
  private List<CourseCategory> mCategories;
  private List<CourseSequence> mCourseSequences;
  private List<Course> mCourses;
  private List<LessonSequence> mLessonSequences;
  private List<Lesson> mLessons;
  private List<LessonQuestion> mQuestions;
  /**
   * The timestamp is kept as the raw string it was set with, and nothing here parses or checks it.
   */
  private String mTimeStamp;

  public List<CourseCategory> getCategories()
  {
    return this.mCategories;
  }

  public void setCategories(List<CourseCategory> categories) {
    this.mCategories = categories;
  }

  public List<Course> getCourses() {
    return this.mCourses;
  }

  public void setCourses(List<Course> courses) {
    this.mCourses = courses;
  }

  public List<CourseSequence> getCourseSequences() {
    return this.mCourseSequences;
  }

  public void setCourseSequences(List<CourseSequence> courseSequences) {
    this.mCourseSequences = courseSequences;
  }

  public List<Lesson> getLessons() {
    return this.mLessons;
  }

  public void setLessons(List<Lesson> lessons) {
    this.mLessons = lessons;
  }

  public List<LessonSequence> getLessonSequences() {
    return this.mLessonSequences;
  }

  public void setLessonSequences(List<LessonSequence> lessonSequences) {
    this.mLessonSequences = lessonSequences;
  }

  public List<LessonQuestion> getQuestions() {
    return this.mQuestions;
  }

  public void setQuestions(List<LessonQuestion> questions) {
    this.mQuestions = questions;
  }

  public List<Assignment> getAssignments() {
    return this.mAssignments;
  }

  public void setAssignments(List<Assignment> assignments) {
    this.mAssignments = assignments;
  }

  public String getTimeStamp() {
    return this.mTimeStamp;
  }

  public void setTimeStamp(String timeStamp) {
    this.mTimeStamp = timeStamp;
  }
}
