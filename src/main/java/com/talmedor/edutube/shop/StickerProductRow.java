/*
 * A list row view that inflates a layout into itself, holding a thumbnail and three text views,
 * and exposes setters that only push strings into those views. Every constructor reaches the
 * three-argument one, which runs setupView, so the view references exist before any setter is
 * called. The thumbnail is filled asynchronously by loadStickerMainImage.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmedor.edutube.R;
import com.talmedor.edutube.network.ImageDownloadTask;

public class StickerProductRow extends FrameLayout {

	private ImageView mThumbImageView;
	private TextView mTitleTextView;
	private TextView mSubTitleTextView;
	private TextView mPriceTextView;

	public StickerProductRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public StickerProductRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerProductRow(Context context) {
		this(context, null);
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.row_sticker_product, this, true);

		mThumbImageView = (ImageView) findViewById(R.id.sticker_product_image_preview);
		mTitleTextView = (TextView) findViewById(R.id.sticker_product_text_title);
		mSubTitleTextView = (TextView) findViewById(R.id.sticker_product_text_sub_title);
		mPriceTextView = (TextView) findViewById(R.id.sticker_product_text_price);
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setSubTitle(String subTitle) {
		mSubTitleTextView.setText(subTitle);
	}

	public void setPrice(String price) {
		mPriceTextView.setText(price);
	}

	/**
	 * Starts a new download task for the product's main image, bound to this row's thumbnail, with
	 * fade-in and a loading indicator. A recycled row gets a fresh task each time the adapter
	 * rebinds it.
	 */
	public void loadStickerMainImage(StickerProduct product) {
		// 1 selects the main image of the sticker product
		ImageDownloadTask imageDownloadTask = new StickerImageDownloadTask(
				getContext(), product, StickerImageDownloadTask.TYPE_MAIN);
		imageDownloadTask.setFadeInOnComplete(true);
		imageDownloadTask.setImageView(mThumbImageView);
		imageDownloadTask.setShowLoadingIndicator(true);
		imageDownloadTask.execute();
	}
}
