/*
 * Shows the coin products in a list with a progress bar and reports which product the user chose
 * to buy. A caller sets the product list, calls startLoading while fetching and calls reloadData
 * once the list is ready; reloadData hides the progress bar and builds or refreshes the private
 * adapter. Each row's purchase button carries its position as a tag, and one shared click listener
 * uses it to pick the product from the view's list, store it as the selection and notify the
 * listener. cancelPurchase clears that selection.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

import java.util.ArrayList;
import java.util.List;

public class CoinProductView extends RelativeLayout {

	public static interface CoinProductViewClickListener {
		public void onCoinProductSelected(CoinProductView view,
				CoinProduct selectedCoinProduct);
	}

	private ListView mListView;
	private ProgressBar mProgressBar;
	private List<CoinProduct> mProductList;
	private ProductListAdapter mListAdapter;
	private CoinProductViewClickListener mListener;
	private CoinProduct mSelectedCoinProduct;
	/**
	 * Kept only for callers; nothing in this class reads it.
	 */
	private boolean mFirstLoaded;

	public CoinProductView(Context context) {
		this(context, null, 0);
	}

	public CoinProductView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoinProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView();
	}

	public List<CoinProduct> getCoinProductList() {
		return mProductList;
	}

	/**
	 * Only stores the reference. The rows change after reloadData, which copies this list into the
	 * adapter.
	 */
	public void setCoinProductList(List<CoinProduct> list) {
		mProductList = list;
	}

	public boolean isFirstLoaded() {
		return mFirstLoaded;
	}

	public void setFirstLoaded(boolean value) {
		mFirstLoaded = value;
	}

	public CoinProductViewClickListener getListener() {
		return mListener;
	}

	public void setListener(CoinProductViewClickListener listener) {
		mListener = listener;
	}

	public CoinProduct getSelectedCoinProduct() {
		return mSelectedCoinProduct;

	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_coin_product, this, true);

		mListView = (ListView) findViewById(R.id.coin_product_list_view);
		mProgressBar = (ProgressBar) findViewById(R.id.coin_product_progress_bar);
	}

	public void startLoading() {
		mProgressBar.setVisibility(View.VISIBLE);

	}

	/**
	 * mProductList must be set and non-null first, because the adapter copies it. The first call
	 * creates and attaches the adapter, and later calls reuse it and only replace its contents.
	 */
	public void reloadData() {
		mProgressBar.setVisibility(View.GONE);

		if (mListAdapter == null) {
			mListAdapter = new ProductListAdapter(mProductList);
			mListView.setAdapter(mListAdapter);
		} else {
			mListAdapter.updateProductList(mProductList);
		}
	}

	public void cancelPurchase() {
		mSelectedCoinProduct = null;
	}

	private OnClickListener mPurchaseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row position set in getView. It indexes mProductList, not the
			// adapter's copy, so the two must be in the same order, which holds right after
			// reloadData.
			Integer index = (Integer) v.getTag();
			mSelectedCoinProduct = mProductList.get(index);

			if (mListener != null) {
				mListener.onCoinProductSelected(CoinProductView.this,
						mSelectedCoinProduct);
			}
		}
	};

	private class ProductListAdapter extends BaseAdapter {

		private List<CoinProduct> mList;

		public ProductListAdapter(List<CoinProduct> productList) {
			// Copies the list, so later changes to the caller's list don't reach the rows until
			// updateProductList runs.
			mList = new ArrayList<CoinProduct>(productList);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CoinProduct getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A new row gets the shared click listener once. Recycled rows keep it, so only the
			// tag needs updating.
			if (view == null) {
				CoinProductRow productRowView = new CoinProductRow(
						parent.getContext());
				productRowView.getPurchaseButtonView().setOnClickListener(
						mPurchaseClickListener);
				view = productRowView;
			}
			CoinProduct product = getItem(position);

			CoinProductRow productRowView = (CoinProductRow) view;
			productRowView.setTitle(product.getTitle());
			productRowView.setPrice(product.getLocalizedPrice());
			Log.d("CPV", "getLocalizedPrice: " + product.getLocalizedPrice());
			// Set on every bind, because a recycled row may have shown another position before.
			productRowView.getPurchaseButtonView().setTag(position);
			return view;
		}

		public void updateProductList(List<CoinProduct> productList) {
			// Clears and refills the same list object before notifying, so the ListView redraws
			// from the new contents.
			mList.clear();
			mList.addAll(productList);

			notifyDataSetChanged();
		}
	}
}
