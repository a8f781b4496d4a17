/*
 * Holds one lesson record, filled from a server JSON object through JSONParser or from a Parcel,
 * and written back to a Parcel so it can travel between Android components. The JSON and parcel
 * paths both go through the public setters, so a change to a setter affects every source.
 * writeToParcel and readFromParcel must list the same 18 fields in the same order. The three flags
 * (active, downloadable, subrip) are booleans in memory but travel as 0/1 ints. isPdf, isVideo and
 * getFormattedTotalDuration are views derived from the stored file type and duration.
 */
package com.talmedor.edutube.lesson;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.main.AppManager;
import com.talmedor.edutube.main.JSONParser;

import org.json.JSONObject;

public class Lesson implements Parcelable
{
    /**
     * These names are the JSON keys the JSON constructor reads; together with TABLE_NAME they also
     * name the columns of the "lesson" table.
     */
    public static final String COL_CREATION_TIME = "creation_time",
            COL_UPDATE_TIME = "update_time",
            COL_LESSON_ID = "id",
            COL_COURSE_ID = "course_id",
            COL_TITLE = "title",
            COL_INTRODUCTION = "introduction",
            COL_PRICE = "price",
            COL_TYPE = "type",
            COL_KEYWORD = "keyword",
            COL_FILE_TYPE = "file_type",
            COL_VIDEO_FILE = "video_file",
            COL_VIDEO_FILE_SIZE = "video_file_size",
            COL_VIDEO_DURATION = "video_duration",
            COL_THUMB_IMG = "thumb_img",
            COL_TRAILER_FILE = "trailer_file",
            COL_ACTIVE = "active",
            COL_DOWNLOADABLE = "downloadable",
            COL_SUBRIP = "subrip";
    public static final String SUBRIP_LANG_EN = "en",
            SUBRIP_LANG_ZH = "zh";
    public static final String TABLE_NAME = "lesson";
    /**
     * Equals the number of COL_ names above (18); adding or removing a column name means changing
     * this count too.
     */
    public static final int COL_COUNT = 18;

    /**
     * Values expected in mType; setType does no range check, so any int from JSON or a parcel is
     * kept as is.
     */
    public static final int TYPE_UNDEFINED = 0,
            TYPE_PUBLIC = 1,
            TYPE_PRIVATE = 2;

    /**
     * isPdf and isVideo compare mFileType against these values; FILE_TYPE_UNDEFINED or any other
     * number makes both return false.
     */
    public static final int FILE_TYPE_UNDEFINED = 0,
            FILE_TYPE_VIDEO = 1,
            FILE_TYPE_PDF = 2;

    public static final String QUESTION_LANG_REPLACEMENT = "###LANGUAGE###";

    private int mType;
    private int mLessonId,
            mCourseId,
            mPrice,
            mFileType;
    /**
     * Strings start as "" so a Lesson built with the no-arg constructor never returns null from
     * its getters; the JSON and parcel constructors overwrite them with whatever they read.
     */
    private String mCreationTime = "",
            mUpdateTime = "",
            mTitle = "",
            mIntroduction = "",
            mKeyword = "",
            mVideoFile = "",
            mThumbImg = "",
            mTrailerFile = "";
    private long mVideoFileSize;
    private float mVideoDuration;
    private boolean mActive,
            mDownloadable,
            mSubRip;

    /**
     * Leaves ids, price, types and sizes at 0, flags false and strings "".
     */
    public Lesson()
    {
    }

    public Lesson(Parcel parcel)
    {
        readFromParcel(parcel);
    }

