/*
 * A chat message tied to a lesson: it adds a message id, a lesson id and a history flag to the
 * shared ChatMessage fields. It can be built empty, from a Parcel, or from a QuickBlox message
 * whose properties supply the type, sender, lesson and file fields. Messages built from QuickBlox
 * are flagged as history, and their message id stays empty until setMsgId is called. Parceling
 * appends the three added fields after the superclass fields, in a fixed order.
 */
package com.talmedor.edutube.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.util.Map;

public class LessonChatMessage extends ChatMessage
{
    public static final String DEBUG_TAG = LessonChatMessage.class.getSimpleName();

    public static final String TABLE_NAME = "lesson_chat_message";

    public static final String COL_LESSON_ID = "lesson_id";

    /**
     * Empty by default; none of the constructors fills it from a QuickBlox message.
     */
    private String mMsgId;
    private int mLessonId;
    /**
     * True only for messages built from a QuickBlox message or set through setHistory.
     */
    private boolean mHistory;

    public static final Parcelable.Creator<LessonChatMessage> CREATOR = new Parcelable.Creator<LessonChatMessage>()
    {
        @Override
        public LessonChatMessage createFromParcel(Parcel source)
        {
            return new LessonChatMessage(source);
        }

        @Override
        public LessonChatMessage[] newArray(int size)
        {
            return new LessonChatMessage[size];
        }
    };

    public LessonChatMessage()
    {
        mMsgId = "";
        mLessonId = 0;
        mHistory = false;
    }

    /**
     * Superclass fields come first, then the message id, lesson id and history flag in the order
     * writeToParcel writes them; the flag is stored as an int, where any nonzero value means true.
     */
    public LessonChatMessage(Parcel in)
    {
        super(in);
        mMsgId = in.readString();
        mLessonId = in.readInt();
        mHistory = in.readInt() != 0;
    }

    /**
     * A null message keeps the empty defaults. msg_type, sender_user_id and lesson_id must parse
     * as integers or a NumberFormatException is thrown. Unlike GroupChatMessage, this constructor
     * does not set the send type, so the superclass value is kept.
     */
    public LessonChatMessage(QBChatMessage qbChatMessage)
    {
        this();

        if (qbChatMessage != null)
        {
            Map<String, String> customParams = qbChatMessage.getProperties();

            mType = Integer.parseInt(customParams.get("msg_type"));

            mSenderUserId = Integer.parseInt(customParams.get("sender_user_id"));
            mSenderString = customParams.get("sender");
            mLessonId = Integer.parseInt(customParams.get("lesson_id"));
            mText = qbChatMessage.getBody();
            if (mText == null)
            {
                mText = "";
            }

            // file_id is optional; when it is missing the superclass file id stays unchanged.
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

            mHistory = true;

            // The send date is used if it is nonzero, otherwise custom_timestamp, otherwise the
            // current time; for example, 0 with no custom_timestamp gives now.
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

    public String getMsgId()
    {
        return mMsgId;
    }

    public void setMsgId(String msgId)
    {
        this.mMsgId = msgId;
    }

    public int getLessonId()
    {
        return mLessonId;
    }

    public void setLessonId(int lessonId)
    {
        this.mLessonId = lessonId;
    }

    public boolean isHistory()
    {
        return mHistory;
    }

    public void setHistory(boolean history)
    {
        this.mHistory = history;
    }

    @Override
    public int describeContents()
    {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order must match the Parcel constructor; the boolean is written as 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(mMsgId);
        dest.writeInt(mLessonId);
        dest.writeInt(mHistory ? 1 : 0);
    }

}
