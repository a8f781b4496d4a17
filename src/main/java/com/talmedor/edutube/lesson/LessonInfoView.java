/*
 * A compound view that shows a lesson's description cut to three lines, with a button and arrow
 * that switch between the full text and the short form. setLessonInfo sets the text and registers
 * a one-shot layout listener. Once the text is laid out, onGlobalLayout hides the controls for
 * three lines or fewer; otherwise it resets the view to the collapsed form. Clicking the button
 * calls toggleExpand, which flips mToggled and updates the line limits, label and arrow together.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class LessonInfoView extends RelativeLayout 
								implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	
	private TextView mDetailsTextView;
	private Button mExpandButton;
	private ImageView mArrowImageView;
	
	/**
	 * True while the full text is shown; it decides both the line limits and the button's label
	 * and arrow.
	 */
	private boolean mToggled;
	
	public LessonInfoView(Context context) {
        this(context, null, 0);
    }

    public LessonInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }
    
    
    private void setupView() {
    	mToggled = false;
    	
    	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's views under this view, so the
        // findViewById calls below find them here.
        inflater.inflate(R.layout.view_lesson_info, this, true);
        
        mDetailsTextView = (TextView)findViewById(R.id.lesson_info_text_intro_details);
        mExpandButton = (Button)findViewById(R.id.lesson_info_button_expand);
        mExpandButton.setOnClickListener(this);
        mArrowImageView = (ImageView)findViewById(R.id.lesson_info_image_arrow);
    }
    
    @Override
    public void onClick(View v) {
    	toggleExpand();
    }
    
    public void setLessonInfo(String videoInfo) {
    	this.mDetailsTextView.setText(videoInfo);
    	// The line count is only known after layout, so it is checked in onGlobalLayout. Each call
    	// adds a listener, and that listener removes itself after its first run.
    	this.mDetailsTextView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    public void toggleExpand() {
    	mToggled = !mToggled;
    	if (mToggled) {
    		// Min 0 and max Integer.MAX_VALUE lift the limits so every line shows; the else branch
    		// restores the 1-to-3-line form.
    		mDetailsTextView.setMinLines(0);
    		mDetailsTextView.setMaxLines(Integer.MAX_VALUE);
		} else {
			mDetailsTextView.setMinLines(1);
			mDetailsTextView.setMaxLines(3);
		}
    	updateExpandButton();
    }
    
    private void updateExpandButton() {
    	int stringId;
    	int imageId;
    	if (mToggled) {
    		stringId = R.string.LESSON_BACK;
    		imageId = R.drawable.common_icon_arrow_up;
    	} else {
    		stringId = R.string.LESSON_VIEW_DETAILS;
    		imageId = R.drawable.common_icon_arrow_down;
    	}
    	mExpandButton.setText(stringId);
    	mArrowImageView.setImageResource(imageId);
    }

	@Override
	public void onGlobalLayout() {
		Log.v("LESSONINFOVIEW", "TEXT COUNT" + mDetailsTextView.getLineCount());
		// For example, text that wraps to 5 lines is cut to 3, with the LESSON_VIEW_DETAILS label
		// and a down arrow. Text of 2 lines hides both controls, since nothing is cut.
		if (mDetailsTextView.getLineCount() <= 3) {
			mExpandButton.setVisibility(View.INVISIBLE);
			mArrowImageView.setVisibility(View.INVISIBLE);
		} else {
			// Setting new text returns the view to the collapsed form even if it was expanded
			// before.
			mToggled = false;
			mDetailsTextView.setMinLines(1);
			mDetailsTextView.setMaxLines(3);
			mExpandButton.setVisibility(View.VISIBLE);
			mArrowImageView.setVisibility(View.VISIBLE);
			updateExpandButton();
		}
		// removeGlobalOnLayoutListener is used before Jelly Bean, and removeOnGlobalLayoutListener
		// from that level on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {  
            mDetailsTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
        } else {  
        	mDetailsTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);  
        }  
	}

}
