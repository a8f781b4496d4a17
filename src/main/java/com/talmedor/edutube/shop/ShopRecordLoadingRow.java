/*
 * A list row view that fills itself from the row_shop_record_loading layout when it is
 * constructed.
 */
package com.talmedor.edutube.shop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.talmedor.edutube.R;

public class ShopRecordLoadingRow extends FrameLayout {

    public ShopRecordLoadingRow(Context context) {
        // The shorter constructors pass null attributes and style 0 to the full one, so every
        // construction path inflates the layout exactly once.
        this(context, null, 0);
    }

    public ShopRecordLoadingRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopRecordLoadingRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initial setup
        setupView();
    }

    // Private
    private void setupView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated content becomes a child of this FrameLayout.
        inflater.inflate(R.layout.row_shop_record_loading, this, true);
    }
}
