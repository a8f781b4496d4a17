package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmedor.edutube.R;
import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.shop.PurchasedStickerSet;
import com.talmedor.edutube.shop.Sticker;
import com.talmedor.edutube.shop.StickerProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * View for displaying stickers for a sticker product (within a sticker set of that sticker product).
 * 
 * <p>There is a button for downloading the stickers which is visible when the current sticker
 * product does not have stickers downloaded and is the one selected. Otherwise, the stickers
 * available for that sticker product will be displayed in a grid view whose cells can be clicked.</p>
 * 
 * <p>There is a row of tabs for all the current sticker products, and these tabs can be clicked.
 * The last tab is for taking the users to the shop when it is clicked.</p>
 */
public class ChatStickerView extends RelativeLayout implements View.OnClickListener,
                                                               StickerTabView.StickerTabListener,
                                                               StickerCellView.StickerCellListener{
    public static final String DEBUG_TAG = ChatStickerView.class.getSimpleName();
    
    private LinearLayout mStickerProductWrapper;
    private GridView mStickerItemGridView;
    private Button mDownloadButton;
    private TextView mNoStickerTextView;
    
    private StickerAdapter mStickerAdapter;
    private ChatStickerViewListener mListener;
    
    /**
     * Holds the list passed to reloadWithStickerSets, not a copy, so updateStickerSet also
     * replaces entries in the caller's list.
     */
    private List<PurchasedStickerSet> mPurchasedStickerSets;
    /**
     * Null until reloadWithStickerSets receives a non-empty list; setDownloadProgress,
     * updateStickerSet and onClick dereference it without a check.
     */
    private PurchasedStickerSet mCurrentStickerSet;
    
    public ChatStickerView(Context context) {
        this(context, null);
    }
    
    public ChatStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ChatStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }
    
    /**
     * Sets the listener.
     * @param listener to set.
     */
    public void setListener(ChatStickerViewListener listener) {
        mListener = listener;
    }
    
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_chat_sticker, this, true);
        
        mStickerProductWrapper = (LinearLayout) findViewById(R.id.chat_sticker_set_wrapper);
        mStickerItemGridView = (GridView) findViewById(R.id.chat_sticker_gridview);
        mDownloadButton = (Button) findViewById(R.id.chat_sticker_download_button);
        mNoStickerTextView = (TextView) findViewById(R.id.chat_sticker_no_sticker_textview);
        
        mStickerAdapter = new StickerAdapter();
        mStickerItemGridView.setAdapter(mStickerAdapter);
        
        mDownloadButton.setOnClickListener(this);
    }
    
    /**
     * Toggles the view's visibility. If the view's visibility is invisible or gone,
     * the view will be visible. If it is visible, it will be set to gone.
     */
    public void toggleVisibility() {
        // Any state other than VISIBLE is INVISIBLE or GONE, so one of the two branches always
        // runs.
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else if (getVisibility() == View.INVISIBLE || getVisibility() == View.GONE) {
            show();
        }
    }
    
    /**
     * Sets the visibility of the view to visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the visibility of the view to gone.
     */
    public void hide() {
        setVisibility(View.GONE);
    }
    
    private void showDownloadButton() {
        mDownloadButton.setVisibility(VISIBLE);
    }
    
    private void hideDownloadButton() {
        mDownloadButton.setVisibility(GONE);
    }
    
    private void showNoStickerTextView() {
        mNoStickerTextView.setVisibility(VISIBLE);
    }
    
    private void hideNoStickerTextView() {
        mNoStickerTextView.setVisibility(GONE);
    }
    
    /**
     * Sets the progress of the download of the specified sticker set on the button.
     * @param progress to set.
     * @param stickerSetId of the sticker set.
     */
    public void setDownloadProgress(int progress, int stickerSetId) {
        // Progress for any set other than the current one is ignored; the button is disabled and
        // grayed on the first update only.
        if (mCurrentStickerSet.getStickerProduct().getSetId() == stickerSetId) {
            if (mDownloadButton.isEnabled()) {
                mDownloadButton.setEnabled(false);
                mDownloadButton.setBackgroundColor(getResources().getColor(R.color.light_gray));
            }
            
            String text = new String();
            // Progress 0 shows the preparing text; any other value is formatted into the
            // downloading text.
            if (progress == 0) {
                text = getResources().getString(R.string.STICKER_DETAILS_PREPARE_TO_DOWNLOAD);
            } else {
                text = String.format(getResources().getString(R.string.STICKER_DETAILS_DOWNLOADING), progress);
            }
            mDownloadButton.setText(text);
        }
    }
    
    /**
     * An empty sticker list means the set is not downloaded yet: the grid is cleared and the
     * download button shown.
     */
    private void loadStickersForCurrentSet() {
        List<Sticker> stickers = mCurrentStickerSet.getStickerSetConfig().getStickers();
        if (stickers.size() > 0) {
            mStickerAdapter.updateDataSet(stickers);
            hideDownloadButton();
        } else {
            mStickerAdapter.updateDataSet(stickers);
            showDownloadButton();
        }
    }
    
    /**
     * Loads the view with a list of sticker sets passed in.
     * @param stickerSets to display.
     */
    public void reloadWithStickerSets(List<PurchasedStickerSet> stickerSets) {
        mPurchasedStickerSets = stickerSets;
        mStickerProductWrapper.removeAllViews();
        // One tab per purchased set, in list order, so the shop tab added after the loop is always
        // last.
        for (int i = 0, count = mPurchasedStickerSets.size(); i < count; i++) {
            PurchasedStickerSet stickerSet = mPurchasedStickerSets.get(i);
            StickerTabView view = new StickerTabView(getContext());
            view.setListener(this);
            view.loadTabImage(stickerSet.getStickerProduct());
            mStickerProductWrapper.addView(view);
        }
        StickerTabView view = new StickerTabView(getContext());
        view.loadShopImage();
        // use a blank sticker product
        view.setStickerProduct(new StickerProduct());
        view.setListener(this);
        mStickerProductWrapper.addView(view);
        
        // With no purchased sets the current set is not replaced and the grid is not reloaded.
        if (mPurchasedStickerSets.size() > 0) {
            mCurrentStickerSet = mPurchasedStickerSets.get(0);
            loadStickersForCurrentSet();
        } else {
            showNoStickerTextView();
        }
    }
    
    private void downloadSticker(StickerProduct sp) {
        // A false result is reported as lack of storage space; on success, progress 0 disables the
        // button and shows the preparing text at once.
        boolean status = AppManager.getInstance(getContext()).downloadStickers(sp);
        if (status) {
            int progress = 0;
            setDownloadProgress(progress, sp.getSetId());
        } else {
            String notEnoughSpaceText = getContext().getString(R.string.COMMON_NOT_ENOUGH_SPACE);
            Toast.makeText(getContext(), notEnoughSpaceText, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Updates the specified sticker set.
     * @param stickerSet to update.
     */
    public void updateStickerSet(PurchasedStickerSet stickerSet) {
        // Sets are matched by set id; if none matches, the list is left as it is.
        for(int i = 0; i < mPurchasedStickerSets.size(); i++) {
            PurchasedStickerSet existing = mPurchasedStickerSets.get(i);
            if (existing.getStickerProduct().getSetId() == stickerSet.getStickerProduct().getSetId()) {
                mPurchasedStickerSets.set(i, stickerSet);
                break;
            }
        }
        
        // The grid is reloaded only when the updated set is the one on display.
        if (stickerSet.getStickerProduct().getSetId() == mCurrentStickerSet.getStickerProduct().getSetId()) {
            mCurrentStickerSet = stickerSet;
            loadStickersForCurrentSet();
        }
        
    }
    
    @Override
    public void onClick(View view) {
        if (view == mDownloadButton) {
            downloadSticker(mCurrentStickerSet.getStickerProduct());
        }
    }

    @Override
    public void onStickerTabClicked(StickerProduct stickerProduct) {
        // Taps are ignored until a set has been loaded.
        if (stickerProduct == null || mCurrentStickerSet == null) {
            return;
        }
        // Tapping the current tab does nothing; if no purchased set has this id, the current set
        // is kept but the grid is still reloaded.
        if (stickerProduct.getSetId() != mCurrentStickerSet.getStickerProduct().getSetId()) {
            for(PurchasedStickerSet ss : mPurchasedStickerSets) {
                if (ss.getStickerProduct().getSetId() == stickerProduct.getSetId()) {
                    mCurrentStickerSet = ss;
                    break;
                }
            }
            loadStickersForCurrentSet();
        }
    }

    @Override
    public void onShopButtonClicked() {
        // mListener has no null check, so setListener must be called before the tabs or cells can
        // be tapped.
        mListener.onShopButtonClicked();
    }
    
    @Override
    public void onStickerCellClicked(Sticker sticker) {
        mListener.onStickerCellClicked(sticker);
    }
    
    private class StickerAdapter extends BaseAdapter {
        /**
         * updateDataSet copies the given list, so later changes to the caller's list do not reach
         * the grid until it is called again.
         */
        private List<Sticker> mStickersDataSet = new ArrayList<Sticker>();
        
        public StickerAdapter() {
            
        }
        
        public StickerAdapter(List<Sticker> dataSet) {
            this();
            mStickersDataSet.addAll(dataSet);
        }
        
        /**
         * Updates the data set in this adapter, and notifies the views of the update.
         * 
         * @param dataSet The new data set to be loaded into the adapter.
         */
        public void updateDataSet(List<Sticker> dataSet) {
           if (mStickersDataSet != null) {
               mStickersDataSet = new ArrayList<Sticker>(dataSet);
               notifyDataSetChanged();
           }
        }
        
        /**
         * Adds items to the data set in this adapter, and notify the views of the update.
         * 
         * @param dataSet The items to be added to the adapter.
         */
        public void addItemsToDataSet(List<Sticker> dataSet) {
            if (mStickersDataSet != null) {
                mStickersDataSet.addAll(dataSet);
                notifyDataSetChanged();
            }
        }
        
        @Override
        public int getCount() {
            return mStickersDataSet.size();
        }

        @Override
        public Sticker getItem(int position) {
            return mStickersDataSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Grid item ids are the sticker ids.
            return getItem(position).getStickerId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StickerCellView view;
            // Cells are reused; sticker, image and listener are set again on every bind.
            if (convertView == null) {
                view = new StickerCellView(getContext());
            } else {
                view = (StickerCellView) convertView;
            }
            
            Sticker sticker = getItem(position);
            view.setSticker(sticker);
            view.loadStickerImage();
            view.setListener(ChatStickerView.this);
            
            return view;
        }
    }
    
    public interface ChatStickerViewListener {
        void onShopButtonClicked();
        void onStickerCellClicked(Sticker sticker);
    }
}
