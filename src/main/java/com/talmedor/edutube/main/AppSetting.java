/*
 * Gathers app-wide settings: enums for app status, server choice and UI language, preference key
 * names, date and time format patterns, paging counts, delays and thresholds, and video time
 * formats. Static helpers expose each Language's private attributes, which Java lets the enclosing
 * class read.
 */
package com.talmedor.edutube.main;

/**
 * Final, so it cannot be subclassed.
 */
public final class AppSetting {

    public enum Status {
        UNDEFINED,
        NORMAL,
        STOPPED
    }

    public enum Server {
        PRODUCTION(0),
        DEVELOPMENT(1);

        private final int mValue;

        Server(int value) {
            mValue = value;
        }

        public int getIntValue() {

            return mValue;
        }

        /**
         * Looks up the constant whose int matches and falls back to PRODUCTION for any other
         * value: 1 gives DEVELOPMENT, while 2 or -1 give PRODUCTION.
         */
        public static Server parseFromIntValue(int value) {

            for (Server server : values()) {
                if (server.getIntValue() == value) {
                    return server;
                }
            }

            return PRODUCTION;
        }
    }

    /**
     * Each constant carries a short name, an ISO-style tag and a display label, for example
     * CHINESE_TRADITIONAL is "zh", "zh-Hant" and "繁體中文".
     */
    public enum Language {
        CHINESE_SIMPLIFIED("cn", "cn-Hans", "简体中文"),
        CHINESE_TRADITIONAL("zh", "zh-Hant", "繁體中文"),
        ENGLISH("en", "en", "English");

        private final String mName;
        private final String mIsoName;
        private final String nDisplayName;

        Language(String name, String isoName, String displayName) {
            mName = name;
            mIsoName = isoName;
            nDisplayName = displayName;
        }

        /**
         * Private, and separate from Enum's own name(), which returns the constant's identifier
         * such as "ENGLISH", not "en".
         */
        private String getName() {

            return mName;
        }

        private String getIsoName() {

            return mIsoName;
        }

        private String getDisplayName() {

            return nDisplayName;
        }
    }

    public static final String PREFS_LANGUAGE
            = "APP_SETTING_LANGUAGE";
    public static final String PREFS_VOLUME
            = "APP_SETTING_VOLUME";
    public static final String PREFS_SUBRIP
            = "APP_SETTING_SUBRIP";
    public static final String PREFS_DEFAULT_TIME_STAMP
            = "APP_SETTING_DEFAULT_TIME_STAMP";
    /**
     * A different key from PREFS_FIRST_LAUNCH below; the two strings do not match.
     */
    public static final String IS_FIRST_LAUNCH
            = "APP_SETTING_IS_FIRST_LAUNCH";
    public static final String PREFS_APP_OFFICIAL_URL
            = "APP_SETTING_APP_OFFICIAL_URL";
    public static final String PREFS_FIRST_LAUNCH
            = "APP_SETTING_PREFS_FIRST_LAUNCH";
    public static final String PREFS_RATE_URL
            = "APP_SETTING_RATE_URL";
    public static final String PREFS_DATAVERSION
            = "APP_SETTING_DATAVERSION";
    /**
     * The value ends in "_STATUS", not "_APP_STATUS".
     */
    public static final String PREFS_APP_STATUS
            = "APP_SETTING_STATUS";

    public static final String PLATFORM_NAME = "android";
    public static final String DATETIME_FORMAT
            = "yyyy-MM-dd HH:mm:ss";
    /**
     * Yields 14 digits with no separators; HH is the 24-hour field in all three patterns.
     */
    public static final String SHORT_DATETIME_FORMAT
            = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT
            = "yyyy-MM-dd";
    /**
     * 1209600000 ms divided by 86400000 ms per day is 14 days.
     */
    public static final long GCM_REGISTRATION_EXPIRY_TIME_MS
            = 1209600000L;

    public static final int CHAT_MESSAGE_SEND_PRESENCE_PERIOD_SEC = 30;
    public static final float CHAT_MESSAGE_IMAGE_COMPRESS_RATIO = 0.75f;
    public static final int CHAT_MESSAGE_PER_LOADING = 20;
    public static final int FRIEND_REQUEST_PER_LOADING = 20;
    public static final int SNS_WEIBO_REPLY_MAX_LENGTH = 140;
    public static final int SNS_FEED_PER_LOADING = 20;
    /**
     * Derived from SNS_FEED_PER_LOADING: 20 / 2 gives 10 here, and the next line gives 20, so
     * changing the feed count moves both.
     */
    public static final int SNS_COMMENT_FIRST_LOADING = SNS_FEED_PER_LOADING / 2;
    public static final int SNS_COMMENT_PER_LOADING = SNS_FEED_PER_LOADING;
    /**
     * No unit in the name, unlike LESSON_SEARCH_BAR_DELAY_MS, which is 3000 milliseconds.
     */
    public static final float CELEBRITY_SEARCH_SUBMIT_DELAY = 3f;
    public static final int LESSON_SUGGESTED_VIDEO_LIMIT = 10;
    public static final int LESSON_STUDENT_LIMIT = 15;
    public static final int PURCHASE_RECORD_PER_LOADING = 10;
    /**
     * 5 * 60 is 300 seconds.
     */
    public static final int APP_UPDATE_THRESHOLD_SEC = 5 * 60;
    public static final int APP_INACTIVE_THRESHOLD_SEC = 30;
    public static final float DATA_VERSION = 1.0f;
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    public static final int LESSON_SEARCH_BAR_DELAY_MS = 3000;
    /**
     * String.format with 1, 5 and 9 gives "01:05:09"; the minute form with 3 and 7 gives "03:07",
     * and the remaining-time form wraps that as "-03:07".
     */
    public static final String VIDEO_HOUR_FORMAT
            = "%02d:%02d:%02d";
    public static final String VIDEO_MINUTE_FORMAT
            = "%02d:%02d";
    public static final String VIDEO_REMAINING_TIME_FORMAT
            = "-%s";
    public static final String VIDEO_UNKNOWN_TIME = "--:--";

    /**
     * Passing null throws NullPointerException, because the call dereferences the argument; the
     * same holds for the two helpers below.
     */
    public static String getAppLanguageName(Language language) {

        return language.getName();
    }

    public static String getAppLanguageIsoName(Language language) {

        return language.getIsoName();
    }

    public static String getAppLanguageDisplayName(Language language) {

        return language.getDisplayName();
    }
}
