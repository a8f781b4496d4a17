/*
 * Shows up to ten lesson thumbnails in a row, each with a localized title, and reports taps on a
 * thumbnail to a listener. displaySuggestedLessons rebuilds the row from a list: it clears the old
 * children, hides the whole view when the list is empty, creates one VideoThumbView per lesson and
 * starts an asynchronous download of its image. Each thumbnail carries its list index as a tag.
 * The shared click listener uses that index to look the lesson up in mLessonList.
 */
package com.talmedor.edutube.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.lesson.LessonVideoImageDownloadTask;
import com.talmedor.edutube.lesson.VideoThumbView;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

import java.util.List;

public class ProfileLessonView extends RelativeLayout {
    
    /**
     * Upper bound on thumbnails per call, so a list of 15 lessons yields thumbnails for indexes 0
     * to 9 only.
     */
    public static final int MAX_LESSON_COUNT = 10;
    
    private LinearLayout mContentLayout;
    private ProfileLessonViewCallback mCallback;
    
    /**
     * Thumbnail tags are indexes into this list, so it should match the list last passed to
     * displaySuggestedLessons.
     */
    private List<Lesson> mLessonList;  
    
    
    public ProfileLessonView(Context context) {
        this(context, null, 0);
    }

    public ProfileLessonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileLessonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public ProfileLessonViewCallback getCallback() {
        return mCallback;
    }

    public void setCallback(ProfileLessonViewCallback callback) {
        this.mCallback = callback;
    }

    
    public List<Lesson> getLessonList() {
        return mLessonList;
    }

    public void setLessonList(List<Lesson> lessonList) {
        this.mLessonList = lessonList;
    }

    /**
     * Setup the view 
     */
    public void setupView() {
        
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile_lessons, this, true);
        
        mContentLayout = (LinearLayout) findViewById(R.id.profile_lessons_layout_wrapper);

    }
    
    
    public void displaySuggestedLessons(final List<Lesson> lessonList) {
        mLessonList = lessonList;
        // Old thumbnails are removed before the empty check, so the empty case also leaves no
        // children behind.
        mContentLayout.removeAllViews();
        if (lessonList == null || lessonList.size() == 0 ) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        
        int defaultResId = R.drawable.common_default_video_small;
        int lessonCount = mLessonList.size();
        
        int thumbWidth = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_width);
        int thumbHeight = getResources().getDimensionPixelSize(R.dimen.lesson_suggest_thumb_height);
        int scrollContentMargin = getResources().getDimensionPixelOffset(R.dimen.lesson_suggest_scroll_content_margin);
        
        Lesson lesson;
        
        for (int i=0; i<lessonCount && i < MAX_LESSON_COUNT; i++) {
            lesson = mLessonList.get(i);
            
            LinearLayout.LayoutParams lessonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lessonLP.rightMargin = scrollContentMargin;
            
            VideoThumbView thumbView = new VideoThumbView(getContext());
            thumbView.setLayoutParams(lessonLP);
            
            android.widget.LinearLayout.LayoutParams thumbLP = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
            
            // The default image shows until the download started below finishes, and a failed
            // download shows the same drawable.
            thumbView.getThumbImageView().setImageResource(defaultResId);
            thumbView.getThumbImageView().setLayoutParams(thumbLP);
            // mLessonClickListener reads this index tag back to find the lesson in mLessonList.
            thumbView.getThumbImageView().setTag(i);
            thumbView.getThumbImageView().setOnClickListener(mLessonClickListener);
            
            // The title is passed through the app manager's localization before display.
            thumbView.getTitleTextView().setText(AppManager.getInstance(getContext()).getLocalizedString(lesson.getTitle()));

            mContentLayout.addView(thumbView);
            
            loadVideoThumbImage(lesson.getLessonId(), thumbView.getThumbImageView());
        }

    }
    
    private OnClickListener mLessonClickListener = new OnClickListener() {
       
        @Override
        public void onClick(View v) {
            // The tag was set to the loop index in displaySuggestedLessons, so it is an Integer
            // below MAX_LESSON_COUNT.
            int index = (Integer) v.getTag();
            
            Lesson lesson = mLessonList.get(index);
            if (mCallback != null) {
                mCallback.onLessonClick(lesson);
            }
        }
    };
    
    
    /**
     * Starts an asynchronous download of the lesson's image into the given view, with a loading
     * indicator and a fade-in. The default small video drawable is the failure image.
     */
    private void loadVideoThumbImage(int lessonId, ImageView imageView) {
        ImageDownloadTask task = new LessonVideoImageDownloadTask(getContext(), lessonId);
        task.setFadeInOnComplete(true);
        task.setFailedResId(R.drawable.common_default_video_small);
        task.setImageView(imageView);
        task.setShowLoadingIndicator(true);
        
        task.execute();
    }

    
    public interface ProfileLessonViewCallback {
        void onLessonClick(Lesson lesson);
    }
      
}
