/*
 * Builds one shop list row by inflating a layout into this frame. It then keeps references to the
 * coin value text, the price text and the purchase button, so callers can fill and wire the row
 * without searching the view tree again.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmedor.edutube.R;

public class CoinProductRow extends FrameLayout {
	private TextView mCoinValueTextView;
	private TextView mPriceTextView;
	private View mPurchaseButtonView;

	public CoinProductRow(Context context) {
		this(context, null, 0);
	}

	public CoinProductRow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoinProductRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflation runs in the constructor, so the child views exist before setTitle, setPrice or
		// getPurchaseButtonView can be called.
		setupView();
	}

	public View getPurchaseButtonView() {
		return mPurchaseButtonView;
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this FrameLayout, which
		// lets the findViewById calls below find them.
		inflater.inflate(R.layout.row_coin_product, this, true);

		mCoinValueTextView = (TextView) findViewById(R.id.coin_product_text_value);
		mPurchaseButtonView = findViewById(R.id.coin_product_layout_button_purchase);
		mPriceTextView = (TextView) findViewById(R.id.coin_product_text_price);
	}

	/**
	 * The title is written into the coin value text view.
	 */
	public void setTitle(String title) {
		mCoinValueTextView.setText(title);
	}

	public void setPrice(String price) {
		mPriceTextView.setText(price);
	}
}
