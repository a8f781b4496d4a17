/*
 * A list screen for sticker products. A caller shows a progress bar with startLoading, supplies
 * products through setStickerProductList, then calls reloadData to hide the bar and bind the list.
 * The first reloadData creates a private adapter holding its own copy of the list, and later calls
 * replace that copy's contents and notify the ListView. Each row is a StickerProductRow filled
 * from a product, and a tap on a row is forwarded as that product to the registered listener.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

import java.util.ArrayList;
import java.util.List;

public class StickerProductView extends RelativeLayout implements
		AdapterView.OnItemClickListener {

	public static interface StickerProductViewClickListener {
		public void onStickerProductSelected(StickerProductView sender,
				StickerProduct sticker);
	}

	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Set and read by callers through its accessors; this class does not act on it.
	 */
	private boolean mFirstLoaded;
	private ProductListAdapter mListAdapter;
	private StickerProductViewClickListener mListener;
	private List<StickerProduct> mProductList;

	public StickerProductView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupView();
	}

	public StickerProductView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StickerProductView(Context context) {
		this(context, null);
	}

	public List<StickerProduct> getStickerProductList() {
		return mProductList;
	}

	public void setStickerProductList(List<StickerProduct> productList) {
		this.mProductList = productList;
	}

	public boolean isFirstLoaded() {
		return mFirstLoaded;
	}

	public void setFirstLoaded(boolean firstLoaded) {
		this.mFirstLoaded = firstLoaded;
	}

	public StickerProductViewClickListener getListener() {
		return mListener;
	}

	public void setListener(StickerProductViewClickListener listener) {
		this.mListener = listener;
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_sticker_product, this, true);

		mListView = (ListView) findViewById(R.id.sticker_product_list_view);
		mListView.setOnItemClickListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.sticker_product_progress_bar);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = parent.getAdapter();
		// The adapter's items are StickerProducts, so the cast holds. A tap with no listener set
		// is ignored.
		StickerProduct product = (StickerProduct) adapter.getItem(position);

		if (mListener != null) {
			mListener.onStickerProductSelected(this, product);
		}
	}

	public void startLoading() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Needs a non-null product list set beforehand, since the adapter copies it with the ArrayList
	 * constructor. Changes made to the caller's list after this call don't appear until reloadData
	 * runs again.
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

	private class ProductListAdapter extends BaseAdapter {

		private List<StickerProduct> mList;

		public ProductListAdapter(List<StickerProduct> list) {
			mList = new ArrayList<StickerProduct>(list);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public StickerProduct getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to onItemClick carries no meaning and the
			// position is used instead.
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Only creates a row when the ListView has none to recycle. Recycled rows are rebound
			// below, so every shown field is reset for the new product.
			if (view == null) {
				view = new StickerProductRow(parent.getContext());
			}

			StickerProduct product = getItem(position);
			StickerProductRow productRow = (StickerProductRow) view;
			productRow.setTitle(product.getTitle());
			productRow.setSubTitle(product.getSubTitle());
			// The price is shown as the raw integer, so 120 becomes "120" with no currency or
			// formatting.
			productRow.setPrice(Integer.toString(product.getPrice()));
			productRow.loadStickerMainImage(product);

			return view;
		}

		public void updateProductList(List<StickerProduct> list) {
			mList.clear();
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}
}
