package com.talmedor.edutube.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.android.library.BZUtils;
import com.talmedor.edutube.main.JSONParser;
import com.talmedor.edutube.utils.Size2D;
import com.quickblox.chat.model.QBChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The class that represents a ChatMessage record in the database
 */
public class ChatMessage implements Parcelable, Comparable<ChatMessage>{
    public static final String  TABLE_NAME = "chat_message";

    // The column names in the table chat_message
    public static final String  COL_MESSAGE_ID           = "id";
    public static final String  COL_MSG_TYPE             = "msg_type";
    public static final String  COL_SEND_TYPE            = "send_type";
    public static final String  COL_SENDER_USER_ID       = "sender_user_id";
    public static final String  COL_SENDER               = "sender";
    public static final String  COL_RECIPIENT_USER_ID    = "recipient_user_id";
    public static final String  COL_SENDING_TIME         = "sending_time";
    public static final String  COL_TEXT                 = "text";
    public static final String  COL_FILE_ID              = "file_id";
    public static final String  COL_FILE_NAME            = "file_name";
    public static final String  COL_FILE_DIMENSION       = "file_dimension";
    public static final String  COL_SENT                 = "sent";
    public static final String  COL_READ                 = "read";

    /** Custom key to be applied in a QBChatMessage */
    public static final String KEY_CUSTOM_TIMESTAMP = "custom_timestamp";

    public static final int ID_FOR_LOAD_MORE = -99;

    public static final int SEND_TYPE_UNKNOWN  =  0;
    public static final int SEND_TYPE_OUTGOING =  1;
    public static final int SEND_TYPE_INCOMING =  2;

    public static final int TYPE_UNDEFINED     =  0;
    public static final int TYPE_TEXT          =  1;
    public static final int TYPE_IMAGE         =  2;
    public static final int TYPE_VIDEO         =  3;
    public static final int TYPE_AUDIO         =  4;
    public static final int TYPE_STICKER       = 101;


    /**
     * Unique ID for the message
     */
    protected int       mMessageId = 0;

    /**
     * The type of the message
     */
    protected int       mType = 0;

    /**
     * The send type of the message. It can be an incoming message or an outgoing message:
     *      @link SEND_TYPE_UNKNOWN = 0,
     *      @link SEND_TYPE_OUTGOING = 1,
     *      @link SEND_TYPE_INCOMING = 2
     */
    protected int       mSendType = 0;

    /**
     * The user id of the person who sends the message
     */
    protected int       mSenderUserId = 0;

    /**
     * The user name of the person who sends the message
     */
    protected String    mSenderString = "";

    /**
     * The user id of the person who receives the message
     */
    protected int       mRecipientUserId = 0;

    /**
     * The time the message was sent.
     * The format is yyyy-MM-dd HH:mm:ss, e.g. 2015-12-25 13:35:01
     */
    protected String    mSendingTime = "";

    /**
     * The message content if the message is a text message. If it is an image message,
     * the content should be empty
     */
    protected String    mText = "";

    /**
     * The QuickBlox file id if the message is a file message, e.g. an image message.
     * If it is a text message, the QB file id should be zero
     */
    protected int       mFileId = 0;

    /**
     * The QuickBlox file name if the message is a file message, e.g. an image message.
     * If it is a text message, the QB file name should be empty
     */
    protected String    mFileName = "";

    /**
     * The dimension of the file
     */
    protected Size2D    mFileDimension = new Size2D();

    /**
     * A boolean value to tell if the message has been sent successfully
     */
    protected boolean   mSent = false;

    /**
     * A boolean value to tell if the message has been read
     */
    protected boolean   mRead = false;

    /**
     * Constructor
     */
    public ChatMessage() {
    }

