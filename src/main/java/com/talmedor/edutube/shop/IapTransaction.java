/*
 * Describes one in-app purchase transaction: who bought which product key, its progress state, its
 * timestamps and its receipt. It is built from a JSON object or through setters. The state travels
 * as an integer and is mapped to the nested enum by matching each constant's number, so the
 * numbers in the enum must agree with the integers in the JSON.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class IapTransaction {

	public static enum IapTransactionState {
		/**
		 * Each constant carries a fixed integer from -2 to 3. setState(int) looks constants up by
		 * that number, not by ordinal, so reordering them changes nothing, but changing a number
		 * changes which JSON value maps to it.
		 */
		INVALID_RECEPIT(-2), CANCELED(-1), UNKNOWN(0), STARTED(1), VERIFYING(2), COMPLETED(
				3);

		private final int numVal;

		IapTransactionState(int numVal) {
			this.numVal = numVal;
		}

		/**
		 * Private, yet callable from the enclosing class, and setState(int) is where it is used.
		 */
		private int getNumVal() {
			return numVal;
		}
	}

	public static final String TABLE_NAME = "iap_transaction";

	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_TRANSACTION_ID = "id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_PRODUCT_KEY = "product_key";
	public static final String COL_STATE = "state";
	public static final String COL_COMPLETION_TIME = "completion_time";
	public static final String COL_RECEIPT = "receipt";

	private String mCreationTime = "";
	private int mTransactionId;
	private int mUserId;
	private String mProductKey = "";
	/**
	 * Has no initial value, so it stays null until setState finds a match or is given a constant.
	 */
	private IapTransactionState mState;
	private String mCompletionTime = "";
	private String mReceipt = "";

	public IapTransaction() {

	}

	public IapTransaction(JSONObject jsonObject) {
		super();

		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setTransactionId(JSONParser.optInt(jsonObject, COL_TRANSACTION_ID, 0));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
		setProductKey(JSONParser.optString(jsonObject, COL_PRODUCT_KEY));
		// With the fallback of 0, this maps to UNKNOWN when the integer read is 0.
		setState(JSONParser.optInt(jsonObject, COL_STATE, 0));
		setCompletionTime(JSONParser.optString(jsonObject, COL_COMPLETION_TIME));
		setReceipt(JSONParser.optString(jsonObject, COL_RECEIPT));
	}

	/**
	 * @return the mCreationTime
	 */
	public String getCreationTime() {
		return mCreationTime;
	}

	/**
	 * @param creationTime
	 *            the creationTime to set
	 */
	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}

	/**
	 * @return the mTransactionId
	 */
	public int getTransactionId() {
		return mTransactionId;
	}

	/**
	 * @param transactionId
	 *            the transactionId to set
	 */
	public void setTransactionId(int transactionId) {
		this.mTransactionId = transactionId;
	}

	/**
	 * @return the mUserId
	 */
	public int getUserId() {
		return mUserId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	/**
	 * @return the mProductKey
	 */
	public String getProductKey() {
		return mProductKey;
	}

	/**
	 * @param productKey
	 *            the productKey to set
	 */
	public void setProductKey(String productKey) {
		this.mProductKey = productKey;
	}

	/**
	 * @return the mState
	 */
	public IapTransactionState getState() {
		return mState;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(IapTransactionState state) {
		this.mState = state;
	}

	/**
	 * Scans all constants for the one whose number equals state: 2 gives VERIFYING and -1 gives
	 * CANCELED. A number with no match, such as 7, leaves mState as it was, which is null on a
	 * fresh object.
	 */
	public void setState(int state) {
		IapTransactionState[] states = IapTransactionState.values();
		for (IapTransactionState s : states) {
			if (s.getNumVal() == state) {
				mState = s;
				break;
			}
		}
	}

	/**
	 * @return the mCompletionTime
	 */
	public String getCompletionTime() {
		return mCompletionTime;
	}

	/**
	 * @param completionTime
	 *            the completionTime to set
	 */
	public void setCompletionTime(String completionTime) {
		this.mCompletionTime = completionTime;
	}

	/**
	 * @return the mReceipt
	 */
	public String getReceipt() {
		return mReceipt;
	}

	/**
	 * @param receipt
	 *            the receipt to set
	 */
	public void setReceipt(String receipt) {
		this.mReceipt = receipt;
	}
}
