/*
 * Holds one celebrity record: timestamps, numeric id, name, profile image, introduction, two
 * social page values and an active flag. An instance is built empty, from a JSONObject whose keys
 * are the COL_ constants, or from a Parcel produced by writeToParcel. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR gives Android that
 * constructor. The active flag is held as a boolean but arrives from JSON as an int and travels
 * through a Parcel as a single byte.
 */
package com.talmedor.edutube.celebrity;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class Celebrity implements Parcelable {

    /**
     * String fields start as empty strings, so getters on an instance from the no-argument
     * constructor return "" rather than null; the other two constructors overwrite them with
     * whatever JSONParser or the Parcel returns.
     */
    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mCelebrityId;
    private String mCelebrityName = "";
    private String mProfileImg = "";
    private String mIntroduction = "";
    private String mFacebookPage = "";
    private String mWeiboPage = "";
    private boolean mActive;

    public static final String TABLE_NAME = "celebrity";

    /**
     * The COL_ values are the JSON keys read by the JSONObject constructor; the trailing notes
     * give each value's expected type.
     */
    public static final String COL_ACTIVE = "active";                   // int
    public static final String COL_CELEBRITY_ID = "id";                 // int
    public static final String COL_CELEBRITY_NAME = "celebrity_name";   // string
    public static final String COL_PROFILE_IMG = "profile_img";         // string
    public static final String COL_INTRODUCTION = "introduction";       // string
    public static final String COL_FACEBOOK_PAGE = "facebook_page";     // string
    public static final String COL_WEIBO_PAGE = "weibo_page";           // string
    public static final String COL_CREATION_TIME = "creation_time";
    public static final String COL_UPDATE_TIME = "update_time";

    public Celebrity() {
    }

    /**
     * Reads must match writeToParcel exactly: two strings, the int id, five strings, then one
     * byte. Moving any read shifts every later field onto the wrong value.
     */
    public Celebrity(Parcel parcel) {
        mCreationTime = parcel.readString();
        mUpdateTime = parcel.readString();
        mCelebrityId = parcel.readInt();
        mCelebrityName = parcel.readString();
        mProfileImg = parcel.readString();
        mIntroduction = parcel.readString();
        mFacebookPage = parcel.readString();
        mWeiboPage = parcel.readString();
        // Any nonzero byte counts as active, though writeToParcel only ever writes 1 or 0.
        mActive = (parcel.readByte() != 0);
    }

    public Celebrity(JSONObject obj) {
        setCreationTime(JSONParser.optString(obj, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(obj, COL_UPDATE_TIME));
        // 0 is passed as the default id when the key is absent.
        setCelebrityId(JSONParser.optInt(obj, COL_CELEBRITY_ID, 0));
        setCelebrityName(JSONParser.optString(obj, COL_CELEBRITY_NAME));
        setProfileImg(JSONParser.optString(obj, COL_PROFILE_IMG));
        setIntroduction(JSONParser.optString(obj, COL_INTRODUCTION));
        setFacebookPage(JSONParser.optString(obj, COL_FACEBOOK_PAGE));
        setWeiboPage(JSONParser.optString(obj, COL_WEIBO_PAGE));
        // The JSON value is an int and goes through setActive(int), so 0 (also the default for a
        // missing key) means inactive, while 1 or 2 both mean active.
        setActive(JSONParser.optInt(obj, COL_ACTIVE, 0));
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

    public int getCelebrityId() {
        return mCelebrityId;
    }

    public void setCelebrityId(int celebrityId) {
        this.mCelebrityId = celebrityId;
    }

    public String getCelebrityName() {
        return mCelebrityName;
    }

    public void setCelebrityName(String celebrityName) {
        this.mCelebrityName = celebrityName;
    }

    public String getProfileImg() {
        return mProfileImg;
    }

    public void setProfileImg(String mProfileImg) {
        this.mProfileImg = mProfileImg;
    }

    public String getIntroduction() {
        return mIntroduction;
    }

    public void setIntroduction(String introduction) {
        this.mIntroduction = introduction;
    }

    public String getFacebookPage() {
        return mFacebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.mFacebookPage = facebookPage;
    }

    public String getWeiboPage() {
        return mWeiboPage;
    }

    public void setWeiboPage(String weiboPage) {
        this.mWeiboPage = weiboPage;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Gives 1 for true and 0 for false, so an int sent through setActive(int) comes back
     * normalised: setActive(5) then isActiveIntValue() returns 1.
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public void setActive(int active) {
        // Only exactly 0 is inactive; negative values count as active too.
        this.mActive = (active == 0) ? false : true;
    }

    /**
     * Lets Android rebuild a Celebrity from a Parcel through the Parcel constructor, and create
     * typed arrays of it.
     */
    public static final Parcelable.Creator<Celebrity> CREATOR = new Parcelable.Creator<Celebrity>() {
        @Override
        public Celebrity createFromParcel(Parcel parcel) {
            return new Celebrity(parcel);
        }

        @Override
        public Celebrity[] newArray(int size) {
            return new Celebrity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCreationTime);
        out.writeString(mUpdateTime);
        out.writeInt(mCelebrityId);
        out.writeString(mCelebrityName);
        out.writeString(mProfileImg);
        out.writeString(mIntroduction);
        out.writeString(mFacebookPage);
        out.writeString(mWeiboPage);
        // The flag is packed as one byte, 1 or 0, which the final readByte in the Parcel
        // constructor turns back into a boolean.
        out.writeByte((byte) (mActive ? 1 : 0));
    }
}
