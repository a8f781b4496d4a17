/*
 * Overlays a playback control bar on an anchor view group and drives a lesson video through the
 * MediaPlayerControl callbacks. Two handlers hold weak references to this view: one hides the bar
 * after a timeout and refreshes the progress bar about once a second while shown, the other ticks
 * every second during playback to swap subtitles and to stop at the next unanswered question. The
 * player should be set before setAnchorView, because inflation reads its duration, and the
 * bookmark and question lists before the first layout pass, which pins them on the progress bar.
 * Bookmark and question times are in seconds, player positions in milliseconds.
 */
package com.talmedor.edutube.lesson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click and seek listener; the inflated layout is its only child after
 * setAnchorView.
 */
public class VideoControllerView extends FrameLayout implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String DEBUG_TAG = VideoControllerView.class
			.getSimpleName();
	/**
	 * Cap on kept bookmarks, enforced by removeExcessiveBookmarks after each add.
	 */
	private static final int MAXIMUM_BOOKMARKS = 10;

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		boolean isFullScreen();

		void toggleFullScreen();

		void loadQuestionWebView(String url, LessonQuestion question);

		void changeSubtitle(String text);

		void hideSubtitle();

		void onCloseClick();

		/**
		 * The returned record's bookmark id is what removeExcessiveBookmarks later looks up as a
		 * view tag.
		 */
		LessonBookmark addBookmarkRecord(int currentPosition);

		void hideQuestoin();

	}

	/**
	 * Parent the bar is added to in show and removed from in hide; while null both are no-ops.
	 */
	private ViewGroup mAnchor;

	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	/**
	 * True while the user drags the seek bar, so setProgress does not pull the thumb back.
	 */
	private boolean mDragging;

	/**
	 * Message codes for mHandler; TimerHandler uses what 0 for its own tick.
	 */
	private static final int SHOW_PROGRESS = 2;

	private boolean mShowing;

	private static final int DEFAULT_TIMEOUT_MS = 2000;

	private View mRoot;
	private ImageButton mPauseButton;
	private ImageButton mPlayButton;
	private ImageButton mAddBookmark;
	private ImageButton mCloseButton;
	private ImageButton mNextBookmark;
	private VideoProgressBar mProgressBar;
	private MediaPlayerControl mPlayer;
	/**
	 * Order changes over time: setBookmark keeps it by time, removeExcessiveBookmarks re-sorts by
	 * id, and the next-bookmark button re-sorts by time.
	 */
	private List<LessonBookmark> mLessonBookmark;
	private Context mContext;
	private List<LessonQuestion> mLessonQuestion;
	private List<SubRipItem> mSubRipItems;
	private static final int FADE_OUT = 1;

	/**
	 * Next question to stop at, chosen by prepareNextQuestoin; null when none is pending.
	 */
	private LessonQuestion mCurrentQuestion;

	private SubRipItem mCurrentSubripItem;

	/**
	 * The weak reference lets pending delayed messages outlive the view without keeping it in
	 * memory.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<VideoControllerView> mView;

		MessageHandler(VideoControllerView view) {
			mView = new WeakReference<VideoControllerView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoControllerView view = mView.get();
			if (view == null || view.mPlayer == null) {
				return;
			}

			switch (msg.what) {
			case FADE_OUT:
				view.hide();
				break;
			case SHOW_PROGRESS:
				int pos = view.setProgress();
				if (!view.mDragging && view.mShowing && view.mPlayer.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// Aligns the next refresh to the next whole second: at 12340 ms the delay is
					// 1000 - 340 = 660 ms, landing at 13000.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	}

	static class TimerHandler extends Handler {
		private final WeakReference<VideoControllerView> mView;
		/**
		 * Bounds, in seconds, of the subtitle now on screen; an end of 0 forces a lookup on the
		 * first tick.
		 */
		private double mCurrentSubItemStartTime;
		private double mCurrentSubItemEndTime;

		TimerHandler(VideoControllerView view) {
			mView = new WeakReference<VideoControllerView>(view);
			mCurrentSubItemEndTime = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			VideoControllerView view = mView.get();
			if (view == null || view.mPlayer == null) {
				return;
			}

			if (view.mPlayer.isPlaying()) {
				double currentTime = mView.get().mPlayer
						.getCurrentPosition() / 1000.0;

				// Position is before the current cue, as after a backward seek, so the cached
				// range and text are cleared.
				if (mCurrentSubItemStartTime > currentTime) {
					resetHandler();
				}

				Log.v(DEBUG_TAG, "subtitling");
				if (view.mSubRipItems != null && view.mSubRipItems.size() > 0) {
					// Searches the list only after the current cue ends: with a cue of 4.0 to 6.5
					// s, a tick at 5.2 s does nothing. When no cue matches, the end stays old, so
					// the search repeats each tick.
					if (mCurrentSubItemEndTime < currentTime) {
						Log.v(DEBUG_TAG, "creating subtitle");
						if (AppManager.getInstance(view.mContext).isShowSubrip()
								&& !updateSubtitleinVideo(view.mSubRipItems)) {
							view.mPlayer.hideSubtitle();
						}
					}
				}
				view.showCurrentQuestionIfTimePassed();
				
				// Dropping any queued tick first keeps repeated show and initTimer calls from
				// running several one-second chains at once.
				removeMessages(0);
				sendMessageDelayed(obtainMessage(0), 1000);
			}
		}

		/**
		 * Linear scan; the first cue that strictly contains the current time wins, so a time
		 * exactly at a cue's start or end does not match.
		 */
		private boolean updateSubtitleinVideo(List<SubRipItem> subItemList) {
			boolean changeSubtitle = false;
			double currentTime = mView.get().mPlayer.getCurrentPosition() / 1000.0;
			for (SubRipItem subItem : subItemList) {
				if (subItem.getStartTime() < currentTime
						&& subItem.getEndTime() > currentTime) {
					mView.get().mPlayer.changeSubtitle(subItem.getText());
					changeSubtitle = true;
					mCurrentSubItemStartTime = subItem.getStartTime();
					mCurrentSubItemEndTime = subItem.getEndTime();
					Log.v(DEBUG_TAG, "change subtitle");
					break;
				} 
			}
			if (!changeSubtitle) {
				Log.v(DEBUG_TAG, "no subtitle");
			}
			return changeSubtitle;
		}

		/**
		 * Zeroes both bounds so the next tick searches again, and blanks the shown text.
		 */
		private void resetHandler() {
			mCurrentSubItemStartTime = 0;
			mCurrentSubItemEndTime = 0;

			mView.get().mPlayer.changeSubtitle("");
		}
	}

	private Handler mHandler = new MessageHandler(this);

	private TimerHandler mTimerHandler = new TimerHandler(this);

	public VideoControllerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	public VideoControllerView(Context context) {
		this(context, null);
	}

	public VideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Set this before setAnchorView, since initControllerView calls getDuration on it.
	 */
	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePausePlay();
	}

	public MediaPlayerControl getMediaPlayer() {
		return mPlayer;
	}

	public TimerHandler getTimerHandler() {
		return mTimerHandler;
	}

	public LessonQuestion getCurrentQuestion() {
		return mCurrentQuestion;
	}

	/**
	 * mRoot is set only by makeControllerView, so this rewires controls only when that already
	 * ran.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		if (mRoot != null) {
			initControllerView(mRoot);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (mPauseButton != null) {
			mPauseButton.setEnabled(enabled);
		}
		if (mProgressBar != null) {
			mProgressBar.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	private void showPlayButton() {
		mPlayButton.setVisibility(View.VISIBLE);
		mPauseButton.setVisibility(View.INVISIBLE);
	}

	private void showPauseButton() {
		mPlayButton.setVisibility(View.INVISIBLE);
		mPauseButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops periodic refresh for the drag; onStopTrackingTouch restarts it.
	 */
	public void onStartTrackingTouch(SeekBar bar) {
		Log.v(DEBUG_TAG, "onStartTrackingTouch()");
		mDragging = true;
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		Log.v(DEBUG_TAG, "onProgressChanged()");
		if (mPlayer == null || !fromuser) {
			return;
		}

		long duration = mPlayer.getDuration();
		// The bar runs from 0 to 1000, set in initControllerView: duration 600000 ms at progress
		// 250 seeks to 150000 ms. Long math keeps duration times progress from overflowing int.
		long newposition = (duration * progress) / 1000L;
		mPlayer.seekTo((int) newposition);
	}

	public void onStopTrackingTouch(SeekBar bar) {
		Log.v(DEBUG_TAG, "onStopTrackingTouch()");
		mDragging = false;
		setProgress();
		updatePausePlay();
		show(DEFAULT_TIMEOUT_MS);

		// After a seek, the pending question is chosen again relative to the new position.
		prepareNextQuestoin();

		// Ensure that progress is properly updated in the future,
		// the call to show() does not guarantee this because it is a
		// no-op if we are already showing.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@Override
	public void onClick(View v) {
		final int buttonId = v.getId();
		switch (buttonId) {
		case R.id.video_controller_button_close:
			if (mPlayer != null) {
				mPlayer.onCloseClick();
			}
			break;
		case R.id.video_controller_button_play:
			doPauseResume();
			show(DEFAULT_TIMEOUT_MS);
			break;
		case R.id.video_controller_button_pause:
			doPauseResume();
			show(DEFAULT_TIMEOUT_MS);
			break;
		case R.id.video_controller_button_bookmark:
			doAddBookmark(mPlayer.getCurrentPosition());
			show(DEFAULT_TIMEOUT_MS);
			break;
		case R.id.video_controller_button_next_bookmark:
			show(DEFAULT_TIMEOUT_MS);
			// Bookmarks at 10 s and 30 s with position 12000: 9500 is not ahead, 29500 is, so it
			// seeks there, half a second before the mark. With none ahead it wraps to the first
			// bookmark's exact time, without the offset.
			if (mLessonBookmark.size() != 0) {
				Collections.sort(mLessonBookmark,
						new Comparator<LessonBookmark>() {
							public int compare(LessonBookmark o1,
									LessonBookmark o2) {
								return (o1.getTime() < o2.getTime()) ? -1
										: (o1.getTime() > o2.getTime()) ? 1 : 0;
							}
						});
				int currrentTime = mPlayer.getCurrentPosition();
				for (LessonBookmark tbookmark : mLessonBookmark) {
					int bookmarkTime = (int) tbookmark.getTime() * 1000 - 500;
					if (bookmarkTime > currrentTime) {
						mPlayer.seekTo(bookmarkTime);
						setProgress();
						Log.v(DEBUG_TAG, currrentTime + "dddd" + bookmarkTime);
						return;
					}
				}
				int firstBookmarkTime = (int) mLessonBookmark.get(0).getTime() * 1000;
				mPlayer.seekTo(firstBookmarkTime);
				setProgress();
			}
			break;
		}
	}

	/**
	 * Any touch restarts the hide timeout and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(DEFAULT_TIMEOUT_MS);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(DEFAULT_TIMEOUT_MS);
		return false;
	}

	/**
	 * Play and pause keys act only on the first down event, repeat count 0, so a held key does not
	 * toggle again and again. With no player every key is swallowed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mPlayer == null) {
			return true;
		}

		boolean handled = true;
		int keyCode = event.getKeyCode();
		final boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(DEFAULT_TIMEOUT_MS);
				if (mPauseButton != null) {
					mPauseButton.requestFocus();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && !mPlayer.isPlaying()) {
				mPlayer.start();
				updatePausePlay();
				show(DEFAULT_TIMEOUT_MS);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
				show(DEFAULT_TIMEOUT_MS);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			// don't show the controls for volume adjustment
			handled = super.dispatchKeyEvent(event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			if (uniqueDown) {
				hide();
			}
		} else {
			show(DEFAULT_TIMEOUT_MS);
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Replaces the children with a freshly inflated layout filling this view; the anchor gets this
	 * view only when show runs.
	 */
	public void setAnchorView(ViewGroup view) {
		mAnchor = view;

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		removeAllViews();
		View v = makeControllerView();
		addView(v, frameParams);
	}

	protected View makeControllerView() {
		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mRoot = inflate.inflate(R.layout.view_video_controller, null);
		initControllerView(mRoot);

		return mRoot;
	}

	/**
	 * Darkens a pressed icon with a translucent overlay and clears it on release or cancel;
	 * returning false lets the click still happen.
	 */
	private View.OnTouchListener imageButtonOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView imageView = (ImageView) v;
			if (imageView.getDrawable() != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					imageView
							.getDrawable()
							.setColorFilter(Color.parseColor("#88222222"),
									PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					imageView.getDrawable().clearColorFilter();
					imageView.invalidate();
				}
			}
			return false;
		}
	};

	/**
	 * Runs once, removing itself on its first call; removeOnGlobalLayoutListener needs Jelly Bean,
	 * so older devices use the older name. It reads both lists, so they must be set by then.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mSetupBookmarkPins = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressLint("NewApi")
		public void onGlobalLayout() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mProgressBar.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
			} else {
				mProgressBar.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}

			for (int i = 0; i < mLessonBookmark.size(); i++) {
				LessonBookmark bookmark = mLessonBookmark.get(i);
				mProgressBar.addBookmarkPin(bookmark, (int) bookmark.getTime() * 1000);
			}
			
			for (int j = 0; j < mLessonQuestion.size(); j++) {
				mProgressBar.addQuestionPin((int) mLessonQuestion.get(j).getTime() * 1000);
			}
			
			prepareNextQuestoin();
		}
	};

	/**
	 * Each control is optional in the layout; the bar's 0 to 1000 scale matches onProgressChanged,
	 * and mPlayer must be set here.
	 */
	private void initControllerView(View v) {

		mCloseButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_close);
		if (mCloseButton != null) {
			mCloseButton.requestFocus();
			mCloseButton.setOnClickListener(this);
			mCloseButton.setOnTouchListener(imageButtonOnTouchListener);
		}

		mPauseButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_pause);
		if (mPauseButton != null) {
			mPauseButton.requestFocus();
			mPauseButton.setOnClickListener(this);
			mPauseButton.setOnTouchListener(imageButtonOnTouchListener);
		}

		mPlayButton = (ImageButton) v
				.findViewById(R.id.video_controller_button_play);
		if (mPlayButton != null) {
			mPlayButton.requestFocus();
			mPlayButton.setOnClickListener(this);
			mPlayButton.setOnTouchListener(imageButtonOnTouchListener);
		}

		mAddBookmark = (ImageButton) v
				.findViewById(R.id.video_controller_button_bookmark);
		if (mAddBookmark != null) {
			mAddBookmark.requestFocus();
			mAddBookmark.setOnClickListener(this);
			mAddBookmark.setOnTouchListener(imageButtonOnTouchListener);
		}

		mNextBookmark = (ImageButton) v
				.findViewById(R.id.video_controller_button_next_bookmark);
		if (mNextBookmark != null) {
			mNextBookmark.requestFocus();
			mNextBookmark.setOnClickListener(this);
			mNextBookmark.setOnTouchListener(imageButtonOnTouchListener);
		}

		mProgressBar = (VideoProgressBar) v
				.findViewById(R.id.video_controller_progress_bar);
		if (mProgressBar != null) {
			mProgressBar.requestFocus();
			mProgressBar.setOnSeekBarChangeListener(this);
			mProgressBar.setProgressBarMax(1000);
			mProgressBar.setBufferBarMax(1000);
			mProgressBar.setVideoDuration(mPlayer.getDuration());

			mProgressBar.getViewTreeObserver().addOnGlobalLayoutListener(
					mSetupBookmarkPins);
		}

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	}

	/**
	 * Copies into its own list by insertion in ascending time, with ties placed first: times 5, 2,
	 * 8 give 5, then 2 5, then 2 5 8.
	 */
	public void setBookmark(List<LessonBookmark> lessonBookmark) {
		if (mLessonBookmark == null) {
			mLessonBookmark = new ArrayList<LessonBookmark>();
		} else {
			mLessonBookmark.clear();
		}
		for (LessonBookmark tlBookmark : lessonBookmark) {
			if (mLessonBookmark.isEmpty() || tlBookmark.getTime() <= mLessonBookmark.get(0).getTime()) {
				mLessonBookmark.add(0, tlBookmark);
			} else {
				for (int i = 0; i < mLessonBookmark.size(); i++) {
					if (tlBookmark.getTime() > mLessonBookmark.get(i)
							.getTime()) {
						if (i + 1 < mLessonBookmark.size()
								&& tlBookmark.getTime() <= mLessonBookmark.get(
										i + 1).getTime()) {
							mLessonBookmark.add(i + 1, tlBookmark);
						} else if (i + 1 == mLessonBookmark.size()) {
							mLessonBookmark.add(tlBookmark);
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the caller's list itself; it must be non-null, as prepareNextQuestoin iterates it at
	 * once.
	 */
	public void setQuestionMark(List<LessonQuestion> lessonQuestion) {
		mLessonQuestion = lessonQuestion;

		prepareNextQuestoin();
	}

	/**
	 * Takes the first unanswered question, in list order, whose time is at or after the position:
	 * at 65000 ms with questions at 30 s and 90 s, 30000 is passed and 90 s is chosen. Without a
	 * player the first question is taken regardless.
	 */
	public void prepareNextQuestoin() {
		mCurrentQuestion = null;
		for (LessonQuestion question : mLessonQuestion) {
			if (mPlayer == null) {
				mCurrentQuestion = question;
				break;
			}

			if (question.isAnswered() == true) {
				continue;
			}
			Log.v(DEBUG_TAG, "current question" + mPlayer.getCurrentPosition() + "xx" + (int)question.getTime()*1000);
			if (mPlayer.getCurrentPosition() <= (int) question.getTime() * 1000) {
				mCurrentQuestion = question;
				break;
			}
		}
	}

	public void setSubripItem(List<SubRipItem> lessonSubItem) {
		mSubRipItems = lessonSubItem;
	}

	/**
	 * Starts the one-second subtitle and question tick; stopTimer cancels the queued tick.
	 */
	public void initTimer() {
		Log.v(DEBUG_TAG, "init timer");
		mTimerHandler.sendEmptyMessage(0);
	}

	public void stopTimer() {
		Log.v(DEBUG_TAG, "stop timer");
		mTimerHandler.removeMessages(0);
	}

	public void show() {
		show(DEFAULT_TIMEOUT_MS);
	}

	/**
	 * Adds the bar at the bottom of the anchor only when not already showing, but always refreshes
	 * play and pause, kicks a progress update and, for a non-zero timeout, re-arms the fade-out.
	 * It also starts the timer tick when playing.
	 */
	public void show(int timeout) {
		Log.v(DEBUG_TAG, "show(" + timeout + ")");
		if (!mShowing && mAnchor != null) {
			setProgress();
			if (mPauseButton != null) {
				mPauseButton.requestFocus();
			}

			FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

			mAnchor.addView(this, tlp);
			mShowing = true;
		}
		updatePausePlay();

		// cause the progress bar to be updated even if mShowing
		// was already true. This happens, for example, if we're
		// paused with the progress bar showing the user hits play.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);

		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}

		if (mPlayer != null && mPlayer.isPlaying()) {
			mTimerHandler.sendEmptyMessage(0);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	/**
	 * mShowing is cleared even if removing the view throws.
	 */
	public void hide() {
		if (mAnchor == null) {
			return;
		}

		try {
			mAnchor.removeView(this);
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(0);
		} catch (IllegalArgumentException ex) {
			Log.w("MediaController", "already removed");
		}
		mShowing = false;
	}

	/**
	 * Returns the position in ms, or 0 with no player or while dragging; MessageHandler uses it to
	 * align its next refresh.
	 */
	private int setProgress() {
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (mProgressBar != null) {
			if (duration > 0) {
				mProgressBar.updateCurrentTime(position);
			}
		}
		return position;
	}

	public void updateBufferPosition(int position) {
		if (mProgressBar != null) {
			mProgressBar.updateBufferPosition(position);
		}
	}

	/**
	 * Does nothing until the layout is inflated and a player is set.
	 */
	public void updatePausePlay() {
		if (mRoot == null || mPauseButton == null || mPlayer == null) {
			return;
		}

		if (mPlayer.isPlaying()) {
			showPauseButton();
		} else {
			showPlayButton();
		}
	}

	public void doPauseResume() {
		if (mPlayer == null) {
			return;
		}

		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private void doToggleFullscreen() {
		if (mPlayer == null) {
			return;
		}

		mPlayer.toggleFullScreen();
	}

	/**
	 * Fires within five seconds after the question's time, 90000 to 95000 ms for a question at 90
	 * s, then toggles playback, which pauses it since the tick runs only while playing.
	 */
	private void showCurrentQuestionIfTimePassed() {
		if (mCurrentQuestion != null
				&& mPlayer != null
				&& mPlayer.getCurrentPosition() >= mCurrentQuestion.getTime()*1000 
				&& mPlayer.getCurrentPosition() <= mCurrentQuestion.getTime()*1000+5000) {
			Log.v(DEBUG_TAG, "show current question" + mCurrentQuestion.getTime()*1000 + "player position" + mPlayer.getCurrentPosition());
			mPlayer.loadQuestionWebView(AppManager.getInstance(mContext)
					.getLessonQuestionFilePath(mCurrentQuestion),
					mCurrentQuestion);
			doPauseResume();
		} 
	}

	/**
	 * Pins the bookmark at the current ms position, stores it and trims the list back to the cap.
	 */
	private void doAddBookmark(int currentPosition) {
		LessonBookmark lessonBookmark = mPlayer.addBookmarkRecord(currentPosition);
		
		mProgressBar.addBookmarkPin(lessonBookmark, currentPosition);
		mLessonBookmark.add(lessonBookmark);
		removeExcessiveBookmarks();
	}

	/**
	 * After sorting by id the lowest id sits at index 0; when over the cap, the view tagged with
	 * that id is hidden and its entry dropped. One removal per call keeps the list at ten as long
	 * as each add goes through here.
	 */
	private void removeExcessiveBookmarks() {
		Collections.sort(mLessonBookmark, new Comparator<LessonBookmark>() {
			public int compare(LessonBookmark o1, LessonBookmark o2) {
				return (o1.getBookmarkId() < o2.getBookmarkId()) ? -1 : (o1.getBookmarkId() > o2.getBookmarkId()) ? 1 : 0;
			}
		});
		if (mLessonBookmark.size() > MAXIMUM_BOOKMARKS) {
			int tagToBeRemoved = mLessonBookmark.get(0).getBookmarkId();
			View viewToBeRemoved = this.findViewWithTag(tagToBeRemoved);
			mLessonBookmark.remove(0);
			viewToBeRemoved.setVisibility(View.GONE);
		}
	}
}
