/*
 * Carries a list of badges and a timestamp on top of ApiResult's common fields. It is filled only
 * through its setters. mBadges stays null until setBadges is called, while the timestamp starts as
 * "".
 */
package com.talmedor.edutube.badge;

import com.talmedor.edutube.network.ApiResult;

import java.util.List;

public class BadgeUpdateResult extends ApiResult {
    public static final String KEY_BADGES = "badges";
    public static final String KEY_TIME_STAMP = "time_stamp";

    private List<Badge> mBadges;
    private String mTimeStamp = "";

    public List<Badge> getBadges() {
        return mBadges;
    }

    public void setBadges(List<Badge> badges) {
        mBadges = badges;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }
}
