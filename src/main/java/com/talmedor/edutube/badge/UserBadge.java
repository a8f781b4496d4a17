/*
 * Holds a user's progress toward one badge as a plain value object. It can be built empty, from a
 * JSON object keyed by the COL_ constants, or from a Parcel. writeToParcel and readFromParcel must
 * keep the same field order, two strings then four ints, because a Parcel is read back by
 * position.
 */
package com.talmedor.edutube.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class UserBadge implements Parcelable {

    /**
     * The COL_ values also serve as the JSON keys read by the JSON constructor.
     */
    public static final String TABLE_NAME = "user_badge";

    public static final String COL_RECORD_ID = "id";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_BADGE_ID = "badge_id";
    public static final String COL_PROGRESS = "progress";
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";

    private int mRecordId;
    private int mUserId;
    private int mBadgeId;
    private int mProgress;
    private String mCreationTime = "";
    private String mUpdateTime = "";

    public UserBadge() {
        this.mCreationTime = "";
        this.mUpdateTime = "";
        this.mRecordId = 0;
        this.mUserId = 0;
        this.mBadgeId = 0;
        this.mProgress = 0;
    }

    public UserBadge(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * The two times take whatever JSONParser.optString returns for a missing key; the integer
     * fields fall back to 0, so a missing progress reads as no progress.
     */
    public UserBadge(JSONObject jsonObject) {
        this.setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        this.setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        this.setRecordId(JSONParser.optInt(jsonObject, COL_RECORD_ID, 0));
        this.setUserId(JSONParser.optInt(jsonObject, COL_USER_ID, 0));
        this.setBadgeId(JSONParser.optInt(jsonObject, COL_BADGE_ID, 0));
        this.setProgress(JSONParser.optInt(jsonObject, COL_PROGRESS, 0));
    }

    /**
     * Lets Android rebuild instances from a Parcel, for example when a UserBadge is carried in an
     * Intent extra or a Bundle.
     */
    public static final Parcelable.Creator<UserBadge> CREATOR = new Parcelable.Creator<UserBadge>() {
        public UserBadge createFromParcel(Parcel in) {
            return new UserBadge(in);
        }

        public UserBadge[] newArray(int size) {
            return new UserBadge[size];
        }
    };

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String mCreationTime) {
        this.mCreationTime = mCreationTime;
    }

    public int getRecordId() {
        return mRecordId;
    }

    public void setRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public int getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(int mBadgeId) {
        this.mBadgeId = mBadgeId;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCreationTime);
        dest.writeString(this.mUpdateTime);
        dest.writeInt(this.mRecordId);
        dest.writeInt(this.mUserId);
        dest.writeInt(this.mBadgeId);
        dest.writeInt(this.mProgress);
    }

    private void readFromParcel(Parcel in) {
        // Reads must follow the exact write order; the ints carry no names, so swapping two reads
        // would quietly assign the wrong values.
        this.setCreationTime(in.readString());
        this.setUpdateTime(in.readString());
        this.setRecordId(in.readInt());
        this.setUserId(in.readInt());
        this.setBadgeId(in.readInt());
        this.setProgress(in.readInt());
    }
}
