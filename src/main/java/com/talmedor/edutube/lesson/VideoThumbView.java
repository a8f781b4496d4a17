/*
 * A LinearLayout that inflates a thumbnail layout holding an image and a title label and exposes
 * both views so callers can fill them. All three constructors end in the three-argument one, so
 * setupView runs once per instance.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class VideoThumbView extends LinearLayout {
	private ImageView mThumbImageView;
	private TextView mTitleTextView;

	public VideoThumbView(Context context) {
		this(context, null, 0);
	}
	
	public VideoThumbView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public VideoThumbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	/**
	 * Returns the inflated child view, which callers fill with the thumbnail image.
	 */
	public ImageView getThumbImageView() {
		return mThumbImageView;
	}
	
	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
        		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_thumb, this, true);
        mThumbImageView = (ImageView) findViewById(R.id.video_thumb_image_thumb);
        mTitleTextView = (TextView) findViewById(R.id.video_thumb_text_title);
    }
	
}
