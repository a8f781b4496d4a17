/*
 * Holds one badge record, built either from a JSON object through JSONParser or from a Parcel, so
 * it can travel between Android components. The COL_ strings are the JSON keys read field by
 * field. The hidden and active flags arrive as integers and are kept as booleans. The int setters
 * and the IntValue getters convert between the 0/1 form and the boolean form. The Parcel
 * constructor and writeToParcel must stay in the same field order.
 */
package com.talmedor.edutube.badge;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class Badge implements Parcelable {
    public final static String TABLE_NAME = "badge";

    /**
     * These key strings are the ones the JSONObject constructor reads, one per field.
     */
    public final static String COL_CREATION_TIME = "creation_time";
    public final static String COL_UPDATE_TIME = "update_time";
    public final static String COL_BADGE_ID = "id";
    public final static String COL_COURSE_ID = "course_id";
    public final static String COL_NAME = "name";
    public final static String COL_DESCRIPTION = "description";
    public final static String COL_POINT = "point";
    public final static String COL_HIDDEN = "hidden";
    public final static String COL_BADGE_IMG = "badge_img";
    public final static String COL_TYPE = "type";
    public final static String COL_ACTIVE = "active";
    public final static String COL_DISPLAY_ORDER = "display_order";

    /**
     * Codes kept in mType. TYPE_UNDEFINED (0) is also what the no-argument constructor sets, and
     * the fallback passed when "type" is read from JSON.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_LESSON_COMPLETED = 1;
    public static final int TYPE_LESSON_ALL_CORRECT = 2;
    public static final int TYPE_COURSE_COMPLETED = 3;
    public static final int TYPE_DEMOGRAPHIC = 101;
    public static final int TYPE_SHARE = 102;

    private String mCreationTime = "";
    private String mUpdateTime = "";
    private int mBadgeId;
    private int mCourseId;
    private String mName = "";
    private String mDescription = "";
    private int mPoint;
    private boolean mHidden;
    private String mBadgeImg = "";
    private int mType;
    private boolean mActive;
    private int mDisplayOrder;

    /**
     * Resets the strings to "" and the rest to zero or false. mBadgeId and mCourseId are not
     * touched here and keep Java's default of 0.
     */
    public Badge() {
        mCreationTime = "";
        mUpdateTime = "";
        mName = "";
        mDescription = "";
        mPoint = 0;
        mHidden = false;
        mBadgeImg = "";
        mType = TYPE_UNDEFINED;
        mActive = false;
        mDisplayOrder = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field on
     * one side only would shift every later value into the wrong field. The flags are single
     * bytes, and any nonzero byte means true.
     */
    public Badge(Parcel in) {
        mCreationTime = in.readString();
        mUpdateTime = in.readString();
        mBadgeId = in.readInt();
        mCourseId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mPoint = in.readInt();
        mHidden = in.readByte() != 0;
        mBadgeImg = in.readString();
        mType = in.readInt();
        mActive = in.readByte() != 0;
        mDisplayOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCreationTime);
        dest.writeString(mUpdateTime);
        dest.writeInt(mBadgeId);
        dest.writeInt(mCourseId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeInt(mPoint);
        // Each boolean is written as one byte, 1 or 0, which the Parcel constructor turns back
        // with readByte() != 0.
        dest.writeByte((byte) (mHidden ? 1 : 0));
        dest.writeString(mBadgeImg);
        dest.writeInt(mType);
        dest.writeByte((byte) (mActive ? 1 : 0));
        dest.writeInt(mDisplayOrder);
    }

    /**
     * The Parcelable framework uses this creator to rebuild a Badge, including when BadgeProgress
     * reads its nested badge with readParcelable.
     */
    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    /**
     * Each field goes through its setter, with 0 passed as the fallback for every int key. hidden
     * and active are read as ints, so any nonzero value such as 2 becomes true.
     */
    public Badge(JSONObject jsonObject) {
        super();
        setCreationTime(JSONParser.optString(jsonObject, COL_CREATION_TIME));
        setUpdateTime(JSONParser.optString(jsonObject, COL_UPDATE_TIME));
        setBadgeId(JSONParser.optInt(jsonObject, COL_BADGE_ID, 0));
        setCourseId(JSONParser.optInt(jsonObject, COL_COURSE_ID, 0));
        setName(JSONParser.optString(jsonObject, COL_NAME));
        setDescription(JSONParser.optString(jsonObject, COL_DESCRIPTION));
        setPoint(JSONParser.optInt(jsonObject, COL_POINT, 0));
        setHidden(JSONParser.optInt(jsonObject, COL_HIDDEN, 0));
        setBadgeImg(JSONParser.optString(jsonObject, COL_BADGE_IMG));
        setType(JSONParser.optInt(jsonObject, COL_TYPE, 0));
        setActive(JSONParser.optInt(jsonObject, COL_ACTIVE, 0));
        setDisplayOrder(JSONParser.optInt(jsonObject, COL_DISPLAY_ORDER, 0));
    }

    public String getCreationTime() {
        return mCreationTime;
    }

    public void setCreationTime(String creationTime) {
        mCreationTime = creationTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String  updateTime) {
        mUpdateTime = updateTime;
    }

    public int getBadgeId() {
        return mBadgeId;
    }

    public void setBadgeId(int badgeId) {
        mBadgeId = badgeId;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public void setCourseId(int courseId) {
        mCourseId = courseId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getPoint() {
        return mPoint;
    }

    public void setPoint(int point) {
        mPoint = point;
    }

    public boolean isHidden() {
        return mHidden;
    }

    /**
     * The 1/0 form of the hidden flag, the inverse of setHidden(int).
     */
    public int isHiddenIntValue() {
        return mHidden ? 1 : 0;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    /**
     * Any nonzero value counts as true, so -1 and 5 both give hidden.
     */
    public void setHidden(int hidden) {
        mHidden = hidden != 0;
    }

    public String getBadgeImg() {
        return mBadgeImg;
    }

    public void setBadgeImg(String badgeImg) {
        mBadgeImg = badgeImg;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * The 1/0 form of the active flag, the inverse of setActive(int).
     */
    public int isActiveIntValue() {
        return mActive ? 1 : 0;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void setActive(int active) {
        mActive = active != 0;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }
}
