/*
 * Holds the table and column names for stored Weibo feed rows, the pattern used to parse Weibo
 * timestamps, and the JSON keys read from a Weibo statuses response. A page id and source pair is
 * carried with plain getters and setters.
 */
package com.talmedor.edutube.sns;

public class WeiboFeed {
    public final static String TABLE_NAME="weibo_feed";
    public final static String COL_ID="id";
    public final static String COL_PAGE_ID="page_id";
    public final static String COL_CREATED_TIME="created_time";
    public final static String COL_PICTURE="picture";
    public final static String COL_THUMBNAIL="thumbnail";
    public final static String COL_SOURCE="source";
    public final static String COL_MESSAGE="message";
    public final static String COL_COMMENT_COUNT="comment_count";
    public final static String COL_SHARE_COUNT="share_count";
    public final static String COL_LIKED="liked";
    public final static String COL_LIKE_COUNT="like_count";
    public final static String COL_FROM_ID="from_id";
    public final static String COL_FROM_NAME="from_name";
    
    /**
     * Date pattern with day of week, month name, day, time, zone offset and year in that order,
     * matching the created_at text.
     */
    public final static String WEIBO_FEED_TIMESTAMP_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
    
    /** HTTP Response: Keys in JSON object for weibo feed */
    public static final String KEY_STATUSES="statuses";
    /**
     * The thumbnail column is filled from the bmiddle_pic key, not from a key named thumbnail.
     */
    public static final String KEY_THUMBNAIL_PIC="bmiddle_pic";
    public static final String KEY_USER="user";
    public static final String KEY_SCREEN_NAME="screen_name";
    public static final String KEY_ID = "id";
    public static final String KEY_ID_STR = "idstr";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_TEXT = "text";
    public static final String KEY_ORIGINAL_PIC = "original_pic";
    public static final String KEY_REPOSTS_COUNT = "reposts_count";
    public static final String KEY_COMMENTS_COUNT = "comments_count";
    public static final String KEY_ATTITUDES_COUNT = "attitudes_count";
    public static final String KEY_RETWEETED_STATUS = "retweeted_status";
    
    /**
     * Only this pair is stored on an instance; the constants above are static and shared.
     */
    private String mPageId;
    private String mSourse;
    
    public String getPageId() {
        return mPageId;
    }
    
    public void setPageId(String pageId) {
        this.mPageId = pageId;
    }

    public String getSourse() {
        return mSourse;
    }

    public void setSourse(String mSourse) {
        this.mSourse = mSourse;
    }
}
