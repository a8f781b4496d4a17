/*
 * A celebrity header view that inflates header_celebrity into itself and keeps references to its
 * thumbnail, cover, name and description views. Text is set directly, and each image loader builds
 * a new download task for the given id, sets fade-in and one default drawable for both the
 * placeholder and failure, binds the target ImageView and starts the task. The views are looked up
 * in the constructor, so every setter and loader relies on setupView having run.
 */
package com.talmedor.edutube.celebrity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;

public class CelebrityHeaderView extends RelativeLayout {

    private ImageView mTutorThumbImageView;
    private ImageView mCoverImageView;
    private TextView mTutorTextView;
    private TextView mTutorDescriptionTextView;

    public CelebrityHeaderView(Context context) {
        // The one- and two-argument constructors chain to the three-argument one with null attrs
        // and style 0, so setupView runs once whichever constructor is used.
        this(context, null);
    }

    public CelebrityHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CelebrityHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public void setupView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout,
        // which is why the findViewById calls below can find them.
        layoutInflater.inflate(R.layout.header_celebrity, this, true);

        mTutorThumbImageView = (ImageView) findViewById(R.id.celebrity_header_image_tutor);
        mCoverImageView = (ImageView) findViewById(R.id.celebrity_header_cover);
        mTutorTextView = (TextView) findViewById(R.id.celebrity_header_tutor);
        mTutorDescriptionTextView = (TextView) findViewById(R.id.celebrity_header_description);
    }

    public void setTutor(String tutor) {
        mTutorTextView.setText(tutor);
    }

    public void loadTutorThumbImage(int celebrityId, boolean fadesIn) {
        // A new task is created and started on every call.
        ImageDownloadTask imgDlTask = new CelebrityImageDownloadTask(getContext(), celebrityId);
        imgDlTask.setFadeInOnComplete(fadesIn);
        // The same default drawable is used while loading and after a failure, so a failed load
        // looks the same as one still in progress.
        imgDlTask.setFailedResId(R.drawable.common_default_celeb);
        imgDlTask.setImageView(mTutorThumbImageView);
        imgDlTask.setPlaceHolderResId(R.drawable.common_default_celeb);
        imgDlTask.execute();
    }

    /**
     * The listener is attached only to the thumbnail, not to the cover or text views.
     */
    public void setOnThumbClicked(OnClickListener listener){
        mTutorThumbImageView.setOnClickListener(listener);
    }

    public void setTutorDescription(String tutorDes) {
        mTutorDescriptionTextView.setText(tutorDes);
    }

    public void loadCoverImage(int celebrityId, boolean fadesIn){
        // Same steps as loadTutorThumbImage, but with the cover task, the cover ImageView and the
        // cover default drawable.
        ImageDownloadTask imgDlTask = new CelebrityCoverDownloadTask(getContext(), celebrityId);
        imgDlTask.setFadeInOnComplete(fadesIn);
        imgDlTask.setFailedResId(R.drawable.default_celeb_cover);
        imgDlTask.setImageView(mCoverImageView);
        imgDlTask.setPlaceHolderResId(R.drawable.default_celeb_cover);
        imgDlTask.execute();
    }

}
