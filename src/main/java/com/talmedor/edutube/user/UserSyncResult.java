/*
 * Carries the parts of a sync answer from the code that builds the result to the code that reads
 * it, with no logic of its own. Each getter returns exactly the reference or flag its setter last
 * stored.
 */
package com.talmedor.edutube.user;

import com.talmedor.edutube.badge.UserBadge;
import com.talmedor.edutube.lesson.AssignmentSubmission;
import com.talmedor.edutube.lesson.LessonProgress;
import com.talmedor.edutube.lesson.LessonTransaction;
import com.talmedor.edutube.network.ApiResult;
import com.talmedor.edutube.shop.StickerTransaction;

import java.util.List;

/**
 * Result of a user sync: the user with its details, whether the profile image or cover changed,
 * the user's purchases, progresses, badges, submissions and stickers, and the time stamp of the
 * answer. Each value stays null (false) until its setter is called.
 */
public class UserSyncResult extends ApiResult {

    private User mUser;
    /**
     * The image and the cover have separate flags, so each can be reported as changed
     * independently of the other.
     */
    private boolean mProfileImageUpdated;
    private boolean mProfileCoverUpdated;
    /**
     * The list setters store the caller's list itself, not a copy, so later changes to that list
     * show through the getters.
     */
    private List<LessonTransaction> mLessonTransactions;
    private List<LessonProgress> mProgresses;
    private List<UserBadge> mUserBadges;
    private List<AssignmentSubmission> mSubmissions;
    private List<StickerTransaction> mStickers;

    /**
     * The time stamp is stored as the text received; nothing here parses it or checks its format.
     */
    private String mTimeStamp;

    public User getUser() {
        return mUser;
    }

    /**
     * The user is held by reference too, and a second call replaces the earlier user.
     */
    public void setUser(User user) {
        this.mUser = user;
    }

    public boolean isProfileImageUpdated() {
        return mProfileImageUpdated;
    }

    public void setProfileImageUpdated(boolean profileImageUpdated) {
        this.mProfileImageUpdated = profileImageUpdated;
    }

    public boolean isProfileCoverUpdated() {
        return mProfileCoverUpdated;
    }

    public void setProfileCoverUpdated(boolean profileCoverUpdated) {
        this.mProfileCoverUpdated = profileCoverUpdated;
    }

    public List<LessonTransaction> getLessonTransactions() {
        return mLessonTransactions;
    }

    public void setLessonTransactions(List<LessonTransaction> lessonTransactions) {
        this.mLessonTransactions = lessonTransactions;
    }

    public List<LessonProgress> getProgresses() {
        return mProgresses;
    }

    public void setProgresses(List<LessonProgress> progresses) {
        this.mProgresses = progresses;
    }

    public List<UserBadge> getUserBadges() {
        return mUserBadges;
    }

    public void setUserBadges(List<UserBadge> userBadges) {
        this.mUserBadges = userBadges;
    }

    public List<AssignmentSubmission> getSubmissions() {
        return mSubmissions;
    }

    public void setSubmissions(List<AssignmentSubmission> submissions) {
        this.mSubmissions = submissions;
    }

    public List<StickerTransaction> getStickers() {
        return mStickers;
    }

    public void setStickers(List<StickerTransaction> stickers) {
        this.mStickers = stickers;
    }

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.mTimeStamp = timeStamp;
    }
}
