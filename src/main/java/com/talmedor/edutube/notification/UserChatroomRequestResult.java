/*
 * Parses one API response into a chatroom request, its chatroom and the room's member list, after
 * running the base class's common parsing. A section missing from the JSON leaves its field null.
 * Member entries that are not JSON objects are skipped. The no-argument constructor leaves all
 * three fields null.
 */
package com.talmedor.edutube.notification;

import com.talmedor.edutube.chat.UserChatroom;
import com.talmedor.edutube.chat.UserChatroomMember;
import com.talmedor.edutube.chat.UserChatroomRequest;
import com.talmedor.edutube.main.JSONParser;
import com.talmedor.edutube.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserChatroomRequestResult extends ApiResult {
    public static final String DEBUG_TAG = UserChatroomRequestResult.class.getSimpleName();

    /**
     * JSON keys read by the parsing constructor; each is optional.
     */
    public static final String KEY_REQUEST = "request";
    public static final String KEY_CHATROOM = "chatroom";
    public static final String KEY_MEMBERS = "members";

    private UserChatroomRequest mRequest;
    private UserChatroom mChatroom;
    private List<UserChatroomMember> mMembers;

    public UserChatroomRequestResult() {
        mRequest = null;
        mChatroom = null;
        mMembers = null;
    }

    /**
     * A null jsonObject leaves every field null, including mMembers, so getMembers can return null
     * for such a result.
     */
    public UserChatroomRequestResult(JSONObject jsonObject) {
        this();
        if (jsonObject != null) {
            parseCommonData(jsonObject);

            JSONObject requestJsonObject = JSONParser.optJSONObject(jsonObject, KEY_REQUEST);
            if (requestJsonObject != null) {
                mRequest = new UserChatroomRequest(requestJsonObject);
            }

            JSONObject chatroomJsonObject = JSONParser.optJSONObject(jsonObject, KEY_CHATROOM);
            if (chatroomJsonObject != null) {
                mChatroom = new UserChatroom(chatroomJsonObject);
            }

            // The list is created before the array is looked up, so a response with no "members"
            // key still gives an empty list, not null.
            mMembers = new ArrayList<UserChatroomMember>();
            JSONArray membersJsonArray = JSONParser.optJSONArray(jsonObject, KEY_MEMBERS);
            if (membersJsonArray != null) {
                for (int i = 0; i < membersJsonArray.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, so an array of
                    // two member objects and a number yields two members.
                    JSONObject memberJsonObject = membersJsonArray.optJSONObject(i);
                    if (memberJsonObject != null) {
                        UserChatroomMember member = new UserChatroomMember(memberJsonObject);
                        mMembers.add(member);
                    }
                }
            }
        }
    }

    public UserChatroomRequest getRequest() {
        return mRequest;
    }

    public void setRequest(UserChatroomRequest request) {
        mRequest = request;
    }

    public UserChatroom getChatroom() {
        return mChatroom;
    }

    public void setChatroom(UserChatroom chatroom) {
        mChatroom = chatroom;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this result.
     */
    public List<UserChatroomMember> getMembers() {
        return mMembers;
    }

    public void setMembers(List<UserChatroomMember> members) {
        mMembers = members;
    }
}
