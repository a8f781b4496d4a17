/*
 * Bundles a Lesson with the extra data a lesson list cell shows: purchase state, progress,
 * category and celebrity id and name. The bundle can be passed as a Parcelable. The nested Lesson
 * is written with writeParcelable and read back with Lesson's class loader. The parcel constructor
 * and writeToParcel must keep the same six-value order.
 */
package com.talmedor.edutube.lesson;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonCellData implements Parcelable
{
    public static final String KEY_CELEBRITY_ID = "celebrity_id",
            KEY_CATEGORY_ID = "category_id",
            KEY_PURCHASED = "purchased",
            KEY_UNLOCKED = "unlocked",
            KEY_PROGRESS = "progress",
            VIEW_NAME = "lesson_view";

    /**
     * Null until setLesson is called; writeParcelable writes a null marker for it, and
     * readParcelable returns null again on the other side.
     */
    private Lesson mLesson;
    private boolean mPurchased;
    private int mProgress,
            mCelebrityId,
            mCategoryId;
    private String mCelebrityName = "";

    public LessonCellData()
    {
    }

    /**
     * Reads in the order writeToParcel writes: lesson, celebrity id, celebrity name, category id,
     * purchased, progress.
     */
    public LessonCellData(Parcel parcel)
    {
        // Lesson's class loader lets the Parcel find Lesson.CREATOR when it rebuilds the nested
        // object.
        this.setLesson((Lesson) parcel.readParcelable(Lesson.class.getClassLoader()));
        this.setCelebrityId(parcel.readInt());
        this.setCelebrityName(parcel.readString());
        this.setCategoryId(parcel.readInt());
        // Purchased travels as an int; 0 is false and any other value is true.
        this.setPurchased((parcel.readInt() == 0) ? false : true);
        this.setProgress(parcel.readInt());
    }

    public static final Parcelable.Creator<LessonCellData> CREATOR = new Parcelable.Creator<LessonCellData>()
    {
        @Override
        public LessonCellData createFromParcel(Parcel parcel)
        {
            return new LessonCellData(parcel);
        }

        @Override
        public LessonCellData[] newArray(int i)
        {
            return new LessonCellData[i];
        }
    };

    public Lesson getLesson()
    {
        return mLesson;
    }

    public void setLesson(Lesson lesson)
    {
        this.mLesson = lesson;
    }

    public String getCelebrityName()
    {
        return mCelebrityName;
    }

    public void setCelebrityName(String celebrityName)
    {
        this.mCelebrityName = celebrityName;
    }

    public boolean isPurchased()
    {
        return mPurchased;
    }

    /**
     * The 1/0 form written to the parcel.
     */
    public int isPurchasedIntValue()
    {
        return (mPurchased == true) ? 1 : 0;
    }

    public void setPurchased(boolean purchased)
    {
        this.mPurchased = purchased;
    }

    /**
     * Any nonzero value means purchased; only 0 means not purchased.
     */
    public void setPurchased(int purchased)
    {
        this.mPurchased = (purchased == 0) ? false : true;
    }

    public int getProgress()
    {
        return mProgress;
    }

    public void setProgress(int progress)
    {
        this.mProgress = progress;
    }

    public int getCelebrityId()
    {
        return mCelebrityId;
    }

    public void setCelebrityId(int celebrityId)
    {
        mCelebrityId = celebrityId;
    }

    public int getCategoryId()
    {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.mCategoryId = categoryId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Same order as the parcel constructor; flag is passed on to the nested Lesson's
     * writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeParcelable(mLesson, flag);
        parcel.writeInt(mCelebrityId);
        parcel.writeString(mCelebrityName);
        parcel.writeInt(mCategoryId);
        parcel.writeInt(isPurchasedIntValue());
        parcel.writeInt(mProgress);
    }
}
