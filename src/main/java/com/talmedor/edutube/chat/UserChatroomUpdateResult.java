/*
 * Parses an API response for a chat room update: ApiResult.parseCommonData reads the shared result
 * fields, then one UserChatroom and a list of UserChatroomMember are built from the same JSON
 * object. With a null JSON object both the chatroom and the member list stay null; otherwise the
 * chatroom is always constructed and the list is never null.
 */
package com.talmedor.edutube.chat;

import com.talmedor.edutube.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserChatroomUpdateResult extends ApiResult {
    // Debug Tag
    public static final String		DEBUG_TAG = UserChatroomUpdateResult.class.getSimpleName();

    // JSON Keys
    public static final String		KEY_CHATROOM	= "chatroom";
    public static final String		KEY_MEMBERS		= "members";

    // Internal Data
    private UserChatroom            mChatroom       = null;
    /**
     * Stays null until the JSON constructor receives a non-null object or setMembers is called.
     */
    private List<UserChatroomMember> mMembers       = null;

    // Constructors
    public UserChatroomUpdateResult() {}

    public UserChatroomUpdateResult(JSONObject jsonObject) {
        this();

        if (jsonObject != null) {
            parseCommonData(jsonObject);

            // A missing or non-object "chatroom" value makes optJSONObject return null, and that
            // null is passed to UserChatroom's constructor.
            mChatroom = new UserChatroom(jsonObject.optJSONObject(KEY_CHATROOM));

            // The list is created before the array is looked up, so a missing "members" key gives
            // an empty list rather than null.
            mMembers = new ArrayList<UserChatroomMember>();
            JSONArray memberJsonArray = jsonObject.optJSONArray(KEY_MEMBERS);
            if (memberJsonArray != null) {
                for (int i = 0; i < memberJsonArray.length(); ++i) {
                    // An element that is not a JSON object yields null, which is still passed to
                    // the UserChatroomMember constructor and added to the list.
                    JSONObject memberJsonObject = memberJsonArray.optJSONObject(i);
                    mMembers.add(new UserChatroomMember(memberJsonObject));
                }
            }
        }
    }

    // Property Access and Modification
    public UserChatroom getChatroom() {
        return mChatroom;
    }
    public void setChatroom(UserChatroom value) {
        mChatroom = value;
    }

    public List<UserChatroomMember> getMembers() {
        return mMembers;
    }
    public void setMembers(List<UserChatroomMember> value) {
        mMembers = value;
    }
}
