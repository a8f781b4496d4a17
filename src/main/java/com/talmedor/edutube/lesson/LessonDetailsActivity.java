/*
 * Shows the details screen for one lesson. It builds a vertical stack of section views in the
 * content layout, fills them from mLessonCellData (resolved from the launching intent), and then
 * keeps them current from local broadcasts: user sync, student and suggestion fetches, progress,
 * video downloads, purchases and badges. Taps on section buttons carry a Tag and are routed to one
 * onClick. That handler opens the PDF or video screen, or starts a lesson purchase when the lesson
 * is not yet purchased, or starts a download. The receiver is registered in onCreate and
 * unregistered in onDestroy, and mLessonCellData must be set before any setup method runs.
 */
package com.talmedor.edutube.lesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.badge.Badge;
import com.talmedor.edutube.badge.BadgeDetailsActivity;
import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.header.HeaderFragment;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.AppSetting;
import com.talmedor.edutube.network.ApiError;
import com.talmedor.edutube.sns.SnsDialog;
import com.talmedor.edutube.user.ProfileActivity;
import com.talmedor.edutube.user.User;
import com.talmedor.edutube.utils.DialogUtils;

import java.util.List;

/**
 * Suppresses lint's API-level check for the whole class.
 */
@SuppressLint("NewApi")
public class LessonDetailsActivity extends Activity 
	implements HeaderFragment.OnButtonClickListener, View.OnClickListener, SnsDialog.ShareDialogListener {

	private static final String DEBUG_TAG = "LessonDetailsActivity";
	/**
	 * Extra key for a Lesson parcelable. onCreate reads it only when no cell data was passed. It
	 * is also the key used when opening the PDF, video and suggested-lesson screens.
	 */
	public static final String INTENT_KEY_LESSON = "intentLesson";
	/**
	 * Extra key for a ready-made LessonCellData. It takes precedence over INTENT_KEY_LESSON in
	 * onCreate.
	 */
	public static final String INTENT_KEY_CELL_DATA = "intentCellData";

	/**
	 * Registered in onCreate and removed only in onDestroy, so broadcasts that arrive while the
	 * screen is stopped still update its views.
	 */
	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	private HeaderFragment mHeaderFragment;
	/**
	 * Each setup method appends its section here, so the order of the setup calls in onCreate is
	 * the top-to-bottom order on screen.
	 */
	private LinearLayout mContentLayout;
	private LessonTutorInfoView mTutorInfoView;
	private LessonAssignmentView mAssignmentView;
	private LessonVideoView mVideoView;
	private LessonInfoView mLessonInfoView;
	private LessonStudentsView mStudentsView;
	private LessonSuggestView mSuggestView;
	private LessonChatroomView mChatroomView;
	
	/**
	 * Holds the lesson plus per-user state such as the purchased flag, progress, category id and
	 * celebrity id. It is replaced on user data sync and changed in place by the purchase and
	 * progress handlers.
	 */
	private LessonCellData mLessonCellData;

	//NOT USING
	private SnsDialog.ShareDialogListener mShareDialogListener;
	
	/**
	 * Stored as the view tag on section buttons so that the single onClick can tell them apart.
	 * Tags without a case in onClick fall to its default branch and are only logged.
	 */
	private static enum Tag
	{
		UNDEFINED,
		BUY_LESSON,
		BUY_COURSE,
		ESHOP,
		DETAILS,
		FB_SHARE,
		WB_SHARE,
		
		PLAY_VIDEO,
		DOWNLOAD_VIDEO,
		ASSIGNMENT_DETAILS,
		ASK_BUY_LESSON,
		ASK_DOWNLOAD_VIDEO,
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Log.d(DEBUG_TAG, "onCreate");
	   	this.setContentView(R.layout.activity_lesson_details);

	   	// lesson passed in by the caller
    	Intent intent = getIntent();
    	// getParcelableExtra returns null when the extra is absent, which triggers the fallback
    	// below.
    	mLessonCellData = (LessonCellData)(intent.getParcelableExtra(INTENT_KEY_CELL_DATA));

		if(mLessonCellData == null)
		{
			// Fallback when only a bare Lesson was passed, as the suggested-lesson and other
			// screens do: AppManager builds the cell data from it.
			Lesson lesson = (Lesson)(intent.getParcelableExtra(INTENT_KEY_LESSON));
			mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(lesson);
		}
		
	   	// Only in-process broadcasts with one of these actions reach MessageReceiver, which
	   	// compares the action to pick a handler.
	   	mMessageReceiver = new MessageReceiver();
	   	mMessageFilter = new IntentFilter();
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_AWARD");
	   	mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_UPDATE");
	   	LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

	   	// The header fragment comes from the layout. Its back button reports through
	   	// onHeaderButtonClick.
	   	mHeaderFragment = (HeaderFragment) getFragmentManager()
	   			.findFragmentById(R.id.lesson_details_fragment_header);
	   	mHeaderFragment.setHeaderTitle(getResources().getString(R.string.LESSON_DETAILS_TITLE));
    	mHeaderFragment.setLeftButton(HeaderFragment.TAG_BACK);
		mHeaderFragment.setRightButton(HeaderFragment.TAG_UNDEFINED);
    	mContentLayout = (LinearLayout)findViewById(R.id.lesson_details_layout_content_wrapper);
    	
    	// The order matters. setupVideoView reads mLessonCellData, so the cell data must already
    	// be resolved. setupLessonDetails then needs mTutorInfoView, mVideoView and
    	// mLessonInfoView to exist, so it runs after all sections are built.
    	setupTutorInfoView();
    	setupVideoView();
    	setupBadgeView();
    	setupLessonInfoView();
    	setupSuggestedLessonView();
    	setupStudentsView();
    	setupChatroomView();
    	    	
        setupLessonDetails();
        // Starts the student fetch. The list is displayed when the matching broadcast reaches
        // MessageReceiver.
        getLessonStudents();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(DEBUG_TAG, "onStart");
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d(DEBUG_TAG, "onResume");
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d(DEBUG_TAG, "onPause");
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	Log.d(DEBUG_TAG, "onStop");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d(DEBUG_TAG, "onDestroy");
    	
    	// Pairs with the registration in onCreate. Without it the broadcast manager would keep
    	// referencing the receiver, and through it this activity.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	// A slide-out to the right, mirroring the slide-in from the right used when screens are
    	// opened from here.
    	overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
    
    @Override
    public void onShareItemClicked()
    {
		// Records a share for the current lesson id through AppManager, passing 0 and an empty
		// string as the other two arguments.
		AppManager.getInstance(this).addVideoShareLog(mLessonCellData.getLesson().getLessonId(), 0, "");
    }
    
    @Override
    public void onHeaderButtonClick(int tag) {
		switch (tag) {
    	// Routing through onBackPressed gives the header's back button the same slide animation as
    	// the hardware back key.
    	case HeaderFragment.TAG_BACK: // back button
    		onBackPressed();
			break;
		default:
			break;
		}
    }

	@Override
	public void onClick(View view) {
		// Every view wired to this listener must carry a Tag, because a null tag makes the enum
		// switch throw NullPointerException.
		Tag tag = (Tag)(view.getTag());

		switch(tag)
		{
		// The buy, e-shop, details and share tags reach no action here. The first four belong to
		// buttons that setupTutorInfoView hides.
		case BUY_LESSON:
			break;
			
		case BUY_COURSE:
			break;
				
		case ESHOP:
			break;
			
		case DETAILS:
			break;
			
		case FB_SHARE:
			break;
			
		case WB_SHARE:
			break;
			
		// playVideo decides between purchasing and opening the lesson.
		case PLAY_VIDEO:
			playVideo();
			break;
			
		// Both the video view's and the tutor view's download buttons carry this tag.
		case DOWNLOAD_VIDEO:
			askDownloadVideo();
			break;
			
		case ASSIGNMENT_DETAILS:
			showAssignment();
			break;
			
		default:
			// Catches UNDEFINED and the ASK_* tags, which are not set on any view in this class.
			Log.w(DEBUG_TAG, "### Unknown button tag: " + tag);
			break;
		}
	}
	
    private void setupTutorInfoView() {
    	AppManager.getInstance(this).getCurrentUser();
    	
    	mTutorInfoView = new LessonTutorInfoView(this);
    	mTutorInfoView.setCallback(new LessonTutorInfoView.LessonTutorInfoViewCallback(){

			@Override
			public void onBadgeClick(Badge badge) {
				
			}});
    	
    	// Each button is tagged and wired to onClick, but the buy, course, details and e-shop
    	// buttons are set to GONE.
    	mTutorInfoView.getBuyLessonButton().setTag(Tag.BUY_LESSON);
    	mTutorInfoView.getBuyLessonButton().setOnClickListener(this);
		mTutorInfoView.getBuyLessonButton().setVisibility(View.GONE);
    	mTutorInfoView.getBuyCourseButton().setTag(Tag.BUY_COURSE);
    	mTutorInfoView.getBuyCourseButton().setOnClickListener(this);
		mTutorInfoView.getBuyCourseButton().setVisibility(View.GONE);
		mTutorInfoView.getDetailsButton().setTag(Tag.DETAILS);
		mTutorInfoView.getDetailsButton().setOnClickListener(this);
		mTutorInfoView.getDetailsButton().setVisibility(View.GONE);
    	mTutorInfoView.getEShopLessonButton().setTag(Tag.ESHOP);
    	mTutorInfoView.getEShopLessonButton().setOnClickListener(this);
		mTutorInfoView.getEShopLessonButton().setVisibility(View.GONE);
		// The tutor view's download button stays visible and leads to the same askDownloadVideo as
		// the video view's.
		mTutorInfoView.getDownloadButton().setTag(Tag.DOWNLOAD_VIDEO);
		mTutorInfoView.getDownloadButton().setOnClickListener(this);
		
		mContentLayout.addView(mTutorInfoView);
		
    }
	
    private void setupVideoView() {
    	mVideoView = new LessonVideoView(this);
    	mVideoView.getVideoThumButton().setTag(Tag.PLAY_VIDEO);
    	mVideoView.getVideoThumButton().setOnClickListener(this);
    	// Because this touch listener returns true, it consumes every event, so the view's own
    	// click detection never runs. performClick on ACTION_UP is what delivers the PLAY_VIDEO
    	// click to onClick.
    	mVideoView.getVideoThumButton().setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The play button is highlighted while pressed. The highlight is cleared on UP and
				// on CANCEL, and only UP produces a click.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mVideoView.setPlayHighlighted(true);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					mVideoView.setPlayHighlighted(false);
					view.performClick();

				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					mVideoView.setPlayHighlighted(false);
				}
				return true;
			}});
    	
    	// A second download entry point, inside the video section.
    	mVideoView.getDownloadButton().setTag(Tag.DOWNLOAD_VIDEO);
    	mVideoView.getDownloadButton().setOnClickListener(this);

    	mLessonCellData.getLesson().getLessonId();

    	// PDF lessons get the PDF icon and video lessons the play icon. A lesson that is neither
    	// keeps the layout's default image.
    	if(mLessonCellData.getLesson().isPdf())
    	{
    		mVideoView.getPlayImageView().setImageResource(R.drawable.btn_pdf);
    	}
    	else if(mLessonCellData.getLesson().isVideo())
    	{
    		mVideoView.getPlayImageView().setImageResource(R.drawable.btn_play);
    	}

    	// getCourseCategoryById must return a category for this cell data's category id, because
    	// getName is called on the result directly. The name is passed through getLocalizedString
    	// before it is displayed.
    	String jsonString = AppManager.getInstance(this).getCourseCategoryById(mLessonCellData.getCategoryId())
    			.getName();
    	mVideoView.setCategoryTextView(AppManager.getInstance(this).getLocalizedString(jsonString));
 
		mContentLayout.addView(mVideoView);
    }
    
    private void setupBadgeView() {
    	// The badge section is not kept in a field, so later badge updates go to mTutorInfoView
    	// instead.
    	LessonBadgeView badgeView = new LessonBadgeView(this);
		mContentLayout.addView(badgeView);
     }

    /**
     * Adds the assignment section to the content layout, starting as GONE.
     */
    private void setupAssignmentView() {
    	mAssignmentView = new LessonAssignmentView(this);
    	mAssignmentView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(mAssignmentView.isClickable())
				{
					
				}
			}
    	});
    	mAssignmentView.setVisibility(View.GONE);
    	mContentLayout.addView(mAssignmentView);
    }
    
    private void setupStudentsView() {
    	mStudentsView = new LessonStudentsView(this);
    	// A tap on a student opens ProfileActivity with the user under "currentUser". The
    	// Parcelable cast selects the Parcelable overload of putExtra.
    	mStudentsView.setCallback(new LessonStudentsView.LessonStudentsViewCallback(){
			@Override
			public void onUserClick(User user) {
				Log.d(DEBUG_TAG, "user: " + user.getUsername());
				
		    	Intent intent = new Intent(LessonDetailsActivity.this, ProfileActivity.class);
		    	intent.putExtra("currentUser", (Parcelable) user);
		    	LessonDetailsActivity.this.startActivity(intent);
		    	LessonDetailsActivity.this.overridePendingTransition
		    			(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}});
    	mContentLayout.addView(mStudentsView);
    }
    
    private void setupLessonInfoView() {
       	mLessonInfoView = new LessonInfoView(this);
       	mContentLayout.addView(mLessonInfoView);
    }
    
    private void setupSuggestedLessonView() {
       	mSuggestView = new LessonSuggestView(this);
       	// A tap on a suggested lesson opens a new instance of this same activity with only
       	// INTENT_KEY_LESSON. That instance takes the fallback path in onCreate and stacks on top
       	// of this one.
       	mSuggestView.setCallback(new LessonSuggestView.LessonSuggestViewCallback(){
			@Override
			public void onLessonClick(Lesson lesson) {
				Log.d(DEBUG_TAG, "lesson: " + lesson.getTitle());
				
				Intent intent = new Intent(LessonDetailsActivity.this, LessonDetailsActivity.class);
				intent.putExtra(LessonDetailsActivity.INTENT_KEY_LESSON, lesson);
				
				LessonDetailsActivity.this.startActivity(intent);
			}});
       	// Starts hidden. The menu key toggles its expansion in onKeyUp.
       	mSuggestView.setVisibility(View.GONE);
       	mContentLayout.addView(mSuggestView);
    }
    
    private void setupChatroomView() {
    	mChatroomView = new LessonChatroomView(this);
    	// Opens LessonChatActivity with the lesson under the literal key "lesson", not
    	// INTENT_KEY_LESSON.
    	mChatroomView.setListener(new LessonChatroomView.LessonChatroomViewListener(){
			@Override
			public void onLessonChatroomButtonClicked() {
				Intent intent = new Intent(LessonDetailsActivity.this, LessonChatActivity.class);
				intent.putExtra("lesson", mLessonCellData.getLesson());
				LessonDetailsActivity.this.startActivity(intent);
			}});
    	mChatroomView.setVisibility(View.GONE);
    	mContentLayout.addView(mChatroomView);
    }
    
    private void setupLessonDetails() {
    	// Pushes the current mLessonCellData into the views. It runs again after each user data
    	// sync, so every value set here is refreshed from the replacement cell data.
    	Lesson lesson = mLessonCellData.getLesson();
    	// setTutor receives the localized lesson title, and setTitle receives the localized
    	// introduction.
    	mTutorInfoView.setTutor(AppManager.getInstance(this).getLocalizedString(lesson.getTitle()));
    	mTutorInfoView.setTitle(AppManager.getInstance(this).getLocalizedString(lesson.getIntroduction()));
    	// The lesson price is shown together with the purchased flag from the cell data.
    	mTutorInfoView.setLessonPrice(lesson.getPrice(), mLessonCellData.isPurchased());
    	mTutorInfoView.setProgress(mLessonCellData.getProgress());
    	mTutorInfoView.loadCelebrityImage(mLessonCellData.getCelebrityId());

    	updateCoursePrice();
    	
    	// Badges are looked up by the lesson's course id, not its lesson id.
    	List<BadgeProgress> badgeList = AppManager.getInstance(this).getBadgeWithProgressByCourseId(lesson.getCourseId());
    	mTutorInfoView.displayBadges(badgeList);
    	
    	// Examples: a downloadable lesson whose file exists becomes DOWNLOADED; one without a file
    	// that is currently downloading becomes DOWNLOADING; one without a file and not
    	// downloading becomes NOT_DOWNLOADED. A non-downloadable lesson becomes NOT_DOWNLOADABLE
    	// and is never checked for a file.
    	LessonVideoView.Status status;
    	if(lesson.isDownloadable())
    	{
	    	status = LessonVideoView.Status.DOWNLOADED;
	    	boolean fileExists = AppManager.getInstance(this).isLessonVideoExists(lesson);
	    	if(!fileExists)
	    	{
		    	boolean downloading = AppManager.getInstance(this).isDownloadingLessonVideo(lesson);
		    	if(downloading)
		    	{
		    		status = LessonVideoView.Status.DOWNLOADING;
		    		// Both progress displays restart at 0. The real percent arrives with the next
		    		// download-progress broadcast.
		    		mVideoView.setDownloadProgress(0);
		    		mTutorInfoView.setDownloadProgress(0);
		    	}
		    	else
		    	{
		    		status = LessonVideoView.Status.NOT_DOWNLOADED;
		    	}
	    	}
		    mVideoView.setDownloadStatus(status);
    	}
		else
		{
		   mVideoView.setDownloadStatus(LessonVideoView.Status.NOT_DOWNLOADABLE);    		
		}

    	//get video thumbnail
    	mVideoView.loadVideoThumbImage(lesson.getLessonId());
    	
    	//setup lesson details summary
    	String intro = AppManager.getInstance(this).getLocalizedString(lesson.getIntroduction());
    	// The same localized introduction is also given to the tutor view's title above.
    	mLessonInfoView.setLessonInfo(intro);
    }
    
    private void updateCoursePrice()
    {
    	// course price
    	int courseId = mLessonCellData.getLesson().getCourseId();
    	// The purchased flag and the computed price both come from AppManager by course id,
    	// independent of the lesson's own purchased flag.
    	boolean purchased = AppManager.getInstance(this).isCoursePurchased(courseId);
    	int calculatedPrice = AppManager.getInstance(this).calculateCoursePrice(courseId);
    	mTutorInfoView.setCoursePrice(calculatedPrice, purchased);
    }
        
    private void onUserDataSync() {
    	//get current lesson after sync with server
    	mLessonCellData = AppManager.getInstance(this).getLessonCellDataByLesson(mLessonCellData.getLesson());
    	setupLessonDetails();
    }
    
    private void startPurchaseLessonInteractions()
    {
    	// The chain runs startPurchaseLessonInteractions, then askPurchaseLesson, then
    	// confirmPurchaseLesson, with no prompt in between.
    	askPurchaseLesson(false);
    }

    private void askPurchaseLesson(boolean askBuyCourse)
    {
		confirmPurchaseLesson();
    }
    
    private void confirmPurchaseLesson()
    {
    	// The progress dialog stays up until a purchase-complete broadcast reaches
    	// onPurchaseLessonCompleted or onPurchaseCourseCompleted, both of which hide it.
    	DialogUtils.showProgressDialog(this, null);
    	AppManager.getInstance(this).purchaseLesson(mLessonCellData.getLesson().getLessonId());
    }

    private void onPurchaseLessonCompleted(boolean success, ApiError error) {
        DialogUtils.hideProgressDialog();
        if(!success) {
	    	// LESSON_PURCHASE_FAIL is a format string with one argument: the ApiError message, or
	    	// the unknown-error text when the broadcast carried no error.
	    	String messageFormat = getString(R.string.LESSON_PURCHASE_FAIL);
    		String messageStr;
    		if(error != null) {
    			messageStr = error.getMessage();
    		}
    		else {
    			messageStr = getString(R.string.COMMON_UNKNOWN_ERROR);
    		}
    		String message = String.format(messageFormat, messageStr);
			String yes = getString(R.string.COMMON_CONFIRM);
	    	DialogUtils.showConfirmDialog(this, null, message, yes, null);
	    	return;
        }
		// Marking the lesson purchased before calling playVideo lets playVideo pass its purchase
		// check and open the PDF or video screen.
		mLessonCellData.setPurchased(true);
		playVideo();
    }

    private void askPurchaseCourse()
    {
    	// getCourseById must return a course, because getId and getTitle are called on it
    	// directly.
    	Course course = AppManager.getInstance(this).getCourseById(mLessonCellData.getLesson().getCourseId());

    	String alertTitle = getString(R.string.COURSE_TITLE);
    	String priceUnit = getString(R.string.LESSON_PRICE_UNIT);
    	int coursePrice = AppManager.getInstance(this).calculateCoursePrice(course.getId());
    	// For example, a computed price of 120 gives "120 " followed by the LESSON_PRICE_UNIT
    	// text. That string and the localized course title fill COURSE_CONFIRM_BUY.
    	String coursePriceStr = String.format("%d %s", coursePrice, priceUnit);
    	String message = getString(R.string.COURSE_CONFIRM_BUY, AppManager.getInstance(this).getLocalizedString(course.getTitle()), coursePriceStr);
		String yes = getString(R.string.COMMON_YES);
		String no = getString(R.string.COMMON_NO);
    	DialogUtils.showDialog(this, null, message, yes, no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button buys the course. Any other button just closes the
				// dialog.
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					confirmPurchaseCourse();
				}
			}});    	
    }
    
    private void askVisitEShop()
    {
    	String optionTitle = getResources().getString(R.string.APP_NAME);
    	String optionMessage = getResources().getString(R.string.LESSON_VISIT_ESHOP_ALERT);
		String yes = getString(R.string.COMMON_YES);
		String no = getString(R.string.COMMON_NO);
    	// Asks under the app name before leaving for the e-shop. Only the positive button opens
    	// it.
    	DialogUtils.showDialog(this, optionTitle, optionMessage, yes, no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					visitEShop();
				}
			}});
    }
    
    private void visitEShop() {
    	Intent intent = new Intent(this, LessonEshopActivity.class);
		// The literal "intentCellData" equals INTENT_KEY_CELL_DATA, so the e-shop screen receives
		// the whole cell data.
		intent.putExtra("intentCellData", mLessonCellData);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }
    
    private void confirmPurchaseCourse() {
    	DialogUtils.showProgressDialog(this, null);
    	// The outcome is handled when the course-purchase broadcast reaches
    	// onPurchaseCourseCompleted.
    	AppManager.getInstance(this).purchaseCourse(mLessonCellData.getLesson().getCourseId());
    }
    
    private void onPurchaseCourseCompleted(boolean success, ApiError error, int courseId) {
        // The dialog is hidden before the course id check, so a result for any course closes it.
        DialogUtils.hideProgressDialog();
        int lessonCourseId = mLessonCellData.getLesson().getCourseId();
        // Results for a course other than this lesson's are otherwise ignored. A broadcast without
        // a course id arrives here as 0.
        if(courseId != lessonCourseId) {
        	return;
        }
        
        if(!success){
	    	String alertTitle = getString(R.string.LESSON_TITLE);
	    	String messageFormat = getString(R.string.LESSON_PURCHASE_FAIL);
    		String messageStr;
    		if(error != null) {
    			messageStr = error.getMessage();
    		}
    		else {
    			messageStr = getString(R.string.COMMON_UNKNOWN_ERROR);
    		}
    		String message = String.format(messageFormat, messageStr);
			String yes = getString(R.string.COMMON_CONFIRM);
	    	DialogUtils.showConfirmDialog(this, null, message, yes, null);
        }
        else{
	    	String alertTitle = getString(R.string.COURSE_TITLE);
	    	int courseTotalPrice = AppManager.getInstance(this).calculateCoursePrice(courseId);
	    	// A computed course price of 0 selects the free-transaction text, and any other value
	    	// selects the paid one.
	    	String message = courseTotalPrice == 0? getString(R.string.LESSON_TRANSACTION_SUCCESS_FREE):getString(R.string.LESSON_TRANSACTION_SUCCESS);
			String yes = getString(R.string.COMMON_CONFIRM);
	    	DialogUtils.showConfirmDialog(this, null, message, yes, null);

			// After a course purchase the lesson counts as purchased, so the tutor view is
			// refreshed and the course price is shown as 0 with the purchased flag set.
			mLessonCellData.setPurchased(true);
			mTutorInfoView.setProgress(mLessonCellData.getProgress());
			mTutorInfoView.onPurchaseLessonComplete();
			mTutorInfoView.setCoursePrice(0.0, true);
	    }    
    }

    private void playVideo()
    {
    	// Clears the press highlight, since playVideo can also be reached from a purchase result
    	// instead of a touch.
    	mVideoView.setPlayHighlighted(false);
		// An unpurchased lesson starts the purchase flow. When that purchase succeeds,
		// onPurchaseLessonCompleted calls back here.
		if(!mLessonCellData.isPurchased())
		{
			startPurchaseLessonInteractions();
		}
		else
		{
	    	// PDF lessons open PDFActivity, and every other lesson opens LessonVideoActivity. Both
	    	// receive the lesson under INTENT_KEY_LESSON.
	    	if(mLessonCellData.getLesson().isPdf())
	    	{
				Intent intent = new Intent(this, PDFActivity.class);
				intent.putExtra(INTENT_KEY_LESSON, mLessonCellData.getLesson());
				startActivity(intent);
	    	}
	    	else
	    	{
				Intent intent = new Intent(this, LessonVideoActivity.class);
				intent.putExtra(INTENT_KEY_LESSON, mLessonCellData.getLesson());
				startActivity(intent);
	    	}
		}
    }

    private void askDownloadVideo()
    {
    	// Only lessons reporting isVideo start a download. PDF lessons and lessons that are
    	// neither do nothing.
    	if(mLessonCellData.getLesson().isPdf())
    	{
    	}
    	else
    	{
    		if(mLessonCellData.getLesson().isVideo())
    		{
    			downloadVideo();
    		}
    	}
    }
    
    private void downloadVideo()
    {
		// A false return from downloadLessonVideo is reported as a not-enough-space toast, and the
		// status is left unchanged.
		boolean canDownload = AppManager.getInstance(this).downloadLessonVideo(mLessonCellData.getLesson());
		if(canDownload)
		{
			mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADING);
			mVideoView.setDownloadProgress(0);
			mTutorInfoView.setDownloadProgress(0);
		}
		else
		{
        	DialogUtils.showToastMessage(this, R.string.COMMON_NOT_ENOUGH_SPACE, 
        			Toast.LENGTH_SHORT, Gravity.CENTER);
		}
    }
    
    private void onDownloadProgressUpdate(int percent) {
		// The status is set on every update, so a view still showing NOT_DOWNLOADED switches to
		// DOWNLOADING once progress arrives.
		mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADING);
    	mVideoView.setDownloadProgress(percent);
    	mTutorInfoView.setDownloadProgress(percent);
    }
    
    private void onVideoDownlaodComplete(boolean success) {
    	if(success) {
    		// A failed download returns the view to NOT_DOWNLOADED so the user can start it again.
    		mVideoView.setDownloadStatus(LessonVideoView.Status.DOWNLOADED);
    	}
    	else {
    		mVideoView.setDownloadStatus(LessonVideoView.Status.NOT_DOWNLOADED);
        	DialogUtils.showToastMessage(this, R.string.LESSON_VIDEO_DOWNLOAD_FAIL, 
        			Toast.LENGTH_SHORT, Gravity.CENTER);   
    	}
    }
    
    private void getLessonStudents() {
    	// AppSetting.LESSON_STUDENT_LIMIT caps how many students are requested.
    	AppManager.getInstance(this).getLessonStudentFromServerWithLimit(mLessonCellData.getLesson().getLessonId(), 
    			AppSetting.LESSON_STUDENT_LIMIT);    	
    }
    
    private void onLessonStudentsFetch(boolean success, List<User> studentList)
    {
    	// Displays whatever list the broadcast carried under "dataObject".
    	mStudentsView.displayStudents(studentList);
    }
    
    private void getSuggestedLessons()
    {
    	// Results come back through the suggestion broadcast and are displayed by
    	// onSuggestedLessonsFetch.
    	AppManager.getInstance(this).getSuggestedLessonFromServerWithLimit(mLessonCellData.getLesson().getLessonId(), 
    			AppSetting.LESSON_SUGGESTED_VIDEO_LIMIT);
    }
    
    private void onSuggestedLessonsFetch(boolean success, List<Lesson> lessonList)
    {
    	mSuggestView.displaySuggestedLessons(lessonList);
    }
    
    private void onLessonProgressUpdate(LessonProgress progress)
    {
    	// The value is stored in the cell data as well as shown, so a later setProgress call, such
    	// as after a course purchase, uses the latest progress.
    	mLessonCellData.setProgress(progress.getProgress());
    	mTutorInfoView.setProgress(progress.getProgress());
    }
    
    private void onNewBadgesAward()
    {
    	// The course's badges are re-read and redisplayed. The popup shows the first entry in self
    	// mode, and an empty list shows no popup.
    	List<BadgeProgress> badgeWithProgressList = AppManager.getInstance(this)
    			.getBadgeWithProgressByCourseId(mLessonCellData.getLesson().getCourseId());
    	mTutorInfoView.displayBadges(badgeWithProgressList);
    	if(!badgeWithProgressList.isEmpty())
    	{
    		AppManager.getInstance(this).showBadgePopup(this, badgeWithProgressList.get(0), BadgeDetailsActivity.MODE_SELF);
    	}
    }
    
    private void updateBadges()
    {
    	// Same refresh as onNewBadgesAward but without the popup.
    	List<BadgeProgress> badgeWithProgressList = AppManager.getInstance(this)
    			.getBadgeWithProgressByCourseId(mLessonCellData.getLesson().getCourseId());
    	mTutorInfoView.displayBadges(badgeWithProgressList);
    }
    
    
    private void shareLessonOnFacebook()
    {
    }
    
    private void shareLessonOnWeibo()
    {
    }

    private void showAssignment()
	{
	}
    
    private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are compared case-insensitively. The values travel in the extras "success",
			// "dataObject", "error" and "ProgressObject".
			String action = intent.getAction();
			if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_USER_DATA_DID_SYNC")) {
	            onUserDataSync();
            }
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_STUDENT_DID_FETCH")){
				boolean success = intent.getBooleanExtra("success", false);
				List<User> studentList = intent.getParcelableArrayListExtra("dataObject");
				onLessonStudentsFetch(success, studentList);
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_SUGGEST_DID_FETCH")){
				boolean success = intent.getBooleanExtra("success", false);
				List<Lesson> suggestList = intent.getParcelableArrayListExtra("dataObject");
				onSuggestedLessonsFetch(success, suggestList);
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_PROGRESS_DID_UPDATE")){
				LessonProgress progress = (LessonProgress)
						intent.getParcelableExtra("dataObject");
				onLessonProgressUpdate(progress);
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DOWNLOAD_PROGRESS_DID_UPDATE")){
				// "ProgressObject" must hold an Integer lesson id, since unboxing a missing value
				// throws NullPointerException.
				int lessonId = (Integer)intent.getSerializableExtra("ProgressObject");
				// Several instances of this activity can be stacked through suggested lessons,
				// each with its own receiver. This check keeps one lesson's download from updating
				// another lesson's screen.
				if(lessonId == mLessonCellData.getLesson().getLessonId())
				{
					int percent = intent.getIntExtra("dataObject", 0);
					onDownloadProgressUpdate(percent);
				}
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_VIDEO_DID_DOWNLOAD")){
				int lessonId = (Integer)intent.getSerializableExtra("ProgressObject");
				if(lessonId == mLessonCellData.getLesson().getLessonId())
				{
					boolean success = intent.getBooleanExtra("success", false);
					onVideoDownlaodComplete(success);
				}
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_LESSON_DID_COMPLETE")){
				boolean success = intent.getBooleanExtra("success", false);
				ApiError error = (ApiError) intent.getParcelableExtra("error");
		    	onPurchaseLessonCompleted(success, error);
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_PURCHASE_COURSE_DID_COMPLETE")){
				boolean success = intent.getBooleanExtra("success", false);
				ApiError error = (ApiError) intent.getParcelableExtra("error");
				// The purchased course id, defaulting to 0 when absent. onPurchaseCourseCompleted
				// compares it with this lesson's course.
				int courseId = intent.getIntExtra("dataObject", 0);
		    	onPurchaseCourseCompleted(success, error, courseId);
			}
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_AWARD")){
				onNewBadgesAward();
            }
			else if(action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_BADGE_DID_UPDATE")){
				updateBadges();
            }
		}
    }
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the suggested-lessons section and reports the key as handled. All
        // other keys go to the default handling.
        boolean processed = false;
        switch (keyCode) 
        {
            // menu key toggles the suggested lessons
            case KeyEvent.KEYCODE_MENU:
            	mSuggestView.toggleExpand();
            	
            	processed = true;
            	break;
            default:
            	processed = super.onKeyUp(keyCode, event);
            	break;
        }
        return processed;
    }

}
