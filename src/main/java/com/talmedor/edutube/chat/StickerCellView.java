/*
 * A grid cell that shows one sticker image and reports taps on it. The sticker must be set with
 * setSticker before loadStickerImage is called, and the same stored sticker is sent to the
 * listener when the image is tapped.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.shop.StickerImageDownloadTask;

public class StickerCellView extends RelativeLayout implements View.OnClickListener
{
    public static final String DEBUG_TAG = StickerCellView.class.getSimpleName();

    public interface StickerCellListener
    {
        void onStickerCellClicked(Sticker sticker);
    }

    private ImageView mStickerImage;
    private Sticker mSticker;
    private StickerCellListener mListener;

    public StickerCellView(Context context)
    {
        this(context, null);
    }

    public StickerCellView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StickerCellView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public Sticker getSticker()
    {
        return mSticker;
    }

    /**
     * Only stores the sticker; call loadStickerImage afterwards to show it.
     */
    public void setSticker(Sticker sticker)
    {
        this.mSticker = sticker;
    }

    public StickerCellListener getListener()
    {
        return mListener;
    }

    public void setListener(StickerCellListener listener)
    {
        this.mListener = listener;
    }

    private void setupView()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_sticker_cell, this, true);

        mStickerImage = (ImageView) findViewById(R.id.sticker_image_view);
        // Only the image listens for taps, so taps on the cell padding outside it are not
        // reported.
        mStickerImage.setOnClickListener(this);
    }

    /**
     * This method is to load a sticker image.
     */
    public void loadStickerImage()
    {
        // With no sticker, nothing is started and the image view keeps whatever it showed before.
        if (mSticker != null)
        {
            // The download fades the image in when it finishes and shows no loading indicator.
            StickerImageDownloadTask downloadTask = new StickerImageDownloadTask(getContext(),
                    mSticker);

            downloadTask.setFadeInOnComplete(true);
            downloadTask.setImageView(mStickerImage);
            downloadTask.setShowLoadingIndicator(false);
            downloadTask.execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        // The sticker passed on may be null if setSticker was never called.
        if (mListener != null)
        {
            mListener.onStickerCellClicked(mSticker);
        }
    }
}
