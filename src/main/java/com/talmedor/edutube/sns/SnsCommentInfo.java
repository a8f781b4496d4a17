/*
 * Holds one fetched page of comments for a feed: the feed id, the comment list, a token for
 * fetching the next page and the reported total count.
 */
package com.talmedor.edutube.sns;

import java.util.List;

public class SnsCommentInfo {
	public static final String KEY_FEED_ID = "feed_id";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_NEXT = "next"; // facebook use next to get next data.
	public static final String KEY_TOTAL_NUMBER = "total_number";

	/**
	 * Alternate key names for the paging token and the total, parallel to KEY_NEXT and
	 * KEY_TOTAL_NUMBER.
	 */
	public static final String KEY_NEXT_CURSOR = "next_cursor";
	public static final String KEY_TOTAL_COUNT = "total_count";

	private String mFeedId;
	private List<SnsComment> mComments;
	private String mNext;
	/**
	 * Stays 0 until setTotalCount is called.
	 */
	private int mTotalCount;

	public String getFeedId() {
		return mFeedId;
	}

	public void setFeedId(String feedId) {
		this.mFeedId = feedId;
	}

	public List<SnsComment> getComments() {
		return mComments;
	}

	public void setComments(List<SnsComment> comments) {
		this.mComments = comments;
	}

	public String getNext() {
		return mNext;
	}

	public void setNext(String mNext) {
		this.mNext = mNext;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public void setTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}
}
