/*
 * Carries the outcome of a coin purchase call, which is the transaction and a coin count, on top
 * of the common ApiResult fields. The key constants name the transaction and user entries.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.network.ApiResult;

public class CoinPurchaseResult extends ApiResult {

	public static final String KEY_TRANSACTION = "transaction";
	public static final String KEY_USER = "user";

	private IapTransaction mTransaction;
	private int mCoins;

	public CoinPurchaseResult() {
	}

	public IapTransaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(IapTransaction transaction) {
		mTransaction = transaction;
	}

	public int getCoins() {
		return mCoins;
	}

	public void setCoins(int coins) {
		mCoins = coins;
	}

}
