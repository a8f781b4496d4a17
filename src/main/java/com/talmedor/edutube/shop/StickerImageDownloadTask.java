/*
 * Configures an ImageDownloadTask for shop sticker art by filling the inherited mCachePath and
 * mRequestPath, either from a StickerProduct and an image type or from a single Sticker. The paths
 * come from AppManager and from the product's image fields. Fetching, caching and display are left
 * to ImageDownloadTask.
 */
package com.talmedor.edutube.shop;

import android.content.Context;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.network.ImageDownloadTask;

public class StickerImageDownloadTask extends ImageDownloadTask {

    /**
     * Selects which of the product's images to fetch; TYPE_UNDEFINED, or any unlisted value,
     * leaves both paths at the base class's values.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_MAIN = 1;
    public static final int TYPE_PREVIEW = 2;
    public static final int TYPE_TAB = 3;

    private StickerProduct mStickerProduct;
    private Sticker mSticker;

    /**
     * Sets no paths; the other constructors build on this one or on super and then fill them in.
     */
    public StickerImageDownloadTask(Context context) {
        super(context);
    }

    public StickerImageDownloadTask(Context context, StickerProduct stickerProduct, int type) {
        this(context);

        mStickerProduct = stickerProduct;

        switch (type) {
            case TYPE_MAIN:
                mCachePath = AppManager.getInstance(context).getStickerMainImageCachePath(stickerProduct);
                mRequestPath = stickerProduct.getMainImg();
                break;

            case TYPE_PREVIEW:
                // Preview images get no cache path, unlike main and tab images.
                mCachePath = null;
                mRequestPath = stickerProduct.getPreviewImg();
                break;

            case TYPE_TAB:
                mCachePath = AppManager.getInstance(context).getStickerTabImageCachePath(stickerProduct);
                mRequestPath = stickerProduct.getTabImg();
                break;

            default:
                break;
        }
    }
    /**
     * Used for one sticker's image rather than set artwork; both paths come from AppManager, and
     * mStickerProduct stays null.
     */
    public StickerImageDownloadTask(Context context, Sticker sticker) {
        super(context);

        mSticker = sticker;

        mCachePath = AppManager.getInstance(context).getStickerImageCachePath(sticker);
        mRequestPath = AppManager.getInstance(context).getStickerImageRequestPath(sticker);
    }

    // Object properties
    public StickerProduct getStickerProduct() {
        return mStickerProduct;
    }

    public void setStickerProduct(StickerProduct stickerProduct) {
        mStickerProduct = stickerProduct;
    }

    public Sticker getSticker() {
        return mSticker;
    }

    public void setSticker(Sticker sticker) {
        mSticker = sticker;
    }
}
