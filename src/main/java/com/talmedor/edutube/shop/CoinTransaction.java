/*
 * Holds one coin transaction record (id, user id, action, delta and creation time) as a data
 * object that can be built from a JSON object or sent through an Android Parcel. Writing and
 * reading must use the same field order: creation time, transaction id, user id, action, delta.
 * CREATOR lets the platform rebuild instances, including elements of parcelled lists such as the
 * one in CoinTransactionRecordResult.
 */
package com.talmedor.edutube.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class CoinTransaction implements Parcelable {

	public static final String TABLE_NAME = "coin_transaction";

	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_TRANSACTION_ID = "id";
	public static final String COL_USER_ID = "user_id";
	public static final String COL_ACTION = "action";
	public static final String COL_DELTA = "delta";

	/**
	 * Unlike CoinProduct and IapTransaction, these strings start as null until a setter or
	 * constructor fills them.
	 */
	private String mCreationTime;
	private int mTransactionId;
	private int mUserId;
	private String mAction;
	private int mDelta;

	public CoinTransaction() {
	}

	/**
	 * The numeric keys pass 0 as the fallback value for the id, the user id and the delta.
	 */
	public CoinTransaction(JSONObject jsonObject) {
		super();
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setTransactionId(JSONParser.optInt(jsonObject, COL_TRANSACTION_ID, 0));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
		setAction(JSONParser.optString(jsonObject, COL_ACTION));
		setDelta(JSONParser.optInt(jsonObject, COL_DELTA, 0));
	}

	/**
	 * Used by CREATOR; it reads the fields in the order writeToParcel wrote them.
	 */
	public CoinTransaction(Parcel parcel) {
		super();
		readFromParcel(parcel);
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
	 * @return the mAction
	 */
	public String getAction() {
		return mAction;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.mAction = action;
	}

	/**
	 * @return the mDelta
	 */
	public int getDelta() {
		return mDelta;
	}

	/**
	 * @param delta
	 *            the delta to set
	 */
	public void setDelta(int delta) {
		this.mDelta = delta;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCreationTime);
		dest.writeInt(mTransactionId);
		dest.writeInt(mUserId);
		dest.writeString(mAction);
		dest.writeInt(mDelta);
	}

	private void readFromParcel(final Parcel in) {
		setCreationTime(in.readString());
		setTransactionId(in.readInt());
		setUserId(in.readInt());
		setAction(in.readString());
		setDelta(in.readInt());
	}

	/**
	 * Required by the Parcelable contract. Parcel.readList finds it through the class loader that
	 * CoinTransactionRecordResult passes in.
	 */
	public static final Parcelable.Creator<CoinTransaction> CREATOR = new Parcelable.Creator<CoinTransaction>() {
		public CoinTransaction createFromParcel(Parcel in) {
			return new CoinTransaction(in);
		}

		// Returns an array of nulls of the requested size, for reading typed arrays.
		public CoinTransaction[] newArray(int size) {
			return new CoinTransaction[size];
		}
	};

}
