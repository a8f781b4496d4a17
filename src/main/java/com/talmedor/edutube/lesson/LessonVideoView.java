package com.talmedor.edutube.lesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;

/**
 * Custom view for each video item in Lesson Activity
 */
public class LessonVideoView extends RelativeLayout {

	/**
	 * Drives the download button's image and its enabled and selected flags; see
	 * setDownloadStatus.
	 */
	public enum Status { NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, NOT_DOWNLOADABLE };
	
	
	private ImageButton mDownloadButton;
	private ImageView mVideoThumbImageView;
	private Button mVideoThumbButton;
	private ImageView mPlayImageView;
	private TextView mProgressTextView;
	private Status mStatus;
	private LinearLayout mCategoryLinearLayout;
	private TextView mCategoryTextView;
	
	/**
	 * Constructor
	 *
	 * @param context
	 */
	public LessonVideoView(Context context) {
		// Delegates to the three-argument constructor, so every creation path runs setupView.
		this(context, null, 0); 
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * @param attrs
	 */
	public LessonVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LessonVideoView(Context context, AttributeSet attrs, int defStyle) {
		// The superclass must be set up before setupView inflates children into this view.
		super(context, attrs, defStyle);
		setupView();
	}	
	
	
	/**
	 * Setup the initial layout of this view
	 */
	private void setupView() {
		// Set initial status
		mStatus = Status.NOT_DOWNLOADED;
		
		// Inflate the view
	    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // With attachToRoot true, the layout's children sit directly under this RelativeLayout, so
	    // the findViewById calls below find them.
	    layoutInflater.inflate(R.layout.view_lesson_video, this, true);

	    // Get references to widgets
	    mVideoThumbImageView = (ImageView)findViewById(R.id.lesson_video_image_video_thumb);
	    mVideoThumbButton = (Button)findViewById(R.id.lesson_video_button_video_thumb);
	    mPlayImageView = (ImageView)findViewById(R.id.lesson_video_image_play);
	    mDownloadButton = (ImageButton)findViewById(R.id.lesson_video_button_download);
	    mProgressTextView = (TextView)findViewById(R.id.lesson_video_text_progress);
	    mCategoryTextView = (TextView)findViewById(R.id.lesson_text_category);
	    mCategoryLinearLayout = (LinearLayout)findViewById(R.id.lesson_category_layout);
	}
	
	public Button getVideoThumButton() {
		return mVideoThumbButton;
	}
	
	public ImageButton getDownloadButton() {
		return mDownloadButton;
	}

	public ImageView getPlayImageView() {
		return mPlayImageView;
	}	
	
	// Widget access
	public void setDownloadButton(ImageButton downloadButton) {
		this.mDownloadButton = downloadButton;
	}

	
	// Category
	public void setCategoryTextView(String categoryString) {
		mCategoryTextView.setText(categoryString);
	}

	// Highlight (currently does nothing)
	public void setPlayHighlighted(boolean highlighted) {
	}
	
	/**
	 * Sets the download status for this view
	 * 
	 * @param status
	 *  The new status
	 */
	public void setDownloadStatus(Status status) {
		// Setting the same status again does nothing. mStatus starts as NOT_DOWNLOADED, so a first
		// call with NOT_DOWNLOADED leaves the widgets as the layout defined them.
		if (mStatus != status) {
			// Update the status and the UI
			mStatus = status;

			// Depending on status, update UI
			switch (status) {
			case NOT_DOWNLOADED:
				mDownloadButton.setImageResource(R.drawable.lesson_btn_download);
				mDownloadButton.setEnabled(true);
				mDownloadButton.setSelected(false);
				// In every branch the button and the progress text end up GONE; only the image and
				// the enabled and selected flags differ.
				mDownloadButton.setVisibility(View.GONE);
				mProgressTextView.setVisibility(View.GONE);
				break;
				
			case DOWNLOADING:
				mDownloadButton.setImageResource(R.drawable.lesson_btn_downloading);
				mDownloadButton.setEnabled(false);
				mDownloadButton.setSelected(true);
				mDownloadButton.setVisibility(View.GONE);
				mProgressTextView.setVisibility(View.GONE);
				break;
				
			case DOWNLOADED:
				mDownloadButton.setImageResource(R.drawable.lesson_btn_downloaded);
				mDownloadButton.setEnabled(false);
				mDownloadButton.setSelected(false);
				mDownloadButton.setVisibility(View.GONE);
				mProgressTextView.setVisibility(View.GONE);
				break;

			// No image is set here, so the button keeps whatever image the previous status gave
			// it.
			case NOT_DOWNLOADABLE:
				mDownloadButton.setEnabled(false);
				mDownloadButton.setSelected(false);
				mDownloadButton.setVisibility(View.GONE);
				mProgressTextView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Updates the % download progress for this view
	 *
	 * @param progress
	 * 	Download progress in percent
	 */
	public void setDownloadProgress(int progress) {
		// Update the progress
		String progressFormat = this.getContext().getString(R.string.LESSON_VIDEO_DOWNLOAD_PROGRESS);
		// The progress value is the only format argument passed to the localized string.
		mProgressTextView.setText(String.format(progressFormat, progress)); 
	}
	
	/**
	 * Loads the image for the video's thumbnail
	 * 
	 * @param lessonId
	 */
	public void loadVideoThumbImage(int lessonId) {
		// Download image asynchronously and show it in the thumbnail image view
		ImageDownloadTask lessonVideoImageDownloadTask = 
			new LessonVideoImageDownloadTask(this.getContext(), lessonId);
		// All settings must be applied before execute() starts the task. If the download fails,
		// the default video drawable is shown.
		lessonVideoImageDownloadTask.setFadeInOnComplete(true);
		lessonVideoImageDownloadTask.setFailedResId(R.drawable.common_default_video);
		lessonVideoImageDownloadTask.setImageView(mVideoThumbImageView);
		lessonVideoImageDownloadTask.setShowLoadingIndicator(true);
		lessonVideoImageDownloadTask.execute();		
	}
	
	/**
	 * Returns the video's thumbnail as a bitmap
	 * 
	 * @return
	 *  Bitmap of thumbnail 
	 */
	public Bitmap getVideoThumbImage() {
		// Expects the thumbnail view to hold a BitmapDrawable, for example after
		// loadVideoThumbImage has finished.
		BitmapDrawable thumbImageDrawable = (BitmapDrawable)mVideoThumbImageView.getDrawable();
		return thumbImageDrawable.getBitmap();
	}
	
}
