/*
 * Holds one account's profile and login data and moves it between JSON, Android parcels and Java
 * serialization. The JSON constructor fills each field from the key named by its COL_ constant,
 * with 0, guest login and an undefined chat id as the defaults for numbers. writeToParcel and
 * readFromParcel must list the fields in the same order, because a parcel carries no keys.
 * syncUser merges fresh data into an existing instance. getDetailsUpdateInfo and
 * getIdAndTokenString turn the object into request parameters.
 */
package com.talmedor.edutube.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_DETAILS = "details";
    public static final String KEY_SUCCESS = "success";

    public static final String TABLE_NAME = "user";

    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";
    public static final String COL_USER_ID = "id";
    public static final String COL_EMAIL = "email";
    public static final String COL_USERNAME = "username";
    public static final String COL_STATUS_MESSAGE = "status_message";
    public static final String COL_PROFILE_IMG = "profile_img";
    public static final String COL_PROFILE_IMG_UPDATE_TIME = "profile_img_update_time";
    public static final String COL_PROFILE_COVER = "profile_cover";
    public static final String COL_PROFILE_COVER_UPDATE_TIME = "profile_cover_update_time";
    public static final String COL_COINS = "coins";
    public static final String COL_ACTIVE = "active";
    public static final String COL_ACCESS_TOKEN = "access_token";
    public static final String COL_LOGIN_TYPE = "login_type";

    public static final String COL_QB_CHAT_ID = "qb_chat_id";

    /**
     * Zero means no chat id has been assigned, and hasQBChatId tests against it.
     */
    public static final int QB_CHAT_ID_UNDEFINED = 0;
    /**
     * Integer codes stored in mLoginType; the LoginType enum carries the same codes as values.
     */
    public static final int LOGIN_TYPE_GUEST = 0;
    public static final int LOGIN_TYPE_FACEBOOK = 1;
    public static final int LOGIN_TYPE_WEIBO = 2;

    public enum LoginType {
        GUEST(0), FACEBOOK(1), WEIBO(2);

        private final int mValue;

        private LoginType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * String fields start empty for a default-constructed user, and the JSON and parcel paths
     * overwrite them with whatever those sources return.
     */
    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mUserId;
    private String mEmail = "";
    private String mUsername = "";
    private String mStatusMessage = "";
    private String mProfileImg = "";
    private String mProfileCover = "";
    private int mCoins;
    /**
     * Stored as a boolean but exchanged with JSON and parcels as an int, where any nonzero value
     * means active.
     */
    private boolean mActive;
    private String mAccessToken = "";

    private int mLoginType;

    private int mQbChatId;

    /**
     * Package-visible and may be null. It is parcelled as a nested Parcelable and replaced as a
     * whole by syncUser.
     */
    UserDetails mDetails;

    public User() {
    }

    public User(Parcel parcel) {
        readFromParcel(parcel);
    }

    public User(JSONObject object) {
        setCreationTime(JSONParser.optString(object, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(object, COL_UPDATE_TIME));
        setUserId(JSONParser.optInt(object, COL_USER_ID, 0));
        setEmail(JSONParser.optString(object, COL_EMAIL));
        setUsername(JSONParser.optString(object, COL_USERNAME));
        setStatusMessage(JSONParser.optString(object, COL_STATUS_MESSAGE));
        setProfileImg(JSONParser.optString(object, COL_PROFILE_IMG));
        setProfileCover(JSONParser.optString(object, COL_PROFILE_COVER));
        setCoins(JSONParser.optInt(object, COL_COINS, 0));
        // Active arrives as an int, so the int overload of setActive converts it, and 2 becomes
        // true.
        setActive(JSONParser.optInt(object, COL_ACTIVE, 0));
        setAccessToken(JSONParser.optString(object, COL_ACCESS_TOKEN));
        setLoginType(JSONParser.optInt(object, COL_LOGIN_TYPE, LOGIN_TYPE_GUEST));

        setQbChatId(JSONParser.optInt(object, COL_QB_CHAT_ID, QB_CHAT_ID_UNDEFINED));
    }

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

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.mStatusMessage = statusMessage;
    }

    public String getProfileImg() {
        return mProfileImg;
    }

    public void setProfileImg(String profileImg) {
        this.mProfileImg = profileImg;
    }

    public String getProfileCover() {
        return mProfileCover;
    }

    public void setProfileCover(String profileCover) {
        this.mProfileCover = profileCover;
    }

    public int getCoins() {
        return mCoins;
    }

    public void setCoins(int coins) {
        this.mCoins = coins;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Converts the flag for parcels, with true as 1 and false as 0. readFromParcel reads it back
     * through setActive(int).
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    /**
     * Any nonzero value counts as active, so 1 and -1 are both true.
     */
    public void setActive(int active) {
        this.mActive = active != 0;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public int getQbChatId() {
        return mQbChatId;
    }

    public void setQbChatId(int qbChatId) {
        this.mQbChatId = qbChatId;
    }

    public int getLoginType() {
        return mLoginType;
    }

    public void setLoginType(int loginType) {
        this.mLoginType = loginType;
    }

    public UserDetails getDetails() {
        return mDetails;
    }

    public void setDetails(UserDetails details) {
        mDetails = details;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in readFromParcel. Adding or moving a field in
        // one without the other shifts every later value.
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mUserId);
        dest.writeString(mEmail);
        dest.writeString(mUsername);
        dest.writeString(mStatusMessage);
        dest.writeString(mProfileImg);
        dest.writeString(mProfileCover);
        dest.writeInt(mCoins);
        dest.writeInt(isActiveIntValue());
        dest.writeString(mAccessToken);
        dest.writeInt(mLoginType);
        dest.writeInt(mQbChatId);

        // Details go last, written with their class so readParcelable can rebuild them through
        // UserDetails' class loader. A null details value can be written.
        dest.writeParcelable(mDetails, flags);
    }

    private void readFromParcel(Parcel in) {
        setCreationTime(in.readString());
        setUpdateTime(in.readString());
        setUserId(in.readInt());
        setEmail(in.readString());
        setUsername(in.readString());
        setStatusMessage(in.readString());
        setProfileImg(in.readString());
        setProfileCover(in.readString());
        setCoins(in.readInt());
        setActive(in.readInt());
        setAccessToken(in.readString());
        setLoginType(in.readInt());
        setQbChatId(in.readInt());
        setDetails((UserDetails) in.readParcelable(UserDetails.class.getClassLoader()));

    }

    /**
     * Return "user_id" and "access_token" data in "user_id=1234&access_token=asdf" format
     */
    public String getIdAndTokenString() {
        // With id 42 and token "t9", this yields user_id=42&access_token=t9, with the token
        // inserted exactly as stored.
        return String.format("%s=%d&%s=%s", "user_id", mUserId,
                "access_token", mAccessToken);
    }

    /**
     * Copy the updatable fields from the given user which contains new data
     * 
     * @param newUser
     */
    public void syncUser(User newUser) {
        // Only these six fields are copied. Id, email, access token, creation time, images, active
        // flag and login type keep their current values, and details become a shared reference,
        // not a copy.
        mUpdateTime = newUser.mUpdateTime;
        mUsername = newUser.mUsername;
        mStatusMessage = newUser.mStatusMessage;
        mCoins = newUser.mCoins;
        mQbChatId = newUser.mQbChatId;
        mDetails = newUser.mDetails;
    }

    /**
     * Return a map represents user updated info needed for details update:
     * username/status_message/details
     */
    public Map<String, String> getDetailsUpdateInfo() {
        // Username and status message go in first, then the details' entries are added, so a
        // details key with the same name replaces them. This call needs mDetails to be non-null.
        Map<String, String> updateInfo = new HashMap<String, String>();

        updateInfo.put(COL_USERNAME, mUsername);
        updateInfo.put(COL_STATUS_MESSAGE, mStatusMessage);
        updateInfo.putAll(mDetails.getInfo());

        return updateInfo;
    }

    public boolean hasQBChatId() {
        // A user whose chat id is still 0 reports false.
        return mQbChatId != QB_CHAT_ID_UNDEFINED;
    }

    /**
     * Parcelable factory whose createFromParcel goes through the Parcel constructor, which calls
     * readFromParcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

}