    /**
     * Missing numeric keys fall back to 0; the three flags are read as ints and any nonzero value
     * means true, e.g. "downloadable": 2 gives isDownloadable() == true.
     */
    public Lesson(JSONObject json)
    {
        this.setCreationTime(JSONParser.optString(json, COL_CREATION_TIME));
        this.setUpdateTime(JSONParser.optString(json, COL_UPDATE_TIME));
        this.setLessonId(JSONParser.optInt(json, COL_LESSON_ID, 0));
        this.setCourseId(JSONParser.optInt(json, COL_COURSE_ID, 0));
        this.setTitle(JSONParser.optString(json, COL_TITLE));
        this.setIntroduction(JSONParser.optString(json, COL_INTRODUCTION));
        this.setKeyword(JSONParser.optString(json, COL_KEYWORD));
        this.setPrice(JSONParser.optInt(json, COL_PRICE, 0));
        this.setFileType(JSONParser.optInt(json, COL_FILE_TYPE, 0));
        this.setVideoFile(JSONParser.optString(json, COL_VIDEO_FILE));
        this.setVideoFileSize(JSONParser.optLong(json, COL_VIDEO_FILE_SIZE, 0));
        // The duration is read as a double and narrowed to float, so digits beyond float precision
        // are lost.
        this.setVideoDuration((float) JSONParser.optDouble(json, COL_VIDEO_DURATION, 0));
        this.setThumbImg(JSONParser.optString(json, COL_THUMB_IMG));
        this.setTrailerFile(JSONParser.optString(json, COL_TRAILER_FILE));
        this.setType(JSONParser.optInt(json, COL_TYPE, 0));
        this.setActive(JSONParser.optInt(json, COL_ACTIVE, 0));
        this.setDownloadable(JSONParser.optInt(json, COL_DOWNLOADABLE, 0));
        this.setSubRip(JSONParser.optInt(json, COL_SUBRIP, 0));
    }

