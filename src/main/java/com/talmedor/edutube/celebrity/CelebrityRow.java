/*
 * Builds one lesson row for the celebrity list: it inflates row_celebrity into itself and keeps
 * references to the thumbnail and the title, duration and category labels. All three constructors
 * chain to the three-argument one, so setupView runs once whichever is used. Text setters skip
 * null values, and loadVideoThumbImage starts a download that fills the thumbnail by lesson id.
 */
package com.talmedor.edutube.celebrity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.LessonVideoImageDownloadTask;
import com.talmedor.edutube.network.ImageDownloadTask;

public class CelebrityRow extends RelativeLayout {
	
	private TextView mTitleTextView, mLengthTextView, mCategoryTextView;
	private ImageView mVideoThumb;
	
	public CelebrityRow(Context context) {
		this(context, null);
	}
	
	public CelebrityRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CelebrityRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	private void setupView() {
		LayoutInflater inflater  = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated layout becomes this view's child and findViewById
        // below searches inside it.
        inflater.inflate(R.layout.row_celebrity, this, true);
        
        mVideoThumb = (ImageView) findViewById(R.id.celebrity_row_video_thumb);
        mTitleTextView = (TextView) findViewById(R.id.celebrity_row_title);
        mLengthTextView = (TextView) findViewById(R.id.celebrity_row_duration);
        mCategoryTextView = (TextView) findViewById(R.id.celebrity_row_tag);
	}
	
	public ImageView getVideoThumb() {
		return mVideoThumb;
	}
	
	public void setTitle(String title) {
		// A null title leaves the current text, so a reused row keeps the old title.
		if (mTitleTextView != null && title != null) {
			mTitleTextView.setText(title);
		}
	}
	
	public void setDuration(String duration) {
		if (mLengthTextView != null && duration != null) {
			mLengthTextView.setText(duration);
		}
	}
	
	public void showDefaultThumbLoading() {
		if (mVideoThumb != null) {
			// Resource id 0 clears the image without setting a new one.
			mVideoThumb.setImageResource(0);
		}
	}
	
	public void setCategoryName(String categoryName) {
		if (mCategoryTextView != null && categoryName != null) {
			mCategoryTextView.setText(categoryName);
		}
	}
	
	/**
	 * Starts a fresh download on every call, with a loading indicator, and shows
	 * common_default_video_small if the download fails.
	 */
	public void loadVideoThumbImage(int lessonId, boolean fadeInOnComplete) {
		ImageDownloadTask imageDownloadTask = new LessonVideoImageDownloadTask(getContext(), lessonId);
        imageDownloadTask.setFadeInOnComplete(fadeInOnComplete);
        imageDownloadTask.setFailedResId(R.drawable.common_default_video_small);
        imageDownloadTask.setImageView(mVideoThumb);
        imageDownloadTask.setShowLoadingIndicator(true);
        imageDownloadTask.execute();
	}
}
