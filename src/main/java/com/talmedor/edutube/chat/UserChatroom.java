/*
 * A group chat room record with its id, QuickBlox dialog id, room JID, name, photo, creator,
 * creation and update times, and an active flag. It can be built with defaults, from a JSON object
 * whose keys are the same as the table column names, or from a Parcel. It is the ChatTarget for a
 * room, and it shows the room name as its display name. The active flag can be read and set as an
 * int, for storage as 0 or 1.
 */
package com.talmedor.edutube.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class UserChatroom implements Parcelable, ChatTarget
{
    /**
     * The column constants also serve as the JSON keys in the JSON constructor.
     */
    public static final String TABLE_NAME = "user_chatroom";

    public static final String COL_ROOM_ID = "id";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_DIALOG_ID = "dialog_id";
    public static final String COL_ROOM_JID = "room_jid";
    public static final String COL_NAME = "name";
    public static final String COL_PHOTO = "photo";
    public static final String COL_CREATOR_ID = "creator_id";
    public static final String COL_ACTIVE = "active";

    private String mCreationTime;
    private String mUpdateTime;
    private int mRoomId;
    private String mDialogId;
    private String mRoomJid;
    private String mName;
    private String mPhoto;
    private int mCreatorId;
    private boolean mActive;

    public static final Parcelable.Creator<UserChatroom> CREATOR = new Parcelable.Creator<UserChatroom>()
    {
        @Override
        public UserChatroom createFromParcel(Parcel source)
        {
            return new UserChatroom(source);
        }

        @Override
        public UserChatroom[] newArray(int size)
        {
            return new UserChatroom[size];
        }
    };

    /**
     * Default strings are empty, never null, ids are 0 and the room is inactive.
     */
    public UserChatroom()
    {
        mCreationTime = "";
        mUpdateTime = "";
        mRoomId = 0;
        mDialogId = "";
        mRoomJid = "";
        mName = "";
        mPhoto = "";
        mCreatorId = 0;
        mActive = false;
    }

    /**
     * Starts from the defaults, then sets each field through its setter; missing numbers fall back
     * to 0 and a missing active flag to false.
     */
    public UserChatroom(JSONObject jsonObject)
    {
        this();

        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setRoomId(JSONParser.optInt(jsonObject, COL_ROOM_ID, 0));
        setDialogId(JSONParser.optString(jsonObject, COL_DIALOG_ID));
        setRoomJid(JSONParser.optString(jsonObject, COL_ROOM_JID));
        setName(JSONParser.optString(jsonObject, COL_NAME));
        setPhoto(JSONParser.optString(jsonObject, COL_PHOTO));
        setCreatorId(JSONParser.optInt(jsonObject, COL_CREATOR_ID, 0));
        setActive(JSONParser.optBoolean(jsonObject, COL_ACTIVE, false));
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; if a field is added or
     * moved, both methods must change together.
     */
    public UserChatroom(Parcel in)
    {
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mRoomId = in.readInt();
        mDialogId = in.readString();
        mRoomJid = in.readString();
        mName = in.readString();
        mPhoto = in.readString();
        mCreatorId = in.readInt();
        mActive = in.readInt() != 0;
    }

    public String getCreationTime()
    {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime)
    {
        this.mCreationTime = creationTime;
    }

    public String getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.mUpdateTime = updateTime;
    }

    public int getRoomId()
    {
        return mRoomId;
    }

    public void setRoomId(int roodId)
    {
        this.mRoomId = roodId;
    }

    public String getDialogId()
    {
        return mDialogId;
    }

    public void setDialogId(String dialogId)
    {
        this.mDialogId = dialogId;
    }

    public String getRoomJid()
    {
        return mRoomJid;
    }

    public void setRoomJid(String roomJid)
    {
        this.mRoomJid = roomJid;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getPhoto()
    {
        return mPhoto;
    }

    public void setPhoto(String photo)
    {
        this.mPhoto = photo;
    }

    public int getCreatorId()
    {
        return mCreatorId;
    }

    public void setCreatorId(int creatorId)
    {
        this.mCreatorId = creatorId;
    }

    public boolean isActive()
    {
        return mActive;
    }

    /**
     * Gives 1 or 0 for storage in an integer column; setActive(int) does the reverse.
     */
    public int isActiveIntValue()
    {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active)
    {
        this.mActive = active;
    }

    /**
     * Any nonzero value means active; for example, 2 sets it to true.
     */
    public void setActive(int active)
    {
        this.mActive = (active != 0);
    }

    /**
     * A room is labelled by its name, which is empty when none was given.
     */
    @Override
    public String getDisplayName()
    {
        return mName;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are parceled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mRoomId);
        dest.writeString(mDialogId);
        dest.writeString(mRoomJid);
        dest.writeString(mName);
        dest.writeString(mPhoto);
        dest.writeInt(mCreatorId);
        // The flag is written last, as 1 or 0.
        dest.writeByte((byte) (mActive ? 1 : 0));
    }
}
