package com.talmedor.edutube.lesson;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.database.DataManager;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.AppSetting;
import com.talmedor.edutube.utils.DialogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Plays a bought video lesson with VideoControllerView on top: the downloaded file when there is
 * one, else the stream from the server. It shows the lesson's subtitles and question pages, keeps
 * the bookmarks, and reports the progress, the play log and the answers through AppManager.
 */
public class LessonVideoActivity extends Activity implements VideoControllerView.MediaPlayerControl,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener {

	private static final String DEBUG_TAG = LessonVideoActivity.class.getSimpleName();

	private MessageReceiver mMessageReceiver;
	private IntentFilter mMessageFilter;

	private FrameLayout mAnchorLayout;
	private SurfaceView mSurfaceView;
	private TextView mSubtitleTextView;
	private ProgressBar mProgressBar;
	private WebView mQuestionWebView;
	private VideoControllerView mController;

	private MediaPlayer mMediaPlayer;
	/**
	 * True from onPrepared until an error or release; the player is asked for its state only then.
	 */
	private boolean mIsPrepared;
	private int mBufferPercentage;

	private Lesson mLesson;
	private int mUserId;
	private LessonProgress mLessonProgress;
	private VideoPlayLog mPlayLog;
	private LessonQuestion mCurrentQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(DEBUG_TAG, "onCreate");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lesson_video_activity);

		mLesson = (Lesson) getIntent().getParcelableExtra(LessonDetailsActivity.INTENT_KEY_LESSON);

		// The same purchase flag LessonDetailsActivity opens this screen by; an unbought lesson
		// is not played.
		LessonCellData cellData = AppManager.getInstance(this).getLessonCellDataByLesson(mLesson);
		if (!cellData.isPurchased()) {
			DialogUtils.showToastMessage(this, R.string.LESSON_VIDEO_NOT_PURCHASED,
					Toast.LENGTH_SHORT, Gravity.CENTER);
			finish();
			return;
		}

		mUserId = AppManager.getInstance(this).getCurrentUser().getUserId();

		mMessageReceiver = new MessageReceiver();
		mMessageFilter = new IntentFilter();
		mMessageFilter.addAction("com.talmedor.edutube.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD");
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, mMessageFilter);

		mAnchorLayout = (FrameLayout) findViewById(R.id.lesson_video_layout_anchor);
		mSurfaceView = (SurfaceView) findViewById(R.id.lesson_video_surface);
		mSubtitleTextView = (TextView) findViewById(R.id.lesson_video_text_subtitle);
		mProgressBar = (ProgressBar) findViewById(R.id.lesson_video_loading_bar);
		mQuestionWebView = (WebView) findViewById(R.id.lesson_video_webview_question);

		setupQuestionWebView();
		setupController();
		setupSubrip();

		mLessonProgress = DataManager.getInstance(this).getLessonProgressByUserIdAndLessonId(mUserId,
				mLesson.getLessonId());
		if (mLessonProgress == null) {
			mLessonProgress = new LessonProgress();
			mLessonProgress.setLessonId(mLesson.getLessonId());
			mLessonProgress.setUserId(mUserId);
		}

		setupMediaPlayer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG, "onPause");

		if (mMediaPlayer != null) {
			pause();
			if (mIsPrepared && getDuration() > 0) {
				updateLessonProgress((int) (100L * getCurrentPosition() / getDuration()));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(DEBUG_TAG, "onDestroy");

		if (mMessageReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		}
		if (mPlayLog != null) {
			AppManager.getInstance(this).updateVideoPlayLog(mPlayLog);
			mPlayLog = null;
		}
		if (mMediaPlayer != null) {
			mController.stopTimer();
			mController.setMediaPlayer(null);
			mIsPrepared = false;
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view takes, on the video or the subtitle line, bring the controller back.
		if (mController != null) {
			mController.show();
		}
		return false;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void setupQuestionWebView() {
		mQuestionWebView.setWebViewClient(new WebViewClient());
		mQuestionWebView.getSettings().setJavaScriptEnabled(true);
		// Downloaded question pages are loaded as file: URLs, which newer WebViews refuse by
		// default.
		mQuestionWebView.getSettings().setAllowFileAccess(true);
		mQuestionWebView.addJavascriptInterface(new QuestionJavascriptInterface(),
				AppSetting.JAVASCRIPT_INTERFACE_NAME);
	}

	/**
	 * The controller gets its player, bookmarks and questions here; it is attached to the anchor
	 * only in onPrepared, because it reads the duration when it builds its views.
	 */
	private void setupController() {
		mController = new VideoControllerView(this);
		mController.setMediaPlayer(this);

		List<LessonBookmark> bookmarks = DataManager.getInstance(this)
				.getLessonBookmarsByUserIdAndLessonId(mUserId, mLesson.getLessonId());
		mController.setBookmark(bookmarks);

		List<LessonQuestion> questions = DataManager.getInstance(this)
				.getAvailableLessonQuestionsByLessonId(mLesson.getLessonId());
		mController.setQuestionMark(questions);
		AppManager.getInstance(this).downloadLessonQuestions(questions);
	}

	/**
	 * Uses the subtitle file already fetched, else asks for it; LESSON_SUBRIP_DID_DOWNLOAD then
	 * brings it in.
	 */
	private void setupSubrip() {
		if (!mLesson.hasSubRip()) {
			return;
		}
		File subripFile = new File(AppManager.getInstance(this).getLessonSubripCachePath(mLesson));
		if (subripFile.exists()) {
			loadSubrip(subripFile);
		} else {
			AppManager.getInstance(this).downloadLessonSubrip(mLesson);
		}
	}

	private void loadSubrip(File subripFile) {
		try {
			StringBuilder content = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(subripFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
			reader.close();
			mController.setSubripItem(SubRipParser.parseSubRipContent(content.toString()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mSurfaceView.getHolder().addCallback(this);

		try {
			// A downloaded file is played from the device; otherwise the server streams it.
			if (AppManager.getInstance(this).isLessonVideoExists(mLesson)) {
				mMediaPlayer.setDataSource(AppManager.getInstance(this).getLessonVideoFilePath(mLesson));
				mBufferPercentage = 100;
			} else {
				mMediaPlayer.setDataSource(AppManager.getInstance(this).getLessonVideoUrl(mLesson));
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
			onPlayFailed();
		}
	}

	private void onPlayFailed() {
		DialogUtils.showToastMessage(this, R.string.LESSON_VIDEO_PLAY_FAIL,
				Toast.LENGTH_SHORT, Gravity.CENTER);
		finish();
	}

	/**
	 * Sends the progress to the server only when it goes past the one kept so far; the answer
	 * comes back as LESSON_PROGRESS_DID_UPDATE.
	 */
	private void updateLessonProgress(int percent) {
		mLessonProgress.setLastPlayProgress(percent);
		if (percent > mLessonProgress.getProgress()) {
			mLessonProgress.setProgress(percent);
			AppManager.getInstance(this).updateLessonProgress(mLessonProgress);
		}
	}

	/**
	 * Records the answer (or the skip), so the question is not asked again, and goes on playing.
	 */
	private void onQuestionAnswered(String selectedAns, boolean correct, boolean skip) {
		if (mCurrentQuestion == null) {
			return;
		}
		mCurrentQuestion.setAnswered(true);
		AppManager.getInstance(this).recordAnswerSubmission(mLesson.getLessonId(),
				mCurrentQuestion.getQuestionId(), selectedAns, correct, skip);
		mCurrentQuestion = null;
		hideQuestoin();
	}

	private void onSubripDownloaded(boolean success) {
		if (success) {
			loadSubrip(new File(AppManager.getInstance(this).getLessonSubripCachePath(mLesson)));
		}
	}

	// MediaPlayer listeners

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(DEBUG_TAG, "onPrepared");
		mIsPrepared = true;
		mProgressBar.setVisibility(View.GONE);

		mController.setAnchorView(mAnchorLayout);
		mController.updateBufferPosition(mBufferPercentage * 10);
		start();
		mController.show();

		if (mPlayLog == null) {
			mPlayLog = AppManager.getInstance(this).addVideoPlayLog(mLesson.getLessonId());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(DEBUG_TAG, "onCompletion");
		updateLessonProgress(100);
		mController.show(0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(DEBUG_TAG, "onError: " + what + ", " + extra);
		mIsPrepared = false;
		onPlayFailed();
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferPercentage = percent;
		// The controller's buffer bar runs 0..1000.
		mController.updateBufferPosition(percent * 10);
	}

	/**
	 * Any seek, the seek bar's or the next-bookmark button's, changes which question lies ahead;
	 * it is picked once the player is at the new position.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mController.prepareNextQuestoin();
	}

	// SurfaceHolder.Callback

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	// VideoControllerView.MediaPlayerControl

	@Override
	public void start() {
		if (mIsPrepared) {
			mMediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (mIsPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public int getDuration() {
		return mIsPrepared ? mMediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int pos) {
		if (mIsPrepared) {
			mMediaPlayer.seekTo(pos);
		}
	}

	@Override
	public boolean isPlaying() {
		return mIsPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercentage;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	/**
	 * The player always fills the screen, so there is nothing to toggle.
	 */
	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void toggleFullScreen() {
	}

	/**
	 * Shows the question page over the video; the controller pauses playback right after.
	 */
	@Override
	public void loadQuestionWebView(String url, LessonQuestion question) {
		Log.d(DEBUG_TAG, "loadQuestionWebView: " + url);
		mCurrentQuestion = question;
		mController.hide();
		mQuestionWebView.loadUrl(url);
		mQuestionWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void changeSubtitle(String text) {
		mSubtitleTextView.setText(text);
		mSubtitleTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSubtitle() {
		mSubtitleTextView.setVisibility(View.GONE);
	}

	@Override
	public void onCloseClick() {
		finish();
	}

	/**
	 * Bookmark times are kept in seconds, as VideoControllerView reads them.
	 */
	@Override
	public LessonBookmark addBookmarkRecord(int currentPosition) {
		return DataManager.getInstance(this).createLessonBookmarkRecord(currentPosition / 1000f,
				mUserId, mLesson.getLessonId());
	}

	/**
	 * Hides the question page, picks the next question to ask and goes on playing.
	 */
	@Override
	public void hideQuestoin() {
		mQuestionWebView.setVisibility(View.GONE);
		mController.prepareNextQuestoin();
		start();
		mController.show();
	}

	/**
	 * Called by the question page's script as window[AppSetting.JAVASCRIPT_INTERFACE_NAME]; the
	 * calls arrive on a WebView thread and are handed to the UI thread.
	 */
	public class QuestionJavascriptInterface {

		@JavascriptInterface
		public void submitAnswer(final String selectedAns, final boolean correct) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onQuestionAnswered(selectedAns, correct, false);
				}
			});
		}

		@JavascriptInterface
		public void skipQuestion() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onQuestionAnswered("", false, true);
				}
			});
		}
	}

	/**
	 * Subtitle downloads of other lessons are ignored.
	 */
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.talmedor.edutube.BROADCAST_MSG_LESSON_SUBRIP_DID_DOWNLOAD")) {
				int lessonId = (Integer) intent.getSerializableExtra("ProgressObject");
				if (lessonId == mLesson.getLessonId()) {
					boolean success = intent.getBooleanExtra("success", false);
					onSubripDownloaded(success);
				}
			}
		}
	}
}
