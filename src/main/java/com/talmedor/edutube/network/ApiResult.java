/*
 * Holds the parts that API responses share, an error and a list of awarded badges, and moves them
 * between Android components as a Parcelable. parseCommonData fills both from a response JSON
 * object; being protected, it is meant for subclasses and classes in this package. writeToParcel
 * and readFromParcel must handle the fields in the same order, error first, then awards.
 */
package com.talmedor.edutube.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.main.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult implements Parcelable {

    // Common Keys
    public static final String KEY_ERROR = "error";
    public static final String KEY_AWARDS = "awards";

    private ApiError mError;
    private List<UserBadge> mAwards;

    public ApiResult() {}

    public ApiResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public ApiError getError() {
        return mError;
    }

    public void setError(ApiError error) {
        this.mError = error;
    }

    public List<UserBadge> getAwards() {
        return mAwards;
    }

    public void setAwards(List<UserBadge> awards) {
        this.mAwards = awards;
    }

    /**
     * The error is set on every call, to whatever parseApiError gives for the object or for its
     * absence; the awards are replaced only when the array key is present, so an earlier list
     * otherwise stays.
     */
    protected void parseCommonData(JSONObject jsonObject) {
        JSONObject errorObject = JSONParser.optJSONObject(jsonObject, KEY_ERROR);
        setError(JSONParser.parseApiError(errorObject));

        // get user badges if any
        JSONArray awardArray = JSONParser.optJSONArray(jsonObject, KEY_AWARDS);
        if (awardArray != null) {
            List<UserBadge> awardList = new ArrayList<UserBadge>();
            for (int i = 0; i < awardArray.length(); i++) {
                try {
                    JSONObject node = awardArray.getJSONObject(i);
                    UserBadge userBadge = new UserBadge(node);
                    awardList.add(userBadge);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break;
                }
            }
            setAwards(awardList);
        }
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mError, flags);
        dest.writeList(mAwards);
    }

    private void readFromParcel(Parcel in) {
        setError(in.<ApiError>readParcelable(ApiError.class.getClassLoader()));
        // A fresh list is always set, so awards that were null when written come back as an empty
        // list.
        List<UserBadge> awards = new ArrayList<UserBadge>();
        in.readList(awards, UserBadge.class.getClassLoader());
        setAwards(awards);
    }

    public static final Creator<ApiResult> CREATOR = new Creator<ApiResult>() {
        @Override
        public ApiResult createFromParcel(Parcel in) {
            return new ApiResult(in);
        }

        @Override
        public ApiResult[] newArray(int size) {
            return new ApiResult[size];
        }
    };
}
