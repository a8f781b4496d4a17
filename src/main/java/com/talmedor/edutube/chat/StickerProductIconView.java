/*
 * A plain container that inflates the sticker product icon layout and holds its image view; it has
 * no behaviour of its own.
 */
package com.talmedor.edutube.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmedor.edutube.R;

public class StickerProductIconView extends RelativeLayout
{
    public static final String DEBUG_TAG = StickerProductIconView.class.getSimpleName();

    private ImageView mImageView;

    public StickerProductIconView(Context context)
    {
        this(context, null);
    }

    public StickerProductIconView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StickerProductIconView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setupView();
    }

    /**
     * Public, and it is also called by the constructor, so calling it again would inflate the
     * layout into this view a second time.
     */
    public void setupView()
    {
        final LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_sticker_product_icon, this, true);
        mImageView = (ImageView) findViewById(R.id.sticker_product_image_view);
    }

}
