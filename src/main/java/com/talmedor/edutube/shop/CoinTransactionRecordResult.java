/*
 * Holds one page of coin transaction records plus a flag saying whether another page follows, and
 * can be sent as a Parcel. The base ApiResult fields are written and read first, then the list,
 * then the flag as an int, and both directions must keep that order.
 */
package com.talmedor.edutube.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class CoinTransactionRecordResult extends ApiResult {

	public static final String KEY_TRANSACTIONS = "transactions";
	public static final String KEY_NEXT = "next";

	private List<CoinTransaction> mTransactions;
	private boolean mNext;

	public CoinTransactionRecordResult() {
	}

	/**
	 * super(parcel) reads the base fields before readFromParcel reads this class's part.
	 */
	public CoinTransactionRecordResult(Parcel parcel) {
		super(parcel);
		readFromParcel(parcel);
	}

	/**
	 * @return the mTransactions
	 */
	public List<CoinTransaction> getTransactions() {
		return mTransactions;
	}

	/**
	 * @param transactions
	 *            the transactions to set
	 */
	public void setTransactions(List<CoinTransaction> transactions) {
		this.mTransactions = transactions;
	}

	public boolean hasNext() {
		return mNext;
	}

	public int hasNextIntValue() {
		if (mNext) {
			return 1;
		}
		return 0;
	}

	public void setNext(boolean next) {
		mNext = next;
	}

	/**
	 * Any nonzero value means true, so the 0 or 1 written by hasNextIntValue reads back as the
	 * same boolean.
	 */
	public void setNext(int next) {
		mNext = (next != 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeList parcels each CoinTransaction through its own writeToParcel, and the list has
		// to come back with CoinTransaction's class loader.
		dest.writeList(mTransactions);
		dest.writeInt(hasNextIntValue());
	}

	private void readFromParcel(final Parcel in) {
		// readList adds into the given list, so it must exist first
		if (mTransactions == null) {
			mTransactions = new ArrayList<CoinTransaction>();
		}
		in.readList(mTransactions, CoinTransaction.class.getClassLoader());
		setNext(in.readInt());
	}

	public static final Parcelable.Creator<CoinTransactionRecordResult> CREATOR = new Parcelable.Creator<CoinTransactionRecordResult>() {
		public CoinTransactionRecordResult createFromParcel(Parcel in) {
			return new CoinTransactionRecordResult(in);
		}

		public CoinTransactionRecordResult[] newArray(int size) {
			return new CoinTransactionRecordResult[size];
		}
	};
}
