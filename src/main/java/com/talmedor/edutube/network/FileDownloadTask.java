/*
 * Describes one file download as a value object: its source and target paths, notification texts
 * for progress, completion and failure, an optional progress object, the expected size and two
 * flags. It can cross process and storage boundaries as either a Parcelable or a Serializable. The
 * two flags also have int forms, 1 for true and 0 for false, which the parcel code uses.
 * writeToParcel and readFromParcel handle the fields in one fixed order.
 */
package com.talmedor.edutube.network;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FileDownloadTask implements Parcelable, Serializable {
    /**
     * Fixed so that serialized instances keep reading back as long as the fields change
     * compatibly.
     */
    private static final long serialVersionUID = 1L;

    public static final String KEY_PROGRESS_OBJECT   = "ProgressObject";

    /**
     * Marks an expected size that is not known; a new task holds 0, not this value, until
     * setExpectedFileSize is called.
     */
    public static final int UNKNOWN_FILE_SIZE = -1;

    private String mSourcePath;
    private String mTargetPath;
    private String mProgressNotification;
    /**
     * Typed as Serializable so it can go through writeSerializable in the parcel and through Java
     * serialization of the whole task.
     */
    private Serializable mProgressObject;
    private String mCompleteNotification;
    private String mFailNotification;
    private long mExpectedFileSize;

    private boolean mRetryIfFailed;
    private boolean mSaveToQueue;


    public FileDownloadTask() {}

    public FileDownloadTask(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getSourcePath() {
        return mSourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.mSourcePath = sourcePath;
    }
    public String getTargetPath() {
        return mTargetPath;
    }

    public void setTargetPath(String targetPath) {
        this.mTargetPath = targetPath;
    }

    public String getProgressNotification() {
        return mProgressNotification;
    }

    public void setProgressNotification(String progressNotification) {
        this.mProgressNotification = progressNotification;
    }

    public Serializable getProgressObject() {
        return mProgressObject;
    }

    public void setProgressObject(Serializable progressObject) {
        this.mProgressObject = progressObject;
    }

    public String getCompleteNotification() {
        return mCompleteNotification;
    }

    public void setCompleteNotification(String completeNotification) {
        this.mCompleteNotification = completeNotification;
    }

    public String getFailNotification() {
        return mFailNotification;
    }

    public void setFailNotification(String failNotification) {
        this.mFailNotification = failNotification;
    }

    public long getExpectedFileSize() {
        return mExpectedFileSize;
    }

    public void setExpectedFileSize(long fileSize) {
        this.mExpectedFileSize = fileSize;
    }

    public boolean isRetryIfFailed() {
        return mRetryIfFailed;
    }

    /**
     * Gives the flag as 1 or 0, the form writeToParcel stores.
     */
    public int isRetryIfFailedIntValue() {
        int intValue = 0;
        if (mRetryIfFailed) {
            intValue = 1;
        }
        return intValue;
    }

    public void setRetryIfFailed(boolean retryIfFailed) {
        this.mRetryIfFailed = retryIfFailed;
    }

    /**
     * Any nonzero value counts as true, so 1, 2 or -1 all turn retrying on.
     */
    public void setRetryIfFailed(int retryInt) {
        this.mRetryIfFailed = retryInt != 0;
    }

    public boolean isSaveToQueue() {
        return mSaveToQueue;
    }

    public int isSaveToQueueIntValue() {
        int intValue = 0;
        if (mSaveToQueue) {
            intValue = 1;
        }
        return intValue;
    }

    public void setSaveToQueue(boolean saveToQueue) {
        this.mSaveToQueue = saveToQueue;
    }

    /**
     * Like the int retry setter, every nonzero value means true.
     */
    public void setSaveToQueue(int saveInt) {
        this.mSaveToQueue = saveInt != 0;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A parcel carries no field names, so this order has to match readFromParcel exactly;
        // swapping two string writes would silently swap those values.
        dest.writeString(mSourcePath);
        dest.writeString(mTargetPath);
        dest.writeString(mProgressNotification);
        dest.writeSerializable(mProgressObject);
        dest.writeString(mCompleteNotification);
        dest.writeString(mFailNotification);
        dest.writeLong(mExpectedFileSize);
        dest.writeInt(this.isRetryIfFailedIntValue());
        dest.writeInt(this.isSaveToQueueIntValue());
    }

    private void readFromParcel(Parcel in) {
        setSourcePath(in.readString());
        setTargetPath(in.readString());
        setProgressNotification(in.readString());
        setProgressObject(in.readSerializable());
        setCompleteNotification(in.readString());
        setFailNotification(in.readString());
        setExpectedFileSize(in.readLong());
        // The int overloads turn the stored 0 or 1 back into the flags.
        setRetryIfFailed(in.readInt());
        setSaveToQueue(in.readInt());
    }

    public static final Creator<FileDownloadTask> CREATOR = new Creator<FileDownloadTask>() {
        @Override
        public FileDownloadTask createFromParcel(Parcel in) {
            return new FileDownloadTask(in);
        }

        @Override
        public FileDownloadTask[] newArray(int size) {
            return new FileDownloadTask[size];
        }
    };

}
