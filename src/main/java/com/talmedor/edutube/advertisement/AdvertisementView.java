/*
 * An ImageView subclass that adds nothing beyond its context constructor.
 */
package com.talmedor.edutube.advertisement;

import android.content.Context;
import android.widget.ImageView;

public class AdvertisementView extends ImageView {
    public AdvertisementView(Context context) {
        super(context);
    }
}
