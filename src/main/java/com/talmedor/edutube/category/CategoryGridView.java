package com.talmedor.edutube.category;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of category cells in the category screen's layout.
 */
public class CategoryGridView extends GridView {

    public CategoryGridView(Context context) {
        super(context);
    }

    public CategoryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
