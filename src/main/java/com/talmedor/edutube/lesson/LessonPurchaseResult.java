/*
 * Extends ApiResult with the outcome of buying a lesson: a transaction, a progress record and a
 * coin count. The KEY_ constants name three keys. Each value stays null, or 0 for coins, until its
 * setter is called.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.network.ApiResult;

public class LessonPurchaseResult extends ApiResult {

	public static final String KEY_TRANSACTION = "transaction";
	public static final String KEY_PROGRESS = "progress";
	public static final String KEY_USER = "user";
	
	private LessonTransaction mTransaction;
	private LessonProgress mProgress;
	private int mCoins;
	
	public LessonPurchaseResult() {
		
	}
	
	public LessonTransaction getTransaction() {
		return mTransaction;
	}

	public void setTransaction(LessonTransaction transaction) {
		mTransaction = transaction;
	}

	public LessonProgress getProgress() {
		return mProgress;
	}

	public void setProgress(LessonProgress progress) {
		mProgress = progress;
	}

	public int getCoins() {
		return mCoins;
	}

	public void setCoins(int coins) {
		mCoins = coins;
	}
	
}