    /**
     * Lets Android rebuild a Lesson from a Parcel, for example when LessonCellData calls
     * readParcelable with Lesson's class loader.
     */
    public static final Parcelable.Creator<Lesson> CREATOR = new Parcelable.Creator<Lesson>()
    {
        @Override
        public Lesson createFromParcel(Parcel parcel)
        {
            return new Lesson(parcel);
        }

        @Override
        public Lesson[] newArray(int i)
        {
            return new Lesson[i];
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

    public void setLessonId(int _lessonId)
    {
        mLessonId = _lessonId;
    }

    public int getCourseId()
    {
        return mCourseId;
    }

    public void setCourseId(int _courseId)
    {
        mCourseId = _courseId;
    }

    public String getKeyword()
    {
        return mKeyword;
    }

    public void setKeyword(String keyword)
    {
        this.mKeyword = keyword;
    }

    /**
     * Returns the same field as hasSubRip.
     */
    public boolean isSubRip()
    {
        return mSubRip;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String _title)
    {
        mTitle = _title;
    }

    public String getIntroduction()
    {
        return mIntroduction;
    }

    public void setIntroduction(String _introduction)
    {
        mIntroduction = _introduction;
    }

    public int getPrice()
    {
        return mPrice;
    }

    public void setPrice(int _price)
    {
        mPrice = _price;
    }

    public int getFileType()
    {
        return mFileType;
    }

    public void setFileType(int fileType)
    {
        mFileType = fileType;
    }

    public String getVideoFile()
    {
        return mVideoFile;
    }

    public void setVideoFile(String videoFile)
    {
        mVideoFile = videoFile;
    }

    public long getVideoFileSize()
    {
        return mVideoFileSize;
    }

    public void setVideoFileSize(long videoFileSize)
    {
        mVideoFileSize = videoFileSize;
    }

    public float getVideoDuration()
    {
        return mVideoDuration;
    }

    public void setVideoDuration(float videoDuration)
    {
        mVideoDuration = videoDuration;
    }

    public String getThumbImg()
    {
        return mThumbImg;
    }

    public void setThumbImg(String thumbImg)
    {
        mThumbImg = thumbImg;
    }

    public String getTrailerFile()
    {
        return mTrailerFile;
    }

    public void setTrailerFile(String trailerFile)
    {
        mTrailerFile = trailerFile;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        mType = type;
    }

    public boolean isActive()
    {
        return mActive;
    }

    /**
     * Gives the 0/1 form that writeToParcel stores and setActive(int) turns back into a boolean.
     */
    public int isActiveIntValue()
    {
        return (mActive == true) ? 1 : 0;
    }

    public void setActive(boolean active)
    {
        mActive = active;
    }

    /**
     * Any nonzero value counts as active, e.g. -1 gives true; only 0 gives false.
     */
    public void setActive(int active)
    {
        mActive = (active == 0) ? false : true;
    }

    public boolean isDownloadable()
    {
        return mDownloadable;
    }

    public int isDownloadableIntValue()
    {
        return (mDownloadable == true) ? 1 : 0;
    }

    public void setDownloadable(boolean downloadable)
    {
        mDownloadable = downloadable;
    }

    public void setDownloadable(int downloadable)
    {
        mDownloadable = (downloadable == 0) ? false : true;
    }

    public boolean hasSubRip()
    {
        return mSubRip;
    }

    public int hasSubRipIntValue()
    {
        return (mSubRip == true) ? 1 : 0;
    }

    public void setSubRip(boolean subRip)
    {
        mSubRip = subRip;
    }

    public void setSubRip(int subRip)
    {
        mSubRip = (subRip == 0) ? false : true;
    }

    /**
     * Asks AppManager for a format string chosen from the duration, then formats the same duration
     * with it; both calls go through the AppManager instance obtained from the given context.
     */
    public String getFormattedTotalDuration(Context context)
    {
        String format = AppManager.getInstance(context).getVideoTimeFormat(mVideoDuration);
        return AppManager.getInstance(context).formatVideoTime(mVideoDuration, format);
    }

    public boolean isPdf()
    {
        return (mFileType == FILE_TYPE_PDF);
    }

    public boolean isVideo()
    {
        return (mFileType == FILE_TYPE_VIDEO);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes 18 values in a fixed order that readFromParcel reads back; booleans go out as 1/0
     * ints, and flag is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeString(mCreationTime);
        parcel.writeString(mUpdateTime);
        parcel.writeInt(mLessonId);
        parcel.writeInt(mCourseId);
        parcel.writeString(mTitle);
        parcel.writeString(mIntroduction);
        parcel.writeString(mKeyword);
        parcel.writeInt(mPrice);
        parcel.writeInt(mFileType);
        parcel.writeString(mVideoFile);
        parcel.writeLong(mVideoFileSize);
        parcel.writeFloat(mVideoDuration);
        parcel.writeString(mThumbImg);
        parcel.writeString(mTrailerFile);
        parcel.writeInt(mType);
        parcel.writeInt((isActiveIntValue()));
        parcel.writeInt((isDownloadableIntValue()));
        parcel.writeInt((hasSubRipIntValue()));
    }

    /**
     * Must read in exactly the order writeToParcel writes; a single swapped or missing read shifts
     * every later value into the wrong field.
     */
    private void readFromParcel(Parcel parcel)
    {
        this.setCreationTime(parcel.readString());
        this.setUpdateTime(parcel.readString());
        this.setLessonId(parcel.readInt());
        this.setCourseId(parcel.readInt());
        this.setTitle(parcel.readString());
        this.setIntroduction(parcel.readString());
        this.setKeyword(parcel.readString());
        this.setPrice(parcel.readInt());
        this.setFileType(parcel.readInt());
        this.setVideoFile(parcel.readString());
        this.setVideoFileSize(parcel.readLong());
        this.setVideoDuration(parcel.readFloat());
        this.setThumbImg(parcel.readString());
        this.setTrailerFile(parcel.readString());
        this.setType(parcel.readInt());
        // The int overloads are used here so the stored 1/0 becomes a boolean again.
        this.setActive(parcel.readInt());
        this.setDownloadable(parcel.readInt());
        this.setSubRip(parcel.readInt());
    }
}
