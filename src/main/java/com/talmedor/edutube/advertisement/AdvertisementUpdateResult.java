/*
 * Turns one API response object into a list of advertisements and a timestamp, on top of the
 * common fields that the parent ApiResult reads through parseCommonData. The no-argument
 * constructor leaves an empty list and an empty timestamp. The JSON constructor replaces both only
 * when data is non-null. The setters can later swap either value.
 */
package com.talmedor.edutube.advertisement;

import com.talmedor.edutube.network.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementUpdateResult extends ApiResult {
    public static final String KEY_ADVERTISEMENTS = "advertisements";
    public static final String KEY_TIME_STAMP = "time_stamp";

    private List<Advertisement> mAdvertisements = new ArrayList<Advertisement>();
    private String mTimestamp = "";

    public AdvertisementUpdateResult() {
    }

    public AdvertisementUpdateResult(JSONObject data) {
        this();
        if (data != null) {
            parseCommonData(data);

            mAdvertisements = new ArrayList<Advertisement>();
            JSONArray arr = data.optJSONArray(KEY_ADVERTISEMENTS);
            // The arr != null test in the loop condition makes a missing or non-array
            // "advertisements" key yield an empty list. An element that is not an object comes
            // back null from optJSONObject and is still handed to Advertisement.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                Advertisement ad = new Advertisement(o);
                mAdvertisements.add(ad);
            }

            // optString gives "" when the key is absent, so the timestamp never ends up null from
            // parsing.
            mTimestamp = data.optString(KEY_TIME_STAMP);
        }
    }

    public List<Advertisement> getAdvertisements() {
        return mAdvertisements;
    }

    public void setAdvertisement(List<Advertisement> advertisements) {
        mAdvertisements = advertisements;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(String timestamp) {
        mTimestamp = timestamp;
    }
}
