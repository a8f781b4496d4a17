/*
 * Facebook post model built on SnsFeed that adds the post type, link and update time and overrides
 * both sharing hooks: contentType maps the type string onto SnsContentType, and shareMessage
 * prefers the link over the message. The TYPE_NAME_ constants are the strings contentType compares
 * mType against.
 */
package com.talmedor.edutube.sns;

public class FacebookFeed extends SnsFeed {
	/* The follow are the feild in edututbe. */
	public static final String COL_FROM_ID = "from_id";
	public static final String COL_FROM_NAME = "from_name";
	public static final String COL_MESSAGE = "message";
	public static final String COL_PICTURE = "picture";
	public static final String COL_LINK = "link";
	public static final String COL_CREATED_TIME = "created_time";
	public static final String COL_UPDATED_TIME = "updated_time";
	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_LIKED = "liked";
	public static final String COL_COMMENT_COUNT = "comment_count";
	public static final String COL_LIKE_COUNT = "like_count";
	public static final String COL_THUMBNAIL = "thumbnail";
	public static final String COL_SHARE_COUNT = "share_count";
	
	/** The follow are the json object name from server. */
	public static final String TYPE_NAME_STATUS = "status";
	public static final String TYPE_NAME_PHOTO = "photo";
	public static final String TYPE_NAME_VIDEO = "video";
	public static final String TYPE_NAME_LINK = "link";
	public static final String TYPE_NAME_OFFER = "offer";

    public static final String TABLE_NAME = "facebook_feed";
    public static final String KEY_FEEDS = "feeds";
    
    /**
     * Compared against the TYPE_NAME_ constants in contentType, so it must be set before that
     * method is called.
     */
    private String mType;
    private String mLink;
    private String mUpdatedTime;

    public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

	public String getUpdatedTime() {
		return mUpdatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.mUpdatedTime = updatedTime;
	}

    @Override
    public SnsContentType contentType() {
        // Only "photo" and "video" change the result; "status", "link", "offer" and any other
        // string fall through to TEXT.
        SnsContentType type = SnsContentType.TEXT;
        if (mType.equals(TYPE_NAME_PHOTO)){
            type = SnsContentType.IMAGE;
        } else if (mType.equals(TYPE_NAME_VIDEO)) {
            type = SnsContentType.VIDEO;
        }

        return type;
    }

    @Override
    public String shareMessage() {
        String message = mLink;
        // An empty link such as "" falls back to the inherited message, so a post with no link
        // shares its text instead of a blank.
        if (message.isEmpty()) {
            message = getMessage();
        }

        return message;
    }
}
