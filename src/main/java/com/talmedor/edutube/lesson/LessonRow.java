/*
 * Row view that inflates row_lesson into itself and caches its child views. updateViews binds a
 * LessonCellData: localized title and intro, price and purchase state, progress, and cleared
 * images. loadCelebrityImage and loadVideoThumbImage then start download tasks that fill the two
 * image views. Clicks on the thumbnail and buy button go to the LessonRowListener. Both
 * setListener and updateViews must run before those views can be clicked, because onClick
 * dereferences the listener and the cell data without a null check.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.celebrity.CelebrityImageDownloadTask;
import com.talmedor.edutube.main.AppManager;

public class LessonRow extends RelativeLayout
		implements
			android.view.View.OnClickListener {
	
	public static final String DEBUG_TAG = LessonRow.class.getSimpleName();
	
	private View mIconWraperView;
	private TextView mTitleTextView;
	private TextView mTutorTextView;
	private TextView mIntroTextView;
	private TextView mPriceTextView;
	private ImageView mTutorThumbImageView;
	private ImageView mVideoThumbImageView;
	private ImageView mPlayImageView;
	private ImageButton mDetailsButton;
	private ImageButton mBuyButton;
	private LessonProgressView mProgressView;
	private TextView mProgressTextView;
	/**
	 * Null until updateViews is called. onClick reads it without checking.
	 */
	private LessonCellData mLessonCellData;
	/**
	 * Null until setListener is called. onClick calls it without checking.
	 */
	private LessonRowListener mListener;
	private ProgressBar mProgressBar;

	public interface LessonRowListener {
		void onCelebIconClicked(int celebrityId);
		void onLessonThumbnailClicked(LessonCellData cellData);
		void onLessonPurchaseButtonClicked(LessonCellData cellData);
	}
	
	public LessonRow(Context context) {
		this(context, null, 0);
	}

	public LessonRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LessonRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public View getIconWrapperView() {
		return mIconWraperView;
	}
	
	public ImageButton getDetailsButton() {
		return mDetailsButton;
	}
	
	public ImageButton getBuyButton() {
		return mBuyButton;
	}
	
	public ImageView getPlayImageView() {
		return mPlayImageView;
	}
	
	public void setListener(LessonRowListener listener) {
		this.mListener = listener;
	}
	
	public LessonCellData getLessonCellData() {
		return mLessonCellData;
	}

	private void setupView() {
		LayoutInflater vi = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true adds the layout's children directly under this RelativeLayout, which
		// is why the findViewById calls below work on this view.
		vi.inflate(R.layout.row_lesson, this, true);
		
		mIconWraperView = findViewById(R.id.lesson_row_info_celeb_icon_wrapper);
		mTutorThumbImageView = (ImageView) findViewById(R.id.lesson_image_tutor);
		mTitleTextView = (TextView) findViewById(R.id.lesson_text_title);
		mPriceTextView = (TextView) findViewById(R.id.lesson_text_price);
		mIntroTextView = (TextView) findViewById(R.id.lesson_text_intro);
		mProgressView = (LessonProgressView) findViewById(R.id.lesson_view_progress);
		mDetailsButton = (ImageButton) findViewById(R.id.lesson_button_details);
		mProgressTextView = (TextView) findViewById(R.id.lesson_text_progress);
		mBuyButton = (ImageButton) findViewById(R.id.lesson_button_buy);
		mVideoThumbImageView = (ImageView) findViewById(R.id.lesson_image_video_thumb);
		mPlayImageView = (ImageView) findViewById(R.id.lesson_image_play);
		mProgressBar = (ProgressBar) findViewById(R.id.lesson_progress_bar);
		
		// Only the video thumbnail and the buy button are wired here. The tutor case in onClick runs
		// only if this row is registered as the listener on that view.
		mVideoThumbImageView.setOnClickListener(this);
		mBuyButton.setOnClickListener(this);
	}

	public void updateViews(LessonCellData cellData) {
		mLessonCellData = cellData;
		// Resets the play icon to its normal drawable for the newly bound lesson.
		setPlayHighLighted(false);
		
		setTitle(AppManager
				.getInstance(getContext())
				.getLocalizedString(cellData.getLesson().getTitle()));
		setIntro(AppManager
				.getInstance(getContext())
				.getLocalizedString(cellData.getLesson().getIntroduction()));
		setLessonPrice(cellData.getLesson().getPrice(), cellData.isPurchased());
		setProgress(cellData.getProgress());
		
		// Clearing both bitmaps makes isCelebrityIconEmpty and isVideoThumbImageEmpty return true
		// until a new image is set, so callers can tell a load is still needed.
		mVideoThumbImageView.setImageBitmap(null);
		mTutorThumbImageView.setImageBitmap(null);
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}
	
	public void setIntro(String intro) {
		mIntroTextView.setText(intro);
	}
	
	public void setLessonPrice(float price, boolean isBought) {
		// The cast truncates toward zero, so a price of 9.99 displays as "9".
		mPriceTextView.setText(Integer.toString((int) price));
		// A price of 0 or below counts as free and switches the buy button to the free image.
		boolean isFree = price <= 0f;
		updateBuyButtonImage(isFree);
		// Not bought: the buy button is shown, the price is shown unless free, and the progress
		// pie, details button and progress text are hidden. Bought: that visibility is reversed
		// and the buy button is disabled.
		mBuyButton.setVisibility(isBought ? View.INVISIBLE : View.VISIBLE);
		mBuyButton.setEnabled(!isBought);
		mPriceTextView.setVisibility(isFree || isBought ? View.INVISIBLE : View.VISIBLE);
		mProgressView.setVisibility(isBought ? View.VISIBLE : View.INVISIBLE);
		mDetailsButton.setVisibility(isBought ? View.VISIBLE : View.INVISIBLE);
		mDetailsButton.setEnabled(!isBought);
		mProgressTextView.setVisibility(isBought ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setProgress(int progress) {
		// progress is a 0 to 100 value inserted into the LESSON_PROGRESS format string. It is
		// scaled to a fraction for the pie, so 40 becomes 0.4, a 144 degree wedge.
		String progressFormat = getResources().getString(R.string.LESSON_PROGRESS);
		String progressText = String.format(progressFormat, progress);
		mProgressTextView.setText(progressText);
		
		mProgressView.setPercent(progress / 100f);
	}
	
	public void setPlayHighLighted(boolean highlighted) {
		int drawableResId = highlighted ?
				R.drawable.lesson_play_onclick :
				R.drawable.lesson_play;
		mPlayImageView.setImageResource(drawableResId);
	}
	
	public void showDefaultTutorImage() {
		mTutorThumbImageView.setImageResource(R.drawable.common_default_celeb);
	}
	
	public void showVideoThumbLoading() {
		// Resource id 0 clears the image, and the spinner is shown in its place.
		mVideoThumbImageView.setImageResource(0);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public void loadCelebrityImage(int celebrityId) {
		final CelebrityImageDownloadTask task =
				new CelebrityImageDownloadTask(getContext(), celebrityId);
		// Fades in the result and uses the same drawable as both the placeholder and the failure
		// image.
		task.setFadeInOnComplete(true);
		task.setFailedResId(R.drawable.pic_lesson_02);
		task.setImageView(mTutorThumbImageView);
		task.setPlaceHolderResId(R.drawable.pic_lesson_02);
		task.execute();
	}
	
	public void loadVideoThumbImage(int lessonId) {
		final LessonVideoImageDownloadTask task
				= new LessonVideoImageDownloadTask(getContext(), lessonId);
		task.setFadeInOnComplete(true);
		task.setFailedResId(R.drawable.common_default_video);
		task.setImageView(mVideoThumbImageView);
		// Unlike the tutor image, this task also shows a loading indicator and sets no
		// placeholder, only a failure drawable.
		task.setShowLoadingIndicator(true);
		task.execute();
	} 
	
	public boolean isCelebrityIconEmpty() {
		return mTutorThumbImageView.getDrawable() == null;
	}
	
	public boolean isVideoThumbImageEmpty() {
		return mVideoThumbImageView.getDrawable() == null;
	}
	
	private void updateBuyButtonImage(boolean isFree) {
		int imageResId = isFree ? R.drawable.lesson_btn_free : R.drawable.lesson_btn_buy;
		mBuyButton.setImageResource(imageResId);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked child view. Ids that are not handled fall through to
		// default and do nothing.
		switch (v.getId()) {
		case R.id.lesson_image_tutor:
			int celebId = mLessonCellData.getCelebrityId();
			mListener.onCelebIconClicked(celebId);
			break;
		case R.id.lesson_image_video_thumb:
			@SuppressWarnings("unused")
			int lessonId = mLessonCellData.getLesson().getLessonId();
			mListener.onLessonThumbnailClicked(mLessonCellData);
			break;
		case R.id.lesson_button_buy:
			mListener.onLessonPurchaseButtonClicked(mLessonCellData);
			break;
		default:
			break;
		}
	}
}
