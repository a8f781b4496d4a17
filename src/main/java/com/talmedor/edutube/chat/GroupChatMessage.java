/*
 * A chat message that belongs to a group room: it adds a room id to the shared ChatMessage fields.
 * It can be built empty, from a Parcel, or from a QuickBlox message whose custom properties supply
 * the type, sender, room and file fields. When it is parceled, the room id is written after the
 * superclass fields and read back in the same order.
 */
package com.talmedor.edutube.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;

public class GroupChatMessage extends ChatMessage
{
    public static final String TABLE_NAME = "group_chat_message";

    public static final String COL_ROOM_ID = "room_id";

    private int mRoomId;

    /**
     * Android uses this to rebuild messages from a Parcel, through the Parcel constructor below.
     */
    public static final Parcelable.Creator<GroupChatMessage> CREATOR = new Parcelable.Creator<GroupChatMessage>()
    {
        @Override
        public GroupChatMessage createFromParcel(Parcel source)
        {
            return new GroupChatMessage(source);
        }

        @Override
        public GroupChatMessage[] newArray(int size)
        {
            return new GroupChatMessage[size];
        }
    };

    public GroupChatMessage()
    {
        mRoomId = 0;
    }

    /**
     * The superclass reads its fields first, so the room id must be read last, matching
     * writeToParcel.
     */
    public GroupChatMessage(Parcel in)
    {
        super(in);
        mRoomId = in.readInt();
    }

    /**
     * A null message leaves the defaults. The properties msg_type, sender_user_id and room_id must
     * be present as integers, because Integer.parseInt throws NumberFormatException on null or on
     * text that is not a number.
     */
    public GroupChatMessage(QBChatMessage qbChatMessage)
    {
        this();

        if (qbChatMessage != null)
        {
            Map<String, String> customParams = qbChatMessage.getProperties();

            mType = Integer.parseInt(customParams.get("msg_type"));

            // Every message built from the server is marked incoming, whoever sent it.
            mSendType = SEND_TYPE_INCOMING;
            mSenderUserId = Integer.parseInt(customParams.get("sender_user_id"));
            mSenderString = customParams.get("sender");
            mText = qbChatMessage.getBody();
            if (mText == null)
            {
                mText = "";
            }

            mRoomId = Integer.parseInt(customParams.get("room_id"));

            // file_id is optional; when it is absent the superclass value is kept.
            String s = customParams.get("file_id");
            if (s != null)
            {
                mFileId = Integer.parseInt(s);
            }
            mFileName = customParams.get("file_name");
            if (mFileName == null)
            {
                mFileName = "";
            }
            mFileDimension = new Size2D(customParams.get("file_dimension"));

            // The time falls back in order: the server send date, then custom_timestamp, then the
            // current time. For example, a date of 0 and a custom_timestamp of "" gives
            // System.currentTimeMillis().
            long timeInMillis = qbChatMessage.getDateSent();
            if (timeInMillis == 0)
            {
                String customTimestamp = customParams.get("custom_timestamp");
                if (!BZUtils.isNullOrEmptyString(customTimestamp))
                {
                    timeInMillis = Long.parseLong(customTimestamp);
                }
            }
            if (timeInMillis == 0)
            {
                timeInMillis = System.currentTimeMillis();
            }
            mSendingTime = convertUnixTimestampToString(timeInMillis);
        }
    }

    public int getRoomId()
    {
        return mRoomId;
    }

    public void setRoomId(int roomId)
    {
        this.mRoomId = roomId;
    }

    @Override
    public int describeContents()
    {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The room id goes after the superclass fields, in the same order the Parcel constructor
        // reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(mRoomId);
    }
}
