/*
 * Pairs a Badge with a completion flag and an integer progress, which BadgeDetailsActivity
 * compares against 100. It is Parcelable so that it can be passed in an intent. It nests its Badge
 * with writeParcelable and reads it back with Badge's class loader. The no-argument constructor
 * starts with an empty badge, not completed, at progress 0.
 */
package com.talmedor.edutube.badge;

import android.os.Parcel;
import android.os.Parcelable;

public class BadgeProgress implements Parcelable {
    public static final String KEY_COMPLETED = "completed";

    public static final int VIEW_MODE_SELF = 100;
    public static final int VIEW_MODE_OTHER = 200;

    private Badge mBadge;
    private boolean mCompleted;
    private int mProgress;

    public BadgeProgress() {
        mBadge = new Badge();
        mCompleted = false;
        mProgress = 0;
    }

    /**
     * Must mirror the order in writeToParcel: badge, completed flag, progress. The class loader
     * lets readParcelable find Badge's CREATOR.
     */
    public BadgeProgress(Parcel parcel) {
        mBadge = parcel.readParcelable(Badge.class.getClassLoader());
        mCompleted = parcel.readInt() != 0;
        mProgress = parcel.readInt();
    }

    public Badge getBadge() {
        return mBadge;
    }

    public void setBadge(Badge badge) {
        mBadge = badge;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    public int isCompletedIntValue() {
        return mCompleted ? 1 : 0;
    }

    public void setCompleted(boolean completed) {
        mCompleted = completed;
    }

    public void setCompleted(int completed) {
        mCompleted = completed != 0;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(mBadge, 0);
        // The flag goes out as an int 0 or 1, not as a byte as in Badge. The Parcel constructor
        // reads it back with readInt() != 0.
        parcel.writeInt(isCompletedIntValue());
        parcel.writeInt(mProgress);
    }

    public static final Parcelable.Creator<BadgeProgress> CREATOR = new Parcelable.Creator<BadgeProgress>() {
        public BadgeProgress createFromParcel(Parcel in) {
            return new BadgeProgress(in);
        }

        public BadgeProgress[] newArray(int size) {
            return new BadgeProgress[size];
        }
    };
}
