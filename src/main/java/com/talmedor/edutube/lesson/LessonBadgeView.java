/*
 * Compound view with no state of its own; each constructor ends in setupView, which inflates the
 * view_lession_badge layout into this RelativeLayout.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

public class LessonBadgeView extends RelativeLayout
{
    public LessonBadgeView(Context context)
    {
        this(context, null, 0);
    }

    public LessonBadgeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LessonBadgeView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views are added as children of this view instead
        // of being returned separately.
        inflater.inflate(R.layout.view_lession_badge, this, true);
    }
}
