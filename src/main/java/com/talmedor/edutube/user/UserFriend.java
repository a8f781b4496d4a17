package com.talmedor.edutube.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.chat.ChatTarget;
import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * One row of user_friend: a friend (friend_id) of the signed-in user (user_id). It is built from
 * a server JSON object or from a Parcel, and is passed between components as a Parcelable.
 */
public class UserFriend implements Parcelable, ChatTarget {
	// Table Name
	public static final String TABLE_NAME = "user_friend";

	// Table Columns
	public static final String COL_CREATION_TIME		= "creation_time";
	public static final String COL_UPDATE_TIME			= "update_time";
	public static final String COL_USER_ID				= "user_id";
	public static final String COL_FRIEND_ID			= "friend_id";
	public static final String COL_BLACK_LIST			= "black_list";
	public static final String COL_QB_CHAT_ID			= "qb_chat_id";
	public static final String COL_USERNAME				= "username";
	public static final String COL_STATUS_MESSAGE		= "status_message";

	// Parcelable Creator
	public static final Parcelable.Creator<UserFriend> CREATOR = new Parcelable.Creator<UserFriend>() {
		public UserFriend createFromParcel(Parcel parcel) {
			return new UserFriend(parcel);
		}

		public UserFriend[] newArray(int size) {
			return new UserFriend[size];
		}
	};

	// Internal Data
	private String                      mCreationTime           = "";
	private String                      mUpdateTime             = "";
	private int                         mUserId                 = 0;
	private int                         mFriendId               = 0;
	private boolean                     mBlackList              = false;
	private int                         mQbChatId               = 0;
	private String                      mUsername               = "";
	private String                      mStatusMessage          = "";

	// Construction
	public UserFriend() {}

	/**
	 * Absent ids and black_list read as 0. black_list is an int, 1 for a removed friend. A null
	 * object leaves the string fields null.
	 */
	public UserFriend(JSONObject jsonObject) {
		this();

		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
		setFriendId(JSONParser.optInt(jsonObject, COL_FRIEND_ID, 0));
		setBlackList(JSONParser.optInt(jsonObject, COL_BLACK_LIST, 0));
		setQbChatId(JSONParser.optInt(jsonObject, COL_QB_CHAT_ID, 0));
		setUsername(JSONParser.optString(jsonObject, COL_USERNAME));
		setStatusMessage(JSONParser.optString(jsonObject, COL_STATUS_MESSAGE));
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them.
	 */
	public UserFriend(Parcel parcel) {
		this();

		setCreationTime(parcel.readString());
		setUpdateTime(parcel.readString());
		setUserId(parcel.readInt());
		setFriendId(parcel.readInt());
		setBlackList(parcel.readInt());
		setQbChatId(parcel.readInt());
		setUsername(parcel.readString());
		setStatusMessage(parcel.readString());
	}

	// Property Access and Modification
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

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public int getFriendId() {
		return mFriendId;
	}

	public void setFriendId(int friendId) {
		this.mFriendId = friendId;
	}

	/**
	 * Integer form of the black list flag, used for the database and the Parcel.
	 */
	public int isBlackListIntValue() {
		return mBlackList ? 1 : 0;
	}

	public void setBlackList(int blackList) {
		// Any non-zero value counts as black-listed.
		this.mBlackList = (blackList == 0) ? false : true;
	}

	public int getQbChatId() {
		return mQbChatId;
	}

	public void setQbChatId(int qbChatId) {
		this.mQbChatId = qbChatId;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}

	public String getStatusMessage() {
		return mStatusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.mStatusMessage = statusMessage;
	}

	// ChatTarget
	@Override
	public String getDisplayName() {
		// A friend is shown by the username.
		return mUsername;
	}

	// Parcelable interface implementation
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mCreationTime);
		parcel.writeString(mUpdateTime);
		parcel.writeInt(mUserId);
		parcel.writeInt(mFriendId);
		parcel.writeInt(isBlackListIntValue());
		parcel.writeInt(mQbChatId);
		parcel.writeString(mUsername);
		parcel.writeString(mStatusMessage);
	}
}
