/*
 * Holds one user's membership record in a chat room, filled either from a JSON object through
 * JSONParser or from an Android Parcel, and written back to a Parcel so it can be passed between
 * components. The column name constants double as the JSON keys read by the JSON constructor. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: two strings,
 * six ints (the owner flag as 1 or 0), then a string.
 */
package com.talmedor.edutube.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class UserChatroomMember implements Parcelable {
	// Table Name
	public static final String TABLE_NAME = "user_chatroom_member";

	// Table Columns
	public static final String COL_RECORD_ID			= "id";
	public static final String COL_CREATION_TIME		= "creation_time";
	public static final String COL_UPDATE_TIME			= "update_time";
	public static final String COL_ROOM_ID				= "room_id";
	public static final String COL_USER_ID				= "user_id";
	public static final String COL_IS_OWNER				= "is_owner";
	public static final String COL_STATUS				= "status";
	public static final String COL_QB_CHAT_ID			= "qb_chat_id";
	public static final String COL_USERNAME				= "username";

	// status
	public static final int STATUS_NONE                 = 0;
	/**
	 * These are the values expected in mStatus, but setStatus stores any int unchecked; they are
	 * numbered differently from the UserChatroomRequest statuses, so the two sets must not be
	 * mixed.
	 */
	public static final int STATUS_WAITING              = 1;
	public static final int STATUS_JOINED               = 2;
	public static final int STATUS_IGNORED              = 3;
	public static final int STATUS_LEFT                 = 4;

	// Parcelable Creator
	public static final Parcelable.Creator<UserChatroomMember> CREATOR = new Parcelable.Creator<UserChatroomMember>() {
		// Delegates to the Parcel constructor, which consumes the values in writeToParcel's order.
		public UserChatroomMember createFromParcel(Parcel parcel) {
			return new UserChatroomMember(parcel);
		}

		public UserChatroomMember[] newArray(int size) {
			return new UserChatroomMember[size];
		}		
	};

	// Internal Data
	private String                      mCreationTime           = "";
	private String                      mUpdateTime             = "";
	private int                         mRecordId               = 0;
	private int                         mRoomId                 = 0;
	private int                         mUserId                 = 0;
	private boolean                     mOwner                  = false;
	/**
	 * Holds one of the STATUS_ values; the default 0 equals STATUS_NONE.
	 */
	private int                         mStatus                 = 0;
	private int                         mQbChatId               = 0;
	private String                      mUsername               = "";

	// Construction
	public UserChatroomMember() {}
	
	/**
	 * Each column constant is used as the JSON key; the numeric fields fall back to 0 and the
	 * owner flag to false when JSONParser finds no usable value.
	 */
	public UserChatroomMember(JSONObject jsonObject) {
		this();
		
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setRecordId(JSONParser.optInt(jsonObject, COL_RECORD_ID, 0));
		setRoomId(JSONParser.optInt(jsonObject, COL_ROOM_ID, 0));
		setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
		setOwner(JSONParser.optBoolean(jsonObject, COL_IS_OWNER, false));
		setStatus(JSONParser.optInt(jsonObject, COL_STATUS, 0));
		setQbChatId(JSONParser.optInt(jsonObject, COL_QB_CHAT_ID, 0));
		setUsername(JSONParser.optString(jsonObject, COL_USERNAME));
	}
	
	/**
	 * The reads must stay in the same sequence as the writes in writeToParcel, since a Parcel has
	 * no field names; swapping two int reads would silently exchange, for example, room and user
	 * ids.
	 */
	public UserChatroomMember(Parcel parcel) {
		this();

		setCreationTime(parcel.readString());
		setUpdateTime(parcel.readString());
		setRecordId(parcel.readInt());
		setRoomId(parcel.readInt());
		setUserId(parcel.readInt());
		// The owner flag travels as an int, so the int overload of setOwner turns it back into a
		// boolean.
		setOwner(parcel.readInt());
		setStatus(parcel.readInt());
		setQbChatId(parcel.readInt());
		setUsername(parcel.readString());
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

	public int getRecordId() {
		return mRecordId;
	}

	public void setRecordId(int recordId) {
		this.mRecordId = recordId;
	}
	
	public int getRoomId() {
		return mRoomId;
	}
	
	public void setRoomId(int roomId) {
		this.mRoomId = roomId;
	}

	public int getUserId() {
		return mUserId;
	}
	
	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public boolean isOwner() {
		return mOwner;
	}
	
	/**
	 * Gives the 1 or 0 form that writeToParcel stores, because the flag is written with writeInt.
	 */
	public int isOwnerIntValue() {
		return mOwner ? 1 : 0;
	}

	public void setOwner(boolean owner) {
		this.mOwner = owner;
	}
	
	public void setOwner(int owner) {
		// Any nonzero value counts as owner, so 1, 2 or -1 all give true and only 0 gives false.
		this.mOwner = (owner == 0) ? false : true;
	}

	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int status) {
		this.mStatus = status;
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

	// Parcelable interface implementation
	@Override
	public int describeContents() {
		// 0 means the parcel contents hold no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Adding a field means writing it here and reading it in the Parcel constructor at the
		// same position, or every later value is read from the wrong slot.
		parcel.writeString(mCreationTime);
		parcel.writeString(mUpdateTime);
		parcel.writeInt(mRecordId);
		parcel.writeInt(mRoomId);
		parcel.writeInt(mUserId);
		parcel.writeInt(isOwnerIntValue());
		parcel.writeInt(mStatus);
		parcel.writeInt(mQbChatId);
		parcel.writeString(mUsername);
	}
}
