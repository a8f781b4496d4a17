package com.talmedor.edutube.shop;

/**
 * Pairs a sticker product with its sticker set config. Both are null until set.
 */
public class PurchasedStickerSet {
	private StickerProduct mStickerProduct;
	private StickerSetConfig mStickerSetConfig;

	public PurchasedStickerSet() {

	}

	/**
	 * @return the mStickerProduct
	 */
	public StickerProduct getStickerProduct() {
		return mStickerProduct;
	}

	/**
	 * @param stickerProduct
	 *            the stickerProduct to set
	 */
	public void setStickerProduct(StickerProduct stickerProduct) {
		this.mStickerProduct = stickerProduct;
	}

	/**
	 * @return the mStickerSetConfig
	 */
	public StickerSetConfig getStickerSetConfig() {
		return mStickerSetConfig;
	}

	/**
	 * @param stickerSetConfig
	 *            the stickerSetConfig to set
	 */
	public void setStickerSetConfig(StickerSetConfig stickerSetConfig) {
		this.mStickerSetConfig = stickerSetConfig;
	}
}
