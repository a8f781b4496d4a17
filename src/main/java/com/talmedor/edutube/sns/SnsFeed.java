/*
 * Base model for one social feed post, holding author, message, media, counts, liked state and
 * source network; subclasses override the two sharing hooks at the end. Each of the two nested
 * enums pairs its constants with a stored int and maps an int back by a linear search over
 * values(). The like, comment and share counters can be set outright or changed by the adjust and
 * increase methods, which return the new value.
 */
package com.talmedor.edutube.sns;

public class SnsFeed {
	public static enum SnsFeedType {
		UNKNOWN(0), FACBEOOK(1), WEIBO(2);

		private final int mIntValue;

		private SnsFeedType(int intValue) {
			this.mIntValue = intValue;
		}

		public int getIntValue() {
			return this.mIntValue;
		}

		/**
		 * Returns null when no constant matches, e.g. 7, and setFeedType(int) then stores that
		 * null.
		 */
		public static SnsFeedType parseFromIntValue(int intValue) {
			for (SnsFeedType type : values()) {
				if (type.mIntValue == intValue) {
					return type;
				}
			}
			return null;
		}
    }

    public static enum SnsContentType {
        TEXT(0), IMAGE(1), VIDEO(2);

        private final int mIntValue;
        private SnsContentType(int intValue) {
            this.mIntValue = intValue;
        }
        public int getIntValue() {
            return this.mIntValue;
        }

        /**
         * Same lookup as in SnsFeedType: an int with no constant, such as 3, yields null.
         */
        public static SnsContentType parseIntValue(int intValue) {
            for (SnsContentType type : values()) {
                if (type.mIntValue == intValue) {
                    return type;
                }
            }
            return null;
        }
    }

	private String mFeedId;
	private String mFromName;
	private String mFromId;
	private String mCcreatedTime;
	private String mMessage;
	private String mThumbnail;
	private String mPicture;
	private int mLikeCount;
	private int mCommentCount;
	private int mShareCount;

	private SnsFeedType mFeedType;
	private boolean mLiked;

	public String getFeedId() {
		return mFeedId;
	}

	public void setFeedId(String feedId) {
		this.mFeedId = feedId;
	}

	public String getFromName() {
		return mFromName;
	}

	public void setFromName(String fromName) {
		this.mFromName = fromName;
	}

	public String getFromId() {
		return mFromId;
	}

	public void setFromId(String fromId) {
		this.mFromId = fromId;
	}

	public String getCcreatedTime() {
		return mCcreatedTime;
	}

	public void setCcreatedTime(String ccreatedTime) {
		this.mCcreatedTime = ccreatedTime;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public String getPicture() {
		return mPicture;
	}

	public void setPicture(String picture) {
		this.mPicture = picture;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	public void setLikeCount(int likeCount) {
		this.mLikeCount = likeCount;
	}

	public int getCommentCount() {
		return mCommentCount;
	}

	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}

    public int getShareCount() { return mShareCount; }
    public void setShareCount(int shareCount) { this.mShareCount = shareCount; }

	public SnsFeedType getFeedType() {
		return mFeedType;
	}

	public void setFeedType(SnsFeedType feedType) {
		this.mFeedType = feedType;
	}

	/**
	 * Turns a stored int such as 2 back into WEIBO.
	 */
	public void setFeedType(int intValue) {
		this.mFeedType = SnsFeedType.parseFromIntValue(intValue);
	}

	/* Liked state as a boolean, or as 'Y' or 'N' */
	public boolean isLiked() {
		return mLiked;
	}

	/**
	 * The 'Y'/'N' form pairs with setLiked(String), so the two round-trip.
	 */
	public String isLikedString() {
		return mLiked ? "Y" : "N";
	}

	public void setLiked(boolean liked) {
		this.mLiked = liked;
	}

	public void setLiked(String likeString) {
		// Only an exact, case-sensitive "Y" gives true; "y", "N" or any other text gives false.
		this.mLiked = likeString.equals("Y") ? true : false;
	}

	/**
	 * Stores the new liked state and moves the count one step toward it, e.g. 4 becomes 5 for true
	 * or 3 for false.
	 */
	public int adjustLikeCount(boolean newLike) {
		mLiked = newLike;
		mLikeCount = mLikeCount + (newLike == true ? 1 : -1);
		return mLikeCount;
	}

	/**
	 * Adds a signed delta, so a negative argument lowers the count; the new total is returned.
	 */
	public int increaseCommentCount(int newComment) {
		mCommentCount += newComment;
		return mCommentCount;
	}

    public int increaseShareCount(int newShare) {
        mShareCount += newShare;
		return mShareCount;
	}

    /* Content type and message used for sharing */
	public SnsContentType contentType() {
	    return SnsContentType.TEXT;
	}

    /**
     * Subclasses may return something else; FacebookFeed returns its link when the link is
     * non-empty.
     */
    public String shareMessage() {
        return mMessage;
    }
}
