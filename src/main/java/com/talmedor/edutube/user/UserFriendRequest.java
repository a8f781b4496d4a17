package com.talmedor.edutube.user;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

/**
 * A friend request between a sender and a recipient. The opponent is the other user as seen by
 * the signed-in user. The TYPE_ values are derived from it per viewing user, not stored.
 */
public class UserFriendRequest {
	// Table Name
	public static final String TABLE_NAME				= "user_friend_request";

	// Table Columns
	public static final String COL_REQUEST_ID			= "id";
	public static final String COL_CREATION_TIME		= "creation_time";
	public static final String COL_UPDATE_TIME			= "update_time";
	public static final String COL_SENDER_ID			= "sender_id";
	public static final String COL_RECIPIENT_ID			= "recipient_id";
	public static final String COL_OPPONENT_NAME		= "opponent_name";
	public static final String COL_OPPONENT_QB_CHAT_ID	= "opponent_qb_chat_id";
	public static final String COL_STATUS				= "status";
	public static final String COL_READ					= "read";

	// Status Value
	public static final int STATUS_NONE				= 0;
	public static final int STATUS_WAITING			= 1;
	public static final int STATUS_CANCELED			= 2;
	public static final int STATUS_ACCEPTED			= 3;
	public static final int STATUS_IGNORED			= 4;

	// Type
	public static final int TYPE_UNKNOWN            = 0;
	public static final int TYPE_USER_SENT          = 1;    // this request is sent by user
	public static final int TYPE_USER_ACCEPTED      = 2;    // this request is accepted by recipient who is "user"
	public static final int TYPE_USER_REJECTED      = 3;    // this request is ignored by recipient who is "user"
	public static final int TYPE_FRIEND_SENT        = 4;    // this request is sent by someone else
	public static final int TYPE_FRIEND_ACCEPTED    = 5;    // the request sent by user is accepted by recipient
	public static final int TYPE_FRIEND_REJECTED    = 6;    // the request sent by user is rejected by recipient

	// Internal Data
	private String					mCreationTime		= "";
	private String					mUpdateTime			= "";
	private int						mRequestId			= 0;
	private int						mSenderId			= 0;
	private	int						mRecipientId		= 0;
	private String                  mOpponentName		= "";
	private int						mOpponentQBChatId	= 0;
	private int						mStatus				= STATUS_NONE;
	private boolean                 mRead				= false;

	// Constructors
	public UserFriendRequest() {}

	/**
	 * No JSON key is read for the read flag. An absent status falls back to 0, which is
	 * STATUS_NONE.
	 */
	public UserFriendRequest(JSONObject jsonObject) {
		setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
		setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
		setRequestId(JSONParser.optInt(jsonObject, COL_REQUEST_ID, 0));
		setSenderId(JSONParser.optInt(jsonObject, COL_SENDER_ID, 0));
		setRecipientId(JSONParser.optInt(jsonObject, COL_RECIPIENT_ID, 0));
		setOpponentName(JSONParser.optString(jsonObject, COL_OPPONENT_NAME));
		setOpponentQBChatId(JSONParser.optInt(jsonObject, COL_OPPONENT_QB_CHAT_ID, 0));
		setStatus(JSONParser.optInt(jsonObject, COL_STATUS, 0));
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

	public int getRequestId() {
		return mRequestId;
	}
	public void setRequestId(int requestId) {
		this.mRequestId = requestId;
	}

	public int getSenderId() {
		return mSenderId;
	}
	public void setSenderId(int senderId) {
		this.mSenderId = senderId;
	}

	public int getRecipientId() {
		return mRecipientId;
	}
	public void setRecipientId(int recipientId) {
		this.mRecipientId = recipientId;
	}

	public String getOpponentName() {
		return mOpponentName;
	}
	public void setOpponentName(String opponentName) {
		this.mOpponentName = opponentName;
	}

	public int getOpponentQBChatId() {
		return mOpponentQBChatId;
	}
	public void setOpponentQBChatId(int opponentQBChatId) {
		this.mOpponentQBChatId = opponentQBChatId;
	}

	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * 0: a request is unread when it arrives. DataManager keeps the stored flag of a request it
	 * already holds.
	 */
	public int isReadIntValue() {
		return mRead ? 1 : 0;
	}

	// Operations
	public int getRequestType(int currentUserId) {
		// STATUS_NONE, STATUS_CANCELED and any other unlisted status leave the result as
		// TYPE_UNKNOWN.
		int type = UserFriendRequest.TYPE_UNKNOWN;
		if (mSenderId == currentUserId) {
			if (mStatus == UserFriendRequest.STATUS_WAITING)
				type = UserFriendRequest.TYPE_USER_SENT;
			else if (mStatus == UserFriendRequest.STATUS_ACCEPTED)
				type = UserFriendRequest.TYPE_FRIEND_ACCEPTED;
			else if (mStatus == UserFriendRequest.STATUS_IGNORED)
				type = UserFriendRequest.TYPE_FRIEND_REJECTED;
		}
		else {
			if (mStatus == UserFriendRequest.STATUS_WAITING)
				type = UserFriendRequest.TYPE_FRIEND_SENT;
			else if (mStatus == UserFriendRequest.STATUS_ACCEPTED)
				type = UserFriendRequest.TYPE_USER_ACCEPTED;
			else if (mStatus == UserFriendRequest.STATUS_IGNORED)
				type = UserFriendRequest.TYPE_USER_REJECTED;
		}

		return type;
	}
}
