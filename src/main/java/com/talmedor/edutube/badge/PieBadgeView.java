/*
 * Renders a badge's progress as a colored image revealed as a pie slice over a grayscale copy,
 * with a percentage label and half opacity until progress reaches 100. The constructor and every
 * setBadgeProgress call run setupView. It inflates the layout once, rebinds the child view
 * references and, when a BadgeProgress is present, starts two image downloads and sets the text
 * and alpha. A click goes to the BadgeClickListener with the current BadgeProgress, but only when
 * both the listener and the progress are set.
 */
package com.talmedor.edutube.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.utils.PieMaskImageView;

public class PieBadgeView extends RelativeLayout {

    /**
     * Receives the BadgeProgress currently shown when the whole badge view is clicked.
     */
    public interface BadgeClickListener {
        void onBadgeClick(BadgeProgress badge);
    }

    private PieMaskImageView mColorImageView;
    private ImageView mGrayImageView;
    private TextView mPercentageTextView;
    private boolean mShowText;
    private BadgeProgress mBadgeProgress;
    private BadgeClickListener mCallback;

    public PieBadgeView(Context context) {
        this(context, null);
    }

    public PieBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieBadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public ImageView getGrayImageView() {
        return mGrayImageView;
    }

    /**
     * A reference set here is replaced by findViewById the next time setupView runs, for example
     * when setBadgeProgress is called.
     */
    public void setGrayImageView(ImageView grayImageView) {
        this.mGrayImageView = grayImageView;
    }

    public ImageView getColorImageView() {
        return mColorImageView;
    }

    public void setColorImageView(PieMaskImageView colorImageView) {
        this.mColorImageView = colorImageView;
    }

    public TextView getPercentageTextView() {
        return mPercentageTextView;
    }

    public void setPercentageTextView(TextView percentageTextView) {
        this.mPercentageTextView = percentageTextView;
    }

    public boolean isShowText() {
        return mShowText;
    }

    public void setShowText(boolean showText) {
        this.mShowText = showText;
    }

    public BadgeProgress getBadgeProgress() {
        return mBadgeProgress;
    }

    /**
     * Re-runs setupView so the new progress is shown at once; passing null keeps the earlier
     * images, text and alpha, because setupView then skips every loading step.
     */
    public void setBadgeProgress(BadgeProgress badgeProgress) {
        this.mBadgeProgress = badgeProgress;
        setupView();
    }

    public BadgeClickListener getCallback() {
        return mCallback;
    }

    public void setCallback(BadgeClickListener callback) {
        this.mCallback = callback;
    }

    private void setupView() {
        //Load the XML layout
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated only when the color image view is not yet a child, so repeated
        // setupView calls from setBadgeProgress don't add another copy of the layout.
        if (findViewById(R.id.pie_badge_color_image_view) == null) {
            inflater.inflate(R.layout.view_pie_badge, this, true);
        }

        //Get all the views references from the loaded XML layout
        mColorImageView = (PieMaskImageView) findViewById(R.id.pie_badge_color_image_view);
        mGrayImageView = (ImageView) findViewById(R.id.pie_badge_gray_image_view);
        mPercentageTextView = (TextView) findViewById(R.id.pie_badge_percentage_text);

        mColorImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mGrayImageView.setSelected(false);
        mGrayImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        //Set the on click listener
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null && mBadgeProgress != null) {
                    mCallback.onBadgeClick(mBadgeProgress);
                }
            }
        });

        if (mBadgeProgress != null) {
            loadBadgeImages();
            loadBadgePercentageText();
            setupOpacity();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden label takes no layout space.
     */
    public void setTextVisible(boolean visible) {
        if (visible) {
            mPercentageTextView.setVisibility(View.VISIBLE);
        } else {
            mPercentageTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Both downloads use the same badge id; the second is grayscaled and fills the gray view,
     * while the color view shows only the slice set below.
     */
    private void loadBadgeImages() {
        if (mBadgeProgress != null) {
            //load the color image
            BadgeImageDownloadTask downloadTask = new BadgeImageDownloadTask(getContext(), mBadgeProgress.getBadge().getBadgeId());
            downloadTask.setFadeInOnComplete(true);
            downloadTask.setImageView(mColorImageView);
            downloadTask.execute();

            //load the gray image
            downloadTask = new BadgeImageDownloadTask(getContext(), mBadgeProgress.getBadge().getBadgeId());
            downloadTask.setFadeInOnComplete(true);
            downloadTask.setGrayscaled(true);
            downloadTask.setImageView(mGrayImageView);
            downloadTask.execute();

            //reveal the color image as a pie slice starting at the top
            mColorImageView.setAngleOffset(-90);
            mColorImageView.setStartAngle(0);
            // The BadgeProgress value is passed unchanged as the slice percentage.
            mColorImageView.setPercentage(mBadgeProgress.getProgress());
        }
    }

    private void loadBadgePercentageText() {
        if (mBadgeProgress != null) {
            // For example, progress 40 yields the label 40%.
            String text = mBadgeProgress.getProgress() + "%";
            mPercentageTextView.setText(text);
        }
    }

    private void setupOpacity() {
        if (mBadgeProgress != null) {
            // Any value below 100, including 0, shows the badge at half opacity; 100 or more shows
            // it fully opaque.
            if (mBadgeProgress.getProgress() < 100) {
                this.setAlpha(0.5f);
            } else {
                this.setAlpha(1.0f);
            }
        }
    }
}
