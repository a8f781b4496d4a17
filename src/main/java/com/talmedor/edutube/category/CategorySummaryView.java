/*
 * Displays one category tile, with a thumbnail downloaded for the category's latest lesson, its
 * localized name and its video count. Taps are forwarded to a CategorySummaryViewListener. The
 * layout is inflated once in the constructor, and configView binds a CategorySummary; each later
 * call rebinds it and starts a new download.
 */
package com.talmedor.edutube.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.lesson.CategorySummary;
import com.talmedor.edutube.lesson.LessonVideoImageDownloadTask;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class CategorySummaryView extends RelativeLayout implements View.OnClickListener {
    private ImageView mThumbImageView;
    private TextView mTitleTextView;
    private TextView mNumberTextView;

    private CategorySummary mSummary;

    private CategorySummaryViewListener mListener;

    public interface CategorySummaryViewListener {
        void onCategorySummaryViewClicked(CategorySummary category);
    }

    public CategorySummaryView(Context context) {
        this(context, null);
    }

    public CategorySummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategorySummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setListener(CategorySummaryViewListener listener) {
        mListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this view, so the three child lookups below find its
        // views.
        inflater.inflate(R.layout.view_category_summary, this, true);

        mThumbImageView = (ImageView) findViewById(R.id.category_summary_image);
        mTitleTextView = (TextView) findViewById(R.id.category_summary_title);
        mNumberTextView = (TextView) findViewById(R.id.category_summary_number);

        // The view handles its own clicks, so the whole tile can be tapped.
        this.setOnClickListener(this);
    }

    public void configView(CategorySummary summary) {
        mSummary = summary;
        configView();
    }

    public void configView() {
        // Does nothing until a summary has been bound. Each call starts a new download with a
        // loading indicator, falling back to the small default video image on failure.
        if (mSummary != null) {
            ImageDownloadTask downloadTask = new LessonVideoImageDownloadTask(getContext(), mSummary.getLatestLessonId());
            downloadTask.setFadeInOnComplete(true);
            downloadTask.setFailedResId(R.drawable.common_default_video_small);
            downloadTask.setImageView(mThumbImageView);
            downloadTask.setShowLoadingIndicator(true);
            downloadTask.execute();

            String localizedString = AppManager.getInstance(getContext()).getLocalizedString(mSummary.getName());
            mTitleTextView.setText(localizedString);
            // For example, a summary with 12 videos shows Video: 12.
            mNumberTextView.setText("Video: " + String.valueOf(mSummary.getVideoCount()));
        }
    }

    public void hardcodeImageView(int resId) {
        // Sets a drawable resource directly on the thumbnail; CategoryFragment calls this right
        // after configView.
        mThumbImageView.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Only the summary is checked, so a listener must be set before the tile can be tapped.
        if (mSummary != null) {
            mListener.onCategorySummaryViewClicked(mSummary);
        }
    }
}