    /**
     * Constructor that initializes the object with a JSON object
     */
    public ChatMessage(JSONObject jsonObject) {
        this();

        this.mMessageId = JSONParser.optInt(jsonObject, COL_MESSAGE_ID, 0);
        this.mType = JSONParser.optInt(jsonObject, COL_MSG_TYPE, 0);
        this.mSendType = JSONParser.optInt(jsonObject, COL_SEND_TYPE, 0);
        this.mSenderUserId = JSONParser.optInt(jsonObject, COL_SENDER_USER_ID, 0);
        this.mSenderString = JSONParser.optString(jsonObject, COL_SENDER);
        this.mRecipientUserId = JSONParser.optInt(jsonObject, COL_RECIPIENT_USER_ID, 0);
        this.mSendingTime = JSONParser.optString(jsonObject, COL_SENDING_TIME);
        this.mText = JSONParser.optString(jsonObject, COL_TEXT);
        this.mFileId = JSONParser.optInt(jsonObject, COL_FILE_ID, 0);
        this.mFileName = JSONParser.optString(jsonObject, COL_FILE_NAME);
        this.mFileDimension = new Size2D(JSONParser.optString(jsonObject, COL_FILE_DIMENSION));
        this.mSent = (JSONParser.optInt(jsonObject, COL_SENT, 0) != 0);
        this.mRead = (JSONParser.optInt(jsonObject, COL_READ, 0) != 0);
    }

    /**
     * Constructor that initializes the object with an incoming QBChatMessage object
     */
    public ChatMessage(QBChatMessage chatMsg) {
        this();

        if (chatMsg == null) {
            return;
        }

        // The custom data is inside the Properties of the QBChatMessage
        Map<String, String> chatProperties = chatMsg.getProperties();
        this.mType = Integer.parseInt(chatProperties.get("msg_type"));
        this.mSendType = SEND_TYPE_INCOMING;

        this.mSenderUserId = Integer.parseInt(chatProperties.get("sender_user_id"));
        this.mSenderString = chatProperties.get("sender");

        this.mRecipientUserId = Integer.parseInt(chatProperties.get("recipient_user_id"));
        this.mText = chatMsg.getBody();
        if (this.mText == null) {
            this.mText = "";
        }

        String fileId = chatProperties.get("file_id");
        if (fileId != null) {
            this.mFileId = Integer.parseInt(fileId);
        }

        this.mFileName = chatProperties.get("file_name");
        if (this.mFileName == null) {
            this.mFileName = "";
        }

        this.mFileDimension = new Size2D(chatProperties.get("file_dimension"));

        // The received QBChatMessage contains the send time of the message. But if it is zero, use the custom data or current local time
        long sentTime = chatMsg.getDateSent();

        if (sentTime == 0) {
            // Use the custom data
            String timeStringFromCustomData = chatProperties.get(KEY_CUSTOM_TIMESTAMP);
            if (!BZUtils.isNullOrEmptyString(timeStringFromCustomData)) {
                sentTime = Long.parseLong(timeStringFromCustomData);
            }
        }

        // If the timestamp is still unknown, use the local time
        if (sentTime == 0) {
            sentTime = System.currentTimeMillis();
        }

        this.mSendingTime = convertUnixTimestampToString(sentTime);
    }

