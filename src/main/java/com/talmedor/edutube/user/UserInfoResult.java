package com.talmedor.edutube.user;

import com.talmedor.edutube.badge.BadgeProgress;
import com.talmedor.edutube.celebrity.Celebrity;
import com.talmedor.edutube.lesson.Lesson;
import com.talmedor.edutube.network.ApiResult;

import java.util.List;

/**
 * Result of fetching another user's profile: the user, their badge progresses, celebrities and
 * lessons, and the friendship state with the signed-in user (0 none, 1 request pending, 3
 * friends). Lists stay null until set.
 */
public class UserInfoResult extends ApiResult {

    private User mUser;
    private List<BadgeProgress> mBadgeProgresses;
    private List<Celebrity> mCelebrities;
    private List<Lesson> mLessons;
    private int mFriendRequestStatus;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public List<BadgeProgress> getBadgeProgresses() {
        return mBadgeProgresses;
    }

    public void setBadgeProgresses(List<BadgeProgress> badgeProgresses) {
        this.mBadgeProgresses = badgeProgresses;
    }

    public List<Celebrity> getCelebrities() {
        return mCelebrities;
    }

    public void setCelebrities(List<Celebrity> celebrities) {
        this.mCelebrities = celebrities;
    }

    public List<Lesson> getLessons() {
        return mLessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.mLessons = lessons;
    }

    public int getFriendRequestStatus() {
        return mFriendRequestStatus;
    }

    public void setFriendRequestStatus(int friendRequestStatus) {
        this.mFriendRequestStatus = friendRequestStatus;
    }
}
