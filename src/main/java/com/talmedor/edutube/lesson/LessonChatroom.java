/*
 * Describes the chat room attached to a lesson: dialog id, room JID, name, photo and active state.
 * It can be built from JSON through JSONParser, rebuilt from a Parcel, or created empty with every
 * string set to "". The parcel constructor and writeToParcel share a fixed eight-value order. The
 * active flag is read from JSON with optBoolean, but in a parcel it is stored as a 0/1 int.
 */
package com.talmedor.edutube.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class LessonChatroom implements Parcelable
{
    /**
     * These names are the keys the JSON constructor reads; COL_COUNT matches the eight names
     * listed.
     */
    public final static String COL_CREATION_TIME = "creation_time",
            COL_UPDATE_TIME = "update_time",
            COL_LESSON_ID = "lesson_id",
            COL_DIALOG_ID = "dialog_id",
            COL_ROOM_JID = "room_jid",
            COL_NAME = "name",
            COL_PHOTO = "photo",
            COL_ACTIVE = "active";
    public final static String TABLE_NAME = "lesson_chatroom";
    public final static int COL_COUNT = 8;

    private String mCreationTime,
            mUpdateTime,
            mDialogId,
            mRoomJid,
            mName,
            mPhoto;
    private int mLessonId;
    private boolean mActive;

    /**
     * Gives every string the value "" and sets active to false, so getters never return null on a
     * fresh object.
     */
    public LessonChatroom()
    {
        mCreationTime = "";
        mUpdateTime = "";
        mLessonId = 0;
        mDialogId = "";
        mRoomJid = "";
        mName = "";
        mPhoto = "";
        mActive = false;
    }

    /**
     * Does not call this(), so each field holds exactly what the parcel supplies, in the order
     * writeToParcel wrote it.
     */
    public LessonChatroom(Parcel parcel)
    {
        this.setCreationTime(parcel.readString());
        this.setUpdateTime(parcel.readString());
        this.setLessonId(parcel.readInt());
        this.setDialogId(parcel.readString());
        this.setRoomJid(parcel.readString());
        this.setName(parcel.readString());
        this.setPhoto(parcel.readString());
        this.setActive(parcel.readInt());
    }

    /**
     * Calls this() first to set the defaults, then overwrites each field with the JSONParser
     * result for its key.
     */
    public LessonChatroom(JSONObject json)
    {
        this();
        mCreationTime = JSONParser.optString(json, COL_CREATION_TIME);
        mUpdateTime = JSONParser.optString(json, COL_UPDATE_TIME);
        mLessonId = JSONParser.optInt(json, COL_LESSON_ID, 0);
        mDialogId = JSONParser.optString(json, COL_DIALOG_ID);
        mRoomJid = JSONParser.optString(json, COL_ROOM_JID);
        mName = JSONParser.optString(json, COL_NAME);
        mPhoto = JSONParser.optString(json, COL_PHOTO);
        // Unlike Lesson, which reads its flags as ints, active is read here as a JSON boolean.
        mActive = JSONParser.optBoolean(json, COL_ACTIVE);
    }

    public static final Parcelable.Creator<LessonChatroom> CREATOR = new Parcelable.Creator<LessonChatroom>()
    {
        @Override
        public LessonChatroom createFromParcel(Parcel parcel)
        {
            return new LessonChatroom(parcel);
        }

        @Override
        public LessonChatroom[] newArray(int i)
        {
            return new LessonChatroom[i];
        }
    };

    public String getCreationTime()
    {
        return mCreationTime;
    }

    public void setCreationTime(String _creationTime)
    {
        mCreationTime = _creationTime;
    }

    public String getUpdateTime()
    {
        return mUpdateTime;
    }

    public void setUpdateTime(String _updateTime)
    {
        mUpdateTime = _updateTime;
    }

    public int getLessonId()
    {
        return mLessonId;
    }

    public void setLessonId(int lessonId)
    {
        mLessonId = lessonId;
    }

    public String getDialogId()
    {
        return mDialogId;
    }

    public void setDialogId(String _dialogId)
    {
        mDialogId = _dialogId;
    }

    public String getRoomJid()
    {
        return mRoomJid;
    }

    public void setRoomJid(String _roomJid)
    {
        mRoomJid = _roomJid;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String _name)
    {
        mName = _name;
    }

    public String getPhoto()
    {
        return mPhoto;
    }

    public void setPhoto(String photo)
    {
        this.mPhoto = photo;
    }

    public boolean isActive()
    {
        return mActive;
    }

    /**
     * The 1/0 form written to the parcel.
     */
    public int isActiveIntValue()
    {
        return (mActive == true) ? 1 : 0;
    }

    public void setActive(boolean active)
    {
        this.mActive = active;
    }

    /**
     * Used by the parcel constructor; any nonzero value means active.
     */
    public void setActive(int active)
    {
        mActive = (active == 0) ? false : true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Order must match the parcel constructor; flag is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeString(mCreationTime);
        parcel.writeString(mUpdateTime);
        parcel.writeInt(mLessonId);
        parcel.writeString(mDialogId);
        parcel.writeString(mRoomJid);
        parcel.writeString(mName);
        parcel.writeString(mPhoto);
        parcel.writeInt(isActiveIntValue());
    }
}
