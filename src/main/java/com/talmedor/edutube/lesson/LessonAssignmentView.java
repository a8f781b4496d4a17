/*
 * Compound view that shows whether a lesson has an assignment and, if so, when it was submitted.
 * Its children come from the view_lesson_assignment layout. Callers fill the two text lines with
 * setHasAssignment and setSubmissionTime. isClickable reports the last value passed to
 * setHasAssignment rather than the View's own clickable flag.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class LessonAssignmentView extends RelativeLayout
{
    private TextView mDetailsTextView,
            mTimeTextView;
    private boolean mClickable;

    public LessonAssignmentView(Context context)
    {
        // Every constructor funnels into the three-argument form, so setupView runs once whichever
        // one the inflater or caller uses.
        this(context, null, 0);
    }

    public LessonAssignmentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LessonAssignmentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Reports mClickable, which is false until setHasAssignment(true) is called; calling
     * setClickable does not change what this returns.
     */
    @Override
    public boolean isClickable()
    {
        return mClickable;
    }

    private void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.view_lesson_assignment, this, true);
        mDetailsTextView = (TextView) findViewById(R.id.lesson_assignment_text_details);
        mTimeTextView = (TextView) findViewById(R.id.lesson_assignment_text_time);
    }

    public void setHasAssignment(boolean hasAssignment)
    {
        mClickable = hasAssignment;
        String text = getContext().getString((hasAssignment == true ? R.string.LESSON_HAS_ASSIGNMENT : R.string.LESSON_NO_ASSIGNMENT));
        mDetailsTextView.setText(text);
    }

    /**
     * A null time shows the "not submitted" text; otherwise the time string is put into the
     * submitted-format resource with String.format.
     */
    public void setSubmissionTime(String submissionTime)
    {
        String timeText;
        if (submissionTime != null)
        {
            String timeTemp = getContext().getString(R.string.LESSON_ASSIGNMENT_SUBMITTED);
            timeText = String.format(timeTemp, submissionTime);
        }
        else
        {
            timeText = getContext().getString(R.string.LESSON_ASSIGNMENT_NOT_SUBMITTED);
        }
        mTimeTextView.setText(timeText);
    }
}