    // Setters and getters

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        this.mMessageId = messageId;
    }

    public void setMessageId(String messageId) {
        if (messageId != null) {
            this.mMessageId = Integer.parseInt(messageId);
        }
    }


    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setType(String type) {
        if (type != null) {
            this.mType = Integer.parseInt(type);
        }
    }


    public int getSendType() {
        return mSendType;
    }

    public void setSendType(int sendType) {
        this.mSendType = sendType;
    }

    public void setSendType(String sendType) {
        if (sendType != null) {
            this.mSendType = Integer.parseInt(sendType);
        }
    }


    public int getSenderUserId() {
        return mSenderUserId;
    }

    public void setSenderUserId(int senderUserId) {
        this.mSenderUserId = senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        if (senderUserId != null) {
            this.mSenderUserId = Integer.parseInt(senderUserId);
        }
    }

    public String getSenderString() {
        return this.mSenderString;
    }

    public void setSenderString(String senderString) {
        if (senderString != null) {
            this.mSenderString = senderString;
        }
    }

    public int getRecipientUserId() {
        return mRecipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.mRecipientUserId = recipientUserId;
    }

    public void setRecipientUserId(String recipientUserId) {
        if (recipientUserId != null) {
            this.mRecipientUserId = Integer.parseInt(recipientUserId);
        }
    }


    public String getSendingTime() {
        return mSendingTime;
    }

    public void setSendingTime(String time) {
        if (time != null) {
            this.mSendingTime = time;
        }
    }


    public String getText() {
        return mText;
    }

    public void setText(String text) {
        if (text != null) {
            this.mText = text;
        }
    }


    public int getFileId() {
        return mFileId;
    }

    public void setFileId(int fileId) {
        this.mFileId = fileId;
    }

    public void setFileId(String fileId) {
        if (fileId != null) {
            this.mFileId = Integer.parseInt(fileId);
        }
    }


    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        if (fileName != null) {
            this.mFileName = fileName;
        }
    }

    public Size2D getFileDimension() {
        return mFileDimension;
    }

    public String getFileDimensionStringValue() {
        return mFileDimension.toString();
    }

    public void setFileDimension(Size2D fileDimension) {
        if (fileDimension != null) {
            this.mFileDimension = fileDimension;
        }
    }

    public void setFileDimension(String fileDimension) {
        if (fileDimension != null) {
            this.mFileDimension = new Size2D(fileDimension);
        }
    }


    public boolean isSent() {
        return mSent;
    }

    public int isSentIntValue() {
        return this.mSent ? 1 : 0;
    }

    public void setSent(boolean sent) {
        this.mSent = sent;
    }

    public void setSent(int sent) {
        this.mSent = (sent != 0);
    }

    public void setSent(String sent) {
        if (sent != null) {
            this.mSent = Boolean.parseBoolean(sent);
        }
    }

    public boolean isRead() {
        return mRead;
    }

    public int isReadIntValue() {
        return this.mRead ? 1 : 0;
    }

    public void setRead(boolean read) {
        this.mRead = read;
    }

    public void setRead(int read) {
        this.mRead = (read != 0);
    }

    public void setRead(String read) {
        if (read != null) {
            this.mRead = Boolean.parseBoolean(read);
        }
    }


    /**
     * Constructor that reads data from the Parcel
     * @param in    Parcel
     */
    public ChatMessage(Parcel in) {
        this();
        this.mMessageId = in.readInt();
        this.mType = in.readInt();
        this.mSendType = in.readInt();
        this.mSenderUserId = in.readInt();
        this.mSenderString = in.readString();
        this.mRecipientUserId = in.readInt();
        this.mSendingTime = in.readString();
        this.mText = in.readString();
        this.mFileId = in.readInt();
        this.mFileName = in.readString();
        this.mFileDimension = new Size2D(in.readString());
        this.mSent = (in.readInt() != 0);
        this.mRead = (in.readInt() != 0);
    }


    /* The methods below implement the functions declared in Parcelable */

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled
     * representation
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object to the Parcel
     * @param dest      Object from Parcel
     * @param flags     Additional flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mMessageId);
        dest.writeInt(this.mType);
        dest.writeInt(this.mSendType);
        dest.writeInt(this.mSenderUserId);
        dest.writeString(this.mSenderString);
        dest.writeInt(this.mRecipientUserId);
        dest.writeString(this.mSendingTime);
        dest.writeString(this.mText);
        dest.writeInt(this.mFileId);
        dest.writeString(this.mFileName);
        dest.writeString(this.getFileDimensionStringValue());
        dest.writeInt(this.mSent ? 1 : 0);
        dest.writeInt(this.mRead ? 1 : 0);
    }


    /**
     * An object field that implements interface Parcelable.Creator
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Compare the send time with the other message
     * @param another   The ChatMessage object to be compared
     * @return int      Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object
     */
    @Override
    public int compareTo(ChatMessage another) {
        return mSendingTime.compareTo(another.getSendingTime());
    }

    protected String convertUnixTimestampToString(long unixTimestamp) {
        // If the timestamp is in seconds, convert it to milliseconds
        if (unixTimestamp < 10000000000L) {
            unixTimestamp = unixTimestamp * 1000;
        }

        // Creates a new Date instance using the timestamp
        Date date = new Date(unixTimestamp);

        // Specifies the desired date format
        String dateFormat = "yyyy-MM-dd HH:mm:ss";

        // Creates a new SimpleDateFormat using the specified format string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // Using the SimpleDateFormat object to format and print the date.
        return simpleDateFormat.format(date);
    }

}
