/*
 * Inflates a lesson assignment layout into a RelativeLayout during construction. Every constructor
 * funnels into the three-argument one, so setupView runs whichever constructor is used.
 */
package com.talmedor.edutube.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

public class ProfileStudentView extends RelativeLayout implements View.OnClickListener {
    
    
    private RelativeLayout mContentLayout;
    
    public ProfileStudentView(Context context) {
        this(context, null, 0);
    }

    public ProfileStudentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileStudentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    /**
     * Setup the view 
     */
    public void setupView() {
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this view instead of returning a
        // detached tree.
        inflater.inflate(R.layout.view_lesson_assignment, this, true);
        
    }
    @Override
    public void onClick(View v) {
        
    }

}
