/*
 * Wraps a server response to a join-chatroom request. It extends ApiResult: the JSON constructor
 * first lets parseCommonData handle the shared response fields, then builds a LessonChatroom from
 * the "chatroom" object.
 */
package com.talmedor.edutube.lesson;

import com.talmedor.edutube.main.JSONParser;
import com.talmedor.edutube.network.ApiResult;

import org.json.JSONObject;

public class LessonChatroomJoinResult extends ApiResult
{
    public static final String DEBUG_TAG = LessonChatroomJoinResult.class.getSimpleName();
    public static final String KEY_CHATROOM = "chatroom";

    private LessonChatroom mChatroom = null;

    public LessonChatroomJoinResult()
    {
    }

    /**
     * With null JSON nothing is parsed and getChatroom returns null. Otherwise a LessonChatroom is
     * always built, from whatever JSONParser.optJSONObject returns for the "chatroom" key.
     */
    public LessonChatroomJoinResult(JSONObject json)
    {
        this();
        if (json != null)
        {
            // parse common data
            this.parseCommonData(json);

            // chatroom data
            this.setChatroom(new LessonChatroom(JSONParser.optJSONObject(json, KEY_CHATROOM)));
        }
    }

    public LessonChatroom getChatroom()
    {
        return mChatroom;
    }

    public void setChatroom(LessonChatroom chatroom)
    {
        mChatroom = chatroom;
    }
}
