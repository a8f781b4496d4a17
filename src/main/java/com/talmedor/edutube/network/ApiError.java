package com.talmedor.edutube.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The error a server answer carries ({"error":{"code":..,"message":..}}), or one the app makes
 * itself; passed in broadcasts as the "error" extra.
 */
public class ApiError implements Parcelable {

    private int mCode;
    private String mMessage;

    public ApiError() {
    }

    /**
     * Reads in the order writeToParcel writes: code, then message.
     */
    public ApiError(Parcel parcel) {
        mCode = parcel.readInt();
        mMessage = parcel.readString();
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mCode);
        parcel.writeString(mMessage);
    }

    public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
        public ApiError createFromParcel(Parcel parcel) {
            return new ApiError(parcel);
        }

        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}
