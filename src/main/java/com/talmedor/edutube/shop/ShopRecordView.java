/*
 * Shows a scrolling list of coin transactions with a progress bar and an optional trailing
 * load-more row. A caller fills the shared transaction list and the more-records flag, calls
 * startLoading to show the bar, then calls reloadData to hide it and push the list into the
 * adapter. The adapter keeps its own copy, so items appended with addTransactions appear only
 * after the next reloadData. Tapping the trailing row is reported to the registered listener with
 * this view as argument.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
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

public class ShopRecordView extends RelativeLayout {
    public interface ShopRecordViewClickListener {
        void onLoadMoreClick(ShopRecordView shopRecordView);
    }

    private ListView mListView;
    private ProgressBar mProgressBar;

    private List<CoinTransaction> mTransactionList;
    private boolean mFirstLoaded;
    /**
     * Read live by the adapter's getCount and isLoadingRow, so it should be set before reloadData
     * for the extra row to appear or disappear with the refresh.
     */
    private boolean mHasMoreRecord;
    private TransactionListAdapter mListAdapter;
    private ShopRecordViewClickListener mListener;

    public ShopRecordView(Context context) {
        this(context, null);
    }

    public ShopRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public List<CoinTransaction> getTransactionList() {
        return mTransactionList;
    }

    public void setTransactionList(List<CoinTransaction> mTransactionList) {
        this.mTransactionList = mTransactionList;
    }

    public boolean isFirstLoaded() {
        return mFirstLoaded;
    }

    public void setFirstLoaded(boolean mFirstLoaded) {
        this.mFirstLoaded = mFirstLoaded;
    }

    public boolean hasMoreRecord() {
        return mHasMoreRecord;
    }

    public void setHasMoreRecord(boolean mHasMoreRecord) {
        this.mHasMoreRecord = mHasMoreRecord;
    }

    public ShopRecordViewClickListener getListener() {
        return mListener;
    }

    public void setListener(ShopRecordViewClickListener mListener) {
        this.mListener = mListener;
    }

    private void setupView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_shop_record, this, true);

        mListView = (ListView)this.findViewById(R.id.shop_record_list_view);
        mProgressBar = (ProgressBar)this.findViewById(R.id.shop_record_progress_bar);
    }

    public void startLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void reloadData() {
        // Hides the bar that startLoading showed. The adapter is created and attached on the first
        // call; later calls refresh its copy in place, so the ListView keeps the same adapter.
        mProgressBar.setVisibility(View.GONE);

        if (mListAdapter == null) {
            mListAdapter = new TransactionListAdapter(mTransactionList);
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.updateTransactionList(mTransactionList);
        }
    }

    public void addTransactions(List<CoinTransaction> newList) {
        // Appends to the shared list only; the ListView shows nothing new until reloadData copies
        // the list into the adapter. When no list has been set, the new items are dropped.
        if (mTransactionList != null) {
            mTransactionList.addAll(newList);
        }
    }

    /**
     * Serves a private copy of the transactions as record rows, plus one loading row at the end
     * while mHasMoreRecord is true.
     */
    private class TransactionListAdapter extends BaseAdapter {
        private static final int VIEW_TYPE_RECORD = 0;
        private static final int VIEW_TYPE_BUTTON = 1;
        private List<CoinTransaction> mList;

        public TransactionListAdapter(List<CoinTransaction> list) {
            // Copies the list, so later edits to the view's list leave what the ListView sees
            // unchanged until updateTransactionList runs.
            mList = new ArrayList<CoinTransaction>(list);
        }

        @Override
        public int getCount() {
            // Example: 10 records with more available gives a count of 11, and position 10 is the
            // loading row.
            int count = mList.size();
            if (mHasMoreRecord) count++;

            return count;
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadingRow(position) ? VIEW_TYPE_BUTTON : VIEW_TYPE_RECORD;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView recycle record rows and loading rows separately, so
            // getView's convertView always matches the type of the requested position.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the loading row is enabled, so record rows don't react to taps or selection.
            return isLoadingRow(position);
        }

        @Override
        public CoinTransaction getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View resultView = convertView;

            if (getItemViewType(position) == VIEW_TYPE_RECORD) {
                // Thanks to the type split, a recycled view here is always a ShopRecordRow, so it
                // is rebound rather than rebuilt.
                if (convertView == null)
                    resultView = new ShopRecordRow(parent.getContext());

                CoinTransaction model = getItem(position);

                ShopRecordRow row = (ShopRecordRow)resultView;
                row.setDate(model.getCreationTime());
                row.setAction(model.getAction());
                row.setNumber(model.getDelta());
            } else {
                // The click listener is attached once, when the row is created, and stays with the
                // recycled row. It reads mListener at click time, so a listener set later still
                // receives the click.
                if (convertView == null) {
                    ShopRecordLoadingRow row = new ShopRecordLoadingRow(parent.getContext());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onLoadMoreClick(ShopRecordView.this);
                            }
                        }
                    });
                    resultView = row;
                }
            }

            return resultView;
        }

        public void updateTransactionList(List<CoinTransaction> list) {
            // Replaces the copy's contents and notifies, making the ListView recompute the count
            // and redraw its rows.
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }

        private boolean isLoadingRow(int position) {
            // The loading row exists only while mHasMoreRecord is true, and it always sits at the
            // last position.
            return (mHasMoreRecord && position == getCount() - 1);
        }
    }
}
