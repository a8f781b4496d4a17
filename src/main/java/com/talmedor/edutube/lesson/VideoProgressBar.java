/*
 * A composite view that inflates a layout with three SeekBars (a progress bar, a button bar drawn
 * over it, and a buffer bar) and two time labels, then drives them from playback times in
 * milliseconds. setVideoDuration must be called with a nonzero duration before updateCurrentTime
 * or either pin method, since all three divide by the stored duration. updateCurrentTime maps the
 * time onto a 0 to 1000 scale, so the progress max is expected to be 1000 for the bar to fill at
 * the end. The pin methods place image markers over the bar at a horizontal offset proportional to
 * position over duration.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmedor.edutube.R;

import java.util.Formatter;
import java.util.Locale;

public class VideoProgressBar extends RelativeLayout {
	private static final String DEBUG_TAG = VideoProgressBar.class.getSimpleName();
	public SeekBar mProgressBar;
	public RelativeLayout mProgressBarLayout;
	private SeekBar mProgressButton;
	private TextView mCurrentTimeTextView;
	private TextView mRemainTimeTextView;
	private SeekBar mBufferBar;
	private int mDuration;
	private int mCurrentTime;
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;
	/**
	 * Stored by setOnSeekBarChangeListener, which attaches it to the button bar.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekbarCallback;
	
	public VideoProgressBar(Context context) {
		super(context);
		setupView();
	}
	
	public VideoProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}
	
	public VideoProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
       		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_progress_bar, this, true);
        mProgressBarLayout = (RelativeLayout) findViewById(R.id.video_progress_bar_layout);
        mProgressButton = (SeekBar) findViewById(R.id.video_progress_bar_seekbar_button);
        mProgressBar = (SeekBar) findViewById(R.id.video_progress_bar_seekbar_progress);
        mProgressBar.setOnSeekBarChangeListener(mSeekbarCallback);
        mBufferBar = (SeekBar) findViewById(R.id.video_progress_bar_seekbar_buffer);
        mCurrentTimeTextView = (TextView) findViewById(R.id.video_progress_bar_current_time);
        mRemainTimeTextView = (TextView) findViewById(R.id.video_progress_bar_remain_time);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }
	
	/**
	 * Only the button bar receives the listener here.
	 */
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		mSeekbarCallback = l;
		mProgressButton.setOnSeekBarChangeListener(mSeekbarCallback);
	}
	
	/**
	 * Both bars get the same max so one progress value lines up on each.
	 */
	public void setProgressBarMax(int progressMax) {
		mProgressBar.setMax(progressMax);
		mProgressButton.setMax(progressMax);
	}
	
	public void setBufferBarMax(int bufferMax) {
		mBufferBar.setMax(bufferMax);
	}
	
	public void setVideoDuration(int duration) {
		this.mDuration = duration;
	}
	
	public void updateCurrentTime(int currentTime) {
		Log.v(DEBUG_TAG, "updateCurrentTime(" + currentTime + ")");
		this.mCurrentTime = currentTime;
		mCurrentTimeTextView.setText(stringForTime(currentTime));
		// While playing, currentTime minus duration is negative, so the label shows a leading
		// minus; for 30000 of 90000 ms it shows "-01:00".
		mRemainTimeTextView.setText(stringForTime(currentTime-mDuration));
		// Scales to tenths of a percent: 45000 of 90000 ms gives 500, half of a 1000 max.
		int playedpercent = (int)(1000.0 * currentTime / mDuration);
		mProgressBar.setProgress(playedpercent);
		mProgressButton.setProgress(playedpercent);		
	}
	
	public void updateBufferPosition(int position) {
		mBufferBar.setProgress(position);
	}
	
	public void addBookmarkPin(LessonBookmark bookMark, int position) {
		ImageView imgBookMark = new ImageView(getContext());
		imgBookMark.setImageResource(R.drawable.video_bookmark);
		imgBookMark.setTag(bookMark.getBookmarkId());
		LayoutParams bmLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Offset is the played fraction times the button bar's track width (width minus both
		// paddings), plus left padding over 1.3, plus the bar's left edge. With position 30000,
		// duration 120000, width 500, paddings 20 and left 10: 0.25 * 460 + 15.38 + 10 gives 140.
		// Widths are 0 before layout, so pins need a laid-out view.
		bmLayout.leftMargin = (int)((position * 1.0F / mDuration)
				* (mProgressButton.getWidth() -  mProgressButton.getPaddingLeft() - mProgressButton.getPaddingRight()) 
				+ mProgressButton.getPaddingLeft()/1.3 + mProgressButton.getLeft());
		Log.v(DEBUG_TAG, mProgressBar.getWidth()+"Duration"+(mProgressBarLayout.getWidth()-mCurrentTimeTextView.getWidth()*2)+"Left margin"+bmLayout.leftMargin);
		mProgressBarLayout.addView(imgBookMark, bmLayout);
		// Raises the button bar above the new pin so the pin does not cover it.
		mProgressButton.bringToFront();
	}
	
	public void addQuestionPin(int position) {
		ImageView imgQuestion = new ImageView(getContext());
		imgQuestion.setImageResource(R.drawable.video_icon_question);
		LayoutParams qpLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Same placement as bookmark pins, but with the left padding divided by 1.5.
		qpLayout.leftMargin = (int)((position * 1.0F / mDuration)
				* (mProgressButton.getWidth() -  mProgressButton.getPaddingLeft() - mProgressButton.getPaddingRight()) 
				+ mProgressButton.getPaddingLeft()/1.5 + mProgressButton.getLeft());
		// Question pins sit half the bar's height lower than bookmark pins, which keep a top
		// margin of 0.
		qpLayout.topMargin = mProgressButton.getHeight()/2;
		mProgressBarLayout.addView(imgQuestion, qpLayout);
		mProgressButton.bringToFront();
	}
	
	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss once an hour is reached; hours are not wrapped at
	 * 24. Negative input gets a "-" prefix and absolute parts: -61000 gives totalSeconds -61,
	 * minutes -1, seconds -1, so "-01:01".
	 */
	private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        String ret;
        // The Formatter appends to the shared builder, so it is cleared before each call or the
        // text of earlier calls would remain.
        mFormatBuilder.setLength(0);
        if (hours != 0) {
        	if (totalSeconds >= 0) {
        		ret =  mFormatter.format("%02d:%02d:%02d",  hours, minutes, Math.abs(seconds)).toString();
        	}
        	else {
        		// Produces the pattern "-%02d:%02d:%02d", which puts the sign before the absolute
        		// values.
        		String formatstring = String.format("-%s","%02d:%02d:%02d");
        		ret =  mFormatter.format(formatstring, Math.abs(hours), Math.abs(minutes), Math.abs(seconds)).toString();
        	}
        } else {
        	if (totalSeconds >= 0) {     		
        		ret =  mFormatter.format("%02d:%02d", Math.abs(minutes), Math.abs(seconds)).toString();
        	}
        	else {
        		String formatstring = String.format("-%s","%02d:%02d");
        		ret =  mFormatter.format(formatstring, Math.abs(minutes), Math.abs(seconds)).toString();
        	}
        }
        return ret;
    }
}
