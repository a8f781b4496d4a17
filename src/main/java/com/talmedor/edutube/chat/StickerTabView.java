/*
 * One tab in the sticker picker bar: it is either a sticker set, showing that set's tab image, or
 * the shop entry, showing a fixed add icon. A tap is routed by the stored product's set id: a
 * positive id selects that sticker set, and an id of 0 opens the shop.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;
import com.talmedor.edutube.shop.StickerImageDownloadTask;
import com.talmedor.edutube.shop.StickerProduct;

public class StickerTabView extends RelativeLayout implements View.OnClickListener
{
    public static final String DEBUG_TAG = StickerTabView.class.getSimpleName();

    /**
     * Only one of these two methods is called for a single tap.
     */
    public interface StickerTabListener
    {
        void onStickerTabClicked(StickerProduct stickerProduct);

        void onShopButtonClicked();
    }

    private ImageView mImageView;
    private StickerTabListener mListener;
    private StickerProduct mStickerProduct;

    public StickerTabView(Context context)
    {
        this(context, null);
    }

    public StickerTabView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StickerTabView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    public StickerTabListener getListener()
    {
        return mListener;
    }

    public void setListener(StickerTabListener listener)
    {
        this.mListener = listener;
    }

    public void setStickerProduct(StickerProduct stickerProduct)
    {
        this.mStickerProduct = stickerProduct;
    }

    private void setupView()
    {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_sticker_tab, this, true);

        mImageView = (ImageView) findViewById(R.id.sticker_product_image_view);
        mImageView.setOnClickListener(this);
    }

    /**
     * Stores the product for click routing and downloads its tab-sized image without a fade or
     * loading indicator; a null product changes nothing.
     */
    public void loadTabImage(StickerProduct stickerProduct)
    {
        if (stickerProduct != null)
        {
            mStickerProduct = stickerProduct;
            StickerImageDownloadTask task = new StickerImageDownloadTask(getContext(), stickerProduct, StickerImageDownloadTask.TYPE_TAB);

            task.setFadeInOnComplete(false);
            task.setImageView(mImageView);
            task.setShowLoadingIndicator(false);
            task.execute();
        }
    }

    /**
     * Sets only the icon. For a tap to reach onShopButtonClicked, a product with set id 0 must
     * also be given through setStickerProduct.
     */
    public void loadShopImage()
    {
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.chat_add));
    }

    @Override
    public void onClick(View v)
    {
        // Nothing happens without both a listener and a product. A set id above 0 selects the set,
        // 0 opens the shop, and a negative id is ignored.
        if (mListener != null && mStickerProduct != null)
        {
            if (mStickerProduct.getSetId() > 0)
            {
                mListener.onStickerTabClicked(mStickerProduct);
            }
            else if (mStickerProduct.getSetId() == 0)
            {
                mListener.onShopButtonClicked();
            }

        }

    }
}
