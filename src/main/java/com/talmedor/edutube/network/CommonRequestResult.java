/*
 * Adds success and uploaded flags, both false until set, to the shared API result. Parceling is
 * inherited unchanged, so only the error and awards go into a parcel.
 */
package com.talmedor.edutube.network;

public class CommonRequestResult extends ApiResult {
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_UPLOADED = "uploaded";

    private boolean mSuccess = false;
    private boolean mUploaded = false;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded(boolean uploaded) {
        mUploaded = uploaded;
    }
}
