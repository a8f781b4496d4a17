/*
 * Holds one sticker purchase record as returned by the server: the transaction id, the buying
 * user's id, the purchased set's id and two timestamps kept as strings. The JSON constructor fills
 * each field through JSONParser under the column names declared here, which also name a table.
 */
package com.talmedor.edutube.shop;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * Defines transaction data
 */
public class StickerTransaction {

	// Defines the database table name
	public static final String TABLE_NAME = "sticker_transaction";

	// Field names
	public static final String COL_CREATION_TIME = "creation_time";
	public static final String COL_UPDATE_TIME = "update_time";
	public static final String COL_TRANSACTION_ID = "id";
	public static final String COL_USER_ID = "user_id";
	/**
	 * The purchased set is keyed "set_id" here, while StickerProduct stores its set id under "id".
	 */
	public static final String COL_STICKER_SET_ID = "set_id";

	private String mCreationTime = "";
	private String mUpdateTime = "";
	/**
	 * Numeric ids are 0 when the object comes from the no-argument constructor.
	 */
	private int mTransactionId;
	private int mStickerSetId;
	private int mUserId;

	public StickerTransaction() {
	}

	/**
	 * This constructor doesn't call this(), but the field initializers still run first, so the
	 * timestamps start empty before being overwritten.
	 */
	public StickerTransaction(JSONObject jsonObject) {
		setCreationTime(JSONParser
				.optString(jsonObject, StickerTransaction.COL_CREATION_TIME));
		setUpdateTime(JSONParser
				.optString(jsonObject, StickerTransaction.COL_UPDATE_TIME));

		setTransactionId(JSONParser.optInt(jsonObject,
				StickerTransaction.COL_TRANSACTION_ID, 0));
		setStickerSetId(JSONParser.optInt(jsonObject,
				StickerTransaction.COL_STICKER_SET_ID, 0));
		setUserId(JSONParser.optInt(jsonObject,
				StickerTransaction.COL_USER_ID, 0));
	}

	public String getCreationTime() {
		return mCreationTime;
	}

	public void setCreationTime(String creationTime) {
		this.mCreationTime = creationTime;
	}

	public String getUpdateTime() {
		return mUpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.mUpdateTime = updateTime;
	}

	public int getTransactionId() {
		return mTransactionId;
	}

	public void setTransactionId(int transactionId) {
		this.mTransactionId = transactionId;
	}

	public int getStickerSetId() {
		return mStickerSetId;
	}

	public void setStickerSetId(int stickerSetId) {
		this.mStickerSetId = stickerSetId;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}
}
