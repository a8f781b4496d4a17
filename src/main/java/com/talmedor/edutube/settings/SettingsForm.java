/*
 * Groups the four section forms (account, notifications, data cache, about) and a show-logout flag
 * into one mutable bean. The constructor builds nothing, so each section getter returns null until
 * its setter is called, and the flag starts false.
 */
package com.talmedor.edutube.settings;

public class SettingsForm {
    private AccountForm mAccount;
    private NotificationForm mNotification;
    private DataCacheForm mDataCache;
    private AboutForm mAbout;
    private boolean mShowLogout;

    public SettingsForm() {
    }

    public AccountForm getAccount() {
        return mAccount;
    }

    public void setAccount(AccountForm account) {
        mAccount = account;
    }

    public NotificationForm getNotification() {
        return mNotification;
    }

    public void setNotification(NotificationForm notification) {
        mNotification = notification;
    }

    public DataCacheForm getDataCache() {
        return mDataCache;
    }

    public void setDataCache(DataCacheForm dataCache) {
        mDataCache = dataCache;
    }

    public AboutForm getAbout() {
        return mAbout;
    }

    public void setAbout(AboutForm about) {
        mAbout = about;
    }

    public boolean isShowLogout() {
        return mShowLogout;
    }

    public void setShowLogout(boolean showLogout) {
        mShowLogout = showLogout;
    }
}
