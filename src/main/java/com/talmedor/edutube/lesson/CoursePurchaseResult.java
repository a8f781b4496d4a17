/*
 * Parses a course purchase reply. It first reads the common ApiResult fields, then a transactions
 * array into LessonTransaction objects, a progresses array into LessonProgress objects, and the
 * coin count from a nested user object. Each array element and the coin read run in their own try
 * block. A failure there prints a stack trace, and parsing carries on with what it already has.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;
import com.talmedor.edutube.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePurchaseResult extends ApiResult {
	public static final String DEBUG_TAG =
			CoursePurchaseResult.class.getSimpleName();
	
	public static final String KEY_TRANSACTION = "transactions";
	public static final String KEY_PROGRESS = "progresses";
	public static final String KEY_USER = "user";
	public static final String KEY_COINS = "coins";
	
	/**
	 * Both lists start empty rather than null, so a null JSON object or a reply without these
	 * arrays still yields empty lists.
	 */
	private List<LessonTransaction> mTransactions = new ArrayList<LessonTransaction>();
	private List<LessonProgress> mProgresses = new ArrayList<LessonProgress>();
	private int mCoins;
	
	public List<LessonTransaction> getTransactions() {
		return mTransactions;
	}
	public void setTransactions(List<LessonTransaction> transactions) {
		this.mTransactions = transactions;
	}
	public List<LessonProgress> getProgresses() {
		return mProgresses;
	}
	public void setProgresses(List<LessonProgress> progresses) {
		this.mProgresses = progresses;
	}

	public int getCoins() {
		return mCoins;
	}
	public void setCoins(int coins) {
		this.mCoins = coins;
	}
	
	public CoursePurchaseResult() {
		mCoins = 0;
	}

	public CoursePurchaseResult(JSONObject jsonObject) {
		// Runs the no-argument constructor first so that coins start at 0, even when the JSON is
		// null or the user read fails.
		this();

		if (jsonObject != null) {
			// Inherited parsing of the shared result fields runs before the lesson-specific
			// arrays.
			parseCommonData(jsonObject);

			JSONArray transactionsJsonArray = JSONParser.optJSONArray(
					jsonObject, KEY_TRANSACTION);
			// A null array is skipped, and its list stays empty.
			if (transactionsJsonArray != null) {
				for (int i = 0; i < transactionsJsonArray.length(); i++) {
					// A failing element drops only itself. With three elements where the second
					// throws, the list holds the first and third.
					try {
						JSONObject transactionJsonObject = 
								transactionsJsonArray.optJSONObject(i);						
						LessonTransaction transaction = new LessonTransaction(
								transactionJsonObject);
						mTransactions.add(transaction);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			JSONArray progressesJsonArray = JSONParser.optJSONArray(
					jsonObject, KEY_PROGRESS);
			if (progressesJsonArray != null) {
				for (int i = 0; i < progressesJsonArray.length(); i++) {
					try {
						JSONObject progressJsonObject =
								progressesJsonArray.optJSONObject(i);						
						LessonProgress progress = new LessonProgress(
								progressJsonObject);
						mProgresses.add(progress);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// Reads coins from the user object nested in the reply, with 0 as the default; if this
			// throws, mCoins keeps 0.
			try{
				mCoins = JSONParser.optInt(JSONParser.optJSONObject(jsonObject, KEY_USER),
						KEY_COINS,0);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
