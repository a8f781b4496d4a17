/*
 * Carries the outcome of a sticker purchase API call, adding the resulting transaction and a coin
 * count to ApiResult, with key names for the transaction and user parts of the response.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.network.ApiResult;

public class StickerPurchaseResult extends ApiResult {

	public static final String KEY_TRANSACTION = "transaction";
	public static final String KEY_USER = "user";

	private StickerTransaction mTransaction;
	private int mCoins;

	public StickerTransaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(StickerTransaction transaction) {
		this.mTransaction = transaction;
	}

	public int getCoins() {
		return mCoins;
	}

	public void setCoins(int coins) {
		this.mCoins = coins;
	}

}
