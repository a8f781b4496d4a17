package com.talmedor.edutube.lesson;

import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.user.User;

import java.util.List;

/**
 * Plain old java class (POJO) for the API result that holds the students of a lesson.
 *
 */
public class LessonStudentResult extends ApiResult
{
    /**
     * KEY_STUDENTS names the result field holding the student list.
     */
    public static final String KEY_STUDENTS = "students";

    /**
     * Null until setStudents is called.
     */
    private List<User> mStudents;

    public List<User> getStudents()
    {
        return mStudents;
    }

    public void setStudents(List<User> students)
    {
        this.mStudents = students;
    }
}
